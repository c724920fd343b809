/*
 * Shows one handset offered on installment, taken from the launching intent's extras, next to the
 * user's profile, balance and a navigation drawer, and runs the purchase requests for it. onCreate
 * reads the extras and the local tabel_setting rows, renders the product and opens the instruction
 * dialog. The buy button opens a form where the typed PIN is checked against the locally stored
 * one and the terms box must be ticked. A confirmed form writes a tabel_temp_trans row and, when
 * online, posts the ticket to the installment-child endpoint; only a reply whose message is
 * "INSTALLMENT DISETUJUI" leads to the installment post with verified set to "verified_request".
 * Both posts share one lazily built Volley queue and the single loadingDialog field, and onResume
 * empties tabel_temp_trans.
 */
package lpi.myboss.CHP;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import image.ImageLoader;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import maintenance.MaintenanceChecker;
import model.ModelData;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener, registered in onCreate, so every navigation item is routed
 * through onNavigationItemSelected below.
 */
public class HpDetail extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The product values come from intent extras in onCreate, the user values from
     * loadUserProfile, ticketInstallment from the confirmed form, and downPaymentText and
     * installmentText from showInstruction; each stays null until its step has run.
     */
    String dateTime, installmentAmount, basePrice, storeKey, downPaymentText, downPayment, installmentText, requestId, userName, userPhone, userPin, balance, storeName, storeAddress, ticketInstallment, tenorDays, productCode, productImageUrl, productName, productDescription, salePrice;
    /**
     * Bound once in onCreate; loadUserProfile writes to nameView, phoneView and balanceView, so
     * those lookups must happen before its first call.
     */
    TextView installmentInfoView, onInstallmentView, hpNameView, hpPriceView, hpDetailView, emptyDataView, nameView, phoneView, balanceView;
    MerchantHelper helper;
    /**
     * Opened in onCreate before the readable database handle is fetched.
     */
    private DataSyncHelper databaseInit;
    ImageView productImageView, hpImageView, profileImage;
    DrawerLayout drawerLayout;
    /**
     * Rebuilt on every call to showInstruction, showPurchaseForm and showImageDialog; formDialog
     * and formView hold whichever of the form or the image dialog was built last.
     */
    androidx.appcompat.app.AlertDialog.Builder instructionDialog, formDialog;
    LinearLayout installmentInfoLayout;
    Button buyButton;
    ModelData modelData = new ModelData();
    DatabaseHelper dbHelper;
    /**
     * Kept as fields so loadUserProfile can close the previous cursor before querying again and
     * onDestroy can close the last pair.
     */
    Cursor settingCursor, balanceCursor;
    /**
     * Holds only the most recent dialog created by showLoading; hideLoading can reach no other.
     */
    Dialog loadingDialog;
    /**
     * Handle from DatabaseHelper used for the reads in loadUserProfile, the insert in
     * saveTempTransaction and the delete in onResume.
     */
    SQLiteDatabase database;
    LayoutInflater instructionInflater, formInflater;
    View instructionView, formView;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Looks for a tabel_temp_trans row matching the user's phone and the product code; when one
     * exists it returns without any network call. Otherwise it inserts a row holding the literal
     * values below plus the dateTime captured in onCreate, then hands over to
     * checkInternetAndRequest. Since onResume empties the table, a match can only come from rows
     * written after the screen last resumed.
     */
    private void saveTempTransaction() {
        SQLiteDatabase db = this.database;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM tabel_temp_trans WHERE nomor_pelanggan = ? AND productcode = ?",
                    new String[]{String.valueOf(this.userPhone), String.valueOf(this.productCode)});
            // A match ends the method here, with the cursor closed on this path as on the other.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                cursor.close();
                return;
            }
            cursor.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("nomor_pelanggan", "c");
            contentValues.put("productcode", "cicilan");
            contentValues.put("datetime", this.dateTime);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the
            // network step below still runs after a failed insert.
            db.insert("tabel_temp_trans", null, contentValues);
            checkInternetAndRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa : Table doesn't exist : " + e.getMessage());
        }
    }

    /**
     * Sends the final installment request. In this file it is called only from
     * requestTicketInstallment after approval, with verified set to "verified_request". It opens
     * its own loading dialog, builds a JSON body from the stored merchant values, productCode and
     * today's date, and posts it with the store key header; only an OK status closes the screen.
     */
    private void submitInstallment(final String verified) {
        showLoading();
        // A random UUID with its dashes removed, giving 32 hex characters, followed directly by
        // the merchant "idm" value.
        this.requestId = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");
        // Start date is the device's current day as a four-digit year, then two-digit month and
        // day, joined by dashes.
        String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        RequestQueue requestQueue = getRequestQueue();
        JSONObject body = new JSONObject();
        try {
            body.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
            body.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
            body.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
            body.put("guid", MerchantHelper.getUniqueId(this, "-"));
            body.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
            body.put("productCode", this.productCode);
            body.put("startDateInstallment", startDate);
            body.put("verified", verified);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint passes through replaceBaseUrl, the same rewrite applied to every URL and
        // image in this screen.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.selfServiceInstallmentNewUrl), body, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    // Only OK finishes the screen. A status other than OK or ERR just hides the
                    // loading dialog, with no message. If "status" is missing, the JSONException
                    // caught below hides the loading dialog.
                    if (response.getString("status").equals("OK")) {
                        Toast.makeText(HpDetail.this, "Transaksi Anda Sukses", Toast.LENGTH_LONG).show();
                        HpDetail.this.finish();
                        hideLoading();
                    } else if (response.getString("status").equals("ERR")) {
                        HpDetail.this.hideLoading();
                        // The phrase is searched in the whole serialized response, so it may sit
                        // in any field. This branch returns early; the other branches fall through
                        // to the end, where nothing else is left to do.
                        if (response.toString().contains("Silahkan update aplikasi Anda pada Google Play Store")) {
                            Toast.makeText(HpDetail.this, response.getString("message"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (response.toString().contains("Permintaan Anda Tidak Disetujui")) {
                            Toast.makeText(HpDetail.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            // Any other ERR reply is expected to carry message as a JSON array; a
                            // plain-string message throws JSONException, which the catch below
                            // handles by hiding the dialog again, with nothing shown.
                            new MerchantHelper(HpDetail.this).showErrorArray(response.getJSONArray("message"));
                        }
                    } else {
                        hideLoading();
                    }
                } catch (JSONException e) {
                    hideLoading();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                Log.d("error nih ", volleyError.toString());
                // Without a network response, only timeouts and lost connections get a toast; any
                // other such error ends silently after the dialog closes. With a response, as for
                // an HTTP error status, the raw error text is shown.
                if (volleyError.networkResponse == null) {
                    Class<?> type = volleyError.getClass();
                    if (type.equals(com.android.volley.TimeoutError.class)) {
                        Toast.makeText(HpDetail.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(com.android.volley.NoConnectionError.class)) {
                        Toast.makeText(HpDetail.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                } else {
                    Toast.makeText(HpDetail.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // The store key is read again from merchant data under "tn" at send time rather than
            // taken from the storeKey field.
            @Override
            public Map<String, String> getHeaders() {
                HashMap map = new HashMap();
                map.put("x-toko-pintar-key", MerchantHelper.getMerchantData(HpDetail.this, "tn"));
                return map;
            }
        };
        // Turns off Volley's response cache for this request, as requestTicketInstallment also
        // does.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Writes "null" to the "msst" session entry through MerchantHelper, starts LoginActivity with
     * NEW_TASK and CLEAR_TASK so the existing back stack is dropped, and finishes this screen. The
     * expired-session toast appears only when reason is "session"; the drawer's logout passes
     * "logout".
     */
    private void resetSession(String reason) {
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + MerchantHelper.resetSessionData(this, "msst", "null"));
        if (!reason.equals("logout") && reason.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Refreshes the header: the picture from the "foto_profil" row of tabel_setting, the balance
     * from the "saldo" row, then name, phone, PIN and store details from MerchantHelper. Picture
     * and balance each have their own try, so a failure in one does not skip the other. It runs
     * from onCreate and again from onRestart.
     */
    private void loadUserProfile() {
        Log.d("SID", "RUN");
        try {
            // Closing the previous cursor first keeps at most one open per field across repeated
            // calls.
            if (this.settingCursor != null) {
                this.settingCursor.close();
            }
            this.settingCursor = this.database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            this.settingCursor.moveToFirst();
            if (this.settingCursor.getCount() > 0) {
                // Column 7 is read by position, so the picture depends on the column order of
                // tabel_setting.
                if (!this.settingCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] blob = this.settingCursor.getBlob(7);
                    // The local blob is shown at once as a circle; when the remote load below
                    // runs, Picasso shows its placeholder and then the downloaded picture in the
                    // same view.
                    this.profileImage.setImageBitmap(toCircleBitmap(BitmapFactory.decodeByteArray(blob, 0, blob.length)));
                    try {
                        String merchantData = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + merchantData);
                        // The remote photo is loaded only when the "fp" URL contains one of these
                        // two substrings; otherwise the local picture stays.
                        if (merchantData.contains("merchantapp") || merchantData.contains("bersama")) {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this, merchantData)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(this.profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + merchantData);
                        }
                    } catch (Exception ignored) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    // A null blob here, or a missing row below, both fall back to the bundled
                    // image_pp cut to a circle.
                    this.profileImage.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));
                }
            } else {
                Log.d("SID", "c_foto<0");
                this.profileImage.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        try {
            if (this.balanceCursor != null) {
                this.balanceCursor.close();
            }
            this.balanceCursor = this.database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            this.balanceCursor.moveToFirst();
            if (this.balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column 1 of the saldo row holds the balance text; without that row, balance
                // keeps its previous value, which is null on the first call.
                this.balance = this.balanceCursor.getString(1);
            }
        } catch (Exception e2) {
            Log.e("Error", e2.getMessage());
            e2.printStackTrace();
        }
        // These come from MerchantHelper's store, not from the cursors above; userPin is what the
        // purchase form compares the typed PIN with.
        this.userName = MerchantHelper.getDatabaseString(this, "nama");
        this.userPhone = MerchantHelper.getDatabaseString(this, "hp");
        this.userPin = MerchantHelper.getDatabaseString(this, "pin");
        this.storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        this.storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
        this.nameView.setText(this.userName);
        this.phoneView.setText(this.userPhone);
        // US grouping with no forced decimals, e.g. "1500000" becomes "Rp. 1,500,000" and "2500.5"
        // becomes "Rp. 2,500.5". This expects balance to hold a numeric string, and the parse sits
        // outside both try blocks above.
        this.balanceView.setText("Rp. " + ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(Double.parseDouble(this.balance)));
    }

    /**
     * Builds the purchase form for the given product; the buy button in onCreate passes basePrice
     * as price. Tapping the picture opens a larger view. Confirm checks, in order, that a PIN was
     * typed, that it equals the stored userPin, and that the terms box is ticked; only when all
     * three pass are the ticket stored and saveTempTransaction started. Every outcome closes the
     * form, so after a wrong PIN the user taps Beli again.
     */
    private void showPurchaseForm(final String code, final String imageUrl, String name, String price, String description) {
        this.formDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        this.formInflater = layoutInflater;
        View inflate = layoutInflater.inflate(R.layout.form_chp, null);
        this.formView = inflate;
        this.formDialog.setView(inflate);
        this.formDialog.setCancelable(true);
        this.formDialog.setTitle(name);
        final ImageView imageView = (ImageView) this.formView.findViewById(R.id.foto_hp);
        final TextView nameText = (TextView) this.formView.findViewById(R.id.nama_hp);
        final TextView priceText = (TextView) this.formView.findViewById(R.id.harga_hp);
        final TextView descriptionText = (TextView) this.formView.findViewById(R.id.deskripsi_hp);
        final TextView idText = (TextView) this.formView.findViewById(R.id.id_hp);
        final  EditText pinInput = (EditText) this.formView.findViewById(R.id.pin);
        final EditText ticketInput = (EditText) this.formView.findViewById(R.id.ticket);
        final CheckBox checkBox = (CheckBox) this.formView.findViewById(R.id.cb_yes);
        ImageLoader.with(this).load(MerchantHelper.replaceBaseUrl(this, imageUrl)).thumbnail(0.5f).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HpDetail.this.showImageDialog(imageUrl);
            }
        });
        nameText.setText(name);
        priceText.setText(price);
        descriptionText.setText(description);
        idText.setText(code);
        this.formDialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        this.formDialog.setPositiveButton("Konfirmasi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                HpDetail.this.onInstallmentView.getText().toString();
                String ticket = ticketInput.getText().toString();
                String pin = pinInput.getText().toString();
                // All three tests check for the same empty text; a PIN of spaces is not empty and
                // goes on to the comparison.
                if (pin.isEmpty() || pin.equals("") || pin.length() == 0) {
                    HpDetail.this.showToast("Silahkan Isi Pin");
                } else if (HpDetail.this.userPin.equals(pin)) {
                    if (checkBox.isChecked()) {
                        // The ticket may be empty; requestTicketInstallment sends it exactly as
                        // typed.
                        HpDetail.this.ticketInstallment = ticket;
                        HpDetail.this.saveTempTransaction();
                        dialogInterface.dismiss();
                    } else {
                        Toast.makeText(HpDetail.this, "Silahkan ceklis syarat & ketentuan", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(HpDetail.this, "Pin salah", Toast.LENGTH_LONG).show();
                }
                dialogInterface.dismiss();
            }
        });
        this.formDialog.show();
    }

    /**
     * Shows the product picture in a dialog with no buttons; cancelable is left at its default, so
     * back or a tap outside closes it. It overwrites formDialog and formView, so afterwards those
     * fields point at this dialog rather than the purchase form.
     */
    private void showImageDialog(String imageUrl) {
        this.formDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        this.formInflater = layoutInflater;
        View inflate = layoutInflater.inflate(R.layout.chp_image, null);
        this.formView = inflate;
        this.formDialog.setView(inflate);
        ImageLoader.with(this).load(MerchantHelper.replaceBaseUrl(this, imageUrl)).thumbnail(0.5f).into(
                (ImageView) this.formView.findViewById(R.id.image1));
        this.formDialog.show();
    }

    /**
     * Explains the installment terms taken from the extras. downPayment and installmentAmount lose
     * their commas before formatBalance, e.g. "1,200,000" becomes "1200000", and the stripped
     * value is written back to the field. It needs helper to be set and both extras to be present.
     * The dialog cannot be cancelled; only Mengerti closes it.
     */
    private void showInstruction(String title) {
        if (this.downPayment.contains(",")) {
            this.downPayment = this.downPayment.replaceAll(",", "");
            this.downPaymentText = "Rp. " + this.helper.formatBalance(this.downPayment);
        } else {
            this.downPaymentText = "Rp. " + this.helper.formatBalance(this.downPayment);
        }
        if (this.installmentAmount.contains(",")) {
            this.installmentAmount = this.installmentAmount.replaceAll(",", "");
            this.installmentText = "Rp. " + this.helper.formatBalance(this.installmentAmount);
        } else {
            this.installmentText = "Rp. " + this.helper.formatBalance(this.installmentAmount);
        }
        this.instructionDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        this.instructionInflater = layoutInflater;
        View inflate = layoutInflater.inflate(R.layout.intruksi_chp, null);
        this.instructionView = inflate;
        this.instructionDialog.setView(inflate);
        this.instructionDialog.setCancelable(false);
        this.instructionDialog.setTitle(title);
        TextView intruksi1 = (TextView) this.instructionView.findViewById(R.id.intruksi);
        TextView intruksi2 = (TextView) this.instructionView.findViewById(R.id.intruksi2);
        TextView intruksi3 = (TextView) this.instructionView.findViewById(R.id.intruksi3);
        intruksi1.setText("Pilih Product " + this.productName + " yang akan di cicil");
        intruksi2.setText("Tekan Beli kemudian Konfirmasi PIN dan Syarat Ketentuan");
        // basePrice and tenorDays go into the sentence as received, unlike the two amounts
        // formatted above; with a tenor of "30" the text ends in "selama 30 hari".
        intruksi3.setText("Untuk cicilan " + this.productName + " dengan harga " + this.basePrice + " maka saldo Anda akan di potong sebagai DP sebesar " + this.downPaymentText + " dan saldo Anda akan terpotong setiap harinya sebesar " + this.installmentText + " selama " + this.tenorDays + " hari");
        this.instructionDialog.setPositiveButton("Mengerti", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        this.instructionDialog.show();
    }

    /**
     * Creates a new non-cancelable dialog on every call and replaces loadingDialog, so an earlier
     * dialog still showing can no longer be hidden; each show needs its hide before the next show,
     * as the approval path in requestTicketInstallment does.
     */
    private void showLoading() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        Dialog dialog = new Dialog(this, R.style.ThemeCustomDialog2);
        this.loadingDialog = dialog;
        dialog.setContentView(inflate);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.show();
    }

    /**
     * Centered short toast, used here for the empty-PIN prompt.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * First server step: posts the stored merchant values and ticketInstallment to the
     * installment-child URL. An OK reply whose message is "INSTALLMENT DISETUJUI" chains into
     * submitInstallment; any other OK message is only shown as a toast and the flow stops there.
     * An ERR reply shows its message. The body is built from a plain HashMap through the
     * JSONObject map constructor.
     */
    private void requestTicketInstallment() {
        showLoading();
        RequestQueue requestQueue = getRequestQueue();
        HashMap map = new HashMap();
        map.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        map.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        map.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        map.put("guid", MerchantHelper.getUniqueId(this, "-"));
        map.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        map.put("ticketInstallment", this.ticketInstallment);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.installmentChildSubmitUrl), new JSONObject(map), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        // Hidden before the possible submitInstallment call, which opens a dialog
                        // of its own; see showLoading.
                        hideLoading();
                        String message = response.getString("message");
                        // Exact, case-sensitive match; any other wording only produces the toast
                        // below.
                        if (message.equals("INSTALLMENT DISETUJUI")) {
                            HpDetail.this.submitInstallment("verified_request");
                            return;
                        }
                        Toast.makeText(HpDetail.this, message, Toast.LENGTH_LONG).show();
                    } else if (status.equals("ERR")) {
                        HpDetail.this.hideLoading();
                        Toast.makeText(HpDetail.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        hideLoading();
                    }
                } catch (JSONException e) {
                    hideLoading();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("error nih ", volleyError.toString());
                HpDetail.this.hideLoading();
                // Unlike submitInstallment, an error carrying an HTTP response shows nothing here;
                // only timeouts and lost connections get a toast.
                if (volleyError.networkResponse == null) {
                    Class<?> type = volleyError.getClass();
                    if (type.equals(com.android.volley.TimeoutError.class)) {
                        Toast.makeText(HpDetail.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(com.android.volley.NoConnectionError.class)) {
                        Toast.makeText(HpDetail.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                HashMap map = new HashMap();
                map.put("x-toko-pintar-key", MerchantHelper.getMerchantData(HpDetail.this, "tn"));
                return map;
            }
        };
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * When offline the screen closes right after the toast, so the tabel_temp_trans row inserted
     * just before stays until an onResume of this screen clears the table.
     */
    private void checkInternetAndRequest() {
        if (new ConnectionChecker(this).isOnline()) {
            requestTicketInstallment();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns a copy of the bitmap with everything outside its inscribed oval made transparent.
     * The oval is drawn first, then SRC_IN keeps the bitmap's pixels only where the oval is, so
     * the red is just an opaque mask and never shows. A non-square source gives an ellipse, e.g. a
     * 200x100 image yields a 200-wide, 100-tall ellipse. The input is recycled, so callers must
     * not use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Swallows any error, such as loadingDialog still being null because no loading dialog was
     * shown yet.
     */
    private void hideLoading() {
        try {
            this.loadingDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Click handler for the home button; the id check makes it do nothing for any other view wired
     * to it.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Routes drawer items. Most open the target screen and close the drawer, and some also finish
     * this one. Top-up and transfer first read status_upgrade of the first CUSTOMER entry in the
     * "home_internal" JSON: "approved" or any other unlisted value opens the service, "proses"
     * shows a waiting dialog, and "reject" offers the upgrade form. The notification and favorite
     * items only close the drawer. It always returns true, so the tapped item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Read on every selection, even for items that never use it.
        JSONObject homeData = JsonFileUtil.readJsonFile(this, "home_internal");
        if (id == R.id.nav_home) {
            startActivity(new Intent(this, MainActivity.class));
            this.drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(this, UserAccount.class));
            this.drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id != R.id.nav_notif) {
            if (id == R.id.nav_doc) {
                startActivity(new Intent(this, DokumenUpdate.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_ksp) {
                startActivity(new Intent(this, DokumenKesepahaman.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id != R.id.nav_favorite) {
                if (id == R.id.nav_pengaturan) {
                    startActivity(new Intent(this, Setting.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                    finish();
                } else if (id == R.id.nav_topup) {
                    // Set once a dialog is shown so the activity is not finished underneath it,
                    // which would take the dialog down with it.
                    boolean dialogShown = false;
                    try {
                        // Compared without regard to case, so "APPROVED" also opens top-up.
                        if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                            Intent intent = new Intent(this, TopupVirtualAccount.class);
                            intent.putExtra("jenis_data", "manual_topup");
                            startActivity(intent);
                        } else if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                            AlertDialog dialog = new AlertDialog.Builder(this).create();
                            dialog.setCancelable(false);
                            dialog.setTitle("Layanan Tidak Aktif");
                            try {
                                dialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                            }
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialogShown = true;
                            dialog.show();
                        } else if (!JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            Intent intent = new Intent(this, TopupVirtualAccount.class);
                            intent.putExtra("jenis_data", "manual_topup");
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.setTitle("Layanan Tidak Aktif");
                            try {
                                dialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            // Ya starts UserAccountUpdate with fixed extras for an upgrade
                            // request, and this screen stays open behind it.
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(HpDetail.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    HpDetail.this.startActivity(intent);
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialogShown = true;
                            dialog.show();
                        }
                    } catch (Exception e) {
                        Intent intent = new Intent(this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                    }
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                    if (!dialogShown) {
                        finish();
                    }
                } else if (id == R.id.nav_transfer) {
                    // Same status rules as top-up, except that the final else and the catch open
                    // TransferMenu.
                    boolean dialogShown = false;
                    try {
                        if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                            startActivity(new Intent(this, TransferMenu.class));
                        } else if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                            AlertDialog dialog = new AlertDialog.Builder(this).create();
                            dialog.setCancelable(false);
                            dialog.setTitle("Layanan Tidak Aktif");
                            try {
                                dialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                            }
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialogShown = true;
                            dialog.show();
                        } else if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog dialog = new AlertDialog.Builder(this).create();
                            dialog.setCancelable(false);
                            dialog.setTitle("Layanan Tidak Aktif");
                            try {
                                dialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(HpDetail.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    HpDetail.this.startActivity(intent);
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialogShown = true;
                            dialog.show();
                        } else {
                            startActivity(new Intent(this, TransferMenu.class));
                        }
                    } catch (Exception e) {
                        startActivity(new Intent(this, TransferMenu.class));
                    }
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                    if (!dialogShown) {
                        finish();
                    }
                } else if (id == R.id.nav_transaksi) {
                    startActivity(new Intent(this, RiwayatTPTransaksi.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                    finish();
                } else if (id == R.id.nav_mutasi) {
                    startActivity(new Intent(this, RiwayatTPMutasi.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                    finish();
                } else if (id == R.id.nav_mutasi_point) {
                    Intent rewardPointMutasi = new Intent(this, RewardPointMutasi.class);
                    rewardPointMutasi.putExtra("tipe", "POINT DISPLAY");
                    rewardPointMutasi.putExtra("data_point", "point_dsp");
                    startActivity(rewardPointMutasi);
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_mutasi_rekap) {
                    startActivity(new Intent(this, RiwayatTPMutasiRekap.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_pricelist) {
                    startActivity(new Intent(this, PriceList.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_solrilin_transaksi) {
                    // The four purchase items share PurchaseActivity and differ only in the
                    // purchase_view extra; they close every drawer and keep this screen open.
                    Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
                    purchaseIntent.putExtra("purchase_view", "purchase_transaction");
                    startActivity(purchaseIntent);
                    this.drawerLayout.closeDrawers();
                } else if (id == R.id.nav_solrilin_delivery) {
                    Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
                    purchaseIntent.putExtra("purchase_view", "purchase_delivery");
                    startActivity(purchaseIntent);
                    this.drawerLayout.closeDrawers();
                } else if (id == R.id.nav_solrilin_confirm_chat) {
                    Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
                    purchaseIntent.putExtra("purchase_view", "purchase_confirm");
                    startActivity(purchaseIntent);
                    this.drawerLayout.closeDrawers();
                } else if (id == R.id.nav_pesanan) {
                    startActivity(new Intent(this, DaftarOrder.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_solrilin_admin) {
                    Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
                    purchaseIntent.putExtra("purchase_view", "purchase_admin");
                    startActivity(purchaseIntent);
                    this.drawerLayout.closeDrawers();
                } else if (id == R.id.nav_check) {
                    startActivity(new Intent(this, RiwayatCheckStatus.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_agent) {
                    startActivity(new Intent(this, AgentMaps.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                    finish();
                } else if (id == R.id.nav_faq) {
                    startActivity(new Intent(this, Support.class));
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.logout) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setCancelable(true);
                    builder2.setMessage("Apakah anda yakin logout dari aplikasi?");
                    builder2.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            HpDetail.this.resetSession("logout");
                        }
                    });
                    builder2.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder2.show();
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        } else {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open drawer first; only a press with the drawer closed leaves the screen.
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
     * Sets up the toolbar, drawer and custom action bar, opens the local databases, reads the
     * product extras and shows them, then opens the instruction dialog. Order matters: the views
     * are looked up before loadUserProfile writes to them, helper is created before
     * showInstruction uses it, and dateTime is captured once here and reused by every
     * saveTempTransaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.chpdetail_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        new MaintenanceChecker(this).checkMaintenance();
        supportActionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        // storeKey is filled here, while both request headers read the same key again at send
        // time.
        this.storeKey = MerchantHelper.getMerchantData(this, "tn");
        this.dbHelper = new DatabaseHelper(this);
        DataSyncHelper AntrianTable = new DataSyncHelper(this);
        this.databaseInit = AntrianTable;
        AntrianTable.open();
        this.database = this.dbHelper.getReadableDatabase();
        // Every product value arrives as a string, and a missing extra leaves its field null; the
        // down payment and installment may contain commas, which showInstruction strips.
        this.productCode = getIntent().getStringExtra("data_piCode");
        this.productImageUrl = getIntent().getStringExtra("data_image1_data");
        this.productName = getIntent().getStringExtra("data_piName");
        this.salePrice = getIntent().getStringExtra("data_salePrice");
        this.basePrice = getIntent().getStringExtra("data_basePrice");
        this.productDescription = getIntent().getStringExtra("data_piDescription");
        this.downPayment = getIntent().getStringExtra("data_downPayment");
        this.tenorDays = getIntent().getStringExtra("data_tenor");
        this.installmentAmount = getIntent().getStringExtra("data_angsuran");
        this.profileImage = (ImageView) findViewById(R.id.foto_profil);
        this.nameView = (TextView) findViewById(R.id.nama);
        this.phoneView = (TextView) findViewById(R.id.no_hp);
        this.balanceView = (TextView) findViewById(R.id.saldo);
        this.buyButton = (Button) findViewById(R.id.btnBeli);
        this.installmentInfoLayout = (LinearLayout) findViewById(R.id.info_hp_cicilan);
        this.emptyDataView = (TextView) findViewById(R.id.data_kosong);
        this.productImageView = (ImageView) findViewById(R.id.d_image1);
        this.hpImageView = (ImageView) findViewById(R.id.foto_hp);
        this.hpNameView = (TextView) findViewById(R.id.d_nama_hp);
        this.hpPriceView = (TextView) findViewById(R.id.d_harga_hp);
        this.hpDetailView = (TextView) findViewById(R.id.d_detail);
        this.installmentInfoView = (TextView) findViewById(R.id.d_cicilan_info);
        this.onInstallmentView = (TextView) findViewById(R.id.d_on_cicilan);
        loadUserProfile();
        this.helper = new MerchantHelper(this);
        this.dateTime = this.helper.currentDateTime();
        this.buyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                HpDetail hpDetail = HpDetail.this;
                // The form is given basePrice, not salePrice.
                hpDetail.showPurchaseForm(hpDetail.productCode, hpDetail.productImageUrl, hpDetail.productName, hpDetail.basePrice, hpDetail.productDescription);
            }
        });
        ImageLoader.with(this).load(MerchantHelper.replaceBaseUrl(this, this.productImageUrl)).thumbnail(0.5f).into(this.productImageView);
        this.hpNameView.setText(this.productName);
        this.hpPriceView.setText(this.basePrice);
        this.hpDetailView.setText(this.productDescription);
        showInstruction("Mekanisme Program Cicilan");
    }

    /**
     * Returns true without inflating any menu, so the options menu has no items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // action_settings opens the drawer; any other item goes to the default handling.
        if (menuItem.getItemId() == R.id.action_settings) {
            this.drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reloads the profile on return so the balance and details reflect changes made in other
     * screens.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadUserProfile();
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursors and stops the shared queue before the activity is torn down.
        if (this.settingCursor != null) {
            this.settingCursor.close();
        }
        if (this.balanceCursor != null) {
            this.balanceCursor.close();
        }
        if (this.requestQueue != null) {
            this.requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Builds the queue once with the application context, so it does not hold this activity;
     * onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    /**
     * Empties tabel_temp_trans on every resume, including the first one after onCreate, so the
     * lookup in saveTempTransaction only sees rows written since then. A failure, such as a
     * missing table, is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            this.database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }
    }

    /**
     * Inner, non-static class holding the context it is given; in this file only
     * checkInternetAndRequest uses it.
     */
    public class ConnectionChecker {

        private Context context;

        public ConnectionChecker(Context context) {
            this.context = context;
        }

        /**
         * True only when an active network exists and reports itself connected; with no active
         * network it returns false rather than throwing.
         */
        public boolean isOnline() {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
