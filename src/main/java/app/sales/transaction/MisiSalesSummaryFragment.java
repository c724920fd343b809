/*
 * Shows a salesperson's daily visit summary and drives the visit flow from it: attendance, opening
 * store lists, and scanning a store's QR code to start a visit. loadSalesSummary posts the
 * merchant id, fills the views from the reply and sets sudahAbsen, which gates the scan and
 * store-list buttons; onResume repeats the load whenever the screen returns. A scan comes back
 * through onActivityResult, which decrypts the token and, when the text is accepted, stores it in
 * dataScan and calls submitScanCode. That reply goes to handleScanStatus, which either calls
 * loadQuestions directly or first confirms a visit outside today's route and then opens
 * DialogPertanyaan. loadQuestions fetches the question list and swaps in QuestionFragment, passing
 * the store details and the raw reply as arguments.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import app.misi2.QuestionStore;
import app.util2.MerchantHelper;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.OprCb.DaftarSolrilin;
import lpi.myboss.OprCb.DialogPertanyaan;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an AppCompatActivity that has a support action bar and a container with id
 * frameLayout. onCreateView and onResume cast getActivity() to reach the action bar, and every
 * navigation step adds or replaces fragments in that container.
 */
public class MisiSalesSummaryFragment extends Fragment {

    Button btnDaftarGpToko;
    String tanggalHariIni;
    /**
     * Hold the last values parsed from the summary reply, and each refresh overwrites them. They
     * start null, so code that reads one before the first successful reply gets a null. For
     * example, the afternoon attendance button calls proses.equals, which throws and lands in its
     * empty catch.
     */
    String tanggal, custNo, namaSales, namaKecamatan, totalCallplan, absenWaktu, absenFoto,
            namaSolrilin, absenWaktuSelesai, absenFotoSelesai, namaSolrilinSelesai, targetKunjungan,
            dikunjungi, tdkDikunjungi, proses, luarRute, totalKunjungan;
    TextView tvStatusAbsen;
    TextView tvStatusAbsenSore;
    /**
     * Decrypted scan text accepted by onActivityResult. The scan reply handler reads this field
     * when the reply arrives, not when the request was sent, so a second scan before that reply
     * changes what handleScanStatus and loadQuestions receive.
     */
    String dataScan;
    /**
     * Captured in onCreateView so the click handlers and network callbacks use the same host for
     * fragment transactions and for the DataMisi preferences.
     */
    private FragmentActivity activity;
    /**
     * Set in onAttach. The three request builders use it to resolve the base URL and to read the
     * merchant id.
     */
    private Context context;
    /**
     * Created lazily by getRequestQueue and stopped and cleared in onDestroy. The summary, scan
     * and question requests all share it.
     */
    private RequestQueue requestQueue;
    MerchantHelper dialogHelper;
    View rootView;
    /**
     * Written only by the loadQuestions reply handler. The handler resets it to null, then takes
     * status_kunjungan from the reply and passes it to QuestionFragment.
     */
    String statusKunjungan;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout buttonLayout;

    TextView tvTanggal;
    LinearLayout summaryLayout;
    TextView tvNamaSales, tvNamaRute;
    Button btnDaftarTokoBaru;
    TextView tvTargetKunjungan;
    TextView tvNamaSolrilin;
    TextView tvWaktuAbsen, tvDikunjungi, tvTdkDikunjungi, tvProses, tvCpEx, tvTotal, tvJmlAllRute;
    TextView tvNamaSolrilinSore;
    TextView tvWaktuAbsenSore;
    Button btnAbsen, btnAbsenSore, btnScan, btnDaftarKunjungan, btnDaftarAllToko;
    /**
     * Feature switches from the summary reply that decide whether the all-route, GP-route and
     * new-store buttons show. Only the exact string "true" shows a button. The "false" defaults
     * keep all three hidden until a reply says otherwise.
     */
    String statusLuarRute = "false";
    String statusTambahToko = "false";
    String statusTokoSolrilin = "false";

    /**
     * Request code that the scan button passes to startActivityForResult and that onActivityResult
     * matches. Both sides read this one field, so the result is recognized.
     */
    int scanRequestCode = 1020;
    
    Boolean sudahAbsenAwal;
    /**
     * Both flags start false through the chained assignment. sudahAbsen gates the scan button and
     * the three store-list buttons, and only the summary reply changes it, based on absen_waktu.
     */
    Boolean sudahAbsen = sudahAbsenAwal=false;

