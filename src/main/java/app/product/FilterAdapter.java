/*
 * Shows a list of FilterItem names as tappable cards and lets each card toggle its item's selected
 * flag. The adapter keeps the caller's list and changes its FilterItem objects in place, so the
 * caller sees selection changes through that same list. After each toggle it passes the item to
 * the listener and rebinds that row, so the background matches the new state.
 */
package app.product;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lpi.myboss.R;


public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Context context;
    private List<FilterItem> filterList;
    private OnFilterSelectListener listener;

    public FilterAdapter(Context context, List<FilterItem> filterList, OnFilterSelectListener listener) {
        this.context = context;
        this.filterList = filterList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.button_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        // State is read fresh from the shared list on every bind, and the background below is
        // chosen from the flag, so a recycled card never keeps an earlier item's highlight.
        FilterItem filterItem = filterList.get(position);
        holder.title.setText(filterItem.getName());

        // Change UI based on selected state
        holder.card.setBackgroundResource(filterItem.isSelected() ?
                R.drawable.gp_orange_w_corner_transparant : R.drawable.border_listview);

        // On item click, toggle selection and notify the listener
        holder.card.setOnClickListener(v->onFilterClicked(filterItem, position, v));
    }

    /**
     * The flag is flipped before the listener runs, so the listener gets the item already in its
     * new state. notifyItemChanged then redraws only this row, using the position captured when it
     * was bound.
     */
    private void onFilterClicked(FilterItem filterItem, int position, View v) {
        filterItem.setSelected(!filterItem.isSelected());
        listener.onFilterSelected(filterItem);
        notifyItemChanged(position);
        String yourString = extractNumber(filterItem.getName());
        Log.d("testtt",""+yourString);
    }


    /**
     * Returns the first run of digits as text: "A 10GB 30" gives "10", and a name with no digit
     * gives "". onFilterClicked only logs the result.
     */
    private String extractNumber(String name){

            // Use a regular expression to find the first run of digits in the string
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(name);

            // If a number is found, return it, otherwise return an empty string
            if (matcher.find()) {
                return matcher.group();
            } else {
                return "";
            }
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * Holds the title text and the card whose background marks selection; both are looked up once
     * per inflated row.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CardView card;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textFilter);
            card = itemView.findViewById(R.id.CardFilter);
        }
    }

    /**
     * Called once per toggle, with the item after its flag has changed.
     */
    public interface OnFilterSelectListener {
        void onFilterSelected(FilterItem filterItem);
    }
}
