/*
 * Runs a two-step screen that changes a merchant's registered phone number. The first step sends
 * the new number and its confirmation number, with device identifiers, to ask for an OTP. The
 * second step sends the OTP and password to complete the change. onCreate fills five
 * device-identifier slots and wires the buttons; each click checks the inputs, turns the leading
 * "0" into "62" and calls requestOtp or verifyOtp. Both requests share one lazily built Volley
 * queue and a non-cancelable loading dialog that every reply path closes. The static
 * requestOtpMode flag records which step's controls are showing.
 */
package lpi.myboss.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import java.util.StringTokenizer;

import lpi.myboss.R;

import maintenance.MaintenanceChecker;

import app.util2.MerchantHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNoHp extends AppCompatActivity {
  private Button secondStepButton;
  private Button requestOtpButton;
  private Button verifyOtpButton;
  private TextView punyaOtpText;
  private TextView otpText;
  private TextView kirimOtpText;
  private EditText emailInput;
  private EditText phoneInput;
  private EditText phoneScInput;
  private EditText passwordInput;
  private TextView infoText;
  private EditText otpInput;
  private int phoneLength;
  private String custNoHp;
  /**
   * Confirmation number in the same "62" form as custNoHp; verifyOtp sends only this one of the
   * two.
   */
  private String custNoHpSc;
  private String phoneRest;
  private String phoneFirstChar;
  private String phone;
  private String phoneSc;
  private String phoneScRest;
  private String phoneScFirstChar;
  String password;
  private String otp;
  /**
   * Static, so every instance of this screen shares it and it outlives any single instance;
   * onCreate reads it only to pick the link's text.
   */
  public static boolean requestOtpMode = true;
  private int phoneScLength;
  MerchantHelper session;
  private String sendOption;
  /**
   * Five device-identifier slots, sent as custImei through custImei5 in both requests and filled
   * once in onCreate.
   */
  private String imei1;
  private String imei2;
  private String imei3;
  private String imei4;
  private String imei5;
  String custNo;

  String longitude;
  String latitude;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FirebaseAnalytics.getInstance(this);
    setContentView(R.layout.change_nohp_main);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("Ganti Nomor");
    setSupportActionBar(toolbar);
    MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
    maintenanceChecker.checkMaintenance();

    secondStepButton = findViewById(R.id.btn_second_step);
    requestOtpButton = findViewById(R.id.btn_request_otp);
    verifyOtpButton = findViewById(R.id.btn_verify_otp);
    punyaOtpText = findViewById(R.id.text_punya);
    otpText = findViewById(R.id.text_otp);
    kirimOtpText = findViewById(R.id.text_kirim_otp);
    emailInput = findViewById(R.id.txt_input_email);
    phoneInput = findViewById(R.id.txt_input_nomor_hp);
    phoneScInput = findViewById(R.id.txt_input_nomor_hpsc);
    passwordInput = findViewById(R.id.txt_input_password);
    otpInput = findViewById(R.id.txt_input_otp);
    infoText = findViewById(R.id.textView12);


    // Sent unchanged as sendOption in the OTP request.
    sendOption = "email";
    session = new MerchantHelper(this);
    // The logged-in merchant's number until an OTP request in this screen answers with one.
    custNo = MerchantHelper.getMerchantData(this, "idm");
    // Identifier sources are tried in order: a "/"-separated string that must hold at least five
    // tokens, then a dual value that must hold at least two, then a single value or generated id.
    // Fewer tokens than the branch reads would make nextToken throw. The literal text "null"
    // counts as absent.
    String uImei = session.getReflectImei();
    if(null != uImei && !uImei.isEmpty() && !uImei.equals("") && !uImei.equals("null")){
      StringTokenizer m = new StringTokenizer(uImei,"/");
      imei1 = m.nextToken();
      imei2 = m.nextToken();
      imei3 = m.nextToken();
      imei4 = m.nextToken();
      imei5 = m.nextToken();
    }else{
      uImei = session.getDualImei();
      if(null != uImei && !uImei.isEmpty() && !uImei.equals("") && !uImei.equals("null")){
        // Example: "a/b" gives imei1 "a", imei2 "b", and imei3 to imei5 repeat "a".
        StringTokenizer m = new StringTokenizer(uImei,"/");
        imei1 = m.nextToken();
        imei2 = m.nextToken();
        imei3 = imei1;
        imei4 = imei1;
        imei5 = imei1;
      }else{
        uImei = session.getImei();
        if(null == uImei || uImei.isEmpty() || uImei.equals("") || uImei.equals("null")){
          uImei = MerchantHelper.getUniqueId(this,"-");
        }
        imei1 = uImei;
        imei2 = uImei;
        imei3 = uImei;
        imei4 = uImei;
        imei5 = uImei;
      }
    }

    // The link offers the other step: in request mode it reads "already have an OTP", otherwise
    // "request otp".
    if(requestOtpMode){
      punyaOtpText.setText("saya sudah punya otp");
    }else{
      punyaOtpText.setText("request otp");
    }
    punyaOtpText.setMovementMethod(LinkMovementMethod.getInstance());
    punyaOtpText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleOtpMode();
      }
    });
    // Both numbers must be filled in and must not be made only of letters, dots, question marks
    // and spaces. Each must start with "0", which is then replaced by the country prefix before
    // requestOtp runs.
    requestOtpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ChangeNoHp.this.phone = ChangeNoHp.this.phoneInput.getText().toString();
        ChangeNoHp.this.phoneSc = ChangeNoHp.this.phoneScInput.getText().toString();
        if(ChangeNoHp.this.phone.equals("") || ChangeNoHp.this.phoneSc.equals("")){
          Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
        }else if (ChangeNoHp.this.phone.matches("[a-zA-Z.? ]*") || ChangeNoHp.this.phoneSc.matches("[a-zA-Z.? ]*")) {
          Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG).show();
        }else{
          // Example: "081234567890" has length 12, phoneRest "81234567890", first char "0", so
          // custNoHp becomes "6281234567890". An empty value never gets here because of the check
          // above.
          ChangeNoHp.this.phoneLength = ChangeNoHp.this.phone.length();
          ChangeNoHp.this.phoneRest = ChangeNoHp.this.phone.substring(1,ChangeNoHp.this.phoneLength);
          ChangeNoHp.this.phoneFirstChar = ChangeNoHp.this.phone.substring(0,1);
          ChangeNoHp.this.custNoHp = "62" + ChangeNoHp.this.phoneRest;
          ChangeNoHp.this.phoneScLength = ChangeNoHp.this.phoneSc.length();
          ChangeNoHp.this.phoneScRest = ChangeNoHp.this.phoneSc.substring(1,ChangeNoHp.this.phoneScLength);
          ChangeNoHp.this.phoneScFirstChar = ChangeNoHp.this.phoneSc.substring(0,1);
          ChangeNoHp.this.custNoHpSc = "62" + ChangeNoHp.this.phoneScRest;
          // The "62" forms are built before this check, but requestOtp runs only when both numbers
          // began with "0"; otherwise they are left unused.
          if(ChangeNoHp.this.phoneFirstChar.equals("0") && ChangeNoHp.this.phoneScFirstChar.equals("0")) {
            ChangeNoHp.this.requestOtp();
          }else{
            Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });

    // Same number checks as the request button, plus OTP and password must be filled in. The
    // numbers are reread and rebuilt because verifyOtp sends custNoHpSc, and the user may reach
    // this step through the link without requesting an OTP here.
    verifyOtpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ChangeNoHp.this.otp = ChangeNoHp.this.otpInput.getText().toString();
        ChangeNoHp.this.password = ChangeNoHp.this.passwordInput.getText().toString();
        ChangeNoHp.this.phone = ChangeNoHp.this.phoneInput.getText().toString();
        ChangeNoHp.this.phoneSc = ChangeNoHp.this.phoneScInput.getText().toString();
        if(ChangeNoHp.this.phone.equals("") || ChangeNoHp.this.phoneSc.equals("") ||
                ChangeNoHp.this.otp.equals("") || ChangeNoHp.this.password.equals("")){
          Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
        }else if (ChangeNoHp.this.phone.matches("[a-zA-Z.? ]*") || ChangeNoHp.this.phoneSc.matches("[a-zA-Z.? ]*")) {
          Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG).show();
        }else{
          // Password length is checked before the numbers; "12345" is rejected, "123456" passes.
          if(password.length() >= 6) {
            ChangeNoHp.this.phoneLength = ChangeNoHp.this.phone.length();
            ChangeNoHp.this.phoneRest = ChangeNoHp.this.phone.substring(1, ChangeNoHp.this.phoneLength);
            ChangeNoHp.this.phoneFirstChar = ChangeNoHp.this.phone.substring(0, 1);
            ChangeNoHp.this.custNoHp = "62" + ChangeNoHp.this.phoneRest;
            ChangeNoHp.this.phoneScLength = ChangeNoHp.this.phoneSc.length();
            ChangeNoHp.this.phoneScRest = ChangeNoHp.this.phoneSc.substring(1, ChangeNoHp.this.phoneScLength);
            ChangeNoHp.this.phoneScFirstChar = ChangeNoHp.this.phoneSc.substring(0, 1);
            ChangeNoHp.this.custNoHpSc = "62" + ChangeNoHp.this.phoneScRest;
            if(ChangeNoHp.this.phoneFirstChar.equals("0") && ChangeNoHp.this.phoneScFirstChar.equals("0")) {
              ChangeNoHp.this.verifyOtp();
            }else{
              Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT).show();
            }
          }else{
            Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Password Minimal 6 Karakter", Toast.LENGTH_LONG).show();
          }
        }
      }
    });
    secondStepButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

      }
    });


    // Latitude and longitude are read once per creation.
    loadLocation();
  }
  @Override
  public void onStart() {
    super.onStart();
    // Kept in a static field while this activity is started; onStop clears it.
    currentInstance = this;
  }
  @Override
  public void onStop() {
    if (currentInstance == this) {
      currentInstance = null;
    }
    super.onStop();
  }
  @Override
  protected void onDestroy() {
    if (volleyQueue != null) {
      volleyQueue.stop();
      volleyQueue = null;
    }
    super.onDestroy();
  }
  private static ChangeNoHp currentInstance;

  @Override
  protected void onResume() {
    super.onResume();

  }
  /**
   * Reads from the "RegistrationData" preferences; a missing key yields the text "NULL", not a
   * Java null.
   */
  private void loadLocation() {
    SharedPreferences prefs = ChangeNoHp.this.getSharedPreferences("RegistrationData", MODE_PRIVATE);

    latitude =    prefs.getString("latitude","NULL");
    longitude =    prefs.getString("longitude","NULL");
  }
  /**
   * Replaced by each showLoading call; only the latest dialog is reachable for dismissal.
   */
  Dialog loadingDialog;
  private RequestQueue volleyQueue;

  /**
   * Builds the queue on first use and returns the same one afterwards, until onDestroy clears it.
   */
  private RequestQueue requestQueue() {
    if (volleyQueue == null) {
      volleyQueue = Volley.newRequestQueue(this.getApplicationContext());
    }
    return volleyQueue;
  }

  /**
   * Swallows every exception, for example a NullPointerException when no dialog was ever shown.
   */
  private void dismissLoading() {
    try {
      loadingDialog.dismiss();
    } catch (Exception ignored) { }
  }
  /**
   * Posts the numbers, SIM serial, send option and five identifiers as JSON. On "OK" the reply's
   * "message" object supplies cust_no and a text to show, and the screen switches to the verify
   * step. On "ERR" the reply's "message" string is shown in a dialog. Any other status or a parse
   * failure shows a general failure toast.
   */
  private void requestOtp() {
    showLoading();
    // One queue is shared by the requests of this screen. It uses the application context so it
    // does not hold on to this activity.
    RequestQueue volleyRequestQueue = requestQueue();

    HashMap<String, String> params = new HashMap<>();
    params.put("custNoHp", custNoHp);
    params.put("custNoHpSc", custNoHpSc);
    params.put("dtcsi", session.getSimSerial());
    params.put("sendOption", sendOption);
    params.put("custImei", imei1);
    params.put("custImei2", imei2);
    params.put("custImei3", imei3);
    params.put("custImei4", imei4);
    params.put("custImei5", imei5);

    // Map keys become JSON fields; a null value such as an unset custNoHp is stored by the map
    // constructor as JSON null.
    JSONObject jsonObject = new JSONObject(params);
    Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
            MerchantHelper.replaceBaseUrl(this, MerchantHelper.changePhoneRequestOtpUrl), jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {

          String status = response.getString("status");
          if(status.equals("OK")){
            // A JSONException thrown before this line is handled by the catch below, which closes
            // the non-cancelable loading dialog.
            dismissLoading();
            JSONObject data = response.getJSONObject("message");
            String customerNumber = data.getString("cust_no");
            String email = data.getString("cust_email");
            String responseMessage = data.getString("message");

            // verifyOtp sends the custNo this reply gives.
            ChangeNoHp.this.custNo = customerNumber;

            // Both number fields are locked once an OTP is sent, so the numbers checked again at
            // verification are the ones the OTP was issued for.
            phoneInput.setFocusable(false);
            session.showDialog("Ganti Nomor", responseMessage);

            phoneInput.setFocusableInTouchMode(false);
            phoneInput.setFocusable(false);
            phoneScInput.setFocusableInTouchMode(false);
            phoneScInput.setFocusable(false);
            // Same view changes as toggleOtpMode's request branch, done directly so the flag and
            // link text end in the verify state.
            otpInput.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.VISIBLE);
            verifyOtpButton.setVisibility(View.VISIBLE);
            otpText.setVisibility(View.VISIBLE);
            kirimOtpText.setVisibility(View.GONE);
            requestOtpButton.setVisibility(View.GONE);
            punyaOtpText.setText("request otp");
            requestOtpMode = false;

          }else if(status.equals("ERR")){
            dismissLoading();
            String message = response.getString("message");
            // An "ERR" reply carries "message" as a plain string, unlike the object in an "OK"
            // reply.
            android.app.AlertDialog simpleDialog = new AlertDialog.Builder(ChangeNoHp.this).create();
            simpleDialog.setTitle("Info");
            simpleDialog.setMessage(message);
            simpleDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
            simpleDialog.show();
          }else{
            dismissLoading();
            Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Gagal request OTP.", Toast.LENGTH_LONG).show();
          }

        } catch (JSONException e) {
          e.printStackTrace();
          dismissLoading();
          Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Gagal request OTP.", Toast.LENGTH_LONG).show();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        dismissLoading();
        // Timeouts and lost connections get their own message, by exact class. Replies with an
        // HTTP status get a general failure message; other failures just close the loading dialog.
        if(error.networkResponse == null) {
          if (error.getClass().equals(TimeoutError.class)) {
            Toast.makeText(ChangeNoHp.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
          } else if (error.getClass().equals(NoConnectionError.class)) {
            Toast.makeText(ChangeNoHp.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(ChangeNoHp.this, "Gagal request OTP.", Toast.LENGTH_SHORT).show();
        }

      }
    });

    // Turns off Volley's response cache, so each click reaches the server instead of reusing a
    // stored reply.
    jsonObjectRequest.setShouldCache(false);
    volleyRequestQueue.add(jsonObjectRequest);

  }
  /**
   * Each call inflates and shows a new dialog that neither back press nor an outside touch can
   * close, so only dismissLoading removes it.
   */
  private void showLoading() {
    // Create the loading view
    View loadingView = LayoutInflater.from(ChangeNoHp.this).inflate(R.layout.start_loading, null);

    // Initialize the Dialog
    loadingDialog = new Dialog(ChangeNoHp.this, R.style.ThemeCustomDialog2);
    loadingDialog.setContentView(loadingView);
    loadingDialog.setCancelable(false);
    loadingDialog.setCanceledOnTouchOutside(false);

    // Show the Dialog
    loadingDialog.show();
  }
  /**
   * Sends custNo, either the session's merchant id or the one from the last OTP reply, with the
   * confirmation number, SIM serial, identifiers, prefixed OTP and password. Example: custNo "M01"
   * and OTP "1234" send otp "M011234". On "OK" a non-cancelable dialog leads to the login screen.
   */
  private void verifyOtp() {
    showLoading();
    RequestQueue volleyRequestQueue = requestQueue();

    HashMap<String, String> params = new HashMap<>();
    params.put("custNo", custNo);
    params.put("custNoHpSc", custNoHpSc);
    params.put("dtcsi", session.getSimSerial());

    params.put("custImei", imei1);
    params.put("custImei2", imei2);
    params.put("custImei3", imei3);
    params.put("custImei4", imei4);
    params.put("custImei5", imei5);

    // The OTP is sent with custNo in front.
    params.put("otp", ChangeNoHp.this.custNo + this.otp);
    params.put("custPassword", this.password);

    JSONObject jsonObject = new JSONObject(params);
    Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
            MerchantHelper.replaceBaseUrl(this, MerchantHelper.changePhoneProcessUrl), jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          String status = response.getString("status");
          // The dialog cannot be dismissed without pressing OK, and OK opens LoginActivity and
          // finishes this screen.
          if(status.equals("OK")){
            dismissLoading();
            final android.app.AlertDialog simpleDialog = new AlertDialog.Builder(ChangeNoHp.this).create();
            simpleDialog.setCancelable(false);
            simpleDialog.setTitle("LOGIN");
            simpleDialog.setMessage("Silahkan Login dengan Nomor baru Anda.");
            simpleDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(ChangeNoHp.this, LoginActivity.class);
                startActivity(i);
                finish();
              }
            });
            simpleDialog.show();
          }else{
            // An "ERR" reply shows the server's message; any other non-OK status is reported as an
            // OTP mismatch.
            Toast toast;
            if(status.equals("ERR")){
              dismissLoading();
              String message = response.getString("message");

              toast =   Toast.makeText(ChangeNoHp.this.getApplicationContext(), message, Toast.LENGTH_LONG);

            }else{
              dismissLoading();
              toast = Toast.makeText(ChangeNoHp.this.getApplicationContext(), "OTP Tidak Cocok", Toast.LENGTH_LONG);
            }
            toast.show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          dismissLoading();
          Toast.makeText(ChangeNoHp.this.getApplicationContext(), "Gagal verifikasi OTP.", Toast.LENGTH_LONG).show();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        dismissLoading();
        if(error.networkResponse == null) {
          if (error.getClass().equals(TimeoutError.class)) {
            Toast.makeText(ChangeNoHp.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
          } else if (error.getClass().equals(NoConnectionError.class)) {
            Toast.makeText(ChangeNoHp.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
          }
        }

      }
    });

    jsonObjectRequest.setShouldCache(false);
    volleyRequestQueue.add(jsonObjectRequest);

  }
  /**
   * Flips between the two steps. In request mode it shows the OTP, password and verify controls
   * and hides the request controls; otherwise it does the reverse. The static flag and the link
   * text follow the views.
   */
  private void toggleOtpMode(){
    if(requestOtpMode){
      otpInput.setVisibility(View.VISIBLE);
      passwordInput.setVisibility(View.VISIBLE);
      verifyOtpButton.setVisibility(View.VISIBLE);
      otpText.setVisibility(View.VISIBLE);
      kirimOtpText.setVisibility(View.GONE);
      requestOtpButton.setVisibility(View.GONE);
      requestOtpMode = false;
      punyaOtpText.setText("request otp");
    }else{
      otpInput.setVisibility(View.GONE);
      passwordInput.setVisibility(View.GONE);
      verifyOtpButton.setVisibility(View.GONE);
      otpText.setVisibility(View.GONE);
      kirimOtpText.setVisibility(View.VISIBLE);
      requestOtpButton.setVisibility(View.VISIBLE);
      requestOtpMode = true;
      punyaOtpText.setText("saya sudah punya otp");
    }
  }
}
