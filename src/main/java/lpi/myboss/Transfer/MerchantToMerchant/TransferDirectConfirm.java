/*
 * Confirmation screen for a merchant-to-merchant transfer. It shows the receiver phone and the
 * formatted amount from the launching intent, and checks the typed PIN against the expected PIN
 * passed in that same intent. It also requires a choice between printing a receipt or not. On a
 * match it forwards every transfer detail, a fresh request id and a print flag to
 * TransferDirectProses, then finishes itself. Choosing to print first requires an enabled
 * Bluetooth adapter; otherwise the system enable prompt is launched and the user must confirm
 * again.
 */
package lpi.myboss.Transfer.MerchantToMerchant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import app.util2.MerchantHelper;

public class TransferDirectConfirm extends Activity {

    /**
     * Mutually exclusive print choice: yes means print a receipt, no means skip printing.
     * onCheckboxClicked keeps at most one of them checked.
     */
    CheckBox yesCheckBox, noCheckBox;
    Button confirmButton;
    /**
     * Sent as the print extra: "1" when printing over Bluetooth, "a" otherwise.
     * TransferDirectProses opens the print screen only for "1".
     */
    String printFlag = "a";
    String pinValue;
    EditText pinEdit;
    TextView nohpText, amountText, pinText;
    private DataSyncHelper session;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    /**
     * latitude and longitude stay null unless onActivityResult receives a 178 result. mockData
     * starts at "2" and is the value forwarded under the mocklocation key; mockLocation is only
     * logged.
     */
    String formattedNominal, latitude, longitude, mockLocation = "0", mockData = "2", requestId, dataScan, fromScreen;
    String senderName, receiverName, pinInput, storeName, storeAddress, merchantId, senderDisplayName,
            senderPhone, nominal, receiverDisplayName, receiverPhone, transactionTypeId, remark;
    /**
     * Reacts to adapter state broadcasts: a toast when Bluetooth turns on, and a toast plus the
     * system enable request when it turns off.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @SuppressLint("MissingPermission")
        public void onReceive(Context context, Intent intent) {
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                // The Integer.MIN_VALUE default matches neither case, so a broadcast without a
                // state extra does nothing.
                switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(TransferDirectConfirm.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        try {
                            Toast.makeText(TransferDirectConfirm.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // On API level S and later, launching the enable request needs
                            // BLUETOOTH_CONNECT. Because 0 is PackageManager.PERMISSION_GRANTED,
                            // the code returns silently without that grant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(TransferDirectConfirm.this, Manifest.permission.BLUETOOTH_CONNECT) != 0) {
                                return;
                            }
                            // Request code 1000 is not handled in onActivityResult, which reacts
                            // only to 178. After enabling Bluetooth the user has to press confirm
                            // again.
                            startActivityForResult(enable, 1000);
                        } catch (Exception e) {
                            Log.d("M2M", "bluetooth permission");
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.m2m_konfirmasi);
        dbHelper = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
        session.open();
        db = dbHelper.getReadableDatabase();
        // Clears every row of tabel_temp_trans each time the screen is created. A failure is only
        // logged and the screen carries on.
        try {
            db.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

        // Built once per screen instance from the merchant value stored under "idm", a dash and a
        // random 36-character UUID. It is forwarded as requestId, which TransferDirectProses sends
        // as the request-id header.
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();

        nohpText = findViewById(R.id.nohp);
        amountText = findViewById(R.id.hrg);
        pinEdit = findViewById(R.id.pin);
        yesCheckBox = findViewById(R.id.cBya);
        noCheckBox = findViewById(R.id.cBtdk);
        confirmButton = findViewById(R.id.button2);
        pinText = findViewById(R.id.textView12);

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        senderPhone = getIntent().getStringExtra("noHpPengirim");
        receiverPhone = getIntent().getStringExtra("noHpPenerima");
        nominal = getIntent().getStringExtra("nominal");
        senderName = getIntent().getStringExtra("nama_pengirim");
        receiverName = getIntent().getStringExtra("nama_penerima");
        transactionTypeId = getIntent().getStringExtra("typeTransactionId");
        remark = getIntent().getStringExtra("keterangan");
        // pinText holds the expected PIN from the launching intent; the click handler compares its
        // text with what the user typed.
        pinText.setText(getIntent().getStringExtra("pin"));
        fromScreen = getIntent().getStringExtra("from");
        dataScan = getIntent().getStringExtra("data_scan");

        Log.d("NOHP_confirm", senderPhone + " - " + receiverPhone);

        nohpText.setText(receiverPhone);

        // Only this formatted text is displayed; the raw nominal is what gets forwarded.
        formattedNominal = MerchantHelper.formatRupiah(nominal);
        Log.d("M2M", formattedNominal);
        amountText.setText(formattedNominal);
        Drawable buttonBackground = confirmButton.getBackground();
        // MULTIPLY blends the opaque tint with the button's existing background drawable rather
        // than replacing it.
        buttonBackground.setColorFilter(0xffDB09AA, PorterDuff.Mode.MULTIPLY);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinValue = pinText.getText().toString();
                pinInput = pinEdit.getText().toString();
                // Both boxes can be unchecked, because clicking a checked box clears it. The print
                // choice is therefore tested before the PIN is checked.
                if (!yesCheckBox.isChecked() && !noCheckBox.isChecked()) {
                    Toast.makeText(TransferDirectConfirm.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                } else {
                    checkPin(pinValue, pinInput);
                }
            }
        });

    }

    /**
     * Compares expected PIN s with typed PIN s2 by exact, case-sensitive string equality with no
     * trimming. Only on a match does the print choice decide the path. Printing needs an enabled
     * Bluetooth adapter before proceeding with flag "1"; no print proceeds at once with flag "a".
     * A wrong PIN just shows a toast and leaves the screen open for another try.
     */
    private void checkPin(String s, String s2) {
        if (s.equals(s2)) {
            if (yesCheckBox.isChecked()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on hardware without Bluetooth, which ends in the
                // unsupported-device toast.
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isEnabled()) {
                        printFlag = "1";
                        proceed();
                    } else {
                        // Same enable request as the broadcast receiver. proceed is not called
                        // here, so the transfer waits for another confirm press.
                        try {
                            Toast.makeText(TransferDirectConfirm.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(TransferDirectConfirm.this, Manifest.permission.BLUETOOTH_CONNECT) != 0) {
                                return;
                            }
                            startActivityForResult(enable, 1000);
                        } catch (Exception e) {
                            Log.d("M2M", "bluetooth permission");
                        }
                    }
                } else {
                    Toast.makeText(TransferDirectConfirm.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                }
            } else if (noCheckBox.isChecked()) {
                printFlag = "a";
                proceed();
            } else {
                Toast.makeText(TransferDirectConfirm.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(TransferDirectConfirm.this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

    private void proceed() {
        openProcess();
    }

    /**
     * Hands the transfer to TransferDirectProses. Sender and receiver names go out under two key
     * spellings each, the product code is fixed to M2M, and lat/long may be null. finish() drops
     * this screen, so Back from the process screen does not return to the PIN form.
     */
    private void openProcess() {
        Intent m2mKonfirm = new Intent(TransferDirectConfirm.this, TransferDirectProses.class);
        m2mKonfirm.putExtra("print", printFlag);
        m2mKonfirm.putExtra("nama_toko", storeName);
        m2mKonfirm.putExtra("alamat_toko", storeAddress);
        m2mKonfirm.putExtra("merchantId", merchantId);
        m2mKonfirm.putExtra("namaPengirim", senderName);
        m2mKonfirm.putExtra("noHpPengirim", senderPhone);
        m2mKonfirm.putExtra("emailPengirim", "test@mail.com");
        m2mKonfirm.putExtra("nominal", nominal);
        m2mKonfirm.putExtra("namaPenerima", receiverName);
        m2mKonfirm.putExtra("noHpPenerima", receiverPhone);
        m2mKonfirm.putExtra("emailPenerima", "test2@mail.com");
        m2mKonfirm.putExtra("typeTransactionId", transactionTypeId);
        m2mKonfirm.putExtra("keterangan", remark);
        m2mKonfirm.putExtra("nama_pengirim", senderName);
        m2mKonfirm.putExtra("nama_penerima", receiverName);
        m2mKonfirm.putExtra("from", fromScreen);
        m2mKonfirm.putExtra("data_scan", dataScan);
        m2mKonfirm.putExtra("requestId", requestId);
        m2mKonfirm.putExtra("codeProduct", "M2M");
        m2mKonfirm.putExtra("lat", latitude);
        m2mKonfirm.putExtra("long", longitude);
        m2mKonfirm.putExtra("mocklocation", mockData);
        startActivity(m2mKonfirm);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GSPLOCATION", "onActivityResult " + requestCode + " " + resultCode);
        // Handles only a result whose request and result codes are both 178. It copies the
        // location fields and then forwards immediately, without the PIN and print checks done in
        // checkPin.
        if (requestCode == 178 && resultCode == 178) {
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");
            mockLocation = data.getStringExtra("mock_location");
            String pesan = data.getStringExtra("pesan");
            Log.d("GSPLOCATION", "onActivityResult latitude " + latitude + " longitude " + longitude + " _mockLocation " + mockLocation + " _pesan " + pesan);
            try {
                // If reading mock_data throws, mockData falls back to "2", the same value it
                // starts with.
                mockData = data.getStringExtra("mock_data");
            }catch (Exception e){
                mockData = "2";
            }
            openProcess();
        }
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * requires. Checking one box clears the other, and either box enables the confirm button; any
     * other view returns before enabling it.
     */
    public void onCheckboxClicked(View view) {
        switch (view.getId()) {
            case R.id.cBya:
                noCheckBox.setChecked(false);
                break;
            case R.id.cBtdk:
                yesCheckBox.setChecked(false);
                break;
            default:
                return;
        }
        confirmButton.setEnabled(true);
    }
}
