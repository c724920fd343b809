/*
 * Shows a bill-inquiry screen: the user types or picks a customer number, a background task posts
 * an XML inquiry and parses the XML reply, and the parsed bill is shown and can then be printed,
 * shared or passed to a confirmation screen. The inquiry task writes its results into instance
 * fields. The UI-thread callback and the later print, share and buy handlers read those fields, so
 * they depend on a prior successful inquiry. A header with profile picture, name and balance is
 * filled from the local SQLite database on create and on every resume. A navigation drawer routes
 * to other screens and gates top-up and transfer on a stored upgrade status.
 */
package lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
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

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Registered as its own navigation listener in onCreate, so onNavigationItemSelected receives
 * every drawer tap.
 */
public class TagihanTMF extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};

    /**
     * Header values set by loadHeaderData. storeName, storeAddress and userPin are also forwarded
     * to the print and confirmation screens, so they must be loaded before either screen is
     * opened.
     */
    String customerName, customerPhone, saldo, userPin, storeName, storeAddress;

    DrawerLayout drawerLayout;


    /**
     * Copied from a transaction-status element of the inquiry reply by InquiryTask.doInBackground
     * on a worker thread, then read on the UI thread. Nothing clears them between inquiries, so
     * each keeps the previous reply's value until a new reply overwrites it.
     */
    String traceCode, transactionTime, inquiryCode, inquiryExpired, nominal, adminFee, adminFeeOri, accName, billingPeriod, reference1,
            reference2, reference3, responseProductCode, accNumber1, accNumber2, accNumber3, contactNumber, extraInfo;
    /**
     * Written in doInBackground and read in onPostExecute. It is reset to "" at the start of each
     * request and again when parsing fails, so a failed parse never leaves an earlier status in
     * place.
     */
    String transactionStatus;

    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Kept as fields, but each cursor is opened and closed inside the one method that uses it, so
     * none stays open between calls.
     */
    Cursor cursorTitle, cursorInfo, cursorIcon, cursorSetting, cursorSaldo, cursorProduct;

    /**
     * pathCode comes from the "kode_view" extra and selects the row in tabel_tagihan_path.
     * productCode comes from "productcode_mf", selects the row in tabel_tagihan_product and is
     * sent as productcode in the request. providerName and productName end up in the receipt and
     * confirmation texts.
     */
    String pathCode, tagihanTitle, infoText, balance, productCode, productName, providerName;
    TextView tagihanView, infoView, totalView, hargaView, nameView, phoneView, idPelView, namaPelView, periodeView, tagihanPelView, adminPelView;
    /**
     * Static so updateSaldo can reach the balance view without an instance. It points to the view
     * of the most recently created screen, and onDestroy clears it only while it still refers to
     * this screen's view.
     */
    static TextView saldoView;
    /**
     * customerNumber is the typed input with dashes and spaces removed by the search handler.
     * responseBody is the raw reply text; it stays "" when the request fails, and onPostExecute
     * reports that as a time-out.
     */
    String customerNumber, responseBody;

    Button printButton, shareButton, searchButton, buyButton;
    /**
     * US-grouped display strings set after a successful inquiry, e.g. 152500 becomes "152,500".
     * They feed the detail views, the share text, the print screen and the confirmation screen.
     */
    String tagihanText, adminText, totalText;
    /**
     * nominalValue and adminFeeValue are parsed as int and summed as int, and the sum is widened
     * into totalValue, e.g. 150000 + 2500 gives 152500.0.
     */
    int nominalValue, adminFeeValue;
    double totalValue;
    EditText phoneInput;
    ImageView profileImage, iconImage, contactButton;
    MerchantHelper prefsHelper;
    private DataSyncHelper configHelper;
    /**
     * periodText is the display form of billingPeriod, built in onPostExecute. cleanPhone and
     * contactPhone hold intermediate stages of the number taken from a picked contact.
     */
    String shareText, periodText, cleanPhone, contactPhone;

    /**
     * Created anew in each onPreExecute and dismissed on every branch of onPostExecute. Because it
     * cannot be cancelled, it blocks further taps while a request runs.
     */
    Dialog loadingDialog;

    int timeoutMs = 60000;
    final int startMode = Activity.RESULT_FIRST_USER;
    /**
     * Holds the customer detail rows. It is hidden in onCreate and on every edit of the input, and
     * shown only after a "000" reply.
     */
    RelativeLayout pelangganLayout;

    /**
     * Fills the header in three steps: the profile picture from column 7 of the foto_profil row,
     * the balance from column 1 of the saldo row, then name, phone, PIN and store details from
     * MerchantHelper. It runs from both onCreate and onResume, so a balance changed on another
     * screen appears when the user comes back.
     */
    private void loadHeaderData() {
        Log.d("SID", "RUN");
        try {
            cursorSetting = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + "foto_profil" + "'", null);
            cursorSetting.moveToFirst();
            if (cursorSetting.getCount() > 0) {
                // When a stored blob exists it is decoded and rounded at once, and a remote
                // picture may then replace it asynchronously through Picasso. Without a blob the
                // default drawable is used and no remote load is tried.
                if (!cursorSetting.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");

                    byte[] outImage = cursorSetting.getBlob(7);
                    Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);

                    profileImage.setImageBitmap(toCircle(theImage));

                    try {

                        String foto_profile = MerchantHelper.getMerchantData(this, "fp");

                        Log.d("USERACCOUNT", "FOTO " + foto_profile);
                        // Only URLs containing one of these two substrings are loaded. Any other
                        // value leaves the locally decoded picture in place, and the placeholder
                        // covers the time the download takes.
                        if (foto_profile.contains("merchantcloud") || foto_profile.contains("bersama")) {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(TagihanTMF.this, foto_profile))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + foto_profile);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }


                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircle(image));
                }
            } else {
                // A missing foto_profil row gives the same default picture as a row with an empty
                // photo column.
                Log.d("SID", "c_foto<0");
                Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircle(image));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // The close sits after the try so the cursor is released even when decoding or the Picasso
        // call throws.
        if (cursorSetting != null) cursorSetting.close();

        try {
            cursorSaldo = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + "saldo" + "'", null);
            cursorSaldo.moveToFirst();
            if (cursorSaldo.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // saldo is a field, so if the row is missing on a later call the previous balance
                // is shown again. If no value was ever read, the early return below leaves the
                // balance view's text unchanged.
                saldo = cursorSaldo.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (cursorSaldo != null) cursorSaldo.close();

        customerName = MerchantHelper.getDatabaseString(TagihanTMF.this, "nama");
        customerPhone = MerchantHelper.getDatabaseString(TagihanTMF.this, "hp");
        userPin = MerchantHelper.getDatabaseString(TagihanTMF.this, "pin");
        storeName = MerchantHelper.getDatabaseString(TagihanTMF.this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(TagihanTMF.this, "alamat_toko");

        nameView.setText(customerName);
        phoneView.setText(customerPhone);
        if (saldo == null) return;
        double d = Double.parseDouble(saldo);
        // Formats with US grouping and the default fraction digits: "125000" becomes "Rp. 125,000"
        // and "125000.5" becomes "Rp. 125,000.5".
        DecimalFormat formatter2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String masukkanSaldo = "Rp. " + formatter2.format(d);

        saldoView.setText(masukkanSaldo);
    }

    /**
     * Static entry point that lets other code push an already formatted balance text. It returns
     * silently when no screen of this type currently holds the view.
     */
    public static void updateSaldo(String bal) {
        if (saldoView == null) return;
        saldoView.setText(bal);

        Log.d("TAGSALDO", "test" + bal);

    }

    /**
     * Builds the receipt-style summary and forwards every parsed reply field, plus store, PIN and
     * provider data, to TPConfirm. It relies on a prior "000" inquiry, which the buy handler
     * checks through hargaView before calling it.
     */
    private void openConfirmation() {

        // Reads the 12-digit reply timestamp with the same pattern the share handler uses. A null
        // or malformed value is swallowed and leaves the date line empty instead of blocking
        // confirmation.
        DateFormat formatDateTransaction = new SimpleDateFormat("yyMMddHHmmSS");

        Date dateTransaction = null;
        try {
            dateTransaction = formatDateTransaction.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DateFormat formatDateTransaction2 = new SimpleDateFormat("dd.MM.yy HH:mm");
        String displayDateTransaction = dateTransaction != null ? formatDateTransaction2.format(dateTransaction) : "";

        // Built from the formatted texts rather than the raw fields, so amounts appear grouped,
        // e.g. "Total Bayar : Rp. 152,500".
        String tAwal = "TAGIHAN " + productName + "\n" + displayDateTransaction + "\nID PEL : " + accNumber1
                + "\nNama : " + accName + "\nPeriode : " + periodText + "\nTagihan : Rp. " + tagihanText + "\nAdmin Bank : Rp. " + adminText + "\nTotal Bayar : Rp. " + totalText;

        Intent checkOut = new Intent(this, TPConfirm.class);
        checkOut.putExtra("info_transaksi", "Tagihan");
        checkOut.putExtra("detail_transaksi", "tagihan_tmf");
        checkOut.putExtra("print_choice", "yes");
        checkOut.putExtra("saldo_choice", "yes");
        checkOut.putExtra("tipe_menu", "tagihan");
        checkOut.putExtra("data_headaer", "TAGIHAN " + productName);

        checkOut.putExtra("tipeProduct", "tagihan");
        checkOut.putExtra("data_detil", tAwal);

        // The raw reply fields go under their own keys, and the "inquiry_" keys below carry the
        // formatted texts, so the next screen receives both forms.
        checkOut.putExtra("tracecode", traceCode);
        checkOut.putExtra("transactiontime", transactionTime);
        checkOut.putExtra("inquirycode", inquiryCode);
        checkOut.putExtra("inquiryexpired", inquiryExpired);
        checkOut.putExtra("nominal", nominal);
        checkOut.putExtra("adminfee", adminFee);
        checkOut.putExtra("adminfeeori", adminFeeOri);
        checkOut.putExtra("accname", accName);
        checkOut.putExtra("billingperiod", billingPeriod);
        checkOut.putExtra("ref1", reference1);
        checkOut.putExtra("ref2", reference2);
        checkOut.putExtra("ref3", reference3);
        checkOut.putExtra("productcode", responseProductCode);
        checkOut.putExtra("accnumber1", accNumber1);
        checkOut.putExtra("accnumber2", accNumber2);
        checkOut.putExtra("accnumber3", accNumber3);
        checkOut.putExtra("contactnumber", contactNumber);

        checkOut.putExtra("inquiry_tanggal_tagihan", periodText);
        checkOut.putExtra("inquiry_nama_toko", storeName);
        checkOut.putExtra("inquiry_alamat_toko", storeAddress);
        checkOut.putExtra("pin", userPin);
        checkOut.putExtra("inquiry_nominal", tagihanText);
        checkOut.putExtra("inquiry_adminfee", adminText);
        checkOut.putExtra("inquiry_total_bayar", totalText);
        checkOut.putExtra("provider_name", providerName);
        // Request code 190 marks the confirmation launch. onActivityResult acts only on code 1,
        // the contact pick, so this result is not handled here.
        startActivityForResult(checkOut, 190);

    }

    /**
     * Returns the first child's text only when that child is character data, either plain text or
     * CDATA. An element with no children, or one that starts with a child element, gives "", and
     * text split across several child nodes returns only the first piece. Passing null throws
     * NullPointerException, which ends the reply loop when a tag is missing.
     */
    public static String getElementText(Element elemen) {

        Node kid = elemen.getFirstChild();
        if (kid != null && kid instanceof CharacterData) {
            CharacterData data = (CharacterData) kid;
            return data.getData();
        }
        return "";
    }

    // Escapes characters that would otherwise change the structure of the XML request
    private static String escapeXml(String value) {
        // "&" must be replaced first. Otherwise the ampersands added by the later replacements
        // would be escaped again. Example: "A&B<1" becomes "A&amp;B&lt;1".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Rounds a bitmap: an opaque oval is drawn on a transparent canvas of the same size, then
     * SRC_IN keeps source pixels only where the oval was drawn. A non-square input gives an
     * ellipse, not a circle. The input is recycled, so callers must not use it afterwards.
     */
    private Bitmap toCircle(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the corners outside the oval stay see-through
        // in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();
        return output;
    }


    /**
     * Reads one tabel_tagihan_path row three times: column 1 is the title, column 2 the info text
     * and column 3 a drawable name. With no row, each of the three queries shows its own toast,
     * and the title and info views receive null text.
     */
    private void loadPathInfo() {
        cursorTitle = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode = ?", new String[]{String.valueOf(pathCode)});
        if (cursorTitle.getCount() > 0) {
            cursorTitle.moveToPosition(0);
            tagihanTitle = cursorTitle.getString(1);
        } else {
            Toast.makeText(TagihanTMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        cursorTitle.close();

        cursorInfo = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode = ?", new String[]{String.valueOf(pathCode)});
        if (cursorInfo.getCount() > 0) {
            cursorInfo.moveToPosition(0);
            infoText = cursorInfo.getString(2);
        } else {
            Toast.makeText(TagihanTMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        cursorInfo.close();


        cursorIcon = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode = ?", new String[]{String.valueOf(pathCode)});
        if (cursorIcon.getCount() > 0) {
            cursorIcon.moveToPosition(0);
            String icon = cursorIcon.getString(3);
            // getIdentifier returns 0 when no drawable has this name in the app package.
            int q = getResources().getIdentifier(icon, "drawable", getPackageName());
            iconImage.setImageResource(q);
        } else {
            Toast.makeText(TagihanTMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        cursorIcon.close();

        tagihanView.setText(tagihanTitle);
        infoView.setText(infoText);

    }

    /**
     * Looks up the provider name in column 1 of the product row. Without a row, providerName stays
     * null and is passed on as null to the print and confirmation screens.
     */
    private void loadProductName() {
        cursorProduct = db.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product = ?", new String[]{String.valueOf(productCode)});
        if (cursorProduct.getCount() > 0) {
            cursorProduct.moveToPosition(0);
            providerName = cursorProduct.getString(1);
            Log.d("PName", providerName);
        } else {
            Toast.makeText(TagihanTMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        cursorProduct.close();
    }

    /**
     * Sends the formatted amounts and reply fields to printTagihanTMF. Extras are matched by key,
     * so renaming a key here needs the same change wherever that screen reads it.
     */
    private void openPrintScreen() {
        Intent printIntent = new Intent(this, printTagihanTMF.class);
        printIntent.putExtra("nama_toko", storeName);
        printIntent.putExtra("alamat_toko", storeAddress);
        printIntent.putExtra("inquiry_transactiontime", transactionTime);
        printIntent.putExtra("inquiry_expired", inquiryExpired);
        printIntent.putExtra("listrik_pasca_nominal", tagihanText);
        printIntent.putExtra("listrik_pasca_adminfee", adminText);
        printIntent.putExtra("new_total_bayar", totalText);
        printIntent.putExtra("listrik_pasca_accname", accName);
        printIntent.putExtra("listrik_pasca_billingperiod", periodText);
        printIntent.putExtra("listrik_pasca_accnumber1", accNumber1);
        printIntent.putExtra("provider_name", providerName);
        // Request code 100 is ignored by onActivityResult, which handles only the contact pick.
        startActivityForResult(printIntent, 100);

        Log.d("Tagihanairsatu", tagihanText);
    }

    /**
     * Clears the stored "msst" session value through MerchantHelper, then always opens the login
     * screen and finishes this one. Only "session" adds a toast; "logout" goes straight through.
     */
    private void resetSession(final String arah) {

        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (arah.equals("logout")) {
        } else if (arah.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        Intent mIntent = new Intent(TagihanTMF.this, lpi.myboss.Login.LoginActivity.class);
        startActivity(mIntent);
        finish();
    }


    /**
     * Layout click handler. It acts only for the btn_home view and replaces this screen with
     * MainActivity.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            Intent intentToTransaction = new Intent(this, MainActivity.class);
            startActivity(intentToTransaction);
            finish();
        }
    }

    /**
     * Loads the home_internal JSON once per tap for the upgrade gate. If loading throws, an alert
     * is shown but the code goes on with the empty JSONObject, so the top-up and transfer lookups
     * throw and their catch blocks open the target screen. Home, profile, notifications, settings,
     * transaction and mutation history, agents, and top-up or transfer without a dialog finish
     * this screen; the other destinations leave it on the back stack.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean dialogShown = false;
        AlertDialog alert;
        JSONObject obj_upgrade = new JSONObject();

        try {
            obj_upgrade = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            AlertDialog alertDialog = new AlertDialog.Builder(TagihanTMF.this).create();
            alertDialog.setCancelable(false);

            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Showing Alert Message
            alertDialog.show();
        }

        int id = menuItem.getItemId();

        Intent mIntent;


        if (id == R.id.nav_home) {
            mIntent = new Intent(TagihanTMF.this, MainActivity.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            mIntent = new Intent(TagihanTMF.this, UserAccount.class);

            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_notif) {
            mIntent = new Intent(TagihanTMF.this, Notifications.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_doc) {

            mIntent = new Intent(TagihanTMF.this, DokumenUpdate.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_ksp) {

            mIntent = new Intent(TagihanTMF.this, DokumenKesepahaman.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            mIntent = new Intent(TagihanTMF.this, Setting.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            //check if approve, then topup if reject pop up messege, if in process, pop up messege

            try {
                // The top-up gate works on status_upgrade: "approved" opens top-up, "proses" shows
                // a waiting notice, "reject" offers to restart the upgrade, and any other value
                // opens top-up. If reading the status throws, the catch below also opens top-up.
                // Unless a dialog was shown, this screen is finished afterwards.
                if (JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    mIntent = new Intent(TagihanTMF.this, TopupVirtualAccount.class);
                    mIntent.putExtra("jenis_data", "manual_topup");

                    startActivity(mIntent);
                } else {
                    if (JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {

                        alert = new AlertDialog.Builder(TagihanTMF.this).create();
                        alert.setCancelable(false);

                        alert.setTitle("Layanan Tidak Aktif");

                        try {
                            // Shows the server's pesan_upgrade text when present; if it is
                            // missing, the fixed waiting text is used instead.
                            alert.setMessage(JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }

                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            alert = new AlertDialog.Builder(TagihanTMF.this).create();
                            alert.setCancelable(false);

                            alert.setTitle("Layanan Tidak Aktif");

                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());

                            } catch (Exception e) {
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }

                            // "Ya" opens the upgrade request form. Because a dialog was shown,
                            // this screen is not finished and stays beneath the form.
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent in = new Intent(TagihanTMF.this, UserAccountUpdate.class);
                                    in.putExtra("tipe", "0");
                                    in.putExtra("title", "Pengajuan Upgrade");
                                    in.putExtra("description", "-");
                                    in.putExtra("req_data", "0");
                                    startActivity(in);
                                }
                            });

                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;
                        } else {

                            mIntent = new Intent(TagihanTMF.this, TopupVirtualAccount.class);
                            mIntent.putExtra("jenis_data", "manual_topup");

                            startActivity(mIntent);
                        }
                    }
                }
            } catch (Exception e) {
                mIntent = new Intent(TagihanTMF.this, TopupVirtualAccount.class);
                mIntent.putExtra("jenis_data", "manual_topup");

                startActivity(mIntent);
            }

            // The drawer closes even when a dialog is open. Finishing is skipped in that case, so
            // the dialog's buttons still have a live screen to act on.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();


        } else if (id == R.id.nav_transfer) {
            //check if approve, then transfer if reject pop up messege, if in process, pop up messege

            try {
                if (JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    mIntent = new Intent(TagihanTMF.this, TransferMenu.class);
                    startActivity(mIntent);
                } else {
                    if (JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        alert = new AlertDialog.Builder(TagihanTMF.this).create();
                        alert.setCancelable(false);

                        alert.setTitle("Layanan Tidak Aktif");

                        try {
                            alert.setMessage(JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }

                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {

                            alert = new AlertDialog.Builder(TagihanTMF.this).create();
                            alert.setCancelable(false);

                            alert.setTitle("Layanan Tidak Aktif");

                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(this, obj_upgrade, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }

                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent in = new Intent(TagihanTMF.this, UserAccountUpdate.class);
                                    in.putExtra("tipe", "0");
                                    in.putExtra("title", "Pengajuan Upgrade");
                                    in.putExtra("description", "-");
                                    in.putExtra("req_data", "0");
                                    startActivity(in);
                                }
                            });

                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;
                        } else {
                            mIntent = new Intent(TagihanTMF.this, TransferMenu.class);
                            startActivity(mIntent);

                        }
                    }
                }

            } catch (Exception e) {
                mIntent = new Intent(TagihanTMF.this, TransferMenu.class);
                startActivity(mIntent);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transaksi) {
            mIntent = new Intent(TagihanTMF.this, RiwayatTPTransaksi.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            mIntent = new Intent(TagihanTMF.this, RiwayatTPMutasi.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            mIntent = new Intent(TagihanTMF.this, RewardPointMutasi.class);
            mIntent.putExtra("tipe", "POINT DISPLAY");
            mIntent.putExtra("data_point", "point_dsp");
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            mIntent = new Intent(TagihanTMF.this, RiwayatTPMutasiRekap.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            mIntent = new Intent(TagihanTMF.this, PriceList.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {
            mIntent = new Intent(TagihanTMF.this, PurchaseActivity.class);
            mIntent.putExtra("purchase_view", "purchase_transaction");
            startActivity(mIntent);
            // closeDrawers closes every open drawer, not only the start one.
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_delivery) {
            mIntent = new Intent(TagihanTMF.this, PurchaseActivity.class);
            mIntent.putExtra("purchase_view", "purchase_delivery");
            startActivity(mIntent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            mIntent = new Intent(TagihanTMF.this, PurchaseActivity.class);
            mIntent.putExtra("purchase_view", "purchase_confirm");
            startActivity(mIntent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            mIntent = new Intent(TagihanTMF.this, DaftarOrder.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            mIntent = new Intent(TagihanTMF.this, PurchaseActivity.class);
            mIntent.putExtra("purchase_view", "purchase_admin");
            startActivity(mIntent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            mIntent = new Intent(TagihanTMF.this, RiwayatCheckStatus.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            mIntent = new Intent(TagihanTMF.this, AgentMaps.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            mIntent = new Intent(TagihanTMF.this, Support.class);
            startActivity(mIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);

            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            resetSession("logout");
                        }
                    });
            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Closes the start drawer after every item, which covers the branches that have no close
        // call of their own.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }


    /**
     * Handles only request 1, the contact picker, and only on RESULT_OK. Results for the print
     * (100) and confirmation (190) launches fall through.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            switch (reqCode) {
                case 1:

                    // Two queries are needed: the picked contact row gives _ID and
                    // HAS_PHONE_NUMBER, then the phone table is filtered by that contact ID and
                    // only its first number is used.
                    Uri contactData = data.getData();
                    Cursor c = this.getApplicationContext().getContentResolver().query(contactData, null,
                            null, null, null);
                    if (c.moveToNext()) {
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = this.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                            if (phones.moveToNext()) {
                                contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                Log.d("PhoneNo", "get " + contactPhone);                 //+62xxxxxx

                                // Normalises the number before appending it. "+62" becomes "0",
                                // then dashes are removed, then spaces, but spaces are stripped
                                // only on the path where a dash was also found. Example: "+62
                                // 81-23" gives "0 81-23", then "0 8123", then "08123", while "+62
                                // 8123" stays "0 8123". The search handler removes any leftover
                                // spaces and dashes before sending.
                                if (contactPhone.contains("+62")) {        // ganti +62 ke 0
                                    String contactNumber2 = contactPhone.replace("+62", "0");
                                    Log.d("PhoneNo", "replace(+62=0) " + contactNumber2);   //0xxxxxx

                                    if (contactNumber2.contains("-")) { // ganti - ke kosong
                                        cleanPhone = contactNumber2.replace("-", "");
                                        Log.d("PhoneNo", "replace(-=) " + cleanPhone);
                                        if (cleanPhone.contains(" ")) { // ganti spasi ke kosong
                                            String contactNumber4 = cleanPhone.replace(" ", "");
                                            Log.d("PhoneNo", "replace( =) " + contactNumber4);
                                            // append works because the contact button cleared the
                                            // input before opening the picker, so the field ends
                                            // up holding just this number. Each append also fires
                                            // the text watcher, which hides any bill already
                                            // shown.
                                            phoneInput.append(contactNumber4);
                                        } else {
                                            Log.d("PhoneNo", "not contain space " + cleanPhone);
                                            phoneInput.append(cleanPhone);
                                        }
                                    } else {
                                        Log.d("PhoneNo", "not contain - " + contactNumber2);
                                        phoneInput.append(contactNumber2);
                                    }

                                } else if (contactPhone.contains("-")) { // ganti - ke kosong
                                    String contactNumber5 = contactPhone.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) " + contactNumber5);
                                    phoneInput.append(contactNumber5);
                                } else {
                                    Log.d("PhoneNo", "not contain - " + contactPhone);
                                    phoneInput.append(contactPhone);
                                }
                            }
                            phones.close();
                        } else {
                            Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
                    }
                    c.close();
                    break;
            }
        }
    }

    /**
     * Back first closes an open drawer and leaves the screen only when no drawer is open.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Setup order matters: the layout and views must exist before listeners are attached. The
     * database and intent extras must be ready before loadPathInfo, loadHeaderData and
     * loadProductName run at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics fbAnalytic = FirebaseAnalytics.getInstance(TagihanTMF.this);

        setContentView(R.layout.tagihan_listrik_main);
        // setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
// setup drawer
        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // The inflated custom view takes the place of the default title, which is turned off just
        // above.
        View mCustomView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_background));

        prefsHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);

        configHelper = new DataSyncHelper(this);
        configHelper.open();

        // The readable database serves every query in this class; nothing here writes to it.
        db = dbHelper.getReadableDatabase();
        // "kode_view", "productcode_mf" and "nama_product" are the extras this screen expects. A
        // missing extra leaves its field null, and the lookups then find no row.
        pathCode = getIntent().getStringExtra("kode_view");

        productCode = getIntent().getStringExtra("productcode_mf");
        productName = getIntent().getStringExtra("nama_product");

        nameView = findViewById(R.id.textView2);
        phoneView = findViewById(R.id.textView3);
        saldoView = findViewById(R.id.textView4);

        phoneInput = findViewById(R.id.editText3);
        profileImage = findViewById(R.id.imageView_round);
        iconImage = findViewById(R.id.imV);
        tagihanView = findViewById(R.id.tv_tagihan);
        infoView = findViewById(R.id.tv_info);
        totalView = findViewById(R.id.textView9);
        hargaView = findViewById(R.id.hrg_d);
        printButton = findViewById(R.id.btnPrintTagihan);
        shareButton = findViewById(R.id.btnShareTagihan);
        searchButton = findViewById(R.id.imageView5);
        buyButton = findViewById(R.id.btnBeli);
        contactButton = findViewById(R.id.imageView6);

        idPelView = findViewById(R.id.tv_id_pelanggan);
        namaPelView = findViewById(R.id.tv_nama_pelanggan);
        periodeView = findViewById(R.id.tv_periode_pelanggan);
        tagihanPelView = findViewById(R.id.tv_tagihan_pelanggan);
        adminPelView = findViewById(R.id.tv_admin_pelanggan);

        pelangganLayout = findViewById(R.id.pelanggan);
        pelangganLayout.setVisibility(View.GONE);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first lets the later append in onActivityResult produce only the picked
                // number. Clearing also fires the text watcher, which hides any shown bill.
                phoneInput.setText(null);

                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);

                startActivityForResult(intent, 1);
            }
        });

        // Any edit to the number hides the customer details and empties hargaView, the view the
        // print and buy handlers check. A bill shown for an old number therefore can't be printed
        // or bought once the number changes.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pelangganLayout.setVisibility(View.GONE);

                idPelView.setText("");
                namaPelView.setText("");
                periodeView.setText("");
                tagihanPelView.setText("");
                adminPelView.setText("");
                hargaView.setText("");
                totalView.setText("");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        // Strips all dashes and spaces whichever appears first, e.g. "12-34 56" becomes "123456".
        // An inquiry starts only when something is left; an empty input just shows a toast.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customerNumber = phoneInput.getText().toString();

                if (customerNumber.contains("-")) {
                    customerNumber = customerNumber.replaceAll("-", "");
                    if (customerNumber.contains(" ")) {
                        customerNumber = customerNumber.replaceAll(" ", "");
                    }
                } else {
                    if (customerNumber.contains(" ")) {
                        customerNumber = customerNumber.replaceAll(" ", "");
                        if (customerNumber.contains("-")) {
                            customerNumber = customerNumber.replaceAll("-", "");
                        }
                    }
                }
                Log.d("BLNNO", customerNumber);
                if (customerNumber.length() > 0) {
                    // Each tap starts a new task. The loading dialog from onPreExecute cannot be
                    // cancelled, so it keeps further taps from starting overlapping requests.
                    new InquiryTask().execute();
                } else {
                    Toast.makeText(TagihanTMF.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                }

            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty hargaView means no successful inquiry for the current number, so the
                // print screen is not opened.
                if (hargaView.getText().length() == 0) {
                    Toast.makeText(TagihanTMF.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrintScreen();
                }

            }
        });

        // Rebuilds the receipt text from the last reply. A null or unparsable transactionTime
        // throws inside the try, leaves the date null and ends with the prompt toast.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DateFormat formatDateTransaction = new SimpleDateFormat("yyMMddHHmmSS");

                Date dateTransaction = null;
                try {
                    dateTransaction = formatDateTransaction.parse(transactionTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dateTransaction == null) {
                    Toast.makeText(TagihanTMF.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                DateFormat formatDateTransaction2 = new SimpleDateFormat("dd.MM.yy HH:mm");
                String displayDateTransaction = formatDateTransaction2.format(dateTransaction);

                // Contains the same lines as the confirmation summary, but headed with the store
                // name and INQUIRY instead of TAGIHAN.
                shareText = "Elektronik Struk " + storeName + "\nINQUIRY " + productName + "\n" + displayDateTransaction + "\nID PEL : " + accNumber1
                        + "\nNama : " + accName + "\nPeriode : " + periodText + "\nTagihan : Rp. " + tagihanText + "\nAdmin Bank : Rp. " + adminText + "\nTotal Bayar : Rp. " + totalText;

                prefsHelper.shareText(shareText);
            }
        });

        // Invisible until the first "000" reply makes it visible. It is not hidden again on later
        // edits, so its click handler checks hargaView itself.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hargaView.getText().length() == 0) {
                    Toast.makeText(TagihanTMF.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the input fires the text watcher, which empties the detail views.
                    // openConfirmation reads the stored fields rather than those views, so the
                    // confirmation still gets the full bill.
                    phoneInput.setText("");
                    openConfirmation();
                }
                Log.d("SALDOTAGIHAN", balance + "--" + totalValue);
            }
        });


        // Runs last so that every view and the database are ready. loadHeaderData runs again in
        // onResume.
        loadPathInfo();
        loadHeaderData();
        loadProductName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so this method adds no menu items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings opens the navigation drawer rather than a settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header whenever the screen returns to the foreground, picking up balance
        // changes made on other screens.
        loadHeaderData();

    }


    /**
     * Runs one inquiry in three steps. onPreExecute shows the loading dialog. doInBackground posts
     * the XML request and parses the reply into the activity's fields. onPostExecute turns those
     * fields into the visible bill or an error. Data passes only through the shared fields, never
     * through the AsyncTask result, which is always null.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {


            // An empty body means the request failed or returned nothing, and it is reported as a
            // time-out in the else branch.
            if (!responseBody.equals("") && responseBody != null) {
                try {
                    // A JSON error reply is recognised by this literal text. A "[" anywhere in the
                    // reply selects the array form of the error dialog over the single-message
                    // form.
                    if (responseBody.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responseBody);
                        if (responseBody.contains("[")) {
                            prefsHelper.showJsonErrorArray("finishx", responseBody);
                        } else {
                            prefsHelper.showJsonMessage("finishx", responseBody);
                        }
                    } else {

                        // Only status "000" shows the bill. Any other code is shown in the toast.
                        // If no status was parsed, transactionStatus is the "" set before the
                        // request and the toast reports the failure.
                        if (transactionStatus.equals("000")) {

                            // The length of billingPeriod picks the layout. A length of 6 is one
                            // yyyyMM period; 13 is two such periods with a one-character separator
                            // at index 6; 20 adds a third period after a separator at index 13.
                            // Each period becomes "MMM-yy", and the periods are joined with ";".
                            // Any other length is shown exactly as received.
                            int n = billingPeriod.length();

                            if (n == 6) {
                                DateFormat formatDate = new SimpleDateFormat("yyyyMM");
                                DateFormat formatDateBlnThn = new SimpleDateFormat("MMM-yy");
                                Date dateBlnThn = null;
                                try {
                                    dateBlnThn = formatDate.parse(billingPeriod);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // If parsing failed, the date is null and format throws. The outer
                                // catch then shows the failure toast instead of a partial bill.
                                periodText = formatDateBlnThn.format(dateBlnThn);
                                String billlogs = billingPeriod + "-" + periodText;
                                Log.d("TanggalBln", billlogs);
                            } else if (n == 13) {
                                String addBilingFull = billingPeriod;
                                String addBiling1 = addBilingFull.substring((0), (6));
                                // substring(7, 13) skips the separator at index 6; in the
                                // 20-character case, substring(14, 20) also skips the one at index
                                // 13.
                                String addBiling2 = addBilingFull.substring((7), (13));
                                String billlogs = addBilingFull + " - " + addBiling1 + "-" + addBiling2;
                                Log.d("TanggalBlnBln", billlogs);

                                DateFormat formatDate = new SimpleDateFormat("yyyyMM");
                                DateFormat formatDateBlnThn = new SimpleDateFormat("MMM-yy");
                                Date dateBlnThn1 = null;
                                Date dateBlnThn2 = null;

                                try {
                                    dateBlnThn1 = formatDate.parse(addBiling1);
                                    dateBlnThn2 = formatDate.parse(addBiling2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String viewBilling1 = formatDateBlnThn.format(dateBlnThn1);
                                String viewBilling2 = formatDateBlnThn.format(dateBlnThn2);
                                periodText = viewBilling1 + ";" + viewBilling2;
                                String billlogs2 = billingPeriod + "-" + periodText;
                                Log.d("TanggalBln", billlogs2);
                            } else if (n == 20) {
                                String addBilingFull = billingPeriod;
                                String addBiling1 = addBilingFull.substring((0), (6));
                                String addBiling2 = addBilingFull.substring((7), (13));
                                String addBiling3 = addBilingFull.substring((14), (20));

                                DateFormat formatDate = new SimpleDateFormat("yyyyMM");
                                DateFormat formatDateBlnThn = new SimpleDateFormat("MMM-yy");
                                Date dateBlnThn1 = null;
                                Date dateBlnThn2 = null;
                                Date dateBlnThn3 = null;

                                try {
                                    dateBlnThn1 = formatDate.parse(addBiling1);
                                    dateBlnThn2 = formatDate.parse(addBiling2);
                                    dateBlnThn3 = formatDate.parse(addBiling3);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String viewBilling1 = formatDateBlnThn.format(dateBlnThn1);
                                String viewBilling2 = formatDateBlnThn.format(dateBlnThn2);
                                String viewBilling3 = formatDateBlnThn.format(dateBlnThn3);
                                periodText = viewBilling1 + ";" + viewBilling2 + ";" + viewBilling3;
                                String billlogs2 = billingPeriod + "-" + periodText;
                                Log.d("TanggalBln", billlogs2);
                            } else {
                                periodText = billingPeriod;
                                Log.d("IDINQUIRY", periodText);
                            }

                            buyButton.setVisibility(View.VISIBLE);

                            // nominal and adminFee must be whole-number strings. "150000" and
                            // "2500" give totalValue 152500.0, while a value such as "150000.00"
                            // throws NumberFormatException and is reported below as a failed
                            // inquiry.
                            nominalValue = Integer.parseInt(nominal);
                            adminFeeValue = Integer.parseInt(adminFee);
                            totalValue = nominalValue + adminFeeValue;

                            // Uses the same US grouping as the balance: 150000 becomes "150,000"
                            // and 152500.0 becomes "152,500".
                            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            double nominali = Double.parseDouble(nominal);
                            double nominailadm = Double.parseDouble(adminFee);
                            tagihanText = formatter.format(nominali);
                            adminText = formatter.format(nominailadm);
                            totalText = formatter.format(totalValue);

                            pelangganLayout.setVisibility(View.VISIBLE);
                            idPelView.setText(accNumber1);
                            namaPelView.setText(accName);
                            periodeView.setText(periodText);
                            tagihanPelView.setText("Rp. " + tagihanText);
                            adminPelView.setText("Rp. " + adminText);
                            hargaView.setText("Rp. " + totalText);
                            totalView.setText("Total Tagihan");

                            // The dialog is dismissed only after the detail views are filled, so
                            // the bill is already shown when it closes.
                            loadingDialog.dismiss();
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            Toast.makeText(TagihanTMF.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();

                        }
                    }

                } catch (Exception ex) {
                    Log.e("TagIn", ex.getMessage(), ex);
                    Toast.makeText(TagihanTMF.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } else {
                Toast.makeText(TagihanTMF.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }

        /**
         * Runs on the UI thread before the request. A new dialog replaces the field each time, and
         * back presses or touches outside cannot close it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(TagihanTMF.this);
            View popUpView = inflater.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanTMF.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(popUpView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            // Reset before anything else so that a reply which fails or cannot be parsed is never
            // judged by the previous inquiry's body or status.
            responseBody = "";
            transactionStatus = "";

            // Member ID, PIN and token are read through MerchantHelper; the same keys are read
            // again inline while the XML is built.
            String id_member = MerchantHelper.getMerchantData(TagihanTMF.this, "idm");
            String user_pin = MerchantHelper.getMerchantData(TagihanTMF.this, "pn");
            String token_auth = MerchantHelper.getMerchantData(TagihanTMF.this, "tn");

            try {

                String paramLink = MerchantHelper.replaceBaseUrl(TagihanTMF.this, MerchantHelper.electricityBillCheckUrl);

                // Builds the request body by plain string concatenation. The typed customer number
                // passes through escapeXml; the other values are inserted as the helpers return
                // them.
                String campur2xml = "<transaction>" +
                        "<transactioncode>pasti-inquiry</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(TagihanTMF.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(TagihanTMF.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(TagihanTMF.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(TagihanTMF.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(TagihanTMF.this, "pn") + "</custpin>" +
                        "<userid>" + id_member + "</userid>" +
                        "<userpin>" + user_pin + "</userpin>" +
                        "<signature>" + "823745276345267345273645" + "</signature>" +
                        "<referencecode>" + "921837236491823718237918237" + "</referencecode>" +
                        "<productcode>" + productCode + "</productcode>" +
                        "<accnumber1>" + escapeXml(customerNumber) + "</accnumber1>" +
                        "<accnumber2>" + "" + "</accnumber2>" +
                        "<accnumber3>" + "" + "</accnumber3>" +
                        "<contactnumber>" + "" + "</contactnumber>" +
                        "<ref1>" + "123456789" + "</ref1>" +
                        "</transaction>";

                String xml = campur2xml;

                StringBuilder response = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(paramLink);
                    // The read timeout is 180 seconds and the connect timeout 10 seconds.
                    int timeoutNew = Integer.parseInt("180");

                    // The URL scheme decides only the cast; both branches set the same timeouts,
                    // headers and body.
                    if (paramLink.contains("https")) {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutNew * 1000);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");

                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        // The token stored under "tn" is sent as a request header.
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanTMF.this, "tn"));

                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        // Closing the writer flushes and closes the request body, which must
                        // happen before getInputStream reads the reply. An HTTP error status makes
                        // getInputStream throw IOException, so responseBody stays "" and
                        // onPostExecute shows the time-out toast.
                        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter printWriter = new PrintWriter(outputStream);
                        printWriter.write(xml);
                        printWriter.flush();
                        printWriter.close();

                        final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String line;
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string. Both the XML parser and the JSON error check work on that
                        // string.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();

                    } else {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutNew * 1000);
                        urlConnection.setConnectTimeout(10000); //set timeout to 10 seconds
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");

                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanTMF.this, "tn"));

                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter printWriter = new PrintWriter(outputStream);
                        printWriter.write(xml);
                        printWriter.flush();
                        printWriter.close();


                        final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                    }


                    // Assigned only after the whole reply has been read, so a failure partway
                    // through leaves it "".
                    responseBody = response.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect runs in finally, so the connection is released both on success
                    // and on IOException.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parsing an empty or JSON body throws and resets the status to "". onPostExecute
                // checks for an empty body and for the JSON error text before it looks at the
                // status.
                try {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Entity references are left in place as reference nodes instead of being
                    // replaced by their content.
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();

                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(responseBody));

                    Document doc = builder.parse(inputSource);
                    // transaction-status is the wrapper element; its children supply the fields
                    // read below.
                    NodeList t_status = doc.getElementsByTagName("transaction-status");

                    // Every field is overwritten on each pass, so if the reply holds several
                    // transaction-status elements, the last one wins. A missing child tag gives
                    // item(0) == null, and getElementText then throws. The catch below clears the
                    // status, so the fields after the missing one, kept from the previous
                    // inquiry, are not shown as this one's bill.
                    for (int a = 0; a < t_status.getLength(); a++) {
                        Element node = (Element) t_status.item(a);
                        // Each lookup is limited to the current status element, and item(0) takes
                        // only the first match of each tag.
                        Element ntRCD = (Element) node.getElementsByTagName("tracecode").item(0);
                        Element ntStatus = (Element) node.getElementsByTagName("transactionstatus").item(0);
                        Element ntTime = (Element) node.getElementsByTagName("transactiontime").item(0);
                        Element ntInquiryCode = (Element) node.getElementsByTagName("inquirycode").item(0);
                        Element ntExpired = (Element) node.getElementsByTagName("inquiryexpired").item(0);
                        Element ntNominal = (Element) node.getElementsByTagName("nominal").item(0);
                        Element ntAdminFee = (Element) node.getElementsByTagName("adminfee").item(0);
                        Element ntAdimfeeOri = (Element) node.getElementsByTagName("adminfeejatis").item(0);
                        Element ntAccname = (Element) node.getElementsByTagName("accname").item(0);
                        Element ntBilling = (Element) node.getElementsByTagName("billingperiod").item(0);
                        Element ntRef1 = (Element) node.getElementsByTagName("ref1").item(0);
                        Element ntRef2 = (Element) node.getElementsByTagName("ref2").item(0);
                        Element ntRef3 = (Element) node.getElementsByTagName("ref3").item(0);
                        Element ntPcode = (Element) node.getElementsByTagName("productcode").item(0);
                        Element ntAccnum1 = (Element) node.getElementsByTagName("accnumber1").item(0);
                        Element ntAccnum2 = (Element) node.getElementsByTagName("accnumber2").item(0);
                        Element ntAccnum3 = (Element) node.getElementsByTagName("accnumber3").item(0);
                        Element ntContact = (Element) node.getElementsByTagName("contactnumber").item(0);

                        traceCode = getElementText(ntRCD);
                        transactionStatus = getElementText(ntStatus);
                        transactionTime = getElementText(ntTime);
                        inquiryCode = getElementText(ntInquiryCode);
                        inquiryExpired = getElementText(ntExpired);
                        nominal = getElementText(ntNominal);
                        adminFee = getElementText(ntAdminFee);
                        adminFeeOri = getElementText(ntAdimfeeOri);
                        accName = getElementText(ntAccname);
                        billingPeriod = getElementText(ntBilling);
                        reference1 = getElementText(ntRef1);
                        reference2 = getElementText(ntRef2);
                        reference3 = getElementText(ntRef3);
                        responseProductCode = getElementText(ntPcode);
                        accNumber1 = getElementText(ntAccnum1);
                        accNumber2 = getElementText(ntAccnum2);
                        accNumber3 = getElementText(ntAccnum3);
                        contactNumber = getElementText(ntContact);

                        // infolpi is optional. extraInfo changes only when the tag exists;
                        // otherwise it keeps its earlier value.
                        NodeList nl = node.getElementsByTagName("infolpi");
                        if (nl.getLength() > 0) {
                            Element nm = (Element) nl.item(0);
                            extraInfo = getElementText(nm);
                        }

                    }
                } catch (Exception ef) {
                    ef.printStackTrace();
                    transactionStatus = "";
                }

            } catch (Exception ex) {
            }

            // The result is null on every path, and onPostExecute ignores its argument.
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // saldoView may already belong to a newer instance of this screen. It is compared with
        // this screen's own view, looked up before super.onDestroy, and cleared only when it is
        // still this screen's view, so updateSaldo stops writing to a destroyed view.
        if (saldoView == findViewById(R.id.textView4)) saldoView = null;
        super.onDestroy();
    }
}
