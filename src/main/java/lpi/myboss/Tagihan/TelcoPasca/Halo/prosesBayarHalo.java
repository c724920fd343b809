/*
 * Runs one postpaid bill payment from start to finish and records it in the local transaction
 * history. onCreate reads the inquiry details from the launching Intent and checks connectivity.
 * insertTransactionRecords then writes a pending row to tabel_riwayat and one to
 * tabel_riwayat_tagihan under a new trace code, and only after both inserts succeed does
 * PaymentTask post the XML payment request. The reply's transaction status picks the next step: an
 * error message, an update or re-login dialog, an insufficient-balance exit, or a status query 15
 * seconds later through StatusRecheckTask. updateTransaction rewrites both history rows from the
 * latest status, then opens the receipt screen, finishes with the new balance, or shows a dialog.
 * The tasks and the activity share all state through instance fields: background steps write the
 * resp* fields, and the main-thread callbacks read them afterwards.
 */
package lpi.myboss.Tagihan.TelcoPasca.Halo;

import android.annotation.SuppressLint;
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

import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * Holds the shared fields that the three AsyncTask subclasses read and write. Each task's
 * doInBackground fills fields that its onPostExecute and the activity methods then read, so the
 * tasks must not be reordered without checking which fields each one expects to be set already.
 */
public class prosesBayarHalo extends Activity {
    /**
     * Both endpoints are resolved once, when the activity object is constructed. The payment
     * request goes to paymentUrl, and both status queries go to checkUrl.
     */
    final String paymentUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
    final String checkUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    /**
     * Holds the transaction status that drives every branch in updateTransaction and
     * openPrintActivity. The XML parsers write it from the transactionstatus tag, and the error
     * and timeout paths set it directly to "890", "900" or "002". scheduleStatusCheck fills it
     * from the reply when it is still null or empty.
     */
    String statusCode;
    /**
     * Filled from the launching Intent in onCreate. The nominal, admin fee, original admin fee,
     * ref and inquiry code values here are sent unchanged in the payment request.
     */
    String intentTraceCode,intentTransactionTime,intentInquiryCode,inquiryExpired,intentNominal,intentAdminFee,intentAdminFeeOri,accName,intentBillingPeriod,intentRef1,intentRef2,intentRef3;
    MerchantHelper appHelper;
    /**
     * Holds the body of the payment reply. It is reset to "" each time PaymentTask starts, so an
     * empty value later means no reply was read, and onPostExecute treats that as a timeout.
     */
    String rawResponse;
    /**
     * Holds the status-query reply, shared by StatusCheckTask and StatusRecheckTask. Each of them
     * resets it to "" before its request, so it only ever holds the reply of the most recent
     * query.
     */
    String statusResponse;
    /**
     * Filled from the transaction-status element of the latest XML reply. A tag that is missing
     * from a later reply leaves the earlier value in place, so a recheck reply is layered over the
     * payment reply rather than replacing it.
     */
    String respInquiryCode,respResponseCode,respReferenceCode,respResponseStatus,respResponseTime,respAccNumber1,respAccNumber2,respAccNumber3,respContactNumber,respBalance,respNominal,respAdminFee,respBillingPeriod,respRef1,respRef2,respRef3,respInfo,respAdditionalData,respInfoLpi;
    String respNoResi,respNamaOperator,respNamaBiller,respReferenceBpjs;
    String respTraceCode,respTransactionStatus,respTransactionTime;
    /**
     * Sent as versionkey in the payment request. A reply with status 890 makes onPostExecute ask
     * the user to update the app.
     */
    String versionName = "3.0.250219.0";
    String accNumber1,accNumber2,accNumber3,contactNumber,inquiryDate,storeName,storeAddress,pin,nominalInquiry,inquiryAdminFee,totalPayment;
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    String snId,dateTime,currentTime,formattedTime,providerName,traceCode,transactionResult,statusLabel,latitude,longitude,tarifDaya;
    /**
     * Starts as "01" and becomes "02" on the 890, 900 and timeout paths. In updateTransaction, a
     * 002 status with retryState "02" neither prints nor finishes, so the screen stays open for
     * the dialog that follows.
     */
    String retryState = "01";
    String checkState = "01";
    String dialogState = "01";
    String productCode,mockLocation,printFlagIntent;
    /**
     * Sent as the applicable element of the payment request. onCreate overwrites this default with
     * the metode_transaksi extra.
     */
    String paymentMethod = "saldo";
    String initialStatusCode,initialStatus;
    String accNumber,nominal,price,transactionTraceCode,lastCode;
    /**
     * Hold the rowids returned by the two inserts in insertTransactionRecords. updateTransaction
     * rewrites exactly these rows. An insert that fails returns -1, and that value stops the
     * payment before it is sent.
     */
    long riwayatRowId,tagihanRowId;
    private DataSyncHelper syncHelper;
    int timeoutMillis = 60000;
    String tagihanRowIdString,riwayatRowIdString;
    Dialog progressDialog;

