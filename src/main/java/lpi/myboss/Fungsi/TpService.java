/*
 * Polls a server for the outcome of pending transactions and writes the results back to the local
 * SQLite history tables. Each start command schedules a runnable 10 seconds later. It opens the
 * database and counts tabel_riwayat rows whose transactionstatus is 001, 002 or 003. If any exist
 * and a network is connected, it copies their trace code, status code and type into three parallel
 * arrays. MP_Async then posts one XML status request per row on a background thread and parses
 * each reply into further parallel arrays that use the same index. Its onPostExecute runs
 * updateTransactionRecords on the main thread, which maps each returned code to a status label and
 * updates tabel_riwayat plus tabel_riwayat_pulsa or tabel_riwayat_tagihan.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

public class TpService extends Service {

    /**
     * Cursor fields are reassigned by every query in loadPendingTransactions,
     * checkPendingTransactions and updateTransactionRecords. Only the first row of each lookup is
     * read.
     */
    Cursor riwayatCursor, statusUpdateCursor, infoUpdateCursor, riwayatRowCursor;
    Cursor statusLabelCursor, riwayatTagihanCursor;
    /**
     * Loop position shared by every array in doInBackground, so slot index in each response array
     * belongs to the same tabel_riwayat row.
     */
    int index;
    /**
     * riwayatTraceCodes, dbStatusCodes and transactionTypes are filled by loadPendingTransactions.
     * The other arrays here are filled by the parser. Position i in all of them refers to the same
     * pending row.
     */
    String[] riwayatTraceCodes, dbStatusCodes, transactionTypes, powerConsumingCategories, subscriberSegmentations, infoLpis;
    /**
     * Reallocated at the start of every doInBackground run with length dbStatusCodes.length. A
     * slot stays null when the request fails or the reply lacks that tag.
     */
    String[] userIds, transactionTraceCodes, checkedTraceCodes, lastTransactionTimes, transactionStatuses, accNumbers1, accNumbers2, accNumbers3, contactNumbers, balances, nominals, adminFees, serialNumbers, responseCodes, responseTimes, responseStatuses, referenceNumbers, responseTransactionTimes, responseInquiryCodes, responseReferenceCodes, statusCodes, responseTraceCodes;
    /**
     * Same sizing and null rules as the line above. infos is also rewritten by
     * updateTransactionRecords for billing rows.
     */
    String[] billingPeriods, ref1s, ref2s, ref3s, responseBodies, infos;
    /**
     * responseXml ends up holding the last response body reached by the request loop, and
     * onPostExecute decides on it. statusLabel is recomputed for each row in
     * updateTransactionRecords.
     */
    String responseXml, statusLabel;
    DatabaseHelper dbHelper;
    /**
     * Assigned inside the delayed runnable in onStartCommand, so no query method may run before
     * that runnable has.
     */
    SQLiteDatabase database;
    /**
     * The service itself, passed to MerchantHelper for the merchant values read in doInBackground.
     */
    Context context = this;
    private DataSyncHelper dataSyncHelper;
    /**
     * Holds the runnable scheduled by the most recent onStartCommand.
     */
    public Runnable mp_run = null;
    /**
     * doInBackground does all network and XML work off the main thread and keeps its results only
     * in the service's fields. onPostExecute then writes them to the database on the main thread.
     */
    private class MP_Async extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {
            // Reset to empty so that a run which assigns no body, for example with zero pending
            // rows, skips the database update in onPostExecute.
            responseXml = "";
            // Every result array is sized from dbStatusCodes so its indices line up with the rows
            // loaded by loadPendingTransactions. Fresh arrays keep values from an earlier run out
            // of this one.
            responseBodies = new String[dbStatusCodes.length];
            transactionTraceCodes = new String[dbStatusCodes.length];
            checkedTraceCodes = new String[dbStatusCodes.length];
            lastTransactionTimes = new String[dbStatusCodes.length];
            transactionStatuses = new String[dbStatusCodes.length];
            statusCodes = new String[dbStatusCodes.length];
            serialNumbers = new String[dbStatusCodes.length];
            userIds = new String[dbStatusCodes.length];
            referenceNumbers = new String[dbStatusCodes.length];
            responseTraceCodes = new String[dbStatusCodes.length];
            responseTransactionTimes = new String[dbStatusCodes.length];
            responseInquiryCodes = new String[dbStatusCodes.length];
            responseCodes = new String[dbStatusCodes.length];
            responseReferenceCodes = new String[dbStatusCodes.length];
            responseStatuses = new String[dbStatusCodes.length];
            responseTimes = new String[dbStatusCodes.length];
            accNumbers1 = new String[dbStatusCodes.length];
            accNumbers2 = new String[dbStatusCodes.length];
            accNumbers3 = new String[dbStatusCodes.length];
            contactNumbers = new String[dbStatusCodes.length];
            balances = new String[dbStatusCodes.length];
            nominals = new String[dbStatusCodes.length];
            adminFees = new String[dbStatusCodes.length];
            billingPeriods = new String[dbStatusCodes.length];
            ref1s = new String[dbStatusCodes.length];
            ref2s = new String[dbStatusCodes.length];
            ref3s = new String[dbStatusCodes.length];
            infos = new String[dbStatusCodes.length];
            powerConsumingCategories = new String[dbStatusCodes.length];
            subscriberSegmentations = new String[dbStatusCodes.length];
            infoLpis = new String[dbStatusCodes.length];
            // Read once and sent as userid and userpin. Inside the loop custno and custpin are
            // read again from the same keys "idm" and "pn".
            String iduser = MerchantHelper.getMerchantData(context, "idm");
            String pin = MerchantHelper.getMerchantData(context, "pn");
            // Requests are sent one after another. A slow reply can hold the loop up to the 180
            // second read timeout before the next row is tried.
            for (index = 0; index < dbStatusCodes.length; index++) {
                if (index == dbStatusCodes.length + 1) continue;
                // Declared outside the try so the finally block can disconnect whichever
                // connection type was opened.
                HttpURLConnection activeConn = null;
                try {
                    String url = MerchantHelper.replaceBaseUrl(context, MerchantHelper.pulsaTrxCheckUrl);
                    String custno = MerchantHelper.getMerchantData(context, "idm");
                    String custnohp = MerchantHelper.getMerchantData(context, "nh");
                    String custimei = MerchantHelper.getMerchantData(context, "imei");
                    String guid = MerchantHelper.getUniqueId(context, "-");
                    String custpin = MerchantHelper.getMerchantData(context, "pn");
                    // The tracecode element carries this row's trace code, which is how the
                    // server's reply is tied to tabel_riwayat row index. The other elements
                    // identify the merchant.
                    String postData = "<transaction>" +
                            "<transactioncode>pasti-cek-status</transactioncode>" +
                            "<custno>" + custno + "</custno>" +
                            "<custnohp>" + custnohp + "</custnohp>" +
                            "<custimei>" + custimei + "</custimei>" +
                            "<guid>" + guid + "</guid>" +
                            "<custpin>" + custpin + "</custpin>" +
                            "<tracecode>" + riwayatTraceCodes[index] + "</tracecode>" +
                            "<userid>" + iduser + "</userid>" +
                            "<userpin>" + pin + "</userpin>" +
                            "<signature>YOUR_SIGNATURE</signature>" +
                            "<referencecode>921837236491823718237918237</referencecode>" +
                            "</transaction>";
                    StringBuilder respon = new StringBuilder();
                    URL urlConnection = new URL(url);
                    // Read timeout is 180 seconds, applied in milliseconds below. The connect
                    // timeout is a fixed 10 seconds.
                    int timeout = Integer.parseInt("180");
                    // A URL containing "https" anywhere gets an HttpsURLConnection, and any other
                    // URL gets a plain HttpURLConnection. Both branches set the same method,
                    // headers and timeouts.
                    if (url.contains("https")) {
                        HttpsURLConnection connection =
                                (HttpsURLConnection) urlConnection.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        // Custom header carrying the merchant value stored under the key "tn".
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(context, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        // The body is written and the stream closed before getInputStream is
                        // called. getInputStream throws IOException for an HTTP error status, so
                        // such replies never reach respon.
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter output = new PrintWriter(bufferedOutputStream);
                        output.write(postData);
                        output.flush();
                        output.close();
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;
                        // readLine strips line breaks, so a multi-line reply is joined into one
                        // string. XML tags survive this, so parsing still works.
                        while (((line = bufferedReader.readLine()) != null)) {
                            respon.append(line);
                        }
                        bufferedReader.close();
                    } else {
                        // Plain HTTP branch, configured exactly like the HTTPS branch above.
                        HttpURLConnection connection =
                                (HttpURLConnection) urlConnection.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(context, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter output = new PrintWriter(bufferedOutputStream);
                        output.write(postData);
                        output.flush();
                        output.close();
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;
                        while (((line = bufferedReader.readLine()) != null)) {
                            respon.append(line);
                        }
                        bufferedReader.close();
                    }
                    // Stored only when the whole exchange succeeded. On any exception this slot
                    // stays null.
                    responseBodies[index] = respon.toString();
                } catch (IOException e) {
                    // After an IOException execution falls through to parsing with a null body.
                    // new StringReader(null) then throws NullPointerException, caught below, so
                    // every parsed slot for this row stays null and responseXml becomes null.
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure skips this transaction
                    continue;
                } finally {
                    if (activeConn != null) {
                        // Releases the connection after both success and failure.
                        activeConn.disconnect();
                    }
                }
                // Overwritten on every iteration that gets this far. For example, with three rows
                // where row 2 fails with IOException, responseXml ends as null and onPostExecute
                // writes nothing.
                responseXml = responseBodies[index];
                try {
                    // A new parser is built for each reply. The body is read from a StringReader,
                    // so no charset detection from bytes takes place.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBodies[index]));
                    Document doc = db.parse(is);
                    // Loops over every transaction-status element. If a reply holds several, each
                    // later one overwrites the values of the earlier ones in the same slot.
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);
                        // The row's type from column 8 picks the tag set. tagihan and tagihan_bpjs
                        // read billing fields, while pulsa, data and pulsa_listrik read purchase
                        // fields. Any other type, such as m2m, parses nothing and leaves
                        // statusCodes null.
                        if (transactionTypes[index].equals("tagihan") || transactionTypes[index].equals("tagihan_bpjs")) {
                            //Trace code
                            NodeList token = element.getElementsByTagName("tracecode");
                            // item(0) returns null when the list is empty, so the cast does not
                            // throw. The value is only used after the length check.
                            Element line = (Element) token.item(0);
                            if (token.getLength() > 0) {
                                // getElementsByTagName searches all descendants of the element, so
                                // a tag of the same name nested deeper also matches. The first one
                                // in document order wins.
                                responseTraceCodes[index] = getElementText((Element) line);
                            }
                            //Status
                            NodeList typex = element.getElementsByTagName("transactionstatus");
                            line = (Element) typex.item(0);
                            if (typex.getLength() > 0) {
                                // For billing rows the code comes from transactionstatus. For
                                // purchase rows it comes from statuscode. updateTransactionRecords
                                // treats statusCodes the same way in both cases.
                                statusCodes[index] = getElementText((Element) line);
                            }
                            //Time
                            NodeList tranTime = element.getElementsByTagName("transactiontime");
                            line = (Element) tranTime.item(0);
                            if (tranTime.getLength() > 0) {
                                responseTransactionTimes[index] = getElementText((Element) line);
                            }
                            //Inquiry Code
                            NodeList inquiryCode = element.getElementsByTagName("inquirycode");
                            line = (Element) inquiryCode.item(0);
                            if (inquiryCode.getLength() > 0) {
                                responseInquiryCodes[index] = getElementText((Element) line);
                            }
                            //Response Code
                            NodeList responseCode = element.getElementsByTagName("responsecode");
                            line = (Element) responseCode.item(0);
                            if (responseCode.getLength() > 0) {
                                responseCodes[index] = getElementText((Element) line);
                            }
                            //Reference Code
                            NodeList refCode = element.getElementsByTagName("referencecode");
                            line = (Element) refCode.item(0);
                            if (refCode.getLength() > 0) {
                                // Billing replies keep their referencecode in
                                // responseReferenceCodes. Purchase replies keep theirs in
                                // referenceNumbers.
                                responseReferenceCodes[index] = getElementText((Element) line);
                            }
                            //Status
                            NodeList statusCode = element.getElementsByTagName("responsestatus");
                            line = (Element) statusCode.item(0);
                            if (statusCode.getLength() > 0) {
                                responseStatuses[index] = getElementText((Element) line);
                            }
                            //Time
                            NodeList rTime = element.getElementsByTagName("responsetime");
                            line = (Element) rTime.item(0);
                            if (rTime.getLength() > 0) {
                                responseTimes[index] = getElementText((Element) line);
                            }
                            //Acc Number 1
                            NodeList accNumber1 = element.getElementsByTagName("accnumber1");
                            line = (Element) accNumber1.item(0);
                            if (accNumber1.getLength() > 0) {
                                accNumbers1[index] = getElementText((Element) line);
                            }
                            //Acc Number 2
                            NodeList accNumber2 = element.getElementsByTagName("accnumber2");
                            line = (Element) accNumber2.item(0);
                            if (accNumber2.getLength() > 0) {
                                accNumbers2[index] = getElementText((Element) line);
                            }
                            //Acc Number 3
                            NodeList accNumber3 = element.getElementsByTagName("accnumber3");
                            line = (Element) accNumber3.item(0);
                            if (accNumber3.getLength() > 0) {
                                accNumbers3[index] = getElementText((Element) line);
                            }
                            //Contact Number
                            NodeList contactNumber = element.getElementsByTagName("contactnumber");
                            line = (Element) contactNumber.item(0);
                            if (contactNumber.getLength() > 0) {
                                contactNumbers[index] = getElementText((Element) line);
                            }
                            //Balance
                            NodeList bl = element.getElementsByTagName("balance");
                            line = (Element) bl.item(0);
                            if (bl.getLength() > 0) {
                                balances[index] = getElementText((Element) line);
                            }
                            //Nominal
                            NodeList nominal = element.getElementsByTagName("nominal");
                            line = (Element) nominal.item(0);
                            if (nominal.getLength() > 0) {
                                // Amounts are kept as the raw text of the tag. No number parsing
                                // happens here.
                                nominals[index] = getElementText((Element) line);
                            }
                            //Admin fee
                            NodeList adminFee = element.getElementsByTagName("adminfee");
                            line = (Element) adminFee.item(0);
                            if (adminFee.getLength() > 0) {
                                adminFees[index] = getElementText((Element) line);
                            }
                            //tagihan
                            NodeList tagihan = element.getElementsByTagName("billingperiod");
                            line = (Element) tagihan.item(0);
                            if (tagihan.getLength() > 0) {
                                // Billing period text, copied as it appears in the reply.
                                billingPeriods[index] = getElementText((Element) line);
                            }
                            NodeList ref1 = element.getElementsByTagName("ref1");
                            line = (Element) ref1.item(0);
                            if (ref1.getLength() > 0) {
                                ref1s[index] = getElementText((Element) line);
                            }
                            NodeList ref2 = element.getElementsByTagName("ref2");
                            line = (Element) ref2.item(0);
                            if (ref2.getLength() > 0) {
                                ref2s[index] = getElementText((Element) line);
                            }
                            NodeList ref3 = element.getElementsByTagName("ref3");
                            line = (Element) ref3.item(0);
                            if (ref3.getLength() > 0) {
                                ref3s[index] = getElementText((Element) line);
                            }
                            // Tag names are case-sensitive, so only an element spelled "Info"
                            // fills infos here.
                            NodeList inf = element.getElementsByTagName("Info");
                            line = (Element) inf.item(0);
                            if (inf.getLength() > 0) {
                                infos[index] = getElementText((Element) line);
                            }
                            // Whether additionaldata exists decides the electricity fields. The
                            // inner loop searches the whole transaction-status element each time,
                            // so every pass stores the same values. A missing tag is stored as
                            // "-", and updateTransactionRecords checks for "-" before building the
                            // info text.
                            NodeList additionaldata = element.getElementsByTagName("additionaldata");
                            if (additionaldata.getLength() > 0) {
                                for (int j = 0; j < additionaldata.getLength(); j++) {
                                    NodeList additionaldata2 = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                    line = (Element) additionaldata2.item(0);
                                    if (additionaldata2.getLength() > 0) {
                                        powerConsumingCategories[index] = getElementText((Element) line);
                                    } else {
                                        powerConsumingCategories[index] = "-";
                                    }
                                    NodeList ref22 = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                    line = (Element) ref22.item(0);
                                    if (ref22.getLength() > 0) {
                                        subscriberSegmentations[index] = getElementText((Element) line);
                                    } else {
                                        subscriberSegmentations[index] = "-";
                                    }
                                    Log.d("BGS", "LISTRIK_DATA " + powerConsumingCategories[index] + " /" + subscriberSegmentations[index] + " VA");
                                }
                            } else {
                                // With no additionaldata both fields become "-", so billing info
                                // is never rebuilt for this row.
                                powerConsumingCategories[index] = "-";
                                subscriberSegmentations[index] = "-";
                            }
                            NodeList inf2 = element.getElementsByTagName("infolpi");
                            line = (Element) inf2.item(0);
                            if (inf2.getLength() > 0) {
                                // infolpi is read for billing and purchase replies alike, into the
                                // same infoLpis slot.
                                infoLpis[index] = getElementText((Element) line);
                            }
                        } else if (transactionTypes[index].equals("pulsa") || transactionTypes[index].equals("data") || transactionTypes[index].equals("pulsa_listrik")) {
                            //Trace code
                            NodeList token = element.getElementsByTagName("tracecode");
                            Element line = (Element) token.item(0);
                            if (token.getLength() > 0) {
                                transactionTraceCodes[index] = getElementText((Element) line);
                            }
                            //Checked trace code
                            NodeList ctoken = element.getElementsByTagName("checkedtracecode");
                            line = (Element) ctoken.item(0);
                            if (ctoken.getLength() > 0) {
                                // The checked trace code is kept separately from the row's own
                                // trace code.
                                checkedTraceCodes[index] = getElementText((Element) line);
                            }
                            //Time
                            NodeList tratime = element.getElementsByTagName("transactiontime");
                            line = (Element) tratime.item(0);
                            if (tratime.getLength() > 0) {
                                lastTransactionTimes[index] = getElementText((Element) line);
                            }
                            //Status
                            NodeList status = element.getElementsByTagName("transactionstatus");
                            line = (Element) status.item(0);
                            if (status.getLength() > 0) {
                                transactionStatuses[index] = getElementText((Element) line);
                            }
                            //Status Code
                            NodeList statCode = element.getElementsByTagName("statuscode");
                            line = (Element) statCode.item(0);
                            if (statCode.getLength() > 0) {
                                // This is the value updateTransactionRecords compares with the
                                // code loaded from the database.
                                statusCodes[index] = getElementText((Element) line);
                            }
                            //Serial Number
                            NodeList serialNum = element.getElementsByTagName("serialnumber");
                            line = (Element) serialNum.item(0);
                            if (serialNum.getLength() > 0) {
                                // For pulsa_listrik rows updateTransactionRecords later splits
                                // this text on "/".
                                serialNumbers[index] = getElementText((Element) line);
                            }
                            //User ID
                            NodeList userid = element.getElementsByTagName("userid");
                            line = (Element) userid.item(0);
                            if (userid.getLength() > 0) {
                                userIds[index] = getElementText((Element) line);
                            }
                            //Reference number
                            NodeList refNum = element.getElementsByTagName("referencecode");
                            line = (Element) refNum.item(0);
                            if (refNum.getLength() > 0) {
                                referenceNumbers[index] = getElementText((Element) line);
                            }
                            NodeList inf2 = element.getElementsByTagName("infolpi");
                            line = (Element) inf2.item(0);
                            if (inf2.getLength() > 0) {
                                infoLpis[index] = getElementText((Element) line);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Results are passed through the service fields, not through the return value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // The update runs only when the last assigned body is non-null and non-empty. A run
            // with zero pending rows leaves responseXml as "" and writes nothing.
            if (responseXml != null) {
                if (!responseXml.equals("")) {
                    updateTransactionRecords();
                }
            }
        }
    }

    /**
     * Loads the rows still in progress (codes 001, 002 and 003), fills the three input arrays,
     * then starts MP_Async. The arrays must be complete before execute, because doInBackground
     * sizes all its arrays from dbStatusCodes.
     */
    private void loadPendingTransactions() {
        String[] types = {"001", "002", "003"};
        // Builds "transactionstatus IN (?,?,?)" with one placeholder per code, so the codes are
        // bound as arguments and not placed into the SQL text.
        String whereClause = "transactionstatus IN (" + TextUtils.join(",", Collections.nCopies(types.length, "?")) + ")";
        riwayatCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE " + whereClause, types);
        int i = 0;
        riwayatTraceCodes = new String[riwayatCursor.getCount()];
        dbStatusCodes = new String[riwayatCursor.getCount()];
        transactionTypes = new String[riwayatCursor.getCount()];
        while (riwayatCursor.moveToNext()) {
            // Positions depend on the column order of tabel_riwayat under SELECT *: 0 is the trace
            // code, 4 is the numeric status code and 8 is the transaction type. The update step
            // reads 5 as the status label and 7 as info.
            String riwayatTraceCode = riwayatCursor.getString(0);
            String dbStatusCode = riwayatCursor.getString(4);
            String transactionType = riwayatCursor.getString(8);
            Log.d("BGS", "Looper, tabel_riwayat " + dbStatusCode + "counter" + i);
            // Keeps i inside arrays sized from getCount, so an unexpected extra row cannot
            // overflow them.
            if (i < dbStatusCodes.length) {
                riwayatTraceCodes[i] = riwayatTraceCode;
                dbStatusCodes[i] = dbStatusCode;
                transactionTypes[i] = transactionType;
                i++;
            }
        }
        // Runs the network loop off the main thread. Each call creates a new task instance, since
        // an AsyncTask can execute only once.
        new MP_Async().execute();
    }

    private void loadIfConnected() {
        // Wraps the service as the context used to reach the connectivity service.
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isNetworkConnected()) {
            // Without an active connected network nothing is loaded, and the rows wait for the
            // next start command.
            loadPendingTransactions();
        }
    }

    /**
     * Runs the same in-progress query only to count the rows. loadPendingTransactions repeats it
     * to read them, so zero matches means no network check and no request.
     */
    private void checkPendingTransactions() {
        String[] types = {"001", "002", "003"};
        String whereClause = "transactionstatus IN (" + TextUtils.join(",", Collections.nCopies(types.length, "?")) + ")";
        riwayatCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE " + whereClause, types);
        if (riwayatCursor.getCount() > 0) {
            loadIfConnected();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service works only through startService and
        // onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Create a new handler and runnable for the delayed check of pending transactions
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs after 10 seconds
                dbHelper = new jd.DatabaseHelper(getApplicationContext());
                dataSyncHelper = new DataSyncHelper(getApplicationContext());
                dataSyncHelper.open();
                // The update step writes through this handle. SQLiteOpenHelper normally returns a
                // writable database here and falls back to read-only only when it cannot open one
                // for writing.
                database = dbHelper.getReadableDatabase();
                checkPendingTransactions();
            }
        };
        mp_run = runnable; // Store the runnable in the field variable
        // Each start command schedules its own check. Two starts within 10 seconds lead to two
        // checks.
        handler.postDelayed(runnable, 10000); // Delay for 10 seconds (10000 milliseconds)
        // START_STICKY asks the system to recreate the service after it is killed. It is then
        // restarted with a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    //Fungsi Update Riwayat
    private void updateTransactionRecords() {
        for (int i = 0; i < dbStatusCodes.length; i++) {
            if (i == dbStatusCodes.length + 1) continue;
            // A null code means no usable reply or no status tag for this row. The row is left
            // unchanged and "Kosong" is logged.
            if (statusCodes[i] != null) {
                //Fungsi Mentranslate Status Code (Nomor) Ke Nama Status (Huruf)
                if (statusCodes[i].equals("1000") || statusCodes.equals("1001") || statusCodes.equals("1002") || statusCodes.equals("1003") || statusCodes.equals("1004")) {
                    new MerchantHelper((Activity) getApplicationContext()).showSessionDialog(infoLpis[i]);
                    statusLabel = "GAGAL";
                } else if (statusCodes[i].equals("000")) {
                    statusLabel = "SUKSES";
                } else if (statusCodes[i].equals("001") || statusCodes[i].equals("002") || statusCodes[i].equals("003")) {
                    statusLabel = "DALAM PROSES";
                } else {
                    statusLabel = "GAGAL";
                }
                // An unchanged code, such as 001 returned for a row loaded as 001, causes no
                // write. The row then stays in the in-progress set for the next check.
                if (!statusCodes[i].equals(dbStatusCodes[i])) {
                    // pulsa and data rows go through three separate lookups of the same row by
                    // trace code. Each compares one column before writing, and every change is
                    // mirrored into tabel_riwayat_pulsa, keyed by tracecode_transaksi.
                    if (transactionTypes[i].equals("pulsa") || transactionTypes[i].equals("data")) {
                        //Fungsi Update tabel_riwayat Ke Database (Status)
                        // Perform the query on the database
                        statusLabelCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode =?", new String[]{riwayatTraceCodes[i]});
                        if (statusLabelCursor.getCount() > 0) {
                            statusLabelCursor.moveToPosition(0);
                            // Column 5 holds the status label. Both tables are written only when
                            // the new label differs from it.
                            if (!statusLabelCursor.getString(5).equals(statusLabel)) {database.execSQL("UPDATE tabel_riwayat SET status=? WHERE tracecode =?", new Object[]{statusLabel, riwayatTraceCodes[i]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET status=? WHERE tracecode_transaksi =?", new Object[]{statusLabel, riwayatTraceCodes[i]});
                            }
                        }
                        //Fungsi Update tabel_riwayat Ke Database (Status Code)
                        // Perform the query on the database
                        statusUpdateCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode =?", new String[]{riwayatTraceCodes[i]});
                        if (statusUpdateCursor.getCount() > 0) {
                            statusUpdateCursor.moveToPosition(0);
                            // Column 4 holds the numeric status code, the same column
                            // loadPendingTransactions reads into dbStatusCodes.
                            if (!statusUpdateCursor.getString(4).equals(statusCodes[i])) {
                                database.execSQL("UPDATE tabel_riwayat SET transactionstatus=? WHERE tracecode =?", new Object[]{statusCodes[i], riwayatTraceCodes[i]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode=? WHERE tracecode_transaksi =?", new Object[]{statusCodes[i], riwayatTraceCodes[i]});
                            }
                        }
                        //Fungsi Update tabel_riwayat Ke Database (Serial Number)
                        // Perform the query on the database
                        infoUpdateCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode =?", new String[]{riwayatTraceCodes[i]});
                        if (infoUpdateCursor.getCount() > 0) {
                            infoUpdateCursor.moveToPosition(0);
                            // Column 7 holds the info text, which for these rows is the serial
                            // number.
                            String tempSerialNumber = infoUpdateCursor.getString(7);
                            Log.d("BGS", "SNID, null " + tempSerialNumber);
                            try {
                                // When the reply carried no serial number, serialNumbers[i] is
                                // null and the equals call throws NullPointerException. The catch
                                // below takes it, and info is left as it was.
                                if (!serialNumbers[i].equals("") || serialNumbers[i] != null) {
                                    if (!serialNumbers[i].equals(tempSerialNumber)) {
                                        database.execSQL("UPDATE tabel_riwayat SET info=? WHERE tracecode =?", new Object[]{serialNumbers[i], riwayatTraceCodes[i]});
                                        database.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?", new Object[]{serialNumbers[i], riwayatTraceCodes[i]});
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (transactionTypes[i].equals("pulsa_listrik")) {
                        //Fungsi Update tabel_riwayat Ke Database (Status)
                        // Perform the query on the database
                        statusLabelCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode =?", new String[]{riwayatTraceCodes[i]});
                        if (statusLabelCursor.getCount() > 0) {
                            statusLabelCursor.moveToPosition(0);
                            if (!statusLabelCursor.getString(5).equals(statusLabel)) {
                                database.execSQL("UPDATE tabel_riwayat SET status=? WHERE tracecode =?", new Object[]{statusLabel, riwayatTraceCodes[i]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET status=? WHERE tracecode_transaksi =?", new Object[]{statusLabel, riwayatTraceCodes[i]});
                            }
                        }
                        //Fungsi Update tabel_riwayat Ke Database (Status Code)
                        // Perform the query on the database
                        statusUpdateCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode =?", new String[]{riwayatTraceCodes[i]});
                        if (statusUpdateCursor.getCount() > 0) {
                            statusUpdateCursor.moveToPosition(0);
                            if (!statusUpdateCursor.getString(4).equals(statusCodes[i])) {
                                database.execSQL("UPDATE tabel_riwayat SET transactionstatus=? WHERE tracecode =?", new Object[]{statusCodes[i], riwayatTraceCodes[i]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode=? WHERE tracecode_transaksi =?", new Object[]{statusCodes[i], riwayatTraceCodes[i]});
                            }
                        }
                        //Fungsi Update tabel_riwayat Ke Database (Serial Number)
                        // Perform the query on the database
                        infoUpdateCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode =?", new String[]{riwayatTraceCodes[i]});
                        if (infoUpdateCursor.getCount() > 0) {
                            infoUpdateCursor.moveToPosition(0);
                            // If serialNumbers[i] is null, equals returns false, so the branch is
                            // entered and the tokenizer below fails.
                            if (!infoUpdateCursor.getString(7).equals(serialNumbers[i])) {
                                try {
                                    // Only the text before the first "/" goes to
                                    // tabel_riwayat.info, while the full string goes to snid. For
                                    // example "12345/ABC" stores "12345" and "12345/ABC". A null
                                    // serial or one with no tokens throws, and the catch stores
                                    // "-" in both.
                                    StringTokenizer tokens = new StringTokenizer(serialNumbers[i], "/");
                                    String pln = tokens.nextToken();// tokens bilang/daya
                                    database.execSQL("UPDATE tabel_riwayat SET info=? WHERE tracecode =?", new Object[]{pln, riwayatTraceCodes[i]});
                                    database.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?", new Object[]{serialNumbers[i], riwayatTraceCodes[i]});
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    database.execSQL("UPDATE tabel_riwayat SET info=? WHERE tracecode =?", new Object[]{"-", riwayatTraceCodes[i]});
                                    database.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?", new Object[]{"-", riwayatTraceCodes[i]});
                                }
                            }
                        }
                    } else if (transactionTypes[i].equals("tagihan") || transactionTypes[i].equals("tagihan_bpjs")) {
                        // Builds the info text only when both electricity fields were found. For
                        // example "R1" and "900" give "R1 /900 VA".
                        if (!powerConsumingCategories[i].equals("-") && !subscriberSegmentations[i].equals("-")) {
                            infos[i] = powerConsumingCategories[i] + " /" + subscriberSegmentations[i] + " VA";
                        }
                        //Fungsi Update tabel 'tabel_riwayat' Ke Database [Status] dan [Status Code]
                        String where = "tracecode =?";
                        // Asking for ROWID plus * puts the row id in column 0. The update then
                        // targets that exact row, and both the code and the label are written
                        // together without comparing them first.
                        riwayatRowCursor = database.query("tabel_riwayat", new String[]{"ROWID", "*"}, where, new String[]{riwayatTraceCodes[i]}, null, null, null);
                        if (riwayatRowCursor.getCount() > 0) {
                            riwayatRowCursor.moveToPosition(0);
                            long rowId = riwayatRowCursor.getLong(0);
                            ContentValues values = new ContentValues();
                            values.put("transactionstatus", statusCodes[i]);
                            values.put("status", statusLabel);
                            // rowId is a long, so concatenating it into the where clause yields
                            // plain digits such as "rowid=42".
                            database.update("tabel_riwayat", values, "rowid" + "=" + rowId, null);
                        }
                        //Fungsi Update tabel 'riwayat_tagihan' Ke Database [Status Tagihan]
                        String tagihanWhere = "tracecode =?";
                        // The matching row of tabel_riwayat_tagihan is looked up by trace code in
                        // the same way.
                        riwayatTagihanCursor = database.query("tabel_riwayat_tagihan", new String[]{"ROWID", "*"}, tagihanWhere, new String[]{riwayatTraceCodes[i]}, null, null, null);
                        if (riwayatTagihanCursor.getCount() > 0) {
                            riwayatTagihanCursor.moveToPosition(0);
                            long rowId = riwayatTagihanCursor.getLong(0);
                            ContentValues values = new ContentValues();
                            // The billing table keeps the status code in its responsecode column.
                            values.put("responsecode", statusCodes[i]);
                            //Fungsi Update tabel 'riwayat_tagihan' Ke Database [Info Data Additional]
                            if (!powerConsumingCategories[i].equals("-") && !subscriberSegmentations[i].equals("-")) {
                                values.put("info", infos[i]);
                            }
                            values.put("status", statusLabel);
                            database.update("tabel_riwayat_tagihan", values, "rowid" + "=" + rowId, null);
                        }
                    } else if (transactionTypes[i].equals("m2m")) {
                        // m2m rows are only logged. Their parse step stores nothing, so in
                        // practice statusCodes[i] is null for them and this branch is not reached.
                        Log.d("BGS", "Listrik, m2m");
                    }
                } else {
                    Log.d("BGS", "Kosong");
                }
            }
        }
    }

    /**
     * Returns the text of the element's first child when that child is character data, otherwise
     * an empty string. For example <balance>500</balance> gives "500", while <balance/> and
     * <a><b>x</b></a> both give "". Since comments and CDATA sections are character data too, a
     * leading comment's text or CDATA content is returned as is, and surrounding whitespace is
     * kept.
     */
    public static String getElementText(Element element) {
        Node firstChild = element.getFirstChild();
        if (firstChild instanceof CharacterData) {
            return ((CharacterData) firstChild).getData();
        } else {
            return "";
        }
    }

    /**
     * Inner helper that doInBackground's caller uses to skip the status check when the device is
     * offline.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isNetworkConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network. That case
            // reports not connected.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }
}
