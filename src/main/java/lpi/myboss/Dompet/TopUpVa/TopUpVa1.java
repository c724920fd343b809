/*
 * Runs a virtual-account top-up for one bank, chosen by the bank code and name passed in the
 * launching intent. onCreate binds the views, loads the profile and balance from the local SQLite
 * tables, and restores any pending deposit from a SharedPreferences file named "VA_" plus the bank
 * name. The send button validates the amount and posts a top-up request; an OK reply goes to
 * startDepositTimer, which shows the virtual-account details, starts a countdown and saves the
 * deposit state. On a later launch restoreDeposit either asks the server for the saved
 * transaction's status or resumes the countdown from the saved finish time. Cancelling goes
 * through a confirmation screen and onActivityResult before the decline request is posted, and the
 * static layouts, text views and timer are shared by every path.
 */
package lpi.myboss.Dompet.TopUpVa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.dialog.InformationDialog;
import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Fungsi.Confirmation.TPConfirmation;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPMutasiRekap;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the drawer listener. Its static view and timer fields point at the most recently
 * created instance, so the static resetDepositView and the timer callbacks always act on the
 * newest screen.
 */
public class TopUpVa1 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    TextView userName, userPhone, userBalance, timerText;
    Button sendButton, cancelButton, helpButton;
    EditText denomEdit;
    /**
     * These are static so that the static resetDepositView can reach them. onCreate reassigns them
     * every time an instance is created.
     */
    static RelativeLayout topupLayout, infoLayout;
    /**
     * All three endpoints are resolved once, while the activity object is being constructed and
     * before onCreate runs, by passing MerchantHelper constants through replaceBaseUrl.
     */
    final String topupUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.topupRequestUrl);
    final String statusUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.topupStatusUrl);
    final String balanceUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.rekeningMobileUrl);
    Dialog loadingDialog;
    /**
     * Values filled from the top-up reply in submitTopup (transNo, depositValue, timeRequest,
     * timeLimit, resStatus) and from the saved preferences (vaAccount), then passed on to
     * startDepositTimer and the status views.
     */
    String transNo, depositValue, depositText, timeRequest, timeLimit, resStatus, vaAccount, bankCode, bankName, phoneValue;

    static TextView nominalText, adminInfoText, durationText, vaNumberText, vaLabelText;
    TextView accountNoText, accountNo2Text;
    TextView helpFrontText;
    /**
     * startTimeText and endTimeText hold server times reformatted as "dd.MM.yy HH:mm".
     * timeCreated, timeFinished and savedAdminFee are the same values read back from preferences.
     */
    String startTimeText, endTimeText, timeCreated, timeFinished, savedAdminFee, adminFee;
    /**
     * statusActive mirrors the "status" preference: true shows the entry form and false shows the
     * pending-deposit panel. timerRunning mirrors "runTime" and decides whether startDepositTimer
     * cancels the existing countdown first.
     */
    boolean statusActive, timerRunning;
    /**
     * Only one countdown is kept for all instances. cancelTopup and onDestroy cancel it, and each
     * start replaces the reference.
     */
    static CountDownTimer countDownTimer;
    ImageView avatarView, copyIcon;
    MerchantHelper prefHelper;
    private DataSyncHelper dataStore;
    DrawerLayout drawerLayout;
    /**
     * Five drawer titles, paired by index with the five icon resources on the next line.
     */
    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    Cursor c_foto, c_saldo;
    SQLiteDatabase database;
    DatabaseHelper databaseHelper;
    /**
     * amountInput is the raw text of the amount field, which may contain comma separators, and
     * amountValue is the same text with the commas removed. prefsName is the per-bank preferences
     * file name set in onCreate.
     */
    String balance, userFullName, pin, customerNo, amountInput, amountValue, vaNumber, prefsName, savedTransNo;

    /**
     * Reloads every saved deposit key, using the string "NULL" as the marker for an absent value.
     * It then picks one of two paths: a saved status of "OPEN" with a saved transaction number
     * asks the server for the current state, and any other status resumes the local countdown.
     */
    private void restoreDeposit() {
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        depositText = settings.getString("deposit", "NULL");
        statusActive = settings.getBoolean("status", true);
        timerRunning = settings.getBoolean("runTime", false);
        timeCreated = settings.getString("timeCreate", "NULL");
        timeFinished = settings.getString("timeFinish", "NULL");
        savedTransNo = settings.getString("noTrans", "NULL");
        resStatus = settings.getString("res_status", "NULL");
        vaAccount = settings.getString("norek_va", "NULL");
        savedAdminFee = settings.getString("resAdmin", "NULL");

        // Only a server-confirmed open transaction is checked remotely. Exceptions thrown while
        // building the request are logged and nothing else happens.
        if (resStatus.equals("OPEN")) {
            try {
                if (!savedTransNo.equals("NULL")) {
                    fetchDepositStatus();
                } else {
                    Log.d("LOGTP", "TOPUP CHECK STATUS keyNoTrans == NULL");
                }
            } catch (Exception e) {
                Log.d("LOGTP", "TOPUP CHECK STATUS " + e.toString());
            }
        } else {
            // This also covers the default "NULL" status after a fresh install; resumeCountdown
            // then returns early because no times are stored.
            resumeCountdown();
        }
    }

    /**
     * Crops a bitmap to an oval. It draws a filled oval on a transparent canvas of the same size,
     * then draws the source with SRC_IN so that only source pixels under the oval survive. A
     * 200x100 input gives a 200-wide, 100-tall ellipse rather than a circle. The input bitmap is
     * recycled, so callers must not use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectf = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so the corners outside the oval stay empty.
        c.drawARGB(0, 0, 0, 0);
        // The colour does not matter, because SRC_IN keeps only the oval's coverage and replaces
        // its colour with the source pixels.
        paint.setColor(Color.RED);
        c.drawOval(rectf, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, rect, rect, paint);

        // Frees the source pixels. Each caller passes a freshly decoded bitmap and uses only the
        // returned one.
        bitmap.recycle();

        return output;
    }

    /**
     * Swallows every exception, which includes loadingDialog being null when no showLoading call
     * preceded it, as happens when loadBalance runs from a status check.
     */
    private void hideLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the current balance and stores it in three places: the "balance" key of the
     * MerchantInfo preferences, the user_balance view, and the 'saldo' row of tabel_setting that
     * refreshUserData reads later. The request body carries the merchant values stored under short
     * keys plus a device id from getUniqueId.
     */
    private void loadBalance() {
        RequestQueue queue = getRequestQueue();
        Request<JSONObject> myReq;
        final Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        postParam.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        postParam.put("noHp", MerchantHelper.getMerchantData(this, "nh"));
        // Fixed values sent with every balance request: a scan flag and an app version string.
        postParam.put("data_scan", "nom2m");
        postParam.put("appVersion", "3.0.250219.0");

        myReq = new JsonObjectRequest(Request.Method.POST, balanceUrl,
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        Toast toast;
                        try {
                            String status = response.getString("status");
                            // Formatting example: a saldo of "1500000" parses to 1500000.0, and
                            // the US number format turns that into "Rp. 1,500,000". A value of
                            // "1234.5" becomes "Rp. 1,234.5".
                            if (status.equals("OK")) {
                                JSONObject resp1 = response.getJSONObject("message");
                                String nom = resp1.getString("saldo");

                                SharedPreferences sharedPreferences = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = sharedPreferences.edit();
                                editor1.putString("balance", nom);
                                // commit writes synchronously, so the new balance is on disk
                                // before the view is updated.
                                editor1.commit();

                                double amount = Double.parseDouble(nom);
                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                String txtSaldo = "Rp. " + formatter.format(amount);
                                userBalance.setText(txtSaldo);

                                // Saves the unformatted server string, so that refreshUserData can
                                // parse it again with Double.parseDouble.
                                database.execSQL("UPDATE tabel_setting SET text1='" + nom + "' WHERE kode ='saldo'");
                                hideLoading();
                            } else {
                                if (status.equals("ERR")) {
                                    hideLoading();

                                    String msgError = response.getString("message");
                                    // The error message can be a plain string or a JSON array.
                                    // getString on an array value returns its JSON text, which
                                    // begins with "[", and that case goes to getJSONArray and
                                    // showErrorArray.
                                    if (msgError.contains("[")) {
                                        JSONArray jsarray = response.getJSONArray("message");
                                        MerchantHelper merchantHelper = new MerchantHelper(TopUpVa1.this);
                                        merchantHelper.showErrorArray(jsarray);
                                        // Returning here skips toast.show(), because toast is
                                        // never assigned on the array path.
                                        return;
                                    } else {
                                        toast = Toast.makeText(TopUpVa1.this, msgError, Toast.LENGTH_SHORT);
                                    }

                                } else {
                                    hideLoading();
                                    // Reached for any status other than OK or ERR.
                                    toast = Toast.makeText(TopUpVa1.this, "Error with code ###", Toast.LENGTH_LONG);
                                }
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        Log.d("error nih ya ", "TopUpVa1 " + error.toString());
                        // Only failures without an HTTP response are examined. A timeout shows
                        // nothing here, a missing connection shows a toast, and server error
                        // responses show nothing.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                // timeouts show no message here
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(TopUpVa1.this, "Cek Koneksi Anda!", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                String sToken = MerchantHelper.getMerchantData(TopUpVa1.this, "tn");
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", sToken);
                return headers;
            }
        };

        // With caching off, every balance check reaches the server instead of reusing an earlier
        // response.
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Posts a top-up request for the amount typed by the user, tagged with the bank as jenisTopup.
     * For an input of "50,000" and a bank code of "A1", the request sends value "50000" and
     * jenisTopup "VA_A1". An OK reply fills the transaction fields and passes the server's request
     * and limit times to startDepositTimer.
     */
    private void submitTopup() {
        amountValue = amountInput.replace(",", "");
        showLoading();
        RequestQueue queue = getRequestQueue();
        Request<JSONObject> myReq;
        final Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("value", amountValue);
        postParam.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        postParam.put("versionKey", MerchantHelper.getMerchantData(this, "vk"));
        postParam.put("jenisTopup", "VA_"+bankCode);

        myReq = new JsonObjectRequest(Request.Method.POST, topupUrl,
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("yyyyyyyy", response.toString());
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONObject resp1 = response.getJSONObject("message");
                                transNo = resp1.getString("no_trans");
                                // These two values are read but not kept. getString still throws
                                // when a key is missing, which sends the whole OK branch to the
                                // catch block, and no deposit is shown.
                                resp1.getString("no_reference");
                                resp1.getString("value");
                                depositValue = resp1.getString("value_ref");
                                timeRequest = resp1.getString("waktu_request");
                                timeLimit = resp1.getString("waktu_limit");
                                resStatus = resp1.getString("status");
                                String custNoHp = resp1.getString("cust_no_hp");
                                String vaNoCompany = resp1.getString("va_nocompany");
                                // The admin fee is formatted by MerchantHelper.formatRupiah before
                                // it is shown and saved.
                                adminFee = MerchantHelper.formatRupiah(resp1.getString("admin"));
                                // The displayed account number is the company prefix followed by
                                // the customer's phone value, so "12345" and "678" give
                                // "12345678".
                                vaNumber = vaNoCompany + custNoHp;
                                // Clearing the flag makes startDepositTimer skip its cancel step
                                // for this new deposit.
                                timerRunning = false;
                                hideLoading();
                                startDepositTimer(timeRequest, timeLimit);
                                Log.d("NEW_DATA_TIME", depositValue + "-" + timeRequest);
                            } else if (status.equals("ERR")) {

                                // The ERR handling uses the same array-or-string test as
                                // loadBalance, but shows a plain message in an InformationDialog
                                // whose close callback does nothing.
                                hideLoading();
                                String msgError = response.getString("message");
                                if (msgError.contains("[")) {
                                    JSONArray jsarray = response.getJSONArray("message");
                                    MerchantHelper merchantHelper = new MerchantHelper(TopUpVa1.this);
                                    merchantHelper.showErrorArray(jsarray);
                                } else {
                                    InformationDialog infoDialog = new InformationDialog(TopUpVa1.this);
                                    infoDialog.showMessage(msgError, new InformationDialog.Callback() {
                                        @Override
                                        public void onClose() {

                                        }
                                    });
                                    infoDialog.show();
                                }
                            } else {
                                // An unknown status only dismisses the loading dialog, and the
                                // form stays as it was.
                                hideLoading();
                            }

                        } catch (JSONException e) {
                            // A reply with a missing or wrongly typed field ends here. The loading
                            // dialog is dismissed and the user sees no message.
                            e.printStackTrace();
                            hideLoading();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("error nih ", error.toString());
                        // The loading dialog is dismissed before the error type is checked, so
                        // every network failure releases the UI. A timeout and a missing
                        // connection each show their own short toast.
                        hideLoading();
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(TopUpVa1.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                //show message no connection to the internet
                                Toast.makeText(TopUpVa1.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                String sToken = MerchantHelper.getMerchantData(TopUpVa1.this, "tn");
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", sToken);
                return headers;
            }
        };

        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Clears the stored session marker, shows the expiry toast only when the reason is "session"
     * ("logout" is silent), then opens LoginActivity and finishes this screen so that Back does
     * not return to it.
     */
    private void returnToLogin(String para) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (para.equals("logout")) {
        } else if (para.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        Intent in = new Intent(this, LoginActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * Refreshes the header from local data. The avatar comes from the blob in column 7 of the
     * 'foto_profil' row, or from a bundled default image when that row or blob is missing, and is
     * cropped by toCircleBitmap. The balance string comes from the 'saldo' row. The name, phone
     * and PIN come from MerchantHelper database lookups.
     */
    private void refreshUserData() {
        Log.d("SID", "RUN");
        try {
            c_foto = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c_foto.moveToFirst();

            if (c_foto.getCount() > 0) {
                // Column index 7 holds the stored photo bytes. A null column falls through to the
                // bundled default image.
                if (!c_foto.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte FotoByte1[] = c_foto.getBlob(7);
                    Bitmap bmp = BitmapFactory.decodeByteArray(FotoByte1, 0, FotoByte1.length);
                    Bitmap bmp1 = toCircleBitmap(bmp);
                    avatarView.setImageBitmap(bmp1);
                    try{
                        String fotoUrl = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO "+fotoUrl);
                        // A remote photo is loaded only when its URL contains one of two fixed
                        // substrings. Picasso shows its placeholder over the local bitmap until
                        // the download finishes, and then shows the remote image cropped by
                        // CircleTransform.
                        if(fotoUrl.contains("tokopintar")||fotoUrl.contains("bersama")){
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, fotoUrl))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(avatarView);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+fotoUrl);
                        }
                    } catch (Exception e){
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    Bitmap bmp1 = toCircleBitmap(bmp);
                    avatarView.setImageBitmap(bmp1);
                }
            } else {
                // No 'foto_profil' row at all gives the same default avatar as a null blob.
                Log.d("SID", "c_foto<0");
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                Bitmap bmp1 = toCircleBitmap(bmp);
                avatarView.setImageBitmap(bmp1);
            }
            // The cursor is closed only on the success path. An exception thrown before this line
            // skips the close.
            c_foto.close();
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        try {
            c_saldo = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            c_saldo.moveToFirst();
            // balance changes only when the row exists; otherwise it keeps the value from an
            // earlier call.
            if (c_saldo.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = c_saldo.getString(1);
            }
            c_saldo.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        userFullName = MerchantHelper.getDatabaseString(this, "nama");
        phoneValue = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        customerNo = MerchantHelper.getMerchantData(this, "idm");
        userName.setText(userFullName);
        userPhone.setText(phoneValue);

        // Uses the same formatting as loadBalance, so a stored "250000" is shown as "Rp. 250,000".
        double saldo = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String txtSaldo = "Rp. " + formatter.format(saldo);
        userBalance.setText(txtSaldo);
    }

    /**
     * Puts the screen back to the entry form and blanks the deposit details. It does not touch the
     * preferences, the countdown or timerText; callers clear those separately.
     */
    public static void resetDepositView() {
        topupLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
        nominalText.setText("");
        adminInfoText.setText("");
        durationText.setText("");
        vaNumberText.setText("");
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites loadingDialog. The user cannot
     * dismiss it, so only hideLoading, called from a response or error handler, releases the
     * screen.
     */
    private void showLoading() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View drawer = inflater.inflate(R.layout.start_loading, null);

        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(drawer);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Restarts the countdown from the saved finish time after a relaunch. It rereads the
     * preferences, measures from now to timeFinished, and starts a CountDownTimer for whatever is
     * left. When the difference is exactly zero, it resets the view and clears the saved deposit.
     */
    private void resumeCountdown() {
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        depositText = settings.getString("deposit", "NULL");
        statusActive = settings.getBoolean("status", true);
        timerRunning = settings.getBoolean("runTime", false);
        timeCreated = settings.getString("timeCreate", "NULL");
        timeFinished = settings.getString("timeFinish", "NULL");
        savedTransNo = settings.getString("noTrans", "NULL");
        resStatus = settings.getString("res_status", "NULL");
        vaAccount = settings.getString("norek_va", "NULL");
        savedAdminFee = settings.getString("resAdmin", "NULL");

        // Without both saved times there is nothing to resume, so the layout chosen in onCreate
        // stays as it is.
        if (timeCreated.equals("NULL") || timeFinished.equals("NULL")) {
            return;
        }

        Calendar c = Calendar.getInstance();

        // The current time is formatted and parsed back with the same pattern, so both dates are
        // whole seconds. timeFinished is parsed with its stored "dd.MM.yy HH:mm" pattern; text in
        // another shape throws ParseException, which is only printed.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        String formattedDate = df.format(c.getTime());
        Log.d("Dompet_Durasi", formattedDate + " - " + timeFinished);

        try {
            Date d1 = df.parse(formattedDate);
            Date d2 = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US).parse(timeFinished);

            // Get msec from each, and subtract.
            long diff = d2.getTime() - d1.getTime();
            // Example: a diff of 3,725,000 ms gives 3725 s, so seconds = 5, minutes = 62 % 60 = 2,
            // hours = 1 and days = 0. If the finish time has passed the parts are negative, for
            // example -120,000 ms gives minutes = -2.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");

            Log.d("Dompet_Beda", diffDays + " days, " + diffHours + " hours, " + diffMinutes + " minutes, " + diffSeconds + " seconds.");

            // Any non-zero part, negative ones included, starts a timer. CountDownTimer calls
            // onFinish straight away when the remaining time is zero or less, so an expired
            // deposit is cleared on launch through onFinish.
            if (!(diffDays == 0 && diffHours == 0 && diffMinutes == 0 && diffSeconds == 0)) {
                countDownTimer = new CountDownTimer(diff, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The text has no zero padding and drops hours: 125,000 ms shows "2:5",
                        // and 3,725,000 ms shows "2:5" too.
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                        timerText.setText(String.format("%d:%d", minutes, seconds));
                    }

                    @Override
                    public void onFinish() {
                        timerText.setText("Time Up");
                        topupLayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.INVISIBLE);
                        nominalText.setText("");
                        adminInfoText.setText("");
                        durationText.setText("");
                        vaNumberText.setText("");

                        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("deposit", "NULL");
                        editor.putBoolean("status", true);
                        editor.putBoolean("runTime", false);
                        editor.putString("timeCreate", "NULL");
                        editor.putString("timeFinish", "NULL");
                        editor.putString("noTrans", "NULL");
                        editor.putString("res_status", resStatus);
                        editor.putString("norek_va", "NULL");
                        editor.putString("kodeBank", "NULL");
                        editor.putString("namaBank", "NULL");
                        editor.putString("resAdmin", "NULL");
                        editor.commit();
                    }
                }.start();
            }
            // Reached only when the current second exactly equals the saved finish minute, because
            // timeFinished has no seconds. It clears the same keys as onFinish.
            if(diffDays == 0 && diffHours == 0 && diffMinutes == 0 && diffSeconds == 0){
                if(diffMinutes == 0 && diffSeconds == 0){
                    topupLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.INVISIBLE);
                    nominalText.setText("");
                    adminInfoText.setText("");
                    durationText.setText("");
                    vaNumberText.setText("");
                    //hapus semua data
                    SharedPreferences settings1 = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings1.edit();
                    editor.putString("deposit", "NULL");
                    editor.putBoolean("status", true);
                    editor.putBoolean("runTime", false);
                    editor.putString("timeCreate", "NULL");
                    editor.putString("timeFinish", "NULL");
                    editor.putString("noTrans", "NULL");
                    editor.putString("res_status", resStatus);
                    editor.putString("norek_va", "NULL");
                    editor.putString("kodeBank", "NULL");
                    editor.putString("namaBank", "NULL");
                    editor.putString("resAdmin", "NULL");
                    editor.commit();
                    // Keeps the flag in step with the "runTime" value just saved.
                    timerRunning = false;
                }
            }
        } catch (Exception e) {
            // A finish time in the wrong shape, or any view failure, is printed here, and the
            // layout is left as onCreate set it.
            e.printStackTrace();
        }
    }

    /**
     * Shows a newly created deposit. It reformats the server's compact request and limit times for
     * display, starts a fixed one-hour countdown, switches to the info panel, and saves everything
     * that restoreDeposit, resumeCountdown and the cancel button read back later.
     */
    private void startDepositTimer(String getTimeRequest, String getTimeLimited) {
        String startTime = getTimeRequest;
        String endTime = getTimeLimited;
        Log.d("TimeDeposit", "startTime: " + startTime + " endTime: " + endTime);

        // Cancels the previous countdown only when the flag says one is running. submitTopup
        // clears the flag just before calling this method.
        if (timerRunning) {
            countDownTimer.cancel();
        }

        // In SimpleDateFormat, "S" means milliseconds, so the last two input digits add at most 99
        // ms and never appear in the "dd.MM.yy HH:mm" output. These formatters use the default
        // locale, unlike resumeCountdown.
        DateFormat sourceFormat1 = new SimpleDateFormat("yyMMddHHmmSS");

        try {
            Date date = sourceFormat1.parse(startTime);

            DateFormat targetFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            startTimeText = targetFormat.format(date);

        } catch (Exception e) {
            // When parsing fails, startTimeText keeps its previous value, which is null on the
            // first deposit, and that value is still saved under "timeCreate".
            e.printStackTrace();
        }

        Log.d("TimeDeposit", "startTime: " + startTimeText);

        /* Convert Limited Time */
        DateFormat sourceFormat2 = new SimpleDateFormat("yyMMddHHmmSS");

        try {
            Date date = sourceFormat2.parse(endTime);

            DateFormat targetFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            endTimeText = targetFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("TimeDeposit", "endTime: " + endTimeText);

        /*Set Views*/
        durationText.setText(endTimeText);

        // Counts down one hour no matter what waktu_limit says; the server limit is only
        // displayed. The first tick shows about 59:59.
        countDownTimer = new CountDownTimer(1000 * 60 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                timerText.setText(String.format("%d:%d", minutes, seconds));
                // Writes runTime=true to disk on every tick, once a second, while the timer runs.
                SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("runTime", true);
                editor.commit();
            }

            @Override
            public void onFinish() {
                SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("runTime", false);
                editor.commit();

                timerText.setText("Time Up");
                topupLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.INVISIBLE);
                nominalText.setText("");
                adminInfoText.setText("");
                durationText.setText("");
                vaNumberText.setText("");
            }
        }.start();

        Log.d("NEW_DATA", amountInput + "-" + startTimeText + "-" + endTimeText);
        // The info panel replaces the entry form, showing the nominal amount, the admin fee
        // message and the account number that the copy handlers read.
        topupLayout.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        nominalText.setText("Rp. " + depositValue);
        adminInfoText.setText("Transaksi ini akan dikenakan biaya admin senilai Rp. " + adminFee);
        vaNumberText.setText(vaNumber);

        // With "status" set to false, onCreate opens on the info panel next time. "noTrans" and
        // "res_status" let restoreDeposit ask the server about this transaction.
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deposit", "Rp. " + depositValue);
        editor.putBoolean("status", false);
        editor.putBoolean("runTime", true);
        editor.putString("timeCreate", startTimeText);
        editor.putString("timeFinish", endTimeText);
        editor.putString("noTrans", transNo);
        editor.putString("res_status", resStatus);
        editor.putString("norek_va", vaNumber);
        editor.putString("kodeBank", bankCode);
        editor.putString("namaBank", bankName);
        editor.putString("resAdmin", adminFee);
        editor.commit();
    }

    /**
     * Posts a decline for the saved transaction number. On OK it resets the deposit keys and
     * stores the returned status under "res_status", blanks the views and stops the countdown. The
     * loading dialog is dismissed as soon as any reply arrives.
     */
    private void cancelTopup() {
        showLoading();
        RequestQueue queue = getRequestQueue();
        Request<JSONObject> myReq;
        final Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        postParam.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        // savedTransNo was reread from preferences by the cancel button just before the
        // confirmation screen opened.
        postParam.put("noTrans", savedTransNo);

        myReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.topupDeclineUrl),
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        Toast toast;
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONObject resp1 = response.getJSONObject("message");
                                // The returned status is saved so that the next restoreDeposit
                                // polls only if it is "OPEN".
                                String stat = resp1.getString("status");

                                SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                // Only the core deposit keys are reset here. The account number,
                                // bank and admin-fee keys keep their earlier values.
                                editor.putString("deposit", "NULL");
                                editor.putBoolean("status", true);
                                editor.putBoolean("runTime", false);
                                editor.putString("timeCreate", "NULL");
                                editor.putString("timeFinish", "NULL");
                                editor.putString("noTrans", "NULL");
                                editor.putString("res_status", stat);
                                editor.commit();
                                resetDepositView();
                                if (countDownTimer != null) {
                                    // Stopping the timer freezes timerText at its last value,
                                    // because resetDepositView does not clear it.
                                    countDownTimer.cancel();
                                }
                            } else if (status.equals("ERR")) {
                                String msgError = response.getString("message");
                                if (msgError.contains("[")) {
                                    JSONArray jsarray = response.getJSONArray("message");
                                    MerchantHelper merchantHelper = new MerchantHelper(TopUpVa1.this);
                                    merchantHelper.showErrorArray(jsarray);
                                    // The early return leaves out the toast, the same as in the
                                    // other handlers.
                                    return;
                                } else {
                                    toast = Toast.makeText(TopUpVa1.this, msgError, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("error nih ", error.toString());
                        hideLoading();
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(TopUpVa1.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                //show message no connection to the internet
                                Toast.makeText(TopUpVa1.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                String sToken = MerchantHelper.getMerchantData(TopUpVa1.this, "tn");
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", sToken);
                return headers;
            }

        };

        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Checks the stored session expiry, parsed as "yyyy-MM-dd HH:mm:ss". A "NULL" value skips the
     * check. A time in the future lets the user stay, while a past time, or text that fails to
     * parse and leaves date1 null, sends the user to login. It runs in onCreate and again in every
     * onResume.
     */
    private void checkSessionTime() {
        String sLogin_session = MerchantHelper.getMerchantData(this, "msst");

        if (!sLogin_session.equals("NULL")) {
            DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            // This formatted current time is used only in the log lines below.
            String sDate1 = df1.format(date);

            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;
            try {
                date1 = format1.parse(sLogin_session);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date1 != null && date.before(date1)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + sDate1 + " is before Date1 Login " + sLogin_session);
            } else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + sDate1 + " is after Date1 Login " + sLogin_session);
                returnToLogin("session");
            }
        }
    }

    /**
     * Asks the server for the state of the saved transaction and moves the screen to match. "OPEN"
     * resumes the local countdown with the server amount. "SUKSES" clears the deposit and reloads
     * the balance. Any other status clears the deposit and returns to the entry form.
     */
    private void fetchDepositStatus() {
        Log.d("Dompet_cekStatus", resStatus);
        showLoading();
        RequestQueue queue = getRequestQueue();
        Request<JSONObject> myReq;
        final Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        postParam.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        postParam.put("noTrans", savedTransNo);

        Log.d("TopUpVa1", customerNo + "-" + savedTransNo);
        myReq = new JsonObjectRequest(Request.Method.POST, statusUrl,
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast toast;
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONObject resp1 = response.getJSONObject("message");
                                String msgStatus = resp1.getString("status");
                                String valueRef = resp1.getString("value_ref");

                                SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                // The server amount and status are saved before branching, so
                                // resumeCountdown and later launches see the new values.
                                editor.putString("deposit", "Rp. " + valueRef);
                                editor.putString("res_status", msgStatus);
                                editor.commit();
                                Log.d("Dompet_hitStatus", msgStatus);
                                nominalText.setText("Rp. " + valueRef);
                                adminInfoText.setText("Transaksi ini akan dikenakan biaya admin senilai Rp. " + savedAdminFee);
                                vaNumberText.setText(vaAccount);

                                if (msgStatus.equals("OPEN")) {
                                    // resumeCountdown rereads the keys just committed. Its
                                    // zero-remaining branch can blank the three text views, and
                                    // the lines below set them again.
                                    resumeCountdown();

                                    hideLoading();
                                    nominalText.setText("Rp. " + valueRef);
                                    adminInfoText.setText("Transaksi ini akan dikenakan biaya admin senilai Rp. " + savedAdminFee);
                                    vaNumberText.setText(vaAccount);
                                } else if (msgStatus.equals("SUKSES")) {
                                    // hideLoading is not called in this branch; loadBalance's
                                    // response or error handler dismisses the loading dialog
                                    // instead.
                                    Toast.makeText(TopUpVa1.this, "Topup Anda Berhasil", Toast.LENGTH_SHORT).show();
                                    timerText.setText("");
                                    topupLayout.setVisibility(View.VISIBLE);
                                    infoLayout.setVisibility(View.INVISIBLE);
                                    nominalText.setText("");
                                    adminInfoText.setText("");
                                    durationText.setText("");
                                    vaNumberText.setText("");

                                    SharedPreferences settings1 = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = settings1.edit();
                                    editor1.putString("deposit", "NULL");
                                    editor1.putBoolean("status", true);
                                    editor1.putBoolean("runTime", false);
                                    editor1.putString("timeCreate", "NULL");
                                    editor1.putString("timeFinish", "NULL");
                                    editor1.putString("noTrans", "NULL");
                                    editor1.putString("res_status", msgStatus);
                                    editor1.putString("norek_va", "NULL");
                                    editor1.putString("kodeBank", "NULL");
                                    editor1.putString("namaBank", "NULL");
                                    editor1.putString("resAdmin", "NULL");
                                    editor1.commit();
                                    loadBalance();
                                } else {
                                    timerText.setText("");
                                    topupLayout.setVisibility(View.VISIBLE);
                                    infoLayout.setVisibility(View.INVISIBLE);
                                    nominalText.setText("");
                                    adminInfoText.setText("");
                                    durationText.setText("");
                                    vaNumberText.setText("");

                                    SharedPreferences settings1 = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = settings1.edit();
                                    editor1.putString("deposit", "NULL");
                                    editor1.putBoolean("status", true);
                                    editor1.putBoolean("runTime", false);
                                    editor1.putString("timeCreate", "NULL");
                                    editor1.putString("timeFinish", "NULL");
                                    editor1.putString("noTrans", "NULL");
                                    editor1.putString("res_status", msgStatus);
                                    editor1.putString("norek_va", "NULL");
                                    editor1.putString("kodeBank", "NULL");
                                    editor1.putString("namaBank", "NULL");
                                    editor1.putString("resAdmin", "NULL");
                                    editor1.commit();
                                    hideLoading();
                                }
                            } else if (status.equals("ERR")) {
                                // The loading dialog is dismissed first, so both error forms leave
                                // the screen usable.
                                hideLoading();
                                String msgError = response.getString("message");
                                if (msgError.contains("[")) {
                                    JSONArray jsarray = response.getJSONArray("message");
                                    MerchantHelper merchantHelper = new MerchantHelper(TopUpVa1.this);
                                    merchantHelper.showErrorArray(jsarray);
                                    return;
                                } else {
                                    toast = Toast.makeText(TopUpVa1.this, msgError, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            } else {
                                hideLoading();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("error nih ", error.toString());
                        hideLoading();
                        // As in loadBalance, a timeout shows no message and only a missing
                        // connection shows a toast.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                // timeouts show no message here
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                //show message no connection to the internet
                                Toast.makeText(TopUpVa1.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                String sToken = MerchantHelper.getMerchantData(TopUpVa1.this, "tn");
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", sToken);
                return headers;
            }

        };

        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Click handler that reacts only when the clicked view has the btn_home id. It opens
     * MainActivity and finishes this screen.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the screen for the chosen drawer item. Most entries start an activity and some also
     * finish this one. Transfer and top-up first check the customer's upgrade status in the cached
     * "home_internal" JSON. The drawer is closed again at the end for every item, and true is
     * returned so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        Context ctx = this;
        JSONObject jsonObjectPromotion = new JSONObject();

        try {
            // When the file cannot be read, a notice is shown and jsonObjectPromotion stays an
            // empty object. The transfer and top-up lookups then throw, and their catch blocks
            // open the target screen directly.
            jsonObjectPromotion = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            AlertDialog alertDialog1 = new AlertDialog.Builder(ctx).create();
            alertDialog1.setCancelable(false);
            alertDialog1.setTitle("Data Tidak ditemukan, silahkan Refresh atau Login kembali.");
            alertDialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog1.show();
        }


        Intent intent;
        int itemId = item.getItemId();

        if (itemId == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_profile) {
            intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_notif) {
            intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_doc) {
            intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_ksp) {
            intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_favorite) {
            // nothing to open; the drawer is closed below
        } else if (itemId == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_transfer) {
            // Only "proses" and "reject" block the transfer. "approved", any other value, or a
            // lookup failure opens TransferMenu.
            try {
                JSONArray jsonArrayCustomer = JsonFileUtil.findDetailArray(this, jsonObjectPromotion, "CUSTOMER");
                String status_upgrade = jsonArrayCustomer.getJSONObject(0).getString("status_upgrade");
                if (status_upgrade.equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                } else if (status_upgrade.equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(ctx).create();
                    alertDialog1.setCancelable(false);
                    alertDialog1.setTitle("Layanan Tidak Aktif");
                    try {
                        // Uses the server's own message when pesan_upgrade exists, and otherwise
                        // the fixed text in the catch block.
                        alertDialog1.setMessage(jsonArrayCustomer.getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception xe) {
                        alertDialog1.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog1.show();
                } else if (status_upgrade.equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(ctx).create();
                    alertDialog1.setCancelable(false);
                    alertDialog1.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog1.setMessage(jsonArrayCustomer.getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception xe) {
                        alertDialog1.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // Accepting the dialog opens the upgrade request form with fixed extras.
                    alertDialog1.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                            Intent intent = new Intent(TopUpVa1.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    alertDialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog1.show();
                } else {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }


            // Unlike the top-up branch, transfer never finishes this screen.
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_topup) {
            // Same rule as transfer, but opens TopupVirtualAccount with jenis_data "manual_topup"
            // and finishes this screen unless a notice dialog was shown.
            try {
                JSONArray jsonArrayCustomer = JsonFileUtil.findDetailArray(this, jsonObjectPromotion, "CUSTOMER");
                String status_upgrade = jsonArrayCustomer.getJSONObject(0).getString("status_upgrade");
                if (status_upgrade.equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                } else if (status_upgrade.equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(ctx).create();
                    alertDialog1.setCancelable(false);
                    alertDialog1.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog1.setMessage(jsonArrayCustomer.getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception xe) {
                        alertDialog1.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog1.show();
                    // Marks that a dialog is open, so the finish() at the end of this branch is
                    // skipped and the dialog stays on this activity's window.
                    dialogShown = true;
                } else if (status_upgrade.equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(ctx).create();
                    alertDialog1.setCancelable(false);
                    alertDialog1.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog1.setMessage(jsonArrayCustomer.getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception xe) {
                        alertDialog1.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertDialog1.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                            Intent intent = new Intent(TopUpVa1.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    alertDialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog1.show();
                    dialogShown = true;
                } else {
                    intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }
            } catch (Exception e) {
                intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // This screen finishes only when the top-up screen was actually started, including on
            // the fallback path.
            if (!dialogShown) finish();
        } else if (itemId == R.id.nav_pricelist) {
            intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_deptrans) {
            // nothing to open; the drawer is closed below
        } else if (itemId == R.id.nav_solrilin_transaksi) {
            // The four purchase entries open the same activity and differ only in the
            // purchase_view extra. closeDrawers closes every open drawer.
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_delivery) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_admin) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_pesanan) {
            intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_transaksi) {
            intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_mutasi) {
            intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_mutasi_point) {
            intent = new Intent(this, RewardPointMutasi.class);
            // The reward history receives a fixed type label and data key.
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_mutasi_rekap) {
            intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_check) {
            intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_faq) {
            intent = new Intent(this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.logout) {
            // Logout asks for confirmation first. Only "Ya" calls returnToLogin, which clears the
            // session marker and leaves for the login screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(TopUpVa1.this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            returnToLogin("logout");
                        }
                    });
            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        //Mendapatkan kontrol dari Drawer Layout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every item, including the entries that only close the drawer and those that
        // already called finish().
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 190 && resultCode == 190) {
            Log.d("TOPUPVA1", "onActivityResult 190 "+data.getStringExtra("metode_transaksi")+" "+data.getStringExtra("print"));
            cancelTopup();
        }
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.va1_topup_main);
        //mengatur toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //mengatur navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's drawer button to drawerLayout, and syncState draws the
        // icon in its current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        ////action Bar
        ActionBar aba = getSupportActionBar();
        aba.setDisplayShowTitleEnabled(false);
        LayoutInflater acView = getLayoutInflater();
        View v1 = acView.inflate(R.layout.my_action_bar, null);
        //assign the view to the actionbar
        aba.setCustomView(v1);
        aba.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The stock title is hidden and the inflated my_action_bar layout is shown as the custom
        // action bar view.
        aba.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        bankCode = getIntent().getStringExtra("data_item_id");
        bankName = getIntent().getStringExtra("data_item_name");
        // Each bank gets its own preferences file, so pending deposits for different banks do not
        // overwrite each other. A missing name extra gives "VA_null".
        prefsName = "VA_" + bankName;

        prefHelper = new MerchantHelper(this);

        databaseHelper = new DatabaseHelper(this);
        dataStore = new DataSyncHelper(this);
        dataStore.open();

        database = databaseHelper.getReadableDatabase();

        checkSessionTime();

        avatarView = (ImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        userPhone = (TextView) findViewById(R.id.user_phone);
        userBalance = (TextView) findViewById(R.id.user_balance);
        sendButton = (Button) findViewById(R.id.btnKirim);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        helpButton = (Button) findViewById(R.id.btnHelp);
        helpFrontText = (TextView) findViewById(R.id.textHelpFront);
        denomEdit = (EditText) findViewById(R.id.tx_denomtopup);
        topupLayout = (RelativeLayout) findViewById(R.id.topup_layout);
        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        // The amount field can therefore contain commas. The send handler and submitTopup strip
        // them before the value is used.
        denomEdit.addTextChangedListener(new ThousandsTextWatcher(denomEdit));
        nominalText = (TextView) findViewById(R.id.nominal_denom);
        adminInfoText = (TextView) findViewById(R.id.info_admin);
        durationText = (TextView) findViewById(R.id.durasi);
        timerText = (TextView) findViewById(R.id.tx_timer);
        accountNoText = (TextView) findViewById(R.id.norek);
        accountNo2Text = (TextView) findViewById(R.id.norek2);
        vaNumberText = (TextView) findViewById(R.id.norek_va);
        vaLabelText = (TextView) findViewById(R.id.norek1va);
        vaLabelText.setText("Virtual Account " + bankName);
        copyIcon = (ImageView) findViewById(R.id.ic_copy);

        refreshUserData();

        // Reads the saved deposit state to choose the first layout. The transaction number is not
        // read here; restoreDeposit loads it at the end of onCreate.
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        depositText = settings.getString("deposit", "NULL");
        statusActive = settings.getBoolean("status", true);
        timerRunning = settings.getBoolean("runTime", false);
        timeCreated = settings.getString("timeCreate", "NULL");
        timeFinished = settings.getString("timeFinish", "NULL");
        resStatus = settings.getString("res_status", "NULL");
        vaAccount = settings.getString("norek_va", "NULL");
        savedAdminFee = settings.getString("resAdmin", "NULL");

        // "status" defaults to true, so a bank with no saved deposit opens on the entry form. The
        // info panel is filled from saved text only when a finish time is stored.
        if (statusActive) {
            topupLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.INVISIBLE);
        } else {
            topupLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            if (!timeFinished.equals("NULL")) {
                nominalText.setText(depositText);
                adminInfoText.setText("Transaksi ini akan dikenakan biaya admin senilai Rp. " + savedAdminFee);
                durationText.setText(timeFinished);
            }
        }

        // Copies the shown account number with hyphens removed, so "123-456" goes to the clipboard
        // as "123456". Any failure is only logged.
        vaNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip;
                    String text = vaNumberText.getText().toString().replaceAll("-", "");
                    clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Nomor rekening disalin", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.d("COPYTEXT", "Copy gagal");
                }
            }
        });

        // Gives the copy icon the same copy behaviour as tapping the number itself.
        copyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip;
                    String text = vaNumberText.getText().toString().replaceAll("-", "");
                    clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Nomor rekening disalin", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.d("COPYTEXT", "Copy gagal");
                }
            }
        });

        // Validates the amount before sending. Empty text shows one toast, and text made only of
        // letters, dots, question marks and spaces shows another. Text longer than 5 characters,
        // commas included, goes on to submitTopup. Anything shorter opens the minimum-amount
        // dialog, so "10,000" (6 characters) is sent while "9,999" (5 characters) is refused.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                amountInput = denomEdit.getText().toString();
                amountValue = amountInput.replace(",", "");

                if (amountInput.equals("")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Silahkan masukan jumlah transfer", Toast.LENGTH_LONG);
                    toast.show();
                } else if (amountInput.matches("[a-zA-Z.? ]*")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Format nominal tidak valid.", Toast.LENGTH_LONG);
                    toast.show();
                } else if (amountInput.length() > 5) {
                    Log.d("denomtopup ", amountInput);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // getCurrentFocus() can be null when no view has focus, and the empty
                        // catch then leaves the keyboard as it is.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // Clearing the field does not affect amountInput, which submitTopup reads to
                    // build the request.
                    denomEdit.setText("");
                    //form topup
                    if (amountValue == null &&
                            pin == null &&
                            customerNo.equals("NULL")) {
                        Log.d("Dompet", customerNo + " - " + amountValue + " - " + pin);
                        return;
                    } else {
                        // This path is taken whenever amountValue is non-null, and it was assigned
                        // at the start of this handler.
                        submitTopup();
                    }
                } else {
                    final InformationDialog infoDialog = new InformationDialog(TopUpVa1.this);
                    infoDialog.showMessage("Minimal TopUp Rp. 10,000", new InformationDialog.Callback() {
                        @Override
                        public void onClose() {
                            infoDialog.dismiss();
                        }
                    });
                    infoDialog.show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The deposit state is reread from preferences, so the cancel request uses the
                // transaction saved for this bank even after a relaunch.
                SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                depositText = settings.getString("deposit", "NULL");
                statusActive = settings.getBoolean("status", true);
                timerRunning = settings.getBoolean("runTime", false);
                timeCreated = settings.getString("timeCreate", "NULL");
                timeFinished = settings.getString("timeFinish", "NULL");
                savedTransNo = settings.getString("noTrans", "NULL");
                vaAccount = settings.getString("norek_va", "NULL");
                savedAdminFee = settings.getString("resAdmin", "NULL");

                // Turns the saved display text into a bare number for the confirmation screen, so
                // "Rp. 50,000" becomes "50000".
                depositText = depositText.replace(",", "").replace("Rp. ", "");

                Intent i = new Intent(TopUpVa1.this, TPConfirmation.class);
                i.putExtra("info_transaksi", "Pembatalan Topup");
                i.putExtra("detail_transaksi", depositText);
                i.putExtra("print_choice", "no");
                i.putExtra("saldo_choice", "no");
                // Request code 190 is the value onActivityResult checks before posting the
                // decline.
                startActivityForResult(i, 190);
            }
        });

        // The help button and the help text both open the same Support screen.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(TopUpVa1.this, Support.class);
                startActivity(i);
            }
        });

        helpFrontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(TopUpVa1.this, Support.class);
                startActivity(i);
            }
        });

        // Runs last, because it needs prefsName and every bound view. It may start a status
        // request or a countdown.
        restoreDeposit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handling gesture klik menu atau item drawer
        if (item.getItemId() == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshUserData();

    }

    @Override
    public void onResume() {
        super.onResume();
        checkSessionTime();
    }

    /**
     * Created on first use and shared by every request from this activity, then stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built with the application context, so it does not hold a reference to
            // the activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

}
