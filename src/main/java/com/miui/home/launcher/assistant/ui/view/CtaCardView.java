/*
 * Consent card. After inflation it builds its body text from five string resources, two of them
 * wrapped as HTML links, and swaps each link span for a ClickableSpan that opens the address
 * through a VIEW intent. The negative and positive buttons each record an answer under the
 * "key_cta" key through Util or CardStatusUtil, then ask AssistHolderController to refresh the
 * suggestions. Factory ties VIEW_TYPE to this class and its layout.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.Util;

public class CtaCardView extends BaseCardView implements View.OnClickListener{
    private static final String TAG = "CtaCardView";

    /**
     * Type key passed to Factory, under which this card class and its layout are created.
     */
    public static final String VIEW_TYPE = "ctaView";
    private static final String URL_PROTOCOL = "http://www.vendor.example/res/doc/eula/cn.html";
    private static final String URL_PRIVACY  = "http://www.vendor.example/res/doc/privacy/cn.html";
    private TextView mContent;
    private Button mNegative;
    private Button mPositive;
    /**
     * Separate from the base class's private context field, which this class cannot reach.
     */
    private Context mContext;

    public CtaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findView(R.id.cta_card_content);
        mNegative = findView(R.id.cta_nagative);
        mNegative.setOnClickListener(this);
        mPositive = findView(R.id.cta_positive);
        mPositive.setOnClickListener(this);

        // The text is set first, because the movement method, the link color and the underline
        // span below all act on the text that is already set.
        mContent.setText(getClickableHtml(makeTitleString()));
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan handlers.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        mContent.setLinkTextColor(Color.parseColor("#1993e8"));
        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
        // The cast only runs when the stored text is Spannable. Otherwise no underline span is
        // added.
        if (mContent.getText() instanceof Spannable) {
            Spannable s = (Spannable)mContent.getText();
            // One span covers the whole text and turns underlining off in its draw state.
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private CharSequence getClickableHtml(String html) {
          Spanned spannedHtml = Html.fromHtml(html);
          SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
          // Html.fromHtml turns each anchor into a URLSpan. Each one is replaced by a ClickableSpan
          // over the same range with the same flags.
          URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
          for(final URLSpan span : urls) {
              setLinkClickable(clickableHtmlBuilder, span);
          }
          return clickableHtmlBuilder;
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
          // The range and flags are read before removeSpan, because a span that has been removed
          // reports -1 for its start and end.
          int start = clickableHtmlBuilder.getSpanStart(urlSpan);
          int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
          int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
          ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    Log.i(TAG, "onClick url=" + urlSpan.getURL());
                    // Each link opens its own href through a VIEW intent.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(urlSpan.getURL()));
                    // NEW_TASK lets startActivity work when the view's context is not an Activity.
                    // If no activity handles the address, startActivity throws
                    // ActivityNotFoundException.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            };
          clickableHtmlBuilder.removeSpan(urlSpan);
          clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String userQuery, int position) {
        super.bindAsSuggestion(suggestion, userQuery, position);
    }

    public static class Factory extends AbstractCardViewFactory {

        public Factory(Context context) {
            super(VIEW_TYPE, CtaCardView.class, R.layout.card_view_cta, context);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cta_nagative:
            // Passes "key_cta" and "1" to Util, then requests a suggestion refresh with argument
            // 0.
            Util.getCTACardStatus(getContext(), "key_cta", "1");
            AssistHolderController.getInstance().updateSuggestionsBuffered(0);
            break;
        case R.id.cta_positive:
            // Calls Util.setYellowPageNetworkAllowed, then stores false for "key_cta" and requests
            // the same refresh as the negative button.
            Util.setYellowPageNetworkAllowed(mContext);
            CardStatusUtil.setCardStatus(getContext(), "key_cta", false);
            AssistHolderController.getInstance().updateSuggestionsBuffered(0);
            break;
        default:
            break;
        }
    }

    /**
     * Builds text1, a link around text2, text3, a link around text4, then text5, in that order.
     * The resource strings are inserted unescaped, so any HTML in them is parsed by Html.fromHtml.
     */
    private String makeTitleString() {
            String string = getResources().getString(R.string.cta_text1);
            String protocol = "<font color='#1993e8'><a href='"+ URL_PROTOCOL +"'>" + getResources().getString(R.string.cta_text2) + "</a></font>";
            String and = getResources().getString(R.string.cta_text3);
            String privacy = "<font color='#1993e8'><a href='"+ URL_PRIVACY +"'>" + getResources().getString(R.string.cta_text4) + "</a></font>";
            String end = getResources().getString(R.string.cta_text5);
            return string + protocol + and + privacy + end;
   }

    /**
     * Calls the UnderlineSpan draw code and then clears the underline flag, so the covered text is
     * drawn without an underline. The Parcel constructor reads nothing.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {

        public NoUnderlineSpan() {
        }

        public NoUnderlineSpan(Parcel src) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
