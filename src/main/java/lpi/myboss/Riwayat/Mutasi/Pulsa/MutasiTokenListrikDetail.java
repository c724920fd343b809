/*
 * Shows one electricity token purchase from the purchase history, prints or shares its receipt,
 * and can re-check its status with the server. onCreate reads the purchase from Intent extras,
 * binds the views and calls parseTokenData, which splits the slash-separated serial into token,
 * customer and tax fields and fills the screen. A status check runs CekStatusTask: onPreExecute
 * shows a blocking loading dialog, doInBackground posts an XML request and copies the XML reply
 * into the response fields, and onPostExecute either calls updateStatus or shows an error, with
 * the dialog dismissed on each path. updateStatus writes any changed status, status code and
 * serial into two local history tables keyed by the trace code. A Bluetooth state receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package lpi.myboss.Riwayat.Mutasi.Pulsa;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.R;
import lpi.myboss.Riwayat.Transaksi.TokenListrik.printCopyStukListrik;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * Holds the purchase, the parsed receipt fields and the last status-check reply as instance
 * fields, so the background task, the UI callbacks and updateStatus all share one set of values.
 */
public class MutasiTokenListrikDetail extends Activity {

    /**
     * Resolved once when the activity object is constructed, before onCreate runs, and used as the
     * POST target of every status check; whether it contains "https" decides which connection type
     * CekStatusTask opens.
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl) ;
    int timeoutMs = 60000 ;

    MerchantHelper helper ;
    DatabaseHelper dbHelper ;
    private DataSyncHelper initializer ;
    SQLiteDatabase database ;

    Dialog loadingDialog ;
    /**
     * Set by startCheck; when it is 2, updateStatus opens the print screen after saving the new
     * status. The check button passes 1.
     */
    int mode ;
    /**
     * Reset to "" at the start of each background run and set only after the whole reply has been
     * read, so onPostExecute reads an empty value as a failed request.
     */
    String responseBody ;
    /**
     * The three cursors are filled in turn by updateStatus, each from the same history query on
     * the trace code.
     */
    Cursor statusCursor ;
    Cursor codeCursor ;
    Cursor infoCursor ;

    String storeName ;
    String storeAddress ;
    String traceCode ;
    String serialNumber ;
    String date ;
    String customerId ;
    String price ;
    String statusDescription ;
    String statusCode ;
    String product ;
    /**
     * Replaced in onCreate by the "dateage" extra and sent as the dateage element of the status
     * request.
     */
    String dateAge = "new" ;

    /**
     * Filled by parseTokenData from the slash-separated serial, or set to "-" when it cannot be
     * split.
     */
    String totalPrice ;
    String tokenCode ;
    String customerName ;
    String tariffCode ;
    String powerVa ;
    String tariffPower ;
    String kwhAmount ;
    String ppnAmount ;
    String ppjAmount ;
    String rptkAmount ;
    String refNumber ;
    String meterNumber ;
    String pelNumber ;

    TextView dateView ;
    TextView idpelView ;
    TextView nameView ;
    TextView tariffView ;
    TextView payView ;
    TextView nominalView ;
    TextView kwhView ;
    TextView statusView ;
    TextView tokenView ;
    TextView meterView ;
    TextView ppnView ;
    TextView ppjView ;
    TextView stroomView ;

    //Check Status
    String responseTraceCode ;
    /**
     * Reply fields are written on the background thread in doInBackground and read on the UI
     * thread in onPostExecute and updateStatus. They are never cleared, so a reply that lacks a
     * tag leaves the value from an earlier check in place.
     */
    String checkedTraceCode ;
    String transactionTime ;
    String transactionStatus ;
    String responseStatusCode ;
    String responseSerial ;
    String responseUserId ;
    String responseReference ;
    /**
     * Status word derived from responseStatusCode in updateStatus and written to the history
     * tables.
     */
    String resultStatus ;
    /**
     * First slash-separated part of the returned serial. It is shown as the token and stored in
     * the info column.
     */
    String infoLpi ;
    String responseInfo ;

    Button infoButton ;
    Button cekButton ;
    Button shareButton ;
    Button printButton ;

    /**
     * Records the mode before starting the task, because updateStatus reads it only after the
     * reply arrives.
     */
    private void startCheck (int mode) {
        this.mode = mode ;
        new MutasiTokenListrikDetail.CekStatusTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_detail_tokenlistrik);