    /**
     * Handles the scanner's reply. It processes only results for scanRequestCode that carry a
     * non-null Intent, and it does not check resultCode. Decrypted text that contains a slash is
     * always rejected with a numbered dialog. Text without a slash is accepted only when it is
     * longer than 8 characters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == scanRequestCode && data != null) {

            String token = data.getStringExtra("token");
            Log.d("MISIFOTO", "token "+token);

            // Decrypts the "token" extra. All checks below work on the decrypted text, not on the
            // raw token.
            String mHp = new MerchantHelper(getActivity()).decryptPhoneNumber(token, "2");
            Log.d("MISIFOTO", "In Activity MerchantProfile Decrypt Result : " + mHp + " <=== Hasil dekripsi no hp dgn penyisipan angka");

            // A slash in the decrypted text always ends in a rejection dialog. Only text without a
            // slash can reach submitScanCode.
            if (mHp.contains("/")) {
                Log.d("MISIFOTO", "data_string.contains(\"/\")");
                //ada slash/ multiple token?
                int count = (mHp.length() - mHp.replaceAll("/", "").length());
                // The slash count only chooses the code in brackets: two slashes give [1], one
                // gives [2], and three or more give [3]. The tokenizer calls step past segments
                // but keep nothing, so the outcome depends only on the count.
                if (count==2){
                    StringTokenizer stringCountAbsen = new StringTokenizer(mHp, "/");
                    if (stringCountAbsen.hasMoreTokens()) stringCountAbsen.nextToken();
                    if (stringCountAbsen.hasMoreTokens()) stringCountAbsen.nextToken();
                    if (stringCountAbsen.hasMoreTokens()) stringCountAbsen.nextToken();

                    Log.d("MISIFOTO", "NOMOR HP " + mHp);
                    dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [1]");
                    Log.d("MISIFOTO", "data_string count == 2");
                } else if (count==1){
                    StringTokenizer stringCountAbsen = new StringTokenizer(mHp, "/");
                    if (stringCountAbsen.hasMoreTokens()) stringCountAbsen.nextToken();
                    if (stringCountAbsen.hasMoreTokens()) stringCountAbsen.nextToken();

                    Log.d("MISIFOTO", "NOMOR HP " + mHp);
                    dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [2]");
                    Log.d("MISIFOTO", "data_string count == 1");
                } else {
                    Log.d("MISIFOTO", "NOMOR HP " + mHp);
                    dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [3]");
                    Log.d("MISIFOTO", "data_string count == err");
                }
            } else {
                // Text without a slash must be longer than 8 characters. A 9-character result is
                // accepted, and an 8-character one gets rejection [4].
                if (mHp.length()>8){
                    Log.d("MISIFOTO", "NOMOR HP " + mHp);
                    Log.d("MISIFOTO", "data_string not contains(\"/\")");
                    try {
                        // dataScan is set before tokenizing, so submitScanCode sends the whole
                        // decrypted text, including anything after a "|".
                        dataScan = mHp;

                        // The part before the first "|" is extracted only for the log. If the text
                        // is made only of "|" characters, nextToken throws, the catch logs the
                        // error, and submitScanCode is not called.
                        StringTokenizer stringNomorHp = new StringTokenizer(mHp, "|");
                        String nomorHp = stringNomorHp.nextToken();
                        Log.d("MISIFOTO", "NOMOR HP SAJA " + nomorHp);

                        // Starts the scan request. Its reply arrives asynchronously and continues
                        // in handleScanStatus.
                        submitScanCode();
                    } catch (Exception e) {
                        Log.d("MISIFOTO", "ERR SCAN Exception");
                    }
                }  else {
                    Log.d("MISIFOTO", "Lewati tidak lebih 8");
                    dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [4]");
                }
            }
        }
    }

    /**
     * Keeps the attached Context. The request builders read the base URL and the merchant id
     * through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the summary layout, binds the views, and sets the starting visibility of the
     * optional buttons. It then wires every button and starts the first summary load with the
     * refresh indicator showing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.oprcb_sales_misi_summary, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Misi Kunjungan");

        // dialogHelper shows the alert and information dialogs used by the click handlers and
        // reply handlers, so it must exist before any click or reply can arrive.
        dialogHelper = new MerchantHelper(getActivity());

        // Captured here for fragment transactions. The log records how many back-stack entries
        // exist when this view is created.
        activity = getActivity();
        Log.d("ADD_PRESS", activity.getSupportFragmentManager().getBackStackEntryCount()+" OprMisiSalesSummaryFragment");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        tanggalHariIni = simpleDateFormat.format(date);

        buttonLayout = (LinearLayout) rootView.findViewById(R.id.layout_button);
        summaryLayout = (LinearLayout) rootView.findViewById(R.id.summary_layout);

        tvTanggal = (TextView) rootView.findViewById(R.id.tv_tanggal);
        tvNamaSales = (TextView) rootView.findViewById(R.id.tv_nama_sales);
        tvNamaRute = (TextView) rootView.findViewById(R.id.tv_nama_rute);
        tvTargetKunjungan = (TextView) rootView.findViewById(R.id.tv_target_kunjungan);
        tvNamaSolrilin = (TextView) rootView.findViewById(R.id.tv_nama_solrilin);
        tvWaktuAbsen = (TextView) rootView.findViewById(R.id.tv_waktu_absen);
        tvDikunjungi = (TextView) rootView.findViewById(R.id.tv_dikunjungi);
        tvTdkDikunjungi = (TextView) rootView.findViewById(R.id.tv_tdk_dikunjungi);
        tvProses = (TextView) rootView.findViewById(R.id.tv_proses);
        tvCpEx = (TextView) rootView.findViewById(R.id.tv_cp_ex);
        tvTotal = (TextView) rootView.findViewById(R.id.tv_total);
        tvJmlAllRute = (TextView) rootView.findViewById(R.id.tv_jml_all_rute);
        tvNamaSolrilinSore = (TextView) rootView.findViewById(R.id.tv_nama_solrilin_sore);
        tvWaktuAbsenSore = (TextView) rootView.findViewById(R.id.tv_waktu_absen_sore);

        btnAbsen = (Button) rootView.findViewById(R.id.btn_absen);
        btnAbsenSore = (Button) rootView.findViewById(R.id.btn_absen_sore);
        tvStatusAbsen = (TextView) rootView.findViewById(R.id.tv_status_absen);
        tvStatusAbsenSore = (TextView) rootView.findViewById(R.id.tv_status_absen_sore);
        btnScan = (Button) rootView.findViewById(R.id.btn_scan);
        btnDaftarKunjungan = (Button) rootView.findViewById(R.id.btn_daftar_kunjungan);
        btnDaftarAllToko = (Button) rootView.findViewById(R.id.btn_daftar_all_toko);
        btnDaftarGpToko = (Button) rootView.findViewById(R.id.btn_daftar_gp_toko);
        btnDaftarTokoBaru = (Button) rootView.findViewById(R.id.btn_daftar_toko_baru);

        // Applies the current flag values before any reply arrives. With the "false" defaults all
        // three optional buttons start hidden, and loadSalesSummary repeats the same three checks
        // once the real flags are known.
        if (statusLuarRute.equals("false")) {
            btnDaftarAllToko.setVisibility(View.GONE);
        } else if (statusLuarRute.equals("true")) {
            btnDaftarAllToko.setVisibility(View.VISIBLE);
        } else {
            btnDaftarAllToko.setVisibility(View.GONE);
        }

        if (statusTokoSolrilin.equals("false")) {
            btnDaftarGpToko.setVisibility(View.GONE);
        } else if (statusTokoSolrilin.equals("true")) {
            btnDaftarGpToko.setVisibility(View.VISIBLE);
        } else {
            btnDaftarGpToko.setVisibility(View.GONE);
        }

        if (statusTambahToko.equals("false")) {
            btnDaftarTokoBaru.setVisibility(View.GONE);
        } else if (statusTambahToko.equals("true")) {
            btnDaftarTokoBaru.setVisibility(View.VISIBLE);
        } else {
            btnDaftarTokoBaru.setVisibility(View.GONE);
        }

        btnAbsen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Morning attendance runs in DaftarSolrilin. When this screen comes back,
                    // onResume reloads the summary, and that reload is what hides btnAbsen and
                    // sets sudahAbsen to true.
                    Intent i = new Intent(getActivity(), DaftarSolrilin.class);
                    // "absen_pagi" is the only extra passed to DaftarSolrilin. An exception while
                    // starting the activity is swallowed, so a failed start shows nothing.
                    i.putExtra("absen", "absen_pagi");
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });

        btnAbsenSore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Afternoon attendance opens only when proses from data_kunjungan is exactly
                    // "0". Any other count, such as "2", shows an alert asking to finish the visit
                    // list first.
                    if (proses.equals("0")) {
                        // openOutsideRouteReason uses the same extra keys. It differs only in desc
                        // and status and in its added data_scan.
                        Intent i = new Intent(getActivity(), DialogPertanyaan.class);
                        i.putExtra("desc", "absen_sales_sore");
                        i.putExtra("idp", "-");
                        i.putExtra("antrian", "-");
                        i.putExtra("akhir", "-");
                        i.putExtra("idp_next", "-");
                        i.putExtra("status", "0");
                        startActivity(i);
                    } else {
                        dialogHelper.showAlertDialog("Absen", "Silahkan selesaikan daftar kunjungan Anda terlebih dahulu");
                    }
                } catch (Exception e) {
                }
            }
        });

        // Scanning requires sudahAbsen. Without it, an alert asks for attendance first.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sudahAbsen){
                        try {
                            // A missing preference, or any name other than
                            // "Scanner_02", falls back to QRScanner. Both scanner activities must
                            // return the "token" extra that onActivityResult reads.
                            String pilihScanner = getActivity().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getString("namaScanner", "Scanner_01");

                            Log.d("SCANNER", "pilihScanner nama_scanner "+pilihScanner);
                            // The scanner choice comes from the "namaScanner" entry in the
                            // MerchantInfo preferences. Every branch sends req_from
                            // "opr_sales_summary" and the same request code.
                            if (pilihScanner.equals("Scanner_01")) {
                                Intent qr = new Intent(getActivity(), QRScanner.class);
                                qr.putExtra("req_from", "opr_sales_summary");
                                startActivityForResult(qr, scanRequestCode);
                            } else if (pilihScanner.equals("Scanner_02")) {
                                Intent qr = new Intent(getActivity(), QRScannerVision.class);
                                qr.putExtra("req_from", "opr_sales_summary");
                                startActivityForResult(qr, scanRequestCode);
                            } else {
                                Intent qr = new Intent(getActivity(), QRScanner.class);
                                qr.putExtra("req_from", "opr_sales_summary");
                                startActivityForResult(qr, scanRequestCode);
                            }
                        } catch (Exception e){
                            Log.d("SCANNER", "pilihScanner error");
                        }
                    } else {
                        dialogHelper.showAlertDialog("Absen", "Silahkan lakukan absen terlebih dahulu");
                    }
                } catch (Exception e) {
                }
            }
        });



        // The three store-list buttons share one pattern. Each requires sudahAbsen and opens
        // StoreVisitFragment with a list kind under TOKO_DATA_KEY ("CALLPLAN", "ALL_RUTE" or
        // "GP_RUTE"). Each adds that fragment on top of this one with the tag
        // "list_toko_kunjungan".
        btnDaftarKunjungan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sudahAbsen){
                        Fragment addFragment = new StoreVisitFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(StoreVisitFragment.TOKO_DATA_KEY, "CALLPLAN");
                        addFragment.setArguments(bundle);

                      // add keeps this fragment in the container underneath, and addToBackStack
                      // lets the back button remove the list again. commit throws if the activity
                      // has already saved its state; the catch logs that case.
                      activity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.frameLayout, addFragment, "list_toko_kunjungan").addToBackStack(null).commit();
                    } else {
                        dialogHelper.showAlertDialog("Absen", "Silahkan lakukan absen terlebih dahulu");
                    }
                } catch (Exception e){
                    Log.d("summary", e.toString());
                }
            }
        });

        // Shown only when status_luar_rute is "true". Apart from passing "ALL_RUTE", it behaves
        // like the call-plan button.
        btnDaftarAllToko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sudahAbsen){
                        Fragment addFragment = new StoreVisitFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(StoreVisitFragment.TOKO_DATA_KEY, "ALL_RUTE");
                        addFragment.setArguments(bundle);

                      activity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.frameLayout, addFragment, "list_toko_kunjungan").addToBackStack(null).commit();
                    } else {
                        dialogHelper.showAlertDialog("Absen", "Silahkan lakukan absen terlebih dahulu");
                    }
                } catch (Exception e){
                    Log.d("summary", e.toString());
                }
            }
        });

        // Shown only when status_toko_solrilin is "true". It passes "GP_RUTE".
        btnDaftarGpToko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sudahAbsen){
                        Fragment addFragment = new StoreVisitFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(StoreVisitFragment.TOKO_DATA_KEY, "GP_RUTE");
                        addFragment.setArguments(bundle);

                      activity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.frameLayout, addFragment, "list_toko_kunjungan").addToBackStack(null).commit();
                    } else {
                        dialogHelper.showAlertDialog("Absen", "Silahkan lakukan absen terlebih dahulu");
                    }
                } catch (Exception e){
                    Log.d("summary", e.toString());
                }
            }
        });

        // Unlike the list buttons, adding a new store does not check sudahAbsen. It opens
        // SalesVisitTokoFragment but stores "NEW_TOKO" under StoreVisitFragment's key, so that
        // fragment has to read the argument under the same key name.
        btnDaftarTokoBaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Fragment addFragment = new SalesVisitTokoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(StoreVisitFragment.TOKO_DATA_KEY, "NEW_TOKO");
                    addFragment.setArguments(bundle);

                  activity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.frameLayout, addFragment, "list_toko_kunjungan").addToBackStack(null).commit();
                } catch (Exception e){
                    Log.d("summary", e.toString());
                }
            }
        });

        // The indicator is turned on before the first load, and each reply and error listener
        // turns it off.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_refresh);
        try {
            swipeRefresh.setRefreshing(true);
            loadSalesSummary();
        } catch (Exception e) {
        }

        // A pull-to-refresh reuses loadSalesSummary. SwipeRefreshLayout shows its own indicator
        // for a user swipe, so no setRefreshing(true) is needed here.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadSalesSummary();
                    }
                }
        );

        return rootView;
    }

    /**
     * On first display this runs right after onCreateView, so a second summary request follows the
     * first. Both replies fill the same views.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The summary is fetched again every time the screen returns to the foreground, for
        // example after DaftarSolrilin or DialogPertanyaan closes, so attendance state and counts
        // are re-read.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Misi Kunjungan");
            swipeRefresh.setRefreshing(true);
            loadSalesSummary();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the queue on first use from the application context. After onDestroy clears the
     * field, a later call builds a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Stops the queue's dispatchers. Setting the field to null makes any later getRequestQueue
     * call build a new queue instead of adding to the stopped one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Posts the merchant id to the summary endpoint. On status "OK" it saves the raw reply, fills
     * the attendance block from message.data_sales and the counts from message.data_kunjungan. On
     * "ERR" it hides the summary and buttons and shows the server's message; any other status only
     * logs.
     */
    private void loadSalesSummary() {

        final String urlRegister = MerchantHelper.replaceBaseUrl(context,
                MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/sales/summary");
        RequestQueue queue = getRequestQueue();
        Map<String, String> map = new HashMap<String, String>();
        // The merchant id comes from the stored merchant data under "idm". submitScanCode and
        // loadQuestions use the same lookup but their own key spelling: "CustNo" here and in
        // loadQuestions, "custNo" in submitScanCode.
        map.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));

