/*
 * Shows a list of strings, one inflated row each, and forwards a row tap with its string and
 * position to an optional listener. items is read by getItemCount and onBindViewHolder, and
 * setItems swaps it and refreshes.
 */
package app.valuation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    public Context context;
    public List<String> items;
    public OnItemClickListener<String> itemClickListener;

    public StringListAdapter(Context context, int spanCount, List<String> data) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns zero instead of failing.
        this.items = data == null ? new ArrayList<>() : data;
    }

    public interface OnItemClickListener<T> {
        public void onItemClick(View view, T data, int position);
    }

    private void dispatchClick(String data, int position, View view) {
        // Without a registered listener, taps are ignored.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, data, position);
        }
    }

    public void setItems(List<String> items) {

        // A null or empty list is ignored, so this method never clears the rows already shown.
        if (items == null || items.isEmpty()) return;

        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        this.itemClickListener = listener;
    }

    public static class StringViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView titleView;

        public StringViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.text1);
        }
    }

    @Override
    public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_string_list, parent, false);
        StringViewHolder holder = new StringViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
        String data = items.get(position);
        holder.titleView.setText(data);
        // Each bind sets a new click listener that captures this row's string and position.
        holder.rootView.setOnClickListener(v -> {
            dispatchClick(data, position, v);
        });
    }
}
