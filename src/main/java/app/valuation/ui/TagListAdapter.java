/*
 * Shows strings of the form "title_value" as coloured tags. The numeric part after the underscore
 * picks a background band and, for certain exact values, an enlarged bold style. Taps forward the
 * raw string and its bind-time position to an optional listener.
 */
package app.valuation.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.R;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {
    public Context context;
    /**
     * Each item needs an underscore followed by a parseable number. Otherwise binding throws.
     */
    public List<String> items;
    public TagClickListener<String> itemClickListener;
    public TagListAdapter(Context context, List<String> data) {
        this.context = context;
        items = data != null ? data : new ArrayList<>();
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tag_item, parent, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default, so every row shares one view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        String item = items.get(position);

        // For example, "abc_2.5" splits into "abc" and "2.5". Only the first two parts are used.
        String[] parts = item.split("_");

        holder.titleText.setText(parts[0]);
        holder.subtitleText.setText(parts[1]);

        double dayValue = Double.parseDouble(parts[1]);
        // A recycled row may still carry the emphasised style of an earlier step.
        resetTextStyle(holder);
        // Bands: 2 or below, strictly between 2 and 4, and 4 or above. Emphasis needs an exact
        // match. So 1.5 and 2 are bold while 1 is not, and 3.2 gets its band colour but plain
        // text.
        if (dayValue <= 2){
            holder.rootView.setBackgroundResource(R.color.seakbarbad);
            if (dayValue == 2 || dayValue == 1.5) applyTextStyle(holder);
        }

        if (dayValue > 2 && dayValue < 4){
            holder.rootView.setBackgroundResource(R.color.seekbardefault);
            if (dayValue == 2.5 || dayValue == 3 || dayValue == 3.5) applyTextStyle(holder);
        }

        if (dayValue >= 4){
            holder.rootView.setBackgroundResource(R.color.seekbargood);
            if (dayValue == 4 || dayValue == 4.5 || dayValue == 5 || dayValue == 5.5 || dayValue == 6)
                applyTextStyle(holder);
        }

        // The listener is set again on every bind, and the position is captured at bind time.
        holder.rootView.setOnClickListener(v->onItemClicked(item, position, v));
    }

    /**
     * setTextSize(int) uses sp units, so this raises the row from 14sp to 16sp.
     */
    public final void applyTextStyle(TagViewHolder holder){
        holder.titleText.setTextSize(16);
        holder.subtitleText.setTextSize(16);
        holder.titleText.setTextColor(context.getResources().getColor(R.color.halfwhite));
        holder.subtitleText.setTextColor(context.getResources().getColor(R.color.halfwhite));
        holder.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.subtitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * The row layout's own style: 14sp, white, normal weight.
     */
    public final void resetTextStyle(TagViewHolder holder){
        holder.titleText.setTextSize(14);
        holder.subtitleText.setTextSize(14);
        holder.titleText.setTextColor(Color.WHITE);
        holder.subtitleText.setTextColor(Color.WHITE);
        holder.titleText.setTypeface(Typeface.DEFAULT);
        holder.subtitleText.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public View rootView;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.textView1);
            subtitleText = itemView.findViewById(R.id.textView2);
        }
    }

    public interface TagClickListener <T>{
        /**
         * Receives the clicked row view, the unsplit item string and its position.
         */
        void onItemClick(View view, T item, int position);
    }

    public void setOnItemClickListener(TagClickListener<String> listener) {
        itemClickListener = listener;
    }

    /**
     * The null check happens at click time, so a listener set after binding still reaches rows
     * that are already shown.
     */
    private void onItemClicked(String item, int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, item, position);
        }
    }
}
