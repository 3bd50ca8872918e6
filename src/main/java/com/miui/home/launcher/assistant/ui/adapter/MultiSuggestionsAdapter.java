/*
 * Turns the current suggestion results into the card list shown by a ListView. Each corpus result
 * becomes one cursor per card: it is filtered by whether the card is open, capped in rows, given a
 * weight and sorted by that weight. The outer adapter's notify methods first rebuild the groups
 * through ListAdapterImpl.buildCorpusGroups and then notify the inner BaseAdapter, which the base
 * class exposes through getListAdapter. getView binds group-title ids with GroupTypeCardView and
 * every other card with getListCardView, and reports each card name to Analysis. The state shared
 * across these calls is mCorpusGroups, mListToShow, mCardViewCount and the title counter kept in
 * Analysis.
 */
package com.miui.home.launcher.assistant.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.CardViewManager;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.CorpusResult;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.ListSuggestionCursor;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.SuggestionPosition;
import com.miui.home.launcher.assistant.modules.SuggestionUtils;
import com.miui.home.launcher.assistant.modules.Suggestions;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.ui.view.AssistHolderView;
import com.miui.home.launcher.assistant.ui.view.GroupTypeCardView;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class MultiSuggestionsAdapter extends SuggestionsAdapterBase<ListAdapter> {
    private static final String TAG = "MultiSuggestionsAdapter";
    /**
     * Row cap for every corpus other than the guide card; extra rows beyond this are skipped, not
     * paged.
     */
    private static final int DEFAULT_MAX_SUGGESTION_COUNT = 3;
    private static final int GROUP_EMPTY = 1;
    private static final int GROUP_OTHER = 2;
    private static final int GROUP_SMS = 3;
    private static final int GROUP_BLACK = 4;

    /**
     * A group whose weight equals 2000 or 3000 exactly is removed in showLocalResult when no kept
     * card lies above it in its band: strictly between 2000 and 3000 for the first, above 3000 for
     * the second.
     */
    private static final int GROUP_SUGGESTION_WEIGHT = 2000;
    private static final int GROUP_CUSTOM_WEIGHT = 3000;
    private static final int GROUP_SHIFT = 32;
    private static final int GROUP_ID_INDEX = 500;
    private static final long CHILD_MASK = -1;
    private Context mContext;
    private ListView mListView;
    private LayoutInflater mLayoutInflater;
    private ListAdapterImpl mListAdapter = new ListAdapterImpl();
    /**
     * Cards shown, not counting group titles; showLocalResult sets it to the number of groups
     * minus Analysis.getTitleCount().
     */
    protected int mCardViewCount = 0;

    public MultiSuggestionsAdapter(CardViewManager manager, AssistHolderView holderView) {
        super(manager);
        // The context and inflater come from the holder view once and are reused for every
        // inflation and preference lookup.
        mListView = holderView.getListView();
        mContext = holderView.getContext();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The flag stays set only until the next buildCorpusGroups, which clears it after every
     * rebuild.
     */
    public void setScroll(){
        if(null != mListAdapter){
            mListAdapter.isScrollVertical = true;
        }
    }

    @Override
    public boolean isEmpty() {
        // Reflects the last built groups, not the raw suggestions, so it is true until the first
        // rebuild has run.
        return mListAdapter.getCount() == 0;
    }



    @Override
    public boolean willPublishNonPromotedSuggestions() {
        return true;
    }

    @Override
    public boolean isLastGroupHasMoreButton() {
        return false;
    }

    @Override
    protected void notifyDataSetInvalidated() {
        PALog.d(TAG,"notifyDataSetInvalidated");
        // Groups are rebuilt before notifying, so the ListView reads the new count and items when
        // it re-queries.
        mListAdapter.buildCorpusGroups(true);
        mListAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void notifyDataSetChanged() {
        // the listadapter does not know which suggestion is promoted, build corpus groups again.
        PALog.d(TAG,"notifyDataSetChanged");
        mListAdapter.buildCorpusGroups(true);
        mListAdapter.notifyDataSetChanged();

        // Only a change sends this local broadcast; invalidation rebuilds the groups without
        // announcing a layout change.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent("miui.intent.action.MINUS_SCREEN_ONLAYOUT_CHANGED"));

    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Merges the cursor into the current Suggestions object, so one must already be set, and then
     * rebuilds and broadcasts through notifyDataSetChanged.
     */
    public void updateSuggestionData(SuggestionCursor c) {
        Suggestions suggestions = getSuggestions();
        suggestions.updateCorpusResult(c);
        notifyDataSetChanged();
    }

    @Override
    public ListAdapter getListAdapter() {
        return mListAdapter;
    }

    @Override
    public int getCardViewCount() {
        return mCardViewCount;
    }

    class ListAdapterImpl extends BaseAdapter {
        /**
         * One cursor per displayed card in sorted order; null when there are no suggestions, which
         * makes getCount return 0.
         */
        private ArrayList<SuggestionCursor> mCorpusGroups;

        //存放当前需要展示的内容
        private ArrayList<Integer> mListToShow;

        //存放中间变量
        private ArrayList<Integer> mListToShowTemp = new ArrayList<Integer>();

        //存放已经展示的内容
        private ArrayList<Integer> mListToShowLast = new ArrayList<Integer>();

        //总的展示条目一样，顺序或者列内容不同的标识
        private boolean isUpdateEqualPosi = false;

        //判断是否是纵向滑动
        public boolean isScrollVertical = false;

        private final int CARD_DEL_ANI_DUR_TIME = 500;
        private final int CARD_SHOW_ANI_DUR_TIME = 500;

        private int mSscount = 0;

        /**
         * animator card and build corpus group.
         */
        public void buildCorpusGroups(boolean ani) {
            Suggestions suggestions = getSuggestions();
            SuggestionCursor promoted = getCurrentPromotedSuggestions();
            HashSet<String> promotedSuggestions = new HashSet<String>();
            // The count check makes moveTo(0) valid, and the do/while then visits every row,
            // stopping when moveToNext fails.
            if (promoted != null && promoted.getCount() > 0) {
                promoted.moveTo(0);
                do {
                    promotedSuggestions.add(SuggestionUtils.getSuggestionKey(promoted));
                } while (promoted.moveToNext());
            }

            // With no suggestions the groups are dropped, but mListToShow and the saved last list
            // keep their contents.
            if (suggestions == null) {
                mCorpusGroups = null;
            } else {
                if(null == mListToShow){
                    mListToShow = new ArrayList<Integer>();
                }else{
                    //copy viewlist
                    mListToShowLast.clear();
                    mListToShowLast.addAll(mListToShow);

                    mListToShow.clear();

                }


                showLocalResult(suggestions, ani);

                // The vertical-scroll flag therefore lasts for exactly one rebuild.
                isScrollVertical = false;
            }
        }

        /**
         * Zero-sized placeholder tagged -1, so getView has a non-null view for a valid position
         * even when no card view was produced.
         */
        private View createView(){
            PALog.e(TAG," createView empty");
            View v = new View(mContext);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0,0);


            v.setLayoutParams(lp);
            v.setTag(-1);

            return v;
        }

        /**
         * Reads the "type" extra; falls back to the empty string when there are no extras or the
         * lookup throws.
         */
        private String getPackageName(SuggestionCursor cursor) {
            String packageName = "";
            try{
                if (cursor.getExtras() != null)
                    packageName = cursor.getExtras().getExtra("type");
            }catch (Exception e){
                PALog.e(TAG,"getPackageName E "+e.getMessage());
            }
            return packageName;
        }

        /**
         * get showed card in cmd
         * isOpen whether is open in config
         */
        private void showLocalResult(Suggestions suggestions, boolean bAnimator) {
            // sCount counts kept cards weighted strictly between 2000 and 3000, and cCount those
            // above 3000; both decide which group titles survive.
            int sCount = 0;
            int cCount = 0;
            mSscount++;

            //reset title
            Analysis.resetTitleCount();

            ArrayList<SuggestionCursor> tmpCorpusGroups = new ArrayList<SuggestionCursor>();

            for (CorpusResult result : suggestions.getCorpusResults()) {
                if (result.getCount() > 0) {
                    // A fresh cursor for each result, holding SuggestionPosition entries that
                    // point at rows of the result.
                    ListSuggestionCursor corpusSuggestions = new ListSuggestionCursor(result.getUserQuery());

                    int cardId = result.getSuggestionSource().getId();
                    // card item
                    if (cardId == AssistantUriMatcher.URI_CONTENT_GUIDE_QUERY) {
                        // only  open card
                        for (int j = 0; j < result.getCount(); j++) {
                            // The guide card keeps at most one entry: the first row with a non-empty type
                            // that is open and not in the internal show list.
                            if (corpusSuggestions.getCount() == 1) {
                                break;
                            }
                            result.moveTo(j);
                            String type = result.getExtras().getExtra("type");

                            //guide_s2 card is not empty
                            if (!TextUtils.isEmpty(type)) {
                                // The stored preference defaults to the type itself, so with
                                // nothing stored every non-empty type counts as open; once a value
                                // is stored, only that type matches.
                                boolean isOpen = type.equals(Preference.getString(mContext, "key_guidetype", type));

                                if (isOpen && !InternalWhiteList.inShowList(type)) {

                                    corpusSuggestions.add(new SuggestionPosition(result, j));

                                }
                            }

                        }
                    } else {
                        //max 3 item
                        for (int j = 0; j < result.getCount(); j++) {
                            // For example, a result with 5 rows contributes rows 0, 1 and 2.
                            if(corpusSuggestions.getCount()==DEFAULT_MAX_SUGGESTION_COUNT){
                                break;
                            }
                            result.moveTo(j);

                            corpusSuggestions.add(new SuggestionPosition(result, j));

                        }
                    }

                    // Groups that are empty, or whose card Util.isCardOpen reports closed, are
                    // neither kept, counted nor recorded in mListToShow.
                    if (corpusSuggestions.getCount() != 0) {
                        //whether be open in cmd
                        Util.getCardKey(cardId);
                        if (Util.isCardOpen(mContext, cardId)) {
                            String srcName = corpusSuggestions.getSuggestionSource().getName();

                            // Only the "custom" and "suggestion" sources add to the title count,
                            // which is later subtracted to get mCardViewCount.
                            if ("custom".equals(srcName) || "suggestion".equals(srcName)) {
                                Analysis.addTitleCount();
                            }

                            //计算分组
                            int weight = corpusSuggestions.getSuggestionSource().getWeight();

                            // 自定义插卡 放在最后
                            if (weight > GROUP_CUSTOM_WEIGHT) {
                                // The card order comes from InternalWhiteList by package, with the
                                // "type" extra as the fallback name; if the order is 0 the source
                                // id is used. For example, id 40 gives a weight of 3000 + 40 + 500
                                // = 3540.
                                cCount++;
                                String pkgName = corpusSuggestions.getSuggestionSource().getPackageName();
                                if (TextUtils.isEmpty(pkgName)) {
                                    pkgName = getPackageName(corpusSuggestions);
                                }

                                int cardOrder = InternalWhiteList.getCardOrder(pkgName);

                                if (cardOrder == 0) {
                                    cardOrder = corpusSuggestions.getSuggestionSource().getId();
                                }
                                // The +500 keeps every custom card well above the 3000 title, so
                                // the sort places the title first and then the cards by their
                                // order.
                                corpusSuggestions.getSuggestionSource().setWeight(GROUP_CUSTOM_WEIGHT + cardOrder + 500);

                            } else if (weight > GROUP_SUGGESTION_WEIGHT && weight < GROUP_CUSTOM_WEIGHT) {
                                //suggestion type
                                sCount++;
                            }

                            if (corpusSuggestions.getCount() > 0) {
                                tmpCorpusGroups.add(corpusSuggestions);
                            }
                            // Ids are recorded in result order, before sorting, and include title
                            // sources.
                            mListToShow.add(corpusSuggestions.getSuggestionSource().getId());
                        }
                    }

                }

            }

            // drop group title cards that have no cards of their group
            Iterator<SuggestionCursor> mItr = tmpCorpusGroups.iterator();
            // For example, if no kept card weighs over 3000, cCount is 0 and the 3000-weight title
            // is removed. The title count is decreased alongside it so that mCardViewCount stays
            // correct.
            while (mItr.hasNext()) {
                SuggestionCursor cursor = mItr.next();
                if (cursor.getCount() > 0) {

                    int weight = cursor.getSuggestionSource().getWeight();

                    if ((weight == GROUP_SUGGESTION_WEIGHT
                            && sCount == 0
                    ) ||
                            (weight == GROUP_CUSTOM_WEIGHT && cCount == 0)) {
                        mItr.remove();
                        Analysis.decreaseTitleCount();

                    }
                }
            }


            // The list object is reused across rebuilds and only cleared.
            if (mCorpusGroups == null) {
                mCorpusGroups = new ArrayList<SuggestionCursor>();
            } else {
                mCorpusGroups.clear();
            }


            // Ascending weight gives: the 2000 title, suggestion cards from 2001 to 2999, the 3000
            // title, then custom cards from 3500 upward.
            Collections.sort(tmpCorpusGroups, new ItemComparator());


            mCorpusGroups.addAll(tmpCorpusGroups);
            // For example, 5 groups of which 2 are titles give a card count of 3.
            mCardViewCount = mCorpusGroups.size() - Analysis.getTitleCount();

            PALog.i(TAG,"CorpusGroups size:"+mCorpusGroups.size());
        }

        public ListAdapterImpl() {

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        private int corpusGroupCount() {
            return mCorpusGroups == null ? 0 : mCorpusGroups.size();
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mCorpusGroups != null) {
                PALog.i(TAG,"getCount:" + mCorpusGroups.size());
                count = mCorpusGroups.size();
            }else{
                PALog.i(TAG,"getCount: 0");
            }
            return count;
        }

        private class ItemComparator implements Comparator<SuggestionCursor>{

            @Override
            public int compare(SuggestionCursor item1, SuggestionCursor item2) {
                int weight1 = item1.getSuggestionSource().getWeight();
                int weight2 = item2.getSuggestionSource().getWeight();
                if(weight1 != weight2){
                    // Lower weight sorts first. On equal weight the newer timestamp comes first,
                    // and if reading a timestamp throws, the two count as equal.
                    return weight1 - weight2;
                }
                try {
                    long time1 = item1.getExtras().getLongExtra("timestamp");
                    long time2 = item2.getExtras().getLongExtra("timestamp");

                    return Long.compare(time2, time1);
                } catch (Exception e) {
                    return  0;
                }
            }
        }

        @Override
        public SuggestionCursor getItem(int position) {
            SuggestionCursor cursor = null;
            // Out-of-range positions yield null. The cursor is rewound to row 0 on every call
            // because the same object is shared by every caller.
            if (position >= 0 && position < getCount()) {
                cursor = mCorpusGroups.get(position);
                cursor.moveTo(0);
            }
            return cursor;
        }

        @Override
        public long getItemId(int position) {

            // The position serves as the id, which fits hasStableIds returning false.
            return position;

        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the group's cursor, so getSuggestionViewTypeCount must
            // cover every value it can return.
            return getSuggestionViewType(getItem(position));
        }

        @Override
        public int getViewTypeCount() {
            return getSuggestionViewTypeCount();
        }

        private void analysisCard(String srcName, String packageName, int position,
                                  int weight, int count) {

            // Each source name is reported once, until Analysis forgets the key; "sms_ticket" and
            // "cta" are never reported.
            if (!Analysis.containsKey(srcName)
                    && !"sms_ticket".equals(srcName)
                    && !"cta".equals(srcName)
                    ) {
                // The reported rank is 1-based and skips titles: position 3 with one title before
                // it, per the weight, gives 3 + 1 - 1 = 3.
                Analysis.trackScreenCards(mContext,
                        Analysis.getNewType(srcName), position + 1 - Analysis.getTitleCountFromWeight(weight), count, packageName);
                Analysis.put(srcName, "1");
                PALog.i(TAG,"type:" + srcName + "\t\tnewType:" + Analysis.getNewType(srcName) + "\t\tpkgName:" + packageName);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PALog.i(TAG,"getView position:" + position);
            SuggestionCursor cursor = getItem(position);

            if(cursor == null){
                PALog.e(TAG,"getview cursor = null");
                // With no cursor the recycled view is handed back as is, which may be null.
                return convertView;
            }

            int id = cursor.getSuggestionSource().getId();

            // Group titles are bound through GroupTypeCardView. A recycled view is reused only if
            // its class is exactly GroupTypeCardView; subclasses are not reused.
            if (id == AssistantUriMatcher.URI_CONTENT_TYPE_SUGGESTION_QUERY
                    || id == AssistantUriMatcher.URI_CONTENT_TYPE_CUSTOM_QUERY) {
                if (convertView == null || !convertView.getClass().equals(GroupTypeCardView.class)) {
                    convertView = mLayoutInflater.inflate(R.layout.card_view_type, parent, false);
                    PALog.i(TAG,"inflaterCard GroupGroupTypeCardView");
                }
                GroupTypeCardView view1 = (GroupTypeCardView) convertView;
                view1.bindAsSuggestion(cursor);

            } else {
                // All non-title cards are built by the base class from the cursor, the position
                // and the recycled view.
                convertView = getListCardView(cursor, position, convertView, parent);
            }
            // Covers a title inflation or card builder that produced no view.
            if(null == convertView){
                convertView = createView();
            }

            PALog.i(TAG,"getView convertView:" + convertView);

            // Runs on every getView call, but analysisCard records each source name only the first
            // time.
            analysisCard(cursor.getSuggestionSource().getName(), getPackageName(cursor), position, cursor.getSuggestionSource().getWeight()
                    , cursor.getCount());

            return convertView;
        }
    }
}
