/*
 * Reprints a past bill payment as a copy receipt on a Bluetooth printer, using values passed in
 * the launching intent. onCreate reads every extra into string fields, fills the summary views,
 * lists bonded devices in the spinner and tries to connect to the printer name saved for the
 * merchant. bluetoothReceiver and the connect button handle scanning, pairing and connecting. The
 * print button picks one layout method from the receipt text, product code, biller code and biller
 * name; each layout centres header lines in a 42-column width, builds the text and passes it
 * through TextCipher.encrypt and PrinterCommandBuilder.build to sendToPrinter. Layouts write
 * padded text back into shared fields such as storeName, storeAddress, providerName, wrappedSigner
 * and statusLine, so each prepare method must run before the print method it calls, and a
 * successful print finishes the activity.
 */
package lpi.myboss.Riwayat.Transaksi.Tagihan;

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

import fd.PrinterException;

import command.PrinterCommandBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util.TextCipher;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

/**
 * Every receipt value is held as a String field. The layouts test for the literal "NULL" and for
 * empty strings to decide which lines to print.
 */
public class printCopyStrukTagihanMutasi extends Activity {

    /**
     * Request code sent with the system request to turn Bluetooth on. When the adapter turns on,
     * the STATE_ON branch of bluetoothReceiver updates the controls and reloads the bonded
     * devices.
     */
    private static final int REQUEST_ENABLE_BT = 1000;
    /**
     * Null on a device without Bluetooth. onCreate then skips creating the printer and the button
     * handlers, and onOptionsItemSelected and onPause check for null before using it.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created in onCreate only when an adapter exists, so it stays null on devices without
     * Bluetooth; onPause checks for that before disconnecting.
     */
    private BluetoothPrinter printer;
    /**
     * Shown when discovery starts and dismissed when it finishes. Its Cancel button also cancels
     * discovery, and the finished broadcast then refreshes the list.
     */
    private ProgressDialog scanDialog;
    /**
     * Driven by the printer listener set up in onCreate: shown on onStartConnecting, and dismissed
     * on connected, failed or cancelled.
     */
    private ProgressDialog connectDialog;
    /**
     * Opened readable in onCreate from dbHelper. dbHelper is closed in onDestroy.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity.
     */
    private DataSyncHelper sessionHelper;
    private Button enableButton;
    private Button connectButton;
    private Button printButton;
    private Spinner deviceSpinner;
    /**
     * Spinner positions index this list directly, because refreshDeviceList builds the spinner
     * entries from it in the same order. selectPrinterByName and pairAndConnectSelected rely on
     * that when they map a position p to foundDevices.get(p), so any change to the list must be
     * followed by refreshDeviceList.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    TextView customerIdView;
    TextView customerNameView;
    TextView periodView;
    TextView billView;
    TextView adminView;
    TextView totalPaymentView;
    TextView statusView;
    String customerName;
    String tariffPower;
    /**
     * The "NULL" initial values last only until onCreate assigns each of these fields from an
     * intent extra. After that a missing extra leaves null, while "NULL" is a value the sender
     * passes and the layouts test for it to leave a line out.
     */
    String receiptNumber = "NULL";
    String isPenalty = "NULL";
    String penaltyRaw = "NULL";
    String billingPeriod;
    String customerNumber;
    String penaltyFormatted;
    String connectionNumber = "NULL";
    String billerCode = "NULL";
    String isSurabaya = "NULL";
    String billNominal;
    String receiptText = "NULL";
    String adminFee;
    String totalPayment;
    String tariffCode = "NULL";
    String dueDate = "NULL";
    String meterReading = "NULL";
    String retribution = "NULL";
    String isDetailPrice = "NULL";
    /**
     * Up to six billing-period rows. A row is printed only when its label is neither "NULL" nor
     * empty, and its paired amount must then parse as a double.
     */
    String periodLabel1 = "NULL";
    String billAmount1 = "NULL";
    String periodLabel2 = "NULL";
    String billAmount2 = "NULL";
    String periodLabel3 = "NULL";
    String billAmount3 = "NULL";
    String periodLabel4 = "NULL";
    String billAmount4 = "NULL";
    String periodLabel5 = "NULL";
    String billAmount5 = "NULL";
    String periodLabel6 = "NULL";
    String billAmount6 = "NULL";

    // PGN
    String pgnPeriod = "NULL";
    String pgnVolume = "NULL";
    /**
     * printPgnBill leaves out the AJ REFF line when this holds "NULL". Any other value, including
     * empty, is printed.
     */
    String ajReference = "NULL";
    String pgnBillTotal = "NULL";
    String pgnTotalPayment = "NULL";
    String pgnAdminFee = "NULL";

