/*
 * Runs one store-visit flow: scan a store's QR code, look up the store, choose a visit pattern,
 * submit it, then load the call plan and open the question screen. The scan result is decrypted in
 * onActivityResult and passed to lookupCustomer, which fills custNoToko and the info views. The
 * upload button then runs checkVisitPattern and submitVisit; a successful submit asks for
 * confirmation before loadCallPlan. loadCallPlan sends the stored scanData, and each returned
 * entry goes through dispatchScanResult to openQuestionnaire. All Volley calls share one lazily
 * created queue, which onDestroy stops.
 */
package app.sales.transaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import app.network.TpRequest;
import app.util2.MerchantHelper;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesVisitTokoFragment extends Fragment {
    SwipeRefreshLayout refreshLayout;
    View rootView;
    private FragmentActivity activity;
    Context context;
    MerchantHelper merchantHelper;
    Button scanButton, uploadButton;
    /**
     * visitDay and visitPattern hold the text of the spinners' current items; patternCode is the
     * short code that checkVisitPattern derives from visitPattern just before submitVisit reads
     * it.
     */
    String visitDay, visitPattern, patternCode;
    Spinner daySpinner;
    Spinner patternSpinner;
    TextView storeNameView, phoneView;
    LinearLayout infoLayout;
    /**
     * scanData keeps the whole decrypted QR text from the last accepted scan, and loadCallPlan
     * sends it later; visitStatus is rebuilt on each question response before it goes into the
     * bundle.
     */
    String scanData, visitStatus;
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult handles only
     * results that carry this code and non-null data.
     */
    int scanRequestCode = 1011;
    /**
     * "-" means no store has been looked up yet: checkVisitPattern refuses to submit while it
     * holds this value, lookupCustomer sets it from the server, and any submit response puts it
     * back.
     */
    String custNoToko = "-";
    /**
     * Created on first use by getRequestQueue and released in onDestroy, so every request from
     * this fragment shares one queue.
     */
    private RequestQueue requestQueue;

    /**
     * Routes one call-plan entry by its status_scan: "1" starts the question request with all
     * fields unchanged, "2" shows a toast, and any other value does nothing.
     */
    private void dispatchScanResult(String scan_data, String no_doc, String kategori, String nama_kategori, String cust_no, String nama_toko,
                                    String alamat, String foto, String status, String nama_pemilik, String nomor_hp, String latitude, String longitude,
                                    String waktu, String tipe_kategori, String status_scan, String status_trx_go, String status_trx_ppob,
                                    String total_tagihan, String status_trx_go_lama, String status_trx_ppob_lama) {
        if (status_scan.equals("1")) {
            openQuestionnaire(scan_data, no_doc, kategori, nama_kategori, cust_no, nama_toko, alamat, foto, status, nama_pemilik, nomor_hp, latitude, longitude, waktu, tipe_kategori, status_scan, status_trx_go, status_trx_ppob, total_tagihan, status_trx_go_lama, status_trx_ppob_lama);
        } else if (status_scan.equals("2")) {
            Toast.makeText(getActivity(), "Proses Gagal, Silahkan lakukan kunjungan pada menu daftar toko", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the scanned store by phone number through TpRequest, signed with the merchant's
     * stored credentials; on success it fills custNoToko and the store info views that the upload
     * step depends on.
     */
    private void lookupCustomer(String phone) {
        // Drops the first character and prefixes "62", so "08123456789" is sent as "628123456789";
        // the phone passed in is never empty because it is a StringTokenizer token.
        String nomor_hp = phone.substring(1, phone.length());
        String firstNumber = phone.substring(0, 1);
        String rebuild_phone = "62" + nomor_hp;
        clearProgress();
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The merchant credentials come from MerchantHelper's stored data under short keys and go
        // into every lookup request.
        parameters.put("custNo", MerchantHelper.getMerchantData(activity, "idm"));
        parameters.put("custNoHp", MerchantHelper.getMerchantData(activity, "nh"));
        parameters.put("custImei", MerchantHelper.getMerchantData(activity, "imei"));
        parameters.put("guid", MerchantHelper.getUniqueId(activity, "-"));    //GUID
        parameters.put("custPin", MerchantHelper.getMerchantData(activity, "pn"));
        parameters.put("noHp", rebuild_phone);
        // data_scan is a fixed value here; the full scan text is not sent by this request and is
        // kept in scanData for loadCallPlan.
        parameters.put("data_scan", "nom2m");
        parameters.put("appVersion", "3.0.250219.0");
        // The stored value under "tn" is passed to TpRequest along with the URL and parameters;
        // the callbacks below handle the JSON result or the error object.
        TpRequest.send(activity, MerchantHelper.rekeningMobileUrl, parameters, MerchantHelper.getMerchantData(activity, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            //success
            hideProgress();
            // Any missing key in a successful response throws JSONException, which is only
            // printed, so the info layout stays hidden and custNoToko keeps its last value.
            try {
                String status = response.getString("status");
                if (status.equals("OK")) {
                    JSONObject message = response.getJSONObject("message");
                    String custName = message.getString("cust_name");
                    String custNoHp = message.getString("cust_no_hp");
                    String custNo = message.getString("cust_no");
                    String custFotoProfile = message.getString("cust_foto_profile");
                    // Setting custNoToko is what lets checkVisitPattern move on to submitVisit.
                    custNoToko = custNo;
                    phoneView.setText(custNoHp);
                    infoLayout.setVisibility(View.VISIBLE);
                    // The store name is optional in the response: when cust_nama_toko is missing,
                    // getString throws and the owner's cust_name is shown instead.
                    try {
                        String custTokoName = message.getString("cust_nama_toko");
                        storeNameView.setText(custTokoName);
                    } catch (Exception e) {
                        storeNameView.setText(custName);
                    }
                } else if (status.equals("ERR")) {
                    // An ERR status carries an array of messages, which MerchantHelper shows
                    // together.
                    MerchantHelper mHelper = new MerchantHelper(activity);
                    JSONArray array = response.getJSONArray("message");
                    mHelper.showErrorArray(array);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

            @Override
            public void onError(JSONObject errorObject) {
            //error
            Log.d("RES_SFA", "errorData inquiry " + errorObject.toString());
            // The error object comes from TpRequest; its message may be plain text or a JSON array
            // stored as a string.
            hideProgress();
            try {
                String status = errorObject.getString("status");
                Toast toast;
                if (status.equals("ERR")) {
                    String message = errorObject.getString("message");
                    // A message containing "[" is parsed as a JSON array and shown as a list;
                    // anything else is shown as a long toast.
                    if (message.contains("[")) {
                        JSONArray array = new JSONArray(message);
                        MerchantHelper mHelper = new MerchantHelper(activity);
                        mHelper.showErrorArray(array);
                    } else {
                        toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    // A status other than ERR gets a generic toast because no server message is
                    // read.
                    toast = Toast.makeText(activity, "Error with code ###", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (JSONException e) {
                // If the error object has no status or its message cannot be parsed as an array,
                // the raw message string is shown instead.
                e.printStackTrace();
                String errMsg = errorObject.optString("message");
                Toast toast = Toast.makeText(activity, errMsg, Toast.LENGTH_LONG);
                toast.show();
            }
        }});
    }

    private void hideProgress() {
    }

    /**
     * Validates the form before submitting: a store must have been scanned, and the visit-pattern
     * label must match one of three exact spinner texts, which map to the codes 1X4, 2X4 and 4X4.
     */
    private void checkVisitPattern() {
        Log.d("DATA_UPLOAD", "custNoToko " + custNoToko + " data_pola " + visitPattern + " data_hari " + visitDay);
        // This check comes first, so an unscanned form is rejected before visitPattern is read.
        if (custNoToko.equals("-")) {
            Toast.makeText(getActivity(), "Silahkan scan QR toko terlenbih dahulu", Toast.LENGTH_SHORT).show();
        } else if (visitPattern.equals("Pola Kunjungan")) {
            Toast.makeText(getActivity(), "Silahkan Pilih Pola Kunjungan", Toast.LENGTH_SHORT).show();
        } else if (visitPattern.equals("1X4 (1x dalam 1 bulan)")) {
            patternCode = "1X4";
            submitVisit();
        } else if (visitPattern.equals("2X4 (2x dalam 1 bulan)")) {
            patternCode = "2X4";
            submitVisit();
        } else if (visitPattern.equals("4X4 (4x dalam 1 bulan)")) {
            patternCode = "4X4";
            submitVisit();
        } else {
            // Any label not matched above falls here, so no request is sent.
            Toast.makeText(getActivity(), "Silahkan Pilih Pola Kunjungan", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks whether to start the visit once a submit has succeeded; only "Ya" goes on to
     * loadCallPlan, and cancelling or "Tidak" leaves the form cleared with no further request.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(true);
        alert.setMessage("Lakukan Kunjungan Toko?");
        alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // An exception thrown while building or queuing the call-plan request is
                    // logged and the dialog simply closes.
                    loadCallPlan();
                } catch (Exception e) {
                    Log.d("EXP", "e");
                }
            }
        });
        alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Posts the merchant id and the stored scanData to the call-plan scan endpoint and passes each
     * returned entry to dispatchScanResult; it relies on scanData from the last accepted scan.
     */
    private void loadCallPlan() {
        try {
            // Shows the swipe spinner while the request runs; the try guards against refreshLayout
            // not being set up.
            refreshLayout.setRefreshing(true);
            hideProgress();
        } catch (Exception e) {
        }
        // The endpoint is built from baseUrlAws and then passed through replaceBaseUrl with the
        // fragment's context.
        String callPlanUrl = MerchantHelper.replaceBaseUrl(context, MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/callplan/scan");
        RequestQueue queue = getRequestQueue();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("custNo", MerchantHelper.getMerchantData(context, "idm"));
        // scanData is the full decrypted QR text, including any part after the first "|".
        parameters.put("dataScan", scanData);
        Request<JSONObject> mRequest = new JsonObjectRequest(
                Request.Method.POST, callPlanUrl, new JSONObject(parameters),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONArray message = response.getJSONArray("message");
                                // An empty OK list does nothing, so the user sees the spinner stop
                                // with no message.
                                if (message.length() == 0) {
                                } else {
                                    // Every entry is dispatched, so an array with two entries
                                    // whose status_scan is "1" starts two question requests; an
                                    // entry missing any key is skipped alone.
                                    for (int i = 0; i < message.length(); i++) {
                                        try {
                                            JSONObject obj = message.getJSONObject(i);
                                            String no_doc = obj.getString("no_doc");
                                            String cust_no = obj.getString("cust_no");
                                            String nomor_hp = obj.getString("nomor_hp");
                                            String nama_toko = obj.getString("nama_toko");
                                            String nama_pemilik = obj.getString("nama_pemilik");
                                            String alamat_toko = obj.getString("alamat_toko");
                                            String foto_profile = obj.getString("foto_profile");
                                            String latitude = obj.getString("latitude");
                                            String longitude = obj.getString("longitude");
                                            String df_status = obj.getString("status");
                                            String waktu = obj.getString("waktu");
                                            String kategori = obj.getString("kategori");
                                            String nama_kategori = obj.getString("nama_kategori");
                                            String tipe_kategori = obj.getString("tipe_kategori");
                                            String status_scan = obj.getString("status_scan");
                                            String status_trx_go = obj.getString("status_trx_go");
                                            String status_trx_ppob = obj.getString("status_trx_ppob");
                                            String total_tagihan = obj.getString("total_tagihan");
                                            String status_trx_go_lama = obj.getString("status_trx_go_lama");
                                            String status_trx_ppob_lama = obj.getString("status_trx_ppob_lama");
                                            // The local scanData field is passed as the scan code
                                            // so the question request can send it back as
                                            // DataScan.
                                            dispatchScanResult(scanData, no_doc, kategori, nama_kategori, cust_no, nama_toko, alamat_toko, foto_profile, df_status, nama_pemilik, nomor_hp, latitude, longitude,
                                                    waktu, tipe_kategori, status_scan, status_trx_go, status_trx_ppob, total_tagihan, status_trx_go_lama, status_trx_ppob_lama);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // Only an ERR status shows the server message in a dialog; a
                                // missing message is swallowed, and every non-OK status is logged.
                                if (status.equals("ERR")) {
                                    try {
                                        String message = response.getString("message");
                                        merchantHelper.showAlertDialog("Gagal", message);
                                    } catch (Exception e) {
                                    }
                                }

                                Log.d("LISTTOKO", "DATA KOSONG");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        Log.d("error nih ", error.toString());
                        // networkResponse is null when no HTTP response arrived, so only transport
                        // failures get a toast, and only while the fragment is still attached.
                        if (error.networkResponse == null && getActivity() != null) {
                            // getClass().equals matches the exact class, so subclasses of these
                            // errors and all other error types are only logged.
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(getActivity(), "Koneksi Terputus", Toast.LENGTH_SHORT).
                                        show();

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).
                                        show();
                            }
                        }
                    }


                }) {
            // Sends no extra headers for this endpoint, unlike submitVisit.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // Turns off Volley's response cache so each POST goes to the server.
        mRequest.setShouldCache(false);
        queue.add(mRequest);
    }

    private void clearProgress() {
    }

    /**
     * Builds the queue on the application context the first time it is needed and reuses it after
     * that; after onDestroy sets it to null, the next call creates a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts the merchant id, the looked-up store number and the pattern code to callPlanNewUrl; on
     * an OK status it moves on to the confirmation dialog.
     */
    private void submitVisit() {
        try {
            refreshLayout.setRefreshing(true);
            hideProgress();
        } catch (Exception e) {
        }
        clearProgress();
        RequestQueue queue = getRequestQueue();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        // custNoToko is not "-" here, because checkVisitPattern returns early in that case.
        parameters.put("custNoToko", custNoToko);
        // patternCode was set just before this call, so it always matches the current spinner
        // label.
        parameters.put("Pola", patternCode);
        Request<JSONObject> mRequest = new JsonObjectRequest(
                Request.Method.POST, MerchantHelper.callPlanNewUrl, new JSONObject(parameters),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The form is cleared on every HTTP response, OK or not, so a failed
                        // submit needs a new scan; a Volley error leaves the form as it was.
                        custNoToko = "-";
                        phoneView.setText("-");
                        infoLayout.setVisibility(View.GONE);
                        try {
                            refreshLayout.setRefreshing(false);
                            hideProgress();
                        } catch (Exception e) {
                        }
                        try {
                            String status = response.getString("status");
                            // Only OK leads to the visit confirmation; scanData is still set from
                            // the scan, so loadCallPlan can use it.
                            if (status.equals("OK")) {
                                showConfirmDialog();
                            } else {
                                // A non-OK response must carry a message, or getString throws and
                                // nothing is shown.
                                String message = response.getString("message");
                                Log.d("POINT", "pesan " + message);
                                merchantHelper.showTitledAlert("Gagal", message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        hideProgress();
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(getActivity(), "Koneksi Terputus", Toast.LENGTH_SHORT).
                                        show();

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).
                                        show();
                            }
                        }
                    }


                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // This endpoint needs the merchant's stored "tn" value in the x-toko-pintar-key
                // header.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                return headers;
            }
        };
        mRequest.setShouldCache(false);
        queue.add(mRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("GAMBAR", "onActivityResult onActivityResult Fragment " + requestCode);
        Log.d("GAMBAR", "onActivityResult onActivityResult CropImage 203");
        // Results from other request codes and cancelled scans with no Intent are ignored.
        if (requestCode == scanRequestCode && data != null) {
            String token = data.getStringExtra("token");
            Log.d("MISIFOTO", "token " + token);
            MerchantHelper decryptHelper = new MerchantHelper(getActivity());
            // decryptPhoneNumber with mode "2" turns the scanner's token into plain text;
            // everything below checks that text.
            String data_string = decryptHelper.decryptPhoneNumber(token, "2");
            Log.d("MISIFOTO", "In Activity MerchantProfile Decrypt Result : " + data_string + " <=== Hasil dekripsi no hp dgn penyisipan angka");
            // Any text containing "/" is rejected, each case with its own bracketed number in the
            // dialog.
            if (data_string.contains("/")) {
                Log.d("MISIFOTO", "data_string.contains(\"/\")");
                // Counts slashes by removing them and comparing lengths: "a/b/c" is 5 characters,
                // "abc" is 3, so count is 2.
                int count = data_string.length() - data_string.replaceAll("/", "").length();
                // Exactly two slashes shows dialog [1]; the tokens are read but not used.
                if (count == 2) {
                    StringTokenizer tokenizer = new StringTokenizer(data_string, "/");
                    if (tokenizer.hasMoreTokens()) tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) tokenizer.nextToken();
                    Log.d("MISIFOTO", "NOMOR HP " + data_string);
                    merchantHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [1]");
                    Log.d("MISIFOTO", "data_string count == 2");
                } else if (count == 1) {
                    StringTokenizer tokenizer = new StringTokenizer(data_string, "/");
                    if (tokenizer.hasMoreTokens()) tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) tokenizer.nextToken();
                    Log.d("MISIFOTO", "NOMOR HP " + data_string);
                    merchantHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [2]");
                    Log.d("MISIFOTO", "data_string count == 1");
                } else {
                    Log.d("MISIFOTO", "NOMOR HP " + data_string);
                    merchantHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [3]");
                    Log.d("MISIFOTO", "data_string count == err");
                }
            } else {
                // Text of 8 characters or fewer is rejected with dialog [4]; "abc|def" (7
                // characters) would end here.
                if (data_string.length() > 8) {
                    Log.d("MISIFOTO", "NOMOR HP " + data_string);
                    Log.d("MISIFOTO", "data_string not contains(\"/\")");
                    try {
                        // scanData is stored before the lookup so loadCallPlan can send the whole
                        // text even if the lookup fails.
                        scanData = data_string;
                        // The phone number is the text before the first "|": "08123456789|X" gives
                        // "08123456789"; with no "|", the whole text is used.
                        StringTokenizer tokenizer = new StringTokenizer(data_string, "|");
                        String nomor = tokenizer.nextToken();
                        String nomorHp = nomor;
                        Log.d("MISIFOTO", "NOMOR HP SAJA " + nomorHp);
                        // Any exception from tokenizing or starting the lookup is caught below and
                        // only logged, so the user sees no message.
                        lookupCustomer(nomorHp);

                    } catch (Exception e) {
                        Log.d("MISIFOTO", "ERR SCAN " + "Exception");
                    }
                } else {
                    Log.d("MISIFOTO", "Lewati tidak lebih 8");
                    merchantHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [4]");
                }
            }
        }
    }


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.oprcb_sales_toko_baru, container, false);
        AppCompatActivity cActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = cActivity.getSupportActionBar();
        actionBar.setTitle("Tambah Toko Baru");
        // The cached activity is used later by lookupCustomer and openQuestionnaire, including
        // inside async callbacks.
        activity = getActivity();
        Log.d("ADD_PRESS", String.valueOf(activity.getSupportFragmentManager().getBackStackEntryCount()) + " OprMisiSalesTokoTransFragment");
        merchantHelper = new MerchantHelper(activity);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_refresh);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.layout_data_toko);
        phoneView = (TextView) rootView.findViewById(R.id.tv_nohp_toko);
        storeNameView = (TextView) rootView.findViewById(R.id.tv_informasi_toko);
        scanButton = (Button) rootView.findViewById(R.id.btn_scan_toko);
        uploadButton = (Button) rootView.findViewById(R.id.btn_upload_toko);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i;
                    // The scanner choice is read from the MerchantInfo preferences, with
                    // Scanner_01 as the default.
                    SharedPreferences sPref = getActivity().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    String nama_scanner = sPref.getString("namaScanner", "Scanner_01");
                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    // Scanner_02 opens QRScannerVision; Scanner_01 and any unknown name open
                    // QRScanner, and each gets the same req_from extra.
                    if (nama_scanner.equals("Scanner_01")) {
                        i = new Intent(getActivity(), QRScanner.class);
                        i.putExtra("req_from", "opr_toko_baru");
                    } else if (nama_scanner.equals("Scanner_02")) {
                        i = new Intent(getActivity(), QRScannerVision.class);
                        i.putExtra("req_from", "opr_toko_baru");
                    } else {
                        i = new Intent(getActivity(), QRScanner.class);
                        i.putExtra("req_from", "opr_toko_baru");
                    }
                    // Started from the fragment so that its own onActivityResult receives the
                    // result with scanRequestCode.
                    startActivityForResult(i, scanRequestCode);
                } catch (Exception e) {
                    try {
                        Log.d("SCANNER", "pilihScanner error");
                    } catch (Exception ex) {
                    }
                }

            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upload only validates and submits; the visit day spinner value is logged but not
                // sent.
                checkVisitPattern();
            }
        });
        daySpinner = (Spinner) rootView.findViewById(R.id.HariKunjungan);
        // Stores the visit day text whenever the selection changes; nothing in these methods sends
        // it.
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // On selecting a spinner item
                visitDay = daySpinner.getSelectedItem().toString();
                Log.d("PDAMAUTO", "spinner selection " + "HariKunjungan" + " " + visitDay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        patternSpinner = (Spinner) rootView.findViewById(R.id.PolaKunjungan);
        // Stores the pattern text that checkVisitPattern compares against its three exact labels.
        patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // On selecting a spinner item
                visitPattern = patternSpinner.getSelectedItem().toString();
                Log.d("PDAMAUTO", "spinner selection " + "PolaKunjungan" + " " + visitPattern);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Copies one call-plan entry into a Bundle, posts the merchant id, document number, category
     * and scan code to the questions endpoint, and on an OK response resets the DataMisi
     * preferences and replaces frameLayout with a QuestionFragment; kode_scan is the scan text,
     * and tipe_kategori and status_scan are not put in the bundle.
     */
    public void openQuestionnaire(String kode_scan, String no_doc, String kategori, String nama_kategori, String cust_no, String nama_toko, String alamat, String foto, String status, String nama_pemilik, String nomor_hp, String latitude, String longitude, String waktu, String tipe_kategori, String status_scan, String status_trx_go, String status_trx_ppob, String total_tagihan, String status_trx_go_lama, String status_trx_ppob_lama) {
        try {
            // The spinner shown here is stopped again on any response or error.
            refreshLayout.setRefreshing(true);
            hideProgress();
        } catch (Exception e){}

        // Declared final so the response listener can add the raw response and the visit status
        // before handing the bundle to QuestionFragment.
        final Bundle bundle = new Bundle();
        bundle.putString(QuestionFragment.KEY_CUST_NO, cust_no);
        bundle.putString(QuestionFragment.KEY_NAMA_TOKO, nama_toko);
        bundle.putString(QuestionFragment.KEY_ALAMAT_TOKO, alamat);
        bundle.putString(QuestionFragment.KEY_FOTO_PROFILE, foto);
        bundle.putString(QuestionFragment.KEY_STATUS_TOKO, status);
        bundle.putString(QuestionFragment.KEY_NAMA_PEMILIK, nama_pemilik);
        bundle.putString(QuestionFragment.KEY_NOMOR_HP, nomor_hp);
        bundle.putString(QuestionFragment.KEY_LATITUDE, latitude);
        bundle.putString(QuestionFragment.KEY_LONGITUDE, longitude);
        bundle.putString(QuestionFragment.KEY_NO_DOC, no_doc);
        bundle.putString(QuestionFragment.KEY_NAMA_KATEGORI, nama_kategori);
        bundle.putString(QuestionFragment.KEY_WAKTU, waktu);
        bundle.putString(QuestionFragment.KEY_STATUS_TRX_GO, status_trx_go);
        bundle.putString(QuestionFragment.KEY_STATUS_TRX_PPOB, status_trx_ppob);
        bundle.putString(QuestionFragment.KEY_TOTAL_TAGIHAN, total_tagihan);
        bundle.putString(QuestionFragment.KEY_STATUS_TRX_GO_LAMA, status_trx_go_lama);
        bundle.putString(QuestionFragment.KEY_STATUS_TRX_PPOB_LAMA, status_trx_ppob_lama);
        // Built the same way as the call-plan URL, from baseUrlAws passed through replaceBaseUrl.
        String questionURL = MerchantHelper.replaceBaseUrl(context, MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/daftar/pertanyaan");
        RequestQueue queue = getRequestQueue();
        Map<String, String> parameters = new HashMap<String, String>();

        // These keys start with capitals, unlike the call-plan request, so each endpoint's key
        // names must be kept as they are.
        parameters.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));
        parameters.put("NoDoc", no_doc);
        parameters.put("KodeMst", kategori);
        parameters.put("DataScan", kode_scan);

        Request<JSONObject> mRequest = new JsonObjectRequest(
                Request.Method.POST, questionURL, new JSONObject(parameters),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e){}
                        // The whole response string is stored in the bundle before the status is
                        // checked; it reaches QuestionFragment only when the status is OK.
                        bundle.putString(QuestionFragment.KEY_RESPONSE, response.toString());
                        // Cleared for each response so a value from an earlier call cannot be
                        // carried over.
                        visitStatus = null;
                        try {
                            String status = response.getString("status");
                            // Any status other than OK, or a response without a status, returns
                            // here with no navigation and no message.
                            if (status.equals("OK")) {
                                JSONArray message = response.getJSONArray("message");
                                if (message.length() == 0) {
                                } else {
                                    for (int i = 0; i < message.length(); i++) {
                                        try {
                                            JSONObject obj = message.getJSONObject(i);
                                            // Each entry overwrites visitStatus, so only the last
                                            // entry's status_kunjungan reaches the question
                                            // screen. An empty array leaves it null.
                                            visitStatus = obj.getString("status_kunjungan");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                Log.d("LISTTOKO", "DATA KOSONG");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Resets the answer flags, the photo flag and the stored photo string in
                        // the DataMisi preferences before the question screen opens; commit writes
                        // them synchronously.
                        try {
                            SharedPreferences sPref = activity.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                            SharedPreferences.Editor sEdit = sPref.edit();
                            sEdit.putBoolean("statusJawab", false);
                            sEdit.putBoolean("statusFoto", false);
                            sEdit.putString("stringFoto", "KOSONG");
                            sEdit.commit();
                        } catch (Exception e){
                            Log.d("STATUSJWB", "ERR");
                        }

                        // May be null when the message array is empty or no entry has
                        // status_kunjungan.
                        bundle.putString(QuestionFragment.KEY_STATUS_KUNJUNGAN, visitStatus);
                        Fragment questionFragment = new QuestionFragment();
                        questionFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        // Replaces whatever is in frameLayout and tags the new fragment
                        // "list_pertanyaan"; the transaction is not added to the back stack.
                        fragmentTransaction.replace(R.id.frameLayout, questionFragment, "list_pertanyaan");
                        // The response arrives asynchronously, possibly after the activity has
                        // saved its state, and commitAllowingStateLoss lets the transaction go
                        // through instead of throwing then.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e){}
                        // Of the transport errors, only NoConnectionError produces a toast here,
                        // and only while the fragment is attached.
                        Log.d("error nih ", error.toString());
                        // A timeout shows no message here
                        if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)
                                && error.getClass().equals(NoConnectionError.class) && getActivity() != null) {
                            Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).
                                    show();
                        }
                    }


                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };

        // As with the other requests, caching is off and the request goes on the shared queue.
        mRequest.setShouldCache(false);
        queue.add(mRequest);
    }
}
