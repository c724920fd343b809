/*
 * Looks up a customer's financing bill and shows the result on screen. The user types or picks a
 * customer number, and the check button cleans it into tblno and runs TaskCheck. TaskCheck posts
 * an XML inquiry, parses the reply into the str_inquiry_* fields and, on the UI thread, formats
 * the period and amounts into the customer panel and the hrg_* fields. Print, share and buy read
 * those shared fields, and print and buy first check that tv_tot is not empty. The side drawer
 * navigates to other screens, while loadProfile fills the header from the local SQLite database in
 * onCreate and again in onResume.
 */
package lpi.myboss.Tagihan.MultiFinance.FIF;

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

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class TagihanMF extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so updateBalance can reach the balance view without an instance reference. It is set
     * in onCreate and cleared in onDestroy only while it still points at this instance's view.
     */
    static TextView tv_saldo;
    /**
     * Created in onCreate and used by onPostExecute for JSON error dialogs and by the share button
     * to hand text to other apps.
     */
    MerchantHelper merchantHelper;

    private DataSyncHelper dataSyncHelper;
    /**
     * The readable database comes from openHelper in onCreate. loadProfile, loadProductName and
     * loadBillInfo all query it, so it must be open before any of them runs.
     */
    DatabaseHelper openHelper; SQLiteDatabase db;
    /**
     * Cursor fields reused by loadProfile for the photo row and the balance row; each is closed
     * right after its block.
     */
    Cursor PRC, f9;

    /**
     * Filled by loadProfile. nama_toko and alamat_toko later go into the print intent and the
     * shared receipt text.
     */
    String str_nama, nh, str_pin, saldo;
    String nama_toko, alamat_toko;
    TextView tv_nama, tv_hp;
    ImageView iv, iv_bank;
    /**
     * Written by doInBackground on the worker thread and read on the UI thread by onPostExecute,
     * openPrintActivity and the share button. uvt holds the reply's tracecode; the others hold the
     * child element of the same name. They persist across inquiries, so any field a later reply
     * fails to set keeps its earlier value.
     */
    String uvt, str_inquiry_transactionstatus, str_inquiry_transactiontime, str_inquiry_inquirycode, str_inquiry_inquiryexpired, str_inquiry_nominal, str_inquiry_adminfee, str_inquiry_accname, str_inquiry_billingperiod, str_inquiry_ref1, str_inquiry_ref2, str_inquiry_ref3,
            str_inquiry_productcode, str_inquiry_accnumber1, str_inquiry_accnumber2, str_inquiry_accnumber3, str_inquiry_contactnumber, str_inquiry_infolpi;
    EditText inp_no; TextView tv_tagihan, tv_info, tv_tot, tv_type; Button btn_print, btn_share, btn_check, btn_buy; ImageView iv_hp;
    /**
     * str_billingperiod_fa is the display form of the billing period built in onPostExecute; the
     * panel, the print intent and the share text all use it.
     */
    TextView tv_id_pel, tv_nama_pel, tv_periode_pel, tv_tagihan_pel, tv_admin_pel; String str_billingperiod_fa;

    /**
     * Returns the text only when the element's first child is character data (a text or CDATA
     * node). An empty element or one whose first child is another element gives "". A null element
     * throws NullPointerException, which is what ends parsing when a reply lacks a tag.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Customer panel: hidden in onCreate and on every edit of the number, and shown only after an
     * inquiry returns "000".
     */
    RelativeLayout pelanggan_data;

    /**
     * hrg_n and hrg_a are the parsed nominal and admin fee, and hrg_t is their sum. The A fields
     * are the same values with US grouping, used by the panel, print and share. For example,
     * nominal "1250000" and admin fee "2500" give hrg_t 1252500.0 and hrg_tA "1,252,500".
     */
    int hrg_n, hrg_a; double hrg_t; String hrg_nA, hrg_aA, hrg_tA;
    /**
     * Loading dialog created in onPreExecute; every branch of onPostExecute dismisses it.
     */
    Dialog pdCheck;
    final String FATAG_URL = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityBillCheckUrl);
    int timeoutConnection = 60000;
    /**
     * Runs one inquiry in three stages. onPreExecute shows a blocking dialog, doInBackground sends
     * the request and parses the reply into fields, and onPostExecute turns those fields into UI.
     * It reads tblno, which the check button sets just before execute().
     */
    private class TaskCheck extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Clearing response first means a failed connection leaves it empty, which
            // onPostExecute reports as a timeout rather than reusing the previous reply.
            response = "";
            str_inquiry_transactionstatus = "";
            // The merchant id and PIN are read once here and sent both as custno/custpin and as
            // userid/userpin.
            String userID = MerchantHelper.getMerchantData(TagihanMF.this,"idm" );
            String userPIN = MerchantHelper.getMerchantData(TagihanMF.this, "pn");
            MerchantHelper.getMerchantData(TagihanMF.this, "tn");

            try {
                // The endpoint is resolved through the merchant helper's base-URL replacement on
                // every run, not cached.
                String isiUrl = MerchantHelper.replaceBaseUrl(TagihanMF.this, MerchantHelper.electricityBillCheckUrl);

                // the customer number is typed by the user, so it is escaped before going into the XML body
                String accNumber = tblno.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

                // The body is a flat transaction element. accnumber1 carries the cleaned customer
                // number, and accnumber2, accnumber3 and contactnumber are sent empty. Only the
                // customer number is escaped; the merchant values go in as MerchantHelper returns
                // them.
                String send = "<transaction>" +
                        "<transactioncode>pasti-inquiry</transactioncode>" +
                        "<custno>"+MerchantHelper.getMerchantData(TagihanMF.this,"idm" )+"</custno>" +
                        "<custnohp>"+MerchantHelper.getMerchantData(TagihanMF.this,"nh" )+"</custnohp>" +
                        "<custimei>"+MerchantHelper.getMerchantData(TagihanMF.this,"imei" )+"</custimei>" +
                        "<guid>"+MerchantHelper.getUniqueId(TagihanMF.this,"-")+"</guid>" +
                        "<custpin>"+MerchantHelper.getMerchantData(TagihanMF.this,"pn" )+"</custpin>" +
                        "<userid>"+userID+"</userid>" +
                        "<userpin>"+userPIN+"</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>MFFIF</productcode>" +
                        "<accnumber1>"+accNumber+"</accnumber1>" +
                        "<accnumber2></accnumber2>" +
                        "<accnumber3></accnumber3>" +
                        "<contactnumber></contactnumber>" +
                        "<ref1>123456789</ref1>" +
                        "</transaction>";

                // readLine drops line breaks, so the reply is joined into one line. That is enough
                // for the XML parse and for the substring checks in onPostExecute.
                StringBuilder stringBuilder = new StringBuilder();
                // Holds whichever connection was opened so the finally block can disconnect it for
                // both branches, including when an IOException interrupts the exchange.
                HttpURLConnection activeConn = null;
                try {
                    HttpURLConnection connection; URL url;

                    // Parsed as seconds: 180 * 1000 gives a 180000 ms read timeout, while
                    // connecting is limited to 10 seconds.
                    String timeout = "180";
                    url = new URL(isiUrl);

                    // The two branches set identical options and differ only in the connection
                    // class used.
                    if (isiUrl.contains("https"))
                    {
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        activeConn = conn;

                        conn.setReadTimeout(Integer.parseInt(timeout) * 1000);
                        conn.setConnectTimeout(10 * 1000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(send.length()));
                        // The merchant value stored under "tn" is sent as the x-toko-pintar-key
                        // header on every inquiry.
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanMF.this,"tn" ));

                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        // The writer is flushed and closed before the input stream is read, so the
                        // whole body has been sent before the code waits for the reply.
                        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(send);

                        pw.flush();
                        pw.close();

                        String line;
                        // getInputStream throws IOException for an HTTP error status. The catch
                        // below then leaves response empty, so such errors also end in the timeout
                        // message.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();

                        response = stringBuilder.toString();
                    }
                    else {
                        connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(Integer.parseInt(timeout) * 1000);
                        connection.setConnectTimeout(10 * 1000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(send.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanMF.this,"tn" ));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(send);

                        pw.flush();
                        pw.close();

                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();

                        response = stringBuilder.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }


                // The reply is parsed as XML. A JSON error body also fails here and is caught,
                // leaving the fields unset; onPostExecute then detects the JSON text itself.
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));

                    Document doc = db.parse(is);
                    // Each matching transaction-status element overwrites the same fields, so with
                    // several of them the last one wins.
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodes.getLength(); i++) {

                        Element el = (Element)nodes.item(i);
                        // Each lookup takes the first descendant with that tag. When a tag is
                        // absent, item(0) is null, the helper throws, the loop stops, and every
                        // field after it keeps its earlier value.
                        Element tracecode= (Element)el.getElementsByTagName("tracecode").item(0);
                        uvt = getCharacterDataFromElement(tracecode);

                        Element transactionstatus= (Element)el.getElementsByTagName("transactionstatus").item(0);
                        str_inquiry_transactionstatus = getCharacterDataFromElement(transactionstatus);

                        Element transactiontime= (Element)el.getElementsByTagName("transactiontime").item(0);
                        str_inquiry_transactiontime = getCharacterDataFromElement(transactiontime);

                        Element inquirycode= (Element)el.getElementsByTagName("inquirycode").item(0);
                        str_inquiry_inquirycode = getCharacterDataFromElement(inquirycode);

                        Element inquiryexpired= (Element)el.getElementsByTagName("inquiryexpired").item(0);
                        str_inquiry_inquiryexpired = getCharacterDataFromElement(inquiryexpired);

                        Element nominal= (Element)el.getElementsByTagName("nominal").item(0);
                        str_inquiry_nominal = getCharacterDataFromElement(nominal);

                        Element adminfee= (Element)el.getElementsByTagName("adminfee").item(0);
                        str_inquiry_adminfee = getCharacterDataFromElement(adminfee);

                        Element accname= (Element)el.getElementsByTagName("accname").item(0);
                        str_inquiry_accname = getCharacterDataFromElement(accname);

                        Element billingperiod= (Element)el.getElementsByTagName("billingperiod").item(0);
                        str_inquiry_billingperiod = getCharacterDataFromElement(billingperiod);

                        Element ref1= (Element)el.getElementsByTagName("ref1").item(0);
                        str_inquiry_ref1 = getCharacterDataFromElement(ref1);

                        Element ref2= (Element)el.getElementsByTagName("ref2").item(0);
                        str_inquiry_ref2 = getCharacterDataFromElement(ref2);

                        Element ref3= (Element)el.getElementsByTagName("ref3").item(0);
                        str_inquiry_ref3 = getCharacterDataFromElement(ref3);

                        Element productcode= (Element)el.getElementsByTagName("productcode").item(0);
                        str_inquiry_productcode = getCharacterDataFromElement(productcode);

                        Element accnumber1= (Element)el.getElementsByTagName("accnumber1").item(0);
                        str_inquiry_accnumber1 = getCharacterDataFromElement(accnumber1);

                        Element accnumber2= (Element)el.getElementsByTagName("accnumber2").item(0);
                        str_inquiry_accnumber2 = getCharacterDataFromElement(accnumber2);

                        Element accnumber3= (Element)el.getElementsByTagName("accnumber3").item(0);
                        str_inquiry_accnumber3 = getCharacterDataFromElement(accnumber3);

                        Element contactnumber= (Element)el.getElementsByTagName("contactnumber").item(0);
                        str_inquiry_contactnumber = getCharacterDataFromElement(contactnumber);

                        // infolpi is optional. Its count is checked first, so a missing tag does
                        // not abort parsing; it just keeps the previous value.
                        NodeList nodeinfolpi = el.getElementsByTagName("infolpi");
                        if (nodeinfolpi.getLength() > 0)
                        {
                            Element infolpi = (Element) nodeinfolpi.item(0);
                            str_inquiry_infolpi = getCharacterDataFromElement(infolpi);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
            // The result is always null. onPostExecute works from the response and str_inquiry_*
            // fields, not from its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty response means no body was read, whether from a timeout, a connection
            // failure or an HTTP error status; all of these fall to the else branch below.
            if (!response.equals("") && response != null) {

                try {
                    // A JSON error is recognised by substring match on the status object. If "["
                    // appears anywhere in the reply, the helper's array form of the error display
                    // is used instead of the single-message form.
                    if (response.contains("{\"status\":\"ERR\"")) {
                        pdCheck.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih " + response);
                        if (response.contains("[")) {
                            merchantHelper.showJsonErrorArray("finishx", response);
                        } else {
                            merchantHelper.showJsonMessage("finishx", response);
                        }
                    } else {
                        // "000" is the only success code. Any other code is shown in the toast. If
                        // the parse failed, the status is the "" set before the request and the
                        // toast reports the failure.
                        if (str_inquiry_transactionstatus.equals("000")) {
                            // The buy button starts INVISIBLE in onCreate and is revealed only
                            // here, after a successful inquiry.
                            btn_buy.setVisibility(View.VISIBLE);
                            // The length of the period picks the format: 6 is one yyyyMM month, 13
                            // is two months, 20 is three, and anything else is shown unchanged.
                            // With an English default locale, "202401" becomes "Jan-24"; MMM
                            // follows the device locale.
                            if (str_inquiry_billingperiod.length()==6) {
                                SimpleDateFormat s = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat s2 = new SimpleDateFormat("MMM-yy");
                                Date d1 = null;
                                try {
                                    // On a ParseException, d1 stays null and the format call below
                                    // throws. The outer catch then shows "Proses Inquiry Gagal"
                                    // and the panel stays hidden.
                                    d1 = s.parse(str_inquiry_billingperiod);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                str_billingperiod_fa = s2.format(d1);
                                String str_billingperiod_fa_info = str_inquiry_billingperiod + "-" + str_billingperiod_fa;
                                Log.d("TanggalBln", str_billingperiod_fa_info);
                            }
                            else if(str_inquiry_billingperiod.length()==13)
                            {

                                // Two months are read at offsets 0–6 and 7–13, and the separator
                                // at index 6 is skipped whatever character it is. "202401-202402"
                                // gives "Jan-24;Feb-24".
                                String str = str_inquiry_billingperiod;
                                String bt2 = str.substring(0,6);
                                String bt1 = str.substring(7,13);
                                Log.d("TanggalBlnBln", str+" - "+bt2+"-"+bt1);

                                SimpleDateFormat ssss = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat sssss = new SimpleDateFormat("MMM-yy");
                                Date daw_val1 = null, daw_val2 = null;
                                try {
                                    daw_val1 = ssss.parse(bt2);
                                    daw_val2 = ssss.parse(bt1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String m_dawVal1 = sssss.format(daw_val1);
                                String m_dawVal2 = sssss.format(daw_val2);
                                str_billingperiod_fa = m_dawVal1+";"+m_dawVal2;
                                String str_billingperiod_fa_info = str_inquiry_billingperiod + "-" + str_billingperiod_fa;
                                Log.d("TanggalBln", str_billingperiod_fa_info);
                            }
                            else if(str_inquiry_billingperiod.length()==20)
                            {

                                // Three months are read at offsets 0–6, 7–13 and 14–20, skipping
                                // separators at 6 and 13. bt3 is the first month, so the output
                                // keeps the reply's order: "202401,202402,202403" gives
                                // "Jan-24;Feb-24;Mar-24".
                                String str = str_inquiry_billingperiod;
                                String bt3 = str.substring(0,6);
                                String bt2 = str.substring(7,13);
                                String bt1 = str.substring(14,20);

                                SimpleDateFormat ssss = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat sssss = new SimpleDateFormat("MMM-yy");
                                Date daw_val1 = null, daw_val2 = null, m_val_a3 = null;
                                try {
                                    daw_val1 = ssss.parse(bt3);
                                    daw_val2 = ssss.parse(bt2);
                                    m_val_a3 = ssss.parse(bt1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String m_dawval_a1 = sssss.format(daw_val1);
                                String m_dawval_a2 = sssss.format(daw_val2);
                                String m_dawval_a3 = sssss.format(m_val_a3);
                                str_billingperiod_fa = m_dawval_a1+";"+m_dawval_a2+";"+m_dawval_a3;
                                String str_billingperiod_fa_info = str_inquiry_billingperiod + "-" + str_billingperiod_fa;
                                Log.d("TanggalBln", str_billingperiod_fa_info);
                            }
                            else{
                                // This branch also covers an empty period, which is then shown as
                                // empty text.
                                Log.d("IDINQUIRY", str_inquiry_billingperiod);
                                str_billingperiod_fa = str_inquiry_billingperiod;
                            }
                            // Integer.parseInt throws on empty text, decimals or values above
                            // 2147483647. The catch below turns that into the failure toast before
                            // the panel is shown.
                            hrg_n = Integer.parseInt(str_inquiry_nominal);
                            hrg_a = Integer.parseInt(str_inquiry_adminfee);
                            hrg_t = hrg_n + hrg_a;
                            // The amounts are parsed a second time as doubles only for display.
                            // The US instance groups with commas and keeps up to three fraction
                            // digits, so "2500" becomes "2,500".
                            NumberFormat n = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            Double double_nom = Double.parseDouble(str_inquiry_nominal);
                            Double double_adm = Double.parseDouble(str_inquiry_adminfee);
                            hrg_nA = n.format(double_nom);
                            hrg_aA = n.format(double_adm);
                            hrg_tA = n.format(hrg_t);
                            // After this block tv_tot is non-empty; that is the condition the
                            // print and buy buttons test.
                            pelanggan_data.setVisibility(View.VISIBLE);
                            tv_id_pel.setText(str_inquiry_accnumber1);
                            tv_nama_pel.setText(str_inquiry_accname);
                            tv_periode_pel.setText(str_billingperiod_fa);
                            tv_tagihan_pel.setText("Rp. " + hrg_nA);
                            tv_admin_pel.setText("Rp. " + hrg_aA);
                            tv_tot.setText("Rp. " + hrg_tA);
                            tv_type.setText("Total Tagihan");
                            pdCheck.dismiss();
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            // The toast includes the returned status code so the user sees which
                            // code the server gave.
                            Toast.makeText(TagihanMF.this, "Proses Inquiry Gagal (" + str_inquiry_transactionstatus + ")", Toast.LENGTH_SHORT).show();
                            pdCheck.dismiss();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Covers every formatting or parsing failure on a reply that looked
                    // successful, including unparsable amounts and an unparsable period.
                    Log.e("TagIn", e.getMessage(), e);
                    Toast.makeText(TagihanMF.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                    pdCheck.dismiss();
                }
            } else {
                // Shown for any empty response, so the user is told to check the connection and
                // the mutation history.
                Toast.makeText(TagihanMF.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                pdCheck.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View view = LayoutInflater.from(TagihanMF.this).inflate(R.layout.start_loading, null);
            pdCheck = new Dialog(TagihanMF.this, R.style.ThemeCustomDialog2);
            pdCheck.setContentView(view);
            pdCheck.setCancelable(false);
            pdCheck.setCanceledOnTouchOutside(false);
            pdCheck.show();
        }
    }

    // crops the bitmap to a circle and recycles the source bitmap
    private Bitmap makeCircular(Bitmap _bitmap) {
        Bitmap output = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        // The red oval serves only as a mask; its colour never shows, because SRC_IN keeps only
        // the bitmap pixels.
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new
                Rect(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent first, so pixels outside the oval end up
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN draws the source only where the destination (the oval) is opaque, so the corners
        // stay transparent. A non-square bitmap gives an ellipse, not a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(_bitmap, rect, rect, paint);

        // The caller must not use the source bitmap after this call; loadProfile passes only
        // freshly decoded bitmaps.
        _bitmap.recycle();
        return output;
    }

    /**
     * Parallel arrays: index i pairs a title with an icon, five entries each.
     */
    String[] drawerTitle = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] drawerIcon = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan,
            R.mipmap.ic_hubungi};

    DrawerLayout drawerLayout;

    /**
     * Returns silently when no live view is attached. Because it calls setText, callers must be on
     * the UI thread.
     */
    public static void updateBalance(String strBal) {
        if (tv_saldo == null) return;
        tv_saldo.setText(strBal);
        Log.d("TAGSALDO", "test"+strBal);
    }

    /**
     * Acts only for the btn_home view. It opens MainActivity and finishes this screen so it is not
     * left on the back stack.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {
            Intent home = new Intent(TagihanMF.this, MainActivity.class);
            startActivity(home);
            finish();
        }
    }
    /**
     * Reads the cached home_internal JSON first. If that fails, an alert is shown but handling
     * continues with an empty object, so the top-up and transfer lookups throw and fall back to
     * opening their screen directly. Some targets finish this activity and others leave it on the
     * back stack. dialogShown keeps the activity alive when a status dialog needs its window.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean dialogShown = false;
        JSONObject decryptOut = new JSONObject();

        try {
            decryptOut = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            String messageError = "";
            messageError = "Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.";

            AlertDialog alertDialog = new AlertDialog.Builder(TagihanMF.this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(messageError);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

        int itemId = menuItem.getItemId();
        if (itemId == R.id.nav_home) {
            Intent a = new Intent(this, MainActivity.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_profile) {
            Intent p = new Intent(this, UserAccount.class);
            startActivity(p);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_notif) {
            Intent n = new Intent(this, Notifications.class);
            startActivity(n);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_doc) {
            Intent doc = new Intent(this, DokumenUpdate.class);
            startActivity(doc);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_ksp) {
            Intent ksp = new Intent(this, DokumenKesepahaman.class);
            startActivity(ksp);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_favorite) {
            // nothing to open for favorites
        } else if (itemId == R.id.nav_pengaturan) {
            Intent setting = new Intent(this, Setting.class);
            startActivity(setting);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_topup) {

            // status_upgrade is taken from the first CUSTOMER entry and compared without regard to
            // case. "approved" or any unrecognised value opens top-up, "proses" and "reject" show
            // dialogs, and missing data reaches the catch, which also opens top-up.
            try {
                JSONArray jsonArray = JsonFileUtil.findDetailArray(TagihanMF.this, decryptOut, "CUSTOMER");
                String status_upgrade = jsonArray.getJSONObject(0).getString("status_upgrade");

                if (status_upgrade.equalsIgnoreCase("approved")) {
                    Intent topup = new Intent(this, TopupVirtualAccount.class);
                    topup.putExtra("jenis_data", "manual_topup");
                    startActivity(topup);
                }
                else if (status_upgrade.equalsIgnoreCase("proses")) {
                    // The server's pesan_upgrade text is preferred; the fixed message is used only
                    // when that value cannot be read.
                    String MessageInfo = "";
                    try {
                        JSONArray jsonArray2 = JsonFileUtil.findDetailArray(TagihanMF.this, decryptOut, "CUSTOMER");
                        MessageInfo = jsonArray2.getJSONObject(0).getString("pesan_upgrade").toString();
                    } catch (Exception e) {
                        MessageInfo = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu " +
                                "paling lama 3 hari kerja";
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanMF.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    alertDialog.setMessage(MessageInfo);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;

                } else if (status_upgrade.equalsIgnoreCase("reject")) {

                    String MessageInfo = "";
                    try {
                        JSONArray jsonArray2 = JsonFileUtil.findDetailArray(TagihanMF.this, decryptOut, "CUSTOMER");
                        MessageInfo = jsonArray2.getJSONObject(0).getString("pesan_upgrade").toString();
                    } catch (Exception e) {
                        MessageInfo = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanMF.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    alertDialog.setMessage(MessageInfo);

                    // Choosing Ya opens the account-update screen with the fixed extras shown, for
                    // a new upgrade request.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent i = new Intent(TagihanMF.this, UserAccountUpdate.class);
                                    i.putExtra("tipe", "0");
                                    i.putExtra("title", "Pengajuan Upgrade");
                                    i.putExtra("description", "-");
                                    i.putExtra("req_data", "0");
                                    startActivity(i);
                                }
                            });


                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                } else {
                    Intent topup = new Intent(this, TopupVirtualAccount.class);
                    topup.putExtra("jenis_data", "manual_topup");
                    startActivity(topup);
                }
            }catch (Exception e) {
                Intent topup = new Intent(this, TopupVirtualAccount.class);
                topup.putExtra("jenis_data", "manual_topup");
                startActivity(topup);
            }
            // finish() is skipped when a dialog was shown, because finishing would close the
            // dialog together with the screen.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (itemId == R.id.nav_transfer) {

            // Same decision as top-up: approved, unknown or unreadable status opens the transfer
            // menu, while "proses" and "reject" show dialogs instead.
            try {
                JSONArray jsonArray = JsonFileUtil.findDetailArray(TagihanMF.this, decryptOut, "CUSTOMER");
                String status_upgrade = jsonArray.getJSONObject(0).getString("status_upgrade");

                if (status_upgrade.equalsIgnoreCase("approved")) {
                    Intent t = new Intent(this, TransferMenu.class);
                    startActivity(t);
                }
                else if (status_upgrade.equalsIgnoreCase("proses")) {
                    String MessageInfo = "";
                    try {
                        JSONArray jsonArray2 = JsonFileUtil.findDetailArray(TagihanMF.this, decryptOut, "CUSTOMER");
                        MessageInfo = jsonArray2.getJSONObject(0).getString("pesan_upgrade").toString();
                    } catch (Exception e) {
                        MessageInfo = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu " +
                                "paling lama 3 hari kerja";
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanMF.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    alertDialog.setMessage(MessageInfo);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;

                } else if (status_upgrade.equalsIgnoreCase("reject")) {

                    String MessageInfo = "";
                    try {
                        JSONArray jsonArray2 = JsonFileUtil.findDetailArray(TagihanMF.this, decryptOut, "CUSTOMER");
                        MessageInfo = jsonArray2.getJSONObject(0).getString("pesan_upgrade").toString();
                    } catch (Exception e) {
                        MessageInfo = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanMF.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    alertDialog.setMessage(MessageInfo);

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent i = new Intent(TagihanMF.this, UserAccountUpdate.class);
                                    i.putExtra("tipe", "0");
                                    i.putExtra("title", "Pengajuan Upgrade");
                                    i.putExtra("description", "-");
                                    i.putExtra("req_data", "0");
                                    startActivity(i);
                                }
                            });


                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                } else {
                    Intent t = new Intent(this, TransferMenu.class);
                    startActivity(t);
                }
            }catch (Exception e) {
                Intent t = new Intent(this, TransferMenu.class);
                startActivity(t);
            }


            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (itemId == R.id.nav_transaksi) {
            Intent tr = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(tr);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_mutasi) {
            Intent m = new Intent(this, RiwayatTPMutasi.class);
            startActivity(m);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_mutasi_point) {
            // The extras select the display-point view of the reward mutation screen.
            startActivity(new Intent(this, RewardPointMutasi.class)
            .putExtra("tipe", "POINT DISPLAY")
            .putExtra("data_point", "point_dsp"));
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_mutasi_rekap) {
            Intent mr = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(mr);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_pricelist) {
            startActivity(new Intent(this, PriceList.class));
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_deptrans) {
            // nothing to open for deposit transactions
        } else if (itemId == R.id.nav_solrilin_transaksi) {
            // PurchaseActivity uses one class for several screens, chosen by the purchase_view
            // extra; closeDrawers closes every open drawer.
            startActivity(new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_transaction"));
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_delivery) {
            startActivity(new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_delivery"));
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_confirm_chat) {
            startActivity(new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_confirm"));
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_pesanan) {
            startActivity(new Intent(this, DaftarOrder.class));
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_solrilin_admin) {
            startActivity(new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_admin"));
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_check) {
            Intent m1 = new Intent(this, RiwayatCheckStatus.class);
            startActivity(m1);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_agent) {
            Intent ntelkom = new Intent(this, AgentMaps.class);
            startActivity(ntelkom);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (itemId == R.id.nav_faq) {
            Intent f = new Intent(this, Support.class);
            startActivity(f);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.logout) {

            // Logout needs confirmation. Only Ya reaches redirectToLogin, and Tidak just dismisses
            // the dialog.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    TagihanMF.this);

            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setMessage("Apakah anda yakin logout dari aplikasi?");

            alertDialogBuilder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    redirectToLogin("logout");
                }
            });

            alertDialogBuilder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Resets the "msst" session entry to "null" through the helper, then opens login and finishes.
     * A toast is shown only for "session"; "logout" and any other value skip it.
     */
    private void redirectToLogin(String returnBy) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs "+sLogs);

        if(!returnBy.equals("logout")) {
            if(returnBy.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }

        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Fills the header in three steps: the photo from the foto_profil row (blob in column 7), the
     * balance from the saldo row (column 1), and the name and phone from the helper. Each cursor
     * is closed after its step. Runs from both onCreate and onResume.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        Bitmap profilephoto;
        try {
            // When a stored photo exists, it is drawn first. If the merchant photo URL contains
            // either marker string, Picasso then loads it, showing its placeholder immediately and
            // replacing it with the downloaded image when ready.
            PRC = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            PRC.moveToFirst();
            if (PRC.getCount() > 0) {
                if (!PRC.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] b = PRC.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode; makeCircular then
                    // throws and the outer catch takes over, leaving the image unchanged.
                    profilephoto = BitmapFactory.decodeByteArray(b, 0, b.length);
                    iv.setImageBitmap(makeCircular(profilephoto));
                    try {
                        String fotoProfil = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO "+fotoProfil);
                        if (fotoProfil.contains("sampleshop") || fotoProfil.contains("bersama"))
                        {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, fotoProfil)).transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(iv);
                        }
                        else
                        {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+fotoProfil);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    // With no photo row, or a null blob, the bundled default picture is rounded
                    // and shown instead.
                    profilephoto = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    iv.setImageBitmap(makeCircular(profilephoto));
                }
            } else {
                Log.d("SID", "c_foto<0");
                profilephoto = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                iv.setImageBitmap(makeCircular(profilephoto));
            }
        } catch (Exception ex) {
            Log.d("SID", ex.getMessage());
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        if (PRC != null) PRC.close();

        try {
            // If the saldo row is missing, saldo keeps its value from an earlier call, because it
            // is never reset here.
            f9 = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            f9.moveToFirst();

            if (f9.getCount() > 0) {
                Log.d("SID", "saldo>0");
                saldo = f9.getString(1);
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        if (f9 != null) f9.close();
        str_nama = MerchantHelper.getDatabaseString(this, "nama");
        nh = MerchantHelper.getDatabaseString(this, "hp");
        str_pin = MerchantHelper.getDatabaseString(this, "pin");
        nama_toko = MerchantHelper.getDatabaseString(this, "nama_toko");
        alamat_toko = MerchantHelper.getDatabaseString(this, "alamat_toko");
        tv_nama.setText(str_nama);
        tv_hp.setText(nh);
        // With no balance ever loaded, the method stops here and the balance view keeps its
        // current text.
        if (saldo == null) return;
        // The balance text is parsed and grouped in US style: "150000" becomes "Rp. 150,000".
        Double double_nom = Double.parseDouble(saldo);
        NumberFormat n = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        String saldoAkhir = "Rp. " + n.format(double_nom);
        tv_saldo.setText(saldoAkhir);
    }
    /**
     * Back first closes an open drawer; only a second press leaves the screen.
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
     * Request code for the contact picker. onActivityResult matches on it, so the two must stay
     * equal.
     */
    final int pilihnomor = 1;
    String values;
    String number_ph, getNumberWithoutPrefix;

    /**
     * Handles only a successful contact pick. It reads the contact's _ID and HAS_PHONE_NUMBER,
     * then queries phone rows for that id and takes the first number's data1 column. The result is
     * appended to the input, which the picker click cleared. Other request codes, such as print's
     * 100, are ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && reqCode == pilihnomor) {
            Uri uri = data.getData();
            Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);

            if (cursor.moveToNext()) {
                String d = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String m1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (m1.equalsIgnoreCase("1")) {
                    Cursor m2 = getApplicationContext().getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + d,
                                    null, null);
                    if (m2.moveToNext()) {
                        number_ph = m2.getString(m2.getColumnIndex("data1"));
                        Log.d("PhoneNo", "get " + number_ph);

                        // "+62" becomes "0", then dashes are removed, and spaces are removed only
                        // when dashes were present. "+62 812-3456-789" becomes "0 812-3456-789",
                        // then "0 8123456789", then "08123456789".
                        if((number_ph.contains("+62")))
                        {
                            String getRidOfMinus = number_ph.replace("+62", "0");
                            Log.d("PhoneNo", "replace(+62=0) "+getRidOfMinus);
                            if ((!getRidOfMinus.contains("-")))
                            {
                                Log.d("PhoneNo", "not contain - " +getRidOfMinus);
                                inp_no.append(getRidOfMinus);
                            }
                            else {
                                getNumberWithoutPrefix = getRidOfMinus.replace("-", "");
                                Log.d("PhoneNo", "replace(-=) "+getNumberWithoutPrefix);
                                if ((getNumberWithoutPrefix.contains(" "))) {
                                    String getRidOfSpaces = getNumberWithoutPrefix.replace(" ", "");
                                    Log.d("PhoneNo", "replace( =) "+getRidOfSpaces);
                                    inp_no.append(getRidOfSpaces);
                                }
                                else{
                                    Log.d("PhoneNo", "not contain space "+getNumberWithoutPrefix);
                                    inp_no.append(getNumberWithoutPrefix);
                                }
                            }
                        }
                        else{
                            // Numbers without "+62" only lose dashes; any spaces left are stripped
                            // by the check button before the inquiry.
                            if ((number_ph.contains("-")))
                            {
                                String getRidOfMinus = number_ph.replace("-", "");
                                Log.d("PhoneNo", "replace(-=) "+getRidOfMinus);
                                inp_no.append(getRidOfMinus);
                            }
                            else {
                                Log.d("PhoneNo", "not contain - " +number_ph);
                                inp_no.append(number_ph);
                            }
                        }
                    }
                    m2.close();
                }
                else
                {
                    Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
    }
    /**
     * Reads the product row for the fixed product code and keeps column 1 as productName, which
     * this class only logs. A missing row shows "Tidak Terdaftar".
     */
    Cursor productPath; String productName;
    private void loadProductName() {
        productPath = db.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFFIF'", null);
        if (productPath.getCount() > 0) {
            productPath.moveToPosition(0);
            productName = productPath.getString(1);
            Log.d("PName", productName);
        } else {
            Toast.makeText(TagihanMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        productPath.close();
    }
    Cursor pathProduct, pathProductInfo, pathProductCursor;
    String tagihan, tagihan_Info;
    /**
     * Runs three queries on the same kode '81' row, reading column 1 as the title, column 2 as the
     * info text and column 3 as a drawable name. getIdentifier returns 0 for an unknown name, and
     * setImageResource(0) leaves the view without an image. A missing row gives three toasts and
     * empty texts.
     */
    private void loadBillInfo() {
        pathProduct = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='81'", null);
        if (pathProduct.getCount() > 0) {
            pathProduct.moveToPosition(0);
            tagihan = pathProduct.getString(1);
        } else {
            Toast.makeText(TagihanMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathProduct.close();
        pathProductInfo = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='81'", null);
        if (pathProductInfo.getCount() > 0) {
            pathProductInfo.moveToPosition(0);
            tagihan_Info = pathProductInfo.getString(2);
        } else {
            Toast.makeText(TagihanMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathProductInfo.close();
        pathProductCursor = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='81'", null);
        if (pathProductCursor.getCount() > 0) {
            pathProductCursor.moveToPosition(0);
            String tcuri = pathProductCursor.getString(3);
            int resId = getResources().getIdentifier(tcuri, "drawable", getPackageName());
            iv_bank.setImageResource(resId);
        } else {
            Toast.makeText(TagihanMF.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathProductCursor.close();
        tv_tagihan.setText(tagihan);
        tv_info.setText(tagihan_Info);
    }
    /**
     * Set by the check button on the UI thread and read by TaskCheck on its worker thread right
     * after execute().
     */
    String tblno;
    /**
     * Passes the shop details and the last inquiry's values, including the hrg_* amounts and
     * formatted period, to the print screen. The print screen's result code 100 is not handled by
     * onActivityResult.
     */
    private void openPrintActivity() {
        Intent printIntent = new Intent(TagihanMF.this, printTagihanMF.class);
        printIntent.putExtra("nama_toko", nama_toko);
        printIntent.putExtra("alamat_toko", alamat_toko);
        printIntent.putExtra("inquiry_transactiontime", str_inquiry_transactiontime);
        printIntent.putExtra("inquiry_expired", str_inquiry_inquiryexpired);
        printIntent.putExtra("listrik_pasca_nominal", hrg_nA);
        printIntent.putExtra("listrik_pasca_adminfee", hrg_aA);
        printIntent.putExtra("new_total_bayar", hrg_tA);
        printIntent.putExtra("listrik_pasca_accname", str_inquiry_accname);
        printIntent.putExtra("listrik_pasca_billingperiod", str_billingperiod_fa);
        printIntent.putExtra("listrik_pasca_accnumber1", str_inquiry_accnumber1);
        startActivityForResult(printIntent, 100);
        Log.d("Tagihanairsatu", hrg_nA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup order matters: layout and views first, then the database, then listeners. The load
        // calls come last because they need both db and the bound views.
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer; syncState draws its initial
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        merchantHelper = new MerchantHelper(TagihanMF.this);

        openHelper = new DatabaseHelper(TagihanMF.this);
        dataSyncHelper = new DataSyncHelper(TagihanMF.this);
        // The sync helper is opened here and is not used again in this class.
        dataSyncHelper.open();
        db = openHelper.getReadableDatabase();

        tv_nama = (TextView) findViewById(R.id.textView2);
        tv_hp = (TextView) findViewById(R.id.textView3);
        tv_saldo = (TextView) findViewById(R.id.textView4);
        inp_no = (EditText) findViewById(R.id.editText3);
        iv = (ImageView) findViewById(R.id.imageView_round);
        iv_bank = (ImageView) findViewById(R.id.imV);
        tv_tagihan = (TextView) findViewById(R.id.tv_tagihan);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_type = (TextView) findViewById(R.id.textView9);
        tv_tot = (TextView) findViewById(R.id.hrg_d);
        btn_print = (Button) findViewById(R.id.btnPrintTagihan);
        btn_share = (Button) findViewById(R.id.btnShareTagihan);
        btn_check = (Button) findViewById(R.id.imageView5);
        btn_buy = (Button) findViewById(R.id.btnBeli);
        iv_hp = (ImageView) findViewById(R.id.imageView6);

        tv_id_pel = (TextView) findViewById(R.id.tv_id_pelanggan);
        tv_nama_pel = (TextView) findViewById(R.id.tv_nama_pelanggan);
        tv_periode_pel = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tv_tagihan_pel = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        tv_admin_pel = (TextView) findViewById(R.id.tv_admin_pelanggan);
        pelanggan_data = (RelativeLayout) findViewById(R.id.pelanggan);
        // The panel stays hidden until an inquiry succeeds.
        pelanggan_data.setVisibility(View.GONE);


        iv_hp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared first so the picked number, which onActivityResult appends,
                // replaces any old text.
                inp_no.setText(null);
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, pilihnomor);
            }
        });

        inp_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit hides the panel and clears its values. Emptying tv_tot makes print and buy
            // refuse until a new inquiry succeeds.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pelanggan_data.setVisibility(View.GONE);
                tv_id_pel.setText("");
                tv_nama_pel.setText("");
                tv_periode_pel.setText("");
                tv_tagihan_pel.setText("");
                tv_admin_pel.setText("");
                tv_tot.setText("");
                tv_type.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Dashes and spaces are removed in whichever order they are found, so both
                    // always go: "12-34 56" becomes "123456". Text that is empty after stripping
                    // gets a toast instead of a request.
                    tblno = inp_no.getText().toString();
                if(tblno.contains("-"))
                {
                    tblno = tblno.replaceAll("-", "");
                    if (tblno.contains(" "))
                    {
                        tblno = tblno.replaceAll(" ", "");
                    }
                }
                else if(tblno.contains(" "))
                {
                    tblno = tblno.replaceAll(" ", "");
                    if(tblno.contains("-"))
                    {
                        tblno = tblno.replaceAll("-", "");
                    }
                }
                    Log.d("BLNNO", tblno);
                    if (tblno.length() > 0) {
                        // A new task is created per click. The dialog opened in onPreExecute
                        // blocks further taps until the task finishes.
                        TaskCheck taskCheck = new TaskCheck();
                        taskCheck.execute();
                    }
                    else
                    {
                        Toast.makeText(TagihanMF.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                    }
            }
        });


        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty total means no successful inquiry since the last edit, so the user is
                // told to enter a number and press process first.
                if (tv_tot.getText().length() == 0) {
                    String msgIcon = "Masukkan nomor pelanggan dan tekan tombol proses";
                    Toast.makeText(TagihanMF.this, msgIcon, Toast.LENGTH_LONG).show();
                } else {
                    openPrintActivity();

                }
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the reply's transaction time as two-digit year, month, day, hour and
                // minute, followed by a pair that SS reads into the millisecond field.
                // "240115093045" formats as "15.01.24 09:30".
                DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
                String dateInString = str_inquiry_transactiontime;
                Date d1 = null;
                try {
                    d1 = df.parse(dateInString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // d1 stays null when no inquiry has set the time or the time cannot be parsed, so
                // nothing is shared.
                if (d1 == null) {
                    Toast.makeText(TagihanMF.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                String dao = dateFormat.format(d1);
                // A plain-text receipt with one value per line, built from the last inquiry's
                // fields and handed to the helper for sharing.
                values = "Elektronik Struk " + nama_toko + "\n" + 
                        "INQUIRY " + "\n" + 
                        String.valueOf(dao) + "\n" + 
                        "ID PEL : " + str_inquiry_accnumber1 + "\n" + 
                        "Nama : " + str_inquiry_accname + "\n" + 
                        "Periode : " + str_billingperiod_fa + "\n" + 
                        "Tagihan : Rp. " + hrg_nA + "\n" + 
                        "Admin Bank : Rp. " + hrg_aA + "\n" + 
                        "Total Bayar : Rp. " + hrg_tA;
                merchantHelper.shareText(values);
            }
        });

        // Hidden until onPostExecute reveals it. Clicking after a successful inquiry clears the
        // number, which through the watcher also clears the panel, and shows a not-available
        // toast.
        btn_buy.setVisibility(View.INVISIBLE);
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_tot.getText().length() == 0) {
                    String msgIcon = "Masukkan nomor pelanggan dan tekan tombol proses";
                    Toast.makeText(TagihanMF.this, msgIcon, Toast.LENGTH_LONG).show();
                } else {
                    inp_no.setText("");
                    String msgIcon = "Mohon maaf fitur belum tersedia";
                    Toast.makeText(TagihanMF.this, msgIcon, Toast.LENGTH_SHORT).show();
                }
                Log.d("SALDOTAGIHAN", pendingBalance + "--" + hrg_t);
            }
        });

        loadBillInfo();
        loadProfile();
        loadProductName();
    }

    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        // Returns true without inflating a menu, so the action bar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The action_settings item opens the drawer instead of a settings screen.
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
        // Reloads the header so balance or photo changes made in other screens show on return. On
        // first start, loadProfile therefore runs twice: once from onCreate, then here.
        loadProfile();
    }
    /**
     * response is written by doInBackground and read by onPostExecute; an empty value marks a
     * request that returned no body.
     */
    String response, pendingBalance;

    @Override
    protected void onDestroy() {
        // Clears the static view only if it still belongs to this instance. A newer instance that
        // already replaced it keeps its own view, and updateBalance stops touching this destroyed
        // screen.
        if (tv_saldo == findViewById(R.id.textView4)) tv_saldo = null;
        super.onDestroy();
    }
}