    /**
     * Sends the payment request and sorts the reply into a next step. It shows the loading dialog,
     * posts the XML, parses the reply into the resp* fields, and then, on the main thread, picks
     * the error, update, device, timeout or recheck path. doInBackground always returns null, so
     * onPostExecute works only from fields.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog cannot be cancelled by back press or by touching outside it. It
            // is kept in the shared progressDialog field so that scheduleStatusCheck and
            // StatusRecheckTask can dismiss it later; this task never dismisses it on the recheck
            // path.
            LayoutInflater inflater = LayoutInflater.from(prosesBayarHalo.this);
            View layout = inflater.inflate(R.layout.pls_loading, null);
            progressDialog = new Dialog(prosesBayarHalo.this,R.style.ThemeCustomDialog2);
            progressDialog.setContentView(layout);
            ImageView imss = (ImageView) layout.findViewById(R.id.siapboss);
            imss.setImageResource(R.drawable.siapboss_lp);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @SuppressLint({"HardwareIds"})
        @Override
        protected String doInBackground(String... f_url) {
            // Resetting here lets onPostExecute tell "no reply read" (still "") apart from a real
            // reply.
            rawResponse = "";
            String idMerchant = MerchantHelper.getMerchantData(prosesBayarHalo.this, "idm");
            String name = MerchantHelper.getMerchantData(prosesBayarHalo.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarHalo.this, "tn");
            try {
                String myURL = paymentUrl;
                // Builds the request body by string concatenation in a fixed element order.
                // tracekey carries the traceCode made in insertTransactionRecords, so that method
                // must run first. A null field is written as the text null, because string
                // concatenation turns null references into "null".
                String param = "<transaction><transactioncode>pasti-pembayaran</transactioncode><custno>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "idm") + "</custno><custnohp>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "nh") + "</custnohp><custimei>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarHalo.this, "-") + "</guid><custpin>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "pn") + "</custpin><versionkey>" + prosesBayarHalo.this.versionName + "</versionkey><imei>" + appHelper.getImei() + "</imei><tracekey>" + traceCode + "</tracekey><userid>" + idMerchant + "</userid><userpin>" + name + "</userpin>"
                        + "<signature>SIGNATURE_PLACEHOLDER</signature>"
                        + "<referencecode>921837236491823718237918237</referencecode>"
                        + "<productcode>" + productCode + "</productcode>"
                        + "<applicable>" + paymentMethod + "</applicable>"
                        + "<accnumber1>" + accNumber1 + "</accnumber1>"
                        + "<accnumber2>" + accNumber2 + "</accnumber2>"
                        + "<accnumber3>" + accNumber3 + "</accnumber3>"
                        + "<contactnumber>" + contactNumber + "</contactnumber>"
                        + "<nominal>" + intentNominal + "</nominal>"
                        + "<adminfee>" + intentAdminFee + "</adminfee>"
                        + "<adminfeejatis>" + intentAdminFeeOri + "</adminfeejatis>"
                        + "<ref1>" + intentRef1 + "</ref1>"
                        + "<ref2>" + intentRef2 + "</ref2>"
                        + "<ref3>" + intentRef3 + "</ref3>"
                        + "<inquirycode>" + intentInquiryCode + "</inquirycode>"
                        + "<gpslat>" + latitude + "</gpslat>"
                        + "<gpslong>" + longitude + "</gpslong>"
                        + "<mocklocation>" + mockLocation + "</mocklocation>"
                        + "</transaction>";
                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(myURL);
                    // The read timeout works out to 180 × 1000 = 180000 ms, and the connect
                    // timeout is 10000 ms. The same values are used in the status tasks below.
                    int server_timeout = Integer.parseInt("180");
                    // The branch is picked by a substring test on the URL. Both branches set the
                    // same method, headers and timeouts; they differ only in the connection type
                    // they cast to.
                    if (myURL.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(server_timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        // The Content-Length value is the character count of the XML string.
                        connection.setRequestProperty("Content-Length",
                                String.valueOf(param.length()));
                        // Every request carries the merchant's "tn" value in this header, the same
                        // way in both branches and in both status tasks.
                        connection
                                .setRequestProperty(
                                        "x-toko-pintar-key",
                                        MerchantHelper
                                                .getMerchantData(
                                                        prosesBayarHalo.this,
                                                        "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                connection.getOutputStream());
                        PrintWriter pout = new PrintWriter(
                                bufferedOutputStream);
                        // Closing the writer finishes the request body. This has to happen before
                        // getInputStream is read, or the reply would not arrive.
                        pout.write(param);
                        pout.flush();
                        pout.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()));
                        String line;
                        // Lines are appended with no separator, so line breaks in the reply are
                        // dropped. The XML parse below does not need them.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        // rawResponse is set only after the whole body has been read. A failure
                        // partway through leaves it as "".
                        rawResponse = response.toString();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(server_timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length",
                                String.valueOf(param.length()));
                        connection
                                .setRequestProperty(
                                        "x-toko-pintar-key",
                                        MerchantHelper
                                                .getMerchantData(
                                                        prosesBayarHalo.this,
                                                        "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                connection.getOutputStream());
                        PrintWriter pout = new PrintWriter(
                                bufferedOutputStream);
                        pout.write(param);
                        pout.flush();
                        pout.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        rawResponse = response.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released on success and on failure alike.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                // An error reply comes back as JSON with status ERR rather than as XML. Returning
                // here skips the XML parse, so the resp* fields keep whatever they held before
                // (null on a first run). onPostExecute repeats the same substring test to show the
                // message.
                if (rawResponse.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + rawResponse);
                    return null;  // Langsung selesai jika status "ERR"
                }

            } catch (Exception e) {
                return null; // Kembalikan null jika ada kesalahan
            }

            try {
                // The reply string is parsed as XML through a StringReader. A body that is empty
                // or not XML throws, and the catch at the end of this method handles it.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(rawResponse));
                Document doc = builder.parse(is);
                // Every transaction-status element is visited in turn. If there are several, the
                // last one that contains a given tag decides that field's value.
                NodeList nodes = doc.getElementsByTagName("transaction-status");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element element = (Element) nodes.item(i);

                    // getElementsByTagName searches all descendants, not only direct children.
                    // item(0) is therefore the first match in document order, even if it is nested
                    // deeper.
                    NodeList ptracecode = element.getElementsByTagName("tracecode");
                    if (ptracecode.getLength() > 0) {
                        Element traceelement = (Element) ptracecode.item(0);
                        respTraceCode = getElementText(traceelement);
                    }

                    NodeList ptransaction = element.getElementsByTagName("transactionstatus");
                    if (ptransaction.getLength() > 0) {
                        Element transactionelement = (Element) ptransaction.item(0);
                        respTransactionStatus = getElementText(transactionelement);
                        // statusCode mirrors the reply's status here. onPostExecute and
                        // scheduleStatusCheck rely on the two fields agreeing.
                        statusCode = respTransactionStatus;
                    }

                    NodeList ptransactiontime = element.getElementsByTagName("transactiontime");
                    if (ptransactiontime.getLength() > 0) {
                        Element transactiontimeelement = (Element) ptransactiontime.item(0);
                        respTransactionTime = getElementText(transactiontimeelement);
                    }

                    NodeList pinquirycode = element.getElementsByTagName("inquirycode");
                    if (pinquirycode.getLength() > 0) {
                        Element inquirycodeelement = (Element) pinquirycode.item(0);
                        respInquiryCode = getElementText(inquirycodeelement);
                    }

                    NodeList presponsecode = element.getElementsByTagName("responsecode");
                    if (presponsecode.getLength() > 0) {
                        Element responsecodeelement = (Element) presponsecode.item(0);
                        respResponseCode = getElementText(responsecodeelement);
                    }

                    NodeList preferencecode = element.getElementsByTagName("referencecode");
                    if (preferencecode.getLength() > 0) {
                        Element referencecodeelement = (Element) preferencecode.item(0);
                        respReferenceCode = getElementText(referencecodeelement);
                    }

                    NodeList presponsestatus = element.getElementsByTagName("responsestatus");
                    if (presponsestatus.getLength() > 0) {
                        Element responsestatuselement = (Element) presponsestatus.item(0);
                        respResponseStatus = getElementText(responsestatuselement);
                    }

                    NodeList presponsetime = element.getElementsByTagName("responsetime");
                    if (presponsetime.getLength() > 0) {
                        Element responsetimeelement = (Element) presponsetime.item(0);
                        respResponseTime = getElementText(responsetimeelement);
                    }

                    NodeList paccnumber1 = element.getElementsByTagName("accnumber1");
                    if (paccnumber1.getLength() > 0) {
                        Element accnumber1element = (Element) paccnumber1.item(0);
                        respAccNumber1 = getElementText(accnumber1element);
                    }

                    NodeList paccnumber2 = element.getElementsByTagName("accnumber2");
                    if (paccnumber2.getLength() > 0) {
                        Element accnumber2element = (Element) paccnumber2.item(0);
                        respAccNumber2 = getElementText(accnumber2element);
                    }

                    NodeList paccnumber3 = element.getElementsByTagName("accnumber3");
                    if (paccnumber3.getLength() > 0) {
                        Element accnumber3element = (Element) paccnumber3.item(0);
                        respAccNumber3 = getElementText(accnumber3element);
                    }

                    NodeList pcontactnumber = element.getElementsByTagName("contactnumber");
                    if (pcontactnumber.getLength() > 0) {
                        Element contactnumberelement = (Element) pcontactnumber.item(0);
                        respContactNumber = getElementText(contactnumberelement);
                    }

                    NodeList pbalance = element.getElementsByTagName("balance");
                    if (pbalance.getLength() > 0) {
                        Element balanceelement = (Element) pbalance.item(0);
                        respBalance = getElementText(balanceelement);
                    }

                    NodeList pnominal = element.getElementsByTagName("nominal");
                    if (pnominal.getLength() > 0) {
                        Element nominalelement = (Element) pnominal.item(0);
                        respNominal = getElementText(nominalelement);
                    }

                    NodeList padminfee = element.getElementsByTagName("adminfee");
                    if (padminfee.getLength() > 0) {
                        Element adminfeeelement = (Element) padminfee.item(0);
                        respAdminFee = getElementText(adminfeeelement);
                    }

                    NodeList pbillingperiod = element.getElementsByTagName("billingperiod");
                    if (pbillingperiod.getLength() > 0) {
                        Element billingperiodelement = (Element) pbillingperiod.item(0);
                        respBillingPeriod = getElementText(billingperiodelement);
                    }

                    NodeList pref1 = element.getElementsByTagName("ref1");
                    if (pref1.getLength() > 0) {
                        Element ref1element = (Element) pref1.item(0);
                        respRef1 = getElementText(ref1element);
                    }

                    NodeList pref2 = element.getElementsByTagName("ref2");
                    if (pref2.getLength() > 0) {
                        Element ref2element = (Element) pref2.item(0);
                        respRef2 = getElementText(ref2element);
                    }

                    NodeList pref3 = element.getElementsByTagName("ref3");
                    if (pref3.getLength() > 0) {
                        Element ref3element = (Element) pref3.item(0);
                        respRef3 = getElementText(ref3element);
                    }

                    NodeList pinfo = element.getElementsByTagName("Info");
                    if (pinfo.getLength() > 0) {
                        Element infoelement = (Element) pinfo.item(0);
                        respInfo = getElementText(infoelement);
                    }

                    // respAdditionalData is always set to "-" here. respReferenceBpjs is read once
                    // for each additionaldata element found. If an additionaldata element exists
                    // but no referenceBPJS does, item(0) returns null, getElementText throws a
                    // NullPointerException, and the value falls back to "-". With no
                    // additionaldata at all, respReferenceBpjs keeps its earlier value.
                    try {
                        respAdditionalData = "-";
                        NodeList padditionaldata = element.getElementsByTagName("additionaldata");
                        for (int loop = 0; loop < padditionaldata.getLength(); loop++) {
                            NodeList terms = element.getElementsByTagName("referenceBPJS");
                            Element line = (Element) terms.item(0);
                            respReferenceBpjs = getElementText(line);
                        }
                    } catch (Exception e) {
                        respReferenceBpjs = "-";
                    }

                    // NodeList.item returns null when noresi is absent. getElementText then throws
                    // on the null element, and the catch stores "-".
                    try {
                        Element line = (Element) element.getElementsByTagName("noresi").item(0);
                        respNoResi = getElementText(line);
                        Log.d("TELCO", "listrik_pasca_noresi " + respNoResi);
                    } catch (Exception e) {
                        respNoResi = "-";
                    }

                    // The same null-to-exception fallback applies here and to namabiller below,
                    // but the stored default is "jatis" instead of "-".
                    try {
                        Element line = (Element) element.getElementsByTagName("namaoperator").item(0);
                        respNamaOperator = getElementText(line);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + respNamaOperator);
                    } catch (Exception e) {
                        respNamaOperator = "jatis";
                    }

                    try {
                        Element line = (Element) element.getElementsByTagName("namabiller").item(0);
                        respNamaBiller = getElementText(line);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + respNamaBiller);
                    } catch (Exception e) {
                        respNamaBiller = "jatis";
                    }

                    // This field is read only when the tag is present. Otherwise it keeps its
                    // previous value.
                    NodeList pinfolpi = element.getElementsByTagName("infolpi");
                    if (pinfolpi.getLength() > 0) {
                        Element infolpielement = (Element) pinfolpi.item(0);
                        respInfoLpi = getElementText(infolpielement);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d("PLS_TRACE","Done onPostExecute Prabayar");
            // This test runs first, so an error reply never reaches the status checks below. A "["
            // in the body selects the array-style display; both calls receive "finish".
            if(rawResponse.contains("{\"status\":\"ERR\"")){
                progressDialog.dismiss();
                if (rawResponse.contains("[")) {
                    appHelper.showJsonErrorArray("finish", rawResponse);
                } else {
                    appHelper.showJsonMessage("finish", rawResponse);
                }
            }else {
                // A non-empty reply means the server answered. Only the status that was parsed
                // from it decides what happens next.
                if (!rawResponse.equals("") && rawResponse != null) {
                    Log.d("PLS_TRACE", "response_pulsa != null");
                    // Status 890 is recorded as failed through updateTransaction and is followed
                    // by an update prompt. Both choices finish the activity, and updateTransaction
                    // may have already shown its own "Silahkan Cek Mutasi Anda" dialog before this
                    // one.
                    if ("890".equals(respTransactionStatus)) {
                        Toast.makeText(prosesBayarHalo.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        statusCode = "890";
                        retryState = "02";
                        updateTransaction("GAGAL");
                        AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(prosesBayarHalo.this).create();
                        alertDialog.setTitle("Update Aplikasi!");
                        alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @SuppressLint("WrongConstant")
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The store listing is opened through the market: scheme first. If
                                // no app handles that scheme, ActivityNotFoundException triggers
                                // the web URL instead.
                                String x = getPackageName();
                                Log.d("PCN", x);
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + x)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + x)));
                                }
                                finish();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            @SuppressLint("WrongConstant")
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarHalo.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                        alertDialog.show();
                    } else if ("900".equals(respTransactionStatus)) {
                        progressDialog.dismiss();
                        statusCode = "900";
                        retryState = "02";
                        updateTransaction("GAGAL");
                        AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarHalo.this).create();
                        alertDialog.setTitle("Device Berbeda!");
                        alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                            @SuppressLint("WrongConstant")
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(prosesBayarHalo.this, LoginActivity.class);
                                prosesBayarHalo.this.startActivity(intent);
                                finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        // Every other status, including success, goes through scheduleStatusCheck.
                        // That method either closes the screen on 203 or keeps the loading dialog
                        // showing while it waits to recheck.
                        scheduleStatusCheck();
                        Log.d("TLP_BILL_HSL", respBalance + " -" + respTraceCode + " -" + respTransactionStatus + " -" + respTransactionTime + " -" + respInquiryCode + " -" + respResponseCode + "-" + respReferenceCode + "-" + respResponseStatus + "-" + respResponseTime + "-" + respAccNumber1 + "-" + respAccNumber2 + "-" + respAccNumber3 + "-" + respContactNumber + "-" + respNominal + "-" + respAdminFee + "-" + respBillingPeriod + "-" + respRef1 + "-" + respRef2 + "-" + respRef3 + "-" + respInfo + "-" + respAdditionalData + "-");
                    }
                } else {
                    // An empty reply (I/O failure or no body) is treated as a timeout whose
                    // outcome is unknown.
                    Log.d("PLS_TRACE", "response_pulsa == null");
                    Toast.makeText(prosesBayarHalo.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                    // The time falls back to the local insert time. With statusCode "002" and
                    // retryState "02", updateTransaction stores PENDING and then returns without
                    // printing or finishing, which keeps the activity alive for the dialog below.
                    respTransactionTime = currentTime;
                    statusCode = "002";
                    retryState = "02";
                    updateTransaction("SUKSES");
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarHalo.this).create();
                    alertDialog.setTitle("Request Timeout");
                    alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // "Ya" runs StatusCheckTask, which queries the server using the
                            // locally generated traceCode.
                            new StatusCheckTask().execute();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarHalo.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Returns the text of the element's first child node, or "" when that child is missing or is
     * not text. For example, <nominal>50000</nominal> gives "50000", <nominal/> gives "", and an
     * element whose first child is another element also gives "". A null argument throws a
     * NullPointerException, and the callers above rely on that to choose their defaults.
     */
    public static String getElementText(Element pulsaitem) {
        Node node = pulsaitem.getFirstChild();
        if (node instanceof CharacterData) {
            CharacterData character = (CharacterData) node;
            return character.getData();
        }
        return "";
    }

