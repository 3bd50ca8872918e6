/*
 * A ListView that hosts the suggestion cards. setCardViewDataAdapter installs the wrapped list
 * adapter and closes any DelayingSuggestionsAdapter it replaces.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.home.launcher.assistant.ui.adapter.DelayingSuggestionsAdapter;
import com.miui.home.launcher.assistant.ui.adapter.SuggestionsAdapter;

public class AssistContentView extends ListView {

    SuggestionsAdapter<ListAdapter> mCardViewDataAdapter;

    public AssistContentView(Context context) {
        super(context);
    }

    public AssistContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCardViewDataAdapter(SuggestionsAdapter<ListAdapter> adapter) {
        // The outgoing adapter is closed before the field is overwritten; a null adapter clears
        // the list.
        if (mCardViewDataAdapter instanceof DelayingSuggestionsAdapter) {
            ((DelayingSuggestionsAdapter)mCardViewDataAdapter).close();
        }
        mCardViewDataAdapter = adapter;
        super.setAdapter(adapter == null ? null : adapter.getListAdapter());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Keeps focus on the list rows instead of on the views inside each card.
        setItemsCanFocus(false);
    }
}
