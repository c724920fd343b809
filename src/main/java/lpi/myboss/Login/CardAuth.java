/*
 * Runs the phone-number verification screen that follows login. It copies the account fields from
 * the launching intent and shows one of five stacked panels: info, main verify, skip prompt, error
 * and postpone prompt. It posts an OTP request carrying the phone number, SIM serial and five
 * device ids, then shows a progress bar and a one-minute countdown. The string field step ("1"
 * before a successful request, "2" after) decides what the main panel's buttons do. Skipping or
 * postponing starts MainActivity with the same account extras and a cleared task.
 */
package lpi.myboss.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import lpi.myboss.MainActivity;
import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import maintenance.MaintenanceChecker;
import app.util2.MerchantHelper;

/**
 * Each show method hides the other panels before showing its own, so exactly one panel is visible
 * after any of them runs.
 */
public class CardAuth extends Activity {
    /**
     * Static reference to the most recently started instance; onStart sets it and onDestroy clears
     * it only when it still points at the instance being destroyed.
     */
    private static CardAuth instance;
    /**
     * Static, so a timer started by one instance outlives that instance until onDestroy cancels it
     * and sets it to null.
     */
    static CountDownTimer countDownTimer;

    /**
     * Account fields are read from the intent only for the two login sources and passed unchanged
     * to MainActivity when the user skips or postpones; custNo is set from the OTP response.
     */
    String step, balance, custBirthPlace, custBirthDate, custNoKtp, custGender, custPostalCode, custNoNpwp, dataFrom, custId, custName, noHp, password, email, address, pin, shopName, shopAddress, fotoPp, fotoTk, cekData, productUpdate, loginUsername, loginPhone, loginPassword, custNo;
    TextView header, info, info2, timerText, headerZero, infoZero, info2Zero, headerTwo, infoTwo, info2Two, headerThree, infoThree, info2Three, headerFour, infoFour, info2Four;
    Button cancelButton, okButton, cancelZero, okZero, cancelTwo, okTwo, okThree, cancelFour, okFour;
    ProgressBar progressBar;
    private String imei5;
    private EditText otpInput;
    Dialog loadingDialog;
    RequestQueue requestQueue;
    MerchantHelper sessionHelper;
    private String imei1, imei2, imei3, imei4;
    RelativeLayout layoutInfoZero, layoutInfoOne, layoutInfoTwo, layoutInfoThree, layoutInfoFour;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(CardAuth.this);

        setContentView(R.layout.card_auth);
        new MaintenanceChecker(CardAuth.this).checkMaintenance();
        step = "1";

        // dataFrom selects both which extras are read and which panel opens first; any value other
        // than "login" or "login_diff" leaves every panel hidden.
        dataFrom = getIntent().getStringExtra("datafrom");

        if (dataFrom.equals("login") || dataFrom.equals("login_diff")){
            loginUsername = getIntent().getStringExtra("username1");
            loginPhone = getIntent().getStringExtra("username2");
            loginPassword = getIntent().getStringExtra("userpss");
            custId = getIntent().getStringExtra("resId");
            balance = getIntent().getStringExtra("resBalance");
            custName = getIntent().getStringExtra("resName");
            noHp = getIntent().getStringExtra("resNoHp");
            password = getIntent().getStringExtra("resPassword");
            email = getIntent().getStringExtra("resEmail");
            address = getIntent().getStringExtra("resAddres");
            pin = getIntent().getStringExtra("resPin");
            shopName = getIntent().getStringExtra("resShopName");
            shopAddress = getIntent().getStringExtra("resShopAddress");
            fotoPp = getIntent().getStringExtra("resFotoPp");
            fotoTk = getIntent().getStringExtra("resFotoTk");
            cekData = getIntent().getStringExtra("cekData");
            productUpdate = getIntent().getStringExtra("product_update");
            custBirthPlace = getIntent().getStringExtra("resCustBirthPlace");
            custBirthDate = getIntent().getStringExtra("resCustBirthDate");
            custNoKtp = getIntent().getStringExtra("resCustNoKtp");
            custGender = getIntent().getStringExtra("resCustJenisKelamin");
            custPostalCode = getIntent().getStringExtra("resCustPostalCode");
            custNoNpwp = getIntent().getStringExtra("resCustNoNpwp");
        }

        layoutInfoZero = (RelativeLayout) findViewById(R.id.layout_info_zero);
        headerZero = (TextView) findViewById(R.id.header_zero);
        infoZero = (TextView) findViewById(R.id.info_zero);
        info2Zero = (TextView) findViewById(R.id.info2_zero);
        cancelZero = (Button) findViewById(R.id.cancel_zero);
        okZero = (Button) findViewById(R.id.ok_zero);

