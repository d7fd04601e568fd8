/*
 * Stand-in for leanback-v17's VerticalGridView: a BaseGridView of columns scrolling vertically.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Unlike leanback's class, no constructor here takes a default style.
 */
public class VerticalGridView extends BaseGridView {
    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs, RecyclerView.VERTICAL);
    }

    public void setNumColumns(int numColumns) {
        setSpanCount(numColumns);
    }
}