        Request<JSONObject> postRequest = new JsonObjectRequest(Request.Method.POST, urlRegister, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Stopped first so the indicator clears even when the parsing below
                            // throws.
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                // Both layouts are shown again here, which undoes an earlier "ERR"
                                // reply that hid them.
                                summaryLayout.setVisibility(View.VISIBLE);
                                buttonLayout.setVisibility(View.VISIBLE);
                                try {
                                    // The whole reply is saved as text under "opr_sales_absen"
                                    // through QuestionStore before any field is read. A write
                                    // failure is only logged, and the screen still updates.
                                    String saved_data = String.valueOf(response);
                                    QuestionStore.writeFile(context, "opr_sales_absen", saved_data);
                                } catch (Exception e) {
                                    Log.d("ABSEN", e.toString());
                                }

                                try {
                                    // If message or data_sales is missing, the JSONException jumps
                                    // to the catch at the end of this block. data_kunjungan is
                                    // then not read either, and the counts keep their old values.
                                    JSONObject jsonObject2 = response.getJSONObject("message");
                                    JSONArray jsonArray = jsonObject2.getJSONArray("data_sales");
                                    if (jsonArray.length() != 0) {
                                        // Each element overwrites the same fields and views, so
                                        // with several elements the last one decides what is
                                        // shown. An empty array changes nothing, including
                                        // sudahAbsen.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            try {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                // These eleven keys are required. A missing one
                                                // throws before any view for that element is set, so
                                                // the screen, the three flags and sudahAbsen keep
                                                // their previous values.
                                                tanggal = jsonObject.getString("tanggal");
                                                custNo = jsonObject.getString("cust_no");
                                                namaSales = jsonObject.getString("nama_sales");
                                                namaKecamatan = jsonObject.getString("nama_kecamatan");
                                                totalCallplan = jsonObject.getString("total_callplan");
                                                absenWaktu = jsonObject.getString("absen_waktu");
                                                absenFoto = jsonObject.getString("absen_foto");
                                                namaSolrilin = jsonObject.getString("nama_solrilin");
                                                absenWaktuSelesai = jsonObject.getString("absen_waktu_selesai");
                                                absenFotoSelesai = jsonObject.getString("absen_foto_selesai");
                                                namaSolrilinSelesai = jsonObject.getString("nama_solrilin_selesai");

                                                // The three feature flags are optional. A missing
                                                // key falls back to "false", which hides the
                                                // matching button.
                                                try {
                                                    statusLuarRute = jsonObject.getString("status_luar_rute");
                                                } catch (Exception e) {
                                                    statusLuarRute = "false";
                                                }

                                                try {
                                                    statusTokoSolrilin = jsonObject.getString("status_toko_solrilin");
                                                } catch (Exception e) {
                                                    statusTokoSolrilin = "false";
                                                }

                                                try {
                                                    statusTambahToko = jsonObject.getString("status_tambah_toko");
                                                } catch (Exception e) {
                                                    statusTambahToko = "false";
                                                }

                                                // tvJmlAllRute shows total_callplan, and
                                                // nama_kecamatan fills the route name.
                                                tvTanggal.setText(tanggal);
                                                tvNamaSales.setText(namaSales);
                                                tvNamaRute.setText(namaKecamatan);
                                                tvNamaSolrilin.setText(namaSolrilin);
                                                tvWaktuAbsen.setText(absenWaktu);
                                                tvJmlAllRute.setText(totalCallplan);
                                                // The literal "Belum Absen" means not yet checked
                                                // in, and any other value counts as checked in. For
                                                // example, absen_waktu "07:30" with nama_solrilin
                                                // "A" shows "07:30 / A", hides btnAbsen and unlocks
                                                // the scan and list buttons.
                                                if (absenWaktu.equals("Belum Absen")) {
                                                    tvStatusAbsen.setVisibility(View.GONE);
                                                    tvStatusAbsen.setText("Belum Absen");
                                                    btnAbsen.setVisibility(View.VISIBLE);
                                                    sudahAbsen = false;
                                                } else {
                                                    tvStatusAbsen.setVisibility(View.VISIBLE);
                                                    tvStatusAbsen.setText(absenWaktu + " / " + namaSolrilin);
                                                    btnAbsen.setVisibility(View.GONE);
                                                    sudahAbsen = true;
                                                }

                                                // Same visibility rules as in onCreateView, now
                                                // applied to the flags just read.
                                                if (statusLuarRute.equals("false")) {
                                                    btnDaftarAllToko.setVisibility(View.GONE);
                                                } else if (statusLuarRute.equals("true")) {
                                                    btnDaftarAllToko.setVisibility(View.VISIBLE);
                                                } else {
                                                    btnDaftarAllToko.setVisibility(View.GONE);
                                                }

                                                if (statusTokoSolrilin.equals("false")) {
                                                    btnDaftarGpToko.setVisibility(View.GONE);
                                                } else if (statusTokoSolrilin.equals("true")) {
                                                    btnDaftarGpToko.setVisibility(View.VISIBLE);
                                                } else {
                                                    btnDaftarGpToko.setVisibility(View.GONE);
                                                }

                                                if (statusTambahToko.equals("false")) {
                                                    btnDaftarTokoBaru.setVisibility(View.GONE);
                                                } else if (statusTambahToko.equals("true")) {
                                                    btnDaftarTokoBaru.setVisibility(View.VISIBLE);
                                                } else {
                                                    btnDaftarTokoBaru.setVisibility(View.GONE);
                                                }

                                                tvNamaSolrilinSore.setText(namaSolrilinSelesai);
                                                tvWaktuAbsenSore.setText(absenWaktuSelesai);

                                                // The same rule applies to the afternoon. The
                                                // literal "Belum Absen Selesai" keeps btnAbsenSore
                                                // visible, and any other value is shown as a time
                                                // together with namaSolrilinSelesai.
                                                if (absenWaktuSelesai.equals("Belum Absen Selesai")) {
                                                    Log.d("ABSEN_SELESAI", "BELUM "+absenWaktuSelesai);
                                                    tvStatusAbsenSore.setVisibility(View.GONE);
                                                    tvStatusAbsenSore.setText("Belum Absen Selesai");
                                                    btnAbsenSore.setVisibility(View.VISIBLE);
                                                } else {
                                                    Log.d("ABSEN_SELESAI", "SUDAH "+absenWaktuSelesai);
                                                    tvStatusAbsenSore.setVisibility(View.VISIBLE);
                                                    tvStatusAbsenSore.setText(absenWaktuSelesai + " / " + namaSolrilinSelesai);
                                                    btnAbsenSore.setVisibility(View.GONE);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Reached only after data_sales was found as an array. The
                                    // last element of data_kunjungan sets the six counters.
                                    JSONArray jsonArrayKunjungan = jsonObject2.getJSONArray("data_kunjungan");
                                    if (jsonArrayKunjungan.length() != 0) {
                                        for (int i = 0; i < jsonArrayKunjungan.length(); i++) {
                                            try {
                                                JSONObject jsonObject = jsonArrayKunjungan.getJSONObject(i);

                                                targetKunjungan = jsonObject.getString("target_kunjungan");
                                                dikunjungi = jsonObject.getString("dikunjungi");
                                                tdkDikunjungi = jsonObject.getString("tdk_dikunjungi");
                                                // proses is kept in a field because btnAbsenSore
                                                // compares it with "0" when tapped.
                                                proses = jsonObject.getString("proses");
                                                luarRute = jsonObject.getString("luar_rute");
                                                totalKunjungan = jsonObject.getString("total_kunjungan");

                                                tvTargetKunjungan.setText(targetKunjungan);
                                                tvDikunjungi.setText(dikunjungi);
                                                tvTdkDikunjungi.setText(tdkDikunjungi);
                                                tvProses.setText(proses);
                                                tvCpEx.setText(luarRute);
                                                tvTotal.setText(totalKunjungan);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (status.equals("ERR")) {
                                try {
                                    summaryLayout.setVisibility(View.GONE);
                                    buttonLayout.setVisibility(View.GONE);

                                    // The layouts are hidden before the message is read. If the
                                    // reply has no message string, the dialog is skipped but the
                                    // layouts stay hidden.
                                    String errMessage = response.getString("message");
                                    dialogHelper.showAlertDialog("Gagal", errMessage);
                                } catch (Exception e) {
                                }
                                Log.d("LISTTOKO", "DATA KOSONG");
                            } else {
                                // Any status other than "OK" or "ERR" leaves the views as they
                                // were and only logs.
                                Log.d("LISTTOKO", "DATA KOSONG");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    // Only failures with no HTTP response give feedback: an exact TimeoutError
                    // shows "Koneksi Terputus" and an exact NoConnectionError shows "Cek Koneksi
                    // Anda!". Errors that carry a response, and subclasses of those two, are only
                    // logged, because getClass().equals matches the exact class.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                try {
                                    Toast.makeText(getActivity(), "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                try {
                                    Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }) {
            // Returns an empty map, so the request carries no custom headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // Caching is off, so every refresh asks the server instead of reusing a stored reply.
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Posts the merchant id and the accepted scan text to the scan endpoint. On "OK", each element
     * of the message array describes a store and is handed to handleScanStatus. On "ERR" the
     * message is shown in a "Gagal" alert; other statuses only log.
     */
    private void submitScanCode() {
        final String urlRegister = MerchantHelper.replaceBaseUrl(context,
                MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/callplan/scan");
        RequestQueue queue = getRequestQueue();
        Map<String, String> map = new HashMap<String, String>();
        map.put("custNo", MerchantHelper.getMerchantData(context, "idm"));
        map.put("dataScan", dataScan);
        Request<JSONObject> postRequest = new JsonObjectRequest(Request.Method.POST, urlRegister, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONArray jsonArray = response.getJSONArray("message");
                                if (jsonArray.length() != 0) {
                                    // Each element is handled on its own, so a reply with two
                                    // store records runs handleScanStatus twice.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            // These locals shadow the fragment's custNo field, so
                                            // the summary values are not touched here.
                                            String noDoc, custNo, nomorHp, namaToko, namaPemilik, alamatToko, fotoProfile,
                                            latitude, longitude, statusToko,
                                            waktuKunjungan, kodeKategori, namaKategori, tipeKategori,
                                            statusScan, statusTrxGo, statusTrxPpob, totalTagihan,
                                            statusTrxGoLama, statusTrxPpobLama;

                                            // All twenty keys are required. A missing one throws,
                                            // and that element is skipped with no message to the
                                            // user.
                                            noDoc = jsonObject.getString("no_doc");
                                            custNo = jsonObject.getString("cust_no");
                                            nomorHp = jsonObject.getString("nomor_hp");
                                            namaToko = jsonObject.getString("nama_toko");
                                            namaPemilik = jsonObject.getString("nama_pemilik");
                                            alamatToko = jsonObject.getString("alamat_toko");
                                            fotoProfile = jsonObject.getString("foto_profile");
                                            latitude = jsonObject.getString("latitude");
                                            longitude = jsonObject.getString("longitude");
                                            // The store's own status is read from the element's
                                            // "status" key, not from the top-level status checked
                                            // above.
                                            statusToko = jsonObject.getString("status");
                                            waktuKunjungan = jsonObject.getString("waktu");
                                            kodeKategori = jsonObject.getString("kategori");
                                            namaKategori = jsonObject.getString("nama_kategori");
                                            tipeKategori = jsonObject.getString("tipe_kategori");
                                            statusScan = jsonObject.getString("status_scan");

                                            statusTrxGo = jsonObject.getString("status_trx_go");
                                            statusTrxPpob = jsonObject.getString("status_trx_ppob");
                                            totalTagihan = jsonObject.getString("total_tagihan");
                                            statusTrxGoLama = jsonObject.getString("status_trx_go_lama");
                                            statusTrxPpobLama = jsonObject.getString("status_trx_ppob_lama");

                                            // All twenty-one parameters are Strings, so the
                                            // argument order must match the handleScanStatus
                                            // signature exactly. The compiler would not catch a
                                            // swapped pair.
                                            handleScanStatus(dataScan, noDoc, kodeKategori, namaKategori, custNo, namaToko,
                                                    alamatToko, fotoProfile, statusToko, namaPemilik, nomorHp,
                                                    latitude, longitude, waktuKunjungan, tipeKategori, statusScan, statusTrxGo,
                                                    statusTrxPpob, totalTagihan, statusTrxGoLama, statusTrxPpobLama);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else if (status.equals("ERR")) {
                                try {
                                    String errMessage = response.getString("message");
                                    dialogHelper.showAlertDialog("Gagal", errMessage);
                                } catch (Exception e) {
                                }
                                Log.d("LISTTOKO", "DATA KOSONG");
                            } else {
                                Log.d("LISTTOKO", "DATA KOSONG");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    // Same feedback rules as the summary request's error listener.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                try {
                                    Toast.makeText(getActivity(), "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                try {
                                    Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Branches on status_scan. "1" goes straight to loadQuestions, and "2" asks whether to
     * continue with a store outside today's route. Any other value does nothing.
     */
    private void handleScanStatus(String dataScan, String noDoc, String kodeKategori,
                                  String namaKategori, String custNo, String namaToko,
                                  String alamatToko, String fotoProfile, String statusToko,
                                  String namaPemilik, String nomorHp, String latitude,
                                  String longitude, String waktuKunjungan, String tipeKategori,
                                  String statusScan, String statusTrxGo, String statusTrxPpob, String totalTagihan,
                                  String statusTrxGoLama, String statusTrxPpobLama){

        if (statusScan.equals("1")){
            loadQuestions(dataScan, noDoc, kodeKategori, namaKategori, custNo, namaToko,
                    alamatToko, fotoProfile, statusToko, namaPemilik, nomorHp,
                    latitude, longitude, waktuKunjungan, tipeKategori, statusScan, statusTrxGo,
                    statusTrxPpob, totalTagihan, statusTrxGoLama, statusTrxPpobLama);
        } else if (statusScan.equals("2")){
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Kunjungan");
            alertDialog.setMessage("Toko ini diluar rute Anda hari ini, apakah mau dilanjutkan?");
            // Not cancelable, so only "Ya" or "Tidak" closes it. "Tidak" just dismisses, and no
            // visit starts.
            alertDialog.setCancelable(false);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the store's customer number and category in the
                            // "KunjunganLuarRute" preferences, with tipeKategori set to
                            // "LUAR_RUTE" whatever the reply said. commit writes synchronously, so
                            // the values are saved before the reason dialog starts.
                            SharedPreferences preferences = getActivity().getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("custNoToko", custNo);
                            editor.putString("kodeKategori", kodeKategori);
                            editor.putString("tipeKategori", "LUAR_RUTE");
                            editor.commit();

                            // The off-route path does not call loadQuestions here. It continues in
                            // DialogPertanyaan with the scan text.
                            openOutsideRouteReason(dataScan);

                            dialog.dismiss();
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        }
    }

    /**
     * Opens DialogPertanyaan with desc "alasan_luar_rute" and passes the scan text as data_scan
     * together with the fixed "-" extras. A failure to start is logged under RUTE_ALL.
     */
    private void openOutsideRouteReason(String dataScan){
      try {
        Intent i = new Intent(getActivity(), DialogPertanyaan.class);
        i.putExtra("desc", "alasan_luar_rute");
        i.putExtra("idp", "-");
        i.putExtra("antrian", "-");
        i.putExtra("akhir", "-");
        i.putExtra("idp_next", "-");
        i.putExtra("status", "-");
        i.putExtra("data_scan", dataScan);
        startActivity(i);
      } catch (Exception e){
        Log.d("RUTE_ALL", "getDataAlasan e "+e.toString());
      }
    }

    /**
     * Builds the QuestionFragment arguments from the scanned store, then posts CustNo, NoDoc,
     * KodeMst (carrying kodeKategori) and DataScan to the question endpoint. Only an "OK" reply
     * opens QuestionFragment, and by then the arguments also hold the full reply and the visit
     * status.
     */
    public void loadQuestions(String dataScan, String noDoc, String kodeKategori,
                              String namaKategori, String custNo, String namaToko,
                              String alamatToko, String fotoProfile, String statusToko,
                              String namaPemilik, String nomorHp, String latitude,
                              String longitude, String waktuKunjungan, String tipeKategori,
                              String statusScan, String statusTrxGo, String statusTrxPpob,
                              String totalTagihan, String statusTrxGoLama, String statusTrxPpobLama){

        // Declared final so the reply listener can add KEY_RESPONSE and KEY_STATUS_KUNJUNGAN to
        // this same bundle later. kodeKategori and dataScan go into the request body.
        final Bundle args  = new Bundle();
        args.putString(QuestionFragment.KEY_CUST_NO, custNo);
        args.putString(QuestionFragment.KEY_NAMA_TOKO, namaToko);
        args.putString(QuestionFragment.KEY_ALAMAT_TOKO, alamatToko);
        args.putString(QuestionFragment.KEY_FOTO_PROFILE, fotoProfile);

        args.putString(QuestionFragment.KEY_STATUS_TOKO, statusToko);
        args.putString(QuestionFragment.KEY_NAMA_PEMILIK, namaPemilik);
        args.putString(QuestionFragment.KEY_NOMOR_HP, nomorHp);
        args.putString(QuestionFragment.KEY_LATITUDE, latitude);
        args.putString(QuestionFragment.KEY_LONGITUDE, longitude);
        args.putString(QuestionFragment.KEY_NO_DOC, noDoc);
        args.putString(QuestionFragment.KEY_NAMA_KATEGORI, namaKategori);
        args.putString(QuestionFragment.KEY_WAKTU, waktuKunjungan);

        args.putString(QuestionFragment.KEY_STATUS_TRX_GO, statusTrxGo);
        args.putString(QuestionFragment.KEY_STATUS_TRX_PPOB, statusTrxPpob);
        args.putString(QuestionFragment.KEY_TOTAL_TAGIHAN, totalTagihan);
        args.putString(QuestionFragment.KEY_STATUS_TRX_GO_LAMA, statusTrxGoLama);
        args.putString(QuestionFragment.KEY_STATUS_TRX_PPOB_LAMA, statusTrxPpobLama);

        final String urlRegister = MerchantHelper.replaceBaseUrl(context,
                MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/daftar/pertanyaan");
        RequestQueue queue = getRequestQueue();
        Map<String, String> map = new HashMap<String, String>();
        map.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));
        map.put("NoDoc", noDoc);
        map.put("KodeMst", kodeKategori);
        map.put("DataScan", dataScan);

        Request<JSONObject> postRequest = new JsonObjectRequest(Request.Method.POST, urlRegister, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e) {
                        }

                        // The reply is stored in args before the status is checked, but the bundle
                        // is only used on the "OK" path.
                        String listPertanyaan = String.valueOf(response);
                        args.putString(QuestionFragment.KEY_RESPONSE, listPertanyaan);
                        // Reset on every reply, so a value from an earlier scan cannot reach the
                        // next QuestionFragment.
                        statusKunjungan = null;
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONArray jsonArray = response.getJSONArray("message");

                                if (jsonArray.length() != 0) {
                                    // The last element wins. If the array is empty,
                                    // statusKunjungan stays null.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            statusKunjungan = jsonObject.getString("status_kunjungan");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Clears the DataMisi markers before the question screen opens:
                                // statusJawab and statusFoto become false, and stringFoto becomes
                                // "KOSONG". A failure here is only logged, and navigation still
                                // happens.
                                try {
                                    SharedPreferences uPref = activity.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = uPref.edit();
                                    editor.putBoolean("statusJawab", false);
                                    editor.putBoolean("statusFoto", false);
                                    editor.putString("stringFoto", "KOSONG");
                                    editor.commit();
                                } catch (Exception e) {
                                    Log.d("STATUSJWB", "ERR");
                                }

                                // May be null when message was empty or when its elements lacked
                                // status_kunjungan.
                                args.putString(QuestionFragment.KEY_STATUS_KUNJUNGAN, statusKunjungan);

                                Fragment addFragment = new QuestionFragment();
                                addFragment.setArguments(args);

                                FragmentTransaction transaction =
                                        activity.getSupportFragmentManager().beginTransaction();
                                // replace removes this fragment from the container. With no
                                // addToBackStack, the back button does not undo this transaction.
                                transaction.replace(R.id.frameLayout, addFragment, "list_pertanyaan");

                                // commitAllowingStateLoss lets the transaction run even if the
                                // reply arrives after the activity saved its state, where commit
                                // would throw. In that case the change can be lost if the saved
                                // state is restored.
                                transaction.commitAllowingStateLoss();

                            } else{
                                // Any status other than "OK", including "ERR", only logs here, and
                                // the user sees no message.
                                Log.d("LISTTOKO", "DATA KOSONG");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    // Unlike the other two requests, a timeout shows no toast here. Only
                    // NoConnectionError shows "Cek Koneksi Anda!".
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                try {
                                    Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }
}
