/*
 * Shows a merchant's mission history in one ListView. The history is fetched from a server with
 * Volley and drawn by one of three adapters, chosen by the mission type the server reports. The
 * view's creation sends a default request, and swipe refresh repeats it until the submit button is
 * pressed. After that, refreshes and submits use the filtered endpoint with the date, status,
 * mission type and phone values held in the s_ string fields. Each response refills the
 * mission-type spinner, records the returned type in s_tipe_misi_result and fills the list for
 * that type. Tapping a row copies its TextViews into extras and opens one of three detail
 * activities, chosen by the same recorded type.
 */
package app.misi.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import app.mission.MissionHistoryAdapter;
import app.mission.MissionHistoryItem;
import app.mission.MissionPksAdapter;
import app.mission.MissionPksItem;
import app.util2.MerchantHelper;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Opr.Pks.Dsp.PksDspHistory;
import lpi.myboss.Reward.MisiFoto.Dsp.DspHistoryDetail;
import lpi.myboss.Reward.MisiFoto.RewardHistoryDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

public class MisiHistoryFragment extends Fragment{
    /**
     * Assigned this fragment in onStart. Because it is static, it outlives any one view and holds
     * whichever instance of the class started most recently.
     */
    private static MisiHistoryFragment instance = null;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    TextView tvInfo;
    EditText editTanggal;
    EditText editNoHp;
    Spinner spinnerParams;

    RadioButton rbSemua;
    RadioButton rbProsess;
    RadioButton rbApprove;
    RadioButton rbReject;

    Button btnSubmitParams;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter;

    FragmentActivity act;
    /**
     * localStore is opened in onCreateView. db is the readable database that getDataSaldo queries.
     */
    private DataSyncHelper localStore;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    /**
     * A single cursor field is reused by getDataSaldo, which closes it in a finally block after
     * each query.
     */
    Cursor c;
    private RequestQueue requestQueue;

    View myView;
    TextView tvSaldoToko;
    /**
     * Profile and balance strings filled by onCreateView and getDataSaldo. Of these, only s_blc
     * feeds a view, as the balance text in tvSaldoToko; the rest are only stored.
     */
    String s_nama_lengkap;
    String s_no_hp;
    String s_tipe_outlet;
    String s_nama_toko;
    String s_alamat_toko;
    String s_saldo;
    String s_custNo;
    String s_nm;
    String s_nh;
    String s_blc;
    /**
     * One adapter per mission type. Each stays null until a response with rows of that type
     * arrives, and the null checks before every clear depend on that.
     */
    RewardMissionAdapter adapter;
    MissionPksAdapter adapterPks;
    MissionHistoryAdapter adapterPhoto;
    /**
     * The fragment owns each list and hands it to a new adapter after every non-empty response.
     * Clearing the list and calling notifyDataSetChanged on the current adapter therefore empties
     * the screen without building a new adapter. Rows are appended in the order the server sends
     * them.
     */
    List<MissionItem> missionItems = new ArrayList<MissionItem>();
    List<MissionPksItem> missionPksItems = new ArrayList<MissionPksItem>();
    List<MissionHistoryItem> missionHistoryItems = new ArrayList<MissionHistoryItem>();

    /**
     * Request date range in yyyy-MM-dd. prosesGetData, prosesGetDataRange and the range picker
     * overwrite it. The fixed starting value is what the default request from onCreateView sends
     * before any date is chosen.
     */
    String s_tanggal_awal ="2021-12-12";
    String s_tanggal_akhir ="2021-12-12";
    /**
     * Status filter sent under the key "status". It starts as "0", matching the cbProses button
     * that onCreateView checks. The radio buttons later set "SEMUA", "0", "1" or "2".
     */
    String s_status ="0";
    /**
     * Mission type chosen in the spinner and sent under "tipeMisi". It starts as the text "NULL",
     * and the spinner's selection listener replaces it whenever a selection is made.
     */
    String s_tipeMisi ="NULL";
    /**
     * Sent as "0" until prosesGetData or prosesGetDataRange sets it to "1". Nothing sets it back,
     * so any later default request also sends "1".
     */
    String s_isFilter ="0";
    /**
     * Type reported by the last OK response. The row click listener uses it, not the spinner, to
     * decide which TextViews to read and which activity to open.
     */
    String s_tipe_misi_result = "NULL";
    /**
     * Phone number filter sent under "custNoMerchant". The spinner listener resets it to the text
     * "NULL" for every type except PKS_DISPLAY. The submit button then overwrites it with whatever
     * editNoHp holds, which is an empty string when that field is hidden and cleared.
     */
    String s_cust_no_merchant ="NULL";
    /**
     * True until the submit button is pressed. While it is true, swipe refresh calls the default
     * endpoint; afterwards it calls the filtered one. Nothing here sets it back to true.
     */
    boolean isLoadDefault = true;
    public MisiHistoryFragment(){

    }

    /**
     * Sends the filtered history request and rebuilds the list from the answer. It first hides the
     * list, shows "Proses.." and empties any list that already has an adapter, so old rows vanish
     * while the request is in flight. The POST body is the seven filter values as one JSON object.
     * The listener below handles the answer on the main thread; the error listener handles
     * failures.
     */
    private void prosesGetDataRangeWithFilter(){

        listView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText("Proses..");

        if (adapter!=null){
            missionItems.clear();
            adapter.notifyDataSetChanged();
        }
        if (adapterPks!=null){
            missionPksItems.clear();
            adapterPks.notifyDataSetChanged();
        }
        if (adapterPhoto != null){
            missionHistoryItems.clear();
            adapterPhoto.notifyDataSetChanged();
        }
        // One RequestQueue is made on first use and reused until the fragment is destroyed.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        RequestQueue queue = requestQueue;

        // Keys are the server's field names. Every value is a string, including the literal "NULL"
        // when no type or phone filter has been set.
        Map<String, String> postData = new HashMap<String, String>();

        // The customer number is read from MerchantHelper on each call rather than taken from
        // s_custNo.
        postData.put("custNo", MerchantHelper.getMerchantData(getActivity(),"idm"));
        postData.put("tanggalAwal", s_tanggal_awal);
        postData.put("tanggalAkhir", s_tanggal_akhir);
        postData.put("status", s_status);
        postData.put("tipeMisi", s_tipeMisi);
        postData.put("custNoMerchant", s_cust_no_merchant);
        postData.put("isFilter", s_isFilter);

        // The endpoint is misiHistoryUrl passed through MerchantHelper.replaceBaseUrl.
        // prosesGetDataDefault uses the same URL with "/default" appended.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getActivity(),MerchantHelper.misiHistoryUrl),
                new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the pull-to-refresh spinner first. Any exception here is ignored
                        // so that parsing still runs.
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                        }catch (Exception e){

                        }
                        try {
                            // Expected shape: a top-level "status". When it is "OK", "message" is
                            // an object holding "nameFilter" and "dataHistory"; otherwise
                            // "message" is plain text shown in tvInfo. A missing key throws
                            // JSONException, which is caught at the end and leaves the list hidden
                            // with "Proses.." showing.
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONObject message = response.getJSONObject("message");
                                // nameFilter arrives as a string whose content is a JSON array. It
                                // is read with getString and parsed a second time below.
                                String xParams = message.getString("nameFilter");

                                JSONObject resultHistory = message.getJSONObject("dataHistory");

                                ArrayList <String> paramsData = new ArrayList<>();
                                try{
                                    // Each entry becomes one spinner item, in server order; for
                                    // example the text ["A","B"] gives A then B. A malformed array
                                    // only skips the spinner update, and the history below is
                                    // still processed.
                                    JSONArray jsonArray = new JSONArray(xParams);
                                    String tempData;

                                    for(int i = 0; i < jsonArray.length(); i++) {
                                        tempData = (String) jsonArray.get(i);
                                        paramsData.add(tempData);
                                    }
                                    ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, paramsData);
                                    // A new adapter makes the Spinner select its first item on the
                                    // next layout, which fires the selection listener and rewrites
                                    // s_tipeMisi. The setSelection call below then moves the
                                    // spinner to the type the server returned.
                                    spinnerParams.setAdapter(adp2);
                                }catch(JSONException je){
                                    je.printStackTrace();
                                }

