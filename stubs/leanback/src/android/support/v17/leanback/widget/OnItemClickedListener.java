/*
 * Stand-in for the old leanback-v17 OnItemClickedListener: an item of a row was clicked.
 */
package android.support.v17.leanback.widget;

public interface OnItemClickedListener {
    void onItemClicked(Object item, Row row);
}
