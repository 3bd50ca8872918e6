/*
 * Shows a trip card with a general start entry, optional home and company destination rows, and a
 * last entry, and opens a ride screen through an intent when any of them is tapped.
 * bindAsSuggestion reads the home and company coordinates and names from the suggestion and
 * decides which rows and hint texts show. The DiDiItem singleton pushes fare estimates and the
 * current location into this view through mUpdateLisener. Each tap combines that current location
 * with the chosen destination in getParams before showDiDi sends it.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.modules.searchableitems.DiDiItem;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.IntentUtil;
import com.miui.home.launcher.assistant.util.Preference;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiDiCardView extends BaseCardView {

    private static final String VIEW_TYPE = "didiTripView";
    private static final String INTENT_DIDI_KEY = "intent_didi_key";
    private static final String INTENT_DIDI_TYPE = "intent_didi_type";
    private static final String DIDI_START_INPUT = "didi_start_input";
    private static final String DIDI_END_INPUT = "didi_end_input";
    private static final String DIDI_END_SETS = "didi_end_sets";
    private Context mContext;
    private TextView mTargetHome;
    private TextView mTargetCompany;
    private TextView mPriceHome;
    private LinearLayout mCompanyPriceArea;
    private LinearLayout mHomePriceArea;
    private TextView mPriceCompany;
    private TextView mOtherWhereTip;
    private TextView mCompanyWhereTip;
    private RelativeLayout mCardEndCompany;
    private RelativeLayout mCardEndHome;
    private RelativeLayout mCardLast;
    private String mPriceUnit;

    public DiDiCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPriceUnit = getResources().getString(R.string.didi_price_unit);
        // Registered in the constructor, before onFinishInflate has found the views. The update
        // callback writes into those views, so it relies on inflation having finished before any
        // fare arrives.
        DiDiItem.getInstance(context).setUpdateListener(mUpdateLisener);
    }

    /**
     * Gets fare estimates keyed by destination type and the device's current location. The
     * location is kept in fields that getParams reads later when a row is tapped.
     */
    private DiDiItem.IUpdateLisener mUpdateLisener = new DiDiItem.IUpdateLisener() {

        @Override
        public void update(String type, int price) {
            // Only the types "destination_home" and "destination_company" do anything. A formatted
            // price that comes back empty leaves the price area in its earlier state, so a zero
            // fare never hides a price already shown.
            if (!TextUtils.isEmpty(type) && type.equals("destination_home")) {
                String homePrice = getShowPrice(price);
                if (!TextUtils.isEmpty(homePrice)) {
                    mHomePriceArea.setVisibility(View.VISIBLE);
                    mPriceHome.setText(homePrice + mPriceUnit);
                }
            } else if (!TextUtils.isEmpty(type) && type.equals("destination_company")) {
                String companyPrice = getShowPrice(price);
                if (!TextUtils.isEmpty(companyPrice)) {
                    mCompanyPriceArea.setVisibility(View.VISIBLE);
                    mPriceCompany.setText(companyPrice + mPriceUnit);
                }
            }
        }

        @Override
        public void updateCurrentLocation(String lat, String lng, String details) {
            // Latitude and longitude are stored before the details are parsed, so a JSON failure
            // still updates them but keeps the previous address.
            mCurrLng = lng;
            mCurrLat = lat;
            try {
                JSONObject add = new JSONObject(details);
                // optString returns an empty string, not null, when "detail" is missing.
                mCurrAddr = add.optString("detail");
            } catch (JSONException e) {
                PALog.e(VIEW_TYPE, "JSONException", e);
            }

        }
    };

    /**
     * Treats price as hundredths and adds a decimal point: 123 gives "1.23", 45 is padded to "045"
     * and gives "0.45", 5 is padded to "005" and gives "0.05". Any value below 1 gives "", which
     * callers take to mean no price.
     */
    private String getShowPrice(int price) {
        String priceAfterFormat = "";
        if (price < 1) {
            priceAfterFormat = "";
        } else {
            String priceShow = String.valueOf(price);
            int length = priceShow.length();
            if (length == 2) {
                priceShow = "0" + priceShow;
            } else if (length == 1) {
                priceShow = "00" + priceShow;
            }
            length = priceShow.length();
            priceAfterFormat = priceShow.substring(0, length - 2) + "." + priceShow.substring(length - 2, length);
        }
        return priceAfterFormat;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTargetHome = findView(R.id.target_home);
        mTargetCompany = findView(R.id.target_company);
        mPriceHome = findView(R.id.price_home);
        mPriceCompany = findView(R.id.price_company);
        mCompanyWhereTip = findView(R.id.company_target);
        mOtherWhereTip = findView(R.id.other_target);
        mHomePriceArea = findView(R.id.home_price_area);
        mCompanyPriceArea = findView(R.id.company_price_area);

        // Kept local because only its click listener is needed, while the other three rows also
        // change visibility in bindAsSuggestion.
        LinearLayout cardStart = (LinearLayout) findViewById(R.id.card_start);
        mCardEndHome = (RelativeLayout) findViewById(R.id.card_end_home);
        mCardEndCompany = (RelativeLayout) findViewById(R.id.card_end_company);
        mCardLast = (RelativeLayout) findViewById(R.id.card_last);

        MViewOnclickListener clickListener = new MViewOnclickListener();
        cardStart.setOnClickListener(clickListener);
        mCardEndHome.setOnClickListener(clickListener);
        mCardEndCompany.setOnClickListener(clickListener);
        mCardLast.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all four rows and branches on the view id. Start and last send empty
     * destination fields, and the home and company rows send the values bound from the suggestion.
     */
    private class MViewOnclickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            HashMap<String, String> paramsMap = null;
            switch (v.getId()) {
                case R.id.card_start:
                    paramsMap = getParams("", "", "", "");
                    showDiDi(paramsMap);
                    break;
                case R.id.card_end_home:
                    paramsMap = getParams(mHomeLat, mHomeLng, mHomeAddr, mHomeName);
                    showDiDi(paramsMap);
                    break;
                case R.id.card_end_company:
                    paramsMap = getParams(mCompanyLat, mCompanyLng, mCompanyAddr, mCompanyName);
                    showDiDi(paramsMap);
                    break;
                case R.id.card_last:

                    paramsMap = getParams("", "", "", "");
                    showDiDi(paramsMap);
                    break;
            }
        }
    }

    /**
     * Does nothing when no activity can handle the intent, so a tap has no visible effect on such
     * devices. The destination map and the fixed type value travel as extras.
     */
    private void showDiDi(HashMap<String, String> paramsMap) {
        Intent intent = new Intent("com.miui.yellowpage.DIDI");

        intent.putExtra(INTENT_DIDI_KEY, paramsMap);
        intent.putExtra(INTENT_DIDI_TYPE, DIDI_END_SETS);

        if (IntentUtil.canResolveIntent(mContext, intent)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Combines the latest current location with the given destination into one map. If no location
     * has been pushed yet, the "from" values are null.
     */
    private HashMap<String, String> getParams(String endLat, String endLng, String endAddr, String endName) {
        HashMap<String, String> paramsMap = null;
        paramsMap = new HashMap<String, String>();
        paramsMap.put("fromlat", mCurrLat);
        paramsMap.put("fromlng", mCurrLng);
        paramsMap.put("fromaddr", mCurrAddr);
        paramsMap.put("tolat", endLat);
        paramsMap.put("tolng", endLng);
        paramsMap.put("toaddr", endAddr);
        paramsMap.put("toname", endName);
        // The stored preference "didi_biz_key" selects the business type and falls back to 3 when
        // unset.
        paramsMap.put("biz", String.valueOf(Preference.getInt(mContext, "didi_biz_key", 3)));
        paramsMap.put("maptype", "soso");

        return paramsMap;
    }

    /**
     * Home and company destinations, filled on every bind from the suggestion extras and read when
     * their rows are tapped.
     */
    private String mHomeLat;

    private String mHomeLng;

    private String mHomeAddr;

    private String mHomeName;

    private String mCompanyName;

    private String mCompanyLat;

    private String mCompanyLng;

    private String mCompanyAddr;

    /**
     * Current location, written only by mUpdateLisener.updateCurrentLocation.
     */
    private String mCurrLat;

    private String mCurrLng;

    private String mCurrAddr;

    /**
     * A destination row shows only when both its latitude and longitude are present. The name is
     * written only when it is non-empty, so an empty name keeps the text already in the view.
     */
    @Override
    public void bindAsSuggestion(Suggestion suggestion, String userQuery, int position) {
        super.bindAsSuggestion(suggestion, userQuery, position);
        SuggestionExtras extra = suggestion.getExtras();

        mHomeName = extra.getExtra("suggest_column_home_name");
        mHomeLat = extra.getExtra("suggest_column_home_lat");
        mHomeLng = extra.getExtra("suggest_column_home_lng");
        mHomeAddr = extra.getExtra("suggest_column_home_add");

        mCompanyName = extra.getExtra("suggest_column_company_name");
        mCompanyLat = extra.getExtra("suggest_column_company_lat");
        mCompanyLng = extra.getExtra("suggest_column_company_lng");
        mCompanyAddr = extra.getExtra("suggest_column_company_add");

        // Hint visibility follows both rows. With neither row shown, both hints are visible. With
        // only company shown, just the company hint is visible. With home shown, both hints are
        // invisible. INVISIBLE keeps a hint's space in the layout, while the rows use GONE.
        boolean isShowHome;
        if (TextUtils.isEmpty(mHomeLat) || TextUtils.isEmpty(mHomeLng)) {
            mCardEndHome.setVisibility(View.GONE);
            mCompanyWhereTip.setVisibility(View.VISIBLE);
            isShowHome = false;
        } else {
            mCardEndHome.setVisibility(View.VISIBLE);
            mCompanyWhereTip.setVisibility(View.INVISIBLE);
            isShowHome = true;
        }
        if (TextUtils.isEmpty(mCompanyLat) || TextUtils.isEmpty(mCompanyLng)) {
            mCardEndCompany.setVisibility(View.GONE);
            if (isShowHome) {
                mOtherWhereTip.setVisibility(View.INVISIBLE);
            } else {
                mOtherWhereTip.setVisibility(View.VISIBLE);
            }
        } else {
            mCardEndCompany.setVisibility(View.VISIBLE);
            mOtherWhereTip.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mHomeName)) {
            mTargetHome.setText(mHomeName);
        }
        if (!TextUtils.isEmpty(mCompanyName)) {
            mTargetCompany.setText(mCompanyName);
        }
    }

    /**
     * Ties the "didiTripView" view type to this class and the card_view_didi layout.
     */
    public static class Factory extends AbstractCardViewFactory {

        public Factory(Context context) {
            super(VIEW_TYPE, DiDiCardView.class, R.layout.card_view_didi, context);
        }
    }

}
