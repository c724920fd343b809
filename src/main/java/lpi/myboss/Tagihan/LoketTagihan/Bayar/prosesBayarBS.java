/*
 * Runs a batch bill payment for one customer: the customer's stored bills are first checked with
 * an inquiry request, the replies are written to local SQLite tables, then the inquiries saved
 * with status 000 are paid and their status rechecked before the history rows are finished and
 * receipts or notices are shown. The steps form a fixed chain: onCreate checks connectivity,
 * loadBillData fills the bill arrays and starts starterBs, whose onPostExecute calls
 * saveInquiryResults, which calls loadInquiryData, which starts LoadInquiryTask, which starts
 * BillStatusTask, whose onPostExecute calls saveTransaksi. The steps share state through many
 * parallel array fields indexed by position. The three background tasks also share the
 * currentIndex field as their loop counter, which works only because each task starts after the
 * previous one has finished. Requests are XML bodies sent by POST, and replies are read by tag
 * name from their transaction-status elements.
 */
package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util2.MerchantHelper;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import lpi.myboss.Tagihan.LoketTagihan.TagihanPelanggan;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.google.firebase.analytics.FirebaseAnalytics;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import lpi.myboss.R;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import java.io.OutputStream;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Activity that holds the whole payment run; it sets no content view of its own, so what the user
 * sees is the loading dialog, toasts, an alert and the print activity it starts. Each step reads
 * arrays that an earlier step allocated, so calling a step out of the chain's order meets arrays
 * that are still null or that are sized for a different list.
 */
public class prosesBayarBS extends Activity {

    /**
     * Opened in onCreate and closed in onDestroy; the SQL in this class goes through the database
     * field taken from dataHelper, not through this helper.
     */
    private DataSyncHelper dbHelper;
    DatabaseHelper dataHelper;
    /**
     * merchantHelper supplies the date-time text captured in onCreate and the device value sent as
     * imei in the payment request; the static MerchantHelper calls supply merchant data and the
     * URLs.
     */
    MerchantHelper merchantHelper;

    /**
     * Cursors are kept as fields but used like locals: each query's cursor is closed in the same
     * method before the field is reused by the next query.
     */
    Cursor inquiryCursor, inquiryCursor2, billCursor, productCursor;
    SQLiteDatabase db;

    /**
     * URL fields are resolved by MerchantHelper.replaceBaseUrl when the activity object is
     * constructed, before onCreate runs; mutationUrl is the address the status check posts to.
     */
    final String configValue = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
    final String mutationUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    final String pastiPaymentType = "pasti-pembayaran";

    int timeOut = 60000;
    /**
     * Sent as the versionkey element of each payment request in LoadInquiryTask.
     */
    String versionApp = "3.0.250219.0";