        //======load database

        helper = new MerchantHelper(this) ;

        // The database handle is used by updateStatus for both its queries and its UPDATE
        // statements.
        dbHelper = new DatabaseHelper(this);
        initializer = new DataSyncHelper(this) ;
        initializer.open() ;
        database = dbHelper.getReadableDatabase();

        // Store name and address appear in the shared text and are passed to the print screen.
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko") ;
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko") ;

        // Each purchase field comes from an extra set by the screen that opened this one, so the
        // key names must match there.
        traceCode = getIntent().getStringExtra("tracecode") ;
        serialNumber = getIntent().getStringExtra("serial_number") ;
        date = getIntent().getStringExtra("tanggal") ;
        customerId = getIntent().getStringExtra("id_pelanggan") ;
        price = getIntent().getStringExtra("harga") ;
        statusDescription = getIntent().getStringExtra("status_description") ;
        statusCode = getIntent().getStringExtra("status_code") ;
        product = getIntent().getStringExtra("display_product") ;
        // Overwrites the "new" default with whatever the caller passed.
        dateAge = getIntent().getStringExtra("dateage") ;

        dateView = (TextView) findViewById(R.id.tv_tanggal) ;
        idpelView = (TextView) findViewById(R.id.idpel) ;
        nameView = (TextView) findViewById(R.id.nama) ;
        tariffView = (TextView) findViewById(R.id.tarifdaya) ;
        payView = (TextView) findViewById(R.id.rpbayar) ;
        nominalView = (TextView) findViewById(R.id.nominal) ;
        kwhView = (TextView) findViewById(R.id.kwh) ;
        statusView = (TextView) findViewById(R.id.tv_status) ;
        tokenView = (TextView) findViewById(R.id.token) ;
        meterView = (TextView) findViewById(R.id.nometer) ;
        ppnView = (TextView) findViewById(R.id.ppn) ;
        ppjView = (TextView) findViewById(R.id.ppj) ;
        stroomView = (TextView) findViewById(R.id.stroom) ;

        infoButton = (Button) findViewById(R.id.info) ;
        cekButton = (Button) findViewById(R.id.cek) ;
        shareButton = (Button) findViewById(R.id.share) ;
        printButton = (Button) findViewById(R.id.print) ;

        // All four buttons get the same fixed colour tint, multiplied into their background
        // drawable.
        infoButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        cekButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // The status-check button is hidden at start, so startCheck is reachable only if the
        // button is made visible again.
        cekButton.setVisibility(View.GONE);