                                String statusHistory = resultHistory.getString("status");
                                String textHistory =resultHistory.getString("text");

                                // The inner status decides between drawing rows and showing the
                                // server's "text" in tvInfo. Only three type values are handled.
                                // Any other tipeMisi leaves the list hidden with "Proses.." still
                                // showing.
                                if (statusHistory.equals("OK")){
                                    String tipeMisiHistory =resultHistory.getString("tipeMisi");
                                    // Stored before any rows are built, because the row click
                                    // listener relies on it to match the adapter now on listView.
                                    s_tipe_misi_result =tipeMisiHistory;

                                    try {

                                        // getPosition returns -1 when the returned type is not
                                        // among the spinner items. Any exception from the cast or
                                        // the selection is swallowed, so rows are still drawn.
                                        spinnerParams.setSelection(((ArrayAdapter<String>)spinnerParams.getAdapter()).getPosition(s_tipe_misi_result));
                                    }catch (Exception e){

                                    }


                                    // Both type names fill missionItems through
                                    // RewardMissionAdapter, and the row click handler treats them
                                    // alike.
                                    if (tipeMisiHistory.equals("CUCI_3WH") || tipeMisiHistory.equals("DISPLAY_PROGRAM_V1")){
                                        JSONArray dataHistory = resultHistory.getJSONArray("data");

                                        // With zero rows the list stays hidden and tvInfo keeps
                                        // "Proses..". The else branch only empties an adapter left
                                        // over from an earlier response.
                                        if (dataHistory.length() != 0) {

                                            for (int i = 0; i < dataHistory.length(); i++) {
                                                try {
                                                    // Visibility is switched inside the loop. It
                                                    // therefore flips on the first row even if that row
                                                    // then fails to parse.
                                                    listView.setVisibility(View.VISIBLE);
                                                    tvInfo.setVisibility(View.GONE);

                                                    // Each row is parsed in its own try block. A row
                                                    // missing any required key throws JSONException and
                                                    // is skipped, while later rows are still added.
                                                    JSONObject obj = dataHistory.getJSONObject(i);

                                                    String id_program = obj.getString("id_program");
                                                    String product = obj.getString("product");
                                                    String total_week_periode = obj.getString("total_week_periode");
                                                    String description = obj.getString("description");
                                                    String img_banner = obj.getString("img_banner");
                                                    String id_trx_mst = obj.getString("id_trx_mst");
                                                    String cust_no = obj.getString("cust_no");
                                                    String id_trx_det = obj.getString("id_trx_det");
                                                    String trans_date = obj.getString("trans_date");
                                                    String trans_time = obj.getString("trans_time");
                                                    String image_evidence = obj.getString("image_evidence");
                                                    String status_misi = obj.getString("status");
                                                    String s_percent = "";
                                                    // progress_multi_apprv is optional. A value such as
                                                    // "2/3" is appended to the status, so status "X"
                                                    // shows as "X (2/3)". The values "0" and "null" add
                                                    // nothing; getString returns a JSON null as the text
                                                    // "null". A missing key also leaves the suffix
                                                    // empty.
                                                    try {
                                                        String progress = obj.getString("progress_multi_apprv");
                                                        s_percent = " (" + progress + ")";
                                                        if (progress.equals("null") || progress.equals("0")){
                                                            s_percent = "";
                                                        }
                                                    }catch (Exception e){
                                                        Log.d("HUP","Data progress_multi_apprv");

                                                    }
                                                    String week_no = obj.getString("week_no");
                                                    String keterangan = obj.getString("keterangan");
                                                    // A JSON null keterangan becomes an empty string
                                                    // instead of the text "null".
                                                    if (keterangan.equals("null")) {
                                                        keterangan = "";
                                                    }
                                                    String program_method = obj.getString("program_method");
                                                    // detail_approval is read only when program_method
                                                    // is exactly "MULTI-PRINCIPAL". For any other method
                                                    // the key need not exist, and an empty string is
                                                    // stored.
                                                    String detail_approval = program_method.equals("MULTI-PRINCIPAL") ? obj.getString("detail_approval") : "";

                                                    MissionItem item = new MissionItem();
                                                    item.setIdProgram(id_program);
                                                    item.setItemName(product);
                                                    item.setProgramType(total_week_periode);
                                                    item.setDescription(description);
                                                    item.setIdTrxDet(id_trx_det);

                                                    item.setIdTrxMst(id_trx_mst);
                                                    item.setCustNo(cust_no);
                                                    item.setImgBanner(img_banner);
                                                    item.setTransDate(trans_date);
                                                    item.setTransTime(trans_time);
                                                    item.setImageEvidence(image_evidence);
                                                    // The stored status already includes the progress
                                                    // suffix built above.
                                                    item.setStatus(status_misi+s_percent);
                                                    item.setWeekNo(week_no);

                                                    item.setKeterangan(keterangan);
                                                    item.setProgramMethod(program_method);
                                                    item.setDetailApproval(detail_approval);

                                                    missionItems.add(item);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // A new adapter is built over the same list on every
                                            // non-empty response and replaces whatever adapter
                                            // listView had. onResume checks this field to decide
                                            // whether to reload.
                                            adapter = new RewardMissionAdapter(getActivity(), missionItems);
                                            listView.setAdapter(adapter);
                                        } else {
                                            if (adapter != null) {
                                                Log.d("GOVDATA", "adapter != null");
                                                missionItems.clear();
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                Log.d("GOVDATA", "adapter == null");

                                            }


                                        }
                                    }else if(tipeMisiHistory.equals("PKS_DISPLAY")){
                                        // PKS_DISPLAY rows follow the same pattern: per-row try
                                        // blocks, with visibility switched on the first row.
                                        JSONArray dataHistory = resultHistory.getJSONArray("data");
                                        if (dataHistory.length()!=0) {

                                            for (int i = 0; i < dataHistory.length(); i++) {
                                                try {
                                                    listView.setVisibility(View.VISIBLE);
                                                    tvInfo.setVisibility(View.GONE);

                                                    JSONObject obj = dataHistory.getJSONObject(i);

                                                    String i_pks_no = obj.getString("pks_no");
                                                    String i_tgl_pks = obj.getString("tgl_pks");
                                                    String i_cust_no = obj.getString("cust_no");
                                                    String i_cust_no_hp = obj.getString("cust_no_hp");
                                                    String i_cust_name = obj.getString("cust_name");
                                                    String i_cust_nama_toko = obj.getString("cust_nama_toko");
                                                    // The profile photo URL is MerchantHelper.baseUrlAws
                                                    // followed by cust_foto_profile, then passed through
                                                    // replaceBaseUrl like the request URL.
                                                    String i_url_foto_toko = MerchantHelper.replaceBaseUrl(getActivity(),MerchantHelper.baseUrlAws + obj.getString("cust_foto_profile"));
                                                    String i_status = obj.getString("status");
                                                    String i_desc_appr = obj.getString("desc_appr");

                                                    MissionPksItem item = new MissionPksItem();
                                                    item.setPksNo(i_pks_no);
                                                    item.setPksDate(i_tgl_pks);
                                                    item.setCustNo(i_cust_no);
                                                    item.setCustPhone(i_cust_no_hp);
                                                    item.setCustName(i_cust_name);
                                                    item.setStoreName(i_cust_nama_toko);
                                                    item.setImageUrl(i_url_foto_toko);
                                                    // A null desc_appr, read back as "null", shows the
                                                    // bare status. Otherwise status and description are
                                                    // joined with " : ", so "S" and "D" give "S : D".
                                                    if (i_desc_appr.equals("null")){
                                                        item.setStatus(i_status);

                                                    }else {
                                                        item.setStatus(i_status+" : "+i_desc_appr);

                                                    }
                                                    missionPksItems.add(item);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // adapterPks is rebuilt over missionPksItems by the
                                            // same rule as the other types.
                                            adapterPks = new MissionPksAdapter(getActivity(), missionPksItems);
                                            listView.setAdapter(adapterPks);
                                        } else {
                                            if (adapterPks != null) {
                                                Log.d("GOVDATA", "adapter != null");
                                                missionPksItems.clear();
                                                adapterPks.notifyDataSetChanged();
                                            } else {
                                                Log.d("GOVDATA", "adapter == null");

                                            }


                                        }

                                    }else if(tipeMisiHistory.equals("DISPLAY_PROGRAM")){

                                        // For this type the list is cleared again when the
                                        // response arrives. The request start already cleared it
                                        // if adapterPhoto existed.
                                        try {
                                            if (adapterPhoto != null) {
                                                missionHistoryItems.clear();
                                                adapterPhoto.notifyDataSetChanged();
                                            }
                                        }catch (Exception e){

                                        }
                                        JSONArray dataHistory = resultHistory.getJSONArray("data");
                                        if (dataHistory.length() != 0) {

                                            for (int i = 0; i < dataHistory.length(); i++) {
                                                try {
                                                    listView.setVisibility(View.VISIBLE);
                                                    tvInfo.setVisibility(View.GONE);
                                                    JSONObject obj = dataHistory.getJSONObject(i);
                                                    String i_id_mst_foto = obj.getString("id_mst_foto");
                                                    String i_id_tipedisplay = obj.getString("id_tipedisplay");
                                                    String i_nm_tipedisplay = obj.getString("nm_tipedisplay");
                                                    String i_tgl_foto = obj.getString("tgl_foto");
                                                    String i_url_foto_toko = obj.getString("url_foto");
                                                    String i_total_program = obj.getString("total_program");
                                                    String i_proses = obj.getString("proses");
                                                    String i_approve = obj.getString("approve");
                                                    String i_reject = obj.getString("reject");
                                                    String i_detail_approval = obj.getString("detail_approval");
                                                    // week_no is optional for this type. When the key is
                                                    // missing, getString throws and the catch keeps the
                                                    // text "00000".
                                                    String i_week_no = "00000";
                                                    try {
                                                         i_week_no = obj.getString("week_no");
                                                    }catch (Exception e){

                                                    }

                                                    Log.d("LOG_DATA", "s_detail_approval " + i_detail_approval);
                                                    // Any detail_approval of five characters or fewer is
                                                    // replaced with the text "NULL". For example "[]"
                                                    // and "null" both become "NULL", while longer text
                                                    // is kept as is.
                                                    if (i_detail_approval.length()<=5)i_detail_approval="NULL";

                                                    MissionHistoryItem item = new MissionHistoryItem();

                                                    item.setPhotoId(i_id_mst_foto);
                                                    item.setDisplayTypeId(i_id_tipedisplay);
                                                    item.setDisplayTypeName(i_nm_tipedisplay);
                                                    item.setPhotoDate(i_tgl_foto);
                                                    item.setPhotoUrl(i_url_foto_toko);
                                                    item.setTotalProgram(i_total_program);
                                                    item.setProcessCount(i_proses);
                                                    item.setApprove(i_approve);
                                                    item.setRejectCount(i_reject);
                                                    item.setDetailApproval(i_detail_approval);
                                                    item.setWeekNo(i_week_no);
                                                    missionHistoryItems.add(item);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // adapterPhoto backs DISPLAY_PROGRAM rows, and the row
                                            // click for this type reads ids such as id_mst_foto
                                            // from the views it builds.
                                            adapterPhoto = new MissionHistoryAdapter(getActivity(), missionHistoryItems);
                                            listView.setAdapter(adapterPhoto);
                                        } else {
                                            if (adapterPhoto != null) {
                                                Log.d("GOVDATA", "adapter != null");
                                                missionHistoryItems.clear();
                                                adapterPhoto.notifyDataSetChanged();
                                            } else {
                                                Log.d("GOVDATA", "adapter == null");

                                            }


                                        }

                                    }
                                }else{

                                    // Inner status not OK: the server's "text" replaces the
                                    // "Proses.." message and the list stays hidden.
                                    listView.setVisibility(View.GONE);
                                    tvInfo.setVisibility(View.VISIBLE);
                                    tvInfo.setText(textHistory);
                                }

                            } else {
                                // Top-level status not OK: "message" is read as text and shown
                                // instead of the list.
                                String messageInfo = response.getString("message");
                                listView.setVisibility(View.GONE);
                                tvInfo.setVisibility(View.VISIBLE);
                                tvInfo.setText(messageInfo);
                            }
                        }catch (JSONException jE){
                            jE.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On any failure the list is hidden and "Proses Gagal" is shown. View exceptions
                // are ignored so the connection check below still runs.
                try {
                    listView.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.VISIBLE);
                    tvInfo.setText("Proses Gagal");

                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){

                }
                Log.d("error nih ", error.toString());

                // Only errors without an HTTP response are checked, and they are matched by exact
                // class. A NoConnectionError shows a toast, a TimeoutError adds nothing, and
                // subclasses of either match neither branch. Errors that carry a server response
                // only get the failure text.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // timeouts show no message
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();

                    }
                }

            }
        }) {

            // API key header
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                // Every request carries this header. Its value is read from MerchantHelper under
                // the key "tn" each time Volley asks for the headers.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(),"tn"));

                return headers;
            }

        };
        // Add the request to the RequestQueue.
        jsonObjectRequest.setShouldCache(false);

        // Adding the request to the queue starts it asynchronously. This method returns at once,
        // and Volley calls the listeners later on the main thread.
        queue.add(jsonObjectRequest);
    }
    /**
     * Same steps, request body and response handling as prosesGetDataRangeWithFilter, but posted
     * to misiHistoryUrl with "/default" appended. onCreateView calls it once, and swipe refresh
     * calls it while isLoadDefault is true.
     */
    private void prosesGetDataDefault(){

        listView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText("Proses..");

        if (adapter!=null){
            missionItems.clear();
            adapter.notifyDataSetChanged();
        }
        if (adapterPks!=null){
            missionPksItems.clear();
            adapterPks.notifyDataSetChanged();
        }
        if (adapterPhoto != null){
            missionHistoryItems.clear();
            adapterPhoto.notifyDataSetChanged();
        }
        // Shares the lazily created queue with the filtered request, so onDestroy stops both kinds
        // of traffic.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        RequestQueue queue = requestQueue;

        Map<String, String> postData = new HashMap<String, String>();

        postData.put("custNo", MerchantHelper.getMerchantData(getActivity(),"idm"));
        postData.put("tanggalAwal", s_tanggal_awal);
        postData.put("tanggalAkhir", s_tanggal_akhir);
        postData.put("status", s_status);
        postData.put("tipeMisi", s_tipeMisi);
        postData.put("custNoMerchant", s_cust_no_merchant);
        postData.put("isFilter", s_isFilter);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getActivity(),MerchantHelper.misiHistoryUrl+"/default"),
                new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                        }catch (Exception e){

                        }
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONObject message = response.getJSONObject("message");
                                String xParams = message.getString("nameFilter");

                                JSONObject resultHistory = message.getJSONObject("dataHistory");
                                // This outer catch also takes failures that are not JSONException,
                                // such as a ClassCastException from an array entry that is not a
                                // string. The history below is then still handled.
                                try {
                                    ArrayList<String> paramsData = new ArrayList<>();
                                    try {
                                        JSONArray jsonArray = new JSONArray(xParams);
                                        String tempData;

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            tempData = (String) jsonArray.get(i);
                                            paramsData.add(tempData);
                                        }
                                        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, paramsData);
                                        spinnerParams.setAdapter(adp2);
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                }catch (Exception e){
                                    Log.d("EXP","EXP"+e);

                                }

                                String statusHistory = resultHistory.getString("status");
                                String textHistory = resultHistory.getString("text");

                                if (statusHistory.equals("OK")) {
                                    String tipeMisiHistory = resultHistory.getString("tipeMisi");
                                    s_tipe_misi_result = tipeMisiHistory;

                                    try {

                                        // Unlike the filtered variant, a failure here is logged
                                        // under the tag EXP instead of being dropped silently.
                                        spinnerParams.setSelection(((ArrayAdapter<String>) spinnerParams.getAdapter()).getPosition(s_tipe_misi_result));
                                    } catch (Exception e) {
                                        Log.d("EXP","EXP"+e);

                                    }


                                    // The three type branches from here on repeat those in
                                    // prosesGetDataRangeWithFilter step by step. A change to how
                                    // rows are parsed must be made in both methods to keep the two
                                    // endpoints drawing rows the same way.
                                    if (tipeMisiHistory.equals("CUCI_3WH") || tipeMisiHistory.equals("DISPLAY_PROGRAM_V1")) {
                                        JSONArray dataHistory = resultHistory.getJSONArray("data");

                                        // Zero rows again leave the list hidden with "Proses.."
                                        // showing, and only empty an adapter left from earlier.
                                        if (dataHistory.length() != 0) {

                                            for (int i = 0; i < dataHistory.length(); i++) {
                                                try {
                                                    listView.setVisibility(View.VISIBLE);
                                                    tvInfo.setVisibility(View.GONE);

                                                    JSONObject obj = dataHistory.getJSONObject(i);

                                                    String id_program = obj.getString("id_program");
                                                    String product = obj.getString("product");
                                                    String total_week_periode = obj.getString("total_week_periode");
                                                    String description = obj.getString("description");
                                                    String img_banner = obj.getString("img_banner");
                                                    String id_trx_mst = obj.getString("id_trx_mst");
                                                    String cust_no = obj.getString("cust_no");
                                                    String id_trx_det = obj.getString("id_trx_det");
                                                    String trans_date = obj.getString("trans_date");
                                                    String trans_time = obj.getString("trans_time");
                                                    String image_evidence = obj.getString("image_evidence");
                                                    String status_misi = obj.getString("status");
                                                    String s_percent = "";
                                                    try {
                                                        String progress = obj.getString("progress_multi_apprv");
                                                        s_percent = " (" + progress + ")";
                                                        if (progress.equals("null") || progress.equals("0")){
                                                            s_percent = "";
                                                        }
                                                    }catch (Exception e){
                                                        Log.d("HUP","Data progress_multi_apprv");

                                                    }
                                                    String week_no = obj.getString("week_no");
                                                    String keterangan = obj.getString("keterangan");
                                                    if (keterangan.equals("null")) {
                                                        keterangan = "";
                                                    }
                                                    String program_method = obj.getString("program_method");
                                                    // The method test is exact and case-sensitive, so
                                                    // "multi-principal" would store an empty
                                                    // detail_approval.
                                                    String detail_approval = program_method.equals("MULTI-PRINCIPAL") ? obj.getString("detail_approval") : "";

                                                    MissionItem item = new MissionItem();
                                                    item.setIdProgram(id_program);
                                                    item.setItemName(product);
                                                    item.setProgramType(total_week_periode);
                                                    item.setDescription(description);
                                                    item.setIdTrxDet(id_trx_det);

                                                    item.setIdTrxMst(id_trx_mst);
                                                    item.setCustNo(cust_no);
                                                    item.setImgBanner(img_banner);
                                                    item.setTransDate(trans_date);
                                                    item.setTransTime(trans_time);
                                                    item.setImageEvidence(image_evidence);
                                                    item.setStatus(status_misi+s_percent);
                                                    item.setWeekNo(week_no);

                                                    item.setKeterangan(keterangan);
                                                    item.setProgramMethod(program_method);
                                                    item.setDetailApproval(detail_approval);

                                                    missionItems.add(item);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            adapter = new RewardMissionAdapter(getActivity(), missionItems);
                                            listView.setAdapter(adapter);
                                        } else {
                                            if (adapter != null) {
                                                Log.d("GOVDATA", "adapter != null");
                                                missionItems.clear();
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                Log.d("GOVDATA", "adapter == null");

                                            }


                                        }
                                    } else if (tipeMisiHistory.equals("PKS_DISPLAY")) {
                                        // PKS_DISPLAY rows must carry every key read below,
                                        // including desc_appr; a row without one is skipped.
                                        JSONArray dataHistory = resultHistory.getJSONArray("data");
                                        if (dataHistory.length() != 0) {

                                            for (int i = 0; i < dataHistory.length(); i++) {
                                                try {
                                                    listView.setVisibility(View.VISIBLE);
                                                    tvInfo.setVisibility(View.GONE);

                                                    JSONObject obj = dataHistory.getJSONObject(i);

                                                    String i_pks_no = obj.getString("pks_no");
                                                    String i_tgl_pks = obj.getString("tgl_pks");
                                                    String i_cust_no = obj.getString("cust_no");
                                                    String i_cust_no_hp = obj.getString("cust_no_hp");
                                                    String i_cust_name = obj.getString("cust_name");
                                                    String i_cust_nama_toko = obj.getString("cust_nama_toko");
                                                    String i_url_foto_toko = MerchantHelper.replaceBaseUrl(getActivity(),MerchantHelper.baseUrlAws + obj.getString("cust_foto_profile"));
                                                    String i_status = obj.getString("status");
                                                    String i_desc_appr = obj.getString("desc_appr");

                                                    MissionPksItem item = new MissionPksItem();
                                                    item.setPksNo(i_pks_no);
                                                    item.setPksDate(i_tgl_pks);
                                                    item.setCustNo(i_cust_no);
                                                    item.setCustPhone(i_cust_no_hp);
                                                    item.setCustName(i_cust_name);
                                                    item.setStoreName(i_cust_nama_toko);
                                                    item.setImageUrl(i_url_foto_toko);
                                                    if (i_desc_appr.equals("null")){
                                                        item.setStatus(i_status);

                                                    }else {
                                                        item.setStatus(i_status+" : "+i_desc_appr);

                                                    }
                                                    missionPksItems.add(item);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            adapterPks = new MissionPksAdapter(getActivity(), missionPksItems);
                                            listView.setAdapter(adapterPks);
                                        } else {
                                            if (adapterPks != null) {
                                                Log.d("GOVDATA", "adapter != null");
                                                missionPksItems.clear();
                                                adapterPks.notifyDataSetChanged();
                                            } else {
                                                Log.d("GOVDATA", "adapter == null");

                                            }


                                        }

                                    } else if (tipeMisiHistory.equals("DISPLAY_PROGRAM")) {
                                        try {
                                            if (adapterPhoto != null) {
                                                missionHistoryItems.clear();
                                                adapterPhoto.notifyDataSetChanged();
                                            }
                                        }catch (Exception e){

                                        }

                                        JSONArray dataHistory = resultHistory.getJSONArray("data");
                                        if (dataHistory.length() != 0) {

                                            for (int i = 0; i < dataHistory.length(); i++) {
                                                try {
                                                    listView.setVisibility(View.VISIBLE);
                                                    tvInfo.setVisibility(View.GONE);
                                                    JSONObject obj = dataHistory.getJSONObject(i);
                                                    String i_id_mst_foto = obj.getString("id_mst_foto");
                                                    String i_id_tipedisplay = obj.getString("id_tipedisplay");
                                                    String i_nm_tipedisplay = obj.getString("nm_tipedisplay");
                                                    String i_tgl_foto = obj.getString("tgl_foto");
                                                    String i_url_foto_toko = obj.getString("url_foto");
                                                    String i_total_program = obj.getString("total_program");
                                                    String i_proses = obj.getString("proses");
                                                    String i_approve = obj.getString("approve");
                                                    String i_reject = obj.getString("reject");
                                                    String i_detail_approval = obj.getString("detail_approval");
                                                    String i_week_no = "00000";
                                                    try {
                                                        i_week_no = obj.getString("week_no");
                                                    }catch (Exception e){

                                                    }

                                                    Log.d("LOG_DATA", "s_detail_approval " + i_detail_approval);
                                                    // Same five-character rule as the filtered variant:
                                                    // short detail_approval text becomes "NULL" before
                                                    // it reaches MissionHistoryItem.
                                                    if (i_detail_approval.length()<=5)i_detail_approval="NULL";

                                                    MissionHistoryItem item = new MissionHistoryItem();

                                                    item.setPhotoId(i_id_mst_foto);
                                                    item.setDisplayTypeId(i_id_tipedisplay);
                                                    item.setDisplayTypeName(i_nm_tipedisplay);
                                                    item.setPhotoDate(i_tgl_foto);
                                                    item.setPhotoUrl(i_url_foto_toko);
                                                    item.setTotalProgram(i_total_program);
                                                    item.setProcessCount(i_proses);
                                                    item.setApprove(i_approve);
                                                    item.setRejectCount(i_reject);
                                                    item.setDetailApproval(i_detail_approval);
                                                    item.setWeekNo(i_week_no);
                                                    missionHistoryItems.add(item);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            adapterPhoto = new MissionHistoryAdapter(getActivity(), missionHistoryItems);
                                            listView.setAdapter(adapterPhoto);
                                        } else {
                                            if (adapterPhoto != null) {
                                                Log.d("GOVDATA", "adapter != null");
                                                missionHistoryItems.clear();
                                                adapterPhoto.notifyDataSetChanged();
                                            } else {
                                                Log.d("GOVDATA", "adapter == null");

                                            }


                                        }

                                    }
                                }else{

                                    listView.setVisibility(View.GONE);
                                    tvInfo.setVisibility(View.VISIBLE);
                                    tvInfo.setText(textHistory);
                                }

                            } else {
                                // A non-OK top-level status shows the server's message text, as in
                                // the filtered variant.
                                String messageInfo = response.getString("message");
                                listView.setVisibility(View.GONE);
                                tvInfo.setVisibility(View.VISIBLE);
                                tvInfo.setText(messageInfo);
                            }
                        }catch (JSONException jE){
                            jE.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failure handling matches the filtered variant: the list is hidden, "Proses
                // Gagal" is shown and the refresh spinner is stopped.
                try {
                    listView.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.VISIBLE);
                    tvInfo.setText("Proses Gagal");

                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){

                }
                Log.d("error nih ", error.toString());

                // The exact-class test means only a plain NoConnectionError produces the
                // connection toast.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // timeouts show no message
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();

                    }
                }

            }
        }) {

            // API key header
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(),"tn"));

                return headers;
            }

        };
        // Add the request to the RequestQueue.
        jsonObjectRequest.setShouldCache(false);

        // Caching is off, so every call reaches the server even when the body is identical to the
        // last one.
        queue.add(jsonObjectRequest);
    }
    private void onResumeData(){

    }
    /**
     * Turns the single date in editTanggal into both ends of the range, then runs the filtered
     * request. The text is read as dd/MM/yyyy, so "05/03/YYYY" gives "YYYY-03-05" for both start
     * and end. If parsing fails, the previous range is kept and the request still goes out with
     * it. The parser is lenient, so day 32 rolls into the next month instead of failing.
     */
    private void prosesGetData(){
        String tanggal = editTanggal.getText().toString();
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateT = format.parse(tanggal);
            s_tanggal_awal = format2.format(dateT);
            s_tanggal_akhir = format2.format(dateT);
        } catch (ParseException e) {

        }
        // Set before the request so the body sends isFilter "1".
        s_isFilter ="1";
        try{
            swipeRefreshLayout.setRefreshing(false);

        }catch (Exception e){

        }
        prosesGetDataRangeWithFilter();
    }
    /**
     * Reads "dd/MM/yyyy - dd/MM/yyyy" from editTanggal, the format the range picker writes. It
     * runs the filtered request only when the span is under 31 days.
     */
    private void prosesGetDataRange(){
        Log.d("DATERANGE","prosesGetDataRange");
        String tanggalRangeS = editTanggal.getText().toString();
        s_isFilter ="1";
        try{
            swipeRefreshLayout.setRefreshing(false);

        }catch (Exception e){

        }

        try {
            // StringTokenizer treats the space and the hyphen each as a separate delimiter, not
            // the three-character string. "05/03/YYYY - 20/03/YYYY" therefore yields exactly the
            // two dates. With only one date, the second nextToken throws NoSuchElementException,
            // which is logged with "2" and sends nothing.
            StringTokenizer st = new StringTokenizer(tanggalRangeS, " - ");
            String tanggalAwalS = st.nextToken();
            String tanggalAkhirS = st.nextToken();

            DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dateT = format.parse(tanggalAwalS);
                Date dateSelesai = format.parse(tanggalAkhirS);
                tanggalAwalS = format2.format(dateT);
                tanggalAkhirS = format2.format(dateSelesai);
                // The range fields are updated before the length check. A refused range still
                // replaces the stored one, so the next swipe refresh sends it.
                s_tanggal_awal = tanggalAwalS;
                s_tanggal_akhir = tanggalAkhirS;

                // Counts whole days between the two midnights. The 1st to the 31st of a month
                // gives 30 and is sent; the 1st to the 1st of the next month after a 31-day month
                // gives 31 and only the toast appears. An end before the start gives a negative
                // count and is sent.
                long diff = dateSelesai.getTime() - dateT.getTime();

                if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)>=31){
                    Toast.makeText(getActivity(),"Maksimal ambil data 30 hari",Toast.LENGTH_SHORT).show();

                }else{
                    prosesGetDataRangeWithFilter();
                }

            } catch (Exception e) {
                Log.d("DATERANGE", "1 " + e);

            }
        }catch (Exception e) {
            Log.d("DATERANGE","2 "+e);

        }
    }

    /**
     * Loads the stored balance and shop details into fields. The balance is column index 1 of the
     * first tabel_setting row whose kode is 'saldo'. If no such row exists, s_saldo keeps its
     * previous value. Errors are logged, and the cursor is closed in finally either way.
     */
    private void getDataSaldo(){
        Log.d("SID","RUN");
        try {
            c = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            // moveToFirst must come before getString, and the count check keeps getString off an
            // empty cursor.
            c.moveToFirst();

            if (c.getCount() > 0) {
                s_saldo = c.getString(1);
            }

        }catch (Exception e){
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }finally {
            if (c != null) c.close();
        }
        // The five profile strings come from MerchantHelper.getDatabaseString under the keys
        // shown. They are read even when the balance query fails.
        s_nama_lengkap = MerchantHelper.getDatabaseString(getActivity(),"nama");
        s_no_hp = MerchantHelper.getDatabaseString(getActivity(),"hp");
        s_tipe_outlet = MerchantHelper.getDatabaseString(getActivity(),"pin");
        s_nama_toko = MerchantHelper.getDatabaseString(getActivity(),"nama_toko");
        s_alamat_toko = MerchantHelper.getDatabaseString(getActivity(),"alamat_toko");
    }

    /**
     * Opens the platform date dialog at today's date and writes the choice into editTanggal as
     * dd/MM/yyyy with US digits. It sends no request; fetching waits for the submit button.
     */
    private void showDatePicker() {
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy",
                Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months and Calendar months are both zero-based, so monthOfYear passes
                // through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                editTanggal.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
    /**
     * Opened for DISPLAY_PROGRAM. Writes the chosen span into editTanggal as "dd/MM/yyyy -
     * dd/MM/yyyy" and also stores it in the range fields. Like the single picker, it sends no
     * request.
     */
    private void showDateRangePicker(){

        SmoothDateRangePickerFragment smoothDateRangePicker = SmoothDateRangePickerFragment.newInstance(

                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd
                    ) {

                        StringBuilder sbPeriode = new StringBuilder();
                        String sPeriode;
                        // Days and months are zero-padded by hand, and the picker's zero-based
                        // months are raised by one. dayStart 5 with monthStart 2 gives "05/03/"
                        // followed by the year.
                        if (dayStart<10)sbPeriode.append("0"+dayStart);
                        else sbPeriode.append(dayStart);

                        monthStart++;
                        sbPeriode.append("/");
                        if (monthStart<10)sbPeriode.append("0"+monthStart);
                        else sbPeriode.append(monthStart);
                        sbPeriode.append("/");
                        sbPeriode.append(yearStart);

                        sbPeriode.append(" - ");

                        if (dayEnd<10)sbPeriode.append("0"+dayEnd);
                        else sbPeriode.append(dayEnd);
                        sbPeriode.append("/");

                        monthEnd++;
                        if (monthEnd<10)sbPeriode.append("0"+monthEnd);
                        else sbPeriode.append(monthEnd);
                        sbPeriode.append("/");
                        sbPeriode.append(yearEnd);
                        sPeriode = sbPeriode.toString();
                        editTanggal.setText(sPeriode);

                        // The text just built is split and parsed back into yyyy-MM-dd, the same
                        // conversion prosesGetDataRange repeats on submit.
                        StringTokenizer st = new StringTokenizer(sPeriode, " - ");
                        String tanggalAwalS = st.nextToken();
                        String tanggalAkhirS = st.nextToken();

                        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date dateT = format.parse(tanggalAwalS);
                            Date dateSelesai = format.parse(tanggalAkhirS);
                            tanggalAwalS = format2.format(dateT);
                            tanggalAkhirS = format2.format(dateSelesai);
                            s_tanggal_awal = tanggalAwalS;
                            s_tanggal_akhir = tanggalAkhirS;

                            long diff = dateSelesai.getTime() - dateT.getTime();

                            // Same 31-day limit as prosesGetDataRange. Here it only warns; the
                            // fields are already set, and the submit step applies the check again
                            // before fetching.
                            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)>=31){
                                Toast.makeText(getActivity(),"Maksimal ambil data 30 hari",Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {

                        }
                    }
                }
        );

        // Shown through the activity's platform FragmentManager rather than the support one, since
        // show is called with the type getFragmentManager returns.
        smoothDateRangePicker.show(getActivity().getFragmentManager(), "Pilih Tanggal");

    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // act is assigned only when the context is an Activity, and the cast assumes that activity
        // is a FragmentActivity.
        if(context instanceof Activity){
            act = (FragmentActivity) context;
        }
    }
    /**
     * Builds the view, opens the local stores, wires every listener and starts the default
     * request. Views are looked up first because the listeners and the response handlers use the
     * view fields directly.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.dsp_misi_history_item, container, false);
        dbHelper = new DatabaseHelper(getActivity());

        localStore = new DataSyncHelper(getActivity());
        localStore.open();

        // db must be open before getDataSaldo runs below, since that method queries it.
        db = dbHelper.getReadableDatabase();
        s_custNo = MerchantHelper.getMerchantData(getActivity(),"idm");
        s_nm = MerchantHelper.getMerchantData(getActivity(),"nm");
        s_nh = MerchantHelper.getMerchantData(getActivity(),"nh");
        s_blc = MerchantHelper.getMerchantData(getActivity(),"blc");
        // Looked up in the activity's layout, not in myView, so the host activity must contain
        // textView4. A missing view makes setText below throw.
        tvSaldoToko = (TextView) getActivity().findViewById(R.id.textView4);

        swipeRefreshLayout = (SwipeRefreshLayout) myView.findViewById(R.id.sw_refresh);
        listView = (ListView) myView.findViewById(R.id.list_view);
        tvInfo = (TextView) myView.findViewById(R.id.text_info);

        editTanggal = (EditText) myView.findViewById(R.id.editTanggal);
        editNoHp = (EditText) myView.findViewById(R.id.editNoHp);
        spinnerParams = (Spinner) myView.findViewById(R.id.spinner_params);

        rbSemua = (RadioButton) myView.findViewById(R.id.cbSemua);
        rbProsess = (RadioButton) myView.findViewById(R.id.cbProses);

        rbApprove = (RadioButton) myView.findViewById(R.id.cbApprove);
        rbReject = (RadioButton) myView.findViewById(R.id.cbReject);

        btnSubmitParams = (Button) myView.findViewById(R.id.btn_submit_params);

        tvInfo.setVisibility(View.GONE);
        // s_blc must be numeric text; null or non-numeric text throws here and view creation
        // fails. With Locale.US grouping, 1500000 shows as "Rp. 1,500,000" and 1500000.5 as "Rp.
        // 1,500,000.5".
        double saldo_dd=Double.parseDouble((s_blc));

        DecimalFormat formatter_piutang = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        String s_in_comma_piutang = "Rp. "+formatter_piutang.format(saldo_dd);
        tvSaldoToko.setText(s_in_comma_piutang);

        getDataSaldo();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The endpoint choice follows isLoadDefault. Pulls before the first submit
                        // repeat the default request, and later pulls reuse the last filter
                        // values.
                        if (isLoadDefault){
                            prosesGetDataDefault();
                        }else{
                            prosesGetDataRangeWithFilter();
                        }

                    }
                }
        );

        spinnerParams.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs for user choices and also when a response replaces the spinner's adapter or
                // selection, so s_tipeMisi follows the type the server reports as well as the
                // user's picks.
                s_tipeMisi = spinnerParams.getSelectedItem().toString();
                if (s_tipeMisi.equals("PKS_DISPLAY")){
                    editNoHp.setVisibility(View.VISIBLE);
                    editNoHp.setHint("No Hp Toko");

                    // A phone number already entered is kept when the user returns to PKS_DISPLAY.
                    // An empty or "NULL" value clears the field and is normalised to "NULL".
                    if (s_cust_no_merchant.length()<1 || s_cust_no_merchant.equals("NULL")){
                        editNoHp.setText(null);
                        s_cust_no_merchant = "NULL";
                    }else{
                        editNoHp.setText(s_cust_no_merchant);
                    }
                }else{
                    // Every other type hides the phone field and resets the filter to "NULL",
                    // until the next submit reads the now-empty field.
                    editNoHp.setVisibility(View.GONE);
                    editNoHp.setText(null);
                    editNoHp.setHint("No Hp Toko");
                    s_cust_no_merchant = "NULL";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        editTanggal.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                try {
                    // Tapping the date field empties all three lists before the picker opens, so
                    // rows for the old date do not stay on screen.
                    if (adapter!=null){
                        missionItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (adapterPks!=null){
                        missionPksItems.clear();
                        adapterPks.notifyDataSetChanged();
                    }
                    if (adapterPhoto != null){
                        missionHistoryItems.clear();
                        adapterPhoto.notifyDataSetChanged();
                    }
                }catch (Exception e){

                }
                // DISPLAY_PROGRAM takes a date range and every other type a single date. The
                // submit button uses the same test to decide whether editTanggal is parsed as a
                // range or as one date.
                if (s_tipeMisi.equals("DISPLAY_PROGRAM")){
                    showDateRangePicker();
                }else{
                    showDatePicker();
                }
            }
        });

        // The checked state and s_status are set together so that the first request's status
        // matches the selected button.
        rbProsess.setChecked(true);
        s_status="0";

        // Each button only stores a status value. Nothing is fetched until submit or refresh.
        rbSemua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_status="SEMUA";
            }
        });
        rbProsess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_status="0";
            }
        });
        rbApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_status="1";
            }
        });
        rbReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_status="2";
            }
        });

        btnSubmitParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning isLoadDefault off here makes every later swipe refresh use the filtered
                // endpoint.
                isLoadDefault = false;
                // The phone text is copied as typed, so a hidden, cleared field sends an empty
                // string rather than "NULL".
                s_cust_no_merchant = editNoHp.getText().toString();

                // If the type changed after the date was picked, prosesGetData uses only the first
                // date of a range string, because DateFormat.parse ignores trailing text. A single
                // date given to prosesGetDataRange fails at the second token and sends nothing.
                if (s_tipeMisi.equals("DISPLAY_PROGRAM")){
                    prosesGetDataRange();
                }else{
                    prosesGetData();
                }
            }
        });



        // Row values are read back from the row's own TextViews by id, so each adapter's row
        // layout must contain these ids. findViewById returns null for a missing id, and getText
        // then throws. The branch follows s_tipe_misi_result, the type of the last answer, not the
        // spinner's current choice. DISPLAY_PROGRAM_V1 rows share the CUCI_3WH branch.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (s_tipe_misi_result.equals("CUCI_3WH") || s_tipe_misi_result.equals("DISPLAY_PROGRAM_V1")) {

                    TextView tx_item_name = (TextView) view.findViewById(R.id.item_name);
                    String s_item_name = tx_item_name.getText().toString();

                    TextView tx_trans_date = (TextView) view.findViewById(R.id.trans_date);
                    String s_trans_date = tx_trans_date.getText().toString();

                    TextView tx_total_week_periode = (TextView) view.findViewById(R.id.total_week_periode);
                    String s_total_week_periode = tx_total_week_periode.getText().toString();

                    TextView tx_status = (TextView) view.findViewById(R.id.status);
                    // This local s_status shadows the status field, so reading the row leaves the
                    // filter value untouched.
                    String s_status = tx_status.getText().toString();

                    TextView tx_keterangan = (TextView) view.findViewById(R.id.keterangan);
                    String s_keterangan = tx_keterangan.getText().toString();

                    TextView tx_image_evidence = (TextView) view.findViewById(R.id.image_evidence);
                    String s_image_evidence = tx_image_evidence.getText().toString();

                    TextView tx_program_method = (TextView) view.findViewById(R.id.program_method);
                    String s_program_method = tx_program_method.getText().toString();

                    TextView tx_detail_approval = (TextView) view.findViewById(R.id.detail_approval);
                    String s_detail_approval = tx_detail_approval.getText().toString();

                    // Logs all eight values joined by " - " before the activity starts, in the
                    // same order as the extras below.
                    Log.d("MISI",
                            s_item_name +" - "
                            + s_trans_date +" - "
                                    +s_total_week_periode +" - "
                                            +s_status +" - "
                                                    +s_keterangan +" - "
                                                            +s_image_evidence +" - "
                            + s_program_method +" - "
                                    + s_detail_approval
                    );

                    // Each value is passed as a String extra under its own key;
                    // RewardHistoryDetail receives the text exactly as the row displayed it.
                    Intent passData = new Intent(getActivity(), RewardHistoryDetail.class);
                    passData.putExtra("item_name", s_item_name);
                    passData.putExtra("trans_date", s_trans_date);
                    passData.putExtra("total_week_periode", s_total_week_periode);
                    passData.putExtra("status", s_status);
                    passData.putExtra("keterangan", s_keterangan);
                    passData.putExtra("image_evidence", s_image_evidence);
                    passData.putExtra("program_method", s_program_method);
                    passData.putExtra("detail_approval", s_detail_approval);

                    startActivity(passData);
                }else if (s_tipe_misi_result.equals("PKS_DISPLAY")){
                    Log.d("DATA","PKS_DISPLAY");

                    // Only the agreement number and the customer number are passed, and the
                    // customer number goes under the key cust_no_merchant.
                    TextView tx_pks_no = (TextView) view.findViewById(R.id.pks_no);
                    String s_pks_no = tx_pks_no.getText().toString();

                    TextView tx_cust_no = (TextView) view.findViewById(R.id.cust_no);
                    String s_cust_no = tx_cust_no.getText().toString();

                    Log.d("DATA","PKS_DISPLAY s_pks_no "+s_pks_no+" s_cust_no "+s_cust_no);

                    Intent passData = new Intent(getActivity(), PksDspHistory.class);
                    passData.putExtra("pks_no", s_pks_no);
                    passData.putExtra("cust_no_merchant", s_cust_no);

                    startActivity(passData);
                }else if(s_tipe_misi_result.equals("DISPLAY_PROGRAM")){
                    Log.d("DATA","DISPLAY_PROGRAM");

                    // Thirteen row values go to DspHistoryDetail, including trans_date, trans_time
                    // and week_no, so the DISPLAY_PROGRAM row layout needs those ids as well.
                    TextView tx_id_mst_foto = (TextView) view.findViewById(R.id.id_mst_foto);
                    String s_id_mst_foto = tx_id_mst_foto.getText().toString();

                    TextView tx_nm_tipedisplay = (TextView) view.findViewById(R.id.nm_tipedisplay);
                    String s_nm_tipedisplay = tx_nm_tipedisplay.getText().toString();

                    TextView tx_id_tipedisplay = (TextView) view.findViewById(R.id.id_tipedisplay);
                    String s_id_tipedisplay = tx_id_tipedisplay.getText().toString();

                    TextView tx_tgl_foto = (TextView) view.findViewById(R.id.tgl_foto);
                    String s_tgl_foto = tx_tgl_foto.getText().toString();

                    TextView tx_url_foto = (TextView) view.findViewById(R.id.url_foto);
                    String s_url_foto = tx_url_foto.getText().toString();

                    TextView tx_total_program = (TextView) view.findViewById(R.id.total_program);
                    String s_total_program = tx_total_program.getText().toString();

                    TextView tx_proses = (TextView) view.findViewById(R.id.proses);
                    String s_proses = tx_proses.getText().toString();

                    TextView tx_approve = (TextView) view.findViewById(R.id.approve);
                    String s_approve = tx_approve.getText().toString();

                    TextView tx_reject = (TextView) view.findViewById(R.id.reject);
                    String s_reject = tx_reject.getText().toString();

                    TextView tx_detail_approval = (TextView) view.findViewById(R.id.detail_approval);
                    String s_detail_approval = tx_detail_approval.getText().toString();

                    TextView tx_trans_date = (TextView) view.findViewById(R.id.trans_date);
                    String s_trans_date = tx_trans_date.getText().toString();

                    TextView tx_trans_time = (TextView) view.findViewById(R.id.trans_time);
                    String s_trans_time = tx_trans_time.getText().toString();

                    TextView tx_week_no = (TextView) view.findViewById(R.id.week_no);
                    String s_week_no = tx_week_no.getText().toString();

                    Intent passData = new Intent(getActivity(), DspHistoryDetail.class);
                    passData.putExtra("id_mst_foto", s_id_mst_foto);
                    passData.putExtra("nm_tipedisplay", s_nm_tipedisplay);
                    passData.putExtra("id_tipedisplay", s_id_tipedisplay);
                    passData.putExtra("tgl_foto", s_tgl_foto);
                    passData.putExtra("url_foto", s_url_foto);
                    passData.putExtra("total_program", s_total_program);
                    passData.putExtra("proses", s_proses);
                    passData.putExtra("approve", s_approve);
                    passData.putExtra("reject", s_reject);
                    passData.putExtra("detail_approval", s_detail_approval);

                    passData.putExtra("trans_date", s_trans_date);
                    passData.putExtra("trans_time", s_trans_time);
                    passData.putExtra("week_no", s_week_no);

                    startActivity(passData);
                }

            }

        });
        // The first load goes out after every listener is in place, so the response can refill the
        // spinner and list through them.
        prosesGetDataDefault();
        return myView;
    }

    @Override
    public void onResume(){
        super.onResume();
        onResumeData();
        // Only the adapter for CUCI_3WH and DISPLAY_PROGRAM_V1 rows triggers a reload. When it
        // exists, its list is cleared and the filtered endpoint is called with the current fields,
        // even while isLoadDefault is true. PKS_DISPLAY and DISPLAY_PROGRAM lists are not reloaded
        // here.
        if (adapter!=null){
            missionItems.clear();
            adapter.notifyDataSetChanged();
            prosesGetDataRangeWithFilter();
        }

    }

    @Override
    public void onStart(){
        super.onStart();
        // Written on every start, so instance always refers to the most recently started fragment
        // of this class.
        instance = this;
    }

    @Override
    public void onDestroy(){
        // Stopping the queue halts its dispatch threads. Clearing the field lets a later request
        // create a fresh queue instead of adding to a stopped one.
        if (requestQueue != null){
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
