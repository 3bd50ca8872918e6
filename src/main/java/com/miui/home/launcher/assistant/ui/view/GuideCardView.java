/*
 * Guide card that invites the user to set up a feature chosen by the "type" extra: commute places,
 * express tracking or a favourite widget. Binding fills the title, subtitle, icon and button texts
 * and records the shown type. The buttons either dismiss the guide or start the matching setup,
 * and dismissal goes through setFlagToClose, which records the date, turns off the guide status
 * and asks for a data refresh. For the commute type, the card closes later in
 * onWindowFocusChanged, once the map preference is set.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.ui.widget.ColorLineView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.home.launcher.assistant.util.Util;

public class GuideCardView extends BaseCardView implements View.OnClickListener {
    private static final String KEY_FROM_MODULE = "key_from_module";
    private static final String PLACEACTION = "com.miui.personalassistant.PLACE";
    private static final String TAG = "GuideCardView";
    public static final String VIEW_TYPE = "guideView";
    private String mAction1;
    private String mAction2;
    /**
     * Defaults to "key_commute" until a bind or setCardKey changes it; it decides the icon, the
     * positive button action and the focus-change close check.
     */
    private String mCardKey;
    private Context mContext;
    private TextView mDes;
    private ImageView mIcon;
    private LinearLayout mLayout;
    private ColorLineView mLineView;
    private Button mNegative;
    private Button mPositive;
    private TextView mTitle;

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(GuideCardView.VIEW_TYPE, GuideCardView.class, R.layout.card_view_guide, context);
        }
    }

    public GuideCardView(Context context) {
        super(context);
        this.mCardKey = "key_commute";
        this.mContext = context;
    }

    public GuideCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCardKey = "key_commute";
        this.mContext = context;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mTitle = (TextView) findViewById(R.id.guide_title);
        this.mDes = (TextView) findViewById(R.id.guide_sub_title);
        this.mIcon = (ImageView) findViewById(R.id.guide_icon);
        this.mNegative = (Button) findViewById(R.id.map_sug_nagative);
        this.mPositive = (Button) findViewById(R.id.map_sug_positive);
        this.mNegative.setOnClickListener(this);
        this.mPositive.setOnClickListener(this);
    }

    public void setCardKey(String key) {
        this.mCardKey = key;
    }

    public void bindAsSuggestion(Suggestion suggestion, String queryKey, int position) {
        super.bindAsSuggestion(suggestion, queryKey, position);
        try {
            SuggestionExtras extra = suggestion.getExtras();
            this.mCardKey = extra.getExtra("type");
            // The type is saved to the "key_guidetype" preference on every bind, before any view
            // is updated.
            Preference.setString(this.mContext, "key_guidetype", this.mCardKey);
            InternalWhiteList.setShowList("guide", 1);
            String title = extra.getExtra("title");
            String des = extra.getExtra("subTitle");
            this.mTitle.setText(title);
            this.mDes.setText(des);
            // Commute and widget-favourite keys get their own images, and any other key, including
            // "key_express", gets the express image.
            if ("key_commute".equals(this.mCardKey)) {
                this.mIcon.setImageResource(R.drawable.icon_map_sug);
            } else if ("key_widget_fav".equals(this.mCardKey)) {
                this.mIcon.setImageResource(R.drawable.fav_logo);
            } else {
                this.mIcon.setImageResource(R.drawable.express);
            }
            String btnName1 = extra.getExtra("btnName1");
            // An empty button name keeps the layout's default text.
            if (!TextUtils.isEmpty(btnName1)) {
                this.mNegative.setText(btnName1);
            }
            btnName1 = extra.getExtra("btnName2");
            if (!TextUtils.isEmpty(btnName1)) {
                this.mPositive.setText(btnName1);
            }
            this.mAction1 = extra.getExtra("btnAction1");
            this.mAction2 = extra.getExtra("btnAction2");
        } catch (Exception e) {
            setVisibility(View.GONE);
            PALog.d(TAG, "Exception " + e.getMessage());
        }
    }

    private void setFlagToClose() {
        // Stores the value from Util.getDateValue under "key_guide_date", turns off the
        // "key_guide" status, and notifies so the list drops the card.
        Preference.setInt(this.mContext, "key_guide_date", Util.getDateValue());
        CardStatusUtil.setCardStatus(this.mContext, "key_guide", false);
        notifyDataChanged();
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The commute positive button only opens the place screen; when focus returns and the map
        // preference has been set, the guide closes here, and until then each focus change checks
        // again.
        if ("key_commute".equals(this.mCardKey) && Util.isSetMapPref(this.mContext)) {
            setFlagToClose();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_sug_nagative:
                // Negative turns off the per-type status, named by the key followed by "guide"
                // (for commute, "key_commuteguide"), before the shared close.
                CardStatusUtil.setCardStatus(this.mContext, this.mCardKey + "guide", false);
                setFlagToClose();
                Analysis.trackOnClickButtonEvent(getContext(), "card_button_click_guide1", "1", VIEW_TYPE, getContext().getString(R.string.map_suggestion_negative));
                break;
            case R.id.map_sug_positive:
                if ("key_commute".equals(this.mCardKey)) {
                    Intent intent = new Intent();
                    intent.setAction(PLACEACTION);
                    intent.putExtra(KEY_FROM_MODULE, true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.mContext.startActivity(intent);
                } else if ("key_express".equals(this.mCardKey)) {
                    // Express and widget-favourite enable the card whose status key came in as
                    // btnAction2, then close the guide.
                    CardStatusUtil.setCardStatus(this.mContext, this.mAction2, true);
                    setFlagToClose();
                    Util.startActivityByAction(this.mContext, "com.miui.yellowpage.action.EXPRESS_SETTING");
                } else if ("key_widget_fav".equals(this.mCardKey)) {
                    CardStatusUtil.setCardStatus(this.mContext, this.mAction2, true);
                    setFlagToClose();
                    // Requests a suggestion refresh so the newly enabled card can appear.
                    AssistHolderController.getInstance().updateSuggestionsBuffered(0);
                }
                // Logged as button "2" for every positive click, including key types that match no
                // branch.
                Analysis.trackOnClickButtonEvent(getContext(), "card_button_click_guide1", "2", VIEW_TYPE, getContext().getString(R.string.map_suggestion_positive));
                break;
        }
    }
}
