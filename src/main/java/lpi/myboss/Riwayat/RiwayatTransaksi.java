/*
 * Activity that lists a merchant's transactions for one chosen day and opens a receipt or detail
 * screen for any entry the user taps. onCreate wires the views, opens the local SQLite database,
 * fills the drawer header from stored profile and balance rows, deletes local history rows older
 * than three days and sets the date to today. The submit button fetches that day's list through
 * TpRequest into the shared items list shown by a TransactionAdapter. Tapping a row fetches that
 * transaction's full record. Based on its product name or type, the code then either builds
 * printable receipt text for MutasiTransaksiDetail or passes raw fields to a dedicated detail
 * activity. The date range, the old/new mode and the loading dialog are activity fields that these
 * steps read and write in turn.
 */
package lpi.myboss.Riwayat;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;


import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import app.history.TransactionAdapter;
import app.history.TransactionItem;

import app.solrilin.api.CircleTransform;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiPlsDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetailBpjs;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import maintenance.MaintenanceChecker;

import app.network.TpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

/**
 * Also acts as the navigation drawer listener, so every drawer item is routed through
 * onNavigationItemSelected below. State flows one way: profile fields and rangeTanggal are filled
 * first, the list request reads rangeTanggal, and the detail request copies rangeTanggal and
 * mutasiType into the intent it builds.
 */
