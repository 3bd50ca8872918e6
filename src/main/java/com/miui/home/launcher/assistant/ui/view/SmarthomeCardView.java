/*
 * Shows one smart home entry. bindAsSuggestion puts the title and description from the suggestion
 * into text views. It also stores the "uri" extra as the item's tag and the "moreUri" extra as the
 * more button's tag. An inner ClickListener reads those tags back on click and opens the matching
 * uri, so each target responds only after a bind has supplied its uri.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

public class SmarthomeCardView extends BaseCardView{
    public static final String VIEW_TYPE = "smarthomeView";

    private Context mContext;
    private LinearLayout mSmarthomeItem;
    private TextView mSmartName;
    private TextView mSmartDes;
    private TextView mBtnMore;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSmarthomeItem = findView(R.id.smarthome_item);
        mSmartName = findView(R.id.smart_name);
        mSmartDes = findView(R.id.smart_des);
        mBtnMore = findView(R.id.smarthome_more);
        // The listener dispatches on view id, so the item and the more button go through the same
        // handler.
        mSmarthomeItem.setOnClickListener(new ClickListener());
        mBtnMore.setOnClickListener(new ClickListener());
    }

    public SmarthomeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String uq, int position) {
        super.bindAsSuggestion(suggestion, uq, position);
        SuggestionExtras extras = suggestion.getExtras();
        CharSequence title = extras.getExtra("title");
        CharSequence desc = extras.getExtra("contentDescription");
        String uri = extras.getExtra("uri");
        String more = extras.getExtra("moreUri");

        // The check runs on the trimmed text, so a whitespace-only title leaves the view
        // unchanged; when the check passes, the untrimmed value is shown.
        if(!TextUtils.isEmpty(title.toString().trim())){
            if (mSmartName != null) {
                mSmartName.setText(title);
            }
        }

        // As with the title, a whitespace-only description neither replaces the shown text nor
        // updates the keyed tag.
        if(!TextUtils.isEmpty(desc.toString().trim())){
            if (mSmartDes != null) {
                if(mSmarthomeItem != null) {
                    // Keyed under smart_des, so storing the description does not replace the untagged
                    // uri that the click handler reads.
                    mSmarthomeItem.setTag(R.id.smart_des, desc);
                }
                mSmartDes.setText(desc);
            }
        }

        // An empty uri leaves the tag from an earlier bind in place, so a tap still opens that
        // earlier uri.
        if (mSmarthomeItem != null && !TextUtils.isEmpty(uri)) {
            mSmarthomeItem.setTag(uri);
        }

        // The same rule holds for the more button: an empty moreUri keeps the previous tag.
        if (mBtnMore != null && !TextUtils.isEmpty(more)) {
            mBtnMore.setTag(more);
        }
    }

    private void initView(int childrenCount, boolean isLastChild) {
        if (childrenCount == 1) {
            setLayoutBg(mSmarthomeItem, mContext, R.drawable.card_first);
        }
        if (isLastChild && childrenCount > 0 && mBtnMore != null) {
            mBtnMore.setVisibility(View.VISIBLE);
            setLayoutBg(mSmarthomeItem, mContext, R.drawable.card_list_button);
        } else {
            if (mBtnMore != null) {
                mBtnMore.setVisibility(View.GONE);
            }
            setLayoutBg(mSmarthomeItem, mContext, R.drawable.card_middle);
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A null tag means no uri has been bound for that target, so the tap is ignored.
            switch (v.getId()) {
                case R.id.smarthome_item:
                    if (mSmarthomeItem.getTag() == null) {
                        break;
                    }
                    String uri = mSmarthomeItem.getTag().toString();
                    Util.startActivityByUri(mContext, uri);
                    break;
                case R.id.smarthome_more:
                    if (mBtnMore.getTag() == null) {
                        break;
                    }
                    String moreUri = mBtnMore.getTag().toString();
                    Util.startActivityByUri(mContext, moreUri);
                    break;
                    default:
                        break;
            }
        }
    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, SmarthomeCardView.class, R.layout.card_view_smarthome, context);
        }
    }
}
