/*
 * Feeds a Spinner from a JSONArray of objects and shows each object's "text" field. The closed
 * spinner view gets horizontal padding and a hidden divider, while drop-down rows show the text
 * only. Both reuse recycled views through a holder stored in the view's tag.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lpi.myboss.R;

import org.json.JSONArray;

public class SpinnerAdapter2 extends BaseAdapter {
    private Context context;
    private JSONArray items;

    SpinnerAdapter2(Context context, JSONArray items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the entry at i is not a JSON object.
        return items.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SpinnerViewHolder holder;

        // A view is inflated only when none is offered for recycling; otherwise its holder comes
        // back from the tag set here.
        if (view == null) {
            holder = new SpinnerViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.gp_item_spinner, viewGroup, false);
            holder.text = view.findViewById(R.id.spinner_text);
            holder.divider = view.findViewById(R.id.spinner_divider);
            view.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) view.getTag();
        }

        holder.text.setText(items.optJSONObject(position).optString("text"));

        // Convert 10dp to pixels
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 2.0 the value is
        // 20.5, giving 20 px, and at 1.5 it is 15.5, giving 15 px.
        int newPadding = (int) (10 * scale + 0.5f); // 10dp converted to pixels

        // Set padding
        holder.text.setPadding(newPadding, 0, newPadding, 0);

        // Hide the divider
        holder.divider.setVisibility(View.GONE);

        return view;
    }
    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup){
        SpinnerViewHolder holder;

        // Drop-down rows look up only the text view, so the holder's divider stays unset here.
        if (view == null) {
            holder = new SpinnerViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.gp_item_spinner, viewGroup, false);
            holder.text = view.findViewById(R.id.spinner_text);
            view.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) view.getTag();
        }

        holder.text.setText(items.optJSONObject(position).optString("text"));

        return view;
    }

    private static class SpinnerViewHolder {
        private TextView text;
        private View divider;
    }
}
