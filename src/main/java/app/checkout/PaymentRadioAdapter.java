/*
 * Shows payment choices as a list of radio buttons. Each button is checked or not from the item's
 * is_selected flag and labelled with its text, and the tapped row's position goes to the listener
 * passed in.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRadioAdapter extends RecyclerView.Adapter<PaymentRadioAdapter.RadioViewHolder> {

    private Context context;
    private JSONArray items;
    /**
     * Receives the tapped position. The adapter never changes is_selected itself, so what is
     * checked after a rebind comes only from the data.
     */
    private OnPaymentSelectListener listener;

    public PaymentRadioAdapter(Context context, JSONArray items, OnPaymentSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PaymentRadioAdapter.RadioViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public PaymentRadioAdapter.RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentRadioAdapter.RadioViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_payment_radio, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public interface OnPaymentSelectListener {
        void onSelect(int position);
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder {
        public RadioViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final int position) {
            // The inflated row's root view is cast to RadioButton, so the layout's root must be
            // one.
            final JSONObject item = items.optJSONObject(position);
            ((RadioButton) itemView).setChecked(item.optBoolean("is_selected"));
            ((RadioButton) itemView).setText(item.optString("text"));
            // The position is captured at bind time, so it is the index this row had when it was
            // last bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(position);
                }
            });
        }
    }
}
