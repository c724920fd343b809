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

import helper.DataSyncHelper;
import helper.DatabaseHelper;

import app.util2.MerchantHelper;

/**
 * Activity that keeps data for several bills in parallel arrays. Index z in each array refers to
 * the same bill.
 */
public class prosesBayarBS extends Activity {

    private DataSyncHelper dbHelper;
    DatabaseHelper dataHelper;
    MerchantHelper merchantHelper;

    Cursor inquiryCursor, inquiryCursor2, billCursor, productCursor;
    SQLiteDatabase db;

    final String configValue = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
    final String mutationUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    final String pastiPaymentType = "pasti-pembayaran";

    int timeOut = 60000;
    String versionApp = "3.0.250219.0";

    int totalSum, currentIndex;
    /**
     * Parallel arrays with one element per bill and the same index across all of them.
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
     * saveInquiryResults fills these with inserted row ids, not with time values.
     */
    long[] billTimestamps, billDueDates;
    double[] amountValues;
    int[] billIntValues;
    String defaultCodeC2 = "01";
    String defaultCodeD2 = "01";
    String defaultCodeE2 = "01";
    final String apiUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.qrCodeTimeUrl);
    final String endpointUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityPayUrl);
    String selectedCustomerId, customerAddress, userId, userPin, productName, productCode, accountName,
            inquiryCode, traceCode, responseBody, responseMessage, resultCode, transactionTime, inquiryExpired,
            totalText, lastTransactionTime, lastInquiryExpired, customerNumber, customerNumberAlt, imei, whereClause,
            statusText, currentDateTime, responseCode2, billingPeriod, rawTime;

    Dialog loadingDialog;
    String logTag = "BS_TRACE";

    /**
     * Writes one inquiry result per bill to the local tables. productCodes2 sets the loop count,
     * so every other array indexed by z must be at least as long. db must be open and
     * customerNumber set before the call.
     */
    private void saveInquiryResults() {
        int z = 0;

        while (z != productCodes2.length) {

            if (z != (productCodes2.length + 1)) {

                // Inquiry with status 000
                if (transactionStatuses2[z].equals("000")) {
                    Log.d("BS_TRACE", "res 000 " + responseXmls[z]);
                    Log.d("BS_TRACE", "detail 000 " + customerNumber + " - " + productCodes2[z] + " - " + billPeriods[z] + " - " + accountNumber2Inputs[z] + " - " + accountNumber3Inputs[z] + " - " + traceCodes[z] + " - " + transactionStatuses2[z] + " - " + transactionTimes2[z] + " - " + inquiryCodes3[z] + " - " + inquiryExpireds[z] + " - " + nominals[z] + " - " + adminFees2[z] + " - " + accountNames[z] + " - " + billingPeriods2[z] + " - " + accountNumbers1[z] + " - " + accountNumbers2[z] + " - " + accountNumbers3[z] + " - " + billIntValues[z]);

                    // Every status 000 bill is appended to tabel_temp_inqbs_tagihan without a
                    // lookup, so repeated runs add further rows there. tabel_tagihan_inquiry below
                    // is updated in place instead.
                    ContentValues cv = new ContentValues();
                    cv.put("no_cust", customerNumber);
                    cv.put("product_code", productCodes2[z]);
                    cv.put("nopel1", billPeriods[z]);
                    cv.put("nopel2", accountNumber2Inputs[z]);
                    cv.put("nopel3", accountNumber3Inputs[z]);
                    cv.put("tracecode", traceCodes[z]);
                    cv.put("transactionstatus", transactionStatuses2[z]);
                    cv.put("transactiontime", transactionTimes2[z]);
                    cv.put("inquirycode", inquiryCodes3[z]);
                    cv.put("inquiryexpired", inquiryExpireds[z]);
                    cv.put("nominal", nominals[z]);
                    cv.put("adminfee", adminFees2[z]);
                    cv.put("accname", accountNames[z]);
                    cv.put("billingperiod", billingPeriods2[z]);
                    cv.put("accnumber1", accountNumbers1[z]);
                    cv.put("accnumber2", accountNumbers2[z]);
                    cv.put("accnumber3", accountNumbers3[z]);
                    cv.put("total_tagihan", billIntValues[z]);
                    // The five additional fields are joined with ";-;" after the first and ";"
                    // after the others, e.g. A, B, C, D, E gives "A;-;B;C;D;E". A null element
                    // becomes the text "null". Anything that splits this column must expect the
                    // same layout, which is used wherever this method writes it.
                    cv.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                    cv.put("ref1", ref1Values[z]);
                    cv.put("ref2", ref2Values[z]);
                    cv.put("ref3", ref3Values[z]);
                    cv.put("contactnumber", contactNumbers2[z]);
                    cv.put("tracekey", traceCodes2[z]);
                    // A failed insert returns -1; it is only logged and the bill is still
                    // processed.
                    long id = db.insert("tabel_temp_inqbs_tagihan", null, cv);
                    Log.d(logTag, "id inquiry " + String.valueOf(id));

                    // With nopel2 null or empty, the match is on no_cust and nopel1 only, so a
                    // stored row with any nopel2 matches. Otherwise nopel2 must match as well.
                    // whereClause is a field and is overwritten for each bill.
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
                    // ROWID is asked for first so getLong(0) reads the row id, whatever columns
                    // "*" expands to. Only the first matching row is updated; any further matches
                    // keep their old values.
                    inquiryCursor2 = db.query("tabel_tagihan_inquiry", new String[]{"ROWID", "*"}, whereClause, whereArgs, null, null, null);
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
                        cv1.put("tracecode", traceCodes[z]);
                        cv1.put("transactionstatus", transactionStatuses2[z]);
                        cv1.put("transactiontime", transactionTimes2[z]);
                        cv1.put("inquirycode", inquiryCodes3[z]);
                        cv1.put("inquiryexpired", inquiryExpireds[z]);
                        cv1.put("nominal", nominals[z]);
                        cv1.put("adminfee", adminFees2[z]);
                        cv1.put("accname", accountNames[z]);
                        cv1.put("billingperiod", billingPeriods2[z]);
                        cv1.put("accnumber1", accountNumbers1[z]);
                        cv1.put("accnumber2", accountNumbers2[z]);
                        cv1.put("accnumber3", accountNumbers3[z]);
                        cv1.put("total_tagihan", billIntValues[z]);
                        cv1.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv1.put("ref1", ref1Values[z]);
                        cv1.put("ref2", ref2Values[z]);
                        cv1.put("ref3", ref3Values[z]);
                        cv1.put("contactnumber", contactNumbers2[z]);
                        cv1.put("tracekey", traceCodes2[z]);
                        // rid is a long, so building the clause by concatenation needs no quoting.
                        db.update("tabel_tagihan_inquiry", cv1, "rowid=" + rid, null);
                        Log.d("BS_TRACE", "update 000" + String.valueOf(rid) + "-");
                        Log.d("BS_TRACE", "ADD_DATA" + productCodes2[z] + " = " + additionalData1[z] + " x " + additionalData2[z] + " x " + additionalData3[z] + " x " + additionalData4[z] + " x " + additionalData5[z]);
                    } else {
                        Log.d("BS_TRACE", "000 !tabel_tagihan_inquiry");
                        // insert
                        ContentValues cv2 = new ContentValues();
                        cv2.put("no_cust", customerNumber);
                        cv2.put("product_code", productCodes2[z]);
                        cv2.put("nopel1", billPeriods[z]);
                        cv2.put("nopel2", accountNumber2Inputs[z]);
                        cv2.put("nopel3", accountNumber3Inputs[z]);
                        cv2.put("tracecode", traceCodes[z]);
                        cv2.put("transactionstatus", transactionStatuses2[z]);
                        cv2.put("transactiontime", transactionTimes2[z]);
                        cv2.put("inquirycode", inquiryCodes3[z]);
                        cv2.put("inquiryexpired", inquiryExpireds[z]);
                        cv2.put("nominal", nominals[z]);
                        cv2.put("adminfee", adminFees2[z]);
                        cv2.put("accname", accountNames[z]);
                        cv2.put("billingperiod", billingPeriods2[z]);
                        cv2.put("accnumber1", accountNumbers1[z]);
                        cv2.put("accnumber2", accountNumbers2[z]);
                        cv2.put("accnumber3", accountNumbers3[z]);
                        cv2.put("total_tagihan", billIntValues[z]);
                        cv2.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv2.put("ref1", ref1Values[z]);
                        cv2.put("ref2", ref2Values[z]);
                        cv2.put("ref3", ref3Values[z]);
                        cv2.put("contactnumber", contactNumbers2[z]);
                        cv2.put("tracekey", traceCodes2[z]);
                        long myid2 = db.insert("tabel_tagihan_inquiry", null, cv2);
                        Log.d("BS_TRACE", "inst !000" + String.valueOf(myid2) + "-");
                        Log.d("BS_TRACE", "ADD_DATA" + productCodes2[z] + " = " + additionalData1[z] + " x " + additionalData2[z] + " x " + additionalData3[z] + " x " + additionalData4[z] + " x " + additionalData5[z]);
                    }

                    // Billing period: a month count, or one to three yyyyMM values shown as MMM-yy
                    int pjgPeriode = billingPeriods2[z].length();
                    // Values shorter than 3 characters are taken as a month count, e.g. "3"
                    // becomes "3 Bln". Lengths 6, 13 and 20 hold one, two or three yyyyMM values.
                    // Every other length is stored as received.
                    if (pjgPeriode < 3) {
                        billingPeriod = billingPeriods2[z] + " Bln";
                    } else {
                        if (pjgPeriode == 6) {
                            // SimpleDateFormat without a Locale uses the device default, so the
                            // month abbreviation in MMM-yy follows the device language.
                            DateFormat inputFormat = new SimpleDateFormat("yyyyMM");
                            DateFormat outputFormat = new SimpleDateFormat("MMM-yy");
                            Date convertedDate1 = null;
                            try {
                                convertedDate1 = inputFormat.parse(billingPeriods2[z]);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            billingPeriod = outputFormat.format(convertedDate1);
                            Log.d("TanggalBln", billingPeriods2[z] + "-" + billingPeriod);
                        } else if (pjgPeriode == 13) {
                            String blnSpace = billingPeriods2[z];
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
                            Log.d("TanggalBln", billingPeriods2[z] + "-" + billingPeriod);
                        } else if (pjgPeriode == 20) {
                            String blnSpace = billingPeriods2[z];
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
                            Log.d("TanggalBln", billingPeriods2[z] + "-" + billingPeriod);
                        } else {
                            billingPeriod = billingPeriods2[z];
                        }
                    }

                    // The int total is widened to double only for formatting. The US number format
                    // groups thousands with commas, e.g. 1250000 becomes "1,250,000" and the label
                    // "Rp. 1,250,000".
                    amountValues[z] = billIntValues[z];
                    NumberFormat f = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                    billLabels[z] = f.format(amountValues[z]);
                    String totalTagihan = "Rp. " + billLabels[z];

                    //UPDATE_TAB_CUST
                    Log.d("Tag_BS", "Tagihan nopel1[z] != null && nopel2[z] != null && nopel3[z] == null");
                    // The customer row stores the formatted period and the "Rp." label, not the
                    // raw int. Unlike the inquiry lookup above, this match always includes nopel2.
                    db.execSQL("UPDATE tabel_tagihan_customer SET periode=?, total_tagihan=? WHERE no_cust =? AND nopel1=? AND nopel2=?",
                            new Object[]{billingPeriod, totalTagihan, String.valueOf(customerNumber), String.valueOf(billPeriods[z]), String.valueOf(accountNumber2Inputs[z])});

                    // These are overwritten for each status 000 bill, so after the loop they hold
                    // the values of the last such bill.
                    lastTransactionTime = transactionTimes2[z];
                    lastInquiryExpired = inquiryExpireds[z];
                    // Only status 000 bills are added. totalSum is not reset in this method, so it
                    // carries over between calls.
                    totalSum = totalSum + billIntValues[z];

                    // TABEL RIWAYAT
                    productCursor = db.rawQuery("Select * from tabel_tagihan_product where kode_product=?", new String[]{String.valueOf(productCodes2[z])});
                    // Column 1 of tabel_tagihan_product is read as the display name. When the
                    // product is not found, only a toast is shown, and productName keeps whatever
                    // it held before, from an earlier bill or call.
                    if (productCursor.getCount() > 0) {
                        productCursor.moveToPosition(0);
                        productName = productCursor.getString(1);
                        Log.d("PName", productName);
                    } else {
                        Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                    }
                    // Each status 000 bill gets its history rows here with code "002" and status
                    // "PENDING". The same two values fill the detail row below.
                    responseCode2 = "002";
                    statusText = "PENDING";
                    // Current device time at minute precision, as day.month.two-digit-year
                    // hour:minute.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
                    rawTime = dateFormat.format(new Date());
                    ContentValues cv4 = new ContentValues();
                    cv4.put("tracecode", traceCodes2[z]);
                    // accnumber is nopel1 alone, or nopel1 and nopel2 joined with no separator,
                    // e.g. "123" and "45" give "12345".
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
                    cv4.put("datetime", currentDateTime);
                    // insert returns the new row id, or -1 on failure, so billTimestamps holds
                    // tabel_riwayat row ids, not times.
                    billTimestamps[z] = db.insert("tabel_riwayat", null, cv4);

                    ContentValues cv3 = new ContentValues();
                    cv3.put("tracecode", traceCodes2[z]);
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
                    cv3.put("adminfee", adminFees2[z]);
                    cv3.put("billingperiod", billingPeriod);
                    cv3.put("ref1", ref1Values[z]);
                    cv3.put("ref2", ref2Values[z]);
                    cv3.put("ref3", ref3Values[z]);
                    cv3.put("info", "-");
                    // The additional data goes into the detail row only when nopel3 is present;
                    // otherwise the row gets "-".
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
                    // billDueDates likewise holds tabel_riwayat_tagihan row ids, or -1.
                    billDueDates[z] = db.insert("tabel_riwayat_tagihan", null, cv3);
                    // String forms of the two row ids, kept at the same index as the bill.
                    billIds[z] = String.valueOf(billTimestamps[z]);
                    billRefs[z] = String.valueOf(billDueDates[z]);

                } //END of transactionStatuses2[z].equals("000")
                else { //else of transactionStatuses2[z].equals("000")
                    // Bills with any other status still upsert tabel_tagihan_inquiry, but with
                    // nominal, adminfee and total_tagihan set to 0. They get no temp row and no
                    // history rows, add nothing to totalSum and leave lastTransactionTime
                    // unchanged.
                    Log.d("BS_TRACE", "res !000 " + responseXmls[z]);
                    Log.d("BS_TRACE", "detail !000 " + customerNumber + " - " + productCodes2[z] + " - " + billPeriods[z] + " - " + accountNumber2Inputs[z] + " - " + accountNumber3Inputs[z] + " - " + traceCodes[z] + " - " + transactionStatuses2[z] + " - " + transactionTimes2[z] + " - " + inquiryCodes3[z] + " - " + inquiryExpireds[z] + " - " + nominals[z] + " - " + adminFees2[z] + " - " + accountNames[z] + " - " + billingPeriods2[z] + " - " + accountNumbers1[z] + " - " + accountNumbers2[z] + " - " + accountNumbers3[z] + " - " + billIntValues[z]);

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
                    inquiryCursor2 = db.query("tabel_tagihan_inquiry", new String[]{"ROWID", "*"}, whereClause, whereArgs, null, null, null);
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
                        cv1.put("tracecode", traceCodes[z]);
                        cv1.put("transactionstatus", transactionStatuses2[z]);
                        cv1.put("transactiontime", transactionTimes2[z]);
                        cv1.put("inquirycode", inquiryCodes3[z]);
                        cv1.put("inquiryexpired", inquiryExpireds[z]);
                        cv1.put("nominal", 0);
                        cv1.put("adminfee", 0);
                        cv1.put("accname", accountNames[z]);
                        cv1.put("billingperiod", billingPeriods2[z]);
                        cv1.put("accnumber1", accountNumbers1[z]);
                        cv1.put("accnumber2", accountNumbers2[z]);
                        cv1.put("accnumber3", accountNumbers3[z]);
                        cv1.put("total_tagihan", 0);
                        cv1.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv1.put("ref1", ref1Values[z]);
                        cv1.put("ref2", ref2Values[z]);
                        cv1.put("ref3", ref3Values[z]);
                        cv1.put("contactnumber", contactNumbers2[z]);
                        cv1.put("tracekey", traceCodes2[z]);
                        db.update("tabel_tagihan_inquiry", cv1, "rowid=" + rid, null);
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
                        cv.put("tracecode", traceCodes[z]);
                        cv.put("transactionstatus", transactionStatuses2[z]);
                        cv.put("transactiontime", transactionTimes2[z]);
                        cv.put("inquirycode", inquiryCodes3[z]);
                        cv.put("inquiryexpired", inquiryExpireds[z]);
                        cv.put("nominal", 0);
                        cv.put("adminfee", 0);
                        cv.put("accname", accountNames[z]);
                        cv.put("billingperiod", billingPeriods2[z]);
                        cv.put("accnumber1", accountNumbers1[z]);
                        cv.put("accnumber2", accountNumbers2[z]);
                        cv.put("accnumber3", accountNumbers3[z]);
                        cv.put("total_tagihan", 0);
                        cv.put("additionaldata", additionalData1[z] + ";-;" + additionalData2[z] + ";" + additionalData3[z] + ";" + additionalData4[z] + ";" + additionalData5[z]);
                        cv.put("ref1", ref1Values[z]);
                        cv.put("ref2", ref2Values[z]);
                        cv.put("ref3", ref3Values[z]);
                        cv.put("contactnumber", contactNumbers2[z]);
                        cv.put("tracekey", traceCodes2[z]);
                        long id = db.insert("tabel_tagihan_inquiry", null, cv);
                        Log.d("BS_TRACE", "inst !000" + String.valueOf(id) + "-");
                        Log.d("BS_TRACE", "ADD_DATA" + productCodes2[z] + " = " + additionalData1[z] + " x " + additionalData2[z] + " x " + additionalData3[z] + " x " + additionalData4[z] + " x " + additionalData5[z]);
                    }
                    // For such a bill the customer row shows the status code in brackets as its
                    // period, e.g. status "XYZ" gives "(XYZ)", and "-" as its total.
                    db.execSQL("UPDATE tabel_tagihan_customer SET periode=?, total_tagihan='-' WHERE no_cust =? AND nopel1=? AND nopel2=?",
                            new Object[]{"(" + transactionStatuses2[z] + ")", String.valueOf(customerNumber), String.valueOf(billPeriods[z]), String.valueOf(accountNumber2Inputs[z])});

                } //END of transactionStatuses2[z].equals("000")

            }

            z++;
        } // End While (z != productCodes2.length)

        // This runs even when productCodes2 is empty or no bill had status 000. loadInquiryData is
        // called only after every bill has been written.
        Toast.makeText(this, "Data Inquiry Tersimpan", Toast.LENGTH_LONG).show();

        loadInquiryData();
    }

}
