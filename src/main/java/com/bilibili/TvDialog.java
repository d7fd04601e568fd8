/*
 * Two-button dialog put together by its Builder. The setters only store the message, the button
 * texts and the listeners; create inflates the dialog layout, writes the message into the title
 * view, wires both buttons and sets the content. The negative button requests the focus when the
 * dialog is shown, so the first key press acts on it. setType changes nothing.
 */
package com.bilibili;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bilibili.tv.R;

/** A question with two buttons; the negative one has the focus first. */
public class TvDialog extends Dialog {
    public interface OnClickListener {
        void onClick(TvDialog dialog, View widget);
    }

    /**
     * Package-private, so dialogs come from the Builder.
     */
    TvDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mMessage;
        private String mPositive;
        private String mNegative;
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        /** Kept for the callers; every type shows a message with two buttons. */
        public Builder setType(int type) {
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            mPositive = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            mNegative = text;
            mNegativeListener = listener;
            return this;
        }

        public TvDialog create() {
            final TvDialog dialog = new TvDialog(mContext);
            View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_tv, null);
            ((TextView) root.findViewById(R.id.title)).setText(mMessage);
            button(dialog, (TextView) root.findViewById(R.id.confirm), mPositive, mPositiveListener);
            button(dialog, (TextView) root.findViewById(R.id.cancel), mNegative, mNegativeListener);
            dialog.setContentView(root);
            // The focus is requested in onShow, after the content has been attached and the dialog
            // shown.
            final View cancel = root.findViewById(R.id.cancel);
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    cancel.requestFocus();
                }
            });
            return dialog;
        }

        /**
         * The listener receives the dialog and the button that was clicked. Nothing here dismisses
         * the dialog, so a listener that wants it closed must close it itself. A null listener
         * makes the button do nothing.
         */
        private static void button(final TvDialog dialog, TextView button, String text, final OnClickListener listener) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(dialog, v);
                }
            });
        }
    }
}
