/*
 * Runs one multifinance bill payment from an activity with no layout of its own. onCreate reads
 * the inquiry values from the launching intent, and checkInternetThenSave writes a PENDING pair of
 * history rows keyed by a fresh trace code. PaymentTask then posts the XML payment request, and
 * its reply picks the next step: an error JSON is shown, 890 or 900 ends the flow, 203 marks the
 * rows failed, and any other code schedules StatusRecheckTask. An empty reply instead offers a
 * manual StatusCheckTask. Most outcomes end in saveTransaction, which rewrites both rows and then
 * prints, refreshes the balance or finishes; the tasks share all their state through activity
 * fields.
 */
package lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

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
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import app.util2.MerchantHelper;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Shows only loading dialogs and alert dialogs, and hands results on to DialogMessageImage or
 * printPembayaranTMF. Almost all state is held in package-private fields. The AsyncTask inner
 * classes write those fields in doInBackground and read them back in onPostExecute, so the order
 * in which the tasks run decides which values saveTransaction sees.
 */
public class prosesBayarTMF extends Activity {

    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
     */
    private DataSyncHelper syncHelper;

    // SQLite
    SQLiteDatabase database;
    /**
     * Supplies database, the single handle through which insertPendingTransaction,
     * saveTransaction, scheduleStatusCheck and both balance updates read and write the history and
     * setting tables.
     */
    DatabaseHelper dbHelper;

    /**
     * printFlag holds the print extra, and saveTransaction routes to the receipt screen only when
     * it is exactly "1". The GPS values and mockLocation are copied into the payment request as
     * received, with no check or conversion.
     */
    String printFlag, gpsLatitude,gpsLongitude, mockLocation;

    /**
     * Helper bound to this activity. It supplies the timestamp stored in every history row and the
     * device IMEI sent with the payment, and it shows server error JSON when the payment call is
     * rejected.
     */
    MerchantHelper appHelper;

    // Intent
    String productCode;

    String logTag = "BOSS_TRACE";
    /**
     * String and long forms of the rowids returned by SQLiteDatabase.insert, where -1 means the
     * insert failed. saveTransaction updates exactly these rows by rowid, so
     * insertPendingTransaction must have stored them before any task reaches saveTransaction.
     */
    String riwayatRowIdText;
    String riwayatTagihanRowIdText;
    long riwayatRowId;
    long riwayatTagihanRowId;

    int timeoutMs =60000;
    /**
     * Local trace code created in insertPendingTransaction. It is sent as tracekey with the
     * payment, used by StatusCheckTask to look the payment up, and used as the key for deleting
     * rows after a failed insert and for the 203 updates.
     */
    String traceCode;
    /**
     * Raw reply bodies. Each task resets its own field to an empty string before sending, so an
     * empty value in onPostExecute means no body arrived: a connection failure, a timeout, or an
     * HTTP error status.
     */
    String prabayarResponse;
    String cekResponse;

    String appVersion = "3.0.250219.0";

    /**
     * One shared dialog reference. PaymentTask and StatusCheckTask each build and show a new
     * dialog here, while StatusRecheckTask and the 203 branch of scheduleStatusCheck dismiss the
     * one PaymentTask left open.
     */
    Dialog loadingDialog;

    /**
     * saveStage becomes "02" when saveTransaction is called from the timeout path or for an 890 or
     * 900 reply. For status 002 it switches saveTransaction from printing or finishing to showing
     * the pending result and refreshing the balance. cekStage is set to "02" by StatusCheckTask,
     * and dialogStage is set to "02" by the failure branches of saveTransaction.
     */
    String saveStage ="01";
    String cekStage ="01";
    String dialogStage ="01";

    /**
     * Values parsed from the server's transaction-status element. Nothing clears them between
     * requests, so a tag missing from a status-check reply leaves the value from the payment reply
     * in place, or null if neither reply had it.
     */
    String userPin,balance,traceCodeResponse,transactionStatusCode,transactionTime,accNumber,transactionTimeFormatted,intentInquiryCode,inquiryExpired,responseStatus,
            responseTime,accNumber1Response,accNumber2Response,accNumber3Response,contactNumberResponse;
    /**
     * statusCode is the code saveTransaction acts on. It follows transactionStatusCode after each
     * parse, but the timeout path forces it to "002", and the 890 and 900 replies set it
     * explicitly before saving.
     */
    String statusCode, inquiryCodeResponse, nominal;
    /**
     * Initial code and text written into both history tables before the server is called; every
     * later save overwrites them.
     */
    String pendingStatusCode, pendingStatusText;
    // ===== inquiry fields =====

    String intentTraceCode,intentTransactionTime,intentNominal,intentAdminFee,intentBillingPeriod,billingPeriod;
    String intentAdminFeeOri;

    /**
     * Customer identifiers taken from the intent. accNumber1 is the number shown in tabel_riwayat
     * and on the receipt, and all three are sent with the payment.
     */
    String accNumber1,accNumber2,accNumber3,contactNumber;
    String accName; // untuk multifinance

    /**
     * ref1 to ref3 go out with the payment and are stored in the pending row. After any reply,
     * saveTransaction stores responseRef1 to responseRef3 in their place.
     */
    String ref1,ref2,ref3;
    String referenceCode;

    /**
     * Filled from reply tags in the parsing loops of the three tasks. Fields with no matching tag
     * keep whatever value they had before.
     */
    String responseNominal,responseAdminFee,responseBillingPeriod,responseRef1,responseRef2,responseRef3,responseInfo,
            additionalData,powerCategory,subscriberSegment,statusLabel,responseCode;
    String providerName;
    // from inq ui
    String storeName,storeAddress;
    /**
     * Display amounts from the inquiry screen. totalPayment is prefixed for tabel_riwayat and
     * stored bare in tabel_riwayat_tagihan: for example "152500" becomes "Rp. 152500" in the first
     * table and stays "152500" in the second.
     */
    String inquiryNominal,inquiryAdminFee,totalPayment;
    String info;
    String transactionTimeText, statusText;
    String dateTime;

    String powerTariff;
    String responseInfoLpi;


    // payment method
    String paymentMethod = "saldo";

