/*
 * Shows up to five shortcut tiles on one card, built from a list of FunctionLaunch items carried
 * in the suggestion's extra bundle. bindAsSuggestion hands the list to updateView, which fills the
 * existing child views of the apps list in order, and bindDataToView picks the icon, labels and
 * click handling for each tile. Icons built on the first bind are saved to files whose paths come
 * from an encrypted row in the content storage. Later binds read those files through an in-memory
 * bitmap map, which the FunctionLaunchReceiver callback clears. A click opens the function, sends
 * a broadcast for one package, or opens a download dialog when the app is missing.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.modules.model.FunctionLaunch;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.ui.view.receiver.FunctionLaunchReceiver;
import com.miui.home.launcher.assistant.ui.widget.GadgetClearView;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.FileUtil;
import com.miui.home.launcher.assistant.util.QuickStartUtil;
import com.miui.home.launcher.assistant.util.StringUtil;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import miui.securityspace.XSpaceUserHandle;

import org.json.JSONArray;
import org.json.JSONException;

public class FunctionLaunchCardView extends BaseCardView {
    private static final String ACTION_INTENT_DUAL = "dual";
    private static final String ACTION_INTENT_KEY = "packageName";
    /**
     * A name whose StringUtil length exceeds this is cut to APP_NAME_SUB_SIZE characters plus
     * "..", so a name of length 12 keeps only its first 4 characters.
     */
    private static final int APP_NAME_MAX_LENGTH = 10;
    private static final int APP_NAME_SUB_SIZE = 4;
    /**
     * Upper bound on the tiles bound per card; further items in the list are ignored, and a
     * shorter list leaves the remaining tiles as they were.
     */
    private static final int ICON_COUNT = 5;
    private static final float INSTALL_ALPHA = 1.0f;
    private static final String INTENT_ACTION_DIALOG = "com.miui.personalassistant.DIALOG";
    private static final String INTENT_ACTION_LAUNCH_WX = "com.miui.personalassistant.LAUNCH_WX";
    private static final String PACKAGENAME_TENCENT = "com.tencent.mm";
    private static final String TAG = "FunctionLaunchCardView";
    /**
     * Alpha for tiles whose package is not installed; either this or INSTALL_ALPHA is set on every
     * normal bind, so a tile never keeps the alpha of an earlier item.
     */
    private static final float UNINSTALL_ALPHA = 0.3f;
    public static final String VIEW_TYPE = "FunctionLaunchView";
    private LinearLayout mAppsListLayout;
    /**
     * Decoded bitmaps keyed by drawable file path, used only after the first bind; a path whose
     * file fails to load is stored with a null value, so the load is tried again on the next bind.
     */
    private HashMap<String, Bitmap> mBitmapStorage;
    private ContentStorage mContentStorage;
    private Context mContext;
    /**
     * True from inflation until the end of the first bindAsSuggestion; while it is true, icons are
     * built from resources and written to disk rather than read from cached files.
     */
    private boolean isInitLoad;
    /**
     * Runs when FunctionLaunchReceiver reports an update, so the next bind reloads icon files from
     * disk.
     */
    private FunctionLaunchReceiver.IUpdateLisener updateLisener = new FunctionLaunchReceiver.IUpdateLisener() {
        public void update() {
            mBitmapStorage.clear();
        }
    };
    private GroupTypeCardView mTitleView;

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(FunctionLaunchCardView.VIEW_TYPE, FunctionLaunchCardView.class, R.layout.card_view_function_launch, context);
        }
    }

    public FunctionLaunchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        mAppsListLayout = findView(R.id.apps_list);
        mTitleView = findView(R.id.view_type);
        isInitLoad = true;
        mContentStorage = new AssistantContentStorage(mContext);
        mBitmapStorage = new HashMap();
        // Registers the listener on the receiver singleton; mBitmapStorage must already exist at
        // this point because the callback clears it.
        FunctionLaunchReceiver.getInstance(mContext).setUpdateListener(updateLisener);
    }

    public void bindAsSuggestion(Suggestion suggestion, String queryKey, int position) {
        super.bindAsSuggestion(suggestion, queryKey, position);
        mTitleView.bindAsSuggestion(suggestion);
        SuggestionExtras extra = suggestion.getExtras();
        Bundle bundle = extra.getExtraBundle();
        if (bundle != null) {
            // Items come from the "bundle_functionlaunch" parcelable list; with no bundle, the
            // tiles keep whatever they showed before.
            updateView(bundle.getParcelableArrayList("bundle_functionlaunch"), mAppsListLayout);
        }
        // Cleared even when the bundle was missing, so every later bind takes the cached-file path
        // first.
        isInitLoad = false;
    }

    private void updateView(ArrayList<FunctionLaunch> datas, LinearLayout layout) {
        if (datas != null && !datas.isEmpty()) {
            // Item i goes to child view i; a null item or a missing child skips only that slot.
            for (int i = 0; i < datas.size() && i < ICON_COUNT; i++) {
                FunctionLaunch fl = datas.get(i);
                View view = layout.getChildAt(i);
                if (!(fl == null || view == null)) {
                    bindDataToView(fl, view, i);
                }
            }
        }
    }

    private void bindDataToView(final FunctionLaunch item, View view, final int functionPos) {
        ImageView icon = findView(view, R.id.icon);
        FrameLayout clearButton = findView(view, R.id.gadget_clear_button);
        String id = item.getId();
        // Items "131" and "132" are shown as the gadget clear button instead of an icon
        if (TextUtils.isEmpty(id) || !(GadgetClearView.GADGET_CLEAR_ID.equals(id) || GadgetClearView.GADGET_POWER_CLEAR_ID.equals(id))) {
            // Set only when an icon was created from scratch, which makes it get written to its
            // drawable file below.
            boolean isStore = false;
            icon.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The analytics label is "parent-name", or only whichever part is non-empty,
                    // and the position is reported 1-based.
                    if (!(mContext == null || v == null)) {
                        String functionName = "";
                        if (item != null) {
                            String parentName = item.getParentName();
                            String name = item.getName();
                            if (!TextUtils.isEmpty(parentName)) {
                                functionName = functionName + parentName + "-";
                            }
                            if (!TextUtils.isEmpty(name)) {
                                functionName = functionName + name;
                            }
                        }
                        PALog.i(TAG, "click..." + functionName);
                        Analysis.trackOnClickItemEvent(mContext, "card_item_click_function_launch", "1", FunctionLaunchCardView.VIEW_TYPE, functionName == null ? "" : functionName, String.valueOf(functionPos + 1));
                    }
                    // Runs even when the analytics step was skipped because the context or view
                    // was null.
                    setClickEvent(item);
                }
            });
            Drawable drawable = null;
            String name = null;
            String parent = null;
            String iconName = item.getDrawableName();
            String packageName = item.getPackageName();
            boolean isXspace = item.isXspace();
            // A drawable name other than the literal "null" marks a built-in function whose labels
            // are string resource names; otherwise a non-empty package name makes this a plain app
            // shortcut.
            if (!TextUtils.isEmpty(iconName) && !"null".equals(iconName)) {
                name = StringUtil.getStringResource(mContext, item.getName());
                parent = StringUtil.getStringResource(mContext, item.getParentName());
                if (isInitLoad) {
                    drawable = createDrawable(item, packageName);
                    if (drawable != null) {
                        isStore = true;
                    }
                } else {
                    String drawablePath = item.getDrawablePath();
                    Bitmap bitmap = mBitmapStorage.get(drawablePath);
                    // Cache miss: the file is read once per path and the result is kept, even when
                    // it is null.
                    if (bitmap == null) {
                        bitmap = Util.getLocalBitmap(drawablePath);
                        mBitmapStorage.put(drawablePath, bitmap);
                    }
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(null, bitmap);
                    } else {
                        // No file exists yet, so the icon is rebuilt and saved, and the file is
                        // there for the next reload.
                        drawable = createDrawable(item, packageName);
                        if (drawable != null) {
                            isStore = true;
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(packageName)) {
                name = Util.getAppName(mContext, packageName);
                // Plain app tiles use the generic apps label as their parent line.
                parent = mContext.getResources().getString(R.string.apps_label);
                drawable = Util.getAppIcon(mContext, packageName);
                if (drawable == null) {
                    drawable = Util.getThemeStyleFromId(mContext, R.drawable.ic_app_default);
                }
                // The calendar app gets a separately built icon when one is available, replacing
                // the regular package icon.
                if ("com.android.calendar".equals(packageName)) {
                    Drawable calendarIcon = Util.getCalendarAppIcon(mContext);
                    if (calendarIcon != null) {
                        drawable = calendarIcon;
                    }
                }
            }
            if (drawable != null) {
                // XSpace items have their drawable wrapped by XSpaceUserHandle before storing, so
                // the saved file holds the wrapped icon.
                if (isXspace) {
                    drawable = XSpaceUserHandle.getXSpaceIcon(mContext, drawable);
                }
                if (isStore) {
                    store(drawable, functionPos);
                }
            }
            icon.setImageDrawable(drawable);
            // Truncation example: if getStringLength returns 12 for a name, the tile shows its
            // first 4 characters followed by "..".
            if (StringUtil.getStringLength(name) > APP_NAME_MAX_LENGTH) {
                name = name.substring(0, APP_NAME_SUB_SIZE) + "..";
            }
            TextView nameText = findView(view, R.id.name);
            nameText.setText(name);
            ((TextView) findView(view, R.id.parent)).setText(parent);
            // Install state is checked on every bind; a missing app dims the icon and replaces the
            // name line with the not-installed string, while the parent line stays.
            if (Util.isInstalled(mContext, packageName, isXspace)) {
                icon.setAlpha(INSTALL_ALPHA);
                return;
            }
            icon.setAlpha(UNINSTALL_ALPHA);
            nameText.setText(mContext.getResources().getString(R.string.no_install));
            return;
        }
        // Clear items show the clear button instead, and GadgetClearView takes over the tile, so
        // this class sets no click listener for them.
        icon.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        new GadgetClearView(mContext, item, view);
    }

    /**
     * Fallback order is the themed drawable for the resource id named by the item, then the
     * package's app icon, then the themed default app icon; it returns null only when all three
     * fail.
     */
    private Drawable createDrawable(FunctionLaunch item, String packageName) {
        Drawable drawable;
        String drawableName = item.getDrawableName();
        int id = Util.getDrawableIdFromRes(drawableName);
        if (id > 0) {
            drawable = Util.getThemeStyleFromId(mContext, id);
            if (drawable != null) {
                return drawable;
            }
        }
        drawable = Util.getAppIcon(mContext, packageName);
        if (drawable != null) {
            return drawable;
        }
        Drawable defDrawable = Util.getThemeStyleFromId(mContext, R.drawable.ic_app_default);
        if (defDrawable != null) {
            return defDrawable;
        }
        return null;
    }

    /**
     * Writes the drawable to the path at the same index in the stored array, so that array must
     * list functions in the order they are bound; an index past its end raises JSONException,
     * which is logged and ignored.
     */
    private void store(Drawable drawable, int functionPos) {
        JSONArray functions = getDataFromDb();
        if (functions != null && functions.length() > 0) {
            try {
                String drawablePath = functions.getJSONObject(functionPos).optString("drawablePath");
                if (!TextUtils.isEmpty(drawablePath)) {
                    FileUtil.saveDrawableToFile(drawable, drawablePath);
                }
            } catch (JSONException e) {
                PALog.e(VIEW_TYPE, "JSONException", e);
            }
        }
    }

    /**
     * Reads the first row of the FUNCTIONLAUNCH query, decrypts its data column and parses the
     * result as a JSON array. Returns null when there is no row, the data is empty or parsing
     * fails, and the cursor is closed on each of these paths.
     */
    private JSONArray getDataFromDb() {
        Cursor c = this.mContentStorage.query(this.mContext, "com.miui.personalassistant.FUNCTIONLAUNCH", "");
        String data = null;
        if (c != null && c.moveToFirst()) {
            data = c.getString(c.getColumnIndex("data"));
        }
        if (!TextUtils.isEmpty(data)) {
            // Key is the row timestamp followed by the last three characters of the action
            String action = "com.miui.personalassistant.FUNCTIONLAUNCH";
            String dataPwd = action.substring(action.length() - 3);
            // The timestamp is read from the same row that moveToFirst selected, which is why the
            // cursor stays open until decryption is done.
            long timeStr = c.getLong(c.getColumnIndex("timestamp"));
            JSONArray baseInfo = null;
            String showData = CryptUtil.decrypt(data, String.valueOf(timeStr) + dataPwd);
            try {
                baseInfo = new JSONArray(showData);
                return baseInfo;
            } catch (JSONException e) {
                PALog.e(VIEW_TYPE, "JSONException", e);
                return baseInfo;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else if (c == null) {
            return null;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Items without a package always run; items with a package run only if it is installed for the
     * item's space, and otherwise the download dialog opens.
     */
    private void setClickEvent(FunctionLaunch item) {
        PALog.i(TAG, "setClickEvent..." + item);
        String packageName = item.getPackageName();
        boolean isXspace = item.isXspace();
        if (TextUtils.isEmpty(packageName)) {
            goFunction(item);
        } else if (Util.isInstalled(mContext, packageName, isXspace)) {
            goFunction(item);
        } else {
            showDownloadDialog(packageName, isXspace);
        }
    }

    /**
     * Only an item of PACKAGENAME_TENCENT with a positive drawable id goes out as the LAUNCH_WX
     * broadcast, carrying the item's toString() text; every other item is started directly through
     * QuickStartUtil.
     */
    private void goFunction(FunctionLaunch fl) {
        PALog.i(TAG, "goFunction..." + fl);
        String packageName = fl.getPackageName();
        if (TextUtils.isEmpty(packageName) || !PACKAGENAME_TENCENT.equals(packageName) || fl.getDrawableId() <= 0) {
            QuickStartUtil.startAppByFunction(mContext, fl);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("FunctionLaunch", fl.toString());
        intent.setAction(INTENT_ACTION_LAUNCH_WX);
        PALog.i(TAG, "sendBroadcast..." + intent.toString());
        PALog.i(TAG, "sendBroadcast FunctionLaunch..." + fl.toString());
        mContext.sendBroadcast(intent);
    }

    /**
     * The receiving activity gets the package under "packageName" and the space flag under "dual".
     * NEW_TASK lets mContext start it even when mContext is not an Activity, and CLEAR_TASK makes
     * it the only activity in that task.
     */
    private void showDownloadDialog(String packageName, boolean isXspace) {
        Intent intent = new Intent();
        intent.putExtra(ACTION_INTENT_KEY, packageName);
        intent.putExtra(ACTION_INTENT_DUAL, isXspace);
        intent.setAction(INTENT_ACTION_DIALOG);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
