package com.bilibili;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

/**
 * A click on a login field makes it take text and opens the soft keyboard; leaving the field
 * sets it back (LoginFocusListener).
 */
public class EditTextClickListener implements View.OnClickListener {
    private final LoginActivity mActivity;

    public EditTextClickListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText editText = (EditText) v;
        boolean password = v.getId() == com.bilibili.tv.R.id.password;
        editText.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }
}
