/*
 * Backs a list view of transaction history rows: getView binds each HistoryItem into one inflated
 * riwayat_mutasi_item row, and getFilter narrows the rows by sender phone. The adapter keeps two
 * list references: items is what getCount, getItem and getView read, while originalItems is taken
 * from items on the first filter pass and is the list every later pass searches. publishResults
 * replaces items with the filtered list, or puts originalItems back when the filter returned no
 * values, and then asks the list view to redraw.
 */
package app.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lpi.myboss.R;

public class HistoryAdapter extends BaseAdapter implements Filterable
{    
    private Activity activity;
    private LayoutInflater inflater;
    private List<HistoryItem> items;
    /**
     * Set on the first performFiltering call to whatever items held then and never reset, so each
     * later filter searches that first full list rather than the previous result.
     */
    private List<HistoryItem> originalItems;
 
    /**
     * Stores the caller's list itself, not a copy; the activity is kept so the layout inflater can
     * be fetched later.
     */
    public HistoryAdapter(Activity activity, List<HistoryItem> m) 
    {
        this.items = m;
        this.activity = activity;
    }
 
    @Override
    public int getCount() 
    {
        // Counts the list currently shown, so after filtering this is the number of matches.
        return items.size();
    }
    
    @Override
    public Filter getFilter() 
    { 
    	// Each call builds a new Filter, but every one of them shares the adapter's items and
    	// originalItems fields.
    	return new Filter() 
    	{

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				// Values are null only when performFiltering got a null constraint, which restores
				// the full list; any other pass replaces items with its result, even an empty one.
				if (results.values != null)
					items = (ArrayList<HistoryItem>) results.values;
				else
					items = originalItems;
				notifyDataSetChanged();
			}

			// Runs on the Filter's worker thread; publishResults receives its result later on the
			// UI thread.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults oReturn = new FilterResults();

				ArrayList<HistoryItem> results = new ArrayList<HistoryItem>();

				// On the first pass items still points to the unfiltered list, because
				// publishResults has not replaced it yet.
				if (originalItems == null)
				{
					originalItems = items;
				}
				
				if (constraint != null) 
				{
					if (originalItems != null && originalItems.size() > 0) 
					{
						for (final HistoryItem g : originalItems) 
						{
							// A row matches when its lowercased sender phone contains the
							// constraint text, so an empty constraint keeps every row; for example
							// "0812" keeps a row with sender phone "081234". getSenderPhone must
							// not return null here.
							if (g.getSenderPhone().toLowerCase()
									.contains(constraint.toString()))
								results.add(g);
						}
					}
					// Set only for a non-null constraint; a null constraint leaves values null so
					// that publishResults restores originalItems.
					oReturn.values = results;
				}

				return oReturn;
			}
		};
	}
 
    @Override
    public Object getItem(int location) 
    {
        // Indexes the current list, so a position refers to the filtered rows.
        return items.get(location);
    }
 
    @Override
    public long getItemId(int position) 
    {
        // The position doubles as the id, so ids shift whenever filtering drops rows.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
    	// Fetched once from the activity on the first row and reused for every later row.
    	if (inflater == null)
		{
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
    	
        // Only a new row is inflated; a recycled row already has the layout, and the fields set
        // below overwrite its old text.
        if (convertView == null)
        {
			convertView = inflater.inflate(R.layout.riwayat_mutasi_item, null);
		}
        
        TextView harga  = (TextView) convertView.findViewById(lpi.myboss.R.id.harga);
        TextView hargaToko = (TextView) convertView.findViewById(R.id.harga_toko);
        TextView saldo = (TextView) convertView.findViewById(lpi.myboss.R.id.saldo);
		TextView product = (TextView) convertView.findViewById(lpi.myboss.R.id.product);
		TextView productDisplay = (TextView) convertView.findViewById(lpi.myboss.R.id.product_display);
		TextView idPelanggan = (TextView) convertView.findViewById(lpi.myboss.R.id.id_pelanggan);
		TextView hpPengirim = (TextView) convertView.findViewById(lpi.myboss.R.id.hp_pengirim);
		TextView noTrans = (TextView) convertView.findViewById(lpi.myboss.R.id.no_trans);
		TextView tanggal = (TextView) convertView.findViewById(lpi.myboss.R.id.tanggal);
		TextView custNo = (TextView) convertView.findViewById(lpi.myboss.R.id.cust_no);
		TextView tipe = (TextView) convertView.findViewById(lpi.myboss.R.id.tipe);
		TextView data01 = (TextView) convertView.findViewById(lpi.myboss.R.id.data_01);
		TextView tanggalTrans =(TextView) convertView.findViewById(lpi.myboss.R.id.tanggal_trans);
		TextView productId = (TextView) convertView.findViewById(lpi.myboss.R.id.product_id);
		TextView statusCode = (TextView) convertView.findViewById(lpi.myboss.R.id.status_code);
		TextView serialNumber = (TextView) convertView.findViewById(lpi.myboss.R.id.serial_number);
		TextView jmlBln = (TextView) convertView.findViewById(lpi.myboss.R.id.jumlah_bulan);
		TextView periodeTagihan = (TextView) convertView.findViewById(lpi.myboss.R.id.periode_tagihan);
		TextView adminFee = (TextView) convertView.findViewById(lpi.myboss.R.id.admin);
		TextView totalPayment = (TextView) convertView.findViewById(lpi.myboss.R.id.total_bayar);
		TextView custNoPengirim = (TextView) convertView.findViewById(lpi.myboss.R.id.cust_no_pengirim);
		TextView statusDesc = (TextView) convertView.findViewById(lpi.myboss.R.id.status_description);
		TextView traceCode = (TextView) convertView.findViewById(lpi.myboss.R.id.trace_code);
		TextView namaPelanggan = (TextView) convertView.findViewById(lpi.myboss.R.id.nama_pelanggan);
		TextView namaProvider = (TextView) convertView.findViewById(lpi.myboss.R.id.nama_provider);
		TextView tipeProduct = (TextView) convertView.findViewById(lpi.myboss.R.id.tipe_product);
		TextView denom = (TextView) convertView.findViewById(lpi.myboss.R.id.denom);
		TextView powerTariff = (TextView) convertView.findViewById(lpi.myboss.R.id.tarif_daya);
		TextView senderName = (TextView) convertView.findViewById(lpi.myboss.R.id.nm_pengirim);
		TextView receiverPhone = (TextView) convertView.findViewById(lpi.myboss.R.id.hp_penerima);
		TextView receiverName = (TextView) convertView.findViewById(lpi.myboss.R.id.nm_penerima);
		TextView receiverStore = (TextView) convertView.findViewById(lpi.myboss.R.id.toko_penerima);
		TextView senderStore = (TextView) convertView.findViewById(lpi.myboss.R.id.toko_pengirim);

        // data for the row
        HistoryItem m = items.get(position);
        
        // The price is read first because it also decides, further down, which number the customer
        // id field shows.
        String hargaVal = m.getPrice();
        String hargaTokoVal = m.getStorePrice();
        String saldoVal = m.getBalance();

        // any status code other than success or pending counts as failed
        String statusText = "GAGAL";
        // getStatusCode must not be null, since equals is called on it; for example "000" gives
        // SUKSES, "002" gives PENDING and "999" stays GAGAL.
        if(m.getStatusCode().equals("000")) statusText = "SUKSES";
        if(m.getStatusCode().equals("001") || m.getStatusCode().equals("002") || m.getStatusCode().equals("003")) statusText = "PENDING";

        // The status word is appended only to three-character codes: product "X" with code "001"
        // shows "X PENDING", while a code of any other length shows just "X".
        if (m.getStatusCode().length() == 3)
        {
			productDisplay.setText(m.getProduct() + " " + statusText);
		} else
		{
			productDisplay.setText(m.getProduct());
		}
        
        harga.setText(hargaVal);
        hargaToko.setText(hargaTokoVal);
        saldo.setText(saldoVal);
		product.setText(m.getProduct());

		// An M2M row whose price text contains a minus sign shows the destination number in the id
		// field; every other row shows the sender phone. The product and the price must both be
		// non-null here.
		if (m.getProduct().equals("M2M") && hargaVal.contains("-")) 
		{
			idPelanggan.setText(m.getDestinationNo());
		} else
		{
			idPelanggan.setText(m.getSenderPhone());
		}

		hpPengirim.setText(m.getSenderPhone());
		noTrans.setText(m.getTransactionNo());
		tanggal.setText(m.getDate());
		custNo.setText(m.getCustomerNo());
		tipe.setText(m.getType());
		// The data_01 and no_trans fields both show the transaction number.
		data01.setText(m.getTransactionNo());
		statusCode.setText(m.getStatusCode());
		serialNumber.setText(m.getSerialNumber());
		jmlBln.setText(m.getMonthCount());
		// getStatusDescription returns the item's billing period, which fills periode_tagihan; the
		// status description itself comes from getStatusDescription2 below.
		periodeTagihan.setText(m.getStatusDescription());
		adminFee.setText(m.getAdminFee());
		totalPayment.setText(m.getTotalPayment());
		statusDesc.setText(m.getStatusDescription2());
		traceCode.setText(m.getTraceCode());
		namaPelanggan.setText(m.getCustomerName());
		namaProvider.setText(m.getProviderName());
		tipeProduct.setText(m.getProductType());
		denom.setText(m.getDenomination());
		powerTariff.setText(m.getPowerTariff());
        senderName.setText(m.getSenderName());
        receiverPhone.setText(m.getDestinationNo());
        receiverName.setText(m.getReceiverName());
        senderStore.setText(m.getSenderStore());
        receiverStore.setText(m.getReceiverStore());
        
        return convertView;
    }
} //end class
