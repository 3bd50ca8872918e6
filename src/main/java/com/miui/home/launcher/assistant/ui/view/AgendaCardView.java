/*
 * Shows calendar agenda entries from a suggestion as a card with two lists, one for timed events
 * and one for all-day events. onFinishInflate creates both lists, adapters and ListViews, so it
 * must run before bindAsSuggestion. bindAsSuggestion reads the parcelable agenda list from the
 * suggestion's extra bundle, and updateView splits it between the two lists. Each adapter renders
 * rows from its own list. Tapping a row calls startIntent, which logs the click and opens the
 * event or event list in the calendar app.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.modules.model.Agenda;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.TimeUtils;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AgendaCardView extends BaseCardView {

    /**
     * Base URI for the event URIs built in startIntent; AUTHORITY doubles as the package the view
     * intent is restricted to.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar");
    private static final String AUTHORITY = "com.android.calendar";
    private static final String VIEW_TYPE = "agendaView";
    private static final String ALL_DAY = "全天";

    private Context mContext;
    private ListView mNormalListView;
    private ListView mAllDayListView;
    private AgendaAdapter mNormalAdapter;
    private AgendaAdapter mAllDayAdapter;
    /**
     * Created once in onFinishInflate and shared with the adapters; updateView clears and refills
     * these same instances rather than replacing them.
     */
    private List<Agenda> mNormalList;
    private List<Agenda> mAllDayList;

    public AgendaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNormalListView = findView(R.id.normal_listview);
        mNormalList = new ArrayList<Agenda>();
        mNormalAdapter = new AgendaAdapter(mContext, mNormalList);
        mNormalListView.setAdapter(mNormalAdapter);

        mAllDayListView = findView(R.id.allday_listview);
        mAllDayList = new ArrayList<Agenda>();
        mAllDayAdapter = new AgendaAdapter(mContext, mAllDayList);
        mAllDayListView.setAdapter(mAllDayAdapter);
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String query, int position) {
        super.bindAsSuggestion(suggestion, query, position);

        SuggestionExtras extra = suggestion.getExtras();
        Bundle data = extra.getExtraBundle();
        if (data != null) {
            List<Agenda> agendas = data.getParcelableArrayList("bundle_agenda");
            // A missing list skips updateView; an empty one clears the card.
            if (agendas != null) {
                updateView(agendas);
            }
        }
    }

    /**
     * Each call fully replaces both lists with the new input, so stale entries never survive a
     * rebind.
     */
    private void updateView(List<Agenda> list) {
        mNormalList.clear();
        mAllDayList.clear();
        // Partitions by isAllDay while keeping input order within each list.
        for (int i = 0; i < list.size(); i++) {
            Agenda agenda = list.get(i);
            if (agenda.isAllDay()) {
                mAllDayList.add(agenda);
            } else {
                mNormalList.add(agenda);
            }
        }

        if (mNormalList != null) {
            mNormalAdapter.setData(mNormalList);
            boolean isBottomDivider;
            if (mAllDayList != null) {
                // The timed list gets a bottom divider only when all-day rows follow it; for
                // example, 2 timed and 1 all-day agenda give true, and 2 timed and 0 all-day give
                // false.
                isBottomDivider = mAllDayList.size() > 0 ? true : false;
            } else {
                isBottomDivider = false;
            }
            // Called after setData so the adapter already holds the new rows when the list height
            // is reset.
            Util.resetListViewHeight(mNormalListView, isBottomDivider);
        }
        if (mAllDayList != null) {
            mAllDayAdapter.setData(mAllDayList);
            // The all-day list sits last and never asks for a bottom divider.
            Util.resetListViewHeight(mAllDayListView, false);
        }
    }

    /**
     * Row adapter for one of the two lists; it reads the list it was handed, so refilling that
     * list and calling setData refreshes the rows.
     */
    private class AgendaAdapter extends BaseAdapter {
        private List<Agenda> mList;
        private Context mContext;

        public AgendaAdapter(Context context, List<Agenda> entries) {
            mContext = context;
            mList = entries;
        }

        public void setData(List<Agenda> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int index) {
            return mList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Row ids are just positions, so they are not stable across data changes.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            EntryHolder holder;
            // Inflates a row only when there is none to recycle, and caches its child views in an
            // EntryHolder stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.agenda_item, parent,
                        false);
                holder = new EntryHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EntryHolder) convertView.getTag();
            }

            final Agenda item = mList.get(index);
            holder.mTitle.setText(item.getTitle());

            String location = item.getEventLocation();
            if (TextUtils.isEmpty(location)) {
                // INVISIBLE keeps the separator's space, and clearing the address stops a recycled
                // row from showing the previous item's location.
                holder.mGap.setVisibility(View.INVISIBLE);
                holder.mAddress.setText("");
            } else {
                holder.mGap.setVisibility(View.VISIBLE);
                holder.mAddress.setText(location);
            }

            String time = TimeUtils.formatTimeNoDays(mContext, item.getBegin());
            String timeEnd = TimeUtils.formatTimeNoDays(mContext, item.getEnd());

            String timeIntro = time + " - " + timeEnd;
            // All-day rows replace the "begin - end" range with the ALL_DAY label.
            if (item.isAllDay()) {
                timeIntro = ALL_DAY;
            }
            holder.mTime.setText(timeIntro);

            // The listener is reset on every bind so a recycled row opens the item it currently
            // shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AgendaCardView.this.startIntent(item);
                }
            });

            return convertView;
        }
    }

    private void startIntent(Agenda item) {
        Analysis.trackOnClickButtonEvent(mContext, "card_item_click_schedule",
                "0", VIEW_TYPE, "schedule");

        long eventId = item.getEventId();
        // if no event id, just go to calendar list

        Intent intent = new Intent();
        String event = CONTENT_URI + "/events";
        if (eventId != 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            event = event + "/" + eventId;
        }
        Uri uri = Uri.parse(event);
        intent.setData(uri);
        intent.setPackage(AUTHORITY);
        intent.setAction(Intent.ACTION_VIEW);
        // Begin, end and all-day flag go along as extras in either case.
        intent.putExtra("beginTime", item.getBegin());
        intent.putExtra("endTime", item.getEnd());
        intent.putExtra("allDay", item.isAllDay());
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PALog.e(VIEW_TYPE, "ActivityNotFoundException", e);
        }
    }

    /**
     * Holds the views found in one inflated agenda_item row so getView skips repeated lookups.
     */
    class EntryHolder {
        private TextView mTitle;
        private TextView mTime;
        private TextView mAddress;
        private View mGap;

        EntryHolder(View entryView) {
            mTitle = (TextView) entryView.findViewById(R.id.title);
            mTime = (TextView) entryView.findViewById(R.id.time);
            mAddress = (TextView) entryView.findViewById(R.id.address);
            mGap = entryView.findViewById(R.id.gap);
        }
    }

    /**
     * Registers this card under VIEW_TYPE with its class and the card_view_agenda layout.
     */
    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, AgendaCardView.class,
                    R.layout.card_view_agenda, context);
        }
    }
}
