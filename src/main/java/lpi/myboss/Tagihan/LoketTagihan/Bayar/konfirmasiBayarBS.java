/*
 * Confirms a bill payment for one customer before handing off to the payment screen. On creation
 * it reads the customer number from the launching intent and loads several things from the local
 * SQLite database: the customer's name, the inquiry rows with status '000', whose amounts are
 * summed into the displayed total, and the customer's bill rows. It also reads the stored PIN. The
 * pay button stays disabled until one of two mutually exclusive print checkboxes is clicked. A
 * press then compares the typed PIN with the stored one and starts prosesBayarBS with a print
 * flag, first asking for Bluetooth to be enabled when printing is chosen. A registered broadcast
 * receiver reacts to Bluetooth being switched off or on while the screen is open.
 */
package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import app.util2.MerchantHelper;

/**
 * Query results are kept as parallel arrays indexed by row, so index k of every inquiry array
 * belongs to the same database row, and likewise for the bill arrays.
 */
public class konfirmasiBayarBS extends Activity {

    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    /**
     * All three cursors are opened and closed inside loadBillData; none stays open after it
     * returns.
     */
    Cursor masterCustomerCursor, tagihanCursor, inquiryCursor;

    String customerNumber;
    /**
     * These scalars are overwritten for every cursor row, so after the loops they hold the values
     * of the last row read.
     */
    String customerName, tagihanId, tagihanName, tagihanAmount, tagihanAdminFee, tagihanTotal, tagihanAmountRaw;
    String inquiryId, inquiryCustNo, inquiryProductCode, inquiryPeriodStart, inquiryPeriodEnd, inquiryBillAmount, inquiryAdminAmount, inquiryTimestamp, inquiryMeterCode, inquiryCustName, inquiryServiceCode, inquiryPowerCode, inquiryTariff, inquiryDueDate, inquiryPaidDate, inquiryStatusCode, inquiryRefNo, inquiryAmountRaw;

    String[] tagihanIds, tagihanNames, tagihanAmounts, tagihanAdminFees, tagihanTotals, tagihanPeriods;
    /**
     * Each array is sized to the number of inquiry rows and takes the cursor columns in
     * declaration order, column 0 into inquiryIds through column 17 into inquiryAmounts; read them
     * by that order, not by their names.
     */
    String[] inquiryIds, inquiryCustNos, inquiryProducts, inquiryMeters, inquiryCustNames, inquiryDueDates, inquiryPeriods, inquiryDates, inquiryAdminFees, inquiryPenalties, inquiryTotals, inquiryProviders, inquiryRefCodes, inquiryDueDatesRaw, inquiryPaidDates, inquiryStatusCodes, inquiryRefNumbers, inquiryAmounts;

    TextView totalView, pinView, customerNameView, customerIdView;
    EditText pinField;
    CheckBox printCheckBox, noPrintCheckBox;
    Button payButton;
    /**
     * storedPin is loaded once in loadBillData, enteredPin is read on every press, and
     * transactionDate is built from the first inquiry row and written to the log.
     */
    String storedPin, enteredPin, formattedTotal, transactionDate;
    /**
     * Starts at 0 as a field default and is only added to in loadBillData, which runs once per
     * onCreate, so it is the sum of column 17 over the '000' inquiry rows.
     */
    int totalAmount;