        layoutInfoOne = (RelativeLayout) findViewById(R.id.layout_info_one);
        header = (TextView) findViewById(R.id.header);
        info = (TextView) findViewById(R.id.info);
        info2 = (TextView) findViewById(R.id.info2);
        timerText = (TextView) findViewById(R.id.tv_timer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        otpInput = (EditText) findViewById(R.id.txt_input_otp);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);
        // The cancel button starts disabled; showVerifyStart, the info panel's OK button or the
        // end of the countdown enables it again.
        cancelButton.setEnabled(false);

        layoutInfoTwo = (RelativeLayout) findViewById(R.id.layout_info_two);
        headerTwo = (TextView) findViewById(R.id.header_two);
        infoTwo = (TextView) findViewById(R.id.info_two);
        info2Two = (TextView) findViewById(R.id.info2_two);
        cancelTwo = (Button) findViewById(R.id.cancel_two);
        okTwo = (Button) findViewById(R.id.ok_two);

        layoutInfoThree = (RelativeLayout) findViewById(R.id.layout_info_three);
        headerThree = (TextView) findViewById(R.id.header_three);
        infoThree = (TextView) findViewById(R.id.info_three);
        info2Three = (TextView) findViewById(R.id.info2_three);
        okThree = (Button) findViewById(R.id.ok_three);

        layoutInfoFour = (RelativeLayout) findViewById(R.id.layout_info_four);
        headerFour = (TextView) findViewById(R.id.header_four);
        infoFour = (TextView) findViewById(R.id.info_four);
        info2Four = (TextView) findViewById(R.id.info2_four);
        cancelFour = (Button) findViewById(R.id.cancel_four);
        okFour = (Button) findViewById(R.id.ok_four);

        // All panels are hidden first so the branch below decides the single starting panel.
        layoutInfoZero.setVisibility(View.GONE);
        layoutInfoOne.setVisibility(View.GONE);
        layoutInfoTwo.setVisibility(View.GONE);
        layoutInfoThree.setVisibility(View.GONE);
        layoutInfoFour.setVisibility(View.GONE);

        // "login" opens the verify panel directly, while "login_diff" first shows the info panel,
        // whose OK button then reveals the verify panel.
        if (dataFrom.equals("login")){
            layoutInfoOne.setVisibility(View.VISIBLE);
        }else if (dataFrom.equals("login_diff")){
            layoutInfoZero.setVisibility(View.VISIBLE);
            showInfoScreen();
        }

