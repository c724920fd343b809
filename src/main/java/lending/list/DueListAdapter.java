/*
 * Binds a list of DueItem records to rows of a list view, one inflated row layout per item.
 * getView copies fifteen getters into fifteen text views and passes the amount fields through
 * MerchantHelper.formatRupiah. It picks the heading label from the item's category. The adapter
 * shares the caller's list object, so changes to that list show up after the next refresh.
 */
package lending.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.util2.MerchantHelper;
import lpi.myboss.R;

public class DueListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<DueItem > items;
    private List<DueItem > allItems;

    /**
     * items and allItems both point to the caller's list object. No copy is made, so the caller's
     * later edits and the adapter's reads go to the same list.
     */
    public DueListAdapter(Activity activity, List<DueItem> items) {
        this.activity = activity;
        this.items = items;
        this.allItems = items;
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
        // The position serves as the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity once, on the first row, and reused for every
        // later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused without inflating again. Because every text view below is set
        // on each call, no stale text survives from the row's previous item.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.landinggrosir_item, null);

        TextView tanggal_jatuh_tempo = (TextView) convertView
                .findViewById(R.id.view_item_jatuhtempo);
        TextView nominal_jatuh_tempo = (TextView) convertView
                .findViewById(R.id.item_jatuhtempo);
        TextView nominal_cair = (TextView) convertView
                .findViewById(R.id.item_cair);
        TextView nominal_admin = (TextView) convertView
                .findViewById(R.id.item_admin);
        TextView item_no_trans = (TextView) convertView
                .findViewById(R.id.item_no_trans_lending);
        TextView item_cust_no = (TextView) convertView
                .findViewById(R.id.item_cust_no);
        TextView item_kode_plafon = (TextView) convertView
                .findViewById(R.id.item_kode_plafon);
        TextView item_plafon = (TextView) convertView
                .findViewById(R.id.item_plafon);
        TextView item_total_bayar = (TextView) convertView
                .findViewById(R.id.item_total_bayar);
        TextView item_status_bayar = (TextView) convertView
                .findViewById(R.id.item_status_bayar);
        TextView item_tanggal_trans = (TextView) convertView
                .findViewById(R.id.item_tanggal_trans);
        TextView item_waktu_trans = (TextView) convertView
                .findViewById(R.id.item_waktu_trans);
        TextView item_lending_source = (TextView) convertView
                .findViewById(R.id.item_lending_source);
        TextView item_disbursement = (TextView) convertView
                .findViewById(R.id.item_pinalti);
        TextView item_arr = (TextView) convertView
                .findViewById(R.id.arr_pencairan);


        // Throws IndexOutOfBoundsException if the position is outside the list, which cannot
        // happen while getCount matches the list size.
        DueItem m = items.get(position);

        // The local names do not follow the getters: cair holds the category, admin holds the
        // disbursed amount, jatuhtempo2 holds the admin fee and lending_type holds the total paid.
        // Read the getter on each line to see which value a view shows.
        String jatuhtempo = m.getDueDate();
        String cair = m.getCategory();
        String admin = m.getDisbursed();
        String jatuhtempo2 = m.getAdmin();
        String nourut = m.getTransNo();
        String custno = m.getCustNo();
        String kodeplafon = m.getPlafonCode();
        String plafon = m.getPlafon();
        String lending_type = m.getTotalPaid();
        String statustrans = m.getPaymentStatus();
        String tanggaltrans = m.getTransDate();
        String waktutrans = m.getTransTime();
        String lending_source = m.getLendingSource();
        String disbursement_code = m.getDisbursement();
        String pinalti = m.getPenalty();

        // The label is chosen by an exact, case-sensitive match. A category of "OUTSTANDING" gives
        // "Transaksi", while "Outstanding", "DUE" or an empty string keep "Jatuh Tempo". A null
        // category throws a NullPointerException at the equals call.
        String namecat="Jatuh Tempo";
        if (cair.equals("OUTSTANDING"))
        {
            namecat="Transaksi";
        }

        tanggal_jatuh_tempo.setText(namecat);
        // the category text replaces the due date
        nominal_jatuh_tempo.setText(jatuhtempo);
        nominal_jatuh_tempo.setText(cair);
        // Only the disbursed, admin, plafon and total-paid values go through formatRupiah; the
        // other fields are shown as raw strings.
        nominal_cair.setText(MerchantHelper.formatRupiah(admin));
        nominal_admin.setText(MerchantHelper.formatRupiah(jatuhtempo2));
        item_no_trans.setText(nourut);
        item_cust_no.setText(custno);
        item_kode_plafon.setText(kodeplafon);
        item_plafon.setText(MerchantHelper.formatRupiah(plafon));

        item_total_bayar.setText(MerchantHelper.formatRupiah(lending_type));
        item_status_bayar.setText(statustrans);
        item_tanggal_trans.setText(tanggaltrans);
        item_waktu_trans.setText(waktutrans);
        item_lending_source.setText(lending_source);
        // The disbursement code goes into the arr_pencairan view, and the penalty goes into the
        // item_pinalti view, which is held in the local named item_disbursement.
        item_arr.setText(disbursement_code);
        item_disbursement.setText(pinalti);

        return convertView;
    }



}
