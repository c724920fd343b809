/*
 * Shows one prepaid mutation record, passed in as Intent extras, and offers four actions on it: a
 * barcode info screen, a plain-text share, a Bluetooth receipt print and a server status check.
 * onCreate copies the extras into fields, fills the text views, wires the button listeners and
 * registers a Bluetooth state receiver. Last, it resolves the provider name from the customer
 * number through local SQLite tables. StatusCheckTask posts an XML request off the UI thread,
 * parses the reply into the response fields and then either reports a timeout, shows a JSON error
 * or calls applyStatus. The share and print paths read the same fields, so whatever applyStatus
 * writes appears in later shares and prints.
 */
package lpi.myboss.Riwayat.Mutasi.Pulsa;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.Riwayat.Transaksi.Pulsa.printCopyStrukPls;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

public class MutasiPlsDetail extends Activity {

    TextView labelTop;
    TextView labelPhone;
    TextView   transactionIdText ;
    TextView   phoneText ;
    TextView   nominalText ;
    TextView   dateText ;
    TextView   statusText ;
    TextView   serialText ;
    /**
     * Label passed to the print screen. openPrintActivity sets it for six product types; for any
     * other type it keeps its previous value, which is null at first.
     */
    String productInfo;

    Cursor cursor;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * shareHelper does more than sharing: it encrypts the barcode payload, shares text and shows
     * JSON error replies.
     */
    Button checkButton ;Button infoButton ;Button printButton ;Button shareButton ; MerchantHelper shareHelper;
    /**
     * Created in onPreExecute and dismissed on each of the three exits of onPostExecute, including
     * the applyStatus exit.
     */
    Dialog loadingDialog;
    private DataSyncHelper initHelper;
    String statusDescription, statusCode, serialNumber, storeName, storeAddress;
    String productType;
    /**
     * onCreate overwrites transactionNumber and dateAge with their Intent extras, so a missing
     * extra leaves null there rather than these initial values.
     */
    String displayProduct,price, date,customerId,transactionNumber = "KOSONG", dateAge = "new", traceCode,providerCode,providerName,responseTraceCode;
    /**
     * These fields and the ones on the next line are filled by doInBackground from the reply's
     * transaction-status element. A field whose tag is absent keeps what it held before, which may
     * be a value from an earlier check.
     */
    String checkedTraceCode,responseTime,responseTxStatus,responseStatusCode;
    String responseSerial,responseUserId,referenceCode,infoLpi;
    String responseBody;
    /**
     * Resolved once while the activity object is being built, before onCreate runs;
     * StatusCheckTask posts to it.
     */
    final String mutationUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    int timeoutMillis = 60000;
    int requestMode;

    String shareText, statusValue;
    /**
     * Reacts only to adapter state changes. On STATE_ON it shows a toast. On STATE_OFF it asks the
     * system to turn Bluetooth back on with request code 1000, the same code the print button
     * uses. Other states are ignored.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(MutasiPlsDetail.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                }else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(MutasiPlsDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000); // Menggunakan kode 1000
                }
            }
        }
    };

    /**
     * Returns the element's text only when its first child is a CharacterData node, otherwise "".
     * For example, <statuscode>000</statuscode> gives "000", and <statuscode/> gives "". Only the
     * first child is read, so text after a nested element is dropped.
     */
    public static String getElementText(Element element) {
        Node firstChild = element.getFirstChild();
        if (firstChild instanceof CharacterData) {
            CharacterData characterData = (CharacterData) firstChild;
            return characterData.getData();
        }
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riwayat_detail_pulsa);

        // Created before the listeners and the task, which all call it.
        shareHelper = new MerchantHelper(this);
        // db
        dbHelper = new DatabaseHelper(this);
        initHelper = new DataSyncHelper(this);
        initHelper.open();
        // Readable handle that lookupProvider queries for the prefix and provider tables.
        database         = dbHelper.getReadableDatabase();
       	// Store name and address are read once here; the share text and the printed receipt reuse
       	// them.
       	storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
       	storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
        
