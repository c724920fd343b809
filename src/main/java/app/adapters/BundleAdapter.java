/*
 * Shows each object of a JSON array of bundle products as a card in a RecyclerView. Every position
 * uses the same layout, and each holder reads the array entry at its own position when bound, so
 * the array passed in sets both the row count and the row contents. A card shows an image loaded
 * through Picasso, a name, a price with an "Rp. " prefix, and a minimum quantity with its unit.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.NumberFormatter;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleAdapter extends RecyclerView.Adapter<BundleAdapter.BundleBaseViewHolder> {
	private Context context;
	/**
	 * Kept by reference, not copied; holders index into it on every bind, so it must stay in step
	 * with what getItemCount reported.
	 */
	private JSONArray bundles;
	
	public BundleAdapter(Context context, JSONArray bundles) {
		this.context = context;
		this.bundles = bundles;
	}
	
	@Override
	public void onBindViewHolder(BundleBaseViewHolder holder, int position) {
		holder.bind(position);
	}
	
	@Override
	public BundleBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BundleViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_bundle, parent, false));
	}
	
	@Override
	public int getItemCount() {
		return bundles.length();
	}
	
	private class BundleViewHolder extends BundleBaseViewHolder {
		private ImageView pictureView;
		private TextView titleView;
		private TextView priceView;
		private TextView uomView;
		
		BundleViewHolder(View v) {
			super(v);
			pictureView = (ImageView) v.findViewById(R.id.bundle_item_image);
			titleView = (TextView) v.findViewById(R.id.bundle_item_title);
			priceView = (TextView) v.findViewById(R.id.bundle_item_price);
			uomView = (TextView) v.findViewById(R.id.bundle_item_uom);
		}
		
		@Override
		void bind(int position) {
			// optJSONObject returns null for an entry that is not an object, so every entry of the
			// array is expected to be an object.
			JSONObject obj = bundles.optJSONObject(position);
			
			Picasso.get().load(obj.optString("imgtiny_url")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(pictureView);
			titleView.setText(obj.optString("pcode_name"));
			priceView.setText("Rp. " + NumberFormatter.formatThousands(obj.optString("price")));
			// For example, qty_minimum "12" and uom "pcs" give "12 pcs"; a missing key contributes
			// an empty string.
			uomView.setText(obj.optString("qty_minimum") + " " + obj.optString("uom"));
		}
	}

	/**
	 * Lets onBindViewHolder call bind without knowing which concrete holder it has.
	 */
	abstract class BundleBaseViewHolder extends RecyclerView.ViewHolder {
		
		BundleBaseViewHolder(View v) {
			super(v);
		}
		
		abstract void bind(int position);
	}
}
