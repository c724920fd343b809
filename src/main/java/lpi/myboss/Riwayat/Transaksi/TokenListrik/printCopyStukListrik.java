/*
 * Shows a copy of an electricity token purchase and prints it on a Bluetooth receipt printer.
 * onCreate first reads the transaction from intent extras and derives the pay amount. It then sets
 * up the Bluetooth controls, the printer listener and the broadcast receiver, tries to connect to
 * the stored printer name, and finally splits the slash-separated serial number into the fields
 * shown on screen. The device list and the spinner share one index order, which the connect paths
 * depend on. The print button calls one of two receipt builders, chosen by the field count found
 * while parsing; both center text for 42 columns, encode it with TextCipher and send it through
 * PrinterCommandBuilder to the BluetoothPrinter.
 */
package lpi.myboss.Riwayat.Transaksi.TokenListrik;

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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import fd.PrinterException;
import command.PrinterCommandBuilder;
import app.util.TextCipher;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;
import app.util2.MerchantHelper;

/**
 * One screen per transaction copy. All state lives in fields that onCreate fills, parseTokenData
 * completes, and the print methods read without changing.
 */
public class printCopyStukListrik extends Activity {

    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds devices in the same order as the spinner entries built by toNameArray, so a spinner
     * position can be used directly as an index into this list.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private Button enableButton;
    private Button connectButton;
    private Spinner deviceSpinner;
    /**
     * Created only when an adapter exists, as are connectDialog and printer. On a device without
     * Bluetooth these stay null.
     */
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    private Button printButton;
    /**
     * Null when no Bluetooth adapter exists. Every path that reaches it is either guarded by a
     * null check or only runs once the device list is non-empty.
     */
    private BluetoothPrinter printer;
    TextView idpelView,customerNameView, tariffPowerView, payAmountView, nominalView, kwhView, tokenView;

    String phoneNumber, nominal, payAmount, provider, serialNumber, statusCode, status, statusText, dateText, storeName, storeAddress;
    String token, customerName, tariffCode, powerVa, kwhCount, tariffPower, ppn, ppj, rptk, refNo, meterNo, customerId;

    MerchantHelper helper;
    private DataSyncHelper dataLoader;
    String printerName;

    /**
     * Set by parseTokenData: false for exactly 11 slash-separated fields, true for any other
     * count. The print button uses it to pick the receipt builder.
     */
    Boolean useAltLayout = false;
    /**
     * These extended fields start as "-" and stay that way on the 11-field path. The copies keep
     * the reference and meter values before any prefix is stripped.
     */
    String refNoCopy = "-", meterNoCopy = "-", materai = "-", angsuran = "-", adminBank = "-", payAmountDetail = "-";
    String serviceFee ="-", callCenterNote = "-";

