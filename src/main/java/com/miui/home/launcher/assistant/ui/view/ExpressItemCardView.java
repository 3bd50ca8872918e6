/*
 * Binds one shipment row from a suggestion's extras and handles its taps. bindAsSuggestion picks a
 * background by row position, then shows either a detail layout, with description, time and an
 * optional dial bar, or a compact one with update time and status, using the static resource
 * values that ExpressCardView loads. It stores the uri as the view tag and records the description
 * and 1-based position under that uri in Analysis, which the row click handler reads back before
 * opening the uri. The phone icon dials the number last extracted from a detail description.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.util.StringUtil;
import com.miui.home.launcher.assistant.util.Util;

public class ExpressItemCardView extends RelativeLayout {

    public static final String VIEW_TYPE = "ExpressItemCardView";

    private TextView mTitle;
    private TextView mStatus;
    private TextView mDesc;
    private TextView mUpdate;
    private TextView mNum;
    private ImageView mPhoneIcon;
    private ImageView mStatusIcon;
    private LinearLayout mPhoneBar;
    private Context mContext;
    /**
     * Written only in the detail branch of bindAsSuggestion and read by the phone icon's click
     * handler.
     */
    private String phoneNum;

    public ExpressItemCardView(Context context) {
        super(context);
    }

    public ExpressItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor stores mContext, so views built through the others get null, which
        // setLayoutBg treats as a no-op.
        mContext = context;
    }

    public ExpressItemCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhoneBar = findView(R.id.phone_bar);
        mPhoneIcon = findView(R.id.phone_icon);
        mStatus = findView(R.id.status);
        mUpdate = findView(R.id.update);
        mDesc = findView(R.id.exp_desc);
        mNum = findView(R.id.num);
        mStatusIcon = findView(R.id.complete_icon);
        mTitle = findView(R.id.title);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the uri set by bindAsSuggestion; the description and position logged
                // here come from what that bind recorded under the same uri.
                String uri = getTag().toString();
                Analysis.trackOnClickItemEvent(mContext,"card_item_click_express",
                        "2","ExpressItemCardView",Analysis.getDesFromUri(uri),Analysis.getPosFromUri(uri));
                Util.startActivityByUriClearTask(mContext, uri);
            }
        });

        mPhoneIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the dialer with the number filled in rather than placing the call; the
                // new-task flag lets the start work from a non-activity context.
                if (!TextUtils.isEmpty(phoneNum)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

    }

    public void bindAsSuggestion(Suggestion suggestion, int pos, int count) {
        SuggestionExtras extras = suggestion.getExtras();
        String title = extras.getExtra("title");
        String desc = extras.getExtra("contentDescription");
        String agent = extras.getExtra("agent");
        String number = extras.getExtra("orderNumber");
        String uri = extras.getExtra("uri");
        String time = extras.getExtra("lastMessageTime");
        String status = extras.getExtra("status");
        // For this card the extrasJson key carries the source package name and json a status flag
        // matched against the flag lists.
        String pkgName = extras.getExtra("extrasJson");
        String statusFlag = extras.getExtra("json");
        String originName = null;
        // No source label is looked up for an empty package, for the literal string "null", or for
        // one fixed package.
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.equals(pkgName, "com.miui.yellowpage")
                && !TextUtils.equals(pkgName, "null")) {
            originName = Util.getAppName(mContext, pkgName);
        }

        initView(count, pos);

        if (mStatusIcon != null) {
            mStatusIcon.setVisibility(View.GONE);
        }
        // Detail layout when the status text is in EXPRESS_STATUS_DETAIL or the flag is in
        // EXPRESS_STATUS_DETAIL_FLAG; otherwise the compact layout.
        if (Util.inStrArray(ExpressCardView.EXPRESS_STATUS_DETAIL, status)
                || Util.inStrArray(ExpressCardView.EXPRESS_STATUS_DETAIL_FLAG, statusFlag)) {
            // An empty description falls back to a no-info string, and a non-empty time is
            // prefixed; e.g. time "10:30" and desc "Signed" give "10:30 Signed".
            if (TextUtils.isEmpty(desc) && mContext != null) {
                desc = mContext.getResources().getString(R.string.express_no_info);
            }
            if (!TextUtils.isEmpty(time)) {
                desc = time + " " + desc;
            }
            if (mDesc != null) {
                mDesc.setVisibility(View.VISIBLE);
                mDesc.setText(desc);
            }
            if (mStatus != null) {
                mStatus.setVisibility(View.GONE);
            }
            if (mUpdate != null) {
                mUpdate.setVisibility(View.GONE);
            }
            // The phone number is searched in the combined text, time prefix included, and is
            // empty when nothing matches.
            phoneNum = ExpressCardView.getValueByReg(desc.toString());
            // The dial bar appears only for a found number on a delivery status or flag, and the
            // description's bottom padding is 40 with the bar and 80 without it.
            if (!TextUtils.isEmpty(phoneNum) && mPhoneBar != null && (TextUtils.equals(status, ExpressCardView.EXPRESS_DELIVERY)
                    || TextUtils.equals(statusFlag, ExpressCardView.EXPRESS_DELIVERY_FLAG))) {
                mPhoneBar.setVisibility(View.VISIBLE);
                if (mDesc != null) {
                    mDesc.setPadding(0, 20, 0, 40);
                }
            } else {
                if (mPhoneBar != null) {
                    mPhoneBar.setVisibility(View.GONE);
                }
                if (mDesc != null) {
                    mDesc.setPadding(0, 20, 0, 80);
                }
            }
        } else {
            if (mDesc != null) {
                mDesc.setVisibility(View.GONE);
            }
            if (mPhoneBar != null) {
                mPhoneBar.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(time) && mUpdate != null) {
                mUpdate.setVisibility(View.VISIBLE);
                mUpdate.setText(time);
            } else if (mUpdate != null) {
                mUpdate.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(status) && mStatus != null) {
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(status);

                // The completion icon is shown when the status text or its flag marks the shipment
                // complete, and only when a status text is present.
                if ((TextUtils.equals(status, ExpressCardView.EXPRESS_COMPLETE)
                        || TextUtils.equals(statusFlag, ExpressCardView.EXPRESS_COMPLETE_FLAG))
                        && mStatusIcon != null) {
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else if (mStatusIcon != null) {
                    mStatusIcon.setVisibility(View.GONE);
                }
            } else {
                if (mStatus != null) {
                    mStatus.setVisibility(View.GONE);
                }
                if (mStatusIcon != null) {
                    mStatusIcon.setVisibility(View.GONE);
                }
            }
        }

        if (mTitle != null) {
            mTitle.setVisibility(View.VISIBLE);
        }
        // Long titles are cut: when the trimmed length from StringUtil exceeds TITLE_LEN, the
        // first TITLE_NUM characters are kept and ".." appended. Without a title the agent name is
        // shown untrimmed; without either, the title view is hidden.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
            if (StringUtil.getStringLength(title.trim()) > ExpressCardView.TITLE_LEN) {
                title = title.trim().substring(0, ExpressCardView.TITLE_NUM) + "..";
            } else {
                title = title.trim();
            }
            mTitle.setText(title);
        } else if (!TextUtils.isEmpty(agent) && !TextUtils.isEmpty(agent.trim())) {
            mTitle.setText(agent);
        } else if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
        // Only the last four characters of the order number are kept; e.g. "1234567890" becomes
        // "7890", while "123" stays whole.
        int len = number.length();
        if (len > 4) {
            number = number.substring(len - 4, len);
        }
        number = StringUtil.stringConnect(ExpressCardView.EXPRESS_NUMBER_TXT, number);

        // With a known source app, the text becomes EXPRESS_ORIGIN_PREV, the app name, a space,
        // then the number text, joined by StringUtil.stringConnect.
        if (!TextUtils.isEmpty(originName)) {
            number = StringUtil.stringConnect(ExpressCardView.EXPRESS_ORIGIN_PREV, originName, " ", number);
        }
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(number.trim()) && mNum != null) {
            mNum.setText(number);
        }

        // The row click handler reads this tag, and the Analysis records are keyed by the uri; the
        // stored position is 1-based, so row 0 records "1".
        if (!TextUtils.isEmpty(uri)) {
            setTag(uri);
            if (!TextUtils.isEmpty(desc)) {
                Analysis.putUriDes(uri.toString(), desc.toString());
            }
            Analysis.putUriPos(uri.toString(), String.valueOf(pos + 1));
        }

    }

    /**
     * Later calls replace earlier backgrounds. A single item gets card_last, the first of several
     * gets card_first, the last of several gets card_list_button, and every other row gets
     * card_middle.
     */
    private void initView(int count, int position) {
        boolean isLast = false;
        if ((position + 1) == count) {
            isLast = true;
        }

        if (position == 0) {
            setLayoutBg(this, mContext, R.drawable.card_first);
        } else if (isLast && count > 1) {
            setLayoutBg(this, mContext, R.drawable.card_list_button);
        } else {
            setLayoutBg(this, mContext, R.drawable.card_middle);
        }
        // With count 1 the position-0 branch above has already picked card_first, so this override
        // must come after it.
        if (isLast && count == 1) {
            setLayoutBg(this, mContext, R.drawable.card_last);
        }
    }

    protected <E extends View> E findView(int id) {
        return Util.<E>findViewById(this, id);
    }


    protected <E extends View> E findView(View parent, int id) {
        return Util.<E>findViewById(parent, id);
    }

    protected void setLayoutBg(View view, Context context, int res) {
        if (view != null && context != null) {
            view.setBackgroundDrawable(context.getResources().getDrawable(res));
        }
    }
}
