/*
 * Sends location requests through TransmissionProvider and routes each broadcast answer back to
 * the callback that asked for it. invoke takes a new id from the shared static counter, stores the
 * callback under that id in sCallBacks, and then passes the id to invokeService. The single static
 * mLocationReceiver reads the id from the answer's extras, removes the callback and calls the
 * LoadCallBack method that matches the broadcast action. registerReceiver must have run before an
 * answer can be received, and unRegisterReceiver removes that same receiver object. Because the
 * callbacks and the counter are static, they are shared by every instance.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.provider.TransmissionProvider;

import java.util.HashMap;

/**
 * Asks the assistant app for location data and hands each answer to the callback of its request.
 * Every request sends a request id as the extra of invokeService; the answer broadcast carries it
 * back in "request_id". One static receiver serves all instances.
 */
public class LocationReceiver {
    private static final String TAG = "LocationReceiver";
    private static final String REQUEST_ID = "request_id";
    /**
     * Every read and write of this map, and every bump of sRequestId, happens while holding the
     * lock on the map itself. An entry stays here until a broadcast carrying its id arrives.
     */
    private static final HashMap<String, LoadCallBack> sCallBacks = new HashMap<String, LoadCallBack>();
    /**
     * Pre-incremented before use, so the first request gets id "1".
     */
    private static int sRequestId = 0;
    private Context mContext;

    public LocationReceiver(Context context) {
        mContext = context;
    }

    public static void registerReceiver(Context context) {
        IntentFilter locationFilter = new IntentFilter();
        // The filter covers exactly the three actions that onReceive dispatches on.
        locationFilter.addAction(AnalysisConfig.GET_CURRENT_LOCATION_ACTION);
        locationFilter.addAction(AnalysisConfig.GET_ETA_INFO_ACTION);
        locationFilter.addAction(AnalysisConfig.GET_SET_ADDRESS_ACTION);
        context.registerReceiver(mLocationReceiver, locationFilter);
    }

    public static void unRegisterReceiver(Context context) {
        context.unregisterReceiver(mLocationReceiver);
    }

    private static final BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // An answer without extras has no request id, so it cannot be matched and is ignored.
            if (bundle == null) {
                return;
            }
            LoadCallBack callBack;
            // Each answer is delivered once; an unknown or already answered id is dropped.
            synchronized (sCallBacks) {
                // If the extra is missing, getString gives null. invoke never stores a null key,
                // so the lookup finds nothing and the answer is dropped.
                callBack = sCallBacks.remove(bundle.getString(REQUEST_ID));
            }
            if (callBack == null) {
                return;
            }
            PALog.d(TAG, "onReceive " + action);
            // The callback has already been removed at this point, so an action other than these
            // three leaves it removed but never called.
            if (AnalysisConfig.GET_CURRENT_LOCATION_ACTION.equals(action)) {
                callBack.getCurrentLocation(bundle.getString(AnalysisConfig.LATITUDE),
                        bundle.getString(AnalysisConfig.LONGITUDE),
                        bundle.getString(AnalysisConfig.LOCATION_DETAIL));
            } else if (AnalysisConfig.GET_ETA_INFO_ACTION.equals(action)) {
                callBack.getEtaInfo(bundle.getString(AnalysisConfig.ETA_INFO));
            } else if (AnalysisConfig.GET_SET_ADDRESS_ACTION.equals(action)) {
                callBack.getSetAddress(bundle.getString(AnalysisConfig.LATITUDE),
                        bundle.getString(AnalysisConfig.LONGITUDE),
                        bundle.getString(AnalysisConfig.LOCATION_DETAIL),
                        bundle.getString(AnalysisConfig.LOCATION_CITY));
            }
        }
    };

    private void invoke(String[] params, String method, LoadCallBack loadCallBack) {
        String requestId;
        synchronized (sCallBacks) {
            // The id is turned into the same string form that the answer's request_id extra is
            // compared with. The put happens before invokeService, so the callback is already
            // stored when an answer can arrive.
            requestId = String.valueOf(++sRequestId);
            sCallBacks.put(requestId, loadCallBack);
        }
        TransmissionProvider.getInstance(mContext).invokeService(params, method, null, requestId);
    }

    /**
     * 获取当前位置
     */
    public void getCurrentLocation(String pkgName, LoadCallBack loadCallBack) {
        invoke(new String[]{pkgName}, AnalysisConfig.GET_CURRENT_LOCATION, loadCallBack);
    }

    /**
     * 获取从当前位置到目的地的路况和时长
     */
    public void getEtaInfo(String curLng, String curLat, String curAddress, String dstLng,
            String dstLat, String dstAddress, String pkgName, LoadCallBack loadCallBack) {
        // For both points the order is longitude, latitude, then address: first the current point,
        // then the destination, and the package name comes last.
        String[] params = {curLng, curLat, curAddress, dstLng, dstLat, dstAddress, pkgName};
        invoke(params, AnalysisConfig.GET_ETA_INFO, loadCallBack);
    }

    /**
     * 获取设置的家或公司地址，method 为 getHomeAddress 或 getOfficeAddress
     */
    public void getSetAddress(String method, LoadCallBack loadCallBack) {
        // The address method name travels as the only parameter, while GET_SET_ADDRESS is the
        // method passed to invoke.
        invoke(new String[]{method}, AnalysisConfig.GET_SET_ADDRESS, loadCallBack);
    }

    /**
     * For a given request at most one of these is called, and at most once, with the answer's
     * string extras. Any argument may be null when the answer lacks that key.
     */
    public interface LoadCallBack {
        void getCurrentLocation(String latitude, String longitude, String detail);

        void getEtaInfo(String etaInfo);

        void getSetAddress(String latitude, String longitude, String detail, String cityName);
    }
}