        // A missing type is kept as "null", which the share handler and the receipt read as no type.
        productType = String.valueOf(getIntent().getStringExtra("tipe_product"));
        // The trace code becomes the tracecode element of the status request and is also passed to
        // the print screen.
        traceCode = getIntent().getStringExtra("tracecode");

        displayProduct = getIntent().getStringExtra("display_product");
        price = getIntent().getStringExtra("harga");
        date = getIntent().getStringExtra("tanggal");
        customerId = getIntent().getStringExtra("id_pelanggan");
        statusDescription = getIntent().getStringExtra("status_description");
        statusCode = getIntent().getStringExtra("status_code");
        serialNumber = getIntent().getStringExtra("serial_number");
        // Sent unchanged as the dateage element of the status request.
        dateAge = getIntent().getStringExtra("dateage");
        
        try {transactionNumber = getIntent().getStringExtra("nomor_transaksi");}
        catch(Exception e) {transactionNumber = "KOSONG";}

        labelTop = (TextView) findViewById(R.id.textView7);
        labelPhone = (TextView) findViewById(R.id.textView0);

        phoneText   = (TextView) findViewById(R.id.tv_nohp);
        nominalText   = (TextView) findViewById(R.id.tv_nominal);
        dateText   = (TextView) findViewById(R.id.tv_tanggal);
        statusText   = (TextView) findViewById(R.id.tv_status);
        serialText   = (TextView) findViewById(R.id.tv_snid);
        transactionIdText   = (TextView) findViewById(R.id.textViewIdTransaksi);
 
        // Strips every minus sign so a debit shows as a positive amount: "-10.000" becomes
        // "10.000". price must be non-null here.
        if(price.contains("-")){price =  price.replace("-", "");} 
        
        // The "voucher_drv_grab" type has no phone number, so its label rows and phone field are
        // hidden. Every other type shows customerId.
        if(productType.equals("voucher_drv_grab")){
            labelTop.setVisibility(View.GONE);
            labelPhone.setVisibility(View.GONE);
           phoneText.setVisibility(View.GONE);
        }else{
            phoneText.setText(customerId);
        }