    /**
     * signerName centred to 42 columns, or split after 42 characters into two centred lines. It is
     * set by printReceiptWithDetail, prepareStrukPln and prepareSurabayaReceipt, and read by the
     * header of the layout each of them leads to.
     */
    String wrappedSigner;
    /**
     * Printed as given on the TANGGAL header line. transactionTime is the separately reformatted
     * raw time.
     */
    String transactionTimeText;
    String operatorName = "NULL";
    String billerName = "NULL";
    /**
     * rawTransactionTime converted from yyMMddHHmmss to dd-MM-yyyy HH:mm:ss, or empty when parsing
     * fails. It is first set in onCreate and recomputed by printReceiptWithDetail and the prepare
     * methods.
     */
    String transactionTime;
    /**
     * "000" selects the paid wording in the closing block, "002" the pending wording and any other
     * value the failed wording. Every layout appends it in brackets to the status line.
     */
    String transactionCode;
    String rawTransactionTime;
    String transactionStatus;
    /**
     * Set to pamName in onCreate. It feeds wrappedSigner in the header and starts the "MENYATAKAN
     * STRUK INI" closing line.
     */
    String signerName;
    /**
     * Rebuilt from scratch by each layout and then left-padded. Example: "STATUS TRANSAKSI :
     * SUKSES (000)" is 31 characters, so it gets (42 - 31) / 2 = 5 leading spaces.
     */
    String statusLine;
    String accountAddress = "NULL";
    String pamName = "NULL";
    String productName;
    /**
     * Printed only by printGeneralReceipt, and only when it is neither "NULL" nor empty.
     */
    String usage = "NULL";
    /**
     * printTelcoBmsReceipt treats "-", "NULL" and empty alike as having no reference and leaves
     * out the NO. REF line.
     */
    String telcoReference = "-";
    /**
     * stampDuty, nonWaterCharge and burdenCharge are printed only by printGeneralReceipt. Each is
     * skipped for "NULL" or "0"; any other value must parse as a double.
     */
    String stampDuty = "NULL";
    String nonWaterCharge = "NULL";
    String burdenCharge = "NULL";
    /**
     * Filled by connectSavedPrinter from MerchantHelper.getDatabaseString and then matched against
     * the spinner entries.
     */
    String printerName;
    /**
     * storeName and storeAddress are overwritten with their padded form by every layout. The print
     * button reloads both from the intent before each print so the padding is not applied twice.
     */
    String storeName;
    String storeAddress;
    /**
     * Centred in place by printProviderBill, printPlnPascaReceipt, printBillReceipt and
     * printTelcoBmsReceipt, and reloaded from the intent by the print button.
     */
    String providerName;
    /**
     * Keeps the UI in step with Bluetooth events. It toggles controls on adapter on/off and
     * collects discovered devices. It refreshes the spinner as a scan starts, finds devices and
     * ends, and connects the selected device once bonding completes unless already connected.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra yields ERROR, which matches neither case, so the broadcast
                // is ignored. The intermediate turning-on and turning-off states are ignored too.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        onBluetoothEnabled();
                        // As in onCreate, the bonded devices are listed once Bluetooth is on.
                        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                        if (bondedDevices != null) {
                            // The list is replaced rather than added to, so switching Bluetooth
                            // off and on does not list a bonded device twice.
                            foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                            refreshDeviceList();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        onBluetoothDisabled();
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Starting discovery replaces the whole list, so bonded devices added in onCreate
                // drop out until they are found again. refreshDeviceList rebuilds the spinner at
                // once, so spinner positions keep indexing the new list.
                foundDevices = new ArrayList<BluetoothDevice>();
                refreshDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Rebuilding after the dialog closes shows the final list and moves the selection
                // back to the first entry.
                scanDialog.dismiss();
                refreshDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Nothing is deduplicated, so a device reported more than once during a scan gets
                // one spinner entry for each report.
                BluetoothDevice device = (BluetoothDevice)
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                foundDevices.add(device);
                refreshDeviceList();

                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);

                // Other bond states, such as bonding in progress or no bond, only fall through
                // without any action.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Bonding finishes asynchronously after createBond. When the bond completes and
                    // the printer is not connected, this connects to the device currently selected
                    // in the spinner, not necessarily the one that was just bonded.
                    if (!printer.isConnected()) {
                        pairAndConnectSelected();
                    }
                }
            }
        }

    };

    /**
     * Layout reached only through prepareSurabayaReceipt, which must run first because it centres
     * storeName and storeAddress and sets wrappedSigner, transactionTime and statusLine. Unlike
     * the other layouts, the header is marked (COPY) and worded as paid-in-full only when
     * transactionCode is "000"; for other codes the copy mark is left out. The body lists the
     * period rows, optional penalty and retribution lines, admin fee and total, then the total in
     * words and a closing block chosen by transactionCode.
     */
    private void printPlnPaidReceipt() {
        String galleryReceipt = "";
        // transactionCode comes straight from the intent and must not be null here.
        if (transactionCode.equals("000")) {
            galleryReceipt = "\n          LOKET PINTAR INDONESIA          \n"
                    + storeName + "\n"
                    + storeAddress + "\n"
                    + "==========================================\n"
                    + "TANGGAL :                   " + transactionTimeText
                    + "\n\n                  (COPY)\n"
                    + "          STRUK PEMBAYARAN LUNAS\n" + wrappedSigner + "\n"
                    + "       SURYA SEMBADA KOTA SURABAYA\n";
        } else {
            galleryReceipt = "\n          LOKET PINTAR INDONESIA          \n"
                    + storeName + "\n"
                    + storeAddress + "\n"
                    + "==========================================\n"
                    + "TANGGAL :                   " + transactionTimeText
                    + "\n\n             STRUK PEMBAYARAN\n" + wrappedSigner + "\n"
                    + "       SURYA SEMBADA KOTA SURABAYA\n";
        }

        // The header block is appended first, followed by one labelled line per field, in the
        // order the paper shows them.
        StringBuilder printModifier = new StringBuilder();
        printModifier.append(galleryReceipt + "\n");
        printModifier.append("TANGGAL       : " + transactionTime + "\n\n");
        printModifier.append("NO. RESI      : " + receiptNumber + "\n");
        printModifier.append("NAMA PAM      : " + pamName + "\n");
        // A non-empty connectionNumber other than "NULL" gives the NO. SAMBUNGAN label, while
        // empty or "NULL" gives NO. PELANGGAN. customerNumber is printed after either label.
        printModifier.append(((connectionNumber.length() > 0) ?
                ((connectionNumber.equals("NULL")) ? "NO. PELANGGAN : " : "NO. SAMBUNGAN : ") : "NO. PELANGGAN : ")
                + customerNumber + "\n");
        printModifier.append("NAMA          : " + customerName + "\n");
        printModifier.append("KODE TARIF    : " + tariffCode + "\n");
        printModifier.append("JATUH TEMPO   : " + dueDate + "\n");
        // Only "NULL" removes the address line; any other value, empty included, prints it.
        if(accountAddress.equals("NULL")) {
            Log.d("ALAMAT","NULL");
        } else {
            printModifier.append("ALAMAT        : " + accountAddress + "\n");
        }
        printModifier.append("STAND METER   : " + meterReading + "\n");
        printModifier.append("RINCIAN TAGIHAN\n");
        // Amounts are formatted with US grouping. For example, "125000" prints as "Rp 125,000" and
        // "125000.5" prints as "Rp 125,000.5". A present label with an amount that does not parse
        // as a double throws before anything is sent.
        if (!periodLabel1.equals("NULL") && periodLabel1.length() > 0) {
            NumberFormat taglangsungFormat = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat taglangsungDecimal = (DecimalFormat)taglangsungFormat;
            String nominalTagihan = taglangsungDecimal.format(Double.parseDouble(billAmount1));
            printModifier.append("  " + periodLabel1 + "     : Rp " + nominalTagihan + "\n");
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym1 null");
        }
        if (!periodLabel2.equals("NULL") && periodLabel2.length() > 0) {
            NumberFormat taglangsungFormat = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat taglangsungDecimal = (DecimalFormat)taglangsungFormat;
            String nominalTagihan = taglangsungDecimal.format(Double.parseDouble(billAmount2));
            printModifier.append("  " + periodLabel2 + "     : Rp " + nominalTagihan + "\n");
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym2 null");
        }
        if (!periodLabel3.equals("NULL") && periodLabel3.length() > 0) {
            NumberFormat taglangsungFormat = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat taglangsungDecimal = (DecimalFormat)taglangsungFormat;
            String nominalTagihan = taglangsungDecimal.format(Double.parseDouble(billAmount3));
            printModifier.append("  " + periodLabel3 + "     : Rp " + nominalTagihan + "\n");
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym3 null");
        }
        if (!periodLabel4.equals("NULL") && periodLabel4.length() > 0) {
            NumberFormat taglangsungFormat = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat taglangsungDecimal = (DecimalFormat)taglangsungFormat;
            String nominalTagihan = taglangsungDecimal.format(Double.parseDouble(billAmount4));
            printModifier.append("  " + periodLabel4 + "     : Rp " + nominalTagihan + "\n");
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym4 null");
        }
        if (!periodLabel5.equals("NULL") && periodLabel5.length() > 0) {
            NumberFormat taglangsungFormat = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat taglangsungDecimal = (DecimalFormat)taglangsungFormat;
            String nominalTagihan = taglangsungDecimal.format(Double.parseDouble(billAmount5));
            printModifier.append("  " + periodLabel5 + "     : Rp " + nominalTagihan + "\n");
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym5 null");
        }
        if (!periodLabel6.equals("NULL") && periodLabel6.length() > 0) {
            NumberFormat taglangsungFormat = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat taglangsungDecimal = (DecimalFormat)taglangsungFormat;
            String nominalTagihan = taglangsungDecimal.format(Double.parseDouble(billAmount6));
            printModifier.append("  " + periodLabel6 + "     : Rp " + nominalTagihan + "\n");
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
        }
        Log.d("PAM","listrik_pasca_ispinalty " + isPenalty);
        // The penalty line needs isPenalty to be exactly "TRUE". Empty, "NULL" and any other value
        // only log.
        if (isPenalty.length() > 0) {
            if(!isPenalty.equals("NULL")) {
                if (isPenalty.equals("TRUE")) {
                    printModifier.append("TAG.LALU/DENDA: Rp " + penaltyFormatted + "\n");
                } else {
                    Log.d("PAM", "BIMASAKTI listrik_pasca_ispinalty else else");
                }
            } else {
                Log.d("PAM", "BIMASAKTI listrik_pasca_ispinalty null");
            }
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_ispinalty 0");
        }
        // Retribution is skipped for empty, "NULL" and "0". Otherwise it is formatted by
        // MerchantHelper.formatRupiah, and if that throws the raw text is printed instead so the
        // line still appears.
        if (retribution.length() > 0 && !retribution.equals("NULL") && !retribution.equals("0")) {
            try {
                printModifier.append("RETRIBUSI     : Rp " + MerchantHelper.formatRupiah(retribution) + "\n");
            } catch (Exception e) {
                printModifier.append("RETRIBUSI     : Rp " + retribution + "\n");
            }
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_retribusi null");
        }
        printModifier.append("ADMIN         : " + adminFee + "\n");
        printModifier.append("                   -----------------------\n");
        printModifier.append("TOTAL TAGIHAN : " + totalPayment + "\n\n");

        // The total is reduced to digits for the words line. Example: "Rp. 152,500" loses its
        // commas to give "Rp. 152500"; it contains "Rp.", so "Rp. " is removed, leaving "152500".
        // A value with "Rp" but no dot has "Rp " removed instead.
        String billLen = totalPayment;
        String billLen1 = billLen.replaceAll(",","");
        if(billLen.contains("Rp.")) {
            String billLen2 = billLen1.replaceAll("Rp. ","");
            billLen1 = billLen2;
        } else {
            if(billLen.contains("Rp")) {
                String billLen2 = billLen1.replaceAll("Rp ","");
                billLen1 = billLen2;
            }
        }

        printModifier.append("TERBILANG     :\n");
        // Integer.parseInt needs a plain integer at this point. Totals with decimals or other
        // leftover text throw here, so nothing reaches the printer.
        printModifier.append(NumberToWords.toWords(Integer.parseInt(billLen1)) + " RUPIAH\n\n");
        // The first branch adds the signer statement and contact lines for a paid transaction.
        // Pending and failed codes get a single centred notice instead.
        if (transactionCode.equals("000")) {
            printModifier.append("   " + signerName + " MENYATAKAN STRUK INI\n");
            printModifier.append(" SEBAGAI BUKTI PEMBAYARAN LUNAS YANG SAH\n");
            printModifier.append("              MOHON DISIMPAN\n");
            printModifier.append("        website www.pdam-sby.go.id\n");
            printModifier.append("        Call Center (031)292-6666\n");
        } else {
            if (transactionCode.equals("002")) {
                printModifier.append("  TRANSAKSI PENDING SILAHKAN CEK MUTASI\n");
            } else {
                printModifier.append("             TRANSAKSI GAGAL\n");
            }
        }

        // statusLine was already centred by prepareSurabayaReceipt before this method was called.
        printModifier.append(statusLine + "\n\n");

        // The finished text becomes the printer payload through TextCipher.encrypt. Every layout
        // passes the same four fixed byte arguments.
        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        // pdu is a full-length copy of printText. PrinterCommandBuilder.build then wraps the whole
        // range, with the same fixed first argument used by every layout, into the bytes handed to
        // sendToPrinter.
        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Chosen by the print handler whenever the receipt extra is longer than five characters. It
     * centres the store lines and signer, recomputes transactionTime and statusLine, then prints
     * the standard header above the preformatted receipt text instead of building the body field
     * by field.
     */
    private void printReceiptWithDetail() {
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();

        // Centring pads with (42 - length) / 2 spaces, so a 20-character name gets 11. Names of 41
        // or more characters get none, because the loop bound is then zero or negative.
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;

        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        // The padded text is written back into storeName, and storeAddress is overwritten the same
        // way below. These fields hold the centred form from this point on. The print button
        // reloads the raw values before each print.
        storeName = receiptResult;
        // Addresses over 42 characters are cut at column 42 into two lines, each centred on its
        // own. A 50-character address gives a full first line and an 8-character second line
        // padded with (42 - 8) / 2 = 17 spaces. Past 84 characters the second line is itself
        // longer than 42 and gets no padding or further wrapping.
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }

        // The signer follows the same cut-and-centre rule as the address. The result goes to
        // wrappedSigner, and signerName keeps its original text for the closing line.
        int signerNamelen = signerName.length();
        if (signerName.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = signerName.substring(substringresult, limit);
            String receiptStr2 = signerName.substring(limit, signerNamelen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            wrappedSigner = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - signerNamelen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + signerName;
            wrappedSigner = receiptDetailResult;
        }

        Log.d("WKTTRANSAKSI", "BIMASAKTI inquiry_transactiontime_raw " + rawTransactionTime);
        // rawTransactionTime is expected as twelve digits in yyMMddHHmmss order. A null or
        // unparsable value is caught, leaves convertedDate null and results in an empty
        // transactionTime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(rawTransactionTime);
        } catch (Exception e){
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        transactionTime = convertedDate != null ? newFormat.format(convertedDate) : "";
        Log.d("WKTTRANSAKSI", "BIMASAKTI " + transactionTime);

        Log.d("MTS_DTL","print bm_tanggal " + transactionTime);

        // Built after transactionStatus and transactionCode are final, then centred with the same
        // (42 - length) / 2 rule.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;

        String printNewLine = "\n          LOKET PINTAR INDONESIA          \n"
                + storeName + "\n"
                + storeAddress + "\n"
                + "==========================================\n"
                + "TANGGAL :                   " + transactionTimeText
                + "\n\n                  (COPY)\n"
                + "             STRUK PEMBAYARAN\n" + wrappedSigner + "\n";


        StringBuilder printModifier = new StringBuilder();
        printModifier.append(printNewLine + "\n");
        // Each "|" in receiptText becomes a line break, so "A|B" prints as two lines. Apart from
        // that, the text is printed as received.
        String receipttextnew = receiptText.replace("|", "\n");
        printModifier.append(receipttextnew + "\n");
        // Only the "000" closing names the signer, and it prints uncentred here, unlike in
        // printPlnPaidReceipt.
        if (transactionCode.equals("000")) {
            printModifier.append(signerName + " MENYATAKAN STRUK INI\n");
            printModifier.append("SEBAGAI BUKTI PEMBAYARAN YANG SAH\n");
        } else {
            if (transactionCode.equals("002")) {
                printModifier.append("  TRANSAKSI PENDING SILAHKAN CEK MUTASI\n");
            } else {
                printModifier.append("             TRANSAKSI GAGAL\n");
            }
        }
        printModifier.append(statusLine + "\n\n");

        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Selected by the product code checked second in the print handler. It centres statusLine,
     * storeName and storeAddress itself and does not use wrappedSigner. The body comes from the
     * pgn fields plus billNominal, adminFee and totalPayment, followed by the total in words and a
     * fixed keep-this-receipt closing that does not depend on transactionCode.
     */
    private void printPgnBill() {
        // The status line is built and centred first; the header below does not depend on it, but
        // the last appended line does.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;
        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        storeName = receiptResult;
        // The store address uses the same 42-column split and per-line centring as the other
        // layouts.
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }
        long currentTime = System.currentTimeMillis();
        String printNewLine = "\n          LOKET PINTAR INDONESIA          \n"
                + storeName + "\n"
                + storeAddress + "\n"
                + "==========================================\n"
                + "TANGGAL :                   " + transactionTimeText
                + "\n\n                  (COPY)\n"
                + "       STRUK PEMBAYARAN TAGIHAN PGN\n";

        StringBuilder printModifier = new StringBuilder();
        printModifier.append(printNewLine + "\n");
        printModifier.append("ID TRANSAKSI   : " + receiptNumber + "\n");
        printModifier.append("NO PELANGGAN   : " + customerNumber + "\n");
        printModifier.append("NAMA PELANGGAN : " + customerName + "\n");
        printModifier.append("PERIODE        : " + pgnPeriod + "\n");
        printModifier.append("VOLUME PAKAI   : " + pgnVolume + "\n");
        if(ajReference.equals("NULL")) {
            Log.d("LOGSPGN", "AJREFF NULL");
        } else {
            printModifier.append("AJ REFF        : " + ajReference + "\n");
        }
        printModifier.append("JUMLAH TAGIHAN : " + billNominal + "\n");
        printModifier.append("BIAYA ADMIN    : " + adminFee + "\n");
        printModifier.append("TOTAL BAYAR    : " + totalPayment + "\n");

        // Only commas and "Rp. " are removed here, with no check for other prefixes. The total
        // must therefore look like "Rp. 52,000" or be plain digits, or parseInt throws.
        String billLen = totalPayment;
        String billLen1 = billLen.replaceAll(",","");
        String billLen2 = billLen1.replaceAll("Rp. ","");
        printModifier.append("TERBILANG      :\n");
        printModifier.append(NumberToWords.toWords(Integer.parseInt(billLen2)) + " RUPIAH\n\n");
        printModifier.append("             SIMPAN RESI INI\n");
        printModifier.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
        printModifier.append(statusLine + "\n\n");

        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Layout for the product code checked first in the print handler. It centres statusLine,
     * providerName, storeName and storeAddress, and uses mixed-case labels. It prints customer,
     * tariff, period and amount lines with no words line, and the closing is the same for every
     * transactionCode.
     */
    private void printProviderBill() {
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();
        int receiptProviderLen = providerName.length();
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;
        // providerName is centred like storeName: a 9-character provider name gets (42 - 9) / 2 =
        // 16 spaces, and the padded form is stored back into the field.
        int receiptProviderLenBal = 42 - receiptProviderLen;
        int receiptProviderLenBalDiv = receiptProviderLenBal / 2;
        String receiptProvidernew = "";
        String receiptProviderResult = "";
        for (int r = 0; r < receiptProviderLenBalDiv; r++) {
            receiptProvidernew += " ";
        }
        receiptProviderResult = receiptProvidernew + providerName;
        providerName = receiptProviderResult;
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;
        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        storeName = receiptResult;
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }
        long currentTime = System.currentTimeMillis();
        String printNewLine = "\n          LOKET PINTAR INDONESIA          \n"
                + storeName + "\n"
                + storeAddress + "\n"
                + "==========================================\n"
                + "Tanggal :                   " + transactionTimeText
                + "\n\n                  (COPY)\n"
                + "            PEMBAYARAN TAGIHAN\n" + providerName + "\n";

        StringBuilder printModifier = new StringBuilder();
        printModifier.append(printNewLine + "\n");
        printModifier.append("No Pelanggan   : " + customerNumber + "\n");
        printModifier.append("Nama Pelanggan : " + customerName + "\n");
        printModifier.append("Tarif/Daya     : " + tariffPower + "\n");
        printModifier.append("Periode        : " + billingPeriod + "\n");
        printModifier.append("Tagihan        : " + billNominal + "\n");
        // The penalty line follows isPenalty being "TRUE". penaltyFormatted is filled in onCreate
        // only when the pinalty extra held a number.
        if(!isPenalty.equals("NULL") && isPenalty.equals("TRUE")) {
            printModifier.append("Penalti        : Rp " + penaltyFormatted + "\n");
        } else {
            Log.d("TEST", "TEST");
        }
        printModifier.append("Admin Bank     : " + adminFee + "\n");
        printModifier.append("Total Bayar    : " + totalPayment + "\n\n");

        printModifier.append("             SIMPAN RESI INI\n");
        printModifier.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
        printModifier.append(statusLine + "\n\n");

        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Used when billerCode is "NULL", and when the biller name matches the literal but the product
     * is not one of the four telco codes. The header and centring are the same as
     * printProviderBill; the tariff line depends on the provider name and the penalty line on
     * pinalty.
     */
    private void printPlnPascaReceipt() {
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();
        int receiptProviderLen = providerName.length();
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;
        int receiptProviderLenBal = 42 - receiptProviderLen;
        int receiptProviderLenBalDiv = receiptProviderLenBal / 2;
        String receiptProvidernew = "";
        String receiptProviderResult = "";
        for (int r = 0; r < receiptProviderLenBalDiv; r++) {
            receiptProvidernew += " ";
        }
        receiptProviderResult = receiptProvidernew + providerName;
        providerName = receiptProviderResult;
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;
        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        storeName = receiptResult;
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }
        long currentTime = System.currentTimeMillis();
        String printNewLine = "\n          LOKET PINTAR INDONESIA          \n"
                + storeName + "\n"
                + storeAddress + "\n"
                + "==========================================\n"
                + "Tanggal :                   " + transactionTimeText
                + "\n\n                  (COPY)\n"
                + "            PEMBAYARAN TAGIHAN\n" + providerName + "\n";

        StringBuilder printModifier = new StringBuilder();
        printModifier.append(printNewLine + "\n");
        printModifier.append("No Pelanggan   : " + customerNumber + "\n");
        printModifier.append("Nama Pelanggan : " + customerName + "\n");
        // providerName was left-padded a few lines above, so it must be trimmed before the
        // comparison; without trim the literal would never match.
        if (providerName.trim().equals("PLN PASCA")) {
            printModifier.append("Tarif/Daya     :  " + tariffPower + "\n");
        } else {
            Log.d("test","!listrik");
        }
        printModifier.append("Periode        : " + billingPeriod + "\n");
        printModifier.append("Tagihan        : " + billNominal + "\n");
        // Here the penalty line depends on the pinalty value not being empty or "NULL", whatever
        // ispinalty says.
        if(penaltyRaw.equals("NULL") || penaltyRaw.length() == 0) {
            Log.d("PAM","bknbkm");
        } else {
            printModifier.append("Penalti        : Rp. " + penaltyFormatted + "\n");
        }
        printModifier.append("Admin Bank     : " + adminFee + "\n");
        printModifier.append("Total Bayar    : " + totalPayment + "\n\n");

        printModifier.append("             SIMPAN RESI INI\n");
        printModifier.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
        printModifier.append(statusLine + "\n\n");

        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Prepares the shared fields for printGeneralReceipt and then calls it. It centres storeName,
     * storeAddress and signerName into wrappedSigner, reformats rawTransactionTime into
     * transactionTime and centres statusLine. Reached from the print handler for the upper-case
     * biller code when isSurabaya is empty or "NULL".
     */
    private void prepareStrukPln() {
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;
        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        storeName = receiptResult;
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }

        // The signer is centred, or split at 42 characters, by the same rule used for the address
        // above.
        int signerNamelen = signerName.length();
        if (signerName.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = signerName.substring(substringresult, limit);
            String receiptStr2 = signerName.substring(limit, signerNamelen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            wrappedSigner = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - signerNamelen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + signerName;
            wrappedSigner = receiptDetailResult;
        }

        Log.d("WKTTRANSAKSI", "BIMASAKTI inquiry_transactiontime_raw " + rawTransactionTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(rawTransactionTime);
        } catch (Exception e){
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        transactionTime = convertedDate != null ? newFormat.format(convertedDate) : "";
        Log.d("WKTTRANSAKSI", "BIMASAKTI " + transactionTime);

        Log.d("MTS_DTL","print bm_tanggal " + transactionTime);

        // statusLine is computed after the date so the log lines above show the final
        // transactionTime before the layout runs.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;

        // printGeneralReceipt reads every field set above, so this call must stay last.
        printGeneralReceipt();

    }

    /**
     * Same preparation as prepareStrukPln without the logging, but it ends in printPlnPaidReceipt.
     * The print handler chooses it when isSurabaya holds anything other than empty or "NULL".
     */
    private void prepareSurabayaReceipt() {
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;
        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        storeName = receiptResult;
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }

        int signerNamelen = signerName.length();
        if (signerName.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = signerName.substring(substringresult, limit);
            String receiptStr2 = signerName.substring(limit, signerNamelen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            wrappedSigner = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - signerNamelen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + signerName;
            wrappedSigner = receiptDetailResult;
        }

        // The same yyMMddHHmmss parse as elsewhere; a failure leaves transactionTime empty rather
        // than stopping the print.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(rawTransactionTime);
        } catch (Exception e){
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        transactionTime = convertedDate != null ? newFormat.format(convertedDate) : "";

        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;
        // printPlnPaidReceipt depends on wrappedSigner, transactionTime, statusLine and the padded
        // store lines, which are all set above.
        printPlnPaidReceipt();
    }

    /**
     * Layout used when billerCode is set to something other than "NULL" or the upper-case literal,
     * except for telco products whose biller name matches the literal. It centres the same four
     * fields as printProviderBill but has no tariff line, and like printPlnPascaReceipt it shows
     * the penalty based on pinalty.
     */
    private void printBillReceipt() {
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();
        int receiptProviderLen = providerName.length();
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;
        // The padded provider name is stored back into the field, which is why the print button
        // reloads it from the intent before each press.
        int receiptProviderLenBal = 42 - receiptProviderLen;
        int receiptProviderLenBalDiv = receiptProviderLenBal / 2;
        String receiptProvidernew = "";
        String receiptProviderResult = "";
        for (int r = 0; r < receiptProviderLenBalDiv; r++) {
            receiptProvidernew += " ";
        }
        receiptProviderResult = receiptProvidernew + providerName;
        providerName = receiptProviderResult;
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;
        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        storeName = receiptResult;
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }
        long currentTime = System.currentTimeMillis();
        String printNewLine = "\n          LOKET PINTAR INDONESIA          \n"
                + storeName + "\n"
                + storeAddress + "\n"
                + "==========================================\n"
                + "Tanggal :                   " + transactionTimeText
                + "\n\n                  (COPY)\n"
                + "            PEMBAYARAN TAGIHAN\n" + providerName + "\n";

        StringBuilder printModifier = new StringBuilder();
        printModifier.append(printNewLine + "\n");
        printModifier.append("No Pelanggan   : " + customerNumber + "\n");
        printModifier.append("Nama Pelanggan : " + customerName + "\n");
        printModifier.append("Periode        : " + billingPeriod + "\n");
        printModifier.append("Tagihan        : " + billNominal + "\n");
        // As in the PLN postpaid layout, the penalty is shown whenever pinalty is not empty or
        // "NULL".
        if (penaltyRaw.equals("NULL") || penaltyRaw.length() == 0) {
            Log.d("PAM", "bknbkm");
        } else {
            printModifier.append("Penalti        : Rp. " + penaltyFormatted + "\n");
        }
        printModifier.append("Admin Bank     : " + adminFee + "\n");
        printModifier.append("Total Bayar    : " + totalPayment + "\n\n");

        printModifier.append("             SIMPAN RESI INI\n");
        printModifier.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
        printModifier.append(statusLine + "\n\n");

        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Layout for the four telco product codes when billerName equals the literal in either case.
     * After the standard provider header it lists date, receipt number, operator, number and name,
     * an optional reference, the amounts, the total in words and a closing that names
     * operatorName.
     */
    private void printTelcoBmsReceipt() {
        Log.d("MTS_TAG", " printStrukTagihanTelcoBms PRINT OUT ");

        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionCode + ")";
        int receiptMutsLen = storeName.length();
        int receiptDetailLen = storeAddress.length();
        int receiptProviderLen = providerName.length();
        int statusLineLenBal = 42 - statusLine.length();
        int statusLineLenBalDiv = statusLineLenBal / 2;
        String statusLinenew = "";
        String statusLineResult = "";
        for (int m = 0; m < statusLineLenBalDiv; m++) {
            statusLinenew += " ";
        }
        statusLineResult = statusLinenew + statusLine;
        statusLine = statusLineResult;
        int receiptProviderLenBal = 42 - receiptProviderLen;
        int receiptProviderLenBalDiv = receiptProviderLenBal / 2;
        String receiptProvidernew = "";
        String receiptProviderResult = "";
        for (int r = 0; r < receiptProviderLenBalDiv; r++) {
            receiptProvidernew += " ";
        }
        receiptProviderResult = receiptProvidernew + providerName;
        providerName = receiptProviderResult;
        int receiptMutsLenBal = 42 - receiptMutsLen;
        int receiptMutsLenBalDiv = receiptMutsLenBal / 2;
        String receiptnew = "";
        String receiptResult = "";
        for (int r = 0; r < receiptMutsLenBalDiv; r++) {
            receiptnew += " ";
        }
        receiptResult = receiptnew + storeName;
        storeName = receiptResult;
        if (storeAddress.length() > 42) {
            int substringresult = 0;
            int limit = 42;
            String receiptStr1 = storeAddress.substring(substringresult, limit);
            String receiptStr2 = storeAddress.substring(limit, receiptDetailLen);
            int receiptDetailsub1len = receiptStr1.length();
            int receiptDetailsub2len = receiptStr2.length();
            int receiptDetailsub1balDiv = (42 - receiptDetailsub1len) / 2;
            int receiptDetailsub2balDiv = (42 - receiptDetailsub2len) / 2;
            String receiptDetailnew1 = "";
            String receiptDetailnew2 = "";
            for (int m = 0; m < receiptDetailsub1balDiv; m++) {
                receiptDetailnew1 += " ";
            }
            String receiptDetailResult1 = receiptDetailnew1 + receiptStr1;
            for (int m = 0; m < receiptDetailsub2balDiv; m++) {
                receiptDetailnew2 += " ";
            }
            String receiptDetailResult2 = receiptDetailnew2 + receiptStr2;
            storeAddress = receiptDetailResult1 + "\n" + receiptDetailResult2;
        } else {
            int receiptDetailLenBal = 42 - receiptDetailLen;
            int receiptDetailLenBalDiv = receiptDetailLenBal / 2;
            String receiptDetailnew = "";
            String receiptDetailResult = "";
            for (int m = 0; m < receiptDetailLenBalDiv; m++) {
                receiptDetailnew += " ";
            }
            receiptDetailResult = receiptDetailnew + storeAddress;
            storeAddress = receiptDetailResult;
        }
        long currentTime = System.currentTimeMillis();
        String printNewLine = "\n          LOKET PINTAR INDONESIA          \n"
                + storeName + "\n"
                + storeAddress + "\n"
                + "==========================================\n"
                + "Tanggal :                   " + transactionTimeText
                + "\n\n                  (COPY)\n"
                + "            PEMBAYARAN TAGIHAN\n" + providerName + "\n";

        StringBuilder printModifier = new StringBuilder();
        printModifier.append(printNewLine + "\n");
        printModifier.append("TANGGAL         : " + transactionTime + "\n");
        printModifier.append("NO. RESI        : " + receiptNumber + "\n");
        printModifier.append("NAMA OPERATOR   : " + operatorName + "\n");
        printModifier.append("NOMOR TELEPON   : " + customerNumber + "\n");
        printModifier.append("NAMA            : " + customerName + "\n");
        // The reference line appears only for a real value; "NULL", the default "-" and empty are
        // all left out.
        if (!telcoReference.equals("NULL") && !telcoReference.equals("-") && telcoReference.length() > 0) {
            printModifier.append("NO. REF         : " + telcoReference + "\n");
        }
        printModifier.append("JUMLAH TAGIHAN  : " + billNominal + "\n");
        printModifier.append("ADMIN           : " + adminFee + "\n");
        printModifier.append("TOTAL TAGIHAN   : " + totalPayment + "\n\n");

        // The total is reduced to digits the same way as in printPlnPaidReceipt: commas go first,
        // then "Rp. " or "Rp " depending on whether the text contains "Rp.".
        String billLen = totalPayment;
        String billLen1 = billLen.replaceAll(",", "");
        if(billLen.contains("Rp.")) {
            String billLen2 = billLen1.replaceAll("Rp. ","");
            billLen1 = billLen2;
        } else {
            if(billLen.contains("Rp")) {
                String billLen2 = billLen1.replaceAll("Rp ","");
                billLen1 = billLen2;
            }
        }

        printModifier.append("TERBILANG       :\n");
        printModifier.append(NumberToWords.toWords(Integer.parseInt(billLen1)) + " RUPIAH\n\n");
        // This closing names operatorName and does not vary with transactionCode, unlike the
        // PAM-style layouts.
        printModifier.append(operatorName + " MENYATAKAN STRUK INI\n");
        printModifier.append("SEBAGAI BUKTI PEMBAYARAN YANG SAH\n");

        printModifier.append(statusLine + "\n\n");

        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Sends the finished command bytes. A PrinterException is logged and shown in a toast, leaving
     * the activity open for another attempt.
     */
    private void sendToPrinter(byte[] bytes) {
        try {
            printer.print(bytes);
            // finish runs only after print returns without an exception. Leaving the activity then
            // triggers onPause, which disconnects the printer, and onDestroy, which unregisters
            // the receiver.
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Printing is possible only while connected. This enables the print button and locks the
     * spinner so the selection stays on the connected device; onPrinterDisconnected reverses each
     * change.
     */
    private void onPrinterConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Hides the connect controls and shows the enable button, which starts the system request.
     * onBluetoothEnabled is the exact inverse.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    private void onPrinterDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * All user feedback in this activity goes through short toasts shown with the application
     * context.
     */
    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when getDefaultAdapter returns null. No printer object exists in that case, so the
     * controls that would reach it are disabled.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Rebuilds the spinner from foundDevices and selects the first entry. Any earlier selection is
     * lost whenever a scan starts, finds a device or ends.
     */
    private void refreshDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, deviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Looks for a spinner entry equal to the saved name, ignoring case, pairs with it if it has no
     * bond, then connects to it. The matched position p is used directly as an index into
     * foundDevices, which relies on the spinner having been rebuilt from that list. When nothing
     * matches, the toast is shown once, on the last entry checked.
     */
    private void selectPrinterByName(String nmPRinter) {
        if(foundDevices == null || foundDevices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
        } else {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for(int p = 0; p < deviceSpinner.getCount(); p++) {
                String spnPrint = deviceSpinner.getItemAtPosition(p).toString();
                if(spnPrint.equalsIgnoreCase(nmPRinter)) {
                    BluetoothDevice device = foundDevices.get(p);
                    // Selecting the entry first means a later bond-complete broadcast, which
                    // connects to the selected entry, targets this same device.
                    deviceSpinner.setSelection(p);

                    // createBond completes asynchronously, so the connect below may start before
                    // bonding finishes. The bond receiver connects the selected device again once
                    // the bond is complete and the printer is not connected.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            break;
                        }
                    }

                    try {
                        // If a connection already exists, the same code disconnects instead,
                        // matching the connect button's toggle. From onCreate the printer is newly
                        // created, so this normally connects.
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
                } else {
                    if(p == deviceSpinner.getCount() - 1) {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }
            }
        }
    }

    /**
     * Toggle used by the connect button and the bond receiver. It pairs the selected device if it
     * has no bond, then connects when disconnected or disconnects when connected. With no devices
     * listed it does nothing.
     */
    private void pairAndConnectSelected() {
        if (foundDevices != null && foundDevices.size() != 0) {
            // The spinner always selects entry 0 after refreshDeviceList, so with a non-empty list
            // this position is a valid index into foundDevices.
            int index = deviceSpinner.getSelectedItemPosition();
            BluetoothDevice device = foundDevices.get(index);

            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            try {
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
     * Calls BluetoothDevice.createBond through reflection. Any failure is logged and rethrown, so
     * both callers show their failure toast and stop before trying to connect.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        try {
            Method m = Class.forName("android.bluetooth.BluetoothDevice")
                    .getMethod("createBond");
            m.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Entry i is device i's name, or its hardware address when the name is null, so the spinner
     * has the same length and order as the list. A null list gives an empty array.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        String[] result = new String[0];
        if (devices == null)
            return result;

        result = new String[devices.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return result;
    }
    /**
     * Reads the saved printer name and tries to select and connect to it. A stored value of "TEST"
     * is treated as no saved printer and only logged.
     */
    private void connectSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");

        if(printerName.equals("TEST")) {
            Log.d("NMPRINT", "TEST " + printerName);
        } else {
            selectPrinterByName(printerName);
            Log.d("NMPRINT", printerName);
        }
    }

    /**
     * Layout reached only through prepareStrukPln, which must first set wrappedSigner,
     * transactionTime and statusLine and centre the store lines. Compared with
     * printPlnPaidReceipt, it always marks the header (COPY), prints usage and meter lines only
     * when present, labels the penalty DENDA, and adds the nonWaterCharge, stampDuty and
     * burdenCharge lines.
     */
    private void printGeneralReceipt() {
        String galleryReceipt = "\n          LOKET PINTAR INDONESIA          \n"
                + storeName + "\n"
                + storeAddress + "\n"
                + "==========================================\n"
                + "TANGGAL :                   " + transactionTimeText
                + "\n\n                  (COPY)\n"
                + "             STRUK PEMBAYARAN\n" + wrappedSigner + "\n";

        StringBuilder printModifier = new StringBuilder();
        printModifier.append(galleryReceipt + "\n");
        printModifier.append("TANGGAL       : " + transactionTime + "\n\n");
        printModifier.append("NO. RESI      : " + receiptNumber + "\n");
        printModifier.append("NAMA PAM      : " + pamName + "\n");
        // Same label rule as printPlnPaidReceipt: NO. SAMBUNGAN only for a non-empty
        // connectionNumber other than "NULL".
        printModifier.append(((connectionNumber.length() > 0) ?
                ((connectionNumber.equals("NULL")) ? "NO. PELANGGAN : " : "NO. SAMBUNGAN : ") : "NO. PELANGGAN : ")
                + customerNumber + "\n");
        printModifier.append("NAMA          : " + customerName + "\n");
        if(accountAddress.equals("NULL")) {
            Log.d("ALAMAT","NULL");
        } else {
            printModifier.append("ALAMAT        : " + accountAddress + "\n");
        }
        // usage is skipped for "NULL" and empty, but meterReading below is skipped only for
        // "NULL".
        if (!usage.equals("NULL") && usage.length() > 0) {
            printModifier.append("PEMAKAIAN     : " + usage + "\n");
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_pemakaian null");
        }
        if(meterReading.equals("NULL")) {
            Log.d("STANMETER","NULL");
        } else {
            printModifier.append("STAND METER   : " + meterReading + "\n");
        }
        printModifier.append("RINCIAN TAGIHAN\n");
        // Period rows follow the same show-if-labelled rule and US grouping as
        // printPlnPaidReceipt, for example "98000" prints as "Rp 98,000".
        if (!periodLabel1.equals("NULL") && periodLabel1.length() > 0) {
            NumberFormat tlngslgFormat1 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslgDecimal1 = (DecimalFormat) tlngslgFormat1;
            String nominalTagihan1 = tlngslgDecimal1.format(Double.parseDouble(billAmount1));
            printModifier.append("  " + periodLabel1 + "     : Rp " + nominalTagihan1 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_periodeym1 null");
        }
        if (!periodLabel2.equals("NULL") && periodLabel2.length() > 0) {
            NumberFormat tlngslgFormat2 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg2 = (DecimalFormat) tlngslgFormat2;
            String nominalTagihan2 = tlngslg2.format(Double.parseDouble(billAmount2));
            printModifier.append("  " + periodLabel2 + "     : Rp " + nominalTagihan2+ "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_periodeym2 null");
        }
        if (!periodLabel3.equals("NULL") && periodLabel3.length() > 0) {
            NumberFormat tlngslgFormat3 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg3 = (DecimalFormat) tlngslgFormat3;
            String nominalTagihan3 = tlngslg3.format(Double.parseDouble(billAmount3));
            printModifier.append("  " + periodLabel3 + "     : Rp " + nominalTagihan3 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_periodeym3 null");
        }
        if (!periodLabel4.equals("NULL") && periodLabel4.length() > 0) {
            NumberFormat tlngslgFormat4 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg4 = (DecimalFormat) tlngslgFormat4;
            String nominalTagihan4 = tlngslg4.format(Double.parseDouble(billAmount4));
            printModifier.append("  " + periodLabel4 + "     : Rp " + nominalTagihan4 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_periodeym4 null");
        }
        if (!periodLabel5.equals("NULL") && periodLabel5.length() > 0) {
            NumberFormat tlngslgFormat5 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg5 = (DecimalFormat) tlngslgFormat5;
            String nominalTagihan5 = tlngslg5.format(Double.parseDouble(billAmount5));
            printModifier.append("  " + periodLabel5 + "     : Rp " + nominalTagihan5 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_periodeym5 null");
        }
        if (!periodLabel6.equals("NULL") && periodLabel6.length() > 0) {
            NumberFormat tlngslgFormat6 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg6 = (DecimalFormat) tlngslgFormat6;
            String nominalTagihan6 = tlngslg6.format(Double.parseDouble(billAmount6));
            printModifier.append("  " + periodLabel6 + "     : Rp " + nominalTagihan6 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_periodeym6 null");
        }

        // DENDA needs isPenalty to be exactly "TRUE". The "NULL" and length checks give the same
        // result as that equality alone.
        if (!isPenalty.equals("NULL") && isPenalty.length() > 0 && isPenalty.equals("TRUE")) {
            printModifier.append("DENDA         : Rp " + penaltyFormatted + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_periodeym6 null");
        }

        // These three charges are skipped for "NULL" and "0" and otherwise formatted with US
        // grouping, so "6000" prints as "Rp 6,000". An empty value is not skipped here and reaches
        // Double.parseDouble.
        if (!nonWaterCharge.equals("NULL") && !nonWaterCharge.equals("0")) {
            NumberFormat tlngslgFormat6 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg6 = (DecimalFormat) tlngslgFormat6;
            String nonWater1 = tlngslg6.format(Double.parseDouble(nonWaterCharge));
            printModifier.append("TAG.NON AIR   : Rp " + nonWater1 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_beban null");
        }

        if (!stampDuty.equals("NULL") && !stampDuty.equals("0")) {
            NumberFormat tlngslgFormat6 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg6 = (DecimalFormat) tlngslgFormat6;
            String stamp1 = tlngslg6.format(Double.parseDouble(stampDuty));
            printModifier.append("MATERAI       : Rp " + stamp1 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_materai null");
        }


        if (!burdenCharge.equals("NULL") && !burdenCharge.equals("0")) {
            NumberFormat tlngslgFormat6 = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat tlngslg6 = (DecimalFormat) tlngslgFormat6;
            String beban1 = tlngslg6.format(Double.parseDouble(burdenCharge));
            printModifier.append("BEBAN         : Rp " + beban1 + "\n");
        } else {
            Log.d("PAM", "BIMASAKTI listrik_pasca_beban null");
        }

        printModifier.append("ADMIN         : " + adminFee + "\n");
        printModifier.append("                   -----------------------\n");
        printModifier.append("TOTAL TAGIHAN : " + totalPayment + "\n\n");

        // Only commas and "Rp " are removed. The print handler rewrites "Rp. " to "Rp " before
        // this path, so "Rp. 152,500" arrives as "Rp 152,500" and becomes "152500" for parseInt.
        String billLen = totalPayment;
        String billLen1 = billLen.replaceAll(",","");
        String billLen2 = billLen1.replaceAll("Rp ","");

        printModifier.append("TERBILANG     :\n");
        printModifier.append(NumberToWords.toWords(Integer.parseInt(billLen2)) + " RUPIAH\n\n");
        // The closing block depends on transactionCode as in the other bill layouts, with the
        // signer named only for "000".
        if (transactionCode.equals("000")) {
            printModifier.append(signerName + " MENYATAKAN STRUK INI\n");
            printModifier.append("SEBAGAI BUKTI PEMBAYARAN YANG SAH\n");
        } else {
            if (transactionCode.equals("002")) {
                printModifier.append("  TRANSAKSI PENDING SILAHKAN CEK MUTASI\n");
            } else {
                printModifier.append("             TRANSAKSI GAGAL\n");
            }
        }

        printModifier.append(statusLine + "\n\n");

        byte[] printText = TextCipher.encrypt(printModifier.toString(),
                (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] pdu = new byte[printText.length];
        System.arraycopy(printText, 0, pdu, 0, printText.length);

        byte[] data = PrinterCommandBuilder.build((byte) 68, pdu, 0, pdu.length);

        sendToPrinter(data);
    }

    /**
     * Loads every receipt value from the intent, derives signerName, penaltyFormatted and
     * transactionTime, and fills the summary views. It then sets up Bluetooth, the printer
     * listener and the button handlers, registers bluetoothReceiver and finally tries the saved
     * printer. The printer and button handlers exist only when the device has an adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();

        database = dbHelper.getReadableDatabase();
        Intent i = getIntent();
        // Every field is overwritten here, including those with "NULL" defaults, and a missing
        // extra becomes null. productName, receiptText, billerCode, isSurabaya, penaltyRaw and the
        // other fields compared later are dereferenced without null checks, so the sender must
        // supply them.
        storeName = i.getStringExtra("nama_toko");
        storeAddress = i.getStringExtra("alamat_toko");
        transactionStatus = i.getStringExtra("status_transaksi");
        transactionCode = i.getStringExtra("inquiry_transactionstatus");
        transactionTimeText = i.getStringExtra("inquiry_transactiontime");
        rawTransactionTime = i.getStringExtra("inquiry_transactiontime_raw");
        Log.d("MTS_DTL","print inquiry_transactiontime_raw " + rawTransactionTime);
        billNominal = i.getStringExtra("listrik_pasca_nominal");
        adminFee = i.getStringExtra("listrik_pasca_adminfee");
        totalPayment = i.getStringExtra("new_total_bayar");
        customerName = i.getStringExtra("listrik_pasca_accname");
        billingPeriod = i.getStringExtra("listrik_pasca_billingperiod");
        customerNumber = i.getStringExtra("listrik_pasca_accnumber1");
        providerName = i.getStringExtra("nama_provider");
        productName = i.getStringExtra("nama_product");
        Log.d("NAMAPGN", " print nama_provider " + providerName);
        Log.d("NAMAPGN", " print nama_product " + productName);
        tariffPower = i.getStringExtra("tarif_daya");
        receiptNumber = i.getStringExtra("noresi");
        // isPenalty drives the penalty line in printPlnPaidReceipt, printProviderBill and
        // printGeneralReceipt, while penaltyRaw drives it in printPlnPascaReceipt and
        // printBillReceipt.
        isPenalty = i.getStringExtra("ispinalty");
        penaltyRaw = i.getStringExtra("pinalty");
        connectionNumber = i.getStringExtra("nomorsambungan");
        billerCode = i.getStringExtra("biller");
        isSurabaya = i.getStringExtra("issurabaya");
        receiptText = i.getStringExtra("receipt");
        tariffCode = i.getStringExtra("kodetarif");
        dueDate = i.getStringExtra("jatuhtempo");
        meterReading = i.getStringExtra("standmeter");
        retribution = i.getStringExtra("retribusi");
        isDetailPrice = i.getStringExtra("isdetailharga");
        periodLabel1 = i.getStringExtra("periodeym1");
        billAmount1 = i.getStringExtra("hargatagihan1");
        periodLabel2 = i.getStringExtra("periodeym2");
        billAmount2 = i.getStringExtra("hargatagihan2");
        periodLabel3 = i.getStringExtra("periodeym3");
        billAmount3 = i.getStringExtra("hargatagihan3");
        periodLabel4 = i.getStringExtra("periodeym4");
        billAmount4 = i.getStringExtra("hargatagihan4");
        periodLabel5 = i.getStringExtra("periodeym5");
        billAmount5 = i.getStringExtra("hargatagihan5");
        periodLabel6 = i.getStringExtra("periodeym6");
        billAmount6 = i.getStringExtra("hargatagihan6");
        accountAddress = i.getStringExtra("accalamat");
        pamName = i.getStringExtra("namapam");
        usage = i.getStringExtra("pemakaian");
        stampDuty = i.getStringExtra("materai");
        nonWaterCharge = i.getStringExtra("paytagnonair");
        burdenCharge = i.getStringExtra("beban");

        //PGN
        pgnPeriod = i.getStringExtra("periodepgn");
        pgnVolume = i.getStringExtra("volumepakaipgn");
        ajReference = i.getStringExtra("ajreff");
        pgnBillTotal = i.getStringExtra("jmltagihan");
        pgnAdminFee = i.getStringExtra("biayaadminpgn");
        pgnTotalPayment = i.getStringExtra("totalbayarpgn");

        isDetailPrice = i.getStringExtra("isdetailharga");
        operatorName = i.getStringExtra("namaoperator");
        billerName = i.getStringExtra("namabiller");
        telcoReference = i.getStringExtra("reference_telco");
        // The signer shown on receipts is the name from the namapam extra.
        signerName = pamName;
        // penaltyFormatted gets US grouping only for a numeric pinalty, so "2500" becomes "2,500".
        // For empty or "NULL" it stays null, and a non-numeric value throws here.
        if (penaltyRaw.length() > 0) {
            if(penaltyRaw.equals("NULL")) {
                Log.d("PAM","bknbkm");
            } else {
                NumberFormat adminFormat = NumberFormat.getNumberInstance(Locale.US);
                DecimalFormat pinaltyDemcimal = (DecimalFormat) adminFormat;
                penaltyFormatted = pinaltyDemcimal.format(Double.parseDouble(penaltyRaw));
            }
        }

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
        customerIdView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalPaymentView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);
        customerIdView.setText(customerNumber);
        customerNameView.setText(customerName);
        periodView.setText(billingPeriod);
        // The product code that routes to printPgnBill shows pgnPeriod in the period view instead
        // of billingPeriod.
        if(productName.equals("GASALAMPGN")) {
            periodView.setText(pgnPeriod);
        }
        billView.setText(billNominal);
        adminView.setText(adminFee);
        totalPaymentView.setText(totalPayment);
        statusView.setText(transactionStatus + " (" + transactionCode + ")");

        Log.d("WKTTRANSAKSI", "BIMASAKTI inquiry_transactiontime_raw " + rawTransactionTime);
        Log.d("BIMASAKTI","1 listrik_pasca_issurabaya  " + isSurabaya);
        Log.d("BIMASAKTI","1 listrik_pasca_retribusi  " + retribution);
        // Computed once here for the initial state. printReceiptWithDetail and the prepare methods
        // recompute it before printing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(rawTransactionTime);
        } catch (Exception e){
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        transactionTime = convertedDate != null ? newFormat.format(convertedDate) : "";
        Log.d("WKTTRANSAKSI", "BIMASAKTI " + transactionTime);

        Log.d("MTS_DTL","print bm_tanggal " + transactionTime);

        // The print button's background is tinted with a multiply color filter.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                // Bonded devices are listed at once so a saved printer can be matched without a
                // scan. connectSavedPrinter at the end of onCreate depends on this list.
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    foundDevices.addAll(bondedDevices);
                    refreshDeviceList();
                }
            }

            // The scan dialog cannot be dismissed with the back key; its Cancel button is the only
            // way to stop a scan early from the dialog.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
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

            // The listener keeps the dialog and controls in step with the connection.
            // onStartConnecting shows connectDialog, connected, failed and cancelled dismiss it,
            // and only onConnected enables printing.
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
                public void onConnectionCancelled() {
                    connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    onPrinterDisconnected();
                }

            });

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The system shows its own enable prompt; the adapter's state change then
                    // reaches bluetoothReceiver.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_ENABLE_BT);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same toggle as the bond receiver: it connects the selected device, or
                    // disconnects if already connected.
                    pairAndConnectSelected();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MTS_TAG", "1 pasca_namabiller " + billerName + " , nama_product " + productName);
                    // The fields the layouts pad in place are reloaded first, so a second press
                    // after a failed print pads the original text again.
                    storeName = getIntent().getStringExtra("nama_toko");
                    storeAddress = getIntent().getStringExtra("alamat_toko");
                    providerName = getIntent().getStringExtra("nama_provider");
                    // receiptText longer than five characters takes priority over everything else,
                    // then the two product codes, then billerCode and billerName. An empty
                    // billerCode falls through every branch, so the press prints nothing.
                    if (receiptText.length() > 5) {
                        printReceiptWithDetail();
                    } else {
                        if (productName.equals("HPLNPASCA")) {
                            printProviderBill();
                        } else if (productName.equals("GASALAMPGN")) {
                            printPgnBill();
                        } else {
                            //INI BILLERCODE UNTUK KONDISI MENGECEK APAKAH BILLER DARI BIMASAKTI
                            if (billerCode.length() > 0) {
                                if (!billerCode.equals("NULL")) {
                                    if(billerCode.equals("BIMASAKTI")) {
                                        // For the upper-case biller code, "Rp. " in adminFee and
                                        // totalPayment becomes "Rp ", which is the prefix
                                        // printGeneralReceipt strips before parsing. The rewrite
                                        // stays in the fields, and repeating it on a later press
                                        // changes nothing because "Rp " followed by digits no
                                        // longer matches.
                                        String adminfee_old = adminFee;
                                        String total_old = totalPayment;
                                        String adminfee_s = adminfee_old.replaceAll("Rp. ","Rp ");
                                        String total_s = total_old.replaceAll("Rp. ","Rp ");
                                        adminFee = adminfee_s;
                                        totalPayment = total_s;
                                        Log.d("BIMASAKTI", "listrik_pasca_adminfee adminfee_s " + adminFee);
                                        Log.d("BIMASAKTI", "new_total_bayar total_s " + totalPayment);
                                        // isSurabaya only has to be non-empty and not "NULL"; its
                                        // actual value is not read.
                                        if (isSurabaya.length() > 0) {
                                            if (!isSurabaya.equals("NULL")) {
                                                Log.d("BIMASAKTI", "2 listrik_pasca_issurabaya  " + isSurabaya);
                                                prepareSurabayaReceipt();

                                            } else {
                                                Log.d("BIMASAKTI", "1 listrik_pasca_issurabaya  " + isSurabaya);
                                                prepareStrukPln();
                                            }
                                        } else {
                                            Log.d("BIMASAKTI", "3 listrik_pasca_issurabaya  " + isSurabaya);
                                            prepareStrukPln();
                                        }
                                    } else {
                                        Log.d("MTS_TAG", "2 pasca_namabiller " + billerName + " , nama_product " + productName);
                                        // The biller name is compared with the literal in upper
                                        // case and lower case only, so any other casing counts as
                                        // a different biller.
                                        if (!billerName.equals("bimasakti") && !billerName.equals("BIMASAKTI")) {
                                            Log.d("MTS_TAG", " printStrukTagihan , nama_product " + productName);
                                            printBillReceipt();
                                        } else {
                                            // Only these four product codes get the telco layout;
                                            // every other product under this biller gets
                                            // printBillReceipt.
                                            if (productName.equals("HPXLPLOR") || productName.equals("HPTSELHALO") || productName.equals("HPTHREEPOST") || productName.equals("HPISATMTX")) {
                                                Log.d("MTS_TAG", " printStrukTagihanTelcoBms , nama_product " + productName);
                                                printTelcoBmsReceipt();
                                            } else {
                                                Log.d("MTS_TAG", " printStrukTagihan , nama_product " + productName);
                                                printBillReceipt();
                                            }
                                        }
                                    }
                                } else {
                                    // With billerCode "NULL", the result is printPlnPascaReceipt
                                    // unless the biller name matches the literal and the product
                                    // is one of the telco codes.
                                    Log.d("MTS_TAG", "3 pasca_namabiller " + billerName + " , nama_product " + productName);
                                    if (!billerName.equals("bimasakti") && !billerName.equals("BIMASAKTI")) {
                                        Log.d("MTS_TAG", " printStrukPls , nama_product " + productName);
                                        printPlnPascaReceipt();
                                    } else {
                                        if (productName.equals("HPXLPLOR") || productName.equals("HPTSELHALO") || productName.equals("HPTHREEPOST") || productName.equals("HPISATMTX")) {
                                            Log.d("MTS_TAG", " printStrukTagihanTelcoBms , nama_product " + productName);
                                            printTelcoBmsReceipt();
                                        } else {
                                            Log.d("MTS_TAG", " printStrukPls , nama_product " + productName);
                                            printPlnPascaReceipt();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        // The receiver is registered whether or not an adapter exists, and onDestroy unregisters
        // it unconditionally. A registration failure is only logged.
        try {
            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the bonded devices fill the spinner and the printer exists. Without an
        // adapter the list is empty, so it only shows a toast and never touches the null printer.
        connectSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the scan action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate acquired: the receiver registration, the sessionHelper connection
        // and the database helper.
        unregisterReceiver(bluetoothReceiver);
        sessionHelper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // no adapter on devices without Bluetooth
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Discovery results arrive through bluetoothReceiver, which clears the list when the
            // scan starts and adds each found device.
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Discovery is cancelled and the printer disconnected whenever the activity leaves the
        // foreground, including after finish following a successful print. connectSavedPrinter
        // runs only in onCreate, so after returning from the background the connect button is
        // needed to reconnect.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (printer != null) {
            try {
                printer.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }
}