        // Must run after the views are bound, because it writes into them, and after serialNumber
        // and price are read, because it parses both.
        parseTokenData();

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MutasiTokenListrikDetail.this, DialogBarcode.class);
                // The barcode payload joins the parsed meter number, the date twice and two
                // literal x fields with "|", then encodes the result through
                // helper.encryptPhoneKeyed with "2". The readable line passed as "text" uses the
                // price and status taken from the Intent.
                i.putExtra("data_text", helper.encryptPhoneKeyed(meterNumber + "|" + date + "|" + date + "|x|x", "2")) ;
                i.putExtra("show_text", "yes") ;
                i.putExtra("text", meterNumber + " | " + date + " | " + price + " | " + statusDescription+" ("+statusCode+")");
                startActivity(i) ;
            }
        });
        cekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button so a second tap cannot start a second task while one is
                // running. No code in this class enables it again.
                startCheck(1);
                cekButton.setEnabled(false);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the values currently on screen, so a token shown by updateStatus after a
                // check is shared. The status line, however, is built from the Intent's
                // statusDescription and statusCode, not from statusView.
                final String tanggal = dateView.getText().toString();
                final String idPelanggan = idpelView.getText().toString();
                final String nama = nameView.getText().toString();
                final String tarif_daya = tariffView.getText().toString();
                final String rpbayar = payView.getText().toString();
                final String nominal = nominalView.getText().toString();
                final String kwh = kwhView.getText().toString();
                final String status = statusView.getText().toString();
                final String token = tokenView.getText().toString();
                final String nometer = meterView.getText().toString();
                final String ppn = ppnView.getText().toString();
                final String ppj = ppjView.getText().toString();
                final String stroom = stroomView.getText().toString();

                // The fixed admin fee line matches the 3000 that parseTokenData adds to the price
                // to get the paid amount.
                final String teks = "Elektronik Struk "+storeName
                        +"\n"+"Transaksi Token Listrik "+tanggal
                        +"\nNo Meter : "+nometer
                        +"\nID PEL : "+idPelanggan
                        +"\nNama : "+nama
                        +"\nTarif/Daya : "+tarif_daya
                        +"\nRp. Bayar : "+rpbayar
                        +"\nPPN : "+ppn
                        +"\nPPJ : "+ppj
                        +"\nStroom/Token : "+stroom
                        +"\nJml KWH : "+kwh
                        +"\nToken : "+token
                        +"\nAdmin Bank : Rp. 3,000"
                        +"\nStatus : "+statusDescription+" ("+statusCode+")";
                helper.shareText(teks);
            }
        });

        // A failed registration is only logged, and the screen still opens. onDestroy unregisters
        // the same receiver.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter nothing is printed. With Bluetooth off, the system enable prompt
                // opens with request code 1000 and printing does not start, so the user taps print
                // again once Bluetooth is on.
                BluetoothAdapter mBAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBAdapter == null) {
                    Toast.makeText(MutasiTokenListrikDetail.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                } else {
                    if (!mBAdapter.isEnabled()) {
                        Toast.makeText(MutasiTokenListrikDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(i, 1000);
                    } else {
                        printStruk();
                    }
                }
            }
        });
    }

    /**
     * Hands the Intent's purchase values to the print screen; the date fills both "tanggal" and
     * "cek_transactiontime". Status and serial come from the Intent, not from a later status
     * check. Opened with request code 100.
     */
    private void printStruk() {
        Intent printIntent = new Intent(this, printCopyStukListrik.class);
        printIntent.putExtra("print", 1);
        printIntent.putExtra("nama_toko", storeName);
        printIntent.putExtra("alamat_toko", storeAddress);
        printIntent.putExtra("tanggal", date);
        printIntent.putExtra("cek_transactiontime", date);
        printIntent.putExtra("provider", product);
        printIntent.putExtra("nohp", customerId);
        printIntent.putExtra("nominal", price);
        printIntent.putExtra("cek_transactionstatus", statusDescription);
        printIntent.putExtra("cek_serialnumber", serialNumber);
        printIntent.putExtra("tracecode_transaksi", traceCode);
        printIntent.putExtra("cek_statuscode", statusCode);
        startActivityForResult(printIntent, 100);
    }

    /**
     * Reacts only to adapter state changes: turning on shows a notice, and turning off while this
     * screen is open asks again to enable Bluetooth.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, and it matches no case below.
                // Intermediate states such as turning on or off are ignored too.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(MutasiTokenListrikDetail.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(MutasiTokenListrikDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(i, 1000);
                        break;
                }
            }
        }
    };

    /**
     * Runs on the UI thread from onPostExecute, and only when the reply had a status code and no
     * error JSON, so responseStatusCode is set here. It maps the code to a status word, for
     * example "000" to SUKSES, "002" to PENDING and "005" to GAGAL, then syncs the history tables
     * and dismisses the loading dialog.
     */
    private void updateStatus() {
        // [start] check the status result
        if(responseStatusCode.equals("000")){
            resultStatus = "SUKSES" ;
        } else if (responseStatusCode.equals("001") || responseStatusCode.equals("002") || responseStatusCode.equals("003")) {
            resultStatus = "PENDING" ;
        } else {
            resultStatus = "GAGAL" ;
        }

        // Columns are read by position: 5 holds the status word, 4 the status code and 7 the info.
        // The indexes depend on the column order of tabel_riwayat.
        statusCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});

        if(statusCursor.getCount() > 0){
            statusCursor.moveToPosition(0);
            // The database is written only when the stored status differs; either way the label
            // shows the new word and code, for example "PENDING (002)". Both tables are keyed by
            // the trace code, under different column names.
            if(statusCursor.getString(5).equals(resultStatus)){
                statusView.setText(resultStatus+" ("+responseStatusCode+")");
            } else {
                database.execSQL("UPDATE tabel_riwayat SET status = ? WHERE tracecode = ?", new Object[]{resultStatus, traceCode});
                database.execSQL("UPDATE tabel_riwayat_pulsa SET status = ? WHERE tracecode_transaksi = ?", new Object[]{resultStatus, traceCode});

                statusView.setText(resultStatus+" ("+responseStatusCode+")");
            }
        } else {
            // A trace code missing from history only produces a toast; the steps below still run
            // and show the same toast.
            Toast.makeText(MutasiTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        //new status code
        codeCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});

        if(codeCursor.getCount() > 0){
            codeCursor.moveToPosition(0);
            // The stored code in column 4 is compared with the returned code. On a mismatch,
            // tabel_riwayat gets it in transactionstatus and tabel_riwayat_pulsa in statuscode.
            final String statuscode = codeCursor.getString(4);

            if( statuscode.equals( responseStatusCode ) ){
                Log.d("Statuscode sama",statuscode+responseStatusCode);
            } else {
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = ? WHERE tracecode = ?", new Object[]{responseStatusCode, traceCode});
                database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = ? WHERE tracecode_transaksi = ?", new Object[]{responseStatusCode, traceCode});
                Log.d("Statuscode beda",statuscode+responseStatusCode);
            }
        } else {
            Toast.makeText(MutasiTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        //save serial number
        infoCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});

        if(infoCursor.getCount() > 0){
            infoCursor.moveToPosition(0);
            // Compares the stored info with the full returned serial. Both branches derive infoLpi
            // the same way; only the mismatch branch writes to the database.
            final String getinfo = infoCursor.getString(7);

            if( getinfo.equals( responseSerial )){
                // Keeps only the text before the first "/": a serial of "1234/NAME/R1" gives
                // "1234" on the token label. An empty serial leaves the label unchanged.
                if(responseSerial.length() > 0){
                    StringTokenizer st = new StringTokenizer(responseSerial,"/");
                    String buildInfoLpi = st.nextToken();

                    infoLpi = buildInfoLpi;
                    Log.d("info_token","nih1 "+infoLpi);
                    tokenView.setText(infoLpi);
                } else {
                    infoLpi = responseSerial;
                    Log.d("info_token","nih2 "+infoLpi);
                }
            } else {
                if(responseSerial.length() > 0){
                    StringTokenizer st = new StringTokenizer(responseSerial,"/");
                    String buildInfoLpi = st.nextToken();

                    infoLpi = buildInfoLpi;
                    Log.d("info_token","nih1 "+infoLpi);
                    tokenView.setText(infoLpi);
                } else {
                    infoLpi = responseSerial;
                    Log.d("info_token","nih2 "+infoLpi);
                }
                // tabel_riwayat stores the shortened token, while tabel_riwayat_pulsa's snid
                // column stores the whole serial.
                database.execSQL("UPDATE tabel_riwayat SET info = ? WHERE tracecode = ?", new Object[]{infoLpi, traceCode});
                database.execSQL("UPDATE tabel_riwayat_pulsa SET snid = ? WHERE tracecode_transaksi = ?", new Object[]{responseSerial, traceCode});
                tokenView.setText(infoLpi);
            }
        } else {
            Toast.makeText(MutasiTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        // Printing happens after the save, so the receipt is opened only once the local status is
        // up to date.
        if (mode == 2)
            printStruk();

        // The dialog is dismissed last because onPostExecute leaves closing it to this method on
        // the success path.
        loadingDialog.dismiss() ;
    }

    /**
     * Expects eleven "/" fields in this order: token, name, tariff, power, kWh, PPN, PPJ, RPTK,
     * REF, NOMETER, IDPEL. If fewer are present, nextToken throws and the catch retries an
     * eight-field layout with no tariff, power or kWh. If that also fails, the whole serial
     * becomes the token. A serial of five characters or fewer gives "-" for every field.
     * tariffPower is set only where the serial is split.
     */
    private void parseTokenData() {
        try {
            if(serialNumber.length() > 5){
                StringTokenizer token = new StringTokenizer(serialNumber, "/");
                tokenCode = token.nextToken();
                customerName = token.nextToken();
                tariffCode = token.nextToken();
                powerVa = token.nextToken();
                kwhAmount = token.nextToken();
                ppnAmount = token.nextToken();
                ppjAmount = token.nextToken();
                rptkAmount = token.nextToken();
                refNumber = token.nextToken();
                meterNumber = token.nextToken();
                pelNumber = token.nextToken();

                // Label prefixes are stripped when present; replace removes every occurrence, so
                // "PPN:2500" becomes "2500".
                ppnAmount = ppnAmount.contains("PPN:") ? ppnAmount.replace("PPN:","") : ppnAmount;
                ppjAmount = ppjAmount.contains("PPJ:") ? ppjAmount.replace("PPJ:","") : ppjAmount;
                rptkAmount = rptkAmount.contains("RPTK:") ? rptkAmount.replace("RPTK:","") : rptkAmount;
                refNumber = refNumber.contains("REF:") ? refNumber.replace("REF:","") : refNumber;
                meterNumber = meterNumber.contains("NOMETER:") ? meterNumber.replace("NOMETER:","") : meterNumber;
                pelNumber = pelNumber.contains("IDPEL:") ? pelNumber.replace("IDPEL:","") : pelNumber;

                // Adds units only when missing: kWh "32.5" becomes "32.5 KWH", and tariff "R1"
                // with power "900" becomes "R1/900 VA".
                kwhAmount = kwhAmount.contains("KWH") ? kwhAmount : kwhAmount + " KWH";
                tariffPower = powerVa.contains("VA") ? tariffCode+"/"+powerVa : tariffCode+"/"+powerVa+" VA";
            } else {
                tokenCode = "-";
                customerName = "-";
                tariffCode = "-";
                powerVa = "-";
                kwhAmount = "-";
                ppnAmount = "-";
                ppjAmount = "-";
                rptkAmount = "-";
                refNumber = "-";
                meterNumber = "-";
                pelNumber = "-";
            }
        } catch (Exception e){
            e.printStackTrace();
            try {
                // Same parse as above, but the fields after the name are read as PPN through
                // IDPEL.
                if(serialNumber.length() > 5){
                    StringTokenizer token = new StringTokenizer(serialNumber, "/");
                    tokenCode = token.nextToken();
                    customerName = token.nextToken();
                    tariffCode = "-";
                    powerVa = "-";
                    kwhAmount = "-";
                    ppnAmount = token.nextToken();
                    ppjAmount = token.nextToken();
                    rptkAmount = token.nextToken();
                    refNumber = token.nextToken();
                    meterNumber = token.nextToken();
                    pelNumber = token.nextToken();

                    ppnAmount = ppnAmount.contains("PPN:") ? ppnAmount.replace("PPN:","") : ppnAmount;
                    ppjAmount = ppjAmount.contains("PPJ:") ? ppjAmount.replace("PPJ:","") : ppjAmount;
                    rptkAmount = rptkAmount.contains("RPTK:") ? rptkAmount.replace("RPTK:","") : rptkAmount;
                    refNumber = refNumber.contains("REF:") ? refNumber.replace("REF:","") : refNumber;
                    meterNumber = meterNumber.contains("NOMETER:") ? meterNumber.replace("NOMETER:","") : meterNumber;
                    pelNumber = pelNumber.contains("IDPEL:") ? pelNumber.replace("IDPEL:","") : pelNumber;

                    // kwhAmount is "-" here, so it becomes "- KWH", and tariffPower becomes "-/-
                    // VA".
                    kwhAmount = kwhAmount.contains("KWH") ? kwhAmount : kwhAmount + " KWH";
                    tariffPower = powerVa.contains("VA") ? tariffCode+"/"+powerVa : tariffCode+"/"+powerVa+" VA";
                } else {
                    tokenCode = "-";
                    customerName = "-";
                    tariffCode = "-";
                    powerVa = "-";
                    kwhAmount = "-";
                    ppnAmount = "-";
                    ppjAmount = "-";
                    rptkAmount = "-";
                    refNumber = "-";
                    meterNumber = "-";
                    pelNumber = "-";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Last resort: the raw serial is shown as the token and every other field is "-".
                tokenCode = serialNumber;
                customerName = "-";
                tariffCode = "-";
                powerVa = "-";
                kwhAmount = "-";
                ppnAmount = "-";
                ppjAmount = "-";
                rptkAmount = "-";
                refNumber = "-";
                meterNumber = "-";
                pelNumber = "-";
            }
        }

        // A value containing "-", including the "-" placeholder, is left as is. Only digit-only
        // values are formatted, for example "2500" becomes "Rp. " plus
        // helper.formatBalance("2500"). Values such as "2500.50" are kept unchanged, and a
        // formatting exception is logged with the value kept.
        if(ppnAmount.contains("-")){
            ppnAmount = ppnAmount ;
        } else {
            try {
                if(ppnAmount.matches("[0-9]+")){
                    ppnAmount = "Rp. "+helper.formatBalance(ppnAmount);
                }

                String nama = "PPN";
                Log.d(nama,ppnAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(ppjAmount.contains("-")){
            ppjAmount = ppjAmount;
        } else {
            try {
                if(ppjAmount.matches("[0-9]+")){
                    ppjAmount = "Rp. "+helper.formatBalance(ppjAmount);
                }

                String nama = "ppj";
                Log.d("PPN",nama+" "+ppjAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(rptkAmount.contains("-")){
            rptkAmount = rptkAmount;
        } else {
            try {
                if(rptkAmount.matches("[0-9]+")){
                    rptkAmount = "Rp. "+helper.formatBalance(rptkAmount);
                }

                String nama = "rptk";
                Log.d("PPN",nama+" "+rptkAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // price must reduce to a plain integer once "Rp. " and commas are removed; otherwise
        // Integer.parseInt throws and the views below are never filled. Example: "Rp. 20,000"
        // gives 20000, plus 3000 gives 23000, and US grouping turns that into "Rp. 23,000".
        int pulsa = 3000;
        int baseprice = Integer.parseInt(price.replace("Rp. ","").replace(",",""));
        int totalprice = pulsa + baseprice;
        Double total_price = Double.parseDouble(String.valueOf(totalprice));
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String new_price = formatter.format(total_price);
        totalPrice = "Rp. "+new_price;

        // The nominal label shows the raw price extra, while the status label shows the Intent's
        // values until a status check replaces them.
        dateView.setText(date);
        idpelView.setText(customerId);
        nameView.setText(customerName);
        tariffView.setText(tariffPower);
        payView.setText(totalPrice);
        nominalView.setText(price);
        kwhView.setText(kwhAmount);
        statusView.setText(statusDescription + " (" + statusCode + ")");
        tokenView.setText(tokenCode);
        meterView.setText(meterNumber);
        ppnView.setText(ppnAmount);
        ppjView.setText(ppjAmount);
        stroomView.setText(rptkAmount);
    }

    /************************************************************************************
     * Check the status of the transaction with the server
     */
    private class CekStatusTask extends AsyncTask<String, String, String> {

        /**
         * The task's return value is unused; the reply is passed to onPostExecute through the
         * activity's fields.
         */
        @Override
        protected String doInBackground(String... params) {
            responseBody = "" ;

            // Merchant values are read by key from MerchantHelper; ID and PIN fill userid and
            // userpin, and custno repeats the same "idm" value.
            final String ID = MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "idm") ;
            final String PIN = MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "pn") ;
            final String KEY = MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "tn") ;
            try {
                String url = serverUrl ;
                // Identifies the purchase by the trace code and dateAge from the Intent. A fresh
                // GUID from MerchantHelper.getUniqueId goes into each request.
                String data = "<transaction>" +
                        "<transactioncode>"+"pasti-cek-status"+"</transactioncode>" +
                        "<custno>"+MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "idm")+"</custno>" +
                        "<custnohp>"+MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "nh")+"</custnohp>" +
                        "<custimei>"+MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "imei")+"</custimei>" +
                        "<guid>"+MerchantHelper.getUniqueId(MutasiTokenListrikDetail.this, "-")+"</guid>" +
                        "<custpin>"+MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "pn")+"</custpin>" +
                        "<tracecode>"+traceCode+"</tracecode>" +
                        "<userid>"+ID+"</userid>" +
                        "<userpin>"+PIN+"</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Token</producttype>" +
                        "<dateage>"+dateAge+"</dateage>" +
                        "</transaction>" ;

                StringBuilder responseBuilder = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL requestUrl = new URL(url);

                    // Read timeout is 180 × 1000 = 180000 ms, while connect timeout is 10000 ms;
                    // the timeoutMs field is not used here.
                    int timeOutMs = Integer.parseInt("180") * 1000 ;

                    // Checks for the substring "https" anywhere in the URL. Both branches set
                    // identical headers and do the same write and read.
                    if (url.contains("https")) {
                        HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeOutMs);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "tn")) ;
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        //send request
                        BufferedOutputStream writer = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter out = new PrintWriter(writer);
                        out.write(data);
                        out.flush();
                        out.close();
                        //get response
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        br.close();
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeOutMs);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(MutasiTokenListrikDetail.this, "tn")) ;
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        //send request
                        BufferedOutputStream writer = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter out = new PrintWriter(writer);
                        out.write(data);
                        out.flush();
                        out.close();
                        //get response
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                conn.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        br.close();
                    }
                    // Set only after a complete read, so an IOException leaves responseBody as ""
                    // and onPostExecute shows the timeout toast.
                    responseBody = responseBuilder.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure, so the connection is released in either
                    // case.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                // Parsing is attempted even on an empty body; the parse exception is logged and
                // the reply fields keep their previous values.
                DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = null ;
                try {
                    documentBuilder = documentFactory.newDocumentBuilder();
                    // external entities are never resolved
                    documentBuilder.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBody));
                    Document doc = documentBuilder.parse(is);
                    // Each transaction-status element is scanned, so when there are several, the
                    // last one's values win. Inside each, getElementsByTagName searches all
                    // descendants and the first match is used.
                    NodeList nList = doc.getElementsByTagName("transaction-status");

                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Element element = (Element) nList.item(temp);

                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element element1 = (Element) tracecode.item(0);
                            responseTraceCode = getElementText(element1);
                        }
                        NodeList checkedtracecode = element.getElementsByTagName("checkedtracecode");
                        if (checkedtracecode.getLength() > 0) {
                            Element element1 = (Element) checkedtracecode.item(0);
                            checkedTraceCode = getElementText(element1);
                        }
                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element element1 = (Element) transactiontime.item(0);
                            transactionTime = getElementText(element1);
                        }
                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element element1 = (Element) transactionstatus.item(0);
                            transactionStatus = getElementText(element1);
                        }
                        NodeList statuscode = element.getElementsByTagName("statuscode");
                        if (statuscode.getLength() > 0) {
                            Element element1 = (Element) statuscode.item(0);
                            responseStatusCode = getElementText(element1);
                        }
                        NodeList serialnumber = element.getElementsByTagName("serialnumber");
                        if (serialnumber.getLength() > 0) {
                            Element element1 = (Element) serialnumber.item(0);
                            responseSerial = getElementText(element1);
                        }
                        NodeList userid = element.getElementsByTagName("userid");
                        if (userid.getLength() > 0) {
                            Element element1 = (Element) userid.item(0);
                            responseUserId = getElementText(element1);
                        }
                        NodeList referencecode = element.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element element1 = (Element) referencecode.item(0);
                            responseReference = getElementText(element1);
                        }
                        NodeList infolpi = element.getElementsByTagName("infolpi");
                        if (infolpi.getLength() > 0) {
                            Element element1 = (Element) infolpi.item(0);
                            responseInfo = getElementText(element1);
                        }
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace() ;
                }


            } catch (Exception e) {
            }



            // Always null; onPostExecute ignores this argument.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by back or outside touches, so the screen stays
            // blocked until onPostExecute or updateStatus dismisses it.
            super.onPreExecute();

            LayoutInflater factory = LayoutInflater.from(MutasiTokenListrikDetail.this);
            final View view = factory.inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(MutasiTokenListrikDetail.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show() ;

        }

        @Override
        protected void onPostExecute(String result) {
            // An empty body means nothing was read, either because the request failed or because
            // the reply was empty; a body with neither a status code nor an error is read the same.
            if (!responseBody.equals("") && responseBody != null && (responseStatusCode != null || responseBody.contains("{\"status\":\"ERR\",\"message\":[{"))) {
                // An error reply is recognised by this JSON prefix appearing anywhere in the body
                // and is handed to helper.showJsonError. Any other non-empty reply with a status
                // code goes on to updateStatus, which dismisses the dialog itself.
                if (!responseBody.contains("{\"status\":\"ERR\",\"message\":[{")) {
                    updateStatus();
                } else {
                    loadingDialog.dismiss();
                    helper.showJsonError(responseBody);
                }
            } else {
                Toast.makeText(MutasiTokenListrikDetail.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }

    }
    /**
     * Returns the data of the element's first child when that child is a text or CDATA node,
     * otherwise "". An empty element has no first child and gives "". Only that first node is
     * read, so text split by a comment returns just its first part.
     */
    public static String getElementText(Element element) {
        Node children = element.getFirstChild();
        return children instanceof CharacterData ? ((CharacterData)children).getData() : "";
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }
}
