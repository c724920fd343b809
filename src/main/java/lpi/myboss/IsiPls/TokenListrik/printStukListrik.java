/*
 * Shows an electricity token purchase result and prints it as a receipt on a Bluetooth printer.
 * onCreate reads the transaction from Intent extras, works out the amount paid and the status
 * text, and sets up the Bluetooth adapter, dialogs, printer listener and buttons. It then
 * registers stateReceiver, tries to auto-connect the saved printer, and calls parseTokenData.
 * parseTokenData splits the slash-separated serial number into the String fields that both print
 * methods read later, and sets isPrepaid, which picks both the screen layout and the print method.
 * discoveredDevices and the spinner entries must stay index-aligned, because connecting looks up
 * the device by spinner position.
 */
package lpi.myboss.IsiPls.TokenListrik;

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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import app.util.TextCipher;
import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import fd.PrinterException;
import lpi.myboss.R;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import app.util2.MerchantHelper;

/**
 * The receipt fields are plain mutable fields. parseTokenData fills them and
 * printReceipt/printReceiptAlt read them, so printing is only meaningful after onCreate has
 * finished.
 */
public class printStukListrik extends Activity {
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Position i here is the device shown at spinner position i, because populateDeviceSpinner
     * builds the spinner from this list in order. selectPrinter and connectSelectedDevice depend
     * on that.
     */
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();
    /**
     * Created only when the device has a Bluetooth adapter. Otherwise it stays null, which is why
     * onPause checks it.
     */
    private BluetoothPrinter printer;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    private Spinner spinnerDevice;
    private Button btnConnect;
    private Button btnEnable;

    private Button btnPrint;
    
    String token;
    String tokenRaw;
    String customerName;
    String idPel;
    String tariffPower;
    String ppn ;
    String ppj;
    String rptk;
    String ref;
    //rincian baru
    String materai = "-";
    String angsuran = "-";
    String adminBank = "-";
    String rpBayar = "-";
    String biayaJasa = "-";
    String callCenterText = "-";
    
    /**
     * Set only by parseTokenData: false when the serial has exactly 10 slash delimiters, true for
     * any other count.
     */
    Boolean isPrepaid = false;
    
    /**
     * Copies of ref and meterNumber taken before their "REF:" and "NOMETER:" prefixes are
     * stripped. They are set only in the extended format, and printReceiptAlt prints refRaw rather
     * than ref.
     */
    String refRaw = "-";
    String meterRaw = "-";
    String powerRaw;
    String tariffRaw;
    String kwhText;
    String meterNumber;
    
    String customerId;
    String statusCode;
    String statusText;
    String transactionDate;
    String transactionTime;
    TextView rpBayarView, kwhView, tvTarifDaya;
    
    String storeName;
    String storeAddress;
    
    String amountText;
    String nominal;
    String serialNumber;
    
    TextView receiptView, idPelView, namaView, nominalView, tokenView, statusView;
    RelativeLayout dataLayout;
    
    String statusLine;
    String receiptText;
    
    MerchantHelper formatter;
  
