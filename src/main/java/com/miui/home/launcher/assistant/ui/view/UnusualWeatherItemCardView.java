/*
 * One row of the unusual-weather card: it shows an alert's title, detail text and icon, and it
 * opens the alert's details when tapped. bindAsSuggestion reads the extras of the cursor's current
 * row and picks a first, middle or last background from the row's index. It then fills the views
 * and stores the city id, title and index in a holder set as the inner layout's tag. The click
 * listener reads that holder back to build a weather details URI and to log the tap.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.util.StringUtil;
import com.miui.home.launcher.assistant.util.Util;

public class UnusualWeatherItemCardView extends RelativeLayout {
    private static final String VIEW_TYPE = "UnusualWeatherItemCardView";
    private ImageView mContentImg;
    private TextView mContentTitle;
    private TextView mContentDetail;
    private RelativeLayout mLayout;
    private Context mContext;
    /**
     * Prefix of the details link; on click the city id from the uri extra is appended to it.
     */
    private String mUriPrev = "weather://details/alert?cityId=";

    public UnusualWeatherItemCardView(Context context) {
        super(context);
        mContext = context;
    }

    public UnusualWeatherItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public UnusualWeatherItemCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentTitle = findView(R.id.un_weather_title);
        mContentDetail = findView(R.id.un_weather_detail);
        mContentImg = findView(R.id.un_weather_img);
        mLayout = findView(R.id.un_weather);
        // All click data comes from the tag written by the latest bind, so a tap before any bind
        // finds no holder and does nothing.
        mLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder temp = (viewHolder) mLayout.getTag();
                if (temp != null && !TextUtils.isEmpty(temp.cityId)) {
                    Util.startActivityByUri(mContext, StringUtil.stringConnect(mUriPrev, temp.cityId));
                }

                // The event needs a title, which bind sets only when the title extra is non-empty;
                // bind always sets the position.
                if (temp != null && !TextUtils.isEmpty(temp.title) && !TextUtils.isEmpty(temp.position)) {
                    Analysis.trackOnClickItemEvent(mContext, "card_item_click_unusual_weather", "11", VIEW_TYPE, temp.title, temp.position);
                }
            }
        });
        // This is the inner layout's background, separate from the one initView puts on the row
        // itself.
        setLayoutBg(mLayout, mContext, R.drawable.card_last);

    }

    public void bindAsSuggestion(Suggestion suggestion, int pos, int childrenCount) {
        SuggestionExtras extras = suggestion.getExtras();
        initView(childrenCount, pos);
        extras.getExtra("json");
        String contentTitle = extras.getExtra("title");
        String contentImg = extras.getExtra("icon");
        String contentDetail = extras.getExtra("contentDescription");
        String cityId = extras.getExtra("uri");
        // Missing extras become empty strings, which the checks below skip, so those views keep
        // their old content.
        if (TextUtils.isEmpty(contentTitle)) {
            contentTitle = "";
        }
        if (TextUtils.isEmpty(contentDetail)) {
            contentDetail = "";
        }
        if (TextUtils.isEmpty(contentImg)) {
            contentImg = "";
        }
        // A fresh holder on each bind means an empty title here makes the next tap skip the
        // analytics event, even if an earlier bind had a title.
        viewHolder mViewHolder = new viewHolder();
        mViewHolder.position = String.valueOf(pos);
        if (mContentImg != null && !TextUtils.isEmpty(contentImg)) {
            Util.imageDisplayByStyle(mContext, mContentImg, contentImg);
        }
        if (!TextUtils.isEmpty(contentTitle) && mContentTitle != null) {
            mContentTitle.setText(contentTitle);
            mViewHolder.title = contentTitle;
        }

        if (!TextUtils.isEmpty(contentDetail) && mContentDetail != null) {
            mContentDetail.setText(contentDetail);
        }
        // The tag is replaced on every bind; a click without a city id opens nothing.
        if (mLayout != null) {
            mViewHolder.cityId = cityId;
            mLayout.setTag(mViewHolder);
        }
    }

    /**
     * Picks the row's background from its place in the list. With 3 rows, index 0 gets card_first,
     * 1 gets card_middle and 2 gets card_last. With a single row both the first and the last
     * checks match, and card_last is applied second, so it wins.
     */
    private void initView(int childrenCount, int pos) {
        boolean isLastChild = (pos + 1 == childrenCount) ? true : false;
        if (pos == 0) {
            setLayoutBg(this, mContext, R.drawable.card_first);
        }

        if (childrenCount > 1 && pos > 0 && !isLastChild) {
            setLayoutBg(this, mContext, R.drawable.card_middle);
        }

        if (isLastChild) {
            setLayoutBg(this, mContext, R.drawable.card_last);
        }
    }

    protected <E extends View> E findView(int viewId) {
        return Util.findViewById(this, viewId);
    }

    protected <E extends View> E findView(View parent, int viewId) {
        return Util.findViewById(parent, viewId);
    }

    /**
     * Does nothing when the view or the context is null.
     */
    protected void setLayoutBg(View mView, Context context, int id) {
        if (mView != null && context != null) {
            mView.setBackgroundDrawable(context.getResources().getDrawable(id));
        }
    }

    /**
     * Carries data from bind to the click listener through the layout's tag; position holds the
     * row index as text.
     */
    private class viewHolder {
        String cityId;
        String title;
        String position;
    }
}
