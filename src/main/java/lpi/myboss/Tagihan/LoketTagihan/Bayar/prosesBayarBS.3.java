package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import database.DataSyncHelper;
import database.DatabaseHelper;

import app.util2.MerchantHelper;

/**
 * Finishes a bill payment run. For each bill it updates the two history tables, adds a row to
 * tabel_temp_bs_tagihan, and then reports the result by print screen, toast or dialog.
 */
public class prosesBayarBS extends Activity {
    private DataSyncHelper dbHelper;
    String currentDateTime;
    DatabaseHelper dataHelper;
    SQLiteDatabase database;
    String customerNumber, billType, imei, pastiPaymentTag, additionalDataLabel, extraLabel, tempTime, rawTime, selectedCustomerId, userId,
            userPin, terminalNumber, defaultCodeC, defaultCodeE;
    Cursor productCursor;
    long[] billTimestamps,billDueDates;
    String[] traceCodes2,
            inquiryCodes2,
            productCodes2,
            billRefs,
            responseStatuses,
            responseTimes,
            transactionTimes,
            nominals3,
            adminFeeInputs,
            ref3Inputs,
            nominalInputs,
            accountNumber3Inputs,
            accountNames,
            additionalData1,
            additionalData2,
            additionalData3,
            additionalData4,
            additionalData5,
            billingPeriods,
            transactionStatuses2,
            billIds,
            adminFees,
            contactNumbers,
            powerCategories,
            subscriberSegments,
            accNumber1,
            accNumber2,
            accNumber3,
            transactionStatuses,
            billingPeriodList,
            billingPeriods2,
            accountNameList,
            referenceCodes,
            accountNumberList1;

    String productName,
            currentTime,
            billingPeriod;
    MerchantHelper merchantHelper;
    final String configValue = MerchantHelper.replaceBaseUrl(prosesBayarBS.this, MerchantHelper.baseUrlKey);

    public class ConnectivityChecker {
        private Context context;
        public ConnectivityChecker(Context context) {
            this.context = context;
        }
        /**
         * Returns false when there is no active network as well as when the active one is not
         * connected.
         */
        public boolean isConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        dataHelper = new DatabaseHelper(this);
        dbHelper = new DataSyncHelper(this);
        dbHelper.open();
        database = dataHelper.getReadableDatabase();

        merchantHelper = new MerchantHelper(this);
        // Captured once, so every row written in saveTransaksi gets the same datetime value.
        currentDateTime = merchantHelper.currentDateTime();
        customerNumber = getIntent().getStringExtra("nomor_pelanggan");
        billType = getIntent().getStringExtra("print");
        userId = MerchantHelper.getMerchantData(this, "idm");
        userPin = MerchantHelper.getMerchantData(this, "pn");
        terminalNumber = MerchantHelper.getMerchantData(this, "tn");

        // Also captured once per activity instance. The same tempTime is written to every row
        // inserted into tabel_temp_bs_tagihan during this run.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyMMddHHmmSS", Locale.getDefault());
        String formattedTime2 = dateFormat2.format(new Date());
        tempTime = formattedTime2;

        // Called last, so all helpers, the database and the merchant fields are already set before
        // it runs.
        ensureConnection();
    }

