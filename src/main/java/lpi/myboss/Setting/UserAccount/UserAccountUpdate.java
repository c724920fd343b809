package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import database.DataSyncHelper;
import database.DatabaseHelper;

import g4.j_2;
import g4.k_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

/**
 * Screen for updating the user's account and store data. Location ids, flags and user ids use the
 * text sentinels "KOSONG", "null" and "FALSE" rather than Java null, so checks elsewhere compare
 * against those strings.
 */
public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, m5.e_2 {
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
    EditText storeAddressInput;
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
    EditText storeCodeInput;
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
    private m5.b_2 locationClient;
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
    private com.google.android.gms.auth.api.signin.b_2 mGoogleSignInClient;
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
     * "KOSONG" marks an unset region id. updateDataKodePosCheck2 sends nothing while any of these
     * five still holds it.
     */
    String provinceId = "KOSONG";
    String cityId = "KOSONG";
    String districtId = "KOSONG";
    String villageId = "KOSONG";
    String postalCodeId = "KOSONG";
    /**
     * Result code for the place picker started in openTokoPlace. The result handler must match
     * this value.
     */
    int placeRequestCode = 1123;
    Boolean isCheckData;
    Boolean hasPendingCheck;
    Boolean isCheckDataTrue;
    String otpHintText;
    String otpInvalidText;
    String emptyFieldText;
    int retryCount;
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
     * The four image request codes, 1013 to 1016, are distinct from each other and from 1123 and
     * 9002, so each result can be routed to its image type.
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
    int RC_SIGN_IN;
    String uploadCount;
    String agreeTermsFlag;
    String agreePrivacyFlag;

    public UserAccountUpdate() {
        this.isCheckData = Boolean.FALSE;
        this.hasPendingCheck = Boolean.TRUE;
        this.isCheckDataTrue = Boolean.FALSE;
        this.otpHintText = "Kode OTP dari SMS";
        this.otpInvalidText = "Kode OTP tidak valid";
        this.emptyFieldText = "Tidak boleh kosong";
        this.retryCount = 0;
        // Coordinates stay "KOSONG" until a location is stored. Code reading them must test for
        // that text before parsing a number.
        this.latitudeValue = "KOSONG";
        this.longitudeValue = "KOSONG";
        this.logTagAccountUpdate = "USERACCOUNTUPDATE";
        this.logTagToko = "USERTOKO";
        this.logTagPassPin = "USERPASSPIN";
        this.Simple = "Simple";
        this.Full = "Full";
        this.idx = 0;
        // The literal text "null", not a null reference. Comparisons must use equals("null").
        this.userId = "null";
        this.enabledFlag = false;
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
        // Kept as a string, so it must be parsed before any arithmetic.
        this.uploadCount = "0";
        this.agreeTermsFlag = "FALSE";
        this.agreePrivacyFlag = "FALSE";
    }

    /**
     * Back and outside taps can close the dialog. Each call builds a new one and overwrites
     * progressDialog, so only the latest can be dismissed through the field.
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

    private void openTokoPlace() {
        Log.d("UPDATEUSER", "tokoPlace()");
        p5.a_2.a_3 builder = new p5.a_2.a_3();
        try {
            // The intent from the builder is launched with placeRequestCode, so the pick comes
            // back through the activity result.
            startActivityForResult(builder.a(this), placeRequestCode);
        } catch (k_2 e) {
            e.printStackTrace();
            AlertDialog create = new AlertDialog.Builder(this).create();
            create.setTitle("Update");
            create.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            // -2 is DialogInterface.BUTTON_NEGATIVE, so "OK" sits in the negative slot. It closes
            // the dialog and opens the Play Store page.
            create.setButton(-2, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                    startActivity(intent);
                }
            });
            create.show();
        } catch (j_2 e2) {
            e2.printStackTrace();
            AlertDialog create2 = new AlertDialog.Builder(this).create();
            create2.setTitle("Update");
            create2.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            create2.setButton(-2, "OK", new DialogInterface.OnClickListener() {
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
        if (kode.equals("KOSONG")) {
            Log.d("UPDATEDATA", txt_input_label_set + " SQ KOSONG");
        } else {
            try {
                // The text before quote doubling. This is what gets bound into the SQL statement.
                String settingValue = txt_input_label_set;
                if (txt_input_label_set.contains("'")) {
                    txt_input_label_set = txt_input_label_set.replaceAll("'", "''");
                }
                apiResponseHandler = new DatabaseHelper(this);
                actionHelper = new DataSyncHelper(this);
                actionHelper.open();
                database = apiResponseHandler.getReadableDatabase();
                Log.d("UPDATEDATA", txt_input_label_set + " SQ OK");
                Log.d("UPDATEDATA", "UPDATE DATA SQLITE UPDATE tabel_setting SET text1='" + txt_input_label_set
                        + "' WHERE kode ='" + kode + "'");
                // Bound arguments pass the value as typed. The doubled copy only appears in the
                // log lines above.
                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode =?", new Object[]{settingValue, kode});
            } catch (Exception e) {
                Log.d("UPDATEDATA", txt_input_label_set + " SQ ERR " + e.toString());
            }
        }
        if (txt_input_label.equals("KOSONG")) {
            Log.d("UPDATEDATA", txt_input_label_set + " SF KOSONG");
        } else {
            try {
                if (txt_input_label_set.contains("'")) {
                    txt_input_label_set = txt_input_label_set.replaceAll("'", "''");
                }
                Log.d("UPDATEDATA", txt_input_label_set + " SF OK");
                // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the new value is stored
                // before loadUserData runs.
                SharedPreferences.Editor edit = getSharedPreferences("MerchantInfo", 0).edit();
                edit.putString(txt_input_label, txt_input_label_set);
                edit.commit();
            } catch (Exception e2) {
                Log.d("UPDATEDATA", txt_input_label_set + " SF ERR " + e2.toString());
            }
        }
        Log.d("UPDATEDATA", "SAVE DATA " + txt_input_label_set + " " + kode + " " + txt_input_label);
        // Runs every time, even when both targets were skipped or failed.
        loadUserData();
    }

    private void updateDataKodePos2() {
        Log.d("UPDATEUSER", "updateDataKodePos()");
        // A new queue is created on each call.
        RequestQueue newRequestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject jSONObject = new JSONObject();
        // If put throws, the request still goes out with only the keys added before the failure.
        try {
            jSONObject.put("zxcvcode", "K1NB97Y3");
            // The customer number is taken from the stored value "idm" when the request is built,
            // not from the custNo field.
            jSONObject.put("cust_no", MerchantHelper.getValue(this, "idm"));
            jSONObject.put("kodeProvinsi", provinceId);
            jSONObject.put("kodeKabKota", cityId);
            jSONObject.put("kodeKecamatan", districtId);
            jSONObject.put("kodeKelurahan", villageId);
            jSONObject.put("kodePos", postalCodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Method 1 is Request.Method.POST, with the JSON object as the body.
        Request<JSONObject> jsonObjectPostRequest = new JsonObjectRequest(1,
                MerchantHelper.getUrl(this, MerchantHelper.UPDATE_KODE_POS_URL), jSONObject,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jSONObject) {
                try {
                    String string = jSONObject.getString("status");
                    if (string.equals("OK")) {
                        // Runs on any "OK" status, before the message array is read. A malformed
                        // array does not undo it.
                        saveLocal("pos", "all");
                        JSONArray jSONArray = jSONObject.getJSONArray("message");
                        // An empty message array is accepted. Nothing is logged, but the local
                        // save above has already run.
                        if (jSONArray.length() != 0) {
                            for (int i = 0; i < jSONArray.length(); i++) {
                                // A missing field throws for that element only. The loop moves on
                                // to the next element.
                                try {
                                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("government id_prov ");
                                    stringBuilder.append(jSONObject2.getString("id_prov"));
                                    stringBuilder.append(" nama_provinsi ");
                                    stringBuilder.append(jSONObject2.getString("nama_provinsi"));
                                    stringBuilder.append(" id_kab ");
                                    stringBuilder.append(jSONObject2.getString("id_kab"));
                                    stringBuilder.append(" nama_kabupaten ");
                                    stringBuilder.append(jSONObject2.getString("nama_kabupaten"));
                                    stringBuilder.append(" id_kec ");
                                    stringBuilder.append(jSONObject2.getString("id_kec"));
                                    stringBuilder.append(" nama_kecamatan ");
                                    stringBuilder.append(jSONObject2.getString("nama_kecamatan"));
                                    stringBuilder.append(" id_kel ");
                                    stringBuilder.append(jSONObject2.getString("id_kel"));
                                    stringBuilder.append(" nama_kelurahan ");
                                    stringBuilder.append(jSONObject2.getString("nama_kelurahan"));
                                    stringBuilder.append(" postal_code ");
                                    stringBuilder.append(jSONObject2.getString("postal_code"));
                                    Log.d("RESGOV", stringBuilder.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        string.equals("ERR");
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
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("x-toko-pintar-key", MerchantHelper.getValue(UserAccountUpdate.this, "tn"));
                return hashMap;
            }
        };
        // Caching is off so every update reaches the server.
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
        // With no province chosen, nothing is sent. A postal code longer than three characters
        // only logs. Three characters or fewer, including empty, prompts for the code. For
        // example, "4012" logs and "401" shows the dialog.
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
            // All five ids must be set. One leftover "KOSONG" stops the request.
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
            updateDataKodePos2();
        }
    }

}