    /**
     * Sends the payment request exactly once per activity. Results travel through activity fields
     * rather than the AsyncTask result, because onPostExecute needs many values at once; that is
     * why doInBackground returns null and onPostExecute ignores its argument.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows a modal loading dialog that neither back nor an outside touch can close, so
            // the user cannot leave while the charge is in flight. The dialog stays up after this
            // task ends, until scheduleStatusCheck or StatusRecheckTask dismisses it.
            LayoutInflater inflater2 = LayoutInflater.from(prosesBayarTMF.this);
            View dialogLayout2 = inflater2.inflate(R.layout.pls_loading, null);

            loadingDialog = new Dialog(prosesBayarTMF.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogLayout2);


            ImageView siapboss = dialogLayout2.findViewById(R.id.siapboss);
            siapboss.setImageResource(R.drawable.siapboss_lp);


            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Reset first so that a failed request shows up as an empty string in onPostExecute
            // and selects the timeout path.
            prabayarResponse = "";

            // Merchant id, PIN and token come from MerchantHelper's stored merchant data. The id
            // and PIN fill both the cust* and the user* elements of the request.
            String id_merchant = MerchantHelper.getMerchantData(prosesBayarTMF.this, "idm");
            String pn = MerchantHelper.getMerchantData(prosesBayarTMF.this, "pn");
            String tokenNotification = MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn");

            String url = prabayarUrl;
            try {
                String urlX = url;


                // The body is built by string concatenation, so each value is inserted exactly as
                // held and a null field becomes the text null. The server tells this call apart by
                // its transactioncode. It receives the inquiry code, nominal, both admin fees and
                // the references exactly as the inquiry screen passed them in.
                String paramsX = "<transaction>"

                        + "<transactioncode>" + "pasti-pembayaran" + "</transactioncode>"
                        + "<custno>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(prosesBayarTMF.this, "-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "pn") + "</custpin>"
                        + "<versionkey>" + appVersion + "</versionkey>"

                        + "<imei>" + appHelper.getImei() + "</imei>"
                        + "<tracekey>" + traceCode + "</tracekey>"

                        + "<userid>" + id_merchant + "</userid>"
                        + "<userpin>" + pn + "</userpin>"

                        // hardcoded
                        + "<signature>" + "YOUR_SIGNATURE" + "</signature>"
                        + "<referencecode>" + "921837236491823718237918237" + "</referencecode>"

                        + "<productcode>" + productCode + "</productcode>"
                        + "<applicable>" + paymentMethod + "</applicable>"

                        + "<accnumber1>" + accNumber1 + "</accnumber1>"
                        + "<accnumber2>" + accNumber2 + "</accnumber2>"
                        + "<accnumber3>" + accNumber3 + "</accnumber3>"
                        + "<contactnumber>" + contactNumber + "</contactnumber>"
                        + "<nominal>" + intentNominal + "</nominal>"
                        + "<adminfee>" + intentAdminFee + "</adminfee>"
                        + "<adminfeejatis>" + intentAdminFeeOri + "</adminfeejatis>"
                        + "<ref1>" + ref1 + "</ref1>"
                        + "<ref2>" + ref2 + "</ref2>"
                        + "<ref3>" + ref3 + "</ref3>"
                        + "<inquirycode>" + intentInquiryCode + "</inquirycode>"
                        + "<gpslat>" + gpsLatitude + "</gpslat>"
                        + "<gpslong>" + gpsLongitude + "</gpslong>"
                        + "<mocklocation>" + mockLocation + "</mocklocation>"

                        + "</transaction>";



                // Reply lines are joined without separators, so any line breaks in the body are
                // dropped before the XML or JSON check.
                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL obj = new URL(urlX);
                    // Read timeout is 180 * 1000 = 180000 ms (three minutes), and the connect
                    // timeout is 10000 ms. A server slower than either raises an IOException,
                    // which leaves prabayarResponse empty.
                    int time_out = Integer.parseInt("180");
                    // Any URL containing the text https is opened as an HttpsURLConnection. Both
                    // branches set the same headers, including the merchant token header, and
                    // write and read the body the same way.
                    if (urlX.contains("https")) {
                        HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                        activeConn = con;
                        con.setReadTimeout(time_out * 1000);
                        con.setConnectTimeout(10000);
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", "" + paramsX.length());
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        // Closing the writer finishes sending the body. getInputStream then blocks
                        // for the reply and throws IOException for HTTP error statuses, which also
                        // leaves the response empty.
                        BufferedOutputStream wr = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter out = new PrintWriter(wr);
                        out.write(paramsX);
                        out.flush();
                        out.close();
                        BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                        String output;
                        while ((output = br.readLine()) != null) {
                            response.append(output);
                        }
                        br.close();
                    } else {
                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                        activeConn = con;
                        con.setReadTimeout(time_out * 1000);
                        con.setConnectTimeout(10000);
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", "" + paramsX.length());
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        BufferedOutputStream wr = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter out = new PrintWriter(wr);
                        out.write(paramsX);
                        out.flush();
                        out.close();
                        BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                        String output;
                        while ((output = br.readLine()) != null) {
                            response.append(output);
                        }
                        br.close();
                    }
                    prabayarResponse = response.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect runs on every path, so the connection is released even when
                    // writing or reading fails partway through.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // A JSON error body is detected by substring and not parsed as XML; onPostExecute
                // displays it instead.
                if (prabayarResponse.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + prabayarResponse);
                } else {
                    try {
                        // Parses the joined body as XML. An empty or malformed body throws here;
                        // the exception is logged and every response field keeps its earlier
                        // value.
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbFactory.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new StringReader(prabayarResponse)));

                        // Each transaction-status element is visited, and getElementsByTagName
                        // searches all its descendants. Only the first match of each tag is read,
                        // and when there are several transaction-status elements the last one's
                        // values remain, because each pass overwrites the same fields.
                        NodeList transaction_status = doc.getElementsByTagName("transaction-status");
                        for (int s = 0; s < transaction_status.getLength(); s++) {
                            Element transaction_s = (Element) transaction_status.item(s);
                            NodeList tracecode = transaction_s.getElementsByTagName("tracecode");
                            if (tracecode.getLength() > 0) {
                                Element tracecodeEl = (Element) tracecode.item(0);
                                traceCodeResponse = getElementText(tracecodeEl);
                            }
                            NodeList transactionstatus = transaction_s.getElementsByTagName("transactionstatus");
                            if (transactionstatus.getLength() > 0) {
                                Element transactionstatusEl = (Element) transactionstatus.item(0);
                                transactionStatusCode = getElementText(transactionstatusEl);
                                // statusCode is set together with transactionStatusCode, so that
                                // scheduleStatusCheck and saveTransaction both see the server's
                                // code.
                                statusCode = transactionStatusCode;
                            }
                            NodeList transactiontime = transaction_s.getElementsByTagName("transactiontime");
                            if (transactiontime.getLength() > 0) {
                                Element transactiontimeEl = (Element) transactiontime.item(0);
                                transactionTime = getElementText(transactiontimeEl);
                            }
                            NodeList inquirycode = transaction_s.getElementsByTagName("inquirycode");
                            if (inquirycode.getLength() > 0) {
                                Element inquirycodeEl = (Element) inquirycode.item(0);
                                inquiryCodeResponse = getElementText(inquirycodeEl);
                            }
                            NodeList responsecode = transaction_s.getElementsByTagName("responsecode");
                            if (responsecode.getLength() > 0) {
                                Element responsecodeEl = (Element) responsecode.item(0);
                                responseCode = getElementText(responsecodeEl);
                            }
                            NodeList referencecode = transaction_s.getElementsByTagName("referencecode");
                            if (referencecode.getLength() > 0) {
                                Element referencecodeEl = (Element) referencecode.item(0);
                                referenceCode = getElementText(referencecodeEl);
                            }
                            NodeList responsestatus = transaction_s.getElementsByTagName("responsestatus");
                            if (responsestatus.getLength() > 0) {
                                Element responsestatusEl = (Element) responsestatus.item(0);
                                responseStatus = getElementText(responsestatusEl);
                            }
                            NodeList responsetime = transaction_s.getElementsByTagName("responsetime");
                            if (responsetime.getLength() > 0) {
                                Element responsetimeEl = (Element) responsetime.item(0);
                                responseTime = getElementText(responsetimeEl);
                            }
                            NodeList accnumber1 = transaction_s.getElementsByTagName("accnumber1");
                            if (accnumber1.getLength() > 0) {
                                Element accnumber1El = (Element) accnumber1.item(0);
                                accNumber1Response = getElementText(accnumber1El);
                            }
                            NodeList accnumber2 = transaction_s.getElementsByTagName("accnumber2");
                            if (accnumber2.getLength() > 0) {
                                Element accnumber2El = (Element) accnumber2.item(0);
                                accNumber2Response = getElementText(accnumber2El);
                            }
                            NodeList accnumber3 = transaction_s.getElementsByTagName("accnumber3");
                            if (accnumber3.getLength() > 0) {
                                Element accnumber3El = (Element) accnumber3.item(0);
                                accNumber3Response = getElementText(accnumber3El);
                            }
                            NodeList contactnumber = transaction_s.getElementsByTagName("contactnumber");
                            if (contactnumber.getLength() > 0) {
                                Element contactnumberEl = (Element) contactnumber.item(0);
                                contactNumberResponse = getElementText(contactnumberEl);
                            }
                            // A balance found here is what updateBalanceAndFinish later writes to
                            // the settings table and shared preferences.
                            NodeList Balance = transaction_s.getElementsByTagName("balance");
                            if (Balance.getLength() > 0) {
                                Element balanceOEmentEl = (Element) Balance.item(0);
                                balance = getElementText(balanceOEmentEl);
                            }
                            NodeList nominal = transaction_s.getElementsByTagName("nominal");
                            if (nominal.getLength() > 0) {
                                Element nominalEl = (Element) nominal.item(0);
                                responseNominal = getElementText(nominalEl);
                            }
                            NodeList adminFee = transaction_s.getElementsByTagName("adminfee");
                            if (adminFee.getLength() > 0) {
                                Element adminFeeEl = (Element) adminFee.item(0);
                                responseAdminFee = getElementText(adminFeeEl);
                            }
                            NodeList billingPeriod = transaction_s.getElementsByTagName("billingperiod");
                            if (billingPeriod.getLength() > 0) {
                                Element billingPeriodEl = (Element) billingPeriod.item(0);
                                responseBillingPeriod = getElementText(billingPeriodEl);
                            }
                            NodeList ref1l = transaction_s.getElementsByTagName("ref1");
                            if (ref1l.getLength() > 0) {
                                Element ref1El = (Element) ref1l.item(0);
                                responseRef1 = getElementText(ref1El);
                            }
                            NodeList ref2l = transaction_s.getElementsByTagName("ref2");
                            if (ref2l.getLength() > 0) {
                                Element ref2El = (Element) ref2l.item(0);
                                responseRef2 = getElementText(ref2El);
                            }
                            NodeList ref3l = transaction_s.getElementsByTagName("ref3");
                            if (ref3l.getLength() > 0) {
                                Element ref3El = (Element) ref3l.item(0);
                                responseRef3 = getElementText(ref3El);
                            }
                            // Tag names are case sensitive: the info text is read from Info with a
                            // capital I, unlike the lowercase tags around it.
                            NodeList infoo = transaction_s.getElementsByTagName("Info");
                            if (infoo.getLength() > 0) {
                                Element infoEl = (Element) infoo.item(0);
                                responseInfo = getElementText(infoEl);
                            }
                            // For each additionaldata element, reads the first
                            // POWERCONSUMINGCATEGORY and SUBSCRIBERSEGMENTATION found anywhere
                            // under the transaction-status. With no additionaldata element, both
                            // fields keep their earlier values.
                            NodeList additionalDatae = transaction_s.getElementsByTagName("additionaldata");
                            for (int se = 0; se < additionalDatae.getLength(); se++) {
                                NodeList powerCategoryl = transaction_s.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                if (powerCategoryl.getLength() > 0) {
                                    Element powerCategoryEl = (Element) powerCategoryl.item(0);
                                    powerCategory = getElementText(powerCategoryEl);
                                }
                                NodeList subscriberSegmentl = transaction_s.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                if (subscriberSegmentl.getLength() > 0) {
                                    Element subscriberSegmentEl = (Element) subscriberSegmentl.item(0);
                                    subscriberSegment = getElementText(subscriberSegmentEl);
                                }
                                Log.d(logTag, "LISTRIK_DATA " + powerCategory + " /" + subscriberSegment + " VA");
                            }
                            // infolpi is read into responseInfoLpi; nothing else in this activity
                            // reads that field.
                            NodeList infoLpi = transaction_s.getElementsByTagName("infolpi");
                            if (infoLpi.getLength() > 0) {
                                Element infoLpiEl = (Element) infoLpi.item(0);
                                responseInfoLpi = getElementText(infoLpiEl);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }



            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(logTag, "PLS_TRACE - Done onPostExecute Prabayar");

            // Branch order matters: the JSON error check runs first, then the empty-body check,
            // and only then the status codes parsed from the XML.
            if (prabayarResponse.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();
                // A bracket anywhere in the body selects the array form of the error display.
                // Either helper call receives the text "finish" together with the raw body.
                if (prabayarResponse.contains("[")) {
                    appHelper.showJsonErrorArray("finish", prabayarResponse);
                } else {
                    appHelper.showJsonMessage("finish", prabayarResponse);
                }
            } else if (prabayarResponse.equals("") || prabayarResponse == null) {
                Log.d(logTag, "PLS_TRACE - response_pulsa == null");
                // Timeout path: the outcome is unknown. The rows are saved as 002 with saveStage
                // "02", so saveTransaction shows the pending result instead of printing. Example:
                // no reply gives statusCode "002", which saveTransaction maps to PENDING with the
                // label terkirim.
                Toast.makeText(prosesBayarTMF.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                // transactionTime is set to the local formatted string so that saveTransaction
                // sees the two as equal and keeps the local time rather than trying to parse it as
                // server time.
                transactionTime = transactionTimeFormatted;
                statusCode = "002";
                saveStage = "02";
                saveTransaction("SUKSES");

                loadingDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(prosesBayarTMF.this);
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                // Ya starts StatusCheckTask, which looks the payment up by the local traceCode,
                // because no server trace code was received. Tidak closes the activity after
                // pointing the user to the history screens.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatusCheckTask cek = new StatusCheckTask();
                        cek.execute();
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarTMF.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                alertDialog.show();
            } else {
                Log.d(logTag, "PLS_TRACE - response_pulsa != null");
                // 890 and 900 are handled before the general path. Each sets statusCode and
                // saveStage and saves through saveTransaction first; because neither code is in
                // the 000 to 003 range, the rows become GAGAL and the failure info dialog also
                // opens.
                if ("890".equals(transactionStatusCode)) {
                    Toast.makeText(prosesBayarTMF.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();

                    statusCode = "890";
                    saveStage = "02";
                    saveTransaction("GAGAL");
                    AlertDialog.Builder builder = new AlertDialog.Builder(prosesBayarTMF.this);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle("Update Aplikasi!");
                    alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens this package's store page through the market scheme. If no app
                            // handles that scheme, the ActivityNotFoundException is caught and the
                            // web store page is opened instead.
                            String appPkgName = getPackageName();
                            Log.d("PCN", appPkgName);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkgName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPkgName)));
                            }
                            finish();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarTMF.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    alertDialog.show();
                } else if ("900".equals(transactionStatusCode)) {
                    loadingDialog.dismiss();

                    statusCode = "900";
                    saveStage = "02";
                    saveTransaction("GAGAL");
                    AlertDialog.Builder builder = new AlertDialog.Builder(prosesBayarTMF.this);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle("Device Berbeda!");
                    alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                    // The dialog cannot be dismissed with back. Its only button opens
                    // LoginActivity and closes this activity.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(prosesBayarTMF.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alertDialog.setCancelable(false);

                    alertDialog.show();
                } else {
                    // All other codes, including success, pending and 203, go through
                    // scheduleStatusCheck before anything is saved. The long log line records
                    // every parsed field for tracing.
                    scheduleStatusCheck();
                    Log.d(logTag, "TLP_BILL_HSL " + balance + " -" + traceCodeResponse + " -" + transactionStatusCode + " -" + transactionTime + " -" + inquiryCodeResponse + " -" +
                            responseCode + "-" + referenceCode + "-" + responseStatus + "-" + responseTime + "-" + accNumber1Response + "-" + accNumber2Response + "-" + accNumber3Response + "-" + contactNumberResponse + "-" +
                            responseNominal + "-" + responseAdminFee + "-" + responseBillingPeriod + "-" + responseRef1 + "-" + responseRef2 + "-" + responseRef3 + "-" + responseInfo +
                            "-" + additionalData + "-");
                }
            }
        }
    }

    /**
     * Makes sure statusCode is set, then either closes a 203 reply at once or waits 15 seconds and
     * confirms the result with StatusRecheckTask. Example: a reply with transactionstatus 000
     * gives statusCode "000" and no database write yet; the recheck starts after 15000 ms, and
     * saveTransaction runs only when that recheck finishes.
     */
    private void scheduleStatusCheck() {
        // A null parsed code means the reply had no transactionstatus tag, and it is then treated
        // as 002 (pending). An existing non-empty statusCode is left untouched.
        if(transactionStatusCode != null) {
            if(statusCode == null || statusCode.equals("")){
                statusCode = transactionStatusCode;
            }
        }
        else{
            statusCode = "002";
        }
        Log.d(logTag, "PRINT_PLS - MULAI");

        // 203 is handled here without saveTransaction. Both history tables are marked GAGAL with
        // code 203, matched by traceCode; then the loading dialog left by PaymentTask is dismissed
        // and the activity closes.
        if ("203".equals(transactionStatusCode)) {
            Toast.makeText(prosesBayarTMF.this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();

            try{
                // traceCode is passed as a bound parameter, while the 203 value is written into
                // the SQL text itself. A failed update is only logged, and the activity still
                // closes.
                database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '" + 203 + "' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '" + 203 + "' WHERE  tracecode = ?", new Object[]{traceCode});
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            }catch (Exception e){
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }

            loadingDialog.dismiss();
            finish();
        }else{
            // The Handler is created on the main thread, so the delayed runnable runs there after
            // 15000 ms. It starts a plain thread whose only job is to execute StatusRecheckTask,
            // and the loading dialog stays visible throughout the wait.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Thread cThread = new Thread(new Runnable() {
                        public void run() {
                            StatusRecheckTask cek = new StatusRecheckTask();
                            cek.execute();
                        }
                    });
                    cThread.start();
                }
            }, 15000);
        }
    }

    /**
     * Automatic confirmation step after a normal payment reply. It asks the status endpoint about
     * the server's trace code, overwrites the parsed fields and status, and then calls
     * saveTransaction. It creates no dialog of its own and closes the one PaymentTask opened.
     */
    private class StatusRecheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            cekResponse = "";

            String id_merchant = MerchantHelper.getMerchantData(prosesBayarTMF.this, "idm");
            String pn = MerchantHelper.getMerchantData(prosesBayarTMF.this, "pn");
            String tokenNotification = MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn");
            String url = cekUrl;

            try {
                String urlX = url;

                // Uses the same request shape as the payment, but transactioncode selects the
                // status check and tracecode carries traceCodeResponse from the payment reply. If
                // that reply had no tracecode, the field is null and the text null is sent.
                String paramsX = "<transaction>"
                        + "<transactioncode>" + "pasti-cek-status" + "</transactioncode>"
                        + "<custno>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(prosesBayarTMF.this, "-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "pn") + "</custpin>"
                        + "<tracecode>" + traceCodeResponse + "</tracecode>"
                        + "<userid>" + id_merchant + "</userid>"
                        + "<userpin>" + pn + "</userpin>"
                        + "<signature>" + "YOUR_SIGNATURE" + "</signature>"
                        + "<referencecode>" + "921837236491823718237918237" + "</referencecode>"
                        + "<producttype>" + "Tagihan" + "</producttype>"
                        + "</transaction>";


                StringBuilder response = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL obj = new URL(urlX);
                    int time_out = Integer.parseInt("180");

                    if (urlX.contains("https")) {
                        HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                        activeConn = con;

                        con.setReadTimeout(time_out * 1000);
                        con.setConnectTimeout(10000);
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", "" + paramsX.length());
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        BufferedOutputStream wr = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter out = new PrintWriter(wr);
                        out.write(paramsX);
                        out.flush();
                        out.close();

                        BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                        String output;

                        while ((output = br.readLine()) != null) {
                            response.append(output);
                        }
                        br.close();
                    } else {
                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                        activeConn = con;

                        con.setReadTimeout(time_out * 1000);
                        con.setConnectTimeout(10000);
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", "" + paramsX.length());
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        BufferedOutputStream wr = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter out = new PrintWriter(wr);
                        out.write(paramsX);
                        out.flush();
                        out.close();

                        BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                        String output;

                        while ((output = br.readLine()) != null) {
                            response.append(output);
                        }
                        br.close();
                    }

                    cekResponse = response.toString();
                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parsing runs even when cekResponse is empty. In that case the parse throws and
                // is logged, and the fields from the payment reply stay in place.
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbFactory.newDocumentBuilder();

                    Document doc = db.parse(new InputSource(new StringReader(cekResponse)));

                    NodeList transaction_status = doc.getElementsByTagName("transaction-status");

                    for (int s = 0; s < transaction_status.getLength(); s++) {
                        Element transaction_s = (Element) transaction_status.item(s);

                        NodeList tracecode = transaction_s.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element tracecodeEl = (Element) tracecode.item(0);
                            traceCodeResponse = getElementText(tracecodeEl);
                        }
                        NodeList transactionstatus = transaction_s.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element transactionstatusEl = (Element) transactionstatus.item(0);
                            // Here statusCode is set first and transactionStatusCode is copied
                            // from it, so both reflect the recheck result that saveTransaction
                            // will act on.
                            statusCode = getElementText(transactionstatusEl);
                            transactionStatusCode = statusCode;
                        }
                        NodeList transactiontime = transaction_s.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element transactiontimeEl = (Element) transactiontime.item(0);
                            transactionTime = getElementText(transactiontimeEl);
                        }
                        NodeList inquirycode = transaction_s.getElementsByTagName("inquirycode");
                        if (inquirycode.getLength() > 0) {
                            Element inquirycodeEl = (Element) inquirycode.item(0);
                            inquiryCodeResponse = getElementText(inquirycodeEl);
                        }
                        NodeList responsecode = transaction_s.getElementsByTagName("responsecode");
                        if (responsecode.getLength() > 0) {
                            Element responsecodeEl = (Element) responsecode.item(0);
                            responseCode = getElementText(responsecodeEl);
                        }
                        NodeList referencecode = transaction_s.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element referencecodeEl = (Element) referencecode.item(0);
                            referenceCode = getElementText(referencecodeEl);
                        }
                        NodeList responsestatus = transaction_s.getElementsByTagName("responsestatus");
                        if (responsestatus.getLength() > 0) {
                            Element responsestatusEl = (Element) responsestatus.item(0);
                            responseStatus = getElementText(responsestatusEl);
                        }
                        NodeList responsetime = transaction_s.getElementsByTagName("responsetime");
                        if (responsetime.getLength() > 0) {
                            Element responsetimeEl = (Element) responsetime.item(0);
                            responseTime = getElementText(responsetimeEl);
                        }
                        NodeList accnumber1 = transaction_s.getElementsByTagName("accnumber1");
                        if (accnumber1.getLength() > 0) {
                            Element accnumber1El = (Element) accnumber1.item(0);
                            accNumber1Response = getElementText(accnumber1El);
                        }
                        NodeList accnumber2 = transaction_s.getElementsByTagName("accnumber2");
                        if (accnumber2.getLength() > 0) {
                            Element accnumber2El = (Element) accnumber2.item(0);
                            accNumber2Response = getElementText(accnumber2El);
                        }
                        NodeList accnumber3 = transaction_s.getElementsByTagName("accnumber3");
                        if (accnumber3.getLength() > 0) {
                            Element accnumber3El = (Element) accnumber3.item(0);
                            accNumber3Response = getElementText(accnumber3El);
                        }
                        NodeList contactnumber = transaction_s.getElementsByTagName("contactnumber");
                        if (contactnumber.getLength() > 0) {
                            Element contactnumberEl = (Element) contactnumber.item(0);
                            contactNumberResponse = getElementText(contactnumberEl);
                        }
                        NodeList Balance = transaction_s.getElementsByTagName("balance");
                        if (Balance.getLength() > 0) {
                            Element balanceOEmentEl = (Element) Balance.item(0);
                            balance = getElementText(balanceOEmentEl);
                        }
                        NodeList nominal = transaction_s.getElementsByTagName("nominal");
                        if (nominal.getLength() > 0) {
                            Element nominalEl = (Element) nominal.item(0);
                            responseNominal = getElementText(nominalEl);
                        }
                        NodeList adminFee = transaction_s.getElementsByTagName("adminfee");
                        if (adminFee.getLength() > 0) {
                            Element adminFeeEl = (Element) adminFee.item(0);
                            responseAdminFee = getElementText(adminFeeEl);
                        }
                        NodeList billingPeriod = transaction_s.getElementsByTagName("billingperiod");
                        if (billingPeriod.getLength() > 0) {
                            Element billingPeriodEl = (Element) billingPeriod.item(0);
                            responseBillingPeriod = getElementText(billingPeriodEl);
                        }
                        NodeList ref1l = transaction_s.getElementsByTagName("ref1");
                        if (ref1l.getLength() > 0) {
                            Element ref1El = (Element) ref1l.item(0);
                            responseRef1 = getElementText(ref1El);
                        }
                        NodeList ref2l = transaction_s.getElementsByTagName("ref2");
                        if (ref2l.getLength() > 0) {
                            Element ref2El = (Element) ref2l.item(0);
                            responseRef2 = getElementText(ref2El);
                        }
                        NodeList ref3l = transaction_s.getElementsByTagName("ref3");
                        if (ref3l.getLength() > 0) {
                            Element ref3El = (Element) ref3l.item(0);
                            responseRef3 = getElementText(ref3El);
                        }
                        NodeList infoo = transaction_s.getElementsByTagName("Info");
                        if (infoo.getLength() > 0) {
                            Element infoEl = (Element) infoo.item(0);
                            responseInfo = getElementText(infoEl);
                        }
                        NodeList additionalDatae = transaction_s.getElementsByTagName("additionaldata");
                        for (int se = 0; se < additionalDatae.getLength(); se++) {
                            NodeList powerCategoryl = transaction_s.getElementsByTagName("POWERCONSUMINGCATEGORY");
                            if (powerCategoryl.getLength() > 0) {
                                Element powerCategoryEl = (Element) powerCategoryl.item(0);
                                powerCategory = getElementText(powerCategoryEl);
                            }
                            NodeList subscriberSegmentl = transaction_s.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                            if (subscriberSegmentl.getLength() > 0) {
                                Element subscriberSegmentEl = (Element) subscriberSegmentl.item(0);
                                subscriberSegment = getElementText(subscriberSegmentEl);
                            }
                            Log.d(logTag, "LISTRIK_DATA " + powerCategory + " /" + subscriberSegment + " VA");
                        }
                        NodeList infoLpi = transaction_s.getElementsByTagName("infolpi");
                        if (infoLpi.getLength() > 0) {
                            Element infoLpiEl = (Element) infoLpi.item(0);
                            responseInfoLpi = getElementText(infoLpiEl);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(logTag, "PLS_TRACE S2 TANPA Print");

            // Empty reply: the recheck could not reach the server. Nothing is saved, so the rows
            // keep the PENDING values written at insert, and the user is offered StatusCheckTask
            // or sent to the history screens.
            if (cekResponse.equals("") || cekResponse == null) {
                Log.d(logTag, "PLS_TRACE Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarTMF.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(prosesBayarTMF.this);
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatusCheckTask cek = new StatusCheckTask();
                        cek.execute();
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarTMF.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                alertDialog.show();
            } else if (cekResponse.equals("") || cekResponse != null) {
                Log.d(logTag, "PLS_TRACE Status 2 response_status_pulsa ada");
                Log.d(logTag, "PLS_TRACE Status 2 response prabayar cek " + cekResponse);
                Log.d(logTag, "PLS_TRACE Status 2 cek status pasti" + statusCode);
                Log.d(logTag, "PLS_TRACE Status 2 CEK END " + statusCode);
                // Any non-empty reply is saved here, even one that failed to parse. saveStage is
                // still "01" on this path, so a 002 result prints or finishes rather than showing
                // the timeout result.
                saveTransaction("TIMEOUT");

                loadingDialog.dismiss();
                Log.d(logTag, "PRINT_PLS CEK END " + statusCode);
            }
        }
    }

    /**
     * User-triggered status lookup offered after a timeout. Unlike StatusRecheckTask, it shows its
     * own loading dialog and sends the locally generated traceCode, because the payment reply and
     * its trace code may never have arrived.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater2 = LayoutInflater.from(prosesBayarTMF.this);
            View dialogLayout2 = inflater2.inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(prosesBayarTMF.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogLayout2);


            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            cekResponse = "";

            String id_merchant = MerchantHelper.getMerchantData(prosesBayarTMF.this, "idm");
            String pn = MerchantHelper.getMerchantData(prosesBayarTMF.this, "pn");
            String tokenNotification = MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn");

            String url = cekUrl;
            try {

                Log.d(logTag, "PLS_TRACE cekTransaksi TRY");
                String urlX = url;


                // Identical to the recheck body except that tracecode is the local traceCode. The
                // server can still find the payment this way, since the same code was sent as
                // tracekey.
                String paramsX = "<transaction>"
                        + "<transactioncode>" + "pasti-cek-status" + "</transactioncode>"
                        + "<custno>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(prosesBayarTMF.this, "-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(prosesBayarTMF.this, "pn") + "</custpin>"

                        + "<tracecode>" + traceCode + "</tracecode>"
                        + "<userid>" + id_merchant + "</userid>"
                        + "<userpin>" + pn + "</userpin>"
                        // hardcoded
                        + "<signature>" + "YOUR_SIGNATURE" + "</signature>"
                        + "<referencecode>" + "921837236491823718237918237" + "</referencecode>"
                        + "<producttype>" + "Tagihan" + "</producttype>"

                        + "</transaction>";

                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL obj = new URL(urlX);
                    int time_out = Integer.parseInt("180");
                    if (urlX.contains("https")) {
                        HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                        activeConn = con;
                        con.setReadTimeout(time_out * 1000);
                        con.setConnectTimeout(10000);
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", "" + paramsX.length());
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        BufferedOutputStream wr = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter out = new PrintWriter(wr);
                        out.write(paramsX);
                        out.flush();
                        out.close();
                        BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                        String output;
                        while ((output = br.readLine()) != null) {
                            response.append(output);
                        }
                        br.close();
                    } else {
                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                        activeConn = con;
                        con.setReadTimeout(time_out * 1000);
                        con.setConnectTimeout(10000);
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", "" + paramsX.length());
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarTMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        BufferedOutputStream wr = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter out = new PrintWriter(wr);
                        out.write(paramsX);
                        out.flush();
                        out.close();
                        BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                        String output;
                        while ((output = br.readLine()) != null) {
                            response.append(output);
                        }
                        br.close();
                    }
                    cekResponse = response.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbFactory.newDocumentBuilder();
                    Document doc = db.parse(new InputSource(new StringReader(cekResponse)));

                    NodeList transaction_status = doc.getElementsByTagName("transaction-status");
                    for (int s = 0; s < transaction_status.getLength(); s++) {
                        Element transaction_s = (Element) transaction_status.item(s);
                        NodeList tracecode = transaction_s.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element tracecodeEl = (Element) tracecode.item(0);
                            traceCodeResponse = getElementText(tracecodeEl);
                        }
                        NodeList transactionstatus = transaction_s.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element transactionstatusEl = (Element) transactionstatus.item(0);
                            statusCode = getElementText(transactionstatusEl);
                            transactionStatusCode = statusCode;
                        }
                        NodeList transactiontime = transaction_s.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element transactiontimeEl = (Element) transactiontime.item(0);
                            transactionTime = getElementText(transactiontimeEl);
                        }
                        NodeList inquirycode = transaction_s.getElementsByTagName("inquirycode");
                        if (inquirycode.getLength() > 0) {
                            Element inquirycodeEl = (Element) inquirycode.item(0);
                            inquiryCodeResponse = getElementText(inquirycodeEl);
                        }
                        NodeList responsecode = transaction_s.getElementsByTagName("responsecode");
                        if (responsecode.getLength() > 0) {
                            Element responsecodeEl = (Element) responsecode.item(0);
                            responseCode = getElementText(responsecodeEl);
                        }
                        NodeList referencecode = transaction_s.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element referencecodeEl = (Element) referencecode.item(0);
                            referenceCode = getElementText(referencecodeEl);
                        }
                        NodeList responsestatus = transaction_s.getElementsByTagName("responsestatus");
                        if (responsestatus.getLength() > 0) {
                            Element responsestatusEl = (Element) responsestatus.item(0);
                            responseStatus = getElementText(responsestatusEl);
                        }
                        NodeList responsetime = transaction_s.getElementsByTagName("responsetime");
                        if (responsetime.getLength() > 0) {
                            Element responsetimeEl = (Element) responsetime.item(0);
                            responseTime = getElementText(responsetimeEl);
                        }
                        NodeList accnumber1 = transaction_s.getElementsByTagName("accnumber1");
                        if (accnumber1.getLength() > 0) {
                            Element accnumber1El = (Element) accnumber1.item(0);
                            accNumber1Response = getElementText(accnumber1El);
                        }
                        NodeList accnumber2 = transaction_s.getElementsByTagName("accnumber2");
                        if (accnumber2.getLength() > 0) {
                            Element accnumber2El = (Element) accnumber2.item(0);
                            accNumber2Response = getElementText(accnumber2El);
                        }
                        NodeList accnumber3 = transaction_s.getElementsByTagName("accnumber3");
                        if (accnumber3.getLength() > 0) {
                            Element accnumber3El = (Element) accnumber3.item(0);
                            accNumber3Response = getElementText(accnumber3El);
                        }
                        NodeList contactnumber = transaction_s.getElementsByTagName("contactnumber");
                        if (contactnumber.getLength() > 0) {
                            Element contactnumberEl = (Element) contactnumber.item(0);
                            contactNumberResponse = getElementText(contactnumberEl);
                        }
                        NodeList Balance = transaction_s.getElementsByTagName("balance");
                        if (Balance.getLength() > 0) {
                            Element balanceOEmentEl = (Element) Balance.item(0);
                            balance = getElementText(balanceOEmentEl);
                        }
                        NodeList nominal = transaction_s.getElementsByTagName("nominal");
                        if (nominal.getLength() > 0) {
                            Element nominalEl = (Element) nominal.item(0);
                            responseNominal = getElementText(nominalEl);
                        }
                        NodeList adminFee = transaction_s.getElementsByTagName("adminfee");
                        if (adminFee.getLength() > 0) {
                            Element adminFeeEl = (Element) adminFee.item(0);
                            responseAdminFee = getElementText(adminFeeEl);
                        }
                        NodeList billingPeriod = transaction_s.getElementsByTagName("billingperiod");
                        if (billingPeriod.getLength() > 0) {
                            Element billingPeriodEl = (Element) billingPeriod.item(0);
                            responseBillingPeriod = getElementText(billingPeriodEl);
                        }
                        NodeList ref1l = transaction_s.getElementsByTagName("ref1");
                        if (ref1l.getLength() > 0) {
                            Element ref1El = (Element) ref1l.item(0);
                            responseRef1 = getElementText(ref1El);
                        }
                        NodeList ref2l = transaction_s.getElementsByTagName("ref2");
                        if (ref2l.getLength() > 0) {
                            Element ref2El = (Element) ref2l.item(0);
                            responseRef2 = getElementText(ref2El);
                        }
                        NodeList ref3l = transaction_s.getElementsByTagName("ref3");
                        if (ref3l.getLength() > 0) {
                            Element ref3El = (Element) ref3l.item(0);
                            responseRef3 = getElementText(ref3El);
                        }
                        NodeList infoo = transaction_s.getElementsByTagName("Info");
                        if (infoo.getLength() > 0) {
                            Element infoEl = (Element) infoo.item(0);
                            responseInfo = getElementText(infoEl);
                        }
                        NodeList additionalDatae = transaction_s.getElementsByTagName("additionaldata");
                        for (int se = 0; se < additionalDatae.getLength(); se++) {
                            NodeList powerCategoryl = transaction_s.getElementsByTagName("POWERCONSUMINGCATEGORY");
                            if (powerCategoryl.getLength() > 0) {
                                Element powerCategoryEl = (Element) powerCategoryl.item(0);
                                powerCategory = getElementText(powerCategoryEl);
                            }
                            NodeList subscriberSegmentl = transaction_s.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                            if (subscriberSegmentl.getLength() > 0) {
                                Element subscriberSegmentEl = (Element) subscriberSegmentl.item(0);
                                subscriberSegment = getElementText(subscriberSegmentEl);
                            }
                            Log.d(logTag, "LISTRIK_DATA " + powerCategory + " /" + subscriberSegment + " VA");
                        }
                        NodeList infoLpi = transaction_s.getElementsByTagName("infolpi");
                        if (infoLpi.getLength() > 0) {
                            Element infoLpiEl = (Element) infoLpi.item(0);
                            responseInfoLpi = getElementText(infoLpiEl);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(logTag, "PLS_TRACE cekTransaksi done");

            // No reply: the activity closes with a toast, and the rows keep the values from the
            // last save, which is 002 after a timeout.
            if (cekResponse.equals("") || cekResponse == null) {
                Log.d(logTag, "PLS_TRACE cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarTMF.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                finish();
            } else {
                // statusCode is non-null here because both routes that start this task set it
                // first: the timeout path sets "002", and scheduleStatusCheck sets it before the
                // recheck. 889 ends the flow with a failure toast and no database update; any
                // other code sets cekStage and saves through saveTransaction.
                if(statusCode.equals("889")){
                    Toast.makeText(prosesBayarTMF.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    finish();
                }else {
                    cekStage = "02";
                    saveTransaction("STATUS");

                    loadingDialog.dismiss();
                }
                Log.d(logTag, "PLS_TRACE cekTransaksi-response prabayar cek " + cekResponse);
                Log.d(logTag, "PLS_TRACE cekTransaksi-cek status pasti" + statusCode);
            }

        }
    }

    /**
     * Guards the whole flow: without an active network, nothing is written, no request is sent,
     * and the activity closes.
     */
    private void checkInternetThenSave() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) {
            insertPendingTransaction();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Writes the pending pair of history rows before any network call. A timeout or an unanswered
     * recheck therefore still leaves a PENDING record, which saveTransaction later updates by
     * rowid.
     */
    private void insertPendingTransaction() {
        Log.d(logTag,"PLS_TRACE  Simpan Transaksi");
        // 32 hex characters from a random UUID with its dashes removed, followed by the merchant
        // id. For example, merchant id M01 gives a 35-character code ending in M01, unique for
        // each attempt.
        traceCode = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");

        pendingStatusCode = "002";
        pendingStatusText = "PENDING";
        Log.d(logTag,"PLS_TRACE PLS_TRACE " + traceCode );


        // Local time as two-digit day, month and year followed by 24-hour hours and minutes. It is
        // the fallback display time whenever the server gives none.
        transactionTimeFormatted = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());

        //tabel riwayat
        ContentValues contentValues = new ContentValues();
        contentValues.put("tracecode", traceCode);
        contentValues.put("accnumber", accNumber1);
        contentValues.put("nominal", "Rp. " + totalPayment);
        contentValues.put("transactiontime", transactionTimeFormatted);
        contentValues.put("transactionstatus", pendingStatusCode);
        contentValues.put("status", pendingStatusText);
        contentValues.put("display_product", providerName);
        contentValues.put("info", billingPeriod);

        contentValues.put("detail_transaksi", "tagihan");
        contentValues.put("datetime", dateTime);
        // insert returns the new rowid, or -1 on failure. The id is kept so that saveTransaction
        // can update this exact row later.
        riwayatRowId = database.insert("tabel_riwayat", null, contentValues);

        //tabel riwayat tagihan
        ContentValues contentValuesTagihan = new ContentValues();
        contentValuesTagihan.put("tracecode", traceCode);
        // Fields only the server can fill start as "-" and are overwritten by the first save after
        // a reply.
        contentValuesTagihan.put("inquirycode", "-");
        contentValuesTagihan.put("responsecode", pendingStatusCode);
        contentValuesTagihan.put("referencecode", "-");
        contentValuesTagihan.put("responsestatus", "-");
        contentValuesTagihan.put("responsetime", "-");
        contentValuesTagihan.put("accnumber1", accNumber1);
        contentValuesTagihan.put("accnumber2", accNumber2);
        contentValuesTagihan.put("accnumber3",accNumber3);
        contentValuesTagihan.put("contactnumber", "-");
        contentValuesTagihan.put("nominal", inquiryNominal);
        contentValuesTagihan.put("adminfee", inquiryAdminFee);
        contentValuesTagihan.put("billingperiod",billingPeriod);
        contentValuesTagihan.put("ref1", ref1);
        contentValuesTagihan.put("ref2", ref2);
        contentValuesTagihan.put("ref3", ref3);
        contentValuesTagihan.put("info","-");
        contentValuesTagihan.put("additionaldata", "-");
        //TAGIHAN
        contentValuesTagihan.put("tanggal_transaksi", transactionTimeFormatted);
        contentValuesTagihan.put("total_bayar",totalPayment);
        contentValuesTagihan.put("accname", accName);

        contentValuesTagihan.put("status", pendingStatusText);
        contentValuesTagihan.put("display_product", providerName);
        contentValuesTagihan.put("datetime", dateTime);
        riwayatTagihanRowId = database.insert("tabel_riwayat_tagihan", null, contentValuesTagihan);

        riwayatRowIdText = String.valueOf(riwayatRowId);
        riwayatTagihanRowIdText =  String.valueOf(riwayatTagihanRowId);


        // The server is called only if both inserts succeeded. Otherwise the rows carrying this
        // traceCode are deleted, so no half-written pair is left for the history screens, and the
        // activity closes with a failure toast.
        if (riwayatRowId != -1 && riwayatTagihanRowId != -1) {
            // calling api transaction
            PaymentTask task = new PaymentTask();
            task.execute();
        } else {
            if(riwayatRowIdText.equals("") || riwayatRowIdText == null){
                database.delete("tabel_riwayat", "tracecode=?", new String[]{traceCode});

            } else if(riwayatTagihanRowIdText.equals("") || riwayatTagihanRowIdText == null){
                database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{traceCode});

            }else{
                database.delete("tabel_riwayat", "tracecode=?", new String[]{traceCode});
                database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{traceCode});
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Final step for most outcomes. It derives a display time, maps statusCode to a status text
     * and label, and rewrites both history rows by the rowids from insertPendingTransaction. Then
     * it chooses among the print screen, the result dialog, a balance refresh and finishing,
     * according to printFlag, statusCode and saveStage.
     */
    private void saveTransaction(String type) {
        Log.d(logTag, "PLS_TRACE saveTransaksi - UPDATE");
        Date transTime = null;
        // Server time is used only when it is present and differs from the local formatted string.
        // The timeout path copies the local string into transactionTime precisely so that this
        // test fails and the local time is kept.
        if (transactionTime != null && !transactionTime.equals("") && !transactionTime.equals(transactionTimeFormatted)) {
            DateFormat format = new SimpleDateFormat("yyMMddHHmmSS");
            try {
                String trans_datetime;
                // Falls back to responseTime when transactionTime is empty. A value that does not
                // match the pattern throws, is logged, and leaves transTime null.
                if (transactionTime != null && !transactionTime.isEmpty())
                    trans_datetime = transactionTime;
                else
                    trans_datetime = responseTime;
                transTime = format.parse(trans_datetime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
            // Parsed server time is reformatted to the same dd.MM.yy HH:mm shape as the local
            // time; if parsing failed, the local time is used instead.
            transactionTimeText = transTime != null ? formatter.format(transTime) : transactionTimeFormatted;
            Log.d(logTag, "PLS_TRACE saveTransaksi - " + transactionTimeText);
        } else {
            transactionTimeText = transactionTimeFormatted;
            Log.d(logTag, "PLS_TRACE saveTransaksi - " + transactionTimeText);
        }

        // Example: "000" gives SUKSES for both text and label; "001", "002" and "003" give PENDING
        // and terkirim; anything else, such as "203" or "890", gives GAGAL.
        if (statusCode.equals("000")) {
            statusText = "SUKSES";
            statusLabel = "SUKSES";
        } else if (statusCode.equals("001")) {
            statusText = "PENDING";
            statusLabel = "terkirim";
        } else if (statusCode.equals("002")) {
            statusText = "PENDING";
            statusLabel = "terkirim";
        } else if (statusCode.equals("003")) {
            statusText = "PENDING";
            statusLabel = "terkirim";
        } else {
            statusText = "GAGAL";
            statusLabel = "GAGAL";
        }

        if (!riwayatRowIdText.equals("") || riwayatRowIdText != null && !riwayatTagihanRowIdText.equals("") || riwayatTagihanRowIdText != null) {

            Log.d(logTag, "PLS_TRACE saveTransaksi - id1 : " + riwayatRowIdText + "&&accnumber : " + accNumber + "&&nominal : " + nominal + "&&transactiontime : " + transactionTimeText + "&&transactionstatus : " + statusCode + "&&status : " + statusText + "&&info : " + info + "&&detail_transaksi : " + "pulsa" + "&&datetime : " + dateTime + "&&tracecode : " + traceCode);
            // tabel_riwayat receives the list-level fields. The where clause targets the exact row
            // inserted earlier, so the trace code is not needed to find it.
            ContentValues contentValues = new ContentValues();


            contentValues.put("accnumber", accNumber1);
            contentValues.put("nominal", "Rp. " + totalPayment);
            contentValues.put("transactiontime", transactionTimeText);
            contentValues.put("transactionstatus", statusCode);
            contentValues.put("status", statusText);
            contentValues.put("display_product", providerName);
            contentValues.put("info", billingPeriod);

            contentValues.put("detail_transaksi", "tagihan");
            contentValues.put("datetime", dateTime);
            database.update("tabel_riwayat", contentValues, "rowid=" + riwayatRowId, null);

            //tabel riwayat tagihan
            ContentValues contentValuesTagihan = new ContentValues();
            contentValuesTagihan.put("inquirycode", inquiryCodeResponse);
            contentValuesTagihan.put("responsecode", statusCode);
            contentValuesTagihan.put("referencecode", referenceCode);
            contentValuesTagihan.put("responsestatus", responseStatus);
            contentValuesTagihan.put("responsetime", transactionTimeText);
            contentValuesTagihan.put("accnumber1", accNumber1);
            contentValuesTagihan.put("accnumber2", accNumber2);
            contentValuesTagihan.put("accnumber3",accNumber3);
            contentValuesTagihan.put("contactnumber", contactNumberResponse);
            contentValuesTagihan.put("nominal", inquiryNominal);
            contentValuesTagihan.put("adminfee", inquiryAdminFee);
            contentValuesTagihan.put("billingperiod",billingPeriod);
            contentValuesTagihan.put("ref1", responseRef1);
            contentValuesTagihan.put("ref2", responseRef2);
            contentValuesTagihan.put("ref3", responseRef3);
            contentValuesTagihan.put("info",powerTariff);
            contentValuesTagihan.put("additionaldata", additionalData);

            //TAGIHAN
            contentValuesTagihan.put("tanggal_transaksi", transactionTimeText);
            contentValuesTagihan.put("total_bayar",totalPayment);
            contentValuesTagihan.put("accname", accName);

            contentValuesTagihan.put("status", statusText);
            contentValuesTagihan.put("display_product", providerName);
            contentValuesTagihan.put("datetime", dateTime);
            database.update("tabel_riwayat_tagihan", contentValuesTagihan, "rowid=" + riwayatTagihanRowId, null);
        }
        Log.d(logTag, "PLS_TRACE saveTransaksi - statuscode : " + statusCode);


        // printFlag must be non-null here. Only "1" leads to the receipt flow; any other value
        // takes the branch that finishes or shows dialogs directly.
        if (printFlag.equals("1")) {
            if (statusCode.equals("000")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 000");
            }  else if (statusCode.equals("001")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 001");
            } else if (statusCode.equals("002")) {
                // True for any stage other than "02": a confirmed pending payment prints, while a
                // timeout save refreshes the balance and shows the pending result instead.
                if (saveStage.equals("01") || !saveStage.equals("02")) {
                    openPrintActivity();
                    Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                } else {
                    refreshBalance();
                    showResultDialog("Transaksi Anda", statusLabel, "");
                }

            } else if (statusCode.equals("003")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 003");
            } else {
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN GAGAL Transaksi");
                dialogStage = "02";

                refreshBalance();

                AlertDialog.Builder builder = new AlertDialog.Builder(prosesBayarTMF.this);
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
        } else {
            // Without printing, 000, 001 and 003 apply the reply balance and finish, then fall
            // through to the result screen at the end of the method.
            if (statusCode.equals("000")) {
                updateBalanceAndFinish();
            }  else if (statusCode.equals("001")) {
                updateBalanceAndFinish();
            } else if (statusCode.equals("002")) {
                // A confirmed pending result applies the reply balance, finishes, shows the result
                // screen and returns, so the shared result call at the end does not run a second
                // time.
                if (saveStage.equals("01") || !saveStage.equals("02")) {
                    updateBalanceAndFinish();
                    showResultDialog("Transaksi Anda", statusLabel, "");
                    Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                    return;
                } else {
                    // Skips the result screen here when the last parsed code was 890; the balance
                    // is still refreshed from the server.
                    if(!"890".equals(transactionStatusCode)){
                        showResultDialog("Transaksi Anda", statusLabel, "");
                    }
                    refreshBalance();
                }
            }  else if (statusCode.equals("003")) {
                updateBalanceAndFinish();
            } else {
                // Failure without printing: shows the info dialog, refreshes the balance and
                // returns early, so no result screen is started.
                dialogStage = "02";
                AlertDialog.Builder builder = new AlertDialog.Builder(prosesBayarTMF.this);
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                refreshBalance();
                return;
            }
            // Reached for 000, 001 and 003, and for 002 at stage "02". For the first three,
            // updateBalanceAndFinish has already called finish, and the result screen is started
            // from this context afterwards.
            showResultDialog("Transaksi Anda", statusLabel, "");
        }
    }

    /**
     * Launches DialogMessageImage for a bill product. Only the title, message and detail vary;
     * every other extra is a fixed string.
     */
    private void showResultDialog(String title, String message, String detail) {
        Intent transactionResult = new Intent(this, DialogMessageImage.class);
        transactionResult.putExtra("title", title);
        transactionResult.putExtra("message", message);
        transactionResult.putExtra("detail", detail);
        transactionResult.putExtra("image", "null");
        transactionResult.putExtra("qrcode", "no");
        transactionResult.putExtra("qrcode_data", "-");
        transactionResult.putExtra("kode_provider", "tagihan");
        transactionResult.putExtra("jenisproduct", "tagihan");
        startActivity(transactionResult);
    }

    /**
     * Starts the receipt screen with request code 100, then settles the balance at once. Success
     * and pending codes finish this activity using the reply balance, while any other code
     * refreshes the balance from the server instead.
     */
    private void openPrintActivity() {
        Intent d = new Intent(prosesBayarTMF.this, printPembayaranTMF.class);
        d.putExtra("nama_toko", storeName);
        d.putExtra("alamat_toko", storeAddress);

        d.putExtra("status_transaksi", statusText);
        d.putExtra("inquiry_transactionstatus", statusCode);
        d.putExtra("inquiry_transactiontime", transactionTime);
        d.putExtra("inquiry_expired", inquiryExpired);
        d.putExtra("listrik_pasca_nominal", inquiryNominal);
        d.putExtra("listrik_pasca_adminfee", inquiryAdminFee);
        d.putExtra("new_total_bayar", totalPayment);
        d.putExtra("listrik_pasca_accname", accName);
        d.putExtra("listrik_pasca_billingperiod", billingPeriod);
        d.putExtra("listrik_pasca_accnumber1", accNumber1);
        d.putExtra("provider_name",providerName);
        d.putExtra("tarif_daya", powerTariff);
        startActivityForResult(d, 100);
        if (statusCode.equals("000") || statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
            updateBalanceAndFinish();
        } else {
            refreshBalance();
        }
    }

    /**
     * Asks MerchantHelper for the server balance and, when the status is "OK", stores it in
     * tabel_setting and pushes the formatted text to TagihanTMF.updateSaldo. Any other status is
     * only logged, and exceptions are logged without reaching the caller.
     */
    private void refreshBalance() {
        MerchantHelper hp = new MerchantHelper(this);

        hp.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String balance) {
                // You can now access the updated balance here
                try {
                    Log.d("REFSALDO", "Status " + status);
                    if (status.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + balance);
                        // Example: a balance of "150000" parses to 150000.0 and formats with US
                        // grouping as "150,000", so the screen shows "Rp. 150,000" while the raw
                        // string is stored.
                        double jumlah = Double.parseDouble(balance);
                        DecimalFormat formatRp = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        final String rupiah = formatRp.format(jumlah);
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
                        TagihanTMF.updateSaldo("Rp. " + rupiah);
                    } else {
                        Log.d("REFSALDO", "NULL FRS " + balance);

                    }
                } catch (Exception er) {
                    Log.e("REFSALDO", er.getMessage(), er);

                }
            }
        });
    }

    /**
     * Applies the balance from the last parsed reply, if any, then always finishes the activity.
     * The balance must be numeric text; the same value goes to the screen, tabel_setting and the
     * MerchantInfo preferences.
     */
    public void updateBalanceAndFinish() {
        if (balance != null && !balance.equals("")) {
            double jumlah = Double.parseDouble(balance);
            DecimalFormat formatRp = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            final String rupiah = formatRp.format(jumlah);
            Log.d(logTag, "New deposito " + balance);
            TagihanTMF.updateSaldo("Rp. " + rupiah);
            // update to sqlite
            database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
            // commit writes synchronously, so the stored balance is in place before finish is
            // called.
            SharedPreferences sharedPreferences = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("balance", balance);
            editor.commit();

        }

        // Runs even when the reply carried no balance; the shown and stored balances are then left
        // unchanged.
        finish();
    }

    /**
     * Field initializers run while the activity object is constructed, before onCreate. Both
     * endpoint URLs are built once through MerchantHelper.replaceBaseUrl and stay fixed for the
     * activity's life.
     */
    final String cekUrl =MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);

    final String prabayarUrl =MerchantHelper.replaceBaseUrl(this,MerchantHelper.electricityPayUrl);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the analytics instance for this context; the result is not kept.
        FirebaseAnalytics.getInstance(this);
        // ===== DB init =====
        dbHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        syncHelper.open();
        // getReadableDatabase normally returns a writable handle, and this handle is used for
        // every insert and update in the activity.
        database = dbHelper.getReadableDatabase();

        appHelper = new MerchantHelper(prosesBayarTMF.this);

        dateTime = appHelper.currentDateTime();

        // ===== intents =====
        printFlag = getIntent().getStringExtra("print");

        // getStringExtra returns null for any missing extra, and a null value is later sent or
        // stored as is.
        intentTraceCode = getIntent().getStringExtra("tracecode"); //trace from prev inq
        intentTransactionTime = getIntent().getStringExtra("transactiontime");
        intentInquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        intentNominal = getIntent().getStringExtra("nominal");
        intentAdminFee = getIntent().getStringExtra("adminfee");
        intentAdminFeeOri = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname"); // multifin

        intentBillingPeriod = getIntent().getStringExtra("billingperiod");
        ref1 = getIntent().getStringExtra("ref1");
        ref2 = getIntent().getStringExtra("ref2");
        ref3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumber = getIntent().getStringExtra("contactnumber");
        billingPeriod = getIntent().getStringExtra("inquiry_tanggal_tagihan"); //multifin
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        userPin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        totalPayment = getIntent().getStringExtra("inquiry_total_bayar");

        printFlag = getIntent().getStringExtra("print");

        providerName = getIntent().getStringExtra("provider_name");

        // The extra's value, or null if absent, replaces the default "saldo". The catch restores
        // "saldo" only if reading the extra throws.
        try{
            paymentMethod = getIntent().getStringExtra("metode_transaksi");
        } catch (Exception er){
            paymentMethod = "saldo";
        }

        // The location extras are copied as received; the catch supplies "0", "0" and "2" only if
        // reading them throws.
        try{
            gpsLatitude = getIntent().getStringExtra("lat");
            gpsLongitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");

        } catch (Exception er){
            gpsLatitude = "0";
            gpsLongitude = "0";
            mockLocation = "2";
        }

        // A recreated activity closes instead of running again. Each run generates a new traceCode
        // and posts a new payment, so restarting here would send a second charge.
        if (savedInstanceState == null) {
            checkInternetThenSave();
        } else {
            finish();
        }
    }


    /**
     * Returns the data of the element's first child when that child is character data, otherwise
     * "". Example: <balance>15000</balance> gives "15000", while <balance/> gives "". Only the
     * first child is read, so text split by a nested element or a comment is cut off at that
     * point.
     */
    public static String getElementText(Element element) {
        Node child = element.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData characterData = (CharacterData) child;
            return characterData.getData();
        }
        return "";
    }

    /**
     * Closes the sync helper opened in onCreate before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        syncHelper.close();
        super.onDestroy();
    }

    /**
     * Wraps a context to ask the system connectivity service whether a network is usable.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        /**
         * True only when an active network exists and reports itself connected; no active network
         * gives false.
         */
        public boolean isConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }
}
