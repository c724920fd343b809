/*
 * Shows one of three panels, picked by the desc intent extra: a mission question, a visit start or
 * finish attendance form, or an out-of-route reason picker. Questions are read from the stored
 * opr_sales_question JSON through QuestionStore. Each answer is written back by submitAnswer,
 * which returns the next question id and either shows that question or closes the screen.
 * Attendance needs a photo plus either a QR scan or a chosen keterangan, and is posted as a
 * multipart form from an AsyncTask. Scanner and camera results come back through onActivityResult
 * by request code, and mode decides which panel receives a captured photo.
 */
package lpi.myboss.OprCb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import lpi.myboss.R;
import lpi.myboss.Fungsi.CameraX.CameraX;
import lpi.myboss.Fungsi.FotoCamera.FotoCameraActivity;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.Fungsi.SquareCamera.CameraActivity;
import lpi.myboss.Transfer.TransferDirect;

import maintenance.MaintenanceChecker;

import app.misi2.CheckListAdapter;
import app.misi2.PairedChoiceAdapter;
import app.misi2.QuestionStore;
import app.misi2.ScanListAdapter;

import app.network.HttpFormRequest;
import app.network.TpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sales.AbsenReasonLoader;
import app.sales.ChoiceItem;

import util.UriPathHelper;
import app.util2.MerchantHelper;

/**
 * All screen state lives in fields shared by the click listeners, the network callbacks and
 * onActivityResult. A result from a scanner or camera therefore acts on whatever mode, screenMode
 * and scan state were set before that activity was launched.
 */
public class DialogPertanyaan extends Activity {

    String logTag = "DialogBarcode";

    RelativeLayout layoutPertanyaan;
    RelativeLayout layoutAbsen;
    RelativeLayout layoutPhotoPertanyaan;
    TextView pertanyaanView;
    RadioGroup rbJawaban;
    ListView checkBoxListView;
    ListView radioListView;
    EditText edTime;
    EditText edScan;
    EditText edCatatan;
    Button saveButton;
    LinearLayout photoPertanyaanLayout;
    ImageView photoPertanyaanImage;
    Button photoPertanyaanButton;
    Button lihatPhotoPertanyaanButton;

    ImageView scanQrImage;

    EditText noHpSolrilinEdit;

    Button photoAbsenScButton;
    Button lihatPhotoAbsenScButton;
    LinearLayout absenPhotoLayout;
    ImageView absenPhotoImage;

    Button absenButton;
    ImageView absenScanQrImage;
    Button scanSolrilinButton;

    Spinner absenKeteranganSpinner;
    AutoCompleteTextView absenKeteranganInput;
    int hour, minute;
    String dateText="";
    List<Object> pendingItems              = new ArrayList<>();
    /**
     * Set true only when a question-mode scan is accepted, either because it matches the shop
     * number or because it is short enough to pass as-is. A QRCode answer is refused while this is
     * false, and every tap on the scan field resets it first.
     */
    Boolean        scanned 	= false;
    /**
     * Holds the raw token or the decrypted payload from the last question-mode scan. It is sent as
     * the second answer value of a QRCode question, while the visible field text is sent as the
     * first.
     */
    String         scanResult 	= "KOSONG";

    int year, month, day;

    /**
     * Stays null until showLoadingDialog first succeeds. dismissLoading depends on catching the
     * exception raised when nothing has been shown yet.
     */
    Dialog loadingDialog = null;

    String jenisPertanyaan;

    /**
     * Set by showQuestion from the matching question's jenis, or forced to CheckBox by
     * showReasonOptions. The save button dispatches on this value, so in question mode it must be
     * set before the user saves.
     */
    String   questionType;

    /**
     * Read from DataMisi preferences on every attendance tap, with - as the fallback, and sent to
     * the server as custLat and custLong.
     */
    String latitude;
    String longitude;

    /**
     * Next question id taken from the idp_next extra. It is passed as the last argument to
     * submitAnswer for TimePicker, EditText, QRCode and Photo answers. Checkbox and radio answers
     * pass option notes in that place instead.
     */
    String nextPertanyaanId;

    // Layout Absen
    Button scanAbsenButton;
    TextView scanAbsenText;
    Button photoAbsenButton;
    TextView photoAbsenText;

    // Layout Alasan
    RelativeLayout layoutAlasan;
    TextView pertanyaanAlasanText;
    ListView alasanListView;
    EditText catatanAlasanEdit;
    Button sendAlasanButton;

    EditText absenNoteEdit;

    LinearLayout absenNoteLayout;
    TextView noteCatatanText;

    /**
     * These three fields are filled from the first question of the out-of-route response.
     * pilihanJson keeps the choices array as JSON text, and showReasonOptions parses that text
     * again.
     */
    String pertanyaanId;
    String pertanyaanText;
    String pilihanJson;

    // Request code for QR scanner
    int requestScanPertanyaan = 1234;
    /**
     * Having two separate scan codes lets onActivityResult tell the two kinds apart. A question
     * scan is checked against the shop number, while an attendance scan fills scanStatus and
     * queries the customer.
     */
    int requestScanAbsen = 1235;

    /**
     * Each adapter is created fresh whenever its options load, so all three are null until then.
     * The click handlers and submit methods that use an adapter depend on the matching loader
     * having run first.
     */
    private CheckListAdapter reasonAdapter;
    private ScanListAdapter  scanAdapter;
    private PairedChoiceAdapter   radioAdapter;

    /**
     * The loaders fill each ChoiceItem as code = option text (opsi), label = option id (id_opsi)
     * and note = next option id (id_opsi_next). The submit methods rely on this mapping when they
     * join selections.
     */
    private ArrayList<ChoiceItem> reasonItems = new ArrayList<>();
    private ArrayList<ChoiceItem> scanItems = new ArrayList<>();
    private ArrayList<ChoiceItem> radioItems = new ArrayList<>();


    /**
     * Queue number, current question id and end code start out from the antrian, idp and akhir
     * extras. After each answer they are replaced by the values that QuestionStore.updateAnswers
     * returns.
     */
    String queueNo, idp, endCode;

    /**
     * Request code for the system camera path. Its result usually comes back with null data
     * because the image is written to outputUri, so it is handled in the final null-data block of
     * onActivityResult.
     */
    int requestPhoto = 1011;
    String photoFileName;

    /**
     * Target file for a system camera capture, created by createTempImageFile just before the
     * capture intent starts.
     */
    File tempFile = null;

    /**
     * Visibility flags for the attendance and question photo previews. togglePhotoView flips them,
     * and a newly arrived question photo sets photoHidden false.
     */
    Boolean absenPhotoHidden;
    /**
     * Mission status from the status extra, later replaced by the status QuestionStore returns.
     * SELESAI marks the mission as finished and turns the save button into a plain close.
     */
    String status;
    Boolean       photoHidden;

    MerchantHelper      helper;
    /**
     * Identifier passed to HttpFormRequest. It is built from the idm merchant value, a dash and a
     * random UUID, and is built again whenever the square camera or the foto camera opens.
     */
    String              requestId;

    /**
     * The captured image, used both as the Photo answer and as the bodyImage of attendance
     * uploads. Null means no photo has been taken yet, and that blocks both uses.
     */
    File     photoFile;
    String photoPath;
    /**
     * Path of the temporary capture file from createTempImageFile. It is deleted after cropping
     * succeeds or is cancelled.
     */
    String tempPhotoPath;
    /**
     * Either PERTANYAAN or ABSEN. The photo buttons set it before opening a camera, so
     * onActivityResult and togglePhotoView know which preview to update.
     */
    String mode;
    String defaultStatus        = "KOSONG";
    /**
     * Value of the desc extra. It picks the visible layout, gates the save button, and decides
     * which upload task attendance uses.
     */
    String screenMode;

    String absenType;

    /**
     * Stays TIDAK_SCAN until an attendance scan succeeds, then holds the full decrypted payload.
     * It is sent as dataScan, and absenButton and submitAbsen check it before submitting.
     */
    String scanStatus = "TIDAK_SCAN";

    /**
     * Pilih Keterangan is the unselected sentinel. Any other value lets an attendance upload go
     * through without a scan and is then sent as the keterangan field.
     */
    String keterangan = "Pilih Keterangan";

    //    tipe scan "scan" dan "bukan_scan"
    String scanType   = "bukan_scan";

    /**
     * FileProvider URI handed to the camera app as EXTRA_OUTPUT. It is read back to start cropping
     * once the capture returns with RESULT_OK.
     */
    Uri outputUri;

    /**
     * Scan payload passed in with alasan_luar_rute. It is stored next to the chosen reasons when
     * they are submitted.
     */
    String dataScan = "KOSONG";

    /**
     * Sets both previews hidden and the photo mode to PERTANYAAN before onCreate runs. onCreate
     * then resets mode and the scan status once more.
     */
    public DialogPertanyaan(){
        this.absenPhotoHidden = true;
        this.photoHidden = true;
        this.mode = "PERTANYAAN";
    }

