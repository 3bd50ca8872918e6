/*
 * Uses a singleton so that registering and unregistering always pass the same BroadcastReceiver
 * object, which Android needs in order to match the two calls. Callers must pair the two calls on
 * the same context. Only the card-status action is handled: the receiver reads the card name and
 * the requested status and passes them to CardStatusUtil.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.util.CardStatusUtil;

/**
 * Keeps one shared instance. Takes the card status the assistant app sends and stores it, which
 * also tells the screen to re-read the card switches.
 */
public class AssistantReceiver {
    private static final String TAG = "AssistantReceiver";
    private static AssistantReceiver sInstance;

    private AssistantReceiver() {
    }

    public synchronized static AssistantReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new AssistantReceiver();
        }
        return sInstance;
    }

    public void registerReceiver(Context context) {
        IntentFilter cardStatusFilter = new IntentFilter();
        cardStatusFilter.addAction(AnalysisConfig.QUERY_CARD_STATUS);
        context.registerReceiver(mAssistantReceiver, cardStatusFilter);
    }

    public void unregisterReceiver(Context context) {
        // Android throws IllegalArgumentException if this receiver was not registered on this
        // context.
        context.unregisterReceiver(mAssistantReceiver);
    }

    private final BroadcastReceiver mAssistantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The action check repeats what the filter already ensures; a broadcast with no extras
            // is dropped.
            if (bundle == null || !TextUtils.equals(intent.getAction(), AnalysisConfig.QUERY_CARD_STATUS)) {
                return;
            }
            String cardName = bundle.getString(AnalysisConfig.CARDNAME);
            // A missing status key reads as false, and a missing card name as null, which is still
            // passed on.
            boolean status = bundle.getBoolean(AnalysisConfig.REQ_STATUS);
            PALog.i(TAG, "card status " + cardName + "=" + status);
            CardStatusUtil.setCardStatus(context, cardName, status);
        }
    };
}
