/*
 * Fills a card for a book suggestion and switches it between a book row and an empty state.
 * bindAsSuggestion reads the suggestion's extras, picks one of the two states, and stores click
 * data as view tags on the book row and the store button. A shared ClickListener reads those tags
 * back on tap to open a uri and log an analytics event, so it relies on a bind having run first.
 * The empty-state views use no tags and open one fixed reader activity. Factory registers the card
 * type with its layout.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

public class DuokanCardView extends BaseCardView {

    /**
     * Type key handed to the factory; the analytics calls in ClickListener pass the same literal
     * text.
     */
    public static final String VIEW_TYPE = "duokanView";

    private Context mContext;

    private TextView mTitleTxt;

    private TextView mScheduleTxt;

    private TextView mUpdateTxt;

    private TextView mAuthor;

    private ImageView mBookImg;

    private TextView mBookStore;

    private LinearLayout mBookItem;

    private LinearLayout mEmptyShow;

    private LinearLayout mEmptyDetail;

    private TextView mEmptyBtn;


    public DuokanCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTxt = findView(R.id.book_title);
        mUpdateTxt = findView(R.id.book_update);
        mScheduleTxt = findView(R.id.book_schedule);
        mBookImg = findView(R.id.book_img);
        mBookStore = findView(R.id.book_store);
        // The book row and the store button each get a ClickListener that dispatches on view id,
        // so each of these ids needs a case in its switch.
        mBookStore.setOnClickListener(new ClickListener());
        mBookItem = findView(R.id.duokan_item);
        mBookItem.setOnClickListener(new ClickListener());
        mAuthor = findView(R.id.book_author);
        mEmptyShow = findView(R.id.empty_show);
        mEmptyDetail = findView(R.id.empty_detail);
        mEmptyBtn = findView(R.id.empty_btn_app);
        // Both empty-state targets open the same fixed package and activity, with no tag or
        // analytics involved.
        mEmptyDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startAppByPackageNameAndClassName(mContext, "com.duokan.reader",
                        "com.duokan.reader.DkReaderActivity");
            }
        });
        mEmptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startAppByPackageNameAndClassName(mContext, "com.duokan.reader",
                        "com.duokan.reader.DkReaderActivity");
            }
        });
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String userQuery, int position) {
        super.bindAsSuggestion(suggestion, userQuery, position);
        SuggestionExtras extras = suggestion.getExtras();
        String title = extras.getExtra("title");
        String desc = extras.getExtra("contentDescription");
        String uri = extras.getExtra("uri");
        String icon = extras.getExtra("icon");
        String moreUri = extras.getExtra("moreUri");
        // The values under the extrasJson and json keys are shown as the update line and the
        // author name.
        String update = extras.getExtra("extrasJson");
        String author = extras.getExtra("json");
        // The empty state is chosen only when title, description, uri and icon all equal the
        // string "0"; any other mix, including missing extras, takes the book branch.
        if (TextUtils.equals(title, "0") && TextUtils.equals(desc, "0") && TextUtils.equals(uri, "0")
                && TextUtils.equals(icon, "0")) {
            if (mBookItem != null) {
                mBookItem.setVisibility(GONE);
            }
            if (mBookStore != null) {
                mBookStore.setVisibility(GONE);
            }
            if (mEmptyShow != null) {
                mEmptyShow.setVisibility(VISIBLE);
            }
            if (mUpdateView != null){
                mUpdateView.setText(null);
            }
        } else {
            if (mEmptyShow != null) {
                mEmptyShow.setVisibility(GONE);
            }
            if (mBookItem != null) {
                mBookItem.setVisibility(VISIBLE);
            }
            if (mBookStore != null) {
                mBookStore.setVisibility(VISIBLE);
            }
            // Click data for the book row; title stays null unless the title is non-blank and the
            // title view exists, and the click analytics fire only when title is set.
            viewHolder viewHolder = new viewHolder();
            // The position passed in is stored as is, so position 0 logs "0".
            viewHolder.position = String.valueOf(position);
            if (!TextUtils.isEmpty(update) && mUpdateTxt != null) {
                mUpdateTxt.setVisibility(VISIBLE);
                mUpdateTxt.setText(update);
            } else if (mUpdateTxt != null) {
                mUpdateTxt.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(author) && mAuthor != null){
                mAuthor.setVisibility(VISIBLE);
                mAuthor.setText(author);
            } else if (mAuthor != null){
                mAuthor.setVisibility(GONE);
            }

            // Only non-blank values are written, so a blank title or description leaves the view's
            // earlier text in place.
            if (!TextUtils.isEmpty(title.trim()) && mTitleTxt != null) {
                mTitleTxt.setText(title);
                viewHolder.title = title;
            }
            if (!TextUtils.isEmpty(desc.trim()) && mScheduleTxt != null) {
                mScheduleTxt.setText(desc);
            }
            // The tags, and with them the click targets, are replaced on every bind; no uri clears
            // them.
            if (mBookItem != null) {
                viewHolder.uri = uri;
                mBookItem.setTag(TextUtils.isEmpty(uri) ? null : viewHolder);
            }
            // The store button's tag is the raw moreUri string, which ClickListener reads back
            // with toString.
            mBookStore.setTag(TextUtils.isEmpty(moreUri) ? null : moreUri);
            // With these arguments both checks in initView pass when the store button exists, so
            // the row ends on card_list_button.
            initView(1, true);
            Util.imageDisplay(mContext, mBookImg, icon);
        }
    }

    /**
     * Sets the book row background from a child count and a last-item flag; later calls win.
     * Traced for (1, true): card_first is set, then, with a store button present, the button is
     * shown and card_list_button replaces card_first; without one the row ends on card_middle.
     */
    private void initView(int childrenCount, boolean isLastItem) {
        if (childrenCount == 1) {
            setLayoutBg(mBookItem, mContext, R.drawable.card_first);
        }
        if (isLastItem && childrenCount > 0 && mBookStore != null) {
            mBookStore.setVisibility(VISIBLE);
            setLayoutBg(mBookItem, mContext, R.drawable.card_list_button);
        } else {
            if (mBookStore != null) {
                mBookStore.setVisibility(GONE);
            }
            setLayoutBg(mBookItem, mContext, R.drawable.card_middle);
        }
    }

    /**
     * Registers this class under VIEW_TYPE with the card_view_duokan layout, which has to contain
     * every id looked up in onFinishInflate.
     */
    public static class Factory extends AbstractCardViewFactory {

        public Factory(Context context) {
            super(VIEW_TYPE, DuokanCardView.class, R.layout.card_view_duokan, context);
        }

    }

    /**
     * Shared handler for the book row and the store button; it reads the tag that bindAsSuggestion
     * stored and shows a "no data" toast when none is set.
     */
    private class ClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.duokan_item:
                    if (mBookItem.getTag() != null){
                        viewHolder viewHolder = (DuokanCardView.viewHolder) mBookItem.getTag();
                        // Opens the item uri in a cleared task, then logs the title and stored
                        // position under the novel item event.
                        if (viewHolder !=null && !TextUtils.isEmpty(viewHolder.uri)){
                            Util.startActivityByUriClearTask(mContext, viewHolder.uri);
                        }
                        if (viewHolder != null && !TextUtils.isEmpty(viewHolder.title) && !TextUtils.isEmpty(viewHolder.position)){
                            Analysis.trackOnClickItemEvent(mContext,"card_item_click_novel",
                                    "5","duokanView",viewHolder.title,viewHolder.position);
                        }
                    } else {
                        Toast.makeText(mContext, "no data", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.book_store:
                    if (mBookStore.getTag() != null){
                        String moreUri = mBookStore.getTag().toString();
                        Util.startActivityByUriClearTask(mContext, moreUri);
                        Analysis.trackOnClickButtonEvent(mContext,"card_button_click_novel",
                                "5","duokanView",mContext.getResources().getString(R.string.book_store));
                    } else {
                        Toast.makeText(mContext, "no data", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Per-bind click payload stored as the book row's tag; all three fields are strings.
     */
    private class viewHolder{
        String uri;
        String title;
        String position;
    }
}
