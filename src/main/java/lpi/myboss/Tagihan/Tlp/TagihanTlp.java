/*
 * Runs a screen for checking and paying a landline phone bill. The user types an area code and
 * number, or picks a contact, and InquiryTask posts an XML inquiry to the bill server and copies
 * the reply's fields into this activity's instance fields. Those shared fields then feed the later
 * steps: onPostExecute formats them into the result panel, openConfirmation hands them to the
 * payment confirmation screen, openPrintActivity hands them to the print screen, and the share
 * button turns them into a text receipt. Buy, print and share expect a successful inquiry to have
 * run first, which they check through the total text or the parsed transaction time. The rest
 * loads the header, profile and balance from local SQLite tables and routes navigation drawer
 * items to other screens.
 */
package lpi.myboss.Tagihan.Tlp;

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
import android.graphics.drawable.Drawable;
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

import app.solrilin.api.CircleTransform;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

/**
 * Activity that is also the navigation drawer's item listener. Inquiry results live in instance
 * fields, so a second inquiry overwrites the first, and only the latest one can be confirmed,
 * printed or shared.
 */
public class TagihanTlp extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Drawer labels and icons are kept as parallel arrays: index i of menuIcon belongs with index
     * i of menuName, so both must keep the same length and order.
     */
    String[] menuName = { "Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami" };
    int[] menuIcon = { R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi };

    /**
     * Session and screen state shared across methods. areaCode and customerNumber come from the
     * process button after dashes and spaces are stripped, providerName comes from
     * loadProviderName, and isPenalty, penalty and infoLpi come from optional tags in the inquiry
     * reply.
     */
    String shareText, intentName, intentInfo, balance, balanceInfo, userName, userPhone, userPin, storeName, storeAddress,
            headerTitle, headerInfo, serverResponse, intentEnabled, intentIconText, intentProviderName, intentProductCode, intentProductStatus,
            normalizedPhone, areaCode, providerName, customerNumber, isPenalty, penalty, infoLpi, contactPhone;
    /**
     * Bill amount and admin fee are parsed from the reply as whole integers, and totalAmount is
     * their sum, for example 150000 + 2500 = 152500.
     */
    int nominalValue, adminFeeValue;
    double totalAmount;

    /**
     * Cursors over the local database. Each one is opened and closed inside the method that
     * queries it, so none stays open between calls.
     */
    Cursor balanceCursor, profileCursor, titleCursor, infoCursor, providerCursor, imageCursor;
    DrawerLayout drawerLayout;
    ImageView profileImage, contactPickerButton;
    EditText areaCodeInput, phoneInput;
    /**
     * Static so that setBalance can update the on-screen balance from outside the activity.
     * onDestroy clears it only while it still points at this instance's view.
     */
    static TextView balanceText;
    /**
     * Result views filled by onPostExecute. totalText doubles as the marker that an inquiry
     * succeeded, because buy and print refuse to proceed while it is empty.
     */
    TextView nameText, phoneText, tagihanText, infoText, totalLabelText, totalText, customerIdText, customerNameText,
            periodText, billAmountText, adminText;
    // variabel detail pelanggan
    String
            intentCode,
            transactionTime,
            traceCode,
            transactionStatus,
            nominal,
            adminFee,
            adminFeeOriginal,
            accountName,
            billingPeriodCode,
            ref1,
            ref2,
            ref3,
            productCode,
            accountNumber1,
            accountNumber2,
            accountNumber3,
            contactNumber,
            billingPeriodText,
            adminFeeText,
            nominalText,
            totalPayText,
            inquiryCode,
            inquiryExpired;
    ImageView headerImage;
    /**
     * Helper used for sharing, JSON error dialogs and the service-closed notice. It is created in
     * onCreate before any click handler can fire.
     */
    MerchantHelper utilHelper;
    Button inquiryButton, buyButton, printButton, shareButton;
    DatabaseHelper databaseHelper;
    /**
     * The readable handle that every local query in this class goes through. databaseHelper and
     * localStore are closed in onDestroy.
     */
    SQLiteDatabase database;
    private DataSyncHelper localStore;
    RelativeLayout customerPanel;
    /**
     * Inquiry endpoint, resolved once when the activity object is constructed. InquiryTask chooses
     * an HTTPS or a plain HTTP connection depending on whether this string contains "https".
     */
    final String apiUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.phoneBillCheckUrl);
    int loadTimeoutMs = 1 * 60 * 1000;    // waktu proses time out dalam 60 detik
    final int mode = 1;
    /**
     * Blocking, non-cancelable progress dialog. It is created in onPreExecute and dismissed in
     * onPostExecute on each outcome path.
     */
    Dialog loadingDialog;

    /**
     * Fills the drawer header from tabel_setting in three steps. First the photo blob from column
     * 7 of the 'foto_profil' row, falling back to the bundled image when the row or the blob is
     * missing. Then the balance string from column 1 of the 'saldo' row. Then name and phone. It
     * runs from onCreate and again from onResume, so coming back to the screen refreshes the
     * balance.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                // Column 7 holds the stored photo bytes; a null there means no photo was saved.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] photo = profileCursor.getBlob(7);
                    Bitmap myBitmapMerchant = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    profileImage.setImageBitmap(makeCircular(myBitmapMerchant));

                    try {
                        // After the local photo is shown, a remote photo URL can replace it.
                        // Picasso loads it only when the URL contains one of two markers;
                        // otherwise the local bitmap stays. The load is asynchronous, so the local
                        // image remains visible until the download finishes.
                        String qUrl = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + qUrl);
                        if (!qUrl.contains("examplestore") && !qUrl.contains("bersama")) {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + qUrl);
                        } else {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, qUrl))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        }
                    } catch (Exception ex) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap cg = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(makeCircular(cg));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap xg = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(makeCircular(xg));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // Closed outside the try, so the cursor is released even when decoding the photo throws.
        if (profileCursor != null) profileCursor.close();

        try {
            balanceCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();
            if (balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column 1 of the 'saldo' row is the balance as a plain number string. When the
                // row is absent, balance keeps its earlier value.
                balance = balanceCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (balanceCursor != null) balanceCursor.close();

        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
        nameText.setText(userName);
        phoneText.setText(userPhone);

        // With no stored balance, the text is left unchanged. Otherwise the number is grouped in
        // US style, e.g. "150000" becomes "Rp. 150,000". A non-numeric string would throw here,
        // since this part is outside any try.
        if (balance == null) return;
        double getNumber = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formatted = "Rp. " + formatter.format(getNumber);
        balanceText.setText(formatted);

    }

    /**
     * Lets other code push an already formatted balance onto this screen. It does nothing when no
     * live instance currently holds the view.
     */
    public static void setBalance(final String theString)
    {
        if (balanceText == null) return;
        balanceText.setText(theString);
        Log.d("TAGSALDO", "test" + theString);
    }

    /**
     * Sends the parsed inquiry to TPConfirm in two forms. A readable multi-line summary goes into
     * data_detil, and each raw reply field goes into its own extra, so the confirmation screen can
     * both display and submit the payment. It uses request code 190, which onActivityResult
     * ignores.
     */
    private void openConfirmation() {
        // The reply's transactionTime is read with this pattern. If it is missing or fails to
        // parse, xDate stays null and the summary's date line is left empty.
        DateFormat writeDate = new SimpleDateFormat("yyMMddHHmmSS");
        Date xDate = null;
        try {
            xDate = writeDate.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat printDate = new SimpleDateFormat("dd.MM.yy HH:mm");
        Intent i = new Intent(TagihanTlp.this, TPConfirm.class);

        // The customer ID joins area code and number with nothing between them, e.g. "021" +
        // "5551234" gives "0215551234". The amounts are the grouped strings produced in
        // onPostExecute.
        String detail = "TAGIHAN TELKOM\n" +
                (xDate != null ? printDate.format(xDate) : "") +
                "\nID PEL : " + accountNumber1 + accountNumber2 +
                "\nNama : " + accountName +
                "\nPeriode : " + billingPeriodText +
                "\nTagihan : Rp. " + nominalText +
                "\nAdmin Bank : Rp. " + adminFeeText +
                "\nTotal Bayar : Rp. " + totalPayText;

        i.putExtra("info_transaksi", "Tagihan");
        i.putExtra("detail_transaksi", "tagihan_tlp");
        i.putExtra("print_choice", "yes");
        i.putExtra("saldo_choice", "yes");
        i.putExtra("tipe_menu", "tagihan");
        i.putExtra("data_headaer", "TAGIHAN TLP");
        i.putExtra("tipeProduct", "tagihan");
        i.putExtra("data_detil", detail);
        i.putExtra("tracecode", traceCode);
        i.putExtra("transactiontime", transactionTime);
        i.putExtra("inquirycode", inquiryCode);
        i.putExtra("inquiryexpired", inquiryExpired);
        i.putExtra("nominal", nominal);
        i.putExtra("adminfee", adminFee);
        i.putExtra("adminfeeori", adminFeeOriginal);
        i.putExtra("accname", accountName);
        i.putExtra("billingperiod", billingPeriodCode);
        i.putExtra("ref1", ref1);
        i.putExtra("ref2", ref2);
        i.putExtra("ref3", ref3);
        i.putExtra("productcode", productCode);
        i.putExtra("accnumber1", accountNumber1);
        i.putExtra("accnumber2", accountNumber2);
        i.putExtra("accnumber3", accountNumber3);
        i.putExtra("contactnumber", contactNumber);
        i.putExtra("inquiry_tanggal_tagihan", billingPeriodText);
        i.putExtra("inquiry_nama_toko", storeName);
        i.putExtra("inquiry_alamat_toko", storeAddress);
        // The PIN here is the one read from the local database in loadProfile, not the merchant
        // data PIN used in the inquiry request.
        i.putExtra("pin", userPin);
        i.putExtra("inquiry_nominal", nominalText);
        i.putExtra("inquiry_adminfee", adminFeeText);
        i.putExtra("inquiry_total_bayar", totalPayText);
        i.putExtra("provider_name", providerName);

        startActivityForResult(i, 190);
    }

    /**
     * Returns the element's first child as text when that child is a character-data node,
     * otherwise "". A null element, which is what item(0) returns for a missing tag, throws a
     * NullPointerException here. InquiryTask's parsing catch turns that into a failed inquiry.
     */
    public static String getElementText(Element element) {
        Node checkNode = element.getFirstChild();
        if (checkNode instanceof CharacterData) {
            return ((CharacterData) checkNode).getData();
        }
        return "";
    }

    // escapes user input before it is placed in the request XML
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the & inside entities added by the later replaces is
        // not escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Sets up the toolbar, drawer and custom action bar, opens the local database, reads the
     * launch extras, and binds views and click handlers. It then loads header, profile and
     * provider in that order. No inquiry runs until the user presses the process button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_tlp_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(v);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable colorDrawable =
                getResources().getDrawable(R.drawable.actionbar_background);
        actionBar.setBackgroundDrawable(colorDrawable);
        utilHelper = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);
        localStore = new DataSyncHelper(this);
        localStore.open();
        // The database must be open before loadHeader, loadProfile and loadProviderName at the end
        // of this method, since all three query it.
        database = databaseHelper.getReadableDatabase();

        // getStringExtra returns null for an absent key rather than throwing, so a missing extra
        // leaves its field null instead of "-".
        try {
            intentCode = getIntent().getStringExtra("S_KODE");
            intentName = getIntent().getStringExtra("S_NAMA");
            intentInfo = getIntent().getStringExtra("S_INFO");
            intentEnabled = getIntent().getStringExtra("S_ENABLE");
            intentIconText = getIntent().getStringExtra("S_ICON_TEXT");
            intentProviderName = getIntent().getStringExtra("S_NAMA_PROVIDER");
            intentProductCode = getIntent().getStringExtra("S_KODE_PRODUCT");
            intentProductStatus = getIntent().getStringExtra("S_STATUS_PRODUCT");
        } catch (Exception e) {
            intentCode = "-";
            intentName = "-";
            intentInfo = "-";
            intentEnabled = "-";
            intentIconText = "-";
            intentProviderName = "-";
            intentProductCode = "-";
            intentProductStatus = "-";
        }

        nameText = findViewById(R.id.textView2);
        phoneText = findViewById(R.id.textView3);
        balanceText = findViewById(R.id.textView4);
        areaCodeInput = findViewById(R.id.kd_area);
        phoneInput = findViewById(R.id.no_tlp);
        profileImage = findViewById(R.id.imageView_round);
        headerImage = findViewById(R.id.imV);
        tagihanText = findViewById(R.id.tv_tagihan);
        infoText = findViewById(R.id.tv_info);
        totalLabelText = findViewById(R.id.textView9);
        totalText = findViewById(R.id.hrg_d);

        printButton = findViewById(R.id.btnPrintTagihan);
        shareButton = findViewById(R.id.btnShareTagihan);
        inquiryButton = findViewById(R.id.imageView5);
        buyButton = findViewById(R.id.btnBeli);
        contactPickerButton = findViewById(R.id.imageView6);

        customerIdText = findViewById(R.id.tv_id_pelanggan);
        customerNameText = findViewById(R.id.tv_nama_pelanggan);
        periodText = findViewById(R.id.tv_periode_pelanggan);
        billAmountText = findViewById(R.id.tv_tagihan_pelanggan);
        adminText = findViewById(R.id.tv_admin_pelanggan);

        customerPanel = findViewById(R.id.pelanggan);
        // The customer panel stays hidden until an inquiry succeeds.
        customerPanel.setVisibility(View.GONE);

        contactPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are cleared first because onActivityResult appends the picked
                // number's parts rather than replacing the text.
                areaCodeInput.setText(null);
                phoneInput.setText(null);
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, uri);
                startActivityForResult(pickContactIntent, 1);
            }
        });
        // Hidden until the first successful inquiry makes it visible.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty total means no successful inquiry is on screen. Otherwise the inputs
                // are cleared and the stored reply fields go to confirmation. Clearing phoneInput
                // fires the text watcher, which empties the panel and total, but openConfirmation
                // reads the inquiry fields rather than the views, so it still gets full data.
                if (totalText.getText().length() == 0) {
                    Toast.makeText(TagihanTlp.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    phoneInput.setText("");
                    areaCodeInput.setText("");
                    openConfirmation();
                }
                Log.d("SALDOTAGIHAN", balanceInfo + "--" + totalAmount);
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Any edit to the number invalidates a shown result: the panel is hidden and the
                // total cleared, so buy and print refuse until a new inquiry runs. The area code
                // field has no watcher, so editing it leaves the result shown.
                customerPanel.setVisibility(View.GONE);
                customerIdText.setText("");
                customerNameText.setText("");
                periodText.setText("");
                billAmountText.setText("");
                adminText.setText("");
                totalText.setText("");
                totalLabelText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every dash and space is removed from both inputs, whichever appears first; for
                // example "555-12 34" becomes "5551234".
                customerNumber = phoneInput.getText().toString();
                areaCode = areaCodeInput.getText().toString();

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

                if (areaCode.contains("-")) {
                    areaCode = areaCode.replaceAll("-", "");
                    if (areaCode.contains(" ")) {
                        areaCode = areaCode.replaceAll(" ", "");
                    }
                } else if (areaCode.contains(" ")) {
                    areaCode = areaCode.replaceAll(" ", "");
                    if (areaCode.contains("-")) {
                        areaCode = areaCode.replaceAll("-", "");
                    }
                }
                Log.d("BLNNO", areaCode + customerNumber);

                // Both parts are required. The inquiry task starts only when neither is empty
                // after stripping.
                if (areaCode.length() > 0 && customerNumber.length() > 0) {
                    new InquiryTask().execute();
                } else {
                    Toast.makeText(TagihanTlp.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty-total guard as the buy button.
                if (totalText.getText().toString().equals("")) {
                    Toast.makeText(TagihanTlp.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrintActivity();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share guard is the parsed transaction time, not the total. Sharing therefore
                // still works after the number field is edited, as long as an earlier inquiry
                // reply is stored.
                DateFormat writeDate = new SimpleDateFormat("yyMMddHHmmSS");
                Date xDate = null;
                try {
                    xDate = writeDate.parse(transactionTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (xDate == null) {
                    Toast.makeText(TagihanTlp.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                SimpleDateFormat printDate = new SimpleDateFormat("dd.MM.yy HH:mm");
                String formatDate = printDate.format(xDate);

                // A text receipt built from the same fields as the confirmation summary, headed
                // with the store name.
                shareText = "Elektronik Struk " + storeName +
                        "\nINQUIRY TELKOM" +
                        "\n" + formatDate +
                        "\nID PEL : " + accountNumber1 + accountNumber2 +
                        "\nNama : " + accountName +
                        "\nPeriode : " + billingPeriodText +
                        "\nTagihan : Rp. " + nominalText +
                        "\nAdmin Bank : Rp. " + adminFeeText +
                        "\nTotal Bayar : Rp. " + totalPayText;

                utilHelper.shareText(shareText);
            }
        });

        // function ini untuk mengambil header nama dan info layanan
        loadHeader();
        // function ini untuk mengambil data session
        loadProfile();
        // Reads the product row after the header and profile. If the product is flagged disabled,
        // it shows the service-closed notice over this screen.
        loadProviderName();
    }

    /**
     * Runs one bill inquiry. onPreExecute shows the blocking dialog, doInBackground posts the
     * request and copies the reply's fields into the activity, and onPostExecute formats them on
     * the UI thread or reports the failure. Results travel through activity fields, not the task's
     * return value, which is always null.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflate = LayoutInflater.from(TagihanTlp.this);
            View v;
            v = inflate.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanTlp.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(v);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset first so that a failed call leaves an empty response, which onPostExecute
            // reads as a timeout, and no status code from an earlier inquiry survives.
            serverResponse = "";
            transactionStatus = "";
            String userId = MerchantHelper.getMerchantData(TagihanTlp.this, "idm");
            String userPin = MerchantHelper.getMerchantData(TagihanTlp.this, "pn");
            MerchantHelper.getMerchantData(TagihanTlp.this, "tn");
            try {
                // The request body carries merchant identity and credentials from stored merchant
                // data, a fixed product code, and the escaped area code and number as accnumber1
                // and accnumber2.
                String requestMessage = "<transaction><transactioncode>pasti-inquiry</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(TagihanTlp.this, "idm") + "</custno>" +
                        "<custnohp>" +  MerchantHelper.getMerchantData(TagihanTlp.this, "nh") + "</custnohp>" +  // sesuaikan dengan nomor user
                        "<custimei>"+MerchantHelper.getMerchantData(TagihanTlp.this, "imei")+"</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(TagihanTlp.this, "-")+ "</guid>" +
                        "<custpin>" +
                        MerchantHelper.getMerchantData(TagihanTlp.this, "pn") +
                        "</custpin><userid>" +
                        userId +
                        "</userid><userpin>" +
                        userPin +
                        "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>TLKMTELEPON</productcode>" +
                        "<accnumber1>" + escapeXml(areaCode) + "</accnumber1>" +
                        "<accnumber2>" + escapeXml(customerNumber) + "</accnumber2>" +
                        "<accnumber3></accnumber3>" +
                        "<contactnumber></contactnumber>" +
                        "<ref1>123456789</ref1>" +
                        "</transaction>";

                StringBuilder respondMessage = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {

                    URL url = new URL(apiUrl);
                    // The read timeout becomes 180 * 1000 = 180000 ms; the connect timeout is
                    // fixed at 10000 ms below.
                    int timeoutms = Integer.parseInt("180");

                    // The two branches are identical except for the connection type: a URL
                    // containing "https" opens as HttpsURLConnection, any other as a plain
                    // HttpURLConnection.
                    if (apiUrl.contains("https")) {
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutms * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(requestMessage.length()));
                        // The stored merchant token is also sent as a custom header.
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanTlp.this, "tn"));
                        conn.setUseCaches(false);

                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        // The body is written and the writer closed before reading, which sends
                        // the request. getInputStream throws on an error status, which lands in
                        // the IOException catch with serverResponse still empty.
                        BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(requestMessage);
                        printout.flush();
                        printout.close();

                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(conn.getInputStream())
                        );
                        String line;

                        // Lines are appended without separators; neither the XML parse nor the
                        // JSON substring checks need them.
                        while ((line = reader.readLine()) != null) {
                            respondMessage.append(line);
                        }
                        reader.close();
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutms * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(requestMessage.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanTlp.this,"tn"));
                        conn.setUseCaches(false);

                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(requestMessage);
                        printout.flush();
                        printout.close();

                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(conn.getInputStream())
                        );
                        String line;

                        while ((line = reader.readLine()) != null) {
                            respondMessage.append(line);
                        }
                        reader.close();
                    }
                    // Set only after the whole body has been read, so a read that breaks off
                    // midway never counts as a response.
                    serverResponse = respondMessage.toString();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection whether the exchange
                    // succeeded or threw.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // A JSON error body is not XML, so parsing it throws and transactionStatus becomes
                // "". onPostExecute then detects the JSON text itself.
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(serverResponse));
                    Document doc = dBuilder.parse(inputSource);

                    // Each transaction-status element is read in turn, so when there are several,
                    // the last one's values win. Required tags such as tracecode or nominal must
                    // be present: a missing one makes getElementText throw and ends parsing with
                    // an empty status.
                    NodeList nodeList = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);

                        // getElementsByTagName searches all descendants of the status element, so
                        // the first matching tag at any depth is used.
                        Element traceElement = (Element) element.getElementsByTagName("tracecode").item(0);
                        traceCode = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("transactionstatus").item(0);
                        transactionStatus = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("transactiontime").item(0);
                        transactionTime = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("inquirycode").item(0);
                        inquiryCode = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("inquiryexpired").item(0);
                        inquiryExpired = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("nominal").item(0);
                        nominal = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("adminfee").item(0);
                        adminFee = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("adminfeejatis").item(0);
                        adminFeeOriginal = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("accname").item(0);
                        accountName = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("billingperiod").item(0);
                        billingPeriodCode = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("ref1").item(0);
                        ref1 = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("ref2").item(0);
                        ref2 = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("ref3").item(0);
                        ref3 = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("productcode").item(0);
                        productCode = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("accnumber1").item(0);
                        accountNumber1 = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("accnumber2").item(0);
                        accountNumber2 = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("accnumber3").item(0);
                        accountNumber3 = getElementText(traceElement);
                        traceElement = (Element) element.getElementsByTagName("contactnumber").item(0);
                        contactNumber = getElementText(traceElement);
                        // The penalty flag and amount are optional. When absent they are set to
                        // the literal string "NULL", which openPrintActivity passes on unchanged.
                        try {
                            NodeList penaltyFlagNodes = element.getElementsByTagName("ispinalty");

                            if (penaltyFlagNodes.getLength() > 0) {
                                traceElement = (Element) penaltyFlagNodes.item(0);
                                isPenalty = getElementText(traceElement);
                            } else {
                                isPenalty = "NULL";
                            }
                        } catch (Exception ex) {

                        }
                        try {

                            NodeList penaltyNodes = element.getElementsByTagName("pinalty");
                            if (penaltyNodes.getLength() > 0) {
                                traceElement = (Element) penaltyNodes.item(0);
                                penalty = getElementText(traceElement);
                            } else {
                                penalty = "NULL";
                            }
                        } catch (Exception e) {
                            penalty = "NULL";
                        }
                        // infolpi is optional too, but when it is absent the value from a previous
                        // inquiry is kept.
                        NodeList nodeInfoLpi = element.getElementsByTagName("infolpi");
                        if (nodeInfoLpi.getLength() > 0) {
                            traceElement = (Element) nodeInfoLpi.item(0);
                            infoLpi = getElementText(traceElement);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    transactionStatus = "";
                }
            } catch (Exception ex) {
            }

            // The result travels only through the activity fields set above.
            return null;
        }

        /**
         * Chooses among four outcomes: an empty response is a timeout, a JSON error body is shown
         * through the helper, status "000" fills the result panel, and any other status shows a
         * toast with the code. An exception while formatting, such as a non-numeric nominal, falls
         * through to the generic failure toast.
         */
        @Override
        protected void onPostExecute(String sResult) {
            boolean isFailed = false;
            String errMsg = "Proses Inquiry Gagal";
            int toastLength = Toast.LENGTH_SHORT;
            if(serverResponse.equals("")){
                // tidak ada respon, dianggap time out
                isFailed = true;
                errMsg = "TIME OUT!, cek koneksi dan riwayat mutasi";
                toastLength = Toast.LENGTH_LONG;
            }else{
                try{
                    // Error replies arrive as JSON with status ERR. A reply containing "[" is
                    // treated as an array of errors, otherwise as a single message.
                    if (serverResponse.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih " + serverResponse);
                        if (serverResponse.contains("[")) {
                            utilHelper.showJsonErrorArray("finishx", serverResponse);
                        } else {
                            utilHelper.showJsonMessage("finishx", serverResponse);
                        }
                    } else {
                        // Only "000" counts as success; any other code, including the empty one
                        // left by a parse failure, goes to the toast branch.
                        if (transactionStatus.equals("000")) {
                            buyButton.setVisibility(View.VISIBLE);
                            // The period code holds one, two or three yyyyMM months. At 13 or 20
                            // characters they are separated by one character and read at offsets
                            // 0, 7 and 14. In an English locale, "202301" gives "Jan-23" and
                            // "202301-202302" gives "Jan-23;Feb-23". Any other length is shown as
                            // received.
                            if (billingPeriodCode.length() == 6) {
                                DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                                DateFormat newDateFormat = new SimpleDateFormat("MMM-yy");
                                Date date = null;
                                try {
                                    date = dateFormat.parse(billingPeriodCode);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // An unparsable month leaves date null, and formatting null
                                // throws, which sends control to the generic failure toast.
                                billingPeriodText = newDateFormat.format(date);

                                String TEST = billingPeriodCode + "-" + billingPeriodText;
                                Log.d("TanggalBln", TEST);
                            } else if (billingPeriodCode.length() == 13) {
                                String TEST = billingPeriodCode;
                                String ONE = TEST.substring(0, 6);
                                String TWO = TEST.substring(7, 13);
                                Log.d("TanggalBlnBln", TEST + " - " + ONE + "-" + TWO);

                                DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                                DateFormat newDateFormat = new SimpleDateFormat("MMM-yy");
                                Date date1 = null;
                                Date date2 = null;
                                try {
                                    date1 = dateFormat.parse(ONE);
                                    date2 = dateFormat.parse(TWO);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                billingPeriodText = newDateFormat.format(date1) + ";" + newDateFormat.format(date2);
                                String TEST2 = billingPeriodCode + "-" + billingPeriodText;
                                Log.d("TanggalBln", TEST2);
                            } else if (billingPeriodCode.length() == 20) {
                                String TEST = billingPeriodCode;
                                String ONE = TEST.substring(0, 6);
                                String TWO = TEST.substring(7, 13);
                                String THREE = TEST.substring(14, 20);
                                DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                                DateFormat newDateFormat = new SimpleDateFormat("MMM-yy");
                                Date date1 = null;
                                Date date2 = null;
                                Date date3 = null;
                                try {
                                    date1 = dateFormat.parse(ONE);
                                    date2 = dateFormat.parse(TWO);
                                    date3 = dateFormat.parse(THREE);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                billingPeriodText = newDateFormat.format(date1) + ";" + newDateFormat.format(date2) + ";" + newDateFormat.format(date3);

                                String TEST2 = billingPeriodCode + "-" + billingPeriodText;
                                Log.d("TanggalBln", TEST2);
                            } else {
                                Log.d("IDINQUIRY", billingPeriodCode);
                                billingPeriodText = billingPeriodCode;
                            }

                            // Amounts must be integer strings. Nominal "150000" and adminFee
                            // "2500" give totalAmount 152500 and totalPayText "152,500". A decimal
                            // string such as "150000.00" throws and ends in the failure toast.
                            nominalValue = Integer.parseInt(nominal);
                            adminFeeValue = Integer.parseInt(adminFee);
                            totalAmount = nominalValue + adminFeeValue;

                            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            double nominalCurrency = Double.parseDouble(nominal);
                            double adminFeeCurrency = Double.parseDouble(adminFee);
                            nominalText = formatter.format(nominalCurrency);
                            adminFeeText = formatter.format(adminFeeCurrency);
                            totalPayText = formatter.format(totalAmount);

                            customerPanel.setVisibility(View.VISIBLE);
                            // Here the customer ID is shown with " - " between the parts, unlike
                            // the joined form in the confirmation and share texts.
                            customerIdText.setText(accountNumber1 + " - " + accountNumber2);
                            customerNameText.setText(accountName);
                            periodText.setText(billingPeriodText);
                            billAmountText.setText("Rp. " + nominalText);
                            adminText.setText("Rp. " + adminFeeText);
                            totalText.setText("Rp. " + totalPayText);
                            totalLabelText.setText("Total Tagihan");
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            Toast.makeText(TagihanTlp.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed here for both the success and the non-success status. The
                        // timeout and exception paths dismiss it below instead.
                        loadingDialog.dismiss();
                    }
                } catch(Exception ex){
                    Log.e(
                            "TagIn",
                            ex.getMessage(),
                            ex
                    );
                    isFailed = true;
                }
            }
            // isFailed covers the empty-response and exception paths. Each ends with its chosen
            // toast and the dialog dismissed.
            if(isFailed){
                Toast.makeText(TagihanTlp.this, errMsg, toastLength).show();
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Takes the header title, description and image from columns 1, 2 and 3 of the tabel_tagihan
     * row whose kode is '4'. When that row is absent, it falls back to the S_NAMA and S_INFO
     * extras and to a drawable named by S_ICON_TEXT. Each value is read with its own query on the
     * same row.
     */
    private void loadHeader() {
        titleCursor = database.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='4'", null);
        if (titleCursor.getCount() > 0) {
            titleCursor.moveToPosition(0);
            headerTitle = titleCursor.getString(1);
        } else {
            headerTitle = intentName;
        }
        titleCursor.close();
        infoCursor = database.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='4'", null);
        if (infoCursor.getCount() > 0) {
            infoCursor.moveToPosition(0);
            headerInfo = infoCursor.getString(2);
        } else {
            headerInfo = intentInfo;
        }
        infoCursor.close();
        imageCursor = database.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='4'", null);
        if (imageCursor.getCount() > 0) {
            imageCursor.moveToPosition(0);
            byte[] photo = imageCursor.getBlob(3);
            Bitmap myBitmapMerchant = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            headerImage.setImageBitmap(myBitmapMerchant);
        } else {
            try {
                // getIdentifier returns 0 when no drawable has the given name.
                int id = getResources().getIdentifier(intentIconText, "drawable", getPackageName());
                headerImage.setImageResource(id);
            } catch (Exception e) {
                Log.d("GRM", "Menu tidak di temukan");
            }
        }
        imageCursor.close();

        tagihanText.setText(headerTitle);
        infoText.setText(headerInfo);
    }

    /**
     * Reads the provider name from column 1 and the enabled flag from column 5 of the product row.
     * Only the exact string "FALSE" triggers the service-closed notice. Without the row, the
     * S_NAMA_PROVIDER extra is used instead. providerName is later passed to the confirmation
     * screen.
     */
    private void loadProviderName() {
        Log.d("PLNPASCA", "getProviderName");
        // Closes a cursor left over from an earlier call before the field is reassigned.
        if (providerCursor != null) {
            providerCursor.close();
            Log.d("PLNPASCA", "not null");
        }
        providerCursor = database.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product ='TLKMTELEPON'", null);
        if (providerCursor.getCount() > 0) {
            providerCursor.moveToPosition(0);
            providerName = providerCursor.getString(1);
            String cEnable = providerCursor.getString(5);
            Log.d("PRODUCT", "c_provider_name " + providerName);
            Log.d("PRODUCT", "is_enabled " + cEnable);
            if (cEnable.equals("FALSE")) {
                utilHelper.showServiceClosed(providerName);
            }
        } else {
            providerName = intentProviderName; // c_provider_name
        }
        providerCursor.close();
    }

    /**
     * Handles only the contact pick, request code 1 with RESULT_OK; results from confirmation
     * (190) and print (100) are ignored. It looks up the contact's first phone number and splits
     * it into a three-character area code and the rest, appending both to the fields cleared when
     * the picker opened.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == 1) {
                Uri contactData = data.getData();
                Cursor cursor = getApplicationContext().getContentResolver().query(contactData, null,
                        null, null, null);
                if (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // HAS_PHONE_NUMBER is "1" for contacts with at least one number. The phones
                    // cursor is advanced once, so only the first number is used.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getApplicationContext().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                        if (phones.moveToNext()) {
                            contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.d("PhoneNo", "get " + contactPhone);
                            // A +62 prefix is rewritten to a leading 0 before splitting.
                            if (contactPhone.contains("+62")) {
                                String testNo = contactPhone.replace("+62", "0");
                                Log.d("PhoneNo", "replace(+62=0) " + testNo);
                                // With dashes and then spaces removed, "+62 21-5551234" becomes
                                // "0215551234". Its first three characters, "021", become the area
                                // code and the remaining "5551234" the number.
                                if (testNo.contains("-")) {
                                    normalizedPhone = testNo.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) " + normalizedPhone);
                                    if (normalizedPhone.contains(" ")) {
                                        String noSpacePhone = normalizedPhone.replace(" ", "");
                                        Log.d("PhoneNo", "replace( =) " + noSpacePhone);
                                        String trimPhone = noSpacePhone.substring(3, noSpacePhone.length());
                                        String justPhone = noSpacePhone.substring(0, 3);

                                        areaCodeInput.append(justPhone);
                                        phoneInput.append(trimPhone);
                                    } else {
                                        // No spaces remain here, so the three-and-rest split
                                        // applies directly.
                                        Log.d("PhoneNo", "not contain space " + normalizedPhone);
                                        String trimPhone = normalizedPhone.substring(3, normalizedPhone.length());
                                        String justPhone = normalizedPhone.substring(0, 3);
                                        areaCodeInput.append(justPhone);
                                        phoneInput.append(trimPhone);
                                    }
                                } else {
                                    // Without a dash, the character at index 3 is skipped: "+6221
                                    // 5551234" becomes "021 5551234", which splits into "021" and
                                    // "5551234".
                                    Log.d("PhoneNo", "not contain - " + testNo);
                                    String trimPhone = testNo.substring(4, testNo.length());
                                    String justPhone = testNo.substring(0, 3);

                                    areaCodeInput.append(justPhone);
                                    phoneInput.append(trimPhone);
                                }
                            } else {
                                // Numbers without +62 follow the same rules: dashes are removed
                                // and then a plain three-and-rest split is made, or, with no dash,
                                // the character at index 3 is skipped. Spaces are not removed in
                                // this branch; "021-5551234" gives "021" and "5551234".
                                if (contactPhone.contains("-")) {
                                    String noDashPhone = contactPhone.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) " + noDashPhone);
                                    String trimPhone = noDashPhone.substring(3, noDashPhone.length());
                                    String justPhone = noDashPhone.substring(0, 3);

                                    areaCodeInput.append(justPhone);
                                    phoneInput.append(trimPhone);
                                } else {
                                    Log.d("PhoneNo", "not contain - " + contactPhone);
                                    String trimPhone = contactPhone.substring(4, contactPhone.length());
                                    String justPhone = contactPhone.substring(0, 3);

                                    areaCodeInput.append(justPhone);
                                    phoneInput.append(trimPhone);
                                }
                            }
                            // The split always takes exactly three characters as the area code, so
                            // the user is asked to check both fields.
                            Toast.makeText(TagihanTlp.this, "Silahkan cek kembali kode area dan nomor telepon",
                                    Toast.LENGTH_LONG).show();
                        }
                        phones.close();
                    } else {
                        Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns a new ARGB bitmap of the same size that shows only the part of the input inside an
     * inscribed oval, which is a circle for a square input. The red paint only shapes the mask.
     * The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the oval has already been drawn, leaving the
        // corners transparent from the drawARGB clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Passes the formatted strings from the last successful inquiry to printTagihanTlp. The
     * customer ID is joined with a dash, and the penalty values are passed as parsed, possibly
     * "NULL". The receiving screen must use these same extra names. Request code 100 is ignored on
     * return.
     */
    private void openPrintActivity() {
        Intent i = new Intent(TagihanTlp.this, printTagihanTlp.class);

        i.putExtra("nama_toko", storeName);
        i.putExtra("alamat_toko", storeAddress);
        i.putExtra("inquiry_transactiontime", transactionTime);
        i.putExtra("inquiry_expired", inquiryExpired);

        i.putExtra("listrik_pasca_nominal", nominalText);
        i.putExtra("listrik_pasca_adminfee", adminFeeText);
        i.putExtra("new_total_bayar", totalPayText);
        i.putExtra("listrik_pasca_accname", accountName);
        i.putExtra("listrik_pasca_billingperiod", billingPeriodText);
        i.putExtra("listrik_pasca_accnumber1", accountNumber1 + "-" + accountNumber2);
        i.putExtra("ispinalty", isPenalty);
        i.putExtra("pinalty", penalty);

        startActivityForResult(i, 100);

        Log.d("Tagihanairsatu", nominalText);
    }

    /**
     * Resets the stored session entry and shows an expiry toast only for the "session" type;
     * "logout" and any other value show nothing. It then opens login and finishes this screen so
     * Back does not return here.
     */
    private void redirectToLogin(String logType) {
        String sLogs = MerchantHelper.resetSessionData(this,"msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        if (!logType.equals("logout")) {
            if (logType.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Takes a View so it can act as an onClick handler. It acts only for the btn_home view,
     * opening the main screen and finishing this one.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back first closes an open drawer; only a second press leaves the screen.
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
     * Opens the screen for the chosen drawer item; some items finish this activity and others
     * leave it on the stack. Top-up and transfer are gated by the account's status_upgrade in the
     * cached home_internal data. "approved" or any unrecognised value opens the screen, while
     * "proses" and "reject" show an explanation dialog instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;

        // Starts as an empty object so a failed read still leaves the gated items something to
        // query. Lookups on it then throw, and those items open their screen directly.
        JSONObject configData = new JSONObject();
        try {
            configData = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception ex) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.show();
        }

        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(TagihanTlp.this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            // ini handel status proses upgrade dan reject upgrade
            try {
                String akun_status = JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("status_upgrade");

                Intent intent = null;
                if (akun_status.equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                } else if (JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        // A pesan_upgrade message from the cached data is preferred; the fixed
                        // text is used only when that cannot be read.
                        String msg = JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(msg);
                    } catch (Exception ex) {
                        String msg = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialog.setMessage(msg);
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String msg = JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(msg);
                    } catch (Exception ex) {
                        String msg = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialog.setMessage(msg);
                    }

                    // For a rejected upgrade, Ya opens the upgrade request form with fixed extras,
                    // and Tidak just closes the dialog.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(TagihanTlp.this, UserAccountUpdate.class);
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
            } catch (Exception ex) {
                // Any failure reading the status, such as missing CUSTOMER data, falls back to
                // opening top-up directly.
                Intent intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Finishing only when no dialog is up keeps the activity that owns the dialog alive
            // while the dialog is on screen.
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transfer) {
            // Transfer uses the same status rules and dialogs as top-up, opening TransferMenu when
            // allowed.
            try {
                Intent intent = null;
                if (JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                } else if (JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String msg = JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(msg);
                    } catch (Exception ex) {
                        String msg = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialog.setMessage(msg);
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String msg = JsonFileUtil.findDetailArray(this, configData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(msg);
                    } catch (Exception ex) {
                        String msg = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialog.setMessage(msg);
                    }

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(TagihanTlp.this, UserAccountUpdate.class);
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
            } catch (Exception ex) {
                Intent intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            Intent intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            Intent intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_pricelist) {
            Intent intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Logout asks for confirmation first; only Ya clears the session through
            // redirectToLogin.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(true);
            alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");
            alertDialog.setPositiveButton(
                    "Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            redirectToLogin("logout");
                        }
                    }
            );
            alertDialog.setNegativeButton(
                    "Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            alertDialog.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_mutasi_point) {
            Intent intent = new Intent(this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_transaksi) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_admin) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_check) {
            Intent intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // The drawer is closed again for every item, including those with no action, such as
        // favorites.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item opens the drawer rather than a settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads profile and balance each time the screen returns to the foreground, so a balance
        // changed in the local table while away is shown.
        loadProfile();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        // The static view is cleared only if it still belongs to this instance, so a view
        // registered by a newer instance stays in place. Both database helpers are then closed
        // before the superclass call.
        if (balanceText == findViewById(R.id.textView4)) balanceText = null;
        localStore.close();
        databaseHelper.close();
        super.onDestroy();
    }
}
