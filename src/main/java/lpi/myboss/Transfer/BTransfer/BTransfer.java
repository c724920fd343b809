/*
 * Runs a two-step bank transfer screen. The user enters a bank code, account number, amount,
 * reference and customer phone, and an inquiry request returns the recipient name, admin fee and
 * transaction identifiers. A second request then carries out the transfer, sending only those
 * identifiers plus location data from the confirmation screen. Control runs from btnInquiry
 * through InquiryTask into handleInquiryResponse, then from btnTransfer to TPConfirm, and back
 * through onActivityResult with request code 190 into TransferTask and handleTransferResponse. The
 * background tasks pass the raw server text to the UI thread through the respon_inquiry and
 * responseTRF fields, and the inquiry stores trxCode, transNumber and inqName for the transfer to
 * send. Typing a three-character bank code triggers a Volley lookup of the bank name, and the
 * navigation drawer routes to the app's other screens.
 */
package lpi.myboss.Transfer.BTransfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

import com.android.volley.DefaultRetryPolicy;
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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.PrinterBluetooth.DialogPrint;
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
 * The activity is its own drawer listener, so every drawer tap reaches onNavigationItemSelected
 * below. It holds the settings database, the sync helper and the Volley queue for its whole
 * lifetime.
 */
public class BTransfer
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DatabaseHelper dbHelper;

    /**
     * Opened in onCreate and closed in onDestroy; no other method here uses it.
     */
    DataSyncHelper dataSync;

    /**
     * The readable database from dbHelper, opened in onCreate. loadProfile reads profile and
     * balance rows from it, and a successful transfer writes the new balance into it.
     */
    SQLiteDatabase database;

    ImageView avatar;

    TextView tx_nama, tx_telp, tx_saldo;

    DrawerLayout drawer;

    /**
     * Both cursors are fields but live only inside loadProfile; its finally blocks close them even
     * when a query or column read throws.
     */
    Cursor c_foto;

    Cursor c_nominal;

    /**
     * Form inputs. The admin and other-fee fields are filled or read by code after an inquiry,
     * while the rest are typed by the user before it.
     */
    EditText tx_bank, tx_nama_bank, tx_nomor_rekening, tx_nominal_transfer, tx_keterangan, tx_nohppelanggan,
            tx_admin, tx_biaya_lain, tx_nama_penerima, tx_total_bayar;

    /**
     * Floating captions over each input. Focus listeners switch them between VISIBLE and
     * INVISIBLE, the inquiry reveals the admin, name and total captions, and a completed transfer
     * sets all of them to GONE.
     */
    TextView txtbankinfo,

    txtpinfo,

    txtnominalinfo,

    txtnamapenerimainfo,

    txtketerangan,

    txtnohppelanggan,

    txtadmin,

    txtbiaya_lain,

    txtrekinfo,

    txttotalbayar;

    ImageButton search_bank;

    Button btnInquiry, btnTransfer;

    /**
     * Holds the extra fee and total section. It is hidden in onCreate, revealed only after an
     * inquiry succeeds, and hidden again after a completed transfer.
     */
    RelativeLayout view_tambahan;

    /**
     * Read once in checkUserLevel. Both buttons test it again on each click, and only levels 1 and
     * 2 can start a request.
     */
    String v_level;

    /**
     * Snapshot of the form taken when an inquiry succeeds. The confirmation text and the printed
     * receipt read these values, so edits made to the fields after the inquiry do not change them.
     */
    String v_bank, v_nama_bank, v_nomorrekening, v_namapenerima, v_nominal, v_keterangan,
            v_admin, v_biaya_lain;

    /**
     * Identifiers returned by the inquiry. TransferTask sends trxCode, transNumber and inqName,
     * and a successful transfer sets all four back to null.
     */
    String trxCode, transNumber, inqName, biayaAdmin;

    /**
     * Copies of the inquiry values. cv_biayaadmin is the admin fee regrouped in US format, so 6500
     * becomes 6,500, and that text is written into tx_admin.
     */
    String cv_trxcode, cv_notrans, cv_namapenerima, cv_biayaadmin;

    /**
     * Initial timeout in milliseconds for the Volley bank-name lookup only; the XML tasks set
     * their own 180-second read timeout.
     */
    int timeOutRes = 60000;

    /**
     * Replaced by each showLoading call; dismissLoading closes whichever dialog the field holds at
     * that moment.
     */
    Dialog loadDialog;

    /**
     * c_saldo starts as "0", so loadProfile can still parse it and show Rp. 0 when the settings
     * table has no balance row. format holds the total to pay as displayed, and the inquiry, the
     * confirmation text and the receipt all share it.
     */
    String c_saldo = "0", v_user_name, v_user_phone, v_user_pin, v_cutno, format;

    /**
     * Written by TransferTask on its worker thread and read by handleTransferResponse on the UI
     * thread; null means no response body arrived.
     */
    String responseTRF = null;

    /**
     * Set from the confirmation result. The value print_ya sends a successful transfer to the
     * receipt printer; any other value opens the message screen.
     */
    String printchoice;

    /**
     * Timestamp string from the transfer response, parsed into receiptdate for the receipt header.
     */
    String trf_responTime;

    /**
     * Returned by the confirmation screen. The coordinates go into the transfer request; m_action
     * is only stored.
     */
    String m_action, g_lat, g_long;

    /**
     * Sent as the mock-location flag unless replaced. onActivityResult overwrites it with the
     * confirmation screen's extra before each transfer starts.
     */
    String mocklocation = "2";

    /**
     * Null until the first showToast call. That call takes its catch path to create the first
     * toast.
     */
    Toast lastToast = null;

    /**
     * Created lazily by the first bank-code lookup and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Called from onCreate. For levels 0 and 3 the dialog's button finishes the activity, but
     * onCreate keeps running meanwhile and binds the whole form.
     */
    private void checkUserLevel() {

        v_level = MerchantHelper.getDatabaseString(this, "level");
        if (v_level.equals("0") || v_level.equals("3")) {
            showMerchantOnlyDialog();
        }

    }

    /**
     * Paints an opaque oval on a transparent canvas the size of the input, then draws the input
     * with SRC_IN. SRC_IN keeps source pixels only where the oval has alpha, so the oval's red
     * color never shows and only the cropped image remains. A 200x100 input yields a 200x100
     * bitmap with an elliptical visible area, so only square inputs give a true circle. The input
     * bitmap is recycled here and cannot be drawn again by the caller.
     */
    private Bitmap makeCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Swallows every exception. This covers loadDialog still being null when no loading dialog was
     * ever shown, for example on a lookup timeout, and a dialog whose window is already gone.
     */
    private void dismissLoading() {
        try {
            loadDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the stored session, then opens login with NEW_TASK and CLEAR_TASK so the whole back
     * stack is dropped and back cannot return here. Only the session reason adds a toast; logout
     * leaves silently.
     */
    private void resetSession(String meth) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        if (meth.equals("logout")) {

        } else if (meth.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Runs on the UI thread from InquiryTask.onPostExecute and reads respon_inquiry. An OK status
     * expects message to be an array of objects whose text is itself an array of detail objects.
     * Every detail object overwrites the inquiry fields and the form, so when there are several,
     * the last one wins. An ERR status shows either one string message or one dialog per array
     * entry. Parse failures, including a null body from a failed request, end in the Inquiry Gagal
     * toast.
     */
    private void handleInquiryResponse() {
        // Dismissed first, so every exit path, including the early returns, removes the dialog
        // shown in onPreExecute.
        dismissLoading();

        try {
            String status_transaksi, msg_data, msg_code;

            Log.d("LOGS_INQUIRY", "response_request_inquiry " + respon_inquiry);

            JSONObject jsonObj = new JSONObject(respon_inquiry);
            // Only OK and ERR are handled; any other status leaves the form unchanged and shows
            // nothing.
            status_transaksi = jsonObj.getString("status");
            if (status_transaksi.equals("OK")) {
                Log.d("LOGS_INQUIRY","OK " + respon_inquiry);
                JSONArray itemMsg = jsonObj.getJSONArray("message");
                // With an empty message array the transfer button stays hidden and the inquiry
                // button stays visible.
                if (itemMsg.length() == 0) {
                    return;
                }
                for (int i = 0; i < itemMsg.length(); i++) {
                    try {
                        JSONObject json_data = itemMsg.getJSONObject(i);

                        msg_code = json_data.getString("code");
                        JSONArray itemTxt = json_data.getJSONArray("text");
                        if (itemTxt.length() == 0) {
                            continue;
                        }
                        for (int z = 0; z < itemTxt.length(); z++) {
                            try {
                                JSONObject json_data2 = itemTxt.getJSONObject(z);

                                // getString throws when a key is missing. The inner catch then
                                // skips just this detail object, and the form keeps whatever an
                                // earlier object set.
                                trxCode = json_data2.getString("trxCode");
                                transNumber = json_data2.getString("noTrans");
                                inqName = json_data2.getString("inqName");
                                biayaAdmin = json_data2.getString("biayaAdmin");

                                cv_trxcode = trxCode;
                                cv_notrans = transNumber;
                                cv_namapenerima = inqName;

                                // biayaAdmin must be numeric. A NumberFormatException is not a
                                // JSONException, so it passes both inner catches and reaches the
                                // method's outer catch, which shows Inquiry Gagal.
                                double amount = Double.parseDouble(biayaAdmin);

                                DecimalFormat formatter = (DecimalFormat) NumberFormat
                                        .getNumberInstance(Locale.US);

                                cv_biayaadmin = formatter.format(amount);
                                // Appends to the field's current text instead of replacing it, so
                                // the name is joined to anything already in the field.
                                tx_nama_penerima.append(inqName);

                                txtadmin.setVisibility(View.VISIBLE);

                                tx_admin.setText(cv_biayaadmin);

                                // Swapping the buttons means the transfer step is reachable only
                                // after an inquiry that produced at least one detail object.
                                btnInquiry.setVisibility(View.GONE);

                                txtnamapenerimainfo.setVisibility(View.VISIBLE);
                                btnTransfer.setVisibility(View.VISIBLE);

                                // Taken after tx_admin is filled, so v_admin holds the
                                // comma-grouped fee that the confirmation and receipt show.
                                v_bank = tx_bank.getText().toString();
                                v_nama_bank = tx_nama_bank.getText().toString();
                                v_nomorrekening = tx_nomor_rekening.getText().toString();
                                v_nominal = tx_nominal_transfer.getText().toString();
                                v_namapenerima = tx_nama_penerima.getText().toString();
                                v_keterangan = tx_keterangan.getText().toString();

                                v_admin = tx_admin.getText().toString();
                                // An empty other-fee field counts as 0, so the sum below always
                                // has three parts to parse.
                                if (tx_biaya_lain.getText().toString().equals(""))
                                {
                                    v_biaya_lain = "0";
                                } else {
                                    if(tx_biaya_lain != null) {
                                        v_biaya_lain = tx_biaya_lain.getText().toString();
                                    }else{
                                        v_biaya_lain = "0";
                                    }
                                }

                                // Commas added by the thousands formatter are stripped before
                                // summing. For example, a transfer of 1,000,000, admin 6,500 and
                                // other fee 2,000 gives 1000000 + 6500 + 2000 = 1008500, shown as
                                // 1,008,500. Each part must parse as an int; a part above
                                // 2,147,483,647 or with stray characters throws and ends in
                                // Inquiry Gagal.
                                String v_transfer = tx_nominal_transfer.getText().toString().replace(",",
                                        "");
                                String v_adminss = tx_admin.getText().toString().replace(",", "");
                                String v_biaya_lainnn = v_biaya_lain.replace(",", "");
                                int total = Integer.parseInt(v_transfer) + Integer.parseInt(v_adminss) + Integer.parseInt(v_biaya_lainnn);
                                String sst = String.valueOf(total);
                                Double dTransfer = Double.parseDouble(sst);
                                NumberFormat formater = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                format = formater.format(dTransfer);
                                tx_total_bayar.setText(format);

                                txttotalbayar.setVisibility(View.VISIBLE);
                                view_tambahan.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (status_transaksi.equals("ERR")) {
                Log.d("LOGS_INQUIRY","ERR " + respon_inquiry);
                // When the raw text has no '[' anywhere, message is treated as a single string and
                // shown in one dialog.
                if (!respon_inquiry.contains("[")) {
                    Log.d("ERROR", "Masuk sini gan");
                    Log.d("LOGS_INQUIRY","ERR ![ " + respon_inquiry);
                    String sss = jsonObj.getString("message");
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage(sss);
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    return;
                }
                Log.d("LOGS_INQUIRY","ERR [ " + respon_inquiry);
                // Each array entry opens its own non-cancelable dialog. Several entries therefore
                // stack and must be closed one by one, and an entry missing code or text is
                // skipped without notice.
                JSONArray itemMsg = jsonObj.getJSONArray("message");
                if (itemMsg.length() == 0) {
                    return;
                }
                for (int i = 0; i < itemMsg.length(); i++) {
                    try {
                        JSONObject json_data = itemMsg.getJSONObject(i);

                        msg_code = json_data.getString("code");
                        msg_data = json_data.getString("text");

                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage(msg_data);
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    } catch (Exception e) {
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("Inquiry Gagal");
        } catch (Exception e) {
            showToast("Inquiry Gagal");
        }
    }

    /**
     * Runs on the UI thread after TransferTask. It first checks the raw text: null or empty is
     * reported as TIME OUT!, and text containing the exact prefix {"status":"ERR" goes to
     * showErrorArray when it has a '[' anywhere, otherwise to showErrorObject. Only other text is
     * parsed, and it must carry status and timestamp; a missing key ends the method quietly in the
     * JSONException catch. On OK it updates the balance, resets the form and inquiry state, then
     * prints a receipt or opens the message screen.
     */
    private void handleTransferResponse() {
        dismissLoading();

        try {
            String status_transaksi, msg_data, msg_code;

            if (responseTRF == null) {
                showToast("TIME OUT!");
                return;
            }

            // This plain string match only fires when the server writes status first with no
            // spaces. A body laid out differently skips it and is handled by the parsed ERR branch
            // further down.
            if (responseTRF.contains("{\"status\":\"ERR\"")) {

                if (responseTRF.contains("[")) {
                    Log.d("RESBT", responseTRF);
                    if (responseTRF.contains("[")) {
                        showErrorArray("no_finish", responseTRF);
                        return;
                    }
                } else {

                    if (responseTRF.contains("[")) {

                        showErrorArray("no_finish", responseTRF);
                        return;
                    }
                }

                showErrorObject("no_finish", responseTRF);
                return;
            } else if (responseTRF.equals("") || responseTRF == null) {
                showToast("TIME OUT!");
                return;
            }

            JSONObject jsonObj = new JSONObject(responseTRF);
            status_transaksi = jsonObj.getString("status");

            trf_responTime = jsonObj.getString("timestamp");

            // Server timestamp to receipt date
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
            // A parse failure is only logged. receiptdate then keeps its previous value, which is
            // null until a timestamp has parsed once.
            try {
                Date date1 = dateFormat.parse(trf_responTime);
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yy HH:mm");
                receiptdate = dateFormat2.format(date1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (status_transaksi.equals("OK")) {

                JSONArray itemMsg = jsonObj.getJSONArray("message");

                if (itemMsg.length() == 0) {
                    return;
                }

                for (int i = 0; i < itemMsg.length(); i++) {
                    try {
                        JSONObject json_data = itemMsg.getJSONObject(i);

                        msg_code = json_data.getString("code");
                        JSONArray itemTxt = json_data.getJSONArray("text");
                        if (itemTxt.length() == 0) {
                            continue;
                        }
                        for (int z = 0; z < itemTxt.length(); z++) {
                            try {
                                JSONObject json_data2 = itemTxt.getJSONObject(z);

                                msg_data = json_data2.getString("msgText");
                                String sSaldo = json_data2.getString("balance");

                                // The balance is parsed as a double only for display, so 250000
                                // shows as Rp. 250,000. The raw string is stored unchanged in the
                                // saldo settings row, so the next loadProfile shows the same
                                // value.
                                double i_saldo = Double.parseDouble(sSaldo);
                                DecimalFormat formal_saldo = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                String s_saldo = formal_saldo.format(i_saldo);
                                tx_saldo.setText("Rp. " + s_saldo);
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'",
                                        new Object[]{sSaldo});

                                // Clearing tx_bank fires its text watcher, which also clears the
                                // bank name and hides its caption before the lines below set the
                                // captions to GONE.
                                tx_bank.setText(null);
                                tx_nama_bank.setText(null);
                                tx_nomor_rekening.setText(null);
                                tx_nominal_transfer.setText(null);
                                tx_keterangan.setText(null);
                                tx_nohppelanggan.setText(null);
                                tx_nama_penerima.setText(null);
                                tx_admin.setText(null);
                                tx_biaya_lain.setText(null);
                                tx_total_bayar.setText(null);

                                tx_bank.setHint("Kode Bank");
                                tx_nama_bank.setHint("Nama Bank");
                                tx_nomor_rekening.setHint("Nomor Rekening");
                                tx_nominal_transfer.setHint("Nominal Transfer");
                                tx_keterangan.setHint("Keterangan / Reff");
                                tx_nohppelanggan.setHint("No HP Pelanggan");
                                tx_nama_penerima.setHint("Nama Penerima");
                                tx_admin.setHint("Admin");
                                tx_biaya_lain.setHint("Biaya Lainnya");
                                tx_total_bayar.setHint("Total Bayar");

                                txtrekinfo.setVisibility(View.GONE);
                                txtbankinfo.setVisibility(View.GONE);
                                txtpinfo.setVisibility(View.GONE);
                                txtnominalinfo.setVisibility(View.GONE);
                                txtketerangan.setVisibility(View.GONE);
                                txtnohppelanggan.setVisibility(View.GONE);
                                txtnamapenerimainfo.setVisibility(View.GONE);
                                txtadmin.setVisibility(View.GONE);
                                txtbiaya_lain.setVisibility(View.GONE);
                                txttotalbayar.setVisibility(View.GONE);
                                view_tambahan.setVisibility(View.GONE);

                                btnInquiry.setVisibility(View.VISIBLE);
                                btnTransfer.setVisibility(View.GONE);

                                // With these identifiers cleared, another transfer needs a new
                                // inquiry, which is why the inquiry button is shown again above.
                                trxCode = null;
                                transNumber = null;
                                inqName = null;
                                biayaAdmin = null;

                                // A null printchoice throws here and ends in the outer catch,
                                // which shows TIME OUT! after the form has already been reset.
                                if (printchoice.equals("print_ya")) {
                                    printTransferReceipt(msg_data);// cetak struk
                                } else {
                                    Intent i1 = new Intent(this,
                                            DialogMessageImage.class);
                                    i1.putExtra("title", "Transaksi Anda");
                                    i1.putExtra("message", msg_data);
                                    i1.putExtra("detail", " ");
                                    i1.putExtra("image", "null");
                                    i1.putExtra("qrcode", "no");
                                    i1.putExtra("qrcode_data", "-");
                                    i1.putExtra("kode_provider", "transferdirect");
                                    i1.putExtra("jenisproduct", "transferdirect");
                                    startActivity(i1);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            else if (status_transaksi.equals("ERR")) {

                if (responseTRF.contains("[")) {
                    showErrorArray("no_finish", responseTRF);
                    return;
                }
                showErrorObject("no_finish", responseTRF);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            showToast("TIME OUT!");
        }
    }

    /**
     * Fills the drawer header. The avatar comes from column 7 of the foto_profil settings row,
     * with the bundled image as fallback when the row or blob is missing. The balance comes from
     * column 1 of the saldo row, then name and phone come from MerchantHelper. c_saldo is parsed
     * outside any try, so a non-numeric stored balance throws out of this method and out of
     * onCreate.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {

            c_foto = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c_foto.moveToFirst();

            if (c_foto.getCount() > 0) {

                // The local blob is decoded and shown first, so the header has a picture while
                // Picasso fetches and still has one if the remote load never happens.
                if (!c_foto.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] image = c_foto.getBlob(7);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0,
                            image.length);
                    avatar.setImageBitmap(makeCircleBitmap(bitmap));

                    /* PICASSO */

                    try {
                        String sfp = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + (sfp));
                        // The remote photo is loaded over the local one only when its path
                        // contains one of the two substrings checked; otherwise the local image
                        // stays.
                        if(sfp.contains("sampleshop") || sfp.contains("bersama")) {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this,sfp)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(avatar);
                        }else{
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + (sfp));
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }

                    /* PICASSO */

                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.image_pp);
                    avatar.setImageBitmap(makeCircleBitmap(bitmap));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.image_pp);
                avatar.setImageBitmap(makeCircleBitmap(bitmap));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (c_foto != null) c_foto.close();
        }

        try {
            c_nominal = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            c_nominal.moveToFirst();

            if (c_nominal.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Without a saldo row c_saldo keeps its previous value, which starts as "0".
                c_saldo = c_nominal.getString(1);
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (c_nominal != null) c_nominal.close();
        }

        // v_user_name and v_user_phone are reused in the confirmation text, while the receipt
        // reads name and phone from MerchantHelper again.
        v_user_name = MerchantHelper.getDatabaseString(this, "nama");
        v_user_phone = MerchantHelper.getDatabaseString(this, "hp");
        v_user_pin = MerchantHelper.getDatabaseString(this, "pin");
        v_cutno = MerchantHelper.getMerchantData(this, "idm");

        tx_nama.setText(v_user_name);
        tx_telp.setText(v_user_phone);

        DecimalFormat formel = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        double i_saldo = Double.parseDouble(c_saldo);
        String fe_saldo = formel.format(i_saldo);
        tx_saldo.setText("Rp. " + fe_saldo);
    }

    /**
     * Neither back nor an outside touch can cancel the dialog, so the user waits for the task to
     * finish. Each call builds a new dialog, and loadDialog keeps only the latest.
     */
    private void showLoading() {
        View view_loadd = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadDialog = new Dialog(BTransfer.this, R.style.ThemeCustomDialog2);
        // setup view ke dialog
        loadDialog.setContentView(view_loadd);
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();

    }

    /**
     * If the last toast is still on screen, it is shown again and the new message is not
     * displayed; otherwise a new toast replaces it. On the first call lastToast is null, getView
     * throws, and the catch creates the toast.
     */
    private void showToast(String msg) {
        try {
            if (lastToast.getView().isShown()) {

                Log.d("TOAST", "SEDANG MUNCUL");

            } else {

                Log.d("TOAST", "SEDANG TIDAK MUNCUL");


                lastToast = Toast.makeText(BTransfer.this, msg, Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {

            Log.d("TOAST", "ERROR MUNCUL");
            lastToast = Toast.makeText(BTransfer.this, msg, Toast.LENGTH_SHORT);
        }

        lastToast.show();
    }

    /**
     * Only the button finishes the activity. The dialog is cancelable by default, and cancelling
     * it with back leaves this screen open.
     */
    private void showMerchantOnlyDialog() {
        AlertDialog alertDialog2 = new AlertDialog.Builder(BTransfer.this).create();
        alertDialog2.setTitle("Informasi");
        alertDialog2.setMessage("Mohon Maaf. Fitur ini hanya dapat digunakan oleh pengguna dengan status Merchant atau Subdist");
        alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "Mengerti",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog2.show();
    }

    /**
     * Posts the bank code as JSON, with the merchant key header, to the bank lookup URL. It writes
     * the returned bank name into tx_nama_bank, or the unregistered-bank text when the status is
     * ERR. Each time the field reaches three characters one request is sent, and replies are
     * applied in the order they arrive.
     */
    private void getAtmCode(final String KodeBank) {
        Log.d("KODEBANK", "GET DATA : " + KodeBank);

        // Created on first use and reused by later lookups.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(BTransfer.this);

        String strurl = MerchantHelper.replaceBaseUrl( this,MerchantHelper.bankAtmCodeUrl);

        Map<String, String> param = new HashMap<>();
        param.put("zxcvcode", "YOUR_ZXCV_CODE");
        param.put("kodeBank", KodeBank);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest
                (
                        Request.Method.POST, strurl, new JSONObject(param), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String sStatus = response.getString("status");

                            if (sStatus.equals("OK")) {
                                JSONObject responseObject = response.getJSONObject("message");

                                // The value is discarded, but a reply without kode_bank throws
                                // here, so the name field is left unchanged.
                                responseObject.getString("kode_bank");
                                String nama_bank = responseObject.getString("nama_bank");


                                tx_nama_bank.setText(nama_bank);
                                txtbankinfo.setVisibility(View.VISIBLE);

                            } else if (sStatus.equals("ERR")) {
                                tx_nama_bank.setText("Bank Tidak Terdaftar");
                                txtbankinfo.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Only a timeout acts, by closing any loading dialog; any other failure leaves
                    // the bank name field as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                        } else if (error.getClass().equals(TimeoutError.class)) {
                            dismissLoading();
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                        }
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("x-toko-pintar-key",
                                MerchantHelper.getMerchantData(BTransfer.this, "tn"));
                        return headers;
                    }
                };
        // Volley's DefaultRetryPolicy adds the current timeout times the multiplier on each retry.
        // The first attempt therefore waits 60 s and the single retry 120 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutRes, 1, 1.0f));
        // Caching is off, so every lookup reaches the server.
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * dataSync was opened in onCreate, and this is its matching close; stopping the queue first
     * ends lookup dispatching for this screen.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) requestQueue.stop();
        dataSync.close();
        super.onDestroy();
    }

    // SHOW ERROR KEDUA
    private void showErrorArray(String where, String error) {
        try {
            JSONArray itemMsg;
            String msg_data, msg_code;

            Log.d("RESBT", "JsonERRArray " + error);

            JSONObject jsonObj = new JSONObject(error);
            itemMsg = jsonObj.getJSONArray("message");

            if (itemMsg.length() == 0) {
                return;
            }

            for (int i = 0; i < itemMsg.length(); i++) {
                try {
                    JSONObject json_data = itemMsg.getJSONObject(i);

                    msg_code = json_data.getString("code");
                    msg_data = json_data.getString("text");
                    Log.d("statusErr", msg_code + " \\ " + msg_data);

                    if (msg_data.contains("[")) {
                        JSONArray json = new JSONArray(msg_data);

                        for (int j = 0; j < json.length(); j++) {
                            try {
                                JSONObject msgObject = json.getJSONObject(j);
                                String isi_msg = msgObject.getString("msgText");
                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(isi_msg);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(msg_data);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        }
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage(msg_data);
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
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

    // SHOW ERROR
    private void showErrorObject(String where, String error) {
        try {
            String msg_data;
            Log.d("RESBT", "JsonERRObject " + error);

            JSONObject jsonObj = new JSONObject(error);
            msg_data = jsonObj.getString("message");
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage(msg_data);
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (where.equals("finish")) {
                                finish();
                            }
                        }
                    });
            alertDialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the receipt body from the inquiry snapshot, the total in format and the server's
     * status text. Labels are padded to a fixed width so the colons line up on the printer. The
     * date printed is receiptdate, taken from the server timestamp in handleTransferResponse
     * rather than the device clock. DialogPrint starts with request code 100, which
     * onActivityResult does not handle.
     */
    private void printTransferReceipt(String msg_info) {
        // untuk dibawa ke printer
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm",
                Locale.getDefault());
        dateFormat.format(new Date());


        String detail_struk_transfer = "No HP         : "
                + MerchantHelper.getDatabaseString(this, "hp") + "\n"
                + "Nama          : "
                + MerchantHelper.getDatabaseString(this, "nama") + "\n"
                + " \n"
                + "Bank Tujuan   : "
                + v_nama_bank + "\n"
                + "Rek. Tujuan   : "
                + v_nomorrekening + "\n"
                + "Nama Penerima : "
                + v_namapenerima + "\n"
                + " \n"
                + "Nilai Transfer: "
                + v_nominal + "\n"
                + "Admin Bank    : "
                + v_admin + "\n"
                + "Biaya Lainnya : "
                + v_biaya_lain + "\n"
                + "Total Bayar   : "
                + format + "\n"
                + "Cust. Ref.    : "
                + v_keterangan + "\n"
                + "Status        : "
                + msg_info + "\n" + " \n";

        Intent i = new Intent(this, DialogPrint.class);
        i.putExtra("tanggal", receiptdate);
        i.putExtra("user_name", MerchantHelper.getDatabaseString(this, "nama"));
        i.putExtra("user_phone", MerchantHelper.getDatabaseString(this, "hp"));
        i.putExtra("shop_name",
                MerchantHelper.getDatabaseString(this, "nama_toko"));
        i.putExtra("shop_address",
                MerchantHelper.getDatabaseString(this, "alamat_toko"));

        i.putExtra("nama_struk", "               ATM BERSAMA\n                TRANSFER\n");
        i.putExtra("isi_struk", detail_struk_transfer);
        i.putExtra("footer", "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
        startActivityForResult(i, 100);

    }

    /**
     * Called from the layout. Only the home button's id acts, opening the main screen and closing
     * this one.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Reads the cached home_internal JSON first. If that fails, a dialog is shown but navigation
     * still continues with an empty object. Items that also call finish remove this screen from
     * the back stack; the others leave it beneath the new screen. Top-up and transfer are gated on
     * status_upgrade of the first CUSTOMER entry, and any exception while reading it opens the
     * target screen directly. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when a status dialog is shown, so the activity stays alive to host the dialog
        // instead of finishing.
        boolean dialogShown = false;

        AlertDialog alertDialog;

        JSONObject obj_home_internal = new JSONObject();
        try {
            obj_home_internal = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

        int id = item.getItemId();

        if (id == R.id.nav_home) {
            startActivity(new Intent(this, MainActivity.class));
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(this, UserAccount.class));
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            startActivity(new Intent(this, Notifications.class));
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            startActivity(new Intent(this, DokumenUpdate.class));
            drawer.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_ksp) {
            startActivity(new Intent(this, DokumenKesepahaman.class));
            drawer.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            startActivity(new Intent(this, Setting.class));
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // Comparisons ignore case. approved and any unrecognised status open top-up,
                // proses shows an info dialog, and reject offers to restart the upgrade.
                // pesan_upgrade, when present, replaces the fixed message in both dialogs.
                String status_upgrade = JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                if (status_upgrade.equalsIgnoreCase("approved")) {
                    Intent i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                } else if (JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String kunci_notif = JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(kunci_notif);
                    } catch (Exception e) {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String kunci_notif = JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(kunci_notif);
                    } catch (Exception e) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Opens the upgrade form with fixed extras; this activity
                                    // stays open beneath it because dialogShown blocked finish.
                                    Intent i1 = new Intent(BTransfer.this, UserAccountUpdate.class);
                                    i1.putExtra("tipe", "0");
                                    i1.putExtra("title", "Pengajuan Upgrade");
                                    i1.putExtra("description", "-");
                                    i1.putExtra("req_data", "0");
                                    startActivity(i1);
                                }
                            });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                } else {
                    Intent i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                }
            } catch (Exception e) {
                Intent i = new Intent(this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }
            drawer.closeDrawer(GravityCompat.START);
            // finish runs only when a screen was opened, not while a status dialog is waiting on
            // this activity.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                // Uses the same gating as the top-up item but opens the transfer menu.
                String status_upgrade = JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                if (status_upgrade.equalsIgnoreCase("approved")) {
                    startActivity(new Intent(this, TransferMenu.class));
                } else if (JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String kunci_notif = JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(kunci_notif);
                    } catch (Exception e) {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String kunci_notif = JsonFileUtil.findDetailArray(this, obj_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(kunci_notif);
                    } catch (Exception e) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent i1 = new Intent(BTransfer.this, UserAccountUpdate.class);
                                    i1.putExtra("tipe", "0");
                                    i1.putExtra("title", "Pengajuan Upgrade");
                                    i1.putExtra("description", "-");
                                    i1.putExtra("req_data", "0");
                                    startActivity(i1);
                                }
                            });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                } else {
                    startActivity(new Intent(this, TransferMenu.class));
                }
            } catch (Exception e) {
                startActivity(new Intent(this, TransferMenu.class));
            }
            drawer.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            startActivity(new Intent(this, RiwayatTPTransaksi.class));
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            startActivity(new Intent(this, RiwayatTPMutasi.class));
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            Intent i = new Intent(this, RewardPointMutasi.class);
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            startActivity(new Intent(this, RiwayatTPMutasiRekap.class));
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            startActivity(new Intent(this, PriceList.class));
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_transaction");
            startActivity(purchaseIntent);
            drawer.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_delivery");
            startActivity(purchaseIntent);
            drawer.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_confirm");
            startActivity(purchaseIntent);
            drawer.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            startActivity(new Intent(this, DaftarOrder.class));
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_admin");
            startActivity(purchaseIntent);
            drawer.closeDrawers();
        } else if (id == R.id.nav_check) {
            startActivity(new Intent(this, RiwayatCheckStatus.class));
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            startActivity(new Intent(this, AgentMaps.class));
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            startActivity(new Intent(this, Support.class));
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Only the Ya button resets the session; Tidak or cancelling the dialog keeps the user
            // logged in.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(true);
            dialog.setMessage("Apakah anda yakin logout dari aplikasi?");
            dialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    resetSession("logout");
                }
            });
            dialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            drawer.closeDrawer(GravityCompat.START);
        }
        // A fresh lookup closes the drawer again for every item, including branches that already
        // closed it and the empty ones.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        if (requestCode == 10) {
            if (resultcode == 10) {
                String s_kode = data.getStringExtra("s_kode");
                String s_nama = data.getStringExtra("s_nama");
                // Setting the code fires the bank-code watcher at once. A code of length 3 starts
                // a lookup whose reply can later overwrite the picked name, while any other length
                // clears the name, which the next line then restores.
                tx_bank.setText(s_kode);
                tx_nama_bank.setText(s_nama);
                txtrekinfo.setVisibility(View.VISIBLE);
                txtbankinfo.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 190) {
            if (resultcode == 190) {
                m_action = data.getStringExtra("metode_transaksi");
                printchoice = data.getStringExtra("print");
                g_lat = data.getStringExtra("lat");
                g_long = data.getStringExtra("long");
                mocklocation = data.getStringExtra("mocklocation");

                // This is the only place a transfer starts, and only after the user has confirmed.
                new TransferTask().execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; only a back press with the drawer closed
        // leaves the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionbar;

        setContentView(R.layout.btransfer_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle animates the toolbar icon along with the drawer, and syncState matches it to
        // the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        actionbar = getSupportActionBar();
        // The stock title is hidden and the custom action bar layout shown instead.
        actionbar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = getLayoutInflater();
        View v = inflator.inflate(R.layout.my_action_bar, null);
        actionbar.setCustomView(v);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        dbHelper = new DatabaseHelper(this);
        dataSync = new DataSyncHelper(this);
        dataSync.open();

        database = dbHelper.getReadableDatabase();

        avatar = findViewById(R.id.user_avatar);
        tx_nama = findViewById(R.id.user_name);
        tx_telp = findViewById(R.id.user_phone);
        tx_saldo = findViewById(R.id.user_balance);

        // Runs before the form is bound; the dialog it may show closes the screen only when its
        // button is pressed.
        checkUserLevel();

        txtrekinfo = findViewById(R.id.txtrekinfo);
        tx_bank = findViewById(R.id.tx_bank);
        txtbankinfo = findViewById(R.id.txtbankinfo);
        tx_nama_bank = findViewById(R.id.tx_nama_bank);
        txtpinfo = findViewById(R.id.txtpinfo);
        tx_nomor_rekening = findViewById(R.id.tx_nomor_rekening);
        txtnominalinfo = findViewById(R.id.txtnominalinfo);
        tx_nominal_transfer = findViewById(R.id.tx_nominal_transfer);
        txtnamapenerimainfo = findViewById(R.id.txtnamapenerimainfo);
        tx_nama_penerima = findViewById(R.id.tx_nama_penerima);
        search_bank = findViewById(R.id.search_bank);
        btnInquiry = findViewById(R.id.btnInquiry);
        btnTransfer = findViewById(R.id.btnTransfer);
        // -- FORM TAMBAHAN -- //
        txtketerangan = findViewById(R.id.txtketerangan);
        tx_keterangan = findViewById(R.id.tx_keterangan);
        txtnohppelanggan = findViewById(R.id.txtnohppelanggan);
        tx_nohppelanggan = findViewById(R.id.tx_nohppelanggan);
        txtadmin = findViewById(R.id.txtadmin);
        tx_admin = findViewById(R.id.tx_admin);
        txttotalbayar = findViewById(R.id.txttotalbayar);
        tx_total_bayar = findViewById(R.id.tx_total_bayar);
        txtbiaya_lain = findViewById(R.id.txtbiaya_lain);
        tx_biaya_lain = findViewById(R.id.tx_biaya_lain);
        view_tambahan = findViewById(R.id.view_tambahan);
        // The extra section stays hidden until an inquiry succeeds.
        view_tambahan.setVisibility(View.GONE);

        loadProfile();

        // format nominal
        tx_nominal_transfer.addTextChangedListener(new ThousandsTextWatcher(tx_nominal_transfer));
        // These watchers insert thousands separators, so every reader of these fields strips
        // commas before parsing or sending.
        tx_biaya_lain.addTextChangedListener(new ThousandsTextWatcher(tx_biaya_lain));
        tx_admin.addTextChangedListener(new ThousandsTextWatcher(tx_admin));

        // Opens the bank list with request code 10; the selection returns through
        // onActivityResult.
        search_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BTransfer.this, DaftarBank.class);
                startActivityForResult(intent, 10);
            }
        }); // click kode bank

        // All focus listeners below follow one rule: on focus the caption appears and the hint
        // clears. On blur, an empty field hides its caption with INVISIBLE, which keeps its layout
        // space, and gets its hint back.
        tx_bank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtrekinfo.setVisibility(View.VISIBLE);
                    tx_bank.setHint("");

                } else {
                    if (tx_bank.length() == 0) {
                        txtrekinfo.setVisibility(View.INVISIBLE);
                        tx_bank.setHint("Kode Bank");

                    }
                }
            }
        }); // informasi kode bank

        tx_bank.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String KodeBank = s.toString();

                Log.d("KODEBANK", "KLIK GET DATA : " + KodeBank);

                // A lookup runs each time the field reaches exactly 3 characters, on the screen's
                // one request queue. Any other length clears the bank name and hides its label.
                if (tx_bank.length() == 3) {
                    Log.d("CARIDATA", "Kode Bank " + tx_bank.getText().toString());
                    getAtmCode(tx_bank.getText().toString());
                } else {
                    tx_nama_bank.setText(null);
                    tx_nama_bank.setHint("Nama Bank");
                    txtbankinfo.setVisibility(View.INVISIBLE);
                }
            }
        }); // cari kode bank

        tx_nama_bank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtbankinfo.setVisibility(View.VISIBLE);
                    tx_nama_bank.setHint("");

                } else {
                    if (tx_nama_bank.length() == 0) {
                        txtbankinfo.setVisibility(View.INVISIBLE);
                        tx_nama_bank.setHint("Nama Bank");

                    }
                }
            }
        }); // informasi nama bank

        tx_nomor_rekening.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtpinfo.setVisibility(View.VISIBLE);
                    tx_nomor_rekening.setHint("");

                } else {
                    if (tx_nomor_rekening.length() == 0) {
                        txtpinfo.setVisibility(View.INVISIBLE);
                        tx_nomor_rekening.setHint("Nomor Rekening");

                    }
                }
            }
        }); // informasi nomor rekening

        tx_nominal_transfer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtnominalinfo.setVisibility(View.VISIBLE);
                    tx_nominal_transfer.setHint("");

                } else {
                    if (tx_nominal_transfer.length() == 0) {
                        txtnominalinfo.setVisibility(View.INVISIBLE);
                        tx_nominal_transfer.setHint("Nominal Transfer");

                    }
                }
            }
        }); // informasi nominal tranfer

        tx_keterangan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtketerangan.setVisibility(View.VISIBLE);
                    tx_keterangan.setHint("");

                } else {
                    if (tx_keterangan.length() == 0) {
                        txtketerangan.setVisibility(View.INVISIBLE);
                        tx_keterangan.setHint("Keterangan / Reff");

                    }
                }
            }
        }); // informasi keterangan

        tx_nohppelanggan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtnohppelanggan.setVisibility(View.VISIBLE);
                    tx_nohppelanggan.setHint("");

                } else {
                    if (tx_nohppelanggan.length() == 0) {
                        txtnohppelanggan.setVisibility(View.INVISIBLE);
                        tx_nohppelanggan.setHint("No HP Pelanggan");

                    }
                }
            }
        }); // informasi no hp pelanggan

        tx_nama_penerima.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtnamapenerimainfo.setVisibility(View.VISIBLE);
                    tx_nama_penerima.setHint("");

                } else {
                    if (tx_nama_penerima.length() == 0) {
                        txtnamapenerimainfo.setVisibility(View.INVISIBLE);
                        tx_nama_penerima.setHint("Nama Penerima");

                    }
                }
            }
        }); // informasi nama penerima

        tx_admin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtadmin.setVisibility(View.VISIBLE);
                    tx_admin.setHint("");

                } else {
                    if (tx_admin.length() == 0) {
                        txtadmin.setVisibility(View.INVISIBLE);
                        tx_admin.setHint("Admin");

                    }
                }
            }
        }); // informasi admin

        tx_biaya_lain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtbiaya_lain.setVisibility(View.VISIBLE);
                    tx_biaya_lain.setHint("");

                } else {
                    if (tx_biaya_lain.length() == 0) {
                        txtbiaya_lain.setVisibility(View.INVISIBLE);
                        tx_biaya_lain.setHint("Biaya Lainnya");

                    }
                }
            }
        }); // informasi biaya lain

        tx_total_bayar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txttotalbayar.setVisibility(View.VISIBLE);
                    tx_total_bayar.setHint("");

                } else {
                    if (tx_total_bayar.length() == 0) {
                        txttotalbayar.setVisibility(View.INVISIBLE);
                        tx_total_bayar.setHint("Total Bayar");

                    }
                }
            }
        }); // informasi total bayar

        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_level.equals("0") || v_level.equals("3")) {
                    showMerchantOnlyDialog();
                } else if (v_level.equals("1") || v_level.equals("2")) {

                    // Bank code, account number, amount and reference must all be non-empty before
                    // anything is sent; levels other than 0 to 3 fall through both branches and do
                    // nothing.
                    if (tx_bank.getText().toString().equals("")
                            || tx_nomor_rekening.getText().toString().equals("")
                            || tx_nominal_transfer.getText().toString().equals("")
                            || tx_keterangan.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Mohon lengkapi data yang dibutuhkan.",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {

                        // An empty other fee becomes 0, and a typed fee has its commas removed,
                        // because InquiryTask sends otherbiaya as addvalue without further
                        // cleanup.
                        if(tx_biaya_lain.getText().toString().equals("")) {
                            otherbiaya = "0";
                        } else {
                            otherbiaya = tx_biaya_lain.getText().toString().replace(",", "");
                        }

                        // The customer phone is checked separately so it gets its own message.
                        if (tx_nohppelanggan != null && !tx_nohppelanggan.getText().toString().equals("")) {
                            hp_pelanggan = tx_nohppelanggan.getText().toString();
                            new InquiryTask().execute();

                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "No Hp Pelanggan /Pengirim wajib di isi",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            }
        });  // INQUIRY

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v_level.equals("0") || v_level.equals("3")) {
                    showMerchantOnlyDialog();
                } else if (v_level.equals("1") || v_level.equals("2")) {

                        // The confirmation text uses the inquiry snapshot, not the live fields, so
                        // it matches what the inquiry priced.
                        String nama_produk_p = "No HP         : "
                                + v_user_phone + "\nNama          : "
                                + v_user_name + "\n \nBank Tujuan   : "
                                + v_nama_bank + "\nRek. Tujuan   : "
                                + v_nomorrekening + "\nNama Penerima : "
                                + v_namapenerima + "\n \nNilai Transfer: "
                                + v_nominal + "\nAdmin Bank    : "
                                + v_admin + "\nBiaya Lainnya : "
                                + v_biaya_lain + "\nTotal Bayar   : "
                                + format + "\nCust. Ref.    : "
                                + v_keterangan + "\n \n";


                        Intent i2 = new Intent(BTransfer.this, TPConfirm.class);
                        i2.putExtra("info_transaksi", "Transfer Bank\n");
                        i2.putExtra("detail_transaksi", nama_produk_p);
                        i2.putExtra("saldo_choice", "yes");
                        i2.putExtra("tipe_menu", "atmb");

                        i2.putExtra("data_headaer", "TRANSFER BANK");
                        i2.putExtra("codeProduct", "atmb");
                        i2.putExtra("tipeProduct", "atmbersama");
                        // TPConfirm returns through onActivityResult with request code 190; the
                        // transfer starts only there.
                        startActivityForResult(i2, 190);

                }
            }
        }); //Buttton Transfer

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * action_settings opens the drawer; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Escapes characters that would break the XML request body
    private static String escapeXml(String value) {
        // A null value passes through, and string concatenation in the request builders then
        // writes it as the text null.
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first. Otherwise the "&" inside "&lt;", "&gt;" and the
        // other entities would be escaped again into "&amp;lt;" and so on. Example: a<b&c becomes
        // a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Set by the inquiry button; the request body reads the phone field directly instead.
     */
    String hp_pelanggan;
    /**
     * Comma-free other fee, or 0 when empty, sent as addvalue in the inquiry body.
     */
    String otherbiaya;
    /**
     * Receipt date formatted as dd.MM.yy HH:mm from the transfer response timestamp; null until a
     * timestamp has parsed.
     */
    String receiptdate;

    /**
     * Posts the inquiry as an XML body on a worker thread and leaves the joined response lines in
     * respon_inquiry. onPostExecute then calls handleInquiryResponse on the UI thread, which also
     * closes the loading dialog opened in onPreExecute. User-entered values pass through
     * escapeXml; merchant identity values are inserted as MerchantHelper returns them.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {

                String url_proses_req;

                // Cleared first so a failed request cannot let the previous inquiry's body be
                // handled a second time.
                respon_inquiry = null;
                url_proses_req = MerchantHelper.replaceBaseUrl(BTransfer.this,MerchantHelper.atmBersamaInquiryUrl);
                // The amount goes out without separators, so 1,000,000 is sent as 1000000.
                String XML_STRING = "<transaction><transactioncode>transfer_online</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(BTransfer.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(BTransfer.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(BTransfer.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(BTransfer.this,"-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(BTransfer.this, "pn") + "</custpin>" +
                        "<versionkey>3.0.250219.0</versionkey>" +
                        "<bankcode>" + escapeXml(tx_bank.getText().toString()) + "</bankcode>" +
                        "<bankreknumber>" + escapeXml(tx_nomor_rekening.getText().toString()) + "</bankreknumber>" +
                        "<bankvalue>" + escapeXml(tx_nominal_transfer.getText().toString().replace(",","")) + "</bankvalue>" +
                        "<bankmessage>" + escapeXml(tx_keterangan.getText().toString()) + "</bankmessage>" +
                        "<nohppelanggan>" + escapeXml(tx_nohppelanggan.getText().toString()) + "</nohppelanggan>" +
                        "<addvalue>" + escapeXml(otherbiaya) + "</addvalue>" +
                        "</transaction>";

                StringBuilder result = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(url_proses_req);

                    // The read timeout is 180 × 1000 = 180000 ms, and connecting may take at most
                    // 10 s.
                    String sUT = "180";

                    int iUT = Integer.parseInt(sUT);

                    int myTimeout = iUT * 1000;

                    // The connection class depends on whether the URL contains https; the request
                    // and the reading are the same in both branches.
                    if (url_proses_req.contains("https")) {

                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(myTimeout);
                        connection.setConnectTimeout(10000);

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(XML_STRING.getBytes().length));

                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(BTransfer.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out_string = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter d = new PrintWriter(out_string);
                        // Closing the writer also closes the output stream, which ends the request
                        // body before the response is read.
                        d.write(XML_STRING);
                        d.flush();
                        d.close();

                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));

                        String line;
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string; this does not affect JSON parsing.
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();

                    } else {

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(myTimeout);
                        connection.setConnectTimeout(10000);

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(XML_STRING.getBytes().length));

                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(BTransfer.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out_string = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter d = new PrintWriter(out_string);
                        d.write(XML_STRING);
                        d.flush();
                        d.close();

                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                    }

                    // If an IOException is thrown above, this assignment is skipped and
                    // respon_inquiry stays null, as cleared at the start of doInBackground.
                    // In handleInquiryResponse, new JSONObject(null) then throws, and the
                    // user sees "Inquiry Gagal".
                    respon_inquiry = result.toString();
                    Log.d("LOGS_INQUIRY","response_request_inquiry 0 "+ respon_inquiry);

                } catch (IOException e1) {

                    e1.printStackTrace();

                } finally {
                    // disconnect runs whether the exchange succeeded or threw.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception e) {

            }
            try {
                // The try absorbs the NullPointerException raised when no body arrived, so logging
                // cannot stop the task.
                Log.d("LOGS_INQUIRY",respon_inquiry.contains("{\"status\":\"ERR\"") ? "RES JSON nih "+respon_inquiry :"RES bukan JSON nih "+respon_inquiry );
            } catch (Exception e) {
                Log.d("LOGS_INQUIRY","Exception "+ e.toString());
            }
            // The result always travels through respon_inquiry, never through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // onPostExecute runs on the UI thread after doInBackground returns, which is why the
            // view updates happen there.
            handleInquiryResponse();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

    }

    /**
     * Sends the transfer as XML using only the identifiers from the last inquiry, plus the
     * coordinates and mock flag from the confirmation screen; amounts and account details are not
     * sent again. The body is left in responseTRF for handleTransferResponse.
     */
    private class TransferTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                String url_proses_req;
                /* Link API */
                responseTRF = null;
                // Because responseTRF was set to null just above, a failed request is reported as
                // TIME OUT! instead of reusing an older body.
                url_proses_req = MerchantHelper.replaceBaseUrl(BTransfer.this,MerchantHelper.atmBersamaTransferUrl);

                // trxCode, transNumber and inqName are escaped; the coordinates and the mock flag
                // go in as the confirmation screen returned them.
                String XML_STRING = "<transaction><transactioncode>transfer_online</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(BTransfer.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(BTransfer.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(BTransfer.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(BTransfer.this,"-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(BTransfer.this, "pn") + "</custpin>" +
                        "<versionkey>3.0.250219.0</versionkey>" +
                        "<trxcode>" + escapeXml(trxCode) + "</trxcode>" +
                        "<notrans>" + escapeXml(transNumber) + "</notrans>" +
                        "<inqname>" + escapeXml(inqName) + "</inqname>" +
                        "<gpslat>" + g_lat +"</gpslat>" +
                        "<gpslong>" + g_long +"</gpslong>" +
                        "<mocklocation>" + mocklocation +"</mocklocation>" +
                        "</transaction>";

                StringBuilder result = new StringBuilder();
                HttpURLConnection activeConn = null;

                try {
                    URL url = new URL(url_proses_req);
                    // Uses the same limits as the inquiry: 180 s to read and 10 s to connect.
                    String sUT = "180";
                    int iUT = Integer.parseInt(sUT);

                    int myTimeout = iUT * 1000;

                    if (url_proses_req.contains("https")) {

                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(myTimeout);
                        connection.setConnectTimeout(10000);

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(XML_STRING.getBytes().length));

                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(BTransfer.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out_string = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter d = new PrintWriter(out_string);
                        d.write(XML_STRING);
                        d.flush();
                        d.close();

                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                    } else {

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(myTimeout);
                        connection.setConnectTimeout(10000);

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(XML_STRING.getBytes().length));

                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(BTransfer.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out_string = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter d = new PrintWriter(out_string);
                        d.write(XML_STRING);
                        d.flush();
                        d.close();

                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                    }
                    // Skipped on IOException, so responseTRF stays null, as cleared at the start
                    // of doInBackground. handleTransferResponse treats null as a timeout.
                    responseTRF = result.toString();

                } catch (IOException e1) {

                    e1.printStackTrace();

                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception e) {

            }
            // Failures outside the I/O block are dropped too, leaving responseTRF null; the result
            // is always read from that field, not from this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread, where handleTransferResponse closes the loading dialog and
            // updates the form.
            handleTransferResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    /**
     * Written by InquiryTask's worker thread and read afterwards by handleInquiryResponse on the
     * UI thread; null when no body arrived.
     */
    String respon_inquiry;
}
