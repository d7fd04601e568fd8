package bl;

import android.support.v7.widget.RecyclerView;

/** An adapter of a side screen's tab list, whose rows are all of one type. */
public abstract class BaseSideAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract int getItemViewType();

    @Override
    public int getItemViewType(int position) {
        return getItemViewType();
    }
}