    /**
     * Fetches the out-of-route reason question for this merchant and hands its choices to
     * showReasonOptions. Only the first question of the first message entry is used. A status
     * other than OK, or a network error, only logs, so the reason list stays empty and the send
     * button returns early.
     */
    private void showAlasanOptions() {
        // The AWS base URL plus the reason path is rewritten by MerchantHelper.replaceBaseUrl
        // before use, the same way the attendance uploads build their URLs.
        String sUrl = MerchantHelper.baseUrlAws +
                "/api/v1/opr/cb/kunjungan/daftar/alasanluarrute";
        sUrl = MerchantHelper.replaceBaseUrl(DialogPertanyaan.this,sUrl);

        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // A queue is created for this single request. Both the success and the error callbacks
        // stop it once the reply has arrived.
        final RequestQueue queue = Volley.newRequestQueue(this);
        // Post params to be sent to the server
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CustNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("KodeMst", "QM100000002");

        // Building the body from the map sends CustNo (the idm merchant value) and KodeMst as a
        // JSON POST body.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, sUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            String stringStatus = response.getString("status");

                            if (stringStatus.equals("OK")) {
                                JSONArray responseArray = response.getJSONArray("message");
                                // Takes index 0 of message and then index 0 of pertanyaan. If
                                // either array is empty, a JSONException is thrown, caught below
                                // and only printed.
                                JSONObject detailList = responseArray.getJSONObject(0);

                                JSONArray pertanyaanArray = detailList.getJSONArray("pertanyaan");

                                JSONObject pertanyaanData = pertanyaanArray.getJSONObject(0);

                                pertanyaanId = pertanyaanData.getString("idp");
                                pertanyaanText = pertanyaanData.getString("pertanyaan");
                                jenisPertanyaan = pertanyaanData.getString("jenis");
                                // On Android, getString on the pilihan array returns its JSON
                                // text, which is why showReasonOptions parses the value again with
                                // new JSONArray.
                                pilihanJson = pertanyaanData.getString("pilihan");

                                showReasonOptions(pilihanJson);

                            } else {
                                if(stringStatus.equals("ERR")){
                                    try{
                                        response.getString("message");
                                    }catch (Exception e){
                                    }
                                }
                                Log.d("LISTTOKO", "DATA KOSONG");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ",error.toString());
                queue.stop();
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    error.getClass().equals(NoConnectionError.class);
                }
            }
        }

        ) {
            // Returns an empty map, so Volley adds no extra headers to this request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                return headers;
            }
        };

        // Caching is turned off, so every opening of this screen asks the server again instead of
        // reusing an earlier reply.
        req.setShouldCache(false);
        queue.add(req);

    }

    /**
     * Looks up the scanned customer number through TpRequest and shows the shop name on the
     * Solrilin field and button, or the customer name when no shop name is returned. The number is
     * put into 62 form by dropping its first character, so 0812 becomes 62812. An empty string
     * makes substring throw before any request is sent.
     */
    private void inquireCustomer(String custno) {

        String custnohp = custno.substring(1, custno.length());
        String firstno = custno.substring(0, 1);

        String data_custno = "62" + custnohp;

        // The loading dialog opened here is dismissed at the very start of both onSuccess and
        // onError, before their replies are parsed.
        showLoadingDialog();

        String sUrl = MerchantHelper.rekeningMobileUrl;

        HashMap<String, String> dataRequest = new HashMap<String, String>();

        // Credentials and device identity come from stored merchant data under the keys idm, nh,
        // imei and pn, plus a unique id. noHp carries the converted number, and data_scan is fixed
        // to nom2m.
        dataRequest.put("custNo", MerchantHelper.getMerchantData(DialogPertanyaan.this, "idm"));
        dataRequest.put("custNoHp", MerchantHelper.getMerchantData(DialogPertanyaan.this, "nh"));
        dataRequest.put("custImei", MerchantHelper.getMerchantData(DialogPertanyaan.this, "imei"));
        dataRequest.put("guid", MerchantHelper.getUniqueId(DialogPertanyaan.this, "-"));
        dataRequest.put("custPin", MerchantHelper.getMerchantData(DialogPertanyaan.this, "pn"));
        dataRequest.put("noHp", data_custno);
        dataRequest.put("data_scan", "nom2m");

        dataRequest.put("appVersion", "3.0.250219.0");

        // Passes the tn merchant value and the literal NULL as the extra TpRequest arguments. The
        // callback below handles both outcomes.
        TpRequest.send(DialogPertanyaan.this, sUrl, dataRequest, MerchantHelper.getMerchantData(DialogPertanyaan.this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                dismissLoading();
                try {

                    String stringStatus = data.getString("status");

                    if (stringStatus.equals("OK")) {
                        JSONObject jsonObject = data.getJSONObject("message");

                        String cust_nama = jsonObject.getString("cust_name");
                        String cust_no_hp = jsonObject.getString("cust_no_hp");
                        String cust_no = jsonObject.getString("cust_no");
                        String cust_foto_profile = jsonObject.getString("cust_foto_profile");

                        // A missing cust_nama_toko key makes getString throw, so the catch falls
                        // back to showing cust_name in the same two views.
                        try {
                            String cust_nama_toko = jsonObject.getString("cust_nama_toko");
                            noHpSolrilinEdit.setText(cust_nama_toko);
                            scanSolrilinButton.setText(cust_nama_toko);
                        } catch (Exception e) {
                            noHpSolrilinEdit.setText(cust_nama);
                            scanSolrilinButton.setText(cust_nama);
                        }
                    } else if (stringStatus.equals("ERR")) {

                        // An ERR status in a success reply carries an array of errors in message,
                        // which showErrorArray displays.
                        MerchantHelper helper = new MerchantHelper(DialogPertanyaan.this);

                        JSONArray arrayError = data.getJSONArray("message");
                        helper.showErrorArray(arrayError);
                    }

                } catch (JSONException e1) {

                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                Log.d("RES_SFA", "errorData inquiry " + errorData.toString());

                dismissLoading();

                try{

                    String strStatus = errorData.getString("status") ;

                    if(strStatus.equals("ERR")){

                        String message = errorData.getString("message");
                        // Here message arrives as text. A [ in it means it holds a serialized
                        // array, which is parsed and shown through showErrorArray; any other text
                        // is shown as a long toast.
                        if(message.contains("[")) {
                            JSONArray arrayError = new JSONArray(message);

                            MerchantHelper helper = new MerchantHelper(DialogPertanyaan.this);
                            helper.showErrorArray(arrayError);
                        }else {
                            Toast.makeText(DialogPertanyaan.this, message, Toast.LENGTH_LONG).show();
                        }
                    }else{

                        Toast.makeText(DialogPertanyaan.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e1){

                    e1.printStackTrace();

                    // When errorData has no status key, optString still yields the message, or an
                    // empty string if that is missing too, for the fallback toast.
                    Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The layout has to be inflated before any of the findViewById calls below, or they would
        // return null.
        setContentView(R.layout.oprcb_dialog_pertanyaan);

        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(DialogPertanyaan.this);
        maintenanceChecker.checkMaintenance();

        scanStatus = "TIDAK_SCAN";
        mode = "PERTANYAAN";
        defaultStatus = "KOSONG";

        // desc must be present, because a null screenMode makes the equals checks below throw. In
        // pertanyaan mode, status and idp must also be present for the same reason.
        screenMode = getIntent().getStringExtra("desc");

        queueNo = getIntent().getStringExtra("antrian");

        endCode = getIntent().getStringExtra("akhir");
        idp = getIntent().getStringExtra("idp");
        nextPertanyaanId = getIntent().getStringExtra("idp_next");

        status  = getIntent().getStringExtra("status");

        layoutPertanyaan = (RelativeLayout) findViewById(R.id.layout_pertanyaan);
        layoutAbsen = (RelativeLayout) findViewById(R.id.layout_absen);
        layoutPhotoPertanyaan =
                (RelativeLayout) findViewById(R.id.layout_photo_pertanyaan);

        pertanyaanView = (TextView) findViewById(R.id.tv_pertanyaan);
        rbJawaban = (RadioGroup) findViewById(R.id.rb_jawaban);

        checkBoxListView = (ListView) findViewById(R.id.listView);
        radioListView = (ListView) findViewById(R.id.listViewRadio);

        edTime = (EditText) findViewById(R.id.ed_time);
        edScan = (EditText) findViewById(R.id.ed_scan);
        edCatatan = (EditText) findViewById(R.id.ed_catatan);
        saveButton = (Button) findViewById(R.id.btn_save);
        photoPertanyaanLayout = (LinearLayout) findViewById(R.id.view_img_photo_pertanyaan);
        photoPertanyaanImage = (ImageView) findViewById(R.id.img_photo_pertanyaan);
        photoPertanyaanButton = (Button) findViewById(R.id.btn_photo_pertanyaan);
        lihatPhotoPertanyaanButton =
                (Button) findViewById(R.id.btn_lihat_photo_pertanyaan);

        scanQrImage = (ImageView) findViewById(R.id.iv_scan_qr);

        noHpSolrilinEdit = (EditText) findViewById(R.id.et_no_hp_solrilin);

        photoAbsenScButton = (Button) findViewById(R.id.btn_photo_absen_sc);
        lihatPhotoAbsenScButton = (Button) findViewById(R.id.btn_lihat_photo_absen_sc);
        absenPhotoLayout = (LinearLayout) findViewById(R.id.view_photo);
        absenPhotoImage = (ImageView) findViewById(R.id.img_absen);

        absenButton = (Button) findViewById(R.id.btn_absen);

        // Reason strings for the keterangan picker come from AbsenReasonLoader. They are placed in
        // an adapter with custom item and dropdown layouts, and that adapter is attached to the
        // autocomplete field further down.
        AbsenReasonLoader provider = new AbsenReasonLoader(DialogPertanyaan.this);
        String[] keteranganList = provider.loadReasons(DialogPertanyaan.this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.keterangan_spinner_item,
                keteranganList
        );
        adapter.setDropDownViewResource(R.layout.keterangan_spinner_dropdown_item);

        absenScanQrImage = (ImageView) findViewById(R.id.absen_scan_qr);
        scanSolrilinButton  = (Button) findViewById(R.id.btnScanQrSolrilin);
        absenKeteranganInput = (AutoCompleteTextView) findViewById(R.id.absen_pilih_keterangan);
        absenKeteranganSpinner = (Spinner) findViewById(R.id.absen_pilih_keterangan_spinner);
        // The spinner path stores its text in keterangan before calling onKeteranganSelected, and
        // that method tests the field rather than its argument.
        absenKeteranganSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = absenKeteranganSpinner.getSelectedItem().toString();
                keterangan = selectedText;
                Log.d("PDAMAUTO", "spinner selection " + keterangan);
                onKeteranganSelected(keterangan);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the suggestion list on any touch and returns false, so the field still handles the
        // touch itself, for example for focus and cursor placement.
        absenKeteranganInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                absenKeteranganInput.showDropDown();
                return false;
            }
        });

        // This listener passes the item text on but never updates keterangan. submitAbsen reads
        // the field's text directly when the upload starts.
        absenKeteranganInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = (String) parent.getItemAtPosition(position);
                Log.d("PDAMAUTO", "dropdown selection " + selectedText);
                onKeteranganSelected(selectedText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Suggestions appear after one typed character. The adapter is attached after the
        // listeners have been registered.
        absenKeteranganInput.setThreshold(1);
        absenKeteranganInput.setAdapter(adapter);
        scanAbsenButton = (Button) findViewById(R.id.btn_scan_absen);
        scanAbsenText = (TextView) findViewById(R.id.tv_scan_absen);
        photoAbsenButton = (Button) findViewById(R.id.btn_photo_absen);
        photoAbsenText = (TextView) findViewById(R.id.tv_photo_absen);

        layoutAlasan = (RelativeLayout) findViewById(R.id.layout_pertanyaan_alasan);
        pertanyaanAlasanText = (TextView) findViewById(R.id.tv_pertanyaan_alasan);
        alasanListView = (ListView) findViewById(R.id.listView_alasan);
        catatanAlasanEdit = (EditText) findViewById(R.id.ed_catatan_alasan);
        sendAlasanButton = (Button) findViewById(R.id.btn_send_alasan);

        absenNoteLayout = (LinearLayout) findViewById(R.id.view_catatan_absen);
        noteCatatanText = (TextView) findViewById(R.id.note_catatan);
        absenNoteEdit = (EditText) findViewById(R.id.ed_catatan_absen);

        helper = new MerchantHelper(DialogPertanyaan.this);

        // requestId is built once here. openCameraActivity and openFotoCameraActivity replace it
        // each time those cameras open, so an upload uses the most recent value.
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-"
                + UUID.randomUUID().toString();

        // Picks the visible panel from desc. In pertanyaan mode, a finished mission or the
        // STATUSJAWAB id shows a message and relabels save as OK, which then only closes.
        // Otherwise the stored question for idp is shown with its matching input control.
        if (screenMode.equals("pertanyaan")){

            layoutAlasan.setVisibility(View.GONE);
            layoutPertanyaan.setVisibility(View.VISIBLE);
            layoutAbsen.setVisibility(View.GONE);

            if (status.equals("SELESAI")) {

                pertanyaanView.setText("Status Misi sudah selesai");

                saveButton.setText("OK");

            } else {

                if (!idp.equals("STATUSJAWAB")) {
                    showQuestion();
                } else {

                    pertanyaanView.setText(status);

                    saveButton.setText("OK");
                }
            }

        }else if (screenMode.equals("absen_sales_sore")){

            // absen_sales_sore and absen_sales set up the same panel. They differ later:
            // absen_sales uploads through AbsenUploadTask, and every other attendance mode uploads
            // through AbsenFinishUploadTask.
            layoutAlasan.setVisibility(View.GONE);

            absenButton.setText("KIRIM");

            layoutPertanyaan.setVisibility(View.GONE);
            layoutAbsen.setVisibility(View.VISIBLE);

            absenPhotoHidden = true;

            // The note area stays visible until an attendance scan succeeds. onActivityResult
            // hides it then, because a scan replaces the need for a keterangan.
            absenNoteLayout.setVisibility(View.VISIBLE);

            Log.d("DATA_ABSEN", "s_data_idp " + idp);

        }else if (screenMode.equals("absen_sales")){
            layoutAlasan.setVisibility(View.GONE);

            absenButton.setText("KIRIM");

            layoutPertanyaan.setVisibility(View.GONE);
            layoutAbsen.setVisibility(View.VISIBLE);

            absenPhotoHidden = true;

            absenNoteLayout.setVisibility(View.VISIBLE);

            Log.d("DATA_ABSEN", "s_data_idp " + idp);

        }
        else if (screenMode.equals("alasan_luar_rute")){

            Log.d("RUTE_ALL", "getDataAlasan RUN");

            layoutAlasan.setVisibility(View.VISIBLE);

            layoutPertanyaan.setVisibility(View.GONE);
            layoutAbsen.setVisibility(View.GONE);

            // data_scan is kept in a field so it can be stored together with the chosen reasons
            // when the user submits.
            dataScan =  getIntent().getStringExtra("data_scan");
            Log.d("LUAR_RUTE", "DialogPertanyaan : DATA SCAN " + dataScan);
            // The reason list loads asynchronously. Until the reply arrives, reasonAdapter is null
            // and submitAlasanLuarRute returns without doing anything.
            showAlasanOptions();
        }

        // Single choice for radio questions, multiple choice for checkbox questions and reasons.
        // The adapters keep their own selected flags, and the submit methods read those flags
        // rather than the ListView's checked state.
        radioListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        checkBoxListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        alasanListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        alasanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id_) {
                Log.i(logTag, "onItemClick: " + position);

                // Selection is stored in ChoiceItem.isSelected and flipped by toggleItem.
                // submitAlasanLuarRute later reads the same items through reasonAdapter.
                reasonAdapter.toggleItem(position);

                // The three builders collect the selected codes, labels and notes, each with a
                // leading pipe, only to produce the log line below.
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                StringBuilder sb3 = new StringBuilder();

                for (ChoiceItem sessionItem: reasonAdapter.getItems()) {
                    if (sessionItem.isSelected()) {
                        sb.append("|").append(sessionItem.getCode());
                        sb2.append("|").append(sessionItem.getLabel());
                        sb3.append("|").append(sessionItem.getNote());
                    }
                }

                Log.i(logTag, "listView_alasan onItemClick: nama_data " + sb.toString() + " id_data " + sb2.toString() + " id_data_next " + sb3.toString());
            }
        });

        checkBoxListView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id_) {
                Log.i(logTag, "onItemClick: " + position);

                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                StringBuilder sb3 = new StringBuilder();

                // scanType picks which adapter owns the checkbox list. It must match the adapter
                // that loadCheckBoxOptions attached, so that toggling changes the items actually
                // being displayed.
                if(scanType.equals("scan")) {

                    scanAdapter.toggleItem(position);

                    scanAdapter.logItem(position);

                    for (ChoiceItem sessionItem: scanAdapter.getItems()) {
                        if (sessionItem.isSelected()) {
                            sb.append("|").append(sessionItem.getCode());
                            sb2.append("|").append(sessionItem.getLabel());
                            sb3.append("|").append(sessionItem.getNote());
                        }
                    }

                    Log.i(logTag, "onItemClick: nama_data " + sb.toString() + " id_data " + sb2.toString() + " id_data_next " + sb3.toString());

                }else {

                    reasonAdapter.toggleItem(position);

                    for (ChoiceItem sessionItem : reasonAdapter.getItems()) {
                        if (sessionItem.isSelected()) {
                            sb.append("|").append(sessionItem.getCode());
                            sb2.append("|").append(sessionItem.getLabel());
                            sb3.append("|").append(sessionItem.getNote());
                        }
                    }

                    Log.i(logTag, "onItemClick: nama_data " + sb.toString() + " id_data " + sb2.toString() + " id_data_next " + sb3.toString());

                }

            }
        });

        radioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id_) {
                Log.i(logTag, "onItemClick: " + position);

                // What toggling does to the other rows is up to PairedChoiceAdapter.toggleItem.
                // submitRadioAnswers sends every item that is still flagged as selected.
                radioAdapter.toggleItem(position);

                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                StringBuilder sb3 = new StringBuilder();

                for (ChoiceItem sessionItem: radioAdapter.getItems()) {
                    if (sessionItem.isSelected()) {
                        sb.append("|").append(sessionItem.getCode());
                        sb2.append("|").append(sessionItem.getLabel());
                        sb3.append("|").append(sessionItem.getNote());
                    }
                }

                Log.i(logTag, "onItemClick: nama_data " + sb.toString() + " id_data " + sb2.toString() + " id_data_next " + sb3.toString());
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reasons are sent by their own button and attendance by absenButton, so the save
                // button acts only in pertanyaan mode.
                if (screenMode.equals("alasan_luar_rute")){
                    Log.d("ALASAN", "KIRIM ALASAN");
                    return;
                }

                if (!screenMode.equals("pertanyaan")){
                    return;
                }

                // Finished missions and the STATUSJAWAB id only close the screen, which matches
                // the OK label set earlier by onCreate or submitAnswer.
                if (status.equals("SELESAI")) {

                    closeScreen();

                } else {

                    if (idp.equals("STATUSJAWAB")) {

                        closeScreen();

                    } else {

                        // Dispatches on questionType, and an unknown type does nothing.
                        // questionType must have been set by showQuestion from a matching stored
                        // question before this point.
                        if (questionType.equals("RadioButton")) {

                            submitRadioAnswers();

                        } else if (questionType.equals("CheckBox")) {

                            submitCheckBoxAnswers();

                        } else if (questionType.equals("TimePicker")) {

                            // TimePicker and EditText send the field text as both answer values.
                            // edTime holds dd/MM/yyyy HH:mm, filled by the date picker followed by
                            // the time picker.
                            submitAnswer(queueNo, idp, edTime.getText().toString(),
                                    edTime.getText().toString(), endCode, nextPertanyaanId);

                        } else if (questionType.equals("EditText")) {

                            submitAnswer(queueNo, idp, edCatatan.getText().toString(),
                                    edCatatan.getText().toString(), endCode, nextPertanyaanId);

                        } else if (questionType.equals("QRCode")) {

                            // The answer is refused until a scan has been accepted. After that,
                            // the visible field text and scanResult become the two answer values.
                            if(!scanned) {
                                helper.showDialog("Informasi", "Scan QR Code Toko");
                            }else{

                                submitAnswer(queueNo, idp, edScan.getText().toString(),
                                        scanResult, endCode, nextPertanyaanId);
                            }

                        } else if (questionType.equals("Photo")) {

                            try{

                                // A Photo answer needs a captured file and a path longer than four
                                // characters. Before the answer is recorded as Berhasil Foto, the
                                // path is saved in DataMisi as stringFoto with statusFoto true. A
                                // shorter path returns without saving anything.
                                if(photoFile != null){

                                    if(photoPath.length() > 4){

                                        SharedPreferences sharedPref = getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean("statusFoto", true);
                                        editor.putString("stringFoto", photoPath);
                                        // commit writes synchronously, so both flags are on disk
                                        // before submitAnswer might close the screen.
                                        editor.commit();

                                        String data_answer = "Berhasil Foto";
                                        String data_answer2 = "Berhasil Foto";

                                        submitAnswer(queueNo, idp, data_answer, data_answer2, endCode, nextPertanyaanId);

                                    }
                                    return;
                                }else{

                                    helper.showAlertDialog("Absen", "Silahkan lakukan foto terlebih dahulu");

                                    return;
                                }

                            }catch (Exception exc){
                                Log.d("STATUSJWB", "ERR");
                            }
                        }
                    }
                }
            }
        });

        edTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker, which then chains into the time picker to fill edTime
                // with both parts.
                showDatePicker();
            }
        });

        edScan.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clears the accepted flag before scanning. A cancelled scan, which returns null
                // data, or a rejected one therefore leaves the QRCode answer blocked.
                scanned = false;

                try {

                    // namaScanner in MerchantInfo picks the scanner: Scanner_02 opens
                    // QRScannerVision, and any other value, including the default Scanner_01,
                    // opens QRScanner. Results come back under requestScanPertanyaan.
                    SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    String nama_scanner = sharedPref.getString("namaScanner", "Scanner_01");

                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent scanIntent;

                    if (nama_scanner.equals("Scanner_01")) {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanPertanyaan);

                    } else if (nama_scanner.equals("Scanner_02")) {

                        scanIntent = new  Intent(DialogPertanyaan.this, QRScannerVision.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanPertanyaan);

                    } else {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanPertanyaan);

                    }

                } catch (Exception ex) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        sendAlasanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAlasanLuarRute();
            }
        });

        photoPertanyaanButton.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View v) {

                // mode must be set before the camera opens, because onActivityResult reads it to
                // decide which preview shows the returned photo.
                mode = "PERTANYAAN";

                openCameraByPreference();
            }
        });

        lihatPhotoPertanyaanButton.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View v) {
                mode = "PERTANYAAN";

                togglePhotoView();
            }
        });

        absenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Location is read from DataMisi preferences on each tap, falling back to - when a
                // value is missing.
                SharedPreferences sharedPref = getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                latitude = sharedPref.getString("latitude","-");
                longitude = sharedPref.getString("longitude","-");

                if (screenMode.equals("absen_sales")){

                    // absenType records MULAI for a start-of-visit screen and SELESAI for any
                    // other attendance screen.
                    absenType = "MULAI";

                }else{

                    absenType = "SELESAI";
                }

                try{

                    // A photo is required first. If there is no attendance scan, the user confirms
                    // sending anyway; a stored scan longer than 11 characters submits directly; a
                    // shorter one asks for a rescan. A 10-character payload, which passed the
                    // over-8 check when it was scanned, still ends up at the rescan prompt.
                    if(photoFile != null){

                        if (scanStatus.equals("TIDAK_SCAN")) {

                            AlertDialog alertDialog;
                            alertDialog = new AlertDialog.Builder(DialogPertanyaan.this).create();
                            alertDialog.setTitle("Absen");
                            alertDialog.setMessage("Anda tidak melakukan scan QR Solrilin, tetap kirim?");
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    submitAbsen();
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();

                            return;
                        } else if (scanStatus.length() > 11) {

                            submitAbsen();

                        }else {
                            helper.showAlertDialog("Absen", "Silahkan lakukan scan terlebih dahulu");
                        }
                    }else{

                        helper.showAlertDialog("Absen", "Silahkan lakukan foto terlebih dahulu");
                    }

                }catch (Exception e){
                    Log.d("ABSEN", e.toString());

                }
            }
        });

        // The Solrilin field, the attendance QR image, the Solrilin scan button, the question QR
        // image and the scan button all launch the scanner under requestScanAbsen. They use the
        // same namaScanner choice as the question scan field.
        noHpSolrilinEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    String nama_scanner = sharedPref.getString("namaScanner", "Scanner_01");

                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent scanIntent;

                    if (nama_scanner.equals("Scanner_01")) {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else if (nama_scanner.equals("Scanner_02")) {

                        scanIntent = new  Intent(DialogPertanyaan.this, QRScannerVision.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    }

                } catch (Exception ex) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        absenScanQrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    String nama_scanner = sharedPref.getString("namaScanner", "Scanner_01");

                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent scanIntent;

                    if (nama_scanner.equals("Scanner_01")) {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else if (nama_scanner.equals("Scanner_02")) {

                        scanIntent = new  Intent(DialogPertanyaan.this, QRScannerVision.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    }

                } catch (Exception ex) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        scanSolrilinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    String nama_scanner = sharedPref.getString("namaScanner", "Scanner_01");

                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent scanIntent;

                    if (nama_scanner.equals("Scanner_01")) {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else if (nama_scanner.equals("Scanner_02")) {

                        scanIntent = new  Intent(DialogPertanyaan.this, QRScannerVision.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    }

                } catch (Exception ex) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        photoAbsenScButton.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View v) {

                // ABSEN mode sends the returned photo to the attendance preview instead of the
                // question one.
                mode = "ABSEN";

                openCameraByPreference();
            }
        });

        lihatPhotoAbsenScButton.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View v) {

                mode = "ABSEN";

                togglePhotoView();
            }
        });

        scanQrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    String nama_scanner = sharedPref.getString("namaScanner", "Scanner_01");

                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent scanIntent;

                    if (nama_scanner.equals("Scanner_01")) {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else if (nama_scanner.equals("Scanner_02")) {

                        scanIntent = new  Intent(DialogPertanyaan.this, QRScannerVision.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    }

                } catch (Exception ex) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        scanAbsenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    String nama_scanner = sharedPref.getString("namaScanner", "Scanner_01");

                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent scanIntent;

                    if (nama_scanner.equals("Scanner_01")) {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else if (nama_scanner.equals("Scanner_02")) {

                        scanIntent = new  Intent(DialogPertanyaan.this, QRScannerVision.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    } else {

                        scanIntent = new Intent(DialogPertanyaan.this, QRScanner.class);
                        scanIntent.putExtra("req_from","misi_sales");
                        startActivityForResult(scanIntent, requestScanAbsen);

                    }

                } catch (Exception ex) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        absenNoteEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The note field only shows a hint dialog when tapped. The actual choice is made
                // through the keterangan picker.
                helper.showAlertDialog("Pilih Keterangan", "Pilih Keterangan Tidak Dapat Scan");
            }
        });
    }

    /**
     * Shows a toast prompt while keterangan still holds the sentinel, and otherwise only logs. It
     * tests the keterangan field, not its argument, so on the autocomplete path the outcome
     * depends on the last spinner choice.
     */
    private void onKeteranganSelected(String selectedText) {
        Log.d("PDAMAUTO", "getKeteranganDetail data_absen_keterangan " + keterangan);
        Log.d("PDAMAUTO", "getKeteranganDetail selection " + selectedText);
        if (keterangan.equals("Pilih Keterangan")) {
            Toast.makeText(this, "Pilih Keterangan", Toast.LENGTH_LONG).show();
        } else {
            Log.d("PDAMAUTO", "getKeteranganDetail !equals data_absen_keterangan " + keterangan);
            Log.d("PDAMAUTO", "getKeteranganDetail !equals selection " + selectedText);
        }
    }

    /**
     * Joins the selected options: codes (option text) with commas and labels (option ids) with
     * pipes. The note of the last selected item is sent as the next id. Selecting options with
     * text A and C and ids 1 and 3 sends A,C and 1|3. With nothing selected, substring(1) on an
     * empty builder throws, the catch only logs, and nothing is saved.
     */
    private void submitCheckBoxAnswers() {
        try{
            List<ChoiceItem> items = reasonAdapter.getItems();

            StringBuilder sb_code = new StringBuilder();
            StringBuilder sb_answer = new StringBuilder();
            StringBuilder sb_note = new StringBuilder();

            String code = "";
            String answer = "";
            String note = "";

            for (Iterator<ChoiceItem> it = items.iterator(); it.hasNext(); ) {
                ChoiceItem sessionItem = it.next();

                if (sessionItem.isSelected()) {
                    code = sessionItem.getCode();
                    answer = sessionItem.getLabel();
                    note = sessionItem.getNote();

                    sb_code.append(",").append(code);
                    sb_answer.append("|").append(answer);
                    sb_note.append("|").append(note);
                }
            }

            submitAnswer(queueNo, idp, sb_code.toString().substring(1),
                    sb_answer.toString().substring(1),
                    endCode, note);

        }catch (Exception exc){
            Log.d("EXP", "EXP " + exc);
        }
    }

    /**
     * Joins the same way as the checkbox version, but the notes of all selected items are also
     * joined with pipes and sent as the next-id argument. For one selection this is simply that
     * item's note. With none selected, substring(1) throws and only a log line results.
     */
    private void submitRadioAnswers() {
        try{
            List<ChoiceItem> items = radioAdapter.getItems();

            StringBuilder sb_code = new StringBuilder();
            StringBuilder sb_answer = new StringBuilder();
            StringBuilder sb_note = new StringBuilder();

            String code = "";
            String answer = "";
            String note = "";

            for (Iterator<ChoiceItem> it = items.iterator(); it.hasNext(); ) {
                ChoiceItem sessionItem = it.next();

                if (sessionItem.isSelected()) {
                    code = sessionItem.getCode();
                    answer = sessionItem.getLabel();
                    note = sessionItem.getNote();

                    sb_code.append(",").append(code);
                    sb_answer.append("|").append(answer);
                    sb_note.append("|").append(note);
                }
            }

            submitAnswer(queueNo, idp, sb_code.toString().substring(1),
                    sb_answer.toString().substring(1),
                    endCode, sb_note.toString().substring(1));
        }catch(Exception exc){
            Log.d("EXP", "EXP " + exc);
        }
    }

    /**
     * Dismisses the loading dialog that is currently being displayed.
     */
    private void dismissLoading() {
        // When no dialog has been shown, loadingDialog is null and the resulting exception is only
        // logged. Callers can therefore dismiss without checking first.
        try {
            loadingDialog.dismiss();
        } catch (Exception exc) {
            Log.d("SHOWDIALOG", "EXC " + exc.toString());
        }
    }

    /**
     * Rebuilds the checkbox options for the current idp from the stored question file. The loop
     * overwrites jsonArray on each pass, so the list searched is the pertanyaan array of the last
     * message entry. data_pilihan is only logged; the choices come from the matching question's
     * own pilihan array.
     */
    private void loadCheckBoxOptions(String data_pilihan){
        Log.d("DGP",data_pilihan);

        JSONObject jsnobject = QuestionStore.readJsonFile(this, "opr_sales_question");

        JSONArray jsonArray = null;

        try {
            JSONArray messageArray = jsnobject.getJSONArray("message");

            if (messageArray.length() != 0) {
                JSONObject jsonobject = null;

                for (int i = 0; i < messageArray.length(); i++) {
                    try {
                        jsonobject = messageArray.getJSONObject(i);
                        jsonArray = jsonobject.getJSONArray("pertanyaan");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // jsonArray.length is read outside any try, so this relies on the stored file having a
        // message entry with a pertanyaan array.
        if(jsonArray.length() != 0){
            JSONObject jsonobject = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonobject = jsonArray.getJSONObject(i);
                    String stridp = jsonobject.getString("idp");
                    if(stridp.equals(idp)){
                        JSONArray jsonpilihan = null;
                        JSONObject jsonobjectpilihan = null;

                        String idopsi,  opsi , idopsi_next;

                        try {
                            // Clearing first empties any list left by a previous question. On the
                            // first load the adapters are still null, and the catch just logs.
                            reasonItems.clear();
                            reasonAdapter.notifyDataSetChanged();
                            scanItems.clear();
                            scanAdapter.notifyDataSetChanged();
                        }catch (Exception e) {
                            Log.d("ITEMLIST", "CLEAR ERROR 2");
                        }

                        try {
                            try {
                                jsonpilihan = jsonobject.getJSONArray("pilihan");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonpilihan.length() != 0) {

                                for (int j = 0; j < jsonpilihan.length(); j++) {
                                    try {
                                        jsonobjectpilihan = jsonpilihan.getJSONObject(j);

                                        opsi = jsonobjectpilihan.getString("opsi");
                                        idopsi = jsonobjectpilihan.getString("id_opsi");
                                        idopsi_next = jsonobjectpilihan.getString("id_opsi_next");

                                        // Each parsed option sets scanType to bukan_scan, so the
                                        // list is built and attached through reasonAdapter.
                                        scanType = "bukan_scan";

                                        ChoiceItem my_item = new ChoiceItem();
                                        my_item.setCode(opsi);
                                        my_item.setLabel(idopsi);
                                        my_item.setNote(idopsi_next);
                                        my_item.setSelected(false);
                                        reasonItems.add(my_item);

                                        Log.d("DGP", opsi);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                            Log.d("LISTD", " tipe_adapter " + scanType);

                            // A new adapter is built over the same backing list and then attached
                            // at the end of the method.
                            if(scanType.equals("scan")){
                                scanAdapter = new ScanListAdapter(this, scanItems);
                            }else {
                                reasonAdapter = new CheckListAdapter(this, reasonItems);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // If no stored question matched idp, whatever adapter was set earlier is attached, or null
        // on first use.
        if(scanType.equals("scan")){

            checkBoxListView.setAdapter(scanAdapter);
        }else {

            checkBoxListView.setAdapter(reasonAdapter);
        }
    }

    /**
     * Shows the reason question and builds its checkbox list from pilihan, a JSON array of objects
     * with opsi, id_opsi and id_opsi_next. It also sets idp and questionType so the shared state
     * matches a CheckBox question.
     */
    private void showReasonOptions(String pilihan) {
        idp = pertanyaanId;
        questionType = "CheckBox";

        layoutAlasan.setVisibility(View.VISIBLE);
        pertanyaanAlasanText.setText(pertanyaanText);

        Log.d("ALASAN", "pilihan " + pilihan);

        try {
            reasonItems.clear();
            // On the first call reasonAdapter is still null, so notifyDataSetChanged throws and
            // the catch only logs. The list itself is cleared either way.
            reasonAdapter.notifyDataSetChanged();
        } catch (Exception clearError) {
            Log.d("ITEMLIST", "CLEAR ERROR 1");
        }

        try {
            JSONArray jsonpilihan = null;
            JSONObject jsonobjectpilihan = null;

            try {
                // An unparsable pilihan leaves jsonpilihan null. The length call then throws, the
                // outer catch only prints, and no adapter is set.
                jsonpilihan = new JSONArray(pilihan);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String idopsi = "";
            String opsi = "";
            String idopsi_next = "";

            if (jsonpilihan.length() != 0) {
                for (int j = 0; j < jsonpilihan.length(); j++) {
                    try {
                        jsonobjectpilihan = jsonpilihan.getJSONObject(j);

                        opsi = jsonobjectpilihan.getString("opsi");
                        idopsi = jsonobjectpilihan.getString("id_opsi");
                        idopsi_next = jsonobjectpilihan.getString("id_opsi_next");

                        Log.d("ALASAN", "s_opsi " + opsi);

                        ChoiceItem my_item = new ChoiceItem();
                        my_item.setCode(opsi);
                        my_item.setLabel(idopsi);
                        my_item.setNote(idopsi_next);
                        my_item.setSelected(false);
                        reasonItems.add(my_item);

                        Log.d("DGP", opsi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The adapter is replaced on every call and bound to alasanListView.
            // submitAlasanLuarRute reads the selection back through reasonAdapter.
            reasonAdapter = new CheckListAdapter(this, reasonItems);
            alasanListView.setAdapter(reasonAdapter);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same lookup as loadCheckBoxOptions but fills radioItems and a PairedChoiceAdapter.
     * data_pilihan is only logged here too.
     */
    private void loadRadioOptions(String data_pilihan){
        Log.d("DGP",data_pilihan);

        JSONObject jsnobject = QuestionStore.readJsonFile(this, "opr_sales_question");

        JSONArray jsonArray = null;

        try {
            JSONArray messageArray = jsnobject.getJSONArray("message");

            if (messageArray.length() != 0) {
                JSONObject jsonobject = null;

                for (int i = 0; i < messageArray.length(); i++) {
                    try {
                        jsonobject = messageArray.getJSONObject(i);
                        jsonArray = jsonobject.getJSONArray("pertanyaan");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if(jsonArray.length() != 0){
            JSONObject jsonobject = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonobject = jsonArray.getJSONObject(i);
                    String stridp = jsonobject.getString("idp");
                    if(stridp.equals(idp)){
                        JSONArray jsonpilihan = null;
                        JSONObject jsonobjectpilihan = null;

                        String idopsi,  opsi , idopsi_next;

                        try {
                            radioItems.clear();
                            radioAdapter.notifyDataSetChanged();
                        }catch (Exception e) {
                            Log.d("ITEMLIST", "CLEAR ERROR");
                        }

                        try{
                            try {
                                jsonpilihan = jsonobject.getJSONArray("pilihan");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonpilihan.length() != 0) {

                                for(int j =0; j < jsonpilihan.length(); j++){
                                    try {
                                        jsonobjectpilihan = jsonpilihan.getJSONObject(j);

                                        opsi = jsonobjectpilihan.getString("opsi");
                                        idopsi = jsonobjectpilihan.getString("id_opsi");
                                        idopsi_next = jsonobjectpilihan.getString("id_opsi_next");

                                        ChoiceItem my_item = new ChoiceItem();
                                        my_item.setCode(opsi);
                                        my_item.setLabel(idopsi);
                                        my_item.setNote(idopsi_next);
                                        my_item.setSelected(false);
                                        radioItems.add(my_item);

                                        Log.d("DGP", opsi);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                            // The adapter is built only inside the idp match, so radioAdapter
                            // keeps its earlier value, possibly null, when no question matches.
                            radioAdapter = new PairedChoiceAdapter(this, radioItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Update the ListView with the new adapter
        radioListView.setAdapter(radioAdapter);
    }

    /**
     * Finds the stored question whose idp matches the field and shows only the control for its
     * jenis: a radio list, checkbox list, date-time field, text field, scan field or photo panel.
     * Radio and checkbox options load from the same file. A jenis outside these six leaves
     * questionType unchanged and shows only the question text.
     */
    private void showQuestion(){
        JSONObject jsnobject = QuestionStore.readJsonFile(this, "opr_sales_question");

        JSONArray jsonArray = null;

        try {
            JSONArray messageArray = jsnobject.getJSONArray("message");

            if (messageArray.length() != 0) {
                JSONObject jsonobject = null;

                // Each pass overwrites jsonArray, so only the questions of the last message entry
                // are searched.
                for (int i = 0; i < messageArray.length(); i++) {
                    try {
                        jsonobject = messageArray.getJSONObject(i);
                        jsonArray = jsonobject.getJSONArray("pertanyaan");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if(jsonArray.length() != 0){
            JSONObject jsonobject = null;
            String stridp = "";
            String strpertanyaan = "";
            String strjenis = "";
            String strpilihan = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonobject = jsonArray.getJSONObject(i);
                    // All four fields are read before the idp test. An entry missing any of them
                    // is skipped by the catch even if its idp would have matched.
                    stridp = jsonobject.getString("idp");
                    strpertanyaan = jsonobject.getString("pertanyaan");
                    strjenis = jsonobject.getString("jenis");
                    strpilihan = jsonobject.getString("pilihan");

                    if(stridp.equals(idp)){
                        pertanyaanView.setText(strpertanyaan);

                        if(strjenis.equals("RadioButton")){
                            questionType = strjenis;

                            rbJawaban.setVisibility(View.GONE);
                            checkBoxListView.setVisibility(View.GONE);
                            radioListView.setVisibility(View.VISIBLE);
                            edTime.setVisibility(View.GONE);
                            edCatatan.setVisibility(View.GONE);
                            edScan.setVisibility(View.GONE);
                            layoutPhotoPertanyaan.setVisibility(View.GONE);

                            // photoHidden records whether the question photo preview is hidden.
                            // Photo questions start with it hidden, so the first Lihat Foto tap
                            // shows the preview.
                            photoHidden = false;

                            loadRadioOptions(strpilihan);

                        }else if(strjenis.equals("CheckBox")){
                            questionType = strjenis;

                            rbJawaban.setVisibility(View.GONE);
                            checkBoxListView.setVisibility(View.VISIBLE);
                            radioListView.setVisibility(View.GONE);
                            edTime.setVisibility(View.GONE);
                            edCatatan.setVisibility(View.GONE);
                            edScan.setVisibility(View.GONE);
                            layoutPhotoPertanyaan.setVisibility(View.GONE);

                            Log.d("DGP",strpilihan);

                            photoHidden = false;

                            loadCheckBoxOptions(strpilihan);

                        }else if(strjenis.equals("TimePicker")){
                            questionType = strjenis;

                            rbJawaban.setVisibility(View.GONE);
                            checkBoxListView.setVisibility(View.GONE);
                            radioListView.setVisibility(View.GONE);
                            edTime.setVisibility(View.VISIBLE);
                            edCatatan.setVisibility(View.GONE);
                            edScan.setVisibility(View.GONE);
                            layoutPhotoPertanyaan.setVisibility(View.GONE);

                            Log.d("DGP",strpilihan);

                            photoHidden = false;

                        }else if(strjenis.equals("EditText")){
                            questionType = strjenis;

                            rbJawaban.setVisibility(View.GONE);
                            checkBoxListView.setVisibility(View.GONE);
                            radioListView.setVisibility(View.GONE);
                            edTime.setVisibility(View.GONE);
                            edCatatan.setVisibility(View.VISIBLE);
                            edScan.setVisibility(View.GONE);
                            layoutPhotoPertanyaan.setVisibility(View.GONE);

                            Log.d("DGP",strpilihan);

                            photoHidden = false;

                        }else if(strjenis.equals("QRCode")){
                            questionType = strjenis;

                            rbJawaban.setVisibility(View.GONE);
                            checkBoxListView.setVisibility(View.GONE);
                            radioListView.setVisibility(View.GONE);
                            edTime.setVisibility(View.GONE);
                            edCatatan.setVisibility(View.GONE);
                            edScan.setVisibility(View.VISIBLE);
                            layoutPhotoPertanyaan.setVisibility(View.GONE);

                            Log.d("DGP",strpilihan);

                            photoHidden = false;

                        }else if(strjenis.equals("Photo")){
                            layoutPhotoPertanyaan.setVisibility(View.VISIBLE);

                            questionType = strjenis;

                            rbJawaban.setVisibility(View.GONE);
                            checkBoxListView.setVisibility(View.GONE);
                            radioListView.setVisibility(View.GONE);
                            edTime.setVisibility(View.GONE);
                            edCatatan.setVisibility(View.GONE);
                            edScan.setVisibility(View.GONE);

                            Log.d("DGP",strpilihan);

                            photoHidden = true;

                        }
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveReasonText(String reason, String rawValue) {
    }

    /**
     * Reads the DISPLAY_NAME column of the first row the content provider returns for uri, then
     * closes the cursor before returning the name.
     */
    private static String getDisplayFileName(ContentResolver cr, Uri uri) {
        Cursor cursor = cr.query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String filename = cursor.getString(nameIndex);
        cursor.close();
        return filename;
    }

    /**
     * Builds a FileProvider URI for fileName inside the camera folder of the external cache
     * directory, creating that folder first. The authority is the package name plus .provider.
     */
    private Uri createCacheUri(String fileName) {
        File cacheDir = new File(getExternalCacheDir(), "camera");
        if(!cacheDir.exists()) cacheDir.mkdirs();
        File file = new File(cacheDir, fileName);
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
    }

    /**
     * Records an answer through QuestionStore.updateAnswers, writes the updated JSON back and
     * moves the screen on. The returned array is read as updated JSON, queue number, end code,
     * next idp and new status. Queue KOSONG closes the screen; SELESAI or the STATUSJAWAB id show
     * a message with an OK button; any other id shows that question. Any exception is only printed
     * and leaves the screen unchanged.
     */
    private void submitAnswer(String no_antrian, String idp, String data_answer,
                              String data_answer2, String endCode, String data_next_idp) {

        // The stored file is read again for every answer, so each update builds on whatever was
        // last written.
        JSONObject jsonobject = QuestionStore.readJsonFile(this, "opr_sales_question");

        String[] data_antrian = null;
        try {
            data_antrian = QuestionStore.updateAnswers(this, jsonobject, no_antrian,
                    idp, data_answer, data_answer2, endCode, data_next_idp);

            String json = data_antrian[0];
            no_antrian = data_antrian[1];
            endCode = data_antrian[2];
            idp = data_antrian[3];
            String newStatus = data_antrian[4];

            // The file is written before the fields change, so the showQuestion call below reads
            // the new state.
            QuestionStore.writeFile(this, "opr_sales_question", json);

            queueNo = no_antrian;
            // The parameters shadow the fields of the same names, so this. is needed to store the
            // returned end code and idp.
            this.endCode = endCode;
            this.idp = idp;
            status = newStatus;

            Log.d("SAVEDATA", queueNo + " " + this.endCode + " " + this.idp + " " + status);

            if (no_antrian.equals("KOSONG")) {

                closeScreen();
            } else {

                if (status.equals("SELESAI")) {

                    pertanyaanView.setText("Status Misi sudah selesai");

                    saveButton.setText("OK");
                } else {

                    if (!idp.equals("STATUSJAWAB")) {

                        showQuestion();
                        return;
                    } else {

                        pertanyaanView.setText(status);

                        saveButton.setText("OK");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the selected reason labels and the typed note in KunjunganLuarRute preferences, then
     * opens OprMisiSales with desc LUAR_RUTE and closes this screen. It returns without saving if
     * the list has not loaded, if nothing is selected, or if the note is one character or shorter.
     */
    private void submitAlasanLuarRute() {
        String data_alasan = catatanAlasanEdit.getText().toString();

        if (reasonAdapter == null) {
            Log.d("ALASAN", " reasonAdapter null ");
            return;
        }

        List<ChoiceItem> items = reasonAdapter.getItems();

        StringBuilder sb_answer = new StringBuilder();

        String answer = "";

        for (Iterator<ChoiceItem> it = items.iterator(); it.hasNext(); ) {
            ChoiceItem sessionItem = it.next();

            if (sessionItem.isSelected()) {
                answer = sessionItem.getLabel();

                // Labels hold option ids. With ids 2 and 5 selected the builder reads |2|5, and
                // alasan2 becomes 2|5 after the leading pipe is dropped.
                sb_answer.append("|").append(answer);
            }
        }

        SharedPreferences sharedPref;

        sharedPref = getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
        // These three values are read only for the log line below.
        String custNotoko = sharedPref.getString("custNoToko", "KOSONG");
        String kodeKategori = sharedPref.getString("kodeKategori", "KOSONG");
        String tipeKategori = sharedPref.getString("tipeKategori", "KOSONG");

        if (sb_answer.length() == 0) {
            Log.d("ALASAN", " alasan kosong ");
            return;
        }

        Log.d("ALASAN", " data_text_alasan " + data_alasan + " id_data " + sb_answer.toString().substring(1) + " custNoToko " + custNotoko +  " kodeKategori " + kodeKategori +  " tipeKategori " + tipeKategori);

        if (data_alasan.length() <= 1) {

            Log.d("ALASAN", " data_text_alasan < = 1 ");

        } else {

            saveReasonText(data_alasan, sb_answer.toString().substring(1));

            sharedPref = getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor =sharedPref.edit();

            // is_tambah_kunjungan is set true together with both reason values and the scan
            // payload. commit writes them synchronously before the next screen starts.
            editor.putBoolean("is_tambah_kunjungan", true);
            editor.putString("alasan1", data_alasan);
            editor.putString("alasan2", sb_answer.toString().substring(1));
            editor.putString("data_scan", dataScan);

            editor.commit();


            Intent objIntent3 = new Intent(this, OprMisiSales.class);

            objIntent3.putExtra("desc", "LUAR_RUTE");
            startActivity(objIntent3);
            finish();

        }
    }

    /**
     * Shows a loading dialog that neither the back key nor an outside touch can cancel, so only
     * dismissLoading closes it. Each call creates a new dialog and stores it in the field.
     */
    private void showLoadingDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception exc) {
            Log.d("SHOWDIALOG", "EXC " + exc.toString());
        }

    }

    /**
     * Opens the camera named by namaKamera in MerchantInfo, defaulting to Kamera_05. Kamera_03
     * uses CameraActivity with result 111, Kamera_00 uses FotoCameraActivity with 112, and
     * Kamera_04 uses the system camera under requestPhoto. Kamera_01, Kamera_05, unlisted names
     * and any exception use CameraX with result 2001.
     */
    private void openCameraByPreference(){
        try{

            SharedPreferences sharedPref = getSharedPreferences("MerchantInfo",Context.MODE_PRIVATE);
            String nama_kamera =  sharedPref.getString("namaKamera", "Kamera_05");
            Log.d("CAMERASP", "pilihKamera nama_kamera " + nama_kamera);
            if(nama_kamera.equals("Kamera_01")){
                openCameraX();
            }else if(nama_kamera.equals("Kamera_02")){
                return;
            }else if(nama_kamera.equals("Kamera_03")){
                openCameraActivity();
            }else if(nama_kamera.equals("Kamera_00")){
                openFotoCameraActivity();
            }else if(nama_kamera.equals("Kamera_04")){
                openImageCapture();
            }else if(nama_kamera.equals("Kamera_05")){
                openCameraX();
            }else {
                openCameraX();
            }

        }catch (Exception e){
            Log.d("CAMERASP", "pilihKamera error");
            openCameraX();
        }
    }

    /**
     * Opens at the current hour and minute in 24-hour form and appends the chosen time to
     * dateText. Values below 10 get a leading zero, so hour 9 and minute 7 give 09:07.
     */
    private void showTimePicker(){
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // Time Picker Dialog
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                // The listener's minute parameter hides the field, so the field is set through the
                // outer instance.
                DialogPertanyaan.this.minute = minute;

                edTime.setText(dateText + " " + (hourOfDay < 10 ? ("0"+hourOfDay):hourOfDay)+":"+(minute < 10 ? ("0"+minute):minute));
            }
        }, hour, minute, true);
        tpd.show();
    }

    /**
     * Flips the preview that matches mode between shown and hidden and relabels its button Tutup
     * Foto or Lihat Foto. The flag records the new state, so the next tap reverses it.
     */
    private void togglePhotoView(){

        if(mode.equals("PERTANYAAN")){

            if(photoHidden) {

                photoHidden = false;

                photoPertanyaanLayout.setVisibility(View.VISIBLE);
                photoPertanyaanImage.setVisibility(View.VISIBLE);
                lihatPhotoPertanyaanButton.setText("Tutup Foto");

            }else {

                photoHidden = true;

                photoPertanyaanLayout.setVisibility(View.GONE);
                photoPertanyaanImage.setVisibility(View.GONE);
                lihatPhotoPertanyaanButton.setText("Lihat Foto");
            }

        }else if(mode.equals("ABSEN")){

            if(absenPhotoHidden) {

                absenPhotoHidden = false;

                absenPhotoLayout.setVisibility(View.VISIBLE);
                absenPhotoImage.setVisibility(View.VISIBLE);
                lihatPhotoAbsenScButton.setText("Tutup Foto");

            }else {

                absenPhotoHidden = true;

                absenPhotoLayout.setVisibility(View.GONE);
                absenPhotoImage.setVisibility(View.GONE);
                lihatPhotoAbsenScButton.setText("Lihat Foto");
            }
        }
    }

    /**
     * Takes keterangan from the autocomplete text only when it is longer than five characters, and
     * otherwise resets it to the sentinel. With a photo present, either a scan or a chosen
     * keterangan starts the upload: AbsenUploadTask for absen_sales, AbsenFinishUploadTask for the
     * other attendance modes.
     */
    private void submitAbsen(){

        // A four-letter entry counts as no choice: a length of 4 is not over 5, so keterangan
        // becomes Pilih Keterangan and, without a scan, the prompt toast appears.
        if(absenKeteranganInput.getText().length() > 5) {
            keterangan = absenKeteranganInput.getText().toString();
        } else {
            keterangan = "Pilih Keterangan";
        }

        Log.d("PDAMAUTO", "checkDataAbsen selection " + keterangan);

        if(photoFile != null){

            if (screenMode.equals("absen_sales")) {
                if (!scanStatus.equals("TIDAK_SCAN")) {
                    AbsenUploadTask absenUploadTask = new AbsenUploadTask();
                    absenUploadTask.execute();
                } else if (!keterangan.equals("Pilih Keterangan")) {
                    AbsenUploadTask absenUploadTask = new AbsenUploadTask();
                    absenUploadTask.execute();
                } else {
                    Toast.makeText(this, "Pilih Keterangan", Toast.LENGTH_LONG).show();
                }
            }else{
                if (!scanStatus.equals("TIDAK_SCAN")) {
                    AbsenFinishUploadTask absenFinishUploadTask = new AbsenFinishUploadTask();
                    absenFinishUploadTask.execute();
                } else if (!keterangan.equals("Pilih Keterangan")) {
                    AbsenFinishUploadTask absenFinishUploadTask = new AbsenFinishUploadTask();
                    absenFinishUploadTask.execute();
                } else {
                    Toast.makeText(this, "Pilih Keterangan", Toast.LENGTH_LONG).show();
                }
            }
        }else{

            helper.showAlertDialog("Absen", "Silahkan lakukan foto terlebih dahulu");
        }
    }

    /**
     * Posts the finish-of-visit attendance as a multipart form with the photo, then closes the
     * screen on OK or shows the server's message. The network call runs off the main thread, and
     * the pre and post steps show and hide the loading dialog.
     */
    private class AbsenFinishUploadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpFormRequest request;
            String sUrl = MerchantHelper.replaceBaseUrl(DialogPertanyaan.this,
                    MerchantHelper.baseUrlAws +
                            "/api/v1/opr/cb/kunjungan/sales/absen/selesai");

            String response = null;

            try {

                // requestId, the tn merchant value and true are passed to HttpFormRequest. The
                // fields added below become the form parts.
                request = new HttpFormRequest(sUrl, requestId,
                        MerchantHelper.getMerchantData(DialogPertanyaan.this, "tn"),
                        true);
                request.addFormField("custNo", MerchantHelper.getMerchantData(DialogPertanyaan.this, "idm"));
                request.addFormField("dataScan", scanStatus);
                request.addFormField("regId", MerchantHelper.getFcmRegId(DialogPertanyaan.this));
                request.addFormField("custLat", latitude);
                request.addFormField("custLong", longitude);
                request.addFormField("infoHp", android.os.Build.MANUFACTURER + "|"
                        + android.os.Build.MODEL);
                // The version text is the release string plus the name of the VERSION_CODES field
                // found at index SDK_INT, in getFields order.
                request.addFormField("androidVersion", android.os.Build.VERSION.RELEASE + "|"
                        + android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
                request.addFormField("appVersion", "3.0.250219.0");

                // photoFile is read on the worker thread. It is cleared only in onPostExecute,
                // after the upload has finished.
                request.addFilePart("bodyImage", photoFile);

                // keterangan is sent only when there was no scan and a real choice was made.
                if(scanStatus.equals("TIDAK_SCAN")) {
                    if (!keterangan.equals("Pilih Keterangan")) {
                        request.addFormField("keterangan", keterangan);
                    }
                }

                // An IOException leaves response null. onPostExecute then fails to parse it and
                // shows the retry dialog.
                response = request.finish();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoading();

            Log.d("GAMBAR", "Response " + s);
            // The photo is cleared whatever the outcome, so retrying after a failed upload needs a
            // new photo.
            photoFile = null;
            photoPath = null;

            JSONObject json = null;

            try {
                json = new JSONObject(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (json == null) {
                helper.showDialog("Upload Gagal", "Silahkan coba kembali");
                return;
            }

            try {
                String status = json.getString("status");

                if (status.equals("OK")) {

                    absenButton.setFocusable(false);

                    closeScreen();

                } else {
                    String message = json.getString("message");

                    helper.showDialog("Upload Gagal", message);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            LayoutInflater inflater = LayoutInflater.from(DialogPertanyaan.this);
            // onPreExecute runs on the main thread before doInBackground, so the dialog is visible
            // before the upload starts.
            showLoadingDialog();
        }
    }

    /**
     * Sends the start-of-visit attendance. This is the same form as the finish task, plus
     * "dataIdSolrilin" set to the current idp.
     */
    private class AbsenUploadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpFormRequest request;
            String sUrl = MerchantHelper.replaceBaseUrl(DialogPertanyaan.this,
                    MerchantHelper.baseUrlAws +
                            "/api/v1/opr/cb/kunjungan/sales/absen");

            String response = null;

            try {

                request = new HttpFormRequest(sUrl, requestId,
                        MerchantHelper.getMerchantData(DialogPertanyaan.this, "tn"),
                        true);
                request.addFormField("custNo", MerchantHelper.getMerchantData(DialogPertanyaan.this, "idm"));
                // dataIdSolrilin carries idp, which in attendance modes comes unchanged from the
                // idp extra.
                request.addFormField("dataIdSolrilin", idp);
                request.addFormField("dataScan", scanStatus);
                request.addFormField("regId", MerchantHelper.getFcmRegId(DialogPertanyaan.this));
                request.addFormField("custLat", latitude);
                request.addFormField("custLong", longitude);
                request.addFormField("infoHp", android.os.Build.MANUFACTURER + "|"
                        + android.os.Build.MODEL);
                request.addFormField("androidVersion", android.os.Build.VERSION.RELEASE + "|"
                        + android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
                request.addFormField("appVersion", "3.0.250219.0");

                request.addFilePart("bodyImage", photoFile);

                if(scanStatus.equals("TIDAK_SCAN")) {
                    if (!keterangan.equals("Pilih Keterangan")) {
                        request.addFormField("keterangan", keterangan);
                    }
                }

                response = request.finish();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoading();

            Log.d("GAMBAR", "Response " + s);
            // Handled the same way as in the finish task: the photo is cleared, a null or
            // unparsable reply shows the retry dialog, and an OK status closes the screen.
            photoFile = null;
            photoPath = null;

            JSONObject json = null;

            try {
                json = new JSONObject(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (json == null) {
                helper.showDialog("Upload Gagal", "Silahkan coba kembali");
                return;
            }

            try {
                String status = json.getString("status");

                if (status.equals("OK")) {

                    absenButton.setFocusable(false);

                    closeScreen();

                } else {
                    String message = json.getString("message");

                    helper.showDialog("Upload Gagal", message);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            LayoutInflater inflater = LayoutInflater.from(DialogPertanyaan.this);
            showLoadingDialog();
        }
    }

    private void closeScreen(){

        // Ends the activity. Any exception from finish is printed instead of being thrown.
        try {
            finish();
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Creates a JPEG_ file named with a timestamp in the app's external Pictures folder and
     * records its path in tempPhotoPath for later deletion. createTempFile adds random characters
     * after the prefix, so two captures in the same second still get different names.
     */
    private File createTempImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        tempPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Opens at today's date. On selection it writes dateText as dd/MM/yyyy and chains into
     * showTimePicker. monthOfYear is zero-based, so day 5 with monthOfYear 2 gives 05/03 followed
     * by the year.
     */
    private void showDatePicker(){
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                dateText = (dayOfMonth < 10 ? ("0"+dayOfMonth):dayOfMonth)+"/"+(monthOfYear+1 < 10 ? ("0"+(monthOfYear + 1)):(monthOfYear + 1))+"/"+year;
                showTimePicker();
            }
        }, year, month, day);
        dpd.show();
    }

    /**
     * Launches CameraX with sCode 2001 and sName Reward under request 2001. onActivityResult
     * expects the saved path in the file extra.
     */
    private void openCameraX(){

        Log.d("RWDFOTO", "dispatchTakePictureIntentCameraX sCode " + "2001" + " s_name " + "Reward");
        Intent homeIntent = new Intent(DialogPertanyaan.this, CameraX.class);
        homeIntent.putExtra("sCode", "2001");
        homeIntent.putExtra("sName", "Reward");
        this.startActivityForResult(homeIntent, 2001);
    }

    /**
     * Rebuilds requestId, then opens CameraActivity under request 111. The path of the returned
     * URI becomes photoFile.
     */
    private void openCameraActivity(){
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-"
                + UUID.randomUUID().toString();

        Log.d("REQID", "requestId " + requestId);

        Intent i = new Intent(this, CameraActivity.class);
        this.startActivityForResult(i, 111);
    }

    /**
     * Rebuilds requestId and opens FotoCameraActivity under request 112. Only a RESULT_OK reply is
     * turned into photoFile.
     */
    private void openFotoCameraActivity(){
        requestId = MerchantHelper.getMerchantData(DialogPertanyaan.this, "idm") + "-"
                + UUID.randomUUID().toString();

        Log.d("REQID", "requestId " + requestId);

        Intent objIntent1Send = new Intent(DialogPertanyaan.this,
                FotoCameraActivity.class);

        this.startActivityForResult(objIntent1Send, 112);
    }

    /**
     * Hands the capture to a system camera app, which writes into a temporary file shared through
     * FileProvider. Nothing happens when no app handles the intent or the file cannot be created.
     * The intent is pinned to the first resolved app's package, so that one app performs the
     * capture.
     */
    private void openImageCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            tempFile = null;
            try {
                tempFile = createTempImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (tempFile != null) {
                outputUri = FileProvider.getUriForFile(this,
                        "lpi.myboss.provider", tempFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                        ActivityInfo.SCREEN_ORIENTATION_USER);

                // get(0) takes the first match from queryIntentActivities; resolveActivity above
                // has already confirmed that at least one exists.
                ResolveInfo resolvedIntentInfo = getPackageManager().queryIntentActivities(takePictureIntent, 0).get(0);
                String packageName = resolvedIntentInfo.activityInfo.packageName;

                takePictureIntent.setPackage(packageName);

                startActivityForResult(takePictureIntent, requestPhoto);
            }
        }
    }

    /**
     * Routes results by request code: the two scan codes first, then camera codes 2001, 0, 111 and
     * 112, then 100, 1001, 1002, 1000, the cropper's 203, 1109 and finally requestPhoto. Each
     * handled branch returns, so later checks only see codes not yet handled. Photos land in
     * photoFile and photoPath and in the preview chosen by mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestScanPertanyaan) {
            if (data == null) {
                return;
            }

            String token = data.getStringExtra("token");

            Log.d("MISIFOTO", "token " + token);

            // The token is decrypted with the argument 2. The result decides between a short raw
            // code, a pipe-separated value checked against the shop number, and a slash-separated
            // form.
            String s_decrypt = new MerchantHelper(DialogPertanyaan.this).decryptPhoneNumber(token, "2");

            Log.d("MISIFOTO", "In Activity MerchantProfile Decrypt Result : "
                    + s_decrypt + " <=== Hasil dekripsi no hp dgn penyisipan angka");

            if(!s_decrypt.contains("/")){

                // A decrypted value of 8 characters or fewer is accepted as-is, and the raw token,
                // not the decrypted text, becomes scanResult.
                if(s_decrypt.length() <= 8) {
                    Log.d("MISIFOTO", "Lewati tidak lebih 8 : Dialog Pertanyaan OprCb");

                    scanResult  	= token;

                    Log.d("MISIFOTO", " data_scan " + scanResult);

                    scanned	= true;

                    edScan.setText("Berhasil Scan");

                    return;
                }

                Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);
                Log.d("MISIFOTO", "data_string not contains(\"/\")");

                try{

                    scanResult  	= s_decrypt;

                    // The first pipe-separated token is compared with nohp_toko from DataMisi, and
                    // only an exact match marks the scan as accepted. A payload of abcdefg|hi
                    // yields abcdefg for the comparison.
                    StringTokenizer st = new StringTokenizer(s_decrypt, "|");

                    String merchant_nohp = st.nextToken();

                    Log.d("MISIFOTO", "NOMOR HP SAJA " + merchant_nohp);

                    SharedPreferences sharedPref = getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                    String s_nohp_toko = sharedPref.getString("nohp_toko", "-" );

                    Log.d("NOHPOPR", "merchant_nohp " + merchant_nohp);
                    Log.d("NOHPOPR", "s_nohp_toko " + s_nohp_toko);

                    if (s_nohp_toko.equals(merchant_nohp)) {
                        scanned	= true;

                        edScan.setText("Berhasil Scan");

                    } else {
                        scanned	= false;

                        edScan.setText("Barcode Toko Tidak Sesuai");
                    }

                } catch (Exception e) {
                    Log.d("MISIFOTO", "ERR SCAN Exception");
                }

            } else{

                Log.d("MISIFOTO", "data_string.contains(\"/\")");

                // Counts slashes by the length difference: a/b/c loses two characters when the
                // slashes are removed, so count is 2. Every slash form ends in an unverified
                // dialog; only the code in brackets differs.
                int count = s_decrypt.length() - s_decrypt.replaceAll("/", "").length();

                String merchant_foto = "";
                String merchant_nohp = "";
                String merchant_nama = "";

                if(count == 2){
                    StringTokenizer st = new StringTokenizer(s_decrypt, "/");
                    merchant_nama = st.hasMoreTokens() ? st.nextToken() : "";
                    merchant_foto = st.hasMoreTokens() ? st.nextToken() : "";
                    merchant_nohp = st.hasMoreTokens() ? st.nextToken() : "";
                    Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);

                    helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [1]");

                    Log.d("MISIFOTO", "data_string count == "+2);

                }else if(count == 1){

                    StringTokenizer st = new StringTokenizer(s_decrypt, "/");
                    String merchant_ambil_nama = st.hasMoreTokens() ? st.nextToken() : "";
                    String merchant_ambil_nohp = st.hasMoreTokens() ? st.nextToken() : "";

                    Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);

                    helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [2]");

                    Log.d("MISIFOTO", "data_string count == "+1);

                }else {

                    Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);

                    helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [3]");

                    Log.d("MISIFOTO", "data_string count == err");
                }

            }

            return;
        } else if(requestCode == requestScanAbsen) {

            if (data == null) {
                return;
            }

            String token = data.getStringExtra("token");

            Log.d("MISIFOTO", "token " + token);

            String s_decrypt = new MerchantHelper(DialogPertanyaan.this).decryptPhoneNumber(token, "2");

            Log.d("MISIFOTO", "In Activity MerchantProfile Decrypt Result : "
                    + s_decrypt + " <=== Hasil dekripsi no hp dgn penyisipan angka");

            if(!s_decrypt.contains("/")){

                // Unlike a question scan, a short decrypted value is rejected for attendance.
                if(s_decrypt.length() <= 8) {
                    Log.d("MISIFOTO", "Lewati tidak lebih 8");
                    helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [4]");
                    return;
                }

                Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);
                Log.d("MISIFOTO", "data_string not contains(\"/\")");

                try{

                    scanResult  	= s_decrypt;

                    StringTokenizer st = new StringTokenizer(s_decrypt, "|");

                    String merchant_nohp = st.nextToken();

                    Log.d("MISIFOTO", "NOMOR HP SAJA " + merchant_nohp);

                    SharedPreferences sharedPref = getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                    String s_nohp_toko = sharedPref.getString("nohp_toko", "-" );

                    Log.d("NOHPOPR", "merchant_nohp " + merchant_nohp);
                    Log.d("NOHPOPR", "s_nohp_toko " + s_nohp_toko);

                    // Hides the scan prompt and asks the server for the customer behind the first
                    // token. It then stores the whole decrypted payload in scanStatus and hides
                    // the note area, because a scan replaces the need for a keterangan.
                    scanAbsenButton.setVisibility(View.GONE);
                    scanAbsenText.setVisibility(View.GONE);
                    scanAbsenText.setText(merchant_nohp);

                    inquireCustomer(merchant_nohp);

                    scanStatus = s_decrypt;

                    absenNoteLayout.setVisibility(View.GONE);

                } catch (Exception e) {
                    Log.d("MISIFOTO", "ERR SCAN Exception");
                }

            } else{

                Log.d("MISIFOTO", "data_string.contains(\"/\")");

                int count = s_decrypt.length() - s_decrypt.replaceAll("/", "").length();

                String merchant_foto = "";
                String merchant_nohp = "";
                String merchant_nama = "";

                if(count == 2){
                    StringTokenizer st = new StringTokenizer(s_decrypt, "/");
                    merchant_nama = st.hasMoreTokens() ? st.nextToken() : "";
                    merchant_foto = st.hasMoreTokens() ? st.nextToken() : "";
                    merchant_nohp = st.hasMoreTokens() ? st.nextToken() : "";
                    Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);

                    helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [1]");

                    Log.d("MISIFOTO", "data_string count == "+2);

                }else if(count == 1){

                    StringTokenizer st = new StringTokenizer(s_decrypt, "/");
                    String merchant_ambil_nama = st.hasMoreTokens() ? st.nextToken() : "";
                    String merchant_ambil_nohp = st.hasMoreTokens() ? st.nextToken() : "";

                    Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);

                    helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [2]");

                    Log.d("MISIFOTO", "data_string count == "+1);

                }else {

                    Log.d("MISIFOTO", "NOMOR HP " + s_decrypt);

                    helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [3]");

                    Log.d("MISIFOTO", "data_string count == err");
                }

            }

            return;
        }

        Uri image_uri = null;
        if (data != null) {
            Log.d("RESULT", "a if(null!=data)");

            // CameraX returns a file path in the file extra. Any failure, such as a missing extra,
            // clears photoFile and photoPath, so the submit checks still see no photo.
            if (requestCode == 2001) {

                try {

                    String file = data.getStringExtra("file");
                    photoFile = new File(file);
                    photoPath = photoFile.getAbsolutePath();
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

                    if(mode.equals("PERTANYAAN")){

                        photoPertanyaanImage.setImageBitmap(bitmap);

                        photoHidden = false;

                        photoPertanyaanLayout.setVisibility(View.VISIBLE);
                        photoPertanyaanImage.setVisibility(View.VISIBLE);
                        lihatPhotoPertanyaanButton.setText("Tutup Foto");

                    }else if(mode.equals("ABSEN")){

                        // In ABSEN mode only the image is set; the attendance preview keeps
                        // whatever visibility togglePhotoView last gave it.
                        absenPhotoImage.setImageBitmap(bitmap);

                    }

                } catch (Exception e) {
                    photoFile = null;
                    photoPath = null;
                    Log.d("RWDFOTO", "Exception error " + e);
                    Log.d("RESULT", "Exception error " + e);
                }
                return;
            }

            // Request 0 with data starts the cropper on the returned URI with a fixed aspect
            // ratio, a requested size of 1024 by 720 and no guidelines. Its result comes back as
            // 203.
            if (requestCode == 0) {
                image_uri = data.getData();

                CropImage.activity(image_uri).setActivityTitle("Foto").setCropMenuCropButtonTitle("SELESAI").setAutoZoomEnabled(false)
                        .setFixAspectRatio(true).setInitialCropWindowPaddingRatio(0.0F).setGuidelines(CropImageView.Guidelines.OFF).setMultiTouchEnabled(false)
                        .setRequestedSize(1024,720).start(this);

                return;
            }
        } else {
            Log.d("RESULT", "b if(null!=data)");
        }

        // data may be null here; any failure is logged as "error"
        try {
            // This is reached for request 0 only when data was null, so getData throws and the
            // catch below returns.
            if (requestCode == 0) {

                CropImage.activity(data.getData()).setActivityTitle("Foto").setCropMenuCropButtonTitle("SELESAI").setAutoZoomEnabled(false)
                        .setFixAspectRatio(true).setInitialCropWindowPaddingRatio(0.0F).setGuidelines(CropImageView.Guidelines.OFF).setMultiTouchEnabled(false)
                        .setRequestedSize(1024,720).start(this);

                return;
            }

            // Square camera result: the path of the returned URI is used directly as the file
            // path.
            if (requestCode == 111) {

                image_uri = data.getData();
                photoFile = new File(image_uri.getPath());
                photoPath = image_uri.getPath();

                Log.d("GAMBAR", "Upload " + 203 + " SHOW DIALOG");
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

                if (mode.equals("PERTANYAAN")) {

                    photoPertanyaanImage.setImageBitmap(bitmap);

                    photoHidden = false;

                    photoPertanyaanLayout.setVisibility(View.VISIBLE);
                    photoPertanyaanImage.setVisibility(View.VISIBLE);
                    lihatPhotoPertanyaanButton.setText("Tutup Foto");

                } else if (mode.equals("ABSEN")) {

                    absenPhotoImage.setImageBitmap(bitmap);

                }

                return;
            }

            // Only a RESULT_OK reply is read here. Other result codes fall through to the cancel
            // check below.
            if (requestCode == 112 && resultCode == RESULT_OK) {
                image_uri = data.getData();
                // UriPathHelper turns the returned URI into a file system path for decoding and
                // upload.
                photoFile  	= new File(UriPathHelper.getPath(this, image_uri));
                photoPath  	= UriPathHelper.getPath(this, image_uri);

                Log.d("GAMBAR", "Upload " + 203 + " SHOW DIALOG");
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

                if(mode.equals("PERTANYAAN")){

                    photoPertanyaanImage.setImageBitmap(bitmap);

                    photoHidden = false;

                    photoPertanyaanLayout.setVisibility(View.VISIBLE);
                    photoPertanyaanImage.setVisibility(View.VISIBLE);
                    lihatPhotoPertanyaanButton.setText("Tutup Foto");

                }else if(mode.equals("ABSEN")){

                    absenPhotoImage.setImageBitmap(bitmap);

                }

                return;
            }
        } catch (Exception e) {
            Log.d("RESULT", "error");
            return;
        }

        // A 112 reply that was not OK ends here, with an alert only when it was cancelled.
        if (requestCode == 112) {
            if (resultCode == RESULT_CANCELED) {
                helper.showAlertDialog("FOTO", "Gagal mengambil gambar, silahkan coba kembali");
            }
            return;
        }

        if (data != null) {
            // Request 100 decrypts the token with the argument 1 and passes the receiver and the
            // voucher extras to TransferDirect.
            if (requestCode == 100) {
                String token = data.getStringExtra("token");
                String voucher_customer_id = data.getStringExtra("voucher_customer_id");
                String id_voucher          = data.getStringExtra("id_voucher");
                String value          = data.getStringExtra("value");

                MerchantHelper helper = new MerchantHelper(DialogPertanyaan.this);
                String receiver = helper.decryptPhoneNumber(token, "1");

                Intent intent = new Intent(DialogPertanyaan.this, TransferDirect.class);
                intent.putExtra("jenis_transfer","voucher");
                intent.putExtra("receiver", receiver);
                intent.putExtra("voucher_customer_id", voucher_customer_id);
                intent.putExtra("id_voucher", id_voucher);
                intent.putExtra("value", value);

                startActivity(intent);

                return;
            } else if (requestCode == 1001 || requestCode == 1002) {
                data.getStringExtra("token");
                return;
            } else if (requestCode == 1000) {
                // Result code 0 is RESULT_CANCELED, which is reported here as the location service
                // not being enabled.
                if (resultCode == 0) {
                    Toast.makeText(DialogPertanyaan.this, "Location Service not Enabled", Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (requestCode == 203) {

                Log.d("GAMBAR", "Upload " + 203);

                // 203 is the request code the cropper's start(this) uses, and 204 is its error
                // result code.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {

                    Log.d("GAMBAR", "Upload " + 203 + " OK");
                    image_uri = result.getUri();
                    try {

                        photoFile  	= new File(image_uri.getPath());
                        photoPath  	= image_uri.getPath();

                        try{
                            // The temporary camera file is deleted once the crop has produced its
                            // own output file.
                            new File(tempPhotoPath).delete();
                        }catch (Exception e){
                            Log.d("IMG", "ERROR " + e.toString());
                        }

                        if (photoFile != null) {
                            Log.d("GAMBAR", "Upload " + 203 + " SHOW DIALOG");
                            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

                            if(mode.equals("PERTANYAAN")){

                                photoPertanyaanImage.setImageBitmap(bitmap);

                                photoHidden = false;

                                photoPertanyaanLayout.setVisibility(View.VISIBLE);
                                photoPertanyaanImage.setVisibility(View.VISIBLE);
                                lihatPhotoPertanyaanButton.setText("Tutup Foto");

                            }else if(mode.equals("ABSEN")){

                                absenPhotoImage.setImageBitmap(bitmap);

                            }
                        }
                    }catch (Exception exc){
                        Log.d("IMG", "ERROR " + exc.toString());
                    }

                } else if (resultCode == 204) {

                    Exception error = result.getError();
                    Log.d("IMG", "ERROR " + error.toString());

                } else if (resultCode == RESULT_CANCELED) {

                    try{
                        new File(tempPhotoPath).delete();
                    }catch (Exception e){
                        Log.d("IMG", "ERROR " + e.toString());
                    }

                }
                return;
            }
        }

        // photoFile is rebuilt only when one already exists. The new file is named after the
        // display name the provider reports for photoFileName in the camera cache.
        if (requestCode == 1109) {
            if(photoFile == null) return;

            photoFile = new File(getCacheDir(), getDisplayFileName(getContentResolver(), createCacheUri(photoFileName)));
            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

            if(mode.equals("PERTANYAAN")){

                photoPertanyaanImage.setImageBitmap(bitmap);

                photoHidden = false;

                photoPertanyaanLayout.setVisibility(View.VISIBLE);
                photoPertanyaanImage.setVisibility(View.VISIBLE);
                lihatPhotoPertanyaanButton.setText("Tutup Foto");

            }else if(mode.equals("ABSEN")){

                absenPhotoImage.setImageBitmap(bitmap);

            }
            return;
        }

        // The system camera writes to outputUri and usually returns null data, so its results are
        // handled here: RESULT_OK starts the crop on outputUri, and a cancel deletes the temporary
        // file.
        if (data == null) {
            // A crop result without data only deletes the temporary capture file.
            if (requestCode == 203) {

                try{
                    new File(tempPhotoPath).delete();
                }catch (Exception e){
                    Log.d("IMG", "ERROR " + e.toString());
                }

            } else if (requestCode == requestPhoto) {

                if (resultCode == RESULT_OK) {
                    image_uri = outputUri;

                    CropImage.activity(image_uri).setActivityTitle("Foto").setCropMenuCropButtonTitle("SELESAI").setAutoZoomEnabled(false)
                            .setFixAspectRatio(true).setInitialCropWindowPaddingRatio(0.0F).setGuidelines(CropImageView.Guidelines.OFF).setMultiTouchEnabled(false)
                            .setRequestedSize(1024,720).start(this);

                } else if (resultCode == RESULT_CANCELED){

                    try{
                        new File(tempPhotoPath).delete();
                    }catch (Exception e){
                        Log.d("IMG", "ERROR " + e.toString());
                    }
                }
            }
        }
    }
}
