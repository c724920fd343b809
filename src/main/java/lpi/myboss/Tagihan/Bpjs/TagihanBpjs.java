/*
 * Lets a merchant look up a health-insurance bill by customer number and month count, show the
 * amounts, and pass the inquiry result on to a confirmation, print or share step. onCreate wires
 * the views and listeners, then fills the header, bill card and provider name from local SQLite
 * tables. The process button starts InquiryTask, which posts an XML request off the UI thread and
 * copies each reply element into activity fields. onPostExecute formats those fields into the
 * on-screen summary. openConfirmation, openPrint and the share listener read the same fields, so
 * they only carry meaningful data after a successful inquiry.
 */
package lpi.myboss.Tagihan.Bpjs;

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
import android.text.TextUtils;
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

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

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

/**
 * Keeps all inquiry state in plain instance fields rather than passing it between methods. The
 * background task writes those fields, and the UI-thread callbacks and later button handlers read
 * them. Besides the bill screen, the activity also acts as the navigation drawer's item listener.
 */
public class TagihanBpjs extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    DataSyncHelper dataSyncHelper;
    /**
     * Each cursor is opened and closed inside a single method (refreshHeader, loadTagihan,
     * loadProvider). None of them stays open between calls, so a cursor field holds no valid data
     * outside the method that filled it.
     */
    Cursor productCursor, photoCursor, saldoCursor, iconCursor, nameCursor, infoCursor;
    RelativeLayout customerLayout;

    MerchantHelper merchantHelper;
    ImageView profileImage, billIcon, contactPicker;

    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat,
            R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi,};

    /**
     * Static so that updateSaldo can reach the current balance view without an activity reference.
     * onCreate assigns it and onDestroy clears it again, so it refers to at most the most recently
     * created instance's view.
     */
    static TextView saldoText;
    TextView nameText, phoneText, billNameText, billInfoText, customerBillText, customerAdminText, totalText, totalLabel,
            customerIdText, customerNameText, customerPeriodText;
    EditText customerNumberInput;

    Button buyButton, processButton, printButton, shareButton;
    Dialog loadingDialog;

    /**
     * Three groups of methods fill these strings: refreshHeader (user and store data), InquiryTask
     * (raw reply elements) and onPostExecute (formatted amounts and the participant name). No
     * method resets them between inquiries, so any value the next reply does not overwrite carries
     * over from the previous lookup.
     */
    String balance, userName, userPhone, billBalance, userPin, storeName, storeAddress, billName, billInfo,
            customerNumber, selectedMonth, response, formattedNominal, formattedAdminFee, formattedTotal, traceCode,
            transactionStatus, transactionTime, inquiryCode, inquiryExpired, nominal, adminFee, adminFeeOri, accName,
            billingPeriod, accNumber1, accNumber2, accNumber3, contactNumber, billerName, receiptNumber,
            bpjsReferenceNumber, adminCost, billingNominal;

    /**
     * Resolved once per instance, when the activity object is constructed, by passing the fixed
     * bill-check URL through MerchantHelper.replaceBaseUrl. doInBackground checks whether this
     * string contains "https" to choose between an HTTPS and a plain HTTP connection.
     */
    final String inquiryUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.bpjsBillCheckUrl);

    /**
     * nominalValue and adminFeeValue hold the parsed whole-number bill and fee. totalValue is
     * their sum, stored as a double so DecimalFormat can format it next to the other two amounts.
     */
    int nominalValue, adminFeeValue;
    double totalValue;
    String ref1, ref2, ref3, productCode, shareMessage, additionalData, headVaNumber, memberCount, familyVaNumber;

    Spinner monthSpinner;
    String pickedPhoneNumber, phoneWithoutDash, infoMessage, extraKode, extraNama, extraInfo, extraEnable,
            extraIconText, extraProviderName, extraProductCode, extraProductStatus, providerName, receipt,
            periodCount, bpjsReference, participantName;
    int loadTimeout = 60000;

    /**
     * Request code for the contacts picker that contactPicker starts. onActivityResult only acts
     * on results carrying this code.
     */
    final int contactRequestCode = 1;

    /**
     * Fills the drawer header with the profile picture, name, phone and formatted balance, and
     * loads the PIN and store details that the confirmation and print extras need later. Runs from
     * onCreate and again from every onResume, so changes made on other screens show up when the
     * user returns.
     */
    private void refreshHeader(){
        Log.d("SID","RUN");
        try {
            // The picture is a blob in column 7 of the tabel_setting row whose kode is
            // foto_profil. A missing row and a null blob both fall back to the bundled default
            // image, so profileImage is never left empty.
            photoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            photoCursor.moveToFirst();
            if (photoCursor.getCount()>0) {
                if (!photoCursor.isNull(7)) {
                    Log.d("SID","c_foto is not Null");

                    byte[] profilPicture= photoCursor.getBlob(7);
                    Bitmap profilBmp = BitmapFactory.decodeByteArray(profilPicture, 0, profilPicture.length);
                    profileImage.setImageBitmap(toCircle(profilBmp));
                    try {
                        // The remote photo is only fetched when a locally stored blob exists and
                        // the merchant photo URL contains one of the two host markers. Picasso
                        // loads asynchronously, so the circle drawn from the blob shows first and
                        // is replaced once the download finishes, with image_ppc shown in the
                        // meantime.
                        String url =MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT","FOTO "+url);
                        if (url.contains("examplehost")|| url.contains("bersama")){
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this, url))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc).into(profileImage);
                        }else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+url);
                        }
                    }catch (Exception e){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }else{
                    Log.d("SID","c_foto isNull");
                    Bitmap profilBmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircle(profilBmp));
                }
            }else{
                Log.d("SID","c_foto<0");
                Bitmap profilBmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircle(profilBmp));
            }
        }catch (Exception e){
            Log.d("SID",e.getMessage());
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }
        // Closed outside the try block so the cursor is released whether the photo step succeeded
        // or threw.
        if (photoCursor != null) photoCursor.close();
        try{
            // The balance is column 1 of the row whose kode is saldo. When that row is absent,
            // balance keeps the value from an earlier call, or stays null on the first call.
            saldoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount()>0) {
                Log.d("SID","saldo>0");
                balance = saldoCursor.getString(1);
            }
        }catch (Exception e){
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();

        // These are read fresh on every call. userPin, storeName and storeAddress are not shown on
        // this screen; they travel as extras to the confirmation and print screens.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(userName);
        phoneText.setText(userPhone);

        // With no stored balance, the method stops here and leaves the balance view as it was. The
        // name and phone above have already been set by this point.
        if (balance == null) return;
        double saldo = Double.parseDouble(balance);
        // The US number format groups thousands with commas. For example, a stored balance of
        // "1250000" parses to 1250000.0 and is shown as "Rp. 1,250,000". The stored value must be
        // a plain numeric string for Double.parseDouble to accept it.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String showSaldo = "Rp. " + formatter.format(saldo);
        saldoText.setText(showSaldo);

    }

    /**
     * Lets other code push an already formatted balance string into the header. It does nothing
     * when no instance currently holds the view, for example after onDestroy has cleared it.
     */
    public static void updateSaldo(String msaldo){
        if (saldoText == null) return;
        saldoText.setText(msaldo); 
        Log.d("TAGSALDO","test"+msaldo);
    }

    /**
     * Builds the receipt-style summary and starts TPConfirm with it, together with every raw and
     * formatted inquiry field that the payment step may need. Call it only after onPostExecute has
     * handled a reply with status 000; otherwise the formatted amounts and participant name are
     * null or left over from an earlier inquiry.
     */
    private void openConfirmation()  {
        DateFormat parser = new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        // The reply's transactiontime is parsed with the pattern above. If it is null or does not
        // match, the exception is only printed and the date line in the summary becomes an empty
        // string instead of aborting the confirmation.
        try {
            date = parser.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DateFormat dFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        String dateTransaction = date != null ? dFormat.format(date) : "";

        // This multi-line text is what TPConfirm receives as data_detil. The amounts are the
        // comma-grouped strings from onPostExecute, each prefixed with "Rp. ".
        String data = "TAGIHAN BPJS\n" + dateTransaction + "\nNo. Referensi : " + bpjsReference + "\nNo. Va Keluarga : " + familyVaNumber
                + "\nNo. Va Kepala Keluarga : " + headVaNumber + "\nNama Peserta : " + participantName + "\nJml Angg Keluarga : " + memberCount +
                "\nPeriode : " +periodCount+ "\nJumlah Tagihan : "
                + "Rp. " + formattedNominal + "\nBiaya Admin : " + "Rp. " + formattedAdminFee + "\nTotal Bayar : Rp. " + formattedTotal;

        Intent intent = new Intent(TagihanBpjs.this, TPConfirm.class);
        intent.putExtra("info_transaksi", "Tagihan");
        intent.putExtra("detail_transaksi", "tagihan_bpjs");
        intent.putExtra("print_choice", "yes");
        intent.putExtra("saldo_choice", "yes");
        intent.putExtra("tipe_menu", "tagihan");
        intent.putExtra("data_headaer", "TAGIHAN BPJS");
        intent.putExtra("tipeProduct", "tagihan");
        intent.putExtra("data_detil", data);
        intent.putExtra("tracecode", traceCode);
        intent.putExtra("transactiontime", transactionTime);
        intent.putExtra("inquirycode", inquiryCode);
        intent.putExtra("inquiryexpired", inquiryExpired);
        intent.putExtra("nominal", nominal);
        intent.putExtra("adminfee", adminFee);
        intent.putExtra("adminfeeori", adminFeeOri);
        // The name sent as accname is the normalised participantName from onPostExecute, not the
        // raw accName from the reply.
        intent.putExtra("accname", participantName);
        intent.putExtra("billingperiod", billingPeriod);
        intent.putExtra("ref1", ref1);
        intent.putExtra("ref2", ref2);
        intent.putExtra("ref3", ref3);
        intent.putExtra("productcode", productCode);
        intent.putExtra("accnumber1", accNumber1);
        intent.putExtra("accnumber2", accNumber2);
        intent.putExtra("accnumber3", accNumber3);
        intent.putExtra("contactnumber", contactNumber);

        intent.putExtra("namabiller", billerName);
        intent.putExtra("noresi", receiptNumber);
        intent.putExtra("noreferensibpjs", bpjsReferenceNumber);
        intent.putExtra("biayaadmin", adminCost);
        intent.putExtra("billingnominal", billingNominal);

        // periodCount is sent under three keys (here, jml_periode and as the shown period) because
        // the receiving screens may look it up by any of these names.
        intent.putExtra("inquiry_tanggal_tagihan",periodCount);
        intent.putExtra("inquiry_nama_toko", storeName);
        intent.putExtra("inquiry_alamat_toko",storeAddress);
        intent.putExtra("pin", userPin);
        intent.putExtra("inquiry_nominal", formattedNominal);
        intent.putExtra("inquiry_adminfee", formattedAdminFee);
        intent.putExtra("inquiry_total_bayar", formattedTotal);

        intent.putExtra("provider_name", providerName);

        intent.putExtra("jml_periode", periodCount);
        intent.putExtra("va_keluarga", familyVaNumber);
        intent.putExtra("va_kepala", headVaNumber);
        intent.putExtra("jml_angg", memberCount);
        intent.putExtra("reference_bpjs", bpjsReference);

        // Started with request code 190. onActivityResult only handles contactRequestCode, so the
        // result of this screen causes no action here.
        startActivityForResult(intent, 190);
    }

    /**
     * Runs one inquiry. onPreExecute shows a blocking loading dialog, doInBackground posts the XML
     * and parses the reply into the outer activity's fields, and onPostExecute reads those fields
     * on the UI thread. The task's result value is always null; all data moves through the shared
     * fields instead.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {


        /**
         * Sends the request and parses the reply. It clears response and transactionStatus first,
         * so a failed or empty call never reuses the previous inquiry's status.
         */
        @Override
        protected String doInBackground(String... strings) {
            response = "";
            transactionStatus = "";
            final String url = inquiryUrl;
            final String userId = MerchantHelper.getMerchantData(TagihanBpjs.this, "idm");
            final String userPin = MerchantHelper.getMerchantData(TagihanBpjs.this, "pn");
            MerchantHelper.getMerchantData(TagihanBpjs.this, "tn");
            
            try {
                // The request is assembled by string concatenation. Only the two user inputs, the
                // customer number and the selected month, go through TextUtils.htmlEncode, which
                // escapes characters such as & and < so they cannot break the XML structure. The
                // product code is fixed to ASRBPJSKES, the same code loadProvider looks up
                // locally.
                String xml = "<transaction>"
                        + "<transactioncode>" + "pasti-inquiry" + "</transactioncode>"
                        + "<custno>" + MerchantHelper.getMerchantData(TagihanBpjs.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(TagihanBpjs.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(TagihanBpjs.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(TagihanBpjs.this,"-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(TagihanBpjs.this, "pn") + "</custpin>"
                        + "<userid>" + userId + "</userid>"
                        + "<userpin>" + userPin + "</userpin>"
                        + "<signature>" + "YOUR_SIGNATURE" + "</signature>"
                        + "<referencecode>" + "921837236491823718237918237" + "</referencecode>"
                        + "<productcode>" + "ASRBPJSKES" + "</productcode>"
                        + "<accnumber1>" + TextUtils.htmlEncode(customerNumber) + "</accnumber1>"
                        + "<accnumber2>" + "" + "</accnumber2>"
                        + "<accnumber3>" + TextUtils.htmlEncode(selectedMonth) + "</accnumber3>"
                        + "<contactnumber>" + "" + "</contactnumber>"
                        + "<ref1>" + "123456789" + "</ref1>"
                        + "</transaction>";

                StringBuilder sb = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL objUrl = new URL(url);

                    // The read timeout is 180 seconds and the connect timeout is 10 seconds. Both
                    // are multiplied by 1000 because HttpURLConnection expects milliseconds.
                    int timeout = Integer.parseInt("180");

                    // The two branches are identical apart from the connection class.
                    // HttpsURLConnection is chosen whenever the URL text contains "https".
                    if (url.contains("https")) {
                        HttpsURLConnection c = (HttpsURLConnection) objUrl.openConnection();
                        activeConn = c;
                        c.setReadTimeout(timeout * 1000);
                        c.setConnectTimeout(10 * 1000);
                        c.setRequestMethod("POST");
                        c.setRequestProperty("Content-Type", "application/xml");
                        c.setRequestProperty("charset", "utf-8");
                        c.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        // The tn merchant value is sent as the x-toko-pintar-key header on every
                        // inquiry.
                        c.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanBpjs.this, "tn"));

                        c.setUseCaches(false);
                        c.setDoInput(true);
                        c.setDoOutput(true);
                        // The body has to be written and the writer closed before getInputStream
                        // is called, because getInputStream sends the request and waits for the
                        // response. The reply lines are joined without separators, which is
                        // harmless for XML parsing.
                        BufferedOutputStream os = new BufferedOutputStream(c.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xml);
                        pw.flush();
                        pw.close();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(c.getInputStream()));
                        String line;

                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();

                    } else {
                        HttpURLConnection c = (HttpURLConnection) objUrl.openConnection();
                        activeConn = c;
                        c.setReadTimeout(timeout * 1000);
                        c.setConnectTimeout(10 * 1000);
                        c.setRequestMethod("POST");
                        c.setRequestProperty("Content-Type", "application/xml");
                        c.setRequestProperty("charset", "utf-8");
                        c.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        c.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanBpjs.this, "tn"));


                        c.setUseCaches(false);
                        c.setDoInput(true);
                        c.setDoOutput(true);
                        BufferedOutputStream os = new BufferedOutputStream(c.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xml);
                        pw.flush();
                        pw.close();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(c.getInputStream()));
                        String line;

                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();

                    }

                    // Only reached when the whole exchange succeeded. An IOException skips this
                    // line, so response stays "" and onPostExecute treats it as a timeout.
                    response = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // activeConn is assigned as soon as the connection opens, so the finally block
                    // disconnects it even when writing or reading fails partway through.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

            } catch (Exception e) {
                // Any other exception in building or sending the request ends the task early.
                // response is still "" at that point, so onPostExecute shows the timeout toast and
                // dismisses the dialog.
                return null;
            }

            // The reply is parsed as XML from the in-memory string. A JSON error body fails here,
            // the catch block below sets transactionStatus to "", and onPostExecute then
            // recognises the JSON error text by itself.
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
                InputSource xmlSource = new InputSource();
                xmlSource.setCharacterStream(new StringReader(response));
                Document doc = docBuilder.parse(xmlSource);
                // Each transaction-status element is read in turn into the same fields. If the
                // reply has more than one, the last one's values win. If it has none, every field
                // keeps its previous value while transactionStatus stays "".
                NodeList nodeList = doc.getElementsByTagName("transaction-status");

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    Element lpiT = (Element) element.getElementsByTagName("tracecode").item(0);
                    // For these required elements, a missing tag makes item(0) return null, and
                    // getElementText then throws a NullPointerException. That jumps to the outer
                    // catch, which resets transactionStatus, so the inquiry is reported as failed
                    // even if the status element was already read.
                    traceCode = getElementText(lpiT);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_tracecode" + " " + traceCode);
                    Element information = (Element) element.getElementsByTagName("transactionstatus").item(0);
                    transactionStatus = getElementText(information);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_transactionstatus" + " " + transactionStatus);
                    Element infoTT = (Element) element.getElementsByTagName("transactiontime").item(0);
                    transactionTime = getElementText(infoTT);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_transactiontime" + " " + transactionTime);
                    Element listrik18 = (Element) element.getElementsByTagName("inquirycode").item(0);
                    inquiryCode = getElementText(listrik18);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_inquirycode" + " " + inquiryCode);
                    Element listrik19 = (Element) element.getElementsByTagName("inquiryexpired").item(0);
                    inquiryExpired = getElementText(listrik19);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_inquiryexpired" + " " + inquiryExpired);
                    Element listrik20 = (Element) element.getElementsByTagName("nominal").item(0);
                    nominal = getElementText(listrik20);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_nominal" + " " + nominal);
                    Element listrik21 = (Element) element.getElementsByTagName("adminfee").item(0);
                    adminFee = getElementText(listrik21);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_adminfee" + " " + adminFee);
                    // The adminfeejatis element is stored as adminFeeOri and passed on unformatted
                    // to the confirmation screen.
                    Element listrik22 = (Element) element.getElementsByTagName("adminfeejatis").item(0);
                    adminFeeOri = getElementText(listrik22);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_adminfee_ori" + " " + adminFeeOri);
                    Element listrik23 = (Element) element.getElementsByTagName("accname").item(0);
                    accName = getElementText(listrik23);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_accname" + " " + accName);
                    Element listrik24 = (Element) element.getElementsByTagName("billingperiod").item(0);
                    billingPeriod = getElementText(listrik24);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_billingperiod" + " " + billingPeriod);
                    Element listrik25 = (Element) element.getElementsByTagName("ref1").item(0);
                    ref1 = getElementText(listrik25);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_ref1" + " " + ref1);
                    Element listrik26 = (Element) element.getElementsByTagName("ref2").item(0);
                    ref2 = getElementText(listrik26);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_ref2" + " " + ref2);
                    Element listrik27 = (Element) element.getElementsByTagName("ref3").item(0);
                    ref3 = getElementText(listrik27);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_ref3" + " " + ref3);
                    Element listrik28 = (Element) element.getElementsByTagName("productcode").item(0);
                    productCode = getElementText(listrik28);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_productcode" + " " + productCode);
                    Element listrik29 = (Element) element.getElementsByTagName("accnumber1").item(0);
                    accNumber1 = getElementText(listrik29);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_accnumber1" + " " + accNumber1);
                    Element listrik30 = (Element) element.getElementsByTagName("accnumber2").item(0);
                    accNumber2 = getElementText(listrik30);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_accnumber2" + " " + accNumber2);
                    Element listrik31 = (Element) element.getElementsByTagName("accnumber3").item(0);
                    accNumber3 = getElementText(listrik31);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_accnumber3" + " " + accNumber3);
                    Element listrik32 = (Element) element.getElementsByTagName("contactnumber").item(0);
                    contactNumber = getElementText(listrik32);
                    Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_contactnumber" + " " + contactNumber);


                    // From here on, each element is optional. A missing tag throws inside its own
                    // try block, and the catch stores a default (jatis for the biller name, "-"
                    // for the others), so later extras never carry null for these keys.
                    try {
                        information = (Element) element.getElementsByTagName("namabiller").item(0);
                        billerName = getElementText(information);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller" + " " + billerName);
                    } catch (Exception e) {
                        try {
                            billerName = "jatis";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        information = (Element) element.getElementsByTagName("noresi").item(0);
                        receiptNumber = getElementText(information);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_noresi" + " " + receiptNumber);
                    } catch (Exception e) {
                        try {
                            receiptNumber = "-";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        information = (Element) element.getElementsByTagName("noreferensibpjs").item(0);
                        bpjsReferenceNumber = getElementText(information);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_noreferensibpjs" + " " + bpjsReferenceNumber);
                    } catch (Exception e) {
                        try {
                            bpjsReferenceNumber = "-";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        information = (Element) element.getElementsByTagName("biayaadmin").item(0);
                        adminCost = getElementText(information);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_biayaadmin" + " " + adminCost);
                    } catch (Exception e) {
                        try {
                            adminCost = "-";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        information = (Element) element.getElementsByTagName("billingnominal").item(0);
                        billingNominal = getElementText(information);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_billingnominal" + " " + billingNominal);
                    } catch (Exception e) {
                        try {
                            billingNominal = "-";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // receipt is only assigned when a receipt element exists. Without one, the
                    // field keeps whatever an earlier inquiry stored, and openPrint forwards that
                    // value.
                    try {

                        NodeList nodeReceipt = element.getElementsByTagName("receipt");
                        if (nodeReceipt.getLength() > 0) {
                            Element eInfo = (Element) nodeReceipt.item(0);
                            receipt = getElementText(eInfo);

                        }
                    } catch (Exception e) {
                        try {
                            receipt = "-";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    Log.d("RECEIPT","getElementsByTagName INQUIRY "+ receipt);
                    // The loop runs once for each additionaldata element, but every lookup inside
                    // it searches the whole transaction-status element. As a result, each pass
                    // reads the same first referenceBPJS, noVAKeluarga, noVAKepalaKeluarga,
                    // jumlahAnggota and jumlahPeriode values. When there is no additionaldata
                    // element, these five fields are left untouched.
                    NodeList addDatas = element.getElementsByTagName("additionaldata");

                    for (int a = 0; a < addDatas.getLength(); a++) {
                        try {
                            // Same pattern as the optional fields above: a missing tag yields a
                            // null element, getElementText throws, and the catch stores "-" so the
                            // summary shows a dash instead of null.
                            Element eDatas = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                            bpjsReference = getElementText(eDatas);
                        } catch (Exception ex) {
                            try {
                                bpjsReference = "-";
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }

                        try {
                            Log.d("TAGIHANBPJSINQUIRY", "reference_bpjs" + " " + bpjsReference);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            Element eDatas = (Element) element.getElementsByTagName("noVAKeluarga").item(0);
                            familyVaNumber = getElementText(eDatas);
                        } catch (Exception ex) {
                            try {
                                familyVaNumber = "-";
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }

                        try {
                            Log.d("TAGIHANBPJSINQUIRY", "va_kepala" + " " + headVaNumber);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            Element eDatas = (Element) element.getElementsByTagName("noVAKepalaKeluarga").item(0);
                            headVaNumber = getElementText(eDatas);
                        } catch (Exception ex) {
                            try {
                                headVaNumber = "-";
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }

                        try {
                            Log.d("TAGIHANBPJSINQUIRY", "va_kepala" + " " + headVaNumber);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            Element eDatas = (Element) element.getElementsByTagName("jumlahAnggota").item(0);
                            memberCount = getElementText(eDatas);
                        } catch (Exception ex) {
                            try {
                                memberCount = "-";
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }

                        try {
                            Log.d("TAGIHANBPJSINQUIRY", "jml_angg" + " " + memberCount);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        try {
                            // jumlahPeriode becomes periodCount, which the screen shows as the
                            // period and which the confirmation, print and share texts all use.
                            Element eDatas = (Element) element.getElementsByTagName("jumlahPeriode").item(0);
                            periodCount = getElementText(eDatas);
                        } catch (Exception ex) {
                            try {
                                periodCount = "-";
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }

                        try {
                            Log.d("TAGIHANBPJSINQUIRY", "jml_periode" + " " + periodCount);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Log.d("ADD_DATA", headVaNumber + " x " + memberCount);
                    }

                    // infolpi is an optional message from the server. It is stored in infoMessage
                    // only when present.
                    NodeList nodeInfo = element.getElementsByTagName("infolpi");
                    if (nodeInfo.getLength() > 0) {
                        Element eInfo = (Element) nodeInfo.item(0);
                        infoMessage = getElementText(eInfo);
                        Log.d("TAGIHANBPJSINQUIRY", "info_err" + " " + infoMessage);
                    }
                }

            } catch (Exception e) {
                // A parse failure, such as a non-XML body or a missing required tag, leaves
                // transactionStatus empty. onPostExecute then takes the JSON-error path or the
                // generic failure toast, never the success path.
                transactionStatus = "";
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread before the request. The dialog cannot be cancelled by back or an
         * outside touch, which blocks a second tap on process while a request is in flight; each
         * branch of onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater layoutInflater = LayoutInflater.from(TagihanBpjs.this);
            View promptView = layoutInflater.inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(TagihanBpjs.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(promptView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        /**
         * Chooses one of four outcomes: an empty reply gives a timeout toast, a JSON error body
         * gives the helper's error dialog, status 000 gives the filled summary, and any other
         * status gives a message or toast. Every branch dismisses loadingDialog.
         */
        @Override
        protected void onPostExecute(String s) {
            Log.d("INQUIRY","BPJS "+response);
            if(response ==null) {
                Toast.makeText(TagihanBpjs.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            } else {
                // An empty response means the request threw or the server sent nothing, so the
                // user is pointed to their connection and mutation history instead of being shown
                // a bill.
                if (response.equals("")) {
                    Toast.makeText(TagihanBpjs.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();

                } else {
                    Log.d("ADD_DATA", additionalData + " - " + headVaNumber + " - " + memberCount);

                    try {

                        // This check comes before the status check because a JSON error body
                        // cannot be parsed as XML, which leaves transactionStatus empty. A "[" in
                        // the body means the error carries an array, so the array variant of the
                        // helper is used.
                        if (response.contains("{\"status\":\"ERR\"")) {
                            loadingDialog.dismiss();
                            if(response.contains("[")){
                                merchantHelper.showJsonErrorArray("finishx",response);
                            }else {
                                merchantHelper.showJsonMessage("finishx",response);
                            }
                        } else {
                            // Only status 000 makes the buy button visible and fills the summary.
                            // A failed inquiry after an earlier success leaves the button visible,
                            // so the buy handler's check on totalText is what blocks it.
                            if (transactionStatus.equals("000")) {

                                buyButton.setVisibility(View.VISIBLE);

                                // Both amounts must be plain integers. For example, nominal
                                // "150000" and adminFee "2500" give totalValue 152500.0, which is
                                // shown as "150,000", "2,500" and "152,500". A non-integer amount
                                // throws here and lands in the catch below as a failed inquiry.
                                nominalValue = Integer.parseInt(nominal);
                                adminFeeValue = Integer.parseInt(adminFee);
                                totalValue = nominalValue + adminFeeValue;

                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

                                double saldo = Double.parseDouble(nominal);

                                double biaya = Double.parseDouble(adminFee);

                                formattedNominal = formatter.format(saldo);
                                formattedAdminFee = formatter.format(biaya);
                                formattedTotal = formatter.format(totalValue);

                                customerLayout.setVisibility(View.VISIBLE);

                                // Comma-separated names have the spaces around each part removed.
                                // For example, "ANI , BUDI,CICI" becomes "ANI,BUDI,CICI". split
                                // drops trailing empty parts, so "ANI,BUDI," becomes "ANI,BUDI".
                                if (accName.contains(",")) {
                                    String names = accName;
                                    String[] items = names.split(",");
                                    StringBuilder joined = new StringBuilder();
                                    for (String item : items) {
                                        joined.append(item.trim()).append(",");
                                    }
                                    if (joined.length() > 0) joined.setLength(joined.length() - 1);

                                    String lama = String.valueOf(joined);
                                    participantName = lama;
                                    Log.d("NAMANIH", participantName);
                                } else {
                                    participantName = accName;
                                }

                                // The period shown is jumlahPeriode from additionaldata, not the
                                // billingperiod element. It stays "-" or a leftover value if the
                                // reply lacks additionaldata.
                                customerIdText.setText(accNumber1);
                                customerNameText.setText(participantName);
                                customerPeriodText.setText(periodCount);
                                customerBillText.setText("Rp. " + formattedNominal);
                                customerAdminText.setText("Rp. " + formattedAdminFee);
                                totalText.setText("Rp. " + formattedTotal);
                                totalLabel.setText("Total Tagihan");

                                loadingDialog.dismiss();

                            } else if(transactionStatus.equals("404")){
                                merchantHelper.showMessageOnly("TAGIHAN SUDAH DIBAYAR/NOMOR VA TIDAK DIKENAL");

                                loadingDialog.dismiss();
                            }else {
                                Toast.makeText(TagihanBpjs.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TagIn", e.getMessage(), e);
                        Toast.makeText(TagihanBpjs.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Returns the text of the element's first child only when that child is a Text or CDATA node.
     * An empty element, or one whose first child is another element, returns "". A null element
     * throws a NullPointerException, which the callers above rely on to fall back to their
     * defaults.
     */
    public static String getElementText(Element eElement){
        Node node = eElement.getFirstChild();
        if (node instanceof CharacterData) {
            CharacterData cData = (CharacterData) node;
            return cData.getData();
        }
        return "";
    }

    // Crops the bitmap into a circle
    private Bitmap toCircle(Bitmap bitmap) {
        // The output is a transparent ARGB_8888 bitmap of the same size. A non-square picture
        // therefore becomes an ellipse, not a circle.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // With SRC_IN, the bitmap's pixels are kept only where the oval was already drawn, so
        // everything outside the oval stays transparent. The red paint colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled and must not be used by the caller afterwards. Only the
        // returned copy is valid.
        bitmap.recycle();
        bitmap = output;
        return bitmap;
    }

    /**
     * Fills the bill card from the tabel_tagihan row whose kode is '3': column 1 is the name,
     * column 2 the info text and column 3 the icon blob. When that row is missing, the name and
     * info come from the S_NAMA and S_INFO extras and a "not registered" toast is shown instead of
     * an icon.
     */
    private void loadTagihan() {
        nameCursor = this.db.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='3'", null);
        if (nameCursor.getCount() > 0) {
            nameCursor.moveToPosition(0);
            billName = nameCursor.getString(1);
        }else{
            billName=extraNama;
        }
        nameCursor.close();

        // The same query is run three times, once per column, and each cursor is closed before the
        // next one opens, so no two are open at once.
        infoCursor = this.db.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='3'", null);
        if (infoCursor.getCount() > 0) {
            infoCursor.moveToPosition(0);
            billInfo = infoCursor.getString(2);
        }else{
            billInfo=extraInfo;
        }
        infoCursor.close();

        iconCursor = this.db.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='3'", null);
        if (iconCursor.getCount() > 0) {
            iconCursor.moveToPosition(0);
            byte[] bytes = iconCursor.getBlob(3);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            this.billIcon.setImageBitmap(bmp);
        }else{
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        iconCursor.close();

        this.billNameText.setText(billName);
        this.billInfoText.setText(billInfo);
    }

    /**
     * Click handler bound from the layout. It only reacts to the btn_home view, opening the main
     * screen and finishing this one so it does not stay on the back stack.
     */
    public void Home(View v) {
        if (v.getId()==R.id.btn_home) {
            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }

    }

    /**
     * Routes drawer items to other screens. Items that call finish replace this screen, while the
     * others leave it on the back stack. Top-up and transfer first check the customer's upgrade
     * status from the home_internal JSON and may show a dialog instead of navigating. Always
     * returns true so the item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        // Handle navigation item clicks
        JSONObject home = new JSONObject();
        // If the JSON cannot be read, an alert is shown but routing still continues with the empty
        // object. The top-up and transfer branches then fall into their catch blocks, which open
        // the target screen directly.
        try {
            home = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch (Exception e){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        int itemId = item.getItemId();
        if (itemId == R.id.nav_home) {
            Intent home_m = new Intent(this, MainActivity.class);
            startActivity(home_m);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_profile) {
            Intent setting_m = new Intent(this,UserAccount.class);
            startActivity(setting_m);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_notif) {
            Intent notif_m = new Intent(this,Notifications.class);
            startActivity(notif_m);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_doc) {
            Intent doc_m = new Intent(this,DokumenUpdate.class);
            startActivity(doc_m);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_ksp) {
            Intent ksp_m = new Intent(this,DokumenKesepahaman.class);
            startActivity(ksp_m);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_favorite) {
            // nothing to open
        } else if (itemId == R.id.nav_pengaturan) {
            Intent set = new Intent(this, Setting.class);
            startActivity(set);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_topup) {
            // Top-up decision by status_upgrade, compared without regard to case. "approved" opens
            // the top-up screen. "proses" shows a waiting dialog. Any other value except "reject"
            // also opens the screen. "reject" offers to start the upgrade form. The server's
            // pesan_upgrade text is preferred in the dialogs, with fixed messages as fallbacks.
            try{
                //status_upgrade
                if(JsonFileUtil.findDetailArray(this,home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent tlist = new Intent(this, TopupVirtualAccount.class);
                    tlist.putExtra("jenis_data", "manual_topup");
                    startActivity(tlist);
                }
                else if(JsonFileUtil.findDetailArray(this,home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e ){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                }else if(!JsonFileUtil.findDetailArray(this,home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                    Intent tlist = new Intent(this, TopupVirtualAccount.class);
                    tlist.putExtra("jenis_data", "manual_topup");
                    startActivity(tlist);
                }else{
                    //reject
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e ){
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //UpdateAccount
                            Intent gIntent = new Intent(TagihanBpjs.this, UserAccountUpdate.class);
                            gIntent.putExtra("tipe", "0");
                            gIntent.putExtra("title", "Pengajuan Upgrade");
                            gIntent.putExtra("description", "-");
                            gIntent.putExtra("req_data", "0");
                            startActivity(gIntent);
                        }
                    });
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                }
            }catch (Exception e){
                Intent tlist = new Intent(this, TopupVirtualAccount.class);
                tlist.putExtra("jenis_data", "manual_topup");
                startActivity(tlist);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // When a dialog is showing, the activity is kept alive so the dialog stays attached to
            // a window. Otherwise this screen finishes once the top-up screen is started.
            if (!dialogShown) finish();
        } else if (itemId == R.id.nav_transfer) {
            // Transfer applies the same status rules as top-up, with the "reject" test placed
            // before the default branch. The result is the same: "approved", unknown values and
            // read failures all open TransferMenu.
            try {
                //status_upgrade
                if (JsonFileUtil.findDetailArray(this, home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent tlist = new Intent(this, TransferMenu.class);
                    startActivity(tlist);

                } else if(JsonFileUtil.findDetailArray(this,home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e ){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else if(JsonFileUtil.findDetailArray(this,home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                    //reject
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e ){
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //UpdateAccount
                            Intent gIntent = new Intent(TagihanBpjs.this, UserAccountUpdate.class);
                            gIntent.putExtra("tipe", "0");
                            gIntent.putExtra("title", "Pengajuan Upgrade");
                            gIntent.putExtra("description", "-");
                            gIntent.putExtra("req_data", "0");
                            startActivity(gIntent);
                        }
                    });
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                }else{
                    Intent tlist = new Intent(this, TransferMenu.class);
                    startActivity(tlist);
                }

            }catch (Exception e){
                Intent tlist = new Intent(this, TransferMenu.class);
                startActivity(tlist);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (itemId == R.id.nav_transaksi) {
            Intent riwayat = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(riwayat);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_mutasi) {
            Intent riwayatM = new Intent(this, RiwayatTPMutasi.class);
            startActivity(riwayatM);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_mutasi_point) {
            Intent riwayatMP = new Intent(this, RewardPointMutasi.class);
            riwayatMP.putExtra("tipe", "POINT DISPLAY");
            riwayatMP.putExtra("data_point", "point_dsp");
            startActivity(riwayatMP);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_mutasi_rekap) {
            Intent rekap_mutasi = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(rekap_mutasi);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_pricelist) {
            Intent pricelist = new Intent(this, PriceList.class);
            startActivity(pricelist);

            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (itemId == R.id.nav_deptrans) {
            // nothing to open
        } else if (itemId == R.id.nav_check) {
            Intent m_check = new Intent(this,RiwayatCheckStatus.class);
            startActivity(m_check);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_solrilin_transaksi) {
            Intent solrilin_transaksi = new Intent(this, PurchaseActivity.class);
            solrilin_transaksi.putExtra("purchase_view","purchase_transaction");
            startActivity(solrilin_transaksi);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_delivery) {
            Intent solrilin_delivery = new Intent(this, PurchaseActivity.class);
            solrilin_delivery.putExtra("purchase_view","purchase_delivery");
            startActivity(solrilin_delivery);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_admin) {
            Intent solrilin_admin = new Intent(this, PurchaseActivity.class);
            solrilin_admin.putExtra("purchase_view","purchase_admin");
            startActivity(solrilin_admin);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_confirm_chat) {
            Intent solrilin_chat = new Intent(this, PurchaseActivity.class);
            solrilin_chat.putExtra("purchase_view","purchase_confirm");
            startActivity(solrilin_chat);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_pesanan) {
            Intent _pesanan = new Intent(this,DaftarOrder.class);
            startActivity(_pesanan);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_agent) {
            Intent agent = new Intent(this, AgentMaps.class);
            startActivity(agent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_faq) {
            Intent support = new Intent(this, Support.class);
            startActivity(support);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.logout) {
            // Logout asks for confirmation first. Only "Ya" clears the session through
            // resetSession; "Tidak" only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(TagihanBpjs.this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetSession("logout");
                        }
                    });

            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Starts the print screen with request code 100, sending the formatted amounts, the family and
     * VA details and the receipt. Call it only after a successful inquiry. The print button guards
     * this by requiring a non-empty total.
     */
    private void openPrint(){
        Intent intent = new Intent(TagihanBpjs.this, printTagihanBpjs.class);
        intent.putExtra("nama_toko", storeName);
        intent.putExtra("alamat_toko", storeAddress);
        intent.putExtra("inquiry_transactiontime", transactionTime);
        intent.putExtra("inquiry_expired", inquiryExpired);
        intent.putExtra("listrik_pasca_nominal", formattedNominal);
        intent.putExtra("listrik_pasca_adminfee", formattedAdminFee);
        intent.putExtra("new_total_bayar", formattedTotal);
        intent.putExtra("listrik_pasca_accname", participantName);
        intent.putExtra("listrik_pasca_billingperiod", periodCount);
        intent.putExtra("listrik_pasca_accnumber1", accNumber1);

        intent.putExtra("va_keluarga", familyVaNumber);
        intent.putExtra("va_kepala", headVaNumber);
        intent.putExtra("jml_angg", memberCount);
        intent.putExtra("reference_bpjs", bpjsReference);
        intent.putExtra("contactnumber", contactNumber);

        intent.putExtra("namabiller", billerName);
        intent.putExtra("noresi", receiptNumber);
        intent.putExtra("noreferensibpjs", bpjsReferenceNumber);
        intent.putExtra("biayaadmin", adminCost);
        intent.putExtra("billingnominal", billingNominal);

        intent.putExtra("inquiry_tanggal_tagihan",periodCount);
        intent.putExtra("inquiry_nama_toko", storeName);
        intent.putExtra("inquiry_alamat_toko",storeAddress);
        intent.putExtra("pin", userPin);
        intent.putExtra("inquiry_nominal", formattedNominal);
        intent.putExtra("inquiry_adminfee", formattedAdminFee);
        intent.putExtra("inquiry_total_bayar", formattedTotal);

        intent.putExtra("provider_name", providerName);

        intent.putExtra("receipt", receipt);

        startActivityForResult(intent, 100);
    }

    /**
     * Resets the stored msst session value to "null" and always sends the user to the login
     * screen, finishing this one. Only "session" adds a toast. This class only ever passes
     * "logout", which shows nothing extra.
     */
    private void resetSession(String msg) {
        String sLogs = MerchantHelper.resetSessionData(TagihanBpjs.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs "+sLogs);
        switch (msg) {
            case "logout":

                break;
            case "session":
                Toast.makeText(TagihanBpjs.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
                break;
        }
        Intent intent = new Intent(TagihanBpjs.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back first closes an open drawer and only leaves the screen when the drawer is already
     * closed.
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
     * Sets up the toolbar, drawer and views, opens the database helpers, reads the launch extras
     * and attaches all listeners. It then fills the bill card, header and provider. Those three
     * calls come last because they write into views that must already have been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_bpjs_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout=findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.my_action_bar,null);
        actionbar.setCustomView(view);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        // dataSyncHelper.open() here is matched by close() in onDestroy, and db stays a readable
        // handle for the activity's lifetime. refreshHeader, loadTagihan and loadProvider all
        // query db.
        merchantHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        dataSyncHelper.open();
        db = this.dbHelper.getReadableDatabase();

        // getStringExtra returns null for a missing key rather than throwing, so the "-" defaults
        // only apply if reading the intent itself fails. Absent extras leave these fields null.
        try {
            extraKode = getIntent().getStringExtra("S_KODE");
            extraNama = getIntent().getStringExtra("S_NAMA");
            extraInfo = getIntent().getStringExtra("S_INFO");
            extraEnable = getIntent().getStringExtra("S_ENABLE");
            extraIconText = getIntent().getStringExtra("S_ICON_TEXT");
            extraProviderName = getIntent().getStringExtra("S_NAMA_PROVIDER");
            extraProductCode = getIntent().getStringExtra("S_KODE_PRODUCT");
            extraProductStatus = getIntent().getStringExtra("S_STATUS_PRODUCT");
        } catch (Exception e) {
            extraKode = "-";
            extraNama = "-";
            extraInfo = "-";
            extraEnable = "-";
            extraIconText = "-";
            extraProviderName = "-";
            extraProductCode = "-";
            extraProductStatus = "-";
        }

        nameText = findViewById(R.id.textView2); //nama
        phoneText = findViewById(R.id.textView3); //no hp
        saldoText = findViewById(R.id.textView4); //saldo

        monthSpinner=findViewById(R.id.bln);

        customerNumberInput = findViewById(R.id.editText3);

        profileImage = findViewById(R.id.imageView_round);
        billIcon = findViewById(R.id.imV);

        billNameText=findViewById(R.id.tv_tagihan);
        billInfoText=findViewById(R.id.tv_info);
        totalLabel=findViewById(R.id.textView9);

        totalText=findViewById(R.id.hrg_d);

        printButton=findViewById(R.id.btnPrintTagihan);
        shareButton=findViewById(R.id.btnShareTagihan);

        processButton=findViewById(R.id.imageView5);

        buyButton=findViewById(R.id.btnBeli);
        contactPicker=findViewById(R.id.imageView6);

        customerIdText = findViewById(R.id.tv_id_pelanggan);
        customerNameText = findViewById(R.id.tv_nama_pelanggan);
        customerPeriodText = findViewById(R.id.tv_periode_pelanggan);
        customerBillText = findViewById(R.id.tv_tagihan_pelanggan);
        customerAdminText = findViewById(R.id.tv_admin_pelanggan);

        customerLayout=findViewById(R.id.pelanggan);
        // The customer summary stays hidden until a successful inquiry, and hides again whenever
        // the customer number is edited.
        customerLayout.setVisibility(View.GONE);

        contactPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared before the picker opens because onActivityResult appends
                // the picked number rather than replacing the text.
                customerNumberInput.setText(null);
                Intent uri = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(uri, contactRequestCode);
            }
        });

        // Kept invisible until onPostExecute sees status 000. INVISIBLE, unlike GONE, keeps the
        // button's space in the layout.
        buyButton.setVisibility(View.INVISIBLE);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty total means no successful inquiry has filled the summary since the last
                // edit of the customer number.
                if(totalText.getText().length()==0){
                    Toast.makeText(TagihanBpjs.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                }else{
                    // Clearing the input triggers the TextWatcher, which hides the summary and
                    // empties totalText. openConfirmation still works because it reads the fields,
                    // not the views, but printing afterwards requires a new inquiry.
                    customerNumberInput.setText("");
                    openConfirmation();
                }

                Log.d("SALDOTAGIHAN",billBalance+"--"+totalValue);
            }
        });

        customerNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                customerLayout.setVisibility(View.GONE);
                customerIdText.setText("");
                customerNameText.setText("");
                customerPeriodText.setText("");
                customerBillText.setText("");
                customerAdminText.setText("");
                totalText.setText("");
                totalLabel.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner's first item, "Jumlah Bulan", is a placeholder and is rejected
                // below. Any other selection is sent as accnumber3 in the request.
                selectedMonth = monthSpinner.getSelectedItem().toString();
                customerNumber = customerNumberInput.getText().toString();

                // Strip dashes and spaces from the customer number
                if(customerNumber.contains("-")){
                    // Both dashes and spaces are removed in either order. For example, "0812-345
                    // 67" loses its dashes to become "0812345 67", then its spaces to become
                    // "081234567".
                    customerNumber=customerNumber.replaceAll("-","");

                    if(customerNumber.contains(" ")){
                        customerNumber=customerNumber.replaceAll(" ","");
                    }

                }else if(customerNumber.contains(" ")){
                    customerNumber=customerNumber.replaceAll(" ","");

                    if(customerNumber.contains("-")){
                        customerNumber=customerNumber.replaceAll("-","");
                    }
                }

                Log.d("BLNNO",selectedMonth+customerNumber);

                if(customerNumber.length()>0) {
                    if (!selectedMonth.equals("Jumlah Bulan")) {
                        // A new InquiryTask is created on every press because an AsyncTask
                        // instance can be executed only once.
                        new InquiryTask().execute();

                    } else{
                        Toast.makeText(TagihanBpjs.this, "Silahkan Pilih Bulan", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(TagihanBpjs.this, "Silahkan Masukan Nomor Pelanggan", Toast.LENGTH_SHORT).show();
                }

            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the buy button: printing needs a filled total from the latest
                // successful inquiry.
                if(totalText.getText().toString().equals("")){
                    Toast.makeText(TagihanBpjs.this,"Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                }
                else{
                    openPrint();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is gated on the inquiry's transaction time instead of the total. Because
                // clearing the input does not clear the fields, it still works after the buy
                // button has been used.
                DateFormat parser = new SimpleDateFormat("yyMMddHHmmSS");
                Date date = null;
                try {
                    date = parser.parse(transactionTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    Toast.makeText(TagihanBpjs.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                DateFormat dFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                String dateTransaction = dFormat.format(date);

                // The shared text mirrors the confirmation summary, with the store name and an
                // "INQUIRY" header in front, and is handed to the helper's text-share action.
                shareMessage = "Elektronik Struk " + storeName + "\nINQUIRY BPJS\n" +dateTransaction + "\nNo. Referensi : " + bpjsReference + "\nNo. Va Keluarga : " + familyVaNumber
                        + "\nNo. Va Kepala Keluarga : " + headVaNumber + "\nNama Peserta : " + participantName + "\nJml Angg Keluarga : " + memberCount +
                        "\nPeriode : " +periodCount+ "\nJumlah Tagihan : "
                        + "Rp. " + formattedNominal + "\nBiaya Admin : " + "Rp. " + formattedAdminFee + "\nTotal Bayar : Rp. " + formattedTotal;

                merchantHelper.shareText(shareMessage);

            }
        });

        loadTagihan();
        refreshHeader();
        loadProvider();
    }

    /**
     * Looks up the bill product ASRBPJSKES in tabel_tagihan_product: column 1 is the provider name
     * and column 5 the enabled flag. An exact "FALSE" flag makes the helper show a service-closed
     * notice. With no row, the name comes from the S_NAMA_PROVIDER extra.
     */
    private void loadProvider(){
        Log.d("PLNPASCA","getProviderName");

        // Closes a cursor left from an earlier call before the field is reused, so a repeated call
        // does not leave the old one open.
        if(productCursor!=null){
            productCursor.close();
            Log.d("PLNPASCA","not null");
        }
        productCursor = db.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product ='ASRBPJSKES'",null);

        if(productCursor.getCount()>0){
            productCursor.moveToPosition(0);
            providerName = productCursor.getString(1);
            String f = productCursor.getString(5);
            Log.d("PRODUCT","c_provider_name "+providerName);
            Log.d("PRODUCT","is_enabled "+f);
            if(f.equals("FALSE")){
                merchantHelper.showServiceClosed(providerName);
            }
        }else {
            providerName = extraProviderName;
        }
        productCursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The settings action opens the drawer. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only handles a successful contact pick. It reads the contact's first phone number,
     * normalises it and appends it to the customer number field. Results for the confirmation
     * (190) and print (100) screens fall through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if (requestCode == contactRequestCode) {
                Uri contactData = data.getData();
                Cursor cursor = getApplicationContext().getContentResolver().query(contactData, null, null, null, null);

                if (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    String hasNumberStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // Contacts without a phone number only get a toast. The second query, filtered
                    // by contact id, runs only when HAS_PHONE_NUMBER is "1".
                    if (hasNumberStr.equalsIgnoreCase("1")) {

                        Cursor phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);

                        if (phones.moveToNext()) {
                            pickedPhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.d("PhoneNo", "get " +pickedPhoneNumber);
                            // A +62 prefix is turned into a leading 0, then dashes and spaces are
                            // removed. For example, "+62 812-345" becomes "0 812-345", then "0
                            // 812345", then "0812345".
                            if(pickedPhoneNumber.contains("+62")) {
                                String localNumber = pickedPhoneNumber.replace("+62", "0");
                                Log.d("PhoneNo", "replace(+62=0) " +localNumber);


                                if(localNumber.contains("-")) {
                                    phoneWithoutDash = localNumber.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) "+phoneWithoutDash);

                                    if(phoneWithoutDash.contains(" ")){
                                        String phoneWithoutSpace = phoneWithoutDash.replace(" ", "");
                                        Log.d("PhoneNo", "replace( =) "+phoneWithoutSpace);

                                        customerNumberInput.append(phoneWithoutSpace);
                                    }else{
                                        Log.d("PhoneNo", "not contain space "+phoneWithoutDash);

                                        customerNumberInput.append(phoneWithoutDash);
                                    }
                                }else {
                                    Log.d("PhoneNo", "not contain - "+localNumber);

                                    customerNumberInput.append(localNumber);
                                }
                            }else{
                                // Numbers without +62 only lose their dashes here. Any spaces are
                                // stripped later by the process button before the inquiry is sent.
                                if(pickedPhoneNumber.contains("-")) {
                                    String noDash = pickedPhoneNumber.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) "+noDash);
                                    customerNumberInput.append(noDash);
                                }else{
                                    Log.d("PhoneNo", "not contain - "+pickedPhoneNumber);
                                    customerNumberInput.append(pickedPhoneNumber);
                                }
                            }


                        }
                        phones.close();

                    }else
                        Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
                cursor.close();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Refreshes the header every time the screen returns to the foreground, so a balance or
     * profile change made on another screen shows here. On first launch it runs right after the
     * call in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshHeader();
    }

    /**
     * Releases the database helpers opened in onCreate before the framework tears down the
     * activity.
     */
    @Override
    protected void onDestroy() {
        // The static view is cleared only if it is still this instance's view. If a newer instance
        // has already replaced it, that instance's reference is left alone.
        if (saldoText == findViewById(R.id.textView4)) saldoText = null;
        dataSyncHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
