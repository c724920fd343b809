/*
 * Runs the processing step of a cash-to-transfer without a layout of its own. onCreate opens the
 * local database and a DataSyncHelper session, copies the transaction extras, and calls transfer()
 * straight away. transfer() decides only on whether a network connection is active, then shows
 * "Transfer Sukses!" or "No Internet!". Both outcomes finish the activity, and onDestroy closes
 * the helpers opened in onCreate.
 */
package lpi.myboss.Transfer.CashToTransfer;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import jd.DatabaseHelper;
import jd.DataSyncHelper;

public class CashToTransferProses extends Activity{	
	
	DatabaseHelper dbHelper;
    SQLiteDatabase db;
    private DataSyncHelper sessionHelper;
    String nama_toko,
    	   alamat_toko,
    	   merchantId,
    	   kode_bank,
    	   norek,nominal,nama,typeTransactionId,
    	   pin_var;
    	   
    	   
    /**
     * Shows the success toast and ends the activity, which leads to onDestroy closing the helpers.
     */
    private void transferOK(){
    	Toast.makeText(CashToTransferProses.this, "Transfer Sukses!", Toast.LENGTH_SHORT).show();
    	finish();

    }

    /**
     * Both branches call finish(), so the activity never stays open past onCreate whatever the
     * network state.
     */
    private void transfer(){
        NetworkChecker cekKoneksi = new NetworkChecker(this);
        if(cekKoneksi.isNetworkAvailable())
        {
            transferOK();
        }
        else
        {
            Toast.makeText(CashToTransferProses.this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    /**
     * An inner, non-static class, so each instance also keeps a reference to the enclosing
     * activity besides the Context it is given.
     */
    public class NetworkChecker {

        private Context context;

        public NetworkChecker(Context context)
        {
            this.context = context;
        }


        /**
         * Returns true only when getActiveNetworkInfo is non-null and reports connected; a null
         * result, as when no default network exists, counts as offline.
         */
        public boolean isNetworkAvailable() {
            ConnectivityManager connectivtyManager
                    = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivtyManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

    }
   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Koneksi Database
		dbHelper = new DatabaseHelper(CashToTransferProses.this);
        sessionHelper = new DataSyncHelper(CashToTransferProses.this);
        // The session opened here and the database helper are both closed in onDestroy, which must
        // stay paired with this setup.
        sessionHelper.open();
        db = dbHelper.getReadableDatabase();
        
        pin_var=getIntent().getStringExtra("print");
        
        nama_toko=getIntent().getStringExtra("nama_toko");
        alamat_toko=getIntent().getStringExtra("alamat_toko");
        merchantId=getIntent().getStringExtra("merchantId");
        kode_bank=getIntent().getStringExtra("kodeBank");
        norek=getIntent().getStringExtra("noRek");
        nominal=getIntent().getStringExtra("nominal");
        nama=getIntent().getStringExtra("nama");
		typeTransactionId=getIntent().getStringExtra("typeTransactionId");

        // Runs inside onCreate, so the activity finishes before it ever shows any content.
        transfer();

    }
	
	@Override
    protected void onDestroy() {
		sessionHelper.close();
		dbHelper.close();
		super.onDestroy();
	}
}
