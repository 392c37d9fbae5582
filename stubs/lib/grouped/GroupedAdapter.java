// Stand-in for the grouped-list library's grouped.GroupedAdapter: a RecyclerView adapter that lays out groups
// as a header row followed by the group's child rows, all described by the subclass.
package grouped;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import holder.GroupedViewHolder;

public abstract class GroupedAdapter extends RecyclerView.Adapter<GroupedViewHolder> {

    /** View type of group header rows; child rows use getChildItemViewType. */
    public static final int TYPE_GROUP = 0x47524f55;

    public interface OnChildClickListener {
        void onChildClick(GroupedAdapter adapter, GroupedViewHolder holder, int groupPosition, int childPosition);
    }

    protected final Context context;
    private OnChildClickListener onChildClickListener;
    /** Position of the last getItemViewType call, which RecyclerView makes just before creating a row. */
    private int lastTypedPosition;

    public GroupedAdapter(Context context) {
        this.context = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract int getGroupLayoutId(int groupPosition);

    public abstract int getChildLayoutId(int groupPosition);

    public abstract int getChildItemViewType(int groupPosition);

    public abstract boolean isGroupSelectable(int groupPosition);

    public abstract boolean isChildSelectable(int groupPosition);

    public abstract void onBindGroupViewHolder(GroupedViewHolder holder, int groupPosition);

    /** Groups have no footer rows here, so this is never called. */
    public abstract void onBindGroupFooter(GroupedViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(GroupedViewHolder holder, int groupPosition, int childPosition);

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Redraws every row after the group data changed in place. */
    public void refreshGroups() {
        notifyDataSetChanged();
    }

    /** {groupPosition, childPosition} of an adapter position; childPosition is -1 for a header. */
    public int[] locate(int position) {
        int start = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            int rows = 1 + getChildrenCount(g);
            if (position < start + rows) {
                return new int[]{g, position - start - 1};
            }
            start += rows;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + getChildrenCount(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        lastTypedPosition = position;
        int[] at = locate(position);
        return at[1] < 0 ? TYPE_GROUP : getChildItemViewType(at[0]);
    }

    @Override
    public GroupedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int group = Math.max(0, locate(lastTypedPosition)[0]);
        int layoutId = viewType == TYPE_GROUP ? getGroupLayoutId(group) : getChildLayoutId(group);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new GroupedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupedViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindGroupViewHolder(holder, at[0]);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }
        onBindChildViewHolder(holder, at[0], at[1]);
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (current == RecyclerView.NO_POSITION || onChildClickListener == null) {
                return;
            }
            int[] now = locate(current);
            if (now[1] >= 0 && isChildSelectable(now[0])) {
                onChildClickListener.onChildClick(this, holder, now[0], now[1]);
            }
        });
    }
}
