/*
 * Stand-in for the old leanback-v17 OnItemSelectedListener: an item of a row was selected.
 */
package android.support.v17.leanback.widget;

public interface OnItemSelectedListener {
    void onItemSelected(Object item, Row row);
}
