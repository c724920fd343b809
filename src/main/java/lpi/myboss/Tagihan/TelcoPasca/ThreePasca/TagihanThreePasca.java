/*
 * Runs a postpaid phone bill screen: the user types or picks a customer number, the process button
 * starts InquiryTask, which posts an XML inquiry to baseUrl, parses one transaction-status block
 * into the activity's fields, and on success formats the amounts and billing period and reveals
 * the customer panel. Those same fields are the shared state read later by the print, share and
 * buy handlers, so each of them works from whatever the last inquiry left behind. onCreate opens
 * the local SQLite database and loads the product title and logo, the profile and balance, and the
 * provider's enabled flag, in that order. onResume reloads the profile and balance, and onDestroy
 * closes the helpers and releases the static balance label. A navigation drawer routes to other
 * screens, and some menu items gate their target on the account's upgrade status.
 */
package lpi.myboss.Tagihan.TelcoPasca.ThreePasca;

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

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class TagihanThreePasca extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so all instances share one label: onCreate points it at the newest instance's view,
     * and onDestroy clears it only if it still holds this instance's view. setBalanceText writes
     * through it.
     */
    static TextView balanceView;
    /**
     * Computed once when the activity object is built, before onCreate. InquiryTask posts every
     * inquiry here and picks HTTPS or plain HTTP by whether this string contains "https".
     */
    final String baseUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityBillCheckUrl);
    final int initialValue = 1;
    DrawerLayout drawerLayout;
    /**
     * MerchantHelper instance used for the service-closed notice, text sharing and the JSON error
     * dialogs shown after a failed inquiry.
     */
    MerchantHelper sessionStore;
    DatabaseHelper dbHelper;
    private DataSyncHelper appSettingsHelper;
    /**
     * Readable database from dbHelper, opened in onCreate before any of the load methods run,
     * since each of them queries it.
     */
    SQLiteDatabase database;
    /**
     * The cursors are kept as fields, but each load method closes its own cursor before returning;
     * loadProviderName also closes a leftover providerCursor before it queries again.
     */
    Cursor providerCursor;
    Cursor pathLogoCursor;
    Cursor pathNameCursor;
    Cursor pathCursor;
    Cursor photoCursor;
    Cursor saldoCursor;
    String customerName;
    String customerPhone;
    String customerPin;
    String storeName;
    String contactNumber;
    String storeAddress;
    String contactPhone;
    /**
     * Holds the picked contact number after the "+62" and dash replacements, before any spaces are
     * removed.
     */
    String contactPhoneDigits;
    String[] menuLabels = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    /**
     * Not the timeout InquiryTask uses; that task sets a 10 second connect timeout and a 180
     * second read timeout itself.
     */
    int timeoutMillis = 60000;
    ImageView profileImage;
    ImageView logoImage;
    TextView nameView;
    TextView phoneView;
    EditText phoneInput;
    TextView infoView;
    TextView titleView;
    TextView totalView;
    TextView priceView;
    ImageView contactPickButton;
    Button printButton;
    Button shareButton;
    Button processButton;
    Button buyButton;
    TextView customerIdView;
    TextView customerNameView;
    TextView periodView;
    TextView billView;
    TextView adminView;
    RelativeLayout customerLayout;
    /**
     * The typed number with dashes and spaces removed; it is sent as accnumber1 in the inquiry
     * payload.
     */
    String customerNumber;
    /**
     * Raw response body. doInBackground resets it to "" before each request, and onPostExecute
     * reads an empty value as a timeout.
     */
    String responseXml;
    String productName;
    String productInfo;
    String traceCode;
    /**
     * Status code from the transactionstatus tag; "000" is the only value onPostExecute treats as
     * a successful inquiry.
     */
    String transactionStatus;
    String transactionTime;
    String inquiryCode;
    String inquiryExpired;
    String nominal;
    String adminFee;
    String adminFeeOriginal;
    String accName;
    String billingPeriod;
    String ref1;
    String ref2;
    String ref3;
    String productCode;
    String accNumber1;
    String accNumber2;
    String accNumber3;
    /**
     * Display form of billingPeriod built in onPostExecute: one to three MMM-yy labels joined by
     * ";", or the raw value if its length matches none of the known layouts.
     */
    String billingPeriodLabel;
    /**
     * The three *Text fields are US-grouped strings such as "152,500", used by the panel, the
     * share text, the confirmation summary and the print screen.
     */
    String nominalText;
    String adminFeeText;
    String totalText;
    /**
     * Integer parses of nominal and adminFee; their sum is widened into totalValue.
     */
    int nominalValue;
    int adminFeeValue;
    double totalValue;
    /**
     * A new dialog is created for each InquiryTask, and every exit path of onPostExecute dismisses
     * it.
     */
    Dialog loadingDialog;
    /**
     * Balance string from tabel_setting. It keeps its previous value when the saldo row is
     * missing, and is null before the first successful read.
     */
    String saldoValue;
    String receiptText;
    String noResi;
    String operatorName;
    String billerName;
    String referenceBpjs;
    String infoLpi;
    String saldoInfo;
    String providerName;

    /**
     * Called from onCreate and again from onResume, so on first start it runs twice. It fills
     * profileImage from tabel_setting or a default drawable, then reads the balance row and the
     * customer and store values into fields, and finally writes the name, phone and balance
     * labels. Each query sits in its own try block, so a failure while loading the photo does not
     * stop the balance from loading.
     */
    private void loadProfileAndBalance() {
        Log.d("SID", "RUN");
        try {
            // The foto_profil row keeps the image bytes in column 7.
            photoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + "foto_profil" + "'", null);
            photoCursor.moveToFirst();
            if (photoCursor.getCount() > 0) {
                // isNull is checked first because getBlob on a null column returns no bytes to
                // decode; a null column falls back to the bundled default picture.
                if (!photoCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] image = photoCursor.getBlob(7);
                    Bitmap imaged = BitmapFactory.decodeByteArray(image, 0, image.length);
                    // The locally stored photo is shown first. When Picasso is used below, it
                    // replaces this image with its placeholder and then with the remote image.
                    profileImage.setImageBitmap(toCircleBitmap(imaged));
                    try {
                        // A null value for the "fp" key makes the contains call throw; the inner
                        // catch then keeps the local photo.
                        String fotoKTP = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + fotoKTP);
                        // Only URLs that contain either of the two fixed substrings are loaded
                        // remotely; any other value is just logged and the local photo stays.
                        if (fotoKTP.contains("examplemart") || fotoKTP.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, fotoKTP))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fotoKTP);
                        }
                    } catch (final Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(icon));
                }
            } else {
                Log.d("SID", "c_foto<0");
                final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(icon));
            }
        } catch (Exception e2) {
            Log.d("SID", e2.getMessage());
            Log.e("Error", e2.getMessage());
            e2.printStackTrace();
        }
        if (photoCursor != null) photoCursor.close();
        try {
            // The saldo row keeps the balance as a string in column 1.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + "saldo" + "'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Assigned only when the row exists, so a missing row leaves saldoValue as the
                // earlier call set it.
                saldoValue = saldoCursor.getString(1);
            }
        } catch (Exception e2) {
            Log.e("Error", e2.getMessage());
            e2.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();
        // These values from MerchantHelper later travel in the confirmation and print intents; the
        // store name also heads the shared receipt text.
        customerName = MerchantHelper.getDatabaseString(this, "nama");
        customerPhone = MerchantHelper.getDatabaseString(this, "hp");
        customerPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
        nameView.setText(customerName);
        phoneView.setText(customerPhone);
        // A missing balance leaves the label as it is; a malformed one throws out of this method,
        // as this call sits outside the try blocks above. For "1500000" the label is "Rp.
        // 1,500,000".
        if (saldoValue == null) return;
        final double balanceAmount = Double.parseDouble(saldoValue);
        // Locale.US makes the grouping separator a comma whatever the device locale is.
        final DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        final StringBuilder sb = new StringBuilder();
        sb.append("Rp. ");
        sb.append(decimalFormat.format(balanceAmount));
        balanceView.setText(sb.toString());
    }

    /**
     * Its public signature with a single View parameter is the form a layout onClick attribute
     * needs. It acts only for btn_home: it opens MainActivity and finishes this screen.
     */
    public void Home(final View view) {
        if (view.getId() == R.id.btn_home) {
            this.startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }

    /**
     * Static, so it writes to the balanceView of the most recently created instance. Calling it
     * before any onCreate, or after that instance is destroyed, does nothing.
     */
    public static void setBalanceText(final String saldoinfo) {
        if (balanceView == null) return;
        balanceView.setText(saldoinfo);
        Log.d("TAGSALDO", "test" + saldoinfo);
    }

    /**
     * Builds the summary from the fields of the last successful inquiry and passes every inquiry
     * value to TPConfirm with request code 190. If transactionTime cannot be parsed, transactionDate stays
     * null and the format call below throws.
     */
    private void startConfirmation() {
        // Parses the 12-digit transaction time. The summary below prints it as dd.MM.yy HH:mm, so
        // the last two digits never appear in the text.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date transactionDate = null;
        try {
            transactionDate = simpleDateFormat.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        final StringBuilder sb = new StringBuilder();
        // Builds the same line layout that the share handler uses, but without the store name and
        // with a different header.
        sb.append("TAGIHAN THREE");
        sb.append("\n");
        sb.append(transactionDate != null ? dateFormat.format(transactionDate) : "");
        sb.append("\nID PEL : ");
        sb.append(this.accNumber1);
        sb.append("\nNama : ");
        sb.append(this.accName);
        sb.append("\nPeriode : ");
        sb.append(this.billingPeriodLabel);
        sb.append("\nTagihan : Rp. ");
        sb.append(this.nominalText);
        sb.append("\nAdmin Bank : Rp. ");
        sb.append(this.adminFeeText);
        sb.append("\nTotal Bayar : Rp. ");
        sb.append(this.totalText);
        final String detail = sb.toString();
        final Intent intent = new Intent(this, TPConfirm.class);
        // These key strings must stay exactly as written, because the receiving screen matches
        // extras by name.
        intent.putExtra("info_transaksi", "Tagihan");
        intent.putExtra("detail_transaksi", "tagihan_three");
        intent.putExtra("print_choice", "yes");
        intent.putExtra("saldo_choice", "yes");
        intent.putExtra("tipe_menu", "tagihan");
        intent.putExtra("data_headaer", "TAGIHAN THREE");
        intent.putExtra("tipeProduct", "tagihan");
        intent.putExtra("data_detil", detail);
        // The raw server values go along with the formatted ones, so the receiving side has the
        // inquiry's own codes and amounts for the payment step.
        intent.putExtra("tracecode", this.traceCode);
        intent.putExtra("transactiontime", this.transactionTime);
        intent.putExtra("inquirycode", this.inquiryCode);
        intent.putExtra("inquiryexpired", this.inquiryExpired);
        intent.putExtra("nominal", this.nominal);
        intent.putExtra("adminfee", this.adminFee);
        intent.putExtra("adminfeeori", this.adminFeeOriginal);
        intent.putExtra("accname", this.accName);
        intent.putExtra("billingperiod", this.billingPeriod);
        intent.putExtra("ref1", this.ref1);
        intent.putExtra("ref2", this.ref2);
        intent.putExtra("ref3", this.ref3);
        intent.putExtra("productcode", this.productCode);
        intent.putExtra("accnumber1", this.accNumber1);
        intent.putExtra("accnumber2", this.accNumber2);
        intent.putExtra("accnumber3", this.accNumber3);
        // This is the contact number from the response's contactnumber tag, not the number taken
        // from the contact picker.
        intent.putExtra("contactnumber", this.contactNumber);
        intent.putExtra("inquiry_tanggal_tagihan", this.billingPeriodLabel);
        intent.putExtra("inquiry_nama_toko", this.storeName);
        intent.putExtra("inquiry_alamat_toko", this.storeAddress);
        intent.putExtra("pin", this.customerPin);
        intent.putExtra("inquiry_nominal", this.nominalText);
        intent.putExtra("inquiry_adminfee", this.adminFeeText);
        intent.putExtra("inquiry_total_bayar", this.totalText);
        intent.putExtra("provider_name", this.providerName);
        // onActivityResult handles only request code 1, so whatever result comes back for 190 is
        // ignored by this screen.
        this.startActivityForResult(intent, 190);
    }

    /**
     * Returns the data of the element's first child when that child is text or CDATA, and "" when
     * the element is empty or starts with a child element; "<nominal>150000</nominal>" gives
     * "150000" and "<accnumber2/>" gives "". A null element makes getFirstChild throw, and the
     * inquiry parser relies on that to detect a missing tag.
     */
    public static String getElementText(final Element element) {
        final Node firstChild = element.getFirstChild();
        if (firstChild instanceof CharacterData) {
            return ((CharacterData) firstChild).getData();
        }
        return "";
    }

    /**
     * Draws a filled oval the size of the bitmap, then draws the bitmap with SRC_IN so only pixels
     * inside the oval survive; a non-square image becomes an ellipse, not a circle. The input
     * bitmap is recycled, so callers must not use it afterwards. ARGB_8888 gives the corners
     * outside the oval a transparent background.
     */
    private Bitmap toCircleBitmap(final Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The paint colour only fills the mask; SRC_IN takes its colour from the source bitmap, so
        // red never shows in the result.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Reads tabel_tagihan_path row '64' three times: column 1 for the title, column 2 for the info
     * line and column 3 for the logo's drawable name. Each query shows its own toast when the row
     * is missing, so a missing row gives three toasts and leaves the title and info as null.
     */
    private void loadProductPaths() {
        pathLogoCursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='64'", null);
        if (pathLogoCursor.getCount() > 0) {
            pathLogoCursor.moveToPosition(0);
            productName = pathLogoCursor.getString(1);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathLogoCursor.close();
        pathNameCursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='64'", null);
        if (pathNameCursor.getCount() > 0) {
            pathNameCursor.moveToPosition(0);
            productInfo = pathNameCursor.getString(2);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathNameCursor.close();
        pathCursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='64'", null);
        if (pathCursor.getCount() > 0) {
            pathCursor.moveToPosition(0);
            final String picturePath = pathCursor.getString(3);
            // The logo is looked up by resource name at run time; getIdentifier returns 0 when no
            // drawable has that name.
            final int imageResource = getResources().getIdentifier(picturePath, "drawable", getPackageName());
            logoImage.setImageResource(imageResource);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathCursor.close();
        titleView.setText(productName);
        infoView.setText(productInfo);
    }

    /**
     * Looks up this screen's product row in tabel_tagihan_product. Column 1 becomes providerName,
     * which later goes to TPConfirm, and column 5 is the enabled flag. Only the exact value
     * "FALSE" makes it show the service-closed notice; any other value, including lowercase, lets
     * the screen continue.
     */
    private void loadProviderName() {
        Log.d("PLNPASCA", "getProviderName");
        if (providerCursor != null) {
            providerCursor.close();
            Log.d("PLNPASCA", "not null");
        }
        providerCursor = database.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product ='" + "HPTHREEPOST" + "'", null);
        if (providerCursor.getCount() > 0) {
            providerCursor.moveToPosition(0);
            providerName = providerCursor.getString(1);
            String isEnabled = providerCursor.getString(5);
            Log.d("PName", providerName);
            Log.d("TPASCA", "THREE PASCA " + providerName + " is_enabled : " + isEnabled);
            if (isEnabled.equals("FALSE")) sessionStore.showServiceClosed(providerName);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        providerCursor.close();
    }

    /**
     * Reached only from printButton after priceView has been filled, which happens in the same
     * success branch that sets nominalText, adminFeeText and totalText, so those formatted values
     * are present. The extras carry formatted text, not the raw amounts. Request code 100 is not
     * handled in onActivityResult.
     */
    private void openPrintScreen() {
        Intent print = new Intent(this, printTagihanThreePasca.class);
        print.putExtra("nama_toko", storeName);
        print.putExtra("alamat_toko", storeAddress);
        print.putExtra("inquiry_transactiontime", transactionTime);
        print.putExtra("inquiry_expired", inquiryExpired);
        print.putExtra("listrik_pasca_nominal", nominalText);
        print.putExtra("listrik_pasca_adminfee", adminFeeText);
        print.putExtra("new_total_bayar", totalText);
        print.putExtra("listrik_pasca_accname", accName);
        print.putExtra("listrik_pasca_billingperiod", billingPeriodLabel);
        print.putExtra("listrik_pasca_accnumber1", accNumber1);
        print.putExtra("listrik_pasca_noresi", noResi);
        print.putExtra("listrik_pasca_namaoperator", operatorName);
        print.putExtra("listrik_pasca_namabiller", billerName);
        print.putExtra("reference_telco", referenceBpjs);
        startActivityForResult(print, 100);
        Log.d("Tagihanairsatu", nominalText);
    }

    /**
     * Reads the home_internal JSON once, then branches on the item id. Most items start an
     * activity and close the drawer; some also finish this screen, while others leave it on the
     * back stack. Top-up and transfer are gated on status_upgrade of the first CUSTOMER entry. It
     * always returns true, so the tapped item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Set when an alert is shown, so finish() is skipped and the alert is not closed together
        // with the activity.
        boolean dialogShown = false;

        final String JenisData = "home_internal";
        JSONObject jDataPrepaid = new JSONObject();

        try {
            jDataPrepaid = JsonFileUtil.readJsonFile(this, JenisData);
        } catch (Exception e) {
            // The alert does not stop the method. jDataPrepaid stays an empty object, so the
            // top-up and transfer lookups below throw and fall through to their catch blocks,
            // which open the target screen directly.
            final AlertDialog alertUpgrade = new AlertDialog.Builder(this).create();
            alertUpgrade.setCancelable(false);
            alertUpgrade.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertUpgrade.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            alertUpgrade.show();
        }
        final int id = item.getItemId();
        if (id == R.id.nav_home) {
            final Intent home = new Intent(this, MainActivity.class);
            this.startActivity(home);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_profile) {
            final Intent account = new Intent(this, UserAccount.class);
            this.startActivity(account);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_notif) {
            final Intent transfer = new Intent(this, Notifications.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_doc) {
            final Intent Doc = new Intent(this, DokumenUpdate.class);
            this.startActivity(Doc);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            final Intent Doc = new Intent(this, DokumenKesepahaman.class);
            this.startActivity(Doc);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            final Intent setting = new Intent(this, Setting.class);
            this.startActivity(setting);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_topup) {
            try {
                // A missing CUSTOMER array, an empty array or a missing status_upgrade key throws
                // here, and the catch at the end of this branch opens top-up anyway.
                JSONArray topUpAkun = JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER");
                JSONObject objTopUpAkun = topUpAkun.getJSONObject(0);
                String statusAkunTopUp = objTopUpAkun.getString("status_upgrade");

                if (statusAkunTopUp.equalsIgnoreCase("approved")) {
                    final Intent TopUp = new Intent(this, TopupVirtualAccount.class);
                    TopUp.putExtra("jenis_data", "manual_topup");
                    this.startActivity(TopUp);
                } else if (JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    final AlertDialog alertUpgrade = new AlertDialog.Builder(this).create();
                    alertUpgrade.setCancelable(false);
                    alertUpgrade.setTitle("Layanan Tidak Aktif");
                    try {
                        // The server's pesan_upgrade text is preferred; the fixed message is used
                        // only when that key cannot be read.
                        alertUpgrade.setMessage(JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertUpgrade.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertUpgrade.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    alertUpgrade.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    final AlertDialog alertUpgrade = new AlertDialog.Builder(this).create();
                    alertUpgrade.setCancelable(false);
                    alertUpgrade.setTitle("Layanan Tidak Aktif");
                    try {
                        alertUpgrade.setMessage(JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertUpgrade.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // "Ya" opens UserAccountUpdate for a new upgrade request and keeps this screen
                    // open beneath it.
                    alertUpgrade.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            final Intent used = new Intent(TagihanThreePasca.this, UserAccountUpdate.class);
                            used.putExtra("tipe", "0");
                            used.putExtra("title", "Pengajuan Upgrade");
                            used.putExtra("description", "-");
                            used.putExtra("req_data", "0");
                            TagihanThreePasca.this.startActivity(used);
                        }
                    });
                    alertUpgrade.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    alertUpgrade.show();
                    dialogShown = true;
                } else {
                    final Intent TopUp = new Intent(this, TopupVirtualAccount.class);
                    TopUp.putExtra("jenis_data", "manual_topup");
                    this.startActivity(TopUp);
                }
            } catch (Exception e2) {
                final Intent TopUp = new Intent(this, TopupVirtualAccount.class);
                TopUp.putExtra("jenis_data", "manual_topup");
                this.startActivity(TopUp);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // The drawer is closed either way; the screen finishes only when no dialog needs it.
            if (!dialogShown) this.finish();
        } else if (id == R.id.nav_transfer) {
            try {
                // Transfer uses the same status gate and the same fallbacks as top-up.
                if (JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    final Intent transferIntent = new Intent(this, TransferMenu.class);
                    this.startActivity(transferIntent);
                } else if (JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    final AlertDialog alertUpgrade = new AlertDialog.Builder(this).create();
                    alertUpgrade.setCancelable(false);
                    alertUpgrade.setTitle("Layanan Tidak Aktif");
                    try {
                        alertUpgrade.setMessage(JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertUpgrade.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertUpgrade.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    alertUpgrade.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    final AlertDialog alertUpgrade = new AlertDialog.Builder(this).create();
                    alertUpgrade.setCancelable(false);
                    alertUpgrade.setTitle("Layanan Tidak Aktif");
                    try {
                        alertUpgrade.setMessage(JsonFileUtil.findDetailArray(this, jDataPrepaid, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertUpgrade.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertUpgrade.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            final Intent used = new Intent(TagihanThreePasca.this, UserAccountUpdate.class);
                            used.putExtra("tipe", "0");
                            used.putExtra("title", "Pengajuan Upgrade");
                            used.putExtra("description", "-");
                            used.putExtra("req_data", "0");
                            TagihanThreePasca.this.startActivity(used);
                        }
                    });
                    alertUpgrade.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    alertUpgrade.show();
                    dialogShown = true;
                } else {

                    final Intent transferIntent = new Intent(this, TransferMenu.class);
                    this.startActivity(transferIntent);
                }
            } catch (Exception e2) {
                final Intent transferIntent = new Intent(this, TransferMenu.class);
                this.startActivity(transferIntent);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) this.finish();
        } else if (id == R.id.nav_transaksi) {
            final Intent transfer = new Intent(this, RiwayatTPTransaksi.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_mutasi) {
            final Intent transfer = new Intent(this, RiwayatTPMutasi.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_mutasi_point) {
            final Intent mutasi_point = new Intent(this, RewardPointMutasi.class);
            mutasi_point.putExtra("tipe", "POINT DISPLAY");
            mutasi_point.putExtra("data_point", "point_dsp");
            this.startActivity(mutasi_point);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            final Intent transfer = new Intent(this, RiwayatTPMutasiRekap.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            final Intent pricelist = new Intent(this, PriceList.class);
            this.startActivity(pricelist);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {
        } else if (id == R.id.nav_solrilin_transaksi) {
            // PurchaseActivity shows the view named by the purchase_view extra; closeDrawers
            // closes every open drawer, not only the start one.
            final Intent transfer = new Intent(this, PurchaseActivity.class);
            transfer.putExtra("purchase_view", "purchase_transaction");
            this.startActivity(transfer);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            final Intent transfer = new Intent(this, PurchaseActivity.class);
            transfer.putExtra("purchase_view", "purchase_delivery");
            this.startActivity(transfer);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            final Intent transfer = new Intent(this, PurchaseActivity.class);
            transfer.putExtra("purchase_view", "purchase_confirm");
            this.startActivity(transfer);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            final Intent transfer = new Intent(this, DaftarOrder.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            final Intent transfer = new Intent(this, PurchaseActivity.class);
            transfer.putExtra("purchase_view", "purchase_admin");
            this.startActivity(transfer);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            final Intent transfer = new Intent(this, RiwayatCheckStatus.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            final Intent transfer = new Intent(this, AgentMaps.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_faq) {
            final Intent transfer = new Intent(this, Support.class);
            this.startActivity(transfer);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    TagihanThreePasca.this.handleSessionEnd("logout");
                }
            });
            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ((DrawerLayout) this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 is the contact picker started by
        // contactPickButton. Results for any other request code are ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The contact URI returned by the picker; all columns of that contact row are queried.
            final Uri contactData = data.getData();
            final Cursor c = this.getApplicationContext().getContentResolver().query(contactData, (String[]) null, (String) null, (String[]) null, (String) null);
            if (c.moveToNext()) {
                // _id links to the phone table through contact_id, and has_phone_number is read as
                // the string "1" when the contact has a number.
                final String id = c.getString(c.getColumnIndex("_id"));
                final String hasPhone = c.getString(c.getColumnIndex("has_phone_number"));
                if (hasPhone.equalsIgnoreCase("1")) {
                    // Only the first phone row is used, taken from its data1 column, even when the
                    // contact has several numbers.
                    final Cursor phones = this.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, (String[]) null, "contact_id=" + id, (String[]) null, (String) null);
                    if (phones.moveToNext()) {
                        contactPhone = phones.getString(phones.getColumnIndex("data1"));
                        Log.d("PhoneNo", "get " + contactPhone);
                        // Turn the +62 prefix into 0 and strip dashes and spaces before appending
                        if (contactPhone.contains("+62")) {
                            // Worked example: "+62 811-222-333" becomes "0 811-222-333", then "0
                            // 811222333", then "0811222333".
                            final String finalnumber = contactPhone.replace("+62", "0");
                            Log.d("PhoneNo", "replace(+62=0) " + finalnumber);
                            if (finalnumber.contains("-")) {
                                contactPhoneDigits = finalnumber.replace("-", "");
                                Log.d("PhoneNo", "replace(-=) " + contactPhoneDigits);
                                if (contactPhoneDigits.contains(" ")) {
                                    final String finalnumber2 = contactPhoneDigits.replace(" ", "");
                                    Log.d("PhoneNo", "replace( =) " + finalnumber2);
                                    // append adds to an empty field, because the picker's click
                                    // handler cleared phoneInput before launching the picker.
                                    phoneInput.append(finalnumber2);
                                } else {
                                    Log.d("PhoneNo", "not contain space " + contactPhoneDigits);
                                    phoneInput.append(contactPhoneDigits);
                                }
                            } else {
                                Log.d("PhoneNo", "not contain - " + finalnumber);
                                phoneInput.append(finalnumber);
                            }
                        } else if (contactPhone.contains("-")) {
                            final String finalnumber3 = contactPhone.replace("-", "");
                            Log.d("PhoneNo", "replace(-=) " + finalnumber3);
                            phoneInput.append(finalnumber3);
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
        }
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters: the views and the database must be ready before the three load calls at
     * the end, because those calls query the database and write to views. The listeners wire the
     * contact picker, the inquiry, print, share and buy actions to the shared inquiry fields.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the analytics instance for this context; the return value is not kept.
        FirebaseAnalytics.getInstance(this);
        this.setContentView(R.layout.tagihan_listrik_main);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        final DrawerLayout drawer = this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        ((NavigationView) this.findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Replaces the default title with the my_action_bar layout; DISPLAY_SHOW_CUSTOM below
        // shows only that custom view.
        actionBar.setCustomView(this.getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_background));
        sessionStore = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        appSettingsHelper = new DataSyncHelper(this);
        // Paired with the close call in onDestroy.
        appSettingsHelper.open();
        database = dbHelper.getReadableDatabase();
        nameView = (TextView) this.findViewById(R.id.textView2);
        phoneView = (TextView) this.findViewById(R.id.textView3);
        // Replaces the static label, so the newest instance becomes the target of setBalanceText.
        balanceView = (TextView) this.findViewById(R.id.textView4);
        phoneInput = (EditText) this.findViewById(R.id.editText3);
        profileImage = (ImageView) this.findViewById(R.id.imageView_round);
        logoImage = (ImageView) this.findViewById(R.id.imV);
        titleView = (TextView) this.findViewById(R.id.tv_tagihan);
        infoView = (TextView) this.findViewById(R.id.tv_info);
        totalView = (TextView) this.findViewById(R.id.textView9);
        priceView = (TextView) this.findViewById(R.id.hrg_d);
        printButton = (Button) this.findViewById(R.id.btnPrintTagihan);
        shareButton = (Button) this.findViewById(R.id.btnShareTagihan);
        processButton = (Button) this.findViewById(R.id.imageView5);
        buyButton = (Button) this.findViewById(R.id.btnBeli);
        contactPickButton = (ImageView) this.findViewById(R.id.imageView6);
        customerIdView = (TextView) this.findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) this.findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) this.findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) this.findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) this.findViewById(R.id.tv_admin_pelanggan);
        customerLayout = (RelativeLayout) this.findViewById(R.id.pelanggan);
        // The customer panel stays hidden until an inquiry succeeds.
        customerLayout.setVisibility(View.GONE);
        contactPickButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Clears the field so the number appended by onActivityResult is the only content.
                phoneInput.setText(null);
                final Intent ContactPickerIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 is the code onActivityResult checks for.
                TagihanThreePasca.this.startActivityForResult(ContactPickerIntent, 1);
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            // Any edit hides and blanks the bill panel, including priceView. Print and buy test
            // priceView, so after an edit they refuse to act until a new inquiry succeeds. Share
            // tests transactionTime instead, which stays from the last inquiry.
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                customerLayout.setVisibility(View.GONE);
                customerIdView.setText("");
                customerNameView.setText("");
                periodView.setText("");
                billView.setText("");
                adminView.setText("");
                priceView.setText("");
                totalView.setText("");
            }

            public void afterTextChanged(final Editable s) {
            }
        });
        processButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                customerNumber = phoneInput.getText().toString();
                // Both orders reach the same result, with every dash and space removed; "0811-222
                // 333" becomes "0811222333".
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
                // A number that is empty after cleaning gets a toast and sends no request.
                if (customerNumber.length() > 0) {
                    // Each click starts a new task. Its non-cancelable loading dialog covers the
                    // screen until onPostExecute dismisses it.
                    new InquiryTask().execute(new String[0]);
                } else {
                    Toast.makeText(TagihanThreePasca.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // An empty priceView means no successful inquiry since the last edit, so there is
                // nothing to print.
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanThreePasca.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                openPrintScreen();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Same layout as the confirmation text, with the store name and an INQUIRY header
                // first. Without an inquiry time it asks for an inquiry instead.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmSS");
                Date transactionDate = null;
                try {
                    transactionDate = simpleDateFormat.parse(transactionTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // transactionTime stays null until a response is parsed; parsing a null or
                // malformed time throws, is caught, and leads here.
                if (transactionDate == null) {
                    Toast.makeText(TagihanThreePasca.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                final StringBuilder sb = new StringBuilder();
                sb.append("Elektronik Struk ");
                sb.append(storeName);
                sb.append("\n");
                sb.append("INQUIRY THREE");
                sb.append("\n");
                sb.append(dateFormat.format(transactionDate));
                sb.append("\nID PEL : ");
                sb.append(accNumber1);
                sb.append("\nNama : ");
                sb.append(accName);
                sb.append("\nPeriode : ");
                sb.append(billingPeriodLabel);
                sb.append("\nTagihan : Rp. ");
                sb.append(nominalText);
                sb.append("\nAdmin Bank : Rp. ");
                sb.append(adminFeeText);
                sb.append("\nTotal Bayar : Rp. ");
                sb.append(totalText);
                receiptText = sb.toString();
                // Hands the composed receipt text to MerchantHelper's share action; receiptText
                // keeps the last text shared.
                sessionStore.shareText(receiptText);
            }
        });
        // INVISIBLE keeps the button's layout space; the success branch of onPostExecute makes it
        // visible.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanThreePasca.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the input fires onTextChanged, which blanks the panel views.
                    // startConfirmation reads the fields, not the views, so its summary is
                    // unaffected.
                    phoneInput.setText("");
                    startConfirmation();
                }
                Log.d("SALDOTAGIHAN", saldoInfo + "--" + totalValue);
            }
        });
        // loadProductPaths needs logoImage, titleView and infoView, so it runs after they are
        // looked up; loadProviderName runs last and may show the service-closed notice over the
        // loaded screen.
        loadProductPaths();
        loadProfileAndBalance();
        loadProviderName();
    }

    /**
     * Returns true without inflating any items, so the options menu has no entries of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The action_settings item opens the navigation drawer rather than a settings screen.
        if (id == R.id.action_settings) {
            this.drawerLayout.openDrawer(GravityCompat.START);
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
        // Refreshes the profile and balance from tabel_setting, so values stored while another
        // screen was in front show on return.
        this.loadProfileAndBalance();
    }

    /**
     * Sets the "msst" session value to the string "null", then opens LoginActivity and finishes
     * this screen. The toast appears only for the "session" condition; the one caller here passes
     * "logout", so it logs out silently.
     */
    private void handleSessionEnd(final String ending_conditions) {
        final String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        if (!ending_conditions.equals("logout") && ending_conditions.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, LoginActivity.class));
        this.finish();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The results pass through the outer activity's fields, not through the return value, which is
     * always null. AsyncTask runs onPostExecute after doInBackground finishes, so the fields
     * written in the background are complete when the UI reads them.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final View customView = LayoutInflater.from(TagihanThreePasca.this).inflate(R.layout.start_loading, null);
            // The dialog cannot be dismissed by back or outside touches, so the user cannot start
            // another inquiry while one is in flight.
            loadingDialog = new Dialog(TagihanThreePasca.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(customView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(final String... params) {
            // Resets the response and the status so a failed request cannot reuse a previous
            // inquiry's body or "000".
            responseXml = "";
            transactionStatus = "";
            final String idMerchant = MerchantHelper.getMerchantData(TagihanThreePasca.this, "idm");
            final String pin = MerchantHelper.getMerchantData(TagihanThreePasca.this, "pn");
            MerchantHelper.getMerchantData(TagihanThreePasca.this, "tn");
            try {
                final String ServletURL = baseUrl;

                // The payload is built by string concatenation: merchant id, phone, IMEI and PIN
                // come from MerchantHelper, guid from getUniqueId, and accnumber1 is the cleaned
                // customerNumber. The remaining elements are fixed strings sent as written.
                final String inquiryPayload = "<transaction><transactioncode>pasti-inquiry</transactioncode><custno>" + MerchantHelper.getMerchantData(TagihanThreePasca.this, "idm") + "</custno><custnohp>" + MerchantHelper.getMerchantData(TagihanThreePasca.this, "nh") + "</custnohp><custimei>" + MerchantHelper.getMerchantData(TagihanThreePasca.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(TagihanThreePasca.this, "-") + "</guid><custpin>" + MerchantHelper.getMerchantData(TagihanThreePasca.this, "pn") + "</custpin><userid>" + idMerchant + "</userid><userpin>" + pin + "</userpin><signature>823745276345267345273645</signature><referencecode>921837236491823718237918237</referencecode><productcode>HPTHREEPOST</productcode><accnumber1>" + customerNumber + "</accnumber1><accnumber2></accnumber2><accnumber3></accnumber3><contactnumber></contactnumber><ref1>123456789</ref1></transaction>";
                final StringBuilder responseBuilder = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    final URL ServAuth = new URL(ServletURL);
                    final HttpURLConnection connection2;
                    final HttpsURLConnection connection;
                    // Read timeout is 180 seconds, connect timeout 10 seconds.
                    final int responseTimeout = Integer.parseInt("180");
                    // The scheme is chosen by substring; the cast to HttpsURLConnection holds only
                    // for https URLs, which is why the plain branch casts to HttpURLConnection.
                    if (ServletURL.contains("https")) {
                        connection = (HttpsURLConnection) ServAuth.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(responseTimeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(inquiryPayload.length()));
                        // Sends the merchant's "tn" value as a request header on both branches.
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanThreePasca.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        final BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        final PrintWriter outWriter = new PrintWriter(os);
                        outWriter.write(inquiryPayload);
                        outWriter.flush();
                        // Closing the writer closes the connection's output stream, which finishes
                        // the request body before the response is read.
                        outWriter.close();
                        final BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        // readLine drops the line breaks, so the body is joined into one line; for
                        // XML this does not change the parsed result.
                        while ((line = rd.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        rd.close();
                    } else {
                        connection2 = (HttpURLConnection) ServAuth.openConnection();
                        activeConn = connection2;
                        connection2.setReadTimeout(responseTimeout * 1000);
                        connection2.setConnectTimeout(10000);
                        connection2.setRequestMethod("POST");
                        connection2.setRequestProperty("Content-Type", "application/xml");
                        connection2.setRequestProperty("charset", "utf-8");
                        connection2.setRequestProperty("Content-Length", String.valueOf(inquiryPayload.length()));
                        connection2.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanThreePasca.this, "tn"));
                        connection2.setUseCaches(false);
                        connection2.setDoInput(true);
                        connection2.setDoOutput(true);
                        final BufferedOutputStream os = new BufferedOutputStream(connection2.getOutputStream());
                        final PrintWriter outWriter = new PrintWriter(os);
                        outWriter.write(inquiryPayload);
                        outWriter.flush();
                        outWriter.close();
                        final BufferedReader rd = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        rd.close();
                    }
                    responseXml = responseBuilder.toString();

                } catch (final IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception e3) {
                return null;
            }

            try {
                final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded while the response is parsed.
                dbf.setExpandEntityReferences(false);
                final DocumentBuilder db = dbf.newDocumentBuilder();
                final InputSource source = new InputSource();
                // An empty body or a JSON error body does not parse as XML and lands in the catch
                // below; onPostExecute sorts those cases out from responseXml itself.
                source.setCharacterStream(new StringReader(responseXml));
                final Document document = db.parse(source);
                // Each transaction-status element overwrites the same fields, so with several
                // elements the last one wins.
                final NodeList nodeList = document.getElementsByTagName("transaction-status");
                for (int i = 0; i < nodeList.getLength(); ++i) {
                    final Element statusElement = (Element) nodeList.item(i);
                    // A missing tag makes item(0) return null, and getElementText then throws.
                    // Control jumps straight to the catch at the end, and the tags after the
                    // missing one are not read.
                    final Element TraceCode = (Element) statusElement.getElementsByTagName("tracecode").item(0);
                    traceCode = TagihanThreePasca.getElementText(TraceCode);
                    final Element TransactionStatus = (Element) statusElement.getElementsByTagName("transactionstatus").item(0);
                    // transactionStatus is set here; onPostExecute compares it with "000".
                    transactionStatus = TagihanThreePasca.getElementText(TransactionStatus);
                    final Element TransactionTime = (Element) statusElement.getElementsByTagName("transactiontime").item(0);
                    transactionTime = TagihanThreePasca.getElementText(TransactionTime);
                    final Element InquiryCode = (Element) statusElement.getElementsByTagName("inquirycode").item(0);
                    inquiryCode = TagihanThreePasca.getElementText(InquiryCode);
                    final Element InquiryExpired = (Element) statusElement.getElementsByTagName("inquiryexpired").item(0);
                    inquiryExpired = TagihanThreePasca.getElementText(InquiryExpired);
                    final Element Nominal = (Element) statusElement.getElementsByTagName("nominal").item(0);
                    nominal = TagihanThreePasca.getElementText(Nominal);
                    final Element AdminFee = (Element) statusElement.getElementsByTagName("adminfee").item(0);
                    adminFee = TagihanThreePasca.getElementText(AdminFee);
                    final Element AdminFeeOri = (Element) statusElement.getElementsByTagName("adminfeejatis").item(0);
                    adminFeeOriginal = TagihanThreePasca.getElementText(AdminFeeOri);
                    final Element AccName = (Element) statusElement.getElementsByTagName("accname").item(0);
                    accName = TagihanThreePasca.getElementText(AccName);
                    final Element BillingPeriod = (Element) statusElement.getElementsByTagName("billingperiod").item(0);
                    billingPeriod = TagihanThreePasca.getElementText(BillingPeriod);
                    final Element Ref1 = (Element) statusElement.getElementsByTagName("ref1").item(0);
                    ref1 = TagihanThreePasca.getElementText(Ref1);
                    final Element Ref2 = (Element) statusElement.getElementsByTagName("ref2").item(0);
                    ref2 = TagihanThreePasca.getElementText(Ref2);
                    final Element Ref3 = (Element) statusElement.getElementsByTagName("ref3").item(0);
                    ref3 = TagihanThreePasca.getElementText(Ref3);
                    final Element ProductCode = (Element) statusElement.getElementsByTagName("productcode").item(0);
                    productCode = TagihanThreePasca.getElementText(ProductCode);
                    final Element AccNumber1 = (Element) statusElement.getElementsByTagName("accnumber1").item(0);
                    accNumber1 = TagihanThreePasca.getElementText(AccNumber1);
                    final Element AccNumber2 = (Element) statusElement.getElementsByTagName("accnumber2").item(0);
                    accNumber2 = TagihanThreePasca.getElementText(AccNumber2);
                    final Element AccNumber3 = (Element) statusElement.getElementsByTagName("accnumber3").item(0);
                    accNumber3 = TagihanThreePasca.getElementText(AccNumber3);
                    final Element ContactNumber = (Element) statusElement.getElementsByTagName("contactnumber").item(0);
                    contactNumber = TagihanThreePasca.getElementText(ContactNumber);
                    // Optional fields fall back to defaults when missing
                    try {
                        // The defaults work because a missing noresi tag gives a null element and
                        // getElementText throws; in that case noResi becomes "-".
                        final Element NoResi = (Element) statusElement.getElementsByTagName("noresi").item(0);
                        noResi = TagihanThreePasca.getElementText(NoResi);
                        Log.d("TELCO", "listrik_pasca_noresi " + noResi);
                    } catch (Exception e4) {
                        noResi = "-";
                    }
                    try {
                        final Element namaOperator = (Element) statusElement.getElementsByTagName("namaoperator").item(0);
                        operatorName = TagihanThreePasca.getElementText(namaOperator);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + operatorName);
                    } catch (Exception e4) {
                        operatorName = "jatis";
                    }
                    try {
                        final Element namaBiller = (Element) statusElement.getElementsByTagName("namabiller").item(0);
                        billerName = TagihanThreePasca.getElementText(namaBiller);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + billerName);
                    } catch (Exception e4) {
                        billerName = "jatis";
                    }
                    try {
                        // The loop runs once per additionaldata element, but each pass reads the
                        // first referenceBPJS under statusElement, so every pass gives the same
                        // value. With no additionaldata element the loop body never runs and
                        // referenceBpjs is left as it was.
                        final NodeList NodeDETAIL = statusElement.getElementsByTagName("additionaldata");
                        for (int h = 0; h < NodeDETAIL.getLength(); ++h) {
                            final Element RefBpjs = (Element) statusElement.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = TagihanThreePasca.getElementText(RefBpjs);
                        }
                    } catch (Exception e4) {
                        referenceBpjs = "-";
                    }
                    // infolpi is checked by count instead of a try block; when it is absent,
                    // infoLpi keeps its earlier value.
                    final NodeList lpi = statusElement.getElementsByTagName("infolpi");
                    if (lpi.getLength() > 0) {
                        final Element InfoLPI = (Element) lpi.item(0);
                        infoLpi = TagihanThreePasca.getElementText(InfoLPI);
                    }
                }
            } catch (Exception e5) {
                // Parse errors are logged and clear the status, so fields a missing tag left
                // from an earlier inquiry are not shown as this one's bill.
                transactionStatus = "";
                try {
                    e5.printStackTrace();
                } catch (Exception e6) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // responseXml is set to "" before each request, so an empty value here means no body
            // was read and the else branch shows the timeout toast.
            if (!responseXml.equals("") && responseXml != null) {
                try {
                    // Error bodies are recognized by substring rather than parsed. Those
                    // containing "[" go to the array variant of MerchantHelper's JSON dialogs, and
                    // all others go to the single-message variant.
                    if (responseXml.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responseXml);
                        if (responseXml.contains("[")) {
                            sessionStore.showJsonErrorArray("finishx", responseXml);
                        } else {
                            sessionStore.showJsonMessage("finishx", responseXml);
                        }
                    } else {
                        // "000" is the only status treated as success; any other code is shown
                        // inside the toast. If no status was parsed, transactionStatus is the ""
                        // set before the request, and the toast reports the failure.
                        if (transactionStatus.equals("000")) {
                            // billingperiod holds one, two or three yyyyMM periods separated by one character
                            final int billingPeriodLength = billingPeriod.length();
                            // The switch goes by length: 6 is one yyyyMM, 13 is two separated by
                            // one character, and 20 is three. The substrings 0-6, 7-13 and 14-20
                            // skip the separator characters at indexes 6 and 13. Each part is
                            // shown as MMM-yy, and the parts are joined by ";".
                            switch (billingPeriodLength) {
                                case 6: {
                                    final DateFormat ori = new SimpleDateFormat("yyyyMM");
                                    // MMM gives the month abbreviation of the device's default
                                    // locale.
                                    final DateFormat target = new SimpleDateFormat("MMM-yy");
                                    Date date1 = null;
                                    try {
                                        date1 = ori.parse(billingPeriod);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // If the period does not parse, date1 stays null and format
                                    // throws; the outer catch then shows the generic failure
                                    // toast.
                                    billingPeriodLabel = target.format(date1);
                                    Log.d("TanggalBln", billingPeriod + "-" + billingPeriodLabel);
                                    break;
                                }
                                case 13: {
                                    final String nw1 = billingPeriod;
                                    final String nw2 = nw1.substring(0, 6);
                                    final String nw3 = nw1.substring(7, 13);
                                    Log.d("TanggalBlnBln", nw1 + " - " + nw2 + "-" + nw3);
                                    final DateFormat ori2 = new SimpleDateFormat("yyyyMM");
                                    final DateFormat target2 = new SimpleDateFormat("MMM-yy");
                                    Date date2 = null;
                                    Date date3 = null;
                                    try {
                                        date2 = ori2.parse(nw2);
                                        date3 = ori2.parse(nw3);
                                    } catch (ParseException e2) {
                                        e2.printStackTrace();
                                    }
                                    final String finalDate = target2.format(date2);
                                    final String finalDate2 = target2.format(date3);
                                    billingPeriodLabel = finalDate + ";" + finalDate2;
                                    Log.d("TanggalBln", billingPeriod + "-" + billingPeriodLabel);
                                    break;
                                }
                                case 20: {
                                    final String ninew1 = billingPeriod;
                                    final String ninew2 = ninew1.substring(0, 6);
                                    final String ninew3 = ninew1.substring(7, 13);
                                    final String ninew4 = ninew1.substring(14, 20);
                                    final DateFormat ori3 = new SimpleDateFormat("yyyyMM");
                                    final DateFormat target3 = new SimpleDateFormat("MMM-yy");
                                    Date date4 = null;
                                    Date date5 = null;
                                    Date date6 = null;
                                    try {
                                        date4 = ori3.parse(ninew2);
                                        date5 = ori3.parse(ninew3);
                                        date6 = ori3.parse(ninew4);
                                    } catch (ParseException e3) {
                                        e3.printStackTrace();
                                    }
                                    final String finalDate3 = target3.format(date4);
                                    final String finalDate4 = target3.format(date5);
                                    final String finalDate5 = target3.format(date6);
                                    billingPeriodLabel = finalDate3 + ";" + finalDate4 + ";" + finalDate5;
                                    Log.d("TanggalBln", billingPeriod + "-" + billingPeriodLabel);
                                    break;
                                }
                                // Any other length is shown exactly as received.
                                default: {
                                    Log.d("IDINQUIRY", billingPeriod);
                                    billingPeriodLabel = billingPeriod;
                                    break;
                                }
                            }
                            // Visible only from here on; an edit to the number leaves it visible,
                            // but its click handler checks priceView first.
                            buyButton.setVisibility(View.VISIBLE);
                            // Worked example: nominal "150000" and adminFee "2500" give a total of
                            // 152500.0, shown as "152,500". A decimal or empty amount makes
                            // parseInt throw, which ends in the generic failure toast.
                            nominalValue = Integer.parseInt(nominal);
                            adminFeeValue = Integer.parseInt(adminFee);
                            totalValue = (double) (nominalValue + adminFeeValue);
                            final NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                            final double nominalTrc = Double.parseDouble(nominal);
                            final double adminFeeTrc = Double.parseDouble(adminFee);
                            nominalText = formatter.format(nominalTrc);
                            adminFeeText = formatter.format(adminFeeTrc);
                            totalText = formatter.format(totalValue);
                            customerLayout.setVisibility(View.VISIBLE);
                            customerIdView.setText(accNumber1);
                            customerNameView.setText(accName);
                            periodView.setText(billingPeriodLabel);
                            billView.setText("Rp. " + nominalText);
                            adminView.setText("Rp. " + adminFeeText);
                            // Filling priceView is what unlocks the print and buy handlers.
                            priceView.setText("Rp. " + totalText);
                            totalView.setText("Total Tagihan");
                            loadingDialog.dismiss();
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            // Shows the server's status code in the toast; it is empty when the
                            // response had no parsable status.
                            Toast.makeText(TagihanThreePasca.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e4) {
                    // Any exception in the branches above, such as an unparsable period or amount,
                    // ends here with a generic toast and the dialog dismissed.
                    Log.e("TagIn", e4.getMessage(), e4);
                    Toast.makeText(TagihanThreePasca.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } else {
                Toast.makeText(TagihanThreePasca.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Releases the static label only when it still belongs to this instance, so a newer instance's
     * label is left alone. It then closes the settings helper opened in onCreate and the database
     * helper.
     */
    @Override
    protected void onDestroy() {
        if (balanceView == findViewById(R.id.textView4)) balanceView = null;
        appSettingsHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
