/*
 * Shows a JSON array of quantity/price rows in a RecyclerView, using a single layout and holder
 * for every row. Each row binds its quantity and either one price or, when the discount differs
 * from the price, the old price struck through followed by the discounted price in bold.
 */
package app.checkout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.NumberFormatter;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceTableAdapter extends RecyclerView.Adapter<PriceTableAdapter.PriceTableHolder> {
    private Context context;
    /**
     * Rows are read by adapter position, so each index must hold a JSON object.
     */
    private JSONArray rows;
    
    public PriceTableAdapter (Context context, JSONArray rows) {
        this.context = context;
        this.rows = rows;
    }
    
    @NonNull
    @Override
    public PriceTableHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gp_item_price_table, parent, false);
        return new PriceRowHolder(view);
    }
    
    @Override
    public void onBindViewHolder (@NonNull PriceTableHolder holder, int position) {
        holder.bind(position);
    }
    
    @Override
    public int getItemCount () {
        return rows.length();
    }
    
    abstract class PriceTableHolder extends RecyclerView.ViewHolder {
        PriceTableHolder(View itemView) {
            super(itemView);
        }
        
        abstract void bind (int position);
    }
    
    private class PriceRowHolder extends PriceTableHolder {
        private TextView unitView, priceView;
        
        PriceRowHolder (@NonNull View itemView) {
            super(itemView);
            
            unitView = itemView.findViewById(R.id.table_unit);
            priceView = itemView.findViewById(R.id.table_price);
        }
        
        @Override
        void bind (int position) {
            JSONObject item = rows.optJSONObject(position);
            
            // optInt yields 0 when quantity is missing or non-numeric.
            String data = item.optInt("quantity") + "";
            unitView.setText(data);

            // Compared as strings, so "10000" and "10000.0" count as different and take the
            // two-price branch.
            if (item.optString("price").equals(item.optString("discount"))) {
                data = "Rp. " + NumberFormatter.formatThousands(item.optString("price"));
                priceView.setText(data);
                
            } else {
                data = "Rp. " + NumberFormatter.formatThousands(item.optString("price")) + "%Rp. " + NumberFormatter.formatThousands(item.optString("discount"));
                
                // "%" marks the split: old price struck through, discounted price in bold
                int start = data.indexOf("%");
                SpannableStringBuilder builder = new SpannableStringBuilder(data);
                // Strikethrough covers the old price, from 0 up to the marker; bold starts just
                // after the marker and runs to the end.
                builder.setSpan(new StrikethroughSpan(), 0, start, 0);
                builder.setSpan(new StyleSpan(Typeface.BOLD), start + 1, data.length(), 0);
                // Replacing the one-character marker with one space keeps the length unchanged, so
                // both spans stay aligned with their text.
                builder.replace(start, start + 1, " ");
    
                priceView.setText(builder);
            }
        }
    }
}