    /**
     * totalSum adds up the bill totals of successful inquiries in saveInquiryResults and is not
     * reset in this class. currentIndex is the loop counter of starterBs, LoadInquiryTask and
     * BillStatusTask; sharing one field works only because these tasks run one after another, each
     * started from the previous one's onPostExecute.
     */
    int totalSum, currentIndex;
    /**
     * Parallel per-position arrays. Two index spaces are in use: arrays sized by loadBillData or
     * starterBs follow the rows of tabel_tagihan_customer (productCodes2 order), while arrays
     * sized by loadInquiryData or LoadInquiryTask follow the status-000 rows of
     * tabel_temp_inqbs_tagihan (productCodes order). Several names do not match the contents:
     * billPeriods holds nopel1, and billingPeriods, transactionStatuses, transactionTimes,
     * adminFees and contactNumbers are reallocated by later steps, so what they hold depends on
     * which step ran last.
     */
    String[] inquiryCodes, referenceCodes, customerNumbers, nominals, adminFees, accNumber1, accNumber2, accNumber3,
            traceCodes, transactionStatuses, transactionTimes, responseStatuses, billingPeriods,
            accountNames, billTypes, powerCategories, subscriberSegments, responseTimes,
            additionalData1, additionalData2, additionalData3, additionalData4, additionalData5,
            responseCodes, ref1s, ref2s, ref3s, accountNumber2s, accountNumber3s,
            inquiryExpireds, inquiryCodes2, productCodes, contactNumbers, billPeriods,
            ref1Inputs, ref2Inputs, ref3Inputs, additionalData, responseStatuses2,
            contactNumbers2, transactionStatuses2, transactionTimes2,
            inquiryCodes3, nominals2, adminFees2, accNumber1Results, accNumber2Results, accNumber3Results,
            accNumber1s, accNumber2s, accNumber3s, accountNumberList1, accountNumberList2,
            accountNumbers1, accountNumbers2, accountNumbers3, nominals3, adminFeeInputs,
            billIds, billPeriodList, accountNameList, billingPeriods3, accountNames2, billingPeriods2,
            balances, billKeys, billRefs, productCodes2, responseXmls, traceCodes2,
            accountNumber2Inputs, accountNumber3Inputs, billLabels, ref1Values, ref2Values, ref3Values;
    /**
     * Row ids returned by the inserts into tabel_riwayat (billTimestamps) and
     * tabel_riwayat_tagihan (billDueDates) in saveInquiryResults; saveTransaksi updates those same
     * rows by rowid. A failed insert stores -1, and a bill whose inquiry was not 000 keeps the
     * default 0.
     */
    long[] billTimestamps, billDueDates;
    /**
     * amountValues[z] is billIntValues[z] widened to double for NumberFormat; billIntValues is
     * sized in loadBillData and read as the bill total in saveInquiryResults.
     */
    double[] amountValues;
    int[] billIntValues;
    /**
     * defaultCodeC2 decides what status 002 does in saveTransaksi; it starts as "01".
     */
    String defaultCodeC2 = "01";
    String defaultCodeD2 = "01";
    String defaultCodeE2 = "01";
    final String apiUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.qrCodeTimeUrl);
    final String endpointUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityPayUrl);
    /**
     * Scalar working values shared between methods. Several are overwritten per bill
     * (billingPeriod, productName, rawTime, statusText, responseCode2), so once a loop ends they
     * hold the last bill's value. customerNumber is set once from the intent and keys most
     * queries.
     */
    String selectedCustomerId, customerAddress, userId, userPin, productName, productCode, accountName,
            inquiryCode, responseBody, responseMessage, resultCode, transactionTime, inquiryExpired,
            totalText, lastTransactionTime, lastInquiryExpired, customerNumber, customerNumberAlt, imei, whereClause,
            statusText, currentDateTime, responseCode2, billingPeriod, rawTime;

    /**
     * One field for the loading dialog: starterBs shows and dismisses its own, while the dialog
     * shown by LoadInquiryTask stays up through BillStatusTask and is dismissed in
     * BillStatusTask.onPostExecute.
     */
    Dialog loadingDialog;
    String logTag = "BS_TRACE";

    /**
     * Runs on the main thread from starterBs.onPostExecute and walks the bills in productCodes2
     * order. For an inquiry with status 000 it writes a temp row, inserts or updates
     * tabel_tagihan_inquiry, updates the customer row with the formatted period and total, and
     * inserts PENDING history rows whose ids it keeps for saveTransaksi. For any other status it
     * stores the inquiry with zero amounts and marks the customer row with the status code. It
     * ends by calling loadInquiryData, so payment starts only after these writes.
     */
    private void saveInquiryResults() {
        int z = 0;
        // The inquiry's statuses, which saveTransaksi tests: the payment fills a new transactionStatuses.
        transactionStatuses2 = transactionStatuses;

        // Walks the bills loaded by loadBillData in the same order, so index z lines up with the
        // inquiry arrays that starterBs filled.
        while (z != productCodes2.length) {

            if (z != (productCodes2.length + 1)) {

                // Inquiry with status 000
                if (transactionStatuses[z].equals("000")) {
                    Log.d("BS_TRACE", "res 000 " + responseXmls[z]);
                    Log.d("BS_TRACE", "detail 000 " + customerNumber + " - " + productCodes2[z] + " - " + billPeriods[z] + " - " + accountNumber2Inputs[z] + " - " + accountNumber3Inputs[z] + " - " + traceCode[z] + " - " + transactionStatuses[z] + " - " + transactionTimes[z] + " - " + inquiryCodes[z] + " - " + inquiryExpireds[z] + " - " + nominals[z] + " - " + adminFees[z] + " - " + accountNames[z] + " - " + billingPeriods[z] + " - " + accountNumbers1[z] + " - " + accountNumbers2[z] + " - " + accountNumbers3[z] + " - " + billIntValues[z]);

                    // The temp row is the handoff to loadInquiryData: it carries the inquiry code,
                    // the amounts and the generated tracekey that the payment and status requests
                    // reuse. loadInquiryData reads this table back by column position, expecting
                    // product_code at 1 through tracekey at 23 in the order they are put here.
                    ContentValues cv = new ContentValues();
                    cv.put("no_cust", customerNumber);
                    cv.put("product_code", productCodes2[z]);
                    // nopel1 gets billPeriods[z], which loadBillData filled from the customer
                    // table's nopel1 column, not from a billing period.
                    cv.put("nopel1", billPeriods[z]);
                    cv.put("nopel2", accountNumber2Inputs[z]);
                    cv.put("nopel3", accountNumber3Inputs[z]);
                    cv.put("tracecode", traceCode[z]);
                    cv.put("transactionstatus", transactionStatuses[z]);
                    cv.put("transactiontime", transactionTimes[z]);
                    cv.put("inquirycode", inquiryCodes[z]);
                    cv.put("inquiryexpired", inquiryExpireds[z]);
                    cv.put("nominal", nominals[z]);
                    cv.put("adminfee", adminFees[z]);
                    cv.put("accname", accountNames[z]);
                    cv.put("billingperiod", billingPeriods[z]);
                    cv.put("accnumber1", accountNumbers1[z]);
                    cv.put("accnumber2", accountNumbers2[z]);
                    cv.put("accnumber3", accountNumbers3[z]);
                    cv.put("total_tagihan", billIntValues[z]);
                    // additionaldata is five values joined with ';' plus a '-' in the second slot:
                    // values A, B, C, D, E give 'A;-;B;C;D;E'. saveTransaksi writes the same
                    // layout with the payment time in place of the '-'.
                    cv.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                    cv.put("ref1", ref1s[z]);
                    cv.put("ref2", ref2s[z]);
                    cv.put("ref3", ref3s[z]);
                    cv.put("contactnumber", contactNumbers[z]);
                    cv.put("tracekey", billKeys[z]);
                    // SQLiteDatabase.insert returns the new row id, or -1 on error; the id is only
                    // logged.
                    long id = database.insert("tabel_temp_inqbs_tagihan", null, cv);
                    Log.d(logTag, "id inquiry " + String.valueOf(id));

                    // The match key for tabel_tagihan_inquiry includes nopel2 only when the bill
                    // has a non-empty one; otherwise customer number and nopel1 alone pick the
                    // row. Values are bound through whereArgs, so quotes inside account numbers
                    // cannot break the SQL text.
                    String[] whereArgs;
                    if (accountNumber2Inputs[z] == null || accountNumber2Inputs[z].length() < 1) {
                        Log.d("BS_TRACE", "nopel2[z]==null || nopel2[z].length()<1");
                        Log.d("BS_TRACE", "no_cust ='" + customerNumber + "' AND nopel1='" + billPeriods[z] + "'");
                        whereClause = "no_cust =? AND nopel1=?";
                        whereArgs = new String[]{String.valueOf(customerNumber), String.valueOf(billPeriods[z])};
                    } else {
                        Log.d("BS_TRACE", "!! nopel2[z]==null || nopel2[z].length()<1");
                        Log.d("BS_TRACE", "!! no_cust ='" + customerNumber + "' AND nopel1='" + billPeriods[z] + "' AND nopel2='" + accountNumber2Inputs[z] + "'");
                        whereClause = "no_cust =? AND nopel1=? AND nopel2=?";
                        whereArgs = new String[]{String.valueOf(customerNumber), String.valueOf(billPeriods[z]), String.valueOf(accountNumber2Inputs[z])};
                    }
                    // Asking for ROWID first puts the row id at column 0, which is read below to
                    // target the update; when several rows match, only the first is updated.
                    inquiryCursor2 = database.query("tabel_tagihan_inquiry", new String[]{"ROWID", "*"}, whereClause, whereArgs, null, null, null);
                    if (inquiryCursor2.getCount() > 0) {
                        inquiryCursor2.moveToPosition(0);
                        long rid = inquiryCursor2.getLong(0);
                        Log.d("BS_TRACE", "000 tabel_tagihan_inquiry");
                        //update
                        ContentValues cv1 = new ContentValues();
                        cv1.put("no_cust", customerNumber);
                        cv1.put("product_code", productCodes2[z]);
                        cv1.put("nopel1", billPeriods[z]);
                        cv1.put("nopel2", accountNumber2Inputs[z]);
                        cv1.put("nopel3", accountNumber3Inputs[z]);
                        cv1.put("tracecode", traceCode[z]);
                        cv1.put("transactionstatus", transactionStatuses[z]);
                        cv1.put("transactiontime", transactionTimes[z]);
                        cv1.put("inquirycode", inquiryCodes[z]);
                        cv1.put("inquiryexpired", inquiryExpireds[z]);
                        cv1.put("nominal", nominals[z]);
                        cv1.put("adminfee", adminFees[z]);
                        cv1.put("accname", accountNames[z]);
                        cv1.put("billingperiod", billingPeriods[z]);
                        cv1.put("accnumber1", accountNumbers1[z]);
                        cv1.put("accnumber2", accountNumbers2[z]);
                        cv1.put("accnumber3", accountNumbers3[z]);
                        cv1.put("total_tagihan", billIntValues[z]);
                        cv1.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv1.put("ref1", ref1s[z]);
                        cv1.put("ref2", ref2s[z]);
                        cv1.put("ref3", ref3s[z]);
                        cv1.put("contactnumber", contactNumbers[z]);
                        cv1.put("tracekey", billKeys[z]);
                        // The update rewrites the listed columns of the matched row, so a repeated
                        // run for the same bill replaces its earlier inquiry instead of adding
                        // another row.
                        database.update("tabel_tagihan_inquiry", cv1, "rowid=" + rid, null);
                        Log.d("BS_TRACE", "update 000" + String.valueOf(rid) + "-");
                        Log.d("BS_TRACE", "ADD_DATA" + productCodes2[z] + " = " + additionalData1[z] + " x " + additionalData2[z] + " x " + additionalData3[z] + " x " + additionalData4[z] + " x " + additionalData5[z]);
                    } else {
                        // No stored inquiry for this bill yet, so a new row is added with the same
                        // columns as the update branch.
                        Log.d("BS_TRACE", "000 !tabel_tagihan_inquiry");
                        // insert
                        ContentValues cv2 = new ContentValues();
                        cv2.put("no_cust", customerNumber);
                        cv2.put("product_code", productCodes2[z]);
                        cv2.put("nopel1", billPeriods[z]);
                        cv2.put("nopel2", accountNumber2Inputs[z]);
                        cv2.put("nopel3", accountNumber3Inputs[z]);
                        cv2.put("tracecode", traceCode[z]);
                        cv2.put("transactionstatus", transactionStatuses[z]);
                        cv2.put("transactiontime", transactionTimes[z]);
                        cv2.put("inquirycode", inquiryCodes[z]);
                        cv2.put("inquiryexpired", inquiryExpireds[z]);
                        cv2.put("nominal", nominals[z]);
                        cv2.put("adminfee", adminFees[z]);
                        cv2.put("accname", accountNames[z]);
                        cv2.put("billingperiod", billingPeriods[z]);
                        cv2.put("accnumber1", accountNumbers1[z]);
                        cv2.put("accnumber2", accountNumbers2[z]);
                        cv2.put("accnumber3", accountNumbers3[z]);
                        cv2.put("total_tagihan", billIntValues[z]);
                        cv2.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv2.put("ref1", ref1s[z]);
                        cv2.put("ref2", ref2s[z]);
                        cv2.put("ref3", ref3s[z]);
                        cv2.put("contactnumber", contactNumbers[z]);
                        cv2.put("tracekey", billKeys[z]);
                        long myid2 = database.insert("tabel_tagihan_inquiry", null, cv2);
                        Log.d("BS_TRACE", "inst !000" + String.valueOf(myid2) + "-");
                        Log.d("BS_TRACE", "ADD_DATA" + productCodes2[z] + " = " + additionalData1[z] + " x " + additionalData2[z] + " x " + additionalData3[z] + " x " + additionalData4[z] + " x " + additionalData5[z]);
                    }
                    // Closed per bill because the field is reassigned on the next pass.
                    inquiryCursor2.close();

                    // Billing period: a month count, or one to three yyyyMM values shown as MMM-yy
                    int pjgPeriode = billingPeriods[z].length();
                    // The choice rests on text length alone: under 3 is a month count, 6 is one
                    // yyyyMM value, 13 is two and 20 is three yyyyMM values each followed by one
                    // separator character, and any other length is stored unchanged.
                    if (pjgPeriode < 3) {
                        // A count such as "3" becomes "3 Bln". A missing billingperiod tag leaves
                        // '-' in the array; its length is 1, so it also takes this branch and
                        // shows as '- Bln'.
                        billingPeriod = billingPeriods[z] + " Bln";
                    } else {
                        if (pjgPeriode == 6) {
                            // SimpleDateFormat without a Locale uses the device default, so the
                            // month abbreviation in MMM-yy follows the device language.
                            DateFormat inputFormat = new SimpleDateFormat("yyyyMM");
                            DateFormat outputFormat = new SimpleDateFormat("MMM-yy");
                            Date convertedDate1 = null;
                            try {
                                convertedDate1 = inputFormat.parse(billingPeriods[z]);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            billingPeriod = outputFormat.format(convertedDate1);
                            Log.d("TanggalBln", billingPeriods[z] + "-" + billingPeriod);
                        } else if (pjgPeriode == 13) {
                            // Slices the two six-character months at positions 0-5 and 7-12; the
                            // character at position 6 is skipped whatever it is, and the two
                            // MMM-yy results are joined with ';'.
                            String blnSpace = billingPeriods[z];
                            String myString1 = blnSpace.substring(0, 6);
                            String myString2 = blnSpace.substring(7, 13);
                            Log.d("TanggalBlnBln", blnSpace + " - " + myString1 + "-" + myString2);
                            DateFormat inputFormat = new SimpleDateFormat("yyyyMM");
                            DateFormat outputFormat = new SimpleDateFormat("MMM-yy");
                            Date convertedDate1 = null;
                            Date convertedDate2 = null;
                            try {
                                convertedDate1 = inputFormat.parse(myString1);
                                convertedDate2 = inputFormat.parse(myString2);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            billingPeriod = outputFormat.format(convertedDate1) + ";" + outputFormat.format(convertedDate2);
                            Log.d("TanggalBln", billingPeriods[z] + "-" + billingPeriod);
                        } else if (pjgPeriode == 20) {
                            // Same slicing with a third month at positions 14-19; the separators
                            // at positions 6 and 13 are skipped, giving three MMM-yy values joined
                            // with ';'.
                            String blnSpace = billingPeriods[z];
                            String myString1 = blnSpace.substring(0, 6);
                            String myString2 = blnSpace.substring(7, 13);
                            String myString3 = blnSpace.substring(14, 20);
                            DateFormat inputFormat = new SimpleDateFormat("yyyyMM");
                            DateFormat outputFormat = new SimpleDateFormat("MMM-yy");
                            Date convertedDate1 = null;
                            Date convertedDate2 = null;
                            Date convertedDate3 = null;
                            try {
                                convertedDate1 = inputFormat.parse(myString1);
                                convertedDate2 = inputFormat.parse(myString2);
                                convertedDate3 = inputFormat.parse(myString3);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            billingPeriod = outputFormat.format(convertedDate1) + ";" + outputFormat.format(convertedDate2) + ";" + outputFormat.format(convertedDate3);
                            Log.d("TanggalBln", billingPeriods[z] + "-" + billingPeriod);
                        } else {
                            // Lengths 3-5, 7-12 and any other value outside the listed layouts are
                            // stored exactly as received.
                            billingPeriod = billingPeriods[z];
                        }
                    }

                    // NumberFormat for Locale.US groups thousands with commas, so a total of
                    // 125000 becomes "125,000" and the customer row gets "Rp. 125,000". The locale
                    // is fixed so that the grouping does not change with the device language.
                    amountValues[z] = billIntValues[z];
                    NumberFormat f = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                    billLabels[z] = f.format(amountValues[z]);
                    String totalTagihan = "Rp. " + billLabels[z];

                    //UPDATE_TAB_CUST
                    Log.d("Tag_BS", "Tagihan nopel1[z] != null && nopel2[z] != null && nopel3[z] == null");
                    // The customer list row gets the display period and total. Unlike the inquiry
                    // lookup above, this WHERE always includes nopel2.
                    database.execSQL("UPDATE tabel_tagihan_customer SET periode=?, total_tagihan=? WHERE no_cust =? AND nopel1=? AND nopel2=?",
                            new Object[]{billingPeriod, totalTagihan, String.valueOf(customerNumber), String.valueOf(billPeriods[z]), String.valueOf(accountNumber2Inputs[z])});

                    // These keep the values of the last successful bill; totalSum grows by each
                    // successful bill's total.
                    lastTransactionTime = transactionTimes[z];
                    lastInquiryExpired = inquiryExpireds[z];
                    totalSum = totalSum + billIntValues[z];

                    // TABEL RIWAYAT
                    productCursor = database.rawQuery("Select * from tabel_tagihan_product where kode_product=?", new String[]{String.valueOf(productCodes2[z])});
                    // Column 1 of tabel_tagihan_product is taken as the display name here, while
                    // starterBs reads columns 2 to 4 of the same table. If the product code is not
                    // listed, only a "Tidak Terdaftar" toast is shown and productName keeps the
                    // previous bill's name, which then goes into both history rows.
                    if (productCursor.getCount() > 0) {
                        productCursor.moveToPosition(0);
                        productName = productCursor.getString(1);
                        Log.d("PName", productName);
                    } else {
                        Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                    }
                    productCursor.close();
                    // New history rows start as status 002 / PENDING; saveTransaksi later
                    // overwrites their status, time and amounts by row id.
                    responseCode2 = "002";
                    statusText = "PENDING";
                    // rawTime is the local time when the history row is made, as dd.MM.yy HH:mm.
                    // saveTransaksi reuses the value left by the last successful bill as the
                    // displayed time when a payment reply has no usable transaction time.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
                    rawTime = dateFormat.format(new Date());
                    ContentValues cv4 = new ContentValues();
                    // The generated trace key ties this history row to the payment, because the
                    // same key is sent as tracekey when paying and as tracecode when checking the
                    // status.
                    cv4.put("tracecode", billKeys[z]);
                    // The history account number joins nopel1 and nopel2 without a separator:
                    // '1234' and '56' give '123456'. With no nopel2 it is nopel1 alone.
                    if (accountNumber2Inputs[z] == null || accountNumber2Inputs[z].length() < 1) {
                        cv4.put("accnumber", billPeriods[z]);
                    } else {
                        cv4.put("accnumber", billPeriods[z] + accountNumber2Inputs[z]);
                    }
                    cv4.put("nominal", "Rp. " + billLabels[z]);
                    cv4.put("transactiontime", rawTime);
                    cv4.put("transactionstatus", responseCode2);
                    cv4.put("status", statusText);
                    cv4.put("display_product", productName);
                    cv4.put("info", billingPeriod);
                    cv4.put("detail_transaksi", "tagihan");
                    // currentDateTime is captured once in onCreate, so the rows written in one run
                    // carry the same datetime.
                    cv4.put("datetime", currentDateTime);
                    billTimestamps[z] = database.insert("tabel_riwayat", null, cv4);

                    // Detailed history row. Fields the inquiry cannot fill yet ('-' for inquiry
                    // code, reference code, response status and time, contact number and info) are
                    // placeholders that saveTransaksi overwrites through the row id kept in
                    // billDueDates.
                    ContentValues cv3 = new ContentValues();
                    cv3.put("tracecode", billKeys[z]);
                    cv3.put("inquirycode", "-");
                    cv3.put("responsecode", responseCode2);
                    cv3.put("referencecode", "-");
                    cv3.put("responsestatus", "-");
                    cv3.put("responsetime", "-");
                    cv3.put("accnumber1", billPeriods[z]);
                    cv3.put("accnumber2", accountNumber2Inputs[z]);
                    cv3.put("accnumber3", accountNumber3Inputs[z]);
                    cv3.put("contactnumber", "-");
                    cv3.put("nominal", nominals[z]);
                    cv3.put("adminfee", adminFees[z]);
                    cv3.put("billingperiod", billingPeriod);
                    cv3.put("ref1", ref1s[z]);
                    cv3.put("ref2", ref2s[z]);
                    cv3.put("ref3", ref3s[z]);
                    cv3.put("info", "-");
                    // additionaldata is kept only when the bill has a nopel3; other bills get '-'.
                    // saveTransaksi applies the same test.
                    if (accountNumber3Inputs[z] != null && accountNumber3Inputs[z].length() >= 1) {
                        cv3.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                    } else {
                        cv3.put("additionaldata", "-");
                    }
                    cv3.put("tanggal_transaksi", rawTime);
                    cv3.put("total_bayar", "Rp. " + billLabels[z]);
                    cv3.put("accname", accountNames[z]);
                    cv3.put("status", statusText);
                    cv3.put("display_product", productName);
                    cv3.put("datetime", currentDateTime);
                    billDueDates[z] = database.insert("tabel_riwayat_tagihan", null, cv3);
                    // String copies of the two row ids; saveTransaksi tests these before it
                    // updates the history rows.
                    billIds[z] = String.valueOf(billTimestamps[z]);
                    billRefs[z] = String.valueOf(billDueDates[z]);

                } //END of transactionStatuses[z].equals("000")
                else { //else of transactionStatuses[z].equals("000")
                    // Any non-000 inquiry status: no temp row and no history rows are written, so
                    // loadInquiryData does not read this bill and it is left out of payment.
                    Log.d("BS_TRACE", "res !000 " + responseXmls[z]);
                    Log.d("BS_TRACE", "detail !000 " + customerNumber + " - " + productCodes2[z] + " - " + billPeriods[z] + " - " + accountNumber2Inputs[z] + " - " + accountNumber3Inputs[z] + " - " + traceCode[z] + " - " + transactionStatuses[z] + " - " + transactionTimes[z] + " - " + inquiryCodes[z] + " - " + inquiryExpireds[z] + " - " + nominals[z] + " - " + adminFees[z] + " - " + accountNames[z] + " - " + billingPeriods[z] + " - " + accountNumbers1[z] + " - " + accountNumbers2[z] + " - " + accountNumbers3[z] + " - " + billIntValues[z]);

                    String[] whereArgs;
                    if (accountNumber2Inputs[z] == null || accountNumber2Inputs[z].length() < 1) {
                        Log.d("BS_TRACE", "nopel2[z]==null || nopel2[z].length()<1");
                        Log.d("BS_TRACE", "no_cust ='" + customerNumber + "' AND nopel1='" + billPeriods[z] + "'");
                        whereClause = "no_cust =? AND nopel1=?";
                        whereArgs = new String[]{String.valueOf(customerNumber), String.valueOf(billPeriods[z])};
                    } else {
                        Log.d("BS_TRACE", "!! nopel2[z]==null || nopel2[z].length()<1");
                        Log.d("BS_TRACE", "!! no_cust ='" + customerNumber + "' AND nopel1='" + billPeriods[z] + "' AND nopel2='" + accountNumber2Inputs[z] + "'");
                        whereClause = "no_cust =? AND nopel1=? AND nopel2=?";
                        whereArgs = new String[]{String.valueOf(customerNumber), String.valueOf(billPeriods[z]), String.valueOf(accountNumber2Inputs[z])};
                    }
                    inquiryCursor2 = database.query("tabel_tagihan_inquiry", new String[]{"ROWID", "*"}, whereClause, whereArgs, null, null, null);
                    if (inquiryCursor2.getCount() > 0) {
                        inquiryCursor2.moveToPosition(0);
                        long rid = inquiryCursor2.getLong(0);
                        Log.d("BS_TRACE", "!000 tabel_tagihan_inquiry");
                        //update
                        ContentValues cv1 = new ContentValues();
                        cv1.put("no_cust", customerNumber);
                        cv1.put("product_code", productCodes2[z]);
                        cv1.put("nopel1", billPeriods[z]);
                        cv1.put("nopel2", accountNumber2Inputs[z]);
                        cv1.put("nopel3", accountNumber3Inputs[z]);
                        cv1.put("tracecode", traceCode[z]);
                        cv1.put("transactionstatus", transactionStatuses[z]);
                        cv1.put("transactiontime", transactionTimes[z]);
                        cv1.put("inquirycode", inquiryCodes[z]);
                        cv1.put("inquiryexpired", inquiryExpireds[z]);
                        // Amounts are zeroed so that a refused inquiry does not keep the amount of
                        // an earlier inquiry in the stored row.
                        cv1.put("nominal", 0);
                        cv1.put("adminfee", 0);
                        cv1.put("accname", accountNames[z]);
                        cv1.put("billingperiod", billingPeriods[z]);
                        cv1.put("accnumber1", accountNumbers1[z]);
                        cv1.put("accnumber2", accountNumbers2[z]);
                        cv1.put("accnumber3", accountNumbers3[z]);
                        cv1.put("total_tagihan", 0);
                        cv1.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv1.put("ref1", ref1s[z]);
                        cv1.put("ref2", ref2s[z]);
                        cv1.put("ref3", ref3s[z]);
                        cv1.put("contactnumber", contactNumbers[z]);
                        cv1.put("tracekey", billKeys[z]);
                        database.update("tabel_tagihan_inquiry", cv1, "rowid=" + rid, null);
                        Log.d("BS_TRACE", "update 000" + String.valueOf(rid) + "-");
                        Log.d("BS_TRACE", "ADD_DATA" + productCodes2[z] + " = " + additionalData1[z] + " x " + additionalData2[z] + " x " + additionalData3[z] + " x " + additionalData4[z] + " x " + additionalData5[z]);
                    } else {
                        Log.d("BS_TRACE", "!000 !tabel_tagihan_inquiry");
                        // insert
                        ContentValues cv = new ContentValues();
                        cv.put("no_cust", customerNumber);
                        cv.put("product_code", productCodes2[z]);
                        cv.put("nopel1", billPeriods[z]);
                        cv.put("nopel2", accountNumber2Inputs[z]);
                        cv.put("nopel3", accountNumber3Inputs[z]);
                        cv.put("tracecode", traceCode[z]);
                        cv.put("transactionstatus", transactionStatuses[z]);
                        cv.put("transactiontime", transactionTimes[z]);
                        cv.put("inquirycode", inquiryCodes[z]);
                        cv.put("inquiryexpired", inquiryExpireds[z]);
                        cv.put("nominal", 0);
                        cv.put("adminfee", 0);
                        cv.put("accname", accountNames[z]);
                        cv.put("billingperiod", billingPeriods[z]);
                        cv.put("accnumber1", accountNumbers1[z]);
                        cv.put("accnumber2", accountNumbers2[z]);
                        cv.put("accnumber3", accountNumbers3[z]);
                        cv.put("total_tagihan", 0);
                        cv.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv.put("ref1", ref1s[z]);
                        cv.put("ref2", ref2s[z]);
                        cv.put("ref3", ref3s[z]);
                        cv.put("contactnumber", contactNumbers[z]);
                        cv.put("tracekey", billKeys[z]);
                        long id = database.insert("tabel_tagihan_inquiry", null, cv);
                        Log.d("BS_TRACE", "inst !000" + String.valueOf(id) + "-");
                        Log.d("BS_TRACE", "ADD_DATA" + productCodes2[z] + " = " + additionalData1[z] + " x " + additionalData2[z] + " x " + additionalData3[z] + " x " + additionalData4[z] + " x " + additionalData5[z]);
                    }
                    inquiryCursor2.close();
                    // The customer list shows the status code in brackets as its period and '-' as
                    // its total; a status 123 would show as '(123)'.
                    database.execSQL("UPDATE tabel_tagihan_customer SET periode=?, total_tagihan='-' WHERE no_cust =? AND nopel1=? AND nopel2=?",
                            new Object[]{"(" + transactionStatuses[z] + ")", String.valueOf(customerNumber), String.valueOf(billPeriods[z]), String.valueOf(accountNumber2Inputs[z])});

                } //END of transactionStatuses[z].equals("000")

            }

            z++;
        } // End While (z != productCodes2.length)

        // Shown after the loop whether or not any inquiry succeeded.
        Toast.makeText(this, "Data Inquiry Tersimpan", Toast.LENGTH_LONG).show();

        // Starts the payment phase directly. It reads back the temp rows written above, so those
        // inserts must come first.
        loadInquiryData();
    }

    /**
     * Starts empty and is compared in openPrintActivity.
     */
    String responseCode = "";
    /**
     * Time stamp made in onCreate. It is saved with each tabel_temp_bs_tagihan row and passed to
     * the print activity, so the print screen gets the same value as this run's rows.
     */
    String tempTime;
    /**
     * One database handle from dataHelper serves every query, insert and update in the class, both
     * on the main thread and inside the background tasks.
     */
    SQLiteDatabase database;
    /**
     * Inquiry statuses read back by loadInquiryData; because of that query's filter they are all
     * 000.
     */
    String[] statusCodes;
    String storeName;
    String storeAddress;
    String[] inquiryExpiries;
    String[] totalAmounts;
    String[] additionalDataList;
    String[] contactInputs;
    String[] traceKeys;
    String serviceId;
    String printFlag, pastiPaymentTag, additionalDataLabel, extraLabel, terminalNumber, defaultCodeC, defaultCodeE;
    /**
     * billingPeriodList, together with accountNameList and accountNumberList1, is filled by the
     * payment and status parsers from the ref2, ref1 and ref3 tags respectively, and saveTransaksi
     * stores them as ref2, ref1 and ref3.
     */
    String[] nominalInputs, billingPeriodList;
    String currentTime;
    String[] entries;
    /**
     * Trace codes from the inquiry replies, indexed by bill. They are kept apart from traceCodes,
     * which loadInquiryData and the later tasks fill per inquiry.
     */
    String[] traceCode;
    int[] billInts;
    /**
     * Product settings found for the current bill in starterBs. They are fields, not loop locals,
     * so a bill whose type matches no product keeps the previous bill's values and takes the
     * branch chosen for that earlier product.
     */
    String lastProductCode;
    String nopel1;
    String nopel2;
    String[] items;
    String[] records;
    String[] labels;
    DatabaseHelper databaseHelper;
    String[] details;
    String note;
    String[] texts;
    String[] rows;
    /**
     * Cursor for the product lookup in starterBs, kept apart from productCursor, which the
     * main-thread methods use.
     */
    Cursor productcursor;
    String[] fields;
    String[] columns;
	String message;
	String[] lists;
	String[] listValues;
	String headerText;
	String versionKey;
	/**
	 * Payment endpoint used by LoadInquiryTask; like the other URL fields, it is resolved when the
	 * activity is constructed.
	 */
	final String serverUrlLpi = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
    String[] listM;
    String resultMessage;


    /**
     * Wraps a Context to ask ConnectivityManager whether the active network is connected. As a
     * non-static inner class it also holds a reference to this activity.
     */
    public class ConnectivityChecker {
        private Context context;

        public ConnectivityChecker(Context context) {
            this.context = context;
        }

        /**
         * getActiveNetworkInfo returns null when no network is active, which counts as not
         * connected; a network that exists but is still connecting also gives false.
         */
        public boolean isConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Gate for the whole run: with no connection the activity shows a toast and finishes before
     * any database or network work; otherwise it starts the chain at loadBillData.
     */
    private void ensureConnection()
    {
        ConnectivityChecker connChecker = new ConnectivityChecker(this);
        if(connChecker.isConnected()){
            loadBillData();
        } else{
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Asks MerchantHelper for the merchant's current balance once the batch is done. On result
     * "OK" the message is the balance as a number: it is stored raw in tabel_setting under kode
     * 'saldo' and shown formatted through TagihanPelanggan.showBalance.
     */
    private void refreshBalance(){
        MerchantHelper helper = new MerchantHelper(this);
        helper.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String result, String message){
                try {
                    Log.d("REFSALDO", "Status "+result);
                    // A null result makes equals throw, and that case also ends in the catch
                    // below.
                    if(result.equals("OK")){
                        Log.d("REFSALDO", "FRS "+message);
                        // Double.parseDouble throws on a non-numeric message; the catch then logs
                        // it before the UPDATE runs, so the stored balance stays unchanged.
                        double rawBalance = Double.parseDouble(message);

                        // Example: message '1500000' gives 'Rp. 1,500,000'; Locale.US fixes the
                        // comma grouping.
                        DecimalFormat formatRp = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String devBalance = "Rp. " + formatRp.format(rawBalance);

                        // The raw message, not the formatted text, is what gets stored.
                        database.execSQL("UPDATE tabel_setting SET text1='"+message+"' WHERE kode ='saldo'");
                        TagihanPelanggan.showBalance(devBalance);
                    } else{
                        Log.d("REFSALDO", "NULL FRS "+message);
                    }
                }
                catch (Exception error)
                {
                    // Failures are only logged; in saveTransaksi, only the delete of temp rows
                    // follows the refreshBalance call.
                    Log.e("REFSALDO", error.getMessage(), error);
                }
            }
        });
    }

    /**
     * Returns the text of an element's first child when that child is character data (text, CDATA
     * or a comment), and an empty string otherwise: <nominal>5000</nominal> gives '5000' and
     * <nominal/> gives ''. Only the first child is read, so text split by a nested element returns
     * just its first piece.
     */
    public static String getElementText(Element element) {
        Node firstChild = element.getFirstChild();
        if(firstChild instanceof CharacterData){
            CharacterData characterData = (CharacterData) firstChild;
            return characterData.getData();
        }
        return "";
    }

    /**
     * Reloads the customer's successful inquiries from tabel_temp_inqbs_tagihan into
     * inquiry-indexed arrays, then starts LoadInquiryTask to pay them. Runs on the main thread as
     * the last step of saveInquiryResults.
     */
    private void loadInquiryData(){
        Toast.makeText(this, "getDataForBill", Toast.LENGTH_LONG).show();

        // Only rows with status 000 are read, so non-000 bills do not reach payment. Rows left by
        // an earlier run for this customer would be read too, which is why saveTransaksi deletes
        // them at the end.
        inquiryCursor = database.rawQuery("SELECT * FROM tabel_temp_inqbs_tagihan WHERE no_cust=? AND transactionstatus='000'", new String[]{customerNumber});
        Log.d("BS_TRACE", "c_get_inquiry " + String.valueOf(inquiryCursor.getCount()));

        // The arrays are sized by the row count, so a customer with no successful inquiry gets
        // empty arrays and the payment and status loops do not run, while saveTransaksi still runs
        // afterwards.
        productCodes = new String[inquiryCursor.getCount()];


        accNumber1 = new String[inquiryCursor.getCount()];
        accNumber2 = new String[inquiryCursor.getCount()];
        accNumber3 = new String[inquiryCursor.getCount()];
        traceCodes = new String[inquiryCursor.getCount()];
        statusCodes = new String[inquiryCursor.getCount()];
        transactionTimes = new String[inquiryCursor.getCount()];
        inquiryCodes = new String[inquiryCursor.getCount()];
        inquiryExpiries = new String[inquiryCursor.getCount()];
        nominals2 = new String[inquiryCursor.getCount()];
        adminFeeInputs = new String[inquiryCursor.getCount()];
        accountNames2 = new String[inquiryCursor.getCount()];
        billingPeriods = new String[inquiryCursor.getCount()];
        accNumber1s = new String[inquiryCursor.getCount()];
        accNumber2s = new String[inquiryCursor.getCount()];
        accNumber3s = new String[inquiryCursor.getCount()];
        totalAmounts = new String[inquiryCursor.getCount()];
        additionalDataList = new String[inquiryCursor.getCount()];
        ref1Inputs = new String[inquiryCursor.getCount()];
        ref2Inputs = new String[inquiryCursor.getCount()];
        ref3Inputs = new String[inquiryCursor.getCount()];
        contactInputs = new String[inquiryCursor.getCount()];
        traceKeys = new String[inquiryCursor.getCount()];

        int i = 0;
        while(inquiryCursor.moveToNext()){
            // Columns are taken by position from 1 through 23, in the order saveInquiryResults
            // puts them; column 0 is not read because customerNumber already holds the customer.
            String get_product_code = inquiryCursor.getString(1);
            String get_nopel1 = inquiryCursor.getString(2);
            String get_nopel2 = inquiryCursor.getString(3);
            String get_nopel3 = inquiryCursor.getString(4);
            String get_tracecode = inquiryCursor.getString(5);
            String get_status = inquiryCursor.getString(6);
            String get_transactiontime = inquiryCursor.getString(7);
            String get_inquirycode = inquiryCursor.getString(8);
            String get_inquiryexpired = inquiryCursor.getString(9);
            String get_nominal = inquiryCursor.getString(10);
            String get_adminfee = inquiryCursor.getString(11);
            String get_accname = inquiryCursor.getString(12);
            String get_billingperiod = inquiryCursor.getString(13);
            String get_accnumber1 = inquiryCursor.getString(14);
            String get_accnumber2 = inquiryCursor.getString(15);
            String get_accnumber3 = inquiryCursor.getString(16);
            String get_totaltagihan = inquiryCursor.getString(17);
            String get_adddata = inquiryCursor.getString(18);
            String get_ref1 = inquiryCursor.getString(19);
            String get_ref2 = inquiryCursor.getString(20);
            String get_ref3 = inquiryCursor.getString(21);
            String get_contactnumber = inquiryCursor.getString(22);
            String get_tracekey = inquiryCursor.getString(23);

            // The bound check keeps the writes inside the arrays if the cursor gives more rows
            // than its count reported.
            if(i < productCodes.length){
                productCodes[i] = get_product_code;
                accNumber1[i] = get_nopel1;
                accNumber2[i] = get_nopel2;
                accNumber3[i] = get_nopel3;
                traceCodes[i] = get_tracecode;
                statusCodes[i] = get_status;
                transactionTimes[i] = get_transactiontime;
                inquiryCodes[i] = get_inquirycode;
                inquiryExpiries[i] = get_inquiryexpired;
                nominals2[i] = get_nominal;
                adminFeeInputs[i] = get_adminfee;
                accountNames2[i] = get_accname;
                billingPeriods[i] = get_billingperiod;
                accNumber1s[i] = get_accnumber1;
                accNumber2s[i] = get_accnumber2;
                accNumber3s[i] = get_accnumber3;
                totalAmounts[i] = get_totaltagihan;
                additionalDataList[i] = get_adddata;
                ref1Inputs[i] = get_ref1;
                ref2Inputs[i] = get_ref2;
                ref3Inputs[i] = get_ref3;
                contactInputs[i] = get_contactnumber;
                traceKeys[i] = get_tracekey;

                Log.d("BS_TRACE", "c_get_inquiry data 1 : " + i
                        + " - product_code : " + productCodes[i]
                        + " - nopel1 : " + accNumber1[i]
                        + " - nopel2 : " + accNumber2[i]
                        + " - nopel3 : " + accNumber3[i]
                        + " - tracecode : " + traceCodes[i]
                        + " - transactionstatus : " + statusCodes[i]
                        + " - transactiontime : " + transactionTimes[i]
                        + " - inquirycode : " + inquiryCodes[i]
                        + " - inquiryexpired : " + inquiryExpiries[i]
                        + " - nominal : " + nominals2[i]
                        + " - adminfee : " + adminFeeInputs[i]
                        + " - accname : " + accountNames2[i]
                        + " - billingperiod : " + billingPeriods[i]
                        + " - accnumber1 : " + accNumber1s[i]
                        + " - accnumber2 : " + accNumber2s[i]
                        + " - accnumber3 : " + accNumber3s[i]
                        + " - total_tagihan : " + totalAmounts[i]
                        + " - additionaldata : " + additionalDataList[i]
                        + " - ref1 : " + ref1Inputs[i]
                        + " - ref2 : " + ref2Inputs[i]
                        + " - ref3 : " + ref3Inputs[i]
                        + " - contactnumber : " + contactInputs[i]
                        + " - get_tracekey : " + traceKeys[i]
                );
                i++;
            }
        }
        // Closed before the task starts, so the background code works only from the arrays filled
        // here.
        inquiryCursor.close();

        Log.d("BS_TRACE", "c_get_inquiry "
                + "get_product_code.length : " + String.valueOf(productCodes.length)
        );

        // Runs the payments off the main thread; the loading dialog appears in its onPreExecute.
        new LoadInquiryTask().execute(new String[0]);
    }

    /**
     * Loads the customer's bills from tabel_tagihan_customer, ordered by tipe_tagihan, into the
     * bill-indexed arrays and starts starterBs for the inquiries. The arrays that
     * saveInquiryResults writes later (history row ids, labels, amounts) are sized here as well,
     * so this must run before it.
     */
    private void loadBillData(){
        billCursor = database.rawQuery("SELECT * FROM tabel_tagihan_customer WHERE no_cust=? ORDER BY tipe_tagihan ASC", new String[]{customerNumber});

        // Sized by row count: a customer with no bills gets zero-length arrays, starterBs sends
        // nothing, and saveInquiryResults writes nothing but still moves on to loadInquiryData.
        billTypes = new String[billCursor.getCount()];
        productCodes2 = new String[billCursor.getCount()];
        billPeriods = new String[billCursor.getCount()];
        accountNumber2Inputs = new String[billCursor.getCount()];
        accountNumber3Inputs = new String[billCursor.getCount()];
        billIntValues = new int[billCursor.getCount()];
        billTimestamps = new long[billCursor.getCount()];
        billDueDates = new long[billCursor.getCount()];
        billIds = new String[billCursor.getCount()];
        billRefs = new String[billCursor.getCount()];
        billLabels = new String[billCursor.getCount()];
        amountValues = new double[billCursor.getCount()];

        int i= 0;
        while(billCursor.moveToNext()){
            // Columns 1 to 5 are read as bill type, product code and the three account numbers;
            // billPeriods receives column 3, the value later matched as nopel1.
            String bill_type = billCursor.getString(1);
            String product_code2 = billCursor.getString(2);
            String bill_period = billCursor.getString(3);
            String account_number2 = billCursor.getString(4);
            String account_number3 = billCursor.getString(5);

            if(i < productCodes2.length){
                billTypes[i] = bill_type;
                productCodes2[i] = product_code2;
                billPeriods[i] = bill_period;
                accountNumber2Inputs[i] = account_number2;
                accountNumber3Inputs[i] = account_number3;

                Log.d(this.logTag, "000QWERTY1: "
                        + i + " "
                        + billTypes + " "
                        + bill_period + " "
                        + account_number2 + " "
                        + account_number3
                        );
                i++;
            }
        }
        billCursor.close();

        int get_api_array_length = productCodes2.length;
        Log.d(this.logTag, "OPLO " + get_api_array_length);

        // Inquiries run in the background; their results come back through saveInquiryResults on
        // the main thread.
        new starterBs().execute(new String[0]);
    }

    /**
     * Opens printPembayaranBS with the store details, the customer number and this run's tempTime,
     * the same customer number and tempTime pair that saveTransaksi writes into each
     * tabel_temp_bs_tagihan row.
     */
    private void openPrintActivity()
    {
        Intent i = new Intent(this, printPembayaranBS.class);
        i.putExtra("nama_toko", storeName);
        i.putExtra("alamat_toko", storeAddress);
        i.putExtra("nomor_pelanggan", customerNumber);
        i.putExtra("temp_time", tempTime);
        // Called once per qualifying bill inside saveTransaksi's loop, so a batch of bills starts
        // several print activities, each with request code 100 and the same extras.
        this.startActivityForResult(i, 100);
        if (!this.responseCode.equals("000") && !this.responseCode.equals("001") && !this.responseCode.equals("002")) {
            responseCode.equals("003");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the analytics instance; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);
        dataHelper = new DatabaseHelper(this);
        dbHelper = new DataSyncHelper(this);
        dbHelper.open();
        // database is the handle every later step uses, including the inserts, updates and
        // deletes.
        database = dataHelper.getReadableDatabase();

        merchantHelper = new MerchantHelper(this);
        // Captured once, so the rows written in this run share the same datetime value.
        currentDateTime = merchantHelper.currentDateTime();
        customerNumber = getIntent().getStringExtra("nomor_pelanggan");
        // The print extra: "1" makes saveTransaksi open the print activity for accepted statuses,
        // and any other value shows toasts instead.
        printFlag = getIntent().getStringExtra("print");
        // userId and userPin go into every request body as userid and userpin.
        userId = MerchantHelper.getMerchantData(this, "idm");
        userPin = MerchantHelper.getMerchantData(this, "pn");
        terminalNumber = MerchantHelper.getMerchantData(this, "tn");

        // In SimpleDateFormat, S is the millisecond field, so the last part of this stamp is the
        // millisecond count printed with at least two digits: 7 ms gives '07' and 345 ms gives
        // '345'.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyMMddHHmmSS", Locale.getDefault());
        String formattedTime2 = dateFormat2.format(new Date());
        tempTime = formattedTime2;

        // A non-null savedInstanceState means the activity is being recreated; it then finishes
        // instead of starting the inquiry and payment chain a second time.
        if (savedInstanceState == null) {
            ensureConnection();
        } else {
            finish();
        }
    }

    // Stores the results of the processed bills in the history tables and reports each status.
    private void saveTransaksi() {
        // Runs on the main thread from BillStatusTask.onPostExecute, over the bill positions from
        // loadBillData.
        for (int i = 0; i < productCodes2.length; i++) {
            if (i != (productCodes2.length + 1)) {
                // Bills whose inquiry was refused get no history update, no temp row and no
                // message here; saveInquiryResults created no history rows for them.
                if (transactionStatuses2[i].equals("000")) {
                    // With no transaction time in the reply, the displayed time falls back to
                    // rawTime from saveInquiryResults, and the additionaldata time falls back to
                    // the current clock.
                    if (transactionTimes[i] == null || transactionTimes[i].equals("")) {
                        pastiPaymentTag = rawTime;
                        Log.d("PLS_TRACE", "saveTransaksi - " + pastiPaymentTag);

                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                        Date date2 = new Date();
                        String formattedTime2 = dateFormat2.format(date2);
                        additionalDataLabel = formattedTime2;

                    } else {
                        // Both formats read yyMMddHHmmSS, whose trailing SS is parsed as
                        // milliseconds; the output formats show minutes only, so those digits do
                        // not appear.
                        DateFormat originalTimeFormat = new SimpleDateFormat("yyMMddHHmmSS");
                        DateFormat originalTimeFormat2 = new SimpleDateFormat("yyMMddHHmmSS");
                        Date time = null;
                        Date time2 = null;

                        try {
                            if (transactionTimes[i] != null && !transactionTimes[i].isEmpty()) {
                                time = originalTimeFormat.parse(transactionTimes[i]);
                                time2 = originalTimeFormat2.parse(transactionTimes[i]);
                            } else {
                                time = originalTimeFormat.parse(responseTimes[i]);
                                time2 = originalTimeFormat2.parse(responseTimes[i]);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Two renderings of one parsed time: dd.MM.yy HH:mm for the history rows
                        // and yyyy-MM-dd HH:mm for the additionaldata field.
                        DateFormat targetTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                        DateFormat targetTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // A reply without the tag stores '-', which skips the empty-time branch,
                        // fails to parse above, and so reaches the same rawTime and current-clock
                        // fallbacks through these null checks.
                        String formattedTime = time != null ? targetTimeFormat.format(time) : rawTime;
                        String formattedTime2 = time2 != null ? targetTimeFormat2.format(time2) : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());

                        pastiPaymentTag = formattedTime;
                        additionalDataLabel = formattedTime2;

                        Log.d("PLS_TRACE", "saveTransaksi - " + pastiPaymentTag);
                    }

                    // Status words for the rows and messages: 000 gives SUKSES, 001 to 003 give
                    // PENDING with message word 'terkirim', anything else gives GAGAL. The value
                    // tested is the payment or status result, not the inquiry status.
                    if (transactionStatuses[i].equals("000")) {
                        imei = "SUKSES";
                        extraLabel = "SUKSES";
                    } else if (transactionStatuses[i].equals("001")
                            || transactionStatuses[i].equals("002")
                            || transactionStatuses[i].equals("003")) {
                        imei = "PENDING";
                        extraLabel = "terkirim";
                    } else {
                        imei = "GAGAL";
                        extraLabel = "GAGAL";
                    }

                    if (!billIds[i].equals("") || billIds[i] != null
                            && !billRefs[i].equals("") || billRefs[i] != null) {

                        String sqlSelectProduct = "Select * from tabel_tagihan_product where kode_product=?";
                        // Same lookup as in saveInquiryResults; an unknown product shows a toast
                        // and keeps the previous productName.
                        productCursor = database.rawQuery(sqlSelectProduct, new String[]{String.valueOf(productCodes2[i])});

                        if (productCursor.getCount() > 0) {
                            productCursor.moveToPosition(0);
                            productName = productCursor.getString(1);
                            Log.d("PName", productName);
                        } else {
                            Toast.makeText(prosesBayarBS.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                        }
                        productCursor.close();

                        String billingPeriodString = billingPeriods[i];
                        String billingPeriodString2 = billingPeriods[i];

                        // The length of billingPeriods[i] picks the layout of the text parsed. A
                        // length under 3 is a month count: "3" becomes "3 Bln".
                        if (billingPeriodString.length() < 3) {
                            billingPeriod = billingPeriodString + " Bln";
                        } else if (billingPeriodString.length() == 6) {

                            // Same length rules as saveInquiryResults, applied to billingPeriods,
                            // which at this point holds the billingperiod tag of the payment or
                            // status reply rather than that of the inquiry.
                            DateFormat inputDateFormat = new SimpleDateFormat("yyyyMM");
                            DateFormat outputDateFormat = new SimpleDateFormat("MMM-yy");

                            Date inputDate = null;
                            try {
                                inputDate = inputDateFormat.parse(billingPeriodString2);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String formattedDate = outputDateFormat.format(inputDate);
                            billingPeriod = formattedDate;

                        } else if (billingPeriodString.length() == 13) {
                            // The local name shadows the billingPeriods field inside this branch
                            // only.
                            String billingPeriods = billingPeriodString2;
                            String date1 = billingPeriods.substring(0, 6);
                            String date2 = billingPeriods.substring(7, 13);
                            Log.d("TanggalBlnBln", billingPeriods + " - " + date1 + "-" + date2);

                            DateFormat inputDateFormat = new SimpleDateFormat("yyyyMM");
                            DateFormat outputDateFormat = new SimpleDateFormat("MMM-yy");

                            Date date11 = null;
                            Date date22 = null;
                            try {
                                date11 = inputDateFormat.parse(date1);
                                date22 = inputDateFormat.parse(date2);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String formattedDate1 = outputDateFormat.format(date11);
                            String formattedDate2 = outputDateFormat.format(date22);

                            String formattedDate = formattedDate1 + ";" + formattedDate2;
                            billingPeriod = formattedDate;
                        } else if (billingPeriodString.length() == 20) {

                            String billingPeriods = billingPeriodString2;
                            String date1 = billingPeriods.substring(0, 6);
                            String date2 = billingPeriods.substring(7, 13);
                            String date3 = billingPeriods.substring(14, 20);

                            DateFormat inputDateFormat = new SimpleDateFormat("yyyyMM");
                            DateFormat outputDateFormat = new SimpleDateFormat("MMM-yy");

                            Date date11 = null;
                            Date date22 = null;
                            Date date33 = null;
                            try {
                                date11 = inputDateFormat.parse(date1);
                                date22 = inputDateFormat.parse(date2);
                                date33 = inputDateFormat.parse(date3);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String formattedDate1 = outputDateFormat.format(date11);
                            String formattedDate2 = outputDateFormat.format(date22);
                            String formattedDate3 = outputDateFormat.format(date33);

                            String formattedDate = formattedDate1 + ";" + formattedDate2 + ";" + formattedDate3;
                            billingPeriod = formattedDate;

                        } else {
                            billingPeriod = billingPeriodString2;
                        }

                        // The history total is payment nominal plus admin fee: '100000' and '2500'
                        // give 102500, printed as '102,500'. Integer.parseInt throws
                        // NumberFormatException on decimals or grouping in those strings; missing
                        // tags were stored as '0'.
                        int intNominal3 = Integer.parseInt(nominals3[i]);
                        int intAdminFee = Integer.parseInt(adminFees[i]);

                        int nominalDasarSebelumAdmin = intNominal3 + intAdminFee;

                        NumberFormat decimalFormat = DecimalFormat.getNumberInstance(Locale.US);
                        String simpleNominal = decimalFormat.format(nominalDasarSebelumAdmin);

                        ContentValues valuesInquiry6 = new ContentValues();
                        // accNumber1 and accNumber2 are the nopel values read back from the temp
                        // table, joined as in saveInquiryResults.
                        String refValue = accNumber2[i];
                        String accNo;
                        if ((refValue != null) && (refValue.length() >= 1)) {
                            accNo = accNumber1[i] + accNumber2[i];
                        } else {
                            accNo = accNumber1[i];
                        }

                        valuesInquiry6.put("accnumber", accNo);
                        valuesInquiry6.put("nominal", "Rp. " + simpleNominal);
                        valuesInquiry6.put("transactiontime", pastiPaymentTag);
                        valuesInquiry6.put("transactionstatus", transactionStatuses[i]);
                        valuesInquiry6.put("status", imei);
                        valuesInquiry6.put("display_product", productName);
                        valuesInquiry6.put("info", billingPeriod);
                        valuesInquiry6.put("detail_transaksi","tagihan");
                        valuesInquiry6.put("datetime", currentDateTime);

                        // Rewrites the PENDING row created in saveInquiryResults, found by the row
                        // id kept in billTimestamps; no new tabel_riwayat row is added.
                        database.update("tabel_riwayat", valuesInquiry6, "rowid=" + billTimestamps[i], null);

                        ContentValues valuesInquiry4 = new ContentValues();

                        // inquiryCodes2, referenceCodes and responseStatuses come from the payment
                        // and status replies.
                        valuesInquiry4.put("inquirycode", inquiryCodes2[i]);
                        valuesInquiry4.put("responsecode", transactionStatuses[i]);
                        valuesInquiry4.put("referencecode", referenceCodes[i]);
                        valuesInquiry4.put("responsestatus", responseStatuses[i]);
                        valuesInquiry4.put("responsetime", pastiPaymentTag);
                        valuesInquiry4.put("accnumber1", accNumber1[i]);
                        valuesInquiry4.put("accnumber2", accNumber2[i]);
                        valuesInquiry4.put("accnumber3", accNumber3[i]);
                        valuesInquiry4.put("contactnumber", contactNumbers[i]);
                        valuesInquiry4.put("nominal", nominals3[i]);
                        valuesInquiry4.put("adminfee", adminFees[i]);
                        valuesInquiry4.put("billingperiod", billingPeriod);
                        // ref1 to ref3 take the lists parsed from the ref1, ref2 and ref3 reply
                        // tags, whatever the list names suggest.
                        valuesInquiry4.put("ref1", accountNameList[i]);
                        valuesInquiry4.put("ref2", billingPeriodList[i]);
                        valuesInquiry4.put("ref3", accountNumberList1[i]);

                        if ((powerCategories[i].equals("-")) && (powerCategories[i] == null)) {
                            selectedCustomerId = "-";
                        } else {
                            // The info text joins the two additionaldata values as 'A /B VA'.
                            selectedCustomerId = powerCategories[i] + " /" + subscriberSegments[i] + " VA";
                        }
                        valuesInquiry4.put("info", selectedCustomerId);

                        // additionaldata is filled only for bills with a nopel3, with the
                        // additionalDataLabel time in the second slot where saveInquiryResults
                        // left '-'.
                        String refValue3 = accountNumber3Inputs[i];
                        String accpekerja;
                        if ((refValue3 != null) && (refValue3.length() >= 1)) {
                            accpekerja = additionalData1[i] + ";" + additionalDataLabel + ";" + additionalData2[i] + ";" + additionalData3[i] + ";"
                                    + additionalData4[i] + ";" + additionalData5[i];
                        } else {
                            accpekerja = "-";
                        }
                        valuesInquiry4.put("additionaldata", accpekerja);
                        valuesInquiry4.put("tanggal_transaksi", pastiPaymentTag);
                        valuesInquiry4.put("total_bayar", "Rp. " + simpleNominal);
                        valuesInquiry4.put("accname", accountNames[i]);
                        valuesInquiry4.put("status", imei);
                        valuesInquiry4.put("display_product", productName);
                        valuesInquiry4.put("datetime", currentDateTime);

                        // Rewrites the detailed history row by the id kept in billDueDates.
                        database.update("tabel_riwayat_tagihan", valuesInquiry4, "rowid=" + billDueDates[i], null);

                        // A new row per bill in tabel_temp_bs_tagihan, holding the customer number
                        // and tempTime that openPrintActivity passes on. Its total_bayar is the
                        // grouped number without the 'Rp. ' prefix used in the history tables.
                        ContentValues valuesInquiry8 = new ContentValues();
                        valuesInquiry8.put("tracecode", traceCodes[i]);
                        valuesInquiry8.put("inquirycode", inquiryCodes2[i]);
                        valuesInquiry8.put("nomor_pelanggan", customerNumber);
                        valuesInquiry8.put("temp_time",tempTime);
                        valuesInquiry8.put("responsecode", transactionStatuses[i]);
                        valuesInquiry8.put("referencecode", referenceCodes[i]);
                        valuesInquiry8.put("responsestatus", responseStatuses[i]);
                        valuesInquiry8.put("responsetime", pastiPaymentTag);
                        valuesInquiry8.put("accnumber1", accNumber1[i]);
                        valuesInquiry8.put("accnumber2", accNumber2[i]);
                        valuesInquiry8.put("accnumber3", accNumber3[i]);
                        valuesInquiry8.put("contactnumber", contactNumbers[i]);
                        valuesInquiry8.put("nominal", nominals3[i]);
                        valuesInquiry8.put("adminfee", adminFees[i]);
                        valuesInquiry8.put("billingperiod", billingPeriod);
                        valuesInquiry8.put("ref1", accountNameList[i]);
                        valuesInquiry8.put("ref2", billingPeriodList[i]);
                        valuesInquiry8.put("ref3", accountNumberList1[i]);

                        if ((powerCategories[i].equals("-")) && (powerCategories[i] == null)) {
                            selectedCustomerId = "-";
                        } else {
                            selectedCustomerId = powerCategories[i] + " /" + subscriberSegments[i] + " VA";
                        }
                        valuesInquiry8.put("info", selectedCustomerId);

                        String refValue2 = accountNumber3Inputs[i];
                        String accpekerja2;
                        if ((refValue2 != null) && (refValue2.length() >= 1)) {
                            accpekerja2 = additionalData1[i] + ";" + additionalDataLabel + ";" + additionalData2[i] + ";" + additionalData3[i] + ";"
                                    + additionalData4[i] + ";" + additionalData5[i];
                        } else {
                            accpekerja2 = "-";
                        }
                        valuesInquiry8.put("additionaldata", accpekerja2);
                        valuesInquiry8.put("tanggal_transaksi", pastiPaymentTag);
                        valuesInquiry8.put("total_bayar", simpleNominal);
                        valuesInquiry8.put("accname", accountNames[i]);
                        valuesInquiry8.put("status", imei);
                        valuesInquiry8.put("display_product", productName);
                        valuesInquiry8.put("datetime", currentDateTime);

                        // The insert id is only logged; -1 would mean the row was not written.
                        long insertId8 = database.insert("tabel_temp_bs_tagihan", null, valuesInquiry8);
                        Log.d("PLS_TRACE", "saveTransaksi " + insertId8);

                    }
                    Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + transactionStatuses[i]);

                    // The message is chosen per bill inside the loop, so one batch can open
                    // several print screens, toasts or alerts.
                    if (printFlag.equals("1")) {
                        if (transactionStatuses[i].equals("000")) {
                            openPrintActivity();
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
                        } else if (transactionStatuses[i].equals("001")) {
                            openPrintActivity();
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                        } else if (transactionStatuses[i].equals("002")) {
                            // For "002" the outcome depends on defaultCodeC2: "01" prints, "02"
                            // only shows a toast, and any other value prints.
                            if (defaultCodeC2.equals("01")) {
                                openPrintActivity();
                                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                            } else {
                                if (defaultCodeC2.equals("02")) {
                                    Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                                } else {
                                    openPrintActivity();
                                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                                }
                            }
                        } else if (transactionStatuses[i].equals("003")) {
                            openPrintActivity();
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
                        } else {
                            // Any status outside 000 to 003 shows an alert whose OK button
                            // finishes the activity. show does not block, so the rest of the loop,
                            // the balance refresh and the cleanup still run before the user can
                            // press OK.
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                            defaultCodeE = "02";
                            AlertDialog dialog = new AlertDialog.Builder(prosesBayarBS.this).create();
                            dialog.setTitle("INFO");
                            dialog.setMessage("Silahkan Cek Mutasi Anda");
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            };
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", dialogClickListener);
                            dialog.show();
                        }
                    } else {
                        // Without printing, accepted statuses only produce a toast with the
                        // product code and the status word.
                        if (transactionStatuses[i].equals("000")) {
                            Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                        } else if (transactionStatuses[i].equals("001")) {
                            Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                        } else if (transactionStatuses[i].equals("002")) {
                            if (defaultCodeC2.equals("01")) {
                                Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                            } else {
                                if (defaultCodeC2.equals("02")) {
                                    if (!transactionStatuses[i].equals("890")) {
                                        Toast.makeText(prosesBayarBS.this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                                    }
                                    Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                                } else {
                                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                                    Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (transactionStatuses[i].equals("003")) {
                            Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                        } else {
                            // Same alert as in the printing path: OK dismisses it and finishes the
                            // activity.
                            defaultCodeE = "02";
                            AlertDialog dialog = new AlertDialog.Builder(prosesBayarBS.this).create();
                            dialog.setTitle("INFO");
                            dialog.setMessage("Silahkan Cek Mutasi Anda");
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            };
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", dialogClickListener);
                            dialog.show();
                        }
                    }
                }
            }
        }
        // The balance is refreshed once after the whole batch, not once per bill.
        refreshBalance();

        // Removes this customer's inquiry handoff rows so that a later run does not pay them
        // again; the delete runs whether or not some bills failed.
        database.execSQL("DELETE FROM tabel_temp_inqbs_tagihan WHERE no_cust=?", new Object[]{String.valueOf(customerNumber)});

    }

    @Override
    protected void onDestroy() {
        // Closes the DataSyncHelper opened in onCreate before the activity is torn down.
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Inquiry phase: for each bill, picks the request shape from the product settings, posts a
     * pasti-inquiry XML request and parses the reply into the inquiry arrays. A non-cancelable
     * loading dialog is shown while it runs, and the results are handed to saveInquiryResults.
     */
    private class starterBs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {

            // New arrays sized to the bill list replace any from an earlier run; a bill for which
            // no request is sent keeps null entries.
            traceCode = new String[productCodes2.length];
            transactionStatuses = new String[productCodes2.length];
            transactionTimes = new String[productCodes2.length];
            inquiryCodes = new String[productCodes2.length];
            inquiryExpireds = new String[productCodes2.length];
            nominals = new String[productCodes2.length];
            adminFees = new String[productCodes2.length];
            accountNames = new String[productCodes2.length];
            billingPeriods = new String[productCodes2.length];
            ref1s = new String[productCodes2.length];
            ref2s = new String[productCodes2.length];
            ref3s = new String[productCodes2.length];
            accountNumbers1 = new String[productCodes2.length];
            accountNumbers2 = new String[productCodes2.length];
            accountNumbers3 = new String[productCodes2.length];
            contactNumbers = new String[productCodes2.length];
            billKeys = new String[productCodes2.length];
            responseXmls = new String[productCodes2.length];

            additionalData1 = new String[productCodes2.length];
            additionalData2 = new String[productCodes2.length];
            additionalData3 = new String[productCodes2.length];
            additionalData4 = new String[productCodes2.length];
            additionalData5 = new String[productCodes2.length];

            // The loop runs on the shared currentIndex field, which LoadInquiryTask and
            // BillStatusTask later reset to 0 before their own loops.
            for(currentIndex=0; currentIndex<productCodes2.length; currentIndex++){
                if(currentIndex != productCodes2.length+1){
                    // Finds the product by matching the bill type against display_product; columns
                    // 2, 3 and 4 give the values whose null or non-null state picks the request
                    // shape below.
                    productcursor = database.rawQuery("Select * from tabel_tagihan_product where display_product=?", new String[]{String.valueOf(billTypes[currentIndex])});
                    if(productcursor.getCount()>0){
                        productcursor.moveToPosition(0);
                        // Column 2 is only tested for null to tell that a product matched; the
                        // product code actually sent is productCodes2 from the bill row.
                        lastProductCode = productcursor.getString(2);
                        nopel1 = productcursor.getString(3);
                        nopel2 = productcursor.getString(4);
                        Log.d(prosesBayarBS.this.logTag, lastProductCode+nopel1+nopel2);
                    }
                    productcursor.close();

                    // product needs only the first account number
                    if(lastProductCode!=null && nopel1==null && nopel2==null) {
                        // Trace key: a random UUID with its four dashes removed (32 hex
                        // characters) followed by the merchant id. It is kept with the bill and
                        // reused as tracekey and tracecode in the payment and status requests.
                        billKeys[currentIndex] = UUID.randomUUID().toString().replaceAll("-","");
                        billKeys[currentIndex] = billKeys[currentIndex] + MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");

                        Log.d(logTag+"_TK", " = " + billKeys[currentIndex] + " - " + productCodes2[currentIndex]);

                        final String shownCode = productCodes2[currentIndex]; // read now: the index moves on before the toast runs
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "INQUIRY " + shownCode, Toast.LENGTH_SHORT).show();
                            }
                        });

                        try {
                            // The inquiry URL is resolved per request from pamBillCheckUrl, unlike
                            // the payment and status URLs held in fields.
                            String strUrl = MerchantHelper.replaceBaseUrl(prosesBayarBS.this, MerchantHelper.pamBillCheckUrl);
                            String cn = MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");
                            String ch = MerchantHelper.getMerchantData(prosesBayarBS.this, "nh");
                            String im = MerchantHelper.getMerchantData(prosesBayarBS.this, "imei");
                            String gu = MerchantHelper.getUniqueId(prosesBayarBS.this, "-");
                            String pi = MerchantHelper.getMerchantData(prosesBayarBS.this, "pn");
                            String uid = userId;
                            String ui = userPin;
                            // Only accnumber1 carries a value in this branch; accnumber2,
                            // accnumber3 and contactnumber go out as empty elements.
                            String pH = productCodes2[currentIndex];
                            String acc1 = billPeriods[currentIndex];
                            String acc2 = "";
                            String acc3 = "";
                            String contact = "";
                            String ref1 = "123456789";
                            String readMessage = "";

                            // The body is a transaction element holding the transaction code, the
                            // merchant identity fields, the user credentials, fixed signature and
                            // reference elements, then the product and account numbers, built by
                            // plain string concatenation.
                            String tokennow = "<transaction>" + "<transactioncode>pasti-inquiry</transactioncode>";
                            tokennow = tokennow + "<custno>" + cn + "</custno>";
                            tokennow = tokennow + "<custnohp>" + ch + "</custnohp>";
                            tokennow = tokennow + "<custimei>" + im + "</custimei>";
                            tokennow = tokennow + "<guid>" + gu + "</guid>";
                            tokennow = tokennow + "<custpin>" + pi + "</custpin>";
                            tokennow = tokennow + "<userid>" + uid + "</userid>";
                            tokennow = tokennow + "<userpin>" + ui + "</userpin>";
                            tokennow = tokennow + "<signature>823745276345267345273645</signature>";
                            tokennow = tokennow + "<referencecode>921837236491823718237918237</referencecode>";
                            tokennow = tokennow + "<productcode>" + pH + "</productcode>";
                            tokennow = tokennow + "<accnumber1>" + acc1 + "</accnumber1>";
                            tokennow = tokennow + "<accnumber2>" + acc2 + "</accnumber2>";
                            tokennow = tokennow + "<accnumber3>" + acc3 + "</accnumber3>";
                            tokennow = tokennow + "<contactnumber>" + contact + "</contactnumber>";
                            tokennow = tokennow + "<ref1>" + ref1 + "</ref1>";
                            tokennow = tokennow + "</transaction>";

                            StringBuilder finalResult = new StringBuilder();
                            HttpURLConnection activeConn = null;
                            try {
                                URL url = new URL(strUrl);

                                // Read timeout 180 s (180 × 1000 ms) and connect timeout 10 s; a
                                // read that stalls longer throws a SocketTimeoutException, which
                                // is an IOException.
                                int timeout = Integer.parseInt("180");
                                // The connection class depends on whether the text 'https' appears
                                // anywhere in the URL; the two branches set the same headers and
                                // differ only in the cast.
                                if (strUrl.contains("https")) {
                                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                                    activeConn = conn;

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    // Extra header carrying the merchant's tn value.
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    // The body is written and the writer closed before
                                    // getInputStream, which completes the request and waits for
                                    // the reply.
                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();
                                    writer.close();

                                    // Lines are appended without their line breaks, so the stored
                                    // XML is one line; the parser does not need them.
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                    bufferedReader.close();
                                } else {
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    activeConn = conn;

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();
                                    writer.close();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                    bufferedReader.close();
                                }

                                // The raw reply is kept per bill; saveInquiryResults logs it.
                                responseXmls[currentIndex] = finalResult.toString();
                            } catch (IOException e) {
                                // On an IOException the reply stays unset for this bill, so the
                                // parse below fails into its own catch and the bill's inquiry
                                // fields keep what was allocated.
                                e.printStackTrace();
                            } finally {
                                // disconnect in finally releases the connection whether the
                                // exchange finished or threw.
                                if (activeConn != null) {
                                    activeConn.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            // request could not be prepared; skip parsing for this product
                            continue;
                        }

                        try {
                            // A DocumentBuilderFactory with default settings parses the reply,
                            // unlike BillStatusTask, which first switches off external entities.
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));

                            Document doc = db.parse(is);

                            // Values are read from each transaction-status element in document
                            // order; with more than one, later elements overwrite earlier ones,
                            // and with none the bill's fields keep their previous entries.
                            NodeList nodes = doc.getElementsByTagName("transaction-status");

                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element element = (Element) nodes.item(i);

                                // getElementsByTagName searches all descendants, so a tag nested
                                // deeper under transaction-status is found as well; item(0) takes
                                // the first in document order.
                                NodeList _traceCode = element.getElementsByTagName("tracecode");
                                if(_traceCode.getLength()>0) {
                                    Element line = (Element) _traceCode.item(0);
                                    traceCode[currentIndex] = getElementText(line);
                                }
                                else
                                    traceCode[currentIndex] = "-";

                                NodeList _transactionStatuses = element.getElementsByTagName("transactionstatus");
                                if(_transactionStatuses.getLength()>0) {
                                    Element line = (Element) _transactionStatuses.item(0);
                                    transactionStatuses[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionStatuses[currentIndex] = "-";

                                NodeList _transactionTimes = element.getElementsByTagName("transactiontime");
                                if(_transactionTimes.getLength()>0) {
                                    Element line = (Element) _transactionTimes.item(0);
                                    transactionTimes[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionTimes[currentIndex] = "-";

                                NodeList _inquiryCodes = element.getElementsByTagName("inquirycode");
                                if(_inquiryCodes.getLength()>0) {
                                    Element line = (Element) _inquiryCodes.item(0);
                                    inquiryCodes[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryCodes[currentIndex] = "-";

                                NodeList _inquiryExpireds = element.getElementsByTagName("inquiryexpired");
                                if(_inquiryExpireds.getLength()>0) {
                                    Element line = (Element) _inquiryExpireds.item(0);
                                    inquiryExpireds[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryExpireds[currentIndex] = "-";

                                // Missing amount tags default to '0' rather than '-', so later
                                // Integer.parseInt calls get a number.
                                NodeList _nominals = element.getElementsByTagName("nominal");
                                if(_nominals.getLength()>0) {
                                    Element line = (Element) _nominals.item(0);
                                    nominals[currentIndex] = getElementText(line);
                                }
                                else
                                    nominals[currentIndex] = "0";

                                NodeList _adminFee = element.getElementsByTagName("adminfee");
                                if(_adminFee.getLength()>0) {
                                    Element line = (Element) _adminFee.item(0);
                                    adminFees[currentIndex] = getElementText(line);
                                }
                                else
                                    adminFees[currentIndex] = "0";

                                NodeList _accName = element.getElementsByTagName("accname");
                                if(_accName.getLength()>0) {
                                    Element line = (Element) _accName.item(0);
                                    accountNames[currentIndex] = getElementText(line);
                                }
                                else
                                    accountNames[currentIndex] = "-";

                                NodeList _billingPeriod = element.getElementsByTagName("billingperiod");
                                if(_billingPeriod.getLength()>0) {
                                    Element line = (Element) _billingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(line);
                                }
                                else
                                    billingPeriods[currentIndex] = "-";

                                // ref1 to ref3, accnumber1 and contactnumber are taken from the
                                // first matching tag; they feed the ref, account and contact
                                // columns that saveInquiryResults writes.
                                NodeList _ref1 = element.getElementsByTagName("ref1");
                                Element elem = (Element) _ref1.item(0);
                                ref1s[currentIndex] = getElementText(elem);

                                NodeList _ref2 = element.getElementsByTagName("ref2");
                                elem = (Element) _ref2.item(0);
                                ref2s[currentIndex] = getElementText(elem);

                                NodeList _ref3 = element.getElementsByTagName("ref3");
                                elem = (Element) _ref3.item(0);
                                ref3s[currentIndex] = getElementText(elem);

                                NodeList _accountNumber1 = element.getElementsByTagName("accnumber1");
                                elem = (Element) _accountNumber1.item(0);
                                accountNumbers1[currentIndex] = getElementText(elem);

                                NodeList _contactNumber = element.getElementsByTagName("contactnumber");
                                elem = (Element) _contactNumber.item(0);
                                contactNumbers[currentIndex] = getElementText(elem);

                                billInts[currentIndex] = Integer.parseInt(nominals[currentIndex]) + Integer.parseInt(adminFees[currentIndex]);
                                Log.d(logTag, currentIndex+" "+accountNumbers1[currentIndex] + " - " + billInts[currentIndex]);

                                // additionaldata content is flattened into five values, each
                                // looked up by tag name across the whole transaction-status
                                // element.
                                NodeList _additionalData = element.getElementsByTagName("additionaldata");
                                if(_additionalData.getLength()>0){
                                    // The loop runs once per additionaldata node, but every pass
                                    // reads the first match of each tag, so extra nodes repeat the
                                    // same assignments.
                                    for(int j = 0; j<_additionalData.getLength();j++) {
                                        NodeList _referenceBPJS = element.getElementsByTagName("referenceBPJS");
                                        if(_referenceBPJS.getLength()>0) {
                                            elem = (Element) _referenceBPJS.item(0);
                                            additionalData1[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData1[currentIndex] = "-";

                                        NodeList _noVaKel = element.getElementsByTagName("noVAKeluarga");
                                        if(_noVaKel.getLength()>0) {
                                            elem = (Element) _noVaKel.item(0);
                                            additionalData2[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData2[currentIndex] = "-";

                                        NodeList _noVaKepKel = element.getElementsByTagName("noVAKepalaKeluarga");
                                        if(_noVaKepKel.getLength()>0) {
                                            elem = (Element) _noVaKepKel.item(0);
                                            additionalData3[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData3[currentIndex] = "-";

                                        NodeList _jumlahAnggota = element.getElementsByTagName("jumlahAnggota");
                                        if(_jumlahAnggota.getLength()>0) {
                                            elem = (Element) _jumlahAnggota.item(0);
                                            additionalData4[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData4[currentIndex] = "-";

                                        NodeList _jumlahPeriode = element.getElementsByTagName("jumlahPeriode");
                                        if(_jumlahPeriode.getLength()>0) {
                                            elem = (Element) _jumlahPeriode.item(0);
                                            additionalData5[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData5[currentIndex] = "-";

                                        Log.d(logTag, "ADD_DATA "+additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                    }
                                }
                                else{
                                    // No additionaldata node: all five slots become '-', which
                                    // saveInquiryResults joins as '-;-;-;-;-;-'.
                                    additionalData1[currentIndex] = "-";
                                    additionalData2[currentIndex] = "-";
                                    additionalData3[currentIndex] = "-";
                                    additionalData4[currentIndex] = "-";
                                    additionalData5[currentIndex] = "-";

                                    Log.d(logTag, "ADD_DATA "+additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // product needs a second account number
                    else if(lastProductCode!=null && nopel1!=null && nopel2==null){
                        // Same key scheme as the first branch, giving a new key for this bill.
                        billKeys[currentIndex] = UUID.randomUUID().toString().replaceAll("-","");
                        billKeys[currentIndex] = billKeys[currentIndex] + MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");

                        Log.d(logTag, "BS_TRACE_TK = " + billKeys[currentIndex] + " - " + productCodes2[currentIndex]);

                        final String shownCode = productCodes2[currentIndex]; // read now: the index moves on before the toast runs
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "INQUIRY " + shownCode, Toast.LENGTH_SHORT).show();
                            }
                        });

                        try {
                            String strUrl = MerchantHelper.replaceBaseUrl(prosesBayarBS.this, MerchantHelper.pamBillCheckUrl);
                            String cn = MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");
                            String ch = MerchantHelper.getMerchantData(prosesBayarBS.this, "nh");
                            String im = MerchantHelper.getMerchantData(prosesBayarBS.this, "imei");
                            String gu = MerchantHelper.getUniqueId(prosesBayarBS.this, "-");
                            String pi = MerchantHelper.getMerchantData(prosesBayarBS.this, "pn");
                            String uid = userId;
                            String ui = userPin;
                            String pH = productCodes2[currentIndex];
                            String acc1 = billPeriods[currentIndex];
                            // This branch sends the bill's nopel2 as accnumber2; it is chosen when
                            // the product's column 3 value is non-null and column 4 is null.
                            String acc2 = accountNumber2Inputs[currentIndex];
                            String acc3 = "";
                            String contact = "";
                            String ref1 = "123456789";
                            String readMessage = "";

                            String tokennow = "<transaction>" + "<transactioncode>pasti-inquiry</transactioncode>";
                            tokennow = tokennow + "<custno>" + cn + "</custno>";
                            tokennow = tokennow + "<custnohp>" + ch + "</custnohp>";
                            tokennow = tokennow + "<custimei>" + im + "</custimei>";
                            tokennow = tokennow + "<guid>" + gu + "</guid>";
                            tokennow = tokennow + "<custpin>" + pi + "</custpin>";
                            tokennow = tokennow + "<userid>" + uid + "</userid>";
                            tokennow = tokennow + "<userpin>" + ui + "</userpin>";
                            tokennow = tokennow + "<signature>823745276345267345273645</signature>";
                            tokennow = tokennow + "<referencecode>921837236491823718237918237</referencecode>";
                            tokennow = tokennow + "<productcode>" + pH + "</productcode>";
                            tokennow = tokennow + "<accnumber1>" + acc1 + "</accnumber1>";
                            tokennow = tokennow + "<accnumber2>" + acc2 + "</accnumber2>";
                            tokennow = tokennow + "<accnumber3>" + acc3 + "</accnumber3>";
                            tokennow = tokennow + "<contactnumber>" + contact + "</contactnumber>";
                            tokennow = tokennow + "<ref1>" + ref1 + "</ref1>";
                            tokennow = tokennow + "</transaction>";

                            StringBuilder finalResult = new StringBuilder();
                            HttpURLConnection activeConn = null;
                            try {
                                URL url = new URL(strUrl);

                                int timeout = Integer.parseInt("180");
                                if (strUrl.contains("https")) {
                                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                                    activeConn = conn;

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();
                                    writer.close();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                    bufferedReader.close();
                                } else {
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    activeConn = conn;

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();
                                    writer.close();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                    bufferedReader.close();
                                }

                                responseXmls[currentIndex] = finalResult.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (activeConn != null) {
                                    activeConn.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            // request could not be prepared; skip parsing for this product
                            continue;
                        }

                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));

                            Document doc = db.parse(is);

                            NodeList nodes = doc.getElementsByTagName("transaction-status");

                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element element = (Element) nodes.item(i);

                                NodeList _traceCode = element.getElementsByTagName("tracecode");
                                if(_traceCode.getLength()>0) {
                                    Element line = (Element) _traceCode.item(0);
                                    traceCode[currentIndex] = getElementText(line);
                                }
                                else
                                    traceCode[currentIndex] = "-";

                                NodeList _transactionStatuses = element.getElementsByTagName("transactionstatus");
                                if(_transactionStatuses.getLength()>0) {
                                    Element line = (Element) _transactionStatuses.item(0);
                                    transactionStatuses[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionStatuses[currentIndex] = "-";

                                NodeList _transactionTimes = element.getElementsByTagName("transactiontime");
                                if(_transactionTimes.getLength()>0) {
                                    Element line = (Element) _transactionTimes.item(0);
                                    transactionTimes[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionTimes[currentIndex] = "-";

                                NodeList _inquiryCodes = element.getElementsByTagName("inquirycode");
                                if(_inquiryCodes.getLength()>0) {
                                    Element line = (Element) _inquiryCodes.item(0);
                                    inquiryCodes[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryCodes[currentIndex] = "-";

                                NodeList _inquiryExpireds = element.getElementsByTagName("inquiryexpired");
                                if(_inquiryExpireds.getLength()>0) {
                                    Element line = (Element) _inquiryExpireds.item(0);
                                    inquiryExpireds[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryExpireds[currentIndex] = "-";

                                NodeList _nominals = element.getElementsByTagName("nominal");
                                if(_nominals.getLength()>0) {
                                    Element line = (Element) _nominals.item(0);
                                    nominals[currentIndex] = getElementText(line);
                                }
                                else
                                    nominals[currentIndex] = "0";

                                NodeList _adminFee = element.getElementsByTagName("adminfee");
                                if(_adminFee.getLength()>0) {
                                    Element line = (Element) _adminFee.item(0);
                                    adminFees[currentIndex] = getElementText(line);
                                }
                                else
                                    adminFees[currentIndex] = "0";

                                NodeList _accName = element.getElementsByTagName("accname");
                                if(_accName.getLength()>0) {
                                    Element line = (Element) _accName.item(0);
                                    accountNames[currentIndex] = getElementText(line);
                                }
                                else
                                    accountNames[currentIndex] = "-";

                                NodeList _billingPeriod = element.getElementsByTagName("billingperiod");
                                if(_billingPeriod.getLength()>0) {
                                    Element line = (Element) _billingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(line);
                                }
                                else
                                    billingPeriods[currentIndex] = "-";

                                NodeList _ref1 = element.getElementsByTagName("ref1");
                                Element elem = (Element) _ref1.item(0);
                                ref1s[currentIndex] = getElementText(elem);

                                NodeList _ref2 = element.getElementsByTagName("ref2");
                                elem = (Element) _ref2.item(0);
                                ref2s[currentIndex] = getElementText(elem);

                                NodeList _ref3 = element.getElementsByTagName("ref3");
                                elem = (Element) _ref3.item(0);
                                ref3s[currentIndex] = getElementText(elem);

                                NodeList _accountNumber1 = element.getElementsByTagName("accnumber1");
                                elem = (Element) _accountNumber1.item(0);
                                accountNumbers1[currentIndex] = getElementText(elem);

                                // Only this branch reads accnumber2 from the reply into
                                // accountNumbers2.
                                NodeList _accountNumber2 = element.getElementsByTagName("accnumber2");
                                elem = (Element) _accountNumber2.item(0);
                                accountNumbers2[currentIndex] = getElementText(elem);

                                NodeList _contactNumber = element.getElementsByTagName("contactnumber");
                                elem = (Element) _contactNumber.item(0);
                                contactNumbers[currentIndex] = getElementText(elem);

                                billInts[currentIndex] = Integer.parseInt(nominals[currentIndex]) + Integer.parseInt(adminFees[currentIndex]);
                                Log.d(logTag, "OPLORESPONSEITEM " + currentIndex+" "+accountNumbers1[currentIndex] + " - " + billInts[currentIndex]);

                                NodeList _additionalData = element.getElementsByTagName("additionaldata");
                                if(_additionalData.getLength()>0){
                                    for(int j = 0; j<_additionalData.getLength();j++) {
                                        NodeList _referenceBPJS = element.getElementsByTagName("referenceBPJS");
                                        if(_referenceBPJS.getLength()>0) {
                                            elem = (Element) _referenceBPJS.item(0);
                                            additionalData1[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData1[currentIndex] = "-";

                                        NodeList _noVaKel = element.getElementsByTagName("noVAKeluarga");
                                        if(_noVaKel.getLength()>0) {
                                            elem = (Element) _noVaKel.item(0);
                                            additionalData2[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData2[currentIndex] = "-";

                                        NodeList _noVaKepKel = element.getElementsByTagName("noVAKepalaKeluarga");
                                        if(_noVaKepKel.getLength()>0) {
                                            elem = (Element) _noVaKepKel.item(0);
                                            additionalData3[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData3[currentIndex] = "-";

                                        NodeList _jumlahAnggota = element.getElementsByTagName("jumlahAnggota");
                                        if(_jumlahAnggota.getLength()>0) {
                                            elem = (Element) _jumlahAnggota.item(0);
                                            additionalData4[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData4[currentIndex] = "-";

                                        NodeList _jumlahPeriode = element.getElementsByTagName("jumlahPeriode");
                                        if(_jumlahPeriode.getLength()>0) {
                                            elem = (Element) _jumlahPeriode.item(0);
                                            additionalData5[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData5[currentIndex] = "-";

                                        Log.d(logTag, "ADD_DATA "+additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                    }
                                }
                                else{
                                    additionalData1[currentIndex] = "-";
                                    additionalData2[currentIndex] = "-";
                                    additionalData3[currentIndex] = "-";
                                    additionalData4[currentIndex] = "-";
                                    additionalData5[currentIndex] = "-";

                                    Log.d("ADD_DATA", additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // product needs a third account number
                    else if(lastProductCode!=null && nopel1==null && nopel2!=null){
                        // Same key scheme again; this branch is chosen when the product's column 3
                        // value is null and column 4 is non-null.
                        billKeys[currentIndex] = UUID.randomUUID().toString().replaceAll("-","");
                        billKeys[currentIndex] = billKeys[currentIndex] + MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");

                        Log.d("BS_TRACE_TK", " = " + billKeys[currentIndex] + " - " + productCodes2[currentIndex]);

                        final String shownCode = productCodes2[currentIndex]; // read now: the index moves on before the toast runs
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "INQUIRY " + shownCode, Toast.LENGTH_SHORT).show();
                            }
                        });

                        try {
                            String strUrl = MerchantHelper.replaceBaseUrl(prosesBayarBS.this, MerchantHelper.pamBillCheckUrl);
                            String cn = MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");
                            String ch = MerchantHelper.getMerchantData(prosesBayarBS.this, "nh");
                            String im = MerchantHelper.getMerchantData(prosesBayarBS.this, "imei");
                            String gu = MerchantHelper.getUniqueId(prosesBayarBS.this, "-");
                            String pi = MerchantHelper.getMerchantData(prosesBayarBS.this, "pn");
                            String uid = userId;
                            String ui = userPin;
                            String pH = productCodes2[currentIndex];
                            String acc1 = billPeriods[currentIndex];
                            String acc2 = "";
                            // This branch sends nopel3 as accnumber3 and leaves accnumber2 empty.
                            String acc3 = accountNumber3Inputs[currentIndex];
                            String contact = "";
                            String ref1 = "123456789";
                            String readMessage = "";

                            String tokennow = "<transaction>" + "<transactioncode>pasti-inquiry</transactioncode>";
                            tokennow = tokennow + "<custno>" + cn + "</custno>";
                            tokennow = tokennow + "<custnohp>" + ch + "</custnohp>";
                            tokennow = tokennow + "<custimei>" + im + "</custimei>";
                            tokennow = tokennow + "<guid>" + gu + "</guid>";
                            tokennow = tokennow + "<custpin>" + pi + "</custpin>";
                            tokennow = tokennow + "<userid>" + uid + "</userid>";
                            tokennow = tokennow + "<userpin>" + ui + "</userpin>";
                            tokennow = tokennow + "<signature>823745276345267345273645</signature>";
                            tokennow = tokennow + "<referencecode>921837236491823718237918237</referencecode>";
                            tokennow = tokennow + "<productcode>" + pH + "</productcode>";
                            tokennow = tokennow + "<accnumber1>" + acc1 + "</accnumber1>";
                            tokennow = tokennow + "<accnumber2>" + acc2 + "</accnumber2>";
                            tokennow = tokennow + "<accnumber3>" + acc3 + "</accnumber3>";
                            tokennow = tokennow + "<contactnumber>" + contact + "</contactnumber>";
                            tokennow = tokennow + "<ref1>" + ref1 + "</ref1>";
                            tokennow = tokennow + "</transaction>";

                            StringBuilder finalResult = new StringBuilder();
                            HttpURLConnection activeConn = null;
                            try {
                                URL url = new URL(strUrl);

                                int timeout = Integer.parseInt("180");
                                if (strUrl.contains("https")) {
                                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                                    activeConn = conn;

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();
                                    writer.close();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                    bufferedReader.close();
                                } else {
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    activeConn = conn;

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();
                                    writer.close();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                    bufferedReader.close();
                                }

                                responseXmls[currentIndex] = finalResult.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (activeConn != null) {
                                    activeConn.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            // request could not be prepared; skip parsing for this product
                            continue;
                        }

                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));

                            Document doc = db.parse(is);

                            NodeList nodes = doc.getElementsByTagName("transaction-status");

                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element element = (Element) nodes.item(i);

                                NodeList _traceCode = element.getElementsByTagName("tracecode");
                                if(_traceCode.getLength()>0) {
                                    Element line = (Element) _traceCode.item(0);
                                    traceCode[currentIndex] = getElementText(line);
                                }
                                else
                                    traceCode[currentIndex] = "-";

                                NodeList _transactionStatuses = element.getElementsByTagName("transactionstatus");
                                if(_transactionStatuses.getLength()>0) {
                                    Element line = (Element) _transactionStatuses.item(0);
                                    transactionStatuses[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionStatuses[currentIndex] = "-";

                                NodeList _transactionTimes = element.getElementsByTagName("transactiontime");
                                if(_transactionTimes.getLength()>0) {
                                    Element line = (Element) _transactionTimes.item(0);
                                    transactionTimes[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionTimes[currentIndex] = "-";

                                NodeList _inquiryCodes = element.getElementsByTagName("inquirycode");
                                if(_inquiryCodes.getLength()>0) {
                                    Element line = (Element) _inquiryCodes.item(0);
                                    inquiryCodes[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryCodes[currentIndex] = "-";

                                NodeList _inquiryExpireds = element.getElementsByTagName("inquiryexpired");
                                if(_inquiryExpireds.getLength()>0) {
                                    Element line = (Element) _inquiryExpireds.item(0);
                                    inquiryExpireds[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryExpireds[currentIndex] = "-";

                                NodeList _nominals = element.getElementsByTagName("nominal");
                                if(_nominals.getLength()>0) {
                                    Element line = (Element) _nominals.item(0);
                                    nominals[currentIndex] = getElementText(line);
                                }
                                else
                                    nominals[currentIndex] = "0";

                                NodeList _adminFee = element.getElementsByTagName("adminfee");
                                if(_adminFee.getLength()>0) {
                                    Element line = (Element) _adminFee.item(0);
                                    adminFees[currentIndex] = getElementText(line);
                                }
                                else
                                    adminFees[currentIndex] = "0";

                                NodeList _accName = element.getElementsByTagName("accname");
                                if(_accName.getLength()>0) {
                                    Element line = (Element) _accName.item(0);
                                    accountNames[currentIndex] = getElementText(line);
                                }
                                else
                                    accountNames[currentIndex] = "-";

                                NodeList _billingPeriod = element.getElementsByTagName("billingperiod");
                                if(_billingPeriod.getLength()>0) {
                                    Element line = (Element) _billingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(line);
                                }
                                else
                                    billingPeriods[currentIndex] = "-";

                                NodeList _ref1 = element.getElementsByTagName("ref1");
                                Element elem = (Element) _ref1.item(0);
                                ref1s[currentIndex] = getElementText(elem);

                                NodeList _ref2 = element.getElementsByTagName("ref2");
                                elem = (Element) _ref2.item(0);
                                ref2s[currentIndex] = getElementText(elem);

                                NodeList _ref3 = element.getElementsByTagName("ref3");
                                elem = (Element) _ref3.item(0);
                                ref3s[currentIndex] = getElementText(elem);

                                NodeList _accountNumber1 = element.getElementsByTagName("accnumber1");
                                elem = (Element) _accountNumber1.item(0);
                                accountNumbers1[currentIndex] = getElementText(elem);

                                // accnumber3 from the reply is kept only in this branch.
                                NodeList _accountNumber3 = element.getElementsByTagName("accnumber3");
                                elem = (Element) _accountNumber3.item(0);
                                accountNumbers3[currentIndex] = getElementText(elem);

                                NodeList _contactNumber = element.getElementsByTagName("contactnumber");
                                elem = (Element) _contactNumber.item(0);
                                contactNumbers[currentIndex] = getElementText(elem);

                                billInts[currentIndex] = Integer.parseInt(nominals[currentIndex]) + Integer.parseInt(adminFees[currentIndex]);
                                Log.d("OPLORESPONSEITEM", currentIndex+" "+accountNumbers1[currentIndex] + " " + accountNumbers3[currentIndex] +  " - " + billInts[currentIndex]);

                                NodeList _additionalData = element.getElementsByTagName("additionaldata");
                                if(_additionalData.getLength()>0){
                                    for(int j = 0; j<_additionalData.getLength();j++) {
                                        NodeList _referenceBPJS = element.getElementsByTagName("referenceBPJS");
                                        if(_referenceBPJS.getLength()>0) {
                                            elem = (Element) _referenceBPJS.item(0);
                                            additionalData1[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData1[currentIndex] = "-";

                                        NodeList _noVaKel = element.getElementsByTagName("noVAKeluarga");
                                        if(_noVaKel.getLength()>0) {
                                            elem = (Element) _noVaKel.item(0);
                                            additionalData2[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData2[currentIndex] = "-";

                                        NodeList _noVaKepKel = element.getElementsByTagName("noVAKepalaKeluarga");
                                        if(_noVaKepKel.getLength()>0) {
                                            elem = (Element) _noVaKepKel.item(0);
                                            additionalData3[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData3[currentIndex] = "-";

                                        NodeList _jumlahAnggota = element.getElementsByTagName("jumlahAnggota");
                                        if(_jumlahAnggota.getLength()>0) {
                                            elem = (Element) _jumlahAnggota.item(0);
                                            additionalData4[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData4[currentIndex] = "-";

                                        NodeList _jumlahPeriode = element.getElementsByTagName("jumlahPeriode");
                                        if(_jumlahPeriode.getLength()>0) {
                                            elem = (Element) _jumlahPeriode.item(0);
                                            additionalData5[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData5[currentIndex] = "-";

                                        Log.d("ADD_DATA", additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                    }
                                }
                                else{
                                    additionalData1[currentIndex] = "-";
                                    additionalData2[currentIndex] = "-";
                                    additionalData3[currentIndex] = "-";
                                    additionalData4[currentIndex] = "-";
                                    additionalData5[currentIndex] = "-";

                                    Log.d("ADD_DATA", additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // A bill matching none of the three conditions gets no trace key and no request in
            // this loop.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Back on the main thread, the dialog from onPreExecute closes before
            // saveInquiryResults writes the results and starts the payment phase.
            loadingDialog.dismiss();

            // saveInquiryResults runs on the main thread, so its database writes and toasts happen
            // after the dialog has closed.
            saveInquiryResults();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Inflates start_loading into a dialog that back presses and outside touches cannot
            // dismiss while the requests run.
            View promptView = LayoutInflater.from(prosesBayarBS.this).inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(prosesBayarBS.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(promptView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

	/**
	 * Payment phase: for each status-000 inquiry read back by loadInquiryData, posts a
	 * pasti-pembayaran request carrying the inquiry code, the amounts and the trace key, and
	 * parses the reply into the payment arrays. Its onPostExecute starts BillStatusTask without
	 * dismissing the loading dialog, which stays up until the status check ends.
	 */
	private class LoadInquiryTask extends AsyncTask<String, String, String> {

	    @Override
	    protected String doInBackground(String... urls) {
	        // New arrays sized by the inquiry count; transactionStatuses, transactionTimes,
	        // contactNumbers, adminFees and billingPeriods replace the versions filled by
	        // starterBs, which saveInquiryResults has already used.
	        traceCodes = new String[productCodes.length];
	        transactionStatuses = new String[productCodes.length];
	        transactionTimes = new String[productCodes.length];
	        inquiryCodes2 = new String[productCodes.length];
	        responseCodes = new String[productCodes.length];
	        referenceCodes = new String[productCodes.length];
	        responseStatuses = new String[productCodes.length];
	        responseTimes = new String[productCodes.length];
	        accNumber1Results = new String[productCodes.length];
	        accNumber2Results = new String[productCodes.length];
	        accNumber3Results = new String[productCodes.length];
	        contactNumbers = new String[productCodes.length];
	        balances = new String[productCodes.length];
	        nominals3 = new String[productCodes.length];
	        adminFees = new String[productCodes.length];
	        billingPeriods = new String[productCodes.length];
	        accountNameList = new String[productCodes.length];
	        billingPeriodList = new String[productCodes.length];
	        accountNumberList1 = new String[productCodes.length];
	        accountNumberList2 = new String[productCodes.length];
			powerCategories = new String[productCodes.length];
			subscriberSegments = new String[productCodes.length];

	        // Reset because starterBs left currentIndex at the bill count.
	        currentIndex = 0;

    		while(currentIndex < productCodes.length) {

				if( currentIndex == productCodes.length+1 ) {
					// nothing
				} else sendPayment: {

					Log.d("BS_TRACE", currentIndex + " BILL " +
							accNumber1s[currentIndex] + "-" +
							accNumber2s[currentIndex] + "-" +
							accNumber3s[currentIndex]
					);

					final String shownCode = productCodes2[currentIndex]; // read now: the index moves on before the toast runs
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(prosesBayarBS.this, "BAYAR " + shownCode, Toast.LENGTH_SHORT).show();
						}
					});

					Log.d("BS_TRACE", currentIndex + " BILL " + " get_accnumber1[xz] != null && get_accnumber2[xz] == null && get_accnumber3[xz] == null");

					Log.d("BS_TRACE", currentIndex + " BILL " + " tracekey : " + traceKeys[currentIndex] + " product_code : " + productCodes[currentIndex] + " get_accnumber1 : " + accNumber1s[currentIndex] + " get_accnumber2 : " + accNumber2s[currentIndex] + " get_accnumber3 : " + accNumber3s[currentIndex] + " get_nopel1 : " + accNumber1[currentIndex] + " get_nopel2 : " + accNumber2[currentIndex] + " get_nopel3 : " + accNumber3[currentIndex] + " get_contactnumber : " + contactInputs[currentIndex] + " get_nominal : " + nominals2[currentIndex] + " get_adminfee : " + adminFeeInputs[currentIndex] + " get_ref1 : " + ref1Inputs[currentIndex] + " get_ref2 : " + ref2Inputs[currentIndex] + " get_ref3 : " + ref3Inputs[currentIndex] + " get_inquirycode : " + inquiryCodes[currentIndex]);

					try {

						// Payment URL from serverUrlLpi, fixed when the activity was constructed.
						String url = serverUrlLpi;

						String cn = MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");

						String cp = MerchantHelper.getMerchantData(prosesBayarBS.this, "nh");

						String imeis = MerchantHelper.getMerchantData(prosesBayarBS.this, "imei");

						String cluster = MerchantHelper.getUniqueId(prosesBayarBS.this, "-");

						String custPin = MerchantHelper.getMerchantData(prosesBayarBS.this, "pn");
						String versionKeys = versionApp;
						// This local imei, from merchantHelper.getImei, shadows the imei field
						// that saveTransaksi uses for status words; it fills the imei element,
						// while custimei takes the stored merchant value.
						String imei = merchantHelper.getImei();

						String transCode = "pasti-pembayaran";
						String Ref_code = "921837236491823718237918237";
						String Signature = "YOUR_SIGNATURE";
						// tracekey is the key starterBs generated and saveInquiryResults stored
						// with the inquiry, so payment, status check and history rows share it.
						String tracekey = traceKeys[currentIndex];
						String userid = userId;
						String userpin = userPin;
						String prod_code = productCodes[currentIndex];

						// Account numbers, amounts and refs are the inquiry's values from the temp
						// table, sent back unchanged together with the inquiry code.
						String accnumber1 = accNumber1[currentIndex];
						String accnumber2 = accNumber2[currentIndex];
						String accnumber3 = accNumber3[currentIndex];
						String contact = contactInputs[currentIndex];
						String nominal = nominals2[currentIndex];
						String adminFee = adminFeeInputs[currentIndex];
						String ref1 = ref1Inputs[currentIndex];
						String ref2 = ref2Inputs[currentIndex];
						String ref3 = ref3Inputs[currentIndex];

						// Unlike the inquiry and status bodies, this one adds versionkey, imei,
						// tracekey, the amounts, all three refs and the inquiry code.
						String xml = "<transaction>"
								+ "<transactioncode>" + transCode + "</transactioncode>"
								+ "<custno>" + cn + "</custno>"
								+ "<custnohp>" + cp + "</custnohp>"
								+ "<custimei>" + imeis + "</custimei>"
								+ "<guid>" + cluster + "</guid>"
								+ "<custpin>" + custPin + "</custpin>"
								+ "<versionkey>" + versionKeys + "</versionkey>"
								+ "<imei>" + imei + "</imei>"

								+ "<tracekey>" + tracekey + "</tracekey>"
								+ "<userid>" + userid + "</userid>"
								+ "<userpin>" + userpin + "</userpin>"
								+ "<signature>" + Signature + "</signature>"
								+ "<referencecode>" + Ref_code + "</referencecode>"
								+ "<productcode>" + prod_code + "</productcode>"
								+ "<accnumber1>" + accnumber1 + "</accnumber1>"
								+ "<accnumber2>" + accnumber2 + "</accnumber2>"
								+ "<accnumber3>" + accnumber3 + "</accnumber3>"
								+ "<contactnumber>" + contact + "</contactnumber>"
								+ "<nominal>" + nominal + "</nominal>"
								+ "<adminfee>" + adminFee + "</adminfee>"
								+ "<ref1>" + ref1 + "</ref1>"
								+ "<ref2>" + ref2 + "</ref2>"
								+ "<ref3>" + ref3 + "</ref3>"
								+ "<inquirycode>" + inquiryCodes[currentIndex] + "</inquirycode>"
								+ "</transaction>";

						StringBuilder stringBuilder = new StringBuilder();
						HttpURLConnection activeConn = null;
						try {
							URL url2 = new URL(url);
							int TimeOutSeconds = Integer.parseInt("180");
							// open CONNECTION TYPE - http or https
							if( url.contains("https") ){
								HttpsURLConnection client = (HttpsURLConnection) url2.openConnection();
								activeConn = client;
								client.setReadTimeout(TimeOutSeconds * 1000);
								client.setConnectTimeout(10000);
								client.setRequestMethod("POST");
								client.setRequestProperty("Content-Type", "application/xml");
								client.setRequestProperty("charset", "utf-8");
								client.setRequestProperty("Content-Length", String.valueOf(xml.length()));
								client.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));

								client.setUseCaches(false);
								client.setDoInput(true);
								client.setDoOutput(true);

								BufferedOutputStream body = new BufferedOutputStream(client.getOutputStream());
								PrintWriter pw = new PrintWriter(body);
								pw.write(xml);
								pw.flush();
								pw.close();

								String line;
								BufferedReader br=new BufferedReader(new InputStreamReader(client.getInputStream()));
								while ((line=br.readLine()) != null) {
									stringBuilder.append(line);
								}
								br.close();
							}else{
								HttpURLConnection client = (HttpURLConnection) url2.openConnection();
								activeConn = client;
								client.setReadTimeout(TimeOutSeconds * 1000);
								client.setConnectTimeout(10000);
								client.setRequestMethod("POST");
								client.setRequestProperty("Content-Type", "application/xml");
								client.setRequestProperty("charset", "utf-8");
								client.setRequestProperty("Content-Length", String.valueOf(xml.length()));
								client.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));


								client.setUseCaches(false);
								client.setDoInput(true);
								client.setDoOutput(true);

								BufferedOutputStream body = new BufferedOutputStream(client.getOutputStream());
								PrintWriter pw = new PrintWriter(body);
								pw.write(xml);
								pw.flush();
								pw.close();

								String line;
								BufferedReader br=new BufferedReader(new InputStreamReader(client.getInputStream()));
								while ((line=br.readLine()) != null) {
									stringBuilder.append(line);
								}
								br.close();
							}

							// Stores the payment reply at this index; responseXmls was sized by
							// starterBs to the bill count.
							responseXmls[currentIndex] = stringBuilder.toString();

						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (activeConn != null) {
								activeConn.disconnect();
							}
						}
					} catch (Exception e) {
						// a failed request skips response parsing for this bill
						break sendPayment;
					}

					try {

						// Parsed with default factory settings, like the inquiry replies.
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputSource inputSource = new InputSource();
						inputSource.setCharacterStream(new StringReader(responseXmls[currentIndex]));
						//XML Response START

						Document doc = builder.parse(inputSource);

						NodeList nodes = doc.getElementsByTagName("transaction-status");
						for (int w = 0; w < nodes.getLength(); w++) {
							Element element1 = (Element) nodes.item(w);
							NodeList traceCode = element1.getElementsByTagName("tracecode");
							if (traceCode.getLength() > 0) {
								Element name = (Element) traceCode.item(0);
								traceCodes[currentIndex] = getElementText(name);
							}else {
								traceCodes[currentIndex] = "-";
							}

							NodeList trStatus = element1.getElementsByTagName("transactionstatus");
							if (trStatus.getLength() > 0) {
								Element name = (Element) trStatus.item(0);
								transactionStatuses[currentIndex] = getElementText(name);
							}else {
								transactionStatuses[currentIndex] = "-";
							}

							NodeList trTimes = element1.getElementsByTagName("transactiontime");
							if (trTimes.getLength() > 0) {
								Element name = (Element) trTimes.item(0);
								transactionTimes[currentIndex] = getElementText(name);
							}else {
								transactionTimes[currentIndex] = "-";
							}

							NodeList inqCode = element1.getElementsByTagName("inquirycode");
							if (inqCode.getLength() > 0) {
								Element name = (Element) inqCode.item(0);
								inquiryCodes2[currentIndex] = getElementText(name);
							}else {
								inquiryCodes2[currentIndex] = "-";
							}

							NodeList respCode = element1.getElementsByTagName("responsecode");
							if (respCode.getLength() > 0) {
								Element name = (Element) respCode.item(0);
								responseCodes[currentIndex] = getElementText(name);
							}else {
								responseCodes[currentIndex] = "-";
							}

							NodeList refCode = element1.getElementsByTagName("referencecode");
							if (refCode.getLength() > 0) {
								Element name = (Element) refCode.item(0);
								referenceCodes[currentIndex] = getElementText(name);
							}else {
								referenceCodes[currentIndex] = "-";
							}

							NodeList respStatus = element1.getElementsByTagName("responsestatus");
							if (respStatus.getLength() > 0) {
								Element name = (Element) respStatus.item(0);
								responseStatuses[currentIndex] = getElementText(name);
							}else {
								responseStatuses[currentIndex] = "-";
							}

							NodeList respTime = element1.getElementsByTagName("responsetime");
							if (respTime.getLength() > 0) {
								Element name = (Element) respTime.item(0);
								responseTimes[currentIndex] = getElementText(name);
							}else {
								responseTimes[currentIndex] = "-";
							}

							// The local NodeLists named traceCode and accNumber1 to accNumber3
							// shadow fields of the same names inside this loop, which is why the
							// fallbacks name prosesBayarBS.this explicitly.
							NodeList accNumber1 = element1.getElementsByTagName("accnumber1");
							if (accNumber1.getLength() > 0) {
								Element name = (Element) accNumber1.item(0);
								accNumber1Results[currentIndex] = getElementText(name);
							} else {
								// A reply without accnumber1 falls back to the number that was
								// sent.
								accNumber1Results[currentIndex] = prosesBayarBS.this.accNumber1[currentIndex];
							}

							NodeList accNumber2 = element1.getElementsByTagName("accnumber2");
							if (accNumber2.getLength() > 0) {
								Element name = (Element) accNumber2.item(0);
								accNumber2Results[currentIndex] = getElementText(name);
							}else {
								accNumber2Results[currentIndex] = prosesBayarBS.this.accNumber2[currentIndex];
							}

							NodeList accNumber3 = element1.getElementsByTagName("accnumber3");
							if (accNumber3.getLength() > 0) {
								Element name = (Element) accNumber3.item(0);
								accNumber3Results[currentIndex] = getElementText(name);
							}else {
								accNumber3Results[currentIndex] = prosesBayarBS.this.accNumber3[currentIndex];
							}

							NodeList contactnumber = element1.getElementsByTagName("contactnumber");
							if (contactnumber.getLength() > 0) {
								Element name = (Element) contactnumber.item(0);
								contactNumbers[currentIndex] = getElementText(name);
							} else {
								contactNumbers[currentIndex] = "-";
							}

							NodeList balance = element1.getElementsByTagName("balance");
							if (balance.getLength() > 0) {
								Element name = (Element) balance.item(0);
								balances[currentIndex] = getElementText(name);
							}else{
								balances[currentIndex] = "-";
							}

							// nominal goes into nominals3, separate from the inquiry's nominals,
							// and is what saveTransaksi adds to the admin fee.
							NodeList nominal = element1.getElementsByTagName("nominal");
							if (nominal.getLength() > 0) {
								Element name = (Element) nominal.item(0);
								nominals3[currentIndex] = getElementText(name);
							}else {
								nominals3[currentIndex] = "0";
							}

							NodeList adminfee = element1.getElementsByTagName("adminfee");
							if (adminfee.getLength() > 0) {
								Element name = (Element) adminfee.item(0);
								adminFees[currentIndex] = getElementText(name);
							}else {
								adminFees[currentIndex] = "0";
							}

							NodeList billingperiod = element1.getElementsByTagName("billingperiod");
							if (billingperiod.getLength() > 0) {
								Element name = (Element) billingperiod.item(0);
								billingPeriods[currentIndex] = getElementText(name);
							}else {
								billingPeriods[currentIndex] = "-";
							}

							// ref1, ref2 and ref3 go to accountNameList, billingPeriodList and
							// accountNumberList1, and Info (capital I, matched case-sensitively)
							// goes to accountNumberList2.
							NodeList ref1 = element1.getElementsByTagName("ref1");
							if (ref1.getLength() > 0) {
								Element name = (Element) ref1.item(0);
								accountNameList[currentIndex] = getElementText(name);
							}else {
								accountNameList[currentIndex] = "-";
							}

							NodeList ref2 = element1.getElementsByTagName("ref2");
							if (ref2.getLength() > 0) {
								Element name = (Element) ref2.item(0);
								billingPeriodList[currentIndex] = getElementText(name);
							}else {
								billingPeriodList[currentIndex] = "-";
							}

							NodeList ref3 = element1.getElementsByTagName("ref3");
							if (ref3.getLength() > 0) {
								Element name = (Element) ref3.item(0);
								accountNumberList1[currentIndex] = getElementText(name);
							}else {
								accountNumberList1[currentIndex] = "-";
							}

							NodeList info = element1.getElementsByTagName("Info");
							if (info.getLength() > 0) {
								Element name = (Element) info.item(0);
								accountNumberList2[currentIndex] = getElementText(name);
							}else {
								accountNumberList2[currentIndex] = "-";
							}

							// The two values read here, POWERCONSUMINGCATEGORY and
							// SUBSCRIBERSEGMENTATION, become the info text in saveTransaksi.
							NodeList additionaldata = element1.getElementsByTagName("additionaldata");
							if (additionaldata.getLength() > 0) {
								// Each pass reads the first match again, so the number of
								// additionaldata nodes does not change the result.
								for (int r = 0; r < additionaldata.getLength(); r++) { //additional data
									NodeList POWER_CONSUMING_CATEGORY = element1.getElementsByTagName("POWERCONSUMINGCATEGORY");
									if(POWER_CONSUMING_CATEGORY.getLength() > 0){
										Element name = (Element) POWER_CONSUMING_CATEGORY.item(0);
										powerCategories[currentIndex] = getElementText(name);
									}else{
										powerCategories[currentIndex] = "-";
									}

									NodeList SUBSCRIBER_SEGMENTATION = element1.getElementsByTagName("SUBSCRIBERSEGMENTATION");
									if(SUBSCRIBER_SEGMENTATION.getLength() > 0){
										Element name = (Element) SUBSCRIBER_SEGMENTATION.item(0);
										subscriberSegments[currentIndex] = getElementText(name);
									}else{
										subscriberSegments[currentIndex] = "-";
									}

									Log.d("LISTRIK_DATA", powerCategories[currentIndex] + " /" + subscriberSegments[currentIndex] + " VA");

								}
							} else {
								// Without additionaldata both values become '-'.
								powerCategories[currentIndex] = "-";
								subscriberSegments[currentIndex] = "-";
							}

						}
					}  catch (Exception e) {
						// A parse error is printed and the bill's payment fields keep what had
						// been written before the error; the loop then moves on.
						try {
							e.printStackTrace();
						} catch (Exception e1) {

						}
					}
				}


    			// Reached whether the labeled block ends normally or through break, so a failed
    			// bill is not retried.
    			currentIndex++;
			}


	        return null;
	    }


        /**
         * Starts the status check at once; the loading dialog stays open until BillStatusTask
         * dismisses it.
         */
        @Override
        protected void onPostExecute(String page) {
            // Continue with the next background step once loading is done
            new BillStatusTask().execute(new String[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the loadingDialog field with a new dialog; the starterBs dialog was already
            // dismissed, so only this one is showing.
            View viewLoader = LayoutInflater.from(prosesBayarBS.this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(prosesBayarBS.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(viewLoader);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    // Runs the status check for each bill and parses the response XML into the per-bill arrays.
    private class BillStatusTask extends AsyncTask<String, String, String> {

        /**
         * Nothing to set up here: the dialog shown by LoadInquiryTask is still on screen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset after LoadInquiryTask left currentIndex at the inquiry count; this loop walks
            // the same inquiry index space.
            currentIndex = 0;

            while(currentIndex < productCodes.length) {
                if(currentIndex == productCodes.length+1) {

                }else{

                        Log.d("BS_TRACE",""+currentIndex +" BILL "+accNumber1s[currentIndex] +"-"+accNumber2s[currentIndex] +"-"+accNumber3s[currentIndex]+"");
                        final String shownCode = productCodes2[currentIndex]; // read now: the index moves on before the toast runs
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "BAYAR "+shownCode +"", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.d("BS_TRACE",""+currentIndex +" BILL  get_accnumber1[xz] != null && get_accnumber2[xz] == null && get_accnumber3[xz] == null");

                        Log.d("BS_TRACE",""+currentIndex +" BILL  " +
                                "tracekey : "+traceKeys[currentIndex] +" " +
                                "product_code : "+productCodes[currentIndex] +" " +
                                "get_accnumber1 : "+accNumber1s[currentIndex] +" " +
                                "get_accnumber2 : "+accNumber2s[currentIndex] +" " +
                                "get_accnumber3 : "+accNumber3s[currentIndex] +" " +
                                "get_nopel1 : "+accNumber1[currentIndex] +" " +
                                "get_nopel2 : "+accNumber2[currentIndex] +" " +
                                "get_nopel3 : "+accNumber3[currentIndex] +" " +
                                "get_contactnumber : "+contactInputs[currentIndex] +" " +
                                "get_nominal : "+nominals2[currentIndex] +" " +
                                "get_adminfee : "+adminFeeInputs[currentIndex] +" " +
                                "get_ref1 : "+ref1Inputs[currentIndex] +" " +
                                "get_ref2 : "+ref2Inputs[currentIndex] +" " +
                                "get_ref3 : "+ref3Inputs[currentIndex] +" " +
                                "get_inquirycode : "+inquiryCodes[currentIndex]);
                        try {
                            String urlPost = mutationUrl;

                            String idm = MerchantHelper.getMerchantData(prosesBayarBS.this,"idm");
                            String nh = MerchantHelper.getMerchantData(prosesBayarBS.this,"nh");
                            String imei = MerchantHelper.getMerchantData(prosesBayarBS.this,"imei");
                            String guid = MerchantHelper.getUniqueId(prosesBayarBS.this,"-");
                            String pn = MerchantHelper.getMerchantData(prosesBayarBS.this,"pn");
                            // The status request carries only the identity fields, the credentials
                            // and traceKeys[currentIndex] as tracecode, with no amounts or account
                            // numbers.
                            String postDataParams = "<transaction>" +
                                    "<transactioncode>pasti-cek-status</transactioncode>" +
                                    "<custno>"+idm+"</custno>" +
                                    "<custnohp>"+nh+"</custnohp>" +
                                    "<custimei>"+imei+"</custimei>" +
                                    "<guid>"+guid+"</guid>" +
                                    "<custpin>"+pn+"</custpin>" +
                                    "<tracecode>"+traceKeys[currentIndex]+"</tracecode>" +
                                    "<userid>"+userId+"</userid>" +
                                    "<userpin>"+userPin+"</userpin>" +
                                    "<signature>823745276345267345273645</signature>" +
                                    "<referencecode>921837236491823718237918237</referencecode>" +
                                    "</transaction>";
                            StringBuilder result = new StringBuilder();
                            HttpURLConnection activeConn = null;
                            try {
                                URL url = new URL(urlPost);

                                String gfgPageContent = null;
                                // Same 180 s read and 10 s connect timeouts as the other requests.
                                Integer timeout2 = Integer.parseInt("180");
                                if(urlPost.contains("https")){
                                    HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                                    activeConn = con;
                                    con.setReadTimeout(timeout2 * 1000);
                                    con.setConnectTimeout(10000);
                                    con.setRequestMethod("POST");
                                    con.setRequestProperty("Content-Type", "application/xml");
                                    con.setRequestProperty("charset", "utf-8");
                                    con.setRequestProperty("Content-Length", String.valueOf(postDataParams.length()));
                                    con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this,"tn"));
                                    con.setUseCaches(false);
                                    con.setDoInput(true);
                                    con.setDoOutput(true);
                                    OutputStream os = new BufferedOutputStream(con.getOutputStream());
                                    PrintWriter writer = new PrintWriter(os);
                                    writer.write(postDataParams);
                                    writer.flush();
                                    writer.close();

                                    BufferedReader bReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    while ((gfgPageContent = bReader.readLine()) != null) {
                                        result.append(gfgPageContent);
                                    }
                                    bReader.close();
                                }else{
                                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                                    activeConn = con;
                                    con.setReadTimeout(timeout2 * 1000);
                                    con.setConnectTimeout(10000);
                                    con.setRequestMethod("POST");
                                    con.setRequestProperty("Content-Type", "application/xml");
                                    con.setRequestProperty("charset", "utf-8");
                                    con.setRequestProperty("Content-Length", String.valueOf(postDataParams.length()));
                                    con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this,"tn"));
                                    con.setUseCaches(false);
                                    con.setDoInput(true);
                                    con.setDoOutput(true);
                                    OutputStream os = new BufferedOutputStream(con.getOutputStream());
                                    PrintWriter writer = new PrintWriter(os);
                                    writer.write(postDataParams);
                                    writer.flush();
                                    writer.close();

                                    BufferedReader bReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    while ((gfgPageContent = bReader.readLine()) != null) {
                                        result.append(gfgPageContent);
                                    }
                                    bReader.close();
                                }
                                // Overwrites the payment reply at this index with the status
                                // reply.
                                responseXmls[currentIndex] = result.toString();

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (activeConn != null) {
                                    activeConn.disconnect();
                                }
                            }
                        }catch (Exception e){
                            // request could not be built: skip parsing for this bill
                            currentIndex++;
                            // The increment just above is needed because continue skips the one at
                            // the end of the loop body; without it the same bill would be tried
                            // again with no end.
                            continue;
                        }
                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            // the response comes from the network, so external entities are not resolved
                            try {
                                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            } catch (ParserConfigurationException e) {
                                // the platform parser does not support these features
                            }
                            DocumentBuilder builder = factory.newDocumentBuilder();

                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));
                            Document doc = builder.parse(is);

                            // Tag names and fallbacks match the payment parser, so a status reply
                            // that lacks a tag resets that field to '-' or '0' instead of keeping
                            // the payment value, while the accnumber tags fall back to the numbers
                            // that were sent.
                            NodeList rList=doc.getElementsByTagName("transaction-status");
                            for(int xx=0;xx<rList.getLength();xx++){
                                Element elem = (Element) rList.item(xx);

                                NodeList getLM2 =  elem.getElementsByTagName("tracecode");
                                if(getLM2.getLength() > 0) {
                                    Element elem2 = (Element) getLM2.item(0);
                                    listM[currentIndex] = getElementText(elem2);
                                }else {
                                    listM[currentIndex] = "-";
                                }

                                NodeList getLM =  elem.getElementsByTagName("transactionstatus");
                                if(getLM.getLength() > 0) {
                                    Element elem2 = (Element) getLM.item(0);
                                    transactionStatuses[currentIndex] = getElementText(elem2);
                                }else {
                                    transactionStatuses[currentIndex] = "-";
                                }


                                NodeList getLM4 =  elem.getElementsByTagName("transactiontime");
                                if(getLM4.getLength() > 0) {
                                    Element elem2 = (Element) getLM4.item(0);
                                    transactionTimes[currentIndex] = getElementText(elem2);
                                }else {
                                    transactionTimes[currentIndex] = "-";
                                }

                                NodeList getLM5 =  elem.getElementsByTagName("inquirycode");
                                if(getLM5.getLength() > 0) {
                                    Element elem2 = (Element) getLM5.item(0);
                                    inquiryCodes2[currentIndex] = getElementText(elem2);
                                }else {
                                    inquiryCodes2[currentIndex] = "-";
                                }

                                NodeList getResponseCode =  elem.getElementsByTagName("responsecode");
                                if(getResponseCode.getLength() > 0) {
                                    Element elem2 = (Element) getResponseCode.item(0);
                                    responseCodes[currentIndex] = getElementText(elem2);
                                }else {
                                    responseCodes[currentIndex] = "-";
                                }

                                NodeList getReferenceCode =  elem.getElementsByTagName("referencecode");
                                if(getReferenceCode.getLength() > 0) {
                                    Element elem2 = (Element) getReferenceCode.item(0);
                                    referenceCodes[currentIndex] = getElementText(elem2);
                                }else {
                                    referenceCodes[currentIndex] = "-";
                                }

                                NodeList getResponseStatus =  elem.getElementsByTagName("responsestatus");
                                if(getResponseStatus.getLength() > 0) {
                                    Element elem2 = (Element) getResponseStatus.item(0);
                                    responseStatuses[currentIndex] = getElementText(elem2);
                                }else {
                                    responseStatuses[currentIndex] = "-";
                                }

                                NodeList getResponseTime =  elem.getElementsByTagName("responsetime");
                                if(getResponseTime.getLength() > 0) {
                                    Element elem2 = (Element) getResponseTime.item(0);
                                    responseTimes[currentIndex] = getElementText(elem2);
                                }else {
                                    responseTimes[currentIndex] = "-";
                                }

                                NodeList getNopel1 =  elem.getElementsByTagName("accnumber1");
                                if(getNopel1.getLength() > 0) {
                                    Element elem2 = (Element) getNopel1.item(0);
                                    accNumber1Results[currentIndex] = getElementText(elem2);
                                }else {
                                    accNumber1Results[currentIndex] = accNumber1[currentIndex];
                                }

                                NodeList getNopel2 =  elem.getElementsByTagName("accnumber2");
                                if(getNopel2.getLength() > 0) {
                                    Element elem2 = (Element) getNopel2.item(0);
                                    accNumber2Results[currentIndex] = getElementText(elem2);
                                }else {
                                    accNumber2Results[currentIndex] = accNumber2[currentIndex];
                                }
                                NodeList getNopel3 =  elem.getElementsByTagName("accnumber3");
                                if(getNopel3.getLength() > 0) {
                                    Element elem2 = (Element) getNopel3.item(0);
                                    accNumber3Results[currentIndex] = getElementText(elem2);
                                }else {
                                    accNumber3Results[currentIndex] = accNumber3[currentIndex];
                                }

                                NodeList getContactNumber =  elem.getElementsByTagName("contactnumber");
                                if(getContactNumber.getLength() > 0) {
                                    Element elem2 = (Element) getContactNumber.item(0);
                                    contactNumbers[currentIndex] = getElementText(elem2);
                                }else {
                                    contactNumbers[currentIndex] = "-";
                                }

                                NodeList getBalance =  elem.getElementsByTagName("balance");
                                if(getBalance.getLength() > 0) {
                                    Element elem2 = (Element) getBalance.item(0);
                                    balances[currentIndex] = getElementText(elem2);
                                }else {
                                    balances[currentIndex] = "-";
                                }

                                NodeList getNominal3 =  elem.getElementsByTagName("nominal");
                                if(getNominal3.getLength() > 0) {
                                    Element elem2 = (Element) getNominal3.item(0);
                                    nominals3[currentIndex] = getElementText(elem2);
                                }else {
                                    nominals3[currentIndex] = "0";
                                }

                                NodeList getAdminFee =  elem.getElementsByTagName("adminfee");
                                if(getAdminFee.getLength() > 0) {
                                    Element elem2 = (Element) getAdminFee.item(0);
                                    adminFees[currentIndex] = getElementText(elem2);
                                }else {
                                    adminFees[currentIndex] = "0";
                                }

                                NodeList getBillingPeriod =  elem.getElementsByTagName("billingperiod");
                                if(getBillingPeriod.getLength() > 0) {
                                    Element elem2 = (Element) getBillingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(elem2);
                                }else {
                                    billingPeriods[currentIndex] = "-";
                                }

                                NodeList getReference1 =  elem.getElementsByTagName("ref1");
                                if(getReference1.getLength() > 0) {
                                    Element elem2 = (Element) getReference1.item(0);
                                    accountNameList[currentIndex] = getElementText(elem2);
                                }else {
                                    accountNameList[currentIndex] = "-";
                                }

                                NodeList getReference2 =  elem.getElementsByTagName("ref2");
                                if(getReference2.getLength() > 0) {
                                    Element elem2 = (Element) getReference2.item(0);
                                    billingPeriodList[currentIndex] = getElementText(elem2);
                                }else {
                                    billingPeriodList[currentIndex] = "-";
                                }

                                NodeList getReference3 =  elem.getElementsByTagName("ref3");
                                if(getReference3.getLength() > 0) {
                                    Element elem2 = (Element) getReference3.item(0);
                                    accountNumberList1[currentIndex] = getElementText(elem2);
                                }else {
                                    accountNumberList1[currentIndex] = "-";
                                }

                                NodeList getInfo =  elem.getElementsByTagName("Info");
                                if(getInfo.getLength() > 0) {
                                    Element elem2 = (Element) getInfo.item(0);
                                    accountNumberList2[currentIndex] = getElementText(elem2);
                                }else {
                                    accountNumberList2[currentIndex] = "-";
                                }

                                NodeList getAdditionalData =  elem.getElementsByTagName("additionaldata");
                                if(getAdditionalData.getLength() > 0) {
                                    for (int xAdditionalData = 0; xAdditionalData < getAdditionalData.getLength(); xAdditionalData++) {
                                        NodeList getPowerCategory =  elem.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                        if(getPowerCategory.getLength() > 0) {
                                            Element elem2 = (Element) getPowerCategory.item(0);
                                            powerCategories[currentIndex] = getElementText(elem2);
                                        }else {
                                            powerCategories[currentIndex] = "-";
                                        }

                                        NodeList getSubscriberSegmentation =  elem.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                        if(getSubscriberSegmentation.getLength() > 0) {
                                            Element elem2 = (Element) getSubscriberSegmentation.item(0);
                                            subscriberSegments[currentIndex] = getElementText(elem2);
                                        }else {
                                            subscriberSegments[currentIndex] = "-";
                                        }
                                        Log.d("LISTRIK_DATA",powerCategories[currentIndex] +" /"+subscriberSegments[currentIndex] +" VA");
                                    }
                                }else {
                                    powerCategories[currentIndex] = "-";
                                    subscriberSegments[currentIndex] = "-";
                                }

                            }

                        }
                        catch(Exception e) {
                            // Parse errors are printed, and the bill keeps whatever values were
                            // written before the error.
                            try {
                                e.printStackTrace();
                            } catch (Exception el) {

                            }
                        }
                }

                // Advances after both a parsed and a failed parse; the early continue above
                // advances on its own.
                currentIndex++;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // Closes the dialog shown in LoadInquiryTask.onPreExecute, then finishes the run on
            // the main thread through saveTransaksi.
            loadingDialog.dismiss();
            saveTransaksi();
        }
    }
}
