/*
 * Builds one row per price-list entry with three parts: a header text, the provider's icon, and a
 * grid of enabled products. getView reads both the icon and the products from a local SQLite
 * database through DatabaseHelper. The provider row supplies the icon bytes, and the product rows
 * feed a SimpleCursorAdapter shown in the row's GridView. The entry's user level, "0" to "3",
 * chooses which price column the grid shows. The cursors and product adapter are fields shared by
 * all rows and replaced on each getView call.
 */
package app.pricelist;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

public class PriceListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<PriceListItem> items;
	private Cursor productCursor, providerCursor;
	private SimpleCursorAdapter productAdapter;
	private DataSyncHelper productSync;
	private DatabaseHelper priceDatabase;
	private SQLiteDatabase database;

	public PriceListAdapter(Activity activity, List<PriceListItem> items) {
		this.items = items;
		this.activity = activity;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row keeps its inflated views, so everything below rewrites their content for
		// the new position.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.pricelistview_item, null);

		TextView provider = (TextView) convertView
				.findViewById(R.id.nama_provider);
		GridView gridView = (GridView) convertView
				.findViewById(R.id.gridDenom);
		TextView levels = (TextView) convertView.findViewById(R.id.level);
		ImageView iconProv = (ImageView) convertView
				.findViewById(R.id.imageView5);

		// The database is opened once, for all rows; the sync helper is opened, and closed, on
		// every getView call, so once for each row drawn.
		if (priceDatabase == null) priceDatabase = new DatabaseHelper(activity);
		productSync = new DataSyncHelper(activity);
		productSync.open();
		productSync.close();
		database = priceDatabase.getReadableDatabase();


		PriceListItem item = items.get(position);
		String names = item.getProviderName();
		String product_type = item.getType();
		String level = item.getPrefixText();

		// For example, provider "P1", type "T" and prefix text "(0811 )" give the header "P1 : T (0811 )".
		provider.setText(names + " : " + product_type + " " + level);
		String code_province = item.getProviderId();
		String set_price = item.getUserLevel();

		// The provider id is bound as a query argument rather than spliced into the SQL text.
		String selectQuery2 = "SELECT * FROM tabel_master_provider WHERE kode_provider = ?";
		providerCursor = database.rawQuery(selectQuery2,
				new String[] { String.valueOf(code_province) });
		providerCursor.moveToFirst();
		// Only the first matching provider row is used. Its third column, index 2, is decoded as
		// the icon bitmap. With no match, the row keeps whatever icon its recycled view last
		// showed.
		if (providerCursor.getCount() > 0) {

			byte[] imgByte = providerCursor.getBlob(2);
			iconProv.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0,
					imgByte.length));

		}
		providerCursor.close();

		// The rowid is aliased to _id because cursor adapters need an _id column. Only enabled
		// products of this provider and type are listed, in no_urut order.
		String selectQuery1 = "SELECT rowid _id,* FROM tabel_master_product WHERE kode_provider = ?"
				+ " AND tipe_product = ?"
				+ " AND is_enabled = 'TRUE' order by no_urut asc";

		// A recycled row's grid lets go of the products it showed before.
		if (gridView.getAdapter() != null) ((SimpleCursorAdapter) gridView.getAdapter()).getCursor().close();
		productCursor = database.rawQuery(selectQuery1, new String[] {
				String.valueOf(code_province), String.valueOf(product_type) });
		// The user level picks the column bound to hrg_m: "0" harga_user, "1" harga, "2"
		// harga_merchant, "3" harga_downliner. The denom, code and name columns map the same way
		// in every case. For example, level "2" shows harga_merchant beside each denom.
		if (set_price.equals("0")) {

			productAdapter = new SimpleCursorAdapter(activity,
					R.layout.pricelist_item, productCursor, new String[] {
					"denom", "harga_user", "kode_product", "nama_product"
			}, new int[] { R.id.hrg, R.id.hrg_m, R.id.code_product,
					R.id.nama_product });

		} else if (set_price.equals("1")) {
			productAdapter = new SimpleCursorAdapter(activity,
					R.layout.pricelist_item, productCursor, new String[] {
					"denom", "harga", "kode_product", "nama_product"
			}, new int[] { R.id.hrg, R.id.hrg_m, R.id.code_product,
					R.id.nama_product });
		} else if (set_price.equals("2")) {
			productAdapter = new SimpleCursorAdapter(activity,
					R.layout.pricelist_item, productCursor, new String[] {
					"denom", "harga_merchant", "kode_product", "nama_product"
			}, new int[] { R.id.hrg, R.id.hrg_m, R.id.code_product,
					R.id.nama_product });
		} else if (set_price.equals("3")) {
			productAdapter = new SimpleCursorAdapter(activity,
					R.layout.pricelist_item, productCursor, new String[] {
					"denom", "harga_downliner", "kode_product",
					"nama_product"
			}, new int[] { R.id.hrg, R.id.hrg_m, R.id.code_product,
					R.id.nama_product });
		}

		productCursor.moveToFirst();

		// An adapter over zero product rows leaves the grid with no adapter, so it shows nothing.
		// If no adapter has been built yet, isEmpty throws, and the catch then sets a null adapter
		// on the grid.
		try {
			if (productAdapter.isEmpty()) {
				gridView.setAdapter(null);

			} else {
				gridView.setAdapter(productAdapter);
			}
		} catch (Exception e) {

			if (productAdapter == null) {
				gridView.setAdapter(null);

			} else {
				gridView.setAdapter(productAdapter);
			}
		}

		return convertView;
	}

}
