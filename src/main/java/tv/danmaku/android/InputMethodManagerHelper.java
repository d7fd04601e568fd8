/*
 * Hides the soft keyboard for a view's window, passing the flags through to InputMethodManager.
 */
package tv.danmaku.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodManagerHelper {
    public static void hideSoftInput(Context context, View view, int flags) {
        // A null view is ignored, since there is no window token to pass.
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
    }
}
