/*
 * Runs a two-step password reset for a merchant account identified by phone number. The first step
 * POSTs the number and device identifiers to the reset-code endpoint. An OK reply stores the
 * returned customer number, locks the phone field and reveals the code and new-password fields.
 * The second step POSTs the code, the new password, the customer number and the same identifiers
 * to the reset endpoint, and success returns the user to LoginActivity. A static flag and a text
 * toggle switch between the two field sets, and one lazily created Volley queue serves both
 * requests while a modal loading dialog blocks input.
 */
package lpi.myboss.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import maintenance.MaintenanceChecker;

/**
 * Activity for the forgot-password screen; the request and reset handlers share the phone,
 * identifier and customer-number fields that onCreate and the click handlers fill in.
 */
public class PassForget extends AppCompatActivity {

    /**
     * Static, so the chosen step is shared by every instance of this screen in the same process;
     * true means the request-code controls are offered, false means the code-and-password controls
     * are.
     */
    public static boolean otpMode = true;

    /**
     * Set in onStart and cleared in onDestroy only when it still points at this instance, so
     * destroying an older instance never clears a newer one that has already started.
     */
    private static PassForget instance;

    /**
     * Refilled from the inputs on each button press; otp and newPassword are read only by
     * resetPassword.
     */
    private String phone, otp, newPassword;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText otpInput;
    /**
     * sendOption stays "email" for every request made here; phoneIntl is the number with its
     * leading 0 replaced by 62, built from firstDigit and phoneRest.
     */
    private String sendOption, phoneIntl, firstDigit, phoneRest;
    String latitude, longitude, custNo;
    /**
     * Both requests always send all five of these, even when fewer distinct identifiers are known;
     * the missing ones are filled with copies.
     */
    private String imei, imei2, imei3, imei4, imei5;
    private Button btnSecondStep, btnRequestOtp, btnVerifyOtp;
    private TextView textOtp, textToggle, textSendOtp, label;
    private int phoneLength;
    Dialog loadingDialog;
    private RequestQueue requestQueue;

