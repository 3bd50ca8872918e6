/*
 * Shows a commute map card. After inflation it finds its child views and makes itself the click
 * listener for the detail button. bindAsSuggestion then copies the suggestion's extras into the
 * title, the description, an app icon and a ColorLineView of traffic segments, and stores the
 * "uri" extra as the tag of the item layout. onClick reads that tag back, so the button opens
 * something only after a full bind; before that it shows a short "no data" toast. The nested
 * Factory registers the class under VIEW_TYPE with its layout.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.model.ColorLine;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.ui.widget.ColorLineView;
import com.miui.home.launcher.assistant.util.DisplayUtil;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MapCardView extends BaseCardView implements View.OnClickListener{
    /**
     * Key that Factory passes to AbstractCardViewFactory to tie this view class to its layout.
     */
    public static final String VIEW_TYPE = "mapView";

    private RelativeLayout mLayout;
    private Context mContext;
    private TextView mDetailBtn;
    private TextView mDidiBtn;
    private TextView mTitle;
    private TextView mDes;
    private ImageView mIcon;
    private ColorLineView mLineView;
    private Drawable mImageDrawable;
    /**
     * Reused across binds and cleared before each refill, so segments from an earlier suggestion
     * never carry over into the line view.
     */
    private List<ColorLine> mDataList = new ArrayList<ColorLine>();

    public MapCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findView(R.id.map_title);
        mDes = findView(R.id.map_des);
        mLineView = findView(R.id.map_color_line);
        mLayout = findView(R.id.map_item);
        mIcon = findView(R.id.map_icon);
        mDetailBtn = findView(R.id.map_btn);

        // Only the detail button gets a listener; the item layout just carries the uri tag that
        // the button's handler reads.
        mDetailBtn.setOnClickListener(this);
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String uq, int position) {
        super.bindAsSuggestion(suggestion, uq, position);
        final SuggestionExtras extras = suggestion.getExtras();
        String type = extras.getExtra("type");
        String title = extras.getExtra("title");
        String des = extras.getExtra("contentDescription");
        String detail = extras.getExtra("uri");
        // flat list of (length, status) pairs
        ArrayList<String> array = extras.getExtraBundle().getStringArrayList("trafficRemind");

        // All six extras must be present and non-empty; if any one is missing, the card keeps
        // whatever text, icon, tag and segments an earlier bind left behind.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(des) && array != null && !array.isEmpty() && !TextUtils.isEmpty(detail) && !TextUtils.isEmpty(type)) {
            // The "type" extra is the key for the app icon lookup, so here it names an app rather
            // than a card kind.
            mImageDrawable = Util.getAppIcon(mContext, type);

            if (mIcon != null && mImageDrawable != null) {
                mIcon.setImageDrawable(mImageDrawable);
            }

            if (mTitle != null) {
                mTitle.setText(title);
            }

            if (mDes != null) {
                mDes.setText(des);
            }

            if (mLayout != null) {
                // This tag is the handoff to onClick, which launches the stored uri.
                mLayout.setTag(detail);
            }

            mDataList.clear();
            int len = array.size();
            // Entries are read two at a time as length then status: for ["300","1","120","2"] the
            // loop runs with j = 0 and j = 2, adding ColorLine(300, 1) and ColorLine(120, 2). A
            // non-numeric entry makes parseInt throw NumberFormatException out of this method.
            for (int j = 0; j < len; j += 2) {
                Integer lenght = Integer.parseInt(array.get(j));
                Integer status = Integer.parseInt(array.get(j + 1));
                mDataList.add(new ColorLine(lenght, status));
            }

            // The display width goes along with the segments so the line view has the screen width
            // to lay the lengths against.
            mLineView.setData(mDataList, DisplayUtil.getDisplayWidth(mContext));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_btn:
                // A null tag means no bind has passed the full check yet.
                if (mLayout.getTag() != null) {
                    Analysis.trackOnClickItemEvent(mContext, "card_item_click_commute", "4", "mapView", "main", "1");
                    String uri = mLayout.getTag().toString();
                    Util.startActivityByUri(mContext, uri);
                } else {
                    Toast.makeText(mContext, "no data", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, MapCardView.class, R.layout.card_view_map, context);
        }
    }
}
