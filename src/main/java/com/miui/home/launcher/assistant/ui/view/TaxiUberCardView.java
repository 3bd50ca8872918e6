/*
 * Shows a ride card with a departure, a destination and a book button that hands the trip to an
 * installed ride app. bindAsSuggestion copies the departure and destination into the two labels
 * and keeps the destination, latitude and longitude in fields for the button's listener. On a tap
 * the listener builds a deep-link URI when the first package is installed and all three stored
 * values are present. Otherwise it launches the second package if that one is installed, and it
 * logs a button event in every case.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

public class TaxiUberCardView extends BaseCardView {
    public static final String VIEW_TYPE = "TaxiUberView";
    private TextView mLocalTv;
    private TextView mTargetTv;
    private Button mBookBtn;
    private Context mContext;
    /**
     * mDestAddress, mLat and mLng are written by each bind and read on the next book tap, so a tap
     * uses the most recently bound suggestion.
     */
    private String mDestAddress;
    private static final String UBER_PACKAGENAME = "com.ubercab";
    private static final String UBER_NEW_PACKAGENAME = "com.didi.echo";
    private String mLat;
    private String mLng;
    /**
     * Fixed query values are appended to the deep link as they stand; unlike the destination they
     * do not pass through Uri.encode.
     */
    public final String ACTION = "setPickup";
    public final String PICKUP = "my_location";
    public final String PRODUCT_ID = "a1111c8c-c720-46c3-8534-2fcdd730040d";
    public final String LINK_TEXT = "View%20team%20roster";
    public final String PARTNER_DEEPLINK = "partner%3A%2F%2Fteam%2F9383";

    public TaxiUberCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLocalTv = findView(R.id.local);
        mTargetTv = findView(R.id.target);
        mBookBtn = findView(R.id.book);
        mBookBtn.setOnClickListener(new MViewOnclickListener());

    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String queryText, int position) {
        super.bindAsSuggestion(suggestion, queryText, position);
        SuggestionExtras extras = suggestion.getExtras();
        String localName = extras.getExtra("departure");
        mDestAddress = extras.getExtra("destination");
        mLat = extras.getExtra("lat");
        mLng = extras.getExtra("lng");

        // Labels change only for non-empty extras, so a reused card keeps earlier text when a
        // value is missing.
        if (!TextUtils.isEmpty(localName)) {
            mLocalTv.setText(localName);
        }
        if (!TextUtils.isEmpty(mDestAddress)) {
            mTargetTv.setText(mDestAddress);
        }
    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, TaxiUberCardView.class, R.layout.card_view_taxiuber, context);
        }
    }

    private class MViewOnclickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.book:
                if (Util.isInstalled(mContext, UBER_PACKAGENAME)
                        && !TextUtils.isEmpty(mDestAddress) && !TextUtils.isEmpty(mLat)
                        && !TextUtils.isEmpty(mLng)) {
                    // Latitude and longitude are appended raw while the address is
                    // percent-encoded; a destination of "Main St" becomes
                    // dropoff[formatted_address]=Main%20St.
                    String uri = "uber://?action=" + ACTION + "&pickup=" + PICKUP + "&dropoff[latitude]=" + mLat
                            + "&dropoff[longitude]=" + mLng + "&dropoff[formatted_address]=" + Uri.encode(mDestAddress)
                            + "&product_id=" + PRODUCT_ID + "&link_text=" + LINK_TEXT + "&partner_deeplink=" + PARTNER_DEEPLINK;
                    Util.startActivityByUri(mContext, uri);

                } else if (Util.isInstalled(mContext, UBER_NEW_PACKAGENAME)){
                    // Used when the first app is missing or any of destination, lat or lng is
                    // empty; if neither package is installed the tap opens nothing.
                    Util.startAppByPackageName(mContext, UBER_NEW_PACKAGENAME);
                }

                // Runs after either branch, so the tap is tracked even when no app was started.
                Analysis.trackOnClickButtonEvent(mContext, "card_button_click_ride", "7", VIEW_TYPE, mContext.getResources().getString(R.string.taxi_book));
                break;

            default:
                break;
            }

        }

    }

}
