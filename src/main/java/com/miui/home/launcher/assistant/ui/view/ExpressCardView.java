/*
 * Binds one ExpressItemCardView per cursor row into the wrapper's fixed set of children and hides
 * the surplus ones. The two-argument constructor loads labels, status lists and title limits from
 * resources into static fields that ExpressItemCardView reads while binding, so those fields stay
 * null until one card has been built that way. getValueByReg pulls a phone number out of free text
 * for the item rows.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressCardView extends BaseCardView {

    public static final String VIEW_TYPE = "expressView";

    /**
     * Static and shared by every instance; each two-argument construction overwrites them with the
     * current context's resources.
     */
    public static String[] EXPRESS_STATUS_DETAIL;
    public static String[] EXPRESS_STATUS_FLAG_ALL;

    public static String[] EXPRESS_STATUS_DETAIL_FLAG;

    public static String EXPRESS_NUMBER_TXT;
    public static String EXPRESS_ORIGIN_PREV;

    public static String EXPRESS_COMPLETE;
    public static String EXPRESS_COMPLETE_FLAG;
    public static String EXPRESS_DELIVERY;
    public static String EXPRESS_DELIVERY_FLAG;

    /**
     * TITLE_LEN is the length above which item titles are cut, and TITLE_NUM is how many
     * characters remain before the ".." suffix.
     */
    public static int TITLE_LEN;
    public static int TITLE_NUM;

    private final String EXPRESS_LIST = "yellowpage://inquiry_history";

    private static final String TAG = "ExpressCardView";

    private LinearLayout mWrapper;

    private Button mBtnMore;

    private Context mContext;

    public ExpressCardView(Context context) {
        super(context);
    }

    /**
     * Inflation from XML goes through this constructor, which is also the only one that stores
     * mContext.
     */
    public ExpressCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        EXPRESS_STATUS_DETAIL = context.getResources().getStringArray(R.array.express_status_detail);
        EXPRESS_STATUS_FLAG_ALL = context.getResources().getStringArray(R.array.express_status_flag_all);
        EXPRESS_STATUS_DETAIL_FLAG = context.getResources().getStringArray(R.array.express_status_detail_flag);
        TITLE_LEN = context.getResources().getInteger(R.integer.express_title_word_len);
        TITLE_NUM = context.getResources().getInteger(R.integer.express_title_word_num);
        EXPRESS_NUMBER_TXT = context.getString(R.string.express_number_txt);
        EXPRESS_COMPLETE = context.getString(R.string.express_complete);
        EXPRESS_COMPLETE_FLAG = context.getString(R.string.express_complete_flag);
        EXPRESS_DELIVERY = context.getString(R.string.express_delivery);
        EXPRESS_DELIVERY_FLAG = context.getString(R.string.express_delivery_flag);
        EXPRESS_ORIGIN_PREV = context.getString(R.string.express_origin_prev);
    }

    public ExpressCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWrapper = findView(R.id.wrapper);
        mBtnMore = findView(R.id.look_more);

        mBtnMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Analysis.trackOnClickButtonEvent(mContext,"card_item_click_express",
                        "2", "expressView",mContext.getResources().
                        getString(R.string.look_more));
                Util.startActivityByUriClearTop(mContext, EXPRESS_LIST);
            }
        });

    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String userQuery, int position) {
        super.bindAsSuggestion(suggestion, userQuery, position);
        if (suggestion instanceof SuggestionCursor) {
            // Any exception while binding is logged, leaving later rows as they were, and the
            // finally block returns the cursor to row 0 either way.
            try{
                SuggestionCursor c = (SuggestionCursor) suggestion;

                int count = c.getCount();
                // Iterates over the wrapper's children, not the cursor, so rows beyond the child
                // count are never shown; e.g. 5 rows into 3 children binds rows 0 to 2, and 2 rows
                // into 3 children hides the third child.
                for (int i = 0; i < mWrapper.getChildCount(); i++) {
                    c.moveTo(i);
                    if (i >= count) {
                        mWrapper.getChildAt(i).setVisibility(View.GONE);
                    } else {
                        ExpressItemCardView itemView = (ExpressItemCardView) mWrapper.getChildAt(i);
                        itemView.setVisibility(View.VISIBLE);
                        // Each item is bound while the cursor sits on row i, and receives i and
                        // the total count so it can pick its background.
                        itemView.bindAsSuggestion(c, i, count);
                    }
                }
                // The look-more button is shown only when there are at least two rows.
                mBtnMore.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            }catch (Exception e){
                PALog.e(TAG, "e"+e.getMessage());
            }finally {
                ((SuggestionCursor) suggestion).moveTo(0);
            }
        }
    }

    /**
     * Builds one alternation of mobile and landline patterns. The fragments are unbalanced on
     * their own: COUNTRY_CODE_PREFIX opens a non-capturing group that the following number text
     * closes, and PHONE_NUMBER_EXTENSION ends with the parenthesis that closes the landline group,
     * so they must stay concatenated in this order.
     */
    private static String getPhoneRegexp() {
        final String COUNTRY_CODE_PREFIX = "(?:(\\(\\+?86\\))";
        // Mobile forms: a "(86)" or "(+86)" prefix, an "86" or "86-" prefix, or none, each
        // followed by a 1, a digit 3 to 8, another digit, and eight more digits.
        final String MOBILE_PHONE_NUMBER = COUNTRY_CODE_PREFIX
                + "((1[3-8]{1}[0-8]{1}))+\\d{8})"
                + "|(?:86-?((1[3-8]{1}[0-9]{1}))+\\d{8})"
                + "|(?:((1[3-8]{1}[0-9]{1}))+\\d{8})";
        // Landline forms: an optional area code of 0 plus two or three digits and an optional
        // hyphen, a seven or eight digit number starting 2 to 9, and an optional extension of a
        // hyphen and one to four digits.
        final String AREA_CODE = "(0[0-9]{2,3}\\-?)?";
        final String PHONE_NUMBER = "([2-9][0-9]{6,7})+";
        final String PHONE_NUMBER_EXTENSION = "(\\-[0-9]{1,4})?)";
        final String LAND_LINE_PHONE_NUMBER = COUNTRY_CODE_PREFIX + AREA_CODE + PHONE_NUMBER + PHONE_NUMBER_EXTENSION
                + "|(?:(86-?)?" + AREA_CODE + PHONE_NUMBER + PHONE_NUMBER_EXTENSION;
        String regexp = "";
        regexp += "(?:" + MOBILE_PHONE_NUMBER + "|" + LAND_LINE_PHONE_NUMBER + ")";
        return regexp;
    }

    /**
     * Scans the whole text and keeps the last match, so when it holds several numbers the one
     * nearest the end is returned; no match gives an empty string.
     */
    public static String getValueByReg(String srcStr) {
        String reg = getPhoneRegexp();
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(srcStr);
        String res = "";
        while (matcher.find()) {
            res = matcher.group();
        }
        return res;
    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, ExpressCardView.class, R.layout.card_view_express, context);
        }
    }
}
