/*
 * Shows a mobile data usage card. bindAsSuggestion reads the description plus the monthly used,
 * daily used and monthly remaining amounts, each passed through Util.formatText. If all four
 * values are "0" it hides the usage layout and shows the empty state; otherwise it fills the
 * layout. Each amount arrives as "value/unit", and setTextView splits it across a number view and
 * a unit view. Every clickable area (the usage layout, the empty detail and the empty button)
 * leads to goNetworkAssistant, which logs the click and starts the network assistant activity in
 * the security center package.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

public class RechargeCardView extends BaseCardView{
    public static final String VIEW_TYPE = "rechargeView";
    public final static String TAG = "RechargeCardView";

    private int SIM_STATE_READY = 5;
    private Context mContext;
    private TextView mTxtMonthUsed;
    private TextView mTxtDayUsed;
    private TextView mTxtMonthLeft;
    private TextView mDescDayUsed;
    private TextView mDescMonthLeft;
    private TextView mMonthUsedUnit;
    private TextView mDayUsedUnit;
    private TextView mMonthLeftUnit;
    private LinearLayout mLayout;
    private LinearLayout mEmptyShow;
    private TextView mDescText;
    private LinearLayout mEmptyDetail;
    private TextView mEmptyBtn;

    /**
     * Static captions loaded from resources on every inflation and shared by all instances;
     * bindAsSuggestion writes them into the day and month caption views.
     */
    private static String DAY_USED;
    private static String MONTH_USED;

    private static final String mTelUri = "https://recharge.example?id=mipay.phoneRecharge&miref=14";
    private static final String mFlowUri = "https://netassist.example/views/netassist/productlist.html?src=100036\u200b";

    public RechargeCardView(Context context) {
        super(context);
    }

    public RechargeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RechargeCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Loaded before any bind can run, since bindAsSuggestion copies these captions into views.
        DAY_USED = mContext.getString(R.string.recharge_title_used);
        MONTH_USED = mContext.getString(R.string.recharge_title_monthused);
        mTxtMonthUsed = findView(R.id.month_used_val);
        mTxtDayUsed = findView(R.id.day_used_val);
        mTxtMonthLeft = findView(R.id.month_left_val);
        mDescDayUsed = findView(R.id.day_used_desc);
        mDescMonthLeft = findView(R.id.month_left_desc);
        mMonthUsedUnit = findView(R.id.month_used_unit);
        mDayUsedUnit = findView(R.id.day_used_unit);
        mMonthLeftUnit = findView(R.id.month_left_unit);
        mLayout = findView(R.id.rechage_item);
        mEmptyShow = findView(R.id.empty_show);
        mDescText = findView(R.id.desc);

        // All three listeners route to the same method, so the target is the same whether the
        // usage layout or the empty state is showing.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNetworkAssistant();
            }
        });

        mEmptyDetail = findView(R.id.empty_detail);
        mEmptyBtn = findView(R.id.empty_btn_app);

        mEmptyDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNetworkAssistant();
            }
        });

        mEmptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNetworkAssistant();
            }
        });
    }

    private void goNetworkAssistant() {
        Analysis.trackOnClickItemEvent(mContext, "card_item_click_data_usage", "1",
                RechargeCardView.VIEW_TYPE, RechargeCardView.VIEW_TYPE, "1");
        Util.startAppByPackageNameAndClassName(mContext, "com.miui.securitycenter",
                "com.miui.networkassistant.ui.NetworkAssistantActivity");
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String uq, int position) {
        super.bindAsSuggestion(suggestion, uq, position);

        SuggestionExtras extras = suggestion.getExtras();
        CharSequence desc = extras.getExtra("contentDescription");
        CharSequence monthUsed = Util.formatText(extras.getExtra("monthUsed"), suggestion);
        CharSequence dayUsed = Util.formatText(extras.getExtra("dayUsed"), suggestion);
        CharSequence monthLeft = Util.formatText(extras.getExtra("monthLeft"), suggestion);

        // The empty state appears only when all four values equal "0". TextUtils.equals(null, "0")
        // is false, so a null value counts as data. For example, desc "0", monthUsed "1.2/GB" and
        // the rest "0" still show the usage layout.
        if(!TextUtils.equals(desc, "0") || !TextUtils.equals(monthUsed, "0") ||
                !TextUtils.equals(dayUsed, "0") || !TextUtils.equals(monthLeft, "0")){
            if (mLayout != null) {
                mLayout.setVisibility(View.VISIBLE);
            }

            if (mEmptyShow != null) {
                mEmptyShow.setVisibility(View.GONE);
            }

            // Inside the usage layout each field is overwritten only when non-empty, so an empty
            // value leaves the text from an earlier bind.
            if (!TextUtils.isEmpty(desc)) {
                mDescText.setText(desc);
            }

            if (!TextUtils.isEmpty(monthUsed)) {
                String txt = monthUsed.toString();
                setTextView(mTxtMonthUsed, mMonthUsedUnit, txt);
            }

            // The day and month-left captions are set only when their caption views were found;
            // the month-left caption takes the MONTH_USED label.
            if (!TextUtils.isEmpty(dayUsed) && mDescDayUsed != null) {
                String txt = dayUsed.toString();
                setTextView(mTxtDayUsed, mDayUsedUnit, txt);
                mDescDayUsed.setText(DAY_USED);
            }

            if (!TextUtils.isEmpty(monthLeft) && mDescMonthLeft != null) {
                String txt = monthLeft.toString();
                setTextView(mTxtMonthLeft, mMonthLeftUnit, txt);
                mDescMonthLeft.setText(MONTH_USED);
            }
        } else {
            if (mLayout != null) {
                mLayout.setVisibility(View.GONE);
            }

            if (mEmptyShow != null) {
                mEmptyShow.setVisibility(View.VISIBLE);
            }
        }
    }

    // splits "value/unit" into the value and unit views
    private void setTextView(TextView txtView, TextView unitView, String text) {
        // "1.5/GB" puts "1.5" in the number view and "GB" in the unit view. Input that does not
        // split into exactly two parts leaves both views unchanged: "1.5GB" gives one part,
        // "1/2/GB" gives three, and "1.5/" gives one because split drops the trailing empty
        // string.
        if (txtView != null && unitView != null && !TextUtils.isEmpty(text)) {
            String[] val = text.split("/");
            if (val.length == 2 && !TextUtils.isEmpty(val[0])) {
                txtView.setText(val[0]);
            }

            if (val.length == 2 && !TextUtils.isEmpty(val[1])) {
                unitView.setText(val[1]);
            }
        }
    }

    /**
     * Registers the class under VIEW_TYPE with its layout for the card factory.
     */
    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, RechargeCardView.class, R.layout.card_view_recharge, context);
        }
    }
}