    private DataSyncHelper helper;
    String printerName;
    
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    
    /**
     * Null until the first showToast call, which then takes its catch branch and creates the first
     * Toast.
     */
    Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.pls_listrik_printer);
        dbHelper = new DatabaseHelper(printStukListrik.this);
        helper = new DataSyncHelper(printStukListrik.this);
        // The sync helper and the readable database stay open for the activity's lifetime and are
        // closed in onDestroy.
        helper.open();
        database = dbHelper.getReadableDatabase();
        formatter = new MerchantHelper(printStukListrik.this);
        
		storeName = getIntent().getStringExtra("nama_toko");
		storeAddress = getIntent().getStringExtra("alamat_toko");
		// The "nohp" extra becomes idPel, which the basic layout shows as the customer ID instead
		// of the parsed customerId.
		idPel = getIntent().getStringExtra("nohp");

		nominal = getIntent().getStringExtra("nominal");
		transactionTime = getIntent().getStringExtra("prabayar_transactiontime");
		serialNumber = getIntent().getStringExtra("cek_serialnumber");
		statusCode = getIntent().getStringExtra("cek_statuscode");

        Log.d("SERIALNUMBER",serialNumber);

		// Strips the currency prefix and thousands commas so parseInt sees plain digits, then adds
		// a fixed 3000. Example: "Rp. 20,000" becomes "20,000", then "20000", then 20000 + 3000 =
		// 23000, formatted with US grouping as "Rp. 23,000". The 3000 matches the fixed "Admin
		// Bank : Rp. 3,000" line in printReceipt.
		String newNominal = nominal.replace("Rp. ", "");
        String newNominal2 = newNominal.replace(",", "");
		double finalNominal = Integer.parseInt(newNominal2) + 3000;
        double rupiahBayar = finalNominal;
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
	    DecimalFormat df = (DecimalFormat)nf;
	    amountText = "Rp. "+df.format(rupiahBayar);

        
        dataLayout = (RelativeLayout) findViewById(R.id.view_data);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnEnable = (Button) findViewById(R.id.btn_enable);

        btnPrint = (Button) findViewById(R.id.print_struk);
        spinnerDevice = (Spinner) findViewById(R.id.sp_device);
        receiptView = (TextView) findViewById(R.id.view_isi_struk);
        idPelView = (TextView) findViewById(R.id.idpel);
        namaView = (TextView) findViewById(R.id.nama);

        tvTarifDaya = (TextView) findViewById(R.id.tarifdaya);
        rpBayarView = (TextView) findViewById(R.id.rpbayar);
        nominalView = (TextView) findViewById(R.id.nominal);

        kwhView = (TextView) findViewById(R.id.kwh);
        statusView = (TextView) findViewById(R.id.tv_status);
        tokenView = (TextView) findViewById(R.id.token);
        

		// transactionTime should match this pattern. The catch only logs, and the date is then
		// left blank.
		SimpleDateFormat df2d = new SimpleDateFormat("yyMMddHHmmSS");
		Date date2d = null;
		try{
			date2d = df2d.parse(transactionTime);
		}catch(Exception e){
			e.printStackTrace();
		}
		SimpleDateFormat df2c = new SimpleDateFormat("dd.MM.yy HH:mm");

		// Shown as day.month.year hours:minutes, or as an empty string when parsing failed.
		transactionDate = date2d != null ? df2c.format(date2d) : "";
		Log.d("WKTTRANSAKSI", transactionDate);

        // "000" means success, "001" to "003" mean in process, and every other code means failed.
        // parseTokenData repeats this mapping and also builds statusLine from it.
        if(statusCode.equals("000")){
            statusText = "SUKSES";
        }else if(statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")){
        	statusText = "DALAM PROSES";
        }else{
        	statusText = "GAGAL";
        }
        
        // The fixed colour is multiplied into the button's existing background drawable, tinting
        // it rather than replacing it.
        btnPrint.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On this path no dialogs, printer or click listeners are created, so printer stays null
        // and only the disabled controls from onBluetoothUnsupported are set.
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                onBluetoothEnabled();

                // The list is seeded with bonded devices only when Bluetooth is already on. If it
                // is off, stateReceiver fills the list when STATE_ON arrives.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if (devices != null) {
                    discoveredDevices.addAll(devices);
                    populateDeviceSpinner();
                }
            } else {
                onBluetoothDisabled();
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancelling stops discovery. The resulting DISCOVERY_FINISHED broadcast then rebuilds
            // the spinner from whatever was found so far.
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

            // These callbacks keep the dialogs and controls in step with the connection. Print is
            // enabled only through onConnected and disabled again in onDisconnected.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    printStukListrik.this.onConnected();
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
                    printStukListrik.this.onDisconnected();
                }

                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }
            });

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The system enable dialog turns the adapter on, and the UI then switches
                    // through the STATE_ON broadcast handled in stateReceiver.
                    startActivityForResult(requestBluetooth, 1000);
                }
            });
            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();

                }
            });
            // isPrepaid is set by parseTokenData at the end of onCreate, so the choice reflects
            // the delimiter count of the serial number.
            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Log.d("BMS", String.valueOf(isPrepaid));
                	if(isPrepaid){
                		printReceiptAlt();
                	}else{
                		printReceipt();
                	}
                }
            });
        }

        // The receiver is registered whether or not an adapter exists, and onDestroy unregisters
        // it.
        try{
	    	IntentFilter intent = new IntentFilter();
	        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	        intent.addAction(BluetoothDevice.ACTION_FOUND);
	        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

			registerReceiver(stateReceiver, intent);
		}catch(Exception e){
			e.printStackTrace();
		}
        
        // Order matters. loadPrinterName matches against spinner entries, so the bonded devices
        // must already be in the spinner. parseTokenData writes into the views found above and
        // uses formatter.
        loadPrinterName();
        tokenRaw = serialNumber;
        parseTokenData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration and the opens done in onCreate.
        unregisterReceiver(stateReceiver);
        helper.close();
        database.close();
        super.onDestroy();
    }
    
    /**
     * String.split drops trailing empty strings, so a serial ending in "/" counts fewer delimiters
     * than it has. StringTokenizer also skips empty fields, so "a//b" yields two tokens although
     * split sees three parts. The delimiter count and the tokens read can therefore disagree.
     */
    private void parseTokenData() {

        String count = tokenRaw;
       	String[] parts = count.split("/");
    	Log.d("SNTOKEN","Delimiter count : "+(parts.length-1));

        try {
        	// 10 delimiters: basic format; otherwise the extended format with fee details
        	if ((parts.length-1) == 10){
        		isPrepaid = false;
		        
				// A serial of 5 characters or fewer is not tokenised, and every field is set to
				// "-".
				if(tokenRaw.length() > 5){
				    StringTokenizer st = new StringTokenizer(tokenRaw, "/");
				    token = st.nextToken();
				    customerName = st.nextToken();
				    powerRaw = st.nextToken();
				    tariffRaw = st.nextToken();
				    kwhText = st.nextToken();
				    ppn = st.nextToken();
				    ppj = st.nextToken();
				    rptk = st.nextToken();
				    ref = st.nextToken();
				    meterNumber = st.nextToken();
				    customerId = st.nextToken();
                    
                    // Removes the label prefixes. replace removes every occurrence of the label,
                    // not only a leading one. Example: "PPN:1500" becomes "1500", and a value
                    // without the label is kept as is.
                    ppn = ppn.contains("PPN:") ? ppn.replace("PPN:", "")  : ppn;
                    ppj = ppj.contains("PPJ:") ? ppj.replace("PPJ:", "")  : ppj;
                    rptk = rptk.contains("RPTK:") ? rptk.replace("RPTK:", "")  : rptk;
                    ref = ref.contains("REF:") ? ref.replace("REF:", "")  : ref;
                    meterNumber = meterNumber.contains("NOMETER:") ? meterNumber.replace("NOMETER:", "")  : meterNumber;
                    customerId = customerId.contains("IDPEL:") ? customerId.replace("IDPEL:", "")  : customerId;
                    // Adds the unit only when it is missing. Example: "12.5" becomes "12.5 KWH",
                    // while "12.5 KWH" is unchanged.
                    kwhText = kwhText.contains("KWH") ? kwhText  : kwhText+" KWH";
                    
                    
                    // Joins power and tariff with "/" and adds " VA" unless the tariff already
                    // contains it. Example: "R1" and "900" become "R1/900 VA", while "R1" and
                    // "900VA" become "R1/900VA".
                    tariffPower = tariffRaw.contains("VA") ? powerRaw+"/"+tariffRaw  : powerRaw+"/"+tariffRaw+" VA";
                    
				}else{
				    token = "-";
				    customerName = "-";
				    powerRaw = "-";
				    tariffRaw = "-";
				    kwhText = "-";
				    
				    ppn = "-";
				    ppj = "-";
				    rptk = "-";
				    ref = "-";
				    meterNumber = "-";
				    customerId = "-";
				}
        	}else{
		        isPrepaid = true;
		        if(tokenRaw.length() > 5){
			        StringTokenizer st = new StringTokenizer(tokenRaw, "/");
			        token = st.nextToken();
			        customerName = st.nextToken();
			        powerRaw = st.nextToken();
			        tariffRaw = st.nextToken();
			        kwhText = st.nextToken();
			        
			        ppn = st.nextToken();
				    ppj = st.nextToken();
				    rptk = st.nextToken();
				    ref = st.nextToken();
				    meterNumber = st.nextToken();
				    customerId = st.nextToken();
			        materai = st.nextToken();
			        angsuran = st.nextToken();
			        adminBank = st.nextToken();
			        rpBayar = st.nextToken();
			        biayaJasa = st.nextToken();
			        callCenterText = st.nextToken();
			        
				    // Captured before the prefix stripping below, so refRaw keeps any "REF:"
				    // label.
				    refRaw = ref;
				    meterRaw = meterNumber;
			        
			        Log.d("SERIALNUMBER","serialnumber "+serialNumber);
			        Log.d("SERIALNUMBER","nometer "+meterNumber);
			        Log.d("SERIALNUMBER","idpel "+customerId);

			        
		            ppn = ppn.contains("PPN:") ? ppn.replace("PPN:", "")  : ppn;
		            ppj = ppj.contains("PPJ:") ? ppj.replace("PPJ:", "")  : ppj;
		            rptk = rptk.contains("RPTK:") ? rptk.replace("RPTK:", "")  : rptk;
		            ref = ref.contains("REF:") ? ref.replace("REF:", "")  : ref;
		            meterNumber = meterNumber.contains("NOMETER:") ? meterNumber.replace("NOMETER:", "")  : meterNumber;
		            customerId = customerId.contains("IDPEL:") ? customerId.replace("IDPEL:", "")  : customerId;
		            kwhText = kwhText.contains("KWH") ? kwhText  : kwhText+" KWH";
		            
		            tariffPower = tariffRaw.contains("VA") ? powerRaw+"/"+tariffRaw  : powerRaw+"/"+tariffRaw+" VA";
		            
			        
		        }else{
                    token = "-";
				    customerName = "-";
				    powerRaw = "-";
				    tariffRaw = "-";
				    kwhText = "-";
				    
				    ppn = "-";
				    ppj = "-";
				    rptk = "-";
				    ref = "-";
				    meterNumber = "-";
				    customerId = "-";
				    
				    refRaw = "-";
				    meterRaw = "-";
			        materai = "-";
			        angsuran = "-";
			        adminBank = "-";
			        rpBayar = "-";
			        biayaJasa = "-";
			        callCenterText = "-";
		        }
			}
        } catch (Exception e) {
       		// The retry repeats the same parsing on the same tokenRaw. If it throws again, e2's
       		// branch keeps the whole serial as the token and sets every other field to "-".
       		e.printStackTrace();

       		try {
            	if ((parts.length-1) == 10){
            		isPrepaid = false;
    		        
    				if(tokenRaw.length() > 5){
    				    StringTokenizer st = new StringTokenizer(tokenRaw, "/");
    				    token = st.nextToken();
    				    customerName = st.nextToken();
    				    powerRaw = st.nextToken();
    				    tariffRaw = st.nextToken();
    				    kwhText = st.nextToken();
    				    ppn = st.nextToken();
    				    ppj = st.nextToken();
    				    rptk = st.nextToken();
    				    ref = st.nextToken();
    				    meterNumber = st.nextToken();
    				    customerId = st.nextToken();
                        
                        ppn = ppn.contains("PPN:") ? ppn.replace("PPN:", "")  : ppn;
                        ppj = ppj.contains("PPJ:") ? ppj.replace("PPJ:", "")  : ppj;
                        rptk = rptk.contains("RPTK:") ? rptk.replace("RPTK:", "")  : rptk;
                        ref = ref.contains("REF:") ? ref.replace("REF:", "")  : ref;
                        meterNumber = meterNumber.contains("NOMETER:") ? meterNumber.replace("NOMETER:", "")  : meterNumber;
                        customerId = customerId.contains("IDPEL:") ? customerId.replace("IDPEL:", "")  : customerId;
                        kwhText = kwhText.contains("KWH") ? kwhText  : kwhText+" KWH";
                        
                        
                        tariffPower = tariffRaw.contains("VA") ? powerRaw+"/"+tariffRaw  : powerRaw+"/"+tariffRaw+" VA";
                        
    				}else{
    				    token = "-";
    				    customerName = "-";
    				    powerRaw = "-";
    				    tariffRaw = "-";
    				    kwhText = "-";
    				    
    				    ppn = "-";
    				    ppj = "-";
    				    rptk = "-";
    				    ref = "-";
    				    meterNumber = "-";
    				    customerId = "-";
    				}
            	}else{
    		        isPrepaid = true;
    		        if(tokenRaw.length() > 5){
    			        StringTokenizer st = new StringTokenizer(tokenRaw, "/");
    			        token = st.nextToken();
    			        customerName = st.nextToken();
    			        powerRaw = st.nextToken();
    			        tariffRaw = st.nextToken();
    			        kwhText = st.nextToken();
    			        
    			        ppn = st.nextToken();
    				    ppj = st.nextToken();
    				    rptk = st.nextToken();
    				    ref = st.nextToken();
    				    meterNumber = st.nextToken();
    				    customerId = st.nextToken();
    			        materai = st.nextToken();
    			        angsuran = st.nextToken();
    			        adminBank = st.nextToken();
    			        rpBayar = st.nextToken();
    			        biayaJasa = st.nextToken();
    			        callCenterText = st.nextToken();
    			        
    				    refRaw = ref;
    				    meterRaw = meterNumber;
    			        
    			        
			            ppn = ppn.contains("PPN:") ? ppn.replace("PPN:", "")  : ppn;
		    		    ppj = ppj.contains("PPJ:") ? ppj.replace("PPJ:", "")  : ppj;
		    		    rptk = rptk.contains("RPTK:") ? rptk.replace("RPTK:", "")  : rptk;
		    		    ref = ref.contains("REF:") ? ref.replace("REF:", "")  : ref;
		    		    meterNumber = meterNumber.contains("NOMETER:") ? meterNumber.replace("NOMETER:", "")  : meterNumber;
		    		    customerId = customerId.contains("IDPEL:") ? customerId.replace("IDPEL:", "")  : customerId;
		    		    kwhText = kwhText.contains("KWH") ? kwhText  : kwhText+" KWH";
		    		    
		    		    tariffPower = tariffRaw.contains("VA") ? powerRaw+"/"+tariffRaw  : powerRaw+"/"+tariffRaw+" VA";
    			        
    		        }else{
    		        	token = "-";
    					customerName = "-";
    					powerRaw = "-";
    					tariffRaw = "-";
    					kwhText = "-";
    					
    				    ppn = "-";
    				    ppj = "-";
    				    rptk = "-";
    				    ref = "-";
    				    meterNumber = "-";
    				    customerId = "-";
    				    
    				    refRaw = "-";
    				    meterRaw = "-";
    			        materai = "-";
    			        angsuran = "-";
    			        adminBank = "-";
    			        rpBayar = "-";
    			        biayaJasa = "-";
    			        callCenterText = "-";

    		        }
    			}
            } catch (Exception e2) {
        		e2.printStackTrace();
            
            	// The receipt still carries the complete raw serial in the token line, even though
            	// none of it could be split into fields.
            	token = tokenRaw;
				customerName = "-";
				powerRaw = "-";
				tariffRaw = "-";
				kwhText = "-";

			    ppn = "-";
			    ppj = "-";
			    rptk = "-";
			    ref = "-";
			    meterNumber = "-";
			    customerId = "-";

			    refRaw = "-";
			    meterRaw = "-";
		        materai = "-";
		        angsuran = "-";
		        adminBank = "-";
		        rpBayar = "-";
		        biayaJasa = "-";
		        callCenterText = "-";

            }
        }
			

        // Any value containing "-" anywhere is left untouched, so the "-" placeholders are never
        // run through formatBalance. Other values get "Rp. " in front of formatBalance's result.
        biayaJasa  = (biayaJasa.contains("-") ? biayaJasa : "Rp. "+formatter.formatBalance(biayaJasa) );
        
        
        ppn  = (ppn.contains("-") ? ppn : "Rp. "+formatter.formatBalance(ppn) );
        ppj  = (ppj.contains("-") ? ppj : "Rp. "+formatter.formatBalance(ppj) );
        rptk  = (rptk.contains("-") ? rptk : "Rp. "+formatter.formatBalance(rptk) );
        
        // rpBayar gets no "Rp. " prefix here, so the on-screen receiptText shows formatBalance's
        // output bare. printReceiptAlt adds the prefix when printing.
        if (!rpBayar.contains("Rp.")) {
            rpBayar = formatter.formatBalance(rpBayar);
        }

        // These three test for "Rp." instead of "-", so a "-" placeholder is also passed to
        // formatBalance and prefixed with "Rp. ".
        adminBank  = (adminBank.contains("Rp.") ? adminBank : "Rp. "+formatter.formatBalance(adminBank) );
        materai  = (materai.contains("Rp.") ? materai : "Rp. "+formatter.formatBalance(materai) );
        angsuran  = (angsuran.contains("Rp.") ? angsuran : "Rp. "+formatter.formatBalance(angsuran) );
        
        
        Log.d("TOKEN",
        		" token : "+token+
        		"\n nama : "+customerName+
        		"\n kwh : "+kwhText+
        		"\n daya : "+tariffPower+
        		
        		"\n PPN : "+ppn+
        		"\n PPJ : "+ppj+
        		"\n rptk : "+rptk+
        		"\n ref : "+ref+
        		"\n nometer : "+meterNumber+
        		"\n idpel : "+customerId
        		);
        
        if(statusCode.equals("000")){
            statusText = "SUKSES";
        }else if(statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")){
        	statusText = "DALAM PROSES";
        }else{
        	statusText = "GAGAL";
        }
        // Example: code "000" gives "STATUS TRANSAKSI : SUKSES (000)". Both print methods centre
        // this line at the bottom of the receipt.
        statusLine = "STATUS TRANSAKSI : "+statusText+" ("+statusCode+")";

        Log.d("BMS", String.valueOf(isPrepaid));

        // Only exact matches of "Rp. 0", "-" or "Rp. 0,00" count as no service fee. In that case
        // the BIAYA JASA line is left out; any other value adds it at the end.
        if(biayaJasa.equals("Rp. 0") || biayaJasa.equals("-") || biayaJasa.equals("Rp. 0,00")){
            receiptText = "NO METER     : "+meterNumber+
	        		"\nID PEL       : "+customerId+
	        		"\nNAMA         : "+customerName+
	        		"\nTARIF/DAYA   : "+tariffPower+
	        		"\nREF          : "+ref+
	        		"\nJML KWH      : "+kwhText+
	        		"\nMATERAI      : "+materai+
				    "\nPPN          : "+ppn+
				    "\nPPJ          : "+ppj+
	        		"\nANGSURAN     : "+angsuran+
        			"\nRP STROOM/TOKEN   : "+rptk+
	        		"\nADMIN BANK   : "+adminBank+
	        		"\nRP BAYAR     : "+rpBayar+
	        		"\nSTROOM/TOKEN : \n         "+token+
	        		"\n"
	        		;
        }else{
            receiptText = "NO METER     : "+meterNumber+
	        		"\nID PEL       : "+customerId+
	        		"\nNAMA         : "+customerName+
	        		"\nTARIF/DAYA   : "+tariffPower+
	        		"\nREF          : "+ref+
	        		"\nJML KWH      : "+kwhText+
	        		"\nMATERAI      : "+materai+
				    "\nPPN          : "+ppn+
				    "\nPPJ          : "+ppj+
	        		"\nANGSURAN     : "+angsuran+
        			"\nRP STROOM/TOKEN   : "+rptk+
	        		"\nADMIN BANK   : "+adminBank+
	        		"\nRP BAYAR     : "+rpBayar+
	        		"\nSTROOM/TOKEN : \n         "+token+
	        		"\nBIAYA JASA   : "+biayaJasa+
	        		"\n"
	        		;
        }
        
        
        
        // The extended format shows the whole receiptText in one view. The basic format fills the
        // separate views, using idPel from the Intent and the amountText computed in onCreate.
        if(isPrepaid){
            dataLayout.setVisibility(View.GONE);
            receiptView.setVisibility(View.VISIBLE);
            receiptView.setText(receiptText);
        }else{
            idPelView.setText(idPel);
            namaView.setText(customerName);
            tvTarifDaya.setText(tariffPower);
            rpBayarView.setText(amountText);
            nominalView.setText(nominal);
            
            kwhView.setText(kwhText);
            tokenView.setText(token);
            statusView.setText(statusText+" ("+statusCode+")");
        }
    }

    /**
     * Each device appears under its name, or under its hardware address when the name is null, in
     * list order. A null list gives an empty array.
     */
    private String[] toDeviceNames(ArrayList<BluetoothDevice> devices) {
        String[] values = new String[0];

        if (devices != null) {
            values = new String[devices.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
            }
        }

        return values;
    }

    /**
     * Shows the connect controls and hides the enable button. onBluetoothDisabled does the
     * reverse.
     */
    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        spinnerDevice.setVisibility(View.VISIBLE);
    }

    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        spinnerDevice.setVisibility(View.GONE);
    }
    
    /**
     * The "TEST" starting value is always overwritten by the stored "printer" setting. Only when
     * the stored value is "TEST" is auto-selection skipped; any other value is searched for in the
     * spinner.
     */
    private void loadPrinterName(){
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(printStukListrik.this, "printer");

        String printerNameLog = printerName;
        if(printerName.equals("TEST")){
            printerNameLog = "TEST "+printerName;
        }else{

            selectPrinter(printerName);
        }
        
        Log.d("NMPRINT",printerNameLog);
    }
    
    /**
     * Compares each spinner label with pName ignoring case, and takes the device at the same index
     * in discoveredDevices. Because labels fall back to addresses, a stored address can match too.
     * The first match bonds the device if needed and then toggles the connection.
     */
    private void selectPrinter(String pName){

        String toastText = "";
        // The loop walks spinner entries but indexes discoveredDevices. This holds only while both
        // were built from the same list, which populateDeviceSpinner ensures.
        if(discoveredDevices != null && discoveredDevices.size() != 0){
            Log.d("Printer_jml_p", String.valueOf(spinnerDevice.getCount()));
            for(int i=0; i<spinnerDevice.getCount(); i++){
                    
                String namaP = spinnerDevice.getItemAtPosition(i).toString();
            	if(namaP.equalsIgnoreCase(pName)){
                    BluetoothDevice device = discoveredDevices.get(i);
                    spinnerDevice.setSelection(i);
                  
                    // Pairing is started and the connect attempt follows at once. When the bond
                    // later reaches BONDED, stateReceiver may call connectSelectedDevice again if
                    // nothing is connected by then.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            createBond(device);
                        } catch (Exception e) {
                            toastText = "Failed to pair device";
                            showToast(toastText);
                            return;
                        }
                    }

                    try {
                        // This acts as a toggle: an already connected printer is disconnected
                        // instead of reconnected.
                        if (!printer.isConnected()) {
                        	printer.connect(device);
                        } else {
                        	printer.disconnect();
                            onDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    
                    break;
                }else{
                	// The "not available" toast shows only when the last entry is reached without
                	// a match. A match on the last entry breaks out before this branch.
                	if(i == (spinnerDevice.getCount()-1)){

                    	toastText = "BlueTooth Printer tidak tersedia, silahkan pilih printer anda";
    		        	showToast(toastText);
                	}
                }
            }

        }else{
            toastText = "Tidak ada bluetooth printer";
            showToast(toastText);
    	}
    }

    /**
     * While the current toast is still visible, the new message is dropped and that toast is shown
     * again. Otherwise, or if the check throws (as on the first call, when toast is null), a fresh
     * toast with msg replaces it.
     */
    private void showToast(String msg) {

        try{

            if(toast.getView().isShown()){
                Log.d("TOAST", "SEDANG MUNCUL");
            }else{
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                toast = Toast.makeText(printStukListrik.this, msg, Toast.LENGTH_SHORT);
            }
        }catch (Exception e){
            Log.d("TOAST", "ERROR MUNCUL");
            toast = Toast.makeText(printStukListrik.this, msg, Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * Disables the controls because no printer object or listeners exist on this path.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        spinnerDevice.setEnabled(false);
    }
    /**
     * Each rebuild creates a new adapter and resets the selection to position 0. Any earlier user
     * choice is lost, for example every time a FOUND broadcast arrives during a scan.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, toDeviceNames(discoveredDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDevice.setAdapter(adapter);
        spinnerDevice.setSelection(0);
    }

    /**
     * The connect button's handler. It works like selectPrinter but takes the device at the
     * spinner's selected position, and it does nothing when the list is empty. The button text set
     * by onConnected/onDisconnected shows which way the toggle goes.
     */
    private void connectSelectedDevice() {
        String toastText = "";
        if (discoveredDevices != null && discoveredDevices.size() != 0) {
            BluetoothDevice device = discoveredDevices.get(spinnerDevice.getSelectedItemPosition());
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    createBond(device);
                } catch (Exception e) {
                    toastText = "Failed to pair device";
                    showToast(toastText);
                    return;
                }
            }

            try {
                if (!printer.isConnected()) {
                	printer.connect(device);
                } else {
                	printer.disconnect();
                    onDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Calls BluetoothDevice.createBond through reflection. Any failure is logged and rethrown, so
	 * the callers can show "Failed to pair device" and stop before connecting.
	 */
	private void createBond(BluetoothDevice btDevice) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		try
		{
		Class<?> btClass = Class.forName ("android.bluetooth.BluetoothDevice");
		Method  createBondMethod = btClass.getMethod ("createBond");
		createBondMethod.invoke (btDevice);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

    /**
     * Builds the basic-format receipt for a 42-column printer. Centred lines get (42 - length) / 2
     * leading spaces. Example: a 24-character token gets (42 - 24) / 2 = 9 spaces. Text longer
     * than 42 characters gives a negative count, so the loop adds no padding.
     */
    private void printReceipt() {

		int lenName1 = storeName.length();
		int lenAddress1 = storeAddress.length();
		int lenToken1 = token.length();
		int lenStatus1 = statusLine.length();
		
		int align1 = (42 - lenToken1)/2;
		String aL1 = "";
		String aMid1 = "";    	
		for(int x = 0; x < align1; x++){
			aMid1 = aMid1+" ";
		}
		aL1 = aMid1+token;
		
		int align5 = (42 - lenStatus1)/2;
		String aL5 = "";
		String aMid5 = "";    	
		for(int x = 0; x < align5; x++){
			aMid5 = aMid5+" ";
		}
		aL5 = aMid5+statusLine;
		
		
		int align3 = (42 - lenName1)/2;
		String aL3 = "";
		String aMid3 = "";    	
		for(int x = 0; x < align3; x++){
			aMid3 = aMid3+" ";
		}
		aL3 = aMid3+storeName;
		
		String addressText;
		int align2 = 0;
		int align3_1 = 0;
		// Addresses over 42 characters are split into the first 42 characters, which get no
		// padding, and the rest, which is centred. Example: a 50-character address gives a second
		// line of 8 characters padded by (42 - 8) / 2 = 17 spaces. A remainder longer than 42
		// stays unpadded on one line.
		if(storeAddress.length() > 42){
			String sId1 = storeAddress.substring(0, 42);
			String sId2 = storeAddress.substring(42, lenAddress1);
			
			int lenAddress2 = sId1.length();
			int lenAddress3 = sId2.length();
					
			align2 = (42 - lenAddress2)/2;
			String aOld1 = "";
			String aMid2 = "";    	
			for(int x = 0; x < align2; x++){
				aMid2 = aMid2+" ";
			}
			aOld1 = aMid2+sId1;
			sId1 = aOld1;
			
			align3_1 = (42 - lenAddress3)/2;
			String aMid3_1 = "";
			String aOld2 = "";    	
			for(int x = 0; x < align3_1; x++){
				aMid3_1 = aMid3_1+" ";
			}

			aOld2 = aMid3_1+sId2;
			sId2 = aOld2;
			
			addressText = sId1+"\n"+sId2;
			
		}else{        		
			align2 = (42 - lenAddress1)/2;
			String aOld1 = "";
			String aMid2 = "";    	
			for(int x = 0; x < align2; x++){
				aMid2 = aMid2+" ";
			}
			aOld1 = aMid2+storeAddress;
			addressText = aOld1;
			
		}
		
		long timestamp = System.currentTimeMillis();
		
    	String textOfReceipt = "\n"+
    			"          SAMPLE PAYMENT COUNTER          \n"+
    			aL3+"\n"+
    			addressText+"\n"+
    			"==========================================\n"+
    			"Tanggal :                   "+transactionDate+"\n"+
                "\n"+
    			"           STRUK TOKEN LISTRIK\n"+
    			"";
    	String text3 = textOfReceipt+"\n";
    	
    	Log.d("TOKEN",
        		" token : "+token+
        		"\n nama : "+customerName+
        		"\n kwh : "+kwhText+
        		"\n daya : "+tariffPower+
        		"\n PPN : "+ppn+
        		"\n PPJ : "+ppj+
        		"\n rptk : "+rptk+
        		"\n ref : "+ref+
        		"\n nometer : "+meterNumber+
        		"\n idpel : "+customerId
        		);
    	
    	// The basic layout prints idPel and amountText from the Intent, not the parsed customerId
    	// or rpBayar. The fixed 3,000 bank fee matches the 3000 added to the nominal in onCreate.
    	text3 = text3+"No. Meter     : "+meterNumber+"\n";
    	text3 = text3+"ID Pelanggan  : "+idPel+"\n";
    	text3 = text3+"Nama          : "+customerName+"\n";
    	text3 = text3+"Tarif/Daya    : "+tariffPower+"\n";
    	text3 = text3+"Rp. Bayar     : "+amountText+"\n";
    	text3 = text3+"PPN           : "+ppn+"\n";
    	text3 = text3+"PPJ           : "+ppj+"\n";
    	text3 = text3+"Stroom/Token  : "+rptk+"\n";
    	text3 = text3+"Jumlah KWH    : "+kwhText+"\n";
    	
    	
    	text3 = text3+"TOKEN         : "+ 
    			"\n"+aL1+"\n";
    	text3 = text3+"Admin Bank    : Rp. 3,000\n\n";
    	
    	text3 = text3+"             SIMPAN RESI INI\n";
    	text3 = text3+"     SEBAGAI BUKTI TRANSAKSI YANG SAH\n";
    	text3 = text3+aL5+"\n\n";
    	
		// The finished text goes through TextCipher.encrypt with fixed byte arguments and is
		// copied into a new array of the same length. PrinterCommandBuilder.build then wraps the
		// whole array with command byte 68, and the result is handed to the printer.
		byte[] textToPrintByte = TextCipher.encrypt(text3, (byte) 0x01, (byte) 0x30, (byte) 0x1a, (byte) 0x00);
        byte[] textToPrintByteZon = new byte[textToPrintByte.length];
        System.arraycopy(textToPrintByte, 0, textToPrintByteZon, 0, textToPrintByte.length);
		byte[] optionPrintHorizontalLeft = PrinterCommandBuilder.build((byte) 68, textToPrintByteZon, 0, textToPrintByteZon.length);
		sendToPrinter(optionPrintHorizontalLeft);
		
    }
    
    /**
     * Builds the extended-format receipt with the same 42-column centring and address split as
     * printReceipt. It uses only parsed fields and prints the service fee and call-center lines.
     */
    private void printReceiptAlt() {

    	// When rpBayar lacked "Rp." it was already passed through formatBalance in parseTokenData;
    	// here it goes through formatBalance once more and gets the "Rp. " prefix, unless it
    	// contains "-".
    	String rpBayarText = (rpBayar.contains("-") ? rpBayar : "Rp. "+formatter.formatBalance(rpBayar) );
    	
		int lenName1 = storeName.length();
		int lenAddress1 = storeAddress.length();
		int lenToken1 = token.length();
		int lenStatus1 = statusLine.length();
		
		int align1 = (42 - lenToken1)/2;
		String aL1 = "";
		String aMid1 = "";    	
		for(int x = 0; x < align1; x++){
			aMid1 = aMid1+" ";
		}
		aL1 = aMid1+token;
		
		int align5 = (42 - lenStatus1)/2;
		String aL5 = "";
		String aMid5 = "";    	
		for(int x = 0; x < align5; x++){
			aMid5 = aMid5+" ";
		}
		aL5 = aMid5+statusLine;
		
		
		int align3 = (42 - lenName1)/2;
		String aL3 = "";
		String aMid3 = "";    	
		for(int x = 0; x < align3; x++){
			aMid3 = aMid3+" ";
		}
		aL3 = aMid3+storeName;
		
		String addressText;
		int align2 = 0;
		int align3_1 = 0;
		if(storeAddress.length() > 42){
			String sId1 = storeAddress.substring(0, 42);
			String sId2 = storeAddress.substring(42, lenAddress1);
			
			int lenAddress2 = sId1.length();
			int lenAddress3 = sId2.length();
					
			align2 = (42 - lenAddress2)/2;
			String aOld1 = "";
			String aMid2 = "";    	
			for(int x = 0; x < align2; x++){
				aMid2 = aMid2+" ";
			}
			aOld1 = aMid2+sId1;
			sId1 = aOld1;
			
			align3_1 = (42 - lenAddress3)/2;
			String aMid3_1 = "";
			String aOld2 = "";    	
			for(int x = 0; x < align3_1; x++){
				aMid3_1 = aMid3_1+" ";
			}

			aOld2 = aMid3_1+sId2;
			sId2 = aOld2;
			
			addressText = sId1+"\n"+sId2;
			
		}else{        		
			align2 = (42 - lenAddress1)/2;
			String aOld1 = "";
			String aMid2 = "";    	
			for(int x = 0; x < align2; x++){
				aMid2 = aMid2+" ";
			}
			aOld1 = aMid2+storeAddress;
			addressText = aOld1;
			
		}
		
		long timestamp = System.currentTimeMillis();
		
    	String textOfReceipt = "\n"+
    			"          SAMPLE PAYMENT COUNTER          \n"+
    			aL3+"\n"+
    			addressText+"\n"+
    			"==========================================\n"+
    			"Tanggal :                   "+transactionDate+"\n"+
                "\n"+
    			"           STRUK TOKEN LISTRIK\n"+
    			"";
    	String text3 = textOfReceipt+"\n";
    	
    	Log.d(
        		"TOKEN"," token buat print : "+token+
        		"\n nama : "+customerName+
        		"\n kwh : "+kwhText+
        		"\n daya : "+tariffPower+
        		"\n PPN : "+ppn+
        		"\n PPJ : "+ppj+
        		"\n rptk : "+rptk+
        		"\n ref : "+ref+
        		"\n nometer : "+meterNumber+
        		"\n idpel : "+customerId
        		);
    	
    	text3+="NO METER        : "+meterNumber+"\n";
    	text3+="ID PEL          : "+customerId+"\n";
    	text3+="NAMA            : "+customerName+"\n";
    	text3+="TARIF/DAYA      : "+tariffPower+"\n";
    	// refRaw is printed instead of ref, so the value keeps any "REF:" label it arrived with.
    	text3+="REF             : "+refRaw+"\n";
    	text3+="JML KWH         : "+kwhText+"\n";
    	text3+="MATERAI         : "+materai+"\n";
    	text3+="PPN             : "+ppn+"\n";
    	text3+="PPJ             : "+ppj+"\n";
    	text3+="ANGSURAN        : "+angsuran+"\n";
    	text3+="RP STROOM/TOKEN : "+rptk+"\n";
    	text3+="ADMIN BANK      : "+adminBank+"\n";
    	text3+="RP BAYAR        : "+rpBayarText+"\n";
    	text3+="STROOM/TOKEN    : "+ 
    			"\n"+aL1+"\n";
    	// Uses the same exact-string test as parseTokenData: "Rp. 0", "-" and "Rp. 0,00" leave the
    	// service fee line out.
    	if(!biayaJasa.equals("Rp. 0") && !biayaJasa.equals("-") && !biayaJasa.equals("Rp. 0,00")){
    		text3+="BIAYA JASA      : "+biayaJasa+"\n";
    	}else{
    		Log.d("PLN","biaya jasa 0");
    	}

    	
		// callCenterText is the 17th field of the extended serial, or "-" when it could not be
		// parsed.
		text3+="Informasi Hubungi Call Center 123 Atau Hub PLN Terdekat "+callCenterText+"\n";
    	text3+="             SIMPAN RESI INI\n";
    	text3+="     SEBAGAI BUKTI TRANSAKSI YANG SAH\n";
    	text3+=aL5+"\n\n";
    	
		byte[] textToPrintByte = TextCipher.encrypt(text3, (byte) 0x01, (byte) 0x30, (byte) 0x1a, (byte) 0x00);
        byte[] textToPrintByteZon = new byte[textToPrintByte.length];
        System.arraycopy(textToPrintByte, 0, textToPrintByteZon, 0, textToPrintByte.length);
		byte[] optionPrintHorizontalLeft = PrinterCommandBuilder.build((byte) 68, textToPrintByteZon, 0, textToPrintByteZon.length);
		sendToPrinter(optionPrintHorizontalLeft);
		
    }

    /**
     * Print failures are logged and shown in a toast.
     */
    private void sendToPrinter(byte[] message) {
        // print is reached only through the print button, which onConnected enables and
        // onDisconnected disables again.
        try {
        	printer.print(message);
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Locks the spinner while connected, so the selected position used by connectSelectedDevice to
     * disconnect still refers to the connected device.
     */
    private void onConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrint.setEnabled(true);
        spinnerDevice.setEnabled(false);
    }

    private void onDisconnected() {
        showToast("Disconnected");
        btnConnect.setText("Connect");
        btnPrint.setEnabled(false);
        spinnerDevice.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            // Results arrive through stateReceiver, which rebuilds the spinner as each device is
            // found.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pausing stops any scan and disconnects the printer, so the user has to connect again
        // after the activity comes back.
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

    /**
     * Keeps the UI and device list in step with the adapter. DISCOVERY_STARTED replaces the list,
     * FOUND appends to it, and each of these and FINISHED rebuilds the spinner, so the spinner
     * always shows the list.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to adapter on/off, discovery start and finish, found devices and bond
            // changes, the five actions registered in onCreate.
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // Replaces the list with the bonded set rather than adding to it, so any
                        // earlier scan results are dropped.
                        discoveredDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Bonded devices are not added back after a scan, so a paired printer that is not
                // found again drops out of the list. The spinner is rebuilt at once and as each
                // device is found.
                discoveredDevices = new ArrayList<BluetoothDevice>();
                populateDeviceSpinner();
                // Non-cancellable except through its Cancel button. DISCOVERY_FINISHED dismisses
                // it.
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Nothing checks for duplicates, so a device reported twice during one scan
                // appears twice in the list and the spinner.
                discoveredDevices.add(device);
                populateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The default used when the extra is missing matches none of the bond states, so
                // such a broadcast changes nothing.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Any bond reaching BONDED connects whatever the spinner currently selects, not
                // necessarily the device that just bonded, unless a printer is already connected.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };
}