    /**
     * Receives Bluetooth adapter state, discovery, device found and bond state events
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver handles all five actions registered in onCreate. Each branch rebuilds
            // the spinner itself wherever it changes the device list.
            String action = intent.getAction();


            // Adapter on/off switches which controls are visible, and turning it on lists the
            // bonded devices. Neither case connects.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showEnabledState();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // Replaces the list rather than adding to it, so a device found by an
                        // earlier scan but not bonded drops out when Bluetooth comes back on.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new scan empties the list, bonded devices included. Only devices reported by
                // ACTION_FOUND during this scan can be chosen afterwards.
                devices = new ArrayList<>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                // The spinner is also rebuilt for each device found, so devices found during a
                // scan are selectable at once.
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is appended at the end, which keeps the spinner position and
                // the list index in step.
                BluetoothDevice newDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(newDevice);
                populateDeviceSpinner();
                showToast("Found device " + newDevice.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Bonding runs in the background after createBond. This broadcast is what
                    // connects the device still selected in the spinner once bonding completes,
                    // unless the printer is already connected.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Used both at start-up and when the adapter turns on. It swaps the enable button for the
     * connect controls.
     */
    private void showEnabledState(){
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without an adapter, onCreate creates neither the printer nor any button listener, so these
     * controls are only disabled and never come back.
     */
    private void showUnsupportedState(){
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Rebuilds the adapter from the current list and resets the selection to the first entry. A
     * choice made before a rebuild, such as during a scan, is lost.
     */
    private void populateDeviceSpinner(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, toNameArray(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Function ini , untuk menghandle auto connect
     * ********/
    private void autoConnectPrinter(String printerName) {

        // With no adapter or Bluetooth off at start-up the list is empty, so this toast appears
        // and printer is never touched.
        if(devices == null || devices.size() == 0){
            showToast("Tidak ada bluetooth printer");

        }else{
            BluetoothDevice device;
            final String Printer_spin = "Printer_spin";
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            // Looks for the stored name among the spinner labels, case-insensitively. For example,
            // with labels ["HP", "RPP02"] and name "rpp02", index 0 fails and is not the last
            // entry, index 1 matches, and devices.get(1) is used.
            for (int i=0; i<deviceSpinner.getCount(); i++) {
                try {
                    String deviceSpinnerDevice = deviceSpinner.getItemAtPosition(i).toString();
                    if (deviceSpinnerDevice.equalsIgnoreCase(printerName)) {
                        // printer name exists in spinner
                        device = devices.get(i);
                        deviceSpinner.setSelection(i);
                        // Let's connect to device
                        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                            try {
                                pairDevice(device);
                            } catch (Exception e) {
                                showToast("Failed to pair device");

                                return;
                            }
                        }

                        try {
                            // Acts as a toggle. A printer that is already connected is
                            // disconnected instead, and the screen returns to its disconnected
                            // state.
                            if (!printer.isConnected()) {
                                printer.connect(device);

                            } else {
                                printer.disconnect();

                                onPrinterDisconnected();
                            }
                        } catch (PrinterException e) {
                            e.printStackTrace();
                        }

                        break;
                    } else if (i == deviceSpinner.getCount() - 1) {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(Printer_spin,"gagal auto connect");
                }

            }
        }

    }

    /**
     * Used by the connect button and by the bond broadcast. It acts on whatever device the spinner
     * has selected at that moment.
     */
    private void connectSelectedDevice(){

        if(devices != null && devices.size() != 0){
            // The devices size check also covers an empty spinner, whose selected position would
            // not be a valid index.
            BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());

            // createBond only starts bonding, and the connect below is tried at once. When bonding
            // finishes, the bond broadcast calls this method again if the printer is still not
            // connected.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");

                    return;
                }
            }

            try {
                // As in autoConnectPrinter, this toggles: connect when disconnected, disconnect
                // when connected. That matches the button text switching between Connect and
                // Disconnect.
                if (!printer.isConnected()) {
                    printer.connect(device);

                } else {
                    printer.disconnect();

                    onPrinterDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calls the platform createBond method through reflection. Any failure is logged and rethrown,
     * and both callers turn it into a toast and return without connecting.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> btClass = Class.forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = btClass.getMethod("createBond");
            createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * The number of fields decides the layout. split("/") counts 11 fields for the short format,
     * and any other count takes the 17-field path. The values themselves are read with
     * StringTokenizer.
     */
    private void parseTokenData(){
        // split keeps empty fields in the middle but drops trailing empty ones, while
        // StringTokenizer skips empty fields entirely. So "a//b" counts as 3 fields but yields
        // only 2 tokens, and a short run of tokens ends in NoSuchElementException and the catch
        // below.
        String[] strings = serialNumber.split("/");
        try {
            if (strings.length - 1 == 10) {
                // 11-field format
                useAltLayout = false;
                // A serial number of 5 characters or fewer cannot hold the fields, so every field
                // becomes "-" instead of being tokenized. For example, "12345" gives a split count
                // of 1, takes the 17-field path, and lands here.
                if (serialNumber.length() > 5) {
                    StringTokenizer tokenizer = new StringTokenizer(serialNumber, "/");

                    token = tokenizer.nextToken();//0
                    customerName = tokenizer.nextToken();//1
                    tariffCode = tokenizer.nextToken();//2
                    powerVa = tokenizer.nextToken();//3
                    kwhCount = tokenizer.nextToken();//4
                    ppn = tokenizer.nextToken();//5
                    ppj = tokenizer.nextToken();//6
                    rptk = tokenizer.nextToken();//7
                    refNo = tokenizer.nextToken();//8
                    meterNo = tokenizer.nextToken();//9
                    customerId = tokenizer.nextToken();//10

                    //setting data for view
                    //reduce text
                    ppn = (ppn.contains("PPN:")) ? ppn.replace("PPN:", "") : ppn;
                    ppj = (ppj.contains("PPJ:")) ? ppj.replace("PPJ:", "") : ppj;
                    rptk = (rptk.contains("RPTK:")) ? rptk.replace("RPTK:", "") : rptk;
                    refNo = (refNo.contains("REF:")) ? refNo.replace("REF:", "") : refNo;
                    meterNo = (meterNo.contains("NOMETER:")) ? meterNo.replace("NOMETER:", "") : meterNo;
                    customerId = (customerId.contains("IDPEL:")) ? customerId.replace("IDPEL:", "") : customerId;
                    // Adds the unit only when missing. For example, "20.5" becomes "20.5 KWH",
                    // while "20.5 KWH" stays the same.
                    kwhCount = (kwhCount.contains("KWH")) ? kwhCount : kwhCount + " KWH";
                    // Joins tariff and power. For example, "R1" and "1300" give "R1/1300 VA", and
                    // "R1" and "1300VA" give "R1/1300VA".
                    tariffPower = (powerVa.contains("VA")) ? tariffCode + "/" + powerVa : tariffCode + "/" + powerVa + " VA";

                } else {
                    token = "-";
                    customerName = "-";
                    tariffCode = "-";
                    powerVa = "-";
                    kwhCount = "-";
                    ppn = "-";
                    ppj = "-";
                    rptk = "-";
                    refNo = "-";
                    meterNo = "-";
                    customerId = "-";
                }
            } else {
                // extended 17-field format
                useAltLayout = true;

                // Any count other than 11 arrives here. A serial number with, say, 6 fields
                // tokenizes the first 6 values and then throws on the 7th, which sends control to
                // the catch.
                if (serialNumber.length() > 5) {
                    StringTokenizer tokenizer = new StringTokenizer(serialNumber, "/");

                    token = tokenizer.nextToken();//0
                    customerName = tokenizer.nextToken();//1
                    tariffCode = tokenizer.nextToken();//2
                    powerVa = tokenizer.nextToken();//3
                    kwhCount = tokenizer.nextToken();//4
                    ppn = tokenizer.nextToken();//5
                    ppj = tokenizer.nextToken();//6
                    rptk = tokenizer.nextToken();//7
                    refNo = tokenizer.nextToken();//8
                    meterNo = tokenizer.nextToken();//9
                    customerId = tokenizer.nextToken();//10

                    materai = tokenizer.nextToken();//11
                    angsuran = tokenizer.nextToken();//12
                    adminBank = tokenizer.nextToken();//13
                    payAmountDetail = tokenizer.nextToken();//14

                    serviceFee = tokenizer.nextToken();//15
                    callCenterNote = tokenizer.nextToken();//16

                    // Copied before the "REF:" and "NOMETER:" prefixes are stripped, so the
                    // detailed receipt's REF line shows the field exactly as received.
                    refNoCopy = refNo;
                    meterNoCopy = meterNo;

                    //reduce text
                    ppn = (ppn.contains("PPN:")) ? ppn.replace("PPN:", "") : ppn;
                    ppj = (ppj.contains("PPJ:")) ? ppj.replace("PPJ:", "") : ppj;
                    rptk = (rptk.contains("RPTK:")) ? rptk.replace("RPTK:", "") : rptk;
                    refNo = (refNo.contains("REF:")) ? refNo.replace("REF:", "") : refNo;
                    meterNo = (meterNo.contains("NOMETER:")) ? meterNo.replace("NOMETER:", "") : meterNo;
                    customerId = (customerId.contains("IDPEL:")) ? customerId.replace("IDPEL:", "") : customerId;
                    kwhCount = (kwhCount.contains("KWH")) ? kwhCount : kwhCount + " KWH";
                    tariffPower = (powerVa.contains("VA")) ? tariffCode + "/" + powerVa : tariffCode + "/" + powerVa + " VA";

                } else {
                    token = "-";
                    customerName = "-";
                    tariffCode = "-";
                    powerVa = "-";
                    kwhCount = "-";
                    ppn = "-";
                    ppj = "-";
                    rptk = "-";
                    refNo = "-";
                    meterNo = "-";
                    customerId = "-";

                    refNoCopy = "-";
                    meterNoCopy = "-";
                    materai = "-";
                    angsuran = "-";
                    adminBank = "-";
                    payAmountDetail = "-";

                    serviceFee = "-";
                    callCenterNote = "-";
                }
            }
        } catch (Exception x) {
            x.printStackTrace();

            try {
                if (strings.length - 1 == 10) {
                    // 11-field format
                    useAltLayout = false;
                    if (serialNumber.length() > 5) {
                        StringTokenizer tokenizer = new StringTokenizer(serialNumber, "/");

                        token = tokenizer.nextToken();//0
                        customerName = tokenizer.nextToken();//1
                        tariffCode = tokenizer.nextToken();//2
                        powerVa = tokenizer.nextToken();//3
                        kwhCount = tokenizer.nextToken();//4
                        ppn = tokenizer.nextToken();//5
                        ppj = tokenizer.nextToken();//6
                        rptk = tokenizer.nextToken();//7
                        refNo = tokenizer.nextToken();//8
                        meterNo = tokenizer.nextToken();//9
                        customerId = tokenizer.nextToken();//10

                        //setting data for view
                        ppn = (ppn.contains("PPN:")) ? ppn.replace("PPN:", "") : ppn;
                        ppj = (ppj.contains("PPJ:")) ? ppj.replace("PPJ:", "") : ppj;
                        rptk = (rptk.contains("RPTK:")) ? rptk.replace("RPTK:", "") : rptk;
                        refNo = (refNo.contains("REF:")) ? refNo.replace("REF:", "") : refNo;
                        meterNo = (meterNo.contains("NOMETER:")) ? meterNo.replace("NOMETER:", "") : meterNo;
                        customerId = (customerId.contains("IDPEL:")) ? customerId.replace("IDPEL:", "") : customerId;
                        kwhCount = (kwhCount.contains("KWH")) ? kwhCount : kwhCount + " KWH";
                        tariffPower = (powerVa.contains("VA")) ? tariffCode + "/" + powerVa : tariffCode + "/" + powerVa + " VA";

                    } else {
                        token = "-";
                        customerName = "-";
                        tariffCode = "-";
                        powerVa = "-";
                        kwhCount = "-";
                        ppn = "-";
                        ppj = "-";
                        rptk = "-";
                        refNo = "-";
                        meterNo = "-";
                        customerId = "-";
                    }
                } else {
                    // extended 17-field format
                    useAltLayout = true;

                    if (serialNumber.length() > 5) {
                        StringTokenizer tokenizer = new StringTokenizer(serialNumber, "/");

                        token = tokenizer.nextToken();//0
                        customerName = tokenizer.nextToken();//1
                        tariffCode = tokenizer.nextToken();//2
                        powerVa = tokenizer.nextToken();//3
                        kwhCount = tokenizer.nextToken();//4
                        ppn = tokenizer.nextToken();//5
                        ppj = tokenizer.nextToken();//6
                        rptk = tokenizer.nextToken();//7
                        refNo = tokenizer.nextToken();//8
                        meterNo = tokenizer.nextToken();//9
                        customerId = tokenizer.nextToken();//10

                        materai = tokenizer.nextToken();//11
                        angsuran = tokenizer.nextToken();//12
                        adminBank = tokenizer.nextToken();//13
                        payAmountDetail = tokenizer.nextToken();//14

                        serviceFee = tokenizer.nextToken();//15
                        callCenterNote = tokenizer.nextToken();//16

                        refNoCopy = refNo;
                        meterNoCopy = meterNo;

                        //reduce text
                        ppn = (ppn.contains("PPN:")) ? ppn.replace("PPN:", "") : ppn;
                        ppj = (ppj.contains("PPJ:")) ? ppj.replace("PPJ:", "") : ppj;
                        rptk = (rptk.contains("RPTK:")) ? rptk.replace("RPTK:", "") : rptk;
                        refNo = (refNo.contains("REF:")) ? refNo.replace("REF:", "") : refNo;
                        meterNo = (meterNo.contains("NOMETER:")) ? meterNo.replace("NOMETER:", "") : meterNo;
                        customerId = (customerId.contains("IDPEL:")) ? customerId.replace("IDPEL:", "") : customerId;
                        kwhCount = (kwhCount.contains("KWH")) ? kwhCount : kwhCount + " KWH";
                        tariffPower = (powerVa.contains("VA")) ? tariffCode + "/" + powerVa : tariffCode + "/" + powerVa + " VA";

                    } else {
                        token = "-";
                        customerName = "-";
                        tariffCode = "-";
                        powerVa = "-";
                        kwhCount = "-";
                        ppn = "-";
                        ppj = "-";
                        rptk = "-";
                        refNo = "-";
                        meterNo = "-";
                        customerId = "-";

                        refNoCopy = "-";
                        meterNoCopy = "-";
                        materai = "-";
                        angsuran = "-";
                        adminBank = "-";
                        payAmountDetail = "-";

                        serviceFee = "-";
                        callCenterNote = "-";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The whole unparsed serial number is kept as the token, so the receipt still
                // carries the raw data.
                token = serialNumber;
                customerName = "-";
                tariffCode = "-";
                powerVa = "-";
                kwhCount = "-";
                ppn = "-";
                ppj = "-";
                rptk = "-";
                refNo = "-";
                meterNo = "-";
                customerId = "-";

                refNoCopy = "-";
                meterNoCopy = "-";
                materai = "-";
                angsuran = "-";
                adminBank = "-";
                payAmountDetail = "-";

                serviceFee = "-";
                callCenterNote = "-";

            }
        }

        //adding rp currency
        ppn = (ppn.contains("-")) ? ppn : "Rp. " + helper.formatBalance(ppn);
        ppj = (ppj.contains("-")) ? ppj : "Rp. " + helper.formatBalance(ppj);
        rptk = (rptk.contains("-")) ? rptk : "Rp. " + helper.formatBalance(rptk);

        Log.d("TOKEN",
                " token : " +token+"\n"+
                        " nama : " +customerName+"\n"+
                        " kwh : " +kwhCount+"\n"+
                        " daya : " +tariffPower+"\n"+
                        " PPN : " +ppn+"\n"+
                        " PPJ : " +ppj+"\n"+
                        " rptk : " +rptk+"\n"+
                        " ref : " +refNo+"\n"+
                        " nometer : " +meterNo+"\n"+
                        " idpel : " +customerId);


        // Needs the status code extra to be non-null. "000" means SUKSES, "001" to "003" mean
        // PENDING, and any other code means GAGAL. For example, "001" gives "STATUS TRANSAKSI :
        // PENDING (001)".
        if (statusCode.equals("000")){
            status ="SUKSES";
        }else if (statusCode.equals("001") || statusCode.equals("002") ||statusCode.equals("003")){
            status ="PENDING";
        }else {
            status ="GAGAL";
        }
        statusText = "STATUS TRANSAKSI : "+status +" ("+statusCode+")";
        // The customer ID view shows the "nohp" extra rather than the parsed customerId. Both
        // receipts print that same extra on their ID line.
        idpelView.setText(phoneNumber);
        customerNameView.setText(customerName);
        tariffPowerView.setText(tariffPower);
        payAmountView.setText(payAmount);
        nominalView.setText(nominal);
        kwhView.setText(kwhCount);
        tokenView.setText(token);
    }

    /**
     * Names are returned in list order, which is the index mapping the spinner and connect code
     * rely on. Devices without a name are listed by their address.
     */
    private String[] toNameArray(ArrayList<BluetoothDevice> devices){
        // A null list gives an empty array, so the spinner is built with no entries.
        if(devices == null){
            return new String[]{};
        }

        String[] names = new String[devices.size()];
        for(int i=0; i<names.length; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return names;
    }


    /**
     * Runs from onCreate after the bonded devices are listed, so autoConnectPrinter can match
     * against them.
     */
    private void loadPrinterName() {
        String namePrint ="TEST";

        // The stored value must be non-null for the equals check below.
        printerName = MerchantHelper.getDatabaseString(this,"printer");

        // A stored value of "TEST" skips auto-connect. namePrint only feeds the log line.
        if (printerName.equals("TEST")) {
            namePrint = "TEST " + printerName;
        }else{
            autoConnectPrinter(printerName);

            namePrint = printerName;
        }
        Log.d("NMPRINT",namePrint);

    }


    /**
     * Builds the 11-field receipt for a 42-column printer. Each line is centered by left padding
     * of (42 - length) / 2 spaces. A 24-char token gets 9 spaces. Text of 42 chars or more gets
     * none.
     */
    private void printReceiptStandard() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        String token = this.token, statusText = this.statusText;


        int lenName = storeName.length();
        int lenAddress = storeAddress.length();
        int lenStatusText = statusText.length();

        // The padding is (42 - length) / 2 with integer division. For a 20-character token that is
        // 11 spaces. A negative count leaves the loop without running, so there is no padding.
        int centeredText = (42 - token.length()) / 2;
        String spacesCenteredText = "";
        for (int i=0; i < centeredText; i++){
            spacesCenteredText = spacesCenteredText+" ";
        }

        token = spacesCenteredText+token;

        // For example, "STATUS TRANSAKSI : SUKSES (000)" has 31 characters, so (42 - 31) / 2 = 5
        // spaces.
        int centeredStatus = (42 - lenStatusText) / 2;
        String spacesCenteredStatus = "";
        for(int i =0;i < centeredStatus;i++){
            spacesCenteredStatus = spacesCenteredStatus + " ";
        }

        statusText = spacesCenteredStatus + statusText;

        //center nama
        String spacesCenteredName = "";
        // A store name of 42 characters or more is printed as it is, without padding or wrapping.
        int centeredName = (42 - lenName) / 2;
        for(int i =0;i < centeredName;i++){
            spacesCenteredName = spacesCenteredName + " ";
        }
        storeName = spacesCenteredName + storeName;

        //split address
        String linesOne = null;
        String lineStrOne = null;
        String linesTwo = null;
        String lineStrTwo ;

        // Splits an address into two lines at character 42. For example, a 50-character address
        // gives a 42-character first line with no padding and an 8-character second line with 17
        // spaces. A remainder longer than 42 characters is not split again.
        if (storeAddress.length() > 42) {
            linesOne = storeAddress.substring(0, 42);
            // Needs storeAddress to be non-null, as do storeName and statusText above. A missing
            // extra throws before anything is printed.
            linesTwo = storeAddress.substring(42, lenAddress);
            lineStrOne = "";
            lineStrTwo = "";

            int lenStrOne = linesOne.length();
            int lenStrTwo = linesTwo.length();
            int centeredStrOne = (42 - lenStrOne) / 2;
            String spacesCenteredStrOne = "";
            for (int i = 0; i < centeredStrOne; i++) {
                spacesCenteredStrOne = spacesCenteredStrOne + " ";
            }
            lineStrOne = spacesCenteredStrOne + linesOne;

            int centeredStrTwo = (42 - lenStrTwo) / 2;
            String spacesCenteredStrTwo = "";
            for (int i = 0; i < centeredStrTwo; i++) {
                spacesCenteredStrTwo = spacesCenteredStrTwo + " ";
            }
            lineStrTwo = spacesCenteredStrTwo + linesTwo;

            storeAddress = lineStrOne + "\n" + lineStrTwo;

        } else {
            int centeredAddress = (42 - lenAddress) / 2;
            String spacesCenteredAddress = "";
            for (int i = 0; i < centeredAddress; i++) {
                spacesCenteredAddress = spacesCenteredAddress + " ";
            }

            storeAddress = spacesCenteredAddress + storeAddress;
        }

            long timestamp = System.currentTimeMillis();

        // The header lines are fixed text. Only the store name, the address and the date come from
        // the intent.
        String bills = "\n          LOKET PINTAR INDONESIA          \n" + storeName +
                "\n" + storeAddress +
                "\n==========================================\n" +
                "Tanggal :                   " + dateText +
                "\n\n                  (COPY)\n" +
                "           STRUK TOKEN LISTRIK\n";

        bills = bills+"\n";

        Log.d("TOKEN",
                " token : " + token + "\n" +
                        " nama : " + customerName + "\n" +
                        " kwh : " + kwhCount + "\n" +
                        " daya : " + tariffPower + "\n" +
                        " PPN : " + ppn + "\n" +
                        " PPJ : " + ppj + "\n" +
                        " rptk : " + rptk + "\n" +
                        " ref : " + refNo + "\n" +
                        " nometer : " + meterNo + "\n" +
                        " idpel : " + customerId);

        // Each line is a fixed-width label followed by a value. The ID line prints phoneNumber
        // from the intent, not the parsed customerId.
        String billsContent =


                "No. Meter     : " + meterNo + "\n" +
                        "ID Pelanggan  : " + phoneNumber + "\n" +
                        "Nama          : " + customerName + "\n" +
                        "Tarif/Daya    : " + tariffPower + "\n" +
                        "Rp. Bayar     : " + payAmount + "\n" +
                        "PPN           : " + ppn + "\n" +
                        "PPJ           : " + ppj + "\n" +
                        "Stroom/Token  : " + rptk + "\n" +
                        "Jumlah KWH    : " + kwhCount + "\n";


        // The label and the centered token are on separate lines, so the padding computed above
        // lines the token up in the middle.
        String tokenLabel =

                "TOKEN         : " +
                        "\n" + token + "\n";

        // The admin line is fixed text and does not read any field. Only statusText changes at the
        // end of the receipt.
        String adminBankFee =
                "Admin Bank    : Rp. 2,500\n" +
                        "\n             SIMPAN RESI INI\n" +
                        "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n" +statusText+"\n\n";

        // The whole receipt is encoded in one call with these four byte arguments, and the same
        // arguments are used by printReceiptDetailed.
        byte[] buffer = TextCipher.encrypt(
                        bills+billsContent+tokenLabel+adminBankFee,

                (byte) 1,
                (byte) 48,
                (byte) 0x1A,
                (byte) 00);

        // The encoded bytes are copied into a new array of the same length. The builder then gets
        // the whole array, from offset 0 to len.
        int len = buffer.length;
        byte[] dataPrint = new byte[len];
        System.arraycopy(buffer, 0, dataPrint, 0, buffer.length);
        // send the encoded receipt to the printer
        sendToPrinter(PrinterCommandBuilder.build((byte)0x44, dataPrint, 0, len));


    }


    /**
     * Builds the 17-field receipt using the same 42-column centering and address split as
     * printReceiptStandard, with extra lines for the extended fields.
     */
    private void printReceiptDetailed() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        String token = this.token, statusText = this.statusText;
        String serviceFee = this.serviceFee, payAmountDetail = this.payAmountDetail;
        // add the currency prefix to the service fee and the pay amount
        serviceFee = (serviceFee.contains("-") )?  serviceFee : "Rp. "+helper.formatBalance(serviceFee);
        payAmountDetail = (payAmountDetail.contains("-")) ?  payAmountDetail: "Rp. "+ helper.formatBalance(payAmountDetail);

        int lenName = storeName.length();
        int lenAddress = storeAddress.length();

        int lenStatusText = statusText.length();

        int centeredText = (42 - token.length()) / 2;
        String spacesCenteredText = "";
        for (int i=0; i < centeredText; i++){
            spacesCenteredText = spacesCenteredText+" ";
        }

        token = spacesCenteredText+token;

        int centeredStatus = (42 - lenStatusText) / 2;
        String spacesCenteredStatus = "";
        for(int i =0;i < centeredStatus;i++){
            spacesCenteredStatus = spacesCenteredStatus + " ";
        }

        statusText = spacesCenteredStatus + statusText;

        //center nama
        String spacesCenteredName = "";
        int centeredName = (42 - lenName) / 2;
        for(int i =0;i < centeredName;i++){
            spacesCenteredName = spacesCenteredName + " ";
        }
        storeName = spacesCenteredName + storeName;

        //split address
        String linesOne = null;
        String lineStrOne = null;
        String linesTwo = null;
        String lineStrTwo ;

        // Same split as the standard receipt: the first 42 characters go on one line and the rest
        // on a second, each centered separately.
        if(storeAddress.length() > 42){
            linesOne = storeAddress.substring(0, 42);
            linesTwo = storeAddress.substring(42, lenAddress);
            lineStrOne = "";
            lineStrTwo = "";

            int lenStrOne = linesOne.length();
            int lenStrTwo = linesTwo.length();
            int centeredStrOne = (42 - lenStrOne) / 2;
            String spacesCenteredStrOne = "";
            for(int i =0;i < centeredStrOne;i++){
                spacesCenteredStrOne = spacesCenteredStrOne + " ";
            }
            lineStrOne =  spacesCenteredStrOne + linesOne;

            int centeredStrTwo = (42 - lenStrTwo) / 2;
            String spacesCenteredStrTwo = "";
            for(int i =0;i < centeredStrTwo;i++){
                spacesCenteredStrTwo = spacesCenteredStrTwo + " ";
            }
            lineStrTwo =  spacesCenteredStrTwo + linesTwo;

            storeAddress = lineStrOne + "\n" + lineStrTwo;
        }
        else{
            int centeredAddress = (42 - lenAddress) / 2;
            String spacesCenteredAddress = "";
            for(int i =0;i < centeredAddress;i++){
                spacesCenteredAddress = spacesCenteredAddress + " ";
            }

            storeAddress =  spacesCenteredAddress + storeAddress;
        }

        long timestamp = System.currentTimeMillis();

        String bills =  "\n          LOKET PINTAR INDONESIA          \n" + storeName +
                "\n" + storeAddress +
                "\n==========================================\n" +
                "Tanggal :                   " + dateText +
                "\n\n                  (COPY)\n" +
                "           STRUK TOKEN LISTRIK\n";

        bills = bills+"\n";

        Log.d("TOKEN",
                " token : " +token+"\n"+
                        " nama : " +customerName+"\n"+
                        " kwh : " +kwhCount+"\n"+
                        " daya : " +powerVa+"\n"+
                        " PPN : " +ppn+"\n"+
                        " PPJ : " +ppj+"\n"+
                        " rptk : " +rptk+"\n"+
                        " ref : " +refNo+"\n"+
                        " nometer : " +meterNo+"\n"+
                        " idpel : " +customerId);


        // Unlike the standard receipt, this prints refNoCopy, whose "REF:" prefix was never
        // stripped, and it ends with the centered token.
        String billsContent =

                "NO METER        : " + meterNo + "\n" +
                        "ID PEL          : " + phoneNumber + "\n" +
                        "NAMA            : " + customerName + "\n" +
                        "TARIF/DAYA      : " + tariffPower + "\n" +
                        "REF             : " + refNoCopy + "\n" +
                        "JML KWH         : " + kwhCount + "\n" +
                        "MATERAI         : " + materai + "\n" +
                        "PPN             : " + ppn + "\n" +
                        "PPJ             : " + ppj + "\n" +
                        "ANGSURAN        : " + angsuran + "\n" +
                        "RP STROOM/TOKEN : " + rptk + "\n" +
                        "ADMIN BANK      : " + adminBank + "\n" +
                        "RP BAYAR        : " + payAmountDetail + "\n" +
                        "STROOM/TOKEN    : " +
                        "\n" + token + "\n";

        String infoBiayaJasa = "";

        // The service fee line is added only when the formatted fee is not "Rp. 0", "Rp. 0,00" or
        // "-". The check depends on the exact text formatBalance returns.
        if(!serviceFee.equals("Rp. 0") && !serviceFee.equals("-") && !serviceFee.equals("Rp. 0,00")){
            infoBiayaJasa =  "BIAYA JASA      : "+ serviceFee +"\n";
        }else {
            Log.d("PLN","biaya jasa 0");
        }
        String adminBankFee;
        // callCenterNote, the 17th field, is appended to this line. On the 11-field path it stays
        // "-".
        adminBankFee = "Informasi Hubungi Call Center 123 Atau Hub PLN Terdekat "+ callCenterNote +"\n"
                + "             SIMPAN RESI INI\n" +
                "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n"+statusText+"\n\n";

        // Encoded and sent the same way as the standard receipt, so both layouts reach the printer
        // through one command shape.
        byte[] buffer = TextCipher.encrypt(bills+billsContent+infoBiayaJasa+adminBankFee,
                (byte) 1,
                (byte) 48,
                (byte) 0x1A,
                (byte) 00);

        int len = buffer.length;
        byte[] dataPrint = new byte[len];
        System.arraycopy(buffer, 0, dataPrint, 0, buffer.length);
        // send the encoded receipt to the printer
        sendToPrinter(PrinterCommandBuilder.build((byte)0x44, dataPrint, 0, len));

    }

    /**
     * Print failures are logged and shown in a toast.
     */
    private void sendToPrinter(byte[] data) {
        try {
            // Needs a connected printer. The print button is only enabled in onPrinterConnected.
            printer.print(data);
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * The steps must run in this order: the views and helper must exist before parseTokenData, and
     * the bonded devices must be listed before loadPrinterName tries to match them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pls_listrik_printer);

        dbHelper = new DatabaseHelper(this);
        dataLoader = new DataSyncHelper(this);

        // dataLoader and dbHelper are opened here and closed in onDestroy.
        dataLoader.open();
        database = dbHelper.getReadableDatabase();
        helper = new MerchantHelper(this);

        serialNumber = getIntent().getStringExtra("cek_serialnumber");
        dateText = getIntent().getStringExtra("tanggal");
        statusCode = getIntent().getStringExtra("cek_statuscode");

        phoneNumber = getIntent().getStringExtra("nohp");
        nominal =getIntent().getStringExtra("nominal");
        // Expects the nominal extra to look like "Rp. " followed by an integer with comma
        // grouping. Anything else, such as a decimal part, throws NumberFormatException and
        // onCreate fails.
        int getCharged = Integer.parseInt(nominal.replace("Rp. ","").replace(",",""));
        // The pay amount is the nominal plus 3000. For example, "Rp. 20,000" parses as 20000,
        // becomes 23000, and the US-locale formatter shows it as "Rp. 23,000".
        getCharged = getCharged + 3000;

        double dBalance = Double.parseDouble(String.valueOf(getCharged));
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        payAmount = "Rp. "+formatter.format(dBalance);

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        provider = getIntent().getStringExtra("provider");

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        idpelView =(TextView)findViewById(R.id.idpel);
        customerNameView = (TextView)findViewById(R.id.nama);
        tariffPowerView = (TextView)findViewById(R.id.tarifdaya);
        payAmountView = (TextView)findViewById(R.id.rpbayar);
        nominalView = (TextView)findViewById(R.id.nominal);
        kwhView = (TextView)findViewById(R.id.kwh);
        tokenView = (TextView)findViewById(R.id.token);

        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // A null adapter means the device has no Bluetooth, so none of the controls or the printer
        // below are set up.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null){
            showUnsupportedState();
        }else{
            // When Bluetooth is off, no devices are listed, so the list stays empty until the
            // state receiver sees STATE_ON.
            if(!bluetoothAdapter.isEnabled()){
                onBluetoothDisabled();
            }else{
                showEnabledState();

                // Listing paired devices
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                // Appends to the list created with the field, which is empty at this point, so the
                // spinner order follows the set's iteration order.
                if(pairedDevices != null){
                    devices.addAll(pairedDevices);

                    populateDeviceSpinner();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancelling the dialog stops discovery, which then delivers DISCOVERY_FINISHED to the
            // receiver.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    bluetoothAdapter.cancelDiscovery();
                }
            });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The printer reports its connection progress through these callbacks, which drive the
            // connect dialog and the button states.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String error) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();

                    onPrinterConnected();
                }

                @Override
                public void onStartConnecting() {
                    connectDialog.show();
                }

                @Override
                public void onConnectionCancelled(){
                    connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    onPrinterDisconnected();
                }
            });


            // Asks the system to turn on Bluetooth. The screen updates only when the receiver gets
            // STATE_ON, because no onActivityResult handler is defined.
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            // The layout is fixed by parseTokenData, which runs at the end of onCreate, before the
            // button can be pressed.
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(useAltLayout){
                        printReceiptDetailed();
                    }else{
                        printReceiptStandard();
                    }
                }
            });
        }

        // Register the BroadcastReceiver
        try{
            // Registration runs even without an adapter, and onDestroy unregisters the receiver in
            // either case.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(stateReceiver, filter);


        }catch (Exception e){
            e.printStackTrace();
        }

        // loadPrinterName is the only path that leads to autoConnectPrinter, so auto-connect
        // happens once per activity creation.
        loadPrinterName();
        // Runs last because it writes into the TextViews found above and uses helper for currency
        // formatting.
        parseTokenData();
    }

    /**
     * Locks the spinner while connected, so the selected device stays the one the connect toggle
     * will disconnect.
     */
    private void onPrinterConnected(){
        showToast("Connected");

        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * The reverse of showEnabledState: only the enable button stays visible until Bluetooth turns
     * on again.
     */
    private void onBluetoothDisabled(){
        showToast("Bluetooth disabled");

        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Called from the printer listener and from the connect toggles, and returns the screen to
     * device selection.
     */
    private void onPrinterDisconnected(){
        showToast("Disconnected");

        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. The helpers are closed after the receiver is
        // removed.
        unregisterReceiver(stateReceiver);
        dataLoader.close();
        dbHelper.close();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Starting discovery makes the receiver clear the list and show the scan dialog, and
            // each device it finds is then added to the spinner.
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any scan and drops the printer connection. Nothing reconnects
        // on return, because auto-connect only runs from onCreate.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        try{
            // The null check covers devices without Bluetooth, where onCreate never creates the
            // printer.
            if (printer != null) {
                printer.disconnect();
            }
        }catch (PrinterException err){
            err.printStackTrace();
        }

        super.onPause();
    }
}
