/*
 * Shows an OTP entry screen whose mode comes from the "kode_otp" extra, checks the typed code only
 * by its length, and returns it to the calling activity as an OK result together with the last
 * server message. For "otp_ktp" and "otp_upgrade" a one-minute countdown gates the resend button.
 * When the countdown ends, resendAllowed is set, and a tap posts a resend request through one
 * lazily created Volley queue. Each resend reply hides the progress dialog. An "OK" reply restarts
 * the countdown, while an "ERR" reply or a network failure reopens resend. The static
 * countDownTimer and the queue are released in onDestroy.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lpi.myboss.R;

import maintenance.MaintenanceChecker;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class InsertOtp extends AppCompatActivity {

    MerchantHelper session;
    Button resendButton, confirmButton;

    /**
     * Chooses the screen mode: "otp_ktp" and "otp_upgrade" show the resend button and start a
     * countdown, and any other value hides the button.
     */
    String otpCode;
    String otpMessage;
    /**
     * Read from the "requestCode" extra; when it is null, upgrade resend replies are shown in an
     * AlertDialog, otherwise they show no dialog.
     */
    String requestCode;
    
    TextView infoText;

    EditText otpInput;
    
    /**
     * Starts as "kosong", which the confirm handler treats the same as an empty field; it is
     * overwritten with the field text on each confirm tap.
     */
    String enteredOtp = "kosong";

    /**
     * False while the countdown runs and while a resend request is in flight. It becomes true when
     * the timer finishes, the server answers "ERR" or the resend request fails.
     */
    boolean resendAllowed = false;

    TextInputLayout otpInputLayout;
    String hintOtp = "Kode OTP dari WhatsApp";
    String errorInvalidOtp = "Kode OTP tidak valid";
    String errorEmptyOtp = "Tidak boleh kosong";

    /**
     * Static, so it is shared by every instance of this activity; each timer start overwrites it
     * without cancelling a previous timer.
     */
    static CountDownTimer countDownTimer;

    RequestQueue requestQueue;

    Dialog progressDialog;

    /**
     * Set only by a successful upgrade resend; otherwise it stays null and is returned as null in
     * the "message" extra.
     */
    String serverMessage;

    /**
     * Set only by the OK button of the upgrade "ERR" dialog; finishIfRequested reads it.
     */
    boolean finishRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_otp_main);
        new MaintenanceChecker(this).checkMaintenance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Kode OTP");
        setSupportActionBar(toolbar);

        session = new MerchantHelper(this);

        // The extra must be present, because otpCode.equals is called on it below and a null value
        // would throw.
        otpCode = getIntent().getStringExtra("kode_otp");
        otpMessage = getIntent().getStringExtra("pesan_otp");
        requestCode = getIntent().getStringExtra("requestCode");

        infoText = findViewById(R.id.text_info);

        resendButton = findViewById(R.id.btn_kirim_ulang);

        otpInput = findViewById(R.id.txt_input_otp);
        otpInputLayout = findViewById(R.id.input_otp);

        confirmButton = findViewById(R.id.btn_confirm);

        if (otpCode.equals("otp_ktp")) {
            resendButton.setVisibility(View.VISIBLE);
            startKtpResendTimer();
        } else if (otpCode.equals("otp_upgrade")) {
            resendButton.setVisibility(View.VISIBLE);
            startUpgradeResendTimer();
        } else {
            resendButton.setVisibility(View.GONE);
        }

        infoText.setText(otpMessage);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field again on every tap, so the "kosong" starting value only matters
                // if the field literally contains that word.
                enteredOtp = otpInput.getText().toString();

                if (enteredOtp.equals("kosong") || (otpInput.getText().toString().equals(""))) {
                    otpInputLayout.setHelperText(null);
                    otpInputLayout.setErrorEnabled(true);
                    otpInputLayout.setError(errorEmptyOtp);
                } else if (enteredOtp.length() > 5) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", enteredOtp);
                    resultIntent.putExtra("message", serverMessage);
                    // The caller receives the typed code under "result" and serverMessage under
                    // "message", then this screen finishes.
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    otpInputLayout.setHelperText(null);
                    otpInputLayout.setErrorEnabled(true);
                    otpInputLayout.setError(errorInvalidOtp);
                }
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resendAllowed) {
                    // Cleared before the request is sent so a second tap cannot send another
                    // resend; the timer's onFinish, an "ERR" reply or a request error set it back
                    // to true.
                    resendAllowed = false;

                    if (otpCode.equals("otp_ktp")) {
                        // Only these two modes send anything; in any other mode the button is
                        // hidden and this handler is not reached.
                        requestKtpOtp();
                    } else if (otpCode.equals("otp_upgrade")) {
                        requestUpgradeOtp();
                    }
                } else {
                    // A tap during the countdown, or while a resend is in flight, only shows this
                    // reminder.
                    session.showDialog("Profil", "Silahkan cek terlebih dahulu kotak masuk WhatsApp Anda");
                }
            }
        });
    }

    /**
     * Formats now and now plus one minute to whole seconds and parses both back, so both instants
     * lose their milliseconds in the same way and differ comes out as exactly 60000 ms.
     */
    private void startUpgradeResendTimer() {

        Calendar time = Calendar.getInstance();
        DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        // current date time from now
        String now = simpleDateFormat.format(time.getTime());
        // adding 1 minute
        time.add(Calendar.MINUTE, 1);
        String stdTime = simpleDateFormat.format(time.getTime());

        try {
            Date date1 = simpleDateFormat.parse(now);
            Date date2 = simpleDateFormat.parse(stdTime);

            long differ = date2.getTime() - date1.getTime();

            // With differ = 60000: seconds = 60 % 60 = 0, minutes = 1, hours = 0 and days = 0.
            long seconds = differ / 1000 % 60;
            long minutes = differ / (60 * 1000) % 60;
            long hours = differ / (60 * 60 * 1000) % 24;
            long days = differ / (24 * 60 * 60 * 1000);

            Log.d("TIMER", days + " days, ");
            Log.d("TIMER", hours + " hours, ");
            Log.d("TIMER", minutes + " minutes, ");
            Log.d("TIMER", seconds + " seconds.");

            // Taken only when the two parsed times are the same instant; then no timer starts and
            // resendAllowed is not changed here.
            if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
                resendButton.setText(" Kirim Ulang");
            } else {
                // Counts down differ milliseconds and ticks about once per second, and onFinish is
                // what enables resend.
                countDownTimer = new CountDownTimer(differ, 1000) {
                    @Override
                    public void onTick(long l) {
                        // Shows the remaining whole seconds modulo 60; for example, l = 45000
                        // gives "Kirim Ulang 45".
                        int seconds = (int) (l / 1000) % 60;
                        long minutes = (l / (1000 * 60)) % 60;
                        resendButton.setText("Kirim Ulang " + seconds);
                    }

                    @Override
                    public void onFinish() {
                        resendAllowed = true;
                        resendButton.setText(" Kirim Ulang");
                    }

                }.start();
            }

        } catch (Exception e) {
            // If parsing fails, no timer is started, so resendAllowed keeps its current value and
            // the button keeps its current text.
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new non-cancelable dialog and replaces the progressDialog reference, so
     * hideProgressDialog dismisses only the latest one.
     */
    private void showProgressDialog() {
        Log.d("UPDATEUSER", "showProgressBar()");
        View layoutView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        progressDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        progressDialog.setContentView(layoutView);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Finishes the activity only once finishRequested has been set by the upgrade "ERR" dialog.
     */
    private void finishIfRequested() {
        if (finishRequested) {
            finish();
        }
    }

    /**
     * Creates the queue once with the application context and reuses it for every resend request;
     * onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // The timer is static, so it is cancelled and nulled here so its ticks stop updating this
        // activity's button after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Resend for "otp_ktp": posts the customer number and, on "OK", restarts the one-minute
     * countdown and shows the server message.
     */
    private void requestKtpOtp() {
        Log.d("UPDATEUSER", "dataUserUpdateProfileKtpOtp()");
        showProgressDialog();

        RequestQueue volley = getRequestQueue();

        Map<String, String> param = new HashMap<>();
        // The customer number is the merchant data stored under "idm".
        param.put("custNo", MerchantHelper.getMerchantData(this, "idm"));

        Request<JSONObject> upload = new JsonObjectRequest(Request.Method.POST, MerchantHelper.profileUpdateV2ResendOtpKtpUrl, new JSONObject(param), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    String status = response.getString("status");
                    
                    // A status other than "OK" or "ERR" only hides the dialog, so resendAllowed
                    // stays false until the screen is reopened.
                    if (status.equals("OK")) {
                        resendAllowed = false;
                        startKtpResendTimer();

                        String message = response.getString("message");

                        session.showDialog("Profil", message);
                    } else if (status.equals("ERR")) {
                        resendAllowed = true;

                        String message = response.getString("message");

                        session.showDialog("Profil", message);
                    }
                } catch (JSONException e) {
                    // A reply without "status" or "message" lands here; if "OK" was already read,
                    // the timer has already restarted.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                resendAllowed = true;
                Log.d("UPDATEKTP", "error nih " + error.toString());
                session.showDialog("Profil", "Request OTP Gagal");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                // Every resend sends the merchant data stored under "tn" in this header.
                header.put("x-toko-pintar-key", MerchantHelper.getMerchantData(InsertOtp.this, "tn"));

                return header;
            }
        };
        // Caching is disabled so each tap reaches the server instead of replaying a stored reply.
        upload.setShouldCache(false);
        volley.add(upload);
    }

    /**
     * Resend for "otp_upgrade": reads the stored upgrade request id, posts it with the phone-based
     * upgrade key and handles the reply much as the KTP resend does.
     */
    private void requestUpgradeOtp() {
        SharedPreferences preferences = getSharedPreferences("MerchantUpgrade", MODE_PRIVATE);
        // Falls back to "0000" when no upgrade request id has been saved in the "MerchantUpgrade"
        // preferences.
        String xuid = preferences.getString("no_req_id", "0000");
        String ktp = preferences.getString("nomor_ktp", "0000");

        String url = MerchantHelper.replaceBaseUrl(this, MerchantHelper.baseUrlAws + "/api/v1/customer/device/reset/upgradeaccount/resendotp");

        Log.d("UPDATEUSER", "dataUserUpdateProfileKtpOtp()");
        showProgressDialog();

        RequestQueue volley = getRequestQueue();

        Map<String, String> param = new HashMap<>();
        param.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        // The upgrade key is "UpgradeAccount_" followed by the phone number stored under "nh"; the
        // same number is also sent as custNoHp.
        param.put("reqUpgradeAccount", "UpgradeAccount_" + MerchantHelper.getMerchantData(this, "nh"));
        param.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        param.put("regIdReq", xuid);
        param.put("appVersion", "3.0.250219.0");

        Request<JSONObject> upload = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(param), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    String status = response.getString("status");

                    if (status.equals("OK")) {
                        resendAllowed = false;
                        // Restarts the countdown through the KTP timer method, which runs the same
                        // one-minute countdown as the upgrade one.
                        startKtpResendTimer();

                        // Kept in the field so a later confirm returns it to the caller under
                        // "message".
                        serverMessage = response.getString("message");

                        // When a requestCode extra was given, the reply message is only stored,
                        // not shown.
                        if (requestCode == null) {
                            AlertDialog alertDialog = new AlertDialog.Builder(InsertOtp.this).create();
                            alertDialog.setTitle("Upgrade Akun");
                            // Setting Dialog Message
                            alertDialog.setMessage(serverMessage);
                            // Setting OK Button
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ok dipilih
                                    dialog.dismiss();
                                }

                            });
                            alertDialog.show();
                        }
                    } else if (status.equals("ERR")) {
                        resendAllowed = true;
                        String error_message = response.getString("message");

                        if (requestCode == null) {
                            AlertDialog alertDialog = new AlertDialog.Builder(InsertOtp.this).create();
                            alertDialog.setTitle("Upgrade Akun");
                            // Setting Dialog Message
                            alertDialog.setMessage(error_message);
                            // Setting OK Button
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ok dipilih
                                    finishRequested = true;
                                    dialog.dismiss();
                                    finishIfRequested();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs at the end of every parsed or failed reply, but it finishes only if an
                // earlier dialog click has already set finishRequested.
                finishIfRequested();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                resendAllowed = true;
                Log.d("UPDATEKTP", "error nih " + error.toString());
                session.showDialog("Profil", "Request OTP Gagal");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("x-toko-pintar-key", MerchantHelper.getMerchantData(InsertOtp.this, "tn"));

                return header;
            }
        };
        upload.setShouldCache(false);
        volley.add(upload);
    }

    /**
     * Any exception thrown by dismiss is caught and ignored, so reply handlers can always call
     * this.
     */
    private void hideProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Same one-minute countdown as startUpgradeResendTimer; both resend replies use this method to
     * restart the countdown after an "OK" status.
     */
    private void startKtpResendTimer() {

        Calendar time = Calendar.getInstance();
        DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        // current date time from now
        String now = simpleDateFormat.format(time.getTime());
        // adding 1 minute
        time.add(Calendar.MINUTE, 1);
        String stdTime = simpleDateFormat.format(time.getTime());

        try {
            Date date1 = simpleDateFormat.parse(now);
            Date date2 = simpleDateFormat.parse(stdTime);

            long differ = date2.getTime() - date1.getTime();

            long seconds = differ / 1000 % 60;
            long minutes = differ / (60 * 1000) % 60;
            long hours = differ / (60 * 60 * 1000) % 24;
            long days = differ / (24 * 60 * 60 * 1000);

            Log.d("TIMER", days + " days, ");
            Log.d("TIMER", hours + " hours, ");
            Log.d("TIMER", minutes + " minutes, ");
            Log.d("TIMER", seconds + " seconds.");

            if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
                resendButton.setText(" Kirim Ulang");
            } else {
                countDownTimer = new CountDownTimer(differ, 1000) {
                    @Override
                    public void onTick(long l) {
                        int seconds = (int) (l / 1000) % 60;
                        long minutes = (l / (1000 * 60)) % 60;
                        resendButton.setText("Kirim Ulang " + seconds);
                    }

                    @Override
                    public void onFinish() {
                        resendAllowed = true;
                        resendButton.setText(" Kirim Ulang");
                    }

                }.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
