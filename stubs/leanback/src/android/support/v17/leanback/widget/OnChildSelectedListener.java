/*
 * Stand-in for leanback-v17's OnChildSelectedListener: a child of a grid view got the selection.
 */
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

public interface OnChildSelectedListener {
    void onChildSelected(ViewGroup parent, View view, int position, long id);
}
