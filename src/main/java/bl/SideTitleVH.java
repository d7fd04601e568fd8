/*
 * Holds a side-list row inflated from its layout, with the title view looked up once for binding.
 */
package bl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.tv.R;

/** A tab of a side screen's list, the side browser's row. */
public class SideTitleVH extends RecyclerView.ViewHolder {
    public final TextView tvTitle;

    SideTitleVH(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.title);
        // Making the row focusable lets focus land on the row itself as the list is moved through.
        itemView.setFocusable(true);
    }

    public static SideTitleVH create(ViewGroup parent) {
        return new SideTitleVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_sider_left_list, parent, false));
    }
}
