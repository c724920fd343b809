/*
 * Shows one reward, mission or voucher screen, chosen by the "reward" Intent extra, and runs the
 * actions that screen offers: a voucher web page or QR display, mission code redemption, point
 * exchange behind a PIN check, and photo capture followed by a multipart upload. onCreate copies
 * the extras for the chosen type into fields, binds the views, wires every button and shows only
 * the layout parts that type uses. In the background, a GoogleApiClient connection leads to a
 * location read that fills latitude and longitude for later requests. Network calls share one
 * lazily built Volley queue, and each shows the shared loading dialog until its callback dismisses
 * it. Camera, scanner, cropper and location screens report back through onActivityResult, which
 * sets photoFile, previews it and, on confirmation, starts one of three AsyncTask uploads picked
 * from rewardType, photoMode and menuMapping.
 */
package lpi.myboss.Reward;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import image.ImageLoader;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import app.network.HttpFormRequest;
import app.transfer.QrCodeEncoder;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Fungsi.CameraX.CameraX;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.Fungsi.FotoCamera.FotoCameraActivity;
import lpi.myboss.Fungsi.GPSLocation;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.Fungsi.SquareCamera.CameraActivity;
import lpi.myboss.Fungsi.TextScanner;
import lpi.myboss.R;
import lpi.myboss.Transfer.TransferDirect;

import maintenance.MaintenanceChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import util.UriPathHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.LocationListener;

/**
 * The activity is its own GoogleApiClient connection and failure callback and its own
 * LocationListener. All location state therefore lives in fields of this one instance, where the
 * request builders and upload tasks read it directly.
 */
