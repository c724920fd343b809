/*
 * Fills a grid-style AdapterView from a List of JSONObject products, showing denomination, a
 * level-specific price, product id, name and the keterangan1 text in each cell. getView reuses the
 * convertView it is given when one exists and inflates data_grid_item only otherwise. The text
 * views are looked up on every call.
 */
package app.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

import org.json.JSONObject;

import app.util2.MerchantHelper;

public class ProductGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so getCount and getItem read the caller's list directly.
     */
    private List<JSONObject> items;

    public ProductGridAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false so the parent AdapterView adds the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.data_grid_item, parent, false);
        }

        // Get the user level
        String levelUser = MerchantHelper.getDatabaseString(context, "level");

        // Initialize views
        TextView hrg = convertView.findViewById(R.id.hrg);
        // The views are found again on each call because no holder is stored with the recycled
        // view.
        TextView hrg_m = convertView.findViewById(R.id.hrg_m);
        TextView code_product = convertView.findViewById(R.id.code_product);
        TextView nama_product = convertView.findViewById(R.id.nama_product);
        TextView info_data = convertView.findViewById(R.id.info_data);

        // Get the current JSONObject
        JSONObject item = items.get(position);

        // Set the text for each TextView
        hrg.setText(item.optString("denom"));
        // The level is read on every call, so a changed level shows on the next redraw. Only "0"
        // to "3" set a price in hrg_m; other levels clear it.
        if (levelUser.equals("0")) {
            // For example, with level "0" an item whose harga_user is "5000" shows 5000; a missing
            // key gives an empty string.
            hrg_m.setText(item.optString("harga_user"));
        } else if (levelUser.equals("1")) {
            hrg_m.setText(item.optString("harga"));
        } else if (levelUser.equals("2")) {
            hrg_m.setText(item.optString("harga_merchant"));
        } else if (levelUser.equals("3")) {
            hrg_m.setText(item.optString("harga_downliner"));
        } else {
            hrg_m.setText("");
        }
        // No null mapping is applied to these fields, so a JSON null shows as the text "null".
        code_product.setText(item.optString("product_id"));
        nama_product.setText(item.optString("nama_product"));
        info_data.setText(item.optString("keterangan1"));

        return convertView;
    }
}
