/*
 * Turns key presses into a search query. On-screen key clicks and a remote's letter, digit and
 * delete keys edit one shared StringBuilder, and each edit reports the whole query through
 * onQueryChanged. The search key reports the query through onSearch instead, and only when it is
 * not empty. The view remembers which key last held focus so restoreFocus can return to it.
 */
package com.bilibili.tv.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.bilibili.tv.R;

/**
 * The search's on-screen keyboard: letters and digits type into the query, 删除 deletes the last
 * character, 清空 clears it and 搜索 searches. A remote's letter and digit keys type as well.
 */
public class SearchKeyboardView extends GridLayout implements View.OnClickListener {
    private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public interface Listener {
        void onQueryChanged(String query);

        void onSearch(String query);
    }

    private final StringBuilder mQuery = new StringBuilder();
    private Listener mListener;
    private View mLastFocused;

    public SearchKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With six columns, the 36 single keys fill six rows and the three two-column keys share a
        // seventh.
        setColumnCount(6);
        for (int i = 0; i < KEYS.length(); i++)
            addKey(String.valueOf(KEYS.charAt(i)), 1);
        addKey(context.getString(R.string.search_key_delete), 2);
        addKey(context.getString(R.string.search_key_clear), 2);
        addKey(context.getString(R.string.search_key_search), 2);
    }

    private void addKey(String label, int columns) {
        TextView key = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_search_key, this, false);
        key.setText(label);
        key.setOnClickListener(this);
        LayoutParams params = (LayoutParams) key.getLayoutParams();
        // UNDEFINED lets GridLayout place keys in order, columns sets the span, and FILL stretches
        // a wide key across it.
        params.columnSpec = spec(UNDEFINED, columns, FILL);
        addView(key, params);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public String getQuery() {
        return mQuery.toString();
    }

    @Override
    public void onClick(View v) {
        String label = ((TextView) v).getText().toString();
        // Keys are told apart only by their label text.
        if (label.equals(getContext().getString(R.string.search_key_search))) {
            if (mListener != null && mQuery.length() > 0)
                mListener.onSearch(getQuery());
            return;
        }
        if (label.equals(getContext().getString(R.string.search_key_delete))) {
            if (mQuery.length() > 0)
                mQuery.setLength(mQuery.length() - 1);
        } else if (label.equals(getContext().getString(R.string.search_key_clear))) {
            mQuery.setLength(0);
        } else {
            // Letter labels are upper case but the query is kept in lower case, so A types a.
            mQuery.append(label.toLowerCase());
        }
        if (mListener != null)
            mListener.onQueryChanged(getQuery());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Only letters, digits and delete are taken over; other keys such as the D-pad pass on for
        // focus movement.
        boolean typed = code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z
                || code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9 || code == KeyEvent.KEYCODE_DEL;
        if (!typed)
            return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (code == KeyEvent.KEYCODE_DEL) {
                if (mQuery.length() > 0)
                    mQuery.setLength(mQuery.length() - 1);
            } else {
                // Digit key codes lie below the letter codes, so code <= KEYCODE_9 picks digits.
                // For example, KEYCODE_5 gives '0' + 5 = '5' and KEYCODE_C gives 'a' + 2 = 'c'.
                mQuery.append(code <= KeyEvent.KEYCODE_9 ? (char) ('0' + code - KeyEvent.KEYCODE_0) : (char) ('a' + code - KeyEvent.KEYCODE_A));
            }
            if (mListener != null)
                mListener.onQueryChanged(getQuery());
        }
        // Both the down and up events of a typed key are consumed so the focused key never
        // receives them; only the down edits the query.
        return true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // child is the direct key that holds focus, kept for restoreFocus.
        mLastFocused = child;
    }

    /** Gives the focus back to the key that had it last; returns whether a key took it. */
    public boolean restoreFocus() {
        // Without a remembered key, the first key, A, gets the focus.
        View key = mLastFocused != null ? mLastFocused : getChildAt(0);
        return key != null && key.requestFocus();
    }
}
