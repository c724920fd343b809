package lpi.myboss.Setting.UserAccount;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import lpi.myboss.Fungsi.TPKamera;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import sync.DataSyncHelper;
import location.LocationCallbacks;
import location.LocationClientHelper;
import location.MapProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import tasks.TaskCompleteListener;
import z5.Task;

/**
 * Screen for updating merchant account data. It keeps Google API and location callbacks, uploads
 * through Volley and saves encrypted values locally.
 */
public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationCallbacks {

    String logTag;

    String custLatitude, custLongitude;

    String pin;
    String password;

    LinearLayout formLayout, buttonLayout, container, formLayout2;
    String fieldName;

    boolean showData;
    String fieldG4;
    String cropFlag;
    int cameraFrontCode;
    String cameraCode;

    String accountType;
    String customerName2, birthPlace, birthDate, ktpNo, npwpNo, npwpAddress2, address2, shopName2, errorMessage;

    String regId2;
    String imeiNumber;

    String gender3;
    String shopName, shopRegion, addressToko, emailValue, postalCode, passwordValue;
    String shopAddress;
    String pinInput;

    MerchantHelper helper;

    String nameFieldKey = "input_nama";

    String namaInputKey = "input_nama";
    String nomorNpwpKey = "input_nomor_npwp";
    String nameHintKey = "input_nama";

    String errorNamaToko = "input_nama tidak valid";
    String nameErrorKey = "input_nama";
    String nameErrorText = "input_nama tidak valid";

    String emptyValue = "KOSONG";

    private LocationClientHelper apiClient2;
    private Location currentLocation;
    /**
     * Request code used by requestLocation; requestLocationPermission uses 1 instead.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 101;

    SQLiteDatabase database;

    String requestData;

    /**
     * Together with locationAttempts, gates when a last-known location is written into
     * locationInput (at least 3 attempts or 5 map clicks).
     */
    int mapClickCount;
    int locationAttempts;

    Dialog progressDialog;

    EditText locationInput, addressField, addressInput2, etShopPhone, birthDateInput, birthDateInput2;
    private DataSyncHelper actionHelper;

    AlertDialog.Builder alertBuilder;
    GoogleApiClient apiClient;

    TextInputLayout addressLayout2, addressLayout3, inputLayout2, nameInputLayout;

    String fieldN;

    private void requestLocation() {
        // A location request is made only when fine and coarse access are both missing, so coarse
        // access alone is enough to read the last location. Below Android M nothing is requested
        // and nothing is read.
        if ((ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
        } else {
                apiClient2.getLastLocationTask().b(this, new TaskCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.s() && task.o() != null) {
                            currentLocation = task.o();
                            latitude = String.valueOf(currentLocation.getLatitude());
                            longitude = String.valueOf(currentLocation.getLongitude());

                            // Fill the field only after enough attempts or map clicks
                            if (locationAttempts >= 3 ){
                                Log.d("LOKASI", "GET DATA Last Know Good Location " + latitude + "," + longitude);
                                locationInput.setText(latitude + "," + longitude);
                            } else if ( mapClickCount >= 5 ) {
                                Log.d("LOKASI", "countDataMapsKlick " + mapClickCount);
                                Log.d("LOKASI", "countDataMapsKlick GET DATA Last Know Good Location " + latitude + "," + longitude);
                                locationInput.setText(latitude + "," + longitude);
                            }

                            Log.d("LOKASI", "Last Know Good Location " + latitude + "," + longitude);

                            // The coordinates are stored on every successful fix, even when the
                            // field is left empty. commit() writes synchronously on the calling
                            // thread and its result is ignored.
                            SharedPreferences sp = getSharedPreferences("RegistrationData", MODE_PRIVATE);
                            SharedPreferences.Editor sharedPrefEdit = sp.edit();
                            sharedPrefEdit.putString("latitude", latitude);
                            sharedPrefEdit.putString("longitude", longitude);
                            sharedPrefEdit.commit();
                        } else {
                            // On failure latitude and longitude keep whatever values they held
                            // before.
                            Log.e(logTag, "no location detected");
                            Log.w(logTag, "getLastLocation:exception", task.n());
                            Log.d("LOKASI", "0,0");
                        }
                    }
                });
            }
        }

    /**
     * Null until the first successful fix. They are read by submitUpdate and by the "gps" branch
     * of saveLocal, so those send or encrypt null if no fix has arrived yet.
     */
    String latitude, longitude;

    /**
     * Any exception from dismiss is swallowed, including a NullPointerException when no progress
     * dialog was ever created.
     */
    private void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) { }
    }

    /**
     * Shows the camera prompt for one request code; OK opens TPKamera and its result comes back
     * under that same code.
     */
    private void showConfirmDialog(final int codeRequest, String messageInfo, String messageTitle3, final String messageTitle) {
        // fieldG4 and cropFlag are fields read by the OK listener when it runs, so another call
        // before the click changes what is sent. Both are "TRUE" only for cameraFrontCode.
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

        // The request code travels twice: as the "sCode" extra and as the activity-result request
        // code.
        final String messageCode = String.valueOf(codeRequest);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.reg_info, null);
        builder.setView(v);
        builder.setCancelable(true);
        builder.setTitle(messageInfo);

        TextView messageInfoID = (TextView) v.findViewById(R.id.textView16);
        messageInfoID.setText(messageTitle3);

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
     * Posts the stored merchant values, device info and the given password to deleteAccountUrl. On
     * "OK" it clears the session value and moves to LoginActivity.
     */
    private void submitUpdate(final String passwordC) {

        showProgressBar2();
        // Built on the application context, so the queue does not hold this activity. A new queue
        // is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this.getApplicationContext());

        final Map<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHP", MerchantHelper.getMerchantData(this, "nh"));
        params.put("typeApps", "ANDROID");
        params.put("password", passwordC);
        params.put("custLat", latitude);
        params.put("custLong", longitude);
        params.put("infoHp", Build.MANUFACTURER + "|" + Build.MODEL);
        // Takes the VERSION_CODES field at index SDK_INT by reflection and sends its name after
        // the release string. An SDK_INT at or beyond the field count throws
        // ArrayIndexOutOfBoundsException before the request is built.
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
                            // If the status or message key is missing, the catch only prints the
                            // trace and the progress dialog stays up.
                            String status = response.getString("status");

                            if (status.equals("OK")) {
                                dismissProgressDialog();

                                String message = response.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                MerchantHelper.resetSessionData(UserAccountUpdate.this, "msst", "null");

                                Intent startActivity = new Intent(UserAccountUpdate.this, LoginActivity.class);
                                // finish() only marks the activity to close, so the login screen
                                // still starts from the next line.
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

                // Only errors without a server response get a message. getClass().equals matches
                // the exact class, so subclasses of these errors and responses with an HTTP error
                // close the dialog silently.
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

    private void connectGoogleApi () {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(MapProvider.API)
                .build();

        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Resets cust_type_daftar to the literal string "null", then re-saves birth and address values
     * from MerchantUpgrade. Keys missing there default to "0000", and that default is encrypted
     * and saved like real data.
     */
    private void prosesUpdateLocal(String messageTitle) {

        Log.d("UPGRADE_ACCOUNT", "prosesUpdateLocal ");

        try {
            Log.d("UPGRADE_ACCOUNT", "prosesUpdateLocal update null cust_type_daftar");

            SharedPreferences sharedPref  =  getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor MerchantInfoPref = sharedPref.edit();
            MerchantInfoPref.putString("cust_type_daftar","null");
            MerchantInfoPref.commit();
        } catch (Exception e) {
            Log.d("UPGRADE_ACCOUNT", "Exception " + e.toString());
        }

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
            // Not cancelable, so the OK button is the only way out.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // requestData must be non-null by the time OK is tapped, since the
                            // surrounding try does not cover the click. Only "0" closes the
                            // screen.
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

    /**
     * Asks for coarse and fine access under request code 1, not REQUEST_PERMISSION_LOCATION (101).
     * Results from this call and from requestLocation therefore arrive with different codes.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{

                Manifest.permission.ACCESS_COARSE_LOCATION,

                Manifest.permission.ACCESS_FINE_LOCATION

        }, 1);

    }

    /**
     * Dispatches on accountType "1" to "4". Any other type, or an unrecognised SSOURCE for type
     * "2", returns without calling loadUserData. A null accountType throws at the first equals.
     */
    private void saveLocal(String SSOURCE, String tipe) {
        Log.d("SAVEDATA", "saveLocal" + " " + SSOURCE + " " + accountType);

        if ( accountType.equals("1") ) {

            Log.d("GETDATA", "GET DATA merchantCustTypeDaftar 1" + " = " + errorMessage);

            // With tipe "nama_pengguna" the name is left as it is, but the other personal fields
            // are still saved.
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

            String s_new_cust_birth_date = MerchantHelper.encryptString(UserAccountUpdate.this, birthDate);
            String data_update_s_cust_birth_date = birthDate;
            Log.d("DATAUPDATESQL", "data_update_s_cust_birth_date" + " " + data_update_s_cust_birth_date + " s_new_cust_birth_date " + s_new_cust_birth_date);
            saveData(s_new_cust_birth_date, "cust_birth_date", "KOSONG");

            String s_new_cust_gender = MerchantHelper.encryptString(UserAccountUpdate.this, gender3);
            String data_update_s_cust_gender = gender3;
            Log.d("DATAUPDATESQL", "data_update_s_cust_gender" + " " + data_update_s_cust_gender + " s_new_cust_gender " + s_new_cust_gender);
            saveData(s_new_cust_gender, "cust_gender", "KOSONG");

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

            // Both branches only log; showData changes nothing else here.
            if ( showData ) {
                Log.d("SHOWDATA", "TIDAK PERLU SHOW DATA");
            } else {
                Log.d("SHOWDATA", "SHOW DATA");
            }

        } else if ( accountType.equals("2") ) {
            if (SSOURCE.equals("gps")) { // Data lokasi GPS

                // Each encrypted coordinate is saved under two keys and also kept in custLatitude
                // or custLongitude.
                custLatitude = MerchantHelper.encryptString(UserAccountUpdate.this, latitude);
                saveData(custLatitude, "KOSONG", "merchantCustLatitude");

                custLongitude = MerchantHelper.encryptString(UserAccountUpdate.this, longitude);
                saveData(custLongitude, "KOSONG", "merchantCustLongitude");

                saveData(custLatitude, "KOSONG", "cust_lat");
                saveData(custLongitude, "KOSONG", "cust_long");

            } else if (SSOURCE.equals("pos")) { // Data Postal Code

                // This encrypts emptyValue, not anything the user entered.
                postalCode = MerchantHelper.encryptString(UserAccountUpdate.this, emptyValue);
                saveData(postalCode, "cust_postal_code", "KOSONG");

            } else if (SSOURCE.equals("shp")) { // Data Toko

                // These copies are kept in fields only and are not saved in this branch.
                shopRegion = shopName2;
                emailValue = addressToko;

                // With tipe "nama_toko" the shop name is left as it is, but the shop address is
                // still saved.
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
            passwordValue = password;

            String s_new_merchantShopAddress = MerchantHelper.encryptString(UserAccountUpdate.this, passwordValue);
            saveData(s_new_merchantShopAddress, "password", "merchantShopAddress");

        } else if  ( accountType.equals("4") ) { // Data PIN
            pinInput = pin;

            String s_pin = MerchantHelper.encryptString(UserAccountUpdate.this, pinInput);
            saveData(s_pin, "pin", "merchantPin");

        } else {
            return;
        }

        // Reached only after one of the recognised branches has saved its data.
        loadUserData();

    }

    private void showDateDialog2() {

        Log.d("UPDATEUSER", "showDateDialog()");
        // Locale.US keeps the digits ASCII whatever the device locale is.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Initialize a calendar with today's date and time
        Calendar cal = Calendar.getInstance();

        // DatePicker months are 0-based, as Calendar's are, so they pass straight through. Day 5
        // of month index 0 formats as "05/01/" followed by the four-digit year.
        DatePickerDialog _date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Write the picked date into the field
                Calendar cal2 = Calendar.getInstance();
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
     * Same picker as showDateDialog2, but it writes to birthDateInput instead of birthDateInput2.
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



}