    private DataSyncHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_bs_konfirmasi);

        databaseHelper = new DatabaseHelper(this);
        dataHelper = new DataSyncHelper(this);

        dataHelper.open();

        // Every query in loadBillData goes through this handle.
        database = databaseHelper.getReadableDatabase();

        Intent intent = getIntent();
        // This number keys every query below and is passed unchanged to prosesBayarBS.
        customerNumber = intent.getStringExtra("nomor_pelanggan");

        customerIdView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        totalView = (TextView) findViewById(R.id.tv_total_bayar);
        pinField = (EditText) findViewById(R.id.pin);
        printCheckBox = (CheckBox) findViewById(R.id.cBya);
        noPrintCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        payButton = (Button) findViewById(R.id.button2);
        pinView = (TextView) findViewById(R.id.textView12);

        payButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Enabled only by onCheckboxClicked, so no payment can start before a print choice is
        // clicked.
        payButton.setEnabled(false);

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                enteredPin = pinField.getText().toString();

                // Checked again here because clicking a box a second time unchecks it while still
                // enabling the button; e.g. clicking cBya twice leaves both boxes unchecked with
                // the button active.
                if (printCheckBox.isChecked() || noPrintCheckBox.isChecked()) {
                    processPayment(storedPin, enteredPin);
                } else {
                    Toast.makeText(konfirmasiBayarBS.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A failed registration is caught and printed so the screen still loads, only without the
        // Bluetooth state messages.
        try{
            IntentFilter btFilter = new IntentFilter();
            btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, btFilter);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Runs after the views are looked up because it writes the customer id, name and total
        // into them.
        loadBillData();
    }

    private void processPayment(String storedPin, String enteredPin) {
        // enteredPin comes from toString and is never null, so a null stored PIN simply fails the
        // match and shows the wrong-PIN message.
        if (enteredPin.equals(storedPin)) {
            if (printCheckBox.isChecked()) {
                // getDefaultAdapter returns null on a device without Bluetooth hardware, which
                // leads to the unsupported message below.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    // When Bluetooth is off the user is only prompted, with request code 1000, and
                    // nothing is paid; the pay button must be pressed again once it is on.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);
                    } else {
                        Toast.makeText(this, "Bayar Print", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, prosesBayarBS.class);
                        intent.putExtra("nomor_pelanggan", customerNumber);
                        // The print extra is "1" here and "a" in the no-print branch;
                        // prosesBayarBS receives it as a string.
                        intent.putExtra("print", "1");
                        startActivityForResult(intent, 100);
                        // Closing this screen right after the start means back navigation from
                        // prosesBayarBS does not return here.
                        finish();
                    }
                } else {
                    Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                }
            } else if (noPrintCheckBox.isChecked()) {
                Toast.makeText(this, "Bayar Tanpa Print", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, prosesBayarBS.class);
                intent.putExtra("nomor_pelanggan", customerNumber);
                intent.putExtra("print", "a");
                startActivityForResult(intent, 100);
                finish();
            } else {
                Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadBillData() {

        // Column 1 of the master row is taken as the customer name; only the first matching row is
        // read.
        masterCustomerCursor = database.rawQuery("SELECT * FROM tabel_master_customer WHERE no_cust =?", new String[]{String.valueOf(customerNumber)});
        masterCustomerCursor.moveToFirst();

        if (masterCustomerCursor.getCount() == 0) {
            // With no master row, customerName stays null, so the name view shows nothing.
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        } else {
            customerName = masterCustomerCursor.getString(1);
        }
        masterCustomerCursor.close();

        storedPin = MerchantHelper.getDatabaseString(this, "pin");

        // Only rows with transactionstatus '000' are read, and their count sizes every inquiry
        // array below.
        inquiryCursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry WHERE no_cust=? AND transactionstatus='000'", new String[]{String.valueOf(customerNumber)});

        inquiryIds = new String[inquiryCursor.getCount()];
        inquiryCustNos = new String[inquiryCursor.getCount()];
        inquiryProducts = new String[inquiryCursor.getCount()];
        inquiryMeters = new String[inquiryCursor.getCount()];
        inquiryCustNames = new String[inquiryCursor.getCount()];
        inquiryDueDates = new String[inquiryCursor.getCount()];
        inquiryPeriods = new String[inquiryCursor.getCount()];
        inquiryDates = new String[inquiryCursor.getCount()];
        inquiryAdminFees = new String[inquiryCursor.getCount()];
        inquiryPenalties = new String[inquiryCursor.getCount()];
        inquiryTotals = new String[inquiryCursor.getCount()];
        inquiryProviders = new String[inquiryCursor.getCount()];
        inquiryRefCodes = new String[inquiryCursor.getCount()];
        inquiryDueDatesRaw = new String[inquiryCursor.getCount()];
        inquiryPaidDates = new String[inquiryCursor.getCount()];
        inquiryStatusCodes = new String[inquiryCursor.getCount()];
        inquiryRefNumbers = new String[inquiryCursor.getCount()];
        inquiryAmounts = new String[inquiryCursor.getCount()];

        int i = 0;
        // moveToNext from the initial position before the first row visits each row once, starting
        // at row 0.
        while (inquiryCursor.moveToNext()) {
            inquiryId = inquiryCursor.getString(0);
            inquiryCustNo = inquiryCursor.getString(1);
            inquiryProductCode = inquiryCursor.getString(2);
            inquiryPeriodStart = inquiryCursor.getString(3);
            inquiryPeriodEnd = inquiryCursor.getString(4);
            inquiryBillAmount = inquiryCursor.getString(5);
            inquiryAdminAmount = inquiryCursor.getString(6);
            inquiryTimestamp = inquiryCursor.getString(7);
            inquiryMeterCode = inquiryCursor.getString(8);
            inquiryCustName = inquiryCursor.getString(9);
            inquiryServiceCode = inquiryCursor.getString(10);
            inquiryPowerCode = inquiryCursor.getString(11);
            inquiryTariff = inquiryCursor.getString(12);
            inquiryDueDate = inquiryCursor.getString(13);
            inquiryPaidDate = inquiryCursor.getString(14);
            inquiryStatusCode = inquiryCursor.getString(15);
            inquiryRefNo = inquiryCursor.getString(16);
            inquiryAmountRaw = inquiryCursor.getString(17);

            // Keeps i inside the arrays sized from getCount.
            if (i < inquiryIds.length) {
                inquiryIds[i] = inquiryId;
                inquiryCustNos[i] = inquiryCustNo;
                inquiryProducts[i] = inquiryProductCode;
                inquiryMeters[i] = inquiryPeriodStart;
                inquiryCustNames[i] = inquiryPeriodEnd;
                inquiryDueDates[i] = inquiryBillAmount;
                inquiryPeriods[i] = inquiryAdminAmount;
                inquiryDates[i] = inquiryTimestamp;
                inquiryAdminFees[i] = inquiryMeterCode;
                inquiryPenalties[i] = inquiryCustName;
                inquiryTotals[i] = inquiryServiceCode;
                inquiryProviders[i] = inquiryPowerCode;
                inquiryRefCodes[i] = inquiryTariff;
                inquiryDueDatesRaw[i] = inquiryDueDate;
                inquiryPaidDates[i] = inquiryPaidDate;
                inquiryStatusCodes[i] = inquiryStatusCode;
                inquiryRefNumbers[i] = inquiryRefNo;
                inquiryAmounts[i] = inquiryAmountRaw;

                Log.d("TAG", "SQLITE-BS1-AR: " + inquiryIds[i] + " | " + inquiryCustNos[i] + " | " + inquiryProducts[i] + " | " + inquiryMeters[i] + " | " + inquiryCustNames[i] + " | " + inquiryDueDates[i] + " | " + inquiryPeriods[i] + " | " + inquiryDates[i] + " | " + inquiryAdminFees[i] + " | " + inquiryPenalties[i] + " | " + inquiryTotals[i] + " | " + inquiryProviders[i] + " | " + inquiryRefCodes[i] + " | " + inquiryDueDatesRaw[i] + " | " + inquiryPaidDates[i] + " | " + inquiryStatusCodes[i] + " | " + inquiryRefNumbers[i] + " | " + inquiryAmounts[i]);

                // Column 17 must hold a plain integer string, or parseInt throws out of onCreate;
                // e.g. rows "150000" and "2500" give totalAmount 152500.
                totalAmount += Integer.parseInt(inquiryAmounts[i]);
                i++;
            }
        }
        inquiryCursor.close();

        // Unlike the inquiry query, this reads every bill row for the customer with no status
        // filter, taking columns 1 and 3 to 7.
        tagihanCursor = database.rawQuery("SELECT * FROM tabel_tagihan_customer WHERE no_cust=?", new String[]{String.valueOf(customerNumber)});

        tagihanIds = new String[tagihanCursor.getCount()];
        tagihanNames = new String[tagihanCursor.getCount()];
        tagihanAmounts = new String[tagihanCursor.getCount()];
        tagihanAdminFees = new String[tagihanCursor.getCount()];
        tagihanTotals = new String[tagihanCursor.getCount()];
        tagihanPeriods = new String[tagihanCursor.getCount()];

        int j = 0;
        while (tagihanCursor.moveToNext()) {
            tagihanId = tagihanCursor.getString(1);
            tagihanName = tagihanCursor.getString(3);
            tagihanAmount = tagihanCursor.getString(4);
            tagihanAdminFee = tagihanCursor.getString(5);
            tagihanTotal = tagihanCursor.getString(6);
            tagihanAmountRaw = tagihanCursor.getString(7);

            if (j < tagihanIds.length) {
                tagihanIds[j] = tagihanId;
                tagihanNames[j] = tagihanName;
                tagihanAmounts[j] = tagihanAmount;
                tagihanAdminFees[j] = tagihanAdminFee;
                tagihanTotals[j] = tagihanTotal;
                // tagihanPeriods receives column 7 of the bill row.
                tagihanPeriods[j] = tagihanAmountRaw;

                // The bill arrays are written to the log under the tag DATAPRINBS.
                Log.d("TAG", "DATAPRINBS: " + tagihanIds[j] + " | " + tagihanNames[j] + " | " + tagihanTotals[j] + " | " + tagihanPeriods[j]);
                j++;
            }
        }
        tagihanCursor.close();

        // Stays null unless parsing succeeds.
        Date d = null;
        // With no inquiry row of status '000' there is no date to read, and "-" is shown.
        String dateStr = inquiryDates.length > 0 ? inquiryDates[0] : null;
        // df.parse(null) throws, and the catch below then leaves d null, which is how the empty
        // case reaches "-".
        DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");

        try {
            d = df.parse(dateStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yy HH:mm");
        // If parsing failed above, d is still null and "-" is logged instead. Only day, month,
        // year, hour and minute are shown.
        transactionDate = d != null ? formatter1.format(d) : "-";
        Log.d("WKTTRANSAKSI", transactionDate);

        // The int total is widened to double for formatting; with US grouping 152500 becomes
        // "152,500", shown as "Rp. 152,500".
        double d1 =Double.parseDouble(String.valueOf(totalAmount));
        DecimalFormat decimalFormat=(DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        formattedTotal = decimalFormat.format(d1);

        // inquiryId holds column 0 of the last inquiry row read, or null when there was none, so
        // the id view is blank in that case.
        customerIdView.setText(inquiryId);
        customerNameView.setText(customerName);
        totalView.setText("Rp. " + formattedTotal);
    }

    /**
     * Receives the clicked checkbox view and enables the pay button for either box, even when the
     * click has just unchecked it; onClick re-checks the boxes before paying.
     */
    public void onCheckboxClicked(View view) {
        // Only one of the two print options can be checked at a time
        switch (view.getId()) {
            case R.id.cBya:
                noPrintCheckBox.setChecked(false);
                payButton.setEnabled(true);
                break;
            case R.id.cBtdk:
                printCheckBox.setChecked(false);
                payButton.setEnabled(true);
                break;
        }
    }

    /**
     * Registered in onCreate. A state change to off prompts to re-enable Bluetooth with request
     * code 1000, and a change to on shows a notice. A missing EXTRA_STATE defaults to ERROR, which
     * matches no case, so it and any other state are ignored.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(konfirmasiBayarBS.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(konfirmasiBayarBS.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
}