        // The same colour is multiplied onto every panel button's background so all of them share
        // one tint.
        cancelZero.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);
        okZero.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        cancelButton.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);
        okButton.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        cancelTwo.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);
        okTwo.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        okThree.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        cancelFour.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);
        okFour.getBackground().setColorFilter(0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        // The OTP field cannot take focus, and showVerifyStart hides it anyway, so the user never
        // types into it on this screen.
        otpInput.setFocusableInTouchMode(false);
        otpInput.setFocusable(false);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.getProgressDrawable().setColorFilter(Color.RED,
                PorterDuff.Mode.SRC_IN);
        sessionHelper = new MerchantHelper(CardAuth.this);

        // Fill the five IMEI slots from the stored values, falling back to a generated id
        String ref_im = sessionHelper.getReflectImei();
        // A missing value, an empty one or the literal text "null" all count as absent, so the
        // next source is tried.
        if (ref_im != null && !ref_im.isEmpty() && !ref_im.equals("") && !ref_im.equals("null") ) {
            // The stored value must hold at least five slash-separated parts, because nextToken
            // throws NoSuchElementException when a part is missing.
            StringTokenizer st = new StringTokenizer(ref_im,"/");
            imei1 = st.nextToken();
            imei2 = st.nextToken();
            imei3 = st.nextToken();
            imei4 = st.nextToken();
            imei5 = st.nextToken();
        }else{
            String imei_dual = sessionHelper.getDualImei();
            if (imei_dual != null && !imei_dual.isEmpty() && !imei_dual.equals("") && !imei_dual.equals("null") ) {
                // For a stored value like "a/b", imei1 is "a", imei2 is "b" and slots three to
                // five repeat "a"; the value needs at least two parts.
                StringTokenizer st = new StringTokenizer(imei_dual,"/");
                imei1 = st.nextToken();
                imei2 = st.nextToken();
                imei3 = imei1;
                imei4 = imei1;
                imei5 = imei1;
            }else{
                // The last fallback puts one id into all five slots: the single stored IMEI, or
                // the id from MerchantHelper.getUniqueId when none is stored.
                String imei = sessionHelper.getImei();
                if (imei == null || imei.isEmpty() || imei.equals("") || imei.equals("null") ) {
                    imei1 = MerchantHelper.getUniqueId(CardAuth.this, "-");
                    imei2 = imei1;
                    imei3 = imei1;
                    imei4 = imei1;
                    imei5 = imei1;
                }else{
                    imei1 = imei;
                    imei2 = imei;
                    imei3 = imei;
                    imei4 = imei;
                    imei5 = imei;
                }
            }
        }

        // In step "1" cancel offers to skip verification; in step "2", once the countdown has
        // re-enabled it, cancel offers to postpone the running verification.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step.equals("1")){
                    showSkipPrompt();
                }else if (step.equals("2")){
                    showProcessing();
                }
            }
        });

        // OK only acts in step "1", where it sends the OTP request; in step "2" it does nothing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (step.equals("1")){
                    requestOtp();
                }else if (step.equals("2")){

                }
            }
        });

        // Runs after the initial panel is chosen, so it resets step to "1" and sets up the verify
        // panel's text whichever panel is showing.
        showVerifyStart();
    }

    /**
     * Hides the OTP field and progress bar and enables cancel, ready for the first OTP request.
     */
    private void showVerifyStart() {
        step = "1";
        header.setText("Verifikasi Nomor");
        info.setText("Silahkan lakukan verifikasi nomor Anda");
        otpInput.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        cancelButton.setEnabled(true);

    }

    /**
     * Shows a blocking loading dialog, then posts a JSON body to the verify-account OTP endpoint;
     * every path in both callbacks dismisses the dialog.
     */
    private void requestOtp(){
        showLoadingDialog();
        // The request queue is created on the first OTP request and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(CardAuth.this.getApplicationContext());
        }
        // The queue is created once with the application context and reused; onDestroy stops it
        // and sets it to null.
        RequestQueue rq = requestQueue;
        // loginPhone is filled only when dataFrom was "login" or "login_diff"; otherwise the
        // request carries a null phone number.
        Map<String, String> params = new HashMap<String, String>();
        params.put("custNoHp",loginPhone);
        params.put("dtcsi",sessionHelper.getSimSerial());
        // The request always asks for the "email" send option.
        params.put("sendOption","email");
        params.put("custImei",imei1);
        params.put("custImei2",imei2);
        params.put("custImei3",imei3);
        params.put("custImei4",imei4);
        params.put("custImei5",imei5);

        // MerchantHelper.replaceBaseUrl builds the final URL from verifyAccountRequestOtpUrl, so
        // any change of host belongs there.
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,MerchantHelper.replaceBaseUrl(this, MerchantHelper.verifyAccountRequestOtpUrl), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // Only "OK" moves to step "2"; "ERR" shows the server's message on the error
                    // panel, and any other status shows a generic toast and stays in step "1".
                    if (status.equals("OK")) {
                        dismissLoading();
                        JSONObject getResponse = response.getJSONObject("message");
                        // cust_email and message are read but unused; if any of the three keys is
                        // missing, getString throws and the catch below only dismisses the dialog.
                        String cust_no = getResponse.getString("cust_no");
                        String cust_email = getResponse.getString("cust_email");
                        String message = getResponse.getString("message");

                        custNo = cust_no;
                        step = "2";
                        header.setText("Proses Verifikasi");
                        info.setVisibility(View.INVISIBLE);
                        info2.setVisibility(View.VISIBLE);
                        info2.setText("Tunggu sesaat kami sedang menverifikasi nomor Anda");
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        progressBar.setProgress(0);
                        // Both buttons are disabled here; only the countdown's onFinish turns
                        // cancel back on, and OK stays off for the rest of step "2".
                        okButton.setEnabled(false);
                        cancelButton.setEnabled(false);

                        // The countdown runs only after an "OK" response, so the timer text never
                        // changes before then.
                        startCountdown();
                    }else if (status.equals("ERR")){
                        dismissLoading();
                        // On "ERR" the top-level message is read as a plain string, unlike the
                        // nested object used on "OK".
                        String errMessage = response.getString("message");
                        showError(errMessage);
                    }else {
                        dismissLoading();
                        Toast.makeText(getApplicationContext(), "Gagal request OTP.",
                                Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // Only timeouts and lost connections without a network response produce a toast;
                // an HTTP error or any other failure just closes the dialog.
                if(error.networkResponse == null){
                    if(error.getClass().equals(TimeoutError.class)){
                        Toast.makeText(CardAuth.this, "Koneksi Terputus" , Toast.LENGTH_SHORT).show();
                    }else if(error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(CardAuth.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Caching is turned off so each OTP request reaches the server.
        jr.setShouldCache(false);
        rq.add(jr);
    }

    /**
     * Shows the postpone prompt while verification is in progress; it is reached only from cancel
     * in step "2".
     */
    private void showProcessing() {

        layoutInfoZero.setVisibility(View.GONE);
        layoutInfoOne.setVisibility(View.GONE);
        layoutInfoTwo.setVisibility(View.GONE);
        layoutInfoThree.setVisibility(View.GONE);
        layoutInfoFour.setVisibility(View.VISIBLE);

        headerFour.setText("Proses Verifikasi");
        infoFour.setText("Proses verifikasi sedang berlangsung. Apakah Anda yakin akan menunda proses ini?");

        // Confirming the postpone leaves the screen for MainActivity without waiting for
        // verification to finish.
        okFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NEW_TASK with CLEAR_TASK clears the existing task, so back navigation does not
                // return to this screen or the login screens.
                Intent i = new Intent(CardAuth.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("resId", custId);
                i.putExtra("resBalance", balance);
                i.putExtra("resName", custName);
                i.putExtra("resNoHp", noHp);
                i.putExtra("resPassword", password);
                i.putExtra("resEmail", email);
                i.putExtra("resAddres", address);
                i.putExtra("resPin",pin);
                i.putExtra("resShopName", shopName);
                i.putExtra("resShopAddress", shopAddress);
                i.putExtra("resFotoPp", fotoPp);
                i.putExtra("resFotoTk", fotoTk);
                i.putExtra("cekData", cekData);
                i.putExtra("product_update", productUpdate);
                i.putExtra("resCustBirthPlace", custBirthPlace);
                i.putExtra("resCustBirthDate", custBirthDate);
                i.putExtra("resCustNoKtp", custNoKtp);
                i.putExtra("resCustJenisKelamin", custGender);
                i.putExtra("resCustPostalCode", custPostalCode);
                i.putExtra("resCustNoNpwp", custNoNpwp);
                CardAuth.this.startActivity(i);

                finish();
            }
        });

        // Declining the postpone returns to the verify panel in its step "2" state.
        cancelFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resetting the progress to 0 does not restart the countdown; timerText keeps the
                // state the existing timer left it in.
                step = "2";
                header.setText("Proses Verifikasi");
                info.setVisibility(View.INVISIBLE);
                info2.setVisibility(View.VISIBLE);
                info2.setText("Tunggu sesaat kami sedang memverifikasi nomor Anda");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(0);
                layoutInfoOne.setVisibility(View.VISIBLE);
                layoutInfoFour.setVisibility(View.GONE);


            }
        });
    }

    /**
     * Shows the skip prompt; it is reached only from cancel in step "1".
     */
    private void showSkipPrompt() {

        layoutInfoZero.setVisibility(View.GONE);
        layoutInfoOne.setVisibility(View.GONE);
        layoutInfoTwo.setVisibility(View.VISIBLE);
        layoutInfoThree.setVisibility(View.GONE);
        layoutInfoFour.setVisibility(View.GONE);

        headerTwo.setText("Verifikasi Nomor");
        infoTwo.setText("Apakah Anda yakin akan melewati proses ini?");

        // Confirming the skip opens MainActivity with the same account extras as the postpone
        // path, without any OTP request being made.
        okTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(CardAuth.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("resId", custId);
                i.putExtra("resBalance", balance);
                i.putExtra("resName", custName);
                i.putExtra("resNoHp", noHp);
                i.putExtra("resPassword", password);
                i.putExtra("resEmail", email);
                i.putExtra("resAddres", address);
                i.putExtra("resPin",pin);
                i.putExtra("resShopName", shopName);
                i.putExtra("resShopAddress", shopAddress);
                i.putExtra("resFotoPp", fotoPp);
                i.putExtra("resFotoTk", fotoTk);
                i.putExtra("cekData", cekData);
                i.putExtra("product_update", productUpdate);
                i.putExtra("resCustBirthPlace", custBirthPlace);
                i.putExtra("resCustBirthDate", custBirthDate);
                i.putExtra("resCustNoKtp", custNoKtp);
                i.putExtra("resCustJenisKelamin", custGender);
                i.putExtra("resCustPostalCode", custPostalCode);
                i.putExtra("resCustNoNpwp", custNoNpwp);
                CardAuth.this.startActivity(i);

                finish();

            }
        });


        // Declining the skip restores the verify panel only while step is still "1"; in any other
        // step the prompt stays on screen.
        cancelTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (step.equals("1")){

                    layoutInfoOne.setVisibility(View.VISIBLE);
                    okButton.setEnabled(true);
                    layoutInfoTwo.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Shows the instruction panel that the "login_diff" source opens with before verification.
     */
    private void showInfoScreen() {

        layoutInfoZero.setVisibility(View.VISIBLE);
        layoutInfoOne.setVisibility(View.GONE);
        layoutInfoTwo.setVisibility(View.GONE);
        layoutInfoThree.setVisibility(View.GONE);
        layoutInfoFour.setVisibility(View.GONE);

        headerZero.setText("Informasi");
        infoZero.setText("Silahkan gunakan nomor pada device Anda sesuai dengan nomor registrasi. Gunakan SIM 1 jika terdapat dua atau lebih slot SIM");

        // Accepting the instructions switches to the verify panel and enables both of its buttons.
        okZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutInfoZero.setVisibility(View.GONE);
                layoutInfoOne.setVisibility(View.VISIBLE);
                okButton.setEnabled(true);
                cancelButton.setEnabled(true);

            }
        });

        // Declining closes this activity without opening MainActivity, so the user returns to
        // whatever screen lies below it.
        cancelZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();


            }
        });

    }

    /**
     * Puts the server's error text on the error panel; its single button returns to the verify
     * panel so the user can ask for an OTP again.
     */
    private void showError(String errorMessage) {

        layoutInfoZero.setVisibility(View.GONE);
        layoutInfoOne.setVisibility(View.GONE);
        layoutInfoTwo.setVisibility(View.GONE);
        layoutInfoThree.setVisibility(View.VISIBLE);
        layoutInfoFour.setVisibility(View.GONE);

        headerThree.setText("Info");
        infoThree.setText(errorMessage);

        // Only OK is re-enabled, and step stays "1", so a new OTP request can be sent.
        okThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutInfoOne.setVisibility(View.VISIBLE);
                okButton.setEnabled(true);
                layoutInfoThree.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites loadingDialog, so dismissLoading
     * can only close the most recent one.
     */
    private void showLoadingDialog() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(loadingView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Exceptions are swallowed, so this is a no-op when no dialog was ever created and
     * loadingDialog is still null.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        }catch (Exception e){
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set on every start, so it refers to the latest started instance until it is destroyed.
        instance = this;
    }

    /**
     * Cancels the shared timer and stops the request queue, so no tick or response reaches views
     * of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    // Counts down one minute before the cancel button is enabled again
    private void startCountdown() {

        // Both times are formatted to whole seconds and parsed back, so milliseconds are dropped.
        // For example, 10:15:30.456 and 10:16:30.456 become 10:15:30 and 10:16:30.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        String formattedDate = df.format(c.getTime());

        Calendar futureTime = Calendar.getInstance();
        SimpleDateFormat futureDf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);

        futureTime.add(Calendar.MINUTE,1);
        String futureDate = futureDf.format(futureTime.getTime());

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = df.parse(formattedDate);
            d2 = futureDf.parse(futureDate);


            // With whole-second times one minute apart, diff is 60000 ms, which splits into 0
            // days, 0 hours, 1 minute and 0 seconds.
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            // The split parts are only printed to standard output and do not affect the timer.
            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");

            // A timer is created only when some part of the difference is nonzero.
            if (diffDays==0 && diffHours==0 && diffMinutes==0 && diffSeconds==0){

            }else{
                // Ticks once a second for diff milliseconds and is stored in the static field so
                // onDestroy can cancel it.
                countDownTimer = new CountDownTimer(diff, 1000) {
                    public void onTick(long millisUntilFinished) {

                        // The displayed value is the remaining seconds modulo 60. For example,
                        // 59990 ms left shows "59", and a full 60000 ms would show "0".
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                        timerText.setText(String.format("%d",seconds));

                    }

                    // When the minute ends, cancel is enabled again so the user can postpone, and
                    // the countdown text is hidden.
                    public void onFinish() {
                        cancelButton.setEnabled(true);
                        timerText.setVisibility(View.GONE);
                    }
                }.start();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
