/*
 * Builds a one-row cursor of the saved home and company places, read and decrypted from
 * preferences, and at the same time asks LocationReceiver for the current location. When that
 * location arrives, the callback passes it to the registered IUpdateLisener and then queries a
 * content provider with a URI carrying the origin, both saved destinations and the biz setting.
 * Prices come back separately as broadcasts, which mPriceReceiver forwards to the same listener
 * once registerReceiver has been called. The saved-place fields are shared between queryItem,
 * which fills them, and the callback, which reads them.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.LocationReceiver;
import com.miui.home.launcher.assistant.util.PrefUtil;
import com.miui.home.launcher.assistant.util.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class DiDiItem implements SearchableItem{
    public static final int DIDI_BIZ_DEFALUT = 3;
    public static final String DIDI_BIZ_KEY = "didi_biz_key";
    public static final String DIDI_MAPTYPE = "soso";

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance.
     */
    public static volatile DiDiItem sInstance;
    private static final String YELLOWPAGE_PROVIDER_AUTHORITY = "miui.yellowpage";
    private static final String YELLOWPAGE_PROVIDER_URI = "miui.home.launcher.assistant.didi";
    /**
     * The order of these names must match the order of values in the row that queryItem adds.
     */
    private static String[] mColumnNames = new String[]{"_id", DiDiItem.SUGGEST_COLUMN_HOME_NAME, DiDiItem.SUGGEST_COLUMN_HOME_LAT,
            DiDiItem.SUGGEST_COLUMN_HOME_LNG, DiDiItem.SUGGEST_COLUMN_HOME_ADD,
            DiDiItem.SUGGEST_COLUMN_COMPANY_NAME, DiDiItem.SUGGEST_COLUMN_COMPANY_LAT,
            DiDiItem.SUGGEST_COLUMN_COMPANY_LNG, DiDiItem.SUGGEST_COLUMN_COMPANY_ADD};
    private static final String TAG = "DiDiItem";
    public static final String SUGGEST_COLUMN_HOME_ADD = "suggest_column_home_add";
    public static final String SUGGEST_COLUMN_HOME_LNG = "suggest_column_home_lng";
    public static final String SUGGEST_COLUMN_HOME_LAT = "suggest_column_home_lat";
    public static final String SUGGEST_COLUMN_HOME_NAME = "suggest_column_home_name";
    public static final String SUGGEST_COLUMN_COMPANY_ADD = "suggest_column_company_add";
    public static final String SUGGEST_COLUMN_COMPANY_LNG = "suggest_column_company_lng";
    public static final String SUGGEST_COLUMN_COMPANY_LAT = "suggest_column_company_lat";
    public static final String SUGGEST_COLUMN_COMPANY_NAME = "suggest_column_company_name";

    private LocationReceiver mLocationReceiver;
    /**
     * Of the three callbacks, only getCurrentLocation does any work; the other two ignore their
     * input.
     */
    private LocationReceiver.LoadCallBack mCallBack = new LocationReceiver.LoadCallBack() {
        @Override
        public void getSetAddress(String latitude, String longitude, String detail, String cityName) {
        }

        @Override
        public void getCurrentLocation(String latitude, String longitude, String locationDetail) {
            // The listener gets the raw location before any check, so it is updated even when no
            // home or company place is saved.
            if(mIUpdateLisener != null){
                mIUpdateLisener.updateCurrentLocation(latitude, longitude, locationDetail);
            }

            String detail = null ;
            // If locationDetail is not valid JSON, detail stays null and the query below still
            // runs.
            try {
                JSONObject json = new JSONObject(locationDetail);
                detail = json.optString("detail");
            } catch (JSONException e) {
                PALog.e(TAG, "JSONException", e);
            }

            // The provider is queried only if a latitude and a longitude exist for at least one
            // place. For example, an empty home latitude and an empty company latitude return
            // early, even if both longitudes are set.
            if((TextUtils.isEmpty(mHomeLat) && TextUtils.isEmpty(mCompanyLat))
                    || (TextUtils.isEmpty(mHomeLng) && TextUtils.isEmpty(mCompanyLng))){
                return;
            }
            // The stored biz value, or 3 when none is stored, is passed through to the provider
            // unchanged.
            int biz = Preference.getInt(mContext, DIDI_BIZ_KEY, DIDI_BIZ_DEFALUT);

            // Text values go through Uri.encode so spaces or '&' in names and addresses cannot
            // break the query string; coordinates are inserted as stored.
            String mUrl = "content://" +YELLOWPAGE_PROVIDER_AUTHORITY +"/"+ YELLOWPAGE_PROVIDER_URI + "?fromlat="+latitude+"&fromlng="+longitude+"&fromaddress="+Uri.encode(detail)+
                    "&tolat="+mHomeLat+"&tolng="+mHomeLng+"&toname="+Uri.encode(mHomeName)+"&toaddress="+Uri.encode(mHomeAddr)+
                    "&tolatCompany="+mCompanyLat+"&tolngCompany="+mCompanyLng+"&tonameCompany="+Uri.encode(mCompanyName)+
                    "&toaddressCompany="+Uri.encode(mCompanyAddr)+"&biz="+biz+"&maptype="+DIDI_MAPTYPE;
            Uri uri = Uri.parse(mUrl);
            // An unstable client is used so that a crash in the provider process does not take
            // this process down with it; a null client means no provider matches and nothing is
            // sent.
            ContentProviderClient client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                try {
                    // The query is made only for its effect on the provider; the returned cursor
                    // is closed without being read.
                    Cursor result = client.query(uri, null, null, null, null);
                    if (result != null) {
                        result.close();
                    }
                } catch (RemoteException e) {
                    PALog.e(TAG, "RemoteException", e);
                } finally {
                    // Releasing in finally frees the client even when the query throws
                    // RemoteException.
                    client.release();
                }
            }
        }

        @Override
        public void getEtaInfo(String status) {
        }
    };
    private String mHomeLat;
    private String mHomeLng;
    private String mHomeAddr;
    private String mHomeName;
    private String mCompanyLat;
    private String mCompanyLng;
    private String mCompanyAddr;
    private String mCompanyName;
    public Context mContext;
    private static final String AUTONAVI_PKGNAME = "com.autonavi.minimap";
    private IUpdateLisener mIUpdateLisener;

    public DiDiItem(Context context){
        mContext = context;
        mLocationReceiver = new LocationReceiver(context);
    }

    /**
     * Double-checked locking creates one instance; only the context from the first call is kept.
     */
    public static DiDiItem getInstance(Context context){
        if (sInstance == null) {
            synchronized (DiDiItem.class) {
                if (sInstance == null) {
                    sInstance = new DiDiItem(context);
                }
            }
        }
        return sInstance;
    }
    @Override
    public Cursor queryItem(String query, int limit) {
        // The places are read again on every query, so edits to the saved places show up on the
        // next search.
        mHomeName = PrefUtil.getDecryptString(mContext, "pick_word_home", "", "key_encrypt_assi");
        mHomeLat = PrefUtil.getDecryptString(mContext, "latitude_home", "", "key_encrypt_assi");
        mHomeLng = PrefUtil.getDecryptString(mContext, "longitude_home", "", "key_encrypt_assi");
        mHomeAddr = PrefUtil.getDecryptString(mContext, "address_home", "", "key_encrypt_assi");

        mCompanyName = PrefUtil.getDecryptString(mContext, "pick_word_school", "", "key_encrypt_assi");
        mCompanyLat = PrefUtil.getDecryptString(mContext, "latitude_school", "", "key_encrypt_assi");
        mCompanyLng = PrefUtil.getDecryptString(mContext, "longitude_school", "", "key_encrypt_assi");
        mCompanyAddr = PrefUtil.getDecryptString(mContext, "address_school", "", "key_encrypt_assi");
        // The location request is started only after the fields above are filled, because the
        // callback reads them to build the provider URI.
        getCurrAddress();
        MatrixCursor cursor = new MatrixCursor(mColumnNames);
        cursor.addRow(new Object[]{
                0,
                mHomeName,
                mHomeLat,
                mHomeLng,
                mHomeAddr,
                mCompanyName,
                mCompanyLat,
                mCompanyLng,
                mCompanyAddr
        });
        return cursor;
    }

    private void getCurrAddress(){
        mLocationReceiver.getCurrentLocation(AUTONAVI_PKGNAME, mCallBack);
    }

    /**
     * Forwards each price broadcast as a destination type and estimate price, with 0 when the
     * price extra is missing; broadcasts received before a listener is set are dropped.
     */
    private BroadcastReceiver mPriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                if(mIUpdateLisener !=null){
                    String type = intent.getStringExtra("destination_type");
                    int price = intent.getIntExtra("estimate_price", 0);
                    mIUpdateLisener.update(type,price);
                }
            }
        }
    };

    /**
     * Price updates reach the listener only between this call and unRegisterReceiver.
     */
    public void registerReceiver(){
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction("miui.home.launcher.assistant.didi.CALLAPI");
        mContext.registerReceiver(mPriceReceiver, intentFilter);
    }

    public void unRegisterReceiver(){
        if(mPriceReceiver != null){
            mContext.unregisterReceiver(mPriceReceiver);
        }
    }

    public interface IUpdateLisener{
        void update(String type, int price);
        void updateCurrentLocation(String lat, String lng, String address);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setUpdateListener(IUpdateLisener lisener){
        mIUpdateLisener = lisener;
    }
}
