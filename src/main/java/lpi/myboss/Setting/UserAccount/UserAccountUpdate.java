/*
 * Shows one account form, chosen by the "tipe" intent extra, and runs it from validation through
 * the server call to local storage. The forms are identity profile, shop, password, PIN, email,
 * phone change, account deletion, and an upgrade request with document photos. The save button
 * dispatches on the same type to a check method. A check that passes posts JSON through one lazily
 * created Volley queue, or posts a multipart form through an AsyncTask, always with the
 * "x-toko-pintar-key" header read from stored merchant data. Replies with status OK go through
 * saveLocal, which picks fields by accountType, encrypts them and writes them with saveData to the
 * tabel_setting table and the MerchantInfo preferences; loadUserData then refills the forms.
 * Camera, map, postal-code, OTP and Google sign-in screens report back through onActivityResult by
 * request code, and password and PIN changes reach the server only after a fresh Google sign-in.
 */
package lpi.myboss.Setting.UserAccount;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.location.FusedLocationProviderClient;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.network.HttpFormRequest;
import app.solrilin.api.CircleTransform;
import app.util2.AdsDialog;
import app.dialog.ZoomImageDialog;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import lpi.myboss.Fungsi.ActivityMaps;
import lpi.myboss.Fungsi.InsertOtp;
import lpi.myboss.Fungsi.TPKamera;
import lpi.myboss.Login.ChangeDevice;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;
import lpi.myboss.Register.RegistrationPostalCode;
import lpi.myboss.Register.SyaratDanKetentuan;
import maintenance.MaintenanceChecker;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.tasks.Task;

/**
 * As the GoogleApiClient callback target, onConnected starts the location-settings check in
 * requestLocationUpdates and onConnectionFailed offers a resolution. As LocationListener,
 * onLocationChanged copies each fix into latitude and longitude and into the RegistrationData
 * preferences. The same instance is passed to enableAutoManage for the sign-in client in onCreate,
 * so it also gets that client's connection failures.
 */
