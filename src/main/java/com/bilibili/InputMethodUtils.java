/*
 * Hides the soft keyboard for the window that holds a given view.
 */
package com.bilibili;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
    public static void hideSoftInput(Context context, View view, int flags) {
        // A null view does nothing; otherwise the keyboard is hidden from the view's window, with
        // the given flags.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }
}
