/*
 * Supplies agenda data from the personal assistant to the launcher's assistant card. A query asks
 * TransmissionProvider to invoke "agenda_method", then parses the JSON string held in mAgendaJson,
 * and only the broadcast receiver assigns that string. registerReceiver must be called before any
 * data can arrive. When a QUERY_AGENDA payload differs from the last one, the receiver rebuilds a
 * cursor and pushes it to AssistHolderController. When the calendar provider changes while the
 * minus screen is showing, it invokes the service again. Results travel as a one-row placeholder
 * cursor whose extras carry the parsed Agenda list.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.model.Agenda;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.provider.TransmissionProvider;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.util.CardStatusUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * request the PersonalAssistant's Agenda
 * */
public class AgendaItem implements SearchableItem{

    public static final String VIEW_TYPE = "AgendaItem";
    public static final String BUNDLE_AGENDA = "bundle_agenda";

    /**
     * Lazily created singleton; volatile lets the double-checked lock in getInstance publish a
     * fully built object. The context passed on the first call is the one kept for all later
     * calls.
     */
    public static volatile AgendaItem sInstance;

    public Context mContext;

    private static final String ACTION_CALENDAR_CHANGED = "android.intent.action.PROVIDER_CHANGED";
    private static final String COLUMN_AGENDA = "agenda";
    private static String[] mColumnNames = { "_id", COLUMN_AGENDA };

    /**
     * Holds the last payload received with the QUERY_AGENDA broadcast. It is null until one
     * arrives, and it is the only data queryItem parses.
     */
    private String mAgendaJson;

    public static AgendaItem getInstance(Context context) {
      if (sInstance == null) {
        synchronized (AgendaItem.class) {
          if (sInstance == null) {
            sInstance = new AgendaItem(context);
          }
        }
      }
      return sInstance;
    }

    public AgendaItem(Context context) {
        mContext = context;
    }

    /**
     * Ignores searchKey and limit. Returns null when nothing has been received, when the payload
     * is empty or when it parses to an empty list; otherwise returns the cursor from
     * getResultCursor.
     */
    @Override
    /**
     * handle the query like "agenda"
     */
    public Cursor queryItem(String searchKey, int limit) {
        Cursor cursor = null;
        ArrayList<Agenda> agendas = getResult();
        if (agendas != null && agendas.size() > 0) {
            cursor = getResultCursor(agendas);
        }
        return cursor;
    }

    /**
     * return result of requesting PersonalAssistant
     * @return - List<Agenda>, server return result if has, returning null instead.
     */
    public ArrayList<Agenda> getResult() {
        // The service is invoked first, but parsing reads whatever mAgendaJson already holds, so
        // the result reflects the latest payload the receiver has stored.
        invokeService();
        return parseJson(mAgendaJson);
    }

    public void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.miui.personalassistant.QUERY_AGENDA");
        mContext.registerReceiver(mAgendarReceiver, iFilter);
        // The calendar filter needs the content scheme and the com.android.calendar authority,
        // because an IntentFilter with no data scheme only matches intents that carry no data URI.
        IntentFilter iFilterCalendar = new IntentFilter();
        iFilterCalendar.addAction(ACTION_CALENDAR_CHANGED);
        iFilterCalendar.addDataScheme("content");
        iFilterCalendar.addDataAuthority("com.android.calendar", null);
        mContext.registerReceiver(mAgendarReceiver, iFilterCalendar);
    }

    /**
     * return result in order to be used on UI
     * @param resultNotes - result of requesting PersonalAssistant
     * @return - a MatrixCursor contains list of agenda
     */
    private MatrixCursor getResultCursor(ArrayList<Agenda> resultNotes) {
        MatrixCursor matrixCursor = null;

        if (resultNotes != null) {
            // The single row is a placeholder (_id 0, agenda "json"); consumers read the real list
            // from the BUNDLE_AGENDA extra, which requires Agenda to be Parcelable. An empty list
            // still yields a cursor; only null input gives null.
            matrixCursor = new MatrixCursor(mColumnNames);
            matrixCursor.addRow(new Object[] { 0, "json" });
            Bundle extra = new Bundle();
            extra.putParcelableArrayList(BUNDLE_AGENDA, resultNotes);

            matrixCursor.setExtras(extra);
        }

        return matrixCursor;
    }

    /**
     * parse the returned agenda json
     * @param json - agenda json
     * @return - list of Agenda
     */
    private ArrayList<Agenda> parseJson(String json) {
        ArrayList<Agenda> agendas = null;
        // Null or empty input returns null rather than an empty list. If an element fails to
        // parse, the exception is logged and the agendas parsed before it are still returned, e.g.
        // a bad third element leaves a two-item list.
        if (!TextUtils.isEmpty(json)) {
            agendas = new ArrayList<Agenda>();
            try {
                JSONArray jsonArray = new JSONArray(json);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Agenda agenda = Agenda.json2Object(jsonObject);
                        agendas.add(agenda);
                    }
                }
            } catch (JSONException e) {
                PALog.e("AgendaItem", "JSONException", e);
            }
        }

        return agendas;
    }

    /**
     * invoke the service to request result
     */
    private void invokeService() {
        TransmissionProvider.getInstance(mContext).invokeService(null, "agenda_method", null, null);
    }

    private BroadcastReceiver mAgendarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped entirely while the "key_agenda" card is off, so mAgendaJson
            // keeps its previous value.
            if (!CardStatusUtil.getCardStatus(mContext, "key_agenda")
                    || intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.miui.personalassistant.QUERY_AGENDA".equals(action)) {
                String oldJson = mAgendaJson;
                mAgendaJson = intent.getStringExtra("key_agenda");
                // The same reference (including both null) or equal non-empty text means nothing
                // changed, so the card is not refreshed. Otherwise an empty or null payload still
                // reaches updateCardAdapter, with a null cursor.
                if (mAgendaJson == oldJson
                        || (!TextUtils.isEmpty(mAgendaJson) && mAgendaJson.equals(oldJson))) {
                    return;
                }
                Cursor cursor = null;
                if (!TextUtils.isEmpty(mAgendaJson)) {
                    ArrayList<Agenda> agendas = parseJson(mAgendaJson);
                    cursor = getResultCursor(agendas);
                }
                AssistHolderController.getInstance().updateCardAdapter(
                        AssistantUriMatcher.URI_CONTENT_AGENDA_QUERY, cursor);
            } else if (ACTION_CALENDAR_CHANGED.equals(action)) {
                // A calendar change made while the minus screen is hidden triggers no request; the
                // next queryItem call invokes the service instead.
                if (AssistHolderController.getInstance().isInMinusScreen()) {
                    invokeService();
                }
            }
        }
    };

    /**
     * Android's unregisterReceiver removes the receiver for both filters added in
     * registerReceiver, so one call is enough. It must follow a registerReceiver call on the same
     * context.
     */
    public void unregisterListener() {
        if (mAgendarReceiver != null) {
            mContext.unregisterReceiver(mAgendarReceiver);
        }
    }

}