public class RiwayatTransaksi extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened in onCreate and closed in onDestroy. Keep that pairing intact if either lifecycle
     * method changes.
     */
    private DataSyncHelper localStore;
    /**
     * Handle obtained from dbHelper.getReadableDatabase() in onCreate. It must be assigned before
     * loadProfileAndSaldo and deleteOldRecords run. It is released through dbHelper.close() in
     * onDestroy, not closed directly.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * Each query in loadProfileAndSaldo closes its own cursor in a finally block, so these fields
     * never hold an open cursor after that method returns.
     */
    Cursor settingCursor;
    Cursor saldoCursor;
    ImageView imgProfile;
    TextView tvNama,  tvHp, tvSaldo;
    /**
     * The same list instance is handed to every TransactionAdapter built in loadMutasi. It is
     * cleared in place rather than replaced, so notifyDataSetChanged on the current adapter shows
     * the cleared state at once.
     */
    List<TransactionItem> items = new ArrayList<TransactionItem>();
    /**
     * Reassigned whenever the old/new mode changes, both in the submit handler and in
     * onCheckboxClicked, always through MerchantHelper.replaceBaseUrl.
     */
    String baseUrl = MerchantHelper.replaceBaseUrl(RiwayatTransaksi.this, MerchantHelper.mutationRangeUrl);

    /**
     * Holds either "new" or "old". It starts as "new" to match rbBaru being checked in onCreate.
     * It is forwarded as the dateage extra to the pulsa, data and tagihan detail screens.
     */
    String mutasiType = "new";
    TransactionAdapter adapter;
    /**
     * Filled from the local database in loadProfileAndSaldo. Note that the pulsa_listrik receipt
     * builder writes the parsed customer name into this same nama field, so after that branch runs
     * it no longer holds the profile name.
     */
    String nama,  hp,  pin,  namaToko,  alamatToko,  saldo;
    EditText etDateRange;
    ListView listMutasi;
    TextView emptyText;
    /**
     * rangeTanggal has the form "dd/MM/yyyy - dd/MM/yyyy", with both ends on the same day. It is
     * sent as the history filter and copied into every detail intent as the transaction date.
     * tanggal holds the single chosen day. idm is read once in onCreate.
     */
    String rangeTanggal, idm, tanggal;
    /**
     * Rebuilt on every showDatePicker call, so no date state carries over between openings of the
     * picker.
     */
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;
    RadioButton rbLama, rbBaru;
    Button btnSubmit;
    DrawerLayout drawerLayout;
    /**
     * Each showLoadingDialog call creates a new Dialog and stores it here. dismissLoadingDialog
     * can therefore reach only the most recently shown one.
     */
    Dialog loadingDialog;
    /**
     * Created in onCreate. The balance formatting, number formatting and alert helpers used by the
     * receipt builders and by loadMutasi all go through this instance, so it must exist before any
     * request completes.
     */
    MerchantHelper util;

    String logTag = "TPMutasi";

    /**
     * Clears the stored session and sends the user to LoginActivity. The title selects the
     * feedback: "session" shows an expiry toast, while "logout" and any other value leave
     * silently.
     */
    private void redirectToLogin(String title){
        // Resets the "msst" session entry before navigating, so LoginActivity starts without the
        // old session.
        String sLogs = MerchantHelper.resetSessionData(RiwayatTransaksi.this,"msst","null");
        Log.d("TPLOGS","MainActivity.resetSession sLogs "+sLogs);

        // Only "session" produces visible feedback. An unknown title reaches the same redirect
        // with no toast.
        switch (title){
            case "logout":
                break;
            case "session":
                Toast.makeText(RiwayatTransaksi.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
                break;
        }

        Intent i = new Intent(RiwayatTransaksi.this, LoginActivity.class);
        startActivity(i);

        // Finishing here keeps the back button from returning to this screen after logout.
        finish();
    }

    /**
     * Fills the drawer header. First it sets the profile picture from the foto_profil row (or a
     * default image). Then it reads the saldo row. Finally it sets the name, phone and formatted
     * balance. The two queries run in separate try blocks, so a failure reading the photo still
     * lets the balance load.
     */
    private void loadProfileAndSaldo() {
        Bitmap circleBitmap;

        Log.d("SID","RUN");
        try {
            // The photo blob is expected in column index 7 of the tabel_setting row whose kode is
            // foto_profil. moveToFirst runs before the count check, and getCount is what actually
            // guards the read.
            settingCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            settingCursor.moveToFirst();
            if (settingCursor.getCount() > 0) {
                // A row that exists but has a null photo column falls through to the bundled
                // default image, the same as when no row exists.
                if (!settingCursor.isNull(7)) {
                    Log.d("SID","c_foto is not Null");
                    byte[] image = settingCursor.getBlob(7);
                    // If the blob is not a decodable image, decodeByteArray returns null and
                    // toCircleBitmap then throws. That exception lands in the outer catch, and the
                    // image view keeps whatever it showed before.
                    Bitmap ori = BitmapFactory.decodeByteArray(image, 0, image.length);
                    imgProfile.setImageBitmap(toCircleBitmap(ori));

                    //loading foto
                    try{
                        // The "fp" merchant value is used as a remote photo path. It is loaded
                        // only when it contains one of the two marker substrings; otherwise only
                        // the local blob shown above remains.
                        String hasilMD5 = MerchantHelper.getMerchantData(RiwayatTransaksi.this,"fp");

                        Log.d("USERACCOUNT","FOTO "+hasilMD5);
                        if(hasilMD5.contains("shopexample") || hasilMD5.contains("bersama")) {
                            // Picasso loads asynchronously and later replaces the locally decoded
                            // bitmap with the circular remote image. On a load error it shows
                            // image_ppc instead.
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(RiwayatTransaksi.this, hasilMD5))
                                    .transform(new CircleTransform())
                                    .error(R.drawable.image_ppc)
                                    .into(imgProfile);
                        }else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+hasilMD5);
                        }
                    }catch(Exception err){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID","c_foto isNull");
                    // The default drawable goes through the same circular crop as a stored photo,
                    // so both paths look alike.
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    circleBitmap = toCircleBitmap(bm);
                    imgProfile.setImageBitmap(circleBitmap);
                }
            } else {
                Log.d("SID","c_foto<0");
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                circleBitmap = toCircleBitmap(bm);
                imgProfile.setImageBitmap(circleBitmap);
            }

        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs even when decoding throws, so the cursor is always released.
            if (settingCursor != null) settingCursor.close();
        }
        try {
            // The balance is read from column index 1 of the tabel_setting row whose kode is
            // saldo.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Assigned only when the row exists. Otherwise saldo keeps its earlier value,
                // which is null on the first run, and the balance view is left untouched further
                // down.
                saldo = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (saldoCursor != null) saldoCursor.close();
        }


        // Each profile value comes from MerchantHelper.getDatabaseString keyed by the setting
        // name. These are the same keys the receipt builders read again for the shop header.
        nama = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama");
        hp = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"hp");
        pin = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"pin");
        namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama_toko");
        alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"alamat_toko");

        tvNama.setText(nama);
        tvHp.setText(hp);
        // Without a stored balance the method stops here, after the name and phone views have been
        // set.
        if (saldo == null) return;
        // A saldo string that is not numeric makes parseDouble throw. This happens outside both
        // try blocks, so the exception propagates to onCreate.
        double amount = Double.parseDouble(saldo);
        // The US number instance groups thousands with commas and keeps up to three fraction
        // digits. For example, "150000" becomes 150000.0, which formats as "150,000" and displays
        // as "Rp. 150,000"; "1234.5" displays as "Rp. 1,234.5".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formattedOutput = "Rp. " + formatter.format(amount);
        tvSaldo.setText(formattedOutput);
    }

    /**
     * Sets today as the initial filter. Until the user picks another day, both the visible field
     * and rangeTanggal point at today.
     */
    private void initDefaultDateRange() {

        // Both ends are formatted from the same Date, so the default range covers exactly one day,
        // with both ends showing today's date.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String nextDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        etDateRange.setText(currentDate);
        // Stored in the same "start - end" form the date picker produces, so loadMutasi sends the
        // same shape in both cases.
        rangeTanggal = currentDate + " - " + nextDate;
        tanggal = currentDate;

    }

    /**
     * Opens a picker preset to today. Choosing a day rewrites tanggal, rangeTanggal and the
     * visible field together. Nothing is fetched until the submit button is pressed.
     */
    private void showDatePicker() {
        // Locale.US keeps the digits and the dd/MM/yyyy layout independent of the device language,
        // matching the format sent to the server.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        // The three trailing arguments preset the dialog to the current year, month and day of the
        // device calendar.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year,
                    int month, int day) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker reports a zero-based month, and Calendar.set expects the same
                // convention, so no adjustment is needed here.
                newDate.set(year, month, day);
                String currentDate = dateFormat.format(newDate.getTime());
                String nextDate = dateFormat.format(newDate.getTime());
                tanggal = dateFormat.format(newDate.getTime());
                // Start and end come from the same chosen day, so a pick of any date yields a
                // one-day range of the form "dd/MM/yyyy - dd/MM/yyyy".
                rangeTanggal = currentDate + " - " + nextDate;
                etDateRange.setText(dateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Fetches one transaction by its number and opens a screen for it. The first matching product
     * check decides the target: namaProduct values (ePayment, M2M, M2M-CASBON) are tested first,
     * then tipeProduct groups, then further namaProduct values. If nothing matches, the method
     * opens nothing. The status argument is the text shown in the tapped row.
     */
    private void openTransactionDetail(String noTrans, String status) {
        // A blocking dialog is shown here. Both onSuccess and onError dismiss it before doing
        // anything else.
        showLoadingDialog();

        // The request is keyed only by the merchant number (idm) and the transaction number.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(RiwayatTransaksi.this,"idm"));
        params.put("noTrans", noTrans);

        // The "tn" merchant value is passed as the request's token argument. Results arrive
        // through the two callbacks below.
        TpRequest.send(RiwayatTransaksi.this, MerchantHelper.transactionDetailUrl, params, MerchantHelper.getMerchantData(RiwayatTransaksi.this,"tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject resObj) {
                // Dismissing first means that any later parse failure still leaves the screen
                // usable.
                dismissLoadingDialog();
                String strData;
                try {

                    Log.d("ATMB","resObj "+resObj.toString());

                    // Only an "OK" status is parsed. Any other status shows the server message
                    // instead.
                    if (resObj.getString("status").equals("OK")) {

                        JSONArray messageData = resObj.getJSONArray("message");

                        // Only the first record of the message array is used. An empty array
                        // throws JSONException, which is caught at the end of the method, and no
                        // screen opens.
                        JSONObject c = messageData.getJSONObject(0);
                        // Every getString here requires its key to be present, even for fields the
                        // chosen branch never uses. One missing key throws JSONException and stops
                        // the whole detail view.
                        String noTransaksi = c.getString("no_trans");
                        String custNo = c.getString("cust_no");
                        final String tipe = c.getString("tipe");
                        final String harga = c.getString("harga");
                        String saldoAkhir = c.getString("saldo_akhir");
                        final String data01 = c.getString("data_01");
                        String strCustomTanggal = c.getString("custom_tanggal");
                        final String namaProduct = c.getString("nama_product");
                        final String statusCode = c.getString("status_code");
                        final String serialNumber = c.getString("serial_number");
                        final String traceCode = c.getString("trace_code");
                        final String noPelanggan = c.getString("no_pelanggan");
                        String jumlahBulan = c.getString("jumlah_bulan");
                        String periodeTagihan = c.getString("periode_tagihan");
                        String admin = c.getString("admin");
                        String totalBayar = c.getString("total_bayar");
                        String namaPelanggan = c.getString("nama_pelanggan");
                        String tarifDaya = c.getString("tarif_daya");
                        String custPengirim = c.getString("cust_no_pengirim");
                        String custNamaPengirim = c.getString("cust_nama_pengirim");
                        String custTokoPengirim = c.getString("cust_toko_pengirim");
                        String custPenerima = c.getString("no_penerima");
                        String custNamaPenerima = c.getString("cust_nama_penerima");
                        String custTokoPenerima = c.getString("cust_toko_penerima");
                        final String tipeProduct = c.getString("tipe_product");
                        String kodeProvider = c.getString("kode_provider");
                        final String denom = c.getString("denom");
                        String namaProvider = c.getString("nama_provider");
                        String feeTagihan = c.getString("fee_tagihan");

                        // Because these namaProduct checks come before the tipeProduct checks, a
                        // record named ePayment, M2M or M2M-CASBON always takes these branches,
                        // whatever its tipe_product is.
                        if (namaProduct.equals("ePayment")) {
                            final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama");
                            final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"alamat_toko");
                            Log.d("TPM","data_01 "+data01);
                            Log.d("TPM","serial_number ori "+serialNumber);
                            // Joins the serial number and data_01 with a pipe. The joined string
                            // serves both as the receipt token source and as the QR payload input.
                            String dataSFA = serialNumber+"|"+data01;
                            Log.d("TPM","data_sfa "+dataSFA);
                            // Drops the first four characters before tokenising, so the first
                            // token starts at the fifth character of the joined string.
                            String receiptNum = dataSFA.substring(4,dataSFA.length());
                            try {
                                // Exactly seven pipe-separated tokens are read, by position. With
                                // fewer tokens, nextToken throws NoSuchElementException; the catch
                                // below logs it, and no screen opens.
                                StringTokenizer sfaData = new StringTokenizer(receiptNum,"|");
                                Log.d("SFA_DATA"," data nih "+receiptNum);
                                // The token order is customer number, partner code, invoice
                                // number, voucher code, nominal, charge and date-time. The receipt
                                // prints the invoice number and the date-time.
                                String customerNumber = sfaData.nextToken();
                                String partnerCode = sfaData.nextToken();
                                String sfaInvoiceNo = sfaData.nextToken();
                                String voucherCode = sfaData.nextToken();
                                String nominal = sfaData.nextToken();
                                String sfaCharge = sfaData.nextToken();
                                String dateTime = sfaData.nextToken();

                                String key = "SFA_KEY_PLACEHOLDER";
                                // The full joined string, including its first four characters, is
                                // encrypted through MerchantHelper.encryptWithKey. The result is
                                // sent as the QR data.
                                String rc = MerchantHelper.encryptWithKey(dataSFA, key);
                                // Labels are padded with spaces so the colons line up in the
                                // fixed-width receipt view. The other receipt builders follow the
                                // same convention.
                                String isiStruk = "No Invoice      : "+sfaInvoiceNo+"\nKode Pembayaran : "+data01+"\nTanggal Bayar   : "+dateTime+"\nNilai Bayar     : "+harga+"\n\n";
                                Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                                intent.putExtra("nomor_transaksi", data01);
                                intent.putExtra("tanggal", rangeTanggal);
                                intent.putExtra("user_name", userName);
                                intent.putExtra("user_phone", userPhone);
                                intent.putExtra("shop_name", namaToko);
                                intent.putExtra("shop_address", alamatToko);
                                // Leading spaces roughly centre each header line on the receipt.
                                // "(COPY)" marks the receipt as a reprint from history.
                                intent.putExtra("nama_struk", "                  (COPY)\n                 " +
                                        "TRANSFER\n                 E-PAYMENT\n");
                                intent.putExtra("isi_struk", isiStruk);
                                intent.putExtra("footer", "               TERIMAKASIH\n           ATAS TRANSAKSI ANDA\n\n");

                                //ADDON FOR RESEND
                                intent.putExtra("trx_type_product", tipeProduct);
                                intent.putExtra("trx_tracecode", traceCode);
                                intent.putExtra("trx_display_product", namaProduct);
                                intent.putExtra("trx_serial_number", dataSFA);
                                intent.putExtra("qrcode", "yes");
                                intent.putExtra("qrcode_data", rc);

                                // Every detail screen is started with request code 100, whichever
                                // branch opens it.
                                startActivityForResult(intent, 100);
                            } catch (Exception er) {
                                Log.d("SFA_DATA", " error nih " + er);
                            }

                        } else if (namaProduct.equals("M2M")) {

                            // Merchant-to-merchant transfer. The receipt lists the sender
                            // (no_pelanggan plus the cust_*_pengirim fields) and the receiver
                            // (no_penerima plus the cust_*_penerima fields).
                            final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama");
                            final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"alamat_toko");
                            Log.d("MUTASIHARGA", "2 " + harga);
                            // harga is printed exactly as the server sent it, with no
                            // reformatting.
                            String isiStruk = "Id Transaksi    : " + data01 + "\nNo.HP Pengirim  : " + noPelanggan + "\nNama Pengirim   : " + custNamaPengirim + "\nToko Pengirim   : " + custTokoPengirim + "\n\nNo.HP Penerima  : " + custPenerima + "\nNama Penerima   : " + custNamaPenerima + "\nToko Penerima   : " + custTokoPenerima + "\n\nNilai Transfer  : " + harga + "\n\n";
                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("user_name", userName);
                            intent.putExtra("user_phone", userPhone);
                            intent.putExtra("shop_name", namaToko);
                            intent.putExtra("shop_address", alamatToko);
                            intent.putExtra("nama_struk", "                  (COPY)\n                 TRANSFER\n           MERCHANT TO MERCHANT\n");
                            intent.putExtra("isi_struk", isiStruk);
                            intent.putExtra("footer", "               TERIMAKASIH\n           ATAS TRANSAKSI ANDA\n\n");

                            //ADDON FOR RESEND
                            intent.putExtra("trx_type_product", tipeProduct);
                            intent.putExtra("trx_tracecode", traceCode);
                            intent.putExtra("trx_display_product", namaProduct);
                            intent.putExtra("trx_serial_number", noTransaksi);
                            // Transfer receipts carry no QR code, so the QR data is fixed text.
                            intent.putExtra("qrcode", "no");
                            intent.putExtra("qrcode_data", "NO DATA");

                            startActivityForResult(intent, 100);
                        } else if (namaProduct.equals("M2M-CASBON")) {

                            // Same layout and extras as the M2M branch. Only the receipt header
                            // differs.
                            final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama");
                            final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"alamat_toko");
                            Log.d("MUTASIHARGA", "2 " + harga);
                            String isiStruk = "Id Transaksi    : " + data01 + "\nNo.HP Pengirim  : " + noPelanggan + "\nNama Pengirim   : " + custNamaPengirim + "\nToko Pengirim   : " + custTokoPengirim + "\n\nNo.HP Penerima  : " + custPenerima + "\nNama Penerima   : " + custNamaPenerima + "\nToko Penerima   : " + custTokoPenerima + "\n\nNilai Transfer  : " + harga + "\n\n";
                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("user_name", userName);
                            intent.putExtra("user_phone", userPhone);
                            intent.putExtra("shop_name", namaToko);
                            intent.putExtra("shop_address", alamatToko);
                            intent.putExtra("nama_struk", "                  (COPY)\n                 TRANSFER\n                 M2M CASBON\n");
                            intent.putExtra("isi_struk", isiStruk);
                            intent.putExtra("footer", "               TERIMAKASIH\n           ATAS TRANSAKSI ANDA\n\n");

                            //ADDON FOR RESEND
                            intent.putExtra("trx_type_product", tipeProduct);
                            intent.putExtra("trx_tracecode", traceCode);
                            intent.putExtra("trx_display_product", namaProduct);
                            intent.putExtra("trx_serial_number", noTransaksi);
                            intent.putExtra("qrcode", "no");
                            intent.putExtra("qrcode_data", "NO DATA");

                            startActivityForResult(intent, 100);
                        } else if (tipeProduct.equals("pulsa_dana") ||
                                tipeProduct.equals("pulsa_ovo") ||
                                tipeProduct.equals("pulsa_gopay") ||
                                tipeProduct.equals("pulsa_gopay_driver") ||
                                tipeProduct.equals("e_money") ||
                                tipeProduct.equals("pulsa") ||
                                tipeProduct.equals("voucher_drv_grab") ||
                                tipeProduct.equals("pulsa_youtube") ||
                                tipeProduct.equals("pulsa_ff") ||
                                tipeProduct.equals("pulsa_shopee") ||
                                tipeProduct.equals("pulsa_ml") ||
                                tipeProduct.equals("pulsa_bicara") ||
                                tipeProduct.equals("pulsa_unipin")) {

                            // Each of the thirteen listed tipe_product values goes to
                            // MutasiPlsDetail with raw fields instead of prebuilt receipt text.
                            // That screen receives denom, not harga, under the harga key.
                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiPlsDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tipe_product",tipeProduct);
                            intent.putExtra("tracecode",traceCode);
                            intent.putExtra("harga",denom);
                            intent.putExtra("id_pelanggan",noPelanggan);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("status_description",status);
                            intent.putExtra("status_code",statusCode);
                            intent.putExtra("serial_number",serialNumber);
                            intent.putExtra("display_product",namaProduct);
                            // Tells the detail screen whether the list came from the old or the
                            // new history source.
                            intent.putExtra("dateage",mutasiType);
                            startActivityForResult(intent, 100);
                            Log.d("BPJS", "DATA MUTASI ID PEL " + noPelanggan);

                        } else if (tipeProduct.equals("data")) {

                            // The data product type passes the same extras to the same screen as
                            // the branch above.
                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiPlsDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tipe_product",tipeProduct);
                            intent.putExtra("tracecode",traceCode);
                            intent.putExtra("harga",denom);
                            intent.putExtra("id_pelanggan",noPelanggan);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("status_description",status);
                            intent.putExtra("status_code",statusCode);
                            intent.putExtra("serial_number",serialNumber);
                            intent.putExtra("display_product",namaProduct);
                            intent.putExtra("dateage",mutasiType);
                            startActivityForResult(intent, 100);

                        } else if (tipeProduct.equals("tagihan") || tipeProduct.equals("TAGIHAN")) {
                            // Both the lowercase and uppercase type spellings are handled
                            // identically.
                            Log.d("PAYPGN", tipeProduct);
                            // ASRBPJSKES records go to a separate detail screen. All other bill
                            // products share MutasiTagihanDetail.
                            if (!namaProduct.equals("ASRBPJSKES")) {
                                Log.d("PNameMutasi", "nama " + namaProduct);

                                Intent intent = new Intent(RiwayatTransaksi.this, MutasiTagihanDetail.class);
                                intent.putExtra("nomor_transaksi", data01);
                                intent.putExtra("tracecode",traceCode);
                                intent.putExtra("display_product",namaProduct);
                                intent.putExtra("s_tanggal", rangeTanggal);
                                intent.putExtra("s_accnumber1", noPelanggan);
                                intent.putExtra("s_nama_pelanggan", namaPelanggan);
                                intent.putExtra("s_periode_tagihan", periodeTagihan);
                                // Note the mapping: total_bayar is sent as s_tagihan_pelanggan,
                                // while harga is sent as s_total_bayar.
                                intent.putExtra("s_tagihan_pelanggan", totalBayar);
                                intent.putExtra("s_admin_pelanggan", admin);
                                intent.putExtra("s_total_bayar", harga);
                                intent.putExtra("s_status", status);
                                intent.putExtra("s_statuscode", statusCode);
                                intent.putExtra("tarif_daya", tarifDaya);
                                // nama_provider is passed only to the general bill screen, not to
                                // the ASRBPJSKES one.
                                intent.putExtra("nama_provider", namaProvider);
                                intent.putExtra("dateage", mutasiType);
                                startActivityForResult(intent, 100);

                            } else {
                                Log.d("PNameMutasi", "nama " + namaProduct);

                                // The extras match the general bill branch except that
                                // nama_provider is left out.
                                Intent intent = new Intent(RiwayatTransaksi.this, MutasiTagihanDetailBpjs.class);
                                intent.putExtra("nomor_transaksi", data01);
                                intent.putExtra("tracecode",traceCode);
                                intent.putExtra("display_product",namaProduct);
                                intent.putExtra("s_tanggal", rangeTanggal);
                                intent.putExtra("s_accnumber1", noPelanggan);
                                intent.putExtra("s_nama_pelanggan", namaPelanggan);
                                intent.putExtra("s_periode_tagihan", periodeTagihan);
                                intent.putExtra("s_tagihan_pelanggan", totalBayar);
                                intent.putExtra("s_admin_pelanggan", admin);
                                intent.putExtra("s_total_bayar", harga);
                                intent.putExtra("s_status", status);
                                intent.putExtra("s_statuscode", statusCode);
                                intent.putExtra("tarif_daya", tarifDaya);
                                intent.putExtra("dateage", mutasiType);
                                startActivityForResult(intent, 100);
                                Log.d("BPJS", "TAG HARGA " + harga);
                            }
                        } else if (tipeProduct.equals("pulsa_listrik")) {
                            // Electricity token receipt. The code parses the slash-separated
                            // serial number into up to seventeen fields, with several fallback
                            // layouts. It then formats the amounts, builds a short or long receipt
                            // and opens MutasiTransaksiDetail.
                            final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama");
                            final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"alamat_toko");

                            // Writes the activity-level nama field, not a local variable. Every
                            // parse path below overwrites it again, either with the parsed
                            // customer name or with "-".
                            nama = "-";

                            String pln_nometer;
                            String pln_idpel;
                            String pln_tarif_daya;
                            String pln_jumlah_kwh;
                            String pln_stroom_token;
                            String pln_ref;
                            String pln_ppj;
                            String pln_angsuran;
                            String pln_rp_stroom_token;
                            String pln_ppn;
                            String pln_materai;
                            String pln_rp_bayar;
                            String pln_admin_bank;
                            String pln_biaya_jasa;
                            String pln_info;

                            String datalong = serialNumber;
                            // String.split and StringTokenizer count fields differently. split
                            // keeps empty fields between delimiters; StringTokenizer skips them.
                            // For example, "a//b" splits into three parts but yields only two
                            // tokens. So a serial can pass the count check here yet run out of
                            // tokens below.
                            String components[] = datalong.split("/");
                            int jsize = components.length;
                            // jlong selects the receipt layout. It stays false for the
                            // eleven-field layout and becomes true only on the seventeen-field
                            // paths.
                            Boolean jlong = false;

                            try {
                                //Perbandingkan ukuran data yang diterima apabila sebanyak 10 paket data
                                if ((jsize - 1) == 10) {
                                    //apabila data lebih dari 5 karakter alias isi token bukan ketanyan
                                    if (serialNumber.length() > 5) {
                                        //split data
                                        StringTokenizer pln = new StringTokenizer(serialNumber, "/");
                                        // Eleven-field order: token, customer name, tariff, power,
                                        // kWh, PPN, PPJ, token amount, reference, meter number and
                                        // customer ID.
                                        pln_stroom_token = pln.nextToken();
                                        nama = pln.nextToken();
                                        String pln_tarif = pln.nextToken();
                                        pln_tarif_daya = pln.nextToken();
                                        pln_jumlah_kwh = pln.nextToken();
                                        pln_ppn = pln.nextToken();
                                        pln_ppj = pln.nextToken();
                                        pln_rp_stroom_token = pln.nextToken();
                                        pln_ref = pln.nextToken();
                                        pln_nometer = pln.nextToken();
                                        pln_idpel = pln.nextToken();
                                        // These fields do not exist in the eleven-field layout, so
                                        // they are set to "-". Later checks rely on that
                                        // placeholder.
                                        pln_materai = "-";
                                        pln_angsuran = "-";
                                        pln_admin_bank = "-";
                                        pln_rp_bayar = "-";
                                        pln_biaya_jasa = "-";
                                        pln_info = "-";
                                        String str_ppn;
                                        // Strips the label when present. For example, "PPN:1500"
                                        // becomes "1500", while an unlabelled "1500" is kept as
                                        // is. The same pattern applies to the PPJ, RPTK, REF,
                                        // NOMETER and IDPEL fields below.
                                        if (pln_ppn.contains("PPN:")) {
                                            str_ppn = pln_ppn.replace("PPN:", "");
                                        } else {
                                            str_ppn = pln_ppn;
                                        }
                                        String str_ppj;
                                        if (pln_ppj.contains("PPJ:")) {
                                            str_ppj = pln_ppj.replace("PPJ:", "");
                                        } else {
                                            str_ppj = pln_ppj;
                                        }
                                        String str_rp_stroom;
                                        if (pln_rp_stroom_token.contains("RPTK:")) {
                                            str_rp_stroom = pln_rp_stroom_token.replace("RPTK:", "");
                                        } else {
                                            str_rp_stroom = pln_rp_stroom_token;
                                        }
                                        String str_ref;
                                        if (pln_ref.contains("REF:")) {
                                            str_ref = pln_ref.replace("REF:", "");
                                        } else {
                                            str_ref = pln_ref;
                                        }
                                        String str_nometer;
                                        if (pln_nometer.contains("NOMETER:")) {
                                            str_nometer = pln_nometer.replace("NOMETER:", "");
                                        } else {
                                            str_nometer = pln_nometer;
                                        }
                                        String str_idpel;
                                        if (pln_idpel.contains("IDPEL:")) {
                                            str_idpel = pln_idpel.replace("IDPEL:", "");
                                        } else {
                                            str_idpel = pln_idpel;
                                        }
                                        String str_jkwh;
                                        // Adds a unit only when it is missing. For example, "12.5"
                                        // becomes "12.5 KWH", and "12.5 KWH" is left unchanged.
                                        if (pln_jumlah_kwh.contains("KWH")) {
                                            str_jkwh = pln_jumlah_kwh;
                                        } else {
                                            str_jkwh = pln_jumlah_kwh + " KWH";
                                        }
                                        String str_tarif;
                                        // Tariff and power are merged into one field. For example,
                                        // tariff "A" with power "900" becomes "A/900 VA", while
                                        // power "900VA" gives "A/900VA".
                                        if (pln_tarif_daya.contains("VA")) {
                                            //Tarif/Daya
                                            str_tarif = pln_tarif + "/" + pln_tarif_daya;
                                        } else {
                                            str_tarif = pln_tarif + "/" + pln_tarif_daya + " VA";
                                        }

                                        // The cleaned values replace the raw ones, so code below
                                        // this block only ever sees the stripped forms.
                                        pln_idpel = str_idpel;
                                        pln_ppn = str_ppn;
                                        pln_ppj = str_ppj;
                                        pln_rp_stroom_token = str_rp_stroom;
                                        pln_ref = str_ref;
                                        pln_nometer = str_nometer;
                                        pln_jumlah_kwh = str_jkwh;
                                        pln_tarif_daya = str_tarif;
                                    } else {
                                        //data pendek karena isi token hanya ketanyan
                                        jlong = false;
                                        // A serial of five characters or fewer is not parsed at
                                        // all. Every field becomes "-", and the short receipt
                                        // layout is used.
                                        nama = "-";
                                        pln_stroom_token = "-";
                                        pln_idpel = "-";
                                        pln_tarif_daya = "-";
                                        pln_jumlah_kwh = "-";
                                        pln_nometer = "-";
                                        pln_materai = "-";
                                        pln_rp_stroom_token = "-";
                                        pln_angsuran = "-";
                                        pln_ppj = "-";
                                        pln_ref = "-";
                                        pln_ppn = "-";
                                        pln_admin_bank = "-";
                                        pln_rp_bayar = "-";
                                        pln_biaya_jasa = "-";
                                        pln_info = "-";
                                    }

                                } else {
                                    //Untuk data dengan 17 token
                                    if (serialNumber.length() > 5) {
                                        // The seventeen-field layout reads the same first eleven
                                        // fields and then adds materai, angsuran, admin bank,
                                        // amount paid, service fee and info. A serial with fewer
                                        // tokens throws here and goes to the catch.
                                        jlong = true;
                                        StringTokenizer pln = new StringTokenizer(serialNumber, "/");
                                        pln_stroom_token = pln.nextToken();
                                        nama = pln.nextToken();
                                        String pln_tarif = pln.nextToken();
                                        pln_tarif_daya = pln.nextToken();
                                        pln_jumlah_kwh = pln.nextToken();
                                        pln_ppn = pln.nextToken();
                                        pln_ppj = pln.nextToken();
                                        pln_rp_stroom_token = pln.nextToken();
                                        pln_ref = pln.nextToken();
                                        pln_nometer = pln.nextToken();
                                        pln_idpel = pln.nextToken();
                                        pln_materai = pln.nextToken();
                                        pln_angsuran = pln.nextToken();
                                        pln_admin_bank = pln.nextToken();
                                        pln_rp_bayar = pln.nextToken();
                                        pln_biaya_jasa = pln.nextToken();
                                        pln_info = pln.nextToken();
                                        String str_ppn;
                                        if (pln_ppn.contains("PPN:")) {
                                            str_ppn = pln_ppn.replace("PPN:", "");
                                        } else {
                                            str_ppn = pln_ppn;
                                        }
                                        String str_ppj;
                                        if (pln_ppj.contains("PPJ:")) {
                                            str_ppj = pln_ppj.replace("PPJ:", "");
                                        } else {
                                            str_ppj = pln_ppj;
                                        }
                                        String str_rp_stroom;
                                        if (pln_rp_stroom_token.contains("RPTK:")) {
                                            str_rp_stroom = pln_rp_stroom_token.replace("RPTK:", "");
                                        } else {
                                            str_rp_stroom = pln_rp_stroom_token;
                                        }
                                        String str_ref;
                                        if (pln_ref.contains("REF:")) {
                                            str_ref = pln_ref.replace("REF:", "");
                                        } else {
                                            str_ref = pln_ref;
                                        }
                                        String str_nometer;
                                        if (pln_nometer.contains("NOMETER:")) {
                                            str_nometer = pln_nometer.replace("NOMETER:", "");
                                        } else {
                                            str_nometer = pln_nometer;
                                        }
                                        String str_idpel;
                                        if (pln_idpel.contains("IDPEL:")) {
                                            str_idpel = pln_idpel.replace("IDPEL:", "");
                                        } else {
                                            str_idpel = pln_idpel;
                                        }
                                        String str_jkwh;
                                        if (pln_jumlah_kwh.contains("KWH")) {
                                            str_jkwh = pln_jumlah_kwh;
                                        } else {
                                            str_jkwh = pln_jumlah_kwh + " KWH";
                                        }
                                        String str_tarif;
                                        if (pln_tarif_daya.contains("VA")) {
                                            str_tarif = pln_tarif + "/" + pln_tarif_daya;
                                        } else {
                                            str_tarif = pln_tarif + "/" + pln_tarif_daya + " VA";
                                        }

                                        pln_idpel = str_idpel;
                                        pln_ppn = str_ppn;
                                        pln_ppj = str_ppj;
                                        pln_rp_stroom_token = str_rp_stroom;
                                        pln_ref = str_ref;
                                        pln_nometer = str_nometer;
                                        pln_jumlah_kwh = str_jkwh;
                                        pln_tarif_daya = str_tarif;
                                    } else {
                                        //untuk token pendek
                                        jlong = false;
                                        nama = "-";
                                        pln_stroom_token = "-";
                                        pln_idpel = "-";
                                        pln_tarif_daya = "-";
                                        pln_jumlah_kwh = "-";
                                        pln_nometer = "-";
                                        pln_materai = "-";
                                        pln_rp_stroom_token = "-";
                                        pln_angsuran = "-";
                                        pln_ppj = "-";
                                        pln_ref = "-";
                                        pln_ppn = "-";
                                        pln_admin_bank = "-";
                                        pln_rp_bayar = "-";
                                        pln_biaya_jasa = "-";
                                        pln_info = "-";
                                    }

                                }
                            } catch (Exception error) {
                                // A parse failure gets one retry. The retry is chosen by the same
                                // field count as the first attempt.
                                error.printStackTrace();

                                try {
                                    // The eleven-field retry reads only eight tokens, with no
                                    // tariff, power or kWh: token, name, PPN, PPJ, token amount,
                                    // reference, meter number and customer ID.
                                    if ((jsize - 1) == 10) {
                                        // shorter layout without tariff and kWh fields
                                        jlong = false;

                                        StringTokenizer pln = new StringTokenizer(serialNumber, "/");
                                        pln_stroom_token = pln.nextToken();
                                        nama = pln.nextToken();
                                        pln_ppn = pln.nextToken();
                                        pln_ppj = pln.nextToken();
                                        pln_rp_stroom_token = pln.nextToken();
                                        pln_ref = pln.nextToken();
                                        pln_nometer = pln.nextToken();

                                        pln_idpel = pln.nextToken();
                                        // With kWh set to "-", the unit step below produces "-
                                        // KWH", and the tariff becomes "-/- VA".
                                        pln_jumlah_kwh = "-";
                                        pln_materai = "-";
                                        pln_angsuran = "-";
                                        pln_admin_bank = "-";
                                        pln_rp_bayar = "-";
                                        pln_biaya_jasa = "-";
                                        pln_info = "-";
                                        String str_ppn;
                                        if (pln_ppn.contains("PPN:")) {
                                            str_ppn = pln_ppn.replace("PPN:", "");
                                        } else {
                                            str_ppn = pln_ppn;
                                        }
                                        String str_ppj;
                                        if (pln_ppj.contains("PPJ:")) {
                                            str_ppj = pln_ppj.replace("PPJ:", "");
                                        } else {
                                            str_ppj = pln_ppj;
                                        }
                                        String str_rp_stroom;
                                        if (pln_rp_stroom_token.contains("RPTK:")) {
                                            str_rp_stroom = pln_rp_stroom_token.replace("RPTK:", "");
                                        } else {
                                            str_rp_stroom = pln_rp_stroom_token;
                                        }
                                        String str_ref;
                                        if (pln_ref.contains("REF:")) {
                                            str_ref = pln_ref.replace("REF:", "");
                                        } else {
                                            str_ref = pln_ref;
                                        }
                                        String str_nometer;
                                        if (pln_nometer.contains("NOMETER:")) {
                                            str_nometer = pln_nometer.replace("NOMETER:", "");
                                        } else {
                                            str_nometer = pln_nometer;
                                        }
                                        String str_idpel;
                                        if (pln_idpel.contains("IDPEL:")) {
                                            str_idpel = pln_idpel.replace("IDPEL:", "");
                                        } else {
                                            str_idpel = pln_idpel;
                                        }
                                        String str_jkwh = pln_jumlah_kwh + " KWH";
                                        String str_tarif = "-" + "/" + "-" + " VA";

                                        pln_idpel = str_idpel;
                                        pln_ppn = str_ppn;
                                        pln_ppj = str_ppj;
                                        pln_rp_stroom_token = str_rp_stroom;
                                        pln_ref = str_ref;
                                        pln_nometer = str_nometer;
                                        pln_jumlah_kwh = str_jkwh;
                                        pln_tarif_daya = str_tarif;
                                    } else {
                                        // Retries the seventeen-field read. jlong is set before
                                        // tokenising, so it stays true even if this attempt
                                        // throws.
                                        jlong = true;

                                        StringTokenizer pln = new StringTokenizer(serialNumber, "/");
                                        pln_stroom_token = pln.nextToken();
                                        nama = pln.nextToken();
                                        String pln_tarif = pln.nextToken();
                                        pln_tarif_daya = pln.nextToken();
                                        pln_jumlah_kwh = pln.nextToken();
                                        pln_ppn = pln.nextToken();
                                        pln_ppj = pln.nextToken();
                                        pln_rp_stroom_token = pln.nextToken();
                                        pln_ref = pln.nextToken();
                                        pln_nometer = pln.nextToken();
                                        pln_idpel = pln.nextToken();
                                        pln_materai = pln.nextToken();
                                        pln_angsuran = pln.nextToken();
                                        pln_admin_bank = pln.nextToken();
                                        pln_rp_bayar = pln.nextToken();
                                        pln_biaya_jasa = pln.nextToken();
                                        pln_info = pln.nextToken();
                                        String str_ppn;
                                        if (pln_ppn.contains("PPN:")) {
                                            str_ppn = pln_ppn.replace("PPN:", "");
                                        } else {
                                            str_ppn = pln_ppn;
                                        }
                                        String str_ppj;
                                        if (pln_ppj.contains("PPJ:")) {
                                            str_ppj = pln_ppj.replace("PPJ:", "");
                                        } else {
                                            str_ppj = pln_ppj;
                                        }
                                        String str_rp_stroom;
                                        if (pln_rp_stroom_token.contains("RPTK:")) {
                                            str_rp_stroom = pln_rp_stroom_token.replace("RPTK:", "");
                                        } else {
                                            str_rp_stroom = pln_rp_stroom_token;
                                        }
                                        String str_ref;
                                        if (pln_ref.contains("REF:")) {
                                            str_ref = pln_ref.replace("REF:", "");
                                        } else {
                                            str_ref = pln_ref;
                                        }
                                        String str_nometer;
                                        if (pln_nometer.contains("NOMETER:")) {
                                            str_nometer = pln_nometer.replace("NOMETER:", "");
                                        } else {
                                            str_nometer = pln_nometer;
                                        }
                                        String str_idpel;
                                        if (pln_idpel.contains("IDPEL:")) {
                                            str_idpel = pln_idpel.replace("IDPEL:", "");
                                        } else {
                                            str_idpel = pln_idpel;
                                        }
                                        String str_jkwh;
                                        if (pln_jumlah_kwh.contains("KWH")) {
                                            str_jkwh = pln_jumlah_kwh;
                                        } else {
                                            str_jkwh = pln_jumlah_kwh + " KWH";
                                        }
                                        String str_tarif;
                                        if (pln_tarif_daya.contains("VA")) {
                                            str_tarif = pln_tarif + "/" + pln_tarif_daya;
                                        } else {
                                            str_tarif = pln_tarif + "/" + pln_tarif_daya + " VA";
                                        }

                                        pln_idpel = str_idpel;
                                        pln_ppn = str_ppn;
                                        pln_ppj = str_ppj;
                                        pln_rp_stroom_token = str_rp_stroom;
                                        pln_ref = str_ref;
                                        pln_nometer = str_nometer;
                                        pln_jumlah_kwh = str_jkwh;
                                        pln_tarif_daya = str_tarif;
                                    }
                                } catch (Exception fallbackError) {
                                    // When both attempts fail, every field becomes "-" and the
                                    // whole raw serial is shown as the token. jlong keeps whatever
                                    // value the failed path had set.
                                    fallbackError.printStackTrace();
                                    // unparseable: show the raw serial number as token
                                    nama = "-";
                                    pln_tarif_daya = "-";
                                    pln_idpel = "-";
                                    pln_rp_bayar = "-";
                                    pln_nometer = "-";
                                    pln_materai = "-";
                                    pln_rp_stroom_token = "-";
                                    pln_ppj = "-";
                                    pln_angsuran = "-";
                                    pln_biaya_jasa = "-";
                                    pln_ppn = "-";
                                    pln_jumlah_kwh = "-";
                                    pln_ref = "-";
                                    pln_info = "-";
                                    pln_stroom_token = serialNumber;
                                    pln_admin_bank = "-";
                                }

                            }

                            // Only values without a "-" are formatted, so "-" placeholders stay
                            // bare. For example, "1500" becomes "Rp. " followed by the result of
                            // formatBalance("1500").
                            if (!pln_ppn.contains("-")) {
                                pln_ppn = util.formatBalance(pln_ppn);
                                pln_ppn = "Rp. " + pln_ppn;
                            }
                            if (!pln_ppj.contains("-")) {
                                pln_ppj = util.formatBalance(pln_ppj);
                                pln_ppj = "Rp. " + pln_ppj;
                            }
                            if (!pln_rp_stroom_token.contains("-")) {
                                pln_rp_stroom_token = util.formatBalance(pln_rp_stroom_token);
                                pln_rp_stroom_token = "Rp. " + pln_rp_stroom_token;
                            }

                            // Removes "Rp. " and commas from denom, then adds 3000. For example,
                            // "Rp. 20,000" gives 20000 + 3000 = 23000. A denom that does not
                            // reduce to digits throws NumberFormatException here.
                            int token_nom = Integer.parseInt(denom.replace("Rp. ", "").replace(",", "")) + 3000;
                            // Only the short layout replaces the amount paid with denom plus 3000.
                            // The long layout keeps total_bayar from the server.
                            if (!jlong) {
                                totalBayar = String.valueOf(token_nom);
                            }

                            // Amounts that already carry "Rp." are left alone, which prevents a
                            // double prefix.
                            if (!totalBayar.contains("Rp.")) {
                                totalBayar = util.formatBalance(totalBayar);
                                totalBayar = "Rp. " + totalBayar;
                            }
                            // These three fields are reformatted unless they already contain
                            // "Rp.". The test is for the prefix, not for the "-" placeholder.
                            if (!pln_admin_bank.contains("Rp.")) {
                                pln_admin_bank = util.formatBalance(pln_admin_bank);
                                pln_admin_bank = "Rp. " + pln_admin_bank;
                            }
                            if (!pln_materai.contains("Rp.")) {
                                pln_materai = util.formatBalance(pln_materai);
                                pln_materai = "Rp. " + pln_materai;
                            }
                            if (!pln_angsuran.contains("Rp.")) {
                                pln_angsuran = util.formatBalance(pln_angsuran);
                                pln_angsuran = "Rp. " + pln_angsuran;
                            }
                            // The service fee keeps "-" when it is absent, which the layout choice
                            // below relies on.
                            if (!pln_biaya_jasa.contains("-")) {
                                pln_biaya_jasa = util.formatBalance(pln_biaya_jasa);
                                pln_biaya_jasa = "Rp. " + pln_biaya_jasa;
                            }
                            if (!pln_rp_bayar.contains("-")) {
                                pln_rp_bayar = util.formatBalance(pln_rp_bayar);
                                pln_rp_bayar = "Rp. " + pln_rp_bayar;
                            }
                            String str_status;
                            // Status codes map as follows: "000" to SUKSES, "002" to DALAM PROSES,
                            // and any other code to GAGAL.
                            if (statusCode.equals("000")) {
                                str_status = "SUKSES";
                            } else if (statusCode.equals("002")) {
                                str_status = "DALAM PROSES";
                            } else {
                                str_status = "GAGAL";
                            }

                            // For example, status code "000" yields "     STATUS TRANSAKSI :
                            // SUKSES (000)" in the footer.
                            String isi_status = "     STATUS TRANSAKSI : " + str_status + " (" + statusCode + ")";
                            // When the serial gave no customer ID, the record's no_pelanggan is
                            // shown instead.
                            if (pln_idpel.equals("-")) {
                                pln_idpel = noPelanggan;
                            }
                            String isiStruk = "";
                            String footer_struk = "";
                            if (jlong == false) {
                                // The short receipt prints a fixed admin line of Rp. 3,000,
                                // matching the 3000 added to the amount paid above.
                                isiStruk = "No. Meter     : " + pln_nometer + "\nID Pelanggan  : " + pln_idpel + "\nNama          : " + nama + "\nTarif/Daya    : " + pln_tarif_daya + "\nRp. Bayar     : " + totalBayar + "\nPPN           : " + pln_ppn + "\nPPJ           : " + pln_ppj + "\nStroom/Token  : " + pln_rp_stroom_token + "\nJumlah KWH    : " + pln_jumlah_kwh + "\nTOKEN         : \n         " + pln_stroom_token + "\nAdmin Bank    : Rp. 3,000\n\n";
                                footer_struk = "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n" + isi_status + "\n\n";
                            } else {

                                // The BIAYA JASA line is printed only when the fee is not "Rp. 0",
                                // "-" or "Rp. 0,00". Apart from that line, both texts are
                                // identical.
                                if ((pln_biaya_jasa.equals("Rp. 0") || (pln_biaya_jasa.equals("-")) || (pln_biaya_jasa.equals("Rp. 0,00")))) {
                                    isiStruk = "NO METER     : " + pln_nometer + "\nID PEL       : " + pln_idpel + "\nNAMA         : " + nama + "\nTARIF/DAYA   : " + pln_tarif_daya + "\nREF          : " + pln_ref + "\nJML KWH      : " + pln_jumlah_kwh + "\nMATERAI      : " + pln_materai + "\nPPN          : " + pln_ppn + "\nPPJ          : " + pln_ppj + "\nANGSURAN     : " + pln_angsuran + "\nRP STROOM/TOKEN   : " + pln_rp_stroom_token + "\nADMIN BANK   : " + pln_admin_bank + "\nRP BAYAR     : " + pln_rp_bayar + "\nSTROOM/TOKEN : \n         " + pln_stroom_token + "\n";
                                } else {
                                    isiStruk = "NO METER     : " + pln_nometer + "\nID PEL       : " + pln_idpel + "\nNAMA         : " + nama + "\nTARIF/DAYA   : " + pln_tarif_daya + "\nREF          : " + pln_ref + "\nJML KWH      : " + pln_jumlah_kwh + "\nMATERAI      : " + pln_materai + "\nPPN          : " + pln_ppn + "\nPPJ          : " + pln_ppj + "\nANGSURAN     : " + pln_angsuran + "\nRP STROOM/TOKEN   : " + pln_rp_stroom_token + "\nADMIN BANK   : " + pln_admin_bank + "\nRP BAYAR     : " + pln_rp_bayar + "\nSTROOM/TOKEN : \n         " + pln_stroom_token + "\nBIAYA JASA   : " + pln_biaya_jasa + "\n";
                                }

                                // The long footer also carries the info field parsed from the
                                // serial number.
                                footer_struk = "Informasi Hubungi Call Center 123 Atau Hub PLN Terdekat " + pln_info + "\n             SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n" + isi_status + "\n\n";
                            }

                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("user_name", userName);
                            intent.putExtra("user_phone", userPhone);
                            intent.putExtra("shop_name", namaToko);
                            intent.putExtra("shop_address", alamatToko);
                            intent.putExtra("nama_struk", "                  (COPY)\n           STRUK TOKEN LISTRIK\n");
                            intent.putExtra("isi_struk", isiStruk);
                            intent.putExtra("footer", footer_struk);
                            intent.putExtra("trx_type_product", tipeProduct);
                            intent.putExtra("trx_tracecode", traceCode);
                            intent.putExtra("trx_display_product", namaProduct);
                            intent.putExtra("trx_serial_number", noTransaksi);
                            intent.putExtra("qrcode", "no");
                            intent.putExtra("qrcode_data", "NO DATA");
                            startActivityForResult(intent, 100);
                        } else if (tipeProduct.equals("atmbersama")) {
                            // The amount fields start as "-" and are replaced only when the serial
                            // can be parsed. The profile name and phone are printed as the sender.
                            String atmbTokenA = "", atmbTokenB = "", atmbTokenC = "", atmbTokenD = "", atmbBankTujuan, atmbCustomerRef, atmbTotalBayar = "-", atmbAdminBank = "-", atmbNilaiTrx = "-", atmbBiayaLain = "-";
                            final String atmNama = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama");
                            final String atmHp = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "hp");
                            final String atmNamaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama_toko");
                            final String atmAlamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "alamat_toko");
                            // Removes the field labels before tokenising. For example,
                            // "Transfer:100000" becomes "100000". A pipe in the serial selects the
                            // pipe delimiter.
                            if (serialNumber.contains("|")) {
                                String atmb = serialNumber;
                                atmb = atmb.replace("KodeBank:", "");
                                atmb = atmb.replace("NamaBank:", "");
                                atmb = atmb.replace("Transfer:", "");
                                atmb = atmb.replace("Admin:", "");
                                atmb = atmb.replace("Fee:", "");
                                atmb = atmb.replace("AddValue:", "");
                                atmb = atmb.replace("Message:", "");
                                Log.d("DATA_SN", "ATM Bersama Bank : " + atmb);
                                StringTokenizer tknAtmb = null;
                                // Pipe wins over slash as the delimiter. Inside this branch the
                                // pipe is always present, because the outer check already required
                                // it.
                                if (atmb.contains("|")) {
                                    tknAtmb = new StringTokenizer(atmb, "|");
                                } else {
                                    tknAtmb = new StringTokenizer(atmb, "/");
                                }
                                // Token order: description, destination bank, transfer amount (A),
                                // bank admin (B), C, other fees (D), customer reference. A token
                                // the serial lacks is shown as "-".
                                String atmbKet = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                atmbBankTujuan = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                atmbTokenA = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                atmbTokenB = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                atmbTokenC = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                atmbTokenD = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                atmbCustomerRef = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                            } else {
                                // The slash-only path repeats the same label removal and the same
                                // token order as the pipe path.
                                if (serialNumber.contains("/")) {
                                    String atmb = serialNumber;
                                    atmb = atmb.replace("KodeBank:", "");
                                    atmb = atmb.replace("NamaBank:", "");
                                    atmb = atmb.replace("Transfer:", "");
                                    atmb = atmb.replace("Admin:", "");
                                    atmb = atmb.replace("Fee:", "");
                                    atmb = atmb.replace("AddValue:", "");
                                    atmb = atmb.replace("Message:", "");
                                    Log.d("DATA_SN", "ATM Bersama Bank : " + atmb);
                                    StringTokenizer tknAtmb = null;
                                    if (atmb.contains("|")) {
                                        tknAtmb = new StringTokenizer(atmb, "|");
                                    } else {
                                        tknAtmb = new StringTokenizer(atmb, "/");
                                    }
                                    String atmbKet = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                    atmbBankTujuan = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                    atmbTokenA = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                    atmbTokenB = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                    atmbTokenC = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                    atmbTokenD = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                    atmbCustomerRef = tknAtmb.hasMoreTokens() ? tknAtmb.nextToken() : "-";
                                } else {
                                    // A serial with neither delimiter shows "- - -" in every bank
                                    // and amount field, and no amounts are computed.
                                    atmbBankTujuan = "- - -";
                                    atmbCustomerRef = "- - -";
                                    atmbTotalBayar = "- - -";
                                    atmbAdminBank = "- - -";
                                    atmbNilaiTrx = "- - -";
                                    atmbBiayaLain = "- - -";
                                }
                            }
                            // amounts are only computed when the serial number carries them
                            if (serialNumber.contains("|") || serialNumber.contains("/")) {
                                try {
                                    // Total is the transfer amount plus bank admin plus other
                                    // fees. For example, 100000 + 6500 + 0 = 106500. A missing
                                    // token ("-") makes parseInt throw, and the amounts then stay
                                    // "-".
                                    int total = (Integer.parseInt(atmbTokenA) + Integer.parseInt(atmbTokenB) + Integer.parseInt(atmbTokenD));
                                    atmbTotalBayar = String.valueOf(total);
                                    atmbNilaiTrx = util.formatNumber(atmbTokenA);
                                    atmbAdminBank = util.formatNumber(atmbTokenB);
                                    util.formatNumber(atmbTokenC);
                                    atmbBiayaLain = util.formatNumber(atmbTokenD);
                                    atmbTotalBayar = util.formatNumber(atmbTotalBayar);
                                } catch (Exception e) {
                                    // Any parse failure here leaves the amount fields at "-", with
                                    // no message to the user.
                                    Log.d("ATMB", String.valueOf(e));
                                }
                            }

                            String str_status;
                            // Uses the same status code mapping as the electricity receipt.
                            if (statusCode.equals("000")) {
                                str_status = "SUKSES";
                            } else if (statusCode.equals("002")) {
                                str_status = "DALAM PROSES";
                            } else {
                                str_status = "GAGAL";
                            }
                            // The receipt prints no_pelanggan as the destination account and
                            // nama_pelanggan as the recipient name.
                            String isiStruk = "Id Transaksi  : " + data01 + "\nTgl Transaksi : " + rangeTanggal + "\nNo HP         : " + atmHp + "\nNama          : " + atmNama + "\n \nBank Tujuan   : " + atmbBankTujuan + "\nRek. Tujuan   : " + noPelanggan + "\nNama Penerima : " + namaPelanggan + "\n \nNilai Transfer: " + atmbNilaiTrx + "\nAdmin Bank    : " + atmbAdminBank + "\nBiaya Lainnya : " + atmbBiayaLain + "\nTotal Bayar   : " + atmbTotalBayar + "\nCust. Ref.    : " + atmbCustomerRef + "\nStatus        : " + str_status + "\n \n";
                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("user_name", atmNama);
                            intent.putExtra("user_phone", atmHp);
                            intent.putExtra("shop_name", atmNamaToko);
                            intent.putExtra("shop_address", atmAlamatToko);
                            intent.putExtra("nama_struk", "               ATM BERSAMA\n                TRANSFER\n                 (COPY)\n");
                            intent.putExtra("isi_struk", isiStruk);
                            intent.putExtra("footer", "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");

                            //ADDON FOR RESEND
                            intent.putExtra("trx_type_product", tipeProduct);
                            intent.putExtra("trx_tracecode", traceCode);
                            intent.putExtra("trx_display_product", namaProduct);
                            intent.putExtra("trx_serial_number", noTransaksi);
                            intent.putExtra("qrcode", "no");
                            intent.putExtra("qrcode_data", "NO DATA");

                            startActivityForResult(intent, 100);

                        } else if (namaProduct.equals("VOUCHER")) {

                            // Voucher receipt. The serial must have at least three slash-separated
                            // parts; the third is printed as the voucher code.
                            final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama");
                            final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this,"alamat_toko");
                            StringTokenizer strCustom = new StringTokenizer(serialNumber, "/");
                            String namaTipe = strCustom.nextToken();
                            String kategori = strCustom.nextToken();
                            String voucherCode = strCustom.nextToken();
                            // The nominal is printed exactly as harga arrives from the server.
                            String traNominal = harga;
                            String isiStruk = "Id Transaksi  : " + data01 + "\nTgl Transaksi : " + rangeTanggal + "\nNo Pengirim   : " + noPelanggan + "\nNama Pengirim : " + custNamaPengirim + "\nNo Voucher    : " + voucherCode + "\nNominal       : " + traNominal + "\n";
                            Log.d("ATMB", tipeProduct + "/" + traceCode + "/" + namaProduct + "/" + noTransaksi);
                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("user_name", userName);
                            intent.putExtra("user_phone", userPhone);
                            intent.putExtra("shop_name", namaToko);
                            intent.putExtra("shop_address", alamatToko);
                            intent.putExtra("nama_struk", "                VOUCHER\n                 (COPY)\n");
                            intent.putExtra("isi_struk", isiStruk);
                            intent.putExtra("footer", "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                            //ADDON FOR RESEND
                            intent.putExtra("trx_type_product", tipeProduct);
                            intent.putExtra("trx_tracecode", traceCode);
                            intent.putExtra("trx_display_product", namaProduct);
                            intent.putExtra("trx_serial_number", noTransaksi);
                            intent.putExtra("qrcode", "no");
                            intent.putExtra("qrcode_data", "NO DATA");
                            startActivityForResult(intent, 100);

                        } else if (namaProduct.equals("025_TOPUP_WOI")) {

                            // Top-up receipt whose display product name gets an "ADMIN " prefix.
                            // That prefixed name is used only as the resend extra.
                            final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama");
                            final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "alamat_toko");
                            // replaceAll treats "Rp. " as a regex, so the dot matches any
                            // character. For example, "Rp. 10,000" prints as "10,000".
                            String isiStruk = "Id Transaksi  : " + data01 + "\nTgl Transaksi : " + rangeTanggal + "\nNo Topup      : " + data01 + "\nNominal       : " + harga.replaceAll("Rp. ", "") + "\nNomor         : " + noPelanggan + "\nNama          : " + namaPelanggan + "\n";
                            String namaProdukDisplay = "ADMIN " + namaProduct;
                            Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                            intent.putExtra("nomor_transaksi", data01);
                            intent.putExtra("tanggal", rangeTanggal);
                            intent.putExtra("user_name", userName);
                            intent.putExtra("user_phone", userPhone);
                            intent.putExtra("shop_name", namaToko);
                            intent.putExtra("shop_address", alamatToko);
                            intent.putExtra("nama_struk", "           MUTASI TOPUP WOI\n                 (COPY)\n");
                            intent.putExtra("isi_struk", isiStruk);
                            intent.putExtra("footer", "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                            //ADDON FOR RESEND
                            intent.putExtra("trx_type_product", tipeProduct);
                            intent.putExtra("trx_tracecode", traceCode);
                            intent.putExtra("trx_display_product", namaProdukDisplay);
                            intent.putExtra("trx_serial_number", noTransaksi);
                            intent.putExtra("qrcode", "no");
                            intent.putExtra("qrcode_data", "NO DATA");
                            startActivityForResult(intent, 100);

                        } else if (namaProduct.equals("TOPUP")) {

                            final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama");
                            final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "alamat_toko");

                            // For TOPUP records, tipe selects the receipt. KELUAR prints an admin
                            // receipt for no_pelanggan, MASUK prints the receiver's number and
                            // name, and any other tipe opens nothing.
                            if (tipe.equals("KELUAR")) {
                                String isiStruk = "Id Transaksi  : " + data01 + "\nTgl Transaksi : " + rangeTanggal + "\nNo Topup      : " + data01 + "\nAdmin         : " + harga.replaceAll("Rp. ", "") + "\nNomor         : " + noPelanggan + "\nNama          : " + namaPelanggan + "\n";
                                String namaProdukDisplay = "ADMIN " + namaProduct;
                                Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                                intent.putExtra("nomor_transaksi", data01);
                                intent.putExtra("tanggal", rangeTanggal);
                                intent.putExtra("user_name", userName);
                                intent.putExtra("user_phone", userPhone);
                                intent.putExtra("shop_name", namaToko);
                                intent.putExtra("shop_address", alamatToko);
                                intent.putExtra("nama_struk", "              ADMIN TOPUP\n                 (COPY)\n");
                                intent.putExtra("isi_struk", isiStruk);
                                intent.putExtra("footer", "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                                //ADDON FOR RESEND
                                intent.putExtra("trx_type_product", tipeProduct);
                                intent.putExtra("trx_tracecode", traceCode);
                                intent.putExtra("trx_display_product", namaProdukDisplay);
                                intent.putExtra("trx_serial_number", noTransaksi);
                                intent.putExtra("qrcode", "no");
                                intent.putExtra("qrcode_data", "NO DATA");
                                startActivityForResult(intent, 100);
                            } else if (tipe.equals("MASUK")) {
                                // The incoming top-up uses the receiver fields, because the
                                // merchant here is the one receiving the funds.
                                String isiStruk = "Id Transaksi  : " + data01 + "\nTgl Transaksi : " + rangeTanggal + "\nNominal       : " + harga.replaceAll("Rp. ", "") + "\nNomor         : " + custPenerima + "\nNama          : " + custNamaPenerima + "\n";
                                Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                                intent.putExtra("nomor_transaksi", data01);
                                intent.putExtra("tanggal", rangeTanggal);
                                intent.putExtra("user_name", userName);
                                intent.putExtra("user_phone", userPhone);
                                intent.putExtra("shop_name", namaToko);
                                intent.putExtra("shop_address", alamatToko);
                                intent.putExtra("nama_struk", "                 TOPUP\n                 (COPY)\n");
                                intent.putExtra("isi_struk", isiStruk);
                                intent.putExtra("footer", "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                                //ADDON FOR RESEND
                                intent.putExtra("trx_type_product", tipeProduct);
                                intent.putExtra("trx_tracecode", traceCode);
                                intent.putExtra("trx_display_product", namaProduct);
                                intent.putExtra("trx_serial_number", noTransaksi);
                                intent.putExtra("qrcode", "no");
                                intent.putExtra("qrcode_data", "NO DATA");
                                startActivityForResult(intent, 100);
                            }

                        } else if (namaProduct.equals("MICROLENDING")) {
                            // Lending entries use no_trans, not data_01, as the transaction
                            // number. KELUAR is labelled as a payment and MASUK as a disbursement;
                            // any other tipe opens nothing.
                            if (tipe.equals("KELUAR")) {

                                final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama");
                                final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "hp");
                                final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama_toko");
                                final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "alamat_toko");

                                String isiStruk = "Tgl Transaksi : " + rangeTanggal + "\nTipe          : Pembayaran\nId Transaksi  : " + noTransaksi + "\nNominal       : " + harga.replaceAll("Rp. ", "") + "\n";

                                Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                                intent.putExtra("nomor_transaksi", noTransaksi);
                                intent.putExtra("tanggal", rangeTanggal);
                                intent.putExtra("user_name", userName);
                                intent.putExtra("user_phone", userPhone);
                                intent.putExtra("shop_name", namaToko);
                                intent.putExtra("shop_address", alamatToko);
                                intent.putExtra("nama_struk", "              LENDING\n                 (PEMBAYARAN)\n");
                                intent.putExtra("isi_struk", isiStruk);
                                intent.putExtra("footer", "");
                                //ADDON FOR RESEND
                                intent.putExtra("trx_type_product", tipeProduct);
                                intent.putExtra("trx_tracecode", traceCode);
                                intent.putExtra("trx_display_product", namaProduct);
                                intent.putExtra("trx_serial_number", noTransaksi);
                                intent.putExtra("qrcode", "yes");
                                // The QR code encodes the merchant number and the transaction
                                // number joined by a pipe.
                                intent.putExtra("qrcode_data", MerchantHelper.getMerchantData(RiwayatTransaksi.this,"idm") + "|" + noTransaksi);
                                // qrcode_dialog is set only by the two lending branches.
                                intent.putExtra("qrcode_dialog", "1");
                                startActivityForResult(intent, 100);
                            } else if (tipe.equals("MASUK")) {

                                final String userName = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama");
                                final String userPhone = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "hp");
                                final String namaToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "nama_toko");
                                final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTransaksi.this, "alamat_toko");

                                String isiStruk = "Tgl Transaksi : " + rangeTanggal + "\nTipe          : Pencairan\nId Transaksi  : " + noTransaksi + "\nNominal       : " + harga.replaceAll("Rp. ", "") + "\n";
                                Intent intent = new Intent(RiwayatTransaksi.this, MutasiTransaksiDetail.class);
                                intent.putExtra("nomor_transaksi", noTransaksi);
                                intent.putExtra("tanggal", rangeTanggal);
                                intent.putExtra("user_name", userName);
                                intent.putExtra("user_phone", userPhone);
                                intent.putExtra("shop_name", namaToko);
                                intent.putExtra("shop_address", alamatToko);
                                intent.putExtra("nama_struk", "              LENDING\n                 (PENCAIRAN)\n");
                                intent.putExtra("isi_struk", isiStruk);
                                intent.putExtra("footer", "");
                                //ADDON FOR RESEND
                                intent.putExtra("trx_type_product", tipeProduct);
                                intent.putExtra("trx_tracecode", traceCode);
                                intent.putExtra("trx_display_product", namaProduct);
                                intent.putExtra("trx_serial_number", noTransaksi);
                                intent.putExtra("qrcode", "yes");
                                intent.putExtra("qrcode_data", MerchantHelper.getMerchantData(RiwayatTransaksi.this, "idm") + "|" + noTransaksi);
                                intent.putExtra("qrcode_dialog", "1");
                                startActivityForResult(intent, 100);
                            }
                        }
                    } else {
                        try {
                            // For a non-OK status, the server's message is shown in an alert. If
                            // that message is missing, the exception is swallowed and nothing is
                            // shown.
                            strData = resObj.getString("message");
                            util.showAlertDialog("Info", strData);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    // Reached when a required field is missing. The loading dialog is already
                    // dismissed, so the user simply stays on the list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                // Errors come as a JSON object. Code "0" carries a message that is shown to the
                // user; any other code shows a generic toast.
                Log.d("MUTASI", "errorData inquiry " + errorData.toString());
                dismissLoadingDialog();
                try {
                    String strCode = errorData.getString("code");
                    if (strCode.equals("0")) {
                        String strMessage = errorData.getString("message");
                        // A message containing "[" is parsed as a JSON array and shown through
                        // MerchantHelper.showErrorArray. Any other message is shown as plain text.
                        if (strMessage.contains("[")) {
                            JSONArray jsonErrMessageArr = new JSONArray(strMessage);
                            MerchantHelper mhn = new MerchantHelper(RiwayatTransaksi.this);
                            mhn.showErrorArray(jsonErrMessageArr);
                        } else {
                            // The alert is not cancelable, so only the OK button closes it.
                            AlertDialog alertDialog = new AlertDialog.Builder(RiwayatTransaksi.this).create();
                            alertDialog.setTitle("MUTASI GAGAL");
                            alertDialog.setMessage(strMessage);
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        Toast.makeText(RiwayatTransaksi.this, "Error with code " + "###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // If the error has no "code" key, the same message handling is tried directly.
                    e.printStackTrace();
                    try {
                        String strMessage = errorData.getString("message");
                        if (strMessage.contains("[")) {
                            JSONArray jsonErrMessageArr = new JSONArray(strMessage);
                            MerchantHelper mhn = new MerchantHelper(RiwayatTransaksi.this);
                            mhn.showErrorArray(jsonErrMessageArr);
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(RiwayatTransaksi.this).create();
                            alertDialog.setTitle("MUTASI GAGAL");
                            alertDialog.setMessage(strMessage);
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } catch (Exception e2) {
                        // Last resort when even the message cannot be read or parsed. optString
                        // avoids another exception here.
                        Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            }

        });

    }

    /**
     * Shows a full-screen, non-cancelable spinner. Any exception while building or showing it is
     * swallowed, so a request still proceeds without the dialog.
     */
    private void showLoadingDialog(){
        try {
            LayoutInflater inflater = LayoutInflater.from(RiwayatTransaksi.this);
            View mView = inflater.inflate(R.layout.start_loading, null);
            // A fresh Dialog is created on every call. If two calls happen before a dismiss, the
            // first dialog can no longer be reached through the field.
            loadingDialog = new Dialog(RiwayatTransaksi.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(mView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }catch (Exception err){
        }
    }

    /**
     * Deletes local history rows from four tables whose datetime is at or before the day three
     * days ago. The four statements run in order without a transaction.
     */
    private void deleteOldRecords() {
        String currentTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Log.d("TIMEDATE","date now - "+currentTimeStamp);
        // SQLite's date() function returns only the day part. So the timestamp is shifted back
        // three days and compared as a "yyyy-MM-dd" string, with the time of day dropped.
        String _sql1 = "DELETE FROM tabel_riwayat WHERE datetime <= date('" + currentTimeStamp + "','-3 day')";
        String _sql2 = "DELETE FROM tabel_riwayat_pulsa WHERE datetime <= date('" + currentTimeStamp + "','-3 day')";
        String _sql3 = "DELETE FROM tabel_riwayat_tagihan WHERE datetime <= date('" + currentTimeStamp + "','-3 day')";
        String _sql5 = "DELETE FROM tabel_riwayat_m2m WHERE datetime <= date('" + currentTimeStamp + "','-3 day')";
        database.execSQL(_sql1);
        database.execSQL(_sql2);
        database.execSQL(_sql3);
        database.execSQL(_sql5);
    }

    /**
     * Crops a bitmap to an oval. A square input gives a circle, while a non-square input gives an
     * ellipse. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        // ARGB_8888 provides the alpha channel that keeps the corners outside the oval
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The red oval serves only as a mask. Its colour never shows, because SRC_IN replaces it
        // with the source pixels.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the oval was drawn, which cuts the image to the
        // oval shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Frees the original pixels. Passing the same bitmap in twice would fail on the second
        // call.
        bitmap.recycle();

        return output;
    }

    /**
     * Fetches the transaction list for rangeTanggal and rebuilds the adapter. An empty result
     * shows the empty-state text and suggests switching between the old and new history.
     */
    private void loadMutasi() {
        // Clearing first means rows from an earlier day never stay visible while the new request
        // is in flight.
        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            items.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        showLoadingDialog();

        // The request identifies the merchant by number, phone, IMEI, device ID and PIN, together
        // with the day range.
        HashMap<String, String> parameters = new HashMap<String, String>();
        final String idm = MerchantHelper.getMerchantData(RiwayatTransaksi.this,"idm");
        final String nh = MerchantHelper.getMerchantData(RiwayatTransaksi.this,"nh");
        final String imei = MerchantHelper.getMerchantData(RiwayatTransaksi.this,"imei");
        final String guid = MerchantHelper.getUniqueId(RiwayatTransaksi.this, "-");
        final String pin = MerchantHelper.getMerchantData(RiwayatTransaksi.this,"pn");

        parameters.put("custNo", idm);
        parameters.put("custNoHp", nh);
        parameters.put("custImei", imei);
        parameters.put("guid", guid);
        parameters.put("custPin", pin);
        parameters.put("rangeTanggal", rangeTanggal);
        // The app version is sent as a fixed literal with every history request.
        parameters.put("appVersion", "3.0.250219.0");

        // Posts to the date-based history URL through TpRequest, with the same token argument as
        // the detail request.
        TpRequest.send(RiwayatTransaksi.this, MerchantHelper.transactionHistoryDateUrl, parameters, MerchantHelper.getMerchantData(RiwayatTransaksi.this,"tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Dismissed at the start of the callback. The second dismiss inside the OK branch
                // finds the dialog already closed, and its exception handling makes the repeat
                // harmless.
                dismissLoadingDialog();
                try {
                    if (response.getString("status").equals("OK")) {
                        Log.d("MUTASI", "Mutasi Data" + response.toString());
                        dismissLoadingDialog();
                        JSONArray jsonArray = response.getJSONArray("message");
                        // An empty array is treated as "no data" and handled in the else branch
                        // below.
                        if (jsonArray.length() != 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = null;
                                // Each row is parsed in its own try block, so a record with a
                                // missing key is skipped while the rest are still listed.
                                try {
                                    c = jsonArray.getJSONObject(i);
                                    // HPLNPASCA records are logged in full. This has no effect on
                                    // the list.
                                    if (c.getString("nama_product").equals("HPLNPASCA")){
                                        Log.d("MUTASI","Mutasi "+c.toString());
                                    }
                                    TransactionItem item = new TransactionItem();
                                    item.setCustomerNo(c.getString("no_pelanggan"));
                                    item.setProductName(c.getString("nama_product"));
                                    item.setTransactionNo(c.getString("no_trans"));
                                    item.setProductId(c.getString("product_id"));
                                    item.setStatus(c.getString("status"));
                                    item.setStatusCode(c.getString("status_code"));
                                    // The row fields set here are the ones the item click handler
                                    // later reads back from the row's TextViews.
                                    item.setDateTime(c.getString("tanggal_waktu"));
                                    items.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A new adapter is built on every successful load. It wraps the same
                            // items list, which the earlier clear has emptied.
                            adapter = new TransactionAdapter(RiwayatTransaksi.this, items);
                            listMutasi.setAdapter(adapter);
                            // INVISIBLE hides the empty-state text but keeps its space in the
                            // layout.
                            emptyText.setVisibility(View.INVISIBLE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            String title = "Tidak Ada Data";
                            String message="";
                            // The hint points the user to the other history mode: the new mode
                            // from old, or the old mode from new.
                            if (rbLama.isChecked()) {
                                message = "Transaksi tidak ditemukan silahkan coba cek mutasi baru";
                                util.showTitledAlert(title,message);
                            } else if (rbBaru.isChecked()) {
                                message = "Transaksi tidak ditemukan silahkan coba cek mutasi lama";
                                util.showTitledAlert(title,message);
                            }
                            // Clears the list again, in case rows were added after the earlier
                            // clear.
                            if (adapter != null) {
                                Log.d(logTag, "adapter != null");
                                items.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d(logTag, "adapter == null");
                            }
                        }
                    } else {
                        // A non-OK status gives only a generic toast, and the server message is
                        // not shown.
                        Toast.makeText(RiwayatTransaksi.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Unlike the detail request's handler, this one checks the "status" key for "ERR"
            // instead of "code" for "0".
            @Override
            public void onError(JSONObject error) {
                dismissLoadingDialog();
                try {
                    String strCode = error.getString("status");
                    if (strCode.equals("ERR")) {
                        String strMessage = error.getString("message");
                        if (strMessage.contains("[")){
                            JSONArray jsonErrMessageArr = new JSONArray(strMessage);
                            MerchantHelper mhn = new MerchantHelper(RiwayatTransaksi.this);
                            mhn.showErrorArray(jsonErrMessageArr);
                        }else {
                            Toast.makeText(RiwayatTransaksi.this, strMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(RiwayatTransaksi.this, "Error with code " + "###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the error object cannot be read as expected, the message field is shown
                    // directly in a toast.
                    Toast.makeText(getApplicationContext(), error.optString("message"), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Any exception from dismissing is swallowed. That covers a dialog that was never created or
     * is already closed.
     */
    private void dismissLoadingDialog(){
        try{
            loadingDialog.dismiss();
        }catch (Exception err){
        }
    }

    /**
     * Click handler that acts only when the view's id is btn_home. It returns to MainActivity and
     * finishes this screen.
     */
    public void Home(final View v) {

        if (v.getId() == R.id.btn_home) {
            Intent intent = new Intent(RiwayatTransaksi.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Order matters here: the content view must be set before any findViewById call; util must
     * exist before requests or receipt formatting; the database must be open before
     * loadProfileAndSaldo and deleteOldRecords run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Call Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.riwayat_transaksi_menu_main);

        // The maintenance check starts before the rest of the screen is set up.
        MaintenanceChecker mainApp = new MaintenanceChecker(RiwayatTransaksi.this);
        mainApp.checkMaintenance();

        // addSessionTime is called once each time the screen is created.
        util = new MerchantHelper(RiwayatTransaksi.this);
        util.addSessionTime();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer. syncState shows the icon in the
        // state that matches the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The default title is hidden, and a custom action bar layout is shown in its place.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        imgProfile = (ImageView) findViewById(R.id.imageView_round);

        tvNama = (TextView) findViewById(R.id.textView2);
        tvHp = (TextView) findViewById(R.id.textView3);
        tvSaldo = (TextView) findViewById(R.id.textView4);

        etDateRange = (EditText) findViewById(R.id.editText2);
        listMutasi = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        rbLama = (RadioButton) findViewById(R.id.cbLama);
        rbBaru = (RadioButton) findViewById(R.id.cbBaru);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // Starts in "new" mode, matching the initial values of mutasiType and baseUrl.
        rbBaru.setChecked(true);
        rbLama.setChecked(false);

        // Opens both database helpers. The readable handle is then used for the profile queries
        // and the history cleanup.
        dbHelper = new DatabaseHelper(this);
        localStore = new DataSyncHelper(this);
        localStore.open();
        database = dbHelper.getReadableDatabase();
        loadProfileAndSaldo();
        idm = MerchantHelper.getMerchantData(RiwayatTransaksi.this,"idm");
        // A tapped row is identified by the text in its no_trans and status views, which the
        // adapter fills from TransactionItem.
        listMutasi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String noPelanggan = ((TextView) view.findViewById(R.id.no_pelanggan)).getText().toString();
                String namaProduct = ((TextView) view.findViewById(R.id.nama_product)).getText().toString();
                String noTrans = ((TextView) view.findViewById(R.id.no_trans)).getText().toString();
                String productId = ((TextView) view.findViewById(R.id.product_id)).getText().toString();
                String status = ((TextView) view.findViewById(R.id.status)).getText().toString();
                String statusCode = ((TextView) view.findViewById(R.id.status_code)).getText().toString();
                String tanggalWaktu = ((TextView) view.findViewById(R.id.tanggal_waktu)).getText().toString();
                // Only the transaction number and the displayed status are needed to fetch and
                // route the detail.
                openTransactionDetail(noTrans,status);
            }
        });

        // Tapping the date field clears the current list before the picker opens, so shown rows
        // never belong to a different day than the field.
        etDateRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                showDatePicker();
            }
        });

        // MULTIPLY tints the button's background drawable with the given colour.
        btnSubmit.getBackground().setColorFilter(0xFFDB09AA, android.graphics.PorterDuff.Mode.MULTIPLY);
        // Sets the old or new mode from the radio buttons, then loads the list. If neither button
        // is checked, it only asks the user to choose.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbLama.isChecked()) {
                    baseUrl = MerchantHelper.replaceBaseUrl(RiwayatTransaksi.this, MerchantHelper.mutationRangeOldUrl);
                    mutasiType = "old";
                } else if (rbBaru.isChecked()) {
                    baseUrl = MerchantHelper.replaceBaseUrl(RiwayatTransaksi.this, MerchantHelper.mutationRangeUrl);
                    mutasiType = "new";
                } else {
                    Toast.makeText(RiwayatTransaksi.this, "Silakan pilih mutasi lama atau baru", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("RButton", "onClick " + mutasiType);
                loadMutasi();
            }
        });
        // Old local rows are deleted before the default date is set. The list is not loaded until
        // the user presses submit.
        deleteOldRecords();
        initDefaultDateRange();
    }

    /**
     * Routes drawer selections. Some targets finish this activity, while others keep it on the
     * back stack. The top-up and transfer items are gated on the account upgrade status stored in
     * the home_internal JSON file.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Set when an upgrade-status dialog is shown, so the activity is not finished while that
        // dialog is still on screen.
        boolean dialogShown = false;
        // Handle navigation view item clicks here.
        final int id = item.getItemId();
        Intent intent;
        JSONObject fulldata = new JSONObject();
        String jsonData = "home_internal";
        // Loads the menu data from the home_internal JSON file. The upgrade checks below need it.
        try {
            //loading global menu json
            fulldata = JsonFileUtil.readJsonFile(RiwayatTransaksi.this, jsonData);
        } catch (final Exception er) {
            // If the file cannot be read, an alert is shown but handling continues with an empty
            // object. The upgrade lookups then throw, and their catch blocks apply.
            AlertDialog alertDialog = new AlertDialog.Builder(RiwayatTransaksi.this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

        // Home, profile, notifications, settings, transactions and agent map finish this screen
        // after starting theirs. Other items leave it open underneath.
        if (id == R.id.nav_home) {
            intent = new Intent(RiwayatTransaksi.this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_profile) {
            intent = new Intent(RiwayatTransaksi.this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_notif) {
            intent = new Intent(RiwayatTransaksi.this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_doc) {
            intent = new Intent(RiwayatTransaksi.this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_ksp) {
            intent = new Intent(RiwayatTransaksi.this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(RiwayatTransaksi.this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // Reads status_upgrade from the first CUSTOMER entry. "approved" opens top-up;
                // "proses" and "reject" show dialogs; any other value opens top-up anyway.
                JSONArray statusUpgArray = JsonFileUtil.findDetailArray(RiwayatTransaksi.this, fulldata, "CUSTOMER");
                if (statusUpgArray.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(RiwayatTransaksi.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);

                } else {
                    // For "proses", the dialog uses the stored pesan_upgrade text, falling back to
                    // a built-in message when that text is missing.
                    if (statusUpgArray.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(RiwayatTransaksi.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTransaksi.this, fulldata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception pm) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        dialogShown = true;
                    } else if (statusUpgArray.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        // For "reject", the dialog offers to open UserAccountUpdate so the upgrade
                        // can be submitted again.
                        AlertDialog alertDialog = new AlertDialog.Builder(RiwayatTransaksi.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTransaksi.this, fulldata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception pm) {
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // These extras start the upgrade form as a new request.
                                        Intent intent = new Intent(RiwayatTransaksi.this, UserAccountUpdate.class);
                                        intent.putExtra("tipe", "0");
                                        intent.putExtra("title", "Pengajuan Upgrade");
                                        intent.putExtra("description", "-");
                                        intent.putExtra("req_data", "0");
                                        startActivity(intent);
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        intent = new Intent(RiwayatTransaksi.this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                    }
                }
            } catch (Exception zz) {
                // Any failure reading the upgrade status lets the user into top-up, the same as an
                // approved status.
                intent = new Intent(RiwayatTransaksi.this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
            // The activity finishes only when no dialog is showing. Finishing would otherwise
            // remove the window that the dialog is attached to.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                // The transfer item uses the same upgrade gate and the same dialogs as top-up, and
                // opens TransferMenu instead.
                JSONArray statusUpgArray = JsonFileUtil.findDetailArray(RiwayatTransaksi.this, fulldata, "CUSTOMER");
                if (statusUpgArray.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(RiwayatTransaksi.this, TransferMenu.class);
                    startActivity(intent);

                } else {
                    if (statusUpgArray.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(RiwayatTransaksi.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTransaksi.this, fulldata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception pm) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        dialogShown = true;
                    } else if (statusUpgArray.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(RiwayatTransaksi.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTransaksi.this, fulldata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception pm) {
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(RiwayatTransaksi.this, UserAccountUpdate.class);
                                        intent.putExtra("tipe", "0");
                                        intent.putExtra("title", "Pengajuan Upgrade");
                                        intent.putExtra("description", "-");
                                        intent.putExtra("req_data", "0");
                                        startActivity(intent);
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        intent = new Intent(RiwayatTransaksi.this, TransferMenu.class);
                        startActivity(intent);
                    }
                }
            } catch (Exception zz) {
                intent = new Intent(RiwayatTransaksi.this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(RiwayatTransaksi.this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            // The history item points to this screen itself, so it only closes the drawer.
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_mutasi_point) {
            intent = new Intent(RiwayatTransaksi.this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            intent = new Intent(RiwayatTransaksi.this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_pricelist) {
            intent = new Intent(RiwayatTransaksi.this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_deptrans) {
        } else if (id == R.id.nav_solrilin_transaksi) {
            // PurchaseActivity is shared by four drawer items. The purchase_view extra selects
            // which view it shows.
            intent = new Intent(RiwayatTransaksi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            intent = new Intent(RiwayatTransaksi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(RiwayatTransaksi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            intent = new Intent(RiwayatTransaksi.this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(RiwayatTransaksi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            intent = new Intent(RiwayatTransaksi.this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_agent) {
            intent = new Intent(RiwayatTransaksi.this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_faq) {
            intent = new Intent(RiwayatTransaksi.this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.logout) {

            // Logout asks for confirmation first. Only "Ya" clears the session, through
            // redirectToLogin("logout").
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);

            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    redirectToLogin("logout");
                }
            });
            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
            drawerLayout.closeDrawer(Gravity.START);
        }
        // Closes the drawer once more for every item, including the items that do nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true marks the item as handled, so the drawer shows it as selected.
        return true;
    }
    // Method to manually check/uncheck a checkbox
    public void onCheckboxClicked(View view) {
        // Keeps the two radio buttons mutually exclusive by unchecking the other one. It also sets
        // the matching URL and mode, the same way the submit handler does.
        int viewId = view.getId();
        if (viewId == R.id.cbBaru) {
            rbLama.setChecked(false);
            baseUrl = MerchantHelper.replaceBaseUrl(RiwayatTransaksi.this, MerchantHelper.mutationRangeUrl);
            mutasiType = "new";
            Log.d("RButton", "onCheck " + mutasiType);
        } else if (viewId == R.id.cbLama) {
            rbBaru.setChecked(false);
            baseUrl = MerchantHelper.replaceBaseUrl(RiwayatTransaksi.this, MerchantHelper.mutationRangeOldUrl);
            mutasiType = "old";
            Log.d("RButton", "onCheck " + mutasiType);
        }

    }

    /**
     * Releases both database helpers before the superclass teardown. The database field, taken
     * from dbHelper, is closed through dbHelper.close().
     */
    @Override
    protected void onDestroy() {
        localStore.close();
        dbHelper.close();
        super.onDestroy();
    }

}
