/*
 * Shows the assistant's card list with a search header, a settings footer, a loading spinner and a
 * search hint that is loaded in the background from a content provider. After inflation,
 * onFinishInflate looks up the child views, builds the adapters and hands this view to
 * AssistHolderController. Callers then use initData to attach the adapter, header and footer, and
 * initLoadingView to start the hint query and observer. A local layout-changed broadcast hides the
 * spinner and decides whether the footer sits in the list or is pinned as a fake footer. Scrolling
 * shades the status bar, and detaching from the window tears everything down.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedRotateDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.home.launcher.assistant.AssistantApplication;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Corpora;
import com.miui.home.launcher.assistant.modules.Corpus;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.Suggestions;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.ui.adapter.DelayingSuggestionsAdapter;
import com.miui.home.launcher.assistant.ui.adapter.MultiSuggestionsAdapter;
import com.miui.home.launcher.assistant.ui.adapter.SuggestionsAdapter;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.StatusBarUtil;
import com.miui.home.launcher.assistant.util.Util;

public class AssistHolderView extends FrameLayout {
    /**
     * Column read from the first row of the hint query result.
     */
    private static final String HINT_COLUMN = "hint";
    /**
     * Provider URI for the search box hint; the query adds user 0 through Util.maybeAddUserId,
     * while the observer is registered for UserHandle.USER_CURRENT.
     */
    private static final String HINT_URI = "content://"
            + "com.android.quicksearchbox.xiaomi" + "/" + "suggest_last_access_hint";
    private static final String INTENT_ACTION_CTA_DIALOG = "com.miui.personalassistant.CTADIALOG";
    /**
     * Threshold for onInterceptTouchEvent: a move counts as vertical when its vertical distance
     * exceeds 0.57 times its horizontal distance, e.g. dx 100 and dy 60 gives 60 > 57.
     */
    private static final float RATE_MOVE = 0.57f;
    private static final String TAG = "AssistHolderView";

    /**
     * One token is used for both cancel and start, so a new hint query replaces any pending one.
     */
    private static final int QUERY_TOKEN = 100;
    private Context mContext;
    private LayoutInflater mInflater;
    private AssistContentView mAssistContentView;
    private AssistantApplication mApp;
    private TextView mTextView;
    private SuggestionsAdapter<ListAdapter> mCardViewDataAdapter;
    private MultiSuggestionsAdapter mMultiSuggestionsAdapter;
    private LinearLayout mFooterView;
    private ImageView mImageView;
    private Corpus mCorpus;
    /**
     * Zero means the display height has not been read yet; getDisplayHeight fills and caches it.
     */
    private int mDisplayHeight = 0;
    private ComponentName SEARCHABLE_ACTIVITY = new ComponentName("com.miui.home","com.miui.home.launcher.Launcher");
    /**
     * Tried before SCANNER4PAD when the scanner icon in the search header is tapped.
     */
    private String SCANNER4PHONE = "com.xiaomi.scanner";
    private String SCANNER4PAD = "com.miui.barcodescanner";
    private LinearLayout mLoadingView;
    private QueryHandler mQueryHandler;
    private LinearLayout mFakeFooterView;
    private ImageView mFakeFooterImageView;
    private View mBottomView;

    /**
     * Tag set on the real footer so that getListViewHeight can skip it when measuring content.
     */
    private static final String FOOT_VIEW_TAG = "footview-assist";
    /**
     * Coordinates of the last ACTION_DOWN, used as the origin for the intercept decision.
     */
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;

    /**
     * Registered through LocalBroadcastManager in registerReceiver, so it only hears broadcasts
     * sent through that local manager; each match re-runs the footer layout.
     */
    private BroadcastReceiver mLayoutChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("miui.intent.action.MINUS_SCREEN_ONLAYOUT_CHANGED".equals(action)) {
                    onLayoutChanged();
                }
            }
        }
    };

    /**
     * Shared by the real footer's and the fake footer's settings icons.
     */
    private OnClickListener mOnSettingClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            gotoSettingActivity(mContext);
        }
    };

    /**
     * Only stores the inflater and context; child lookups wait for onFinishInflate because the
     * children do not exist yet.
     */
    public AssistHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Handler() without a looper binds to the thread constructing the view, so onChange runs
     * there, and every change to the hint URI re-runs the query.
     */
    ContentObserver mSerarchHintObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            startQuerySearchHint();
        }
    };

    /**
     * Cancelling first drops an earlier pending query, so only the latest result updates the hint;
     * mQueryHandler must already exist, which initLoadingView ensures.
     */
    private void startQuerySearchHint() {
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mQueryHandler.startQuery(QUERY_TOKEN, null, Util.maybeAddUserId(Uri.parse(HINT_URI), 0), null, null, null, null);
    }

    /**
     * The hint stays empty when the cursor is null, has no rows or throws while reading; the
     * cursor is closed here in every case because this callback consumes it.
     */
    private void updateSearchHint(Cursor cursor) {
        String hint = "";
        try {
            if (cursor != null && cursor.moveToNext()) {
                hint = cursor.getString(cursor.getColumnIndex(HINT_COLUMN));
            }
        } catch (Exception e) {
            PALog.e(TAG,"hint:",e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    PALog.e(TAG,"hint->finally:",e);
                }
            }
        }
        // A result arriving before initData has inflated the header has no text view to apply to
        // and is dropped.
        if (mTextView != null) {
            mTextView.setHint(hint);
        }
    }

    @Override
    protected void onFinishInflate() {
        // The controller receives this view only after child lookups and adapters are ready.
        super.onFinishInflate();
        initView();
        initAdapter();
        AssistHolderController.getInstance().onCreate(mContext, this);
    }

    /**
     * Detaches the adapter, unregisters the layout receiver and the hint observer (a failure there
     * is only logged), then calls the application's onDestroy.
     */
    public void destroy() {
        mAssistContentView.setCardViewDataAdapter(null);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        lbm.unregisterReceiver(mLayoutChangedReceiver);
        try{
            mContext.getApplicationContext().getContentResolver().unregisterContentObserver(mSerarchHintObserver);
        }catch(Exception e){
            PALog.e(TAG,"Exception",e);
        }
        AssistantApplication.onDestroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The controller is told before this view runs its own teardown.
        AssistHolderController.getInstance().onDestroy();
        destroy();
    }

    /**
     * Needs initView to have run, since it uses mFakeFooterImageView; the header-count check keeps
     * repeated calls from stacking search headers.
     */
    public void initData() {
        mAssistContentView.setCardViewDataAdapter(mCardViewDataAdapter);
        if (mAssistContentView.getHeaderViewsCount() == 0) {
            FrameLayout header =(FrameLayout) mInflater.inflate(R.layout.card_view_search,null);
            mTextView = (TextView) header.findViewById(R.id.action_search_text);
            mAssistContentView.addHeaderView(header);
            // Runs for each touch event it receives and returns false; a touch whose x lies past
            // width - paddingRight - icon width hits the right-hand scanner icon, e.g. width 600,
            // padding 20 and icon 48 means x > 532.
            mTextView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final Drawable drawable = mTextView
                            .getCompoundDrawables()[2];
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    Analysis.trackOnClickSearchEvent(mContext);
                    if (drawable != null
                            && event.getX() > mTextView.getWidth()
                            - mTextView.getPaddingRight()
                            - drawable.getIntrinsicWidth()) {
                        // The phone scanner is tried first, then the pad scanner; with neither
                        // installed the icon is hidden and an install dialog is requested for the
                        // phone scanner.
                        if (Util.checkPackage(mContext, SCANNER4PHONE)) {
                            startScannerByPackage(SCANNER4PHONE, true);
                        } else if (Util.checkPackage(mContext, SCANNER4PAD)) {
                            startScannerByPackage(SCANNER4PAD, false);
                        } else {
                            drawable.setVisible(false, false);
                            showInstallScannerDialog(getContext(), SCANNER4PHONE);
                        }
                    } else {
                        // Any other touch opens global search with an empty query and tags the
                        // request with a source extra.
                        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
                        Bundle appSearchData = new Bundle();
                        appSearchData.putString("source", "minus_one_screen");
                        searchManager.startSearch("", false, SEARCHABLE_ACTIVITY,appSearchData, true);
                    }
                    return false;
                }
            });
        }
        // The footer is inflated anew on each call but not added here; onLayoutChanged decides
        // whether it joins the list.
        mFooterView = (LinearLayout) mInflater.inflate(R.layout.foot_view, null);
        mImageView = (ImageView) mFooterView.findViewById(R.id.setting);
        mFooterView.setTag(FOOT_VIEW_TAG);
        mImageView.setOnClickListener(mOnSettingClickListener);
        mFakeFooterImageView.setOnClickListener(mOnSettingClickListener);
        registerReceiver();
    }

    /**
     * Does nothing when the package has no launch intent; the extras tell the scanner which app
     * and device type started it.
     */
    private void startScannerByPackage(String packageName, boolean isPhone) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.putExtra("fromApp", mContext.getApplicationInfo().packageName);
            if (isPhone) {
                intent.putExtra("miref", "PersonalAssistant_SearchPhone");
            } else {
                intent.putExtra("miref","PersonalAssistant_SearchPad");
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context, and CLEAR_TASK
     * clears that task first.
     */
    private void showInstallScannerDialog(Context context, String packageName) {
        Intent i = new Intent("miui.intent.action.SHOW_DOWNLOAD_DIALOG");
        i.putExtra("packageName", packageName);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    private void registerReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        lbm.registerReceiver(mLayoutChangedReceiver, new IntentFilter("miui.intent.action.MINUS_SCREEN_ONLAYOUT_CHANGED"));
    }

    /**
     * Reads the full pixel height of the default display once, then returns the cached value.
     */
    public int getDisplayHeight() {
        if (mDisplayHeight == 0) {
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metric);
            mDisplayHeight = metric.heightPixels;
        }
        return mDisplayHeight;
    }

    public void setSuggestions(Suggestions suggestions) {
        // acquire is called on every set before the adapter takes the suggestions, so a null
        // argument throws here.
        suggestions.acquire();
        mCardViewDataAdapter.setSuggestions(suggestions);
    }

    public Corpus getCorpus() {
        return mCorpus;
    }

    /**
     * A null name returns null without a lookup; an unknown name is logged and also yields null.
     */
    public Corpus getCorpus(String sourceName) {
        if (sourceName == null) return null;
        Corpus corpus = getCorpora().getCorpus(sourceName);
        if (corpus == null) {
            PALog.w(TAG, "Unknown corpus " + sourceName);
        }

        return corpus;
    }

    /**
     * Sets the spinner to 60 frames of 20 ms, one turn per 1200 ms, and leaves it visible until
     * the first layout-changed broadcast hides it. The query handler is created before the
     * observer is registered and the first query started, because both paths call
     * startQuerySearchHint.
     */
    public void initLoadingView() {
        mLoadingView = (LinearLayout) findViewById(R.id.loading_layout);
        ProgressBar progressBar = (ProgressBar) mLoadingView.findViewById(R.id.progress);
        AnimatedRotateDrawable progress = (AnimatedRotateDrawable) progressBar.getIndeterminateDrawable();
        progress.setFramesCount(60);
        progress.setFramesDuration(20);
        mLoadingView.setVisibility(LinearLayout.VISIBLE);
        mQueryHandler = new QueryHandler(mContext.getApplicationContext());
        mContext.getApplicationContext().getContentResolver().registerContentObserver(Uri.parse(HINT_URI),
                    false, mSerarchHintObserver, UserHandle.USER_CURRENT);
        startQuerySearchHint();
    }

    /**
     * Looks up the application lazily on first use and reuses it afterwards.
     */
    protected Corpora getCorpora() {
        if (mApp == null) {
            mApp = AssistantApplication.getInstance(mContext);
        }
        return mApp.getCorpora();
    }

    private void initView() {
        mFakeFooterView = (LinearLayout) findViewById(R.id.fake_foot_view);
        mFakeFooterImageView = (ImageView) mFakeFooterView.findViewById(R.id.setting);
        mAssistContentView = (AssistContentView) findViewById(R.id.assist_content_view);
        // Each scroll turns how far the first item has slid under the status bar into a shading
        // percentage.
        mAssistContentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mMultiSuggestionsAdapter != null) {
                    mMultiSuggestionsAdapter.setScroll();
                }
                PALog.i(TAG,"firstVisibleItem=" + firstVisibleItem + ",visibleItemCount=" + visibleItemCount +
                        ",totalItemCount=" + totalItemCount);
                // Example: status bar 60 px and first child top -30 gives top 30 and percent 50;
                // once top passes 60, or any later item is first, the percentage stays 100.
                if (firstVisibleItem == 0) {
                    View child = listView.getChildAt(0);
                    if (child != null) {
                        int top = -child.getTop();
                        int statusHeight = StatusBarUtil.getStatusBarHeight(mContext);
                        if (top <= statusHeight) {
                            int percent = (int)(100 * ((float) top / statusHeight));
                            updateShadow(percent);
                        } else {
                            updateShadow(100);
                        }
                    }
                }else{
                    updateShadow(100);
                }
            }
        });
        mBottomView = findViewById(R.id.assist_content_view_bottom);
    }

    /**
     * Called from the layout broadcast; the footer is in the list at most once because adding and
     * removing are guarded by the footer count.
     */
    private void onLayoutChanged() {
        PALog.i(TAG,"onLayoutChanged showFakeSetting()="+showFakeSetting());
        if(mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE){
            mLoadingView.setVisibility(View.GONE);
        }
        // When the content fits on screen, the footer is pinned as the fake footer instead of
        // following the list's last item.
        if (showFakeSetting()) {
            mFakeFooterView.setVisibility(View.VISIBLE);
            if (mAssistContentView.getFooterViewsCount() > 0) {
                mAssistContentView.removeFooterView(mFooterView);
            }
        } else {
            mFakeFooterView.setVisibility(View.GONE);
            if (mAssistContentView.getFooterViewsCount() == 0) {
                mAssistContentView.addFooterView(mFooterView);
            }
        }
        // Both footers get the same bottom padding so their content clears the bar when
        // Util.isMixBarShow reports it shown.
        boolean isNavBarShow = Util.isMixBarShow(mContext);
        if(isNavBarShow){
            int paddingBottom = (int)getResources().getDimension(R.dimen.mix_padding_bottom);
            mFooterView.setPadding(0, 0, 0, paddingBottom);
            mFakeFooterView.setPadding(0, 0, 0, paddingBottom);
        }else{
            mFooterView.setPadding(0, 0, 0, 0);
            mFakeFooterView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Passes the percentage with a fixed colour string to StatusBarUtil, then refreshes the bottom
     * view on every scroll.
     */
    private void updateShadow(int percent) {
        StatusBarUtil.setStatusBarColor(AssistantApplication.getInstance(mContext).getActivity(), "000000", percent);
        updateBottomMixBar();
    }

    private void updateBottomMixBar() {
        boolean isShow = Util.isMixBarShow(mContext);
        mBottomView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void initAdapter() {
        mApp = AssistantApplication.getInstance(mContext);
        mMultiSuggestionsAdapter = new MultiSuggestionsAdapter(mApp.getCardViewManager(), this);
        mCardViewDataAdapter = new DelayingSuggestionsAdapter<ListAdapter>(mMultiSuggestionsAdapter);
    }

    public Suggestions getSuggestions() {
        return mMultiSuggestionsAdapter.getSuggestions();
    }

    public AssistContentView getListView() {
        return mAssistContentView;
    }

    public void updateCardAdapter(SuggestionCursor suggestionCursor) {
        mMultiSuggestionsAdapter.updateSuggestionData(suggestionCursor);
    }

    /**
     * Returns the bottom of the last visible non-footer row, checking at most the last two
     * children. With no adapter it returns the display height, which makes showFakeSetting false;
     * with no usable child it returns 0.
     */
    private int getListViewHeight() {
        ListAdapter adapter = mAssistContentView.getAdapter();
        if (adapter == null) {
            return getDisplayHeight();
        }

        int count = mAssistContentView.getChildCount();
        for (int i = count - 1; i >= count - 2; i--) {
            if (i < 0) {
                continue;
            }
            View listItem = mAssistContentView.getChildAt(i);
            if (listItem.getTag() != null && listItem.getTag().equals(FOOT_VIEW_TAG)) {
                continue;
            } else {
                int height = listItem.getBottom();
                return height;
            }
        }
        return 0;
    }

    /**
     * The fake footer shows only when every item is already laid out and the screen height exceeds
     * the content bottom plus the fake footer's height, e.g. 2000 > 1500 + 200.
     */
    private boolean showFakeSetting() {
        boolean show = false;
        if (mAssistContentView != null
                && mAssistContentView.getCount() <= mAssistContentView.getChildCount()) {
            int screenHeight = getDisplayHeight();
            int listViewHeight = getListViewHeight();

            if (screenHeight > listViewHeight + mFakeFooterView.getMeasuredHeight()) {
                show = true;
            }
        }
        return show;
    }

    /**
     * inJustDecodeBounds reads only the size, so no pixel memory is allocated for the decode.
     */
    public int getBitmapHeight(){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_notify_quicksettings_normal,opts);
        return opts.outHeight; 
    }

    public int getCardViewCount() {
        return mCardViewDataAdapter.getCardViewCount();
    }

    /**
     * A MENU key-down while this view is focused opens settings and consumes the event; every
     * other key event gets the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!isFocused()) {
                    flag = super.dispatchKeyEvent(event);
                } else {
                    gotoSettingActivity(mContext);
                    flag = true;
                }
            } else {
                flag = super.dispatchKeyEvent(event);
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * When the stored key_cta status is true, the CTA dialog action is sent instead of the
     * settings action.
     */
    private void gotoSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (CardStatusUtil.getCardStatus(context, "key_cta")) {
            intent.setAction(INTENT_ACTION_CTA_DIALOG);
        } else {
            intent.setAction("com.miui.personalassistant.SETTINGS");
        }
        context.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        PALog.d(TAG, "onWindowFocusChanged..." + (!hasWindowFocus));
        // Losing window focus ends the controller's page tracking.
        if (!hasWindowFocus) {
            AssistHolderController.getInstance().trackPageEnd();
        }
    }

    /**
     * The deltas are computed before ACTION_DOWN updates the origin, and the parent is re-told on
     * every event whether it may steal the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float currentMotionX = Math.abs(ev.getX() - mLastMotionX);
        float currentMotionY = Math.abs(ev.getY() - mLastMotionY);
        switch(ev.getAction()){
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = ev.getX();
            mLastMotionY = ev.getY();
            break;
        }
        // Mostly vertical movement keeps the parent from stealing the gesture
        if(currentMotionY  > currentMotionX * RATE_MOVE){
            getParent().requestDisallowInterceptTouchEvent(true);
        }else{
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Runs hint queries on a worker thread and delivers onQueryComplete on the thread that created
     * the handler, which feeds updateSearchHint.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(Context cr) {
            super(cr.getContentResolver());
        }

        @Override
        protected Handler createHandler(Looper looper) {
            return new CatchingWorkerHandler(looper);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            updateSearchHint(cursor);
        }

        protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {
            public CatchingWorkerHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }
    }
}
