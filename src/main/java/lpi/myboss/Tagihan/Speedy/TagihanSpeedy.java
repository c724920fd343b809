/*
 * Screen where a merchant enters a customer number, runs a bill inquiry against a remote XML
 * service, checks the returned bill, and then prints it, shares it or hands it to a confirmation
 * screen for payment. On create it wires a navigation drawer, opens the local SQLite helpers, and
 * loads the product label, logo, user profile and balance from local tables; the profile reloads
 * on every resume. The check button starts BillInquiryTask, which posts an XML request on a worker
 * thread and parses the reply into activity fields. Back on the UI thread it formats the amounts
 * and billing period and reveals the result panel and buy button. Print, share and buy read those
 * same fields, so they only work after a successful inquiry, and editing the number hides the
 * shown result.
 */
package lpi.myboss.Tagihan.Speedy;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.solrilin.api.CircleTransform;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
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

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

/**
 * Drawer item taps arrive in onNavigationItemSelected through the listener interface. Most fields
 * are mutable screen state: the inquiry task fills them, and the print, share and confirmation
 * paths read them later.
 */
public class TagihanSpeedy extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    private DataSyncHelper apiHelper;
    Dialog loadingDialog;
    String[] menuTitles = { "Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami" };
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    ImageView profileImage;
    ImageView productImage;
    TextView userNameView;
    TextView phoneView;
    /**
     * Static so setSaldo can write balance text from outside an instance. It holds the view of
     * whichever instance ran onCreate last, and onDestroy clears it only while it still points at
     * this instance's view.
     */
    static TextView saldoView;
    /**
     * Cursor fields are only temporaries. Each loader assigns one, reads the first row and closes
     * it before returning, so none stays open between calls.
     */
    Cursor saldoCursor;
    Cursor tagihanCursor;
    Cursor tagihanInfoCursor;
    Cursor logoCursor;
    Cursor photoCursor;
    Cursor productCursor;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    MerchantHelper sessionHelper;
    /**
     * Filled by loadProfile and loadTagihanInfo from local tables. saldo survives between
     * loadProfile calls, so once a balance row has been read it is not reset to null. storeName,
     * storeAddress and userPin are later forwarded to the confirmation and print screens.
     */
    String saldo, userName, storeName, storeAddress, userPhone, contactPhone, tagihanName, tagihanInfo, userPin, infoLpi;
    String nominalText, adminFeeText, totalText;
    String balanceText;
    EditText mobileInput;
    Button checkButton;
    ImageView contactPickButton;
    Button buyButton;
    Button printButton;
    Button shareButton;
    /**
     * onActivityResult checks this code. It handles no other request code, so results for the
     * confirmation (190) and print (100) launches arrive there and are ignored.
     */
    final int CONTACT_PICK_REQUEST = 1;
    TextView priceView;
    TextView tagihanNameView, tagihanInfoView;
    TextView totalLabelView;
    /**
     * Set in onPostExecute as the int sum nominalValue + adminFeeValue widened to double. For
     * example 150000 + 2500 gives 152500.0, which is then formatted into totalText.
     */
    double totalPayment;
    int nominalValue;
    int adminFeeValue;
    /**
     * Inquiry reply fields. doInBackground writes them on the worker thread, and onPostExecute,
     * goToConfirmation, openPrintActivity and the share button read them on the UI thread. They
     * keep the last parsed values until a later reply overwrites them.
     */
    String traceCode, transactionTime, inquiryCode, inquiryExpired;
    String nominal, adminFee, adminFeeOriginal, accountName, billingPeriod, reference1, reference2, reference3, productCode;
    String accountNumber1, accountNumber2, accountNumber3, contactNumber, billingPeriodText;
    /**
     * onPostExecute treats only "000" as success. It is reset to "" before each request and again
     * whenever XML parsing fails, so a failed parse always takes the failure branch.
     */
    String transactionStatus;
    /**
     * Raw reply text with its line breaks dropped by the reader loop. An empty string after the
     * task means no reply was read, and onPostExecute reports that as a timeout.
     */
    String responseBody;
    TextView customerIdView, customerNameView, customerPeriodView, customerAmountView, customerAdminView;
    RelativeLayout customerLayout;
    String customerNumber, productName;
    String cleanedPhone;
    String shareText;
    /**
     * Resolved once, when the instance is constructed, by applying replaceBaseUrl to
     * MerchantHelper's check-URL constant. Whether it contains "https" decides which connection
     * branch the inquiry uses.
     */
    final String apiUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityBillCheckUrl);
    int timeoutMs = 60000;

    /**
     * Loads the profile picture and balance from tabel_setting, reads the name, phone, PIN and
     * store fields through MerchantHelper, and writes them into the header views. onCreate calls
     * it and every onResume calls it again, so the balance refreshes after returning from other
     * screens.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            // The photo is stored as a blob in column index 7 of the 'foto_profil' row. getCount
            // is checked after moveToFirst, so an empty result skips to the default image instead
            // of reading a missing row.
            photoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            photoCursor.moveToFirst();
            if (photoCursor.getCount() > 0) {
                if (!photoCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] gambar_1 = photoCursor.getBlob(7);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(gambar_1, 0, gambar_1.length);
                    profileImage.setImageBitmap(circleCrop(bitmap));

                    try {
                        // After the local photo is shown, a remote photo URL from merchant data
                        // may replace it. Picasso loads asynchronously, shows the placeholder
                        // until the download finishes and then overwrites the local bitmap. Any
                        // exception here is only logged, and the local photo stays.
                        String fotoProfil = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO "+fotoProfil);
                        // Only URLs containing one of these two substrings are loaded. Any other
                        // value is logged and the local photo is kept.
                        if (fotoProfil.contains("tokopintar") || fotoProfil.contains("bersama")) {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this, fotoProfil)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fotoProfil);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID", "c_foto isNull");
                    // The bundled default image is used both when the photo column is null and
                    // when there is no setting row. Like the stored photo, it goes through
                    // circleCrop.
                    Bitmap gambar_1 = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(circleCrop(gambar_1));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap gambar_1 = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(circleCrop(gambar_1));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // Closing happens outside the try, so the cursor is released even when decoding or the
        // remote-photo step throws.
        if (photoCursor != null) photoCursor.close();
        try {
            // The balance is text in column index 1 of the 'saldo' row. When no row exists, saldo
            // keeps whatever an earlier call stored.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                saldo = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();
        // These five values come from MerchantHelper's database accessor rather than a direct
        // query. The name and phone appear in the header, and the PIN and store fields are
        // forwarded when the confirmation or print screen opens.
        userName = MerchantHelper.getDatabaseString(this,"nama");
        userPhone = MerchantHelper.getDatabaseString(this,"hp");
        userPin = MerchantHelper.getDatabaseString(this,"pin");
        storeName = MerchantHelper.getDatabaseString(this,"nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this,"alamat_toko");
        userNameView.setText(userName);
        phoneView.setText(userPhone);
        // With no balance read yet, the method returns and the balance view keeps its current
        // text. Otherwise the value is grouped with US separators: "1250000" shows as "Rp.
        // 1,250,000", and "1250000.5" shows as "Rp. 1,250,000.5" because the default instance
        // keeps up to three fraction digits.
        if (saldo == null) return;
        double s = Double.parseDouble(saldo);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String loadsaldo = "Rp. " + formatter.format(s);
        saldoView.setText(loadsaldo);
    }
    /**
     * Static entry point for pushing balance text into the live screen. It does nothing when no
     * instance view is registered, and it shows the text exactly as given, without the "Rp."
     * formatting loadProfile applies.
     */
    public static void setSaldo(String fetchResp){
        if (saldoView == null) return;
        saldoView.setText(fetchResp);
        String grr ="test"+ fetchResp;
        Log.d("TAGSALDO", grr);
    }

    /**
     * Builds a human-readable bill summary and starts TPConfirm with request code 190, passing
     * both the raw reply values and their formatted forms. It depends on a prior successful
     * inquiry; the buy button guards this by checking that priceView is non-empty.
     */
    private void goToConfirmation() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        try {
            date = formatter.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat outFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        // If transactionTime is null or does not match the pattern, the date line of the summary
        // is left empty rather than aborting.
        String datetime = date != null ? outFormat.format(date) : "";

        // Multi-line summary shown on the confirmation screen. Amounts use the formatted texts, so
        // a 150000 bill reads "Tagihan : Rp. 150,000", and the period uses billingPeriodText, e.g.
        // "Jan-24;Feb-24" for two months.
        String inquiryData = "TAGIHAN TELKOM SPEEDY\n"+datetime+"\nID PEL : "+ accountNumber1+"\nNama : "+accountName+"\n" +
                "Periode : "+ billingPeriodText +"\nTagihan : Rp. "+ nominalText+"\nAdmin Bank : Rp. "+adminFeeText+"\n" +
                "Total Bayar : Rp. "+totalText;

        // The receiving screen looks extras up by these exact key strings, so renaming a key here
        // needs the matching change there. The raw values (nominal, adminfee, ref1…) serve the
        // transaction itself, and the inquiry_* ones serve display.
        Intent intent = new Intent(this, TPConfirm.class);
        intent.putExtra("info_transaksi","Tagihan");
        intent.putExtra("detail_transaksi", "tagihan_speedy");
        intent.putExtra("print_choice", "yes");
        intent.putExtra("saldo_choice", "yes");
        intent.putExtra("tipe_menu", "tagihan");
        intent.putExtra("data_headaer", "TAGIHAN TELKOM SPEEDY");
        intent.putExtra("tipeProduct", "tagihan");
        intent.putExtra("data_detil", inquiryData);
        intent.putExtra("tracecode", traceCode);
        intent.putExtra("transactiontime", transactionTime);
        intent.putExtra("inquirycode", inquiryCode);
        intent.putExtra("inquiryexpired", inquiryExpired);
        intent.putExtra("nominal", nominal);
        intent.putExtra("adminfee",adminFee);
        intent.putExtra("adminfeeori", adminFeeOriginal);
        intent.putExtra("accname", accountName);
        intent.putExtra("billingperiod", billingPeriod);
        intent.putExtra("ref1", reference1);
        intent.putExtra("ref2", reference2);
        intent.putExtra("ref3", reference3);
        intent.putExtra("productcode", productCode);
        intent.putExtra("accnumber1", accountNumber1);
        intent.putExtra("accnumber2", accountNumber2);
        intent.putExtra("accnumber3", accountNumber3);
        intent.putExtra("contactnumber", contactNumber);
        intent.putExtra("inquiry_tanggal_tagihan", billingPeriodText);
        intent.putExtra("inquiry_nama_toko", storeName);
        intent.putExtra("inquiry_alamat_toko", storeAddress);
        // The stored PIN travels to the confirmation screen inside the intent, along with the
        // store name and address for the receipt.
        intent.putExtra("pin", userPin);
        intent.putExtra("inquiry_nominal", nominalText);
        intent.putExtra("inquiry_adminfee", adminFeeText);
        intent.putExtra("inquiry_total_bayar", totalText);
        intent.putExtra("provider_name", productName);
        startActivityForResult(intent, 190);
    }

    /**
     * Returns the text of an element's first child only when that child is character data (text,
     * CDATA or comment). For <nominal>150000</nominal> it returns "150000". An empty element, or
     * one whose first child is another element, yields "". A null element throws, which the
     * inquiry parser catches.
     */
    public static String getElementText(Element element) {
        Node child = element.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    // Crops the bitmap into a circle
    private Bitmap circleCrop(Bitmap bitmap) {
        // Creates a blank ARGB bitmap of the same size, fills an opaque oval inscribed in its
        // bounds, then draws the source through SRC_IN so only pixels under the oval survive. A
        // square input gives a circle, and a non-square one gives an ellipse.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters. SRC_IN keeps the source bitmap's colours wherever
        // the oval left opaque pixels.
        int color = 0xffff0000;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so the corners outside the oval end up
        // transparent after the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled, so the caller must not use it afterwards. Each call site
        // passes a freshly decoded bitmap that it does not keep.
        bitmap.recycle();

        return output;
    }

    /**
     * Reads the product row with kode '5' from tabel_tagihan three times, taking the name from
     * column 1, the description from column 2 and the logo blob from column 3. A missing row
     * therefore shows the "Tidak Terdaftar" toast three times, and the label views get null text.
     */
    private void loadTagihanInfo() {
        tagihanCursor = database.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='5'", null);
        if (tagihanCursor.getCount() > 0) {
            tagihanCursor.moveToPosition(0);
            tagihanName = tagihanCursor.getString(1);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        tagihanCursor.close();
        tagihanInfoCursor = database.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='5'", null);
        if (tagihanInfoCursor.getCount() > 0) {
            tagihanInfoCursor.moveToPosition(0);
            tagihanInfo = tagihanInfoCursor.getString(2);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        tagihanInfoCursor.close();
        logoCursor = database.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='5'", null);
        if (logoCursor.getCount() > 0) {
            logoCursor.moveToPosition(0);
            // The logo blob is decoded straight into the product image view, without the circular
            // crop used for the profile picture.
            byte[] gambar_1 = logoCursor.getBlob(3);
            Bitmap bitmap = BitmapFactory.decodeByteArray(gambar_1, 0, gambar_1.length);
            productImage.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        logoCursor.close();
        // The text views are filled only after all three reads, so they show whatever the queries
        // left in the fields.
        tagihanNameView.setText(tagihanName);
        tagihanInfoView.setText(tagihanInfo);
    }

    /**
     * Looks up the display name for the fixed product code in tabel_tagihan_product (column 1). It
     * is forwarded to the confirmation screen as provider_name, and stays null if the row is
     * missing, with a toast shown.
     */
    private void loadProductName() {
        productCursor = database.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product ='TLKMSPEEDY'", null);
        if (productCursor.getCount() > 0) {
            productCursor.moveToPosition(0);
            productName = productCursor.getString(1);
            Log.d("PName", productName);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        productCursor.close();
    }

    /**
     * Opens the print screen with request code 100, passing the store details, the raw transaction
     * time and expiry, and the formatted amounts. The key strings, including the listrik_pasca_
     * ones, must match what printTagihanSpeedy reads. The print button calls this only after
     * priceView shows a total, so nominalText is set by then.
     */
    private void openPrintActivity() {
        Intent intentPrint = new Intent(this, printTagihanSpeedy.class);
        intentPrint.putExtra("nama_toko", storeName);
        intentPrint.putExtra("alamat_toko", storeAddress);
        intentPrint.putExtra("inquiry_transactiontime", transactionTime);
        intentPrint.putExtra("inquiry_expired", inquiryExpired);
        intentPrint.putExtra("listrik_pasca_nominal", nominalText);
        intentPrint.putExtra("listrik_pasca_adminfee", adminFeeText);
        intentPrint.putExtra("new_total_bayar", totalText);
        intentPrint.putExtra("listrik_pasca_accname", accountName);
        intentPrint.putExtra("listrik_pasca_billingperiod", billingPeriodText);
        intentPrint.putExtra("listrik_pasca_accnumber1", accountNumber1);
        startActivityForResult(intentPrint, 100);
        Log.d("Tagihanairsatu",nominalText);
    }

    /**
     * Routes drawer taps. It first reads the stored home_internal JSON, which only the top-up and
     * transfer items use to check the account's upgrade status. Items that leave for a main
     * section finish this activity so back does not return here, while auxiliary screens are
     * stacked on top of it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean dialogShown = false;
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        // Starts as an empty object so the later lookups still have an object when reading the
        // file fails. In that case the error dialog is shown and routing continues.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        // finish() follows the home, profile, notification, settings, transaction, mutation and
        // agent items. The document, agreement, point, recap, price list, purchase, order, check
        // and support items keep this screen alive beneath the new one.
        Intent intent;
        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_profile) {
            intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_notif) {
            intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_doc) {
            intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_ksp) {
            intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_favorite) {
            // no action
        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_topup) {
            // Top-up gating on status_upgrade of the first CUSTOMER entry: "approved" opens
            // top-up, "proses" shows an info dialog, "reject" offers to start an upgrade, and any
            // other value opens top-up. Any exception while reading the status also falls through
            // to opening top-up. Dialog text comes from pesan_upgrade, with a built-in fallback
            // message.
            try {
            if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved") ) {
                intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            } else {
                if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses") ) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    alertDialog.show();
                    dialogShown = true;
                } else {
                    if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject") ) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");

                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Opens the upgrade request screen with fixed extras. This
                                // activity is not finished, so cancelling there returns here.
                                Intent intent = new Intent(TagihanSpeedy.this, UserAccountUpdate.class);
                                intent.putExtra("tipe", "0");
                                intent.putExtra("title", "Pengajuan Upgrade");
                                intent.putExtra("description", "-");
                                intent.putExtra("req_data", "0");
                                startActivity(intent);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        intent = new Intent(this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                    }
                }
            }
            } catch (Exception e) {
                intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }

            drawerLayout.closeDrawer(Gravity.START);
            // Finishes only when no dialog was shown, because a finished activity would take its
            // dialog with it and the dialog's buttons could no longer act.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                // Transfer uses the same status rules as top-up: approved, unknown status or a
                // read failure opens TransferMenu, while "proses" and "reject" show the matching
                // dialogs and keep this screen.
                if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                } else {
                    if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(TagihanSpeedy.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.show();
                            dialogShown = true;
                        } else {
                            intent = new Intent(this, TransferMenu.class);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            startActivity(new Intent(this, RiwayatTPMutasi.class));
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            intent = new Intent(this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (id == R.id.nav_mutasi_rekap) {
            intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_pricelist) {
            intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_deptrans) {
            // no action
        } else if (id == R.id.nav_solrilin_transaksi) {
            // All four purchase items open PurchaseActivity and pick the sub-view through
            // purchase_view. closeDrawers closes every drawer rather than only the start one.
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            startActivity(new Intent(this, DaftarOrder.class));
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_faq) {
            intent = new Intent(this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.logout) {
            // Logout asks first. Only "Ya" ends the session, and "Tidak" or tapping outside (the
            // dialog is cancelable) leaves the user logged in.
            AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
            logoutBuilder.setCancelable(true);
            logoutBuilder.setMessage("Apakah anda yakin logout dari aplikasi?");

            logoutBuilder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleSessionEnd("logout");
                }
            });

            logoutBuilder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog logoutAlert = logoutBuilder.create();
            logoutAlert.show();
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Runs for every item, including the two with no action, so the drawer always closes.
        // Returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Resets the session value under "msst" through MerchantHelper, then always opens the login
     * screen and finishes. A toast appears only for mode "session", while "logout" and any other
     * mode end silently.
     */
    private void handleSessionEnd(String mode) {
        String resetSes = MerchantHelper.resetSessionData(this,"msst","null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs "+resetSes);
        if (!mode.equals("logout")) {
            if (mode.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Has the public void(View) shape used by layout click handlers, and acts only when the
     * clicked view is btn_home, returning to the main screen and finishing this one.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }
    /**
     * Builds the screen in a fixed order: drawer and action bar, then the database and API
     * helpers, then view lookups and listeners, and finally the loaders that need both the
     * database and the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises analytics for this context. The returned instance is not kept.
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_listrik_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        // Replaces the default title with a custom action bar layout. Hiding the title first keeps
        // it from showing alongside the custom view.
        View customNav = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        ab.setCustomView(customNav);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        // The helpers must exist before any loader runs, since every loader queries the readable
        // database opened here. apiHelper is opened here and closed in onDestroy.
        sessionHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        apiHelper = new DataSyncHelper(this);
        apiHelper.open();
        database = dbHelper.getReadableDatabase();

        // Views are looked up before the loaders run, because those loaders write text and images
        // into them directly.
        userNameView = (TextView) findViewById(R.id.textView2);
        phoneView = (TextView) findViewById(R.id.textView3);
        saldoView = (TextView) findViewById(R.id.textView4);
        mobileInput = (EditText) findViewById(R.id.editText3);
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        productImage = (ImageView) findViewById(R.id.imV);
        tagihanNameView = (TextView) findViewById(R.id.tv_tagihan);
        tagihanInfoView = (TextView) findViewById(R.id.tv_info);
        totalLabelView = (TextView) findViewById(R.id.textView9);
        priceView = (TextView) findViewById(R.id.hrg_d);
        printButton = (Button) findViewById(R.id.btnPrintTagihan);
        shareButton = (Button) findViewById(R.id.btnShareTagihan);
        checkButton = (Button) findViewById(R.id.imageView5);
        buyButton = (Button)findViewById(R.id.btnBeli);
        contactPickButton = (ImageView) findViewById(R.id.imageView6);
        customerIdView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        customerPeriodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        customerAmountView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        customerAdminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        customerLayout = (RelativeLayout) findViewById(R.id.pelanggan);

        // The result panel stays hidden until an inquiry succeeds, and the text watcher hides it
        // again whenever the number is edited.
        customerLayout.setVisibility(View.GONE);

        contactPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared before picking because onActivityResult appends the chosen
                // number instead of replacing the text.
                mobileInput.setText(null);
                Intent contactPicker = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPicker, CONTACT_PICK_REQUEST);
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the result panel and blanks the shown values. Emptying priceView
                // makes the print and buy buttons refuse to act, while the parsed inquiry fields
                // stay in memory until the next reply.
                customerLayout.setVisibility(View.GONE);
                customerIdView.setText("");
                customerNameView.setText("");
                customerPeriodView.setText("");
                customerAmountView.setText("");
                customerAdminView.setText("");
                priceView.setText("");
                totalLabelView.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Removes dashes and spaces in either order. "0812-3456 789" contains "-", so it
                // first becomes "08123456 789", then the space is removed, giving "08123456789".
                customerNumber = mobileInput.getText().toString();
                // Strip dashes and spaces from the customer number
                if (customerNumber.contains("-")) {
                    customerNumber = customerNumber.replaceAll("-", "");
                    if (customerNumber.contains(" ")) {
                        customerNumber = customerNumber.replaceAll(" ", "");
                    }
                } else if (customerNumber.contains(" ")) {
                    customerNumber = customerNumber.replaceAll(" ", "");
                    if (customerNumber.contains("-")) {
                        customerNumber = customerNumber.replaceAll("-", "");
                    }
                }
                Log.d("BLNNO", customerNumber);
                // Only an empty result is rejected, and no other format check happens before the
                // request.
                if (customerNumber.length() > 0) {
                    // A new task runs on each press. Its loading dialog cannot be dismissed by the
                    // user, which keeps a second press from happening while a request is running.
                    new BillInquiryTask().execute();
                } else {
                    Toast.makeText(TagihanSpeedy.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                }

            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty priceView is the marker of a successful inquiry, since only the
                // success branch of onPostExecute fills it.
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanSpeedy.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrintActivity();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share needs a parseable transactionTime. Before any inquiry it is null, the
                // parse throws and is caught, and date stays null, so the toast asks the user to
                // run the inquiry first.
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmSS");
                Date date = null;
                try {
                    date = formatter.parse(transactionTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    Toast.makeText(TagihanSpeedy.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                SimpleDateFormat outFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                String datetime = outFormat.format(date);
                // Same layout as the confirmation summary, but headed with the store name and an
                // inquiry title. It is handed to MerchantHelper.shareText.
                shareText = "Elektronik Struk "+storeName+"\nINQUIRY TELKOM SPEEDY\n"+datetime+"\nID PEL : "+ accountNumber1+"\nNama : "+accountName+"\n" +
                        "Periode : "+ billingPeriodText +"\nTagihan : Rp. "+ nominalText+"\nAdmin Bank : Rp. "+adminFeeText+"\n" +
                        "Total Bayar : Rp. "+totalText;
                sessionHelper.shareText(shareText);
            }
        });

        // Hidden until the success branch of onPostExecute makes it visible.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanSpeedy.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the input fires the text watcher, which blanks the displayed
                    // result. goToConfirmation reads the stored fields rather than the views, so
                    // it still gets the full bill.
                    mobileInput.setText("");
                    goToConfirmation();
                }
                Log.d("SALDOTAGIHAN", balanceText +"--"+ totalPayment);
            }
        });

        // onResume runs loadProfile again right after onCreate, so the profile loads twice when
        // the screen first opens.
        loadTagihanInfo();
        loadProfile();
        loadProductName();
    }

    /**
     * Reloads the profile on every return to the screen so the balance reflects changes made in
     * other activities.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Handles only a successful contact pick. It reads the first phone number of the chosen
     * contact, normalises it and appends it to the emptied input, showing a toast when the contact
     * has no phone or no row.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        String sErr = "";
        if (resultCode == RESULT_OK && reqCode == CONTACT_PICK_REQUEST) {
            Uri contactData = data.getData();
            Cursor c = getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
            // On a fresh cursor, moveToNext moves to the first row, so false here means the picked
            // contact returned no row.
            if (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                // check whether the contact has a phone number
                String has_phone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as a string, and "1" means at least one number is
                // stored.
                if (has_phone.equalsIgnoreCase("1")) {
                    // Queries phone rows by contact id, and only the first number found is used.
                    Cursor phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                    if (phones.moveToNext()) {
                        // "data1" is the column holding the phone number in the phone data rows.
                        contactPhone = phones.getString(phones.getColumnIndex("data1"));
                        Log.d("PhoneNo", "get "+contactPhone);
                        // "+62 812-3456-789" becomes "0 812-3456-789" after the prefix swap, then
                        // "0 8123456789" with the dashes removed, then "08123456789" with the
                        // space removed. Numbers without the prefix lose only their dashes, and
                        // any spaces left over are removed by the check button before the request.
                        if (contactPhone.contains("+62")) {
                            String phone = contactPhone.replace("+62", "0");
                            Log.d("PhoneNo", "replace(+62=0) "+phone);
                            if (!phone.contains("-")) {
                                Log.d("PhoneNo", "not contain - "+phone);
                                mobileInput.append(phone);
                            } else {
                                cleanedPhone = phone.replace("-", "");
                                Log.d("PhoneNo", "replace(-=) "+cleanedPhone );
                                if (cleanedPhone.contains(" ")) {
                                    phone = cleanedPhone.replace(" ", "");
                                    Log.d("PhoneNo", "replace( =) "+phone );
                                    mobileInput.append(phone);
                                } else {
                                    Log.d("PhoneNo", "not contain space "+ cleanedPhone );
                                    mobileInput.append(cleanedPhone);
                                }
                            }
                        } else if (contactPhone.contains("-")) {
                            String phone = contactPhone.replace("-", "");
                            Log.d("PhoneNo", "replace(-=) "+phone );
                            mobileInput.append(phone);
                        } else {
                            Log.d("PhoneNo", "not contain - "+contactPhone);
                            mobileInput.append(contactPhone);
                        }
                    }
                    // The phones cursor is closed here and the contact cursor after the branch, so
                    // both are released on every path that opened them.
                    phones.close();
                }
                else {
                    sErr = "NO Phone Number";
                    Toast.makeText(this, sErr, Toast.LENGTH_SHORT).show();
                }
            } else {
                sErr = "NO data!";
                Toast.makeText(this, sErr, Toast.LENGTH_SHORT).show();
            }
            c.close();
        }
    }

    /**
     * Back closes the open drawer first, and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Returns true without inflating a menu, so this activity adds no options items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The action_settings item opens the navigation drawer instead of a settings screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one bill inquiry. onPreExecute shows a blocking loading dialog, doInBackground posts
     * the XML request and parses the reply into activity fields, and onPostExecute formats and
     * displays the result. The String result is unused, since all data passes through fields.
     */
    private class BillInquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Both are reset before each request so an earlier reply cannot be mistaken for this
            // one. If they are still empty afterwards, onPostExecute reports a timeout or failure.
            responseBody = "";
            transactionStatus = "";
            String userId = MerchantHelper.getMerchantData(TagihanSpeedy.this, "idm");
            String userPin = MerchantHelper.getMerchantData(TagihanSpeedy.this, "pn");
            // Sent as the key request header. The "idm" and "pn" values are used twice in the
            // body, once through the value array and once as userid and userpin.
            String apiId = MerchantHelper.getMerchantData(TagihanSpeedy.this, "tn");

            try {
                String finalUrl = apiUrl;
                // Positions map to the XML tags in order: index 0 custno, 1 custnohp, 2 custimei,
                // 3 guid, 4 custpin.
                String[] value = {
                        MerchantHelper.getMerchantData(TagihanSpeedy.this, "idm"),
                        MerchantHelper.getMerchantData(TagihanSpeedy.this, "nh"),
                        MerchantHelper.getMerchantData(TagihanSpeedy.this, "imei"),
                        MerchantHelper.getUniqueId(TagihanSpeedy.this, "-"),
                        MerchantHelper.getMerchantData(TagihanSpeedy.this, "pn")
                };

                // Fixed product code, reference and signature strings sent unchanged in every
                // request.
                String transaction = "TLKMSPEEDY";
                String ref = "921837236491823718237918237";
                String sign = "823745276345267345273645";

                String custId = customerNumber;
                // One transaction element: the transaction code selects the inquiry, accnumber1
                // carries the stripped customer number, and accnumber2, accnumber3 and
                // contactnumber are sent empty.
                String payload1 = "<transaction>" +
                        "<transactioncode>" +
                        "pasti-inquiry" +
                        "</transactioncode>" +
                        "<custno>" +
                        value[0] +
                        "</custno>" +
                        "<custnohp>" +
                        value[1] +
                        "</custnohp>" +
                        "<custimei>" +
                        value[2] +
                        "</custimei>" +
                        "<guid>" +
                        value[3] +
                        "</guid>" +
                        "<custpin>" +
                        value[4] +
                        "</custpin>" +
                        "<userid>" +
                        userId +
                        "</userid>" +
                        "<userpin>" +
                        userPin +
                        "</userpin>" +
                        "<signature>" +
                        sign +
                        "</signature>" +
                        "<referencecode>" +
                        ref +
                        "</referencecode>" +
                        "<productcode>" +
                        transaction +
                        "</productcode>" +
                        "<accnumber1>" +
                        custId +
                        "</accnumber1>" +
                        "<accnumber2>" +
                        "" +
                        "</accnumber2>" +
                        "<accnumber3>" +
                        "" +
                        "</accnumber3>" +
                        "<contactnumber>" +
                        "" +
                        "</contactnumber>" +
                        "<ref1>" +
                        "123456789" +
                        "</ref1>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();

                // Holds whichever connection the branch opened, so the finally block can
                // disconnect it on every path.
                HttpURLConnection activeConn = null;
                try {

                    URL url = new URL(finalUrl);
                    // Set timeout
                    int timeoutSec = Integer.parseInt("180");
                    // HttpsURLConnection is chosen when the URL contains "https". Both branches
                    // set the same headers and write and read the body the same way.
                    if (finalUrl.contains("https")) {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutSec * 1000);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(payload1.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", apiId);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        // The writer is closed before getInputStream is called, so the whole body
                        // is sent before the reply is read.
                        BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(payload1);
                        writer.flush();
                        writer.close();

                        // Read response from API
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line = null;
                        // readLine drops line breaks, so the reply is joined into one string. That
                        // is enough for the XML parse and the JSON error check below.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                    } else {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutSec * 1000);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(payload1.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", apiId);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(payload1);
                        writer.flush();
                        writer.close();

                        // Read response from API
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                    }

                    // Assigned only after the full reply is read. Any IOException, including the
                    // one getInputStream raises for an HTTP error status, leaves responseBody
                    // empty, and the user sees the timeout message.
                    responseBody = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parsing runs even when the reply is empty. The parse then throws, the catch
                // resets the status, and onPostExecute takes its timeout branch because
                // responseBody is empty.
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBody));
                    // Only transaction-status elements are read. If a reply holds several, the
                    // loop overwrites the fields each time, so the last element wins.
                    NodeList nodes = db.parse(is).getElementsByTagName("transaction-status");

                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);
                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        // Each lookup takes the first matching descendant. A missing tag yields
                        // null, getElementText throws, and the catch resets transactionStatus,
                        // while fields assigned earlier in the loop keep their new values.
                        Element line = (Element) tracecode.item(0);
                        traceCode = getElementText(line);
                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        Element line2 = (Element) transactionstatus.item(0);
                        transactionStatus = getElementText(line2);
                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        Element line3 = (Element) transactiontime.item(0);
                        transactionTime = getElementText(line3);
                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        Element line4 = (Element) inquirycode.item(0);
                        inquiryCode = getElementText(line4);
                        NodeList inquiryexpired = element.getElementsByTagName("inquiryexpired");
                        Element line5 = (Element) inquiryexpired.item(0);
                        inquiryExpired = getElementText(line5);
                        // The tag names passed to getElementsByTagName decide what is read, not
                        // the local variable names.
                        NodeList productcode = element.getElementsByTagName("nominal");
                        Element line7 = (Element) productcode.item(0);
                        nominal = getElementText(line7);
                        NodeList ref1 = element.getElementsByTagName("adminfee");
                        Element line8 = (Element) ref1.item(0);
                        adminFee = getElementText(line8);
                        // The adminfeejatis value is stored as adminFeeOriginal and forwarded to
                        // confirmation under "adminfeeori".
                        NodeList ref2 = element.getElementsByTagName("adminfeejatis");
                        Element line9 = (Element) ref2.item(0);
                        adminFeeOriginal = getElementText(line9);
                        NodeList csutname = element.getElementsByTagName("accname");
                        Element line10 = (Element) csutname.item(0);
                        accountName = getElementText(line10);
                        NodeList billingper = element.getElementsByTagName("billingperiod");
                        Element line11 = (Element) billingper.item(0);
                        billingPeriod = getElementText(line11);
                        NodeList r_ref1 = element.getElementsByTagName("ref1");
                        Element line12 = (Element) r_ref1.item(0);
                        reference1 = getElementText(line12);
                        NodeList reff2 = element.getElementsByTagName("ref2");
                        Element line13 = (Element) reff2.item(0);
                        reference2 = getElementText(line13);
                        NodeList reff3 = element.getElementsByTagName("ref3");
                        Element line14 = (Element) reff3.item(0);
                        reference3 = getElementText(line14);
                        NodeList productC = element.getElementsByTagName("productcode");
                        Element line15 = (Element) productC.item(0);
                        productCode = getElementText(line15);
                        NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                        Element line16 = (Element) accnumber1.item(0);
                        accountNumber1 = getElementText(line16);
                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        Element line17 = (Element) accnumber2.item(0);
                        accountNumber2 = getElementText(line17);
                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        Element line18 = (Element) accnumber3.item(0);
                        accountNumber3 = getElementText(line18);
                        NodeList contactnumb = element.getElementsByTagName("contactnumber");
                        Element line19 = (Element) contactnumb.item(0);
                        contactNumber = getElementText(line19);
                        // infolpi is optional and read only when present. When it is absent,
                        // infoLpi keeps any earlier value.
                        NodeList info_lpi = element.getElementsByTagName("infolpi");
                        if (info_lpi.getLength() > 0) {
                            Element infolpi_ = (Element) info_lpi.item(0);
                            infoLpi = getElementText(infolpi_);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the status forces onPostExecute into the failure branch even when
                    // some fields were parsed.
                    transactionStatus = "";
                }
            } catch (Exception e) {
            }

            // The outer catch silently ends the background step. onPostExecute then decides the
            // outcome from responseBody and transactionStatus.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater li = LayoutInflater.from(TagihanSpeedy.this);
            View promptsView = li.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanSpeedy.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(promptsView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(String result){
            // Checked in order: an empty reply means timeout, a reply holding the JSON error
            // marker goes to MerchantHelper's message dialogs, and anything else is judged by the
            // parsed transactionStatus.
            String s1 = responseBody;
            if (!s1.equals("") && s1 != null) {
                try {
                    // Errors come back as JSON rather than XML and are spotted by this exact
                    // substring. A "[" anywhere in the reply selects the array form of the error
                    // display.
                    if (s1.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih "+responseBody);
                        if (responseBody.contains("[")) {
                            sessionHelper.showJsonErrorArray("finishx", responseBody);
                        } else {
                            sessionHelper.showJsonMessage("finishx", responseBody);
                        }

                    } else {

                        if (transactionStatus.equals("000")) {
                            // The period text encodes one, two or three yyyyMM months. Length 6 is
                            // one month, 13 is two with one separator character between them, and
                            // 20 is three. Any other length is shown raw. With an English default
                            // locale, "202401" gives "Jan-24", and "202401,202402" gives
                            // "Jan-24;Feb-24" from characters 0–5 and 7–12.
                            if (billingPeriod.length() == 6) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM-yy");
                                Date date1 = null;
                                try {
                                    date1 = formatter.parse(billingPeriod);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // If the parse failed, date1 is null and format throws. The outer
                                // catch then shows "Proses Inquiry Gagal" and dismisses the
                                // dialog, so the result panel stays hidden.
                                billingPeriodText = monthFormat.format(date1);
                                String comboTgl = billingPeriod + "-" + billingPeriodText;
                                Log.d("TanggalBln", comboTgl);
                            } else if (billingPeriod.length() == 13) {
                                String s = billingPeriod;
                                String b1 = s.substring(0, 6);
                                String b2 = s.substring(7, 13);
                                Log.d("TanggalBlnBln", s+" - "+b1+"-"+b2);

                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM-yy");
                                Date date1 = null, date2 = null;
                                try {
                                    date1 = formatter.parse(b1);
                                    date2 = formatter.parse(b2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String tgl1 = monthFormat.format(date1);
                                String tgl2 = monthFormat.format(date2);

                                billingPeriodText = tgl1+";"+tgl2;

                                String comboTgl = billingPeriod + "-" + billingPeriodText;
                                Log.d("TanggalBln", comboTgl);

                            } else if (billingPeriod.length() == 20) {
                                String s = billingPeriod;
                                String b1 = s.substring(0, 6);
                                String b2 = s.substring(7, 13);
                                String b3 = s.substring(14, 20);
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM-yy");
                                Date date1 = null, date2 = null, date3 = null;
                                try {
                                    date1 = formatter.parse(b1);
                                    date2 = formatter.parse(b2);
                                    date3 = formatter.parse(b3);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String tgl1 = monthFormat.format(date1);
                                String tgl2 = monthFormat.format(date2);
                                String tgl3 = monthFormat.format(date3);

                                billingPeriodText = tgl1+";"+tgl2+";"+tgl3;

                                String comboTgl = billingPeriod + "-" + billingPeriodText;
                                Log.d("TanggalBln", comboTgl);
                            } else {
                                Log.d("IDINQUIRY", billingPeriod);
                                billingPeriodText = billingPeriod;
                            }
                            // The buy button becomes visible only on this success path, after the
                            // period text is built.
                            buyButton.setVisibility(View.VISIBLE);
                            // Set variable for payment
                            nominalValue = Integer.parseInt(nominal);
                            adminFeeValue = Integer.parseInt(adminFee);
                            totalPayment = nominalValue+adminFeeValue;
                            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            double nominal2 = Double.parseDouble(nominal);
                            double adminFee2 = Double.parseDouble(adminFee);
                            nominalText = formatter.format(nominal2);
                            adminFeeText = formatter.format(adminFee2);
                            totalText = formatter.format(totalPayment);
                            // Filling priceView here is what unlocks the print and buy buttons,
                            // since both check its text length.
                            customerLayout.setVisibility(View.VISIBLE);
                            customerIdView.setText(accountNumber1);
                            customerNameView.setText(accountName);
                            customerPeriodView.setText(billingPeriodText);
                            customerAmountView.setText("Rp. "+nominalText);
                            customerAdminView.setText("Rp. "+adminFeeText);
                            priceView.setText("Rp. "+totalText);
                            totalLabelView.setText("Total Tagihan");
                            loadingDialog.dismiss();
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            // The status code is shown in brackets. After a failed parse it is
                            // empty, so the toast reads "Proses Inquiry Gagal ()".
                            Toast.makeText(TagihanSpeedy.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }

                    }
                } catch (Exception e){
                    // Any exception while formatting or displaying produces the generic failure
                    // toast, and the loading dialog is still dismissed.
                    Log.e("TagIn", e.getMessage(),e);
                    Toast.makeText(TagihanSpeedy.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } else {
                // Reached when no reply text was read at all. The message asks the user to check
                // the connection and the mutation history.
                Toast.makeText(TagihanSpeedy.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }

        }
    }

    /**
     * Clears the static view only while it still refers to this instance's view, so a newer
     * instance's registration is left alone. Then it closes the API and database helpers before
     * the framework teardown.
     */
    @Override
    protected void onDestroy() {
        if (saldoView == findViewById(R.id.textView4)) saldoView = null;
        apiHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