        transactionIdText.setText(transactionNumber);
        nominalText.setText(price);
        dateText.setText(date);
        // Shown as "description (code)", for example "SUKSES (000)". applyStatus later rewrites
        // this view in the same format.
        statusText.setText(statusDescription + " ("+statusCode+")");
        serialText.setText(serialNumber);
        checkButton       = (Button) findViewById(R.id.cek);
        infoButton       = (Button) findViewById(R.id.info);
        shareButton       = (Button) findViewById(R.id.share);
        printButton  = (Button) findViewById(R.id.print);
        // set color button
        infoButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
		checkButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
		shareButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
		printButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
        infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				Intent i = new Intent(MutasiPlsDetail.this, DialogBarcode.class);
				// The payload joins the transaction number, the date twice and two fixed "x"
				// fields with pipes. It is run through encryptPhoneKeyed before DialogBarcode
				// receives it as data_text. The readable summary goes in the separate text extra.
				String barcodeText = transactionNumber+"|"+date+"|"+date+"|x|x";
				i.putExtra("data_text",shareHelper.encryptPhoneKeyed(barcodeText,"2"));
				i.putExtra("show_text", "yes");
				i.putExtra("text", transactionNumber + " | "+date+" | " + price+" | " +  statusDescription + " ("+ statusCode + ")");
				startActivity(i);
			}
		});
                
        // Hidden from the start, and this class never shows it again; the listener stays attached.
        checkButton.setVisibility(View.GONE);
        checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
                startStatusCheck(1);
                // Disabled right after launching, so one tap starts one check; this class never
                // re-enables it.
                checkButton.setEnabled(false);

			}
		});
                
        shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				// Builds the share heading and fields from productType. A null, empty or "null"
				// type gets the generic heading. Phone-based types print "No Hp", wallet and game
				// types print "No PEL", and the driver voucher omits the number line. The generic,
				// pulsa and data headings include providerName, which concatenates as "null" if
				// lookupProvider found no match. A type matching no branch leaves shareText at its
				// previous value, null on the first tap, and that value is still shared.
				if(productType == null || productType.equals("")||productType.equals("null")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher "+providerName+"\nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo Hp : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
				}else if(productType.equals("pulsa")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Pulsa "+providerName+"\nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo Hp : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("data")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Data "+providerName+"\nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo Hp : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_gopay")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher GoPay \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_gopay_driver")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher GoPay Driver\nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("voucher_drv_grab")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Driver Grab \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
				}else if(productType.equals("e_money")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher eMoney \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_ovo")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher OVO \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_dana")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher DANA \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_bicara")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Paket Bicara \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_unipin")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Unipin \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_youtube")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Youtube \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_ff")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher FF \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if(productType.equals("pulsa_shopee")){
					shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Shopee \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
							 +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }else if (productType.equals("pulsa_ml")) {
                    shareText = "Elektronik Struk "+storeName+"\nTransaksi Voucher Mobile Legend \nId Transaksi : " + transactionNumber +  "\nTanggal : "+ date + "\nNo PEL : " + customerId 
                            +"\nVoucher : " + price + "\nStatus : " +  statusDescription + " ("+ statusCode + ")\nSN : " + serialNumber;
                }

					// Shares whatever the chain above left in shareText.
					shareHelper.shareText(shareText);
				
			}
		});
        
        // Registered once per onCreate; onDestroy unregisters it without a guard, so the two must
        // stay paired.
        try {

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
                // Handles three cases. With no adapter, it shows a toast and stops. With Bluetooth
                // off, it checks the connect permission first: BLUETOOTH_CONNECT from Android 12
                // (S) on, BLUETOOTH before that. A missing permission is requested with code 1221
                // and the method returns, so the user must tap again after granting it. With
                // Bluetooth on, it opens the print screen. This class has no result handler, so
                // after Bluetooth is enabled the user must tap print again.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // 1.check device support bluetoth or not
                if (adapter == null) {
                    Toast.makeText(MutasiPlsDetail.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 2. if not for sure then request the dialog for on bluetooth
                if (!adapter.isEnabled()) {
                    Toast.makeText(MutasiPlsDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(MutasiPlsDetail.this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MutasiPlsDetail.this, new String[]{
                                    android.Manifest.permission.BLUETOOTH_CONNECT
                            }, 1221);
                            return;
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(MutasiPlsDetail.this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MutasiPlsDetail.this, new String[]{
                                    android.Manifest.permission.BLUETOOTH
                            }, 1221);
                            return;
                        }
                    }
                    startActivityForResult(enableBtIntent, 1000); // Menggunakan kode 1000
                } else {
                    openPrintActivity();
                }
               
			}
		});
        // Runs last because it needs customerId, productType and the database opened above.
        lookupProvider();
    }
    
    /**
     * Takes the first four characters of customerId. For example, the characters 0,8,1,2 give "[0,
     * 8, 1, 2]" from Arrays.toString; removing brackets, commas and spaces leaves the key "0812".
     * customerId must have at least four characters, or the loop throws. A space among those four
     * is removed as well.
     */
    private void lookupProvider() {
        int batas = 4;
        String prefix = "";
        char[] characters = customerId.toCharArray();
        String[] result = new String[batas];
        for (int i = 0; i < batas; i++) {
            result[i] = String.valueOf(characters[i]);
        }
        prefix = Arrays.toString(result);
        prefix = prefix.replace("[", "");
        prefix = prefix.replace("]", "");
        prefix = prefix.replace(",", "");
        prefix = prefix.replace(" ", "").trim();

        // Column 0 of the matching prefix row is the provider code. Column 1 of the matching
        // master provider row is its name. If no provider row matches, providerName stays unset.
        cursor = database.rawQuery("SELECT * FROM tabel_prefix WHERE kode_prefix = ?", new String[]{prefix});
        if(cursor.getCount()>0)
        {   cursor.moveToPosition(0);
            this.providerCode = cursor.getString(0);

            cursor = database.rawQuery("SELECT * FROM tabel_master_provider WHERE kode_provider = ?", new String[]{providerCode});
            if(cursor.getCount()>0)
            {
                cursor.moveToPosition(0);
                this.providerName = cursor.getString(1);
            }
            else
            {
               return;
            }
        }
        else
        {
            // With no prefix match, ordinary types show a toast and leave providerName unset. The
            // "voucher_drv_grab" type has no phone prefix, so it gets a fixed provider label.
            if(!productType.equals("voucher_drv_grab")){
                Toast.makeText(this, "Nomer Tidak Terdaftar", Toast.LENGTH_SHORT).show();
                return;
            } else {

                Log.d("GRAB","-");
                this.providerName = "Driver Grab";
            }
        }
    }


    /**
     * Posts a status-check request and feeds the reply into the activity's fields. Results travel
     * through those fields, not through the task's return value.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the UI thread. The dialog cannot be cancelled or touched away, which blocks the
         * screen until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(MutasiPlsDetail.this);
    		View promptView = inflater.inflate(R.layout.start_loading, null);
    		loadingDialog = new Dialog(MutasiPlsDetail.this, R.style.ThemeCustomDialog2);
    		loadingDialog.setContentView(promptView);
    		loadingDialog.setCancelable(false);          	
    		loadingDialog.setCanceledOnTouchOutside(false);
    		loadingDialog.show();
        }
        
        protected String doInBackground(String... params) {
        	// Reset to "" so that a failed request reaches onPostExecute as an empty body rather
        	// than as the previous reply.
        	responseBody = "";
            String xml = "";
            // DATA USER
            String merchUserId = MerchantHelper.getMerchantData(MutasiPlsDetail.this, "idm");
            String merchPin = MerchantHelper.getMerchantData(MutasiPlsDetail.this, "pn");

            MerchantHelper.getMerchantData( MutasiPlsDetail.this, "tn");


            try {
            	String urlTransaction = mutationUrl;
            	// Built by plain string concatenation, so field values are inserted without XML
            	// escaping. The signature, reference code and product type are fixed literals.
            	xml = "<transaction><transactioncode>pasti-cek-status</transactioncode>"
                    	+ "<custno>"+MerchantHelper.getMerchantData(MutasiPlsDetail.this, "idm")+"</custno>"
                    	+ "<custnohp>"+MerchantHelper.getMerchantData(MutasiPlsDetail.this, "nh")+"</custnohp>"
                    	+ "<custimei>"+MerchantHelper.getMerchantData(MutasiPlsDetail.this, "imei")+"</custimei>"
                    	+ "<guid>"+ MerchantHelper.getUniqueId(MutasiPlsDetail.this,"-")+"</guid>"

                        + "<custpin>"+MerchantHelper.getMerchantData(MutasiPlsDetail.this, "pn")+"</custpin>"
                    	+ "<tracecode>"+traceCode+"</tracecode>"
                    	+ "<userid>"+merchUserId+"</userid>"
                    	+ "<userpin>"+merchPin+"</userpin>";
            	 
            	xml += "<signature>" +"823745276345267345273645"+ "</signature>";
                xml += "<referencecode>" + "921837236491823718237918237"+ "</referencecode>";
                xml += "<producttype>" +"Pulsa"+ "</producttype>";
                xml += "<dateage>" +dateAge+ "</dateage>";
                xml += "</transaction>";

            	StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
    			try
    			{	
                    URL url     = new URL(urlTransaction);
                    // Read timeout is 180 × 1000 = 180000 ms; connect timeout is 10000 ms.
                    int bs = Integer.parseInt("180");
                    // Chooses the branch by whether "https" occurs anywhere in the URL string.
                    // Both branches send the same headers and body.
                    if(urlTransaction.contains("https"))
                    {
                        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(bs * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        conn.setRequestProperty("x-toko-pintar-key",  MerchantHelper.getMerchantData(MutasiPlsDetail.this, "tn"));
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
    			        conn.setDoOutput(true);
    			    
    			        BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
    			        PrintWriter pw = new PrintWriter(out);
                        // The body is fully written and the stream closed before the reply is
                        // read. Reply lines are joined with no separator.
                        pw.write(xml); pw.flush(); pw.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			        String line;
    	                while ((line = in.readLine()) != null) {
    	                    response.append(line);
    	                }
    	                in.close();
    	                
    	                xml = response.toString();
                    }
                    else
                    {
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(bs * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(MutasiPlsDetail.this, "tn"));
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
    			        conn.setDoOutput(true);

    			        BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
    			        PrintWriter pw = new PrintWriter(out);
                        pw.write(xml); pw.flush(); pw.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			        String line;
    	                while ((line = in.readLine()) != null) {
    	                    response.append(line);
    	                }
    	                in.close();
    	                
    	                xml = response.toString();
                    }

    				// Reached only when the exchange completes; an IOException leaves responseBody
    				// at "".
    				responseBody = xml;
    			} 
    			catch (IOException e) 
    			{
    				e.printStackTrace();
    			}
                finally
                {
                    // Runs on success and on failure, releasing the connection either way.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception ex) { }
            
            
            // Parses the reply as XML. A JSON error body fails to parse here and is caught, so the
            // response fields keep their old values; onPostExecute then recognises the JSON marker
            // instead.
            try { 

    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
    			DocumentBuilder db = dbf.newDocumentBuilder(); 
    			InputSource is = new InputSource();
    			is.setCharacterStream(new StringReader(responseBody));

    			Document doc = db.parse(is);
    			NodeList datalist = doc.getElementsByTagName("transaction-status");
    			Element e;
    			
    			// getElementsByTagName searches all descendants. If several transaction-status
    			// elements arrive, the last one's values win.
    			for (int i = 0; i < datalist.getLength(); i++) 
    			{
    				e = (Element) datalist.item(i); 
    				
    				NodeList name = e.getElementsByTagName("tracecode");
    				if(name.getLength() > 0)
    				{
                        responseTraceCode = getElementText((Element) name.item(0));
    				}
    				
    				name = e.getElementsByTagName("checkedtracecode");
    				if(name.getLength() > 0)
    				{
    					checkedTraceCode = getElementText((Element) name.item(0));
                        // ID TRANSAKSI YANG DICEK
    				}   
    				
    				name = e.getElementsByTagName("transactiontime");
    				if(name.getLength() > 0)
    				{
                        responseTime = getElementText((Element) name.item(0));
    				} 	
    				
    				name = e.getElementsByTagName("transactionstatus");
    				if(name.getLength() > 0)
    				{
                        responseTxStatus = getElementText((Element) name.item(0));
    				}	
    				
    				name = e.getElementsByTagName("statuscode");
    				if(name.getLength() > 0)
    				{
                        responseStatusCode = getElementText((Element) name.item(0));
    				}
    				
    				name = e.getElementsByTagName("serialnumber");
    				if(name.getLength() > 0)
    				{
                        responseSerial = getElementText((Element) name.item(0));
    				}
    				
    				name = e.getElementsByTagName("userid");
    				if(name.getLength() > 0)
    				{
                        responseUserId = getElementText((Element) name.item(0));
    				}	
    				
    				name = e.getElementsByTagName("referencecode");
    				if(name.getLength() > 0)
    				{
                        referenceCode = getElementText((Element) name.item(0));
    				}	
    				
    				name = e.getElementsByTagName("infolpi");
    				if(name.getLength() > 0)
    				{
                        infoLpi = getElementText((Element) name.item(0));
                        
    				}	
    			}		
    		} 
    		catch(Exception ec) 
    		{
    			ec.printStackTrace();
    		} 
            
            return null;
        }

        protected void onPostExecute(String result)
        {
        	// responseBody is never null at this point, since it starts as "" and is only set from
        	// a built string. An empty body gives the timeout toast, as does a non-empty body with
        	// no statuscode and no JSON error marker. A body with the marker goes to
        	// showJsonError, and one with a parsed statuscode goes to applyStatus.
        	if(responseBody.equals("")||responseBody == null || responseStatusCode == null && !responseBody.contains("{\"status\":\"ERR\",\"message\":[{")){
        		Toast.makeText(MutasiPlsDetail.this, "TIME OUT!, cek koneksi dan riwayat mutasi" , Toast.LENGTH_LONG).show();
        		loadingDialog.dismiss();
			       return;
        	}else{
                if(responseBody.contains("{\"status\":\"ERR\",\"message\":[{")) {
					    loadingDialog.dismiss();
						shareHelper.showJsonError(responseBody);
				}else {
					applyStatus();	
				}
            }

        }
    }
    
    private void applyStatus()
    {
    	// Maps the server code to a label: "000" is SUKSES, "001" to "002" and "003" are PENDING,
    	// and anything else, such as "005", is GAGAL. The label replaces the description passed
    	// in. Later shares and prints use the updated fields.
    	if (responseStatusCode.equals("000"))
        { statusValue = "SUKSES";  }
        else if (responseStatusCode.equals("001")||responseStatusCode.equals("002")||responseStatusCode.equals("003"))
    	{ statusValue = "PENDING"; }
        else
        { statusValue = "GAGAL";   }

        statusDescription = statusValue;
        statusCode = responseStatusCode;
        // Replaced even when the reply had no serialnumber tag, in which case it takes whatever
        // responseSerial held before.
        serialNumber = responseSerial;

        statusText.setText(statusDescription + " ("+statusCode+")");
        serialText.setText(serialNumber);

		loadingDialog.dismiss();
    }

	private void startStatusCheck(int requestMode) {
        this.requestMode = requestMode;
        // A fresh task is created on each call, because an AsyncTask instance can run only once.
        StatusCheckTask task = new StatusCheckTask();
        task.execute();
    }

	private void openPrintActivity() {
        // Only these six types get a label. Any other type sends the productInfo left from before,
        // null on first use.
        if(productType.equals("pulsa_gopay")){
            productInfo = "GoPay";
        } else if(productType.equals("pulsa_gopay_driver")){
            productInfo = "GoPay Driver";
        } else if(productType.equals("voucher_drv_grab")){
            productInfo = "Driver Grab";
        } else if(productType.equals("e_money")){
            productInfo = "eMoney";
        } else if(productType.equals("pulsa_ovo")){
            productInfo = "OVO";
        } else if(productType.equals("pulsa_dana")){
            productInfo = "DANA";
        }

        Intent i = new Intent(MutasiPlsDetail.this, printCopyStrukPls.class);
		i.putExtra("print",1);
        i.putExtra("nomor_transaksi", transactionNumber);
		i.putExtra("nama_toko",storeName);
		i.putExtra("alamat_toko",storeAddress);
		i.putExtra("tanggal",date);
        // The list date is sent both as the transaction date and as the checked transaction time.
        i.putExtra("cek_transactiontime", date);
        i.putExtra("provider", providerName);
        i.putExtra("nohp", customerId);
        i.putExtra("nominal", price);
		i.putExtra("cek_transactionstatus", statusDescription);
        i.putExtra("cek_serialnumber", serialNumber);
		i.putExtra("tracecode_transaksi", traceCode);
		i.putExtra("cek_statuscode", statusCode);
		i.putExtra("tipe_product", productType);
        i.putExtra("info_product", productInfo);
		startActivityForResult(i, 100);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }
}
