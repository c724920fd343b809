/*
 * Shows a PAM bill inquiry on screen and prints it as a 42-column text receipt on a Bluetooth
 * printer. onCreate reads the bill fields from the launching intent, fills the summary views and
 * lists bonded Bluetooth devices. It then wires the buttons and printer listener, registers a
 * receiver for adapter, discovery and bonding broadcasts, and tries to connect to a printer name
 * stored through MerchantHelper. A print press picks one of four layouts from biller, receiptData
 * and isSurabaya. Each layout centers the store lines by padding, builds one text string and
 * passes it through TextCipher.encrypt and PrinterCommandBuilder.build to sendToPrinter, which
 * closes the activity once printing succeeds. Spinner entries and foundDevices must stay in the
 * same order, because a spinner position is used directly as an index into the list.
 */
package lpi.myboss.Tagihan.Air;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cf.NumberToWords;

import com.google.firebase.analytics.FirebaseAnalytics;

import fd.PrinterException;

import command.PrinterCommandBuilder;

import app.util.TextCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class printTagihanAir extends Activity {
    private Button printButton;
    private Button connectButton;
    private Button enableButton;
    private Spinner deviceSpinner;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices offered in the spinner, kept in the same order as the spinner entries so that
     * connectSelectedDevice and connectToPrinterNamed can index it with spinner positions. It is
     * replaced as a whole when Bluetooth turns on or discovery starts, and grows by one on each
     * ACTION_FOUND broadcast.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    /**
     * Shown by the printer listener's onStartConnecting and dismissed by its connected, failed and
     * cancelled callbacks. Like scanDialog and bluetoothPrinter, it is created only when the
     * device has a Bluetooth adapter.
     */
    private ProgressDialog connectDialog;
    /**
     * Shown on ACTION_DISCOVERY_STARTED and dismissed on ACTION_DISCOVERY_FINISHED or by its
     * Cancel button, which also stops discovery.
     */
    private ProgressDialog scanDialog;
    /**
     * The single printer connection that every print layout writes to, that the connect button
     * toggles, and that onPause closes.
     */
    private BluetoothPrinter bluetoothPrinter;
    /**
     * storeName and storeAddress are overwritten with their centered, padded forms by whichever
     * layout runs. The print click reloads both from the intent before dispatching, so each press
     * starts again from the raw text.
     */
    String storeName;
    String storeAddress;
    String customerName;
    String billingPeriod;
    String accountNumber;
    String transactionTime;
    String inquiryExpired;
    String adminFee;
    String totalPayment;
    String nominal;
    /**
     * The fields from here to tariffClass start as the literal "NULL", the same marker the layouts
     * compare against to leave a line out. onCreate replaces every one of them with the matching
     * intent extra, so the marker only applies when the sender passes "NULL" itself.
     */
    String receiptNumber = "NULL";
    String penalty = "NULL";
    String isPenalty = "NULL";
    String isSurabaya = "NULL";
    String receiptData = "NULL";
    String tariffCode = "NULL";
    String connectionNumber = "NULL";
    String biller = "NULL";
    String standMeter = "NULL";
    String dueDate = "NULL";
    String levy = "NULL";
    String isDetailPrice = "NULL";
    String period1 = "NULL";
    String amount1 = "NULL";
    String period2 = "NULL";
    String amount2 = "NULL";
    String period3 = "NULL";
    String amount3 = "NULL";
    String period4 = "NULL";
    String amount4 = "NULL";
    String period5 = "NULL";
    String amount5 = "NULL";
    String period6 = "NULL";
    String amount6 = "NULL";
    String customerAddress = "NULL";
    String pamName = "NULL";
    String usage = "NULL";
    String tariffClass = "NULL";
    String displayProduct;
    /**
     * Printer name read from MerchantHelper by loadSavedPrinter; the value "TEST" means no
     * automatic connect is attempted.
     */
    String savedPrinterName;
    /**
     * inquiryDbHelper and sessionHelper are opened in onCreate and closed in onDestroy, so their
     * lifetime matches the activity.
     */
    DatabaseHelper inquiryDbHelper;
    SQLiteDatabase database;
    private DataSyncHelper sessionHelper;

    /**
     * Copy of pamName that the detailed layouts center into pamNameCentered. pamName itself is
     * printed unpadded on the NAMA PAM line, and this field is never padded in place, so a
     * repeated print centers the same text again.
     */
    String pamNameLine;
    TextView customerIdView;
    TextView customerNameView;
    TextView periodView;
    TextView billView;
    TextView adminView;
    TextView totalView;
    TextView statusView;
    /**
     * Penalty amount with US thousands grouping, set in onCreate only when penalty is not "NULL".
     * For example, "12500" becomes "12,500".
     */
    String penaltyText;
    /**
     * Short header date in the form dd.MM.yy HH:mm, set once in onCreate and used by all four
     * layouts; it stays empty when transactionTime does not parse.
     */
    String printDate;
    /**
     * Set by both prepare methods just before the detailed layouts read it. It holds one line, or
     * two lines joined by a newline when the PAM name is longer than 42 characters.
     */
    String pamNameCentered;
    /**
     * Long transaction date in the form dd-MM-yyyy HH:mm:ss, filled by the prepare methods and
     * printed on the TANGGAL line of the detailed layouts.
     */
    String transactionDateText;
    String nonWaterCharge;
    String stampDuty;
    String burden;
    /**
     * adminPdam and maintenance lines are left off the detailed layouts when the value is exactly
     * "NULL" or "0"; any other value must parse as a number.
     */
    String adminPdam = "NULL";
    String maintenance = "NULL";

    /**
     * Runs in a fixed order. The helpers open first, intent extras fill the fields, and the views
     * are bound and filled. Bluetooth setup comes last, because loadSavedPrinter at the end needs
     * the spinner populated and bluetoothPrinter created before it can find and connect a saved
     * printer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        inquiryDbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = inquiryDbHelper.getReadableDatabase();

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        inquiryExpired = getIntent().getStringExtra("inquiry_expired");
        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment = getIntent().getStringExtra("new_total_bayar");

        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");

        accountNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        displayProduct = getIntent().getStringExtra("display_product");
        receiptNumber = getIntent().getStringExtra("noresi");
        isPenalty = getIntent().getStringExtra("ispinalty");
        penalty = getIntent().getStringExtra("pinalty");
        connectionNumber = getIntent().getStringExtra("nomorsambungan");
        biller = getIntent().getStringExtra("biller");
        isSurabaya = getIntent().getStringExtra("issurabaya");
        receiptData = getIntent().getStringExtra("receipt");
        tariffCode = getIntent().getStringExtra("kodetarif");
        dueDate = getIntent().getStringExtra("jatuhtempo");
        standMeter = getIntent().getStringExtra("standmeter");
        levy = getIntent().getStringExtra("retribusi");
        isDetailPrice = getIntent().getStringExtra("isdetailharga");
        period1 = getIntent().getStringExtra("periodeym1");
        amount1 = getIntent().getStringExtra("hargatagihan1");
        period2 = getIntent().getStringExtra("periodeym2");
        amount2 = getIntent().getStringExtra("hargatagihan2");
        period3 = getIntent().getStringExtra("periodeym3");
        amount3 = getIntent().getStringExtra("hargatagihan3");
        period4 = getIntent().getStringExtra("periodeym4");
        amount4 = getIntent().getStringExtra("hargatagihan4");
        period5 = getIntent().getStringExtra("periodeym5");
        amount5 = getIntent().getStringExtra("hargatagihan5");
        period6 = getIntent().getStringExtra("periodeym6");
        amount6 = getIntent().getStringExtra("hargatagihan6");
        customerAddress = getIntent().getStringExtra("accalamat");
        pamName = getIntent().getStringExtra("namapam");
        usage = getIntent().getStringExtra("pemakaian");
        stampDuty = getIntent().getStringExtra("materai");
        nonWaterCharge = getIntent().getStringExtra("paytagnonair");
        burden = getIntent().getStringExtra("beban");
        tariffClass = getIntent().getStringExtra("golongan");
        adminPdam = getIntent().getStringExtra("adminpdam");
        maintenance = getIntent().getStringExtra("pemeliharaan");

        // The detailed layouts center this copy, leaving pamName free to be printed as received.
        pamNameLine = pamName;

        // penalty must be a plain number without grouping commas, since Double.parseDouble rejects
        // them. The US number format groups thousands and keeps up to three fraction digits, so
        // "12500.50" becomes "12,500.5".
        if(penalty.length()>0){
            if(penalty.equals("NULL")) {
                Log.d("PAM","bknbkm");
            }else{
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                DecimalFormat formatter = (DecimalFormat) nf;
                penaltyText = formatter.format(Double.parseDouble(penalty));
            }
        }

        Log.d("PAMBM","print inquiry listrik_pasca_noresi "+receiptNumber);
        Log.d("PAMBM","print inquiry listrik_pasca_pinalty "+penalty);
        Log.d("PAMBM","print inquiry listrik_pasca_nomorsambungan "+connectionNumber);
        Log.d("PAMBM","print inquiry listrik_pasca_biller "+biller);

        Log.d("PAMSBY", penalty+" bknbkm "+penaltyText);

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        customerIdView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        // The summary views show the raw intent strings with an "Rp. " prefix, and the status text
        // is fixed at INQUIRY. None of the print layouts read these views.
        customerIdView.setText(accountNumber);
        customerNameView.setText(customerName);
        periodView.setText(billingPeriod);
        billView.setText("Rp. "+nominal);
        adminView.setText("Rp. "+adminFee);
        totalView.setText("Rp. "+totalPayment);
        statusView.setText("INQUIRY");

        // transactionTime must match this pattern. If parsing fails, the exception is only logged
        // and the date is left blank.
        DateFormat f2b = new SimpleDateFormat("yyMMddHHmmss");
        Date date2 = null;
        try {
            date2 = f2b.parse(transactionTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The transaction time is read as twelve digits, two each for year, month, day, hour,
        // minute and second. The header keeps only day, month, two-digit year, hour and minute;
        // the prepare methods parse it again for the longer form.
        SimpleDateFormat fmt2 = new SimpleDateFormat("dd.MM.yy HH:mm");

        printDate = date2 != null ? fmt2.format(date2) : "";
        Log.d("WKTTRANSAKSI",printDate);

        // The print button background is tinted by multiplying with the fixed ARGB color, so its
        // look follows the tint rather than the theme.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // When there is no adapter, only the unsupported state is shown. None of the dialogs, the
        // printer object or the click listeners below are created, so every button stays inert.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                // Bonded devices are listed at once, so a printer paired earlier can be chosen, or
                // found by loadSavedPrinter, without running discovery.
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    foundDevices.addAll(bondedDevices);
                    refreshDeviceList();
                }
            }

            // Because the dialog is not cancelable, it closes only through this Cancel button or
            // the DISCOVERY_FINISHED broadcast.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // Listener callbacks drive the connect dialog. Errors and failed connects dismiss it, a
            // failed connect with a toast, and the UI switches state only on connected or
            // disconnected.
            bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String msg) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    printTagihanAir.this.onConnected();
                }

                @Override
                public void onStartConnecting() {
                    connectDialog.show();
                }

                @Override
                public void onConnectionCancelled() {
                    connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    printTagihanAir.this.onDisconnected();
                }
            });

            // Asks the system to turn Bluetooth on. The UI switches once the ACTION_STATE_CHANGED
            // broadcast reports STATE_ON to bluetoothReceiver.
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1000);
                }
            });

            // The same button connects or disconnects; connectSelectedDevice checks
            // bluetoothPrinter.isConnected to decide which.
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch rule: an empty biller prints nothing. A receiptData longer than
                    // five characters takes priority over every other field and is printed as
                    // sent. Otherwise only biller "BIMASAKTI" gets the detailed layouts, chosen by
                    // isSurabaya. "NULL" and any other biller fall back to the short inquiry. The
                    // fields the layouts pad in place are reloaded first, so a second press after a
                    // failed print pads the original text again.
                    storeName = getIntent().getStringExtra("nama_toko");
                    storeAddress = getIntent().getStringExtra("alamat_toko");
                    if(biller.length()>0){
                        if(receiptData.length()>5){
                            printRawReceipt();
                        }else{
                            if(biller.equals("NULL")){
                                printSimpleInquiry();
                            }else if(biller.equals("BIMASAKTI")){
                                if(isSurabaya.length()>0){
                                    if(isSurabaya.equals("NULL")){
                                        prepareReceiptWithoutTariff();
                                    }else{
                                        prepareReceiptWithTariff();
                                    }
                                }else{
                                    prepareReceiptWithoutTariff();
                                }

                            }else{
                                printSimpleInquiry();
                            }
                        }
                    }

                }
            });
        }

        // The receiver is registered whether or not an adapter exists, which matches onDestroy
        // unregistering it every time. A registration failure is only logged.
        try {
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter1.addAction(BluetoothDevice.ACTION_FOUND);
            filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter1.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the printer listener and the device list exist, because an automatic connect
        // needs both.
        loadSavedPrinter();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    /**
     * Centers the store name, store address and PAM name for 42-column lines and formats the long
     * transaction date. It then calls printReceiptWithTariff, which reads storeName, storeAddress,
     * pamNameCentered and transactionDateText from the fields set here, so that layout relies on
     * this method running first.
     */
    private void prepareReceiptWithTariff(){
        int len_storename = storeName.length();
        int len_storeaddress = storeAddress.length();
        // Half the free columns go in front, using integer division. A 20-character name gets
        // (42-20)/2 = 11 spaces, a 21-character name gets 10, and a name of 42 or more characters
        // gets none, because the loop body never runs for zero or negative counts.
        int padding_storename = (42-len_storename)/2;
        String pad_storename = "";

        for(int k=0;k<padding_storename;k++){
            pad_storename += " ";
        }

        // The padded value replaces the field. The print button reloads the raw value before each
        // print.
        storeName = pad_storename+storeName;

        // Addresses over 42 characters are split onto two centered lines. The second line takes
        // characters from index 42 to the end. A 50-character address gives a 42-character first
        // line and an 8-character second line padded by (42-8)/2 = 17 spaces.
        if(storeAddress.length()>42){
            String addr_1 = storeAddress.substring(0, 42);
            // The second part is not limited to 42 characters. A 100-character address leaves 58
            // characters here, its padding count is negative, and it is printed unpadded.
            String addr_2 = storeAddress.substring(42, len_storeaddress);

            int len_address1 = addr_1.length();
            int len_address2 = addr_2.length();

            int padding_address1 = (42-len_address1)/2;
            String pad_address1 = "";

            for(int l=0;l<padding_address1;l++){
                pad_address1 += " ";
            }

            addr_1 = pad_address1+addr_1;

            int padding_address2 = (42-len_address2)/2;
            String pad_address2 = "";

            for(int m=0;m<padding_address2;m++){
                pad_address2 += " ";
            }

            addr_2 = pad_address2+addr_2;

            storeAddress = addr_1+"\n"+addr_2;
        }else{
            int padding_address = (42-len_storeaddress)/2;
            String pad_address = "";

            for(int n=0;n<padding_address;n++){
                pad_address += " ";
            }

            storeAddress = pad_address+storeAddress;
        }

        // The PAM name follows the same split-and-center rule as the address, but the result goes
        // to pamNameCentered instead of back into pamNameLine.
        int len_pamnameline = pamNameLine.length();

        if(pamNameLine.length()>42){
            String pam_1 = pamNameLine.substring(0, 42);
            String pam_2 = pamNameLine.substring(42, len_pamnameline);

            int len_pam1 = pam_1.length();
            int len_pam2 = pam_2.length();

            int padding_pam1 = (42-len_pam1)/2;
            String pad_pam1 = "";

            for(int l=0;l<padding_pam1;l++){
                pad_pam1 += " ";
            }

            pam_1 = pad_pam1+pam_1;

            int padding_pam2 = (42-len_pam2)/2;
            String pad_pam2 = "";

            for(int m=0;m<padding_pam2;m++){
                pad_pam2 += " ";
            }

            pam_2 = pad_pam2+pam_2;

            pamNameCentered = pam_1 +"\n"+pam_2;
        }else{
            int padding_pam = (42-len_pamnameline)/2;
            String pad_pam = "";

            for(int n=0;n<padding_pam;n++){
                pad_pam += " ";
            }

            pamNameCentered = pad_pam+pamNameLine;
        }


        // Parses the same transactionTime again because this layout prints seconds and a
        // four-digit year. A failed parse leaves the date blank, just as it does for the header.
        DateFormat f2b = new SimpleDateFormat("yyMMddHHmmss");
        Date date2 = null;
        try {
            date2 = f2b.parse(transactionTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat fmt2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        transactionDateText = date2 != null ? fmt2.format(date2) : "";
        Log.d("WKTTRANSAKSI","BIMASAKTI "+transactionDateText);
        // Every field the layout needs is set at this point, so the print call must stay last.
        printReceiptWithTariff();
    }

    /**
     * Applies the same centering and date steps as prepareReceiptWithTariff, then prints the
     * layout without tariff code and due date, which adds usage and extra charge lines. It mutates
     * storeName and storeAddress in place, relying on the print click to reload them.
     */
    private void prepareReceiptWithoutTariff(){
        int len_storename = storeName.length();
        int len_storeaddress = storeAddress.length();
        int padding_storename = (42-len_storename)/2;
        String pad_storename = "";

        for(int k=0;k<padding_storename;k++){
            pad_storename += " ";
        }

        storeName = pad_storename+storeName;

        if(storeAddress.length()>42){
            String addr_1 = storeAddress.substring(0, 42);
            String addr_2 = storeAddress.substring(42, len_storeaddress);

            int len_address1 = addr_1.length();
            int len_address2 = addr_2.length();

            int padding_address1 = (42-len_address1)/2;
            String pad_address1 = "";

            for(int l=0;l<padding_address1;l++){
                pad_address1 += " ";
            }

            addr_1 = pad_address1+addr_1;

            int padding_address2 = (42-len_address2)/2;
            String pad_address2 = "";

            for(int m=0;m<padding_address2;m++){
                pad_address2 += " ";
            }

            addr_2 = pad_address2+addr_2;

            storeAddress = addr_1+"\n"+addr_2;
        }else{
            int padding_address = (42-len_storeaddress)/2;
            String pad_address = "";

            for(int n=0;n<padding_address;n++){
                pad_address += " ";
            }

            storeAddress = pad_address+storeAddress;
        }

        int len_pamnameline = pamNameLine.length();

        // The PAM name is split at 42 characters here too, so the header shows two centered lines
        // for long names.
        if(pamNameLine.length()>42){
            String pam_1 = pamNameLine.substring(0, 42);
            String pam_2 = pamNameLine.substring(42, len_pamnameline);

            int len_pam1 = pam_1.length();
            int len_pam2 = pam_2.length();

            int padding_pam1 = (42-len_pam1)/2;
            String pad_pam1 = "";

            for(int l=0;l<padding_pam1;l++){
                pad_pam1 += " ";
            }

            pam_1 = pad_pam1+pam_1;

            int padding_pam2 = (42-len_pam2)/2;
            String pad_pam2 = "";

            for(int m=0;m<padding_pam2;m++){
                pad_pam2 += " ";
            }

            pam_2 = pad_pam2+pam_2;

            pamNameCentered = pam_1 +"\n"+pam_2;
        }else{
            int padding_pam = (42-len_pamnameline)/2;
            String pad_pam = "";

            for(int n=0;n<padding_pam;n++){
                pad_pam += " ";
            }

            pamNameCentered = pad_pam+pamNameLine;
        }


        DateFormat f2b = new SimpleDateFormat("yyMMddHHmmss");
        Date date2 = null;
        try {
            date2 = f2b.parse(transactionTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat fmt2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The long date is computed here, and printReceiptWithoutTariff reads it only from the
        // field.
        transactionDateText = date2 != null ? fmt2.format(date2) : "";
        Log.d("WKTTRANSAKSI","BIMASAKTI "+transactionDateText);
        printReceiptWithoutTariff();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scan item only starts discovery. Clearing the list, showing the scan dialog and
        // adding found devices all happen in bluetoothReceiver as the broadcasts arrive.
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The receiver is unregistered before the helpers close, so no broadcast handler can run
     * against closed helpers during teardown.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        sessionHelper.close();
        inquiryDbHelper.close();
        super.onDestroy();
    }

    /**
     * Leaving the activity stops any discovery and drops the printer connection, so after
     * returning the user must connect again before printing.
     */
    @Override
    public void onPause() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (bluetoothPrinter != null) {
            try {
                bluetoothPrinter.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * The activity finishes only after a successful print. On PrinterException it stays open with
     * a toast, so the user can press print again, and the click handler reloads the raw store text
     * first.
     */
    private void sendToPrinter(byte[] bytes) {
        try {
            bluetoothPrinter.print(bytes);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Printing is enabled only while a connection exists. The spinner is locked so that the
     * selected position keeps matching the connected device.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Also called directly after a manual disconnect in the connect methods, besides the listener
     * callback, so the UI is reset at once.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Hides the connect controls and offers the enable button; the device list is kept and shown
     * again on STATE_ON.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Only disables controls. In this case onCreate never attaches click listeners, so the print
     * path cannot be reached.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the spinner from foundDevices each time and resets the selection to the first
     * entry. A discovery event during selection therefore moves the choice back to position 0.
     */
    private void refreshDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, deviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks the spinner entries and compares each one with the saved name, ignoring case. With
     * entries ["PrinterA", "PrinterB"] and name "printerb", position 0 is skipped and position 1
     * matches, gets selected and is connected. The not-available toast appears only when the last
     * entry also fails to match.
     */
    private void connectToPrinterNamed(String name){
        String message = "";
        if(foundDevices != null && foundDevices.size() != 0) {

            Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));

            for(int p=0;p<deviceSpinner.getCount();p++){
                String namaprinterspin = deviceSpinner.getItemAtPosition(p).toString();

                if(!namaprinterspin.equalsIgnoreCase(name)){
                    if(p == deviceSpinner.getCount()-1){
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }else{
                        continue;
                    }


                }else{

                    // Position p is used as an index into foundDevices, which refreshDeviceList
                    // keeps in the same order as the spinner.
                    final BluetoothDevice device = foundDevices.get(p);
                    deviceSpinner.setSelection(p);

                    // An unpaired device first starts pairing. If starting it throws, the connect
                    // is abandoned; otherwise the connect attempt below still runs at once.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            message = "Failed to pair device";
                            showToast(message);
                            return;
                        }
                    }

                    // This is a toggle, not a plain connect. If a printer is already connected,
                    // this call disconnects it and resets the UI instead.
                    try {
                        if(!bluetoothPrinter.isConnected()){
                            bluetoothPrinter.connect(device);
                        }else{
                            bluetoothPrinter.disconnect();
                            onDisconnected();
                        }

                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }

                    // Stops at the first matching entry, so when names repeat, the earliest one in
                    // the list is used.
                    break;
                }
            }

        }else{
            message = "Tidak ada bluetooth printer";
            showToast(message);
            return;
        }

    }

    /**
     * Uses the spinner's selected position as an index into foundDevices. It returns quietly when
     * the list is empty, and it is also the retry path that bluetoothReceiver calls once pairing
     * completes.
     */
    private void connectSelectedDevice() {
        String message = "";
        if(foundDevices == null || foundDevices.size() == 0) {
            return;
        }
        final BluetoothDevice device = foundDevices.get(deviceSpinner.getSelectedItemPosition());

        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception e) {
                message = "Failed to pair device";
                showToast(message);
                return;
            }
        }

        try {
            if(!bluetoothPrinter.isConnected()){
                bluetoothPrinter.connect(device);
            }else{
                bluetoothPrinter.disconnect();
                onDisconnected();
            }

        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts bonding by calling BluetoothDevice.createBond through reflection. Any failure is
     * logged and rethrown, so both callers can show a toast and skip the connect.
     */
    private void pairDevice(BluetoothDevice device)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> cl = Class.forName("android.bluetooth.BluetoothDevice");
            Method method = cl.getMethod("createBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A device with no name is listed by its hardware address. The array has one entry per device,
     * in list order, so spinner positions map directly onto foundDevices indexes.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
            return new String[]{};
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return names;
    }

    /**
     * Keeps the UI and foundDevices in step with adapter state, discovery and bonding, and retries
     * a connection once pairing finishes.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only STATE_ON and STATE_OFF change the UI; turning states and the ERROR default
                // are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        refreshDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery starts a fresh list, so the bonded devices added in onCreate are
                // dropped until they are found again. Spinner positions index into foundDevices,
                // so refreshDeviceList runs at once to keep the two lined up.
                foundDevices = new ArrayList<BluetoothDevice>();
                refreshDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Rebuilds the spinner once more so that it matches the final list after discovery
                // ends.
                scanDialog.dismiss();
                refreshDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is appended to foundDevices and the spinner is rebuilt, which
                // also resets the selection to the first entry.
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundDevices.add(device);
                refreshDeviceList();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                // Other bond states, including a failed or cancelled pairing, produce no message.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Pairing finishes asynchronously, so the connect that pairDevice could not
                    // complete is retried here against the current spinner selection. If a printer
                    // is already connected, the retry is skipped.
                    if (!bluetoothPrinter.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * "TEST" serves as the no-printer sentinel. When MerchantHelper returns it, no connect is
     * tried; any other value is passed to connectToPrinterNamed as the name to look for among the
     * listed devices.
     */
    private void loadSavedPrinter(){
        savedPrinterName = "TEST";
        savedPrinterName = MerchantHelper.getDatabaseString(this,"printer");

        if(savedPrinterName.equals("TEST")) {
            Log.d("NMPRINT","TEST "+savedPrinterName);
        }else{
            connectToPrinterNamed(savedPrinterName);
            Log.d("NMPRINT",savedPrinterName);
        }


    }

    /**
     * Short layout used when biller is "NULL" or not BIMASAKTI. It centers the store lines the
     * same way as the other layouts, then prints the account, period, bill, penalty, admin fee and
     * total as raw intent strings, followed by a fixed unpaid status and a notice that the amount
     * may change.
     */
    private void printSimpleInquiry(){
        int len_storename = storeName.length();
        int len_storeaddress = storeAddress.length();
        int padding_storename = (42-len_storename)/2;
        String pad_storename = "";

        for(int k=0;k<padding_storename;k++){
            pad_storename += " ";
        }

        storeName = pad_storename+storeName;

        if(storeAddress.length()>42){
            String addr_1 = storeAddress.substring(0, 42);
            String addr_2 = storeAddress.substring(42, len_storeaddress);

            int len_address1 = addr_1.length();
            int len_address2 = addr_2.length();

            int padding_address1 = (42-len_address1)/2;
            String pad_address1 = "";

            for(int l=0;l<padding_address1;l++){
                pad_address1 += " ";
            }

            addr_1 = pad_address1+addr_1;

            int padding_address2 = (42-len_address2)/2;
            String pad_address2 = "";

            for(int m=0;m<padding_address2;m++){
                pad_address2 += " ";
            }

            addr_2 = pad_address2+addr_2;

            storeAddress = addr_1+"\n"+addr_2;
        }else{
            int padding_address = (42-len_storeaddress)/2;
            String pad_address = "";

            for(int n=0;n<padding_address;n++){
                pad_address += " ";
            }

            storeAddress = pad_address+storeAddress;
        }

        long millis=System.currentTimeMillis();

        // The header puts the short printDate on the Tanggal line, not the long
        // transactionDateText, which this layout never sets.
        String header_1 = "\n          SAMPLE PAYMENT COUNTER          \n"
                +storeName+"\n"
                +storeAddress+"\n"
                +"==========================================\n"
                +"Tanggal :                   "+printDate+"\n\n"
                +"           INQUIRY TAGIHAN PAM\n";

        String feed_paper = "";
        String init = header_1+feed_paper +"\n";
        String pelanggan = "No Pelanggan   : "+accountNumber+"\n";
        String namapelanggan = "Nama Pelanggan : "+customerName+"\n";
        String periodetagihan = "Periode        : "+billingPeriod+"\n";
        String nomtagihan = "Tagihan        : Rp. "+nominal+"\n";
        // The penalty line is always present but stays blank after "Rp. " when onCreate never
        // formatted a penalty.
        String penaltitagihan = "Penalti        : Rp. "+(penaltyText != null ? penaltyText : "")+"\n";
        String biayaadmin = "Admin Bank     : Rp. "+adminFee+"\n";
        String totpembayaran = "Total Bayar    : Rp. "+totalPayment+"\n";
        String status = "Status         : Belum Dibayar"+"\n\n";
        String hint = "     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider"+"\n";

        String print_string = init+pelanggan+namapelanggan+periodetagihan+nomtagihan+penaltitagihan+biayaadmin+totpembayaran+status+hint;

        // All four layouts end with the same chain. The text goes through TextCipher.encrypt with
        // these fixed arguments, the result is copied into an array of the same length, and
        // PrinterCommandBuilder.build wraps the whole copy before sendToPrinter sends it.
        byte[] rawBytes = TextCipher.encrypt(print_string, (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] resizedBytes = new byte[rawBytes.length];
        System.arraycopy(rawBytes, 0, resizedBytes, 0, rawBytes.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, resizedBytes, 0, resizedBytes.length));
    }

    /**
     * Used whenever receiptData is longer than five characters. The same header and the
     * changeable-amount notice surround the receipt text, and none of the separate bill fields are
     * printed.
     */
    private void printRawReceipt(){
        Log.d("RECEIPT","listrik_pasca_receipt "+receiptData);
        int len_storename = storeName.length();
        int len_storeaddress = storeAddress.length();
        int padding_storename = (42-len_storename)/2;
        String pad_storename = "";

        for(int k=0;k<padding_storename;k++){
            pad_storename += " ";
        }

        storeName = pad_storename+storeName;

        if(storeAddress.length()>42){
            String addr_1 = storeAddress.substring(0, 42);
            String addr_2 = storeAddress.substring(42, len_storeaddress);

            int len_address1 = addr_1.length();
            int len_address2 = addr_2.length();

            int padding_address1 = (42-len_address1)/2;
            String pad_address1 = "";

            for(int l=0;l<padding_address1;l++){
                pad_address1 += " ";
            }

            addr_1 = pad_address1+addr_1;

            int padding_address2 = (42-len_address2)/2;
            String pad_address2 = "";

            for(int m=0;m<padding_address2;m++){
                pad_address2 += " ";
            }

            addr_2 = pad_address2+addr_2;

            storeAddress = addr_1+"\n"+addr_2;
        }else{
            int padding_address = (42-len_storeaddress)/2;
            String pad_address = "";

            for(int n=0;n<padding_address;n++){
                pad_address += " ";
            }

            storeAddress = pad_address+storeAddress;
        }

        long millis=System.currentTimeMillis();

        String header_1 = "\n          SAMPLE PAYMENT COUNTER          \n"
                +storeName+"\n"
                +storeAddress+"\n"
                +"==========================================\n"
                +"Tanggal :                   "+printDate+"\n\n"
                +"           INQUIRY TAGIHAN PAM\n";



        // receipt lines are separated by '|'
        String receipt = receiptData.replace("|","\n");

        String feed_paper = "";
        String init = header_1+feed_paper +"\n";
        String recpt = receipt +"\n";
        String affectiveNotes = "\n     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider"+"\n";

        String print_string = init+recpt+affectiveNotes;

        byte[] rawBytes = TextCipher.encrypt(print_string, (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] resizedBytes = new byte[rawBytes.length];
        System.arraycopy(rawBytes, 0, resizedBytes, 0, rawBytes.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, resizedBytes, 0, resizedBytes.length));
    }

    /**
     * Detailed BIMASAKTI layout for a non-"NULL" isSurabaya. It reads storeName, storeAddress,
     * pamNameCentered and transactionDateText as prepareReceiptWithTariff left them, then adds the
     * tariff code, due date, stand meter, up to six billed periods and the charge lines before the
     * total.
     */
    private void printReceiptWithTariff(){

        String header_1 = "\n          SAMPLE PAYMENT COUNTER          \n"
                +storeName+"\n"
                +storeAddress+"\n"
                +"==========================================\n"
                +"TANGGAL :                   "+printDate+"\n\n"
                +"            INQUIRY TAGIHAN\n"
                + pamNameCentered +"\n";

        String feed_paper = "";
        String init = header_1+feed_paper +"\n";

        String t_pelanggan = "TANGGAL       : "+transactionDateText+"\n\n";
        String no_resi = "NO. RESI      : "+receiptNumber+"\n";
        String nama_pam = "NAMA PAM      : "+pamName+"\n";
        String no_pelanggan;
        // Only the label depends on connectionNumber. The value printed is accountNumber in both
        // cases: NO. SAMBUNGAN when connectionNumber is a real value, and NO. PELANGGAN when it is
        // empty or "NULL".
        if(connectionNumber.length()>0){
            if(connectionNumber.equals("NULL")){
                no_pelanggan = "NO. PELANGGAN : "+accountNumber+"\n";
            }else{
                no_pelanggan = "NO. SAMBUNGAN : "+accountNumber+"\n";
            }
        }else{
            no_pelanggan = "NO. PELANGGAN : "+accountNumber+"\n";
        }
        String nama_pelanggan = "NAMA          : "+customerName+"\n";
        String kode_tarif = "KODE TARIF    : "+tariffCode+"\n";
        String jatuh_tempo = "JATUH TEMPO   : "+dueDate+"\n";

        String print_alamat = "";
        // The address and class lines are left out when their value is "NULL". In this layout the
        // stand meter line below is always printed.
        if(customerAddress.equals("NULL")){
            Log.d("ALAMAT","NULL");
        }else{
            print_alamat = "ALAMAT        : "+customerAddress+"\n";
        }

        String print_golongan = "";
        if(tariffClass.equals("NULL")){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            print_golongan = "GOLONGAN      : "+tariffClass+"\n";
        }

        String stand_meter = "STAND METER   : "+standMeter+"\n";
        String divider = "RINCIAN TAGIHAN\n";

        // Each of the six period slots follows one rule. The line appears only when its period is
        // non-empty and not "NULL", and the matching amount must then parse as a number. An amount
        // of "150000" with period P prints as "  P     : Rp 150,000".
        String price1 = "";
        if(period1.length()>0 && !period1.equals("NULL")){
            NumberFormat nf1 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter1 = (DecimalFormat) nf1;
            String newprice1 = formatter1.format(Double.parseDouble(amount1));
            price1 = "  "+period1+"     : Rp "+newprice1+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym1 null");
        }

        String price2 = "";
        if(period2.length()>0 && !period2.equals("NULL")){
            NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter2 = (DecimalFormat) nf2;
            String newprice2 = formatter2.format(Double.parseDouble(amount2));
            price2 = "  "+period2+"     : Rp "+newprice2+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym2 null");
        }

        String price3 = "";
        if(period3.length()>0 && !period3.equals("NULL")){
            NumberFormat nf3 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter3 = (DecimalFormat) nf3;
            String newprice3 = formatter3.format(Double.parseDouble(amount3));
            price3 = "  "+period3+"     : Rp "+newprice3+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym3 null");
        }

        String price4 = "";
        if(period4.length()>0 && !period4.equals("NULL")){
            NumberFormat nf4 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter4 = (DecimalFormat) nf4;
            String newprice4 = formatter4.format(Double.parseDouble(amount4));
            price4 = "  "+period4+"     : Rp "+newprice4+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym4 null");
        }

        String price5 = "";
        if(period5.length()>0 && !period5.equals("NULL")){
            NumberFormat nf5 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter5 = (DecimalFormat) nf5;
            String newprice5 = formatter5.format(Double.parseDouble(amount5));
            price5 = "  "+period5+"     : Rp "+newprice5+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym5 null");
        }

        String price6 = "";
        if(period6.length()>0 && !period6.equals("NULL")){
            NumberFormat nf6 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter6 = (DecimalFormat) nf6;
            String newprice6 = formatter6.format(Double.parseDouble(amount6));
            price6 = "  "+period6+"     : Rp "+newprice6+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
        }

        Log.d("PAM","listrik_pasca_ispinalty "+isPenalty);

        String newprice_penalti = "";

        // The previous-bill penalty line appears only when isPenalty is exactly "TRUE", in upper
        // case, and it uses penaltyText formatted in onCreate.
        if(isPenalty.length()>0){
            if(isPenalty.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_ispinalty null");
            }else{
                if(isPenalty.equals("TRUE")){
                    newprice_penalti = "TAG.LALU/DENDA: Rp " + penaltyText + "\n";
                }else {
                    Log.d("PAM","BIMASAKTI listrik_pasca_ispinalty else else");
                }

            }
        }else {
            Log.d("PAM","BIMASAKTI listrik_pasca_ispinalty 0");
        }

        String biayaadmin = "";
        // Admin PDAM and maintenance amounts are grouped with the US format like the period
        // amounts. They are skipped only for the exact strings "NULL" and "0", so a value such as
        // "0.00" still prints.
        if(adminPdam.equals("NULL")||adminPdam.equals("0")) {
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            NumberFormat nf_adminpdam = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter_adminpdam = (DecimalFormat) nf_adminpdam;
            String newprice_adminpdam = formatter_adminpdam.format(Double.parseDouble(adminPdam));
            biayaadmin = "ADMIN PDAM    : Rp "+newprice_adminpdam+"\n";
        }

        String biayapemeliharaan = "";
        if(maintenance.equals("NULL")||maintenance.equals("0")) {
            Log.d("PAM","BIMASAKTI new_listrik_pasca_pemeliharaan null");
        }else{
            NumberFormat nf_pemeliharaan = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter_pemeliharaan = (DecimalFormat) nf_pemeliharaan;
            String newprice_pemeliharaan = formatter_pemeliharaan.format(Double.parseDouble(maintenance));
            biayapemeliharaan = "PEMILIHARAAN  : Rp "+newprice_pemeliharaan+"\n";
        }

        String biayaretribusi = "";
        // The levy is printed as received, without number formatting, and is left out when it is
        // empty, "NULL" or "0".
        if(levy.length()>0 && !levy.equals("NULL") && !levy.equals("0")){
            biayaretribusi = "RETRIBUSI     : Rp "+levy+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_retribusi null");
        }

        // The bank admin fee and the total are always printed, using the raw intent strings as
        // given.
        String biayaadmin_1 = "ADMIN         : Rp "+adminFee+"\n";

        String divider_1 = "                   -----------------------\n";
        String totpembayaran = "TOTAL TAGIHAN : Rp "+totalPayment+"\n\n";
        //Terbilang
        String new_total_bayar = totalPayment.replaceAll(",","");
        String totpembayaran_terbilang = NumberToWords.toWords(Integer.parseInt(new_total_bayar));
        String terbilang = "TERBILANG     :\n";
        String terbilang_final = terbilang+totpembayaran_terbilang+" RUPIAH\n\n";
        String status = "STATUS         : BELUM DIBAYAR\n\n";
        String hint = "     NILAI TAGIHAN INI DAPAT BERUBAH\n SEWAKTU-WAKTU SESUAI KEBIJAKAN PROVIDER"+"\n\n";

        // The concatenation order is the printed order. Optional lines that were left out
        // contribute empty strings, so no blank lines appear where they would have been.
        String print_string = init+t_pelanggan+no_resi+nama_pam+no_pelanggan+nama_pelanggan+kode_tarif+jatuh_tempo+print_alamat+print_golongan+stand_meter+divider+price1+price2+price3+price4+price5+price6+newprice_penalti+biayaadmin+biayapemeliharaan+biayaretribusi+biayaadmin_1+divider_1+totpembayaran+terbilang_final+status+hint;

        byte[] rawBytes = TextCipher.encrypt(print_string, (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] resizedBytes = new byte[rawBytes.length];
        System.arraycopy(rawBytes, 0, resizedBytes, 0, rawBytes.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, resizedBytes, 0, resizedBytes.length));
    }

    /**
     * Detailed BIMASAKTI layout used when isSurabaya is "NULL" or empty. Compared with the tariff
     * layout, it leaves out tariff code and due date. It adds usage, non-water charges, stamp duty
     * and a fixed charge, and it prints the stand meter only when that value is not "NULL".
     */
    private void printReceiptWithoutTariff(){

        String header_1 = "\n          SAMPLE PAYMENT COUNTER          \n"
                +storeName+"\n"
                +storeAddress+"\n"
                +"==========================================\n"
                +"TANGGAL :                   "+printDate+"\n\n"
                +"            INQUIRY TAGIHAN\n"
                + pamNameCentered +"\n";

        String feed_paper = "";
        String init = header_1+feed_paper +"\n";

        String t_pelanggan = "TANGGAL       : "+transactionDateText+"\n\n";
        String no_resi = "NO. RESI      : "+receiptNumber+"\n";
        String nama_pam = "NAMA PAM      : "+pamName+"\n";
        String no_pelanggan;
        // As in the tariff layout, connectionNumber changes only the label, and accountNumber is
        // the value printed.
        if(connectionNumber.length()>0){
            if(connectionNumber.equals("NULL")){
                no_pelanggan = "NO. PELANGGAN : "+accountNumber+"\n";
            }else{
                no_pelanggan = "NO. SAMBUNGAN : "+accountNumber+"\n";
            }
        }else{
            no_pelanggan = "NO. PELANGGAN : "+accountNumber+"\n";
        }
        String nama_pelanggan = "NAMA          : "+customerName+"\n";

        String print_alamat = "";
        if(customerAddress.equals("NULL")){
            Log.d("ALAMAT","NULL");
        }else{
            print_alamat = "ALAMAT        : "+customerAddress+"\n";
        }

        String print_golongan = "";
        if(tariffClass.equals("NULL")){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            print_golongan = "GOLONGAN      : "+tariffClass+"\n";
        }

        String listrik_pasca_pemakaian = "";
        // Usage is printed as received, and only when it is non-empty and not "NULL".
        if(usage.length()>0 && !usage.equals("NULL")){
            listrik_pasca_pemakaian = "PEMAKAIAN     : "+usage+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_pemakaian null");
        }

        String stand_meter = "";

        if(standMeter.equals("NULL")){
            Log.d("STANMETER","NULL");
        }else{
            stand_meter = "STAND METER   : "+standMeter+"\n";
        }

        String divider = "RINCIAN TAGIHAN\n";

        String price1 = "";
        if(period1.length()>0 && !period1.equals("NULL")){
            NumberFormat nf1 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter1 = (DecimalFormat) nf1;
            String newprice1 = formatter1.format(Double.parseDouble(amount1));
            price1 = "  "+period1+"     : Rp "+newprice1+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym1 null");
        }

        String price2 = "";
        if(period2.length()>0 && !period2.equals("NULL")){
            NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter2 = (DecimalFormat) nf2;
            String newprice2 = formatter2.format(Double.parseDouble(amount2));
            price2 = "  "+period2+"     : Rp "+newprice2+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym2 null");
        }

        String price3 = "";
        if(period3.length()>0 && !period3.equals("NULL")){
            NumberFormat nf3 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter3 = (DecimalFormat) nf3;
            String newprice3 = formatter3.format(Double.parseDouble(amount3));
            price3 = "  "+period3+"     : Rp "+newprice3+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym3 null");
        }

        String price4 = "";
        if(period4.length()>0 && !period4.equals("NULL")){
            NumberFormat nf4 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter4 = (DecimalFormat) nf4;
            String newprice4 = formatter4.format(Double.parseDouble(amount4));
            price4 = "  "+period4+"     : Rp "+newprice4+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym4 null");
        }

        String price5 = "";
        if(period5.length()>0 && !period5.equals("NULL")){
            NumberFormat nf5 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter5 = (DecimalFormat) nf5;
            String newprice5 = formatter5.format(Double.parseDouble(amount5));
            price5 = "  "+period5+"     : Rp "+newprice5+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym5 null");
        }

        String price6 = "";
        if(period6.length()>0 && !period6.equals("NULL")){
            NumberFormat nf6 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter6 = (DecimalFormat) nf6;
            String newprice6 = formatter6.format(Double.parseDouble(amount6));
            price6 = "  "+period6+"     : Rp "+newprice6+"\n";
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
        }

        String print_denda = "";

        // The penalty line is labelled DENDA here and appears only for isPenalty exactly "TRUE";
        // the empty and "NULL" checks cannot change that outcome.
        if(isPenalty.length()>0 && !isPenalty.equals("NULL") && isPenalty.equals("TRUE")){
            print_denda = "DENDA         : Rp " + penaltyText + "\n";
        }else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
        }

        String biayaadmin = "";
        if(adminPdam.equals("NULL")||adminPdam.equals("0")) {
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            NumberFormat nf_adminpdam = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter_adminpdam = (DecimalFormat) nf_adminpdam;
            String newprice_adminpdam = formatter_adminpdam.format(Double.parseDouble(adminPdam));
            biayaadmin = "ADMIN PDAM    : Rp "+newprice_adminpdam+"\n";
        }

        String biayapemeliharaan = "";
        if(maintenance.equals("NULL")||maintenance.equals("0")) {
            Log.d("PAM","BIMASAKTI new_listrik_pasca_pemeliharaan null");
        }else{
            NumberFormat nf_pemeliharaan = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatter_pemeliharaan = (DecimalFormat) nf_pemeliharaan;
            String newprice_pemeliharaan = formatter_pemeliharaan.format(Double.parseDouble(maintenance));
            biayapemeliharaan = "PEMILIHARAAN  : Rp "+newprice_pemeliharaan+"\n";
        }

        String taglainnonair = "";
        // The non-water, stamp duty and fixed charge amounts follow the admin PDAM rule. They are
        // skipped for exactly "NULL" or "0", and otherwise parsed and grouped, so "2500" prints as
        // "Rp 2,500".
        if(nonWaterCharge.equals("NULL")||nonWaterCharge.equals("0")) {
            Log.d("PAM","BIMASAKTI listrik_pasca_beban null");
        }else{
            NumberFormat nftaglainnonair = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formattertaglainnonair = (DecimalFormat) nftaglainnonair;
            String newpricetaglainnonair = formattertaglainnonair.format(Double.parseDouble(nonWaterCharge));
            taglainnonair = "TAG.NON AIR   : Rp "+newpricetaglainnonair+"\n";
        }

        String matserai = "";
        if(stampDuty.equals("NULL")||stampDuty.equals("0")) {
            Log.d("PAM","BIMASAKTI listrik_pasca_materai null");
        }else{
            NumberFormat nfmaterai = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formattermaterai = (DecimalFormat) nfmaterai;
            String newpricematerai = formattermaterai.format(Double.parseDouble(stampDuty));
            matserai = "MATERAI       : Rp "+newpricematerai+"\n";
        }

        String beban = "";
        if(burden.equals("NULL")||burden.equals("0")) {
            Log.d("PAM","BIMASAKTI listrik_pasca_beban null");
        }else{
            NumberFormat nfbeban = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat formatterbeban = (DecimalFormat) nfbeban;
            String newpricebeban = formatterbeban.format(Double.parseDouble(burden));
            beban = "BEBAN         : Rp "+newpricebeban+"\n";
        }

        String biayaadmin_1 = "ADMIN         : Rp "+adminFee+"\n";

        String divider_1 = "                   -----------------------\n";
        String totpembayaran = "TOTAL TAGIHAN : Rp "+totalPayment+"\n\n";
        //Terbilang
        String new_total_bayar = totalPayment.replaceAll(",","");
        String totpembayaran_terbilang = NumberToWords.toWords(Integer.parseInt(new_total_bayar));
        String terbilang = "TERBILANG     :\n";
        String terbilang_final = terbilang+totpembayaran_terbilang+" RUPIAH\n\n";
        String status = "STATUS         : BELUM DIBAYAR\n\n";
        String hint = "     NILAI TAGIHAN INI DAPAT BERUBAH\n SEWAKTU-WAKTU SESUAI KEBIJAKAN PROVIDER"+"\n\n";

        // Line order on paper is header, identity lines, optional address, class, usage and stand
        // meter, then the six period lines and the optional charges. The always-present admin fee,
        // divider, total, amount in words, status and notice come last.
        String print_string =
                init+
                        t_pelanggan+
                        no_resi+
                        nama_pam+
                        no_pelanggan+
                        nama_pelanggan+
                        print_alamat+
                        print_golongan+
                        listrik_pasca_pemakaian+
                        stand_meter+
                        divider+
                        price1+
                        price2+
                        price3+
                        price4+
                        price5+
                        price6+
                        print_denda+
                        biayaadmin+
                        biayapemeliharaan+
                        taglainnonair+
                        matserai+
                        beban+
                        biayaadmin_1+
                        divider_1+
                        totpembayaran+
                        terbilang_final+
                        status+hint;

        byte[] rawBytes = TextCipher.encrypt(print_string, (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] resizedBytes = new byte[rawBytes.length];
        System.arraycopy(rawBytes, 0, resizedBytes, 0, rawBytes.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, resizedBytes, 0, resizedBytes.length));


    }

}
