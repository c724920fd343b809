/*
 * Binds HistoryItem rows into the riwayat_mutasi_item_rekapitem layout for a list view and filters
 * them by sender phone. getCount, getItem and getView all read items, which starts as the caller's
 * list; the first filter pass saves that list in originalItems, and every pass after it searches
 * the saved list. Each pass returns a fresh ArrayList, including when the constraint is null, so
 * publishResults always replaces items with a new list and never with originalItems itself.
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

public class HistoryDetailAdapter extends BaseAdapter implements Filterable
{    
    private Activity activity;
    private LayoutInflater inflater;
    private List<HistoryItem> items;
    /**
     * Captured from items on the first filter pass and kept from then on as the list every search
     * runs over.
     */
    private List<HistoryItem> originalItems;
 
    /**
     * Keeps the caller's list reference as the shown list; the activity is used later to obtain
     * the inflater.
     */
    public HistoryDetailAdapter(Activity activity, List<HistoryItem> m) 
    {
        this.items = m;
        this.activity = activity;
    }
 
    @Override
    public int getCount() 
    {
        // Reflects the filtered list once any filter has been published.
        return items.size();
    }
    
    @Override
    public Filter getFilter() 
    { 
    	return new Filter() 
    	{

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				// performFiltering sets values on every path, so this is always an ArrayList and
				// items becomes a new list, never the saved original.
				items = (ArrayList<HistoryItem>) results.values;
				notifyDataSetChanged();
			}

			// Runs on the Filter's worker thread, while publishResults runs on the UI thread.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults oReturn = new FilterResults();

				ArrayList<HistoryItem> results = new ArrayList<HistoryItem>();

				if (originalItems == null)
				{
					// The first pass runs before publishResults has replaced items, so this saves
					// the unfiltered list.
					originalItems = items;
				}
				
				if (constraint != null) 
				{
					if (originalItems != null && originalItems.size() > 0) 
					{
						for (final HistoryItem g : originalItems) 
						{
							// Matching is a substring test against the lowercased sender phone:
							// constraint "5678" keeps a row with phone "0812345678", and an empty
							// constraint keeps every row. A null sender phone would throw here.
							if (g.getSenderPhone().toLowerCase()
									.contains(constraint.toString()))
								results.add(g);
						}
					}
					oReturn.values = results;
				}
				else
				{
					// No query restores the full list.
					if (originalItems != null)
					{
						// Copies the saved list into a new ArrayList so items and originalItems
						// stay separate lists; if nothing was saved, the result stays empty.
						results.addAll(originalItems);
					}
					oReturn.values = results;
				}

				return oReturn;
			}
		};
	}
 
    @Override
    public Object getItem(int location) 
    {
        // Reads the current list, so positions follow the filtered order.
        return items.get(location);
    }
 
    @Override
    public long getItemId(int position) 
    {
        // Ids are just positions and change after filtering.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
    	// Created on the first getView call and reused after that.
    	if (inflater == null)
		{
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
    	
        // A recycled row keeps its inflated layout; the text set below overwrites what it showed
        // before.
        if (convertView == null)
        {
			convertView = inflater.inflate(R.layout.riwayat_mutasi_item_rekapitem, null);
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
        
        // The price is read once here and reused for the M2M check below.
        String hargaVal = m.getPrice();
        String hargaTokoVal = m.getStorePrice();
        String saldoVal = m.getBalance();

        // any status code other than success or pending counts as failed
        String statusText = "GAGAL";
        // equals is called on the status code, so it must be non-null; "000" yields SUKSES, "001"
        // to "003" yield PENDING, anything else keeps GAGAL.
        if(m.getStatusCode().equals("000")) statusText = "SUKSES";
        if(m.getStatusCode().equals("001") || m.getStatusCode().equals("002") || m.getStatusCode().equals("003")) statusText = "PENDING";

        // Only a code of exactly three characters adds the status word: product "X" with "000"
        // shows "X SUKSES", with "0000" just "X".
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

		// A minus sign in the price of an M2M row switches the id field to the destination number;
		// otherwise it shows the sender phone.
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
		// The transaction number fills both data_01 and no_trans.
		data01.setText(m.getTransactionNo());
		statusCode.setText(m.getStatusCode());
		serialNumber.setText(m.getSerialNumber());
		jmlBln.setText(m.getMonthCount());
		// This getter returns the billing period, shown in periode_tagihan; getStatusDescription2
		// supplies the status description.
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
