/*
 * Shows a merchant's mutation history for a chosen date range in a ListView and opens a detail
 * screen for a tapped row. Tapping the date field empties the list, opens a range picker, writes
 * the picked range into dateRange and calls loadHistory. loadHistory posts the merchant
 * credentials and that range through a Volley queue and fills items from the JSON "message" array.
 * A modal loading dialog is shown before each request and dismissed on every response path. The
 * picker callback, the response listener and the visibility handler all read or reset the shared
 * items list, adapter and dateRange.
 */
package app.riwayat;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.history.HistoryAdapter;
import app.history.HistoryItem;
import app.util2.MerchantHelper;

import lpi.myboss.R;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiPlsDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetailBpjs;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTokenListrikDetail;
import lpi.myboss.Riwayat.Transaksi.M2M.RiwayatM2MDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    private View rootview;
    HistoryAdapter adapter;
    EditText dateInput;

    /**
     * Rows of the current result. loadHistory only appends to this list; it is emptied by the
     * date-field click and by setUserVisibleHint, so a new range starts from an empty list.
     */
    List<HistoryItem> items = new ArrayList<>();
    ListView historyList;
    String customerNo;
    Dialog loadingDialog;
    /**
     * Holds "dd/MM/yyyy - dd/MM/yyyy" and is sent as rangeTanggal. Only the picker callback
     * assigns it; setDefaultDateRange changes the visible text but not this field.
     */
    String dateRange;

    String url;
    /**
     * Created on the first loadHistory call and reused after that. onDestroy stops it and sets it
     * back to null.
     */
    private RequestQueue queue;
    
    /**
     * Set to true when the visibility hint arrives before the view exists, and to false when the
     * view is there.
     */
    private boolean needsRefresh = false;

    /**
     * Puts today's date on both sides of the separator, so the field reads as a one-day range in
     * the same format the picker callback produces.
     */
    private void setDefaultDateRange() {
        String defaultStartDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String defaultEndDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        dateInput.setText(defaultStartDate + " - " + defaultEndDate);
    }

    private void loadHistory() {
        showLoading();
        // The endpoint is resolved again on every load, so a base URL that changes between loads
        // is picked up.
        url = MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.mutationRangeUrl);
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }

        // Request body fields. Each value comes from stored merchant data or the device id, and
        // only rangeTanggal changes between loads.
        HashMap<String,String> map = new HashMap<>();
        map.put("custNo",MerchantHelper.getMerchantData(getActivity(),"idm"));
        map.put("custNoHp",MerchantHelper.getMerchantData(getActivity(),"nh"));
        map.put("custImei",MerchantHelper.getMerchantData(getActivity(),"imei"));
        map.put("guid",MerchantHelper.getUniqueId(getActivity(),"-"));
        map.put("custPin",MerchantHelper.getMerchantData(getActivity(),"pn"));
        // Takes the range last set by the picker. loadHistory is only called from the picker
        // callback, so this field is filled before the request is built.
        map.put("rangeTanggal", dateRange);
        Log.d("USERMUTASI",customerNo+dateRange);

        // The map becomes the JSON body. The success listener, the error listener and the header
        // override are all attached to this one request.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(map),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // The array is parsed only when status is exactly "OK". Any other status gives
                    // a generic failure toast.
                    if ( status.equals("OK") ){
                        dismissLoading();
                        JSONArray message = response.getJSONArray("message");
                        // An empty array means the server found no rows for the range. The user
                        // sees a toast that names the range, and the list is left unchanged.
                        if (message.length()!=0) {
                            for (int n = 0; n < message.length(); n++) {
                                // Each entry has its own try, so an entry missing any key
                                // (getString throws) is skipped with a stack trace while the
                                // remaining entries are still added.
                                try {
                                    JSONObject object = message.getJSONObject(n);
                                    HistoryItem item =new HistoryItem();
                                    item.setReference(object.getString("no_trans"));
                                    item.setType(object.getString("tipe"));
                                    item.setPrice(object.getString("harga"));
                                    item.setBalance(object.getString("saldo_akhir"));
                                    item.setTransactionNo(object.getString("data_01"));
                                    item.setStatusCode(object.getString("status_code"));
                                    item.setSerialNumber(object.getString("serial_number"));
                                    item.setSenderPhone(object.getString("no_pelanggan"));
                                    item.setMonthCount(object.getString("jumlah_bulan"));
                                    item.setBillingPeriod(object.getString("periode_tagihan"));
                                    item.setAdminFee(object.getString("admin"));
                                    item.setTotalPayment(object.getString("total_bayar"));
                                    item.setCustomerNo(object.getString("cust_no_pengirim"));
                                    item.setProduct(object.getString("nama_product"));
                                    item.setDate(object.getString("custom_tanggal"));
                                    item.setStatusDescription(object.getString("status_description"));
                                    item.setTraceCode(object.getString("trace_code"));
                                    item.setCustomerName(object.getString("nama_pelanggan"));
                                    item.setProviderName(object.getString("nama_provider"));
                                    item.setProductType(object.getString("tipe_product"));
                                    item.setDenomination(object.getString("denom"));
                                    item.setPowerTariff(object.getString("tarif_daya"));
                                    item.setSenderName(object.getString("cust_nama_pengirim"));
                                    item.setDestinationNo(object.getString("no_penerima"));
                                    item.setReceiverName(object.getString("cust_nama_penerima"));

                                    items.add(item);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A new adapter is built over the same items list after every
                            // successful load, so the ListView shows only what has been collected
                            // since the last clear.
                            adapter = new HistoryAdapter(getActivity(),items);
                            historyList.setAdapter(adapter);
                        } else {
                            dismissLoading();
                            Toast.makeText(getActivity(),"Tidak ada data mutasi pada tanggal " + HistoryFragment.this.dateRange,Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dismissLoading();
                        Toast.makeText(getActivity(),"Gagal request Data.",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoading();
                }


                        }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed first so that no error path leaves the non-cancelable
                // dialog on screen.
                dismissLoading();
                Log.d("error nih ", error.toString());
                // A null networkResponse means no HTTP reply arrived. Only a NoConnectionError
                // shows a toast; timeouts and server errors are logged and closed silently.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
                        }
        }){

            // Adds the merchant's stored "tn" value as a custom header on this request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                return headers;
            }
        };
        // Caching is turned off, so choosing the same range again fetches fresh data from the
        // server.
        request.setShouldCache(false);
        queue.add(request);
    }
    /**
     * Catches any exception, such as a null loadingDialog before the first showLoading or a dialog
     * whose window is already gone.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        }catch (Exception e){
        }
    }
    private void showLoading(){
        // Builds a new dialog on every call and replaces the earlier reference, so only the latest
        // dialog can be dismissed from here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.start_loading,null);
        loadingDialog = new Dialog(getActivity(),R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        // The user cannot close it with back or an outside touch, so the dialog stays up until a
        // response or error listener calls dismissLoading.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.riwayat_fragment_mutasi, container, false);

        dateInput = rootview.findViewById(R.id.editText2);
        // Uses the framework list id, so the inflated layout must hold a ListView with
        // android.R.id.list.
        historyList = (ListView) rootview.findViewById(android.R.id.list);

        setDefaultDateRange();
        customerNo = MerchantHelper.getMerchantData(getActivity(),"idm");
        // Reads every value from TextViews inside the tapped row's view, not from items. The
        // detail screens therefore get exactly what the row shows.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // tracecode and trace_code read the same view. Different branches below use one or
                // the other.
                String tracecode = ((TextView) view.findViewById(R.id.trace_code)).getText().toString();
                String harga = ((TextView) view.findViewById(R.id.harga)).getText().toString();
                String saldo_akhir = ((TextView) view.findViewById(R.id.saldo)).getText().toString();
                String nama_produk = ((TextView) view.findViewById(R.id.product)).getText().toString();
                String id_pelanggan = ((TextView) view.findViewById(R.id.id_pelanggan)).getText().toString();
                String hp_pengirim = ((TextView) view.findViewById(R.id.hp_pengirim)).getText().toString();
                String no_trans = ((TextView) view.findViewById(R.id.no_trans)).getText().toString();
                String tanggal = ((TextView) view.findViewById(R.id.tanggal)).getText().toString();
                String  cust_no = ((TextView) view.findViewById(R.id.cust_no)).getText().toString();
                String  tipe = ((TextView) view.findViewById(R.id.tipe)).getText().toString();
                String  data_01 = ((TextView) view.findViewById(R.id.data_01)).getText().toString();
                String  tanggal_trans = ((TextView) view.findViewById(R.id.tanggal_trans)).getText().toString();
                String  product_id = ((TextView) view.findViewById(R.id.product_id)).getText().toString();
                String  status_code = ((TextView) view.findViewById(R.id.status_code)).getText().toString();
                String  serial_number = ((TextView) view.findViewById(R.id.serial_number)).getText().toString();
                String  jumlah_bulan = ((TextView) view.findViewById(R.id.jumlah_bulan)).getText().toString();
                String  periode_tagihan = ((TextView) view.findViewById(R.id.periode_tagihan)).getText().toString();
                String  admin = ((TextView) view.findViewById(R.id.admin)).getText().toString();
                String  total_bayar = ((TextView) view.findViewById(R.id.total_bayar)).getText().toString();
                String  cust_no_pengirim = ((TextView) view.findViewById(R.id.cust_no_pengirim)).getText().toString();
                String  status_description = ((TextView) view.findViewById(R.id.status_description)).getText().toString();
                String  trace_code = ((TextView) view.findViewById(R.id.trace_code)).getText().toString();
                String  nama_pelanggan = ((TextView) view.findViewById(R.id.nama_pelanggan)).getText().toString();
                String  nama_provider = ((TextView) view.findViewById(R.id.nama_provider)).getText().toString();
                String  tipe_product = ((TextView) view.findViewById(R.id.tipe_product)).getText().toString();
                String  denom = ((TextView) view.findViewById(R.id.denom)).getText().toString();
                String  tarif_daya = ((TextView) view.findViewById(R.id.tarif_daya)).getText().toString();
                String  nm_pengirim = ((TextView) view.findViewById(R.id.nm_pengirim)).getText().toString();
                String  hp_penerima = ((TextView) view.findViewById(R.id.hp_penerima)).getText().toString();
                String  nm_penerima = ((TextView) view.findViewById(R.id.nm_penerima)).getText().toString();
                Log.d("M2M_Mutasi",tanggal+tipe_product);

                // The product name "M2M" is checked before the product type, so M2M rows open the
                // M2M detail whatever their type.
                if (nama_produk.equals("M2M")){
                    Intent intent = new Intent(getActivity(), RiwayatM2MDetail.class);
                    intent.putExtra("tanggal",tanggal);
                    intent.putExtra("nominal",harga);
                    intent.putExtra("hp_pengirim",hp_pengirim);
                    intent.putExtra("nm_pengirim",nm_pengirim);
                    intent.putExtra("hp_penerima",hp_penerima);
                    intent.putExtra("nm_penerima",nm_penerima);
                    intent.putExtra("copy","mutasi");
                    startActivityForResult( intent,100);
                }else {
                    // Pulsa rows send denom under the "harga" key. Rows whose type is not pulsa,
                    // tagihan or pulsa_listrik open nothing.
                    if (tipe_product.equals("pulsa")) {
                        Intent intent = new Intent(getActivity(), MutasiPlsDetail.class);
                        intent.putExtra("tracecode", tracecode);
                        intent.putExtra("harga", denom);
                        intent.putExtra("id_pelanggan", id_pelanggan);
                        intent.putExtra("tanggal", tanggal);
                        intent.putExtra("status_description", status_description);
                        intent.putExtra("status_code", status_code);
                        intent.putExtra("serial_number", serial_number);
                        intent.putExtra("display_product", nama_produk);
                        startActivityForResult(intent, 100);
                    } else if (tipe_product.equals("tagihan")) {
                        // BPJS bills and other bills send the same extras to different activities.
                        // s_tagihan_pelanggan carries total_bayar and s_total_bayar carries harga.
                        if (nama_produk.equals("ASRBPJSKES")) {
                            Log.d("PNameMutasi", "nama " + nama_produk);
                            Intent intent = new Intent(getActivity(), MutasiTagihanDetailBpjs.class);
                            intent.putExtra("tracecode", tracecode);
                            intent.putExtra("display_product", nama_produk);
                            intent.putExtra("s_tanggal", tanggal);
                            intent.putExtra("s_accnumber1", id_pelanggan);
                            intent.putExtra("s_nama_pelanggan", nama_pelanggan);
                            intent.putExtra("s_periode_tagihan", periode_tagihan);
                            intent.putExtra("s_tagihan_pelanggan", total_bayar);
                            intent.putExtra("s_admin_pelanggan", admin);
                            intent.putExtra("s_total_bayar", harga);
                            intent.putExtra("s_status", status_description);
                            intent.putExtra("s_statuscode", status_code);
                            intent.putExtra("tarif_daya", tarif_daya);
                            startActivityForResult(intent, 100);
                        } else {
                            Log.d("PNameMutasi", "nama " + nama_produk);
                            Intent intent = new Intent(getActivity(), MutasiTagihanDetail.class);
                            intent.putExtra("tracecode", tracecode);
                            intent.putExtra("display_product", nama_produk);
                            intent.putExtra("s_tanggal", tanggal);
                            intent.putExtra("s_accnumber1", id_pelanggan);
                            intent.putExtra("s_nama_pelanggan", nama_pelanggan);
                            intent.putExtra("s_periode_tagihan", periode_tagihan);
                            intent.putExtra("s_tagihan_pelanggan", total_bayar);
                            intent.putExtra("s_admin_pelanggan", admin);
                            intent.putExtra("s_total_bayar", harga);
                            intent.putExtra("s_status", status_description);
                            intent.putExtra("s_statuscode", status_code);
                            intent.putExtra("tarif_daya", tarif_daya);
                            startActivityForResult(intent, 100);
                        }
                    } else if (tipe_product.equals("pulsa_listrik")) {
                        // Token rows send the same extra keys as pulsa rows, with denom again
                        // under "harga", but open the token-detail activity.
                        Log.d("TestPrint", tracecode +
                                "-" + serial_number +
                                "-" + tanggal +
                                "-" + id_pelanggan +
                                "-" + denom +
                                "-" + status_description +
                                "-" + status_code +
                                "-" + nama_produk);
                        Intent intent = new Intent(getActivity(), MutasiTokenListrikDetail.class);
                        intent.putExtra("tracecode", tracecode);
                        intent.putExtra("harga", denom);
                        intent.putExtra("id_pelanggan", id_pelanggan);
                        intent.putExtra("tanggal", tanggal);
                        intent.putExtra("status_description", status_description);
                        intent.putExtra("status_code", status_code);
                        intent.putExtra("serial_number", serial_number);
                        intent.putExtra("display_product", nama_produk);
                        startActivityForResult(intent, 100);
                    }
                }

            }
        });
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old rows are cleared before the picker opens, so they are gone even if the
                // picker is cancelled. adapter stays null until the first successful load.
                if(adapter != null) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                SmoothDateRangePickerFragment.newInstance(new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment picker, int startY, int startM, int startD, int endY, int endM, int endD) {
                        // The picker gives zero-based months, so one is added, and days or months
                        // below 10 get a leading zero. For example, day 5 becomes "05", month
                        // index 8 becomes "09" and month index 10 becomes "11".
                        dateRange = ((startD < 10) ? ("0" + startD) : startD) + "/" +
                                ((startM + 1 < 10) ? ("0" + (startM + 1)) : (startM + 1)) + "/" +
                                startY + " - " +
                                ((endD < 10) ? ("0" + endD) : endD) + "/" +
                                ((endM + 1 < 10) ? ("0" + (endM + 1)) : (endM + 1)) + "/" +
                                endY;
                        dateInput.setText(dateRange);
                        // Runs after dateRange is assigned, because loadHistory reads that field
                        // into the request.
                        loadHistory();
                    }
                }).show(HistoryFragment.this.getActivity().getFragmentManager(), "Pilih Tanggal");
            }
        });
        return rootview;
    }
    @Override
    public void onDestroy() {
        // Stops the Volley dispatchers and drops the reference, so any later loadHistory call
        // would build a new queue.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (getView() == null) {
            needsRefresh = true;
        } else {
            needsRefresh = false;
            setDefaultDateRange();
            if(adapter != null) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