    MerchantHelper session;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.password_main);

        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        maintenanceChecker.checkMaintenance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ubah Password");
        setSupportActionBar(toolbar);

        btnSecondStep = (Button) findViewById(R.id.btn_second_step);
        btnRequestOtp = (Button) findViewById(R.id.btn_request_otp);
        btnVerifyOtp = (Button) findViewById(R.id.btn_verify_otp);
        textToggle = (TextView) findViewById(R.id.text_punya);
        textOtp = (TextView) findViewById(R.id.text_otp);
        textSendOtp = (TextView) findViewById(R.id.text_kirim_otp);

        emailInput = (EditText) findViewById(R.id.txt_input_email);
        phoneInput = (EditText) findViewById(R.id.txt_input_nomor_hp);
        passwordInput = (EditText) findViewById(R.id.txt_input_password);
        otpInput = (EditText) findViewById(R.id.txt_input_otp);

        label = (TextView) findViewById(R.id.textView12);
        // The merchant's number stored at the last login on this phone, until an OTP request in
        // this screen answers with one.
        custNo = MerchantHelper.getMerchantData(this, "idm");

        // Nothing on this screen changes the delivery option, so every code request asks for
        // "email".
        sendOption = "email";

        // Device identifiers: five from the reflected list, two from the dual list, or a single one repeated
        session = new MerchantHelper(this);
        // Fallback order is the reflected list, then the dual list, then the single identifier,
        // then a generated unique id built with "-". A value counts as missing when it is null,
        // empty or the literal text "null".
        String reflectImei = session.getReflectImei();
        if (reflectImei == null || reflectImei.isEmpty() || reflectImei.equals("") || reflectImei.equals("null")) {
            reflectImei = session.getDualImei();
            if (reflectImei == null || reflectImei.isEmpty() || reflectImei.equals("") || reflectImei.equals("null")) {
                reflectImei = session.getImei();
                if (reflectImei == null || reflectImei.isEmpty() || reflectImei.equals("") || reflectImei.equals("null")) {
                    reflectImei = MerchantHelper.getUniqueId(this, "-");
                }
                // Only one value is known on this path, so it fills all five slots.
                imei = reflectImei;
                imei2 = reflectImei;
                imei3 = reflectImei;
                imei4 = reflectImei;
                imei5 = reflectImei;
            } else {
                // Expects at least two '/'-separated tokens. For example, "A/B" gives imei A and
                // imei2 B, and A is copied into the other three. A value with no '/' makes the
                // second nextToken throw NoSuchElementException.
                StringTokenizer st = new StringTokenizer(reflectImei, "/");
                imei = st.nextToken();
                imei2 = st.nextToken();
                imei3 = imei;
                imei4 = imei;
                imei5 = imei;
            }
        } else {
            // The reflected list must hold at least five '/'-separated tokens; any tokens after
            // the fifth are ignored.
            StringTokenizer st = new StringTokenizer(reflectImei, "/");
            imei = st.nextToken();
            imei2 = st.nextToken();
            imei3 = st.nextToken();
            imei4 = st.nextToken();
            imei5 = st.nextToken();
        }

        // Only the toggle label follows the static flag here; which fields are visible comes from
        // the layout until the toggle or an OK reply changes them.
        if (otpMode == true) {
            textToggle.setText("saya sudah punya otp");
        } else {
            textToggle.setText("request otp");
        }
        // LinkMovementMethod makes the text view behave like a tappable link; the tap itself is
        // handled by the listener below.
        textToggle.setMovementMethod(LinkMovementMethod.getInstance());

        textToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility changes and the flag must stay in step, because onCreate reads
                // the flag to choose the toggle label and the OK reply in requestOtp sets the same
                // state.
                if (otpMode) {
                    otpInput.setVisibility(View.VISIBLE);
                    passwordInput.setVisibility(View.VISIBLE);
                    btnVerifyOtp.setVisibility(View.VISIBLE);
                    textOtp.setVisibility(View.VISIBLE);
                    textSendOtp.setVisibility(View.GONE);
                    btnRequestOtp.setVisibility(View.GONE);

                    otpMode = false;
                    textToggle.setText("request otp");
                } else {
                    otpInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    btnVerifyOtp.setVisibility(View.GONE);
                    textOtp.setVisibility(View.GONE);
                    textSendOtp.setVisibility(View.VISIBLE);
                    btnRequestOtp.setVisibility(View.VISIBLE);

                    otpMode = true;
                    textToggle.setText("saya sudah punya otp");
                }
            }
        });

        btnRequestOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = phoneInput.getText().toString();

                // An empty number stops here with a prompt to fill in all fields.
                if (phone.equals("")) {
                    Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                } else {

                    // Rejects only input made entirely of letters, dots, question marks and
                    // spaces; anything containing a digit or other character goes on to the
                    // leading-zero check.
                    if (phone.matches("[a-zA-Z.? ]*")) {
                        Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG).show();
                    } else {
                        // Converts the local format to the international one. For example,
                        // "08123456789" gives phoneRest "8123456789" and phoneIntl "628123456789".
                        // Input that does not start with 0 gets a toast instead of a request.
                        phoneLength = phone.length();
                        phoneRest = phone.substring(1, phoneLength);
                        firstDigit = phone.substring(0, 1);

                        phoneIntl = "62" + phoneRest;


                        if (firstDigit.equals("0")) {

                            requestOtp();

                        } else {
                            Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });


        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three inputs are read fresh, so the number sent is whatever the phone field
                // holds now, converted the same way as for the code request.
                otp = otpInput.getText().toString();
                newPassword = passwordInput.getText().toString();
                phone = phoneInput.getText().toString();

                if (phone.equals("") || otp.equals("") || newPassword.equals("")) {
                    Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                } else {

                    if (phone.matches("[a-zA-Z.? ]*")) {
                        Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG).show();
                    } else {
                        // The new password must have at least 6 characters; this is checked before
                        // the leading-zero rule on the number.
                        if (newPassword.length() >= 6) {
                            phoneLength = phone.length();
                            phoneRest = phone.substring(1, phoneLength);
                            firstDigit = phone.substring(0, 1);

                            phoneIntl = "62" + phoneRest;


                            if (firstDigit.equals("0")) {

                                resetPassword();

                            } else {
                                Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Password Minimal 6 Karakter", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }
        });


        btnSecondStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        loadRegistrationData();


    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // Stopping the queue on destroy keeps its dispatchers from running for a screen that has
        // finished; the next getRequestQueue call would still return this stopped queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The queue is created on first use with the application context, and later calls return the
     * same queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    private void loadRegistrationData() {
        // Reads the location saved under RegistrationData; when nothing was stored, each field
        // becomes the text "NULL", not a null reference.
        SharedPreferences spRegistration = getSharedPreferences("RegistrationData", MODE_PRIVATE);
        latitude = spRegistration.getString("latitude", "NULL");
        longitude = spRegistration.getString("longitude", "NULL");


    }


    private void requestOtp() {
        // The loading dialog cannot be cancelled, so every branch of both listeners below calls
        // dismissLoading; otherwise the screen would stay blocked.
        showLoading();
        // The queue is created once and reused.
        RequestQueue queue = getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        params.put("custNoHp", phoneIntl);
        params.put("sendOption", sendOption);
        // Only the number, the send option and the identifiers go in this request; the customer
        // number comes back in the reply.
        params.put("custImei", imei);

        params.put("custImei2", imei2);
        params.put("custImei3", imei3);
        params.put("custImei4", imei4);
        params.put("custImei5", imei5);

        JSONObject parameter = new JSONObject(params);

        // The endpoint address is passed through replaceBaseUrl before use. The reply must be a
        // JSON object with a "status" string; without it the request lands in the JSONException
        // catch.
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.passwordResetRequestOtpUrl), parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            // An OK reply must carry a "message" object with cust_no, cust_email
                            // and message. A missing key throws JSONException, and the catch only
                            // dismisses the dialog and prints the trace.
                            if (status.equals("OK")) {
                                dismissLoading();
                                JSONObject messageObj = response.getJSONObject("message");
                                String custNo = messageObj.getString("cust_no");
                                String email = messageObj.getString("cust_email");
                                String message = messageObj.getString("message");
                                // resetPassword sends the custNo this reply gives.
                                PassForget.this.custNo = custNo;

                                // Making the phone field unfocusable keeps the number that
                                // received the code in place for the reset step.
                                phoneInput.setFocusable(false);

                                session.showDialog("Ubah Sandi", message);

                                // Switches to the second step exactly as the toggle does,
                                // including the flag and the label.
                                otpInput.setVisibility(View.VISIBLE);
                                passwordInput.setVisibility(View.VISIBLE);
                                btnVerifyOtp.setVisibility(View.VISIBLE);
                                textOtp.setVisibility(View.VISIBLE);
                                textSendOtp.setVisibility(View.GONE);
                                btnRequestOtp.setVisibility(View.GONE);
                                otpMode = false;
                                textToggle.setText("request otp");


                            } else if (status.equals("ERR")) {
                                dismissLoading();

                                // For ERR, the top-level "message" is a plain string shown in a
                                // dismissible dialog, unlike the object that the OK branch reads.
                                String loginMessage = response.getString("message");
                                AlertDialog alertDialog = new AlertDialog.Builder(PassForget.this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(loginMessage);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();

                            } else {
                                // Any status other than OK or ERR gives a generic failure toast.
                                dismissLoading();

                                Toast.makeText(getApplicationContext(), "Gagal request OTP.", Toast.LENGTH_LONG).show();

                            }


                        } catch (JSONException e) {
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();

                Log.d("error nih ", error.toString());

                // A toast appears only when there is no HTTP response and the error's class is
                // exactly TimeoutError or NoConnectionError. Subclasses and HTTP error replies end
                // after the log with nothing shown to the user.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(PassForget.this, "Koneksi Terputus",
                                Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(PassForget.this, "Cek Koneksi Anda!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                }
            }
        });

        // Caching is off, so each press sends a new POST and never reuses a stored reply.
        req.setShouldCache(false);
        queue.add(req);
    }


    /**
     * Builds a new dialog on each call and overwrites loadingDialog, so dismissLoading can reach
     * only the most recent one.
     */
    private void showLoading() {
        LayoutInflater li = LayoutInflater.from(this);
        View v = li.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Any exception is swallowed, so a call made when no dialog was ever created, or after its
        // window is gone, has no effect.
        try {
            loadingDialog.dismiss();

        } catch (Exception e) {

        }

    }


    private void resetPassword() {
        showLoading();
        RequestQueue queue = getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        // custNo is the value from the last OK code reply on this screen, or the stored merchant
        // number if no code was requested here. It is also glued in front of the code. For
        // example, custNo "1002" and code "4821" are sent as otp "10024821"; a null custNo becomes
        // the text "null" by string concatenation.
        params.put("custNo", custNo);
        params.put("custNoHp", phoneIntl);
        params.put("custImei", imei);

        params.put("custImei2", imei2);
        params.put("custImei3", imei3);
        params.put("custImei4", imei4);
        params.put("custImei5", imei5);

        // OTP is sent prefixed with the customer number
        params.put("otp", custNo + otp);
        params.put("newpass", newPassword);

        JSONObject parameter = new JSONObject(params);

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.passwordResetProcessUrl), parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            // The success dialog cannot be cancelled, so the only way out is OK,
                            // which opens LoginActivity and finishes this screen.
                            if (status.equals("OK")) {
                                dismissLoading();

                                AlertDialog alertDialog = new AlertDialog.Builder(PassForget.this).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("LOGIN");
                                alertDialog.setMessage("Silahkan Login dengan Password baru Anda.");
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                Intent intent = new Intent(PassForget.this, LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                alertDialog.show();


                            } else if (status.equals("ERR")) {
                                dismissLoading();

                                // ERR shows the server's own message as a toast, while any other
                                // status is reported as a code mismatch.
                                String message = response.getString("message");

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                            } else {
                                dismissLoading();

                                Toast.makeText(getApplicationContext(), "OTP Tidak Cocok", Toast.LENGTH_LONG).show();

                            }


                        } catch (JSONException e) {
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();

                Log.d("error nih ", error.toString());

                // Network failures are handled the same way as for the code request: a toast only
                // for an exact TimeoutError or NoConnectionError with no response, and nothing for
                // other errors.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(PassForget.this, "Koneksi Terputus",
                                Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(PassForget.this, "Cek Koneksi Anda!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                }
            }
        });

        // Caching is off here too, so a repeated reset press sends a new POST.
        req.setShouldCache(false);
        queue.add(req);
    }
}