    // Stores the results of the processed bills in the history tables and reports each status.
    private void saveTransaksi() {
        for (int i = 0; i < productCodes2.length; i++) {
            if (i != (productCodes2.length + 1)) {
                if (transactionStatuses2[i].equals("000")) {
                    if (transactionTimes[i].equals("") && transactionTimes[i] == null) {
                        pastiPaymentTag = rawTime;
                        Log.d("PLS_TRACE", "saveTransaksi - " + pastiPaymentTag);

                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                        Date date2 = new Date();
                        String formattedTime2 = dateFormat2.format(date2);
                        additionalDataLabel = formattedTime2;

                    } else {
                        DateFormat originalTimeFormat = new SimpleDateFormat("yyMMddHHmmSS");
                        DateFormat originalTimeFormat2 = new SimpleDateFormat("yyMMddHHmmSS");
                        Date time = null;
                        Date time2 = null;

                        // Uses transactionTimes[i] when it has text, and otherwise uses
                        // responseTimes[i].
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

                        DateFormat targetTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                        DateFormat targetTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String formattedTime = targetTimeFormat.format(time);
                        String formattedTime2 = targetTimeFormat2.format(time2);

                        // pastiPaymentTag uses dd.MM.yy HH:mm and goes to the time columns.
                        // additionalDataLabel uses yyyy-MM-dd HH:mm and goes inside the additional
                        // data string.
                        pastiPaymentTag = formattedTime;
                        additionalDataLabel = formattedTime2;

                        Log.d("PLS_TRACE", "saveTransaksi - " + pastiPaymentTag);
                    }

                    // "000" maps to SUKSES; "001", "002" and "003" map to PENDING with the
                    // "terkirim" message; every other code maps to GAGAL.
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

                    // Only reached for bills whose transactionStatuses2 entry is "000"; the status
                    // label in imei still comes from transactionStatuses[i].
                    if (!billIds[i].equals("") || billIds[i] != null
                            && !billRefs[i].equals("") || billRefs[i] != null) {

                        String sqlSelectProduct = "Select * from tabel_tagihan_product where kode_product=?";
                        productCursor = database.rawQuery(sqlSelectProduct, new String[]{String.valueOf(productCodes2[i])});

                        if (productCursor.getCount() > 0) {
                            productCursor.moveToPosition(0);
                            // Column index 1 of tabel_tagihan_product is read as the display name,
                            // so a change to that table's column order changes this value.
                            productName = productCursor.getString(1);
                            Log.d("PName", productName);
                        } else {
                            Toast.makeText(prosesBayarBS.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                        }

                        String billingPeriodString = billingPeriods[i];
                        String billingPeriodString2 = billingPeriods2[i];

                        // The length of billingPeriods[i] picks the layout, but the parsed text is
                        // billingPeriods2[i], so both arrays must describe the same period. A
                        // length under 3 is a month count: "3" becomes "3 Bln".
                        if (billingPeriodString.length() < 3) {
                            billingPeriod = billingPeriodString + " Bln";
                        } else if (billingPeriodString.length() == 6) {

                            // Converts yyyyMM into a month abbreviation and a two-digit year. The
                            // abbreviation follows the device's default locale.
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
                            // Any other length is stored unformatted.
                            billingPeriod = billingPeriodString2;
                        }

                        int intNominal3 = Integer.parseInt(nominals3[i]);
                        int intAdminFee = Integer.parseInt(adminFees[i]);

                        // The stored total includes the admin fee: nominal 150000 plus fee 2500
                        // gives 152500, shown as "152,500". parseInt throws NumberFormatException
                        // on empty or non-numeric text, and a sum above 2147483647 wraps negative.
                        int nominalDasarSebelumAdmin = intNominal3 + intAdminFee;

                        // Locale.US fixes the grouping separator as a comma whatever the device
                        // locale is.
                        NumberFormat decimalFormat = DecimalFormat.getNumberInstance(Locale.US);
                        String simpleNominal = decimalFormat.format(nominalDasarSebelumAdmin);

                        ContentValues valuesInquiry6 = new ContentValues();
                        String refValue = accNumber2[i];
                        String accNo;
                        if ((refValue != null) && (refValue.length() >= 1)) {
                            // The two parts are joined with no separator: "1234" and "56" give
                            // "123456".
                            accNo = accNumber1[i] + accNumber2[i];
                        } else {
                            accNo = accNumber1[i];
                        }

                        valuesInquiry6.put("accnumber", accNo);
                        // tabel_riwayat gets the "Rp. " prefix; the temp table row further down
                        // stores the bare formatted number.
                        valuesInquiry6.put("nominal", "Rp. " + simpleNominal);
                        valuesInquiry6.put("transactiontime", pastiPaymentTag);
                        valuesInquiry6.put("transactionstatus", transactionStatuses[i]);
                        valuesInquiry6.put("status", imei);
                        valuesInquiry6.put("display_product", productName);
                        valuesInquiry6.put("info", billingPeriod);
                        valuesInquiry6.put("detail_transaksi","tagihan");
                        valuesInquiry6.put("datetime", currentDateTime);

                        // The rowid for tabel_riwayat comes from billTimestamps[i]; if no row has
                        // that id, nothing is updated and no error is raised.
                        database.update("tabel_riwayat", valuesInquiry6, "rowid=" + billTimestamps[i], null);

                        ContentValues valuesInquiry4 = new ContentValues();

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
                        valuesInquiry4.put("ref1", accountNameList[i]);
                        valuesInquiry4.put("ref2", billingPeriodList[i]);
                        valuesInquiry4.put("ref3", accountNumberList1[i]);

                        if ((powerCategories[i].equals("-")) && (powerCategories[i] == null)) {
                            selectedCustomerId = "-";
                        } else {
                            // With category "X" and segment "900" the info column becomes "X /900
                            // VA".
                            selectedCustomerId = powerCategories[i] + " /" + subscriberSegments[i] + " VA";
                        }
                        valuesInquiry4.put("info", selectedCustomerId);

                        String refValue3 = accountNumber3Inputs[i];
                        String accpekerja;
                        // The additional data is written only when accountNumber3Inputs[i] is
                        // non-empty. It is six ";"-separated fields, and the second is the
                        // yyyy-MM-dd HH:mm time set earlier in this iteration.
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

                        // The rowid for tabel_riwayat_tagihan comes from billDueDates[i], a
                        // different row id from the tabel_riwayat update.
                        database.update("tabel_riwayat_tagihan", valuesInquiry4, "rowid=" + billDueDates[i], null);

                        // This row repeats most of the history columns plus the trace code,
                        // customer number and tempTime. The info and additionaldata rules below
                        // must stay in step with the ones above.
                        ContentValues valuesInquiry8 = new ContentValues();
                        valuesInquiry8.put("tracecode", traceCodes2[i]);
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

                        // SQLiteDatabase.insert returns -1 on failure; that result is only logged.
                        long insertId8 = database.insert("tabel_temp_bs_tagihan", null, valuesInquiry8);
                        Log.d("PLS_TRACE", "saveTransaksi " + insertId8);

                    }
                    Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + transactionStatuses[i]);

                    // Only "1" in the "print" extra opens the print screen; any other value
                    // reports by toast. openPrintActivity is called once per bill, not once per
                    // run.
                    if (billType.equals("1")) {
                        if (transactionStatuses[i].equals("000")) {
                            openPrintActivity();
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
                        } else if (transactionStatuses[i].equals("001")) {
                            openPrintActivity();
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                        } else if (transactionStatuses[i].equals("002")) {
                            // For "002" the outcome depends on defaultCodeC: "01" prints, "02"
                            // only shows a toast, and any other value prints.
                            if (defaultCodeC.equals("01")) {
                                openPrintActivity();
                                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                            } else {
                                if (defaultCodeC.equals("02")) {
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
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                            defaultCodeE = "02";
                            // show() does not block, so the loop, refreshBalance and the delete
                            // below all run before the user taps OK; OK then closes the activity.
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
                        if (transactionStatuses[i].equals("000")) {
                            Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                        } else if (transactionStatuses[i].equals("001")) {
                            Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                        } else if (transactionStatuses[i].equals("002")) {
                            if (defaultCodeC.equals("01")) {
                                Toast.makeText(prosesBayarBS.this, "Transaksi " + productCodes2[i] + " " + extraLabel, Toast.LENGTH_LONG).show();
                                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                            } else {
                                if (defaultCodeC.equals("02")) {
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
                            defaultCodeE = "02";
                            // show() does not block, so the remaining bills, refreshBalance and
                            // the delete below still run before OK closes the activity.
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
        // Runs after every bill has been handled, whatever the statuses were.
        refreshBalance();

        // Clears the inquiry rows for this customer only after all bills are saved. The customer
        // number is passed as a bound argument.
        database.execSQL("DELETE FROM tabel_temp_inqbs_tagihan WHERE no_cust=?", new Object[]{String.valueOf(customerNumber)});

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
