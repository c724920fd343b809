/*
 * Send-transfer form. On view creation it shows the stored balance, then loads a saved balance and
 * user and store details from the local database. A click requires all five inputs to be
 * non-empty. It then clears them and passes the entered values, merchant data and the user's pin
 * as extras to the DompetConfirm activity. No network request is made here; the confirm screen
 * receives everything it needs through the Intent.
 */
package app.dompet;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Dompet.DompetConfirm;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class SentTransferFragment extends Fragment {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Reassigned on each loadStoredData call and closed there after the balance is read.
     */
    Cursor cursor;
    private DataSyncHelper session;

    private View rootView;

    // Components init
    private Button transferButton;
    TextView balanceView;

    private EditText senderNameInput;
    private EditText senderPhoneInput;
    private EditText amountInput;
    private EditText receiverNameInput;
    private EditText receiverPhoneInput;

    // Data
    String userName;
    String userPhone;
    String userPin;
    String storeName;
    String storeAddress;
    /**
     * Stays null when tabel_setting has no 'saldo' row or the query fails.
     */
    String savedBalance;

    // request form
    String senderName;
    String senderPhone;
    String amount;
    String receiverName;
    String receiverPhone;

    String merchantId;
    String customerName;
    String customerPhone;
    String balance;
    String transactionId;


    /**
     * Requires database to be set, so it is called after onCreateView opens it. Any exception from
     * the query is only logged; the user and store lookups after the try still run.
     */
    private void loadStoredData() {
        // mendapatkan data saldo
        Log.d("SID", "RUN");
        try {
            cursor  = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            // When no row matches, moveToFirst returns false and getCount is 0, so getString is
            // skipped rather than failing on an empty cursor. Column index 1 is the second column
            // of the row.
            cursor.moveToFirst();
            if(cursor.getCount()>0) {
                Log.d("SID", "saldo>0");
                savedBalance = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }
        // data user
        userName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        userPhone = MerchantHelper.getDatabaseString(getActivity(), "hp");
        userPin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dompet_fragment_sent, container, false);

        dbHelper = new DatabaseHelper(getActivity());
        session = new DataSyncHelper(getActivity());
        session.open();

        database = dbHelper.getReadableDatabase();

        // merchant data
        merchantId = MerchantHelper.getMerchantData(getActivity(), "idm");
        customerName = MerchantHelper.getMerchantData(getActivity(), "nm");
        customerPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");
        transactionId = MerchantHelper.getMerchantData(getActivity(), "trid");

        // Button
        transferButton = rootView.findViewById(R.id.btnTransfer);

        // EDITTEXT init
        senderNameInput = rootView.findViewById(R.id.eTxNamaPengirim);
        senderPhoneInput = rootView.findViewById(R.id.eTxNoHpPengirim);
        amountInput = rootView.findViewById(R.id.eTxNominal);
        receiverNameInput = rootView.findViewById(R.id.eTxNamaPenerima);
        receiverPhoneInput = rootView.findViewById(R.id.eTxNoHpPenerima);


        // set saldo awal
        balanceView = (TextView) getActivity().findViewById(R.id.textView4); // balancce saldo
        // Same parse and format as the receive screen: "blc" must be numeric, and 1000000 shows as
        // "Rp. 1,000,000".
        double PassBal = Double.parseDouble(balance);
        DecimalFormat fmt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String mBal = "Rp. " + fmt.format(PassBal);
        balanceView.setText(mBal);



        // Runs after the balance is shown, so savedBalance does not affect the displayed text.
        loadStoredData();

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senderName = senderNameInput.getText().toString();
                senderPhone = senderPhoneInput.getText().toString();
                amount = amountInput.getText().toString();
                receiverName = receiverNameInput.getText().toString();
                receiverPhone = receiverPhoneInput.getText().toString();

                // The amount is only checked for being non-empty. Any text, such as "abc", is
                // passed on as the "nominal" extra unchanged.
                if (!amount.isEmpty() && !senderName.isEmpty() && !senderPhone.isEmpty() && !receiverName.isEmpty() && !receiverPhone.isEmpty() ) {

                    // clear form
                    senderNameInput.setText("");
                    senderPhoneInput.setText("");
                    amountInput.setText("");
                    receiverNameInput.setText("");
                    receiverPhoneInput.setText("");

                    Intent send = new Intent(getActivity(), DompetConfirm.class);
                    send.putExtra("nama_toko", storeName);
                    send.putExtra("alamat_toko", storeAddress);
                    send.putExtra("merchantId", merchantId);
                    send.putExtra("namaPengirim", senderName);
                    send.putExtra("noHpPengirim", senderPhone);
                    send.putExtra("emailPengirim", "test@mail.com");
                    send.putExtra("nominal", amount);
                    send.putExtra("namaPenerima", receiverName);
                    send.putExtra("noHpPenerima", receiverPhone);
                    send.putExtra("emailPenerima", "test2@mail.com");
                    // Carries the "trid" merchant value read in onCreateView.
                    send.putExtra("typeTransactionId", transactionId);
                    send.putExtra("pin", userPin);
                    // Started with request code 100; this class does not override
                    // onActivityResult, so the confirm screen's result is not handled here.
                    startActivityForResult(send, 100);
                } else {
                    Toast.makeText(getContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                }

            }
        });
        return rootView;
    }


    /**
     * Only delegates; the balance and stored data are not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
