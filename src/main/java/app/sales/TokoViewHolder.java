/*
 * Fills one store card from the nineteen values of a Toko and wires its tap to
 * StoreVisitFragment.handleTokoSelect. Each bind looks up the views, sets the texts, switches
 * paired badge views by status code and shows a bill label only for a positive amount. A tap first
 * stores statusJawab = false in the DataMisi preferences and then forwards eighteen of the values
 * to the fragment; data_tipe_kategori is the only one not forwarded.
 */
package app.sales;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sales.transaction.StoreVisitFragment;
import app.util2.MerchantHelper;
import lpi.myboss.R;

class TokoViewHolder extends RecyclerView.ViewHolder {
    private View view;
    private Context context;
    /**
     * Holds the StoreVisitFragment passed in as controller; taps call its handleTokoSelect.
     */
    private StoreVisitFragment adapter;

    public TokoViewHolder(StoreVisitFragment controller, View v, Context ctx) {
        super(v);
        this.view = v;
        this.context = ctx;
        this.adapter = controller;
    }

    /**
     * Parameters arrive in TokoAdapter's order, so data_product_type carries Toko.code and
     * s_detail_1 carries waktu.
     */
    public void bindToko(String data_id, String data_tipe_kategori, String data_kategori_id, String data_kategori_name, String data_detail
            , String data_nominal, String data_amount, String data_product_name, String data_status, String data_product_code
            , String data_product_type, String data_note, String data_timestamp, String data_total, String s_status_trx_go
            , String s_status_trx_ppob, String s_data_total_tagihan, String s_detail_1, String extra) {
        // Views are looked up on every bind instead of being cached in the holder.
        RelativeLayout dataToko = (RelativeLayout) view.findViewById(R.id.data_toko);
        TextView text_tipe_kategori = (TextView) view.findViewById(R.id.text_tipe_kategori);
        TextView text_nama_kategori = (TextView) view.findViewById(R.id.text_nama_kategori);
        TextView text_1 = (TextView) view.findViewById(R.id.text_1);
        TextView text_2 = (TextView) view.findViewById(R.id.text_2);
        TextView text_3a = (TextView) view.findViewById(R.id.text_3a);
        TextView text_3b = (TextView) view.findViewById(R.id.text_3b);
        TextView text_waktu = (TextView) view.findViewById(R.id.text_waktu);
        TextView text_status_trx_go_a = (TextView) view.findViewById(R.id.text_status_trx_go_a);
        TextView text_status_trx_go_b = (TextView) view.findViewById(R.id.text_status_trx_go_b);
        TextView text_status_trx_ppob_a = (TextView) view.findViewById(R.id.text_status_trx_ppob_a);
        TextView text_status_trx_ppob_b = (TextView) view.findViewById(R.id.text_status_trx_ppob_b);
        TextView text_total_tagihan = (TextView) view.findViewById(R.id.text_total_tagihan);


        text_tipe_kategori.setText(data_tipe_kategori);
        text_nama_kategori.setText(data_kategori_name);
        text_1.setText(data_detail);
        text_1.setText(data_nominal);
        text_2.setText(data_amount);
        // The total value is what the text_waktu view shows.
        text_waktu.setText(data_total);
        Log.d("STTRX", "s_status_trx_go holderview " + s_status_trx_go);
        Log.d("STTRX", "s_status_trx_ppob holderview " + s_status_trx_ppob);

        // Exactly "1" shows badge a and hides b. "0", any other string, and a null caught as an
        // exception all show b instead, so exactly one badge of the pair is visible.
        try {
            if (s_status_trx_go.equals("0")) {
                text_status_trx_go_a.setVisibility(View.GONE);
                text_status_trx_go_b.setVisibility(View.VISIBLE);
            } else if (s_status_trx_go.equals("1")) {
                text_status_trx_go_a.setVisibility(View.VISIBLE);
                text_status_trx_go_b.setVisibility(View.GONE);
            } else {
                text_status_trx_go_a.setVisibility(View.GONE);
                text_status_trx_go_b.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            text_status_trx_go_a.setVisibility(View.GONE);
            text_status_trx_go_b.setVisibility(View.VISIBLE);
        }

        // Same rule, applied to the ppob badge pair.
        try {
            if (s_status_trx_ppob.equals("0")) {
                text_status_trx_ppob_a.setVisibility(View.GONE);
                text_status_trx_ppob_b.setVisibility(View.VISIBLE);
            } else if (s_status_trx_ppob.equals("1")) {
                text_status_trx_ppob_a.setVisibility(View.VISIBLE);
                text_status_trx_ppob_b.setVisibility(View.GONE);
            } else {
                text_status_trx_ppob_a.setVisibility(View.GONE);
                text_status_trx_ppob_b.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            text_status_trx_ppob_a.setVisibility(View.GONE);
            text_status_trx_ppob_b.setVisibility(View.VISIBLE);
        }


        try {
            // Integer.parseInt rejects null, blanks, decimals such as "1500.50" and values beyond
            // int range, and any such failure, or one from formatRupiah, hides the label. For
            // "250000" the label reads "LK : " plus formatRupiah's output; "0" or "-5" hides it.
            int v_data_total_tagihan = Integer.parseInt(s_data_total_tagihan);
            String vs_data_total_tagihan = MerchantHelper.formatRupiah(s_data_total_tagihan);
            if (v_data_total_tagihan <= 0) {
                Log.d("LKCP", " data_total_tagihan <= 0 " + v_data_total_tagihan);
                text_total_tagihan.setVisibility(View.GONE);
            } else {
                Log.d("LKCP", " data_total_tagihan > 0 " + v_data_total_tagihan);
                text_total_tagihan.setVisibility(View.VISIBLE);
                text_total_tagihan.setText("LK : " + vs_data_total_tagihan);
            }
        } catch (Exception e) {
            Log.d("LKCP", " data_total_tagihan err ");
            text_total_tagihan.setVisibility(View.GONE);

        }


        // Only the exact string "SELESAI" uses text_3a; anything else, including "selesai", uses
        // text_3b. A null status throws here, outside any try.
        if (data_status.equals("SELESAI")) {
            text_3b.setVisibility(View.GONE);
            text_3a.setVisibility(View.VISIBLE);
            text_3a.setText(data_status);
        } else {
            text_3a.setVisibility(View.GONE);
            text_3b.setVisibility(View.VISIBLE);
            text_3b.setText(data_status);
        }

        // Replacing the listener on each bind keeps the tap tied to this bind's values.
        dataToko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // commit() writes synchronously, so "statusJawab" is
                    // already false before handleTokoSelect runs.
                    SharedPreferences pref = context.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("statusJawab",false);
                    editor.commit();
                }catch (Exception e){
                    // If the preference write fails, the error is logged and the tap still goes on
                    // to handleTokoSelect. The return below is reached only if logging itself
                    // throws.
                    try {
                        Log.d("STATUSJWB","ERR");
                    }catch (Exception e1){
                        e1.printStackTrace();
                        return;
                    }
                }
                // Any exception from the fragment is printed and swallowed, so a tap never crashes
                // the list.
                try {
                    // Argument order must match handleTokoSelect's parameters; it follows
                    // bindToko's order without data_tipe_kategori.
                    adapter.handleTokoSelect(
                            data_id,
                            data_kategori_id,
                            data_kategori_name,
                            data_detail,
                            data_nominal,
                            data_amount,
                            data_product_name,
                            data_status,
                            data_product_code,
                            data_product_type,
                            data_note,
                            data_timestamp,
                            data_total,
                            s_status_trx_go,
                            s_status_trx_ppob,
                            s_data_total_tagihan,
                            s_detail_1,
                            extra);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        });

    }

}
