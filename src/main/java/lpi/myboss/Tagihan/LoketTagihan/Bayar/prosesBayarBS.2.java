package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;
import database.DatabaseHelper;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import lpi.myboss.Tagihan.LoketTagihan.TagihanPelanggan;
import app.util2.MerchantHelper;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Activity that reads one customer's bills and successful inquiry rows from the local SQLite
 * tables into parallel arrays, then hands them to background tasks and the print screen.
 */
public class prosesBayarBS extends Activity {
    String[] responseCodes;
    String[] billLabels;
    int[] billIntValues;
    double[] amountValues;
    String responseCode;
    String tempTime;
    Cursor inquiryCursor;
    String[] billIds;
    String[] productCodes;
    String[] billRefs;
    String[] accNumber1;
    long[] billTimestamps;
    String[] accNumber2;
    long[] billDueDates;
    String[] accNumber3;
    SQLiteDatabase database;
    String[] traceCodes;
    DatabaseHelper dataHelper;
    String[] statusCodes;
    String storeName;
    String[] transactionTimes;
    String storeAddress;
    String customerNumber;
    String[] inquiryCodes;
    String responseMessage;
    String[] inquiryExpiries;
    Dialog loadingDialog;
    String[] nominals2;
    String[] adminFeeInputs;
    String[] accountNames2;
    String[] billingPeriods;
    String[] accNumber1s;
    String[] accNumber2s;
    Cursor billCursor;
    String[] accNumber3s;
    String[] totalAmounts;
    String[] additionalDataList;
    String[] productCodes2;
    String[] ref1Inputs;
    String[] billPeriods;
    String[] ref2Inputs;
    String[] responseStatuses;
    String[] accountNumber2Inputs;
    String[] ref3Inputs;
    String[] accountNumber3Inputs;
    String[] contactInputs;
    String[] billTypes;
    String[] traceKeys;
    String logTag = "BS_TRACE";
    String serviceId;

    public class ConnectivityChecker {
        private Context context;

        public ConnectivityChecker(Context context) {
            this.context = context;
        }

        public boolean isConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so null is treated as
            // not connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    private void ensureConnection()
    {
        ConnectivityChecker connChecker = new ConnectivityChecker(this);
        // The bill query runs only with a connection; without one the screen shows a toast and
        // closes before touching the database.
        if(connChecker.isConnected()){
            loadBillData();
        } else{
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void refreshBalance(){
        MerchantHelper helper = new MerchantHelper(this);
        helper.fetchBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String result, String message){
                try {
                    Log.d("REFSALDO", "Status "+result);
                    // Only an "OK" result is parsed; any other status just logs the message and
                    // leaves the stored and shown balance as they were.
                    if(result.equals("OK")){
                        Log.d("REFSALDO", "FRS "+message);
                        // A non-numeric message throws here and lands in the catch, so neither the
                        // table nor the display is updated.
                        double rawBalance = Double.parseDouble(message);

                        // US grouping uses commas, e.g. 1500000 gives "Rp. 1,500,000".
                        DecimalFormat formatRp = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String devBalance = "Rp. " + formatRp.format(rawBalance);

                        // The raw message string is stored, not the formatted one; if this
                        // statement throws, showBalance below is skipped.
                        database.execSQL("UPDATE tabel_setting SET text1='"+message+"' WHERE kode ='saldo'");
                        TagihanPelanggan.showBalance(devBalance);
                    } else{
                        Log.d("REFSALDO", "NULL FRS "+message);
                    }
                }
                catch (Exception error)
                {
                    Log.e("REFSALDO", error.getMessage(), error);
                }
            }
        });
    }

    /**
     * Returns only the first child's text when it is a text or CDATA node, else "". Text split
     * across several child nodes yields just its first part; a null element throws.
     */
    public static String getElementText(Element element) {
        Node firstChild = element.getFirstChild();
        if(firstChild instanceof CharacterData){
            CharacterData characterData = (CharacterData) firstChild;
            return characterData.getData();
        }
        return "";
    }

    private void loadInquiryData(){
        Toast.makeText(this, "getDataForBill", Toast.LENGTH_LONG).show();

        // Only rows for this customer with transactionstatus '000' are loaded.
        inquiryCursor = database.rawQuery("SELECT * FROM tabel_temp_inqbs_tagihan WHERE no_cust=? AND transactionstatus='000'", new String[]{customerNumber});
        Log.d("BS_TRACE", "c_get_inquiry " + String.valueOf(inquiryCursor.getCount()));

        // Every array is sized to the row count, so index i across all arrays describes the same
        // inquiry row. With no rows they are all zero-length and the loop never runs.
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
            // Columns are read by position from SELECT *, starting at 1, so column 0 is never
            // read. Changing the table's column order shifts every value here.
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

            // Keeps i inside the arrays even if the cursor yields more rows than its count
            // reported.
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

        Log.d("BS_TRACE", "c_get_inquiry "
                + "get_product_code.length : " + String.valueOf(productCodes.length)
        );

        // Started only after all arrays are filled, so the task sees complete data.
        new LoadInquiryTask().execute(new String[0]);
    }

    private void loadBillData(){
        // Sorted by tipe_tagihan, so array order follows bill type, not insertion order.
        billCursor = database.rawQuery("SELECT * FROM tabel_tagihan_customer WHERE no_cust=? ORDER BY tipe_tagihan ASC", new String[]{customerNumber});

        // All twelve arrays share the row count as length, but this loop fills only the first
        // five. The int, long, double and remaining String arrays keep their defaults (0, 0.0,
        // null) unless set elsewhere.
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
            // Positional reads again: columns 1 to 5 of tabel_tagihan_customer, column 0 skipped.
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

        // Equals the bill row count, since the array was sized from the cursor.
        int get_api_array_length = productCodes2.length;
        Log.d(this.logTag, "OPLO " + get_api_array_length);

        // Launched after the bill arrays are filled, so the task reads them complete.
        new LoadBillsTask().execute(new String[0]);
    }

    private void openPrintActivity()
    {
        // The print screen gets the store name, store address, customer number and temp time as
        // extras.
        Intent i = new Intent(this, printPembayaranBS.class);
        i.putExtra("nama_toko", storeName);
        i.putExtra("alamat_toko", storeAddress);
        i.putExtra("nomor_pelanggan", customerNumber);
        i.putExtra("temp_time", tempTime);
        // Request code 100 identifies this launch when the result comes back.
        this.startActivityForResult(i, 100);
        if (!this.responseCode.equals("000") && !this.responseCode.equals("001") && !this.responseCode.equals("002")) {
            responseCode.equals("003");
        }
    }
}