    /**
     * Queries the status of the transaction the user chose to check after a timeout. It shows its
     * own loading dialog, posts a pasti-cek-status request keyed by traceCode, parses the reply
     * the same way PaymentTask does, and then either records the result or closes the screen.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {
            statusResponse = "";
            String idMerchant = MerchantHelper.getMerchantData(prosesBayarHalo.this, "idm");
            String name = MerchantHelper.getMerchantData(prosesBayarHalo.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarHalo.this, "tn");
            try {
                Log.d("PLS_TRACE", "cekTransaksi TRY");
                String myURL = checkUrl;
                // The local traceCode is sent, because on the timeout path the payment reply may
                // not have returned a trace code. producttype is fixed to Tagihan.
                String param = "<transaction><transactioncode>pasti-cek-status</transactioncode><custno>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "idm") + "</custno><custnohp>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "nh") + "</custnohp><custimei>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarHalo.this, "-") + "</guid><custpin>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "pn") + "</custpin><tracecode>" + traceCode + "</tracecode><userid>" + idMerchant + "</userid><userpin>" + name + "</userpin>"
                        + "<signature>SIGNATURE_PLACEHOLDER</signature>"
                        + "<referencecode>921837236491823718237918237</referencecode>"
                        + "<producttype>Tagihan</producttype>"
                        + "</transaction>";
                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(myURL);
                    int server_timeout = Integer.parseInt("180");
                    if (myURL.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(server_timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length",
                                String.valueOf(param.length()));
                        connection
                                .setRequestProperty(
                                        "x-toko-pintar-key",
                                        MerchantHelper
                                                .getMerchantData(
                                                        prosesBayarHalo.this,
                                                        "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                connection.getOutputStream());
                        PrintWriter pout = new PrintWriter(
                                bufferedOutputStream);
                        pout.write(param);
                        pout.flush();
                        pout.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        statusResponse = response.toString();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(server_timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length",
                                String.valueOf(param.length()));
                        connection
                                .setRequestProperty(
                                        "x-toko-pintar-key",
                                        MerchantHelper
                                                .getMerchantData(
                                                        prosesBayarHalo.this,
                                                        "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                connection.getOutputStream());
                        PrintWriter pout = new PrintWriter(
                                bufferedOutputStream);
                        pout.write(param);
                        pout.flush();
                        pout.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        statusResponse = response.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parsing sits inside an outer try whose catch is empty. Any failure leaves
                // statusResponse and the fields as they were, and onPostExecute decides from
                // statusResponse alone.
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(statusResponse));
                    Document doc = builder.parse(is);
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList ptracecode = element.getElementsByTagName("tracecode");
                        if (ptracecode.getLength() > 0) {
                            Element traceelement = (Element) ptracecode.item(0);
                            respTraceCode = getElementText(traceelement);
                        }

                        NodeList ptransaction = element.getElementsByTagName("transactionstatus");
                        if (ptransaction.getLength() > 0) {
                            Element transactionelement = (Element) ptransaction.item(0);
                            respTransactionStatus = getElementText(transactionelement);
                            statusCode = respTransactionStatus;
                        }

                        NodeList ptransactiontime = element.getElementsByTagName("transactiontime");
                        if (ptransactiontime.getLength() > 0) {
                            Element transactiontimeelement = (Element) ptransactiontime.item(0);
                            respTransactionTime = getElementText(transactiontimeelement);
                        }

                        NodeList pinquirycode = element.getElementsByTagName("inquirycode");
                        if (pinquirycode.getLength() > 0) {
                            Element inquirycodeelement = (Element) pinquirycode.item(0);
                            respInquiryCode = getElementText(inquirycodeelement);
                        }

                        NodeList presponsecode = element.getElementsByTagName("responsecode");
                        if (presponsecode.getLength() > 0) {
                            Element responsecodeelement = (Element) presponsecode.item(0);
                            respResponseCode = getElementText(responsecodeelement);
                        }

                        NodeList preferencecode = element.getElementsByTagName("referencecode");
                        if (preferencecode.getLength() > 0) {
                            Element referencecodeelement = (Element) preferencecode.item(0);
                            respReferenceCode = getElementText(referencecodeelement);
                        }

                        NodeList presponsestatus = element.getElementsByTagName("responsestatus");
                        if (presponsestatus.getLength() > 0) {
                            Element responsestatuselement = (Element) presponsestatus.item(0);
                            respResponseStatus = getElementText(responsestatuselement);
                        }

                        NodeList presponsetime = element.getElementsByTagName("responsetime");
                        if (presponsetime.getLength() > 0) {
                            Element responsetimeelement = (Element) presponsetime.item(0);
                            respResponseTime = getElementText(responsetimeelement);
                        }

                        NodeList paccnumber1 = element.getElementsByTagName("accnumber1");
                        if (paccnumber1.getLength() > 0) {
                            Element accnumber1element = (Element) paccnumber1.item(0);
                            respAccNumber1 = getElementText(accnumber1element);
                        }

                        NodeList paccnumber2 = element.getElementsByTagName("accnumber2");
                        if (paccnumber2.getLength() > 0) {
                            Element accnumber2element = (Element) paccnumber2.item(0);
                            respAccNumber2 = getElementText(accnumber2element);
                        }

                        NodeList paccnumber3 = element.getElementsByTagName("accnumber3");
                        if (paccnumber3.getLength() > 0) {
                            Element accnumber3element = (Element) paccnumber3.item(0);
                            respAccNumber3 = getElementText(accnumber3element);
                        }

                        NodeList pcontactnumber = element.getElementsByTagName("contactnumber");
                        if (pcontactnumber.getLength() > 0) {
                            Element contactnumberelement = (Element) pcontactnumber.item(0);
                            respContactNumber = getElementText(contactnumberelement);
                        }

                        NodeList pbalance = element.getElementsByTagName("balance");
                        if (pbalance.getLength() > 0) {
                            Element balanceelement = (Element) pbalance.item(0);
                            respBalance = getElementText(balanceelement);
                        }

                        NodeList pnominal = element.getElementsByTagName("nominal");
                        if (pnominal.getLength() > 0) {
                            Element nominalelement = (Element) pnominal.item(0);
                            respNominal = getElementText(nominalelement);
                        }

                        NodeList padminfee = element.getElementsByTagName("adminfee");
                        if (padminfee.getLength() > 0) {
                            Element adminfeeelement = (Element) padminfee.item(0);
                            respAdminFee = getElementText(adminfeeelement);
                        }

                        NodeList pbillingperiod = element.getElementsByTagName("billingperiod");
                        if (pbillingperiod.getLength() > 0) {
                            Element billingperiodelement = (Element) pbillingperiod.item(0);
                            respBillingPeriod = getElementText(billingperiodelement);
                        }

                        NodeList pref1 = element.getElementsByTagName("ref1");
                        if (pref1.getLength() > 0) {
                            Element ref1element = (Element) pref1.item(0);
                            respRef1 = getElementText(ref1element);
                        }

                        NodeList pref2 = element.getElementsByTagName("ref2");
                        if (pref2.getLength() > 0) {
                            Element ref2element = (Element) pref2.item(0);
                            respRef2 = getElementText(ref2element);
                        }

                        NodeList pref3 = element.getElementsByTagName("ref3");
                        if (pref3.getLength() > 0) {
                            Element ref3element = (Element) pref3.item(0);
                            respRef3 = getElementText(ref3element);
                        }

                        NodeList pinfo = element.getElementsByTagName("Info");
                        if (pinfo.getLength() > 0) {
                            Element infoelement = (Element) pinfo.item(0);
                            respInfo = getElementText(infoelement);
                        }

                        try {
                            respAdditionalData = "-";
                            NodeList padditionaldata = element.getElementsByTagName("additionaldata");
                            for (int loop = 0; loop < padditionaldata.getLength(); loop++) {
                                NodeList terms = element.getElementsByTagName("referenceBPJS");
                                Element line = (Element) terms.item(0);
                                respReferenceBpjs = getElementText(line);
                            }
                        } catch (Exception e) {
                            respReferenceBpjs = "-";
                        }

                        try {
                            Element line = (Element) element.getElementsByTagName("noresi").item(0);
                            respNoResi = getElementText(line);
                            Log.d("TELCO", "listrik_pasca_noresi " + respNoResi);
                        } catch (Exception e) {
                            respNoResi = "-";
                        }

                        try {
                            Element line = (Element) element.getElementsByTagName("namaoperator").item(0);
                            respNamaOperator = getElementText(line);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + respNamaOperator);
                        } catch (Exception e) {
                            respNamaOperator = "jatis";
                        }

                        try {
                            Element line = (Element) element.getElementsByTagName("namabiller").item(0);
                            respNamaBiller = getElementText(line);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + respNamaBiller);
                        } catch (Exception e) {
                            respNamaBiller = "jatis";
                        }

                        NodeList pinfolpi = element.getElementsByTagName("infolpi");
                        if (pinfolpi.getLength() > 0) {
                            Element infolpielement = (Element) pinfolpi.item(0);
                            respInfoLpi = getElementText(infolpielement);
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
        protected void onPostExecute(String file_url) {
            Log.d("PLS_TRACE","cekTransaksi done");
            // Only a non-empty reply is treated as an answer. An empty one shows a timeout toast
            // and finishes without changing the history rows again.
            if (!statusResponse.equals("") && statusResponse != null) {
                // statusCode comes from this reply's transactionstatus when that tag is present;
                // otherwise it keeps the "002" set on the timeout path. The status 889 closes the
                // screen with a connection-failure message and does not update the rows.
                if(statusCode.equals("889")){
                    Toast.makeText(prosesBayarHalo.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    finish();
                }else {
                    // Any other status rewrites both history rows through updateTransaction, which
                    // then picks print, finish or dialog from the new statusCode.
                    checkState = "02";
                    updateTransaction("STATUS");
                    progressDialog.dismiss();
                }
                Log.d("PLS_TRACE","cekTransaksi-response prabayar cek " + statusResponse);
                Log.d("PLS_TRACE","cekTransaksi-cek status pasti" + statusCode);
            } else {
                Log.d("PLS_TRACE","cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarHalo.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(prosesBayarHalo.this);
            // This task uses the start_loading layout and replaces the shared progressDialog
            // reference, so the dismiss calls in onPostExecute target this dialog.
            View layout = inflater.inflate(R.layout.start_loading, null);
            progressDialog = new Dialog(prosesBayarHalo.this,R.style.ThemeCustomDialog2);
            progressDialog.setContentView(layout);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Confirms the result of a payment that got a normal reply. scheduleStatusCheck starts it 15
     * seconds after the reply arrives. It queries by respTraceCode, the trace code returned by the
     * payment reply, rather than the local one. It creates no dialog of its own; the loading
     * dialog from PaymentTask stays showing until onPostExecute dismisses it.
     */
    private class StatusRecheckTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {
            statusResponse = "";
            String idMerchant = MerchantHelper.getMerchantData(prosesBayarHalo.this, "idm");
            String name = MerchantHelper.getMerchantData(prosesBayarHalo.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarHalo.this, "tn");
            try {
                String myURL = checkUrl;
                String param = "<transaction><transactioncode>pasti-cek-status</transactioncode><custno>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "idm") + "</custno><custnohp>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "nh") + "</custnohp><custimei>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarHalo.this, "-") + "</guid><custpin>" + MerchantHelper.getMerchantData(prosesBayarHalo.this, "pn") + "</custpin><tracecode>" + respTraceCode + "</tracecode><userid>" + idMerchant + "</userid><userpin>" + name + "</userpin>"
                        + "<signature>SIGNATURE_PLACEHOLDER</signature>"
                        + "<referencecode>921837236491823718237918237</referencecode>"
                        + "<producttype>Tagihan</producttype>"
                        + "</transaction>";
                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(myURL);
                    int server_timeout = Integer.parseInt("180");
                    if (myURL.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(server_timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length",
                                String.valueOf(param.length()));
                        connection
                                .setRequestProperty(
                                        "x-toko-pintar-key",
                                        MerchantHelper
                                                .getMerchantData(
                                                        prosesBayarHalo.this,
                                                        "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                connection.getOutputStream());
                        PrintWriter pout = new PrintWriter(
                                bufferedOutputStream);
                        pout.write(param);
                        pout.flush();
                        pout.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        statusResponse = response.toString();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(server_timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length",
                                String.valueOf(param.length()));
                        connection
                                .setRequestProperty(
                                        "x-toko-pintar-key",
                                        MerchantHelper
                                                .getMerchantData(
                                                        prosesBayarHalo.this,
                                                        "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                connection.getOutputStream());
                        PrintWriter pout = new PrintWriter(
                                bufferedOutputStream);
                        pout.write(param);
                        pout.flush();
                        pout.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        statusResponse = response.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(statusResponse));
                    Document doc = builder.parse(is);
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList ptracecode = element.getElementsByTagName("tracecode");
                        if (ptracecode.getLength() > 0) {
                            Element traceelement = (Element) ptracecode.item(0);
                            respTraceCode = getElementText(traceelement);
                        }

                        NodeList ptransaction = element.getElementsByTagName("transactionstatus");
                        if (ptransaction.getLength() > 0) {
                            Element transactionelement = (Element) ptransaction.item(0);
                            // statusCode is taken from this reply before respTransactionStatus, so
                            // updateTransaction sees the rechecked status. If the tag is absent,
                            // statusCode keeps the value it had after the payment reply.
                            statusCode = getElementText(transactionelement);
                            respTransactionStatus = statusCode;
                        }

                        NodeList ptransactiontime = element.getElementsByTagName("transactiontime");
                        if (ptransactiontime.getLength() > 0) {
                            Element transactiontimeelement = (Element) ptransactiontime.item(0);
                            respTransactionTime = getElementText(transactiontimeelement);
                        }

                        NodeList pinquirycode = element.getElementsByTagName("inquirycode");
                        if (pinquirycode.getLength() > 0) {
                            Element inquirycodeelement = (Element) pinquirycode.item(0);
                            respInquiryCode = getElementText(inquirycodeelement);
                        }

                        NodeList presponsecode = element.getElementsByTagName("responsecode");
                        if (presponsecode.getLength() > 0) {
                            Element responsecodeelement = (Element) presponsecode.item(0);
                            respResponseCode = getElementText(responsecodeelement);
                        }

                        NodeList preferencecode = element.getElementsByTagName("referencecode");
                        if (preferencecode.getLength() > 0) {
                            Element referencecodeelement = (Element) preferencecode.item(0);
                            respReferenceCode = getElementText(referencecodeelement);
                        }

                        NodeList presponsestatus = element.getElementsByTagName("responsestatus");
                        if (presponsestatus.getLength() > 0) {
                            Element responsestatuselement = (Element) presponsestatus.item(0);
                            respResponseStatus = getElementText(responsestatuselement);
                        }

                        NodeList presponsetime = element.getElementsByTagName("responsetime");
                        if (presponsetime.getLength() > 0) {
                            Element responsetimeelement = (Element) presponsetime.item(0);
                            respResponseTime = getElementText(responsetimeelement);
                        }

                        NodeList paccnumber1 = element.getElementsByTagName("accnumber1");
                        if (paccnumber1.getLength() > 0) {
                            Element accnumber1element = (Element) paccnumber1.item(0);
                            respAccNumber1 = getElementText(accnumber1element);
                        }

                        NodeList paccnumber2 = element.getElementsByTagName("accnumber2");
                        if (paccnumber2.getLength() > 0) {
                            Element accnumber2element = (Element) paccnumber2.item(0);
                            respAccNumber2 = getElementText(accnumber2element);
                        }

                        NodeList paccnumber3 = element.getElementsByTagName("accnumber3");
                        if (paccnumber3.getLength() > 0) {
                            Element accnumber3element = (Element) paccnumber3.item(0);
                            respAccNumber3 = getElementText(accnumber3element);
                        }

                        NodeList pcontactnumber = element.getElementsByTagName("contactnumber");
                        if (pcontactnumber.getLength() > 0) {
                            Element contactnumberelement = (Element) pcontactnumber.item(0);
                            respContactNumber = getElementText(contactnumberelement);
                        }

                        NodeList pbalance = element.getElementsByTagName("balance");
                        if (pbalance.getLength() > 0) {
                            Element balanceelement = (Element) pbalance.item(0);
                            respBalance = getElementText(balanceelement);
                        }

                        NodeList pnominal = element.getElementsByTagName("nominal");
                        if (pnominal.getLength() > 0) {
                            Element nominalelement = (Element) pnominal.item(0);
                            respNominal = getElementText(nominalelement);
                        }

                        NodeList padminfee = element.getElementsByTagName("adminfee");
                        if (padminfee.getLength() > 0) {
                            Element adminfeeelement = (Element) padminfee.item(0);
                            respAdminFee = getElementText(adminfeeelement);
                        }

                        NodeList pbillingperiod = element.getElementsByTagName("billingperiod");
                        if (pbillingperiod.getLength() > 0) {
                            Element billingperiodelement = (Element) pbillingperiod.item(0);
                            respBillingPeriod = getElementText(billingperiodelement);
                        }

                        NodeList pref1 = element.getElementsByTagName("ref1");
                        if (pref1.getLength() > 0) {
                            Element ref1element = (Element) pref1.item(0);
                            respRef1 = getElementText(ref1element);
                        }

                        NodeList pref2 = element.getElementsByTagName("ref2");
                        if (pref2.getLength() > 0) {
                            Element ref2element = (Element) pref2.item(0);
                            respRef2 = getElementText(ref2element);
                        }

                        NodeList pref3 = element.getElementsByTagName("ref3");
                        if (pref3.getLength() > 0) {
                            Element ref3element = (Element) pref3.item(0);
                            respRef3 = getElementText(ref3element);
                        }

                        NodeList pinfo = element.getElementsByTagName("Info");
                        if (pinfo.getLength() > 0) {
                            Element infoelement = (Element) pinfo.item(0);
                            respInfo = getElementText(infoelement);
                        }

                        try {
                            respAdditionalData = "-";
                            NodeList padditionaldata = element.getElementsByTagName("additionaldata");
                            for (int loop = 0; loop < padditionaldata.getLength(); loop++) {
                                NodeList terms = element.getElementsByTagName("referenceBPJS");
                                Element line = (Element) terms.item(0);
                                respReferenceBpjs = getElementText(line);
                            }
                        } catch (Exception e) {
                            respReferenceBpjs = "-";
                        }

                        try {
                            Element line = (Element) element.getElementsByTagName("noresi").item(0);
                            respNoResi = getElementText(line);
                            Log.d("TELCO", "listrik_pasca_noresi " + respNoResi);
                        } catch (Exception e) {
                            respNoResi = "-";
                        }

                        try {
                            Element line = (Element) element.getElementsByTagName("namaoperator").item(0);
                            respNamaOperator = getElementText(line);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + respNamaOperator);
                        } catch (Exception e) {
                            respNamaOperator = "jatis";
                        }

                        try {
                            Element line = (Element) element.getElementsByTagName("namabiller").item(0);
                            respNamaBiller = getElementText(line);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + respNamaBiller);
                        } catch (Exception e) {
                            respNamaBiller = "jatis";
                        }

                        NodeList pinfolpi = element.getElementsByTagName("infolpi");
                        if (pinfolpi.getLength() > 0) {
                            Element infolpielement = (Element) pinfolpi.item(0);
                            respInfoLpi = getElementText(infolpielement);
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
        protected void onPostExecute(String file_url) {
            Log.d("PLS_TRACE","S2 TANPA Print");
            // A non-empty reply rewrites both rows with the rechecked status. updateTransaction
            // then decides whether to print, finish or show a dialog.
            if (!statusResponse.equals("") && statusResponse != null) {
                Log.d("PLS_TRACE","Status 2 response_status_pulsa ada");
                Log.d("PLS_TRACE","Status 2 response prabayar cek " + statusResponse);
                Log.d("PLS_TRACE","Status 2 cek status pasti" + statusCode);
                Log.d("PLS_TRACE","Status 2 CEK END " + statusCode);
                updateTransaction("TIMEOUT");
                progressDialog.dismiss();
                Log.d("PRINT_PLS","CEK END " + statusCode);
            } else {
                // An empty reply offers the same choice as a payment timeout. "Ya" falls back to
                // StatusCheckTask with the local trace code, and "Tidak" closes the screen.
                Log.d("PLS_TRACE","Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarHalo.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(prosesBayarHalo.this).create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new StatusCheckTask().execute();
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarHalo.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                alertDialog.show();
            }
        }

        /**
         * Only the base method runs here. No dialog is created, because the one left by
         * PaymentTask is still visible.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The pending rows are written, and the payment sent, only when a network is connected.
     * Offline, the activity closes before anything is stored.
     */
    private void startIfOnline() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isOnline()) {
            insertTransactionRecords();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * First makes sure statusCode is usable. If the reply carried a status and statusCode is null
     * or "", it takes the reply's value; if the reply carried no status at all, statusCode becomes
     * "002". For example, a reply with status "000" leaves statusCode at "000", and a reply with
     * no transactionstatus tag turns a null statusCode into "002".
     */
    private void scheduleStatusCheck() {
        if (respTransactionStatus != null){
            if (statusCode == null){
                statusCode = respTransactionStatus;
            }else if (statusCode.equals("")){
                statusCode = respTransactionStatus;
            }
        }else{
            statusCode = "002";
        }
        Log.d("PRINT_PLS","MULAI");
        // Status 203 is handled here, in the database, instead of through updateTransaction. Both
        // history rows matching traceCode are marked GAGAL with code 203, and the screen closes
        // even if the updates fail.
        if ("203".equals(respTransactionStatus)) {
            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                // Update tabel_riwayat
                String updateQueryRiwayat = "UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?";
                database.execSQL(updateQueryRiwayat, new Object[]{traceCode});
                String updateQueryRiwayatTc = "UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?";
                database.execSQL(updateQueryRiwayatTc, new Object[]{traceCode});

                // Update tabel_riwayat_tagihan
                String updateQueryPlsLnd = "UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?";
                database.execSQL(updateQueryPlsLnd, new Object[]{traceCode});
                String updateQueryPlsLndTc = "UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = ?";
                database.execSQL(updateQueryPlsLndTc, new Object[]{traceCode});

                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }
            progressDialog.dismiss();
            finish();
        } else {
            // Re-check the transaction status after a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new StatusRecheckTask().execute();
                        }
                    }).start();
                }
            }, 15000);
        }
    }

    /**
     * Reports whether the device has a connected active network, using the Context it was built
     * with.
     */
    public class NetworkChecker {

        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, and that case
            // counts as offline.
            return netInfo != null && netInfo.isConnected();
        }
    }

    /**
     * Hands the receipt data to printPembayaranHalo. The keys must match the ones that screen
     * reads. The reply-derived values come from the latest parse, and the amounts come from the
     * inquiry extras rather than from the reply.
     */
    private void openPrintActivity() {
        Intent printIntent = new Intent(this, printPembayaranHalo.class);
        printIntent.putExtra("nama_toko", storeName);
        printIntent.putExtra("alamat_toko", storeAddress);
        printIntent.putExtra("status_transaksi", statusLabel);
        printIntent.putExtra("inquiry_transactionstatus", statusCode);
        printIntent.putExtra("inquiry_transactiontime", respTransactionTime);
        printIntent.putExtra("inquiry_expired", inquiryExpired);
        printIntent.putExtra("listrik_pasca_nominal", nominalInquiry);
        printIntent.putExtra("listrik_pasca_adminfee", inquiryAdminFee);
        printIntent.putExtra("new_total_bayar", totalPayment);
        printIntent.putExtra("listrik_pasca_accname", accName);
        printIntent.putExtra("listrik_pasca_billingperiod", inquiryDate);
        printIntent.putExtra("listrik_pasca_accnumber1", accNumber1);
        printIntent.putExtra("provider_name", providerName);
        printIntent.putExtra("tarif_daya", tarifDaya);

        printIntent.putExtra("listrik_pasca_noresi",respNoResi);
        printIntent.putExtra("listrik_pasca_namaoperator",respNamaOperator);
        printIntent.putExtra("listrik_pasca_namabiller",respNamaBiller);
        printIntent.putExtra("reference_telco",respReferenceBpjs);

        printIntent.putExtra("raw_response",rawResponse);
        // The print screen starts with request code 100. This activity then finishes at once on
        // the codes handled below, so it does not stay to receive a result.
        startActivityForResult(printIntent, 100);
        // updateTransaction calls this method only for 000, 001, 002 and 003, and those are the
        // codes that lead to finishWithBalance.
        if (statusCode.equals("000") || statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
            finishWithBalance();
        }else{
            refreshBalance();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the DataSyncHelper opened in onCreate. It is opened once per instance and closed
        // here.
        syncHelper.close();
        super.onDestroy();
    }

    /**
     * Asks the server for the current balance through MerchantHelper and stores it when the
     * callback reports OK. The callback arrives after the request completes, so it may run after
     * the activity has begun finishing.
     */
    private void refreshBalance() {
        MerchantHelper manageSaldo = new MerchantHelper(prosesBayarHalo.this);
        manageSaldo.refreshBalance(new MerchantHelper.ResultCallback() {
            @SuppressLint("WrongConstant")
            public void onResult(String result, String saldo) {
                DecimalFormat formatrupiah;
                String fs;
                try {
                    Log.d("REFSALDO", "Status " + result);
                    if (result.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + saldo);
                        // The balance string is parsed as a double and formatted with US grouping.
                        // For example, "250000" becomes "Rp. 250,000". A non-numeric value throws,
                        // and the catch below logs it, so the stored setting is not changed.
                        Double frs = Double.parseDouble(saldo);
                        NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
                        formatrupiah = (DecimalFormat) nf2;
                        fs = "Rp. " + formatrupiah.format(frs);
                        // The raw, unformatted value is what gets saved in tabel_setting under
                        // kode saldo.
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{saldo});
                        TagihanHalo.showSaldo(fs);
                    }else {
                        Log.d("REFSALDO", "NULL FRS " + saldo);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Turns the current statusCode into a status label and time, rewrites both history rows by
     * their rowids, and picks the next step. When the print flag is "1", the step is to print;
     * without it, the step is to finish with the balance. Failures show a dialog. Each path that
     * returns early skips the refreshBalance call at the end.
     */
    private void updateTransaction(String result) {
        Log.d("PLS_TRACE", "saveTransaksi - UPDATE");
        // An empty reply time means the local insert time is stored unchanged.
        if (respTransactionTime == null || respTransactionTime.equals("")) {
            formattedTime = currentTime;
        } else {
            // The reply time is read as two digits each for year, month, day, hour and minute,
            // followed by two more digits. It is written back as day.month.year hour:minute, so
            // those last two digits never reach the stored string. If parsing fails, the local
            // insert time is used instead.
            DateFormat responseFormat = new SimpleDateFormat("yyMMddHHmmSS");
            Date date;
            try {
                date = responseFormat.parse(respTransactionTime != null && !respTransactionTime.isEmpty() ? respTransactionTime : respResponseTime);
            } catch (Exception e) {
                e.printStackTrace();
                date = null;
            }
            formattedTime = date != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(date) : currentTime;
        }
        Log.d("PLS_TRACE", "saveTransaksi - " + formattedTime);
        // Status 000 maps to SUKSES; 001, 002 and 003 map to PENDING, with transactionResult
        // "terkirim"; every other code, including 890, 900 and 203, maps to GAGAL.
        if (statusCode.equals("000")) {
            statusLabel = "SUKSES";
            transactionResult = "SUKSES";
        } else if (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
            statusLabel = "PENDING";
            transactionResult = "terkirim";
        } else {
            statusLabel = "GAGAL";
            transactionResult = "GAGAL";
        }
        if (!riwayatRowIdString.equals("") || riwayatRowIdString != null && !tagihanRowIdString.equals("") || tagihanRowIdString != null) {
            Log.d("PLS_TRACE", "saveTransaksi - id1 : " + riwayatRowIdString + "&&accnumber : " + accNumber + "&&nominal : " + nominal + "&&transactiontime : " + formattedTime + "&&transactionstatus : " + statusCode + "&&status : " + statusLabel + "&&info : " + snId + "&&detail_transaksi : pulsa&&datetime : " + dateTime + "&&tracecode : " + traceCode);
            Log.d("PLS_TRACE", "saveTransaksi - id2 : " + tagihanRowIdString + "&&nohp : " + accNumber + "&&nominal : " + nominal + "&&harga : " + price + "&&wkt_transaksi : " + formattedTime + "&&wkt_sukses :  &&tracecode_transaksi : " + transactionTraceCode + " atau " + traceCode + "&&statuscode : " + statusCode + "&&snid : " + snId + "&&datetime : " + dateTime + "&&tracecode : " + traceCode);

            // The summary row stores the total with an "Rp. " prefix, the new time, the code and
            // the label. It is located by the rowid saved at insert time, not by trace code.
            ContentValues contentValues1 = new ContentValues();
            contentValues1.put("accnumber", accNumber1);
            contentValues1.put("nominal", "Rp. " + totalPayment);
            contentValues1.put("transactiontime", formattedTime);
            contentValues1.put("transactionstatus", statusCode);
            contentValues1.put("status", statusLabel);
            contentValues1.put("display_product", providerName);
            contentValues1.put("info", inquiryDate);
            contentValues1.put("detail_transaksi", "tagihan");
            contentValues1.put("datetime", dateTime);
            database.update("tabel_riwayat", contentValues1, "rowid=" + riwayatRowId, null);

            // The detail row takes the codes, refs, contact and info from the latest reply, but
            // nominal, admin fee, billing period and total come from the inquiry extras. A field
            // that no reply has supplied is written as null.
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("inquirycode", respInquiryCode);
            contentValues2.put("responsecode", statusCode);
            contentValues2.put("referencecode", respReferenceCode);
            contentValues2.put("responsestatus", respResponseStatus);
            contentValues2.put("responsetime", formattedTime);
            contentValues2.put("accnumber1", accNumber1);
            contentValues2.put("accnumber2", accNumber2);
            contentValues2.put("accnumber3", accNumber3);
            contentValues2.put("contactnumber", respContactNumber);
            contentValues2.put("nominal", nominalInquiry);
            contentValues2.put("adminfee", inquiryAdminFee);
            contentValues2.put("billingperiod", inquiryDate);
            contentValues2.put("ref1", respRef1);
            contentValues2.put("ref2", respRef2);
            contentValues2.put("ref3", respRef3);
            contentValues2.put("info", respInfo);
            contentValues2.put("additionaldata", respAdditionalData);
            contentValues2.put("tanggal_transaksi", formattedTime);
            contentValues2.put("total_bayar", totalPayment);
            contentValues2.put("accname", accName);
            contentValues2.put("status", statusLabel);
            contentValues2.put("display_product", providerName);
            contentValues2.put("datetime", dateTime);
            database.update("tabel_riwayat_tagihan", contentValues2, "rowid=" + tagihanRowId, null);
        }
        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + statusCode);
        // The launching Intent must carry the print extra, because equals is called on it here.
        // "1" selects the receipt path; any other value selects the finish-with-balance path.
        if (printFlagIntent.equals("1")) {
            if (statusCode.equals("000")) {
                openPrintActivity();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
                return;
            } else if (statusCode.equals("001")) {
                openPrintActivity();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                return;
            } else if (statusCode.equals("002")) {
                // A 002 status prints only when retryState is not "02". After a timeout, which
                // sets "02", it falls through to refreshBalance so the timeout dialog can stay on
                // screen.
                if (retryState.equals("01") || !retryState.equals("02")) {
                    openPrintActivity();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;
                }
            } else if (statusCode.equals("003")) {
                openPrintActivity();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
                return;
            } else {
                // A failed status refreshes the balance, because a failed payment may have changed
                // it, and shows a dialog whose only button closes the activity.
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                dialogState = "02";
                refreshBalance();
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                return;
            }
        } else {
            // Without printing, 000 and 001 finish at once and store the balance returned in the
            // reply.
            if (statusCode.equals("000") || statusCode.equals("001")) {
                finishWithBalance();
                return;
            } else if (statusCode.equals("002")) {
                if (retryState.equals("01") || !retryState.equals("02")) {
                    finishWithBalance();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;
                }
                // A 002 status after a timeout shows "Transaksi terkirim" unless lastCode is
                // "890", and then continues to refreshBalance.
                if (!"890".equals(lastCode)) {
                    Toast.makeText(this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                }
            } else if (statusCode.equals("003")) {
                finishWithBalance();
                return;
            } else {
                // This failure dialog closes the activity from its OK button. Execution then
                // continues on to refreshBalance below.
                dialogState = "02";
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
        }
        // This point is reached only from the 002 paths with retryState "02" and from the failure
        // path without printing.
        refreshBalance();
    }

    /**
     * Writes the pending pair of history rows before anything is sent, so the transaction is on
     * record even if the app stops mid-request. The payment starts only when both inserts return a
     * real rowid.
     */
    private void insertTransactionRecords() {
        Log.d("PLS_TRACE","Simpan Transaksi");
        // The trace code is a random UUID with its dashes removed, giving 32 hex characters,
        // followed by the merchant's "idm" value. For example, a five-character merchant id gives
        // a 37-character code. Every later database change for this payment looks up rows by this
        // value.
        traceCode = UUID.randomUUID().toString().replaceAll("-","") + MerchantHelper.getMerchantData(this, "idm");
        initialStatusCode = "002";
        initialStatus = "PENDING";
        Log.d("PLS_TRACE","PLS_TRACE "+ traceCode);

        // This local time is stored now, and it is reused later when the reply has no usable
        // transaction time.
        currentTime = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());

        // The summary row starts as status 002 / PENDING. updateTransaction later overwrites it by
        // rowid.
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("tracecode", traceCode);
        contentValues1.put("accnumber", accNumber1);
        contentValues1.put("nominal", "Rp. " +totalPayment);
        contentValues1.put("transactiontime", currentTime);
        contentValues1.put("transactionstatus", initialStatusCode);
        contentValues1.put("status", initialStatus);
        contentValues1.put("display_product", providerName);
        contentValues1.put("info", inquiryDate);
        contentValues1.put("detail_transaksi", "tagihan");
        contentValues1.put("datetime", dateTime);

        riwayatRowId = database.insert("tabel_riwayat", null, contentValues1);

        // Fields that only the reply can supply are filled with "-" until updateTransaction
        // replaces them.
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("tracecode", traceCode);
        contentValues2.put("inquirycode", "-");
        contentValues2.put("responsecode", initialStatusCode);
        contentValues2.put("referencecode", "-");
        contentValues2.put("responsestatus", "-");
        contentValues2.put("responsetime", "-");
        contentValues2.put("accnumber1", accNumber1);
        contentValues2.put("accnumber2", accNumber2);
        contentValues2.put("accnumber3", accNumber3);
        contentValues2.put("contactnumber", "-");
        contentValues2.put("nominal", nominalInquiry);
        contentValues2.put("adminfee", inquiryAdminFee);
        contentValues2.put("billingperiod", inquiryDate);
        contentValues2.put("ref1", intentRef1);
        contentValues2.put("ref2", intentRef2);
        contentValues2.put("ref3", intentRef3);
        contentValues2.put("info", "-");
        contentValues2.put("additionaldata", "-");
        contentValues2.put("tanggal_transaksi", currentTime);
        contentValues2.put("total_bayar", totalPayment);
        contentValues2.put("accname", accName);
        contentValues2.put("status", initialStatus);
        contentValues2.put("display_product", providerName);
        contentValues2.put("datetime", dateTime);

        tagihanRowId = database.insert("tabel_riwayat_tagihan", null, contentValues2);

        // The string forms are what updateTransaction checks before it rewrites the rows.
        riwayatRowIdString = String.valueOf(riwayatRowId);
        tagihanRowIdString = String.valueOf(tagihanRowId);

        // SQLite insert returns -1 on failure. In that case any row already written under this
        // trace code is removed, the user is told to retry, and the screen closes, so no payment
        // request is sent.
        if (riwayatRowIdString.equals("-1") || tagihanRowIdString.equals("-1")){
            if (riwayatRowIdString.equals("") && (riwayatRowIdString == null || tagihanRowIdString.equals("")) && tagihanRowIdString == null){
                if (!riwayatRowIdString.equals("")  || riwayatRowIdString != null){
                    database.delete("tabel_riwayat","tracecode=?",new String[]{traceCode});
                }else if(!tagihanRowIdString.equals("")  || tagihanRowIdString != null){
                    database.delete("tabel_riwayat_tagihan","tracecode=?",new String[]{traceCode});
                }
            }else{
                database.delete("tabel_riwayat","tracecode=?",new String[]{traceCode});
                database.delete("tabel_riwayat_tagihan","tracecode=?",new String[]{traceCode});
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        }else{
            // This is reached only when both rows exist, so every outcome of PaymentTask has rows
            // that updateTransaction can update.
            new PaymentTask().execute();
        }
    }

    /**
     * Stores the balance returned by the payment or status reply, if there is one, and always
     * closes the activity. An empty or null respBalance skips the update but still finishes.
     */
    public void finishWithBalance() {
        if (respBalance != null && !respBalance.equals("")) {
            // respBalance must be numeric here. parseDouble throws NumberFormatException
            // otherwise, and nothing in this method catches it.
            Double dips = Double.parseDouble(respBalance);
            NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatrupiah = (DecimalFormat) nf2;
            // US grouping turns "1500000" into "1,500,000", which is shown with an "Rp. " prefix,
            // while the unformatted string is what gets saved.
            String fs = formatrupiah.format(dips);
            Log.d("New deposito", respBalance);
            TagihanHalo.showSaldo("Rp. " + fs);
            database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{respBalance});
            // The same balance is written to the MerchantInfo preferences under the key balance.
            // commit writes it synchronously before finish runs.
            SharedPreferences prefs_new_saldo = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit_new_konter = prefs_new_saldo.edit();
            edit_new_konter.putString("balance", respBalance);
            edit_new_konter.commit();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the database, reads every inquiry extra, and then starts the payment flow only
        // on a first launch.
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        databaseHelper = new DatabaseHelper(this);
        // The DataSyncHelper is opened here and closed in onDestroy, so the two calls must stay
        // paired.
        syncHelper = new DataSyncHelper(this);
        syncHelper.open();
        // This handle is used for every insert, update, delete and raw SQL statement in the
        // activity.
        database = databaseHelper.getReadableDatabase();
        appHelper = new MerchantHelper(this);
        // Recorded once per launch and written unchanged to both history rows by insert and by
        // every update.
        dateTime = appHelper.currentDateTime();
        // The print flag decides whether updateTransaction opens the receipt screen. It is read
        // again further down with the same key.
        printFlagIntent = getIntent().getStringExtra("print");
        intentTraceCode = getIntent().getStringExtra("tracecode");
        intentTransactionTime = getIntent().getStringExtra("transactiontime");
        intentInquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        intentNominal = getIntent().getStringExtra("nominal");
        intentAdminFee = getIntent().getStringExtra("adminfee");
        intentAdminFeeOri = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname");
        intentBillingPeriod = getIntent().getStringExtra("billingperiod");
        intentRef1 = getIntent().getStringExtra("ref1");
        intentRef2 = getIntent().getStringExtra("ref2");
        intentRef3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumber = getIntent().getStringExtra("contactnumber");
        // The billing-period column and the receipt's billing period both come from this extra,
        // not from the billingperiod extra read above.
        inquiryDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        nominalInquiry = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        totalPayment = getIntent().getStringExtra("inquiry_total_bayar");
        printFlagIntent = getIntent().getStringExtra("print");
        providerName = getIntent().getStringExtra("provider_name");
        // The payment method from the extra replaces the "saldo" default and is sent as
        // applicable.
        try {
            paymentMethod = getIntent().getStringExtra("metode_transaksi");
        }catch (Exception e){
            paymentMethod = "saldo";
        }
        // The location values and the mock-location flag are sent with the payment. "0", "0" and
        // "2" are stored only if reading these extras throws.
        try {
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        }catch (Exception e){
            latitude = "0";
            longitude = "0";
            mockLocation = "2";
        }
        // A recreated instance, for example after a configuration change or a process restore,
        // finishes at once instead of calling startIfOnline again. That way it never inserts new
        // rows or sends a second payment for the same inquiry.
        if (savedInstanceState == null) {
            startIfOnline();
        } else {
            finish();
        }
    }
}
