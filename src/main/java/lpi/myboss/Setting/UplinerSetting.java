/*
 * Lets the user enter or scan a downliner ticket, pick a visit day and confirm with their PIN,
 * then posts these with stored merchant data to a remote endpoint through Volley. onCreate binds
 * the views and the two scan controls, which open a scanner activity under request code 100, and
 * onActivityResult copies the returned token into the ticket field. The submit handler checks the
 * input, maps the spinner label to a day code and calls sendUplineUpdate. That method shows a
 * blocking loading dialog, writes the encrypted response fields into tabel_setting and then sends
 * the user to log in again. The string fields filled by the submit handler are the shared state
 * that sendUplineUpdate reads.
 */
package lpi.myboss.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class UplinerSetting extends Activity {


    /**
     * db is set in onCreate from dbHelper, and the success branch of sendUplineUpdate writes
     * tabel_setting through it.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    private DataSyncHelper dataSync;
    /**
     * Resolved once, when the instance is built, by passing MerchantHelper.downlinerChildSubmitUrl
     * through replaceBaseUrl; every submit posts to this value.
     */
    final String endpointUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.downlinerChildSubmitUrl);
    EditText ticketInput, pinInput;
    Spinner visitDaySpinner;
    Button submitButton, scanButton;
    ImageView qrScanImage;
    /**
     * Request state: the submit handler fills these from the views and the stored merchant data,
     * and sendUplineUpdate reads childCustNo, ticketDownliner, visitDayCode and enteredPin from
     * them.
     */
    String childCustNo, ticketDownliner, enteredPin, storedPin, visitDay, visitDayCode, custNo, custPin;
    MerchantHelper prefs;
    /**
     * Holds the dialog most recently built by showLoading; hideLoading dismisses it.
     */
    Dialog loadingDialog;
    String uplineTag = "UPLINE";

    /**
     * Swallows any exception from dismiss, so every response path can call it without a null or
     * already closed dialog throwing.
     */
    private void hideLoading(){
        try {
            loadingDialog.dismiss();
        } catch (Exception e){
        }
    }

    /**
     * Builds a fresh dialog from the start_loading layout on each call; neither the back key nor a
     * touch outside closes it, so it stays until hideLoading runs.
     */
    private void showLoading() {
        View loadingDialogView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(loadingDialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Posts a JSON body built from params, with a header holding the stored 'tn' merchant value.
     * The stored values come from MerchantHelper.getMerchantData under the keys idm, nh, imei and
     * pn, and the request values come from the fields set by the submit handler. Volley delivers
     * the answer on the main thread: OK updates the settings, ERR toasts the server message, and
     * any other status or a parse failure only closes the loading dialog.
     */
    private void sendUplineUpdate(){
        showLoading();
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("custNoChild", childCustNo);
        params.put("ticketDownliner", ticketDownliner);
        params.put("hariKunjungan", visitDayCode);
        params.put("pin", enteredPin);
        Log.d("UPGRADE", childCustNo + ticketDownliner);
        // A new RequestQueue is created for every submit and stopped once it has answered.
        Request<JSONObject> uplineRequest = new JsonObjectRequest(Request.Method.POST, endpointUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            // getString throws JSONException when status is missing; the catch
                            // below then only closes the loading dialog.
                            String status = response.getString("status");
                            if (status.equals("OK")){
                                JSONObject customer = response.getJSONObject("message");
                                // Each field of the message object is encrypted before it is
                                // stored, so tabel_setting holds ciphertext. All reads come before
                                // the first UPDATE, so a missing key throws before any row is
                                // written.
                                String level = MerchantHelper.encryptString(UplinerSetting.this, customer.getString("level"));
                                String subdistId = MerchantHelper.encryptString(UplinerSetting.this, customer.getString("subdist_id"));
                                String subdistName = MerchantHelper.encryptString(UplinerSetting.this, customer.getString("subdist_name"));
                                String merchantId = MerchantHelper.encryptString(UplinerSetting.this, customer.getString("merchant_id"));
                                String merchantName = MerchantHelper.encryptString(UplinerSetting.this, customer.getString("merchant_name"));
                                String downlinerId = MerchantHelper.encryptString(UplinerSetting.this, customer.getString("downliner_id"));
                                String downlinerName = MerchantHelper.encryptString(UplinerSetting.this, customer.getString("downliner_name"));

                                // The level is decrypted only to choose the upliner branch below;
                                // the level row keeps the encrypted form.
                                String decryptLevel = MerchantHelper.decryptString(UplinerSetting.this, level);

                                // Each UPDATE targets the row whose kode names the field; when no
                                // such row exists, zero rows change and none is created.
                                db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='level'", new Object[]{level});
                                db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_id'", new Object[]{subdistId});
                                db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_name'", new Object[]{subdistName});
                                db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_id'", new Object[]{merchantId});

                                db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_name'", new Object[]{merchantName});
                                db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_id'", new Object[]{downlinerId});
                                db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_name'", new Object[]{downlinerName});

                                // the upliner name depends on the account level
                                if(decryptLevel.equals("0")){
                                    // Levels 0 and 1 both write the same fixed name, stored as
                                    // plain text, unlike the encrypted values in the other rows.
                                    db.execSQL("UPDATE tabel_setting SET text1='Acme Payment Network' WHERE kode ='upliner'");
                                } else if(decryptLevel.equals("1")){
                                    db.execSQL("UPDATE tabel_setting SET text1='Acme Payment Network' WHERE kode ='upliner'");
                                } else if(decryptLevel.equals("2")){
                                    // Level 2 stores the encrypted subdist_name as upliner and
                                    // level 3 the encrypted merchant_name; any other level leaves
                                    // the upliner row as it was.
                                    db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{subdistName});
                                } else if(decryptLevel.equals("3")){
                                    db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{merchantName});
                                }

                                // The loading dialog closes before the result dialog opens. The
                                // result dialog cannot be cancelled, so its Logout button, which
                                // opens LoginActivity and finishes this screen, is the only way
                                // on.
                                hideLoading();
                                AlertDialog ad = new AlertDialog.Builder(UplinerSetting.this).create();
                                ad.setTitle("Info");
                                ad.setMessage("Permintaan Anda Berhasil, silahkan login ulang.");
                                ad.setButton(DialogInterface.BUTTON_POSITIVE, "Logout",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent inten = new Intent(UplinerSetting.this, LoginActivity.class);
                                                startActivity(inten);
                                                finish();
                                            }
                                        });
                                ad.setCancelable(false);
                                ad.show();


                            } else if (status.equals("ERR")) {
                                // On ERR the message field is read as a plain string and shown as
                                // a long toast.
                                hideLoading();
                                String message = response.getString("message");
                                Toast.makeText(UplinerSetting.this, message, Toast.LENGTH_LONG).show();

                            } else {
                                hideLoading();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
                queue.stop();
                hideLoading();
                // Only errors without an HTTP response are examined, so a server error status
                // closes the dialog with no message. getClass().equals matches the exact class
                // only, so subclasses of these error types also fall through silently.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // timeouts are not reported
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(UplinerSetting.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UplinerSetting.this,"tn"));
                return headers;
            }
        };
        uplineRequest.setShouldCache(false);
        queue.add(uplineRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DATA_M2M", " requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with both request code 100 and result code 100 is used. The ticket field
        // is cleared first and refilled only with a token longer than five characters; for
        // example, a 5-character token leaves it empty and a 6-character token is copied in.
        if (resultCode == 100 && requestCode == 100) {
            if (data != null) {
                ticketInput.setText("");
                String barcodeText = data.getStringExtra("token");
                if (barcodeText.length() > 5) {
                    ticketInput.setText(barcodeText);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.upliner_update);
        prefs = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        dataSync = new DataSyncHelper(this);
        dataSync.open();
        // db stays open for the activity's lifetime.
        db = dbHelper.getReadableDatabase();

        ticketInput = findViewById(R.id.eTxTicket);
        visitDaySpinner = findViewById(R.id.HariKunjungan);
        pinInput = findViewById(R.id.eTxPin);
        submitButton = findViewById(R.id.btn_submit_ticket);
        scanButton = findViewById(R.id.btn_scan);
        qrScanImage = findViewById(R.id.imgQrScan);

        // Read once here. The submit handler compares the typed PIN with this stored copy and
        // sends custNo as custNoChild.
        custNo = MerchantHelper.getMerchantData(this, "idm");
        custPin = MerchantHelper.getMerchantData(this, "pn");

        // The 'namaScanner' value in the MerchantInfo preferences picks the scanner: Scanner_02
        // opens QRScannerVision, and Scanner_01, any other value or no value opens QRScanner. Any
        // exception while launching is logged and ignored.
        qrScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences pref = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                    String pilihScanner = pref.getString("namaScanner", "Scanner_01");
                    Log.d("SCANNER", "pilihScanner nama_scanner " + pilihScanner);

                    Intent intent;
                    if (pilihScanner.equals("Scanner_01")){
                        intent = new Intent(UplinerSetting.this, QRScanner.class);
                    } else if (pilihScanner.equals("Scanner_02")){
                        intent = new Intent(UplinerSetting.this, QRScannerVision.class);
                    } else {
                        intent = new Intent(UplinerSetting.this, QRScanner.class);
                    }
                    startActivityForResult(intent, 100);
                } catch ( Exception e ){
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        // Same scanner choice as the QR image above, under the request code 100 that
        // onActivityResult checks.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences pref = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                    String pilihScanner = pref.getString("namaScanner", "Scanner_01");
                    Log.d("SCANNER", "pilihScanner nama_scanner " + pilihScanner);

                    Intent intent;
                    if (pilihScanner.equals("Scanner_01")){
                        intent = new Intent(UplinerSetting.this, QRScanner.class);
                    } else if (pilihScanner.equals("Scanner_02")){
                        intent = new Intent(UplinerSetting.this, QRScannerVision.class);
                    } else {
                        intent = new Intent(UplinerSetting.this, QRScanner.class);
                    }
                    startActivityForResult(intent, 100);
                } catch ( Exception e ){
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every request field is refreshed on each tap, so a resubmission always sends the
                // current view contents.
                childCustNo = custNo;
                ticketDownliner = ticketInput.getText().toString();
                enteredPin = pinInput.getText().toString();
                storedPin = custPin;
                visitDay = visitDaySpinner.getSelectedItem().toString();

                // The ticket and the PIN each need at least two characters; shorter input is
                // ignored without a message, so a one-digit PIN does nothing.
                if (ticketDownliner.length() > 1 && enteredPin.length() > 1) {
                    // Nothing is sent unless the typed PIN equals the stored one; a mismatch only
                    // shows a toast.
                    if(enteredPin.equals(storedPin)){
                        // Spinner labels map to codes 0 to 7: the prompt 'Hari Kunjungan' gives 0,
                        // then Senin gives 1 through Minggu 7, so choosing Rabu sends 3.
                        if(visitDay.equals("Hari Kunjungan")){
                            visitDayCode = "0";
                        } else if(visitDay.equals("Senin")){
                            visitDayCode = "1";
                        } else if(visitDay.equals("Selasa")){
                            visitDayCode = "2";
                        } else if(visitDay.equals("Rabu")){
                            visitDayCode = "3";
                        } else if(visitDay.equals("Kamis")){
                            visitDayCode = "4";
                        } else if(visitDay.equals("Jumat")){
                            visitDayCode = "5";
                        } else if(visitDay.equals("Sabtu")){
                            visitDayCode = "6";
                        } else if(visitDay.equals("Minggu")){
                            visitDayCode = "7";
                        }
                        sendUplineUpdate();
                    } else {
                        Toast.makeText(UplinerSetting.this, "PIN Anda Salah", Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

    }

}
