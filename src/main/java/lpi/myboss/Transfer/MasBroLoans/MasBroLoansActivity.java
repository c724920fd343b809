/*
 * Runs the loan-disbursement screen: the user scans a QR code, the scanned token is looked up on a
 * remote endpoint, and the customer and amount details appear for confirmation. The scanner result
 * arrives in onActivityResult, which passes the token to saveTempTransaction. That method records
 * the token in tabel_temp_trans and starts fetchTransaction only if a matching row was not already
 * there. The Volley response fills the shared transaction fields and switches the layout, and the
 * confirm button forwards those fields to MasBroLoansConfirm. Profile, balance and header views
 * are refreshed by loadProfile on create, restart and resume, and a drawer menu routes to other
 * screens, some of which finish this one.
 */
package lpi.myboss.Transfer.MasBroLoans;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import app.solrilin.api.CircleTransform;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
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

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class MasBroLoansActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate. Closed after most drawer selections and opened by the action_settings item.
     */
    DrawerLayout drawerLayout;

    /**
     * Obtained in onCreate from dbHelper.getReadableDatabase(). It serves the tabel_setting
     * queries in loadProfile and the reads, inserts and deletes on tabel_temp_trans.
     */
    SQLiteDatabase database;

    jd.DatabaseHelper dbHelper;
    private jd.DataSyncHelper dbSetup;

    /**
     * Static so updateBalance can reach them without an instance. They point at the views of the
     * latest onCreate until that screen is destroyed.
     */
    static TextView nameText,
        phoneText,
        balanceText;

    /**
     * Replaced by every showLoading call; hideLoading dismisses whichever dialog this field holds
     * at that moment.
     */
    Dialog loadingDialog;
    /**
     * Kept as fields but opened and closed within a single loadProfile call, each closed in its
     * own finally block.
     */
    Cursor profileCursor, balanceCursor;
    ImageView profileImage;

    /**
     * balanceAmount comes from the 'saldo' row of tabel_setting. merchantId, customerName,
     * phoneNumber, balanceCache and transactionId are read from merchant data in onCreate, and
     * apiKey is refreshed on each lookup.
     */
    String balanceAmount,
        merchantId,
        customerName,
        phoneNumber,
        balanceCache,
        transactionId,
        apiKey,
        userPhone;
    Button scanButton, confirmButton, cancelButton;
    LinearLayout instructionLayout, dsInfoLayout, clInfoLayout,buttonsLayout;
    /**
     * Captured once in onCreate and written into every tabel_temp_trans row this screen inserts,
     * so all rows share the same timestamp.
     */
    String currentDateTime;
    TextView dsNameText, dsPhoneText, dsEmailText, dsKtpText, dsCashInfoText, dsNominalText;
    TextView clNameText, clPhoneText, clEmailText, clKtpText, clCashInfoText, clNominalText;
    /**
     * Overwritten by each lookup response and read by the confirm button. Cancel sets every one of
     * them to the string "NULL" rather than to null.
     */
    String transactionType, transactionStatus, masbroTransactionKey, loanAmount, transactionFee,
            bountyFee, customerFullname, customerPhoneNumber, customerEmail, customerEktpNumber;
    /**
     * Reloaded by each loadProfile call. storeName, storeAddress and pin are forwarded as extras
     * to the confirm screen.
     */
    String storeName, storeAddress, name, phone, pin;
    MerchantHelper sessionHelper;
    private int[] placeholderImages = {R.drawable.isi_pls,
            R.drawable.isi_data};

    /**
     * Draws an opaque oval covering the whole bitmap, then paints the source through it, so only
     * pixels inside the oval survive. A square input becomes a circle; a 200x100 input becomes an
     * ellipse 200 wide and 100 tall. The input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    private Bitmap toCircle(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the corners outside the oval stay at alpha
        // 0.
        canvas.drawARGB(0, 0, 0, 0);
        // The colour only provides an opaque mask. It never shows, because SRC_IN replaces it with
        // the source pixels.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps each source pixel only where the oval already drawn is opaque, which cuts
        // the image to the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        // Safe for the callers here, because each one passes a freshly decoded bitmap and keeps
        // only the returned copy.
        bmp.recycle();
        return out;
    }

    /**
     * Swallows any exception, for example when no dialog was ever shown and loadingDialog is still
     * null.
     */
    private void hideLoading() {
        try {
            loadingDialog.dismiss();
        }catch (Exception e){}
    }

    /**
     * Looks for a row matching the scanned number and the key transactionType+"inquiry". Java
     * concatenation turns a null type into "nullinquiry" before any lookup has run, gives
     * "CASH_DISBURSEMENTinquiry" after a disbursement, and gives "NULLinquiry" after a cancel. Any
     * exception, such as a missing table, is logged and no lookup is made.
     */
    private void saveTempTransaction(String customerNumber){
        try {
            Cursor row = database.rawQuery("SELECT * FROM tabel_temp_trans WHERE nomor_pelanggan = ? AND productcode = ?",
                    new String[]{customerNumber, transactionType+"inquiry"});
            // When a matching row exists, nothing is sent; the branch only logs and closes the
            // cursor.
            if (row.getCount() > 0) { //cek apakah sudah ada
                int calistTpg = 0;
                row.moveToPosition(calistTpg);
                Log.d("TEMP_TRANS", "Pulsa : insertTrans Ada");
                Log.d("TEMP_TRANS", "Pulsa : hit block!!");
                row.close();
            } else {
                // The cursor is closed before the insert so it is released whichever branch runs.
                row.close();
                ContentValues cv = new ContentValues();
                cv.put("nomor_pelanggan", customerNumber);
                cv.put("productcode", transactionType+"inquiry");
                cv.put("datetime", currentDateTime);
                database.insert("tabel_temp_trans", null, cv);
                Log.d("TEMP_TRANS", "Pulsa : insertTrans Tambah");
                // The row is inserted before the request starts, so a repeat of the same number
                // finds it until the table is next cleared.
                fetchTransaction(customerNumber);
                Log.d("TEMP_TRANS", "Pulsa : cekKoneksi(); call");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa : Table doesn't exist : " + e.getMessage());
        }
    }

    /**
     * Resets merchant session data through MerchantHelper with the key "msst", then opens the
     * login screen and finishes this one. The toast appears only when from_link is "session"; the
     * drawer's logout passes "logout". from_link must not be null, because equals is called on it.
     */
    private void resetSession(String from_link){
        String sLogs = MerchantHelper.resetSessionData(MasBroLoansActivity.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        if(from_link.equals("session")) {
            Toast.makeText(MasBroLoansActivity.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(MasBroLoansActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Runs two tabel_setting queries, each in its own try block: 'foto_profil' for the header
     * photo and 'saldo' for the balance. It then reloads the name, phone, pin and store fields
     * from the database and redraws the header. The balance is formatted with US grouping, so
     * "1500000" becomes "Rp. 1,500,000" and "1500.5" becomes "Rp. 1,500.5".
     */
    private void loadProfile(){
        Bitmap bm;
        Log.d("SID", "RUN");
        try{
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if(profileCursor.getCount()>0) {
                // Reads the photo by column position 7, so the result depends on tabel_setting's
                // column order.
                if(!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] foto = profileCursor.getBlob(7);
                    bm = BitmapFactory.decodeByteArray(foto, 0, foto.length);
                    // The stored photo is shown first. Picasso may then replace it with a remote
                    // image when the "fp" merchant value contains one of the two substrings
                    // checked below, showing image_ppc while it loads.
                    profileImage.setImageBitmap(toCircle(bm));
                    try {
                        String fp = MerchantHelper.getMerchantData(MasBroLoansActivity.this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + fp);

                        if (fp.contains("examplestore") || fp.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(MasBroLoansActivity.this, fp))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else{
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fp);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }else {
                    Log.d("SID", "c_foto isNull");
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircle(bm));
                }
            } else {
                Log.d("SID", "c_foto<0");
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircle(bm));
            }
        }catch (Exception e){
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (profileCursor != null) profileCursor.close();
        }

        try {
            // The balance is read from column 1 of the 'saldo' row as text.
            balanceCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();
            // With no row, balanceAmount keeps the value from any earlier call, or stays null on
            // the first one.
            if (balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balanceAmount = balanceCursor.getString(1);
            }
        }catch (Exception e){
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (balanceCursor != null) balanceCursor.close();
        }
        name = MerchantHelper.getDatabaseString(MasBroLoansActivity.this, "nama");
        phone = MerchantHelper.getDatabaseString(MasBroLoansActivity.this, "hp");
        pin = MerchantHelper.getDatabaseString(MasBroLoansActivity.this, "pin");
        storeName = MerchantHelper.getDatabaseString(MasBroLoansActivity.this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(MasBroLoansActivity.this, "alamat_toko");
        // Replaces the name set in onCreate from the "nm" merchant value with the database "nama"
        // value.
        nameText.setText(name);
        phoneText.setText(phone);
        // Null means no 'saldo' row has ever been read, so the text set in onCreate from "blc"
        // stays. Otherwise the stored text must parse as a double: "25000" becomes "Rp. 25,000".
        if (balanceAmount == null) return;
        double amount = Double.parseDouble(balanceAmount);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String saldo = "Rp. " + formatter.format(amount);
        balanceText.setText(saldo);
    }

    /**
     * Static so other code can push an already-formatted balance string into the live header. It
     * does nothing when no screen has registered balanceText. Like any view update, it must run on
     * the main thread.
     */
    public static void updateBalance(String balance){
        if (balanceText == null) return;
        balanceText.setText(balance);
        Log.d("TAGSALDO", "test" + balance);
    }

    /**
     * Shows the blocking loading dialog, then sends a GET to masbroLoanTransactionUrl with the
     * customer number appended and the "tn" merchant value as a header. The response is handled in
     * three ways: "OK" fills the transaction fields and may switch the layout, "ERR" shows the
     * server's error array, and any other status shows a plain "Error" toast.
     */
    private void fetchTransaction(final String customer_number) {
        showLoading();
        // Every lookup uses the screen's one request queue, which is stopped in onDestroy.
        RequestQueue queue = getRequestQueue();
        apiKey = MerchantHelper.getMerchantData(MasBroLoansActivity.this, "tn");
        // The number is appended by plain string concatenation, with no URL encoding.
        Request<JSONObject> vrq = new JsonObjectRequest(Request.Method.GET, MerchantHelper
                .masbroLoanTransactionUrl+ customer_number,
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray arr;
                    JSONObject profil;
                    // A missing "status" throws JSONException, which the outer catch handles by
                    // hiding the dialog.
                    String status = jsonObject.getString("status");

                    if (status.equals("OK")) {
                        arr = jsonObject.getJSONArray("message");
                        // An empty message array changes nothing: the instructions stay visible
                        // and only the dialog is hidden.
                        if (arr.length() != 0) {
                            // Each element overwrites the same fields, so when several entries
                            // arrive, the values of the last one that parses are the ones kept.
                            for (int i = 0; i < arr.length(); i++) {
                                try {
                                    profil = arr.getJSONObject(i);
                                    // If a later key is missing, getString throws and the inner
                                    // catch skips the rest of this element. Fields assigned before
                                    // the missing key keep their new values.
                                    transactionType = profil.getString("transactionType");
                                    transactionStatus = profil.getString("transactionStatus");
                                    masbroTransactionKey = profil.getString("masbroTransactionKey");
                                    loanAmount = profil.getString("amount");
                                    transactionFee = profil.getString("transactionFee");
                                    bountyFee = profil.getString("bountyFee");
                                    customerFullname = profil.getString("customerFullname");
                                    customerPhoneNumber = profil.getString("customerPhoneNumber");
                                    customerEmail = profil.getString("customerEmail");
                                    customerEktpNumber = profil.getString("customerEktpNumber");

                                    Log.d("TEST_MASBRO", " /n" +
                                            "transactionType " + transactionType + " /n" +
                                            "transactionStatus " + transactionStatus + " /n" +
                                            "masbroTransactionKey " + masbroTransactionKey + " /n" +
                                            "amount " + loanAmount + " /n" +
                                            "transactionFee " + transactionFee + " /n" +
                                            "bountyFee " + bountyFee);

                                    // Only CASH_DISBURSEMENT switches to the detail panel and
                                    // shows the confirm and cancel buttons. CASH_COLLECTION only
                                    // shows a toast, and other types change nothing visible,
                                    // although the fields were still overwritten.
                                    if (transactionType.equals("CASH_DISBURSEMENT")) {
                                        instructionLayout.setVisibility(LinearLayout.INVISIBLE);
                                        dsInfoLayout.setVisibility(LinearLayout.VISIBLE);
                                        scanButton.setVisibility(Button.INVISIBLE);
                                        buttonsLayout.setVisibility(RelativeLayout.VISIBLE);
                                        confirmButton.setVisibility(RelativeLayout.VISIBLE);
                                        cancelButton.setVisibility(RelativeLayout.VISIBLE);

                                        // The amount must parse as a double; "750000" is shown as
                                        // "Rp. 750,000" both in the instruction line and in the
                                        // nominal field.
                                        double amount2 = Double.parseDouble(loanAmount);
                                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                        String saldo = "Rp. " + formatter.format(amount2);

                                        dsNameText.setText(customerFullname);
                                        dsPhoneText.setText(customerPhoneNumber);
                                        dsEmailText.setText(customerEmail);
                                        dsKtpText.setText(customerEktpNumber);
                                        String sLoc = "2. Berikan uang tunai senilai " + saldo + " kepada pelanggan";
                                        dsCashInfoText.setText(sLoc);
                                        dsNominalText.setText(saldo);
                                    } else if (transactionType.equals("CASH_COLLECTION")) {
                                        Toast.makeText(MasBroLoansActivity.this, "masBro pembayaran silahkan akses menu tagihan", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached after the loop whether or not the array had entries, so the
                        // dialog closes on a normal "OK" reply.
                        hideLoading();
                    } else if (status.equals("ERR")) {
                        // The dialog is hidden before the error array is read, so a bad "message"
                        // field cannot leave it open.
                        hideLoading();
                        JSONArray msgarr = jsonObject.getJSONArray("message");
                        MerchantHelper showmsg = new MerchantHelper(MasBroLoansActivity.this);
                        showmsg.showErrorArray(msgarr);
                    } else {
                        hideLoading();
                        Toast.makeText(MasBroLoansActivity.this, "Error", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Log.d("error nih ", error.toString());
                // With no HTTP response, only a NoConnectionError gets a toast. Any other such
                // error is only logged.
                if(error.networkResponse == null){
                    if(error.getClass().equals(NoConnectionError.class)){
                        Toast.makeText(MasBroLoansActivity.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MasBroLoansActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(MasBroLoansActivity.this, "tn"));
                return params;
            }
        };
        // Disables Volley's response cache so each scan always asks the server for the current
        // transaction state.
        vrq.setShouldCache(false);
        queue.add(vrq);
    }

    /**
     * The dialog cannot be cancelled by back or outside touches, so only hideLoading removes it;
     * each response path of fetchTransaction calls it.
     */
    private void showLoading() {
        loadingDialog = new Dialog(MasBroLoansActivity.this,R.style.ThemeCustomDialog2);
        View myLoadingView = LayoutInflater.from(MasBroLoansActivity.this).inflate(R.layout.start_loading,null);
        loadingDialog.setContentView(myLoadingView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Acts only when the clicked view is btn_home, then opens MainActivity and finishes this
     * screen.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            startActivity(new Intent(MasBroLoansActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Loads home_internal first; if that fails, an alert is shown and MenuJSON stays an empty
     * object. Each item then opens its screen. Home, profile, notifications, settings, history,
     * mutation and agent items also finish this activity, while the others leave it on the back
     * stack. It always returns true so the item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        JSONObject MenuJSON = new JSONObject();
        try {
            MenuJSON = JsonFileUtil.readJsonFile(MasBroLoansActivity.this, "home_internal");
        } catch (Exception e) {
            AlertDialog alert = new AlertDialog.Builder(MasBroLoansActivity.this).create();
            alert.setCancelable(false);
            alert.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alert.setButton(Dialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            startActivity(new Intent(MasBroLoansActivity.this, MainActivity.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(MasBroLoansActivity.this, UserAccount.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            startActivity(new Intent(MasBroLoansActivity.this, Notifications.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent i = new Intent(MasBroLoansActivity.this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent i = new Intent(MasBroLoansActivity.this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            startActivity(new Intent(MasBroLoansActivity.this, Setting.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                if (JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(MasBroLoansActivity.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                } else {
                    if (JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alert = new AlertDialog.Builder(MasBroLoansActivity.this).create();
                        alert.setCancelable(false);
                        alert.setTitle("Layanan Tidak Aktif");
                        try {
                            // Uses the server's pesan_upgrade text when present and falls back to
                            // a fixed message if reading it throws.
                            alert.setMessage(JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert.setButton(Dialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        // Keeps this activity alive while the dialog is up; finishing would close
                        // the screen that hosts it.
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog alert = new AlertDialog.Builder(MasBroLoansActivity.this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");
                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            // "Ya" opens UserAccountUpdate with fixed extras for an upgrade
                            // request; "Tidak" only closes the dialog.
                            alert.setButton(Dialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(MasBroLoansActivity.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                            alert.setButton(Dialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;
                        } else {
                            Intent i = new Intent(MasBroLoansActivity.this, TopupVirtualAccount.class);
                            i.putExtra("jenis_data", "manual_topup");
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {
                Intent i = new Intent(MasBroLoansActivity.this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // The activity finishes only when a screen was opened rather than a dialog shown.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                if (JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(MasBroLoansActivity.this, TransferMenu.class);
                    startActivity(i);
                } else {
                    if (JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alert = new AlertDialog.Builder(MasBroLoansActivity.this).create();
                        alert.setCancelable(false);
                        alert.setTitle("Layanan Tidak Aktif");
                        try {
                            alert.setMessage(JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert.setButton(Dialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog alert = new AlertDialog.Builder(MasBroLoansActivity.this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");
                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(MasBroLoansActivity.this, MenuJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alert.setButton(Dialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(MasBroLoansActivity.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                            alert.setButton(Dialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;
                        } else {
                            Intent i = new Intent(MasBroLoansActivity.this, TransferMenu.class);
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {
                Intent i = new Intent(MasBroLoansActivity.this, TransferMenu.class);
                startActivity(i);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            startActivity(new Intent(MasBroLoansActivity.this, RiwayatTPTransaksi.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            startActivity(new Intent(MasBroLoansActivity.this, RiwayatTPMutasi.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            Intent i = new Intent(MasBroLoansActivity.this, RewardPointMutasi.class);
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent i = new Intent(MasBroLoansActivity.this, RiwayatTPMutasiRekap.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_pricelist) {
            Intent i = new Intent(MasBroLoansActivity.this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_deptrans) {
        }else if (id == R.id.nav_solrilin_transaksi) {
            // The four PurchaseActivity items differ only in the "purchase_view" extra. They call
            // closeDrawers, which closes every open drawer.
            Intent i = new Intent(MasBroLoansActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_solrilin_delivery) {
            Intent i = new Intent(MasBroLoansActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent i = new Intent(MasBroLoansActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_pesanan) {
            Intent i = new Intent(MasBroLoansActivity.this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_solrilin_admin) {
            Intent i = new Intent(MasBroLoansActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_check) {
            Intent i = new Intent(MasBroLoansActivity.this, RiwayatCheckStatus.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            startActivity(new Intent(MasBroLoansActivity.this, AgentMaps.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            startActivity(new Intent(MasBroLoansActivity.this, Support.class));
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MasBroLoansActivity.this);
            alertDialogBuilder
                    .setCancelable(true)
                    .setMessage("Apakah anda yakin logout dari aplikasi?")
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resetSession("logout");
                        }
                    })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Closes the drawer once more for every item, which also covers the branches that did not
        // close it themselves.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Checks neither requestCode nor resultCode, so any returning activity whose data carries a
     * "token" extra triggers handling; this includes the scanner (101) and the confirm screen
     * (100). Only tokens longer than five characters are used: "12345" is ignored and "123456"
     * starts saveTempTransaction.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String sResult = data.getStringExtra("token");
            Log.d("MasBro", sResult);
            if (sResult.length()>5) {
                saveTempTransaction(sResult);
            }
        }
    }

    /**
     * Back first closes an open drawer and leaves the activity only when the drawer is already
     * shut.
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

    /**
     * Sets up the toolbar, drawer and custom action bar, opens the databases, and clears
     * tabel_temp_trans. It then fills the header from merchant data, binds the views, sets the
     * initial visibility and wires the three buttons. loadProfile runs last because it needs both
     * the bound views and the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.masbro_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        // The background drawable is set after the display options so the custom bar keeps this
        // colour.
        Drawable d = getResources().getDrawable(R.drawable.actionbar_background);
        actionBar.setBackgroundDrawable(d);

        dbHelper = new jd.DatabaseHelper(this);
        dbSetup =new jd.DataSyncHelper(this);
        dbSetup.open();
        // Must be assigned before the delete below and before loadProfile, both of which use it.
        database = dbHelper.getReadableDatabase();

        sessionHelper = new MerchantHelper(this);
        // Fixed for the lifetime of this screen; later inserts reuse this same value.
        currentDateTime = sessionHelper.currentDateTime();

        //delete temporary history
        try {
            // Clears every temp row so a fresh screen starts with no recorded scans.
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

        // Replaces the helper created a few lines above with a new one; the fields below are read
        // through static calls.
        sessionHelper = new MerchantHelper(MasBroLoansActivity.this);
        merchantId = MerchantHelper.getMerchantData(MasBroLoansActivity.this, "idm");
        customerName = MerchantHelper.getMerchantData(MasBroLoansActivity.this, "nm");
        phoneNumber = MerchantHelper.getMerchantData(MasBroLoansActivity.this, "nh");
        balanceCache = MerchantHelper.getMerchantData(MasBroLoansActivity.this, "blc");
        transactionId = MerchantHelper.getMerchantData(MasBroLoansActivity.this, "trid");

        Log.d("dari SharedPref ", merchantId + " " + customerName + " " + phoneNumber + " " + balanceCache + " " + transactionId);

        userPhone = MerchantHelper.getDatabaseString(MasBroLoansActivity.this, "hp");
        // Assigning the static views makes updateBalance and onDestroy refer to this screen's
        // header.
        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);
        nameText.setText(customerName);
        phoneText.setText(userPhone);
        // The "blc" value must parse as a double; "20000" shows as "Rp. 20,000" until loadProfile
        // overwrites it with the database balance.
        double amount = Double.parseDouble(balanceCache);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String saldo = "Rp. " + formatter.format(amount);
        balanceText.setText(saldo);

        profileImage = (ImageView) findViewById(R.id.imageView_round);

        //initial visibility layout
        instructionLayout = (LinearLayout) findViewById(R.id.scIntruksi);
        dsInfoLayout = (LinearLayout) findViewById(R.id.scInfo_ds);
        clInfoLayout = (LinearLayout) findViewById(R.id.scInfo_cl);
        buttonsLayout = (LinearLayout) findViewById(R.id.view_button);
        scanButton = (Button) findViewById(R.id.btnScan);
        confirmButton = (Button) findViewById(R.id.buttonConfirm);
        cancelButton = (Button) findViewById(R.id.buttonCancel);

        // Initial state: the scan instructions are shown, both detail panels are hidden, only the
        // scan button is visible, and the confirm and cancel buttons are hidden.
        instructionLayout.setVisibility(LinearLayout.VISIBLE);
        dsInfoLayout.setVisibility(LinearLayout.INVISIBLE);
        clInfoLayout.setVisibility(LinearLayout.INVISIBLE);

        //bind view
        dsNameText = (TextView) findViewById(R.id.ds_nama);
        dsPhoneText = (TextView) findViewById(R.id.ds_hp);
        dsEmailText = (TextView) findViewById(R.id.ds_email);
        dsKtpText = (TextView) findViewById(R.id.ds_nik);
        dsCashInfoText = (TextView) findViewById(R.id.ds_cash_info_cust);
        dsNominalText = (TextView) findViewById(R.id.ds_nominal_info);
        clNameText = (TextView) findViewById(R.id.cl_nama);
        clPhoneText = (TextView) findViewById(R.id.cl_hp);
        clEmailText = (TextView) findViewById(R.id.cl_email);
        clKtpText = (TextView) findViewById(R.id.cl_nik);
        clCashInfoText = (TextView) findViewById(R.id.cl_cash_info_cust);
        clNominalText = (TextView) findViewById(R.id.cl_nominal_info);

        scanButton.setVisibility(Button.VISIBLE);
        buttonsLayout.setVisibility(RelativeLayout.INVISIBLE);
        confirmButton.setVisibility(RelativeLayout.INVISIBLE);
        cancelButton.setVisibility(RelativeLayout.INVISIBLE);

        // Picks the scanner from the "namaScanner" preference in MerchantInfo: Scanner_02 opens
        // QRScannerVision, and Scanner_01, the default or any other value opens QRScanner. The
        // scanner's reply returns through onActivityResult under request code 101.
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    SharedPreferences forMerchantInfo = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                    String nama_scanner = forMerchantInfo.getString("namaScanner", "Scanner_01");
                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent i;
                    if(nama_scanner.equals("Scanner_01")){
                        i = new Intent(MasBroLoansActivity.this, QRScanner.class);
                    } else if (nama_scanner.equals("Scanner_02")) {
                        i = new Intent(MasBroLoansActivity.this, QRScannerVision.class);
                    } else{
                        i = new Intent(MasBroLoansActivity.this, QRScanner.class);
                    }
                    startActivityForResult(i, 101);
                }catch (Exception e){Log.d("SCANNER", "pilihScanner error");}
            }
        });

        // After confirmation, restores the initial layout, clears the disbursement texts and sets
        // every transaction field to "NULL".
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog alert = new AlertDialog.Builder(MasBroLoansActivity.this).create();
                alert.setTitle("Batal");
                alert.setMessage("Apakah anda ingin membatalkan transaksi Pencairan masBro?");

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        instructionLayout.setVisibility(LinearLayout.VISIBLE);
                        dsInfoLayout.setVisibility(LinearLayout.INVISIBLE);
                        scanButton.setVisibility(Button.VISIBLE);
                        buttonsLayout.setVisibility(RelativeLayout.INVISIBLE);
                        confirmButton.setVisibility(RelativeLayout.INVISIBLE);
                        cancelButton.setVisibility(RelativeLayout.INVISIBLE);
                        dsNameText.setText(null);
                        dsPhoneText.setText(null);
                        dsEmailText.setText(null);
                        dsKtpText.setText(null);
                        dsCashInfoText.setText(null);
                        dsNominalText.setText(null);

                        // The string "NULL" is not CASH_DISBURSEMENT, so a later press of confirm
                        // shows the scan toast, and the next temp key becomes "NULLinquiry".
                        transactionType = "NULL";
                        transactionStatus = "NULL";
                        masbroTransactionKey = "NULL";
                        loanAmount = "NULL";
                        transactionFee = "NULL";
                        bountyFee = "NULL";
                        customerFullname = "NULL";
                        customerPhoneNumber = "NULL";
                        customerEmail = "NULL";
                        customerEktpNumber = "NULL";
                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });

        // Only a disbursement proceeds. Its fields, the store details and the pin go as extras to
        // MasBroLoansConfirm under request 100, and any other type gets a prompt to scan.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("TEST_MASBRO", "test 2  " +
                        "/ntransactionType " + transactionType + " " +
                        "/ntransactionStatus " + transactionStatus + " " +
                        "/nmasbroTransactionKey " + masbroTransactionKey + " " +
                        "/namount " + loanAmount + " " +
                        "/ntransactionFee " + transactionFee + " " +
                        "/nbountyFee " + bountyFee);

                if (transactionType.equals("CASH_DISBURSEMENT")) {
                    Intent i = new Intent(MasBroLoansActivity.this, MasBroLoansConfirm.class);
                    i.putExtra("nama_toko", storeName);
                    i.putExtra("alamat_toko", storeAddress);
                    i.putExtra("merchantId", merchantId);
                    i.putExtra("transactionType", transactionType);
                    i.putExtra("transactionStatus", transactionStatus);
                    i.putExtra("masbroTransactionKey", masbroTransactionKey);
                    i.putExtra("amount", loanAmount);
                    i.putExtra("transactionFee", transactionFee);
                    i.putExtra("bountyFee", bountyFee);
                    i.putExtra("customerFullname", customerFullname);
                    i.putExtra("customerPhoneNumber", customerPhoneNumber);
                    i.putExtra("customerEmail", customerEmail);
                    i.putExtra("customerEktpNumber", customerEktpNumber);
                    i.putExtra("pin", pin);

                    startActivityForResult(i, 100);

                    // Resets the layout right after launching the confirm screen, without waiting
                    // for its result. Only four detail texts are cleared, and the transaction
                    // fields keep their values.
                    instructionLayout.setVisibility(LinearLayout.VISIBLE);
                    dsInfoLayout.setVisibility(LinearLayout.INVISIBLE);
                    scanButton.setVisibility(Button.VISIBLE);
                    buttonsLayout.setVisibility(RelativeLayout.INVISIBLE);
                    confirmButton.setVisibility(RelativeLayout.INVISIBLE);
                    cancelButton.setVisibility(RelativeLayout.INVISIBLE);
                    dsNameText.setText("");
                    dsPhoneText.setText("");
                    dsEmailText.setText("");
                    dsNominalText.setText("");
                }else{
                    Toast.makeText(getApplicationContext(), "Silahkan scan QRCode masBro", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Overrides the header values set above with the database values and loads the photo.
        loadProfile();
    }



    /**
     * Returns true without inflating a menu, so the options menu has no items of its own.
     */
    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings opens the drawer instead of a settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onResume follows onRestart, so a restarted screen runs loadProfile twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadProfile();
    }

    /**
     * Reloads the header and clears tabel_temp_trans. Returning from the scanner calls
     * onActivityResult before onResume, so the row just inserted for that scan is deleted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
        //delete temporary history
        try {
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }
    }

    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue once from the application context so it does not hold this activity's
     * context.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Clears each static view only if it still belongs to this activity's layout, so a newer
     * screen whose onCreate already replaced them keeps working. It then stops the request queue
     * so no further queued requests are processed.
     */
    @Override
    protected void onDestroy() {
        if (nameText == findViewById(R.id.textView2)) nameText = null;
        if (phoneText == findViewById(R.id.textView3)) phoneText = null;
        if (balanceText == findViewById(R.id.textView4)) balanceText = null;
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
