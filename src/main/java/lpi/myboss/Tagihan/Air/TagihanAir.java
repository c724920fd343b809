/*
 * Runs the water-bill (PDAM) inquiry screen. The user picks a provider and enters a customer
 * number, either typed or taken from a picked contact. The activity checks the provider's enabled
 * flag in the local tabel_tagihan_product table, posts an XML inquiry from a background task,
 * parses the XML reply into many fields, then computes and formats the total and shows the
 * breakdown. Those fields are shared state that later feeds the confirmation screen, the print
 * screen and the share text, so those actions need a successful inquiry first. Any edit of the
 * number clears the shown result, and the buttons treat an empty total view as "no inquiry yet".
 * The screen also hosts the navigation drawer and shows the profile picture, name, phone and
 * balance read from the local settings table.
 */
package lpi.myboss.Tagihan.Air;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import pdam.PdamLister;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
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
 * Activity for the water-bill inquiry; it is its own drawer item listener, registered on the
 * NavigationView in onCreate, so every drawer tap arrives in onNavigationItemSelected below.
 */
public class TagihanAir extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate; used to close the drawer after a navigation choice and opened from the
     * options menu, so it must be set before either can happen.
     */
    DrawerLayout drawerLayout;
    // Navigation drawer values
    String[] menuTitles = new String[]{"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    /**
     * Paired by index with menuTitles: entry i of each array describes the same drawer entry, so
     * both arrays must keep the same length and order (five entries each here).
     */
    int[] menuIcons = {lpi.myboss.R.mipmap.ic_saya, lpi.myboss.R.mipmap.ic_favorite, lpi.myboss.R.mipmap.ic_riwayat, lpi.myboss.R.mipmap.ic_pengaturan, lpi.myboss.R.mipmap.ic_hubungi};

    /**
     * Static so the static showSaldo can reach it without an activity instance. It holds the
     * balance view of the most recently created instance; onDestroy clears it only while it still
     * points at that instance's view, and showSaldo ignores calls while it is null.
     */
    static TextView saldoView;
    //Variables
    String saldo, nama, hp, saldoBalance, pin, namaToko, alamatToko, inquiryCode, inquiryAdminFee, inquiryNominal, inquiryExpired, transactionTime, traceCode, transactionStatus, providerName, accName, nominal, adminFee, adminFeeJatis, newTotalBayar, billingPeriod, ref1, ref2, ref3, productCode, accNumber2, accNumber3, contactNumber, idPelanggan, periodeTagihan, strukText;
    /**
     * Created fresh in each InquiryTask.onPreExecute and dismissed on every exit path of
     * onPostExecute, so the pre and post steps share it through this field.
     */
    Dialog loadingDialog;
    /**
     * Helper built in onCreate with this activity; it supplies the closed-service dialog, JSON
     * error dialogs and text sharing used after an inquiry.
     */
    MerchantHelper apiHelper;
    /**
     * Opened in onCreate and closed in onDestroy; it provides the readable database that every
     * local query in this class goes through.
     */
    DatabaseHelper dbHelper;
    /**
     * Readable handle taken from dbHelper in onCreate; the settings, bill and product tables are
     * all queried through it with raw SQL.
     */
    SQLiteDatabase database;
    //CURSOR
    Cursor profileCursor, saldoCursor, tagihanCursor, tagihanInfoCursor, imageCursor, productCursor;
    //ITEMS
    AutoCompleteTextView pamAutoComplete;
    /**
     * displayProduct holds the provider text last taken from the spinner or the autocomplete
     * field. nomorPelanggan is the customer number after spaces are stripped, and productKode is
     * the product code found for that provider; both go into the inquiry request. The *Intent
     * fields mirror the launch extras read in onCreate.
     */
    String displayProduct, nomorPelanggan, productKode, responseXml, iconText, namaProvider, kodeProdukIntent, statusProductIntent, contactPhone, formattedPhone, kodeIntent, namaProdukIntent, infoIntent, enableIntent, tagihanTitle, infoText;
    //IMAGE
    ImageView iconImage;
    //EDITTEXT
    EditText nomorInput;
    //BUTTONS
    Button prosesButton, buyButton, printButton, shareButton;
    /**
     * contactButton starts the contact picker and profileImage shows the round profile picture set
     * by refreshProfile.
     */
    ImageView contactButton, profileImage;
    //TEXTVIEW
    TextView namaView, hpView, tagihanView, infoView, idPelangganView, namaPelangganView, periodeView, tagihanPelangganView, adminView, tagihanTotalLabel, totalHargaView, tagNonAirLabel, bebanLabel, tagNonAirValueView, bebanValueView;
    /**
     * Listener is attached in onCreate; a selection copies the chosen text into displayProduct and
     * runs the same selection path as the process button.
     */
    Spinner pamSpinner;
    /**
     * Container for the customer details; hidden until an inquiry succeeds and hidden again
     * whenever the number text changes.
     */
    RelativeLayout pelangganLayout;
    /**
     * Request code for the contact picker; onActivityResult matches on it, and it is the only
     * request code that method handles.
     */
    final int pickContactRequest = 1;
    /**
     * Optional reply values default to the literal string "NULL", and the parser writes "NULL"
     * back whenever a tag is absent. The total and text-building code compares against that
     * literal, so a missing value must stay the string "NULL" and never become Java null.
     */
    String noResi = "NULL", pinaltyText = "NULL", nomorSambungan = "NULL", biller = "NULL", isPinalty = "NULL", isSurabaya = "NULL", receipt = "NULL", accAlamat = "NULL", namaPam = "NULL", pemakaian = "NULL";
    /**
     * Labels and values for optional charges; hidden in onCreate and shown by onPostExecute only
     * when the matching amount applies.
     */
    TextView materaiLabel, retribusiLabel, pinaltyLabel;
    TextView materaiValueView, retribusiValue, pinaltyValue;
    /**
     * The *Text and *Amount strings hold raw amounts with "0" substituted for missing ones. The
     * *Output strings hold the same amounts in US number format, and a value of exactly "0" is the
     * signal that hides the matching row and drops its text line.
     */
    String materaiText, bebanText, tagNonAirAmount, materaiOutput, tagNonAirOutput, bebanOutput;
    /**
     * Opened in onCreate and closed in onDestroy; the shown code uses it for nothing else.
     */
    private DataSyncHelper syncHelper;
    //DETAIL HARGA
    String kodeTarif = "NULL", jatuhTempo = "NULL", standMeter = "NULL", retribusi = "NULL", isDetailHarga = "NULL";
    /**
     * Up to six period and price pairs read from a detailharga block in the reply; each is the
     * string "NULL" when absent, and all are passed on unchanged to the confirmation and print
     * screens.
     */
    String periodeYm1 = "NULL", hargaTagihan1 = "NULL", periodeYm2 = "NULL", hargaTagihan2 = "NULL", periodeYm3 = "NULL", hargaTagihan3 = "NULL",
            periodeYm4 = "NULL", hargaTagihan4 = "NULL", periodeYm5 = "NULL", hargaTagihan5 = "NULL", periodeYm6 = "NULL", hargaTagihan6 = "NULL";
    int refreshInterval = 60000;

    /**
     * Extra charge fields read from the reply, each "NULL" when its tag is missing; they are
     * forwarded to the confirmation and print screens as received, while their "0"-defaulted
     * copies feed the total.
     */
    String paytagnonair, materaiAmount, bebanAmount, totalHarga, golongan, adminPdam, pemeliharaan, pemeliharaanText, adminPdamText;

    /**
     * US-formatted penalty amount; only assigned on the branches where isPinalty is "TRUE", so on
     * other replies it keeps whatever value it had before.
     */
    String pinaltyAmount;

    /**
     * Integer parts of the total; each comes from Integer.parseInt, so an amount string that is
     * not a whole number throws, and onPostExecute's catch turns that into the failure toast.
     */
    int nominalInt, adminFeeInt, pinaltyInt, materaiNominal, tagNonAirNominal, bebanNominal, adminPdamInt, pemeliharaanInt;
    /**
     * Sum of the parsed charges for the current inquiry; formatted into newTotalBayar and logged
     * when the buy button is pressed.
     */
    double totalBayar;

    /**
     * Resolved once when the activity object is constructed by passing the bill-check URL through
     * MerchantHelper.replaceBaseUrl; InquiryTask picks HTTPS or plain HTTP by whether this string
     * contains "https".
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamBillCheckUrl);

    /**
     * Text of an optional infolpi tag from the reply; stored only when the tag exists, otherwise
     * left as it was.
     */
    String infoLpi;

    /**
     * Clears the stored session value, then always opens the login screen and finishes this
     * activity. Only the reason "session" shows the expiry toast; "logout" and any other reason
     * switch screens silently.
     */
    private void resetSession(String n) {

        // The returned value is only logged; the session is reset whatever comes back.
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");

        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        // Example: n = "session" shows the toast; n = "logout" skips both checks and goes straight
        // to the login screen.
        if (!n.equals("logout")) {
            if (n.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }

        // Finishing after starting the login screen keeps this screen out of the back stack once
        // the session is gone.
        Intent login = new Intent(this, LoginActivity.class);
        startActivity(login);
        this.finish();

    }

    /**
     * Fills the header from local data: the profile picture and balance from tabel_setting, and
     * name, phone, PIN and shop details via MerchantHelper. Each table read sits in its own try,
     * so a failed picture read does not stop the balance read. Called from onCreate and again from
     * onResume, so it runs twice on first launch.
     */
    private void refreshProfile() {
        Log.d("SID", "RUN");
        //PROFILE PICTURE
        try {
            String c_k = "foto_profil";
            // Column 7 of the foto_profil row holds the picture bytes; a missing row or a null
            // blob both fall back to the bundled default image.
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + c_k + "'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                // A stored picture is shown first; the remote load below may then replace it
                // inside the same view.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] image = profileCursor.getBlob(7);
                    Bitmap curImage = BitmapFactory.decodeByteArray(image, 0, image.length);
                    profileImage.setImageBitmap(toCircleBitmap(curImage));

                    try {
                        String fpf = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + fpf);

                        // Picasso loads the remote picture only when the stored URL contains one
                        // of two fixed substrings; otherwise the local blob stays visible and the
                        // URL is just logged.
                        if (fpf.contains("examplestore") || fpf.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, fpf))
                                    .transform(new CircleTransform())
                                    .placeholder(lpi.myboss.R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fpf);
                        }

                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID", "c_foto isNull");
                    // Same default as the empty-table case below, so the header always ends up
                    // with a round image when the query succeeds.
                    Bitmap defaultPP = BitmapFactory.decodeResource(getResources(), lpi.myboss.R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(defaultPP));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap defaultPP = BitmapFactory.decodeResource(getResources(), lpi.myboss.R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(defaultPP));
            }
            profileCursor.close();
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        //PROFILE PICTURE
        //SALDO
        try {
            String c_k = "saldo";
            // Column 1 of the saldo row is the balance as text; when no row exists, saldo keeps
            // its previous value, which is null on the first run.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + c_k + "'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                saldo = saldoCursor.getString(1);
            }
            saldoCursor.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        //SALDO
        //Get Name, Phone Number, PIN
        nama = MerchantHelper.getDatabaseString(this, "nama");
        // These values are read on every refresh; pin, namaToko and alamatToko are later passed to
        // the confirmation and print screens.
        hp = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        namaToko = MerchantHelper.getDatabaseString(this, "nama_toko");
        alamatToko = MerchantHelper.getDatabaseString(this, "alamat_toko");
        //GET VALUES
        namaView.setText(nama);
        hpView.setText(hp);
        //LAYOUT CHANGES
        if (saldo == null) return;
        // Reached only when a balance was read. Example: "1500000" parses to 1500000.0, the US
        // formatter gives "1,500,000", and the view shows "Rp. 1,500,000".
        double s_d = Double.parseDouble(saldo);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String s_f = formatter.format(s_d);
        String data_balance = "Rp. " + s_f;
        saldoView.setText(data_balance);
    }

    /**
     * Lets other classes push a ready-made balance string into the live header; it does nothing
     * while no instance has set saldoView.
     */
    public static void showSaldo(String saldoStr) {
        // Null after the owning activity is destroyed, so late callers are ignored instead of
        // writing to a dead view.
        if (saldoView == null) return;

        saldoView.setText(saldoStr);
        Log.d("TAGSALDO", "test" + saldoStr);

    }

    /**
     * Builds the summary text and hands every inquiry field to TPConfirm, which receives both
     * display text and raw reply values. It reads only fields, not views, so it still works after
     * the buy button clears the number input, which in turn clears the displayed result.
     */
    private void openConfirmation() {

        // Converts the reply's transactiontime into a short display time; a failed or missing
        // parse leaves timeDate null and the time line empty.
        SimpleDateFormat ns = new SimpleDateFormat("yyMMddHHmmSS");
        SimpleDateFormat os = new SimpleDateFormat("dd.MM.yy HH:mm");
        Date timeDate = null;

        try {
            timeDate = ns.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String inquiryTime = timeDate != null ? os.format(timeDate) : "";

        String detail = "";

        // Summary layout depends on biller: "NULL" (tag absent) and unknown billers get the basic
        // lines; "BIMASAKTI" adds optional charge lines and a penalty line. An empty biller string
        // matches none of the branches, so detail stays "".
        int b_ = biller.length();
        if (b_ > 0) {
            if (biller.equals("NULL")) {
                Log.d("PAM", "bknbkm");
                detail = "TAGIHAN PDAM" + "\n" + inquiryTime + "\n" + "ID PEL : " + idPelanggan + "\n" + "Nama : " + accName + "\n" + "Periode : " + periodeTagihan + "\n" + "Tagihan : Rp. " + inquiryNominal + "\n" + "Admin : Rp. " + inquiryAdminFee + "\n" + "Total Bayar : Rp. " + newTotalBayar;
            } else if (biller.equals("BIMASAKTI")) {
                String materai = "", tagnonair = "", nomormeter = "", detailharga = "";

                // A zero charge contributes one space rather than a line. Example: materaiOutput
                // "0", tagNonAirOutput "1,000" and bebanOutput "0" give detailharga " \nTag. Non
                // Air : Rp. 1,000 ".
                if (materaiOutput.equals("0")) {
                    materai = materai + " " + "";
                } else {
                    materai = materai + "\n" + "Materai : Rp. " + materaiOutput;
                }

                if (tagNonAirOutput.equals("0")) {
                    tagnonair = tagnonair + " " + "";
                } else {
                    tagnonair = tagnonair + "\n" + "Tag. Non Air : Rp. " + tagNonAirOutput;
                }

                if (bebanOutput.equals("0")) {
                    nomormeter = nomormeter + " " + "";
                } else {
                    nomormeter = nomormeter + "\n" + "Beban : Rp. " + bebanOutput;
                }

                detailharga = materai + tagnonair + nomormeter;

                // The BIMASAKTI summary places the optional charges right after the bill amount
                // and always adds a penalty line, using pinaltyAmount as it currently stands.
                detail = "TAGIHAN PDAM" + "\n" + inquiryTime + "\n" + "ID PEL : " + idPelanggan + "\n" + "Nama : " + accName + "\n" + "Periode : " + periodeTagihan + "\n" + "Tagihan : Rp. " + inquiryNominal + detailharga + "\n" + "Admin : Rp. " + inquiryAdminFee + "\n" + "Pinalty : Rp. " + pinaltyAmount + "\n" + "Total Bayar : Rp. " + newTotalBayar;
            } else {
                detail = "TAGIHAN PDAM" + "\n" + inquiryTime + "\n" + "ID PEL : " + idPelanggan + "\n" + "Nama : " + accName + "\n" + "Periode : " + periodeTagihan + "\n" + "Tagihan : Rp. " + inquiryNominal + "\n" + "Admin : Rp. " + inquiryAdminFee + "\n" + "Total Bayar : Rp. " + newTotalBayar;
            }
        }

        // The keys below are what TPConfirm reads, so renaming any of them here breaks the
        // handoff.
        Intent tpConfirm = new Intent(this, TPConfirm.class);
        tpConfirm.putExtra("info_transaksi", "Tagihan");
        tpConfirm.putExtra("detail_transaksi", "tagihan_air");
        tpConfirm.putExtra("print_choice", "yes");
        tpConfirm.putExtra("saldo_choice", "yes");
        tpConfirm.putExtra("tipe_menu", "tagihan");
        tpConfirm.putExtra("data_headaer", "TAGIHAN PDAM");
        tpConfirm.putExtra("tipeProduct", "tagihan");
        tpConfirm.putExtra("data_detil", detail);
        tpConfirm.putExtra("tracecode", traceCode);
        tpConfirm.putExtra("noresi", noResi);
        tpConfirm.putExtra("pinalty", pinaltyText);
        tpConfirm.putExtra("nomorsambungan", nomorSambungan);
        tpConfirm.putExtra("biller", biller);
        tpConfirm.putExtra("ispinalty", isPinalty);
        tpConfirm.putExtra("issurabaya", isSurabaya);
        tpConfirm.putExtra("kodetarif", kodeTarif);
        tpConfirm.putExtra("jatuhtempo", jatuhTempo);
        tpConfirm.putExtra("standmeter", standMeter);
        tpConfirm.putExtra("retribusi", retribusi);
        tpConfirm.putExtra("isdetailharga", isDetailHarga);
        tpConfirm.putExtra("periodeym1", periodeYm1);
        tpConfirm.putExtra("hargatagihan1", hargaTagihan1);
        tpConfirm.putExtra("periodeym2", periodeYm2);
        tpConfirm.putExtra("hargatagihan2", hargaTagihan2);
        tpConfirm.putExtra("periodeym3", periodeYm3);
        tpConfirm.putExtra("hargatagihan3", hargaTagihan3);
        tpConfirm.putExtra("periodeym4", periodeYm4);
        tpConfirm.putExtra("hargatagihan4", hargaTagihan4);
        tpConfirm.putExtra("periodeym5", periodeYm5);
        tpConfirm.putExtra("hargatagihan5", hargaTagihan5);
        tpConfirm.putExtra("periodeym6", periodeYm6);
        tpConfirm.putExtra("hargatagihan6", hargaTagihan6);
        tpConfirm.putExtra("accalamat", accAlamat);
        tpConfirm.putExtra("namapam", namaPam);
        tpConfirm.putExtra("pemakaian", pemakaian);
        tpConfirm.putExtra("transactiontime", transactionTime);
        tpConfirm.putExtra("inquirycode", inquiryCode);
        tpConfirm.putExtra("inquiryexpired", inquiryExpired);
        tpConfirm.putExtra("nominal", nominal);
        tpConfirm.putExtra("adminfee", adminFee);
        // adminfeeori carries the separate adminfeejatis value from the reply, while adminfee
        // carries the normal admin fee.
        tpConfirm.putExtra("adminfeeori", adminFeeJatis);
        tpConfirm.putExtra("accname", accName);
        tpConfirm.putExtra("billingperiod", billingPeriod);
        tpConfirm.putExtra("ref1", ref1);
        tpConfirm.putExtra("ref2", ref2);
        tpConfirm.putExtra("ref3", ref3);
        tpConfirm.putExtra("productcode", productCode);
        // accnumber1 is the customer number echoed by the server's reply, not the raw text the
        // user typed.
        tpConfirm.putExtra("accnumber1", idPelanggan);
        tpConfirm.putExtra("accnumber2", accNumber2);
        tpConfirm.putExtra("accnumber3", accNumber3);
        tpConfirm.putExtra("contactnumber", contactNumber);
        tpConfirm.putExtra("display_product", displayProduct);
        tpConfirm.putExtra("inquiry_tanggal_tagihan", periodeTagihan);
        tpConfirm.putExtra("inquiry_nama_toko", namaToko);
        tpConfirm.putExtra("inquiry_alamat_toko", alamatToko);
        tpConfirm.putExtra("pin", pin);
        tpConfirm.putExtra("inquiry_nominal", inquiryNominal);
        tpConfirm.putExtra("inquiry_adminfee", inquiryAdminFee);
        tpConfirm.putExtra("inquiry_total_bayar", newTotalBayar);
        tpConfirm.putExtra("provider_name", providerName);
        tpConfirm.putExtra("paytagnonair", paytagnonair);
        tpConfirm.putExtra("materai", materaiAmount);
        tpConfirm.putExtra("beban", bebanAmount);
        tpConfirm.putExtra("totalharga", totalHarga);
        tpConfirm.putExtra("golongan", golongan);
        tpConfirm.putExtra("adminpdam", adminPdam);
        tpConfirm.putExtra("pemeliharaan", pemeliharaan);
        Log.d("PRINTCASE1", "Tagihan Air " + standMeter);
        // Request code 190 is not handled in onActivityResult, so whatever TPConfirm returns is
        // ignored here.
        startActivityForResult(tpConfirm, 190);
    }

    /**
     * Returns the text of the element's first child when that child is character data (text or
     * CDATA); an element with no children or an element child gives "". A null parent, which
     * happens when a queried tag is missing, throws NullPointerException, and the parse loop's
     * catch absorbs it.
     */
    public static String getElementText(Element parent) {
        Node child = parent.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Returns a same-size ARGB_8888 copy clipped to the inscribed oval, with transparent corners.
     * The oval is drawn first as a mask, then SRC_IN keeps the source pixels only where the mask
     * is opaque, so the mask colour never shows. The input bitmap is recycled, so callers must not
     * use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent is what makes the corners outside the oval see-through
        // after compositing.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // Paint order matters: the mask must already be on the canvas before the transfer mode is
        // set and the photo drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Recycling frees the input pixels; each caller passes a freshly decoded bitmap that it
        // does not keep.
        bitmap.recycle();

        return output;
    }

    /**
     * Loads the header title, info text and icon for the bill type whose code came in the S_KODE
     * extra. Columns 1, 2 and 3 of tabel_tagihan hold title, info and icon bytes; when no row
     * exists, the launch extras supply title and info and iconText names a drawable resource.
     */
    private void loadTagihanInfo() {

        String titleCursor = "SELECT * FROM tabel_tagihan WHERE kode = ?";

        // Parameterised query; String.valueOf turns a null kodeIntent into the text "null", which
        // simply matches no row.
        tagihanCursor = database.rawQuery(titleCursor, new String[]{String.valueOf(kodeIntent)});

        if (tagihanCursor.getCount() > 0) {
            tagihanCursor.moveToPosition(0);
            tagihanTitle = tagihanCursor.getString(1);
        } else {
            // Fallback to the S_NAMA extra when the table has no row for this code.
            tagihanTitle = namaProdukIntent;
        }
        tagihanCursor.close();

        String infoCursor = "SELECT * FROM tabel_tagihan WHERE kode = ?";

        tagihanInfoCursor = database.rawQuery(infoCursor, new String[]{String.valueOf(kodeIntent)});
        if (tagihanInfoCursor.getCount() > 0) {
            tagihanInfoCursor.moveToPosition(0);
            // Same query as the title lookup; a missing row falls back to the S_INFO extra.
            infoText = tagihanInfoCursor.getString(2);
        } else {
            infoText = infoIntent;
        }
        tagihanInfoCursor.close();

        //IMAGES
        //GET ICON
        String imageCursorQuery = "SELECT * FROM tabel_tagihan WHERE kode = ?";

        imageCursor = database.rawQuery(imageCursorQuery, new String[]{String.valueOf(kodeIntent)});
        if (imageCursor.getCount() > 0) {
            imageCursor.moveToPosition(0);
            // The blob is read and decoded but the bundled water-bill drawable is what gets
            // displayed.
            byte[] image = imageCursor.getBlob(3);
            // The stored icon is decoded, but the default water bill icon is shown
            BitmapFactory.decodeByteArray(image, 0, image.length);

            Bitmap defaultPP = BitmapFactory.decodeResource(getResources(), lpi.myboss.R.drawable.tagihan_air);
            iconImage.setImageBitmap(defaultPP);
        } else {
            try {
                // Resolves iconText as a drawable name in this package; a failure is only logged
                // and the icon is left unchanged.
                int resourceId = this.getResources().getIdentifier(iconText, "drawable", this.getPackageName());
                iconImage.setImageResource(resourceId);
            } catch (Exception e) {
                Log.d("GRM", "Menu tidak di temukan");
            }
        }
        imageCursor.close();

        tagihanView.setText(tagihanTitle);
        infoView.setText(infoText);

    }

    /**
     * Looks up the chosen provider, refuses disabled ones, normalises the typed customer number
     * and starts an InquiryTask. Each refusal ends in a toast or the closed-service dialog, so at
     * most one inquiry is started per call. The "Pilih Tagihan" check reads the displayProduct
     * field, while the table lookup uses the passed value.
     */
    private void processPdamSelection(String value) {
        // Removes the inactive marker so a label such as "X-Sedang Tidak Aktif" matches the
        // display_product value "X" stored in the table.
        String value_ = value.replaceAll("-Sedang Tidak Aktif", "");
        Log.d("PDAMAUTO", value_);

        // "Pilih Tagihan" is the placeholder text; nothing is queried while it is the current
        // product.
        if (!displayProduct.equals("Pilih Tagihan")) {
            String nameCursor = "Select * from tabel_tagihan_product where display_product = ?";
            // Column 0 is the product code sent in the request and column 1 the provider name;
            // is_enabled is read by column name.
            productCursor = database.rawQuery(nameCursor, new String[]{value_});
            if (productCursor.getCount() > 0) {
                productCursor.moveToPosition(0);
                productKode = productCursor.getString(0);
                providerName = productCursor.getString(1);
                Log.d("PName", providerName);
                String isEnabled = productCursor.getString(productCursor.getColumnIndexOrThrow("is_enabled"));
                Log.d("PName", providerName);
                Log.d("TPASCA", "PAM " + providerName + " is_enabled : " + isEnabled);

                Log.d("PDAMAUTO", providerName);

                // Only the exact string "FALSE" blocks the inquiry; any other value, including
                // lowercase "false", lets it proceed.
                if (isEnabled.equals("FALSE")) {
                    apiHelper.showServiceClosed(providerName);
                } else {
                    nomorPelanggan = nomorInput.getText().toString();

                    // Both branches do the same thing: spaces are removed, while dashes are kept.
                    // Example: " 12 34-5 " becomes "1234-5".
                    if (nomorPelanggan.contains("-")) {
                        if (nomorPelanggan.contains(" ")) {
                            nomorPelanggan = nomorPelanggan.replaceAll(" ", "");
                        }
                    } else {
                        if (nomorPelanggan.contains(" ")) {
                            nomorPelanggan = nomorPelanggan.replaceAll(" ", "");
                        }
                    }

                    Log.d("BLNNO", displayProduct + nomorPelanggan);

                    // An empty number after stripping stops here with a toast instead of sending a
                    // request.
                    if (nomorPelanggan.length() > 0) {
                        if (!displayProduct.equals("Pilih Tagihan")) {
                            // Runs on a background thread; the results come back through the
                            // activity fields and onPostExecute.
                            new InquiryTask().execute();
                        } else {
                            Toast.makeText(this, "Silahkan Pilih Tagihan", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(this, "PDAM tidak terdaftar", Toast.LENGTH_LONG).show();
            }
            productCursor.close();
        } else {
            Toast.makeText(this, "Pilih Tagihan", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the inquiry values to printTagihanAir. It is only reached from the print button after
     * the total view shows a value, and it reads fields, so it needs a finished inquiry.
     */
    private void openPrintTagihan() {

        Log.d("RECEIPT", "listrik_pasca_receipt " + receipt);

        Intent tpPrint = new Intent(this, printTagihanAir.class);
        tpPrint.putExtra("nama_toko", namaToko);
        tpPrint.putExtra("alamat_toko", alamatToko);
        tpPrint.putExtra("inquiry_transactiontime", transactionTime);
        tpPrint.putExtra("inquiry_expired", inquiryExpired);
        // These values travel under listrik_pasca_* keys; the print screen reads them by those
        // exact names.
        tpPrint.putExtra("listrik_pasca_nominal", inquiryNominal);
        tpPrint.putExtra("listrik_pasca_adminfee", inquiryAdminFee);
        tpPrint.putExtra("new_total_bayar", newTotalBayar);
        tpPrint.putExtra("listrik_pasca_accname", accName);
        tpPrint.putExtra("listrik_pasca_billingperiod", periodeTagihan);
        tpPrint.putExtra("listrik_pasca_accnumber1", idPelanggan);
        tpPrint.putExtra("display_product", displayProduct);
        tpPrint.putExtra("noresi", noResi);
        tpPrint.putExtra("pinalty", pinaltyText);
        tpPrint.putExtra("nomorsambungan", nomorSambungan);
        tpPrint.putExtra("biller", biller);
        tpPrint.putExtra("ispinalty", isPinalty);
        tpPrint.putExtra("issurabaya", isSurabaya);
        tpPrint.putExtra("receipt", receipt);
        tpPrint.putExtra("kodetarif", kodeTarif);
        tpPrint.putExtra("jatuhtempo", jatuhTempo);
        tpPrint.putExtra("standmeter", standMeter);
        tpPrint.putExtra("retribusi", retribusi);
        tpPrint.putExtra("isdetailharga", isDetailHarga);
        tpPrint.putExtra("periodeym1", periodeYm1);
        tpPrint.putExtra("hargatagihan1", hargaTagihan1);
        tpPrint.putExtra("periodeym2", periodeYm2);
        tpPrint.putExtra("hargatagihan2", hargaTagihan2);
        tpPrint.putExtra("periodeym3", periodeYm3);
        tpPrint.putExtra("hargatagihan3", hargaTagihan3);
        tpPrint.putExtra("periodeym4", periodeYm4);
        tpPrint.putExtra("hargatagihan4", hargaTagihan4);
        tpPrint.putExtra("periodeym5", periodeYm5);
        tpPrint.putExtra("hargatagihan5", hargaTagihan5);
        tpPrint.putExtra("periodeym6", periodeYm6);
        tpPrint.putExtra("hargatagihan6", hargaTagihan6);
        tpPrint.putExtra("accalamat", accAlamat);
        tpPrint.putExtra("namapam", namaPam);
        tpPrint.putExtra("pemakaian", pemakaian);
        tpPrint.putExtra("paytagnonair", paytagnonair);
        tpPrint.putExtra("materai", materaiAmount);
        tpPrint.putExtra("beban", bebanAmount);
        tpPrint.putExtra("totalharga", totalHarga);
        tpPrint.putExtra("golongan", golongan);
        tpPrint.putExtra("adminpdam", adminPdam);
        tpPrint.putExtra("pemeliharaan", pemeliharaan);

        // Request code 100 is not handled in onActivityResult, so the print screen's result is
        // ignored here.
        startActivityForResult(tpPrint, 100);

    }

    /**
     * Click handler bound from the layout; it acts only for the btn_home view, opening the main
     * screen and finishing this one.
     */
    public void Home(View view) {
        int view_id = view.getId();
        if (view_id == lpi.myboss.R.id.btn_home) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);

            this.finish();
        }

    }

    /**
     * Handles drawer taps. home_internal JSON is read first for the top-up and transfer gates; a
     * read failure shows an alert but processing continues with an empty object. Most targets are
     * opened and the drawer closed; some cases also finish this activity. The drawer is closed
     * again at the end and true is always returned, so every item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Set when a gate dialog is shown; finish() is skipped then, so the dialog is not torn
        // down with the activity.
        boolean dialogShown = false;

        JSONObject detail_home_internal = new JSONObject();
        try {
            // The parsed file holds the CUSTOMER detail array whose first entry carries
            // status_upgrade and pesan_upgrade.
            detail_home_internal = JsonFileUtil.readJsonFile(this, "home_internal");

        } catch (Exception e) {

            // Non-cancelable alert; after it is dismissed, the switch below still runs with the
            // empty JSON object.
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setCancelable(false);
            alert.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            alert.show();

        }

        // Each case starts its screen and closes the drawer; cases that call finish() replace this
        // screen, the others leave it in the back stack.
        switch (menuItem.getItemId()) {

            // Respond to navigation drawer item clicks here.

            case lpi.myboss.R.id.nav_home: {
                Intent home = new Intent(this, MainActivity.class);
                startActivity(home);
                drawerLayout.closeDrawer(GravityCompat.START);
                this.finish();
                break;
            }

            case lpi.myboss.R.id.nav_profile: {
                Intent profile = new Intent(this, UserAccount.class);
                startActivity(profile);
                drawerLayout.closeDrawer(GravityCompat.START);
                this.finish();
                break;
            }

            case lpi.myboss.R.id.nav_notif: {
                Intent pesan = new Intent(TagihanAir.this, Notifications.class);
                startActivity(pesan);
                drawerLayout.closeDrawer(GravityCompat.START);
                this.finish();
                break;
            }

            case lpi.myboss.R.id.nav_doc: {
                Intent doc = new Intent(TagihanAir.this, DokumenUpdate.class);
                startActivity(doc);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case lpi.myboss.R.id.nav_ksp: {
                Intent doc = new Intent(TagihanAir.this, DokumenKesepahaman.class);
                startActivity(doc);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            // Favorite and deptrans do nothing except the drawer close after the switch.
            case lpi.myboss.R.id.nav_favorite: {
                break;
            }

            case lpi.myboss.R.id.nav_pengaturan: {
                Intent setting = new Intent(TagihanAir.this, Setting.class);
                startActivity(setting);
                drawerLayout.closeDrawer(GravityCompat.START);
                this.finish();
                break;
            }

            // Gate on status_upgrade: "approved" opens top-up; "proses" shows a waiting dialog;
            // "reject" offers to open the upgrade form; any other value opens top-up. If the JSON
            // lookup throws (for example with the empty object), the catch also opens top-up.
            case lpi.myboss.R.id.nav_topup: {

                try {

                    // Comparisons ignore case, so "Approved" and "APPROVED" also pass.
                    if (JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {

                        Intent listTopup = new Intent(TagihanAir.this, TopupVirtualAccount.class);
                        listTopup.putExtra("jenis_data", "manual_topup");
                        startActivity(listTopup);

                    } else {

                        // The server's pesan_upgrade text is used when present, otherwise a fixed
                        // waiting message.
                        if (JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                            final AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");
                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                            }


                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;

                        } else {

                            // Any status other than "reject" reaching this point, such as an
                            // unexpected value, is treated like approved.
                            if (!JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                                Intent listTopup = new Intent(TagihanAir.this, TopupVirtualAccount.class);
                                listTopup.putExtra("jenis_data", "manual_topup");
                                startActivity(listTopup);
                            } else {
                                final AlertDialog alert2 = new AlertDialog.Builder(this).create();
                                alert2.setCancelable(false);
                                alert2.setTitle("Layanan Tidak Aktif");
                                try {
                                    alert2.setMessage(JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                } catch (Exception e) {
                                    alert2.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                }
                                // Choosing "Ya" opens the account upgrade form with fixed extras;
                                // "Tidak" only dismisses.
                                alert2.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();

                                        Intent upgradeAccount = new Intent(TagihanAir.this, UserAccountUpdate.class);

                                        upgradeAccount.putExtra("tipe", "0");
                                        upgradeAccount.putExtra("title", "Pengajuan Upgrade");
                                        upgradeAccount.putExtra("description", "-");
                                        upgradeAccount.putExtra("req_data", "0");
                                        startActivity(upgradeAccount);

                                    }
                                });
                                alert2.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                    }
                                });
                                alert2.show();
                                dialogShown = true;
                            }
                        }
                    }

                } catch (Exception e) {
                    // Fallback when the status cannot be read: the top-up screen opens anyway.
                    Intent listTopup = new Intent(TagihanAir.this, TopupVirtualAccount.class);
                    listTopup.putExtra("jenis_data", "manual_topup");
                    startActivity(listTopup);
                }

                // The activity finishes only when no dialog is waiting for the user.
                drawerLayout.closeDrawer(GravityCompat.START);
                if (!dialogShown) this.finish();
                break;
            }

            // Same status_upgrade gate as the top-up case, with the transfer menu as the target.
            case lpi.myboss.R.id.nav_transfer: {

                try {

                    if (JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {

                        Intent tfStart = new Intent(TagihanAir.this, TransferMenu.class);
                        startActivity(tfStart);

                    } else {

                        if (JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                            final AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");
                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                            }

                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;

                        } else {

                            if (!JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                                Intent tfStart = new Intent(TagihanAir.this, TransferMenu.class);
                                startActivity(tfStart);
                            } else {
                                final AlertDialog alert2 = new AlertDialog.Builder(this).create();
                                alert2.setCancelable(false);
                                alert2.setTitle("Layanan Tidak Aktif");
                                try {
                                    alert2.setMessage(JsonFileUtil.findDetailArray(this, detail_home_internal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                } catch (Exception e) {
                                    alert2.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                }
                                alert2.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();

                                        Intent upgradeAccount = new Intent(TagihanAir.this, UserAccountUpdate.class);

                                        upgradeAccount.putExtra("tipe", "0");
                                        upgradeAccount.putExtra("title", "Pengajuan Upgrade");
                                        upgradeAccount.putExtra("description", "-");
                                        upgradeAccount.putExtra("req_data", "0");
                                        startActivity(upgradeAccount);

                                    }
                                });
                                alert2.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                    }
                                });
                                alert2.show();
                                dialogShown = true;
                            }
                        }
                    }

                } catch (Exception e) {
                    Intent tfStart = new Intent(TagihanAir.this, TransferMenu.class);
                    startActivity(tfStart);
                }

                drawerLayout.closeDrawer(GravityCompat.START);
                if (!dialogShown) this.finish();
                break;
            }

            // History screens replace this one; the point, recap, price list and support entries
            // below keep it in the back stack.
            case lpi.myboss.R.id.nav_transaksi: {
                Intent mutasi = new Intent(TagihanAir.this, RiwayatTPTransaksi.class);
                startActivity(mutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                this.finish();
                break;
            }

            case lpi.myboss.R.id.nav_mutasi: {
                Intent mutasi = new Intent(TagihanAir.this, RiwayatTPMutasi.class);
                startActivity(mutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                this.finish();
                break;
            }

            case lpi.myboss.R.id.nav_mutasi_point: {
                Intent mutasi = new Intent(TagihanAir.this, RewardPointMutasi.class);
                mutasi.putExtra("tipe", "POINT DISPLAY");
                mutasi.putExtra("data_point", "point_dsp");
                startActivity(mutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case lpi.myboss.R.id.nav_mutasi_rekap: {
                Intent mutasi = new Intent(TagihanAir.this, RiwayatTPMutasiRekap.class);
                startActivity(mutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case lpi.myboss.R.id.nav_pricelist: {
                Intent productItem = new Intent(TagihanAir.this, PriceList.class);
                startActivity(productItem);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case lpi.myboss.R.id.nav_deptrans: {
                break;
            }

            // The purchase screen is reused for several views chosen by the purchase_view extra.
            case lpi.myboss.R.id.nav_solrilin_transaksi: {
                Intent solrilin = new Intent(TagihanAir.this, PurchaseActivity.class);
                solrilin.putExtra("purchase_view", "purchase_transaction");
                startActivity(solrilin);
                drawerLayout.closeDrawers();
                break;
            }

            case lpi.myboss.R.id.nav_solrilin_delivery: {
                Intent solrilin = new Intent(TagihanAir.this, PurchaseActivity.class);
                solrilin.putExtra("purchase_view", "purchase_delivery");
                startActivity(solrilin);
                drawerLayout.closeDrawers();
                break;
            }

            case lpi.myboss.R.id.nav_solrilin_confirm_chat: {
                Intent solrilin = new Intent(TagihanAir.this, PurchaseActivity.class);
                solrilin.putExtra("purchase_view", "purchase_confirm");
                startActivity(solrilin);
                drawerLayout.closeDrawers();
                break;
            }

            case lpi.myboss.R.id.nav_pesanan: {
                Intent solrilin = new Intent(TagihanAir.this, DaftarOrder.class);
                startActivity(solrilin);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case lpi.myboss.R.id.nav_solrilin_admin: {

                Intent solrilin = new Intent(TagihanAir.this, PurchaseActivity.class);
                solrilin.putExtra("purchase_view", "purchase_admin");
                startActivity(solrilin);
                drawerLayout.closeDrawers();
                break;
            }
            case lpi.myboss.R.id.nav_check: {
                Intent mutasi = new Intent(TagihanAir.this, RiwayatCheckStatus.class);
                startActivity(mutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
            case lpi.myboss.R.id.nav_agent: {
                Intent s = new Intent(TagihanAir.this, AgentMaps.class);
                startActivity(s);
                drawerLayout.closeDrawer(GravityCompat.START);
                this.finish();
                break;
            }
            case lpi.myboss.R.id.nav_faq: {
                Intent mitra = new Intent(TagihanAir.this, Support.class);
                startActivity(mitra);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
            // Logout asks first; only "Ya" calls resetSession("logout"), which opens login without
            // a toast.
            case lpi.myboss.R.id.logout: {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setCancelable(true);
                builder2.setMessage("Apakah anda yakin logout dari aplikasi?");
                builder2.setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                resetSession("logout");
                            }
                        });

                builder2.setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder2.show();
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

        }

        // Closes the drawer through a fresh lookup of the same layout, so it is closed even for
        // cases that did not close it.
        DrawerLayout drawer = (DrawerLayout) findViewById(lpi.myboss.R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Inquiry request: onPreExecute shows a blocking loading dialog, doInBackground posts the XML
     * and parses the reply into activity fields, and onPostExecute computes totals and updates the
     * views on the UI thread. Results are passed through fields rather than the return value,
     * which is always null.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {

        /**
         * The dialog cannot be dismissed by back or outside touch, so the user waits until
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            View loadingView = LayoutInflater.from(TagihanAir.this).inflate(lpi.myboss.R.layout.start_loading, null);
            // Stored in the shared field so onPostExecute can dismiss it; a second task started
            // meanwhile would replace the reference.
            loadingDialog = new Dialog(TagihanAir.this, lpi.myboss.R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        /**
         * Returns null on every path. Outcomes are carried in responseXml, which stays "" on
         * network failure, and transactionStatus, which is "000" on success and "" after a parse
         * failure.
         */
        @Override
        protected String doInBackground(String... params) {

            // Reset first so an earlier inquiry's reply or status cannot leak into this one if the
            // request fails.
            responseXml = "";
            transactionStatus = "";
            String userid = MerchantHelper.getMerchantData(TagihanAir.this, "idm");
            String userpin = MerchantHelper.getMerchantData(TagihanAir.this, "pn");
            MerchantHelper.getMerchantData(TagihanAir.this, "tn");

            try {

                // Request body. Merchant id, phone, device id, PIN, a fresh unique id, the product
                // code and the stripped customer number are filled in; the remaining elements
                // carry fixed literals.
                String bodyData = "<transaction>" + "<transactioncode>" + "pasti-inquiry" + "</transactioncode>" + "<custno>" + MerchantHelper.getMerchantData(TagihanAir.this, "idm") + "</custno>" + "<custnohp>" + MerchantHelper.getMerchantData(TagihanAir.this, "nh") + "</custnohp>" + "<custimei>" + MerchantHelper.getMerchantData(TagihanAir.this, "imei") + "</custimei>" + "<guid>" + MerchantHelper.getUniqueId(TagihanAir.this, "-") + "</guid>" + "<custpin>" + MerchantHelper.getMerchantData(TagihanAir.this, "pn") + "</custpin>" + "<userid>" + userid + "</userid>" + "<userpin>" + userpin + "</userpin>" + "<signature>" + "YOUR_SIGNATURE" + "</signature>" + "<referencecode>" + "921837236491823718237918237" + "</referencecode>" + "<productcode>" + productKode + "</productcode>" + "<accnumber1>" + nomorPelanggan + "</accnumber1>" + "<accnumber2>" + "" + "</accnumber2>" + "<accnumber3>" + "" + "</accnumber3>" + "<contactnumber>" + "" + "</contactnumber>" + "<ref1>" + "123456789" + "</ref1>" +

                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(serverUrl);

                    BufferedReader in;
                    // Read timeout is 180 seconds (180 × 1000 = 180000 ms) and connect timeout 10
                    // seconds; a timeout raises IOException, leaving responseXml empty.
                    int Read_Timeout3 = Integer.parseInt("180");
                    // Both branches configure and read the connection identically; only the
                    // connection type differs, chosen by whether the URL string contains "https".
                    if (serverUrl.contains("https")) {
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(Read_Timeout3 * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        // Content-Length is taken from the body's character count.
                        conn.setRequestProperty("Content-Length", String.valueOf(bodyData.length()));
                        // Custom header carrying the stored merchant "tn" value with every
                        // inquiry.
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanAir.this, "tn"));
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        // The body is written and the writer closed before the response is read;
                        // closing the output stream completes the request.
                        BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter writer = new PrintWriter(bos);
                        writer.write(bodyData);
                        writer.flush();
                        writer.close();

                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        // Lines are concatenated without separators, which is harmless for XML
                        // parsing but removes line breaks from the text.
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(Read_Timeout3 * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(bodyData.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanAir.this, "tn"));
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter writer = new PrintWriter(bos);
                        writer.write(bodyData);
                        writer.flush();
                        writer.close();

                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                    }

                    // Reached only when the whole response was read; an IOException skips it and
                    // leaves responseXml as "".
                    responseXml = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect runs on both success and failure, releasing the connection either
                    // way.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // The server may answer with a JSON error object instead of XML; that case stops
                // here and onPostExecute shows the message.
                if (responseXml.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Inquiry JSON nih " + responseXml);
                    return null;
                }
            } catch (Exception e) {
                // Any other failure while building or sending returns early without parsing.
                return null;
            }
            try {

                // Parses the XML text from memory; each transaction-status element found is read
                // into the activity fields.
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                InputSource source = new InputSource();
                source.setCharacterStream(new StringReader(responseXml));
                Document doc = builder.parse(source);
                // When several transaction-status elements exist, each iteration overwrites the
                // same fields, so the last one wins.
                NodeList rs1 = doc.getElementsByTagName("transaction-status");
                for (int i = 0; i < rs1.getLength(); i++) {

                    // The required tags below are read with item(0) directly; a missing one yields
                    // null, getElementText throws, and the catch at the end abandons the rest of
                    // the parse.
                    Element e1 = (Element) rs1.item(i);
                    // Tag lookups search all descendants of e1, so nested elements with the same
                    // name also match.
                    Element e2 = (Element) e1.getElementsByTagName("tracecode").item(0);
                    traceCode = getElementText(e2);
                    Element e3 = (Element) e1.getElementsByTagName("transactionstatus").item(0);
                    transactionStatus = getElementText(e3);
                    Element e5 = (Element) e1.getElementsByTagName("transactiontime").item(0);
                    transactionTime = getElementText(e5);
                    Element e6 = (Element) e1.getElementsByTagName("inquirycode").item(0);
                    inquiryCode = getElementText(e6);
                    Element e7 = (Element) e1.getElementsByTagName("inquiryexpired").item(0);
                    inquiryExpired = getElementText(e7);
                    Element e8 = (Element) e1.getElementsByTagName("nominal").item(0);
                    nominal = getElementText(e8);
                    Element e9 = (Element) e1.getElementsByTagName("adminfee").item(0);
                    adminFee = getElementText(e9);
                    // adminfeejatis is read the same way as the required tags, so its absence
                    // aborts the parse like theirs.
                    adminFeeJatis = getElementText((Element) e1.getElementsByTagName("adminfeejatis").item(0));
                    Log.d("ADMINJATIS", adminFeeJatis);
                    Element e10 = (Element) e1.getElementsByTagName("accname").item(0);
                    accName = getElementText(e10);
                    Element e11 = (Element) e1.getElementsByTagName("billingperiod").item(0);
                    billingPeriod = getElementText(e11);
                    Element e12 = (Element) e1.getElementsByTagName("ref1").item(0);
                    ref1 = getElementText(e12);
                    Element e13 = (Element) e1.getElementsByTagName("ref2").item(0);
                    ref2 = getElementText(e13);
                    Element e14 = (Element) e1.getElementsByTagName("ref3").item(0);
                    ref3 = getElementText(e14);
                    Element e15 = (Element) e1.getElementsByTagName("productcode").item(0);
                    productCode = getElementText(e15);
                    Element e16 = (Element) e1.getElementsByTagName("accnumber1").item(0);
                    idPelanggan = getElementText(e16);
                    Element e17 = (Element) e1.getElementsByTagName("accnumber2").item(0);
                    accNumber2 = getElementText(e17);
                    Element e18 = (Element) e1.getElementsByTagName("accnumber3").item(0);
                    accNumber3 = getElementText(e18);
                    Element e19 = (Element) e1.getElementsByTagName("contactnumber").item(0);
                    contactNumber = getElementText(e19);
                    // From here on tags are optional: a list length check guards each, and missing
                    // tags become the string "NULL".
                    NodeList rs2 = e1.getElementsByTagName("infolpi");
                    if (rs2.getLength() > 0) {
                        Element e20 = (Element) rs2.item(0);
                        infoLpi = getElementText(e20);
                    }
                    // Receipt number; "NULL" when absent.
                    NodeList rs3 = e1.getElementsByTagName("noresi");
                    if (rs3.getLength() > 0) {
                        Element e20 = (Element) rs3.item(0);
                        noResi = getElementText(e20);
                    } else {
                        noResi = "NULL";
                    }
                    Log.d("PAMBM", "listrik_pasca_noresi " + noResi);
                    NodeList rs4 = e1.getElementsByTagName("pinalty");
                    if (rs4.getLength() > 0) {
                        Element e20 = (Element) rs4.item(0);
                        pinaltyText = getElementText(e20);
                    } else {
                        pinaltyText = "NULL";
                    }
                    Log.d("PAMBM", "listrik_pasca_pinalty " + pinaltyText);

                    NodeList rs5 = e1.getElementsByTagName("nomorsambungan");
                    if (rs5.getLength() > 0) {
                        Element e20 = (Element) rs5.item(0);
                        nomorSambungan = getElementText(e20);
                    } else {
                        nomorSambungan = "NULL";
                    }
                    Log.d("PAMBM", "listrik_pasca_nomorsambungan " + nomorSambungan);

                    // biller picks the period formatting and the confirmation and share text
                    // layouts; absence gives "NULL", which takes the default layouts.
                    NodeList rs6 = e1.getElementsByTagName("biller");
                    if (rs6.getLength() > 0) {
                        Element e20 = (Element) rs6.item(0);
                        biller = getElementText(e20);
                    } else {
                        biller = "NULL";
                    }
                    Log.d("PAMBM", "001 " + biller);
                    Log.d("PAMBM", "listrik_pasca_biller " + biller);

                    NodeList rs7 = e1.getElementsByTagName("ispinalty");
                    if (rs7.getLength() > 0) {
                        Element e20 = (Element) rs7.item(0);
                        isPinalty = getElementText(e20);
                    } else {
                        isPinalty = "NULL";
                    }
                    Log.d("PAMBM", "listrik_pasca_ispinalty " + isPinalty);

                    //ALAMAT
                    NodeList rs8 = e1.getElementsByTagName("accalamat");
                    if (rs8.getLength() > 0) {
                        Element e20 = (Element) rs8.item(0);
                        accAlamat = getElementText(e20);
                    } else {
                        accAlamat = "NULL";
                    }
                    //NAMA PAM
                    NodeList rs9 = e1.getElementsByTagName("namapam");
                    if (rs9.getLength() > 0) {
                        Element e20 = (Element) rs9.item(0);
                        namaPam = getElementText(e20);
                    } else {
                        namaPam = "NULL";
                    }
                    //PEMAKAIAN
                    NodeList rs10 = e1.getElementsByTagName("pemakaian");
                    if (rs10.getLength() > 0) {
                        Element e20 = (Element) rs10.item(0);
                        pemakaian = getElementText(e20);
                    } else {
                        pemakaian = "NULL";
                    }
                    //MATERAI
                    NodeList rs11 = e1.getElementsByTagName("materai");
                    if (rs11.getLength() > 0) {
                        Element e20 = (Element) rs11.item(0);
                        materaiAmount = getElementText(e20);
                    } else {
                        materaiAmount = "NULL";
                    }
                    //PAYTAGNONAIR
                    NodeList rs12 = e1.getElementsByTagName("paytagnonair");
                    if (rs12.getLength() > 0) {
                        Element e20 = (Element) rs12.item(0);
                        paytagnonair = getElementText(e20);
                    } else {
                        paytagnonair = "NULL";
                    }
                    //STANDMETER
                    NodeList rs13 = e1.getElementsByTagName("standmeter");
                    // standmeter is read here and then overwritten by the detailsurabaya handling
                    // below, which resets it to "NULL" when no detailsurabaya tag exists.
                    if (rs13.getLength() > 0) {
                        Element e20 = (Element) rs13.item(0);
                        standMeter = getElementText(e20);
                    } else {
                        standMeter = "NULL";
                    }
                    //BEBAN
                    NodeList rs14 = e1.getElementsByTagName("beban");
                    if (rs14.getLength() > 0) {
                        Element e20 = (Element) rs14.item(0);
                        bebanAmount = getElementText(e20);
                    } else {
                        bebanAmount = "NULL";
                    }
                    //TOTAL HARGA
                    NodeList rs15 = e1.getElementsByTagName("totalharga");
                    if (rs15.getLength() > 0) {
                        Element e20 = (Element) rs15.item(0);
                        totalHarga = getElementText(e20);
                    } else {
                        totalHarga = "NULL";
                    }
                    //GOLONGAN
                    NodeList rs16 = e1.getElementsByTagName("golongan");
                    if (rs16.getLength() > 0) {
                        Element e20 = (Element) rs16.item(0);
                        golongan = getElementText(e20);
                    } else {
                        golongan = "NULL";
                    }
                    //ADMINPDAM
                    NodeList rs17 = e1.getElementsByTagName("adminpdam");
                    if (rs17.getLength() > 0) {
                        Element e20 = (Element) rs17.item(0);
                        adminPdam = getElementText(e20);
                    } else {
                        adminPdam = "NULL";
                    }
                    //PEMELIHARAAN
                    NodeList rs18 = e1.getElementsByTagName("pemeliharaan");
                    if (rs18.getLength() > 0) {
                        Element e20 = (Element) rs18.item(0);
                        pemeliharaan = getElementText(e20);
                    } else {
                        pemeliharaan = "NULL";
                    }
                    //KODE SURABAYA
                    NodeList rs19 = e1.getElementsByTagName("issurabaya");
                    if (rs19.getLength() > 0) {
                        Element e20 = (Element) rs19.item(0);
                        isSurabaya = getElementText(e20);
                    } else {
                        isSurabaya = "NULL";
                    }
                    //RECEIPT
                    NodeList rs20 = e1.getElementsByTagName("receipt");
                    if (rs20.getLength() > 0) {
                        Element e20 = (Element) rs20.item(0);
                        receipt = getElementText(e20);
                    } else {
                        receipt = "NULL";
                    }
                    //DETAIL SURABAYA
                    NodeList rs21 = e1.getElementsByTagName("detailsurabaya");
                    // The loop runs once per detailsurabaya element, but its lookups are scoped to
                    // e1, so each pass reads e1's first kodetarif, jatuhtempo, standmeter and
                    // retribusi.
                    if (rs21.getLength() > 0) {
                        for (int j = 0; j < rs21.getLength(); j++) {
                            //KODETARIF
                            NodeList rs22 = e1.getElementsByTagName("kodetarif");
                            // Missing inner tags fall back to "NULL" individually.
                            if (rs22.getLength() > 0) {
                                Element e20 = (Element) rs22.item(0);
                                kodeTarif = getElementText(e20);
                            } else {
                                kodeTarif = "NULL";
                            }
                            //JATUH TEMPO
                            NodeList rs23 = e1.getElementsByTagName("jatuhtempo");
                            if (rs23.getLength() > 0) {
                                Element e20 = (Element) rs23.item(0);
                                jatuhTempo = getElementText(e20);
                            } else {
                                jatuhTempo = "NULL";
                            }
                            //STANDMETER
                            NodeList rs24 = e1.getElementsByTagName("standmeter");
                            if (rs24.getLength() > 0) {
                                Element e20 = (Element) rs24.item(0);
                                standMeter = getElementText(e20);
                            } else {
                                standMeter = "NULL";
                            }
                            //RETRIBUSI
                            NodeList rs25 = e1.getElementsByTagName("retribusi");
                            if (rs25.getLength() > 0) {
                                Element e20 = (Element) rs25.item(0);
                                retribusi = getElementText(e20);
                            } else {
                                retribusi = "NULL";
                            }
                        }
                    } else {
                        // Without detailsurabaya all four values become "NULL", including the
                        // standMeter read earlier.
                        kodeTarif = "NULL";
                        jatuhTempo = "NULL";
                        standMeter = "NULL";
                        retribusi = "NULL";
                    }
                    //READ DETAIL HARGA
                    NodeList rs26 = e1.getElementsByTagName("isdetailharga");
                    if (rs26.getLength() > 0) {
                        Element e20 = (Element) rs26.item(0);
                        isDetailHarga = getElementText(e20);
                    } else {
                        isDetailHarga = "NULL";
                    }
                    //DETAIL HARGA
                    NodeList rs27 = e1.getElementsByTagName("detailharga");
                    // As with detailsurabaya, lookups inside the loop are scoped to e1 and take
                    // the first match of each periodeymN and hargatagihanN tag.
                    if (rs27.getLength() > 0) {
                        for (int d = 0; d < rs27.getLength(); d++) {
                            //PERIODE 1
                            NodeList rs28 = e1.getElementsByTagName("periodeym1");
                            if (rs28.getLength() > 0) {
                                Element e20 = (Element) rs28.item(0);
                                periodeYm1 = getElementText(e20);
                            } else {
                                periodeYm1 = "NULL";
                            }
                            //HARGA TAGIHAN 1
                            NodeList rs29 = e1.getElementsByTagName("hargatagihan1");
                            if (rs29.getLength() > 0) {
                                Element e20 = (Element) rs29.item(0);
                                hargaTagihan1 = getElementText(e20);
                            } else {
                                hargaTagihan1 = "NULL";
                            }
                            //2
                            NodeList rs30 = e1.getElementsByTagName("periodeym2");
                            if (rs30.getLength() > 0) {
                                Element e20 = (Element) rs30.item(0);
                                periodeYm2 = getElementText(e20);
                            } else {
                                periodeYm2 = "NULL";
                            }
                            //HARGA TAGIHAN 2
                            NodeList rs31 = e1.getElementsByTagName("hargatagihan2");
                            if (rs31.getLength() > 0) {
                                Element e20 = (Element) rs31.item(0);
                                hargaTagihan2 = getElementText(e20);
                            } else {
                                hargaTagihan2 = "NULL";
                            }
                            //3
                            NodeList rs32 = e1.getElementsByTagName("periodeym3");
                            if (rs32.getLength() > 0) {
                                Element e20 = (Element) rs32.item(0);
                                periodeYm3 = getElementText(e20);
                            } else {
                                periodeYm3 = "NULL";
                            }
                            //HARGA TAGIHAN 3
                            NodeList rs33 = e1.getElementsByTagName("hargatagihan3");
                            if (rs33.getLength() > 0) {
                                Element e20 = (Element) rs33.item(0);
                                hargaTagihan3 = getElementText(e20);
                            } else {
                                hargaTagihan3 = "NULL";
                            }
                            //4
                            NodeList rs34 = e1.getElementsByTagName("periodeym4");
                            if (rs34.getLength() > 0) {
                                Element e20 = (Element) rs34.item(0);
                                periodeYm4 = getElementText(e20);
                            } else {
                                periodeYm4 = "NULL";
                            }
                            //HARGA TAGIHAN 4
                            NodeList rs35 = e1.getElementsByTagName("hargatagihan4");
                            if (rs35.getLength() > 0) {
                                Element e20 = (Element) rs35.item(0);
                                hargaTagihan4 = getElementText(e20);
                            } else {
                                hargaTagihan4 = "NULL";
                            }
                            //5
                            NodeList rs36 = e1.getElementsByTagName("periodeym5");
                            if (rs36.getLength() > 0) {
                                Element e20 = (Element) rs36.item(0);
                                periodeYm5 = getElementText(e20);
                            } else {
                                periodeYm5 = "NULL";
                            }
                            //HARGA TAGIHAN 5
                            NodeList rs37 = e1.getElementsByTagName("hargatagihan5");
                            if (rs37.getLength() > 0) {
                                Element e20 = (Element) rs37.item(0);
                                hargaTagihan5 = getElementText(e20);
                            } else {
                                hargaTagihan5 = "NULL";
                            }
                            //6
                            NodeList rs38 = e1.getElementsByTagName("periodeym6");
                            if (rs38.getLength() > 0) {
                                Element e20 = (Element) rs38.item(0);
                                periodeYm6 = getElementText(e20);
                            } else {
                                periodeYm6 = "NULL";
                            }
                            //HARGA TAGIHAN 6
                            NodeList rs39 = e1.getElementsByTagName("hargatagihan6");
                            if (rs39.getLength() > 0) {
                                Element e20 = (Element) rs39.item(0);
                                hargaTagihan6 = getElementText(e20);
                            } else {
                                hargaTagihan6 = "NULL";
                            }
                        }
                    } else {
                        // No detailharga block resets all twelve period and price fields to
                        // "NULL", so earlier inquiries do not carry over.
                        periodeYm1 = "NULL";
                        hargaTagihan1 = "NULL";
                        periodeYm2 = "NULL";
                        hargaTagihan2 = "NULL";
                        periodeYm3 = "NULL";
                        hargaTagihan3 = "NULL";
                        periodeYm4 = "NULL";
                        hargaTagihan4 = "NULL";
                        periodeYm5 = "NULL";
                        hargaTagihan5 = "NULL";
                        periodeYm6 = "NULL";
                        hargaTagihan6 = "NULL";
                    }

                }
            } catch (Exception e) {

                // After a parse failure transactionStatus is forced to "", so onPostExecute
                // reports failure; fields assigned before the failure keep their new values.
                e.printStackTrace();
                transactionStatus = "";
            }


            return null;
        }

        /**
         * Runs on the UI thread. It handles the JSON error reply, then, only for status "000",
         * formats the billing period, derives the amounts and total, and fills the customer panel.
         * Every path dismisses the loading dialog.
         */
        @Override
        protected void onPostExecute(String result) {

            // Same marker as in doInBackground; the helper shows the message, using its array form
            // when the reply contains "[".
            if (responseXml.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();

                if (responseXml.contains("[")) {
                    apiHelper.showJsonErrorArray("finishx", responseXml);
                } else {
                    apiHelper.showJsonMessage("finishx", responseXml);
                }
                return;
            }

            // A non-empty reply shows the buy button even when the status later turns out not to
            // be "000"; an empty reply means the request failed and gets the timeout toast.
            if (!responseXml.equals("") && responseXml != null) {
                buyButton.setVisibility(View.VISIBLE);

                try {
                    // "000" is the only success status; anything else, including "" after a parse
                    // failure, gives the failure toast.
                    if (transactionStatus.equals("000")) {

                        Log.d("PAMBM", "000 " + biller);

                        // Non-empty billers branch by name; an empty biller uses the same period
                        // rules as "NULL" and unknown billers.
                        int addOn3 = biller.length();
                        String periodeTagihanTemp = "";
                        SimpleDateFormat imf = null;
                        SimpleDateFormat omf = null;
                        Date d1, d2, d3;
                        String d1_s, d2_s, d3_s;

                        if (addOn3 > 0) {
                            //PAM ADA LARGE ADDS
                            if (biller.equals("NULL")) {
                                Log.d("PAM", "bknbkm");

                                //BLN DATE<1>
                                int billingLth = billingPeriod.length();
                                // Period formats by length: 6 is one yyyyMM; 13 is two yyyyMM
                                // blocks separated by one character; 20 is three. Each block
                                // becomes MMM-yy in the device locale, joined with ";". Any other
                                // length is shown unchanged.
                                if (billingLth == 6) {
                                    imf = new SimpleDateFormat("yyyyMM");
                                    omf = new SimpleDateFormat("MMM-yy");
                                    d1 = null;
                                    try {
                                        d1 = imf.parse(billingPeriod);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    periodeTagihan = omf.format(d1);
                                    periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                    Log.d("TanggalBln", periodeTagihanTemp);
                                } else if (billingLth == 13) {
                                    String srcBl = billingPeriod;
                                    // substring end indexes are exclusive, so (0, 6) and (7, 13)
                                    // take exactly six characters each.
                                    String srcBl1 = srcBl.substring(0, 6);
                                    String srcBl2 = srcBl.substring(7, 13);
                                    Log.d("TanggalBlnBln", srcBl + " - " + srcBl1 + "-" + srcBl2);

                                    imf = new SimpleDateFormat("yyyyMM");
                                    omf = new SimpleDateFormat("MMM-yy");
                                    d1 = null;
                                    d2 = null;
                                    try {
                                        d1 = imf.parse(srcBl1);
                                        d2 = imf.parse(srcBl2);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    d1_s = omf.format(d1);
                                    d2_s = omf.format(d2);
                                    periodeTagihan = d1_s + ";" + d2_s;
                                    periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                    Log.d("TanggalBln", periodeTagihanTemp);
                                } else if (billingLth == 20) {
                                    String srcBl = billingPeriod;
                                    String srcBl1 = srcBl.substring(0, 6);
                                    String srcBl2 = srcBl.substring(7, 13);
                                    String srcBl3 = srcBl.substring(14, 20);

                                    imf = new SimpleDateFormat("yyyyMM");
                                    omf = new SimpleDateFormat("MMM-yy");
                                    d1 = null;
                                    d2 = null;
                                    d3 = null;
                                    try {
                                        d1 = imf.parse(srcBl1);
                                        d2 = imf.parse(srcBl2);
                                        d3 = imf.parse(srcBl3);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    d1_s = omf.format(d1);
                                    d2_s = omf.format(d2);
                                    d3_s = omf.format(d3);
                                    periodeTagihan = d1_s + ";" + d2_s + ";" + d3_s;
                                    periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                    Log.d("TanggalBln", periodeTagihanTemp);
                                } else {
                                    // Unrecognised lengths pass through raw; periodeTagihanTemp is
                                    // only used for logging.
                                    periodeTagihanTemp = billingPeriod;
                                    Log.d("IDINQUIRY", periodeTagihanTemp);
                                    periodeTagihan = billingPeriod;
                                }
                                //BLN DATE</>
                            } else if (biller.equals("BIMASAKTI")) {

                                // BIMASAKTI periods are never reformatted and are shown exactly as
                                // received.
                                periodeTagihanTemp = billingPeriod;
                                periodeTagihan = billingPeriod;

                            } else {
                                //BLN DATE<2>
                                int billingLth = billingPeriod.length();
                                if (billingLth == 6) {
                                    imf = new SimpleDateFormat("yyyyMM");
                                    omf = new SimpleDateFormat("MMM-yy");
                                    d1 = null;
                                    try {
                                        d1 = imf.parse(billingPeriod);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    periodeTagihan = omf.format(d1);
                                    periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                    Log.d("TanggalBln", periodeTagihanTemp);
                                } else if (billingLth == 13) {
                                    String srcBl = billingPeriod;
                                    String srcBl1 = srcBl.substring(0, 6);
                                    String srcBl2 = srcBl.substring(7, 13);
                                    Log.d("TanggalBlnBln", srcBl + " - " + srcBl1 + "-" + srcBl2);

                                    imf = new SimpleDateFormat("yyyyMM");
                                    omf = new SimpleDateFormat("MMM-yy");
                                    d1 = null;
                                    d2 = null;
                                    try {
                                        d1 = imf.parse(srcBl1);
                                        d2 = imf.parse(srcBl2);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    d1_s = omf.format(d1);
                                    d2_s = omf.format(d2);
                                    periodeTagihan = d1_s + ";" + d2_s;
                                    periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                    Log.d("TanggalBln", periodeTagihanTemp);
                                } else if (billingLth == 20) {
                                    String srcBl = billingPeriod;
                                    String srcBl1 = srcBl.substring(0, 6);
                                    String srcBl2 = srcBl.substring(7, 13);
                                    String srcBl3 = srcBl.substring(14, 20);

                                    imf = new SimpleDateFormat("yyyyMM");
                                    omf = new SimpleDateFormat("MMM-yy");
                                    d1 = null;
                                    d2 = null;
                                    d3 = null;
                                    try {
                                        d1 = imf.parse(srcBl1);
                                        d2 = imf.parse(srcBl2);
                                        d3 = imf.parse(srcBl3);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    d1_s = omf.format(d1);
                                    d2_s = omf.format(d2);
                                    d3_s = omf.format(d3);
                                    periodeTagihan = d1_s + ";" + d2_s + ";" + d3_s;
                                    periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                    Log.d("TanggalBln", periodeTagihanTemp);
                                } else {
                                    periodeTagihanTemp = billingPeriod;
                                    Log.d("IDINQUIRY", periodeTagihanTemp);
                                    periodeTagihan = billingPeriod;
                                }
                                //BLN DATE</>
                            }

                        } else {
                            //BLN DATE<3>
                            int billingLth = billingPeriod.length();
                            // The empty-biller case repeats the same three length rules as above.
                            if (billingLth == 6) {
                                imf = new SimpleDateFormat("yyyyMM");
                                omf = new SimpleDateFormat("MMM-yy");
                                d1 = null;
                                try {
                                    d1 = imf.parse(billingPeriod);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                periodeTagihan = omf.format(d1);
                                periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                Log.d("TanggalBln", periodeTagihanTemp);
                            } else if (billingLth == 13) {
                                String srcBl = billingPeriod;
                                String srcBl1 = srcBl.substring(0, 6);
                                String srcBl2 = srcBl.substring(7, 13);
                                Log.d("TanggalBlnBln", srcBl + " - " + srcBl1 + "-" + srcBl2);

                                imf = new SimpleDateFormat("yyyyMM");
                                omf = new SimpleDateFormat("MMM-yy");
                                d1 = null;
                                d2 = null;
                                try {
                                    d1 = imf.parse(srcBl1);
                                    d2 = imf.parse(srcBl2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                d1_s = omf.format(d1);
                                d2_s = omf.format(d2);
                                periodeTagihan = d1_s + ";" + d2_s;
                                periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                Log.d("TanggalBln", periodeTagihanTemp);
                            } else if (billingLth == 20) {
                                String srcBl = billingPeriod;
                                String srcBl1 = srcBl.substring(0, 6);
                                String srcBl2 = srcBl.substring(7, 13);
                                String srcBl3 = srcBl.substring(14, 20);

                                imf = new SimpleDateFormat("yyyyMM");
                                omf = new SimpleDateFormat("MMM-yy");
                                d1 = null;
                                d2 = null;
                                d3 = null;
                                try {
                                    d1 = imf.parse(srcBl1);
                                    d2 = imf.parse(srcBl2);
                                    d3 = imf.parse(srcBl3);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                d1_s = omf.format(d1);
                                d2_s = omf.format(d2);
                                d3_s = omf.format(d3);
                                periodeTagihan = d1_s + ";" + d2_s + ";" + d3_s;
                                periodeTagihanTemp = billingPeriod + "-" + periodeTagihan;
                                Log.d("TanggalBln", periodeTagihanTemp);
                            } else {
                                periodeTagihanTemp = billingPeriod;
                                Log.d("IDINQUIRY", periodeTagihanTemp);
                                periodeTagihan = billingPeriod;
                            }
                            //BLN DATE</>
                        }

                        //RETRIBUSI
                        if (retribusi.length() > 0 && !retribusi.equals("NULL") && !retribusi.equals("0")) {
                            // A retribusi value that is present and not "0" is shown formatted;
                            // the row stays hidden otherwise. Example: "2500" parses to 2500.0 and
                            // displays "Rp. 2,500".
                            double rt = Double.parseDouble(retribusi);
                            DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            String rtOutput = nf.format(rt);

                            //LAYOUT CHANGE
                            retribusiLabel.setVisibility(View.VISIBLE);
                            retribusiValue.setVisibility(View.VISIBLE);
                            retribusiValue.setText("Rp. " + rtOutput);
                        } else {
                            Log.d("PAM", "BIMASAKTI listrik_pasca_retribusi null");
                        }
                        //RETRIBUSI</>
                        //MATERAI
                        if (!materaiAmount.equals("NULL") && !materaiAmount.equals("undefined")) {
                            // Missing charges become "0" so the integer parsing below works; both
                            // "NULL" and the text "undefined" count as missing.
                            materaiText = materaiAmount;
                        } else {
                            materaiText = "0";
                        }
                        //MATERAI</>
                        //TAGNONAIR
                        if (!paytagnonair.equals("NULL") && !paytagnonair.equals("undefined")) {
                            tagNonAirAmount = paytagnonair;
                        } else {
                            tagNonAirAmount = "0";
                        }
                        //TAGNONAIR</>
                        //BEBAN
                        if (!bebanAmount.equals("NULL") && !bebanAmount.equals("undefined")) {
                            bebanText = bebanAmount;
                        } else {
                            bebanText = "0";
                        }
                        //BEBAN</>
                        //ADMINPAM
                        if (!adminPdam.equals("NULL") && !adminPdam.equals("undefined")) {

                            adminPdamText = adminPdam;

                        } else {
                            adminPdamText = "0";
                        }
                        //ADMINPAM</>
                        //PEMELIHARAAN
                        if (!pemeliharaan.equals("NULL") && !pemeliharaan.equals("undefined")) {

                            pemeliharaanText = pemeliharaan;

                        } else {
                            pemeliharaanText = "0";
                        }

                        // Totals are computed only when isPinalty is non-empty. With isSurabaya
                        // "TRUE", retribusi is added unless it is "NULL", except when isPinalty is
                        // neither "NULL" nor "TRUE". Otherwise the penalty is added only when
                        // isPinalty is "TRUE".
                        if (isPinalty.length() > 0) {
                            // Only the exact string "TRUE" selects the retribusi-aware branches.
                            if (isSurabaya.equals("TRUE")) {
                                if (isPinalty.equals("NULL")) {
                                    Log.d("PAM", "bknbkm");
                                    // retribusi "NULL" means no detailsurabaya value was sent, so
                                    // it is left out of the sum.
                                    if (retribusi.equals("NULL")) {
                                        nominalInt = Integer.parseInt(nominal);
                                        adminFeeInt = Integer.parseInt(adminFee);

                                        materaiNominal = Integer.parseInt(materaiText);
                                        tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                        bebanNominal = Integer.parseInt(bebanText);
                                        adminPdamInt = Integer.parseInt(adminPdamText);
                                        pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                        // Example: nominal 50000, admin 2500, materai 0, tag non
                                        // air 0, beban 3000, admin PDAM 0, maintenance 0 give
                                        // totalBayar 55500.0, which formats as "55,500".
                                        totalBayar = nominalInt + adminFeeInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                        // Locale.US gives comma grouping and prints whole numbers
                                        // without decimals, so zero formats as exactly "0", the
                                        // value the row-hiding checks compare against.
                                        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                        double nml = Double.parseDouble(nominal);
                                        double adm = Double.parseDouble(adminFee);

                                        // Only materai, tag non air and beban get display strings;
                                        // admin PDAM and maintenance are added into the total
                                        // without their own row.
                                        materaiOutput = nf.format(materaiNominal);
                                        tagNonAirOutput = nf.format(tagNonAirNominal);
                                        bebanOutput = nf.format(bebanNominal);

                                        inquiryNominal = nf.format(nml);
                                        inquiryAdminFee = nf.format(adm);
                                        newTotalBayar = nf.format(totalBayar);
                                    } else {
                                        nominalInt = Integer.parseInt(nominal);
                                        adminFeeInt = Integer.parseInt(adminFee);

                                        int retrInt = Integer.parseInt(retribusi);

                                        materaiNominal = Integer.parseInt(materaiText);
                                        tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                        bebanNominal = Integer.parseInt(bebanText);
                                        adminPdamInt = Integer.parseInt(adminPdamText);
                                        pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                        // Same sum with retribusi added. Example: the 55500 case
                                        // plus retribusi 2500 gives 58000, shown as "58,000".
                                        totalBayar = nominalInt + adminFeeInt + retrInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                        double nml = Double.parseDouble(nominal);
                                        double adm = Double.parseDouble(adminFee);

                                        materaiOutput = nf.format(materaiNominal);
                                        tagNonAirOutput = nf.format(tagNonAirNominal);
                                        bebanOutput = nf.format(bebanNominal);

                                        inquiryNominal = nf.format(nml);
                                        inquiryAdminFee = nf.format(adm);
                                        newTotalBayar = nf.format(totalBayar);
                                    }
                                } else {
                                    // With Surabaya data, any isPinalty other than "NULL" or
                                    // "TRUE" takes the base sum without retribusi.
                                    if (!isPinalty.equals("TRUE")) {
                                        nominalInt = Integer.parseInt(nominal);
                                        adminFeeInt = Integer.parseInt(adminFee);

                                        materaiNominal = Integer.parseInt(materaiText);
                                        tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                        bebanNominal = Integer.parseInt(bebanText);
                                        adminPdamInt = Integer.parseInt(adminPdamText);
                                        pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                        totalBayar = nominalInt + adminFeeInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                        double nml = Double.parseDouble(nominal);
                                        double adm = Double.parseDouble(adminFee);

                                        materaiOutput = nf.format(materaiNominal);
                                        tagNonAirOutput = nf.format(tagNonAirNominal);
                                        bebanOutput = nf.format(bebanNominal);

                                        inquiryNominal = nf.format(nml);
                                        inquiryAdminFee = nf.format(adm);
                                        newTotalBayar = nf.format(totalBayar);
                                    } else {
                                        //TRUE
                                        //PINALTY
                                        //RETRIBUSI
                                        if (retribusi.equals("NULL")) {
                                            nominalInt = Integer.parseInt(nominal);
                                            adminFeeInt = Integer.parseInt(adminFee);
                                            pinaltyInt = Integer.parseInt(pinaltyText);

                                            materaiNominal = Integer.parseInt(materaiText);
                                            tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                            bebanNominal = Integer.parseInt(bebanText);
                                            adminPdamInt = Integer.parseInt(adminPdamText);
                                            pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                            // Penalty case. Example: the 55500 case plus penalty
                                            // 1000 gives 56500; pinaltyAmount becomes "1,000" and
                                            // the penalty row is shown.
                                            totalBayar = nominalInt + adminFeeInt + pinaltyInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                            DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                            double nml = Double.parseDouble(nominal);
                                            double adm = Double.parseDouble(adminFee);
                                            double pnl = Double.parseDouble(pinaltyText);

                                            materaiOutput = nf.format(materaiNominal);
                                            tagNonAirOutput = nf.format(tagNonAirNominal);
                                            bebanOutput = nf.format(bebanNominal);

                                            inquiryNominal = nf.format(nml);
                                            inquiryAdminFee = nf.format(adm);
                                            pinaltyAmount = nf.format(pnl);
                                            newTotalBayar = nf.format(totalBayar);

                                            // The penalty row is shown here and is hidden only by
                                            // onCreate's initial setting.
                                            pinaltyLabel.setVisibility(View.VISIBLE);
                                            pinaltyValue.setVisibility(View.VISIBLE);
                                            pinaltyValue.setText("Rp. " + pinaltyAmount);
                                        } else {
                                            nominalInt = Integer.parseInt(nominal);
                                            adminFeeInt = Integer.parseInt(adminFee);
                                            pinaltyInt = Integer.parseInt(pinaltyText);

                                            int retrInt = Integer.parseInt(retribusi);

                                            materaiNominal = Integer.parseInt(materaiText);
                                            tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                            bebanNominal = Integer.parseInt(bebanText);
                                            adminPdamInt = Integer.parseInt(adminPdamText);
                                            pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                            totalBayar = nominalInt + adminFeeInt + pinaltyInt + retrInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                            DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                            double nml = Double.parseDouble(nominal);
                                            double adm = Double.parseDouble(adminFee);
                                            double pnl = Double.parseDouble(pinaltyText);

                                            materaiOutput = nf.format(materaiNominal);
                                            tagNonAirOutput = nf.format(tagNonAirNominal);
                                            bebanOutput = nf.format(bebanNominal);

                                            inquiryNominal = nf.format(nml);
                                            inquiryAdminFee = nf.format(adm);
                                            pinaltyAmount = nf.format(pnl);
                                            newTotalBayar = nf.format(totalBayar);

                                            pinaltyLabel.setVisibility(View.VISIBLE);
                                            pinaltyValue.setVisibility(View.VISIBLE);
                                            pinaltyValue.setText("Rp. " + pinaltyAmount);
                                        }
                                    }
                                }
                            } else if (isPinalty.equals("NULL")) {
                                Log.d("PAM", "bknbkm");
                                // Non-Surabaya reply without a penalty flag: base sum only,
                                // retribusi never included.
                                nominalInt = Integer.parseInt(nominal);
                                adminFeeInt = Integer.parseInt(adminFee);

                                materaiNominal = Integer.parseInt(materaiText);
                                tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                bebanNominal = Integer.parseInt(bebanText);
                                adminPdamInt = Integer.parseInt(adminPdamText);
                                pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                totalBayar = nominalInt + adminFeeInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                double nml = Double.parseDouble(nominal);
                                double adm = Double.parseDouble(adminFee);

                                materaiOutput = nf.format(materaiNominal);
                                tagNonAirOutput = nf.format(tagNonAirNominal);
                                bebanOutput = nf.format(bebanNominal);

                                inquiryNominal = nf.format(nml);
                                inquiryAdminFee = nf.format(adm);
                                newTotalBayar = nf.format(totalBayar);
                            } else {
                                // A non-Surabaya isPinalty other than "TRUE" also takes the base
                                // sum.
                                if (!isPinalty.equals("TRUE")) {
                                    nominalInt = Integer.parseInt(nominal);
                                    adminFeeInt = Integer.parseInt(adminFee);

                                    materaiNominal = Integer.parseInt(materaiText);
                                    tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                    bebanNominal = Integer.parseInt(bebanText);
                                    adminPdamInt = Integer.parseInt(adminPdamText);
                                    pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                    totalBayar = nominalInt + adminFeeInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                    DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                    double nml = Double.parseDouble(nominal);
                                    double adm = Double.parseDouble(adminFee);

                                    materaiOutput = nf.format(materaiNominal);
                                    tagNonAirOutput = nf.format(tagNonAirNominal);
                                    bebanOutput = nf.format(bebanNominal);

                                    inquiryNominal = nf.format(nml);
                                    inquiryAdminFee = nf.format(adm);
                                    newTotalBayar = nf.format(totalBayar);
                                } else {
                                    //PINALTY
                                    nominalInt = Integer.parseInt(nominal);
                                    adminFeeInt = Integer.parseInt(adminFee);
                                    pinaltyInt = Integer.parseInt(pinaltyText);

                                    materaiNominal = Integer.parseInt(materaiText);
                                    tagNonAirNominal = Integer.parseInt(tagNonAirAmount);
                                    bebanNominal = Integer.parseInt(bebanText);
                                    adminPdamInt = Integer.parseInt(adminPdamText);
                                    pemeliharaanInt = Integer.parseInt(pemeliharaanText);

                                    // Non-Surabaya penalty sum; retribusi is not part of it even
                                    // when present.
                                    totalBayar = nominalInt + adminFeeInt + pinaltyInt + materaiNominal + tagNonAirNominal + bebanNominal + adminPdamInt + pemeliharaanInt;

                                    DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                    double nml = Double.parseDouble(nominal);
                                    double adm = Double.parseDouble(adminFee);
                                    double pnl = Double.parseDouble(pinaltyText);

                                    materaiOutput = nf.format(materaiNominal);
                                    tagNonAirOutput = nf.format(tagNonAirNominal);
                                    bebanOutput = nf.format(bebanNominal);

                                    inquiryNominal = nf.format(nml);
                                    inquiryAdminFee = nf.format(adm);
                                    pinaltyAmount = nf.format(pnl);
                                    newTotalBayar = nf.format(totalBayar);

                                    pinaltyLabel.setVisibility(View.VISIBLE);
                                    pinaltyValue.setVisibility(View.VISIBLE);
                                    pinaltyValue.setText("Rp. " + pinaltyAmount);
                                }
                            }

                        }

                        // Fills the panel from the formatted fields; the period text is whatever
                        // the length rules above produced.
                        pelangganLayout.setVisibility(View.VISIBLE);
                        idPelangganView.setText(idPelanggan);
                        namaPelangganView.setText(accName);
                        periodeView.setText(periodeTagihan);
                        tagihanPelangganView.setText("Rp. " + inquiryNominal);

                        // Optional rows are shown only for non-zero amounts; the text watcher
                        // hides these three again when the number changes.
                        if (!materaiOutput.equals("0")) {
                            materaiLabel.setVisibility(View.VISIBLE);
                            materaiValueView.setVisibility(View.VISIBLE);
                            materaiValueView.setText("Rp. " + materaiOutput);
                        }
                        if (!tagNonAirOutput.equals("0")) {
                            tagNonAirLabel.setVisibility(View.VISIBLE);
                            tagNonAirValueView.setVisibility(View.VISIBLE);
                            tagNonAirValueView.setText("Rp. " + tagNonAirOutput);
                        }
                        if (!bebanOutput.equals("0")) {
                            bebanLabel.setVisibility(View.VISIBLE);
                            bebanValueView.setVisibility(View.VISIBLE);
                            bebanValueView.setText("Rp. " + bebanOutput);
                        }

                        // Writing the total makes totalHargaView non-empty, which the print and
                        // buy buttons read as a finished inquiry.
                        adminView.setText("Rp. " + inquiryAdminFee);
                        totalHargaView.setText("Rp. " + newTotalBayar);

                        tagihanTotalLabel.setText("Total Tagihan");

                        // Dismissed last on the success path, after every view is updated.
                        loadingDialog.dismiss();
                    } else {
                        // A non-"000" status leaves the previous panel values as they were; the
                        // text watcher had already cleared them if the number was edited.
                        Log.d("TIMERSAVE2", "TRY AGAIN");
                        Toast.makeText(TagihanAir.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Catches parsing failures such as Integer.parseInt on a non-numeric amount;
                    // the user sees the same failure toast as a bad status.
                    Log.e("TagIn", e.getMessage(), e);
                    Toast.makeText(TagihanAir.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } else {
                // Reached when the request produced no text at all, typically a timeout or
                // connection failure.
                Toast.makeText(TagihanAir.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The back key closes an open drawer first; only with the drawer closed does it leave the
     * screen.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(lpi.myboss.R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Handles only the contact picker result, requested with pickContactRequest. It copies the
     * contact's first phone number, normalised, into the customer number field. Results for the
     * confirmation (190) and print (100) requests fall through untouched.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Canceled picks are ignored, and so is a null data intent on cancel.
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                // Case labels must be constants; pickContactRequest is a final int initialised
                // with a literal, so it qualifies.
                case pickContactRequest:
                    Uri contactData = data.getData();
                    Cursor pickCursor = getApplicationContext().getContentResolver().query(contactData, null, null, null, null);

                    // The picked URI names one contact; its id is used to look up phone rows.
                    if (pickCursor.moveToNext()) {
                        String pickContactId = pickCursor.getString(pickCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String haveNumber = pickCursor.getString(pickCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number;
                        // otherwise a toast is shown.
                        if (haveNumber.equalsIgnoreCase("1")) {
                            // Only the first phone row is used when the contact has several
                            // numbers.
                            Cursor cursor = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + pickContactId, null, null);
                            if (cursor.moveToNext()) {
                                contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                Log.d("PhoneNo", "get " + contactPhone);
                                // Normalisation: "+62" becomes "0", then dashes and spaces are
                                // removed. Example: "+62 81-23" → "0 81-23" → "0 8123" → "08123".
                                // Numbers without "+62" lose dashes only; processPdamSelection
                                // strips any remaining spaces later.
                                if (contactPhone.contains("+62")) {
                                    String normalizedPhone = contactPhone.replace("+62", "0");
                                    Log.d("PhoneNo", "replace(+62=0) " + normalizedPhone);
                                    if (normalizedPhone.contains("-")) {
                                        formattedPhone = normalizedPhone.replace("-", "");
                                        Log.d("PhoneNo", "replace(-=) " + formattedPhone);
                                        // Spaces are removed only on the "+62" path with dashes;
                                        // on the other paths spaces stay until
                                        // processPdamSelection strips them.
                                        if (formattedPhone.contains(" ")) {
                                            String cleanedPhone = formattedPhone.replace(" ", "");
                                            Log.d("PhoneNo", "replace( =) " + cleanedPhone);
                                            nomorInput.append(cleanedPhone);
                                        } else {
                                            Log.d("PhoneNo", "not contain space " + formattedPhone);
                                            nomorInput.append(formattedPhone);
                                        }
                                    } else {
                                        Log.d("PhoneNo", "not contain - " + normalizedPhone);
                                        nomorInput.append(normalizedPhone);
                                    }
                                } else {
                                    // Local-format numbers keep any spaces here; only dashes are
                                    // removed.
                                    if (contactPhone.contains("-")) {
                                        String normalizedPhone = contactPhone.replace("-", "");
                                        Log.d("PhoneNo", "replace(-=) " + normalizedPhone);
                                        nomorInput.append(normalizedPhone);
                                    } else {
                                        Log.d("PhoneNo", "not contain - " + contactPhone);
                                        nomorInput.append(contactPhone);
                                    }
                                }
                            }
                            cursor.close();
                        } else {
                            Toast.makeText(this, "NO Phone Number",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
                    }
                    // Closed on every path that got a cursor, after the phone lookup's own cursor.
                    pickCursor.close();
                    break;
            }
        }
    }

    /**
     * Sets up the toolbar, drawer and custom action bar, creates the helpers and database handle,
     * reads the launch extras, binds views with optional rows hidden, and attaches all listeners.
     * It then loads the bill header and profile. The listeners reach the inquiry through
     * processPdamSelection, and the outputs go through openConfirmation, openPrintTagihan and the
     * share handler.
     */
    @Override
    protected void onCreate(Bundle bd) {
        super.onCreate(bd);

        // Obtains the analytics instance for this context; nothing here logs events through it.
        FirebaseAnalytics.getInstance(this);

        setContentView(lpi.myboss.R.layout.tagihan_air_main);
        // Navigation Drawer Implementation
        Toolbar toolbar = (Toolbar) findViewById(lpi.myboss.R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(lpi.myboss.R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, lpi.myboss.R.string.navigation_drawer_open, lpi.myboss.R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(lpi.myboss.R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //FOR TOOLBAR STYLING
        ActionBar mCustomBar = getSupportActionBar();
        mCustomBar.setDisplayShowTitleEnabled(false);
        mCustomBar.setCustomView(getLayoutInflater().inflate(lpi.myboss.R.layout.my_action_bar, null));
        mCustomBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Replaces the title with the custom action bar layout and its background drawable.
        mCustomBar.setBackgroundDrawable(getResources().getDrawable(lpi.myboss.R.drawable.actionbar_background));

        // Helpers are created before any query; database must be assigned before loadTagihanInfo
        // and refreshProfile at the end of this method.
        apiHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        // The sync helper is opened here and closed in onDestroy.
        syncHelper.open();

        // Readable database shared by all local queries in this activity.
        database = dbHelper.getReadableDatabase();

        // Extras come from the bill menu that started this screen. getStringExtra yields null for
        // a missing key; only an exception replaces every value with "-".
        try {
            kodeIntent = getIntent().getStringExtra("S_KODE");
            namaProdukIntent = getIntent().getStringExtra("S_NAMA");
            infoIntent = getIntent().getStringExtra("S_INFO");
            enableIntent = getIntent().getStringExtra("S_ENABLE");
            iconText = getIntent().getStringExtra("S_ICON_TEXT");
            namaProvider = getIntent().getStringExtra("S_NAMA_PROVIDER");
            kodeProdukIntent = getIntent().getStringExtra("S_KODE_PRODUCT");
            statusProductIntent = getIntent().getStringExtra("S_STATUS_PRODUCT");
        } catch (Exception e) {
            // All eight values are replaced together, so on failure none keep a partial value from
            // the intent.
            kodeIntent = "-";
            namaProdukIntent = "-";
            infoIntent = "-";
            enableIntent = "-";
            iconText = "-";
            namaProvider = "-";
            kodeProdukIntent = "-";
            statusProductIntent = "-";
        }

        namaView = (TextView) findViewById(lpi.myboss.R.id.textView2);
        hpView = (TextView) findViewById(lpi.myboss.R.id.textView3);
        // The static balance view is set to this instance's view, which showSaldo then updates.
        saldoView = (TextView) findViewById(lpi.myboss.R.id.textView4);
        pamSpinner = (Spinner) findViewById(lpi.myboss.R.id.pam);
        nomorInput = (EditText) findViewById(lpi.myboss.R.id.editText3);
        profileImage = (ImageView) findViewById(lpi.myboss.R.id.imageView_round);

        iconImage = (ImageView) findViewById(lpi.myboss.R.id.imV);
        tagihanView = (TextView) findViewById(lpi.myboss.R.id.tv_tagihan);
        infoView = (TextView) findViewById(lpi.myboss.R.id.tv_info);
        tagihanTotalLabel = (TextView) findViewById(lpi.myboss.R.id.textView9);
        totalHargaView = (TextView) findViewById(lpi.myboss.R.id.hrg_d);
        printButton = (Button) findViewById(lpi.myboss.R.id.btnPrintTagihan);
        shareButton = (Button) findViewById(lpi.myboss.R.id.btnShareTagihan);

        //PELANGGAN INFO
        prosesButton = (Button) findViewById(lpi.myboss.R.id.imageView5);
        buyButton = (Button) findViewById(lpi.myboss.R.id.btnBeli);
        contactButton = (ImageView) findViewById(lpi.myboss.R.id.imageView6);
        idPelangganView = (TextView) findViewById(lpi.myboss.R.id.tv_id_pelanggan);
        namaPelangganView = (TextView) findViewById(lpi.myboss.R.id.tv_nama_pelanggan);
        periodeView = (TextView) findViewById(lpi.myboss.R.id.tv_periode_pelanggan);
        tagihanPelangganView = (TextView) findViewById(lpi.myboss.R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(lpi.myboss.R.id.tv_admin_pelanggan);

        pinaltyLabel = (TextView) findViewById(lpi.myboss.R.id.textViewPinalty);
        pinaltyValue = (TextView) findViewById(lpi.myboss.R.id.tv_pinalty_pelanggan);
        // Optional charge rows start hidden; onPostExecute shows only those that apply to a reply.
        pinaltyLabel.setVisibility(View.GONE);
        pinaltyValue.setVisibility(View.GONE);
        //RETRIBUSI
        retribusiLabel = (TextView) findViewById(lpi.myboss.R.id.textViewRetribusi);
        retribusiValue = (TextView) findViewById(lpi.myboss.R.id.tv_retribusi_pelanggan);
        retribusiLabel.setVisibility(View.GONE);
        retribusiValue.setVisibility(View.GONE);
        //RETRIBUSI</>
        materaiLabel = (TextView) findViewById(lpi.myboss.R.id.textViewMaterai);
        materaiValueView = (TextView) findViewById(lpi.myboss.R.id.tv_materai_pelanggan);

        tagNonAirLabel = (TextView) findViewById(lpi.myboss.R.id.textViewTagnonair);
        tagNonAirValueView = (TextView) findViewById(lpi.myboss.R.id.tv_tagnonair_pelanggan);

        bebanLabel = (TextView) findViewById(lpi.myboss.R.id.textViewBeban);
        bebanValueView = (TextView) findViewById(lpi.myboss.R.id.tv_beban_pelanggan);

        materaiLabel.setVisibility(View.GONE);
        materaiValueView.setVisibility(View.GONE);

        tagNonAirLabel.setVisibility(View.GONE);
        tagNonAirValueView.setVisibility(View.GONE);

        bebanLabel.setVisibility(View.GONE);
        bebanValueView.setVisibility(View.GONE);

        pelangganLayout = (RelativeLayout) findViewById(lpi.myboss.R.id.pelanggan);
        // Customer panel hidden until the first successful inquiry.
        pelangganLayout.setVisibility(View.GONE);

        // The number is cleared before picking, so the contact's number appended in
        // onActivityResult becomes the whole value.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nomorInput.setText(null);
                Intent startContacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(startContacts, pickContactRequest);
            }
        });

        // PdamLister supplies the provider names that fill the autocomplete list.
        PdamLister plisters = new PdamLister(this);

        String[] spinnerArray = plisters.listNames();
        ArrayAdapter<String> pdamArray = new ArrayAdapter<String>(this, lpi.myboss.R.layout.simple_spinner_item, spinnerArray);
        pdamArray.setDropDownViewResource(lpi.myboss.R.layout.simple_spinner_dropdown_item);
        pamAutoComplete = (AutoCompleteTextView) findViewById(lpi.myboss.R.id.autoCompleteTextView);
        // Threshold 1 starts suggesting after the first typed character.
        pamAutoComplete.setThreshold(1);
        pamAutoComplete.setAdapter(pdamArray);

        // A selected suggestion is passed straight to processPdamSelection, which reads the
        // displayProduct field for its placeholder check.
        pamAutoComplete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                String selection = (String) parent.getItemAtPosition(position);
                Log.d("PDAMAUTO", "selection " + selection);

                processPdamSelection(selection);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg1) {

            }

        });

        // Any touch opens the full suggestion list; returning false lets the field handle the
        // touch normally, so focus and cursor still work.
        pamAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pamAutoComplete.showDropDown();
                return false;
            }
        });

        //Spinner Section
        pamSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            // The spinner's current item becomes displayProduct and is processed at once, starting
            // an inquiry when a number is present.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                displayProduct = pamSpinner.getSelectedItem().toString();
                processPdamSelection(displayProduct);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Only onTextChanged does work: every edit of the number clears the last inquiry's
        // display.
        nomorInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Clearing totalHargaView makes the print and buy buttons refuse until a new
                // inquiry finishes, so an old result cannot be bought for a changed number.
                pelangganLayout.setVisibility(View.GONE);
                idPelangganView.setText("");
                namaPelangganView.setText("");
                periodeView.setText("");
                tagihanPelangganView.setText("");
                adminView.setText("");
                totalHargaView.setText("");
                tagihanTotalLabel.setText("");
                materaiLabel.setVisibility(View.GONE);
                materaiValueView.setVisibility(View.GONE);
                tagNonAirLabel.setVisibility(View.GONE);
                tagNonAirValueView.setVisibility(View.GONE);
                bebanLabel.setVisibility(View.GONE);
                bebanValueView.setVisibility(View.GONE);
                bebanValueView.setText("");
                tagNonAirValueView.setText("");
                materaiValueView.setText("");
            }

        });

        // Process Section
        prosesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The process button takes the provider from the autocomplete text and runs the
                // same path as a list selection.
                displayProduct = pamAutoComplete.getText().toString();
                processPdamSelection(displayProduct);

            }
        });

        // Print is allowed only when the total view shows a value from the last successful
        // inquiry.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty total text means no inquiry has finished since the number was last edited.
                if (totalHargaView.getText().length() == 0) {
                    Toast.makeText(TagihanAir.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrintTagihan();
                }
            }
        });

        // Builds a plain-text receipt from the inquiry fields and shares it. A missing or
        // unparsable transactiontime stops with the same prompt as the other buttons.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same time conversion as openConfirmation; before any inquiry, transactionTime is
                // null, the parse throws, and timeDate stays null.
                SimpleDateFormat ns = new SimpleDateFormat("yyMMddHHmmSS");
                SimpleDateFormat os = new SimpleDateFormat("dd.MM.yy HH:mm");
                Date timeDate = null;

                try {
                    timeDate = ns.parse(transactionTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Acts as the "no inquiry yet" guard for sharing.
                if (timeDate == null) {
                    Toast.makeText(TagihanAir.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                String inquiryTime = os.format(timeDate);

                // Receipt layout follows biller as in openConfirmation, with a shop-name header;
                // an empty biller skips the branches and shares strukText as it currently stands.
                int b_ = biller.length();
                if (b_ > 0) {
                    //PAM ADA LARGE ADDS
                    if (biller.equals("NULL")) {
                        Log.d("PAM", "bknbkm");
                        strukText = "Elektronik Struk " + namaToko + "\nINQUIRY PDAM\n" + inquiryTime + "\nID PEL : " + idPelanggan + "\nNama : " + accName + "\nPeriode : " + periodeTagihan + "\nTagihan : Rp. " + inquiryNominal + "\nAdmin : Rp. " + inquiryAdminFee + "\nTotal Bayar : Rp. " + newTotalBayar;
                    } else if (biller.equals("BIMASAKTI")) {
                        String materai = "", tagnonair = "", nomormeter = "", detailharga = "";

                        if (materaiOutput.equals("0")) {
                            materai = materai + " " + "";
                        } else {
                            materai = materai + "\n" + "Materai : Rp. " + materaiOutput;
                        }

                        if (tagNonAirOutput.equals("0")) {
                            tagnonair = tagnonair + " " + "";
                        } else {
                            tagnonair = tagnonair + "\n" + "Tag. Non Air : Rp. " + tagNonAirOutput;
                        }

                        if (bebanOutput.equals("0")) {
                            nomormeter = nomormeter + " " + "";
                        } else {
                            nomormeter = nomormeter + "\n" + "Beban : Rp. " + bebanOutput;
                        }

                        detailharga = materai + tagnonair + nomormeter;

                        strukText = "Elektronik Struk " + namaToko + "\n" + "INQUIRY PDAM" + "\n" + inquiryTime + "\n" + "ID PEL : " + idPelanggan + "\n" + "Nama : " + accName + "\n" + "Periode : " + periodeTagihan + "\n" + "Tagihan : Rp. " + inquiryNominal + detailharga + "\n" + "Admin : Rp. " + inquiryAdminFee + "\n" + "Pinalty : Rp. " + pinaltyAmount + "\n" + "Total Bayar : Rp. " + newTotalBayar;
                        // The BIMASAKTI branch shares and returns itself, so the share call below
                        // runs only for the other branches.
                        apiHelper.shareText(strukText);
                        return;
                    } else {
                        strukText = "Elektronik Struk " + namaToko + "\n" + "INQUIRY PDAM" + "\n" + inquiryTime + "\n" + "ID PEL : " + idPelanggan + "\n" + "Nama : " + accName + "\n" + "Periode : " + periodeTagihan + "\n" + "Tagihan : Rp. " + inquiryNominal + "\n" + "Admin : Rp. " + inquiryAdminFee + "\n" + "Total Bayar : Rp. " + newTotalBayar;
                    }

                }

                // Shares the basic receipt for "NULL" and unknown billers.
                apiHelper.shareText(strukText);

            }
        });

        // Buy stays invisible until onPostExecute receives a non-empty reply.
        buyButton.setVisibility(View.INVISIBLE);

        // Buy requires a shown total, then clears the number and opens the confirmation screen.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (totalHargaView.getText().length() == 0) {
                    Toast.makeText(TagihanAir.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the number fires the text watcher, which resets the panel;
                    // openConfirmation reads the fields, which keep the inquiry values.
                    nomorInput.setText("");
                    openConfirmation();
                }
                Log.d("SALDOTAGIHAN", saldoBalance + "--" + totalBayar);
            }
        });

        // Header data is loaded last, after every view it writes to is bound.
        loadTagihanInfo();
        refreshProfile();

    }

    /**
     * Returns true without inflating anything, so no items are added to the options menu here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The settings action opens the drawer; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == lpi.myboss.R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing extra on restart; onResume refreshes the header.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Refreshes the header whenever the screen returns, so balance and profile changes made
     * elsewhere appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshProfile();

    }

    /**
     * Releases the static balance view and closes the helpers opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        // Cleared only when the static still holds this instance's view, so a newer instance's
        // view is left alone.
        if (saldoView == findViewById(lpi.myboss.R.id.textView4)) saldoView = null;
        super.onDestroy();
        // Both helpers are closed after the framework's own teardown.
        syncHelper.close();
        dbHelper.close();
    }
}
