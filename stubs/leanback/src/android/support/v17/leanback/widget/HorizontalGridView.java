/*
 * Stand-in for leanback-v17's HorizontalGridView: a BaseGridView of rows scrolling horizontally.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Unlike leanback's class, no constructor here takes a default style.
 */
public class HorizontalGridView extends BaseGridView {
    public HorizontalGridView(Context context) {
        this(context, null);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs, RecyclerView.HORIZONTAL);
    }

    public void setNumRows(int numRows) {
        setSpanCount(numRows);
    }
}