public class RewardDetail extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Fused provider client, used only by requestLastLocation to read the last known fix once the
     * settings check has passed or the permission has been granted.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Built in startLocationUpdates with interval, fastest interval and priority values, then
     * passed to the location-settings check so the check knows what accuracy is wanted.
     */
    LocationRequest locationRequest;
    /**
     * Connected in onCreate and again in onRestart, disconnected in onStop. Its onConnected
     * callback starts the settings check that ends in a location read, so each return to the
     * screen can refresh the coordinates.
     */
    GoogleApiClient googleClient;
    /**
     * Decimal coordinate strings set by requestLastLocation or onLocationChanged. They stay null
     * until a fix arrives, and are sent as they are in the mission code request and in the photo
     * uploads.
     */
    String latitude;
    String longitude;
    MerchantHelper helper;
    /**
     * Photo flow stage. "1" sends the next confirmed photo to TestPhotoUploadTask; "2" lets the
     * preview dialog pick MisiPhotoUploadTask or DspPhotoUploadTask by menuMapping.
     * misi_foto_display starts at "2", while explore_point switches between the two in
     * showPhotoInfoDialog and after a successful test upload.
     */
    String photoMode = "1";
    /**
     * Last fix returned by the fused provider in requestLastLocation; kept so its latitude and
     * longitude can be turned into the string fields.
     */
    private Location lastLocation;
    /**
     * Fix delivered through onLocationChanged; the same method also overwrites latitude and
     * longitude from it.
     */
    Location currentLocation;

    /**
     * Fields for the "voucher_scan" type, copied from Intent extras in onCreate and shown in the
     * vcr views. vcrCustomerId, vcrId and vcrValue are also forwarded to the scanner started by
     * vcrUseButton.
     */
    String vcrCustomerId;
    String vcrBanner;
    String vcrValue;
    String vcrItemDetil;
    String vcrItemName;
    String vcrTxtItemSk;
    String vcrTxtTerms;
    String vcrExpiredDate;
    String vcrId;
    String vcrQrData;
    String vcrAddInfo2;

    /**
     * PIN read from the local database in onCreate. showPinDialog compares the typed text against
     * it before redeemPoint runs.
     */
    String pinCode;
    /**
     * Screen type taken from the "reward" extra. Almost every branch in this class compares
     * against it, including the upload choice made after a photo is confirmed.
     */
    String rewardType;
    /**
     * Voucher and point values for the "voucher" and "explore_point" types. redeemPoint sends
     * voucherId, pointValue and voucherCustomerId, the last as "status_ref".
     */
    String pointValue;
    String voucherId;
    String voucherCustomerId;
    String itemName;
    /**
     * String flag from the Intent (misi) or the server (misi_banner). When it is "true", code
     * entry is gated by the role flags below.
     */
    String statusSpesial;
    String itemDetil;
    String terms;
    /**
     * Banner and advertisement image addresses. imgBanner is loaded into bannerImage through
     * replaceBaseUrl; imgAds is passed to DialogMessageImage after a successful code redemption.
     */
    String imgBanner;
    String imgAds;
    String misiCode;
    String misiType;
    /**
     * Only set for misi_foto_display. The preview dialogs read it when photoMode is "2" to pick
     * the upload task.
     */
    String menuMapping;
    /**
     * Last "status_spesial" value read from the role endpoints. It falls back to "false" when the
     * key is absent from the response.
     */
    String statusSpesialFlag = "false";
    /**
     * Last "status_tolak" value from the role endpoints. When it is "true", btnInputKode shows
     * showUnavailableDialog instead of submitting the code.
     */
    String statusTolakFlag = "false";
    /**
     * Set to false together with spesialApproved when the server answers OK without special
     * status. showApplyDialog then shows the pending-application message instead of the
     * invitation.
     */
    Boolean canApply = true;
    /**
     * Becomes true only when a role endpoint answers OK with status_spesial "true". Until then, a
     * code typed for a special mission opens showApplyDialog instead of being submitted.
     */
    Boolean spesialApproved = false;

    /**
     * Reference id from the explore_point extras, sent as "id_ref" by redeemPoint.
     */
    String idRef;

    /**
     * The text "null" here means no transaction exists yet. In that case the sales reference input
     * is shown and the upload button first acts as a registration step. idProgram is sent by the
     * Misi and Dsp uploads.
     */
    String idTrxMst;
    String idProgram;

    /**
     * Holds only the most recently shown loading dialog. Each showLoadingDialog call replaces it,
     * and dismissLoadingDialog closes whichever one it holds at that moment.
     */
    Dialog loadingDialog;
    /**
     * Created on first use by getVolleyQueue and stopped in onDestroy. Every JSON request in this
     * activity goes through it.
     */
    private RequestQueue volleyQueue;
    /**
     * Sent as the "request-id" header by redeemPoint and passed to HttpFormRequest by the uploads.
     * It is the merchant "idm" value, a dash and a random UUID; for example "M01" gives "M01-"
     * followed by 36 UUID characters. Some camera launchers rebuild it, so a photo taken through
     * them gets a fresh id.
     */
    String requestId = "null";
    String deviceInfo;
    /**
     * Push registration id read in onCreate and sent by the Dsp ("regID") and Misi ("RegId")
     * uploads.
     */
    String regId;
    /**
     * Path of the current photo, set and cleared together with photoFile.
     */
    String photoPath;
    /**
     * Set to "1" after a REQUEST_LOCATION result with code 178, and back to "0" on a MOCK_LOCATION
     * result with code 177.
     */
    String gpsStatus = "0";
    /**
     * Coordinates returned by GPSLocation. DspPhotoUploadTask uses them instead of latitude and
     * longitude when they are not null.
     */
    String scanLatitude;
    String scanLongitude;
    String mockLocation;
    /**
     * Mock-location marker sent by DspPhotoUploadTask. It keeps its "2" default unless a
     * REQUEST_LOCATION result replaces it.
     */
    String mockData = "2";

    /**
     * Request codes for the runtime permission prompts and the location-settings resolution. Each
     * must match a case in onRequestPermissionsResult or onActivityResult to have any effect.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int LOCATION_PERMISSION_REQUEST = 101;
    private static final int RESOLUTION_REQUEST = 1000;

    /**
     * Request codes for launched screens. GRID_VIEW (0) belongs to openLegacyCamera, and its
     * result goes to the cropper. ACTIVITY_CROP_IMAGE must stay 203, because that is the request
     * code CropImage uses when start(this) opens its crop screen.
     */
    private final int GRID_VIEW = 0;
    private final int RESULT_SCAN = 100;
    private final int REQUEST_CAMERA = 111;
    private final int UPLOAD_FOTO = 112;
    private final int SCAN_KODE = 1001;
    private final int SCAN_TEXT = 1002;
    private final int UPLOAD_FOTO2 = 1019;
    private final int REQUEST_LOCATION = 178;
    private final int MOCK_LOCATION = 177;
    private final int CAMERAX_REQUEST = 2001;
    private final int ACTIVITY_USE_CAMERAX = 1109;
    private final int ACTIVITY_CROP_IMAGE = 203;
    /**
     * Request code of the system camera started by openSystemCamera. Both halves of
     * onActivityResult test it last, after the fixed codes, so it must differ from all of them or
     * an earlier branch would take the result.
     */
    int cameraRequestCode = 1011;
    /**
     * Overwritten with the namaKamera preference each time a camera is picked, then sent as
     * "namaKamera" by the Dsp and Test uploads.
     */
    String cameraName = "Kamera_";
    /**
     * FileProvider Uri given to the system camera as EXTRA_OUTPUT. The camera writes the picture
     * there, so the cameraRequestCode branches crop from this Uri instead of from the returned
     * Intent.
     */
    Uri cameraOutputUri;
    /**
     * Absolute path of the temp file from createImageFile, deleted after a successful crop or a
     * cancel. If createImageFile has not run, it is null; new File(null) then throws and the
     * surrounding catch logs it.
     */
    String photoTempPath;
    /**
     * Temp file created for the system camera. It stays null if createImageFile fails, and then
     * the camera is not launched.
     */
    File tempPhotoFile = null;
    /**
     * File name looked up through createCacheImageUri and queryDisplayName when an
     * ACTIVITY_USE_CAMERAX result arrives.
     */
    String pendingFileName;

    WebView webView;
    ImageView bannerImage;
    ImageView vcrBannerImage;
    ImageView vcrQrImage;
    TextView itemNameView;
    TextView itemDetilView;
    TextView txtItemSkView;
    TextView vcrItemNameView;
    TextView vcrCustomerIdView;
    TextView vcrExpiredDateView;
    TextView vcrItemDetilView;
    TextView vcrTxtItemSkView;
    TextView vcrTxtTermsView;
    TextView vcrAddInfo2View;
    EditText kodeInput;
    EditText kodeSalesInput;
    Button btnUse;
    Button btnSolrilin;
    Button btnInputKode;
    CheckBox confirmCheckBox;
    Button scanTextButton;
    Button scanQrButton;
    Button vcrUseButton;
    Button uploadFotoButton;
    Button scanQrSalesButton;
    LinearLayout btnLayout;
    LinearLayout btnLayoutMisi;
    LinearLayout btnLayoutMisiKode;
    LinearLayout btnLayoutMisiPhoto;
    LinearLayout vcrScanButtonLayout;
    RelativeLayout misiView;
    RelativeLayout vcrScanView;
    RelativeLayout rlSales;

    /**
     * The photo that every upload task sends. Each camera or crop result sets it; it is cleared
     * when the upload button is pressed, when "Batal" is chosen in a preview, and in onPostExecute
     * after every upload.
     */
    File photoFile = null;
    String custNoRef;
    /**
     * Sales reference for misi_foto_display. It starts as "KOSONG", becomes "null" when that is
     * the extra's value, or takes the typed or scanned reference.
     */
    String custNoRefInput = "KOSONG";
    /**
     * When this is "true", showPhotoInfoDialog offers a camera test first. It comes from the
     * explore_point extra, is "false" for misi_foto_display and after a successful test upload,
     * and is null for every other type.
     */
    String checkCam;

    /**
     * Reads the extras for the chosen type, binds the views, attaches all button listeners, then
     * shows the layout parts for that type. misi, misi_banner and unknown types return before the
     * shared text-setting at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.reward_detail_main);
        // Starts the maintenance check before any screen content is set up, so the check runs
        // whichever reward type was opened.
        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        maintenanceChecker.checkMaintenance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Connecting first lets the settings check and the location read run while the user reads
        // the screen, so latitude and longitude may already be set when a code or photo is sent.
        connectGoogleApi();
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Initial request id for this screen. Uploads that follow a CameraX or system-camera
        // capture keep using it, because those launchers do not rebuild it.
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();
        helper = new MerchantHelper(this);
        pinCode = MerchantHelper.getDatabaseString(this, "pin");
        deviceInfo = helper.getDeviceInfo();

        // If the first read throws, it is tried once more. An exception from the second attempt is
        // not caught here and leaves onCreate.
        try {
            regId = MerchantHelper.getFcmRegId(this);
        } catch (Exception e) {
            regId = MerchantHelper.getFcmRegId(this);
        }

        // rewardType must be present: it is logged and compared right away, and calling equals on
        // a missing extra throws NullPointerException.
        rewardType = getIntent().getStringExtra("reward");
        Log.d("REWARD", rewardType);

        // Voucher list entry: only ids and value are needed, because the details come from the web
        // page opened by loadVoucherWebView.
        if(rewardType.equals("voucher")){
            voucherCustomerId = getIntent().getStringExtra("voucher_customer_id");
            voucherId = getIntent().getStringExtra("id_voucher");
            pointValue = getIntent().getStringExtra("value");
        } else if(rewardType.equals("voucher_scan")){
            vcrBanner = getIntent().getStringExtra("data_vcr_banner");
            vcrItemName = getIntent().getStringExtra("data_vcr_item_name");
            vcrCustomerId = getIntent().getStringExtra("data_vcr_customer_id");
            vcrId = getIntent().getStringExtra("data_vcr_id");
            vcrValue = getIntent().getStringExtra("data_vcr_value");
            vcrExpiredDate = getIntent().getStringExtra("data_vcr_expired_date");
            vcrItemDetil = getIntent().getStringExtra("data_vcr_item_detil");
            vcrTxtItemSk = getIntent().getStringExtra("data_vcr_txt_item_sk");
            vcrTxtTerms = getIntent().getStringExtra("data_vcr_txt_terms");
            vcrQrData = getIntent().getStringExtra("data_vcr_qr_data");
            vcrAddInfo2 = getIntent().getStringExtra("data_vcr_add_info_2");

            Log.d("VCR_DATA", "data_vcr_item_detil "+vcrItemDetil);
            Log.d("VCR_DATA", "data_vcr_txt_item_sk "+vcrTxtItemSk);
            Log.d("VCR_DATA", "data_vcr_txt_terms "+vcrTxtTerms);
            Log.d("VCR_DATA", "data_vcr_qr_data "+vcrQrData);
            Log.d("VCR_DATA", "data_vcr_add_info_2 "+vcrAddInfo2);

        } else if(rewardType.equals("testuploadphoto")){
            itemName = "Test Upload Photo";
            itemDetil = "Silahkan gunakan menu ini untuk test upload foto dari kamera Anda";
            terms = "";
        }else if(rewardType.equals("misi")) {
            itemName = getIntent().getStringExtra("item_name");
            itemDetil = getIntent().getStringExtra("item_detil");
            imgBanner = getIntent().getStringExtra("img_banner");
            imgAds = getIntent().getStringExtra("img_ads");
            // The server marks line breaks with "~"; for example "A~B" is shown as "A" and "B" on
            // two lines.
            terms = getIntent().getStringExtra("syarat_ketentuan").replaceAll("~", "\n");
            misiCode = getIntent().getStringExtra("id_misi");
            statusSpesial = getIntent().getStringExtra("status_spesial");
            misiType = getIntent().getStringExtra("tipe");

            Log.d("POINTMISI", "status_spesial "+statusSpesial);
            Log.d("POINTMISI", "s_img_ads "+imgAds);
            Log.d("POINTMISI", "s_tipe "+misiType);

            // Special missions ask the server for the user's role right away, so the flags are
            // ready before the code button is pressed.
            if(statusSpesial.equals("true")) {
                fetchMisiStatus();
            }
        } else if(rewardType.equals("misi_banner")) {
            misiCode = getIntent().getStringExtra("kodeMisi");
        } else if(rewardType.equals("explore_point")) {
            voucherCustomerId = getIntent().getStringExtra("voucher_customer_id");
            voucherId = getIntent().getStringExtra("id_voucher");
            pointValue = getIntent().getStringExtra("value");
            idRef = getIntent().getStringExtra("id_ref");

            itemName = getIntent().getStringExtra("item_name");
            itemDetil = getIntent().getStringExtra("item_detil");
            imgBanner = getIntent().getStringExtra("img_banner");
            terms = getIntent().getStringExtra("syarat_ketentuan").replaceAll("~", "\n");
            checkCam = getIntent().getStringExtra("check_cam");

        } else if(rewardType.equals("misi_foto_display")) {
            photoMode = "2";
            checkCam = "false";
            menuMapping = getIntent().getStringExtra("menu_mapping");

            itemName = getIntent().getStringExtra("item_name");
            itemDetil = getIntent().getStringExtra("item_detil");
            imgBanner = getIntent().getStringExtra("img_banner");
            terms = getIntent().getStringExtra("syarat_ketentuan").replaceAll("~", "\n");
            idProgram = getIntent().getStringExtra("id_program");
            idTrxMst = getIntent().getStringExtra("id_trx_mst");
            custNoRef = getIntent().getStringExtra("cust_no_ref");

            // Copies custNoRef only when it is the text "null"; any other value leaves the
            // "KOSONG" default. The catch covers a missing extra, which also leaves the default.
            try{
                Log.d("MISIFOTO", custNoRef);
                if(custNoRef.equals("null")) {
                    custNoRefInput = custNoRef;
                }
            } catch (Exception e) {

            }

            misiType = getIntent().getStringExtra("tipe");

        }


        btnUse = (Button) findViewById(R.id.btn_use);
        btnSolrilin = (Button) findViewById(R.id.btn_solrilin);
        btnInputKode = (Button) findViewById(R.id.btn_input_kode);
        webView = (WebView) findViewById(R.id.webview);

        // Tints the code button's background by multiplying it with a fixed ARGB colour.
        btnInputKode.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        btnLayoutMisi = (LinearLayout) findViewById(R.id.btn_layout_misi);
        btnLayoutMisiKode = (LinearLayout) findViewById(R.id.btn_layout_misi_kode);
        btnLayoutMisiPhoto = (LinearLayout) findViewById(R.id.btn_layout_misi_photo);

        misiView = (RelativeLayout) findViewById(R.id.rl_view_misi);
        kodeInput = (EditText) findViewById(R.id.ed_input_kode);
        bannerImage = (ImageView) findViewById(R.id.banner);
        itemNameView = (TextView) findViewById(R.id.item_name);
        itemDetilView = (TextView) findViewById(R.id.item_detil);
        txtItemSkView = (TextView) findViewById(R.id.txt_item_sk);
        scanTextButton = (Button) findViewById(R.id.scan_text);
        scanQrButton = (Button) findViewById(R.id.scan_qr);
        uploadFotoButton = (Button) findViewById(R.id.btn_upload_foto);
        rlSales = (RelativeLayout) findViewById(R.id.rl_sales);
        kodeSalesInput = (EditText) findViewById(R.id.kode_sales_upload_foto);
        scanQrSalesButton = (Button) findViewById(R.id.scan_qr_sales);
        confirmCheckBox = (CheckBox) findViewById(R.id.cb_confirm);

        vcrScanView = (RelativeLayout) findViewById(R.id.vcr_scan_view);
        vcrBannerImage = (ImageView) findViewById(R.id.vcr_banner);
        vcrItemNameView = (TextView) findViewById(R.id.vcr_item_name);
        vcrCustomerIdView = (TextView) findViewById(R.id.vcr_customer_id);
        vcrExpiredDateView = (TextView) findViewById(R.id.vcr_expired_date);
        vcrItemDetilView = (TextView) findViewById(R.id.vcr_item_detil);
        vcrTxtItemSkView = (TextView) findViewById(R.id.vcr_txt_item_sk);
        vcrTxtTermsView = (TextView) findViewById(R.id.vcr_txt_terms);
        vcrScanButtonLayout = (LinearLayout) findViewById(R.id.vcr_scan_btn);
        vcrUseButton = (Button) findViewById(R.id.vcr_btn_use);
        vcrQrImage = (ImageView) findViewById(R.id.vcr_img_qr_code);
        vcrAddInfo2View = (TextView) findViewById(R.id.vcr_txt_add_info_2);

        // idTrxMst must be present for this type. The text "null" shows the sales reference row
        // and labels the button "Daftar"; any other value hides the row and lets the button go
        // straight to the camera.
        if(rewardType.equals("misi_foto_display")) {
            if(idTrxMst.equals("null")) {
                rlSales.setVisibility(View.VISIBLE);
                uploadFotoButton.setText("Daftar");
            } else {
                rlSales.setVisibility(View.GONE);
                uploadFotoButton.setText("Upload Foto");
            }
        }

        // Acts only for voucher_scan. It opens the scanner named in the namaScanner preference
        // ("Scanner_02" picks QRScannerVision, anything else QRScanner) with the voucher ids and
        // req_data "RWD". startActivity is used, so no result comes back to this activity.
        vcrUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardType.equals("voucher_scan")) {
                    try {
                        SharedPreferences preferences = getSharedPreferences("MerchantInfo",
                                Context.MODE_PRIVATE);
                        String nama_scanner = preferences.getString("namaScanner","Scanner_01");
                        Log.d("SCANNER", "pilihScanner nama_scanner "+nama_scanner);

                        Intent intent = null;
                        if(nama_scanner.equals("Scanner_01")){
                            intent = new Intent(RewardDetail.this, QRScanner.class);
                            intent.putExtra("voucher_customer_id", vcrCustomerId);
                            intent.putExtra("id_voucher", vcrId);
                            intent.putExtra("value", vcrValue);
                            intent.putExtra("is_voucher", "yes");
                            intent.putExtra("req_data", "RWD");
                        } else if(nama_scanner.equals("Scanner_02")){
                            intent = new Intent(RewardDetail.this, QRScannerVision.class);
                            intent.putExtra("voucher_customer_id", vcrCustomerId);
                            intent.putExtra("id_voucher", vcrId);
                            intent.putExtra("value", vcrValue);
                            intent.putExtra("is_voucher", "yes");
                            intent.putExtra("req_data", "RWD");
                        } else {
                            intent = new Intent(RewardDetail.this, QRScanner.class);
                            intent.putExtra("voucher_customer_id", vcrCustomerId);
                            intent.putExtra("id_voucher", vcrId);
                            intent.putExtra("value", vcrValue);
                            intent.putExtra("is_voucher", "yes");
                            intent.putExtra("req_data", "RWD");
                        }


                        startActivity(intent);
                    } catch (Exception e){
                        Log.d("SCANNER", "pilihScanner error");
                    }
                }
            }
        });

        // Voucher type only: a dialog that cannot be cancelled points the user to PurchaseActivity
        // when OK is pressed.
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardType.equals("voucher")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(RewardDetail.this).create();
                    alertDialog.setTitle("Voucher");
                    alertDialog.setMessage("Silahkan gunakan voucher Anda di solrilin terdekat");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(RewardDetail.this, PurchaseActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        // Scan the sales reference QR code
        scanQrSalesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same scanner choice as vcrUseButton but with req_from "m2m". The result returns
                // under UPLOAD_FOTO2, where the token is decrypted and checked as a sales
                // reference.
                try {
                    SharedPreferences preferences = getSharedPreferences("MerchantInfo",
                            Context.MODE_PRIVATE);
                    String nama_scanner = preferences.getString("namaScanner","Scanner_01");
                    Log.d("SCANNER", "pilihScanner nama_scanner "+nama_scanner);

                    Intent intent = null;
                    if(nama_scanner.equals("Scanner_01")){
                        intent = new Intent(RewardDetail.this, QRScanner.class);
                        intent.putExtra("req_from", "m2m");
                    } else if(nama_scanner.equals("Scanner_02")){
                        intent = new Intent(RewardDetail.this, QRScannerVision.class);
                        intent.putExtra("req_from", "m2m");
                    } else {
                        intent = new Intent(RewardDetail.this, QRScanner.class);
                        intent.putExtra("req_from", "m2m");
                    }

                    startActivityForResult(intent, UPLOAD_FOTO2);
                } catch (Exception e){
                    Log.d("SCANNER", "pilihScanner error");
                }


            }
        });

        // Entry point of every photo flow. Which flow runs depends on rewardType; other types,
        // including misi, do nothing here.
        uploadFotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous photo so a stale file cannot be uploaded if the new capture
                // fails.
                try {
                    photoFile = null;
                    photoPath = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(rewardType.equals("testuploadphoto")) {
                    openCameraByPreference();
                } else if(rewardType.equals("explore_point")) {
                    Log.d("CHECKCAM", checkCam);
                    if(checkCam.equals("true")) {
                        photoMode = "1";
                        if(confirmCheckBox.isChecked()) {
                            showPhotoInfoDialog("Tes Foto", "Silahkan tes foto terlebih dahulu untuk menguji kamera Anda. (foto apa saja)");
                        } else {
                            Toast.makeText(RewardDetail.this, "Silahkan setujui syarat & ketentuan", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if(confirmCheckBox.isChecked()) {
                            showPinDialog();
                        } else {
                            Toast.makeText(RewardDetail.this, "Silahkan setujui syarat & ketentuan", Toast.LENGTH_LONG).show();
                        }
                    }

                } else if(rewardType.equals("misi_foto_display")) {
                    try {
                        Log.d("MISIFOTO", idTrxMst);
                        // No transaction yet, so the typed reference is validated first. It must
                        // be non-empty and at least 9 characters: "12345678" is rejected,
                        // "123456789" accepted. This matches the length rule applied to scanned
                        // references.
                        if(idTrxMst.equals("null")) {
                            custNoRefInput = kodeSalesInput.getText().toString();

                            if(custNoRefInput.equals("")) {
                                Toast.makeText(getApplicationContext(), "Isi no referensi", Toast.LENGTH_LONG).show();
                            } else {

                                if(custNoRefInput.length() < 9) {
                                    Toast.makeText(getApplicationContext(), "Nomor referensi tidak valid.", Toast.LENGTH_LONG).show();
                                } else {
                                    uploadFotoButton.setText("Upload Foto");
                                    showPhotoInfoDialog("Program Foto", "Silahkan upload foto pertama Anda");
                                }
                            }

                        } else {
                            // Existing transaction: a camera is picked from the namaKamera
                            // preference, defaulting to "Kamera_05". Here "Kamera_01" opens
                            // CameraX, unlike openCameraByPreference, where it opens the
                            // CameraActivity crop flow; "Kamera_02" opens nothing.
                            try {

                                SharedPreferences preferences = getSharedPreferences("MerchantInfo",
                                        Context.MODE_PRIVATE);
                                String nama_kamera = preferences.getString("namaKamera","Kamera_05");
                                cameraName = nama_kamera;
                                Log.d("CAMERASP", "pilihKamera nama_kamera "+nama_kamera);

                                if(nama_kamera.equals("Kamera_01")) {
                                    openCameraX();
                                } else if(nama_kamera.equals("Kamera_02")) {
                                    // no camera for this option
                                } else if(nama_kamera.equals("Kamera_04")) {
                                    openSystemCamera();
                                } else if(nama_kamera.equals("Kamera_05")) {
                                    openCameraX();
                                } else if(nama_kamera.equals("Kamera_03")) {
                                    openCameraActivity();
                                } else if(nama_kamera.equals("Kamera_00")) {
                                    openFotoCameraActivity();
                                } else {
                                    openCameraX();
                                }

                            } catch (Exception e){
                                Log.d("CAMERASP", "pilihKamera error");
                                openCameraX();
                            }
                        }
                    } catch (Exception e) {

                        // Any exception in the branch above, such as a missing idTrxMst, leads to
                        // the same camera selection, so the user still gets a camera.
                        try {

                            SharedPreferences preferences = getSharedPreferences("MerchantInfo",
                                    Context.MODE_PRIVATE);
                            String nama_kamera = preferences.getString("namaKamera","Kamera_05");
                            cameraName = nama_kamera;
                            Log.d("CAMERASP", "pilihKamera nama_kamera "+nama_kamera);

                            if(nama_kamera.equals("Kamera_01")) {
                                openCameraX();
                            } else if(nama_kamera.equals("Kamera_02")) {
                                // no camera for this option
                            } else if(nama_kamera.equals("Kamera_04")) {
                                openSystemCamera();
                            } else if(nama_kamera.equals("Kamera_05")) {
                                openCameraX();
                            } else if(nama_kamera.equals("Kamera_03")) {
                                openCameraActivity();
                            } else if(nama_kamera.equals("Kamera_00")) {
                                openFotoCameraActivity();
                            } else {
                                openCameraX();
                            }

                        } catch (Exception _e){
                            Log.d("CAMERASP", "pilihKamera error ");
                            openCameraX();
                        }

                    }
                }

            }
        });

        // Voucher type only: opens the agent map filtered with typeData "VOUCHER".
        btnSolrilin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardType.equals("voucher")) {
                    Intent intent = new Intent(RewardDetail.this, AgentMaps.class);
                    intent.putExtra("typeData", "VOUCHER");
                    startActivity(intent);
                }
            }
        });

        btnInputKode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes of five characters or fewer are ignored without any message; six or more
                // go on to the checks below.
                if(kodeInput.getText().length() > 5) {
                    // For special missions the role flags decide. Not approved opens the apply
                    // dialog, or the unavailable dialog when rejected; approved but rejected shows
                    // the unavailable dialog. Only approved and not rejected reaches
                    // submitMisiCode. statusSpesial must be set, which happens for misi and
                    // misi_banner.
                    if(statusSpesial.equals("true")) {
                        if(spesialApproved == false) {
                            if(!statusTolakFlag.equals("true")) {
                                showApplyDialog();
                            } else {
                                showUnavailableDialog();
                            }
                            return;
                        } else {
                            if(statusTolakFlag.equals("true")) {
                                showUnavailableDialog();
                                return;
                            }
                        }
                    }
                    submitMisiCode(kodeInput.getText().toString());
                }
            }
        });

        scanQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner is chosen as in vcrUseButton. The "token" it returns is put into
                // kodeInput under SCAN_KODE, and the user still presses the code button to submit
                // it.
                try {

                    SharedPreferences preferences = getSharedPreferences("MerchantInfo",
                            Context.MODE_PRIVATE);
                    String nama_scanner = preferences.getString("namaScanner","Scanner_01");
                    Log.d("SCANNER", "pilihScanner nama_scanner "+nama_scanner);

                    Intent intent = null;
                    if(nama_scanner.equals("Scanner_01")){
                        intent = new Intent(RewardDetail.this, QRScanner.class);
                        intent.putExtra("req_from", "point_misi");
                    } else if(nama_scanner.equals("Scanner_02")){
                        intent = new Intent(RewardDetail.this, QRScannerVision.class);
                        intent.putExtra("req_from", "point_misi");
                    } else {
                        intent = new Intent(RewardDetail.this, QRScanner.class);
                        intent.putExtra("req_from", "point_misi");
                    }

                    startActivityForResult(intent, SCAN_KODE);
                } catch (Exception e){
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        scanTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text recognition returns its result under SCAN_TEXT, which onActivityResult
                // handles the same way as a scanned QR code.
                Intent intent = new Intent(RewardDetail.this, TextScanner.class);
                intent.putExtra("req_from", "point_misi");
                startActivityForResult(intent, SCAN_TEXT);
            }
        });


        // Layout by type. Each branch hides the parts other types use, because the layout contains
        // every section at once.
        if(rewardType.equals("voucher")) {
            Log.d("REWARD", "if reward "+rewardType);

            btnLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);

            misiView.setVisibility(View.GONE);
            btnLayoutMisi.setVisibility(View.GONE);
            vcrScanView.setVisibility(View.GONE);
            vcrScanButtonLayout.setVisibility(View.GONE);

            loadVoucherWebView();
        } else if(rewardType.equals("voucher_scan")) {
            Log.d("REWARD", "else if reward "+rewardType);

            btnLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            misiView.setVisibility(View.GONE);
            btnLayoutMisi.setVisibility(View.GONE);
            vcrScanView.setVisibility(View.VISIBLE);
            vcrScanButtonLayout.setVisibility(View.VISIBLE);

            // Images go through replaceBaseUrl and load with a half-size thumbnail first.
            ImageLoader.with(this).load(MerchantHelper.replaceBaseUrl(this,vcrBanner))
                    .thumbnail(0.5f)
                    .into(vcrBannerImage);
            vcrItemNameView.setText(vcrItemName);
            vcrCustomerIdView.setText("No Voucher : "+vcrCustomerId);
            vcrExpiredDateView.setText(vcrExpiredDate);
            vcrItemDetilView.setText(vcrItemDetil);
            // Voucher texts mark line breaks with "<br>"; both terms fields must be present,
            // because replaceAll is called on them directly.
            vcrTxtItemSkView.setText(vcrTxtItemSk.replaceAll("<br>","\n"));
            vcrTxtTermsView.setText(vcrTxtTerms.replaceAll("<br>","\n"));

            // "-" or "WEB|QRV|-" means there is no QR code: the image and the extra info are
            // hidden.
            if(vcrQrData.equals("-") || vcrQrData.equals("WEB|QRV|-")) {
                vcrQrImage.setVisibility(View.GONE);
                vcrAddInfo2View.setVisibility(View.GONE);
            } else if(vcrQrData.equals("WEB|QRV|null")) {
                // For "WEB|QRV|null" the bitmap is still encoded into vcrQrImage, but the view is
                // then hidden.
                showQrCode(vcrQrData);

                vcrQrImage.setVisibility(View.GONE);
                vcrAddInfo2View.setVisibility(View.GONE);
            }
            else {
                vcrQrImage.setVisibility(View.VISIBLE);
                vcrAddInfo2View.setVisibility(View.VISIBLE);

                showQrCode(vcrQrData);
                vcrAddInfo2View.setText(vcrAddInfo2);
            }

        } else {
            vcrScanView.setVisibility(View.GONE);
            vcrScanButtonLayout.setVisibility(View.GONE);
            Log.d("REWARD", "else reward "+rewardType);

            // misi sets its own texts and returns. misiType must be present: "foto_product" shows
            // the photo row, "kode_unik" the code row, and anything else hides the mission
            // buttons.
            if(rewardType.equals("misi")) {
                btnLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                misiView.setVisibility(View.VISIBLE);
                btnLayoutMisi.setVisibility(View.VISIBLE);

                ImageLoader.with(this).load(MerchantHelper.replaceBaseUrl(this,imgBanner))
                        .thumbnail(0.5f)
                        .into(bannerImage);
                itemNameView.setText(itemName);
                itemDetilView.setText(itemDetil);
                txtItemSkView.setText(terms);
                if(misiType.equals("foto_product")) {
                    btnLayoutMisi.setVisibility(View.VISIBLE);
                    btnLayoutMisiKode.setVisibility(View.GONE);
                    btnLayoutMisiPhoto.setVisibility(View.VISIBLE);
                } else if(misiType.equals("kode_unik")) {
                    btnLayoutMisi.setVisibility(View.VISIBLE);
                    btnLayoutMisiKode.setVisibility(View.VISIBLE);
                    btnLayoutMisiPhoto.setVisibility(View.GONE);
                } else {
                    btnLayoutMisi.setVisibility(View.GONE);
                }
                return;

            } else if(rewardType.equals("misi_banner")) {
                misiView.setVisibility(View.GONE);
                btnLayoutMisi.setVisibility(View.GONE);
                loadMisiBanner();
                return;
            } else if(rewardType.equals("explore_point")) {
                Log.d("EXPLORE", "EXPLORE POINT");
                misiView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                uploadFotoButton.setText("Tukar Point");

                btnLayoutMisi.setVisibility(View.VISIBLE);
                btnLayoutMisiKode.setVisibility(View.GONE);
                btnLayoutMisiPhoto.setVisibility(View.VISIBLE);

                confirmCheckBox.setVisibility(View.VISIBLE);

                ImageLoader.with(this).load(MerchantHelper.replaceBaseUrl(this,imgBanner))
                        .thumbnail(0.5f)
                        .into(bannerImage);
            } else if(rewardType.equals("misi_foto_display")) {
                Log.d("REWARD", "misi_foto_display" + " SHOW DATA INFORMATION");
                webView.setVisibility(View.GONE);
                misiView.setVisibility(View.VISIBLE);
                btnLayoutMisi.setVisibility(View.VISIBLE);
                btnLayoutMisiKode.setVisibility(View.GONE);
                btnLayoutMisiPhoto.setVisibility(View.VISIBLE);

                ImageLoader.with(this).load(MerchantHelper.replaceBaseUrl(this,imgBanner))
                        .thumbnail(0.5f)
                        .into(bannerImage);
            }  else if(rewardType.equals("testuploadphoto")) {
                Log.d("REWARD", "TEST UPLOAD PHOTO");
                webView.setVisibility(View.GONE);
                misiView.setVisibility(View.VISIBLE);
                rlSales.setVisibility(View.GONE);

                uploadFotoButton.setText("Upload Foto");

                btnLayoutMisi.setVisibility(View.VISIBLE);
                btnLayoutMisiKode.setVisibility(View.GONE);
                btnLayoutMisiPhoto.setVisibility(View.VISIBLE);

                kodeSalesInput.setVisibility(View.GONE);
                bannerImage.setVisibility(View.GONE);
            } else {
                // Unknown types end here, leaving the mission views with no texts.
                return;
            }

            // Shared text-setting for explore_point, misi_foto_display and testuploadphoto, which
            // fall through from the branches above.
            itemNameView.setText(itemName);
            itemDetilView.setText(itemDetil);
            txtItemSkView.setText(terms);

        }
    }

    /**
     * Encodes data as a square QR bitmap half the length of the shorter screen side. A 1080 x 2400
     * display gives 1080, then 1080 * 4 / 8 = 540 pixels. Integer division rounds down, so 1081
     * also gives 540.
     */
    private void showQrCode(String data) {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();

        display.getSize(point);

        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;

        smallerDimension = smallerDimension * 4 / 8;

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(String.valueOf(data),
                null, "TEXT_TYPE", com.google.zxing.BarcodeFormat.QR_CODE.toString(), smallerDimension);

        // On a WriterException the stack trace is printed and vcrQrImage keeps whatever image it
        // had.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            vcrQrImage.setImageBitmap(bitmap);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives this photo a new requestId, then starts CameraActivity under GRID_VIEW. Its result Uri
     * is sent to the cropper instead of being previewed directly.
     */
    private void openLegacyCamera() {
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();
        Log.d("REQID", "requestId " + requestId);
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, GRID_VIEW);
    }

    /**
     * Does not rebuild requestId, so the upload that follows reuses the current id. The result
     * comes back as CAMERAX_REQUEST, with the file path in the "file" extra.
     */
    private void openCameraX() {
        Log.d("RWDFOTO", "dispatchTakePictureIntentCameraX sCode 2001 s_name Reward");
        Intent intent = new Intent(this, CameraX.class);
        intent.putExtra("sCode", "2001");
        intent.putExtra("sName", "Reward");
        startActivityForResult(intent, CAMERAX_REQUEST);
    }

    /**
     * Same CameraActivity as openLegacyCamera but under REQUEST_CAMERA. The returned Uri's path is
     * then previewed directly, without cropping.
     */
    private void openCameraActivity() {
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();
        Log.d("REQID", "requestId " + requestId);
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Under UPLOAD_FOTO the returned Uri is turned into a file path by UriPathHelper before the
     * preview.
     */
    private void openFotoCameraActivity() {
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();
        Log.d("REQID", "requestId " + requestId);
        Intent intent = new Intent(this, FotoCameraActivity.class);
        startActivityForResult(intent, UPLOAD_FOTO);
    }

    /**
     * Starts the device camera only if some app handles ACTION_IMAGE_CAPTURE and the temp file
     * could be created. Otherwise nothing happens and the user sees no message.
     */
    private void openSystemCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            tempPhotoFile = null;
            try {
                tempPhotoFile = createImageFile();
            } catch (IOException e) {
            }
            if (tempPhotoFile != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                cameraOutputUri = FileProvider.getUriForFile(this,
                        "lpi.myboss.provider",
                        tempPhotoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
                cameraIntent.putExtra("android.intent.extra.screenOrientation", 2);
                // Pins the Intent to the package of the first matching camera app. The
                // resolveActivity check above ensures the list has at least one entry.
                List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(cameraIntent, 0);
                String packageName = resolvedIntentActivities.get(0).activityInfo.packageName;
                cameraIntent.setPackage(packageName);
                // Under cameraRequestCode the picture written to cameraOutputUri is sent to the
                // cropper.
                startActivityForResult(cameraIntent, cameraRequestCode);
            }
        }

    }
    /**
     * Builds a FileProvider Uri for a file in the external cache "camera" folder. It creates the
     * folder if needed but not the file, and uses the package name plus ".provider" as authority.
     */
    private Uri createCacheImageUri(String s_fileName) {
        File path = new File(getExternalCacheDir(), "camera");
        if (!path.exists()) {
            path.mkdirs();
        }
        File image = new File(path, s_fileName);
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
    }

    /**
     * Returns the DISPLAY_NAME of the first row for the Uri. It assumes the query returns a cursor
     * with at least one row and that column; otherwise it throws.
     */
    private static String queryDisplayName(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();

        String fileName = cursor.getString(nameIndex);

        cursor.close();

        return fileName;
    }
    /**
     * Creates an empty file named "JPEG_", a yyyyMMdd_HHmmss timestamp, "_", a random part and
     * ".jpg" in the app's external Pictures folder. Its path goes to photoTempPath so the crop and
     * cancel branches can delete it.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        photoTempPath = image.getAbsolutePath();
        return image;
    }
    /**
     * Without fine and coarse permission it asks for fine location (API 23 and later only) and
     * returns; onRequestPermissionsResult calls back here once it is granted. Below API 23 without
     * permission, nothing happens.
     */
    private void requestLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                };
                requestPermissions(PERMISSIONS, LOCATION_PERMISSION_REQUEST);
            }
        }
        else {

            // The listener is bound to this activity, so Play services removes it when the
            // activity stops and a late result is not delivered.
            locationClient.getLastLocation()
                    .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // "0,0" is only the logged fallback. On failure or a null fix,
                            // latitude and longitude keep their previous values, which may be
                            // null.
                            String position = "0,0";
                            if (task.isSuccessful() && task.getResult() != null) {
                                lastLocation = task.getResult();
                                latitude = String.valueOf(lastLocation.getLatitude());
                                longitude = String.valueOf(lastLocation.getLongitude());
                                position = latitude+","+longitude;
                            } else {
                                Log.e("LOKASI", "no location detected");
                                Log.w("LOKASI", "getLastLocation:exception", task.getException());
                            }

                            Log.d("LOKASI", position);
                        }
                    });
        }
    }


    /**
     * Lazily creates one queue for this activity. Reusing it avoids a new set of dispatcher
     * threads per request, and onDestroy stops it.
     */
    private RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }

    /**
     * Fetches one mission by kodeMisi and fills the mission views from the reply. This is the only
     * source of texts, images and the special flag for misi_banner.
     */
    private void loadMisiBanner(){
        showLoadingDialog();
        RequestQueue requestQueue = getVolleyQueue();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        map.put("tipePoint", "point_misi");
        map.put("kodeMisi", misiCode);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.pointMisiMasterUrl),
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            dismissLoadingDialog();
                        } catch (Exception e) {}

                        try {
                            String status = response.getString("status");
                            //=== OK ====================================

                            if (status.equals("OK")) {

                                // Each element overwrites the same fields, so with several
                                // elements the last one is what remains on screen. An empty array
                                // leaves the views hidden.
                                JSONArray myArray = response.getJSONArray("message");
                                if (myArray.length() == 0) {

                                } else {
                                    for(int i=0; i<myArray.length();i++) {

                                        try {
                                            JSONObject e = myArray.getJSONObject(i);

                                            String _id_misi = e.getString("id_misi");
                                            String _judul = e.getString("judul");
                                            String _detil = e.getString("detil");
                                            String _img_icon = e.getString("img_icon");
                                            String _img_banner = e.getString("img_banner");
                                            String _img_ads = e.getString("img_ads");
                                            String _syarat_ketentuan = e.getString("syarat_ketentuan");
                                            String _cust_no_vendor = e.getString("cust_no_vendor");
                                            String _status_spesial = e.getString("spesial");

                                            imgBanner = _img_banner;
                                            imgAds = _img_ads;
                                            itemName = _judul;
                                            itemDetil = _detil;
                                            terms = _syarat_ketentuan.replaceAll("~", "\n");
                                            statusSpesial = _status_spesial;

                                            btnLayout.setVisibility(View.GONE);
                                            webView.setVisibility(View.GONE);
                                            misiView.setVisibility(View.VISIBLE);
                                            btnLayoutMisi.setVisibility(View.VISIBLE);

                                            ImageLoader.with(RewardDetail.this).load(MerchantHelper.replaceBaseUrl(RewardDetail.this,imgBanner))
                                                    .thumbnail(0.5f)
                                                    .into(bannerImage);
                                            itemNameView.setText(itemName);
                                            itemDetilView.setText(itemDetil);
                                            txtItemSkView.setText(terms);

                                            // A special mission triggers fetchMisiStatus for the
                                            // element just copied, so the role flags match the
                                            // mission on screen.
                                            if(statusSpesial.equals("true")) {
                                                fetchMisiStatus();

                                            }


                                        } catch (Exception ee) {
                                            // A missing key in one element shows a retry toast and
                                            // the loop goes on with the next element.
                                            Toast.makeText(RewardDetail.this, "Silahkan Coba Kembali", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }

                            } else {
                                // A non-OK status shows the server's message. If "message" is
                                // missing, the JSONException is only printed.
                                String msg_failed = response.getString("message");
                                Toast.makeText(RewardDetail.this, msg_failed, Toast.LENGTH_SHORT).show();
                                //== GAGAL ===========================
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts fail silently, NoConnectionError shows a connection toast, and
                        // errors carrying a server response are only logged. The loading dialog is
                        // closed in every case.
                        try {
                            dismissLoadingDialog();
                        } catch (Exception e) {}
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(RewardDetail.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Every JSON request carries the merchant "tn" value in this header.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardDetail.this, "tn"));
                return headers;
            }
        };

        // Caching is off, so a repeated call always reaches the server for fresh mission data.
        jsonObjReq.setShouldCache(false);

        requestQueue.add(jsonObjReq);

    }

    /**
     * Asks the server for the user's role on this mission and updates spesialApproved, canApply
     * and statusTolakFlag, which btnInputKode reads before it submits a code.
     */
    private void fetchMisiStatus() {
        showLoadingDialog();
        RequestQueue requestQueue = getVolleyQueue();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        map.put("tipePoint", "point_misi");
        map.put("kodeMisi", misiCode);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.pointMisiGetRoleUrl),
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            dismissLoadingDialog();
                        } catch (Exception e) {}


                        try {
                            // Both "status" and "message" are required. If either is missing, the
                            // JSONException skips all flag updates and only prints a stack trace.
                            String status = response.getString("status");
                            String pesan_status = response.getString("message");
                            try {
                                statusSpesialFlag = response.getString("status_spesial");
                            } catch (Exception e) {
                                statusSpesialFlag = "false";
                            }
                            //=== OK ====================================

                            if (status.equals("OK")) {
                                // Example: {"status":"OK","message":"x","status_spesial":"false"}
                                // sets canApply and spesialApproved to false, and a missing
                                // status_tolak leaves statusTolakFlag "false". A later
                                // six-character code then opens showApplyDialog with the
                                // pending-application text.
                                if(statusSpesialFlag.equals("true")) {
                                    spesialApproved = true;
                                } else {
                                    canApply = spesialApproved = false;
                                }

                                try {
                                    statusTolakFlag = response.getString("status_tolak");
                                    if(statusTolakFlag.equals("true")) {
                                        showUnavailableDialog();
                                    }
                                } catch (Exception e) {
                                    statusTolakFlag = "false";
                                }

                            } else {
                                // A non-OK reply counts as not approved and invites the user to
                                // apply right away.
                                spesialApproved = false;
                                showApplyDialog();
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
                            dismissLoadingDialog();
                        } catch (Exception e) {}
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(RewardDetail.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardDetail.this, "tn"));
                return headers;
            }
        };

        jsonObjReq.setShouldCache(false);

        requestQueue.add(jsonObjReq);

    }

    /**
     * Submits the code for this mission together with the current coordinates, which may still be
     * null if no fix has arrived, and the user level from the local database.
     */
    private void submitMisiCode(String kode) {
        showLoadingDialog();
        RequestQueue requestQueue = getVolleyQueue();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        map.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        map.put("tipePoint", "point_misi");
        map.put("kodeUnik", kode);
        map.put("kodeMisi", misiCode);
        map.put("lat", latitude);
        map.put("long", longitude);
        map.put("level", MerchantHelper.getDatabaseString(this,"level"));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.pointMisiRedeemUrl),
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            dismissLoadingDialog();
                        } catch (Exception e) {

                        }

                        try {
                            String status = response.getString("status");
                            String pesan_status = response.getString("message");
                            //=== OK ====================================

                            if (status.equals("OK")) {
                                // On success the input is cleared, so the same code is not
                                // resubmitted by accident, and the message is shown with the
                                // mission's advertisement image.
                                kodeInput.setText("");
                                openDialogMessageImage("", pesan_status, "");
                            } else {
                                helper.showDialog("Misi Gagal", pesan_status);
                                //== GAGAL ===========================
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
                            dismissLoadingDialog();
                        } catch (Exception e) {}

                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(RewardDetail.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardDetail.this, "tn"));
                return headers;
            }
        };

        jsonObjReq.setShouldCache(false);

        requestQueue.add(jsonObjReq);

    }

    /**
     * Shown whenever statusTolakFlag is "true". It only closes itself; the flags stay as they are.
     */
    private void showUnavailableDialog() {
        AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.setTitle("Info");
        exitDialog.setMessage("Mohon maaf, Anda tidak dapat menggunakan layanan ini");
        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        exitDialog.show();
    }

    /**
     * Text depends on canApply: true invites an application, false says one is already in process.
     * Either way "Ajukan" sends submitApplication again.
     */
    private void showApplyDialog() {
        String pesan_status = "Mohon maaf, layanan ini hanya untuk pengguna terpilih, jika Anda tertarik silahkan untuk melakukan pengajuan";
        if(!canApply) {
            pesan_status = "Akun Anda dalam proses pengajuan untuk layanan ini.";
        }
        AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.setTitle("Info");
        exitDialog.setMessage(pesan_status);
        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ajukan",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        submitApplication();
                    }
                });

        exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        exitDialog.show();
    }

    /**
     * Sends an application for this mission and applies the returned role flags in the same way
     * fetchMisiStatus does.
     */
    private void submitApplication() {
        showLoadingDialog();
        RequestQueue requestQueue = getVolleyQueue();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        map.put("tipePoint", "point_misi");
        map.put("kodeMisi", misiCode);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.pointMisiRequestRoleUrl),
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            dismissLoadingDialog();
                        } catch (Exception e) {}

                        try {
                            String status = response.getString("status");
                            String pesan_status = response.getString("message");
                            try {
                                statusSpesialFlag = response.getString("status_spesial");
                            } catch (Exception e) {
                                statusSpesialFlag = "false";
                            }
                            //=== OK ====================================

                            if (status.equals("OK")) {
                                if(statusSpesialFlag.equals("true")) {
                                    spesialApproved = true;
                                } else {
                                    canApply = spesialApproved = false;
                                }

                                // Unlike fetchMisiStatus, the server message is shown only when
                                // status_tolak is present and not "true"; a missing key sets the
                                // flag to "false" with no toast.
                                try {
                                    statusTolakFlag = response.getString("status_tolak");
                                    if(statusTolakFlag.equals("true")) {
                                        showUnavailableDialog();
                                    } else {
                                        Toast.makeText(RewardDetail.this, pesan_status, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    statusTolakFlag = "false";
                                }

                            } else {
                                Toast.makeText(RewardDetail.this, pesan_status, Toast.LENGTH_SHORT).show();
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
                            dismissLoadingDialog();
                        } catch (Exception e) {}
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(RewardDetail.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardDetail.this, "tn"));
                return headers;
            }
        };

        jsonObjReq.setShouldCache(false);

        requestQueue.add(jsonObjReq);

    }

    /**
     * Enables JavaScript and DOM storage, then opens the voucher page. The address is built from
     * webBaseUrl directly, without replaceBaseUrl.
     */
    private void loadVoucherWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        loadWebPage(MerchantHelper.webBaseUrl + "/voucher/voucher-detail/" + voucherId);
    }

    /**
     * Small state machine for the camera test. With checkCam "true", photoMode "1" asks whether to
     * test the camera and "2" asks to confirm skipping the test. Otherwise a single OK opens the
     * preferred camera. checkCam must be non-null here.
     */
    private void showPhotoInfoDialog(String title, String msg) {

        AlertDialog exitDialog = null;

        if(checkCam.equals("true")) {
            // yes no dialog
            if (photoMode.equals("1")) {
                exitDialog = new AlertDialog.Builder(this).create();
                exitDialog.setTitle(title);
                exitDialog.setMessage(msg);
                exitDialog.setCancelable(false);
                exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // explore_point opens the camera in test mode; TestPhotoUploadTask
                                // later moves on to the PIN dialog. Other types restart this
                                // activity as testuploadphoto and close the current screen.
                                if(rewardType.equals("explore_point")) {
                                    openCameraByPreference();
                                } else {
                                    Intent intent = new Intent(RewardDetail.this, RewardDetail.class);
                                    intent.putExtra("reward", "testuploadphoto");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Declining the test switches to mode "2" and shows this dialog
                                // again, asking the user to confirm skipping it.
                                photoMode = "2";
                                String title = "Tes Foto";
                                String msg = "Apakah Anda yakin tidak akan melakukan test foto?";
                                showPhotoInfoDialog(title, msg);
                            }
                        });
            } else {
                exitDialog = new AlertDialog.Builder(this).create();
                exitDialog.setTitle(title);
                exitDialog.setMessage(msg);
                exitDialog.setCancelable(false);
                exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Confirming the skip goes straight to the PIN step, without any
                                // photo.
                                showPinDialog();
                            }
                        });
                exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Going back on the skip returns explore_point to test mode and
                                // opens the camera; other types restart as testuploadphoto.
                                if(rewardType.equals("explore_point")) {
                                    photoMode = "1";
                                    openCameraByPreference();
                                } else {
                                    Intent intent = new Intent(RewardDetail.this, RewardDetail.class);
                                    intent.putExtra("reward", "testuploadphoto");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
            }

        } else {
            //ok dialog
            exitDialog = new AlertDialog.Builder(this).create();
            exitDialog.setTitle(title);
            exitDialog.setMessage(msg);
            exitDialog.setCancelable(false);
            exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            try {

                                SharedPreferences preferences = getSharedPreferences("MerchantInfo",
                                        Context.MODE_PRIVATE);
                                String nama_kamera = preferences.getString("namaKamera","Kamera_05");
                                cameraName = nama_kamera;
                                Log.d("CAMERASP", "pilihKamera nama_kamera "+nama_kamera);

                                // In this OK path "Kamera_01" opens the CameraActivity crop flow,
                                // the same mapping as openCameraByPreference, and "Kamera_02"
                                // opens nothing.
                                if(nama_kamera.equals("Kamera_01")) {
                                    openLegacyCamera();
                                } else if(nama_kamera.equals("Kamera_02")) {
                                    // no camera for this option
                                } else if(nama_kamera.equals("Kamera_04")) {
                                    openSystemCamera();
                                } else if(nama_kamera.equals("Kamera_05")) {
                                    openCameraX();
                                } else if(nama_kamera.equals("Kamera_03")) {
                                    openCameraActivity();
                                } else if(nama_kamera.equals("Kamera_00")) {
                                    openFotoCameraActivity();
                                } else {
                                    openCameraX();
                                }

                            } catch (Exception e){
                                Log.d("CAMERASP", "pilihKamera Error");
                                openCameraX();
                            }

                        }
                    });
        }

        exitDialog.show();
    }

    /**
     * Opens the result screen with the given texts and the mission's advertisement image; the QR
     * extras are set to "no" and "-".
     */
    private void openDialogMessageImage(String title, String message, String details) {
        Intent intent = new Intent(this, DialogMessageImage.class);
        intent.putExtra("title",title);
        intent.putExtra("message",message);
        intent.putExtra("detail",details);
        intent.putExtra("image",imgAds);
        intent.putExtra("qrcode","no");
        intent.putExtra("qrcode_data","-");
        intent.putExtra("kode_provider","-");
        intent.putExtra("jenisproduct","misi");
        startActivity(intent);
    }

    /**
     * Each call inflates and shows a new dialog that cannot be cancelled, so the screen stays
     * blocked until a callback calls dismissLoadingDialog.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(mView);

        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * The catch covers a call made before any dialog was shown, when loadingDialog is still null.
     */
    private void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    private void showCenteredToast(String text) {
        Toast toast= Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Returning true after loadUrl keeps every link inside this WebView instead of handing it to
     * another app.
     */
    private void loadWebPage(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }

    /**
     * Reuses a product form layout, hides everything but the instruction and the PIN field, and
     * titles the dialog with itemName.
     */
    private void showPinDialog() {
        androidx.appcompat.app.AlertDialog.Builder pinDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.form_chp, null);
        pinDialog.setView(dialogLayout);
        pinDialog.setCancelable(true);
        pinDialog.setTitle(itemName);

        ImageView fotoHp = (ImageView) dialogLayout.findViewById(R.id.foto_hp);
        TextView namaHp = (TextView) dialogLayout.findViewById(R.id.nama_hp);
        TextView hargaHp = (TextView) dialogLayout.findViewById(R.id.harga_hp);
        TextView deskripsiHp = (TextView) dialogLayout.findViewById(R.id.deskripsi_hp);
        TextView idHp = (TextView) dialogLayout.findViewById(R.id.id_hp);
        TextView instruction = (TextView) dialogLayout.findViewById(R.id.intruksi);
        final EditText pinInput = (EditText) dialogLayout.findViewById(R.id.pin);
        EditText ticketInput = (EditText) dialogLayout.findViewById(R.id.ticket);
        CheckBox cbYes = (CheckBox) dialogLayout.findViewById(R.id.cb_yes);

        instruction.setText("Silahkan konfirmasi PIN untuk melakukan transaksi ini");
        fotoHp.setVisibility(View.GONE);
        ticketInput.setVisibility(View.GONE);
        namaHp.setVisibility(View.GONE);
        hargaHp.setVisibility(View.GONE);
        deskripsiHp.setVisibility(View.GONE);
        idHp.setVisibility(View.GONE);
        cbYes.setVisibility(View.GONE);

        // The positive slot carries the "Batal" label and only closes; the negative slot carries
        // "Konfirmasi" and runs the PIN check.
        pinDialog.setPositiveButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        pinDialog.setNegativeButton("Konfirmasi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pin = pinInput.getText().toString();
                if (!pin.isEmpty() && !pin.equals("") && pin.length() != 0) {
                    // Only an exact match with pinCode runs redeemPoint. A wrong PIN shows a toast
                    // and the dialog still closes, so the user reopens it from the button.
                    if (pinCode.equals(pin)) {
                        redeemPoint();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(RewardDetail.this, "Pin salah", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showCenteredToast("Silahkan Isi Pin");
                }
                dialog.dismiss();
            }
        });

        pinDialog.show();
    }

    /**
     * Exchanges points for the voucher. Unlike the other JSON calls, it also sends requestId as
     * the "request-id" header.
     */
    private void redeemPoint() {
        showLoadingDialog();
        RequestQueue requestQueue = getVolleyQueue();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        map.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        map.put("id_voucher", voucherId);
        map.put("pointValue", pointValue);
        map.put("status_ref", voucherCustomerId);
        map.put("id_ref", idRef);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.rewardVoucherExplorePtovUrl),
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            dismissLoadingDialog();
                        } catch (Exception e) {}

                        try {
                            String status = response.getString("status");
                            String pesan_status = response.getString("message");

                            // The result is shown through helper.showDialog, and the screen stays
                            // open either way.
                            if (status.equals("OK")) {
                                helper.showDialog("Penukaran Berhasil", "Silahkan cek voucher Anda di menu Reward Voucher");
                            } else {
                                helper.showDialog("Penukaran Gagal", pesan_status);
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
                            dismissLoadingDialog();
                        } catch (Exception e) {}
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(RewardDetail.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardDetail.this, "tn"));
                headers.put("request-id", requestId);
                return headers;
            }
        };

        jsonObjReq.setShouldCache(false);

        requestQueue.add(jsonObjReq);

    }

    /**
     * Builds a client with the LocationServices API and connects. onConnected then runs
     * startLocationUpdates, and onConnectionFailed handles a failed connection.
     */
    private void connectGoogleApi(){
        googleClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (googleClient != null) {
            googleClient.connect();
        } else {
            Log.i("GLOKASI", "Not Connected!");
        }
    }

    /**
     * Builds a high-accuracy request (10 s interval, 1 s fastest) only to check the device's
     * location settings. On success the last location is read; when a resolution is needed, the
     * system prompt reports back under RESOLUTION_REQUEST.
     */
    public void startLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        LocationServices.SettingsApi.checkLocationSettings(googleClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Status codes other than SUCCESS and RESOLUTION_REQUIRED fall through without
                // action, leaving the coordinates unchanged.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // location settings are satisfied
                        requestLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // the user has to change the location settings
                        try {
                            status.startResolutionForResult(RewardDetail.this, RESOLUTION_REQUEST);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Used for a failed GPS check in the MOCK_LOCATION result: "Keluar" closes this activity.
     */
    private void showExitDialog(String pesan) {
        AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.setTitle("Info");
        exitDialog.setMessage(pesan);
        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Keluar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        finish();
                    }
                });

        exitDialog.show();
    }

    /**
     * Uploads a display-program photo. It prefers GPSLocation coordinates and sends mock-location,
     * device, push and camera details along with the image.
     */
    private class DspPhotoUploadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            Log.d("UPLOADFOTODATA", " idProgram "+idProgram+ " custNoRef "+custNoRefInput+" custLat "+latitude+" custLong "+longitude+" version 3.0.250219.0");

            HttpFormRequest request = null;
            String response = null;

            try {
                // The AWS base address plus the upload path goes through replaceBaseUrl, and
                // requestId and the merchant "tn" value are given to the form request.
                request = new HttpFormRequest(MerchantHelper.replaceBaseUrl(RewardDetail.this, MerchantHelper.baseUrlAws+"/api/v1/dspprogram/uploadimage"), requestId, MerchantHelper.getMerchantData(RewardDetail.this, "tn"), true);
                request.addFormField("custNo", MerchantHelper.getMerchantData(RewardDetail.this, "idm"));
                request.addFilePart("bodyImage", photoFile);
                request.addFormField("idTipeDisplay", idProgram);
                // Coordinates from GPSLocation win when present; otherwise the last fused-provider
                // fix is sent.
                request.addFormField("lat", scanLatitude != null ? scanLatitude : latitude);
                request.addFormField("long", scanLongitude != null ? scanLongitude : longitude);
                request.addFormField("mocklocation", mockData);
                request.addFormField("appVersion", "3.0.250219.0");
                request.addFormField("deviceInfo", deviceInfo);
                request.addFormField("regID", regId);
                request.addFormField("namaKamera", cameraName);

                response = request.finish();
            } catch (IOException e) {
                // On an IOException the response stays null, and onPostExecute reports the
                // failure.
                e.printStackTrace();
                helper.showDialog("Terjadi Kesalahan", "Silahkan Login kembali dan Ulangi aksi ini \n atau ulangi aksi ini setelah beberapa saat.");
            }


            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            Log.d("GAMBAR", "Response " + result);
            photoFile = null;

            JSONObject jsonObject = null;
            String status = null;
            String message = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                if (null != jsonObject) {
                    status = jsonObject.getString("status");
                }

                if (null != jsonObject) {
                    message = jsonObject.getString("message");
                }

                // Success shows the server message; its "YA" button closes this activity.
                if (null != status && status.equals("OK")) {
                    AlertDialog exitDialog = new AlertDialog.Builder(RewardDetail.this).create();
                    exitDialog.setTitle("Informasi");
                    exitDialog.setMessage(message);
                    exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    RewardDetail.this.finish();
                                    dialog.dismiss();

                                }
                            });
                    exitDialog.show();
                } else {
                    helper.showDialog("Upload Gagal", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                helper.showDialog("Upload Gagal", "Terjadi Kesalahan saat mengirim Gambar");
            }


        }

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(RewardDetail.this);
            showLoadingDialog();
        }

    }

    /**
     * Uploads a photo for the menuMapping values "opr_3wh" and "misi_foto_display_old". It sends
     * the current kodeSalesInput text as "custNoRef" and only fused-provider coordinates.
     */
    private class MisiPhotoUploadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String urlReward = MerchantHelper.replaceBaseUrl(RewardDetail.this, MerchantHelper.displayProgramUploadImageUrl);

            Log.d("UPLOADFOTODATA", " idProgram "+idProgram+ " custNoRef "+custNoRefInput+" custLat "+latitude+" custLong "+longitude+" version 3.0.250219.0");

            HttpFormRequest request = null;
            String response = null;

            try {
                request = new HttpFormRequest(urlReward, requestId, MerchantHelper.getMerchantData(RewardDetail.this, "tn"), true);
                request.addFormField("custNo", MerchantHelper.getMerchantData(RewardDetail.this, "idm"));
                request.addFilePart("bodyImage", photoFile);
                request.addFormField("idProgram", idProgram);
                request.addFormField("custNoRef", kodeSalesInput.getText().toString());
                request.addFormField("custLat", latitude);
                request.addFormField("custLong", longitude);
                request.addFormField("appVersion", "3.0.250219.0");
                request.addFormField("deviceInfo", deviceInfo);
                request.addFormField("RegId", regId);

                response = request.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            Log.d("GAMBAR", "Response " + result);
            photoFile = null;

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                String status = null;
                if (null != jsonObject) {
                    status = jsonObject.getString("status");
                }
                // Success shows a fixed message. Failure shows the server message, or a fixed text
                // when the reply could not be parsed.
                if(null != status && status.equals("OK")) {
                    helper.showDialog("Informasi", "Upload Berhasil");
                } else {
                    String message = null != jsonObject ? jsonObject.getString("message") : "Terjadi Kesalahan saat mengirim Gambar";
                    helper.showDialog("Upload Gagal", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(RewardDetail.this);
            showLoadingDialog();
        }

    }

    /**
     * Camera test upload. Besides the photo, it sends device maker and model and the Android
     * version, so a failed camera can be matched to a device.
     */
    private class TestPhotoUploadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String urlReward = MerchantHelper.replaceBaseUrl(RewardDetail.this, MerchantHelper.testUploadPhotoUrl);

            Log.d("UPLOADFOTODATA", "TEST UPLOAD idProgram "+idProgram+ " custNoRef "+custNoRefInput+" custLat "+latitude+" custLong "+longitude+" version 3.0.250219.0");

            HttpFormRequest request = null;
            String response = null;

            try {
                request = new HttpFormRequest(urlReward, requestId, MerchantHelper.getMerchantData(RewardDetail.this, "tn"), true);
                request.addFormField("custNo", MerchantHelper.getMerchantData(RewardDetail.this, "idm"));
                request.addFormField("custLat", latitude);
                request.addFormField("custLong", longitude);
                // Example: maker "Acme" and model "X1" give "Acme|X1".
                request.addFormField("infoHp", Build.MANUFACTURER+"|"+ Build.MODEL);
                // Joins RELEASE with the name of the VERSION_CODES field found at index SDK_INT in
                // the reflected field array.
                request.addFormField("androidVersion",Build.VERSION.RELEASE+"|"+Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
                request.addFormField("appVersion", "3.0.250219.0");
                request.addFilePart("bodyImage", photoFile);
                request.addFormField("namaKamera", cameraName);

                response = request.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            Log.d("GAMBAR", "Response " + result);
            photoFile = null;

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                String status = null != jsonObject ? jsonObject.getString("status") : null;
                if(null != status && status.equals("OK")) {

                    try {
                        // explore_point goes on to the real exchange: the test is marked done,
                        // photoMode becomes "2" and the PIN dialog opens. Other types show a toast
                        // and close.
                        if(rewardType.equals("explore_point")) {
                            checkCam = "false";
                            photoMode = "2";
                            showPinDialog();
                        } else {
                            Toast.makeText(RewardDetail.this, "Upload Berhasil", Toast.LENGTH_SHORT).show();
                            RewardDetail.this.finish();
                        }
                    } catch (Exception e) {
                        Log.d("TESTPHOTO", String.valueOf(e));
                    }


                } else {
                    String message = null != jsonObject ? jsonObject.getString("message") : "Terjadi Kesalahan saat mengirim Gambar";
                    helper.showDialog("Upload Gagal", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(RewardDetail.this);
            showLoadingDialog();
        }

    }

    /**
     * Picks the camera from the namaKamera preference, defaulting to "Kamera_05". "Kamera_01" is
     * the CameraActivity crop flow, "Kamera_04" the system camera, "Kamera_03" CameraActivity
     * without crop, "Kamera_00" FotoCameraActivity, "Kamera_02" nothing, anything else CameraX.
     */
    private void openCameraByPreference() {

        Log.d("REQID", "requestId " + requestId);
        try {

            SharedPreferences preferences = getSharedPreferences("MerchantInfo",
                    Context.MODE_PRIVATE);
            String nama_kamera = preferences.getString("namaKamera","Kamera_05");
            cameraName = nama_kamera;
            Log.d("CAMERASP", "pilihKamera nama_kamera "+nama_kamera);

            if(nama_kamera.equals("Kamera_01")) {
                openLegacyCamera();
            } else if(nama_kamera.equals("Kamera_02")) {
                // no camera for this option
            } else if(nama_kamera.equals("Kamera_04")) {
                openSystemCamera();
            } else if(nama_kamera.equals("Kamera_05")) {
                openCameraX();
            } else if(nama_kamera.equals("Kamera_03")) {
                openCameraActivity();
            } else if(nama_kamera.equals("Kamera_00")) {
                openFotoCameraActivity();
            } else {
                openCameraX();
            }

        } catch (Exception e){
            // Any exception while reading the preference or starting a camera falls back to
            // CameraX.
            Log.d("CAMERASP", "pilihKamera error ");
            openCameraX();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("GLOKASI", "Connection Suspended!");
    }

    /**
     * Runs after every successful connect, including the reconnect in onRestart, so the settings
     * check and location read repeat each time the user returns.
     */
    @Override
    public void onConnected(Bundle bundle) {

        startLocationUpdates();

    }

    /**
     * Shows a toast and, when Play services offers a resolution, starts it with request code
     * 90000; otherwise only the error code is logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GLOKASI", "Location services connection failed with code " + connectionResult.getErrorCode());
        }

    }

    /**
     * Replaces the coordinate strings with the newest fix, so later requests send it instead of
     * the last known location.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        Log.d("GLOKASI", "onLocationChanged Latitude: "+String.valueOf(currentLocation.getLatitude()));
        Log.d("GLOKASI", "onLocationChanged Longitude: "+String.valueOf(currentLocation.getLongitude()));

        latitude = String.valueOf(currentLocation.getLatitude());
        longitude = String.valueOf(currentLocation.getLongitude());
    }

    @Override
    protected void onRestart() {
        // Pairs with the disconnect in onStop, so the client is connected only while the activity
        // is visible.
        super.onRestart();
        googleClient.connect();
    }

    @Override
    protected void onStop() {
        googleClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers, so requests still waiting are not processed after the
        // activity is gone.
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Restarts the location read once permission is granted. The LOCATION_PERMISSION_REQUEST case
     * answers the prompt from requestLastLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    Log.d("GLOKASI", grantResults.toString());
                    // This case reads the first two results as fine and coarse location, and both
                    // must be granted before the location read runs.
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted && coarseLocationAccepted) {
                        Log.i("GLOKASI", "Terima Kasih Telah Mengijinkan Akses GPS");
                        requestLastLocation();
                    } else {
                        Log.i("GLOKASI", "GPS Offline");
                    }

                }
                break;
            case LOCATION_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLastLocation();
                }
                break;
        }
    }

    /**
     * Method untuk menerima hasil dari kamera, pemotong gambar, scanner dan lokasi
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("RWDFOTO", "requestCode " + String.valueOf(requestCode) + " resultCode "+resultCode);
        Log.d("RESULT", "requestCode " + String.valueOf(requestCode) + " resultCode "+resultCode);

        // Results are split by whether an Intent came back. RESOLUTION_REQUEST, RESULT_SCAN,
        // SCAN_KODE, SCAN_TEXT, CAMERAX_REQUEST, UPLOAD_FOTO2, REQUEST_LOCATION and MOCK_LOCATION
        // are handled only in this non-null half.
        if (null != data) {
            Log.d("RWDFOTO", "if(null!=data)");
            Log.d("RESULT", "if(null!=data)");

            // resultCode is not checked. The path comes from the "file" extra, and a missing extra
            // makes new File(null) throw, which the catch logs.
            if (requestCode == CAMERAX_REQUEST) {

                try {
                    String file_path = data.getStringExtra("file");

                    photoFile = new File(file_path);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.dialog_image, null);


                    dialog.setView(dialogLayout);
                    dialog.setCancelable(true);
                    dialog.setTitle("Foto");

                    ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                    imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                    // Upload choice shared by every preview dialog: testuploadphoto or photoMode
                    // "1" goes to TestPhotoUploadTask. Otherwise menuMapping "opr_3wh" or
                    // "misi_foto_display_old" picks MisiPhotoUploadTask and any other value
                    // DspPhotoUploadTask; menuMapping must be set for this path.
                    dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {

                            d.dismiss();


                            if (rewardType.equals("testuploadphoto")) {
                                new TestPhotoUploadTask().execute();
                            } else {
                                if (photoMode.equals("1")) {
                                    new TestPhotoUploadTask().execute();
                                } else {

                                    if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                        new MisiPhotoUploadTask().execute();
                                    } else {
                                        new DspPhotoUploadTask().execute();
                                    }

                                }
                            }
                        }
                    });

                    // Cancelling drops the photo, so pressing the upload button again starts a new
                    // capture.
                    dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            photoFile = null;
                            photoPath = null;
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    Log.d("RWDFOTO", "Exception error " + e);
                    Log.d("RESULT", "Exception error " + e);
                }

            } else if (requestCode == GRID_VIEW) {

                // Square crop with no padding, guidelines or multi-touch, resized to 1024 x 720.
                // The cropper answers under ACTIVITY_CROP_IMAGE (203).
                CropImage.activity(data.getData())
                        .setActivityTitle("Foto")
                        .setCropMenuCropButtonTitle("SELESAI")
                        .setAutoZoomEnabled(false)
                        .setFixAspectRatio(true)
                        .setInitialCropWindowPaddingRatio(0.0F)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setMultiTouchEnabled(false)
                        .setRequestedSize(1024, 720)
                        .start(this);

            } else if (requestCode == REQUEST_CAMERA) {
                try {
                    // The Uri path is used as a file path directly, which only works for file Uris
                    // from CameraActivity.
                    Uri data1 = data.getData();
                    photoFile = new File(data1.getPath());
                    photoPath = data1.getPath();

                    Log.d("GAMBAR", "Upload " + String.valueOf(ACTIVITY_CROP_IMAGE) + " SHOW DIALOG");

                    AlertDialog.Builder  dialog = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.dialog_image, null);

                    dialog.setView(dialogLayout);
                    dialog.setCancelable(true);
                    dialog.setTitle("Foto");

                    ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                    imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                    dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {

                            d.dismiss();

                            if (rewardType.equals("testuploadphoto")) {
                                new TestPhotoUploadTask().execute();
                            } else {
                                if (photoMode.equals("1")) {
                                    new TestPhotoUploadTask().execute();
                                } else {
                                    if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                        new MisiPhotoUploadTask().execute();
                                    } else {
                                        new DspPhotoUploadTask().execute();
                                    }
                                }
                            }
                        }
                    });

                    dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            photoFile = null;
                            photoPath = null;
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    Log.d("RESULT", "error");
                }

            } else if (requestCode == UPLOAD_FOTO) {
                // Only RESULT_OK previews the photo; RESULT_CANCELED shows an alert, and other
                // codes are ignored.
                if (resultCode == RESULT_OK) {
                    try {
                        Uri data1 = data.getData();
                        photoFile = new File(UriPathHelper.getPath(this, data1));
                        photoPath = UriPathHelper.getPath(this, data1);
                        Log.d("GAMBAR", "Upload " + String.valueOf(ACTIVITY_CROP_IMAGE) + " SHOW DIALOG");

                        AlertDialog.Builder  dialog = new AlertDialog.Builder(this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.dialog_image, null);



                        dialog.setView(dialogLayout);
                        dialog.setCancelable(true);
                        dialog.setTitle("Foto");

                        ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                        imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                        dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {

                                d.dismiss();

                                if (rewardType.equals("testuploadphoto")) {
                                    new TestPhotoUploadTask().execute();
                                } else {
                                    if (photoMode.equals("1")) {
                                        new TestPhotoUploadTask().execute();
                                    } else {
                                        if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                            new MisiPhotoUploadTask().execute();
                                        } else {
                                            new DspPhotoUploadTask().execute();
                                        }
                                    }
                                }
                            }
                        });

                        dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                photoFile = null;
                                photoPath = null;
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } catch (Exception e) {
                        Log.d("RESULT", "error");
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    helper.showAlertDialog("FOTO","Gagal mengambil gambar, silahkan coba kembali");
                }

            } else if (requestCode == RESULT_SCAN) {
                // The token is decrypted with mode "1" into the receiver, then the voucher
                // transfer opens and this screen closes.
                String result = data.getStringExtra("token");
                String voucherCustId = data.getStringExtra("voucher_customer_id");
                String vcrId = data.getStringExtra("id_voucher");
                String vcrValue = data.getStringExtra("value");

                String receiverMsisdn = new MerchantHelper(this).decryptPhoneNumber(result, "1");

                Intent intent = new Intent(this, TransferDirect.class);
                intent.putExtra("jenis_transfer", "voucher");
                intent.putExtra("receiver", receiverMsisdn);
                intent.putExtra("voucher_customer_id", voucherCustId);
                intent.putExtra("id_voucher", vcrId);
                intent.putExtra("value", vcrValue);
                startActivity(intent);

                this.finish();

            } else if (requestCode == SCAN_KODE || requestCode == SCAN_TEXT) {
                // The field is cleared and refilled with the scanned "token"; submitting still
                // needs the code button.
                kodeInput.setText("");
                String result = data.getStringExtra("token");
                kodeInput.setText(result);
            } else if (requestCode == RESOLUTION_REQUEST) {
                // Only this non-null half handles the settings prompt. RESULT_OK reads the
                // location; a refusal shows a toast.
                switch (resultCode) {
                    case RESULT_OK:
                        // All required changes were successfully made
                        requestLastLocation();
                        break;
                    case RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(this, "Location Service not Enabled", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else if (requestCode == ACTIVITY_CROP_IMAGE) {
                Log.d("GAMBAR", "Upload " + String.valueOf(ACTIVITY_CROP_IMAGE));
                // The crop result is read before resultCode is checked, so the error branch can
                // pull the exception from it.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Log.d("GAMBAR", "Upload " + String.valueOf(ACTIVITY_CROP_IMAGE) + " OK");
                    Uri resultUri = result.getUri();

                    try {
                        Log.d("GAMBAR", "Upload Foto " + rewardType);

                        photoFile = new File(resultUri.getPath());
                        photoPath = resultUri.getPath();

                        //delete temp file
                        try {
                            File file = new File(photoTempPath);
                            file.delete();
                        }catch(Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }

                        if(photoFile != null) {
                            Log.d("GAMBAR", "Upload " + String.valueOf(ACTIVITY_CROP_IMAGE) + " SHOW DIALOG");
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.dialog_image, null);


                            dialog.setView(dialogLayout);
                            dialog.setCancelable(true);
                            dialog.setTitle("Foto");

                            ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                            imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                            dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {

                                    d.dismiss();


                                    if (rewardType.equals("testuploadphoto")) {
                                        new TestPhotoUploadTask().execute();
                                    } else {
                                        if (photoMode.equals("1")) {
                                            new TestPhotoUploadTask().execute();
                                        } else {

                                            if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                                new MisiPhotoUploadTask().execute();
                                            } else {
                                                new DspPhotoUploadTask().execute();
                                            }

                                        }
                                    }
                                }
                            });

                            dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    photoFile = null;
                                    photoPath = null;
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }

                    } catch (Exception e) {
                        Log.d("IMG", "ERROR " + e.toString());
                    }
                } else if (resultCode == 204) {
                    // cropping failed
                    Exception error = result.getError();
                    Log.d("IMG", "ERROR " + error.toString());
                } else if (resultCode == RESULT_CANCELED) {

                    // delete the temporary file that was created
                    try {
                        File file = new File(photoTempPath);
                        file.delete();
                    } catch (Exception e) {
                        Log.d("IMG", "ERROR " + e.toString());
                    }

                }
            } else if (requestCode == ACTIVITY_USE_CAMERAX) {
                // Returns when no photo is pending. Otherwise photoFile is rebuilt from the cache
                // folder plus the display name found for pendingFileName.
                if (photoFile == null) {
                    return;
                }
                photoFile = new File(getCacheDir(), queryDisplayName(getContentResolver(), createCacheImageUri(pendingFileName)));

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_image, null);


                dialog.setView(dialogLayout);
                dialog.setCancelable(true);
                dialog.setTitle("Foto");

                ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {

                        d.dismiss();


                        if (rewardType.equals("testuploadphoto")) {
                            new TestPhotoUploadTask().execute();
                        } else {
                            if (photoMode.equals("1")) {
                                new TestPhotoUploadTask().execute();
                            } else {

                                if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                    new MisiPhotoUploadTask().execute();
                                } else {
                                    new DspPhotoUploadTask().execute();
                                }

                            }
                        }
                    }
                });

                dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        photoFile = null;
                        photoPath = null;
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } else if (requestCode == UPLOAD_FOTO2) {

                if (null != data) {

                    String result = data.getStringExtra("token");
                    Log.d("MISIFOTO", "token " + result);

                    String receiverMsisdn = new MerchantHelper(this).decryptPhoneNumber(result, "1");
                    Log.d("MISIFOTO", "In Activity MerchantProfile Decrypt Result : "+receiverMsisdn+" <=== Hasil dekripsi no hp dgn penyisipan angka");

                    String data_string = receiverMsisdn;
                    if (data_string.contains("/")) {
                        Log.d("MISIFOTO", "data_string.contains(\"/\")");

                        // Counts slashes by comparing lengths: "a/b/c" is 5 long, "abc" is 3, so
                        // the count is 2 and message [1] is shown. "a/b" gives 1 and [2]; three or
                        // more give [3].
                        int count = data_string.length() - data_string.replaceAll("/", "").length();
                        if (count == 2) {
                            StringTokenizer tokens = new StringTokenizer(data_string, "/");
                            String s_type = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                            String s_version = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                            String s_time = tokens.hasMoreTokens() ? tokens.nextToken() : "";

                            //invalid qr
                            Log.d("MISIFOTO", "NOMOR HP "+receiverMsisdn);
                            helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [1]");
                            Log.d("MISIFOTO", "data_string count == 2");
                        } else if (count == 1) {
                            //invalid qr
                            StringTokenizer tokens = new StringTokenizer(data_string, "/");
                            String s_type = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                            String s_version = tokens.hasMoreTokens() ? tokens.nextToken() : "";

                            Log.d("MISIFOTO", "NOMOR HP "+receiverMsisdn);
                            helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [2]");
                            Log.d("MISIFOTO", "data_string count == 1");
                        } else {
                            //invalid qr
                            Log.d("MISIFOTO", "NOMOR HP "+receiverMsisdn);
                            helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [3]");
                            Log.d("MISIFOTO", "data_string count == err");
                        }
                    } else {
                        // Without slashes the length decides: "123456789" (9) is accepted as the
                        // reference and opens the first-photo dialog, while "12345678" (8) shows
                        // [4].
                        if(data_string.length()>8) {
                            Log.d("MISIFOTO", "NOMOR HP "+receiverMsisdn);
                            Log.d("MISIFOTO", "data_string not contains(\"/\")");
                            try {
                                Log.d("MISIFOTO", custNoRefInput);
                                custNoRefInput = receiverMsisdn;
                                kodeSalesInput.setText(receiverMsisdn);
                                uploadFotoButton.setText("Upload Foto");
                                showPhotoInfoDialog("Program Foto", "Silahkan upload foto pertama Anda");
                            } catch (Exception e) {
                                Log.d("MISIFOTO", "ERR SCAN Exception");
                            }
                        } else {
                            Log.d("MISIFOTO", "Lewati tidak lebih 8");
                            helper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [4]");
                        }
                    }
                }
            } else if (requestCode == REQUEST_LOCATION) {
                // 178 is the code GPSLocation returns with coordinates; any other result is
                // ignored.
                if (resultCode == 178) {
                    scanLatitude = data.getStringExtra("latitude");
                    scanLongitude = data.getStringExtra("longitude");
                    mockLocation = data.getStringExtra("mock_location");
                    try {
                        // getStringExtra returns null rather than throwing for a missing key, so
                        // mockData can become null here.
                        mockData = data.getStringExtra("mock_data");
                    } catch (Exception e) {
                        mockData = "2";
                    }
                    String pesan = data.getStringExtra("pesan");
                    Log.d("GSPLOCATION", "onActivityResult latitude " + scanLatitude + " longitude " + scanLongitude + " _mockLocation " + mockLocation + " _pesan " + pesan);

                    gpsStatus = "1";
                }
            } else if (requestCode == MOCK_LOCATION) {
                // 177 is the code returned by the mock-location check. "jenis" and "status" must
                // be present, and only "GPS" is acted on.
                if (resultCode == 177) {
                    gpsStatus = "0";
                    String return_status = data.getStringExtra("status");
                    String return_pesan = data.getStringExtra("pesan");
                    String return_jenis = data.getStringExtra("jenis");
                    String return_fake = data.getStringExtra("fake");

                    if (return_jenis.equals("GPS")) {
                        // Status "1" passes the check's extras on to GPSLocation, whose result
                        // comes back under REQUEST_LOCATION, and returns at once.
                        if (return_status.equals("1")) {
                            Intent gpsIntent = new Intent(this, GPSLocation.class);

                            gpsIntent.putExtra("jenis", return_jenis);
                            gpsIntent.putExtra("status", return_status);
                            gpsIntent.putExtra("fake", return_fake);
                            gpsIntent.putExtra("pesan", return_pesan);
                            startActivityForResult(gpsIntent, REQUEST_LOCATION);
                            return;
                        } else {
                            if (return_status.equals("2")) {
                                Log.d("GSPLOCATION", " GPS ERR return_pesan " + return_pesan);
                            } else {
                                Log.d("GSPLOCATION", " GPS 0 return_pesan " + return_pesan);
                            }

                            // Any other status shows the message in a dialog whose only button
                            // closes this activity.
                            showExitDialog(return_pesan);
                        }
                    }
                }
            } else if (requestCode == cameraRequestCode) {

                // The system camera wrote to cameraOutputUri, so that Uri, not the returned
                // Intent, goes to the cropper.
                if (resultCode == RESULT_OK){

                    Uri outputFileUri = cameraOutputUri;

                    CropImage.activity(outputFileUri)
                            .setActivityTitle("Foto")
                            .setCropMenuCropButtonTitle("SELESAI")
                            .setAutoZoomEnabled(false)
                            .setFixAspectRatio(true)
                            .setInitialCropWindowPaddingRatio(0.0F)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setMultiTouchEnabled(false)
                            .setRequestedSize(1024, 720)
                            .start(this);

                } else if (resultCode == RESULT_CANCELED){
                    // delete the temporary file that was created
                    try {
                        File file = new File(photoTempPath);
                        file.delete();
                    }catch(Exception e) {
                        Log.d("IMG", "ERROR " + e.toString());
                    }
                }
            }
        } else {

            // No Intent came back. Only camera, crop and CameraX codes are handled here; scanner
            // and location results without data are dropped.
            Log.d("RESULT", "if(null!=data)");

            if (requestCode == GRID_VIEW) {
                // The catch keeps a failure to start the cropper from leaving onActivityResult.
                try {
                    CropImage.activity(data.getData())
                            .setActivityTitle("Foto")
                            .setCropMenuCropButtonTitle("SELESAI")
                            .setAutoZoomEnabled(false)
                            .setFixAspectRatio(true)
                            .setInitialCropWindowPaddingRatio(0.0F)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setMultiTouchEnabled(false)
                            .setRequestedSize(1024, 720)
                            .start(this);
                } catch (Exception e) {
                    Log.d("RESULT", "error");
                }

            } else if (requestCode == REQUEST_CAMERA) {
                try {
                    Uri data1 = data.getData();
                    photoFile = new File(data1.getPath());
                    photoPath = data1.getPath();

                    Log.d("GAMBAR", "Upload " + String.valueOf(ACTIVITY_CROP_IMAGE) + " SHOW DIALOG");

                    AlertDialog.Builder  dialog = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.dialog_image, null);



                    dialog.setView(dialogLayout);
                    dialog.setCancelable(true);
                    dialog.setTitle("Foto");

                    ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                    imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                    dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {

                            d.dismiss();


                            if (rewardType.equals("testuploadphoto")) {
                                new TestPhotoUploadTask().execute();
                            } else {
                                if (photoMode.equals("1")) {
                                    new TestPhotoUploadTask().execute();
                                } else {
                                    if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                        new MisiPhotoUploadTask().execute();
                                    } else {
                                        new DspPhotoUploadTask().execute();
                                    }
                                }
                            }
                        }
                    });

                    dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            photoFile = null;
                            photoPath = null;
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    Log.d("RESULT", "error");
                }

            } else if (requestCode == UPLOAD_FOTO) {
                if (resultCode == RESULT_OK) {
                    try {
                        Uri data1 = data.getData();
                        photoFile = new File(UriPathHelper.getPath(this, data1));
                        photoPath = UriPathHelper.getPath(this, data1);
                        Log.d("GAMBAR", "Upload " + String.valueOf(ACTIVITY_CROP_IMAGE) + " SHOW DIALOG");

                        AlertDialog.Builder  dialog = new AlertDialog.Builder(this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.dialog_image, null);



                        dialog.setView(dialogLayout);
                        dialog.setCancelable(true);
                        dialog.setTitle("Foto");

                        ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                        imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                        dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {

                                d.dismiss();

                                if (rewardType.equals("testuploadphoto")) {
                                    new TestPhotoUploadTask().execute();
                                } else {
                                    if (photoMode.equals("1")) {
                                        new TestPhotoUploadTask().execute();
                                    } else {
                                        if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                            new MisiPhotoUploadTask().execute();
                                        } else {
                                            new DspPhotoUploadTask().execute();
                                        }
                                    }
                                }
                            }
                        });

                        dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                photoFile = null;
                                photoPath = null;
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } catch (Exception e) {
                        Log.d("RESULT", "error");
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    helper.showAlertDialog("FOTO","Gagal mengambil gambar, silahkan coba kembali");
                }

            } else if (requestCode == ACTIVITY_USE_CAMERAX) {
                // Same flow as the non-null ACTIVITY_USE_CAMERAX branch, but the preview also
                // shows a confirmation text above the image.
                if (photoFile == null) {
                    return;
                }
                photoFile = new File(getCacheDir(), queryDisplayName(getContentResolver(), createCacheImageUri(pendingFileName)));

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_image, null);


                dialog.setView(dialogLayout);
                dialog.setCancelable(true);
                dialog.setTitle("Foto");

                ImageView imageDialog = (ImageView) dialogLayout.findViewById(R.id.imagePreview);
                TextView textDialog = (TextView) dialogLayout.findViewById(R.id.textPreview);
                textDialog.setText("Apakah Anda yakin mengirim Foto ini?");
                imageDialog.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));

                dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {

                        d.dismiss();



                        if (rewardType.equals("testuploadphoto")) {
                            new TestPhotoUploadTask().execute();
                        } else {
                            if (photoMode.equals("1")) {
                                new TestPhotoUploadTask().execute();
                            } else {

                                if(menuMapping.equals("opr_3wh") || menuMapping.equals("misi_foto_display_old")) {
                                    new MisiPhotoUploadTask().execute();
                                } else {
                                    new DspPhotoUploadTask().execute();
                                }

                            }
                        }
                    }
                });

                dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        photoFile = null;
                        photoPath = null;
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } else if (requestCode == ACTIVITY_CROP_IMAGE) {
                // delete the temporary file that was created
                try {
                    // Returning from the cropper without data is treated as a cancel, and the temp
                    // camera file is deleted.
                    File file = new File(photoTempPath);
                    file.delete();
                } catch (Exception e) {
                    Log.d("IMG", "ERROR " + e.toString());
                }
            } else if (requestCode == cameraRequestCode) {

                // With EXTRA_OUTPUT set, a camera app may return no Intent, so a successful system
                // capture often arrives here; it is cropped from cameraOutputUri as in the
                // non-null half.
                if (resultCode == RESULT_OK){

                    Uri outputFileUri = cameraOutputUri;

                    CropImage.activity(outputFileUri)
                            .setActivityTitle("Foto")
                            .setCropMenuCropButtonTitle("SELESAI")
                            .setAutoZoomEnabled(false)
                            .setFixAspectRatio(true)
                            .setInitialCropWindowPaddingRatio(0.0F)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setMultiTouchEnabled(false)
                            .setRequestedSize(1024, 720)
                            .start(this);

                } else if (resultCode == RESULT_CANCELED){
                    // delete the temporary file that was created
                    try {
                        File file = new File(photoTempPath);
                        file.delete();
                    }catch(Exception e) {
                        Log.d("IMG", "ERROR " + e.toString());
                    }
                }
            }
        }
    }



}