public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Set in onStart and cleared in onDestroy only while it still points at this activity, so
     * destroying an older instance does not clear a newer one.
     */
    private static UserAccountUpdate instance;
    String storeName;
    EditText occupationInput;
    String googleName;
    String signaturePhotoName;
    String storeAddress;
    TextInputLayout occupationInputLayout;
    String otpRequestId;
    String npwpPhotoName;
    String storeCity;
    String newPhone;
    String cameraPhotoPath;
    ImageView selfieImage;
    String storeProvince;
    String newEmail;
    TextView selfiePhotoLabel;
    String storeDistrict;
    ImageButton mapButton;
    String oldPin;
    String lastSubmitValue;
    TextView selfieStatusLabel;
    String storeVillage;
    EditText postalCodeField;
    String newPin;
    String updateResult;
    Button uploadSelfieButton;
    String storePostalCode;
    TextInputLayout postalCodeLayout;
    String requestData;
    String storeLatitude;
    String responseData;
    String storeLongitude;
    LinearLayout layoutUpgrade;
    ImageView signatureImage;
    String ownerName;
    EditText phoneUpdateInput;
    Dialog progressDialog;
    EditText storeNameInput;
    TextView signaturePhotoLabel;
    String ownerAddress;
    TextInputLayout phoneUpdateInputLayout;
    String repeatPin;
    TextInputLayout storeNameLayout;
    TextView signatureStatusLabel;
    String ownerPhone;
    EditText emailUpdateInput;
    String oldPassword;
    String storeAddressInput;
    Button uploadSignatureButton;
    EditText nameInput;
    TextInputLayout emailUpdateInputLayout;
    String newPassword;
    TextInputLayout storeAddressLayout;
    TextInputLayout nameInputLayout;
    EditText otpInput;
    String repeatPassword;
    EditText storePhoneInput;
    TextInputLayout otpInputLayout;
    TextInputLayout storePhoneLayout;
    ImageView npwpImage;
    EditText oldPinInput;
    EditText ownerNameInput;
    TextView npwpPhotoLabel;
    EditText addressInput;
    EditText newPinInput;
    TextInputLayout ownerNameLayout;
    TextView npwpStatusLabel;
    TextInputLayout addressInputLayout;
    EditText repeatPinInput;
    EditText ownerPhoneInput;
    Button uploadNpwpButton;
    TextInputLayout oldPinInputLayout;
    TextInputLayout ownerPhoneLayout;
    CheckBox agreeCheckBox;
    TextInputLayout newPinInputLayout;
    EditText ownerEmailInput;
    CheckBox agreeCheckBox2;
    EditText genderInput;
    TextInputLayout repeatPinInputLayout;
    String provinceName;
    TextInputLayout ownerEmailLayout;
    TextInputLayout genderInputLayout;
    String cityName;
    EditText referralCodeInput;
    String selectedImageType;
    String districtName;
    TextInputLayout referralCodeLayout;
    String selectedImageName;
    String villageName;
    String storeCodeInput;
    String selectedImagePath;
    EditText nikKtpInput;
    String postalCodeText;
    TextInputLayout storeCodeLayout;
    String selectedImageUri;
    TextInputLayout nikKtpInputLayout;
    String fullAddress;
    EditText businessTypeInput;
    MerchantHelper helper;
    ImageView profileImage;
    String ktpAddress;
    TextInputLayout businessTypeLayout;
    private DataSyncHelper actionHelper;
    ImageView storeImage;
    String ktpRt;
    EditText businessLocationInput;
    DatabaseHelper apiResponseHandler;
    EditText emailInput;
    String ktpNumber;
    String ktpRw;
    TextInputLayout businessLocationLayout;
    SQLiteDatabase database;
    TextInputLayout emailInputLayout;
    String ktpName;
    EditText cashierCountInput;
    GoogleApiClient googleApiClient;
    TextInputLayout cashierCountLayout;
    Location lastLocation;
    Button saveButton;
    String statusMessage;
    String ktpImageUrl;
    LocationRequest locationRequest;
    EditText npwpNumberInput;
    String npwpNumber;
    String errorMessage;
    String selfieImageUrl;
    private FusedLocationProviderClient locationClient;
    TextInputLayout npwpNumberInputLayout;
    String npwpAddress;
    String signatureImageUrl;
    String npwpImageUrl;
    AlertDialog.Builder dialogBuilder;
    private Location currentLocation;
    EditText etOldPassword;
    String ktpUploadStatus;
    LayoutInflater layoutInflater;
    private LatLng currentLatLng;
    EditText npwpAddressInput;
    TextInputLayout oldPasswordInputLayout;
    String selfieUploadStatus;
    View dialogView;
    String custNo;
    TextInputLayout npwpAddressInputLayout;
    String birthPlace;
    EditText etNewPassword;
    String signatureUploadStatus;
    CheckBox cbSyarat;
    String token;
    String birthDate;
    TextInputLayout newPasswordInputLayout;
    String npwpUploadStatus;
    TextView deleteAccountTermText;
    String merchantId;
    String genderText;
    EditText etRepeatPassword;
    String uploadType;
    TextView privacyTextView;
    EditText birthPlaceInput;
    String citizenship;
    TextInputLayout repeatPasswordInputLayout;
    String uploadResult;
    JSONObject responseJson;
    LinearLayout formLayout;
    TextInputLayout birthPlaceInputLayout;
    String occupation;
    private GoogleSignInClient mGoogleSignInClient;
    ImageView previewImage;
    LinearLayout buttonLayout;
    String referralCode;
    GoogleApiClient signInApiClient;
    File ktpFile;
    String accountType;
    TextView termsTextView;
    File selfieFile;
    LinearLayout deleteAccountForm;
    EditText birthDateInput;
    String accountLevel;
    TextView forgotPinText;
    File signatureFile;
    LinearLayout pinForm;
    TextInputLayout birthDateInputLayout;
    String registrationType;
    TextView textDeleteAccount;
    File npwpFile;
    LinearLayout emailForm;
    String versionName;
    String ktpPhotoPath;
    LinearLayout phoneForm;
    String deviceId;
    String selfiePhotoPath;
    LinearLayout container;
    EditText citizenshipInput;
    String pushToken;
    String signaturePhotoPath;
    ImageView ktpImage;
    String userName;
    TextInputLayout citizenshipInputLayout;
    String googleEmail;
    String npwpPhotoPath;
    TextView ktpPhotoLabel;
    String userEmail;
    String googleToken;
    String ktpPhotoName;
    TextView ktpStatusLabel;
    String userPhone;
    String otpCode;
    String selfiePhotoName;
    Button uploadKtpButton;
    String nameInputKey = "input_nama";
    String nameInvalidText = "input_nama tidak valid";
    String addressInputKey = "input_nama";
    String addressInvalidText = "input_nama tidak valid";
    String genderInputKey = "input_nama";
    String genderInvalidText = "input_nama tidak valid";
    String nikKtpInputKey = "input_nama";
    String nikKtpInvalidText = "input_nama tidak valid";
    String emailInputKey = "input_nama";
    String emailInvalidText = "input_nama tidak valid";
    String npwpNumberInputKey = "input_nomor_npwp";
    String npwpNumberInvalidText = "input_nomor_npwp tidak valid";
    String npwpAddressInputKey = "input_alamat_npwp";
    String npwpAddressInvalidText = "input_alamat_npwp tidak valid";
    String birthPlaceInputKey = "input_nama";
    String birthPlaceInvalidText = "input_nama tidak valid";
    String birthDateInputKey = "input_nama";
    String birthDateInvalidText = "input_nama tidak valid";
    String citizenshipInputKey = "input_nama";
    String citizenshipInvalidText = "input_nama tidak valid";
    String occupationInputKey = "input_nama";
    String occupationInvalidText = "input_nama tidak valid";
    String postalCodeInputKey = "input_nama";
    String postalCodeInvalidText = "input_nama tidak valid";
    /**
     * KOSONG marks a region id that has not been chosen. The postal code picker result (request
     * 1199) replaces all five ids, and updateDataKodePosCheck2 sends them only when none of them
     * is still KOSONG.
     */
    String provinceId = "KOSONG";
    String cityId = "KOSONG";
    String districtId = "KOSONG";
    String villageId = "KOSONG";
    String postalCodeId = "KOSONG";
    /**
     * Request code for the place picker opened by openTokoPlace; onActivityResult matches the same
     * number, written there as the literal 1123.
     */
    int placeRequestCode = 1123;
    Boolean isCheckData;
    Boolean hasPendingCheck;
    Boolean isCheckDataTrue;
    String otpHintText;
    String otpInvalidText;
    String emptyFieldText;
    int retryCount;
    String errorText;
    String latitudeValue;
    String longitudeValue;
    String logTagAccountUpdate;
    String logTagToko;
    String logTagPassPin;
    String Simple;
    String Full;
    int idx;
    String userId;
    boolean enabledFlag;
    /**
     * Request codes and photo types for the four document photos. Each upload button passes one
     * pair to showConfirmDialog, and onActivityResult matches the codes as the literals 1013 to
     * 1016 to keep the returned file.
     */
    int ktpRequestCode;
    String ktpType;
    int selfieKtpRequestCode;
    String selfieKtpType;
    int signatureRequestCode;
    String signatureType;
    int npwpRequestCode;
    String npwpType;
    String emptyDash;
    String googleAccountId;
    String googleAccountName;
    String googleAccountEmail;
    String googleAccountPhoto;
    String appKey;
    /**
     * Sign-in request code kept as a field; the Google sign-in results handled in onActivityResult
     * use 101, 102 and 103 instead.
     */
    int RC_SIGN_IN;
    String uploadCount;
    String agreeTermsFlag;
    String agreePrivacyFlag;

    /**
     * Field defaults are assigned here, before onCreate runs, so every method can test them
     * against their sentinel texts such as KOSONG or "null".
     */
    public UserAccountUpdate() {
        this.isCheckData = Boolean.FALSE;
        // pendingCheck starts TRUE so that onCreate runs the upgrade status check at most once per
        // instance; the first pass sets it to FALSE.
        this.pendingCheck = Boolean.TRUE;
        this.isCheckDataTrue = Boolean.FALSE;
        this.otpHintText = "Kode OTP dari SMS";
        this.otpInvalidText = "Kode OTP tidak valid";
        this.errorText = "Tidak boleh kosong";
        // latitudeValue and longitudeValue start as KOSONG. The requests and saveLocal read
        // latitude and longitude instead, which stay null until a location callback or a map
        // result sets them.
        this.latitudeValue = "KOSONG";
        this.longitudeValue = "KOSONG";
        this.logTagAccountUpdate = "USERACCOUNTUPDATE";
        this.logTagToko = "USERTOKO";
        this.logTagPassPin = "USERPASSPIN";
        this.Simple = "Simple";
        this.Full = "Full";
        this.idx = 0;
        this.userId = "null";
        this.enabledFlag = false;
        // These codes match the literals checked in onActivityResult: 1013 KTP, 1014 selfie, 1015
        // signature and 1016 NPWP, each stored in its own File field.
        this.ktpRequestCode = 1013;
        this.ktpType = "ktp";
        this.selfieKtpRequestCode = 1014;
        this.selfieKtpType = "selfie_ktp";
        this.signatureRequestCode = 1015;
        this.signatureType = "tanda_tangan";
        this.npwpRequestCode = 1016;
        this.npwpType = "npwp";
        this.emptyDash = "-";
        this.googleAccountId = "null";
        this.googleAccountName = "null";
        this.googleAccountEmail = "null";
        this.googleAccountPhoto = "null";
        this.appKey = "YOUR_APP_KEY";
        this.RC_SIGN_IN = 9002;
        this.uploadCount = "0";
        this.agreeTermsFlag = "FALSE";
        this.agreePrivacyFlag = "FALSE";
    }

    /**
     * Builds a new start_loading dialog on each call and keeps only the latest in progressDialog,
     * so dismissProgressDialog closes only the most recent one. The dialog can be cancelled by
     * back or by an outside touch while a request is still running, and the later response then
     * dismisses a dialog that is already closed.
     */
    private void showProgressBar2() {
        Log.d("UPDATEUSER", "showProgressBar()");
        View inflate = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        Dialog dialog = new Dialog(this, R.style.ThemeCustomDialog2);
        this.progressDialog = dialog;
        dialog.setContentView(inflate);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(true);
        this.progressDialog.show();
    }

    /**
     * Opens the place picker with placeRequestCode. The pick comes back to onActivityResult, which
     * takes the address text from the s_data_alamat extra and the coordinates from the Place. The
     * two Play Services exceptions from build() are handled the same way, by an update dialog.
     */
    private void openTokoPlace() {
        Log.d("UPDATEUSER", "tokoPlace()");
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(this), placeRequestCode);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            AlertDialog create = new AlertDialog.Builder(this).create();
            create.setTitle("Update");
            create.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            // "OK" sits in the negative slot. It closes
            // the dialog and opens the Play Store page.
            create.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                    startActivity(intent);
                }
            });
            create.show();
        } catch (GooglePlayServicesNotAvailableException e2) {
            e2.printStackTrace();
            AlertDialog create2 = new AlertDialog.Builder(this).create();
            create2.setTitle("Update");
            create2.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            create2.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                    startActivity(intent);
                }
            });
            create2.show();
        }
    }

    // Writes the value to tabel_setting (row "kode") and to the MerchantInfo preferences
    // (key txt_input_label); a key of "KOSONG" skips that target. Single quotes are doubled.
    private void saveData(String txt_input_label_set, String kode, String txt_input_label) {
        // A kode of KOSONG skips the table write, which lets a caller update only the preferences,
        // as saveLocal does for coordinates and merchantCustTypeDaftar.
        if (kode.equals("KOSONG")) {
            Log.d("UPDATEDATA", txt_input_label_set + " SQ KOSONG");
        } else {
            try {
                // settingValue keeps the text exactly as passed in. The UPDATE below binds it
                // through placeholders, and the quote-doubled copy is used only in the log lines.
                String settingValue = txt_input_label_set;
                if (txt_input_label_set.contains("'")) {
                    txt_input_label_set = txt_input_label_set.replaceAll("'", "''");
                }
                // The helpers are reopened only when no open handle exists, so repeated saveData
                // calls in one saveLocal pass reuse the handle opened in onCreate.
                if (database == null || !database.isOpen()) {
                    apiResponseHandler = new DatabaseHelper(this);
                    actionHelper = new DataSyncHelper(this);
                    actionHelper.open();
                    database = apiResponseHandler.getReadableDatabase();
                }
                Log.d("UPDATEDATA", txt_input_label_set + " SQ OK");
                Log.d("UPDATEDATA", "UPDATE DATA SQLITE UPDATE tabel_setting SET text1='" + txt_input_label_set
                        + "' WHERE kode ='" + kode + "'");
                // The UPDATE changes only an existing row with that kode. When no row exists
                // nothing is written and no error is raised, unlike updateKtp, which inserts a
                // missing row.
                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode =?", new Object[]{settingValue, kode});
            } catch (Exception e) {
                Log.d("UPDATEDATA", txt_input_label_set + " SQ ERR " + e.toString());
            }
        }
        // A preference key of KOSONG skips the MerchantInfo write. saveLocal uses this for fields
        // such as cust_birth_place that are kept only in the table.
        if (txt_input_label.equals("KOSONG")) {
            Log.d("UPDATEDATA", txt_input_label_set + " SF KOSONG");
        } else {
            try {
                if (txt_input_label_set.contains("'")) {
                    txt_input_label_set = txt_input_label_set.replaceAll("'", "''");
                }
                Log.d("UPDATEDATA", txt_input_label_set + " SF OK");
                // commit writes synchronously, so the new value is stored
                // before loadUserData runs.
                SharedPreferences.Editor edit = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
                edit.putString(txt_input_label, txt_input_label_set);
                edit.commit();
            } catch (Exception e2) {
                Log.d("UPDATEDATA", txt_input_label_set + " SF ERR " + e2.toString());
            }
        }
        Log.d("UPDATEDATA", "SAVE DATA " + txt_input_label_set + " " + kode + " " + txt_input_label);
        // Every call ends with a full refill of the forms. A saveLocal pass for accountType 1
        // makes nine saveData calls and then calls loadUserData itself, so the fields are reloaded
        // ten times (nine when the name is skipped).
        loadUserData();
    }

    /**
     * Posts the five region ids picked in the postal code screen. Only updateDataKodePosCheck2
     * calls this, after checking that none of the ids is still KOSONG.
     */
    private void updateDataKodePos2() {
        Log.d("UPDATEUSER", "updateDataKodePos()");
        RequestQueue newRequestQueue = getRequestQueue();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("zxcvcode", "K1NB97Y3");
            requestBody.put("cust_no", MerchantHelper.getMerchantData(this, "idm"));
            requestBody.put("kodeProvinsi", provinceId);
            requestBody.put("kodeKabKota", cityId);
            requestBody.put("kodeKecamatan", districtId);
            requestBody.put("kodeKelurahan", villageId);
            requestBody.put("kodePos", postalCodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object is the body.
        Request<JSONObject> jsonObjectPostRequest = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.governmentCustomerUpdateUrl), requestBody,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        // saveLocal("pos") runs before the message array is parsed. For
                        // accountType 2 it stores emptyValue, the picked postal code, encrypted
                        // under cust_postal_code, even if reading the region list below fails.
                        saveLocal("pos", "all");
                        JSONArray messages = response.getJSONArray("message");
                        // Each returned region entry is only written to the log; no field or table
                        // is changed from it.
                        if (messages.length() != 0) {
                            for (int i = 0; i < messages.length(); i++) {
                                try {
                                    JSONObject region = messages.getJSONObject(i);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("government id_prov ");
                                    stringBuilder.append(region.getString("id_prov"));
                                    stringBuilder.append(" nama_provinsi ");
                                    stringBuilder.append(region.getString("nama_provinsi"));
                                    stringBuilder.append(" id_kab ");
                                    stringBuilder.append(region.getString("id_kab"));
                                    stringBuilder.append(" nama_kabupaten ");
                                    stringBuilder.append(region.getString("nama_kabupaten"));
                                    stringBuilder.append(" id_kec ");
                                    stringBuilder.append(region.getString("id_kec"));
                                    stringBuilder.append(" nama_kecamatan ");
                                    stringBuilder.append(region.getString("nama_kecamatan"));
                                    stringBuilder.append(" id_kel ");
                                    stringBuilder.append(region.getString("id_kel"));
                                    stringBuilder.append(" nama_kelurahan ");
                                    stringBuilder.append(region.getString("nama_kelurahan"));
                                    stringBuilder.append(" postal_code ");
                                    stringBuilder.append(region.getString("postal_code"));
                                    Log.d("RESGOV", stringBuilder.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        status.equals("ERR");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("keyLat !KOSONG updateDataKodePos() error nih ");
                stringBuilder.append(volleyError.toString());
                Log.d(logTagToko, stringBuilder.toString());
            }
        }) {
            // Volley asks for the headers when it sends the request, so the key is read from the
            // stored merchant data at send time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return hashMap;
            }
        };
        // With caching off, Volley neither stores the reply nor answers this request from an
        // earlier cached one.
        jsonObjectPostRequest.setShouldCache(false);
        newRequestQueue.add(jsonObjectPostRequest);
    }

    // Sends the postal code ids only when province, city, district, village and postal code are all set
    private void updateDataKodePosCheck2() {
        Log.d("UPDATEUSER", "updateDataKodePosCheck()");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("uUPDATEUSERs_prov_ids ");
        stringBuilder.append(provinceId);
        stringBuilder.append("s_kota_ids ");
        stringBuilder.append(cityId);
        stringBuilder.append("s_kec_ids ");
        stringBuilder.append(districtId);
        stringBuilder.append("s_kel_ids ");
        stringBuilder.append(villageId);
        stringBuilder.append("s_postalcode_nd ");
        stringBuilder.append(postalCodeId);
        Log.d("UPDATEUSER", stringBuilder.toString());
        // provinceId is still KOSONG when no postal code was picked in this session. In that case
        // no request is sent: more than 3 characters in the field are only logged, and 3 or fewer
        // show the "Isi Kode Pos" dialog. For example, a stored code "12345" already in the field
        // is only logged.
        if (provinceId.equals("KOSONG")) {
            Log.d("UPDATEUSER", "updateDataKodePosCheck() s_prov_ids KOSONG ");
            if (postalCodeField.getText().toString().length() > 3) {
                Log.d("UPDATEUSER", "updateDataKodePosCheck() txt_input_kode_pos.getText().toString().length() > 3 ");
            } else {
                Log.d("UPDATEUSER", "updateDataKodePosCheck() txt_input_kode_pos.getText().toString().length() < 3 ");
                helper.showDialog("Kode Pos", "Isi Kode Pos");
            }
        } else {
            Log.d("UPDATEUSER", "updateDataKodePosCheck() s_prov_ids !KOSONG ");
            // With a province picked, any of the other four ids still KOSONG ends the step
            // silently after a log line, so a partly filled result is never sent.
            if (provinceId.equals("KOSONG") || cityId.equals("KOSONG") || districtId.equals("KOSONG")
                    || villageId.equals("KOSONG") || postalCodeId.equals("KOSONG")) {
                Log.d("UPDATEUSER", "updateDataKodePosCheck() DATA ID KOSONG");
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("DATATOKO s_prov_ids ");
                stringBuilder2.append(provinceId);
                Log.d(logTagToko, stringBuilder2.toString());
                return;
            }
            Log.d("UPDATEUSER", "updateDataKodePosCheck() UPDATE KODE POS ");
            Log.d(logTagToko, "keyLat !KOSONG updateDataKodePos()");
            // All five ids are set at this point, so the postal code update request goes out.
            updateDataKodePos2();
        }
    }
    String pin;
    TextInputLayout layoutaddress2;
    String province;
    ImageButton map;
    TextInputLayout layoutkodepos;
    LinearLayout layoutupgrade;
    String postalCode;
    String addressToko;
    TextInputLayout layoutphone;
    TextInputLayout layoutphone2;
    EditText mPostalCode;
    SQLiteDatabase db;
    TextInputLayout layoutOtp;
    Button buttonupgrade;
    String otp_code;
    String lastmessage;
    EditText clearableField;
    String dataRef;
    EditText confirmField;
    TextInputLayout layoutOtp2;
    LinearLayout containerLayout;
    TextInputLayout layoutemail;
    TextView statusUpgrade;
    TextInputLayout layoutname;
    String dataPin;
    String regId2;
    String customerPhone;
    String nameFieldKey = "input_nama";
    String nameErrorMessage = "input_nama tidak valid";
    String nameErrorText = "input_nama tidak valid";
    String nameHintKey = "input_nama";
    String nameFieldKey2 = "input_nama";
    String nameErrorMessage3 = "input_nama tidak valid";
    int countMapAddress;
    String latitude;
    String longitude;
    String TAGACCOUNT;
    String alldata;
    String uniqueId;
    int time;


    private RequestQueue requestQueue;

    /**
     * The queue is built on first use from the application context, so it does not hold a
     * reference to this activity; every request method shares it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Sends the email taken from emailField, which the Google sign-in result for request 103
     * fills, together with the PIN typed on the email form. The save button calls this only after
     * that PIN equals the stored pin. On OK the new email is stored encrypted and the server
     * message is shown; an ERR status shows its message; any other status shows a failure toast.
     */
    private void updateEmail() {

        String new_email = emailField.getText().toString();

        Log.d("UPDATEEMAIL", "custNo " + MerchantHelper.getMerchantData(this, "idm") + " new_email " + new_email);

        showProgressBar2();

        // One RequestQueue serves every call of this screen and is stopped in onDestroy.
        RequestQueue queue = getRequestQueue();
        Map<String, String> param = new HashMap<>();
        param.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        // latitude and longitude are whatever the last location callback or map result wrote, or
        // null if neither has run yet.
        param.put("custLat", latitude);
        param.put("custLong", longitude);
        param.put("infoHp", Build.MANUFACTURER + "|" + Build.MODEL);
        // androidVersion joins the release string with the name of the public field of
        // Build.VERSION_CODES found at index SDK_INT in getFields(). The same expression is used
        // by the upgrade, delete and upgrade task requests.
        param.put("androidVersion", Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
        param.put("appVersion", "3.0.250219.0");
        // regId2 holds the push device id read in onCreate; it is sent both as regId and as
        // regIdReq.
        param.put("regId", regId2);
        param.put("regIdReq", regId2);
        param.put("newEmail", new_email);
        // data_pin (the PIN typed on the email form) is sent as the PIN and must already be set when this runs; a null value is
        // placed in the map as it is.
        param.put("custPin", data_pin);

        Request<JSONObject> stringRequest = new JsonObjectRequest(
                Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.deviceResetEmailProfileProcessUrl),
                new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            // On OK the PIN field is emptied first, so a second submit needs the
                            // PIN typed again.
                            if (status.equals("OK")) {
                                clearableField.setText(null);
                                dismissProgressDialog();
                                String message = response.getString("message");

                                // The email is encrypted before saveData writes it to the email
                                // row of tabel_setting and to the merchantEmail preference; the
                                // plain text goes only to the server.
                                final String emailEnc = MerchantHelper.encryptString(UserAccountUpdate.this,new_email);

                                saveData(emailEnc,"email","merchantEmail");

                                AlertDialog alertDialog = new AlertDialog.Builder(UserAccountUpdate.this).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Update Email");
                                alertDialog.setMessage(message);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else if (status.equals("ERR")) {
                                dismissProgressDialog();
                                String message = response.getString("message");

                                AlertDialog alertDialog = new AlertDialog.Builder(UserAccountUpdate.this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(message);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), "Update Gagal", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        // Only a timeout or a no-connection error gets a toast. An error carrying
                        // an HTTP response, or any other error type, just closes the progress
                        // dialog.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                // Show timeout error message
                                Toast.makeText(UserAccountUpdate.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(UserAccountUpdate.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this,"tn"));
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);

    }

    /**
     * Stores the KTP number from the upgrade submission, encrypted, under kode cust_no_ktp: an
     * existing row is updated and a missing one is inserted. It uses the database handle opened in
     * onCreate directly, without saveData, so no preference is written and the forms are not
     * reloaded.
     */
    private void updateKtp(String custNoKtp) {
        Log.d("UPGRADE_ACCOUNT","updateKtp");
        String encKtp = MerchantHelper.encryptString(this,custNoKtp);

        // The count of matching rows decides between UPDATE and INSERT; zero rows means no KTP
        // number was stored yet.
        Cursor cursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='cust_no_ktp'", null);
        if (cursor.getCount()>0){
            Log.d("UPGRADE_ACCOUNT","cust_no_ktp ada");
            cursor.moveToPosition(0);
            // The previous value is read only for the log line; it does not affect what is
            // written.
            String dataTokoAwal = cursor.getString(cursor.getColumnIndex("text1"));
            Log.d("UPGRADE_ACCOUNT","ada cust_no_ktp "+dataTokoAwal);
            database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='cust_no_ktp'", new Object[]{encKtp});
        }
        else{
            Log.d("UPGRADE_ACCOUNT","cust_no_ktp kosong");
            ContentValues contentValues = new ContentValues();
            contentValues.put("kode", "cust_no_ktp");
            contentValues.put("text1", encKtp);
            // database.insert returns the new row id, or -1 if the insert failed; the result is only
            // logged.
            Log.d("UPGRADE_ACCOUNT","cust_no_ktp insert "+String.valueOf(database.insert("tabel_setting", null, contentValues)));
        }
        // The cursor is closed on both branches, after the write.
        cursor.close();
    }

    /**
     * Posts the shop coordinates together with the phone number in 62 form, device identifiers,
     * the stored pin and the shop address. Whichever way it ends, reply or error, the postal code
     * step updateDataKodePosCheck2 runs next, so the region update never depends on the location
     * update succeeding.
     */
    private void updateLongLat2(){

        Log.d("POSTALCODE","updateLongLat() custLatitude "+latitude+" custLongitude "+longitude);

        RequestQueue queue = getRequestQueue();
        JSONObject postData = new JSONObject();
        try {
            postData.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
            // customerPhone is built by loadUserData as 62 followed by the stored phone without
            // its first digit.
            postData.put("custNoHp", customerPhone);
            postData.put("custImei", helper.getImei());
            postData.put("guid", MerchantHelper.getUniqueId(this, "-"));
            postData.put("custPin", pin);
            postData.put("custAddressToko", addressToko);
            postData.put("custLatitude", latitude);
            postData.put("custLongitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> stringRequest = new JsonObjectRequest(
                Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.updateGeolocationUrl),
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The postal code step is started before the status is read, so it also
                        // runs on ERR and on replies that fail to parse.
                        updateDataKodePosCheck2();
                        try {
                            String status = response.getString("status");

                            if (status.equals("OK")) {

                                // For accountType 2, saveLocal("gps") stores the encrypted
                                // coordinates in the preferences only, under both the merchantCust
                                // and the cust_ key pairs.
                                saveLocal("gps","all");

                                JSONArray message = response.getJSONArray("message");
                                if (message.length() != 0) {
                                    for (int i = 0; i < message.length(); i++) {
                                        JSONObject predictedObj = null;
                                        try {
                                            predictedObj = message.getJSONObject(i);
                                            String custAddressToko = predictedObj.getString("custAddressToko");
                                            String custLatitude = predictedObj.getString("custLatitude");
                                            String custLongitude = predictedObj.getString("custLongitude");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                    }
                                }
                            }
                            else  if (status.equals("ERR")) {
                                Log.d("ERR","code 7005, text Data null");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path also continues with the postal code step, matching the
                        // reply path.
                        updateDataKodePosCheck2();
                        Log.d(TAGACCOUNT,"keyLat !KOSONG updateLongLat() error nih "+error.toString());

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);

    }

    /**
     * Sends the final upgrade request after the OTP screen returns (request 9012), with the OTP in
     * otp_code. It also sends the request id and KTP number that UpgradeAccountTask saved in the
     * MerchantUpgrade preferences. An OK reply stores the KTP number locally, hides the upgrade
     * form and either runs prosesUpdateLocal or shows the server message, depending on the reply
     * shape.
     */
    private void upgradeAccount() {

        SharedPreferences sharedPreferences = getSharedPreferences("MerchantUpgrade", Context.MODE_PRIVATE);
        // Both values fall back to "0000" when UpgradeAccountTask has not stored them, so the
        // request then carries that text as the request id.
        String noreqid_pendukung = sharedPreferences.getString("no_req_id", "0000");
        String nomor_ktp_pendukung = sharedPreferences.getString("nomor_ktp", "0000");

        showProgressBar2();
        String url_param = MerchantHelper.replaceBaseUrl(this, MerchantHelper.baseUrlAws + "/api/v1/customer/device/reset/upgradeaccount/proses");
        // requestData comes from the req_data extra: "0" is a new upgrade and uses the proses
        // endpoint, and any other value uses proses/update. The URL built just above is replaced
        // by this choice.
        if (requestData.equals("0")){
            url_param = MerchantHelper.baseUrlAws + "/api/v1/customer/device/reset/upgradeaccount/proses" ;
        }else {
            url_param = MerchantHelper.baseUrlAws + "/api/v1/customer/device/reset/upgradeaccount/proses/update" ;
        }
        url_param = MerchantHelper.replaceBaseUrl(this, url_param);
        RequestQueue queue = getRequestQueue();
        Map<String, String> param = new HashMap<>();
        param.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        param.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        // The request name is "UpgradeAccount_" followed by the stored phone value, e.g.
        // UpgradeAccount_628123.
        param.put("reqUpgradeAccount", "UpgradeAccount_"+MerchantHelper.getMerchantData(this, "nh"));
        param.put("regIdReq",regId2);
        param.put("custLat",latitude);
        param.put("custLong",longitude);
        param.put("infoHp",Build.MANUFACTURER+"|"+Build.MODEL);
        param.put("androidVersion",Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
        param.put("appVersion", "3.0.250219.0");
        param.put("jenis","UPGRADE-ACCOUNT");
        // otp_code is set in onActivityResult from the OTP screen's result extra just before this
        // method is called.
        param.put("otpReq",otp_code);
        param.put("noReqId",noreqid_pendukung);
        param.put("reqData", requestData);
        Request<JSONObject> stringRequest = new JsonObjectRequest(
                Request.Method.POST,
                url_param,
                new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The progress dialog is closed first, so every branch below leaves the
                        // screen free, even if showing a message fails.
                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {

                        }

                        // The test is on the whole JSON text, so it is true whenever "status_code"
                        // appears anywhere, as a key or inside a message string. Both branches
                        // read status and message; only this one runs prosesUpdateLocal on OK.
                        if (response.toString().contains("status_code")){
                            try {
                                String status = response.getString("status");
                                String message  = response.getString("message");
                                if (status.equals("OK")){
                                    // UPDATE KTP
                                    try{
                                        Log.d("UPGRADE_ACCOUNT","update ktp run ");
                                        // The KTP number is written before the form is hidden. An
                                        // exception in any step skips the rest of this block
                                        // without a message.
                                        updateKtp(nomor_ktp_pendukung);

                                        layoutUpgrade.setVisibility(View.GONE);
                                        buttonUpgrade.setVisibility(View.GONE);
                                        prosesUpdateLocal(message);
                                    }catch (Exception e){

                                    }

                                }
                                else if (status.equals("ERR")){
                                    try{
                                        String message2 = response.getString("message");
                                        layoutUpgrade.setVisibility(View.GONE);
                                        buttonUpgrade.setVisibility(View.GONE);
                                        helper.showDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){
                                    }
                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                                }
                                else {
                                    try{
                                        String message2 = response.getString("message");
                                        layoutUpgrade.setVisibility(View.GONE);
                                        buttonUpgrade.setVisibility(View.GONE);
                                        helper.showDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){

                                    }

                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            // A reply without a status_code key takes this path; on OK it stores
                            // the KTP number and shows the server message, but does not run
                            // prosesUpdateLocal.
                            try {
                                String status = response.getString("status");
                                String message  = response.getString("message");
                                if (status.equals("OK")){
                                    // UPDATE KTP
                                    try{
                                        Log.d("UPGRADE_ACCOUNT","update ktp run ");
                                        updateKtp(nomor_ktp_pendukung);
                                        layoutUpgrade.setVisibility(View.GONE);
                                        buttonUpgrade.setVisibility(View.GONE);
                                        helper.showDialog("Pengajuan Upgrade", message);
                                    }catch (Exception e){

                                    }

                                }
                                else if (status.equals("ERR")){
                                    try{
                                        String message2 = response.getString("message");
                                        layoutUpgrade.setVisibility(View.GONE);
                                        buttonUpgrade.setVisibility(View.GONE);
                                        helper.showDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){
                                    }
                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                                }
                                else {
                                    try{
                                        String message2 = response.getString("message");
                                        layoutUpgrade.setVisibility(View.GONE);
                                        buttonUpgrade.setVisibility(View.GONE);
                                        helper.showDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){
                                    }
                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Status or message unreadable: still try to show whatever message exists
                                try{
                                    String message2 = response.getString("message");
                                    layoutUpgrade.setVisibility(View.GONE);
                                    buttonUpgrade.setVisibility(View.GONE);
                                    helper.showDialog("Pengajuan Upgrade", message2);
                                }catch (Exception ignored){
                                }
                                Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {

                        }

                        Log.d("UPGRADE_ACCOUNT","error "+error.toString());

                        // As in the other requests, only timeout and no-connection errors reach
                        // the user, each through a toast.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                try {
                                    // Show timeout error message
                                    Toast.makeText(UserAccountUpdate.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                try {
                                    Toast.makeText(UserAccountUpdate.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Each call raises locationAttempts by one before showing the prompt. checkShopInput lets the
     * shop save go ahead without a location once the count has reached exactly 3, and
     * requestLocation fills the location field from a last known fix from that count on.
     */
    private void showMapsPrompt() {

        Log.d("UPDATEUSER","checkDataMaps()");

        // Traced with an empty location field: the first three saves show this prompt and raise
        // the count to 1, 2 and 3; the fourth save finds 3 and calls updateShop.
        locationAttempts++;
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Lokasi Toko");
        alertDialog.setMessage("Silahkan gunakan Peta untuk menentukan lokasi tepat toko Anda");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openTokoPlace();
            }
        });
        alertDialog.show();
    }

	/**
	 * Request codes for the Google sign-in screens started before a password or PIN change. The
	 * results return through onActivityResult, while REQUEST_PERMISSION_LOCATION, also 101,
	 * returns through onRequestPermissionsResult, so the two do not meet.
	 */
	private static final int REQ_SIGN_IN_LOGIN_VIA_PASSWORD = 101;
	private static final int REQ_SIGN_IN_LOGIN_VIA_PIN = 102;
	EditText locationInput;
	String password;
	TextInputLayout addressLayout;
	String emailValue;
	String shopName;
	String shopAddress;
	String shopName2;
	String addressToko2;
	EditText etOldPin;
	EditText etNewPin;
	EditText etRepeatPin;
	TextInputLayout oldTrxPinInputLayout;
	TextInputLayout newTrxPinInputLayout;
	TextInputLayout repeatTrxPinInputLayout;
	String oldPasswordInput;
	String newPasswordInput;
	String passwordValue;
	EditText emailField;
	String birthDateValue;
	TextInputLayout emailLayout;
	String pinInput;
	EditText phoneField;
	Button buttonUpgrade;
	String lastMessage;
	EditText nameField;
	String keyLatValue;
	CheckBox confirmCheckBox;
	TextInputLayout phoneLayout;
	private GoogleSignInClient googleSignInClient;
	GoogleApiClient apiClient3;
	EditText addressInput2;
	TextInputLayout addressLayout3;
	EditText etShopPhone;
	TextInputLayout shopAddressLayout;
	String keyNamaOwner = "input_nama";
	String nameErrorHint = "input_nama tidak valid";
	/**
	 * Raised by showMapsPrompt and compared with 3 by checkShopInput and requestLocation.
	 */
	int locationAttempts;
	String logTag3;
	String genderValue2;

	/**
	 * Asks the server for the state of this customer's upgrade request. onCreate calls it once,
	 * for tipe 0 with req_data "0". The reply decides whether the upgrade form is shown, the OTP
	 * screen opens, or a message is shown, possibly closing the activity.
	 */
	private void checkUpgradeStatus() {
		Log.d("UPGRADE_ACCOUNT", "checkDataPengajuanUpgrade run ");
		showProgressBar2();
		final String url = MerchantHelper.replaceBaseUrl(this,
				MerchantHelper.baseUrlAws + "/api/v1/customer/checkstatus/account");
		RequestQueue RQForCurl = getRequestQueue();
		Map<String, String> params = new HashMap<>();
		params.put("custNoHP", MerchantHelper.getMerchantData(this, "nh"));
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		// reqData is the req_data extra, which is "0" whenever onCreate calls this.
		params.put("reqData", requestData);


		JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request
				.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dismissProgressDialog();
				} catch (Exception ignored) {
				}
				// As in upgradeAccount, the test looks for "status_code" anywhere in the reply
				// text. Replies without it show their "message" field in an alert.
				if (response.toString().contains("status_code")) {
					try {
						String status_code = response.getString("status_code");
						String description = response.getString("description");
						switch (status_code) {
							// "00" means the server returned a data object whose status_pengajuan
							// field picks the next step.
							case "00":
								//cek status_pengajuan
								JSONObject data = response.getJSONObject("data");
								String status_pengajuan = data.getString("status_pengajuan");
								// "OTP" means a request is waiting for confirmation. The OTP
								// screen opens with request 9012, and its result leads to
								// upgradeAccount.
								if (status_pengajuan.equals("OTP")) {
									//panggil InsertOtp.class (pakai startActivityForResult)
									Intent intent = new Intent(UserAccountUpdate.this, InsertOtp.class);
									intent.putExtra("kode_otp", "otp_upgrade");
									intent.putExtra("pesan_otp", "Otp akan dikirimkan melalui WhatsApp ke nomor Anda yang " +
											"terdaftar");
									// The request code also goes along as a string extra, next to
									// the same number passed to startActivityForResult.
									intent.putExtra("requestCode", "9012");
									startActivityForResult(intent, 9012);
								} else if (status_pengajuan.equals("UPGRADE_OPEN")) {
									//tombol akun dibuka
									layoutUpgrade.setVisibility(View.VISIBLE);
									buttonUpgrade.setVisibility(View.VISIBLE);
								} else {
									//tombol akun ditutup, tampilkan dialog description, saat OK ditekan finish()
									layoutUpgrade.setVisibility(View.GONE);
									buttonUpgrade.setVisibility(View.GONE);
									try {
										AlertDialog builder = new AlertDialog.Builder(UserAccountUpdate.this).create();
										builder.setTitle("Pengajuan Upgrade");
										builder.setMessage(description);
										builder.setCancelable(false);
										builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
											finish();
											dialog.dismiss();
										});
										builder.show();
									} catch (Exception e) {
										Log.d("DIALOG", "NULL Data");
									}
								}
								break;
							// "01" hides the form and shows the description in an alert; the
							// activity stays open.
							case "01":
								try {
									layoutUpgrade.setVisibility(View.GONE);
									buttonUpgrade.setVisibility(View.GONE);
									helper.showAlertDialog("Pengajuan Upgrade", description);
								} catch (Exception ignored) {
								}
								Log.d("UPGRADE_ACCOUNT", "DATA KOSONG");
								break;
							// "05" hides the form and runs prosesUpdateLocal, which writes the
							// saved upgrade data locally and shows the description.
							case "05":
								layoutUpgrade.setVisibility(View.GONE);
								buttonUpgrade.setVisibility(View.GONE);
								prosesUpdateLocal(description);
								break;
							// Any other code shows the reply's "message" field rather than its
							// description; a missing message is caught and nothing is shown.
							default:
								try {
									String message = response.getString("message");
									layoutUpgrade.setVisibility(View.GONE);
									buttonUpgrade.setVisibility(View.GONE);
									helper.showAlertDialog("Pengajuan Upgrade", message);
								} catch (Exception ignored) {
								}
								Log.d("UPGRADE_ACCOUNT", "DATA KOSONG");
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String message = response.getString("message");
						layoutUpgrade.setVisibility(View.GONE);
						buttonUpgrade.setVisibility(View.GONE);
						helper.showAlertDialog("Pengajuan Upgrade", message);
					} catch (Exception ignored) {
					}

				}
			}
		},
				new Response
						.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							dismissProgressDialog();
						} catch (Exception ignored) {
						}
						Log.d("UPGRADE_ACCOUNT", "error " + error.toString());
						if (error.networkResponse == null) {
							if (error.getClass().equals(TimeoutError.class)) {
								try {
									Toast.makeText(UserAccountUpdate.this, "Koneksi Terputus", Toast.LENGTH_SHORT)
											.show();
								} catch (Exception ignored) {
								}
							} else if (error.getClass().equals(NoConnectionError.class)) {
								try {
									Toast.makeText(UserAccountUpdate.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT)
											.show();
								} catch (Exception ignored) {
								}
							}
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return params;
			}
		};
		jsonObjectPostRequest.setShouldCache(false);
		RQForCurl.add(jsonObjectPostRequest);
	}


	/**
	 * Runs only after the Google sign-in started by checkPasswordInput succeeds, so googleEmail
	 * and googleToken hold that fresh account. On OK saveLocal("pass") stores the new password
	 * locally for accountType 3, and the three password fields are cleared.
	 */
	private void updatePassword() {
		Log.d("UPDATEUSER", "dataPasswordUserUpdate()");
		Log.d(logTag3, "UPDATE PASSWORD custNo " + MerchantHelper
				.getMerchantData(this, "idm") + " custNoHp " + customerPhone + " " + "custGmail " +
				googleEmail);
		Log.d(logTag3, "UPDATE PASSWORD dataPasswordUserUpdate");

		showProgressBar2();
		RequestQueue RQForCurl = getRequestQueue();
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custNoHp", customerPhone);
		// passwordValue is the repeat field, which checkPasswordInput has already compared with
		// the new password field.
		params.put("custPassword", passwordValue);
		// The PIN is sent empty on this request, while updatePin sends the password as null.
		params.put("custPin", "");
		params.put("custGmail", googleEmail);
		// The ID token comes from the sign-in options built in onCreate, which request a token for
		// the server client id.
		params.put("custGtoken", googleToken);
		params.put("reffApp", "BERSAMA");

		// This URL is used as given, without replaceBaseUrl, as are the other profileUpdateV2
		// requests.
		JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request
				.Method.POST, MerchantHelper.profileUpdateV2PinUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {

									dismissProgressDialog();
									try {
										String status = response.getString("status");
										// Any status other than OK or ERR closes the progress
										// dialog and shows nothing.
										if (status.equals("OK")) {
											saveLocal("pass", "all");
											String message = response.getString("message");
											helper.showDialog("Kata Sandi", message);
											etOldPassword.setText("");
											etNewPassword.setText("");
											etRepeatPassword.setText("");
										} else if (status.equals("ERR")) {
											String message = response.getString("message");
											helper.showDialog("Kata Sandi", message);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},
				new Response
						.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP error shows the same "Update Gagal" dialog; unlike
						// the email and delete requests, there is no timeout or no-connection
						// toast.
						dismissProgressDialog();
						Log.d(logTag3, "UPDATE PASSWORD error nih " + error.toString());
						helper.showDialog( "Kata Sandi", "Update Gagal");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return params;
			}
		};
		jsonObjectPostRequest.setShouldCache(false);
		RQForCurl.add(jsonObjectPostRequest);
	}

	/**
	 * Validates the password form, one error at a time in field order, then compares the old
	 * password with the stored one. Only a match starts the Google sign-out and sign-in round that
	 * ends in updatePassword.
	 */
	private void checkPasswordInput() {
		Log.d("UPDATEUSER", "dataPasswordcheckData()");

		// The three inputs are read into fields because updatePassword and saveLocal read
		// passwordValue after the sign-in screen returns.
		oldPasswordInput = etOldPassword.getText().toString();
		newPasswordInput = etNewPassword.getText().toString();
		passwordValue = etRepeatPassword.getText().toString();

		// All three errors are cleared first, so only the error from this attempt stays visible.
		oldPasswordInputLayout.setHelperText(null);
		oldPasswordInputLayout.setErrorEnabled(false);
		newPasswordInputLayout.setHelperText(null);
		newPasswordInputLayout.setErrorEnabled(false);
		repeatPasswordInputLayout.setHelperText(null);
		repeatPasswordInputLayout.setErrorEnabled(false);

		//validation oldpassword input
		if (oldPasswordInput.equals("")) {
			oldPasswordInputLayout.setHelperText(null);
			oldPasswordInputLayout.setErrorEnabled(true);
			oldPasswordInputLayout.setError(errorText);
		} else if (newPasswordInput.equals("")) {
			newPasswordInputLayout.setHelperText(null);
			newPasswordInputLayout.setErrorEnabled(true);
			newPasswordInputLayout.setError(errorText);
		} else if (passwordValue.equals("")) {
			repeatPasswordInputLayout.setHelperText(null);
			repeatPasswordInputLayout.setErrorEnabled(true);
			repeatPasswordInputLayout.setError(errorText);
		} else if (!newPasswordInput.equals(passwordValue)) {
			repeatPasswordInputLayout.setHelperText(null);
			repeatPasswordInputLayout.setErrorEnabled(true);
			repeatPasswordInputLayout.setError("Password tidak sama");

			newPasswordInputLayout.setHelperText(null);
			newPasswordInputLayout.setErrorEnabled(true);
			newPasswordInputLayout.setError("Password tidak sama");

		} else {
			// check password
			if (oldPasswordInput.equals(password)) {
				// once the Google API call completes, ask for Google sign-in again
				Auth.GoogleSignInApi.signOut(apiClient3).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status result) {
						// The sign-in screen opens once sign-out reports any result, success or
						// not. Its result comes back with REQ_SIGN_IN_LOGIN_VIA_PASSWORD and calls
						// updatePassword.
						Intent signInIntent = mgoogleSignInClient.getSignInIntent();
						startActivityForResult(signInIntent, REQ_SIGN_IN_LOGIN_VIA_PASSWORD);

					}
				});
			} else {

				// A wrong old password marks only the old-password field and sends nothing.
				oldPasswordInputLayout.setHelperText(null);
				oldPasswordInputLayout.setErrorEnabled(true);
				oldPasswordInputLayout.setError("Password tidak valid");
			}

		}

	}

	/**
	 * Runs after the Google sign-in started by checkPinInput succeeds. It sends the new PIN with
	 * the fresh Google email and token; on OK saveLocal("pin") stores it encrypted under the pin
	 * row and the merchantPin preference for accountType 4.
	 */
	private void updatePin() {
		Log.d("UPDATEUSER", "dataPinUserUpdate()");
		Log.d(logTag3, "UPDATE PIN dataPinUserUpdate()");

		showProgressBar2();

		RequestQueue RQForCurl = getRequestQueue();
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custNoHp", customerPhone);
		// A null password is put into the map as is, next to the new PIN.
		params.put("custPassword", null);
		// pinInput is the repeat PIN field, which checkPinInput has matched against the new PIN
		// field.
		params.put("custPin", pinInput);
		params.put("custGmail", googleEmail);
		params.put("custGtoken", googleToken);
		params.put("reffApp", "BERSAMA");

		JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request
				.Method.POST, MerchantHelper.profileUpdateV2PinUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									dismissProgressDialog();
									try {
										String status = response.getString("status");

										// Only OK changes local state; ERR shows the server
										// message, and any other status shows nothing after the
										// progress dialog closes.
										if (status.equals("OK")) {
											saveLocal("pin", "all");
											String message = response.getString("message");
											helper.showDialog("Pin Transaksi", message);
										} else if (status.equals("ERR")) {
											String message = response.getString("message");
											helper.showDialog("Pin Transaksi", message);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},
				new Response
						.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						Log.d(logTag3, "UPDATE PIN error nih " + error.toString());
						helper.showDialog("Pin Transaksi", "Update Gagal");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return params;
			}
		};
		jsonObjectPostRequest.setShouldCache(false);
		RQForCurl.add(jsonObjectPostRequest);
	}

	/**
	 * Validates the PIN form the same way checkPasswordInput validates the password form. It
	 * compares the old PIN with the stored pin and, on a match, re-signs in with Google before
	 * updatePin runs.
	 */
	private void checkPinInput() {
		Log.d("UPDATEUSER", "dataPincheckData()");
		//get string from layouts
		birthDateValue = etOldPin.getText().toString();
		genderValue2 = etNewPin.getText().toString();
		pinInput = etRepeatPin.getText().toString();

		oldTrxPinInputLayout.setHelperText(null);
		oldTrxPinInputLayout.setErrorEnabled(false);
		newTrxPinInputLayout.setHelperText(null);
		newTrxPinInputLayout.setErrorEnabled(false);
		repeatTrxPinInputLayout.setHelperText(null);
		repeatTrxPinInputLayout.setErrorEnabled(false);

		//validation old pin input
		if (birthDateValue.equals("")) {
			oldTrxPinInputLayout.setHelperText(null);
			oldTrxPinInputLayout.setErrorEnabled(true);
			oldTrxPinInputLayout.setError(errorText);
		} else if (genderValue2.equals("")) {
			newTrxPinInputLayout.setHelperText(null);
			newTrxPinInputLayout.setErrorEnabled(true);
			newTrxPinInputLayout.setError(errorText);
		} else if (pinInput.equals("")) {
			repeatTrxPinInputLayout.setHelperText(null);
			repeatTrxPinInputLayout.setErrorEnabled(true);
			repeatTrxPinInputLayout.setError(errorText);
		} else if (!genderValue2.equals(pinInput)) {

			repeatTrxPinInputLayout.setHelperText(null);
			repeatTrxPinInputLayout.setErrorEnabled(true);
			repeatTrxPinInputLayout.setError("Password tidak sama");

			newTrxPinInputLayout.setHelperText(null);
			newTrxPinInputLayout.setErrorEnabled(true);
			newTrxPinInputLayout.setError("Password tidak sama");
		} else {

			// The old PIN must equal the stored pin exactly, e.g. "1234" against "1234"; otherwise
			// only the old-PIN field shows "Pin tidak valid".
			if (birthDateValue.equals(pin)) {
				// once the Google API call completes, ask for Google sign-in again
				Auth.GoogleSignInApi.signOut(apiClient3).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status result) {
						// The sign-in result returns with REQ_SIGN_IN_LOGIN_VIA_PIN, and
						// onActivityResult then calls updatePin.
						Intent signInIntent = mgoogleSignInClient.getSignInIntent();
						startActivityForResult(signInIntent, REQ_SIGN_IN_LOGIN_VIA_PIN);

					}
				});
			} else {
				oldTrxPinInputLayout.setHelperText(null);
				oldTrxPinInputLayout.setErrorEnabled(true);
				oldTrxPinInputLayout.setError("Pin tidak valid");
			}
		}
	}

	/**
	 * Validates the shop form and decides whether the save may go ahead without a map location.
	 * Name, address and postal code are required; the location text is required until the map
	 * prompt has been shown three times.
	 */
	private void checkShopInput() {
		Log.d("UPDATEUSER", "dataTokoCheckData()");

		// addressInput2 holds the shop name and etShopPhone the shop address, as loadUserData
		// fills them; locationInput holds the location text and postalCodeField the postal code.
		shopName2 = addressInput2.getText().toString();
		addressToko2 = etShopPhone.getText().toString();
		storeCodeInput = locationInput.getText().toString();
		storeAddressInput = postalCodeField.getText().toString();

		// shopName2 and addressToko are what ShopUpdateTask posts; shopName and shopAddress are
		// what saveLocal("shp") later stores locally.
		shopName = shopName2;
		shopAddress = addressToko2;
		addressToko = addressToko2;

		//validation shopName input
		if (shopName.equals("")) {
			addressLayout3.setHelperText(null);
			addressLayout3.setErrorEnabled(true);
			addressLayout3.setError(errorText);
		} else if (shopAddress.equals("")) {
			shopAddressLayout.setHelperText(null);
			shopAddressLayout.setErrorEnabled(true);
			shopAddressLayout.setError(errorText);
		} else if (storeAddressInput.equals("")) {
			inputLayout.setHelperText(null);
			inputLayout.setErrorEnabled(true);
			inputLayout.setError(errorText);
		} else {

			// An empty location text proceeds only when locationAttempts is exactly 3; otherwise
			// the field is marked and the map prompt is shown again, which raises the count.
			if (storeCodeInput.equals("")) {
				if (locationAttempts == 3) {
					updateShop();
				} else {
					addressLayout.setHelperText(null);
					addressLayout.setErrorEnabled(true);
					addressLayout.setError(errorText);
					showMapsPrompt();
				}
			} else if (storeCodeInput.length() > 1) {
				updateShop();
			} else if (locationAttempts == 3) {
				updateShop();
			} else {
				addressLayout.setHelperText(null);
				addressLayout.setErrorEnabled(true);
				addressLayout.setError(errorText);
				showMapsPrompt();
			}

		}

	}

	/**
	 * The shop update runs as an AsyncTask because HttpFormRequest performs its network call
	 * synchronously in doInBackground.
	 */
	private void updateShop() {
		Log.d("UPDATEUSER", "dataTokoUpdate()");
		new ShopUpdateTask().execute(new String[0]);
	}

    /**
     * Last home-data reply kept in memory; checkUserNewDataUpgrade reads it when the home_internal
     * file cannot be read.
     */
    JSONObject homeData;
    String namaInputKey = "input_nama";
    String namaInvalidMessage = "input_nama tidak valid";

    String npwpInvalidMessage = "input_nomor_npwp tidak valid";
    String npwpAddressKey = "input_alamat_npwp";

    String tahunLahir, bulanLahir, tanggalLahir, jenisKelamin, nomorUrut, regId, birthDateFromNik;

    String provinsi, kotaKabupaten, kecamatanCode;
    TextView statusText;

    // data ktp pengguna
    String ktpInput, birthDateKtp3;

    // new/edit upgrade fields
    String noHp, namaInputKtp, alamatKtp, tempatLahirKtp, birthDateKtp,
            NIK_KTP, nomorNPWP, alamatNPWP, kewarganegaraan, pekerjaan, jenis_kelamin;

    // upgrade fields
    EditText inputNoHp, inputNamaKtp, alamatKtpInput, tempatLahirKtpInput, birthDateKtpInput, inputAlamatNpwp,
            kewarganegaraanInput, inputPekerjaan, inputNikKtp, inputNomorNpwp;
    TextInputLayout tilNoHp, tilNamaKtp, tilAlamatKtp, tilTempatLahirKtp, tilTanggalLahir, tilNikKtp, tilNomorNpwp, tilKewarganegaraan, confirmLayout;

    // Select Spin Jenis Kelamin
    EditText jenisKelaminInput;

    CheckBox cbSetuju;
    // Upgrade File
    File fileKtp, fileSelfieKtp, fileTtdKtp;

    /**
     * Validates the upgrade form, then passes it to checkUserNewDataUpgrade, which checks the NIK
     * against the birth date and gender and starts the submission. A missing photo does not stop
     * the process here, because checkUserNewDataUpgrade checks the photos itself where it needs
     * them.
     */
    private void checkUpgradeData() {
        Log.d("CHECK_UP", "dataUpgradePenggunaCheck " );
        // Starts true and is cleared by any empty required field; it decides between continuing
        // and the "Lengkapi data" dialog.
        Boolean status_data_upgrade = true;

        // Every value is kept in a field because checkUserNewDataUpgrade, UpgradeAccountTask and
        // the MerchantUpgrade preferences read them later.
        noHp = inputNoHp.getText().toString();
        namaInputKtp = inputNamaKtp.getText().toString();
        alamatKtp = addressInput.getText().toString();
        tempatLahirKtp = birthPlaceInput.getText().toString();
        birthDateKtp = birthDateInput.getText().toString();
        NIK_KTP = inputNikKtp.getText().toString();
        nomorNPWP = inputNomorNpwp.getText().toString();
        alamatNPWP = inputAlamatNpwp.getText().toString();
        kewarganegaraan = citizenshipInput.getText().toString();
        pekerjaan = inputPekerjaan.getText().toString();

        // Every check runs, so all empty fields show their errors at once. Birth place, NPWP
        // number and NPWP address are read but not required.
        if (noHp.equals("")){
            status_data_upgrade = false;
            tilNoHp.setHelperText(null);
            tilNoHp.setErrorEnabled(true);
            tilNoHp.setError(errorText);
        }

        if (namaInputKtp.equals("")){
            status_data_upgrade = false;
            tilNamaKtp.setHelperText(null);
            tilNamaKtp.setErrorEnabled(true);
            tilNamaKtp.setError(errorText);
        }

        if (alamatKtp.equals("")){
            status_data_upgrade = false;
            tilAlamatKtp.setHelperText(null);
            tilAlamatKtp.setErrorEnabled(true);
            tilAlamatKtp.setError(errorText);
        }

        if (birthDateKtp.equals("")){
            status_data_upgrade = false;
            tilTanggalLahir.setHelperText(null);
            tilTanggalLahir.setErrorEnabled(true);
            tilTanggalLahir.setError(errorText);
        }

        if (NIK_KTP.equals("")){
            status_data_upgrade = false;
            tilNikKtp.setHelperText(null);
            tilNikKtp.setErrorEnabled(true);
            tilNikKtp.setError(errorText);
        }

        if (kewarganegaraan.equals("")){
            status_data_upgrade = false;
            tilKewarganegaraan.setHelperText(null);
            tilKewarganegaraan.setErrorEnabled(true);
            tilKewarganegaraan.setError(errorText);
        }

        if (pekerjaan.equals("")){
            status_data_upgrade = false;
            confirmLayout.setHelperText(null);
            confirmLayout.setErrorEnabled(true);
            confirmLayout.setError(errorText);
        }

        // With all required fields filled, a missing KTP, selfie or signature photo still hands
        // over to checkUserNewDataUpgrade, which decides whether photos are needed.
        if (status_data_upgrade){
            Log.d("CHECK_UP", "dataUpgradePenggunaCheck status_data_upgrade " + status_data_upgrade);
            if (fileKtp == null){
                Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarKtpUpgrade == null ");
                checkUserNewDataUpgrade();
            }else if (fileSelfieKtp == null){
                Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarSelfieKtpUpgrade == null ");
                checkUserNewDataUpgrade();
            }else {
                Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarSelfieKtpUpgrade != null ");
                if (cameraPhotoFile == null){
                    Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarTtdUpgrade == null ");
                    checkUserNewDataUpgrade();
                }else{
                    Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarTtdUpgrade != null ");
                    // With all three photos present, both agreement boxes must be ticked, terms
                    // first, each with its own dialog.
                    if (cbSyarat.isChecked()){
                        Log.d("CHECK_UP", "dataUpgradePenggunaCheck cb_syarat.isChecked() ");
                        if (agreeCheckBox.isChecked()){
                            Log.d("CHECK_UP", "dataUpgradePenggunaCheck cb_setuju.isChecked() ");
                            try {
                                // The text "Laki - Laki" maps to L and any other text to P;
                                // jenis_kelamin is only logged, while the task sends gender2.
                                if (genderInput.getText().toString().equals("Laki - Laki")) {
                                    jenis_kelamin = "L";
                                } else {
                                    jenis_kelamin = "P";
                                }
                            } catch (Exception e) {
                                Log.d("UPGRADE", "Exception " + e.toString());
                            }

                            // The NIK is kept in MerchantUpgrade as NIK_KTP before the submission
                            // goes on.
                            SharedPreferences prefs1 = getSharedPreferences("MerchantUpgrade", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = prefs1.edit();
                            editor1.putString("NIK_KTP", NIK_KTP);
                            editor1.commit();

                            Log.d("UPGRADE", "regID " + MerchantHelper.getFcmRegId(this) + " custNoHP " + MerchantHelper.getMerchantData(this, "nh") + " custNo " + MerchantHelper.getMerchantData(this, "idm")
                                    + " kewarganegaraan " + kewarganegaraan + " pekerjaan " + pekerjaan + " noHp " + noHp + " namaKTP " + namaInputKtp + " nikKTP " + NIK_KTP + " tempatLahirKTP " + tempatLahirKtp
                                    + " tanggalLahirKTP " + birthDateKtp + " jenisKelamin " + jenis_kelamin + " alamatKTP " + alamatKtp + " nomorNPWP " + nomorNPWP + " alamatNPWP " + alamatNPWP + " infoHp " + Build.MANUFACTURER + "|"
                                    + Build.MODEL + " androidVersion " + Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName() + " appVersion3.0.250219.0");

                            checkUserNewDataUpgrade();
                            return;
                        }
                        helper.showDialog("Pengajuan Upgrade", "Silahkan konfirmasi pernyataan data informasi");
                        return;
                    }
                    helper.showDialog("Pengajuan Upgrade", "Silahkan konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
                    return;
                }
            }
        } else {
            // Reached only when at least one required field was empty; the field errors set above
            // stay visible.
            helper.showDialog("Pengajuan Upgrade", "Lengkapi data");
        }
    }

    /**
     * Parses the 16-digit NIK typed on the profile form into region codes, birth date and gender,
     * then checks the typed birth date format before validateBirthDateAndGender compares the two.
     * Example: NIK 1234564708850001 gives day 47 - 40 = 07, Perempuan, month 08, year 85, so
     * birthDateFromNik is "07/08/85".
     */
    private void checkUserNewData(){
        Log.d("UPDATEUSER", "dataUserCheckNewData()");
        String get_noktp = ktpInput;
        // ktpInput was read from etPhoneInput, the profile form's KTP number field, by
        // checkInputData. Any length other than 16 stops at the format dialog, and the digit
        // slices assume every character is a digit.
        int lenght_noktp = get_noktp.length();
        Log.d("tessss", "get_noktp : " + lenght_noktp);

        // Format no ktp
        if (lenght_noktp == 16){
            // Provinsi
            provinsi = get_noktp.substring(0, 2);
            Log.d("KTPN", "Provinsi : " + provinsi);

            // Kota / Kabupaten
            kotaKabupaten = get_noktp.substring(2, 4);
            Log.d("KTPN", "Kota / Kabupaten : " + kotaKabupaten);

            // Kecamatan
            kecamatanCode = get_noktp.substring(4, 6);
            Log.d("KTPN", "Kecamatan : " + kecamatanCode);

            // tanggal lahir dan jenis kelamin; pada NIK perempuan tanggal lahir ditambah 40
            int tgl_lahir_int = Integer.parseInt(get_noktp.substring(6, 8));
            // Worked values: "47" is above 39, so it becomes 7, then "07" with Perempuan; "07"
            // stays 7, padded to "07", with Laki - Laki.
            if (tgl_lahir_int > 39) {
                int tanggalLahirInt = tgl_lahir_int - 40;
                tanggalLahir = String.valueOf(tanggalLahirInt);
                // Padding keeps the day at two digits, so it lines up with the first two
                // characters of the typed dd/MM/yyyy date.
                if (tanggalLahir.length() == 1) {
                    tanggalLahir = "0" + String.valueOf(tanggalLahirInt);
                }
                jenisKelamin = "Perempuan";
            } else {
                tanggalLahir = String.valueOf(tgl_lahir_int);
                if (tanggalLahir.length() == 1) {
                    tanggalLahir = "0" + String.valueOf(tgl_lahir_int);
                }
                jenisKelamin = "Laki - Laki";
            }

            Log.d("KTPN", "Tgl Lahir : " + tanggalLahir + " / Jenis Kelamin : " + jenisKelamin);

            // bulan lahir
            bulanLahir = get_noktp.substring(8, 10);
            Log.d("KTPN", "Bln Lahir : " + bulanLahir);

            // tahun lahir
            tahunLahir = get_noktp.substring(10, 12);
            Log.d("KTPN", "Thn Lahir : " + tahunLahir);

            // nomor urut
            nomorUrut = get_noktp.substring(12, 16);
            Log.d("KTPN", "Nomor Urut : " + nomorUrut);

            // info user
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append(tanggalLahir).append("/").append(bulanLahir).append("/").append(tahunLahir)
                    .append(" , Jenis Kelamin : ").append(jenisKelamin);

            Log.d("KTPN", "Data Tanggal Lahir : " + infoBuilder.toString());

            // The NIK date is kept as dd/MM/yy; validateBirthDateAndGender compares it with the
            // typed date shortened to the same form.
            birthDateFromNik = tanggalLahir + "/" + bulanLahir + "/" + tahunLahir;

            // The typed date must be 10 characters, matching the dd/MM/yyyy text the date picker
            // writes, e.g. "07/08/1985".
            if (birthDateKtp3.length() == 10) {
                String date = birthDateKtp3.substring(0, 2);
                String month = birthDateKtp3.substring(3,5);
                // A slash inside the day or month slice, as in "7/08/19850", means the parts are
                // out of place, so the format dialog is shown.
                if (date.contains("/") || month.contains("/")) {
                    helper.showAlertDialog("Pengguna", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                } else {
                    int dateInt = Integer.parseInt(date);
                    int monthInt = Integer.parseInt(month);
                    // Day and month are range-checked only from above, so "00/00/1985" passes this
                    // check.
                    if (dateInt > 31 || monthInt > 12){
                        helper.showAlertDialog("Pengguna", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                    } else {
                        validateBirthDateAndGender();
                    }
                }
            } else {
                helper.showAlertDialog("Pengguna", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
            }
        } else {
            // The NIK length check guards every substring above; a shorter or longer number only
            // shows this dialog.
            helper.showAlertDialog("KTP", "Format no KTP tidak valid");
        }
    }

    /**
     * Upgrade counterpart of checkUserNewData. It derives the birth date and gender from NIK_KTP,
     * returns early with an alert on any format or mismatch error, and checks the gender picked in
     * genderInput. Then it requires both agreement boxes, refreshes the home data and starts
     * UpgradeAccountTask, checking photos first unless the stored app_platform matches the literal
     * below.
     */
    private void checkUserNewDataUpgrade(){
        Log.d("UPGRADE", "regID " + MerchantHelper.getFcmRegId(this) + " custNoHP " + MerchantHelper.getMerchantData(this, "nh") + " custNo " + MerchantHelper.getMerchantData(this, "idm")
                + " kewarganegaraan " + kewarganegaraan + " pekerjaan " + pekerjaan + " noHp " + noHp + " namaKTP " + namaInputKtp + " nikKTP " + NIK_KTP + " tempatLahirKTP " + tempatLahirKtp
                + " tanggalLahirKTP " + birthDateKtp + " jenisKelamin " + jenis_kelamin + " alamatKTP " + alamatKtp + " nomorNPWP " + nomorNPWP + " alamatNPWP " + alamatNPWP + " infoHp " + Build.MANUFACTURER + "|"
                + Build.MODEL + " androidVersion " + Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName() + " appVersion3.0.250219.0");

        Log.d("UPDATEUSER", "dataUserCheckNewDataUpgrade()");
        // NIK_KTP was read from inputNikKtp by checkUpgradeData; the same 16-digit rule applies.
        String get_noktp = NIK_KTP;
        int lenght_noktp = get_noktp.length();
        Log.d("tessss", "lenght_noktp : " + lenght_noktp);

        // Format no ktp
        if (lenght_noktp == 16){
            // Provinsi
            Log.d("KTPN", "Provinsi : " + get_noktp.substring(0, 2));

            // Kota Kabupaten
            Log.d("KTPN", "Kota / Kabupaten : " + get_noktp.substring(2, 4));

            // Kecamatan
            Log.d("KTPN", "Kecamatan : " + get_noktp.substring(4, 6));

            // tanggal lahir dan jenis kelamin; pada NIK perempuan tanggal lahir ditambah 40
            int tgl_lahir_int = Integer.parseInt(get_noktp.substring(6, 8));
            String upgrade_ktp_tgl;
            String upgrade_ktp_jk;

            // This uses the same plus-40 rule as checkUserNewData. upgrade_ktp_jk is later
            // compared with the gender picked in genderInput.
            if (tgl_lahir_int > 39) {
                int upgradeKtpTglInt = tgl_lahir_int - 40;
                upgrade_ktp_tgl = String.valueOf(upgradeKtpTglInt);
                if (upgrade_ktp_tgl.length() == 1) {
                    upgrade_ktp_tgl = "0" + String.valueOf(upgradeKtpTglInt);
                }
                upgrade_ktp_jk = "Perempuan";
            } else {
                upgrade_ktp_tgl = String.valueOf(tgl_lahir_int);
                if (upgrade_ktp_tgl.length() == 1) {
                    upgrade_ktp_tgl = "0" + String.valueOf(tgl_lahir_int);
                }
                upgrade_ktp_jk = "Laki - Laki";
            }

            Log.d("KTPN", "Tgl Lahir : " + upgrade_ktp_tgl + " / Jenis Kelamin : " + upgrade_ktp_jk);

            // bulan lahir
            String upgrade_ktp_bln = get_noktp.substring(8, 10);
            Log.d("KTPN", "Bln Lahir : " + upgrade_ktp_bln);

            // tahun lahir
            String upgrade_ktp_thn = get_noktp.substring(10, 12);
            Log.d("KTPN", "Thn Lahir : " + upgrade_ktp_thn);

            // nomor urut
            Log.d("KTPN", "Nomor Urut : " + get_noktp.substring(12, 16));

            // info user
            StringBuilder upgradeBuilder1 = new StringBuilder();
            upgradeBuilder1.append(upgrade_ktp_tgl)
                    .append("/")
                    .append(upgrade_ktp_bln)
                    .append("/")
                    .append(upgrade_ktp_thn)
                    .append(" , Jenis Kelamin : ")
                    .append(upgrade_ktp_jk);

            Log.d("KTPN", "Data Tanggal Lahir : " + upgradeBuilder1.toString());

            // birthDateKtp is the typed upgrade date, written by showDateDialogUpgrade2 or filled
            // from the customer document data.
            String data_s_tanggal_lahir = birthDateKtp;

            // Each failed check returns at once, so at most one alert appears per press.
            if (birthDateKtp.length() != 10) {
                helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                return;
            } else {
                String date = data_s_tanggal_lahir.substring(0, 2);
                String month = data_s_tanggal_lahir.substring(3,5);
                if (date.contains("/") || month.contains("/")){
                    helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                    return;
                }else{
                    int dateInt = Integer.parseInt(date);
                    int monthInt = Integer.parseInt(month);
                    if (dateInt > 31 || monthInt > 12){
                        helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                        return;
                    }
                }
            }

            // dd/MM/yyyy menjadi dd/MM/yy
            String data_s_tgl_lahir_ktp_new = data_s_tanggal_lahir.substring(0,6) + data_s_tanggal_lahir.substring(8,10);

            Log.d("TGLL", "data_tgl_lahir_ktp " + data_s_tanggal_lahir + " data_tgl_lahir_ktp_new " + data_s_tanggal_lahir);

            // Day, month and two-digit year are sliced again from the typed date for the range
            // check below.
            String upgrade_data_s_tanggal_lahir28 = data_s_tanggal_lahir.substring(0, 2);
            String upgrade_data_s_tanggal_lahir29 = data_s_tanggal_lahir.substring(3,5);
            String upgrade_data_s_tanggal_lahir30 = data_s_tanggal_lahir.substring(8,10);

            int dateInt = Integer.parseInt(upgrade_data_s_tanggal_lahir28);
            int monthInt = Integer.parseInt(upgrade_data_s_tanggal_lahir29);

            // upgradeBuilder2 rebuilds the NIK date as dd/MM/yy, e.g. "07/08/85", without the
            // gender text.
            StringBuilder upgradeBuilder2 = new StringBuilder();
            upgradeBuilder2.append(upgrade_ktp_tgl)
                    .append("/")
                    .append(upgrade_ktp_bln)
                    .append("/")
                    .append(upgrade_ktp_thn);
            // Worked comparison: NIK 1234560708850001 and typed "07/08/1985" give "07/08/85" on
            // both sides.
            String upgrade_data_s_tanggal_lahir_new = upgradeBuilder2.toString();

            Log.d("TDK_SESUAI", "upgrade_data_s_tanggal_lahir " + upgrade_data_s_tanggal_lahir_new);
            Log.d("TDK_SESUAI", "data_s_tgl_lahir_ktp_new " + data_s_tgl_lahir_ktp_new);

            // Bitwise | on two booleans evaluates both sides and gives the same result as ||.
            if (dateInt > 31 | monthInt > 12){
                helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                return;
            }else{
                // The birth date encoded in the NIK, dd/MM/yy, must equal the typed date
                // shortened the same way; a date typed as "31-12-1990" never does, and the user
                // sees the mismatch alert.
                if (!upgrade_data_s_tanggal_lahir_new.equals(data_s_tgl_lahir_ktp_new)){
                    Log.d("TDK_SESUAI", "upgrade_data_s_tanggal_lahir !equals (data_s_tgl_lahir_ktp_new");
                    helper.showAlertDialog("Pengajuan Upgrade", "Data yang Anda masukkan tidak sesuai");
                    return;
                }else{
                    // The gender picked in the form must match the gender in the NIK; either
                    // mismatch shows the same "tidak sesuai" alert.
                    if (genderInput.getText().toString().equals("Laki - Laki")){
                        if (upgrade_ktp_jk.equals("Laki - Laki")){
                            // regId is replaced by a random UUID, which UpgradeAccountTask sends
                            // as regIdReq; the push device id from onCreate stays in regId2.
                            regId = UUID.randomUUID().toString();
                            if (cbSyarat.isChecked()){
                                if (agreeCheckBox.isChecked()){
                                    // The home-data request is only queued here; its reply arrives
                                    // later on the main thread. The reads below therefore use the
                                    // home_internal file or homeData left by an earlier reply.
                                    vollyGetHomeData();
                                    try {
                                        String upgradeOrUpdate_registered = "";
                                        String upgradeOrUpdate_unregistered = "";
                                        // The MENU_BANNER detail's need_upgrade_account flag only
                                        // chooses the dialog wording: "true" gives "Upgrade" and
                                        // anything else gives "Update".
                                        if(JsonFileUtil.findDetailObject(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData, "MENU_BANNER", 1).getString("need_upgrade_account").equalsIgnoreCase("true")){
                                            upgradeOrUpdate_registered = "Upgrade";
                                        } else {
                                            upgradeOrUpdate_unregistered = "Update";
                                        }

                                        // When the first CUSTOMER entry's app_platform equals the
                                        // literal, the task starts without checking photos;
                                        // otherwise the KTP, selfie and signature photos are
                                        // checked in that order.
                                        if(JsonFileUtil.findDetailArray(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData, "CUSTOMER").getJSONObject(0).getString("app_platform").equals("BERSAMA")){
                                            new UpgradeAccountTask().execute();
                                        } else {
                                            if (fileKtp == null){
                                                helper.showDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered, "Silahkan lakukan foto KTP terlebih dahulu");
                                            } else if (fileSelfieKtp == null){
                                                helper.showDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto Selfie terlebih dahulu");
                                            } else {
                                                if (cameraPhotoFile == null){
                                                    helper.showDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto TTD terlebih dahulu");
                                                } else {
                                                    new UpgradeAccountTask().execute();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // data home tidak terbaca, pengajuan tetap dikirim
                                        new UpgradeAccountTask().execute();
                                    }

                                    // The method returns once a submission has been decided; only
                                    // an unticked box falls through to the dialogs below.
                                    return;
                                }
                                helper.showDialog("Pengajuan Upgrade", "Silahkan konfirmasi pernyataan data informasi");
                            }else{
                                helper.showDialog("Pengajuan Upgrade", "Silahkan konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
                            }
                        }else if(upgrade_ktp_jk.equals("Perempuan")){
                            Log.d("TDK_SESUAI", "upgrade_ktp_jk.equals(\"Perempuan\"");
                            helper.showAlertDialog("Pengajuan Upgrade", "Data yang Anda masukkan tidak sesuai");
                        }
                    }else if(genderInput.getText().toString().equals("Perempuan")){
                        if (upgrade_ktp_jk.equals("Perempuan")){
                            regId = UUID.randomUUID().toString();
                            if (cbSyarat.isChecked()){
                                if (agreeCheckBox.isChecked()){

                                    try {
                                        vollyGetHomeData();
                                        String upgradeOrUpdate_registered = "";
                                        String upgradeOrUpdate_unregistered = "";
                                        if(JsonFileUtil.findDetailObject(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData,"MENU_BANNER", 1).getString("need_upgrade_account").equalsIgnoreCase("true")){
                                            upgradeOrUpdate_registered = "Upgrade";
                                        }else{
                                            upgradeOrUpdate_unregistered = "Update";
                                        }

                                        if(JsonFileUtil.findDetailArray(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData,"CUSTOMER").getJSONObject(0).getString("app_platform").equals("BERSAMA")){
                                            new UpgradeAccountTask().execute();
                                        } else {
                                            if (fileKtp == null){
                                                helper.showDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto KTP terlebih dahulu");
                                            }else if (fileSelfieKtp == null){
                                                helper.showDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto Selfie terlebih dahulu");
                                            }else{
                                                if (cameraPhotoFile == null){
                                                    helper.showDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto TTD terlebih dahulu");
                                                } else{
                                                    new UpgradeAccountTask().execute();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // data home tidak terbaca, pengajuan tetap dikirim
                                        new UpgradeAccountTask().execute();
                                    }

                                    return;
                                }
                                helper.showDialog("Pengajuan Upgrade", "Silahkan konfirmasi pernyataan data informasi");
                            }else{
                                helper.showDialog("Pengajuan Upgrade", "Silahkan konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
                            }
                        }else if(upgrade_ktp_jk.equals("Laki - Laki")){
                            Log.d("TDK_SESUAI", "upgrade_ktp_jk.equals(\"Laki - Laki\"");
                            helper.showAlertDialog("Pengajuan Upgrade", "Data yang Anda masukkan tidak sesuai");
                        }
                    }else{
                        // Gender text other than the two picker values, including an empty field,
                        // asks the user to choose a gender.
                        helper.showAlertDialog("Pengajuan Upgrade", "Pilih Jenis Kelamin");
                    }
                }
            }
        }else{
            helper.showAlertDialog("Pengajuan Upgrade", "Format no KTP tidak valid");
        }
    }
	String birthDateNew;
	String ktpNo;
	String address;
	String npwpNo;
	String shopRegion;
	String email;
	String birthPlaceStored;
	String birthDate2;
	String npwpAddress2;
	String gender;
	String addressValue;
	TextInputLayout nameLayout;
	EditText birthPlaceField;
	TextInputLayout birthPlaceLayout;
	EditText birthDateInput2;
	EditText genderField;
	TextInputLayout genderLayout;
	String userData;
	EditText etPhoneInput;
	String genderCode;
	TextInputLayout ktpInputLayout;
	String custLatitude;
	EditText npwpField;
	String ktpOtp;
	String custLongitude;
	TextInputLayout npwpLayout;
	AlertDialog.Builder alertBuilder;
	EditText npwpAddressField;
	TextInputLayout npwpAddressLayout;
	String customerName;
	String birthPlaceInput2;
	EditText addressField;
	String birthDateInput3;
	TextInputLayout addressLayout2;
	String genderInput2;
	String npwpInput;
	String addressInput3;
	TextView labelText;
	String birthDateKtpNew;
	String genderValue;
	String birthDateData;
	String gender3;
	String userLevel;
	String customerName2;
	String address2;
	String phoneRaw;
	String nomorNpwpKey = "input_nomor_npwp";
	String nameErrorKey = "input_nama";
	String userType;
	boolean showData;

	/**
	 * Sends the profile form after validateBirthDateAndGender has matched the NIK date and gender.
	 * On OK saveLocal writes the profile copies taken in checkInputData, skipping the name when
	 * the server message is exactly "SUKSES UPDATE DATA PROFIL", and showData is set.
	 */
	private void sendKtpProfileUpdate()
	{

		Log.d("UPDATEUSER", "dataUserUpdateProfileKtp()");

		// the placeholder text means no NPWP number was saved
		String custNoNpwp;
		if (npwpInput.equals("Belum Menyimpan")) {
			custNoNpwp = null;
		} else {
			custNoNpwp = npwpInput;
		}
		Log.d("UPDATEPROFILE", "custNo " + MerchantHelper.getMerchantData(this, "idm") + " custName " + customerName + " custBirthPlace " + birthPlaceInput2 + " custBirthDateRaw " + birthDateInput3 + " custBirthDateData " + birthDateData + " custJenisKelamin " + genderValue + " custNoKtp " + ktpInput + " custNoNpwpRaw " + npwpInput + " custAlamatNpwp " + npwpAddress + " custNoNpwp " + custNoNpwp + " custNoHpRaw " + phoneRaw + " custNoHpData " + customerPhone+ " custAddress " + addressInput3);
		showProgressBar2();

		RequestQueue queue = getRequestQueue();
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custName", customerName);
		params.put("custBirthPlace", birthPlaceInput2);
		// birthDateData is the typed date turned into yyyy-MM-dd by validateBirthDateAndGender,
		// e.g. "07/08/1985" becomes "1985-08-07".
		params.put("custBirthDate", birthDateData);
		params.put("custJenisKelamin", genderValue);
		params.put("custNoKtp", ktpInput);
		// custNoNpwp may be null here, and it is put into the map as it is.
		params.put("custNoNpwp", custNoNpwp);
		params.put("custAlamatNpwp", npwpAddress);
		params.put("custNoHp", customerPhone);
		params.put("custAddress", addressInput3);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.profileUpdateV2ExecuteUrl, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissProgressDialog();
						try {
							String status = response.getString("status");
							// Any status other than OK or ERR closes the progress dialog and shows
							// nothing.
							if (status.equals("OK")) {
								String message = response.getString("message");
								// With this exact message saveLocal is called with nama_pengguna,
								// which keeps the stored name; any other OK message stores all
								// profile fields including the name.
								if (message.equals("SUKSES UPDATE DATA PROFIL")) {
									saveLocal("user", "nama_pengguna");
									showData = true;
									helper.showDialog("Pengguna", message);
								} else {
									saveLocal("user", "all");
									showData = true;
									helper.showDialog("Pengguna", message);
								}

							} else if (status.equals("ERR")) {
								String message = response.getString("message");
								helper.showDialog("Pengguna", message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Every error, network or HTTP, shows the same "Update Gagal" dialog.
				dismissProgressDialog();
				Log.d("UPDATEKTP", "error nih " + error.toString());
				helper.showDialog("Pengguna", "Update Gagal");

			}
		}) {

			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String> headers = new HashMap<>();
				headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return headers;
			}
		};
		jsonObjReq.setShouldCache(false);
		queue.add(jsonObjReq);
	}
	/**
	 * Same profile request as sendKtpProfileUpdate with custOTPKTP added. It runs when an activity
	 * started with request code 9011 returns RESULT_OK and its result extra fills ktpOtp. The NPWP
	 * text is sent as typed and the NPWP address is not sent.
	 */
	private void sendKtpOtpUpdate()
	{

		Log.d("UPDATEUSER", "dataUserUpdateProfileKtpOtp()");
		showProgressBar2();

		RequestQueue queue = getRequestQueue();
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custName", customerName);
		params.put("custBirthPlace", birthPlaceInput2);
		params.put("custBirthDate", birthDateData);
		params.put("custJenisKelamin", genderValue);
		params.put("custNoKtp", ktpInput);
		params.put("custNoNpwp", npwpInput);
		params.put("custNoHp", customerPhone);
		params.put("custAddress", addressInput3);
		params.put("custOTPKTP", ktpOtp);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.profileUpdateV2ExecuteUrl, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissProgressDialog();
						try {
							String status = response.getString("status");
							if (status.equals("OK")) {
								// Every OK reply here stores all profile fields, name included.
								saveLocal("user", "all");
								showData = true;
								String message = response.getString("message");
								helper.showDialog("Pengguna", message);

							} else if (status.equals("ERR")) {
								String message = response.getString("message");
								helper.showDialog("Pengguna", message);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgressDialog();
				Log.d("UPDATEKTP", "error nih " + error.toString());
				helper.showDialog("Pengguna", "Update Gagal");

			}
		}) {

			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String> headers = new HashMap<>();
				headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return headers;
			}
		};
		jsonObjReq.setShouldCache(false);
		queue.add(jsonObjReq);
	}

	/**
	 * Reads the profile form, keeps copies for saveLocal, stops at the first empty required field,
	 * and otherwise passes to checkUserNewData. NPWP number and NPWP address are optional.
	 */
	private void checkInputData() {

		Log.d("UPDATEUSER", "dataUsercheckDataKtp()");

		customerName = nameField.getText().toString();
		birthPlaceInput2 = birthPlaceField.getText().toString();
		birthDateInput3 = birthDateInput2.getText().toString();
		genderInput2 = genderField.getText().toString();
		// etPhoneInput is the KTP number field of the profile form, so ktpInput holds the NIK.
		ktpInput = etPhoneInput.getText().toString();
		npwpInput = npwpField.getText().toString();
		npwpAddress = npwpAddressField.getText().toString();
		addressInput3 = addressField.getText().toString();

		// These copies are what saveLocal writes after the server accepts the update; the first
		// set is what the request sends.
		customerName2 = customerName;
		address2 = addressInput3;
		birthPlace = birthPlaceInput2;
		birthDateNew = birthDateInput3;
		birthDateKtp3 = birthDateInput3;
		ktpNo = ktpInput;
		npwpNo = npwpInput;
		npwpAddress2 = npwpAddress;

		Log.d("DATAUPDATESQL", "s_input_nama " + customerName);
		Log.d("DATAUPDATESQL", "s_tempat_lahir " + birthPlaceInput2);
		Log.d("DATAUPDATESQL", "s_tanggal_lahir " + birthDateInput3);
		Log.d("DATAUPDATESQL", "s_jenis_kelamin " + genderInput2);
		Log.d("DATAUPDATESQL", "s_input_nomor_ktp " + ktpInput);
		Log.d("DATAUPDATESQL", "s_input_nomor_npwp " + npwpInput);
		Log.d("DATAUPDATESQL", "s_alamat_rumah " + addressInput3);

		// Required fields are checked in the order name, birth place, birth date, gender, KTP
		// number, address; only the first empty one is marked.
		if (customerName.equals("")) {
			nameLayout.setHelperText(null);
			nameLayout.setErrorEnabled(true);
			nameLayout.setError(errorText);
		} else if (birthPlaceInput2.equals("")) {
			birthPlaceLayout.setHelperText(null);
			birthPlaceLayout.setErrorEnabled(true);
			birthPlaceLayout.setError(errorText);
		} else if (birthDateInput3.equals("")) {
			birthDateInputLayout.setHelperText(null);
			birthDateInputLayout.setErrorEnabled(true);
			birthDateInputLayout.setError(errorText);
		} else if (genderInput2.equals("")) {
			genderLayout.setHelperText(null);
			genderLayout.setErrorEnabled(true);
			genderLayout.setError(errorText);
		} else if (ktpInput.equals("")) {
			ktpInputLayout.setHelperText(null);
			ktpInputLayout.setErrorEnabled(true);
			ktpInputLayout.setError(errorText);
		} else if (addressInput3.equals("")) {
			addressLayout2.setHelperText(null);
			addressLayout2.setErrorEnabled(true);
			addressLayout2.setError(errorText);
		}else {
			// Only a fully filled form reaches the NIK and date checks.
			checkUserNewData();
		}
	}

	/**
	 * Compares the typed birth date and the gender choice with what checkUserNewData read from the
	 * NIK, and sends the profile update only when both match. It also builds birthDateData, the
	 * yyyy-MM-dd date sent to the server.
	 */
	private void validateBirthDateAndGender() {

		Log.d("UPDATEUSER", "dataUsernextProsesCheckNewData()");

		// dd/MM/yyyy shortened to dd/MM/yy for comparison with the KTP date
		birthDateKtpNew = birthDateInput3.substring(0, 6)+birthDateInput3.substring(8, 10);

		// Example: a typed "07/08/1985" gives birthDateKtpNew "07/08/85"; a date typed as
		// "07-08-1985" gives "07-08-85", which never equals the NIK form.
		Log.d("TGLL", "data_tgl_lahir_ktp " + birthDateKtp + " data_tgl_lahir_ktp_new " + birthDateKtpNew);

		String date = birthDateInput3.substring(0, 2);
		String month = birthDateInput3.substring(3, 5);
		String year = birthDateInput3.substring(6, 10);

		int d = Integer.parseInt(date);
		int m = Integer.parseInt(month);

		// Example: "07/08/1985" gives birthDateData "1985-08-07".
		birthDateData = year + "-" + month + "-" + date;

		if (d > 31 || m > 12)
		{
			//Invalid Date

			helper.showDialog("Pengguna","Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
		}
		else if (birthDateFromNik.equals(birthDateKtpNew))
		{
			//Valid Date
			if (genderInput2.equals("Laki - Laki"))
			{
				// genderValue (sent) and gender3 (stored by saveLocal) are set to L or P only when
				// the form's gender and the NIK's gender agree.
				if (jenisKelamin.equals("Laki - Laki"))
				{
					genderValue = "L";
					gender3 = "L";
					UserAccountUpdate.this.sendKtpProfileUpdate();

				}
				else if (jenisKelamin.equals("Perempuan"))
				{
					helper.showDialog("Pengguna","Data yang Anda masukkan tidak sesuai");
				}
			}
			else if (genderInput2.equals("Perempuan"))
			{
				if (jenisKelamin.equals("Perempuan"))
				{
					genderValue = "P";
					gender3 = "P";
					UserAccountUpdate.this.sendKtpProfileUpdate();
				}
				else if (jenisKelamin.equals("Laki - Laki"))
				{
					helper.showDialog("Pengguna","Data yang Anda masukkan tidak sesuai");
				}
			}
			else
			{
				// Only "Laki - Laki" and "Perempuan" are accepted gender texts; anything else asks
				// for a choice.
				helper.showDialog("Pengguna","Pilih Jenis Kelamin");
			}
		}
		else
		{
			// A birth date that differs from the NIK date blocks the update with the "tidak
			// sesuai" dialog.
			helper.showDialog("Pengguna","Data yang Anda masukkan tidak sesuai");
		}
	}

	/**
	 * Asks for the password before account deletion; the save button opens it only when the
	 * agreement box is ticked. The text typed, empty or not, is passed to submitUpdate and the
	 * dialog closes.
	 */
	private void showClosePasswordDialog() {

		alertBuilder = new AlertDialog.Builder(this);
		layoutInflater = getLayoutInflater();
		dialogView = layoutInflater.inflate(R.layout.alert_dialog_input_text_password, null);
		alertBuilder.setView(dialogView);
		alertBuilder.setCancelable(true);
		alertBuilder.setIcon(R.mipmap.ic_launcher);
		alertBuilder.setTitle("Konfirmasi Penutupan Akun");

		TextView infoText = (TextView) dialogView.findViewById(R.id.txt_info);
		// The input field comes from the inflated dialog layout, so it is read inside the click
		// handler, after the user has typed.
		final EditText passwordInput = (EditText) dialogView.findViewById(R.id.txt_keterangan);

		infoText.setText("Silahkan konfirmasi dengan masukan kata sandi Anda");
		passwordInput.setHint("Kata Sandi");

		alertBuilder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String enteredPass = passwordInput.getText().toString();
				UserAccountUpdate.this.submitUpdate(enteredPass);
				dialog.dismiss();

			}
		});

		alertBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		alertBuilder.show();
	}

	/**
	 * Reloads every stored account value and writes it into the forms, whichever form is visible.
	 * saveData and saveLocal call it after each local write, so the fields always show the stored
	 * values. Values equal to the text "null" or "Invalid date" are treated as absent and leave
	 * the field as it is.
	 */
	private void loadUserData() {

		userLevel = MerchantHelper.getDatabaseString(this,"level");
		userName = MerchantHelper.getDatabaseString(this, "nama");
		phoneRaw = MerchantHelper.getDatabaseString(this, "hp");
		// A null phone gives customerPhone "620"; otherwise, for example, "08123" becomes "62" +
		// "8123" = "628123".
		int lastHp = 0;
		if (phoneRaw != null) lastHp = phoneRaw.length();
		// the leading digit of the phone number is replaced by the 62 country code
		String afterHp = phoneRaw != null ? phoneRaw.substring(1, lastHp) : "0";
		String checkPrefix = phoneRaw;
		if (checkPrefix != null) checkPrefix.substring(0, 1);
		customerPhone = "62" + afterHp;
		// pin and password are the stored values that the email, PIN and password checks compare
		// typed input against.
		pin = MerchantHelper.getDatabaseString(this,"pin");
		password = MerchantHelper.getDatabaseString(this,"password");
		address = MerchantHelper.getDatabaseString(this, "alamat");
		// shopRegion holds the stored shop name and emailValue the stored shop address; they fill
		// addressInput2 and etShopPhone below.
		shopRegion = MerchantHelper.getDatabaseString(this,"nama_toko");
		emailValue = MerchantHelper.getDatabaseString(this,"alamat_toko");
		MerchantHelper.encryptString(this,emailValue);
		email = MerchantHelper.getDatabaseString(this,"email");
		registrationType = MerchantHelper.getMerchantData(this,"type_daftar");
		// Coordinates come from the merchant data, not from the table, and are written back there
		// by saveLocal("gps").
		custLatitude = MerchantHelper.getMerchantData(this,"cust_lat");
		custLongitude = MerchantHelper.getMerchantData(this,"cust_long");
		birthPlaceStored = MerchantHelper.getDatabaseString(this,"cust_birth_place");
		birthDate2 = MerchantHelper.getDatabaseString(this,"cust_birth_date");
		ktpNumber = MerchantHelper.getDatabaseString(this,"cust_no_ktp");
		gender = MerchantHelper.getDatabaseString(this,"cust_gender");
		postalCode = MerchantHelper.getDatabaseString(this, "cust_postal_code");
		addressValue = MerchantHelper.getDatabaseString(this,"cust_no_npwp");
		npwpAddress = MerchantHelper.getDatabaseString(this, "cust_no_alamat_npwp");

		// currentLatLng is parsed from the stored coordinates; text such as "null" fails to parse
		// and leads to the (0,0) fallback.
		try
		{
			currentLatLng = new LatLng(Double.parseDouble(custLatitude), Double.parseDouble(custLongitude));
		}
		catch (Exception l)
		{

			currentLatLng = new LatLng(0.0, 0.0);

			try
			{
				// requestLocation answers asynchronously and writes latitude and longitude, so the
				// retried parse reads the same custLatitude and custLongitude text.
				requestLocation();
				currentLatLng = new LatLng(Double.parseDouble(custLatitude), Double.parseDouble(custLongitude));

			}
			catch (Exception f)
			{

				currentLatLng = new LatLng(0.0, 0.0);
			}

		}
		Log.d("USERUPDATE", userLevel + " " +userName + " " + phoneRaw + " *** *** " + address + " " + shopRegion+ " " + emailValue + " " + email + " " + birthPlaceStored + " " + birthDate2 + " " + ktpNumber + " " + gender + " " + postalCode + " " + addressValue);
		if (!userName.equals("null") && !userName.equals("Invalid date")) nameField.setText(userName);
		if (!birthPlaceStored.equals("null") && !birthPlaceStored.equals("Invalid date")) birthPlaceField.setText(birthPlaceStored);
		if (!birthDate2.equals("null") && !birthDate2.equals("Invalid date")) birthDateInput2.setText(birthDate2);
		// The stored code L or P is shown as "Laki - Laki" or "Perempuan"; any other stored code
		// empties the field, while genderCode keeps the raw value.
		if (!gender.equals("null") && !gender.equals("Invalid date"))
		{
			genderCode = gender;
			if (gender.equals("L")) {
			genderField.setText("Laki - Laki");
		} else if (gender.equals("P")) {
			genderField.setText("Perempuan");
		} else {
			genderField.setText(null);
		}
		}
		if (!ktpNumber.equals("null") && !ktpNumber.equals("Invalid date")) etPhoneInput.setText(ktpNumber);
		if (!addressValue.equals("null") && !addressValue.equals("Invalid date")) npwpField.setText(addressValue);
		// The NPWP address check is wrapped on its own, so a failure here does not stop the
		// remaining fields from being filled.
		try {
			if (!npwpAddress.equals("null") && !npwpAddress.equals("Invalid date")) {
				npwpAddressField.setText(npwpAddress);
			}
		} catch (Exception e) {
			Log.d("ERR", e.toString());
		}
		if (!address.equals("null") && !address.equals("Invalid date")) addressField.setText(address);
		// Once a shop name is stored, the name field is made non-focusable, so the user cannot
		// type a new name; checkShopInput still sends what it shows.
		if (!shopRegion.equals("null") && !shopRegion.equals("Invalid date"))
		{
			addressInput2.setText(shopRegion);
			addressInput2.setFocusable(false);
		}
		if (!emailValue.equals("null") && !emailValue.equals("Invalid date")) etShopPhone.setText(emailValue);
		// The location text shows "lat,long" only when the longitude is longer than one character
		// and is neither "null" nor "Invalid date", e.g. "-6.2,106.8".
		try
		{
			if (!custLongitude.equals("null"))
			{
				if (custLongitude != null && custLongitude.length() > 1 )
				{
					if (!custLongitude.equals("Invalid date"))
					{
						String customerLocation = custLatitude + "," + custLongitude;
						locationInput.setText(customerLocation);
					}
				}
			}
		}
		catch (Exception f)
		{
			Log.d("DATATOKO", "LOCATION NULL "  + f.toString());
		}

		if (!postalCode.equals("null") && !postalCode.equals("Invalid date")) postalCodeField.setText(postalCode);

		// The phone and email fields are set even when the stored value is "null", unlike the
		// fields above.
		phoneField.setText(phoneRaw);
		emailField.setText(email);
	}
    EditText inputNamaNpwp;
    TextView ktpLabel, npwpLabel, signatureLabel, profileKtpInfo;
    String ktpImagePath, screenTitle, authToken, gender2, logTag, signatureImagePath, npwpImagePath, npwpAddressErrorMessage = "input_alamat_npwp tidak valid";  File cameraPhotoFile;
    ImageView photoView2, photoView3;
     private FusedLocationProviderClient apiClient2;

    /* Quick Cek App Volley Untuk GET-HOME-DATA*/
    private void vollyGetHomeData() {
        // Each call posts the customer number. The reply is cached to the
        // "home_internal" file, merchant flags go to the MerchantInfo preferences, the balance
        // goes to the session, and the splash dialog may be shown.
        RequestQueue queue = getRequestQueue();
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
        String postUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this,
                MerchantHelper.customerGeneralUrl);
        JsonObjectRequest a_request = new JsonObjectRequest(Request.Method.POST, postUrl,
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray array_data = null;
                        // homeData is replaced before the status is read, so even an ERR reply
                        // becomes the in-memory fallback that checkUserNewDataUpgrade may read.
                        homeData = response;
                        try {
                            // If writing the file throws, the same request is sent again from
                            // inside this reply handler.
                            JsonFileUtil.writeJsonFile(UserAccountUpdate.this, "home_internal", response + "");
                        } catch (Exception e) {
                            vollyGetHomeData();
                        }

                        // Only an OK reply reaches the parsing below; ERR shows its message array,
                        // and every other status or a parse error returns.
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JsonFileUtil.writeJsonFile(UserAccountUpdate.this, "home_internal", response + "");
                                array_data = response.getJSONArray("message");
                            } else {
                                if (status.equals("ERR")) {
                                    try {
                                        MerchantHelper helper = new MerchantHelper(UserAccountUpdate.this);
                                        JSONArray array_message = response.getJSONArray("message");
                                        helper.showErrorArray(array_message);
                                    } catch (Exception e) {

                                    }
                                }

                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        /** MASTER BALANCE **/
                        try {
                            // The first message entry holds the balance and account flags; each
                            // value read here must be present, or the whole block is skipped.
                            JSONObject json_schedule2 = array_data.getJSONObject(0);
                            String id_detail2 = json_schedule2.getString("master");
                            JSONObject report_detail2 = json_schedule2.getJSONObject("detail");
                            String rating = report_detail2.getString("saldo");
                            String level_status = report_detail2.getString("cust_level");

                            String level_desc = report_detail2.getString("desc_level");
                            String level_color = report_detail2.getString("color_level");
                            String merchantCustStatus = report_detail2.getString("status_review_ktp");
                            String custTypeDaftar = report_detail2.getString("status_tipe_daftar");
                            String cust_type_redaction = report_detail2.getString("is_sales");
                            String is_menu_sales = report_detail2.getString("menu_sales");
                            String is_app_platform = report_detail2.getString("app_platform");

                            /** SAVE DATA **/
                            try {
                                // The is_sales value is stored twice, encrypted as
                                // merchantCustStatusSales and plain as is_sales.
                                String salesStatus = MerchantHelper.encryptString(UserAccountUpdate.this, cust_type_redaction);
                                SharedPreferences.Editor editor = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
                                editor.putString("review_ktp", merchantCustStatus);
                                editor.putString("cust_type_daftar", custTypeDaftar);
                                editor.putString("merchantCustStatusSales", salesStatus);
                                editor.putString("is_sales", cust_type_redaction);
                                editor.putString("menu_sales", is_menu_sales);
                                editor.putString("app_platform", is_app_platform);
                                editor.commit();
                            } catch (Exception e) {

                            }
                            try {
                                // A missing balance, given as the text "null", is stored as "0".
                                if (rating == null || rating.equals("null")) {
                                    rating = "0";
                                }
                            } catch (Exception e) {
                                Log.d("MAIN", "balance");
                            }

                            try {
                                MerchantHelper.resetSessionData(UserAccountUpdate.this, "blc", rating);
                                rating = MerchantHelper.formatRupiah(rating);
                            } catch (Exception e) {

                            }
                        } catch (Exception e) {

                        }
                        /** MASTER BALANCE **/
                        /** MASTER SPLASHLASH **/
                        try {
                            // The second entry carries the splash image name. The dialog shows
                            // only while both firstStartBangga and isSwRefresh are true (both
                            // default to true), and showing it sets firstStartBangga to false, so
                            // it appears once.
                            JSONObject json_schedule4 = array_data.getJSONObject(1);
                            String id_detail4 = json_schedule4.getString("master");
                            JSONObject report_detail4 = json_schedule4.getJSONObject("detail");
                            String appVersionCode = report_detail4.getString("splash_image");

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            Boolean isFirst = preferences.getBoolean("firstStartBangga", true);
                            Boolean isSwRefresh = PreferenceManager.
                                    getDefaultSharedPreferences(getBaseContext()).
                                    getBoolean("isSwRefresh", true);
                            if (isFirst && isSwRefresh) {
                                AdsDialog cdd = new AdsDialog(UserAccountUpdate.this);
                                cdd.setAdData(UserAccountUpdate.this, "splash_name", appVersionCode);
                                cdd.show();
                                SharedPreferences.Editor e2 = preferences.edit();
                                e2.putBoolean("firstStartBangga", false);
                                e2.apply();
                            }
                        } catch (Exception e) {

                        }
                        /** MASTER SPLASHLASH **/
                        /** MASTER OTHER **/
                        try {
                            JSONObject json_schedule5 = array_data.getJSONObject(3);
                            String id_detail5 = json_schedule5.getString("master");
                            JSONObject report_detail5 = json_schedule5.getJSONObject("detail");
                        } catch (Exception e) {

                        }
                        /** MASTER OTHER **/
                    }
                },
                new Response.ErrorListener() {
                    // A failed home-data request is only logged; the upgrade flow continues with
                    // whatever file or homeData exists.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(logTag, "error nih " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return headers;
            }
        };
        a_request.setShouldCache(false);
        queue.add(a_request); // Add the request to the RequestQueue.
    }

    /**
     * Loads the customer's stored document data into the upgrade form: identity fields, NPWP,
     * citizenship, occupation and the four photo URLs. onCreate calls it for tipe 0. Each message
     * entry overwrites the fields, so with several entries the last one wins.
     */
    private void getCustDocumentData() {
        RequestQueue queue = getRequestQueue();
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
        postParam.put("custNoHp", MerchantHelper.getMerchantData(UserAccountUpdate.this, "nh"));
        postParam.put("custImei", MerchantHelper.getMerchantData(UserAccountUpdate.this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(UserAccountUpdate.this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(UserAccountUpdate.this, "pn"));
        // The endpoint path is joined to baseUrlAws and then passed through replaceBaseUrl, like
        // the other upgrade requests.
        String bseUrl = MerchantHelper.baseUrlAws + "/api/v1/victory/dokumen/customer";
        String postUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, bseUrl);
        final JsonObjectRequest a_request = new JsonObjectRequest(Request.Method.POST, postUrl, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray array_data = null;
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                array_data = response.getJSONArray("message");
                                // An empty message array leaves the form as the user left it.
                                if (array_data.length() == 0) {
                                    return;
                                }
                            } else {
                                if (status.equals("ERR")) {
                                    MerchantHelper helper = new MerchantHelper(UserAccountUpdate.this);
                                    JSONArray array_message = response.getJSONArray("message");
                                    helper.showErrorArray(array_message);
                                }

                                return;
                            }
                            for (int i = 0; i < array_data.length(); i++) {
                                try {
                                    JSONObject json_schedule = array_data.getJSONObject(i);
                                    String cust_name_data = json_schedule.getString("cust_name");
                                    String cust_no_ktp_data = json_schedule.getString("cust_no_ktp");
                                    String cust_birth_place_data = json_schedule.getString("cust_birth_place");
                                    String cust_birth_date_data = json_schedule.getString("cust_birth_date");
                                    String cust_jk_data = json_schedule.getString("cust_jk");
                                    String cust_address_data = json_schedule.getString("cust_address");
                                    String cust_no_npwp_data = json_schedule.getString("cust_no_npwp");
                                    String kewarganegaraan_data = json_schedule.getString("kewarganegaraan");
                                    String pekerjaan_data = json_schedule.getString("pekerjaan");
                                    String alamat_npwp_data = json_schedule.getString("alamat_npwp");
                                    String cust_foto_ktp = json_schedule.getString("cust_foto_ktp");
                                    String cust_foto_selfie = json_schedule.getString("cust_foto_selfie");
                                    String cust_foto_ttd = json_schedule.getString("cust_foto_ttd");
                                    String cust_foto_npwp = json_schedule.getString("cust_foto_npwp");

                                    // Each text value that is the literal "null" clears its field
                                    // instead of showing "null".
                                    if (cust_name_data != null && !cust_name_data.equals("null")) {
                                        inputNamaKtp.setText(cust_name_data);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_name_data " + cust_name_data);
                                    } else {
                                        inputNamaKtp.setText(null);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_name_data " + cust_name_data);
                                    }

                                    if (cust_no_ktp_data != null && !cust_no_ktp_data.equals("null")) {
                                        inputNikKtp.setText(cust_no_ktp_data);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_no_ktp_data " + cust_no_ktp_data);
                                    } else {
                                        inputNikKtp.setText(null);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_no_ktp_data " + cust_no_ktp_data);
                                    }

                                    if (cust_birth_place_data != null && !cust_birth_place_data.equals("null")) {
                                        birthPlaceInput.setText(cust_birth_place_data);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_birth_place_data " + cust_birth_place_data);
                                    } else {
                                        birthPlaceInput.setText(null);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_birth_place_data " + cust_birth_place_data);
                                    }

                                    if (cust_birth_date_data != null && !cust_birth_date_data.equals("null")) {
                                        birthDateInput.setText(cust_birth_date_data);
                                    } else {
                                        birthDateInput.setText(null);
                                    }

                                    // L and P become the picker texts and set gender2. Any other
                                    // value is shown as it is, and gender2 becomes "null", which
                                    // UpgradeAccountTask would then send.
                                    if (cust_jk_data != null && !cust_jk_data.equals("null")) {
                                        if (cust_jk_data.equals("L")) {
                                            genderInput.setText("Laki - Laki");
                                            gender2 = "L";
                                        } else if (cust_jk_data.equals("P")) {
                                            genderInput.setText("Perempuan");
                                            gender2 = "P";
                                        } else {
                                            genderInput.setText(cust_jk_data);
                                            gender2 = "null";
                                        }
                                    } else {
                                        genderInput.setText(null);
                                    }

                                    if (cust_address_data != null && !cust_address_data.equals("null")) {
                                        addressInput.setText(cust_address_data);
                                    } else {
                                        addressInput.setText(null);
                                    }

                                    if (cust_no_npwp_data != null && !cust_no_npwp_data.equals("null")) {
                                        inputNomorNpwp.setText(cust_no_npwp_data);
                                    } else {
                                        inputNomorNpwp.setText(null);
                                    }

                                    if (kewarganegaraan_data != null && !kewarganegaraan_data.equals("null")) {
                                        citizenshipInput.setText(kewarganegaraan_data);
                                    } else {
                                        citizenshipInput.setText(null);
                                    }

                                    if (pekerjaan_data != null && !pekerjaan_data.equals("null")) {
                                        inputPekerjaan.setText(pekerjaan_data);
                                    } else {
                                        inputPekerjaan.setText(null);
                                    }

                                    if (alamat_npwp_data != null && !alamat_npwp_data.equals("null")) {
                                        inputAlamatNpwp.setText(alamat_npwp_data);
                                    } else {
                                        inputAlamatNpwp.setText(null);
                                    }


                                    // The stored path is kept for the zoom dialog whenever it is
                                    // not "null", even when it is too short to load.
                                    if (cust_foto_ktp != null && !cust_foto_ktp.equals("null")) {
                                        ktpImagePath = cust_foto_ktp;
                                        ktpLabel.setVisibility(View.GONE);
                                        // Paths longer than 10 characters are loaded with Picasso
                                        // after replaceBaseUrl; a shorter one, e.g. "abc.jpg" (7
                                        // characters), shows the placeholder image.
                                        if (cust_foto_ktp.length() > 10) {
                                            try {
                                                ktpPhotoPath = cust_foto_ktp;
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_ktp)).into(ktpImage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            ktpPhotoPath = "null";
                                            ktpImage.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                    // The selfie path goes to lastSubmitValue, which the selfie
                                    // image's click handler reads for zooming.
                                    if (cust_foto_selfie != null && !cust_foto_selfie.equals("null")) {
                                        lastSubmitValue = cust_foto_selfie;
                                        profileKtpInfo.setVisibility(View.GONE);
                                        if (cust_foto_selfie.length() > 10) {
                                            try {
                                                selfiePhotoPath = cust_foto_selfie;
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_selfie)).into(photoView2);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            selfiePhotoPath = "null";
                                            photoView2.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                    // The signature path is kept in signatureImagePath for the
                                    // zoom dialog, with the same length rule.
                                    if (cust_foto_ttd != null && !cust_foto_ttd.equals("null")) {
                                        signatureImagePath = cust_foto_ttd;
                                        signatureLabel.setVisibility(View.GONE);
                                        if (cust_foto_ttd.length() > 10) {
                                            try {
                                                signaturePhotoPath = cust_foto_ttd;
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_ttd))
                                                        .into(photoView3);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            signaturePhotoPath = "null";
                                            photoView3.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                    // The NPWP photo follows the same rules, using npwpImagePath
                                    // and npwpImage.
                                    if (cust_foto_npwp != null && !cust_foto_npwp.equals("null")) {
                                        npwpImagePath = cust_foto_npwp;
                                        npwpLabel.setVisibility(View.GONE);
                                        if (cust_foto_npwp.length() > 10) {
                                            try {
                                                npwpPhotoPath = cust_foto_npwp;
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_npwp)).into(npwpImage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            npwpPhotoPath = "null";
                                            npwpImage.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ", error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return headers;
            }
        };
        a_request.setShouldCache(false);
        queue.add(a_request); // Add the request to the RequestQueue.
    }

    LinearLayout formLayout2;
    String fieldName;
    String fieldG4;
    String cropFlag;
    int cameraFrontCode;
    String cameraCode;
    String imeiNumber;

    String errorNamaToko = "input_nama tidak valid";

    String emptyValue = "KOSONG";
    /**
     * Permission request code used by requestLocation and matched in onRequestPermissionsResult;
     * it has the same value as REQ_SIGN_IN_LOGIN_VIA_PASSWORD, which travels through
     * onActivityResult instead.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 101;

    /**
     * Not read; requestLocation gates on locationAttempts and countDataMapsKlick instead when
     * writing a last-known location into locationInput (at least 3 attempts or 5 map clicks).
     */
    int mapClickCount;
    GoogleApiClient apiClient;

    TextInputLayout inputLayout2;

    String fieldN;

    /**
     * Reads the last known location when either location permission is granted and stores it as
     * latitude and longitude; otherwise it asks for fine location. It is called after the location
     * settings check succeeds and again after a permission grant.
     */
    private void requestLocation() {
        if ((ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            // The runtime request exists only from API 23; on older versions nothing is asked and
            // no location is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
        } else {
                // The listener is tied to this activity, so it is not called after the activity
                // stops.
                locationClientHelper.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // getLastLocation can succeed with a null result when the device has no
                        // recent fix; that case only logs.
                        if (task.isSuccessful() && task.getResult() != null) {
                            currentLocation = task.getResult();
                            latitude = String.valueOf(currentLocation.getLatitude());
                            longitude = String.valueOf(currentLocation.getLongitude());

                            // Fill the field only after enough attempts or map clicks
                            if (locationAttempts >= 3 ){
                                Log.d("LOKASI", "GET DATA Last Know Good Location " + latitude + "," + longitude);
                                locationInput.setText(latitude + "," + longitude);
                            } else if ( countDataMapsKlick >= 5 ) {
                                Log.d("LOKASI", "countDataMapsKlick " + countDataMapsKlick);
                                Log.d("LOKASI", "countDataMapsKlick GET DATA Last Know Good Location " + latitude + "," + longitude);
                                locationInput.setText(latitude + "," + longitude);
                            }

                            Log.d("LOKASI", "Last Know Good Location " + latitude + "," + longitude);

                            // The coordinates are also written to the RegistrationData
                            // preferences, with a synchronous commit.
                            SharedPreferences sp = getSharedPreferences("RegistrationData", MODE_PRIVATE);
                            SharedPreferences.Editor sharedPrefEdit = sp.edit();
                            sharedPrefEdit.putString("latitude", latitude);
                            sharedPrefEdit.putString("longitude", longitude);
                            sharedPrefEdit.commit();
                        } else {
                            Log.e(logTag, "no location detected");
                            Log.w(logTag, "getLastLocation:exception", task.getException());
                            Log.d("LOKASI", "0,0");
                        }
                    }
                });
            }
        }

    /**
     * Closing can fail when no dialog has been shown yet and progressDialog is still null; the
     * exception is swallowed, so callers may call this on every path.
     */
    private void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) { }
    }

    /**
     * Shows a photo hint dialog and, on OK, opens TPKamera for the given request code. The
     * arguments are the request code, the dialog title, the hint text and the photo type, which is
     * sent as sName. The photo file returns to onActivityResult under the same request code.
     */
    private void showConfirmDialog(final int codeRequest, String messageInfo, String messageTitle3, final String messageTitle) {
        // cameraFrontCode is not assigned in this class, so it keeps the value 0. The upload
        // buttons pass 1013 to 1016, so every shown call sends "FALSE" for both sFrontBack and
        // sCrop.
        if (codeRequest == cameraFrontCode) {
            fieldG4 = "TRUE";
        } else {
            fieldG4 = "FALSE";
        }

        if (codeRequest == cameraFrontCode) {
            cropFlag = "TRUE";
        } else {
            cropFlag = "FALSE";
        }

        // The request code also goes to TPKamera as the sCode string, e.g. "1013".
        final String messageCode = String.valueOf(codeRequest);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.reg_info, null);
        builder.setView(v);
        builder.setCancelable(true);
        builder.setTitle(messageInfo);

        TextView messageInfoID = (TextView) v.findViewById(R.id.textView16);
        messageInfoID.setText(messageTitle3);

        // fieldG4 and cropFlag are fields read when OK is pressed; they keep the values set by the
        // latest call of this method.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Log.d("KAMERA5", "sFrontBack" + " " + fieldG4);
                Intent intent = new Intent(UserAccountUpdate.this, TPKamera.class);
                intent.putExtra("sCode", messageCode);
                intent.putExtra("sName", messageTitle);
                intent.putExtra("sFrontBack", fieldG4);
                intent.putExtra("sCrop", cropFlag);
                startActivityForResult(intent, codeRequest);

            }
        });

        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Requests account deletion with the password typed in the confirmation dialog plus device
     * details. On OK the session value msst is reset to "null", this activity finishes and the
     * login screen opens. ERR shows the server message, and any other status shows a failure
     * toast.
     */
    private void submitUpdate(final String passwordC) {

        showProgressBar2();
        RequestQueue requestQueue = getRequestQueue();

        final Map<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHP", MerchantHelper.getMerchantData(this, "nh"));
        params.put("typeApps", "ANDROID");
        params.put("password", passwordC);
        params.put("custLat", latitude);
        params.put("custLong", longitude);
        params.put("infoHp", Build.MANUFACTURER + "|" + Build.MODEL);
        params.put("androidVersion", Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
        params.put("appVersion", "3.0.250219.0");
        params.put("regId", regId2);
        params.put("regIdReq", regId2);

        Request<JSONObject> simpleRequestUpdate = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.deleteAccountUrl),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            if (status.equals("OK")) {
                                dismissProgressDialog();

                                String message = response.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                // Resetting msst to "null" happens before the login screen starts.
                                MerchantHelper.resetSessionData(UserAccountUpdate.this, "msst", "null");

                                // finish is called before startActivity; the login screen still
                                // starts because the activity is only marked to finish.
                                Intent startActivity = new Intent(UserAccountUpdate.this, LoginActivity.class);
                                finish();
                                startActivity(startActivity);
                            } else if (status.equals("ERR")) {
                                dismissProgressDialog();

                                String message = response.getString("message");
                                AlertDialog errDialog = new AlertDialog.Builder(UserAccountUpdate.this).create();
                                errDialog.setTitle("Info");
                                errDialog.setMessage(message);
                                errDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                errDialog.show();
                            } else {
                                dismissProgressDialog();

                                Toast.makeText(getApplicationContext(), "Proses Gagal", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();

                // As in updateEmail, only a timeout or a no-connection error gives feedback beyond
                // closing the progress dialog.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(UserAccountUpdate.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(UserAccountUpdate.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } ) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> tokenId = new HashMap<String, String>();

                tokenId.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));

                return tokenId;
            }
        };

        //Disable Request Caching
        simpleRequestUpdate.setShouldCache(false);
        requestQueue.add(simpleRequestUpdate);

    }

    /**
     * Builds the location API client with this activity as its connection callbacks and connects
     * it. A successful connection reaches onConnected, which runs requestLocationUpdates. onStop
     * disconnects the client.
     */
    private void connectGoogleApi () {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Writes the identity data that UpgradeAccountTask saved in MerchantUpgrade into the local
     * table after the server reports the upgrade as processed. It then shows the server text in a
     * dialog that cannot be cancelled.
     */
    private void prosesUpdateLocal(String messageTitle) {

        Log.d("UPGRADE_ACCOUNT", "prosesUpdateLocal ");

        // cust_type_daftar is set to the text "null" in MerchantInfo, the same store that
        // vollyGetHomeData writes it to from the home data.
        try {
            Log.d("UPGRADE_ACCOUNT", "prosesUpdateLocal update null cust_type_daftar");

            SharedPreferences sharedPref  =  getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor MerchantInfoPref = sharedPref.edit();
            MerchantInfoPref.putString("cust_type_daftar","null");
            MerchantInfoPref.commit();
        } catch (Exception e) {
            Log.d("UPGRADE_ACCOUNT", "Exception " + e.toString());
        }

        // Each missing key falls back to "0000", which would then be stored like any other value.
        SharedPreferences sharedPref2  =  getSharedPreferences("MerchantUpgrade", Context.MODE_PRIVATE);
        String s_nomor_id = sharedPref2.getString("no_req_id", "0000");
        String s_ktp = sharedPref2.getString("nomor_ktp", "0000");
        String s_cust_birth_place = sharedPref2.getString("tempatLahirKTP", "0000");
        String s_cust_birth_date = sharedPref2.getString("tanggalLahirKTP", "0000");
        String s_cust_gender = sharedPref2.getString("jenisKelamin", "0000");
        String s_no_alamat = sharedPref2.getString("alamatKTP", "0000");

        String s_new_no_alamat = MerchantHelper.encryptString(UserAccountUpdate.this, s_no_alamat);
        String data_update_s_no_alamat = s_no_alamat;
        Log.d("DATAUPDATESQL", "data_update_s_alamat" + " " + data_update_s_no_alamat + " s_new_alamat " + s_new_no_alamat);
        // Address, birth place, birth date and gender are each encrypted and written; only the
        // address also goes to a preference (merchantAddres). Each saveData call reloads the
        // forms.
        saveData(s_new_no_alamat, "alamat", "merchantAddres");

        String s_new_cust_birth_place = MerchantHelper.encryptString(UserAccountUpdate.this, s_cust_birth_place);
        String data_update_s_cust_birth_place = s_cust_birth_place;
        Log.d("DATAUPDATESQL", "data_update_s_cust_birth_place" + " " + data_update_s_cust_birth_place + " s_new_cust_birth_place " + s_new_cust_birth_place);
        saveData(s_new_cust_birth_place, "cust_birth_place", "KOSONG");

        String s_new_cust_birth_date = MerchantHelper.encryptString(UserAccountUpdate.this, s_cust_birth_date);
        String data_update_s_cust_birth_date = s_cust_birth_date;
        Log.d("DATAUPDATESQL", "data_update_s_cust_birth_date" + " " + data_update_s_cust_birth_date + " s_new_cust_birth_date " + s_new_cust_birth_date);
        saveData(s_new_cust_birth_date, "cust_birth_date", "KOSONG");

        String s_new_cust_gender = MerchantHelper.encryptString(UserAccountUpdate.this, s_cust_gender);
        String data_update_s_cust_gender = s_cust_gender;
        Log.d("DATAUPDATESQL", "data_update_s_cust_gender" + " " + data_update_s_cust_gender + " s_new_cust_gender " + s_new_cust_gender);
        saveData(s_new_cust_gender, "cust_gender", "KOSONG");

        try {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("Pengajuan Upgrade");
            dialog.setMessage(messageTitle);
            // With cancel disabled, the only way out is OK, which finishes the activity for a new
            // upgrade (requestData "0") and only closes the dialog for an update.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if ( requestData.equals("0") ) {
                                finish();
                            }

                            dialog.dismiss();

                        }
                    });

            dialog.show();

        } catch ( Exception e ) {
            Log.d("DIALOG", "NULL Data");
        }


    }

    private void requestLocationPermission() {
        // The permissions are asked in the order coarse, then fine, so in the result for request
        // code 1 index 0 is coarse and index 1 is fine.
        ActivityCompat.requestPermissions(this, new String[]{

                Manifest.permission.ACCESS_COARSE_LOCATION,

                Manifest.permission.ACCESS_FINE_LOCATION

        }, 1);

    }

    /**
     * Dispatches on accountType "1" to "4". Any other type, or an unrecognised SSOURCE for type
     * "2", returns without calling loadUserData.
     */
    private void saveLocal(String SSOURCE, String tipe) {
        Log.d("SAVEDATA", "saveLocal" + " " + SSOURCE + " " + accountType);

        // Type 1 is the profile form. It stores the copies taken by checkInputData, each
        // encrypted: name unless tipe is nama_pengguna, then address, birth place, birth date,
        // gender, KTP number, NPWP number and NPWP address.
        if ( accountType.equals("1") ) {

            Log.d("GETDATA", "GET DATA merchantCustTypeDaftar 1" + " = " + errorMessage);

            if ( tipe.equals("nama_pengguna") ){
                Log.d("GETDATA", "GET DATA nama pengguna tidak di update" + " " + "tipe_data " + tipe);
            } else {

                String s_new_nama = MerchantHelper.encryptString(UserAccountUpdate.this, customerName2);
                String data_update_nama = customerName2;
                Log.d("DATAUPDATESQL", "data_update_s_nama" + " " + data_update_nama + " s_new_nama " + s_new_nama);
                saveData(s_new_nama, "nama", "merchantName");
            }

            String s_new_alamat = MerchantHelper.encryptString(UserAccountUpdate.this, address2);
            String data_update_alamat = address2;
            Log.d("DATAUPDATESQL", "data_update_s_alamat" + " " + data_update_alamat + " s_new_alamat " + s_new_alamat);
            saveData(s_new_alamat, "alamat", "merchantAddres");

            String s_new_cust_birth_place = MerchantHelper.encryptString(UserAccountUpdate.this, birthPlace);
            String data_update_s_cust_birth_place = birthPlace;
            Log.d("DATAUPDATESQL", "data_update_s_cust_birth_place" + " " + data_update_s_cust_birth_place + " s_new_cust_birth_place " + s_new_cust_birth_place);
            saveData(s_new_cust_birth_place, "cust_birth_place", "KOSONG");

            String s_new_cust_birth_date = MerchantHelper.encryptString(UserAccountUpdate.this, birthDateNew);
            String data_update_s_cust_birth_date = birthDateNew;
            Log.d("DATAUPDATESQL", "data_update_s_cust_birth_date" + " " + data_update_s_cust_birth_date + " s_new_cust_birth_date " + s_new_cust_birth_date);
            saveData(s_new_cust_birth_date, "cust_birth_date", "KOSONG");

            String s_new_cust_gender = MerchantHelper.encryptString(UserAccountUpdate.this, gender3);
            String data_update_s_cust_gender = gender3;
            Log.d("DATAUPDATESQL", "data_update_s_cust_gender" + " " + data_update_s_cust_gender + " s_new_cust_gender " + s_new_cust_gender);
            saveData(s_new_cust_gender, "cust_gender", "KOSONG");

            // The NIK and NPWP values go to the table only, as their preference key is KOSONG.
            String s_new_cust_no_ktp = MerchantHelper.encryptString(UserAccountUpdate.this, ktpNo);
            String s_data_update_cust_no_ktp = ktpNo;
            Log.d("DATAUPDATESQL", "data_update_s_cust_no_ktp" + " " + s_data_update_cust_no_ktp + " s_new_cust_no_ktp " + s_new_cust_no_ktp);
            saveData(s_new_cust_no_ktp, "cust_no_ktp", "KOSONG");

            String s_new_cust_no_npwp = MerchantHelper.encryptString(UserAccountUpdate.this, npwpNo);
            String s_data_update_cust_no_npwp = npwpNo;
            Log.d("DATAUPDATESQL", "data_update_s_cust_no_npwp" + " " + s_data_update_cust_no_npwp + " s_new_cust_no_npwp " + s_new_cust_no_npwp);
            saveData(s_new_cust_no_npwp, "cust_no_npwp", "KOSONG");

            String s_new_cust_no_npwp_address = MerchantHelper.encryptString(UserAccountUpdate.this, npwpAddress2);
            String s_data_update_cust_no_npwp_address = npwpAddress2;
            Log.d("DATAUPDATESQL", "data_update_s_cust_no_alamat_npwp" + " " + s_data_update_cust_no_npwp_address + " s_new_cust_no_alamat_npwp " + s_new_cust_no_npwp_address);
            saveData(s_new_cust_no_npwp_address, "cust_no_alamat_npwp", "KOSONG");

            Log.d("GETDATA", "GET DATA merchantCustTypeDaftar 2" + " = " + errorMessage);
            // Update Type Daftar
            String s_type_daftar = MerchantHelper.encryptString(UserAccountUpdate.this, errorMessage);
            Log.d("DATAUPDATESQL", "type_daftar_new" + " " + errorMessage + " s_type_daftar " + s_type_daftar);

            Log.d("GETDATA", "GET DATA merchantCustTypeDaftar 3" + " = " + errorMessage + " " + s_type_daftar);
            saveData(s_type_daftar, "KOSONG", "merchantCustTypeDaftar");

            // showData only chooses which log line is written here.
            if ( showData ) {
                Log.d("SHOWDATA", "TIDAK PERLU SHOW DATA");
            } else {
                Log.d("SHOWDATA", "SHOW DATA");
            }

        } else if ( accountType.equals("2") ) {
            // Type 2 is the shop form, and SSOURCE picks which part is stored: gps, pos or shp;
            // any other source returns without reloading the forms.
            if (SSOURCE.equals("gps")) { // Data lokasi GPS

                // custLatitude and custLongitude are overwritten with the encrypted text, which is
                // then stored under merchantCustLatitude and merchantCustLongitude and again under
                // cust_lat and cust_long.
                custLatitude = MerchantHelper.encryptString(UserAccountUpdate.this, latitude);
                saveData(custLatitude, "KOSONG", "merchantCustLatitude");

                custLongitude = MerchantHelper.encryptString(UserAccountUpdate.this, longitude);
                saveData(custLongitude, "KOSONG", "merchantCustLongitude");

                saveData(custLatitude, "KOSONG", "cust_lat");
                saveData(custLongitude, "KOSONG", "cust_long");

            } else if (SSOURCE.equals("pos")) { // Data Postal Code

                // emptyValue is the postal code picked in RegistrationPostalCode.
                postalCode = MerchantHelper.encryptString(UserAccountUpdate.this, emptyValue);
                saveData(postalCode, "cust_postal_code", "KOSONG");

            } else if (SSOURCE.equals("shp")) { // Data Toko

                // The in-memory shop name and address are updated from the values just sent,
                // before the encrypted copies are stored.
                shopRegion = shopName2;
                emailValue = addressToko;

                // tipe nama_toko comes from ShopUpdateTask when the server message is exactly
                // "SUKSES UPDATE DATA PROFIL"; the name is then left unchanged and only the
                // address is stored.
                if (tipe.equals("nama_toko")) {
                    Log.d("GETDATA", "GET DATA nama toko tidak di update" + " " + "tipe_data " + tipe);
                } else {

                    String s_new_nama_toko = MerchantHelper.encryptString(UserAccountUpdate.this, shopName);
                    saveData(s_new_nama_toko, "nama_toko", "merchantShopName");
                }

                String s_new_no_alamat = MerchantHelper.encryptString(UserAccountUpdate.this, shopAddress);
                saveData(s_new_no_alamat, "alamat_toko", "merchantShopAddress");

            } else {
                return;
            }

        } else if  ( accountType.equals("3") ) { // Data Password
            // Type 3 is the password form: the in-memory password becomes the new one at once, so
            // a second change compares against it, and the encrypted copy goes to the table only.
            password = passwordValue;

            String s_new_merchantShopAddress = MerchantHelper.encryptString(UserAccountUpdate.this, passwordValue);
            saveData(s_new_merchantShopAddress, "password", "KOSONG");

        } else if  ( accountType.equals("4") ) { // Data PIN
            // Type 4 is the PIN form: pin is updated in memory and stored encrypted in both the
            // table row pin and the merchantPin preference.
            pin = pinInput;

            String s_pin = MerchantHelper.encryptString(UserAccountUpdate.this, pinInput);
            saveData(s_pin, "pin", "merchantPin");

        } else {
            // Any other account type stores nothing and skips the reload.
            return;
        }

        // A final reload shows the stored values after all saveData calls of this pass.
        loadUserData();

    }

    /**
     * Opens a date picker starting at today and writes the picked date to the profile form as
     * dd/MM/yyyy. That is the 10-character layout with slashes at positions 2 and 5 that
     * checkUserNewData expects.
     */
    private void showDateDialog2() {

        Log.d("UPDATEUSER", "showDateDialog()");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Initialize a calendar with today's date and time
        Calendar cal = Calendar.getInstance();

        DatePickerDialog _date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Write the picked date into the field
                Calendar cal2 = Calendar.getInstance();
                // DatePicker and Calendar both count months from zero, so the month is passed
                // through unchanged: picking 7 August 1985 gives month 7 and the text
                // "07/08/1985".
                cal2.set(year, month, day);
                birthDateInput2.setText(sdf.format(cal2.getTime()));


            }
            // Set its default values to today's date (system date)
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        /**
         * Displays the DatePickerDialog
         */
        _date.show();
    }

    /**
     * Same picker for the upgrade form; the date goes to birthDateInput, which checkUpgradeData
     * reads as birthDateKtp.
     */
    private void showDateDialogUpgrade2() {

        Log.d("UPDATEUSER", "showDateDialogUpgrade()");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Initialize a calendar with today's date and time
        Calendar cal = Calendar.getInstance();

        DatePickerDialog _date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Write the picked date into the field
                Calendar cal2 = Calendar.getInstance();
                cal2.set(year, month, day);
                birthDateInput.setText(sdf.format(cal2.getTime()));


            }
            // Set its default values to today's date (system date)
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        /**
         * Displays the DatePickerDialog
         */
        _date.show();
    }

    String accountStatus;

    TextInputLayout passwordLayout, citizenshipLayout;
    EditText citizenshipField;
    String keyNamaToko  = "input_nama" ;
    String nameInputKeyY0  = "input_nama" ;
    String nameInvalidMessageZ0  = "input_nama tidak valid" ;
    String nameInvalidMessage  = "input_nama tidak valid" ;
    String tokenY0 = "KOSONG" ;
    File npwpImage2;
    String LOG_TAG;

    /**
     * Gender picker for the profile form. It writes the text that validateBirthDateAndGender
     * compares with the NIK gender and sets genderCode, which that check does not read.
     */
    private void showJkDialog2() {
        Log.d("UPDATEUSER", "showJkDialog()");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Jenis Kelamin");
        builder.setItems(new CharSequence[]{"Laki - Laki", "Perempuan"},
                (dialog, which) -> {
                    switch (which) {
                        case 0: // Laki - Laki selected
                            genderField.setText("Laki - Laki");
                            genderCode = "L";
                            break;
                        case 1: // Perempuan selected
                            genderField.setText("Perempuan");
                            genderCode = "P";
                            break;
                    }
                });
        AlertDialog dialogan = builder.create();
        dialogan.show();
    }

    /**
     * Gender picker for the upgrade form; gender2 is what UpgradeAccountTask sends as jenisKelamin
     * and stores in MerchantUpgrade.
     */
    private void showJkDialogUpgrade2() {
        Log.d("UPDATEUSER", "showJkDialogUpgrade()");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Jenis Kelamin");
        builder.setItems(new CharSequence[]{"Laki - Laki", "Perempuan"},
                (dialog, which) -> {
                    switch (which) {
                        case 0: // Laki - Laki selected
                            genderInput.setText("Laki - Laki");
                            gender2 = "L";
                            break;
                        case 1: // Perempuan selected
                            genderInput.setText("Perempuan");
                            gender2 = "P";
                            break;
                    }
                });
        AlertDialog dialogan = builder.create();
        dialogan.show();
    }

    /**
     * Citizenship picker; checkUpgradeData reads the text from citizenshipInput, while citizenship
     * keeps the same value.
     */
    private void showNegaraDialogUpgrade2() {
        Log.d("UPDATEUSER", "showNegaraDialogUpgrade()");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Kewarganegaraan");
        builder.setItems(new CharSequence[]{"WNI", "WNA"},
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            citizenshipInput.setText("WNI");
                            citizenship = "WNI";
                            break;
                        case 1:
                            citizenshipInput.setText("WNA");
                            citizenship = "WNA";
                            break;
                    }
                });
        AlertDialog dialogan = builder.create();
        dialogan.show();
    }

    /**
     * Handles every child-screen result with one independent if per request code: place picker
     * 1123, postal code 1199, map 9002, OTP 9012 and 9011, document photos 1013 to 1016, and
     * Google sign-in 103, 102 and 101. The codes are all different, so at most one block acts on a
     * result.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            Log.d("CXRESULT", " requestCode "+ requestCode + " resultCode "+ resultCode +" null != data ");
        }else{
            Log.d("CXRESULT", " requestCode "+ requestCode + " resultCode "+ resultCode +" null == data ");
        }

        // The place picker result fills the location field from the s_data_alamat extra and
        // replaces latitude, longitude and currentLatLng with the picked place.
        if (requestCode == 1123) {
            if (resultCode == RESULT_OK) {
                String s_data_alamat ;

                s_data_alamat                = data.getStringExtra("s_data_alamat");

                Place place = PlacePicker.getPlace(data, this);

                Log.d("PLACE", "TOKO : " + String.format("Place: %s \nAlamat: %s \nLatlng %s \n", place.getName(), place.getAddress(),(place.getLatLng().latitude +" "+ place.getLatLng().longitude)));
                locationInput.setText(s_data_alamat);

                latitude = String.valueOf(place.getLatLng().latitude);
                longitude = String.valueOf(place.getLatLng().longitude);
                locationInput.setVisibility(View.VISIBLE);
                currentLatLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);

            }
        }

        if (requestCode == 1199) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                // The result is split on "|" and exactly five tokens are read in order: province,
                // city, district, village, then the postal code. StringTokenizer skips empty
                // tokens, so "a||b" yields only two. Fewer than five makes nextToken throw
                // NoSuchElementException; extra tokens are ignored.
                StringTokenizer st = new StringTokenizer(result,"|");
                provinceId = st.nextToken();
                cityId = st.nextToken();
                districtId = st.nextToken();
                villageId = st.nextToken();
                emptyValue = st.nextToken();

                // The picked postal code is shown first, and then checked for the text "null"
                // below.
                postalCodeField.setText(emptyValue);
                // The picker can send the text "null" as the postal code; in that case the stored
                // "cust_postal_code" value is shown, and saved, instead.
                if( postalCodeField.getText().toString().equals("null")) {
                    postalCode = MerchantHelper.getDatabaseString(this, "cust_postal_code");
                    postalCodeField.setText(postalCode);
                    emptyValue = postalCode;
                }
                // postalCodeId ends up as the shown code, so updateDataKodePosCheck2 sees a
                // non-KOSONG value once this result has arrived.
                postalCodeId = emptyValue;

            }
        }

        if (requestCode == REQUEST_CODE_PLACE_PICKER) {
            // ActivityMaps finishes with the request code as its result code.
            if (resultCode == REQUEST_CODE_PLACE_PICKER) {
                String s_data_kode_pos,s_data_latitude,s_data_longitude,s_data_alamat ;

                s_data_alamat                = data.getStringExtra("s_data_alamat");
                s_data_kode_pos              = data.getStringExtra("s_data_kode_pos");
                // String.valueOf turns a missing coordinate extra into the text "null", which is
                // then stored in latitude or longitude.
                s_data_latitude              = String.valueOf(data.getStringExtra("s_data_latitude"));
                s_data_longitude             = String.valueOf(data.getStringExtra("s_data_longitude"));

                Log.d("POSTALCODE", " INT_TPMAPS_TOKO s_data_latitude " + s_data_latitude );
                Log.d("POSTALCODE", " INT_TPMAPS_TOKO s_data_longitude " + s_data_longitude );
                Log.d("POSTALCODE", " INT_TPMAPS_TOKO txt_input_alamat_toko " );

                Log.d("POSTALCODE", " INT_TPMAPS_TOKO keyLat " + latitude + " keyLng "+ longitude);

                // The map result replaces both coordinates, so later shop and location requests
                // send the spot chosen on the map.
                latitude    = s_data_latitude;
                longitude   = s_data_longitude;

                locationInput.setText(s_data_alamat);
                addressLayout.setHelperText(null);
                addressLayout.setErrorEnabled(false);
                // The location field's error is cleared, and currentLatLng is parsed from the new
                // text.
                currentLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                locationInput.setVisibility(View.VISIBLE);

            }
        }

        if (requestCode == 9012) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                String pesan = data.getStringExtra("message");
                Log.d("RESULTDATA", "DATA " + result);
                // otp_code is set before upgradeAccount runs, which sends it as otpReq. Any exception
                // from upgradeAccount is swallowed, so the thank-you dialog still appears.
                otp_code = result;
                try {
                    upgradeAccount();
                }catch (Exception e){

                }
                // The thank-you dialog shows while upgradeAccount's request is still pending.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Upgrade Akun " + "\n");
                alertDialog.setMessage("Terima Kasih telah melakukan Upgrade/Update akun " + "\n Pesan ini akan tertutup automatis");
                alertDialog.setCancelable(true);
                alertDialog.show();

                // After 4500 ms the timer closes the dialog and finishes the activity, whether or
                // not the upgrade reply has arrived.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        alertDialog.dismiss();
                        timer.cancel(); //this will cancel the timer of the system
                        finish();
                    }
                }, 4500);
            }

        }

        // The OTP from the result extra is kept in ktpOtp and sent at once by sendKtpOtpUpdate.
        if (requestCode == 9011) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                Log.d("RESULTDATA", "DATA " + result);
                ktpOtp = result;
                sendKtpOtpUpdate();
            }
        }

        // The resultCode is not checked for the photo codes: any returned Intent with a file extra
        // replaces the stored photo, and a null Intent leaves it as it was.
        if (requestCode == 1013) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    // fileKtp is what checkUpgradeData and UpgradeAccountTask test and send; the
                    // preview is drawn round with CircleTransform.
                    fileKtp    = new File(file);

                    Picasso.get()
                            .load(fileKtp)
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.ic_shortcut_image)
                            .into(ktpImage);
                }else{
                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }
            }catch (Exception e){
                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());
            }
        }

        // The selfie file goes to fileSelfieKtp and its preview to photoView2.
        if (requestCode == 1014) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    fileSelfieKtp    = new File(file);

                    Picasso.get()
                            .load(fileSelfieKtp)
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.ic_shortcut_image)
                            .into(photoView2);
                }else{
                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }

            }catch (Exception e){
                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());
            }
        }

        // The signature file goes to cameraPhotoFile, the field the upgrade checks test for the
        // signature.
        if (requestCode == 1015) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    cameraPhotoFile    = new File(file);

                    Picasso.get()
                            .load(cameraPhotoFile)
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.ic_shortcut_image)
                            .into(photoView3);
                }else{
                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }
            }catch (Exception e){
                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());
            }
        }

        // The NPWP photo goes to npwpImage2, which UpgradeAccountTask attaches when present; no
        // check requires it.
        if (requestCode == 1016) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    npwpImage2    = new File(file);

                    Picasso.get()
                            .load(npwpImage2)
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.ic_shortcut_image)
                            .into(npwpImage);
                }else{

                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }
            }catch (Exception e){

                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());

            }
        }
        // Request 103 comes from the email field's click handler. The Google account's email fills
        // the field and its ID token is kept; nothing is sent until the save button is pressed.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);
                    googleToken = account.getIdToken();
                    googleEmail = account.getEmail();
                    emailField.setText(googleEmail);
                } catch (ApiException e) {
                    Log.w(logTag3, "signInResult:failed code=" + e.getStatusCode());
                }
            }
        }
        // A successful sign-in for the PIN change sends the update at once; a failed or cancelled
        // sign-in leaves the form as it is.
        if (requestCode == REQ_SIGN_IN_LOGIN_VIA_PIN) {
            if (resultCode == RESULT_OK) {
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);
                    googleToken = account.getIdToken();
                    googleEmail = account.getEmail();
                    updatePin();
                } catch (ApiException e) {
                    Log.w(logTag3, "signInResult:failed code=" + e.getStatusCode());

                }
            }
        }
        // The password change follows the same pattern and calls updatePassword.
        if (requestCode == REQ_SIGN_IN_LOGIN_VIA_PASSWORD){
            if (resultCode == RESULT_OK) {
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);
                    googleToken = account.getIdToken();
                    googleEmail = account.getEmail();
                    Log.d(logTag3, "idToken 2 " + googleEmail );
                    updatePassword();
                } catch (ApiException e) {
                    Log.w(logTag3, "signInResult:failed code=" + e.getStatusCode());

                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        //Location Update whenever Google Api Client Connects Successfully
        requestLocationUpdates();
    }

    /**
     * Shows a toast on any failure. A failure that has a resolution starts it with request code
     * 90000; otherwise only the error code is logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Current Location", "Location services connection failed with code " + connectionResult.getErrorCode());
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    String tipe_input_nama = "input_nama";
    String m_input_nama = "input_nama";
    String m_input_nama_invalid = "input_nama tidak valid";
    String m_input_nomor_npwp = "input_nomor_npwp";
    String m_input_alamat_npwp_invalid = "input_alamat_npwp tidak valid";
    String m_input_account_no = "input_nama";
    String m_input_account_no_invalid = "input_nama tidak valid";
    String m_input_bank_code = "input_nama";
    String m_input_bank_code_invalid = "input_nama tidak valid";
    TextInputLayout inputLayout;
    TextInputLayout emailPinInputLayout;
    TextInputLayout upgradeBirthPlaceInputLayout, upgradeGenderInputLayout, upgradeNpwpInputLayout;
    TextView profileKtpPhotoLabel;
    Button uploadProfileKtpButton;
    ImageView birthDateButton, genderButton, upgradeBirthDateButton;
    private GoogleSignInClient mgoogleSignInClient;
    String s_tipe, s_title, deskripsi, req_data, PostalCode, S_PIN, data_pin, LOG, phone_convert, auth_token, ktp_upload_path, selfie_upload_path, signature_upload_path, npwp_upload_path, image_ktp_path, last_submit, image_ttd_path, image_npwp_path, push_token;
    /**
     * Only REQUEST_CODE_PLACE_PICKER gets a value in this declaration; countDataMapsKlick and the
     * other codes start at 0. countDataMapsKlick is raised by the map clicks.
     */
    int countDataMapsKlick, REQUEST_CODE_FOTO_MAKAN, REQUEST_CODE_FRONT, REQUEST_CODE_SIGNATURE, REQUEST_CODE_NPWP,
            REQUEST_CODE_PLACE_PICKER = 9002;
    /**
     * pendingCheck gates the one-time upgrade status check in onCreate.
     */
    Boolean pendingCheck;
    private LatLng mLatLng;
    /**
     * Fused location client used by requestLocation; onCreate assigns it after loadUserData has
     * already run once.
     */
    private FusedLocationProviderClient locationClientHelper;
    Location mLocationClient;

    /**
     * Builds the screen in a fixed order: layout, maintenance check, intent extras, database and
     * helper, push id, view lookups, a first loadUserData, listeners, form visibility by tipe,
     * Google clients, location client, then more listeners. loadUserData must come after the views
     * are found, because it writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_account_update_main);

        new MaintenanceChecker(UserAccountUpdate.this).checkMaintenance();

        // tipe selects the form and is copied into accountType, which saveLocal uses to choose
        // what to store.
        s_tipe = getIntent().getStringExtra("tipe");
        accountType = s_tipe;
        s_title = getIntent().getStringExtra("title");

        // getStringExtra returns null when an extra is absent, so description and req_data can
        // arrive as null.
        try{
            deskripsi = getIntent().getStringExtra("description");
            req_data = getIntent().getStringExtra("req_data");
        }catch (Exception e){
            req_data = "0";
            deskripsi = "-";
        }
        // requestData is read by upgradeAccount, UpgradeAccountTask and prosesUpdateLocal to
        // choose between a new upgrade ("0") and an update.
        requestData = req_data;
        Log.d("UAU",  "req_data from intent " + req_data);

        // The database handle opened here is used directly by updateKtp and reused by saveData
        // while it stays open.
        apiResponseHandler = new DatabaseHelper(UserAccountUpdate.this);
        actionHelper = new DataSyncHelper(UserAccountUpdate.this);
        actionHelper.open();
        database = apiResponseHandler.getReadableDatabase();

        helper = new MerchantHelper(UserAccountUpdate.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(s_title);
        setSupportActionBar(toolbar);

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        OneSignal.initWithContext(this);

        OneSignal.setAppId(push_token);


        auth_token = MerchantHelper.getMerchantData(this, "idm");
        auth_token = auth_token+"-"+ UUID.randomUUID().toString();
        // The push device id is kept in regId2 for the email, upgrade and delete requests, because
        // checkUserNewDataUpgrade later replaces regId with a random UUID.
        regId = OneSignal.getDeviceState().getUserId();
        regId2 = regId;
        Log.d("REGID", "UPDATE ID player_id useraccount update player_id "+ regId);

        // Form containers: form_pengguna_upgrade is the upgrade form, form_pengguna the profile,
        // form_toko the shop, form_kata_sandi the password, form_pin the PIN, form_email the
        // email, form_nohp the phone and form_delete_account the deletion form.
        layoutUpgrade = (LinearLayout) findViewById(R.id.form_pengguna_upgrade);
        container = (LinearLayout) findViewById(R.id.form_pengguna);
        formLayout = (LinearLayout) findViewById(R.id.form_toko);
        buttonLayout = (LinearLayout) findViewById(R.id.form_kata_sandi);
        pinForm = (LinearLayout) findViewById(R.id.form_pin);
        emailForm = (LinearLayout) findViewById(R.id.form_email);
        phoneForm = (LinearLayout) findViewById(R.id.form_nohp);
        deleteAccountForm = (LinearLayout) findViewById(R.id.form_delete_account);


        nameField = (EditText) findViewById(R.id.txt_input_nama);
        nameLayout = (TextInputLayout) findViewById(R.id.input_nama);

        birthPlaceField = (EditText) findViewById(R.id.txt_tempat_lahir);
        birthPlaceLayout = (TextInputLayout) findViewById(R.id.input_tempat_lahir);

        birthDateInput2 = (EditText) findViewById(R.id.txt_tanggal_lahir);
        birthDateInputLayout = (TextInputLayout) findViewById(R.id.input_tanggal_lahir);
        birthDateButton = (ImageView) findViewById(R.id.btn_tanggal_lahir);

        genderField = (EditText) findViewById(R.id.txt_jenis_kelamin);
        genderLayout = (TextInputLayout) findViewById(R.id.input_jenis_kelamin);
        genderButton = (ImageView) findViewById(R.id.btn_jenis_kelamin);

        etPhoneInput = (EditText) findViewById(R.id.txt_input_nomor_ktp);
        ktpInputLayout = (TextInputLayout) findViewById(R.id.input_nomor_ktp);

        npwpField = (EditText) findViewById(R.id.txt_input_nomor_npwp);
        npwpLayout = (TextInputLayout) findViewById(R.id.input_nomor_npwp);

        npwpAddressField = (EditText) findViewById(R.id.txt_alamat_npwp);
        inputLayout2 = (TextInputLayout) findViewById(R.id.input_alamat_npwp);

        addressField = (EditText) findViewById(R.id.txt_alamat_rumah);
        addressLayout2 = (TextInputLayout) findViewById(R.id.input_alamat_rumah);


        addressInput2 = (EditText) findViewById(R.id.txt_input_nama_toko);
        addressLayout3 = (TextInputLayout) findViewById(R.id.input_nama_toko);

        etShopPhone = (EditText) findViewById(R.id.txt_input_alamat_toko);
        shopAddressLayout = (TextInputLayout) findViewById(R.id.input_alamat_toko);

        locationInput = (EditText) findViewById(R.id.txt_input_lokasi_maps);
        addressLayout = (TextInputLayout) findViewById(R.id.input_lokasi_maps);
        mapButton = (ImageButton) findViewById(R.id.mapView);

        postalCodeField = (EditText) findViewById(R.id.txt_input_kode_pos);
        inputLayout = (TextInputLayout) findViewById(R.id.input_kode_pos);


        phoneField = (EditText) findViewById(R.id.txt_input_nomor_hp_update);
        phoneUpdateInputLayout = (TextInputLayout) findViewById(R.id.input_nomor_hp_update);

        emailField = (EditText) findViewById(R.id.txt_input_email_update);
        emailUpdateInputLayout = (TextInputLayout) findViewById(R.id.input_email_update);

        // clearableField is the PIN entry on the email form; the save button's tipe 12 branch
        // reads it.
        clearableField = (EditText) findViewById(R.id.txt_input_pin_email);
        emailPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_email);



        //Tab Layout Upgrade
        inputNoHp = (EditText) findViewById(R.id.txt_input_nohp_upgrade);

        inputNamaKtp = (EditText) findViewById(R.id.txt_input_nama_upgrade);
        tilNamaKtp = (TextInputLayout) findViewById(R.id.input_nama_upgrade);

        addressInput = (EditText) findViewById(R.id.txt_alamat_upgrade);
        tilAlamatKtp = (TextInputLayout) findViewById(R.id.input_alamat_upgrade);

        birthPlaceInput = (EditText) findViewById(R.id.txt_tempat_lahir_upgrade);
        upgradeBirthPlaceInputLayout = (TextInputLayout) findViewById(R.id.input_tempat_lahir_upgrade);

        birthDateInput = (EditText) findViewById(R.id.txt_tanggal_lahir_upgrade);
        tilTanggalLahir = (TextInputLayout) findViewById(R.id.input_tanggal_lahir_upgrade);
        upgradeBirthDateButton = (ImageView) findViewById(R.id.btn_tanggal_lahir_upgrade);

        genderInput = (EditText) findViewById(R.id.txt_jenis_kelamin_upgrade);
        upgradeGenderInputLayout = (TextInputLayout) findViewById(R.id.input_jenis_kelamin_upgrade);

        inputNikKtp = (EditText) findViewById(R.id.txt_input_nomor_ktp_upgrade);
        tilNikKtp = (TextInputLayout) findViewById(R.id.input_nomor_ktp_upgrade);

        inputNomorNpwp = (EditText) findViewById(R.id.txt_input_nomor_npwp_upgrade);
        upgradeNpwpInputLayout = (TextInputLayout) findViewById(R.id.input_nomor_npwp_upgrade);

        inputAlamatNpwp = (EditText) findViewById(R.id.txt_alamat_npwp_upgrade);
        tilNomorNpwp = (TextInputLayout) findViewById(R.id.input_alamat_npwp_upgrade);

        citizenshipInput = (EditText) findViewById(R.id.txt_kewarganegaraan_upgrade);
        tilKewarganegaraan = (TextInputLayout) findViewById(R.id.input_kewarganegaraan_upgrade);

        inputPekerjaan = (EditText) findViewById(R.id.txt_pekerjaan_upgrade);
        confirmLayout = (TextInputLayout) findViewById(R.id.input_pekerjaan_upgrade);

        // cbSyarat is the terms and privacy box and agreeCheckBox the data statement box; the
        // upgrade submission needs both.
        cbSyarat = (CheckBox) findViewById(R.id.cb_syarat);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_setuju);

        ktpImage = (ImageView) findViewById(R.id.img_foto_ktp);
        ktpPhotoLabel = (TextView) findViewById(R.id.txt_foto_ktp);
        ktpLabel = (TextView) findViewById(R.id.txt_foto_ktp_info);
        uploadKtpButton = (Button) findViewById(R.id.btn_upload_ktp);

        photoView2 = (ImageView) findViewById(R.id.img_foto_profile_ktp);
        profileKtpPhotoLabel = (TextView) findViewById(R.id.txt_foto_profile_ktp);
        profileKtpInfo = (TextView) findViewById(R.id.txt_foto_profile_ktp_info);
        uploadProfileKtpButton = (Button) findViewById(R.id.btn_upload_profile_ktp);

        photoView3 = (ImageView) findViewById(R.id.img_foto_ttd);
        signaturePhotoLabel = (TextView) findViewById(R.id.txt_foto_ttd);
        signatureLabel = (TextView) findViewById(R.id.txt_foto_ttd_info);
        uploadSignatureButton = (Button) findViewById(R.id.btn_upload_ttd);

        npwpImage = (ImageView) findViewById(R.id.img_foto_npwp);
        npwpPhotoLabel = (TextView) findViewById(R.id.txt_foto_npwp);
        npwpLabel = (TextView) findViewById(R.id.txt_foto_npwp_info);
        uploadNpwpButton = (Button) findViewById(R.id.btn_upload_npwp);
        //Tab Layout Upgrade

        etOldPassword = (EditText) findViewById(R.id.txt_update_kata_sandi_old);
        oldPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_update_kata_sandi_old);

        etNewPassword = (EditText) findViewById(R.id.txt_update_kata_sandi_new);
        newPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_update_kata_sandi_new);

        etRepeatPassword = (EditText) findViewById(R.id.txt_update_kata_sandi_repeat);
        repeatPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_update_kata_sandi_repeat);

        etOldPin = (EditText) findViewById(R.id.txt_input_pin_trx_old);
        oldTrxPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_trx_old);

        etNewPin = (EditText) findViewById(R.id.txt_input_pin_trx_new);
        newTrxPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_trx_new);

        etRepeatPin = (EditText) findViewById(R.id.txt_input_pin_trx_repeat);
        repeatTrxPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_trx_repeat);

        forgotPinText = (TextView) findViewById(R.id.text_lupa);

        statusText = (TextView) findViewById(R.id.text_info_delete);
        agreeCheckBox2 = (CheckBox) findViewById(R.id.cbDeal);
        deleteAccountTermText = (TextView) findViewById(R.id.delete_account_term);

        termsTextView = (TextView) findViewById(R.id.text_syarat);
        privacyTextView = (TextView) findViewById(R.id.text_kebijakan);

        buttonUpgrade = (Button) findViewById(R.id.btn_save);

        // The profile form is visible by default; the tipe branches below then set every container
        // explicitly.
        container.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        pinForm.setVisibility(View.GONE);
        emailForm.setVisibility(View.GONE);
        phoneForm.setVisibility(View.GONE);
        deleteAccountForm.setVisibility(View.GONE);

        // The first reload fills every form from storage whichever form ends up visible.
        loadUserData();

        // The terms, privacy and deletion texts each open the same in-app viewer with a title and
        // a page address.
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountUpdate.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Syarat Penggunaan");
                intent.putExtra("link", "https://www.merchant-portal.example/pages/terms-and-conditions");
                startActivity(intent);
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountUpdate.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Kebijakan Privasi");
                intent.putExtra("link", "https://www.merchant-portal.example/pages/privacy-and-policy");
                startActivity(intent);
            }
        });

        deleteAccountTermText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountUpdate.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Penghapusan Akun");
                intent.putExtra("link", "https://www.merchant-portal.example/pages/deactivate-account");
                startActivity(intent);
            }
        });

        // Each upload button passes its own request code (1013 to 1016) and photo type, which
        // TPKamera takes as the photo's name.
        uploadKtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto ktp pada cahaya yang cukup dan hasil gambar jelas";
                String title = "Foto KTP";
                String getimage_path = ktpType;
                showConfirmDialog(ktpRequestCode, title, msg, getimage_path);
            }
        });

        uploadProfileKtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto selfie dirimu pada cahaya yang cukup dan hasil gambar jelas";
                String title = "Foto Selfie";
                String getimage_path = selfieKtpType;
                showConfirmDialog(selfieKtpRequestCode, title, msg, getimage_path);
            }
        });

        uploadSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto tanda tangan pada cahaya yang cukup dan hasil gambar jelas diatas kertas putih dan tanda tangan warna hitam";
                String title = "Foto Tanda Tangan";
                String getimage_path = signatureType;
                showConfirmDialog(signatureRequestCode, title, msg, getimage_path);
            }
        });

        uploadNpwpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto npwp pada cahaya yang cukup dan hasil gambar jelas";
                String title = "Foto NPWP";
                String getimage_path = npwpType;
                showConfirmDialog(npwpRequestCode, title, msg, getimage_path);
            }
        });

        // tipe 0 is the upgrade form. The button text follows req_data: "1" for an update request,
        // "5" for deletion and anything else for a new submission.
        if (s_tipe.equals("0")) {
            SharedPreferences sharedPreferences = getSharedPreferences("MerchantUpgrade", Context.MODE_PRIVATE);
            String is_check_data = sharedPreferences.getString("is_check_data", "false");
            // isCheckData is loaded from MerchantUpgrade but this branch decides on pendingCheck
            // and isCheckDataTrue.
            isCheckData = is_check_data.equals("true") ? Boolean.TRUE : Boolean.FALSE;

            if(req_data.equals("1")){
                buttonUpgrade.setText("Kirim Pengajuan Update");
            }else{
                if(req_data.equals("5")){
                    buttonUpgrade.setText("HAPUS AKUN");
                }else{
                    buttonUpgrade.setText("Kirim Pengajuan");
                }
            }

            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);

            // The phone field in the upgrade form cannot be edited.
            inputNoHp.setFocusable(false);
            inputNoHp.setCursorVisible(false);

            // the stored number starts with a two-digit country code; show it with a leading 0 instead
            String nohpv1 = MerchantHelper.getMerchantData(this, "nh");
            int lenght_nohp1 = nohpv1.length();
            Log.d("tessss", "noHPV1 : " + lenght_nohp1);
            // The first two characters are dropped and a 0 added, e.g. "628123456" becomes
            // "08123456".
            String nohp2 = nohpv1.substring(2,lenght_nohp1);
            String noHpV2 = "0"+nohp2;

            inputNoHp.setText(noHpV2);
            Log.d("NOHP", " noHpV1 "+nohpv1+ " lenght_nohp1 "+lenght_nohp1+ " nohp2 "+nohp2+ " noHpV2 "+noHpV2);

            // isCheckDataTrue is FALSE from the constructor, so on the first pass a new upgrade
            // (req_data "0") checks the server status; an update skips that check.
            if(pendingCheck) {
                pendingCheck = Boolean.FALSE;
                if (isCheckDataTrue) {
                    Log.d("is_check_data", " is_check_data_check true");
                } else {
                    if (req_data.equals("0")) {
                        checkUpgradeStatus();
                    }
                }
            }

            // The stored documents are loaded for every upgrade screen, new or update.
            getCustDocumentData();
        }else if (s_tipe.equals("1")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        } else if (s_tipe.equals("2")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        } else if (s_tipe.equals("3")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);

        } else if (s_tipe.equals("4")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.VISIBLE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);

        }else if(s_tipe.equals("12")){
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.VISIBLE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        } else if(s_tipe.equals("11")){
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.VISIBLE);
            // For tipe 11 the save button reads "Ubah" and opens the device-change screen for a
            // new number; the phone field cannot be edited here.
            buttonUpgrade.setText("Ubah");

            phoneField.setFocusable(false);
        }else if(s_tipe.equals("5")){
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.VISIBLE);
            buttonUpgrade.setText("HAPUS AKUN");

            // Each "~" in the description becomes a line break, e.g. "Point one~Point two" shows
            // as two lines.
            statusText.setText(deskripsi.replaceAll("~", "\n"));
        } else {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        }

        // enableAutoManage ties this sign-in client's connection to the activity lifecycle.
        // onStart also connects it directly, and the sign-out calls use it.
        apiClient3 = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
        // Requesting an ID token for the server client id is what fills googleToken, which the
        // password and PIN requests send as custGtoken.
        mgoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail().build());

        // Connecting the location client leads, through onConnected, to the location settings
        // check.
        connectGoogleApi();

        locationClientHelper = LocationServices.getFusedLocationProviderClient(this);

        // Each click connects the sign-in client and registers another connection callback. When
        // connected, it signs out and, only on a successful sign-out, opens the account chooser
        // with request 103.
        emailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    apiClient3.connect();
                    apiClient3.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            if (apiClient3.isConnected()) {
                                Log.d("LOG", "isConnected gmail");
                                Auth.GoogleSignInApi.signOut(apiClient3).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.common.api.Status>() {
                                    @Override
                                    public void onResult(com.google.android.gms.common.api.Status status) {
                                        if (status.isSuccess()) {
                                            Intent intent = mgoogleSignInClient.getSignInIntent();
                                            startActivityForResult(intent, 103);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.d(LOG, "Google API Client Connection Suspended");
                        }
                    });
                } catch (Exception g) {
                    Log.d("LOG", "error gmail");
                }
            }
        });

        // The save button dispatches on tipe to the matching check; tipe 11 opens the
        // device-change screen instead of validating anything.
        buttonUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UPDATE_ACCOUNT", s_tipe);
                if (s_tipe.equals("0")) {
                    checkUpgradeData();
                } else if(s_tipe.equals("1")) {
                    Log.d("UPDATE_ACCOUNT", "BTN_SAVE "+ s_tipe);
                    checkInputData();
                }else if(s_tipe.equals("2")) {
                    checkShopInput();
                }else if(s_tipe.equals("3")){
                    checkPasswordInput();
                }else if(s_tipe.equals("4")){
                    checkPinInput();
                }else if(s_tipe.equals("11")){
                    Intent intent = new Intent(UserAccountUpdate.this, ChangeDevice.class);
                    intent.putExtra("jenis", "GANTI-NO-HP");
                    intent.putExtra("nama_title", "Ganti Nomor Handphone");
                    startActivity(intent);
                }else if(s_tipe.equals("12")){
                    // An empty PIN shows the shared errorText message and stops here.
                    String s_pin_email = clearableField.getText().toString();
                    if(s_pin_email.equals("")) {
                        emailPinInputLayout.setHelperText(null);
                        emailPinInputLayout.setErrorEnabled(true);
                        emailPinInputLayout.setError(errorText);
                    } else {
                        data_pin = clearableField.getText().toString();
                        Log.d("UPDATEEMAIL", "data_pin length " + data_pin.length());

                        // A length other than 4 sets an error but does not stop the checks. Any
                        // PIN that differs from the stored pin then replaces that error with "Pin
                        // Salah", e.g. "123" against a stored "1234".
                        if (data_pin.length() != 4) {
                            emailPinInputLayout.setHelperText(null);
                            emailPinInputLayout.setErrorEnabled(true);
                            emailPinInputLayout.setError("Jumlah Pin tidak sesuai, Pin 4 angka");

                        }
                        // updateEmail is reached only when the entered PIN equals the stored pin exactly;
                        // any other value leaves the "Pin Salah" error.
                        if (!data_pin.equals(pin)) {
                            emailPinInputLayout.setHelperText(null);
                            emailPinInputLayout.setErrorEnabled(true);
                            emailPinInputLayout.setError("Pin Salah");
                        } else {
                            emailPinInputLayout.setHelperText(null);
                            emailPinInputLayout.setErrorEnabled(false);
                            emailPinInputLayout.setError(null);
                            updateEmail();
                        }

                    }
                }else if(s_tipe.equals("5")){
                    if(agreeCheckBox2.isChecked()) {
                        showClosePasswordDialog();
                    }else{
                        Toast.makeText(getApplicationContext(), "Silahkan setuju dan bersedia untuk menghapus akun ini secara permanent", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // "Lupa Pin" opens the device-change screen in its forgot-PIN mode.
        forgotPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserAccountUpdate.this, ChangeDevice.class);
                intent.putExtra("jenis", "LUPA-PIN");
                intent.putExtra("nama_title", "Lupa Pin");
                startActivity(intent);
            }
        });

        // The postal code field opens the postal code screen with the stored code and registration
        // "TIDAK", after setting POSTAL_CODE_DATA in RegPostalCode. The result returns with
        // request 1199.
        postalCodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferences = getSharedPreferences("RegPostalCode", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("POSTAL_CODE_DATA", true);
                editor.commit();
                Intent getintent = new Intent(UserAccountUpdate.this, RegistrationPostalCode.class);
                getintent.putExtra("kodepos", MerchantHelper.getDatabaseString(UserAccountUpdate.this, "cust_postal_code"));
                getintent.putExtra("registration", "TIDAK");

                startActivityForResult(getintent, 1199);

            }
        });

        // The calendar icons open the date pickers; the gender and citizenship fields open their
        // pickers when tapped.
        birthDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog2();
            }
        });

        upgradeBirthDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialogUpgrade2();
            }
        });

        genderField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJkDialog2();
            }
        });


        genderInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJkDialogUpgrade2();
            }
        });

        citizenshipInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNegaraDialogUpgrade2();
            }
        });

        // from the fifth click on, the map picker is no longer opened
        locationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks one to four open the map screen with request 9002. From the fifth click,
                // requestLocationUpdates runs the settings check, and requestLocation then writes
                // the last known fix into the field because countDataMapsKlick is at least 5.
                countDataMapsKlick++;
                Log.d("LOKASI", "countDataMapsKlick " + countDataMapsKlick);
                if (countDataMapsKlick >= 5) {
                    requestLocationUpdates();
                } else {
                    String intCode = String.valueOf(REQUEST_CODE_PLACE_PICKER);
                    Intent getintent = new Intent(UserAccountUpdate.this, ActivityMaps.class);
                    getintent.putExtra("intCode", intCode);
                    startActivityForResult(getintent, REQUEST_CODE_PLACE_PICKER);
                }
            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map button shares the click counter with the location field, so clicks on
                // both count toward the fifth.
                countDataMapsKlick++;
                Log.d("LOKASI", "countDataMapsKlick " + countDataMapsKlick);
                if (countDataMapsKlick >= 5) {
                    requestLocationUpdates();
                } else {
                    String intCode = String.valueOf(REQUEST_CODE_PLACE_PICKER);
                    Intent getintent = new Intent(UserAccountUpdate.this, ActivityMaps.class);
                    getintent.putExtra("intCode", intCode);
                    startActivityForResult(getintent, REQUEST_CODE_PLACE_PICKER);
                }
            }
        });

        // Tapping a photo zooms the stored server photo. The path is null until
        // getCustDocumentData sets it, and the resulting exception is caught and logged; the text
        // "null" does nothing.
        ktpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (ktpImagePath.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ZoomImageDialog imageDialog = new ZoomImageDialog(UserAccountUpdate.this);
                        imageDialog.setImageUrl(ktpImagePath);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        // The selfie image zooms the path kept in lastSubmitValue.
        photoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (lastSubmitValue.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ZoomImageDialog imageDialog = new ZoomImageDialog(UserAccountUpdate.this);
                        imageDialog.setImageUrl(lastSubmitValue);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        photoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (signatureImagePath.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ZoomImageDialog imageDialog = new ZoomImageDialog(UserAccountUpdate.this);
                        imageDialog.setImageUrl(signatureImagePath);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        npwpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (npwpImagePath.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ZoomImageDialog imageDialog = new ZoomImageDialog(UserAccountUpdate.this);
                        imageDialog.setImageUrl(npwpImagePath);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        // The stored cust_type_daftar value is only logged.
        SharedPreferences prefs = UserAccountUpdate.this.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        String test = prefs.getString("cust_type_daftar", "null");
        Log.d("UPGRADE_ACCOUNT", "cust_type_daftar " + test);
    }
    String nameLabelKey = "input_nama";
    String altNameInputKey = "input_nama";
    String altNameLabelKey = "input_nama";
    String altNameErrorText = "input_nama tidak valid";
    String defaultInputKey = "input_nama";


    /**
     * Handles the two location permission requests. A grant runs requestLocation again; a refusal
     * of the two-permission request offers to ask again or to skip.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 from requestLocationPermission and REQUEST_PERMISSION_LOCATION from
        // requestLocation are handled; results for any other code are ignored.
        switch (requestCode) {
            // The single fine-location request from requestLocation retries only when granted; a
            // refusal does nothing.
            case REQUEST_PERMISSION_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
                break;
            case 1:// Jika request codenya sama

                // This branch reads two results, matching the two permissions requested by
                // requestLocationPermission.
                if (grantResults.length > 0) {// Jika user granted
                    // Location is requested when either result is granted, as requestLocation
                    // needs only one. Otherwise a dialog offers to ask again or to skip.
                    boolean locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarsePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (locationPermission || coarsePermission) {
                        Toast.makeText(UserAccountUpdate.this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        requestLocation();

                    } else {
                        android.app.AlertDialog alertDialog = new AlertDialog.Builder(UserAccountUpdate.this).create();
                        alertDialog.setTitle("Akses GPS");
                        alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Izinkan",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestLocationPermission();
                                    }
                                });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Lewati",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
                break;
        }

    }


    /**
     * Sends the shop name and address as a multipart form. It then updates the location or the
     * postal code: updateLongLat2 when latitude holds a value other than KOSONG or "null",
     * otherwise updateDataKodePosCheck2. Finally it reports the result in a "Toko" dialog.
     */
    private class ShopUpdateTask extends AsyncTask<String, String, String> {

        /**
         * onPreExecute runs on the main thread before the request, so the progress dialog shows
         * first.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressBar2();
            Log.d(logTag2, "DATATOKO onPreExecute");
        }

        /**
         * doInBackground returns null when an IOException occurs, and onPostExecute then shows
         * "Update Gagal".
         */
        @Override
        protected String doInBackground(String... strings) {
            Log.d(logTag2, "DATATOKO doInBackground");
            String resposenString = null;
            String baseUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this,
                    MerchantHelper.profileUpdateUrl);
            try {
                // The form request carries the authToken field and the stored key value;
                // HttpFormRequest builds the request from them.
                HttpFormRequest request = new HttpFormRequest(baseUrl, authToken, MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"), true);

                request.addFormField("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
                request.addFormField("shopName", shopName2);
                request.addFormField("shopAddress", addressToko);

                resposenString = request.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resposenString;
        }

        /**
         * onPostExecute runs on the main thread, so the dialogs and the follow-up Volley requests
         * start from there.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgressDialog();
            Log.d("POSTALCODE", "DATATOKO onPostExecute" );
            Log.d("POSTALCODE", "onPostExecute keyLat "+latitude+" keyLng "+longitude);
            Log.d(logTag2, "DATATOKO onPostExecute");
            Log.d(logTag2, "DATATOKO " + s);
            Log.d("POSTALCODE", "DATATOKO " + s);

            try {
                if (s == null) {
                    helper.showDialog("Pengguna", "Update Gagal");
                } else if (s.equals("ERROR")){
                    helper.showDialog("Pengguna", "Update Gagal");

                    if (latitude != null && !latitude.equals("KOSONG") && !latitude.equals("null")) {
                        Log.d(logTag2, "keyLat !KOSONG updateLongLat()");
                        Log.d("POSTALCODE", "keyLat !KOSONG updateLongLat()");
                        updateLongLat2();
                    } else {
                        Log.d(logTag2, "keyLat KOSONG updateDataKodePosCheck()");
                        Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                        updateDataKodePosCheck2();
                    }

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);

                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // On OK the postal code step starts at once, and saveLocal("shp") stores
                        // the shop name and address locally.
                        if (status.equals("OK")) {
                            updateDataKodePosCheck2();
                            if (message.equals("SUKSES UPDATE DATA PROFIL")) {
                                updateResult = "Berhasil Update";
                                saveLocal("shp", "nama_toko");
                            } else {
                                updateResult = "Berhasil Update";
                                saveLocal("shp", "all");
                            }
                        } else if (status.equals("ERR")) {

                            updateResult = message;


                        } else {

                            updateResult = message;

                        }

                        // After a successful update, the location or postal code step runs here,
                        // and the same choice runs again after this block. Traced with a known
                        // latitude and an OK reply, updateDataKodePosCheck2 runs once directly and
                        // updateLongLat2 twice, and each updateLongLat2 reply calls
                        // updateDataKodePosCheck2 again.
                        try {
                            if (updateResult.equals("Berhasil Update")){

                                if (latitude != null && !latitude.equals("KOSONG") && !latitude.equals("null")) {
                                    Log.d(logTag2, "keyLat !KOSONG updateLongLat()");
                                    Log.d("POSTALCODE", "keyLat !KOSONG updateLongLat()");
                                    updateLongLat2();
                                } else {
                                    Log.d(logTag2, "keyLat KOSONG updateDataKodePosCheck()");
                                    Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                                    updateDataKodePosCheck2();
                                }

                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This choice runs for every JSON reply, whatever its status, including ERR.
                    Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                    if (latitude == null || latitude.equals("KOSONG") || latitude.equals("null")) {
                        Log.d(logTag2, "keyLat KOSONG updateDataKodePosCheck()");
                        Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                        updateDataKodePosCheck2();
                    } else {

                        Log.d(logTag2, "keyLat !KOSONG updateLongLat()");
                        Log.d("POSTALCODE", "keyLat !KOSONG updateLongLat()");
                        updateLongLat2();
                    }

                    // The dialog shows updateResult: "Berhasil Update" on OK, or the server
                    // message.
                    helper.showDialog("Toko", updateResult);
                }
            } catch (Exception e) {
                Log.d(logTag2, "DATATOKO " + e.toString());
                helper.showDialog("Toko", "Update Gagal");
            }

        }

    }
    String ktpBirthPlace;


    String ktpBirthDate;

    /**
     * Sends the upgrade form with its photos as a multipart request. A "00" reply saves the
     * request id and identity data in MerchantUpgrade and opens the OTP screen (request 9012),
     * whose result leads to upgradeAccount. Other replies only show their text.
     */
    private class UpgradeAccountTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            LayoutInflater.from(UserAccountUpdate.this);

            showProgressBar2();
        }

        @Override
        protected String doInBackground(String... strings) {

            String resposenString = null;
            MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, MerchantHelper.baseUrlAws +
                    "/api/v1/customer/upgrade/account");
            String baseUrl;
            // requestData "0" posts to the upgrade endpoint, and any other value to its /update
            // variant.
            if (requestData.equals("0")){
                baseUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, MerchantHelper.baseUrlAws +
                        "/api/v1/customer/upgrade/account");
                Log.d("test", "ada ngak ya?");
            } else {
                baseUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, MerchantHelper.baseUrlAws +
                        "/api/v1/customer/upgrade/account/update");
                Log.d("test", "ngak ada tuh?");
            }

            try {
                HttpFormRequest request = new HttpFormRequest(baseUrl, authToken, MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"), true);

                // fOTP is always "true" in this request.
                request.addFormField("fOTP", "true");
                request.addFormField("regID", MerchantHelper.getFcmRegId(UserAccountUpdate.this));
                request.addFormField("custNoHp", MerchantHelper.getMerchantData(UserAccountUpdate.this, "nh"));
                request.addFormField("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
                request.addFormField("kewarganegaraan", kewarganegaraan);
                request.addFormField("pekerjaan", pekerjaan);
                request.addFormField("noHp", noHp);
                request.addFormField("namaKTP", namaInputKtp);
                request.addFormField("nikKTP", NIK_KTP);
                request.addFormField("tempatLahirKTP", tempatLahirKtp);
                request.addFormField("tanggalLahirKTP", birthDateKtp);
                // The gender sent is gender2, set by the upgrade gender picker or by
                // getCustDocumentData.
                request.addFormField("jenisKelamin", gender2);
                request.addFormField("alamatKTP", alamatKtp);
                request.addFormField("nomorNPWP", nomorNPWP);
                request.addFormField("alamatNPWP", alamatNPWP);
                request.addFormField("infoHp", Build.MANUFACTURER + "|" + Build.MODEL);
                request.addFormField("androidVersion", Build.VERSION.RELEASE
                        + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
                request.addFormField("appVersion", "3.0.250219.0");
                request.addFormField("reqUpgradeAccount", "UpgradeAccount_" + MerchantHelper.getMerchantData
                        (UserAccountUpdate.this, "nh"));
                // regId here is the random UUID set in checkUserNewDataUpgrade just before the
                // task started.
                request.addFormField("regIdReq", regId);

                request.addFormField("reqData", requestData);

                // Each photo is attached only when its file is set; the NPWP photo is optional,
                // and a missing KTP photo is only logged.
                if (fileKtp != null) {
                    request.addFilePart("imageKTP", fileKtp);
                    Log.d("CHECK_UP", "upload fileGambarKtpUpgrade != null");
                } else {
                    Log.d("CHECK_UP", "upload fileGambarKtpUpgrade == null");
                }

                if (fileSelfieKtp != null) {
                    request.addFilePart("imageSelfieKTP", fileSelfieKtp);

                }

                if (cameraPhotoFile != null) {
                    request.addFilePart("imageTTD", cameraPhotoFile);
                }

                if (npwpImage2 != null) {
                    request.addFilePart("imageNPWP", npwpImage2);

                }

                // finish() performs the request and returns the reply text that onPostExecute
                // parses.
                resposenString = request.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return resposenString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgressDialog();

            try {
                // A null or non-JSON reply fails here and falls to the final catch, which shows
                // the raw text under the title "000".
                JSONObject jsonObject = new JSONObject(s);
                // As elsewhere, the test looks for "status_code" anywhere in the reply text.
                if (jsonObject.toString().contains("status_code")) {
                    try {

                        String status_code = jsonObject.getString("status_code");
                        String description = jsonObject.getString("description");

                        if (status_code.equals("00")) {
                            // After an accepted submission all photo files are cleared, so a later
                            // submission needs new photos.
                            fileKtp = null;
                            fileSelfieKtp = null;
                            cameraPhotoFile = null;
                            npwpImage2 = null;
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String no_req_id = jsonObject1.getString("no_req_id");

                            // The request id and identity fields are saved so that upgradeAccount
                            // and prosesUpdateLocal can read them after the OTP screen returns.
                            keyLatValue = no_req_id;
                            SharedPreferences cn = getSharedPreferences("MerchantUpgrade", MODE_PRIVATE);
                            SharedPreferences.Editor editor = cn.edit();
                            editor.putString("no_req_id", keyLatValue);
                            editor.putString("nomor_ktp", NIK_KTP);
                            editor.putString("tempatLahirKTP", tempatLahirKtp);
                            editor.putString("tanggalLahirKTP", birthDateKtp);
                            editor.putString("jenisKelamin", gender2);
                            editor.putString("alamatKTP", alamatKtp);
                            editor.commit();

                            Intent intent = new Intent(UserAccountUpdate.this, InsertOtp.class);
                            intent.putExtra("kode_otp", "otp_upgrade");
                            intent.putExtra("pesan_otp", "Otp akan dikirimkan melalui WhatsApp ke nomor Anda yang terdaftar");
                            startActivityForResult(intent, 9012);
                        } else if (status_code.equals("01")) {
                            helper.showAlertDialog("Pengajuan Upgrade", description);
                        } else {
                            String errorMessage = jsonObject.getString("description");
                            helper.showDialog("Pengajuan Upgrade", errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        String errorMessage = jsonObject.getString("message");
                        helper.showDialog("Pengajuan Upgrade", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                try {

                    helper.showDialog("000", s);
                } catch (Exception v) {
                    v.printStackTrace();
                }
            }

        }

    }


    /**
     * Stores each delivered fix as the latitude and longitude strings and in the RegistrationData
     * preferences; unlike requestLocation, it does not touch the location field.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        Log.d("LOKASI", "onLocationChanged Latitude: " + String.valueOf(lastLocation.getLatitude()));
        Log.d("LOKASI", "onLocationChanged Longitude: " + String.valueOf(lastLocation.getLongitude()));


        latitude = String.valueOf(lastLocation.getLatitude());
        longitude = String.valueOf(lastLocation.getLongitude());

        SharedPreferences sharedPreferences = getSharedPreferences("RegistrationData", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.commit();
    }

    String logTag2;
    String ktpNumber2;

    /**
     * Connects the sign-in client and records this activity in the static instance.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient3.connect();
        instance = this;
    }

    /**
     * The instance is cleared only when it still refers to this activity.
     */
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // The shared queue is stopped before the activity is torn down; it exists only if a
        // request was made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    String alamatNpwp;

    /**
     * Disconnects the location client; if onCreate never built it, the exception is caught and
     * only logged.
     */
    @Override
    protected void onStop() {
        try {
            apiClient.disconnect();
        } catch (Exception e) {
            Log.d("asd", "err");
        }
        super.onStop();

    }

    /**
     * Builds a high-accuracy request, every 10 s with 1 s at the fastest, and checks the device
     * location settings against it. SUCCESS continues to requestLocation; RESOLUTION_REQUIRED
     * shows the system settings dialog with request code 1000; any other status does nothing.
     */
    public void requestLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // The check runs through apiClient, so it needs connectGoogleApi to have run; onConnected
        // calls this once the client is connected.
        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, builder.build());
        pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status states = locationSettingsResult.getStatus();
                Log.d("LOKASI", String.valueOf(states.getStatusCode()));
                int statusCode = states.getStatusCode();

                switch (statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            states.startResolutionForResult(UserAccountUpdate.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }


    /**
     * Pointer capture changes need no handling on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
