/*
 * Builds the single-row taxi suggestion card. queryItem refreshes at most once per TIME_VALID
 * window by calling getAddress, which picks the office or home address by hour of day and asks
 * LocationReceiver for it through a LocationCallBack. That callback stores the destination in
 * static fields and then requests the current location. The second callback compares cities and
 * distance and sets showCard. queryItem and the callback build the same six-column MatrixCursor
 * from that shared static state, and showTaxi with empty strings is the common reset that clears
 * the destination and hides the card.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.LocationReceiver;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.MapUtil;
import com.miui.home.launcher.assistant.util.Util;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiUberItem implements SearchableItem {
    public static final String SUGGEST_COLUMN_DEPARTURE = "departure";
    public static final String SUGGEST_COLUMN_DESTINATION = "destination";
    public static final String SUGGEST_COLUMN_LAT = "lat";
    public static final String SUGGEST_COLUMN_LNG = "lng";
    public static final String VIEW_TYPE = "TaxiUberItem";
	public static final String AURO_NAVI_PKG_NAME = "com.autonavi.minimap";
	
	private static final String TAG = "TaxiUberItem";
    /**
     * Refresh window in milliseconds: queryItem only starts a new address lookup once more than
     * this has passed since mQueryStamp.
     */
    private static final long TIME_VALID = 180000L;
    private static final String UBER_NEW_PACKAGENAME = "com.didi.echo";
    private static final String UBER_PACKAGENAME = "com.ubercab";
    private static final double MIN_DISTANCE = 0.5;
    /**
     * Becomes true only after getCurrentLocation finds the destination farther than MIN_DISTANCE,
     * or after showTaxi receives three non-empty values.
     */
    private static boolean showCard = false;
    private static volatile TaxiUberItem sInstance;
    private static long mQueryStamp = 0;
    
    private static String mAddress;
    private static String mLat;
    private static String mLng;
    /**
     * Label for the departure column, loaded from resources by the constructor; every new instance
     * overwrites it.
     */
    private static String departure;
    
    private static String mCurrentAddress;
    private static String mCurrentCity;
    private static String mCurrentLat;
    private static String mCurrentLng;
    
    private static String mCity;
    private static String[] mColumnNames ={
        "_id", SUGGEST_COLUMN_DEPARTURE, SUGGEST_COLUMN_DESTINATION,
        SUGGEST_COLUMN_LAT, SUGGEST_COLUMN_LNG, "type"
    };
    /**
     * Set once the callback has pushed a card to AssistHolderController, and nothing in this file
     * sets it back to false, so that push happens at most once per instance.
     */
    private boolean updateScreen = false;
    private Context mContext;
    
    private LocationReceiver mReceiver;

    public TaxiUberItem(Context context) {
        mContext = context;
        mReceiver = new LocationReceiver(context);
        departure = context.getResources().getString(R.string.taxi_card_departure);
    }

    /**
     * Double-checked locking on the volatile sInstance; the first caller's context is the one
     * kept.
     */
    public static TaxiUberItem getInstance(Context context) {
    	if (sInstance == null) {
            synchronized (TaxiUberItem.class) {
                if (sInstance == null) {
                	sInstance = new TaxiUberItem(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * The first argument goes into mAddress. showCard is true only when all three values are
     * non-empty, so showTaxi("", "", "") hides the card.
     */
    public static void showTaxi(String city, String lat, String lng) {
        mAddress = city;
        mLat = lat;
        mLng = lng;
        showCard = !TextUtils.isEmpty(city) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng);
    }
    
    /**
     * Picks the destination by local hour: 7 to 10 inclusive asks for the office address and 18 to
     * 21 for the home address. For example, 10:59 has hour 10 and still counts as morning, while
     * any other hour clears the card without a lookup.
     */
    private void getAddress() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour >= 7 && hour <= 10) {
            mReceiver.getSetAddress(
                    "getOfficeAddress", new LocationCallBack());
        } else if (hour >= 18 && hour <= 21) {
            mReceiver.getSetAddress(
                    "getHomeAddress", new LocationCallBack());
        } else {
            TaxiUberItem.showTaxi("", "", "");
            return;
        }
    }
    
    /**
     * Zeroing the stamp makes the next queryItem pass the TIME_VALID check, since the difference
     * from 0 is the whole current epoch time.
     */
    public static synchronized void resetQueryTime() {
        mQueryStamp = 0;
        TaxiUberItem.showTaxi("", "", "");
    }

    /**
     * Prefers UBER_NEW_PACKAGENAME when both are installed; a null result makes queryItem return
     * no row.
     */
    private String getUberPackagename() {
        if (Util.isInstalled(mContext, UBER_NEW_PACKAGENAME)) {
            return UBER_NEW_PACKAGENAME;
        }
        if (Util.isInstalled(mContext, UBER_PACKAGENAME)) {
            return UBER_PACKAGENAME;
        }
        return null;
    }

    @Override
    public Cursor queryItem(String queryStr, int maxCount) {
        // Math.abs lets a clock set backwards still trigger a refresh. The lookup is skipped while
        // the key_commute card status is true, and it needs UBER_PACKAGENAME installed, while the
        // row's type column may hold UBER_NEW_PACKAGENAME.
        if (Math.abs(System.currentTimeMillis() - mQueryStamp) > TIME_VALID && 
        		!CardStatusUtil.getCardStatus(mContext, "key_commute")) {
        	if (Util.isInstalled(mContext, UBER_PACKAGENAME)) {
        		synchronized (TaxiUberItem.class) {
                    // The stamp is set before getAddress, so queries that arrive during the lookup
                    // don't start another one.
                    mQueryStamp = System.currentTimeMillis();
            }
        		getAddress();
        }
        }
        String pkgName = getUberPackagename();
        MatrixCursor cursor = null;
        // Returns null unless a package is found, the destination fields are non-empty and the
        // location callback or showTaxi has set showCard.
        if (TextUtils.isEmpty(pkgName) ||
                TextUtils.isEmpty(TaxiUberItem.mAddress) ||
                TextUtils.isEmpty(TaxiUberItem.mLat) ||
                TextUtils.isEmpty(TaxiUberItem.mLng) ||
                !TaxiUberItem.showCard) {
            // Clears the stored destination, so later queries also return null until the callbacks
            // fill it in again.
            TaxiUberItem.showTaxi("", "", "");
        } else {
             // The row reflects whatever the callbacks have stored when the check above runs;
             // queryItem does not wait for a lookup it has just started.
             cursor = new MatrixCursor(mColumnNames);
             cursor.addRow(new Object[]{
                     0,
                     TaxiUberItem.departure,
                     TaxiUberItem.mAddress,
                     TaxiUberItem.mLat,
                     TaxiUberItem.mLng,
                     pkgName });
        }
        return cursor;
    }

    /**
     * Non-static inner class, so it reads and sets updateScreen of the enclosing instance; each
     * request gets a fresh instance.
     */
    private class LocationCallBack implements LocationReceiver.LoadCallBack {

        @Override
        public void getEtaInfo(String msg) {
        }

        @Override
        public void getSetAddress(String lat, String lng, String address, String city) {
        	// Stores the destination before validating it, so an incomplete answer is cleared by
        	// showTaxi rather than left half-set.
        	mCity = city;
            mLat = lat;
            mLng = lng;
            mAddress = address;
            
            if (TextUtils.isEmpty(mCity) ||
                    TextUtils.isEmpty(mLat) ||
                    TextUtils.isEmpty(mLng) ||
                    TextUtils.isEmpty(mAddress)) {
                    TaxiUberItem.showTaxi("", "", "");
                    return;
                }
                // Only a complete destination leads to the current-location request, whose answer
                // arrives in getCurrentLocation.
                mReceiver.getCurrentLocation(AURO_NAVI_PKG_NAME,
                        new LocationCallBack());
        }

        @Override
        public void getCurrentLocation(String lat, String lng, String currentAddress) {
        	mCurrentLat = lat;
        	mCurrentLng = lng;
        	// currentAddress must be a JSON object with detail and city fields; on a parse error
        	// the previous mCurrentCity stays and is still compared below.
        	try {
                JSONObject jsonObject = new JSONObject(currentAddress);
                mCurrentAddress = jsonObject.optString("detail");
                mCurrentCity = jsonObject.optString("city");
            } catch (JSONException e) {
                PALog.e(TAG, "getCurrentLoction:", e);
            }
            // The card requires the current city to equal the destination city; when they differ,
            // the card is cleared without measuring any distance.
            if (TextUtils.isEmpty(mCity) ||
                    !mCity.equals(mCurrentCity) ||
                    TextUtils.isEmpty(mCurrentLat) ||
                    TextUtils.isEmpty(mCurrentLng) ||
                    TextUtils.isEmpty(mLat) ||
                    TextUtils.isEmpty(mLng)) {
                TaxiUberItem.showTaxi("", "", "");
            } else {
                // The MapUtil distance is compared with MIN_DISTANCE in MapUtil's units, and at or
                // below it the card is cleared. Non-numeric coordinates make Double.parseDouble
                // throw NumberFormatException, which this method does not catch.
                double distance = MapUtil.getDistance(Double.parseDouble(mCurrentLat),
                		Double.parseDouble(mCurrentLng), Double.parseDouble(mLat), Double.parseDouble(mLng));
                // showCard is set true here, and by showTaxi to whether its destination is complete.
                if (distance > MIN_DISTANCE) {
                    TaxiUberItem.showCard = true;
                } else {
                    TaxiUberItem.showTaxi("", "", "");
                }
            }
            // Pushes the card straight to the adapter, because the query that started the lookup
            // may already have returned null; the same conditions as in queryItem decide whether a
            // row exists.
            if (!updateScreen) {
                String pkgName = getUberPackagename();
                if (!TextUtils.isEmpty(pkgName) &&
                        !TextUtils.isEmpty(mAddress) &&
                        !TextUtils.isEmpty(mLat) &&
                        !TextUtils.isEmpty(mLng) &&
                        TaxiUberItem.showCard) {
                    MatrixCursor cursor = new MatrixCursor(mColumnNames);
                    cursor.addRow(new Object[]{
                        0,
                        TaxiUberItem.departure,
                        TaxiUberItem.mAddress, 
                        TaxiUberItem.mLat, 
                        TaxiUberItem.mLng, 
                        pkgName });
                    // 7 is the card type of the taxi card
                    AssistHolderController.getInstance().updateCardAdapter(
                            AssistantUriMatcher.URI_CONTENT_TAXIUBER_QUERY, cursor);
                    // From here on, changes reach the screen only through later queryItem calls.
                    updateScreen = true;
                }
            }
        }
    }
}
