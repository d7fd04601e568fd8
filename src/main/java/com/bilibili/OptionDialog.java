/*
 * A builder turns an ordered map of labels to values into a dialog, with one row per entry under a
 * title. The row whose value equals the selected value gets a check mark and takes the focus when
 * the dialog shows. Clicking a row dismisses the dialog and then passes that row's label and value
 * to the listener.
 */
package com.bilibili;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.tv.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dialog that offers options by label; the one in use is marked and has the focus, and the one
 * chosen is told to the listener.
 */
public class OptionDialog extends Dialog {
    public interface OnOptionSelectedListener {
        void onOptionSelected(String label, Object value);
    }

    /**
     * Package-private; callers get dialogs from Builder.create.
     */
    OptionDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        /**
         * Insertion order of this map is the order in which the rows appear.
         */
        private LinkedHashMap<String, Object> mOptions;
        private OnOptionSelectedListener mListener;
        /**
         * Compared with each option's value through equals; null marks no row.
         */
        private Object mSelected;

        public Builder(Context context) {
            mContext = context;
        }

        /** Kept for the callers; every mode shows one list. */
        public Builder setMode(int mode) {
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setOptions(LinkedHashMap<String, Object> options, OnOptionSelectedListener listener) {
            mOptions = options;
            mListener = listener;
            return this;
        }

        public Builder setSelected(Object selected) {
            mSelected = selected;
            return this;
        }

        /**
         * setOptions must have run before this, because the loop reads the map without a null
         * check.
         */
        public OptionDialog create() {
            final OptionDialog dialog = new OptionDialog(mContext);
            LinearLayout root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_option, null);
            ((TextView) root.findViewById(R.id.title)).setText(mTitle);
            View selected = null;
            for (final Map.Entry<String, Object> option : mOptions.entrySet()) {
                // Each row is inflated against root for its layout parameters but is added by hand
                // below.
                TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_option, root, false);
                // If two values both equal the selected one, both rows get the mark and the later
                // row takes the focus.
                boolean current = option.getValue().equals(mSelected);
                view.setText(current ? "✓ " + option.getKey() : option.getKey());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener hears of the choice.
                        dialog.dismiss();
                        if (mListener != null)
                            mListener.onOptionSelected(option.getKey(), option.getValue());
                    }
                });
                root.addView(view);
                if (current)
                    selected = view;
            }
            dialog.setContentView(root);
            // A final copy is made so the show listener can read it.
            final View focused = selected;
            if (focused != null) {
                // Focus waits until the dialog shows and its rows are in a window; with no marked
                // row, the default focus stays.
                dialog.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        focused.requestFocus();
                    }
                });
            }
            return dialog;
        }
    }
}
