/*
 * Reads an NFC card's identifier and balance and shows them on screen. onCreate looks up the NFC
 * adapter and, when NFC is on, builds a PendingIntent and intent filters. onResume and onPause use
 * them to switch foreground dispatch on and off, so a tapped card arrives in onNewIntent. There
 * the card is opened over IsoDep and three fixed commands are sent in order. The hex helpers turn
 * the raw responses into the serial text and a little-endian balance, which HelperUtils formats.
 * The nfcEnabled flag, set once in onCreate, gates both dispatch and card handling.
 */
package lpi.myboss.IsiPls.ProductPulsa;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lpi.myboss.R;
import app.util3.HelperUtils;

public class ShowActivity extends AppCompatActivity
{
    private Intent updateIntent;
    private Intent lastIntent;
    private String logTag = "[ERROR][" + TrxPulsa.class.getSimpleName() + "]";
    private NfcAdapter nfcAdapter;
    private TextView statusText;
    private EditText cardIdText;
    private EditText balanceText;
    private IntentFilter[] intentFilters;
    private PendingIntent pendingIntent;
    private HelperUtils balanceParser = new HelperUtils();
    /**
     * Set only in onCreate, so if the user switches NFC on later, dispatch and card reading stay
     * off until the activity is created again.
     */
    private boolean nfcEnabled = false;
    /**
     * Turns each byte into two uppercase hex digits, high nibble first, so the output is twice the
     * input length. Masking with 0xFF keeps negative bytes positive: byte -81 becomes 175, giving
     * 'A' (175>>>4 = 10) and 'F' (175 & 0x0F = 15). A null array throws inside the try and yields
     * the empty string.
     */
    private String bytesToHex(byte[] bytes)
    {
        String hexResult = "";
        try
        {
            char[] arrayHex = new char[]{'0','1', '2','3', '4','5', '6','7', '8','9', 'A','B', 'C','D', 'E','F'};
            char[] hexChars = new char[bytes.length * 2];
            int v;
            for (int j = 0; j < bytes.length; j++)
            {
                v = bytes[j] & 0xFF;
                hexChars[j * 2] = arrayHex[v >>> 4];
                hexChars[j * 2 + 1] = arrayHex[v & 0x0F];
            }

            hexResult = new String(hexChars);
        }
        catch (Exception e)
        {
            Log.d(logTag, "[ByteArrayToHexString]" + e.toString().trim());
        }

        return hexResult;
    }
    /**
     * Parses pairs of hex digits into bytes, so "0A" gives 0*16 + 10 = 10. An odd length throws,
     * is logged, and null is returned to the caller.
     */
    private byte[] hexToBytes(String hexString)
    {
        byte[] byteResult = null;
        try {
            int len = hexString.length();
            if (len % 2 == 1) {
                throw new IllegalArgumentException("Hex string must have even number of characters");
            }
            byteResult = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                byteResult[i/2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                        + Character.digit(hexString.charAt(i+1), 16));
            }
        } catch (Exception e)
        {
            Log.d(logTag, "[HexStringToByteArray]" + e.toString().trim());
        }
        return byteResult;
    }
    /**
     * Reverses byte order by walking two-character pairs from the end, then parses the result as
     * hex. For example, "10270000" is read as pairs 00, 00, 27, 10, giving "00002710" = 10000. An
     * odd length returns 0 directly; empty input or non-hex text makes parseLong throw, which is
     * logged and also yields 0.
     */
    private long littleEndianHexToLong(String hexString)
    {
        long longResult = 0;
        try {
            String hexTemp = "";
            if(hexString.length() % 2 != 0)
            {
                return 0;
            }

            char hexChar ;
            for(int i = (hexString.length() - 2); i >= 0; i = i-2)
            {
                hexChar = hexString.charAt(i);
                hexTemp = hexTemp + hexChar;
                hexChar = hexString.charAt(i+1);
                hexTemp = hexTemp + hexChar;
            }
            longResult = Long.parseLong(hexTemp, 16);
        }
        catch (Exception e)
        {
            Log.d(logTag, "[HexStringToLittleMedian]" + e.toString().trim());
        }
        return longResult;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("BACKPRESS", "[onCreate][b_back]");
        try {
            finish();
        } catch (Exception e) {
            Log.d(logTag, "[onCreate][b_back]" + e.toString().trim());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ultima);

        cardIdText = findViewById(R.id.et_card_id);
        balanceText = findViewById(R.id.et_balance);
        Button updateButton = findViewById(R.id.b_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                    // This screen finishes before UpdateActivity opens, so leaving UpdateActivity
                    // does not return here.
                    updateIntent = new Intent(ShowActivity.this.getApplicationContext(), UpdateActivity.class);
                    startActivity(updateIntent);
                }catch (Exception e){
                    Log.d(logTag, "[onCreate][b_update]" + e.toString().trim());
                }
            }
        });
        statusText = findViewById(R.id.tv_data);
        statusText.setText("Ready");

        try{
            // A null adapter means no NFC hardware. In that case, and when NFC is off, nfcEnabled
            // stays false and no PendingIntent or filters are built, so onResume never enables
            // dispatch.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if(nfcAdapter == null)
            {
                statusText.setText("Device Ini Tidak Support NFC");
            }else if(!nfcAdapter.isEnabled())
            {
                nfcEnabled = false;
                statusText.setText("NFC Dimatikan, Mohon hidupkan NFC Di Device Anda");
            }else{
                nfcEnabled = true;
                pendingIntent = null;
                // The PendingIntent reopens this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a
                // tag delivered while it is on top reaches onNewIntent instead of a new instance.
                // From Android 12 a mutability flag is mandatory, and FLAG_MUTABLE lets the system
                // add the tag extras.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    // for android 12 above
                    pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                }

                // All three discovery actions are registered, but onNewIntent reads only cards
                // that arrive with ACTION_TAG_DISCOVERED; the other two clear the fields and show
                // a failure.
                intentFilters = new IntentFilter[]{
                        new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                        new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                        new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
                };

                statusText.setText("Mohon Tempelkan Kartu Anda\nPastikan Device Anda Memiliki NFC Reader\nDan Silahkan Tunggu Untuk Di Prosess");
            }
        } catch (Exception e)
        {
            statusText.setText("Device Ini Tidak Support NFC");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void onNewIntent(Intent intent) {
        IsoDep theIso;
        try
        {
            super.onNewIntent(intent);
            lastIntent = intent;
            String typeNfc = intent.getType();
            String actionNfc = intent.getAction();

            if(!nfcEnabled)
            {
                return;
            }

            if(!NfcAdapter.ACTION_TAG_DISCOVERED.equals(actionNfc))
            {
                statusText.setText("Cek Saldo Kartu Gagal");
                cardIdText.setText("");
                balanceText.setText("");
                return;
            }
            Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (nfcTag == null)
            {
                return;
            }
            // IsoDep.get returns null for tags without ISO-DEP support. Such tags, like a missing
            // tag extra or a failed connect, are ignored without changing the screen.
            theIso = IsoDep.get(nfcTag);
            if (theIso == null)
            {
                return;
            }
            theIso.connect();
            // The 7000 ms timeout applies to each following transceive call on this connection.
            theIso.setTimeout(7000);
        }catch (Exception e)
        {
            // a tag that cannot be connected is ignored silently
            return;
        }
        try
        {
            // The three commands are sent as fixed hex strings, in this order, on the same
            // connection, and each response is converted back to hex text for slicing.
            String hexSelectTap = "00F210000B";
            byte[] cmdSelecTap = hexToBytes(hexSelectTap);
            byte[] responseCmdTap = theIso.transceive(cmdSelecTap);
            String hexResultTap = bytesToHex(responseCmdTap);
            // The tag ID extra is read first and then replaced by the first 16 hex characters (8
            // bytes) of the second response. A response shorter than that throws into the outer
            // catch, which shows the retry message.
            String theCardSN = bytesToHex(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
            String cardSerialNumberBookOffset = "00B300003F";
            byte[] cardSerialNumberCmd = hexToBytes(cardSerialNumberBookOffset);
            byte[] cardSerialNumberResponseCmd = theIso.transceive(cardSerialNumberCmd);
            String SerialNumberHexResult = bytesToHex(cardSerialNumberResponseCmd);
            theCardSN = SerialNumberHexResult.substring(0, 16);

            try{
                String cmdBalance = "00B500000A";
                byte[] cmdBalanceSelec = hexToBytes(cmdBalance);
                byte[] cmdBalanceResponseCmd = theIso.transceive(cmdBalanceSelec);
                String balanceHex = bytesToHex(cmdBalanceResponseCmd);
                // The first 4 bytes (8 hex characters) of the response hold the balance, least
                // significant byte first, decoded by littleEndianHexToLong.
                String saldoHex = balanceHex.substring(0, 8);
                String cardBalance = "";
                long balanceSigned = littleEndianHexToLong(saldoHex);
                cardBalance = "" + balanceSigned;
                // The last 2 bytes of the response must equal 9000 for the serial and balance to
                // be shown. Any other value shows the unsupported-card message and clears both
                // fields, even though the balance was already decoded.
                String responseCode = balanceHex.substring(balanceHex.length()-4);
                if(!responseCode.equals("9000"))
                {
                    statusText.setText("Maaf Kartu E-money Anda Tidak Di Dukung Fitur NFC, Silahkan Update Saldo Di ATM Terdekat\nHarap Perbaharui Kartu Anda Dengan Membeli Kartu Baru Untuk Menggunakan Fitur NFC");
                    cardIdText.setText("");
                    balanceText.setText("");
                }else{
                    statusText.setText("Berhasil, Membaca Data Kartu");
                    cardIdText.setText(theCardSN);
                    balanceText.setText(balanceParser.formatCurrency(cardBalance));
                }
            }catch (Exception e)
            {
                // A balance response shorter than 4 bytes, or an exception from formatCurrency,
                // lands here. It shows the unsupported-card message rather than the retry message.
                statusText.setText("Maaf Kartu E-money Anda Tidak Di Dukung Fitur NFC, Silahkan Update Saldo Di ATM Terdekat\nHarap Perbaharui Kartu Anda Dengan Membeli Kartu Baru Untuk Menggunakan Fitur NFC");
                cardIdText.setText("");
                balanceText.setText("");
            }
            // The connection is closed after either inner outcome; if an earlier command fails,
            // the outer catch closes it instead.
            theIso.close();
        }catch (Exception e)
        {
            // close declares IOException, so it is wrapped here and any error from it is dropped.
            try {
                statusText.setText("Gagal, Membaca Data Kartu, Harap Tempelkan kembali Kartu Anda");
                cardIdText.setText("");
                balanceText.setText("");
                theIso.close();
            }catch (Exception x)
            {

            }
        }
    }
    @Override
    protected void onPause() {
        try
        {
            // Foreground dispatch has to be turned off before the activity leaves the foreground,
            // so this runs before super.onPause; errors are ignored.
            if(nfcEnabled)
            {
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e)
        {

        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        try
        {
            if(nfcEnabled)
            {
                // Dispatch is enabled again on every resume with the filters and PendingIntent
                // from onCreate. The null tech list means no technology-list filtering.
                nfcAdapter.enableForegroundDispatch(this,pendingIntent,intentFilters,null);
            }
        } catch (Exception e)
        {

        }
    }
}
