/*
 * Runs an NFC top-up screen for a stored-value card: a tapped ISO-DEP card is read, checked
 * against a local record file, and then driven through a chain of AsyncTasks that call a server
 * and pass hex commands between server and card. onNewIntent reads the card and starts
 * CheckCardTask, then CheckCardBalanceTask and UpdateCardTask, then either ConfirmUpdateCardTask
 * or CheckCardBalanceFinalTask, ending in ProcessDataCardFinalTask; failed updates go to
 * ReverseUpdateCardTask. The tasks share state through activity fields, above all the
 * pipe-separated cardData string, appletType, isoDep and lastIntent. Each onPostExecute starts the
 * next task, so they run one after another, and unfinished reversals are saved to a private file
 * for a later Resume.
 */
package lpi.myboss.IsiPls.ProductPulsa;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util2.MerchantHelper;
import lpi.myboss.R;
import app.util3.HelperUtils;

/**
 * Tags reach this activity through foreground dispatch with a SINGLE_TOP intent, so every tap
 * arrives in onNewIntent of the running instance and all card state lives in the fields below, not
 * in the intent.
 */
public class UpdateActivity extends AppCompatActivity {

    //ID Activity
    private String errorTag = "[ERROR][" + ShowActivity.class.getSimpleName() + "]";

    //NFC Related
    private NfcAdapter nfcAdapter;
    /**
     * Built in onCreate only when NFC is on, and handed to enableForegroundDispatch in onResume so
     * tag intents come back to this activity.
     */
    private PendingIntent pendingIntent;
    /**
     * Three discovery actions are registered, but onNewIntent processes only
     * ACTION_TAG_DISCOVERED; an NDEF or TECH discovery only clears the fields.
     */
    private IntentFilter[] intentFilters;
    /**
     * Captured once in onCreate and not refreshed; onResume, onPause and onNewIntent all gate on
     * this stored value rather than asking the adapter again.
     */
    private boolean nfcEnabled = false;
    /**
     * True only while isoDep holds an open link. UpdateCardTask and ReverseUpdateCardTask
     * reconnect through the tag in lastIntent when it is false, and every close in the class
     * resets it.
     */
    private boolean tagConnected = false;
    /**
     * True while UpdateCardTask or ReverseUpdateCardTask is running. onNewIntent ignores taps
     * while it is set.
     */
    private boolean cardTaskRunning = false;

    //Custom
    private String pipeSeparator = "|";
    /**
     * Separates the four fields of a stored record: card number, save time, applet type and
     * cardData. Splits put a backslash before it so the opening bracket is matched as a plain
     * character, not a regex class.
     */
    private String fieldDelimiter = "[]";
    /**
     * Separates records in the stored file, so a two-card file looks like
     * A[]t1[]1[]d1<>B[]t2[]0[]d2; a file with [] but no <> holds exactly one record.
     */
    private String recordDelimiter = "<>";
    private String backslash = "\\";

    //File
    private String storedData;

    //URL
    private String hostUrl;
    /**
     * Endpoint URLs are copied from MerchantHelper in onCreate; balanceUrl serves both
     * CheckCardBalanceTask and CheckCardBalanceFinalTask, the others one task each.
     */
    private String balanceUrl;
    private String updateCardUrl;
    private String reverseUpdateCardUrl;
    private String confirmUpdateUrl;

    //Timeout
    private String timeout;

    //Helper
    private HelperUtils helper = new HelperUtils();

    //Widget
    private Button btnResume;
    private EditText etCardId;
    /**
     * etLastBalance shows the balance read at tap time, while etBalance stays empty until
     * ProcessDataCardFinalTask fills it with the balance read after the update.
     */
    private EditText etLastBalance;
    private EditText etBalance;
    private TextView statusView;

    //Data
    private Intent lastIntent;
    /**
     * Shared card link: opened and closed in onNewIntent, reopened from lastIntent by
     * UpdateCardTask, ReverseUpdateCardTask and ProcessDataCardFinalTask, and closed again in
     * their own code or in the onPostExecute of the first two.
     */
    private IsoDep isoDep;
    /**
     * userId, pin and tokenValue are loaded in onCreate and copied into every request; keyAlias is
     * fixed and passed through helper.encrypt to form the cskey field of each body.
     */
    private String userId;
    private String pin;
    private String keyAlias;
    private String tokenValue;
    /**
     * First sixteen hex digits of the card data response; it is also the key used to find, add and
     * remove records in the stored file.
     */
    private String cardNumber;
    /**
     * Balance read from the card at tap time as a decimal string; it stays in the second cardData
     * field through every task of one run.
     */
    private String balance;
    private String cardBalance;
    /**
     * Raw hex responses captured at tap time and sent back unchanged as cardData fields three to
     * five in every request.
     */
    private String appResponse;
    private String cardDataResponse;
    private String cardIdHex;
    private String updateCardKey;
    /**
     * Set only from ReverseUpdateCardTask replies, so before any reversal it is null and string
     * concatenation writes the text null into that cardData field, which still keeps ten fields.
     */
    private String reverseCardKey;
    /**
     * Session value from the server replies; UpdateCardTask uses a fresh helper reference in the
     * card command when it is empty, without changing this field.
     */
    private String session;
    /**
     * Last cardData field. Depending on the step it holds a hex response from the card going to
     * the server, or a hex command from the server that is about to be sent to the card.
     */
    private String message;
    /**
     * Ten fields, each followed by a pipe:
     * cardNumber|balance|appResponse|cardDataResponse|cardIdHex|amount|updateCardKey|reverseCardKey|session|message|.
     * Each task splits it on the literal pipe, reads indexes 0 to 9 and rebuilds it, so a pipe
     * inside any value would shift every later index.
     */
    private String cardData;
    /**
     * Selects the card command path: "1" and "0" each have their own branches in UpdateCardTask
     * and ReverseUpdateCardTask. It comes from server replies, or from a stored record when
     * CheckCardTask resumes a reversal.
     */
    private String appletType;
    /**
     * Card responses from the applet "1" update step; combinedResponse joins the two without their
     * last two bytes and becomes message.
     */
    private String updateResponse;
    private String balanceResponse;
    private String combinedResponse;


    /**
     * Turns each byte into two uppercase hex digits, high nibble first, so {0x1F, 0xA0} gives
     * "1FA0". A null array throws inside the try, so the caller gets an empty string and a log
     * line.
     */
    private String hexFromBytes(byte[] byteValue) {
        String hexValue = "";

        try {
            String hexDigits = "0123456789ABCDEF";
            char[] hexValueArray = new char[byteValue.length * 2];

            for (int j = 0; j < byteValue.length; j++) {
                // Masking with 0xFF turns a negative byte such as -96 into 160 (0xA0), so the
                // shift below yields 10 rather than a negative index.
                int v = byteValue[j] & 0xFF;

                int index  = j * 2;
                hexValueArray[index + 0] = hexDigits.toCharArray()[v >>> 4];
                hexValueArray[index + 1] = hexDigits.toCharArray()[v & 0xF];
            }
            hexValue = new String(hexValueArray);
        } catch (Exception e) {
            Log.d(errorTag, "[ByteArrayToHexString]" + e.toString().trim());
        }

        return hexValue;
    }

    /**
     * Builds uppercase hex without leading zeros by prepending the remainder mod 16 on each pass:
     * 255 gives 15 (F), then 15 (F), so "FF"; 60 gives "3C". Zero returns "0" early because the
     * loop would otherwise produce nothing, and a negative value skips the loop and returns an
     * empty string.
     */
    private String decimalToHex(int decimalValue) {
        if (decimalValue == 0) {
            return "0";
        }

        try {
            String digits = "0123456789ABCDEF";
            String hexValue = "";

            while (decimalValue > 0) {
                int index = decimalValue % 16;
                hexValue = digits.charAt(index) + hexValue;
                decimalValue /= 16;
            }

            return hexValue;
        } catch (Exception e) {
            Log.d(errorTag, "[DecToHex]" + e.toString().trim());
        }
        return "0";
    }

    /**
     * Parses pairs of hex digits into bytes, so "0A1B" gives {0x0A, 0x1B}. An odd length throws on
     * purpose, is caught and logged, and null is returned to the caller.
     */
    private byte[] hexToBytes(String hexValue) {
        byte[] byteValue = null;
        try {
            int len = hexValue.length();

            if (len % 2 == 1) {
                throw new IllegalArgumentException("Hex string must have even number of characters");
            }

            byteValue = new byte [len / 2];

            for (int j = 0; j < len; j += 2) {
                // Each pair becomes high digit times 16 plus low digit before the cast, so "FF" is
                // 255 and is stored as the signed byte -1.
                byteValue[j / 2] = (byte) ((Character.digit(hexValue.charAt(j), 16) << 4) + Character.digit(hexValue.charAt(j + 1), 16));
            }

        } catch (Exception e) {
            Log.d(errorTag, "[HexStringToByteArray]" + e.toString().trim());
        }

        return byteValue;
    }

    /**
     * Reverses the order of the two-digit byte pairs and parses the result as hex: "10270000"
     * becomes "00002710", which is 10000. An odd length returns 0 at once, and an empty string
     * reaches parseLong with nothing to parse, throws, and also yields 0.
     */
    private long littleEndianHexToLong(String littleEndianHex) {
        long longValue = 0;

        try {
            String bigEndianHex = "";

            if (littleEndianHex.length() % 2 != 0) {
                return 0;
            }

            // Walks from the last pair to the first, so the byte stored last on the card becomes
            // the most significant digit pair.
            for (int i = littleEndianHex.length() - 2; i >= 0; i -= 2) {
                bigEndianHex += littleEndianHex.substring(i, i + 2);
            }
            longValue = Long.parseLong(bigEndianHex, 16);
        } catch (Exception e) {
            Log.d(errorTag, "[HexStringToLittleMedian]" + e.toString().trim());
        }

        return longValue;
    }

    /**
     * Shows a titled alert whose single button has an empty handler, so the click only closes it;
     * any failure to build or show it is logged and otherwise ignored.
     */
    private void showInfoDialog(String messageString) {
        try {
            //POPUP
            ContextThemeWrapper cw = new ContextThemeWrapper(UpdateActivity.this , R.style.StyleCostumAlert);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);

            builder.setTitle("INFO");
            builder.setMessage(messageString);

            builder.setNeutralButton("Ya", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            builder.create().show();
        } catch (Exception e) {
            Log.d(errorTag, "[POPUP]" + e.toString().trim());
        }
    }

    /**
     * The back key arrives here both from the system and from onKeyDown; the default handling runs
     * first and finish follows.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("BACKPRESS", "[onCreate][b_back]");
        try {
            //Back
            UpdateActivity.this.finish();
        } catch (Exception e) {
            Log.d(errorTag, "[onCreate][b_back]" + e.toString().trim());
        }
        return;
    }

    /**
     * Loads endpoints, timeout and stored credentials, wires the widgets and prepares foreground
     * dispatch. No card work starts here; everything waits for a tag in onNewIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_ultima);

        try{
            //OVERRIDE TOOLBAR
            ActionBar actionBar = getSupportActionBar();
            // If getSupportActionBar returns null, this call throws and the empty catch leaves the
            // default bar in place.
            actionBar.setDisplayShowTitleEnabled(false);
            View v = getLayoutInflater().inflate(R.layout.my_action_bar, null);
            actionBar.setCustomView(v);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        } catch (Exception e) {}

        //URL
        hostUrl = getString(R.string.server_host_gate_emoney_card_plusadmin_fitur_post);
        balanceUrl = MerchantHelper.emoneyBalanceUrl;
        updateCardUrl = MerchantHelper.emoneyUpdateCardUrl;
        reverseUpdateCardUrl = MerchantHelper.emoneyReverseUpdateCardUrl;
        confirmUpdateUrl = MerchantHelper.emoneyConfirmUpdateUrl;

        //TIMEOUT
        timeout = getString(R.string.server_timeout_gate_emoney);

        //DATA
        userId = MerchantHelper.getMerchantData(this, "idm");
        pin = MerchantHelper.getMerchantData(this, "pn");
        keyAlias = "default";
        tokenValue = MerchantHelper.getMerchantData(this, "tn");

        //WIDGET
        etCardId = (EditText) findViewById(R.id.et_card_id);
        etBalance = (EditText) findViewById(R.id.et_balance);
        etLastBalance = (EditText) findViewById(R.id.et_last_balance);
        btnResume = (Button) findViewById(R.id.b_resume);
        // Resume reruns a saved reversal. By the time the button is visible, CheckCardTask has
        // loaded the stored cardData and appletType for this card into the fields, or
        // ReverseUpdateCardTask has just left its own state there.
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //Resume
                    new UpdateActivity.ReverseUpdateCardTask().execute();
                } catch (Exception e) {
                    Log.d(errorTag, "[onCreate][b_resume]" + e.toString().trim());
                }
            }
        });
        statusView = (TextView) findViewById(R.id.tv_data);
        statusView.setText("Ready");

        //NFC PROCESS
        try {
            //Get Nfc Adapter
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // A null adapter only sets the message here; the isEnabled call below then throws and
            // the catch shows the same text, leaving nfcEnabled false and pendingIntent unset.
            if (nfcAdapter == null) {
                //Device No Have NFC
                statusView.setText("Device Ini Tidak Support NFC");
            }

            //Get Status
            nfcEnabled = nfcAdapter.isEnabled();
            if (!nfcEnabled) {
                //NFC Off
                statusView.setText("NFC Dimatikan, Mohon hidupkan NFC Di Device Anda");
            } else {
                //Init
                pendingIntent = null;

                //Pending Intent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From Android 12 a PendingIntent must declare its mutability, and
                    // FLAG_MUTABLE lets the system add the tag extras to it. SINGLE_TOP delivers
                    // each tag to onNewIntent of this instance instead of starting a new one.
                    pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                }

                //Intent Filters
                intentFilters = new IntentFilter[] {
                        new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                        new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                        new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
                };
                statusView.setText("Mohon Tempelkan Kartu Anda\nPastikan Device Anda Memiliki NFC Reader\nDan Silahkan Tunggu Untuk Di Prosess");
            }
        } catch (Exception e) {
            statusView.setText("Device Ini Tidak Support NFC");
        }
    }

    /**
     * The back key runs onBackPressed here and is then passed on to super as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles each tapped tag: connects, reads the card, checks the balance response, stores the
     * card fields, builds a placeholder cardData and starts CheckCardTask. Taps while
     * UpdateCardTask or ReverseUpdateCardTask run return at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            if (cardTaskRunning) {
                return;
            }
            // Saved before any other check so later tasks and the Resume button reconnect to this
            // tag; it is replaced even when the action test below fails.
            lastIntent = intent;

            //Get Intent
            intent.getType();
            String intentAction = intent.getAction();

            //Check Nfc Status
            if (!nfcEnabled) {
                return;
            }
            // Only ACTION_TAG_DISCOVERED is processed; other discovery actions clear the three
            // fields and show the failure status without touching the card.
            if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(intentAction)) {
                statusView.setText("Update Saldo Kartu Gagal");
                etCardId.setText("");
                etLastBalance.setText("");
                etBalance.setText("");
                return;
            }

            //Tag
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag == null) {
                return;
            }

            //IsoDep
            isoDep = IsoDep.get(tag);
            // IsoDep.get gives null for tags without ISO-DEP support, and such tags are ignored
            // with no message.
            if (isoDep == null) {
                return;
            }

            //INIT
            isoDep.connect();
            // Seven-second limit for each transceive on this link; every later reconnect sets the
            // same value.
            isoDep.setTimeout(7000);
            tagConnected = true;
        } catch (Exception e) {
            return;
        }

        try {
            //Get App Response
            byte[] card_ppse = isoDep.transceive(hexToBytes("00F210000B"));
            String card_ppse_hex = hexFromBytes(card_ppse);

            //Get Data Id
            String card_id_hex = hexFromBytes(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));

            //Read Card Data
            byte[] card_data = isoDep.transceive(hexToBytes("00B300003F"));
            String card_data_hex = hexFromBytes(card_data);
            // The card number is the first 16 hex digits, that is 8 bytes, of the card data
            // response; a shorter response throws and reaches the outer catch.
            String card_number = card_data_hex.substring(0, 16);

            try {
                //Read Balance
                byte[] balance_data = isoDep.transceive(hexToBytes("00B500000A"));
                String balance_hex = hexFromBytes(balance_data);
                // The first 8 hex digits (4 bytes) hold the balance least significant byte first,
                // so "10270000" gives 10000.
                String balance_le = balance_hex.substring(0, 8);
                String balance_string = String.valueOf(littleEndianHexToLong(balance_le));

                final String balance_last = balance_string;

                //Check
                String api_status_string = balance_hex.substring(balance_hex.length() - 4);
                if (!api_status_string.equals("9000")) {
                    //NFC Not Supported
                    statusView.setText("Maaf Kartu E-money Anda Tidak Di Dukung Fitur NFC, Silahkan Update Saldo Di ATM Terdekat\nHarap Perbaharui Kartu Anda Dengan Membeli Kartu Baru Untuk Menggunakan Fitur NFC");
                    etCardId.setText("");
                    etLastBalance.setText("");
                    etBalance.setText("");
                } else {
                    //Success
                    cardNumber = card_number;
                    balance = balance_string;
                    // Starts at "0" and is replaced from res_card_balance by each later successful
                    // reply.
                    cardBalance = "0";
                    appResponse = card_ppse_hex;
                    cardDataResponse = card_data_hex;
                    cardIdHex = card_id_hex;

                    //Result
                    statusView.setText("Berhasil, Membaca Data Kartu");
                    etCardId.setText(card_number);
                    etLastBalance.setText(helper.formatCurrency(balance_last));
                    etBalance.setText("");

                    // Fields six to ten hold their own names as literal text. CheckCardBalanceTask
                    // sends them in this form, and only its successful reply replaces them with
                    // real values.
                    cardData = cardNumber + pipeSeparator + balance + pipeSeparator + appResponse + pipeSeparator + cardDataResponse + pipeSeparator + cardIdHex + pipeSeparator + "amount" + pipeSeparator + "update_card_key" + pipeSeparator + "reverse_card_key" + pipeSeparator + "session" + pipeSeparator + "message" + pipeSeparator;

                    // The link is closed before the tasks begin, so each later task that talks to
                    // the card reconnects through lastIntent.
                    isoDep.close();
                    tagConnected = false;

                    new UpdateActivity.CheckCardTask().execute();
                }
            } catch (Exception e) {
                //Exception
                statusView.setText("Maaf Kartu E-money Anda Tidak Di Dukung Fitur NFC, Silahkan Update Saldo Di ATM Terdekat\nHarap Perbaharui Kartu Anda Dengan Membeli Kartu Baru Untuk Menggunakan Fitur NFC");
                etCardId.setText("");
                etLastBalance.setText("");
                etBalance.setText("");
            }

            //Close
            isoDep.close();
            tagConnected = false;
        } catch (Exception k) {
            try {
                statusView.setText("Gagal, Membaca Data Kartu, Harap Tempelkan kembali Kartu Anda");
                etCardId.setText("");
                etLastBalance.setText("");
                etBalance.setText("");

                //Close
                isoDep.close();
                tagConnected = false;
            } catch (Exception p) {}
        }
    }

    /**
     * Last step of a successful update: reconnects to the tag from lastIntent, reads the card
     * number and balance again and shows the new balance in etBalance. It sends no server request.
     */
    private class ProcessDataCardFinalTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                //NFC PROCESS
                String intentAction = lastIntent.getAction();
                // Nothing is read unless the last intent was a tag discovery; result still becomes
                // "finish".
                if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intentAction)) {
                    Tag tag = lastIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    if (tag != null) {
                        isoDep = IsoDep.get(tag);
                        if (isoDep != null) {
                            isoDep.connect();
                            isoDep.setTimeout(7000);
                            tagConnected = true;

                            //Get App Response
                            byte[] card_ppse = isoDep.transceive(hexToBytes("00F210000B"));
                            String card_ppse_hex = hexFromBytes(card_ppse);

                            //Get Data (FFCA)
                            byte[] card_appl = isoDep.transceive(hexToBytes("FFCA000000"));
                            String card_appl_hex = hexFromBytes(card_appl);

                            //Read Card Data
                            byte[] card_data = isoDep.transceive(hexToBytes("00B300003F"));
                            String card_data_hex = hexFromBytes(card_data);

                            //Read Balance
                            byte[] balance = isoDep.transceive(hexToBytes("00B500000A"));
                            String balance_hex = hexFromBytes(balance);

                            //Extract Data
                            String card_number = card_data_hex.substring(0, 16);
                            // Same balance decoding as in onNewIntent, but the two-byte ending of
                            // the response is not checked here.
                            String balance_le = balance_hex.substring(0, 8);
                            String balance_string = String.valueOf(littleEndianHexToLong(balance_le));

                            isoDep.close();
                            tagConnected = false;

                            // Widgets may only change on the UI thread, so the values read in this
                            // background thread are posted through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    etCardId.setText(card_number);
                                    etBalance.setText(helper.formatCurrency(balance_string));
                                }
                            });
                        }
                    }
                }
                // Any exception above skips this line, leaving result null; onPostExecute then
                // fails on toUpperCase and only logs.
                result = "finish";
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_DATA_CARD_FINAL][doInBackground]" + e.toString().trim());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A "finish" result matches none of the branches below, so a completed read ends
                // quietly with no dialog.
                String upperStr = result.toUpperCase().trim();
                // Error texts are matched on the upper-cased reply. The specific exception names
                // must be tested before the generic EXCEPTION test, because every one of them also
                // contains that word.
                Log.d("TAPNFC", upperStr);

                //BLANK
                if (upperStr.equals("")) {
                    showInfoDialog("FAILED, GET RESPONSE FROM SERVER (BLANK)");
                }

                //NO INTERNET
                else if (upperStr.contains("JAVA.NET.CONNECTEXCEPTION")) {
                    showInfoDialog("FAILED, NO INTERNET CONNECTION");
                }

                //NO HOST
                else if (upperStr.contains("JAVA.IO.FILENOTFOUNDEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECT TO HOST SERVER");
                }

                //TIMEOUT
                else if (upperStr.contains("JAVA.NET.SOCKETTIMEOUTEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECTION TIMEOUT TO SERVER");
                }

                //DATABASE
                else if (upperStr.contains("DATABASE TRY TO RESTART")) {
                    showInfoDialog("FAILED, PLEASE TRY AGAIN");
                }

                //EXCEPTION
                else if (upperStr.contains("EXCEPTION")) {
                    showInfoDialog("FAILED, EXCEPTION");
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_DATA_CARD_FINAL][onPostExecute]" + e.toString().trim());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                //Loading
                progressDialog = new ProgressDialog(UpdateActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                //Status
                statusView.setText("Finish");
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_DATA_CARD_FINAL][onPreExecute]" + e.toString().trim());
            }
        }
    }

    /**
     * Sends check_card_balance after an update and, unless the reply matches one of the error
     * texts, goes on to ProcessDataCardFinalTask. Unlike CheckCardBalanceTask, the reply's STATUS
     * is not tested before moving on.
     */
    private class CheckCardBalanceFinalTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                //Parsing Card Data
                String[] dataTmp = null;
                try {
                    // The backslash makes the pipe literal; as a bare regex a pipe matches the
                    // empty string and would split the text between every character.
                    dataTmp = cardData.split("\\" + pipeSeparator);
                } catch (ArrayIndexOutOfBoundsException e) {
                    dataTmp = cardData.split(pipeSeparator);
                }

                // All ten fields must be present and the last one non-empty, since split drops
                // trailing empty strings; otherwise index 9 throws, the outer catch logs, and null
                // is returned.
                String card_tmp = dataTmp[0];
                String balance_tmp = dataTmp[1];
                String app_res_tmp = dataTmp[2];
                String card_data_res_tmp = dataTmp[3];
                String card_id_tmp = dataTmp[4];
                String amount_tmp = dataTmp[5];
                String update_card_key_tmp = dataTmp[6];
                String reverse_card_key_tmp = dataTmp[7];
                String session_tmp = dataTmp[8];
                String message_tmp = dataTmp[9];

                // Reassembles the same ten fields, each followed by a pipe, so the request carries
                // cardData in its usual form.
                cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + amount_tmp + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;

                //jsonRequest
                String dateTimeFormat = helper.getTimestamp();
                String transactionId = helper.generateReference19();
                String userDataId = userId;
                String userDataPin = pin;
                String secretKey = helper.encrypt(keyAlias);
                String url = balanceUrl;
                String token = tokenValue;
                // The body is assembled by hand, and values are inserted as they are, so no field
                // may contain a double quote without breaking the JSON.
                String jsonRequest = "{" +
                        "\"cscard_no\":\"" + cardNumber + "\"," +
                        "\"cstrxdatetime\":\"" + dateTimeFormat + "\"," +
                        "\"cstrxid\":\"" + transactionId + "\"," +
                        "\"csuserid\":\"" + userDataId + "\"," +
                        "\"cspin\":\"" + userDataPin + "\"," +
                        "\"csprocode\":\"" + "check_card_balance" + "\"," +
                        "\"csdata\":\"" + cardData + "\"," +
                        "\"cskey\":\"" + secretKey + "\"" +
                        "}";
                jsonRequest = jsonRequest.trim();
                // The token goes in a request header; line breaks are removed from the reply so
                // the contains tests and extractValue work on a single line.
                result = helper.removeLineBreaks(helper.sendHttpRequest("POST", "application/json", "x-toko-pintar-key", token, "", "", url, timeout, jsonRequest));
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD_BALANCE_FINAL][doInBackground]" + e.toString().trim());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String upperStr = result.toUpperCase().trim();
                Log.d("TAPNFC", upperStr);

                //BLANK
                if (upperStr.equals("")) {
                    showInfoDialog("FAILED, GET RESPONSE FROM SERVER (BLANK)");
                }

                //NO INTERNET
                else if (upperStr.contains("JAVA.NET.CONNECTEXCEPTION")) {
                    showInfoDialog("FAILED, NO INTERNET CONNECTION");
                }

                //NO HOST
                else if (upperStr.contains("JAVA.IO.FILENOTFOUNDEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECT TO HOST SERVER");
                }

                //TIMEOUT
                else if (upperStr.contains("JAVA.NET.SOCKETTIMEOUTEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECTION TIMEOUT TO SERVER");
                }

                //DATABASE
                else if (upperStr.contains("DATABASE TRY TO RESTART")) {
                    showInfoDialog("FAILED, PLEASE TRY AGAIN");
                }

                //EXCEPTION
                else if (upperStr.contains("EXCEPTION")) {
                    showInfoDialog("FAILED, EXCEPTION");
                } else {
                    //Extract
                    String trxId = helper.extractValue(result, "[TRXID]", "[]");
                    String status = helper.extractValue(result, "[STATUS]", "[]");
                    String data = helper.extractValue(result, "[DATA]", "[]");
                    String amount = helper.extractValue(result, "[AMOUNT]", "[]");

                    //Extract Data
                    appletType = helper.extractXmlValue(data, "res_applet_type");
                    cardBalance = helper.extractXmlValue(data, "res_card_balance");
                    updateCardKey = helper.extractXmlValue(data, "res_update_card_key");
                    session = helper.extractXmlValue(data, "res_session");

                    // The amount field is reset to "0", while message keeps whatever value it held
                    // before the final read.
                    cardData = cardNumber + pipeSeparator + balance + pipeSeparator + appResponse + pipeSeparator + cardDataResponse + pipeSeparator + cardIdHex + pipeSeparator + "0" + pipeSeparator + updateCardKey + pipeSeparator + reverseCardKey + pipeSeparator + session + pipeSeparator + message + pipeSeparator;

                    // The server step is over; ProcessDataCardFinalTask now reads the card itself.
                    new UpdateActivity.ProcessDataCardFinalTask().execute();
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD_BALANCE_FINAL][onPostExecute]" + e.toString().trim());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                //Loading
                progressDialog = new ProgressDialog(UpdateActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                //Status
                statusView.setText("Check Card Balance Final");
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD_BALANCE_FINAL][onPreExecute]" + e.toString().trim());
            }
        }
    }

    /**
     * Runs only after UpdateCardTask succeeds with appletType "1": sends confirm_update, and on a
     * SUCCESS status refreshes the applet type, key and session and starts
     * CheckCardBalanceFinalTask. Any other status shows the DATA text as an RC error and ends the
     * chain.
     */
    private class ConfirmUpdateCardTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                //Parsing Card Data
                String[] dataTmp = null;
                try {
                    dataTmp = cardData.split("\\" + pipeSeparator);
                } catch (ArrayIndexOutOfBoundsException e) {
                    dataTmp = cardData.split(pipeSeparator);
                }

                String card_tmp = dataTmp[0];
                String balance_tmp = dataTmp[1];
                String app_res_tmp = dataTmp[2];
                String card_data_res_tmp = dataTmp[3];
                String card_id_tmp = dataTmp[4];
                String amount_tmp = dataTmp[5];
                String update_card_key_tmp = dataTmp[6];
                String reverse_card_key_tmp = dataTmp[7];
                String session_tmp = dataTmp[8];
                String message_tmp = dataTmp[9];

                cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + amount_tmp + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;

                //jsonRequest
                String dateTimeFormat = helper.getTimestamp();
                String transactionId = helper.generateReference19();
                String userDataId = userId;
                String userDataPin = pin;
                String secretKey = helper.encrypt(keyAlias);
                String url = confirmUpdateUrl;
                String token = tokenValue;
                // Same body layout as the other requests; only the procode confirm_update and the
                // URL differ.
                String jsonRequest = "{" +
                        "\"cscard_no\":\"" + cardNumber + "\"," +
                        "\"cstrxdatetime\":\"" + dateTimeFormat + "\"," +
                        "\"cstrxid\":\"" + transactionId + "\"," +
                        "\"csuserid\":\"" + userDataId + "\"," +
                        "\"cspin\":\"" + userDataPin + "\"," +
                        "\"csprocode\":\"" + "confirm_update" + "\"," +
                        "\"csdata\":\"" + cardData + "\"," +
                        "\"cskey\":\"" + secretKey + "\"" +
                        "}";
                jsonRequest = jsonRequest.trim();
                result = helper.removeLineBreaks(helper.sendHttpRequest("POST", "application/json", "x-toko-pintar-key", token, "", "", url, timeout, jsonRequest));

            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CONFIRM_UPDATE_CARD][doInBackground]" + e.toString().trim());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String upperStr = result.toUpperCase().trim();
                Log.d("TAPNFC", upperStr);

                //BLANK
                if (upperStr.equals("")) {
                    showInfoDialog("FAILED, GET RESPONSE FROM SERVER (BLANK)");
                }

                //NO INTERNET
                else if (upperStr.contains("JAVA.NET.CONNECTEXCEPTION")) {
                    showInfoDialog("FAILED, NO INTERNET CONNECTION");
                }

                //NO HOST
                else if (upperStr.contains("JAVA.IO.FILENOTFOUNDEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECT TO HOST SERVER");
                }

                //TIMEOUT
                else if (upperStr.contains("JAVA.NET.SOCKETTIMEOUTEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECTION TIMEOUT TO SERVER");
                }

                //DATABASE
                else if (upperStr.contains("DATABASE TRY TO RESTART")) {
                    showInfoDialog("FAILED, PLEASE TRY AGAIN");
                }

                //EXCEPTION
                else if (upperStr.contains("EXCEPTION")) {
                    showInfoDialog("FAILED, EXCEPTION");
                } else {
                    //Extract
                    String trxId = helper.extractValue(result, "[TRXID]", "[]");
                    String status = helper.extractValue(result, "[STATUS]", "[]");
                    String data = helper.extractValue(result, "[DATA]", "[]");
                    String amount = helper.extractValue(result, "[AMOUNT]", "[]");

                    // Only a STATUS containing SUCCESS moves on to the final balance check; any
                    // other status stops the chain at the dialog.
                    if (status.contains("SUCCESS")) {
                        //Extract Data
                        appletType = helper.extractXmlValue(data, "res_applet_type");
                        cardBalance = helper.extractXmlValue(data, "res_card_balance");
                        updateCardKey = helper.extractXmlValue(data, "res_update_card_key");
                        session = helper.extractXmlValue(data, "res_session");

                        cardData = cardNumber + pipeSeparator + balance + pipeSeparator + appResponse + pipeSeparator + cardDataResponse + pipeSeparator + cardIdHex + pipeSeparator + "0" + pipeSeparator + updateCardKey + pipeSeparator + reverseCardKey + pipeSeparator + session + pipeSeparator + message + pipeSeparator;

                        new UpdateActivity.CheckCardBalanceFinalTask().execute();
                    } else {
                        //RC ERROR
                        showInfoDialog("RC ERROR : " + data.trim());
                    }
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CONFIRM_UPDATE_CARD][onPostExecute]" + e.toString().trim());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                //Loading
                progressDialog = new ProgressDialog(UpdateActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                //Status
                statusView.setText("Confirm Update Card");
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CONFIRM_UPDATE_CARD][onPreExecute]" + e.toString().trim());
            }
        }
    }

    /**
     * Undoes an interrupted update. It reconnects to the tag from lastIntent, sends the card's
     * reverse command, then loops with the server, passing hex between server and card until
     * res_flag_finish is "1". It returns a bracketed status: SAVING when the card or server step
     * fails, which makes onPostExecute store the record for Resume; SUCCESS or REVERSE otherwise,
     * which remove it.
     */
    private class ReverseUpdateCardTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                //Parsing Card Data
                String[] dataTmp = null;
                try {
                    dataTmp = cardData.split("\\" + pipeSeparator);
                } catch (ArrayIndexOutOfBoundsException e) {
                    dataTmp = cardData.split(pipeSeparator);
                }

                String card_tmp = dataTmp[0];
                String balance_tmp = dataTmp[1];
                String app_res_tmp = dataTmp[2];
                String card_data_res_tmp = dataTmp[3];
                String card_id_tmp = dataTmp[4];
                String amount_tmp = dataTmp[5];
                String update_card_key_tmp = dataTmp[6];
                String reverse_card_key_tmp = dataTmp[7];
                String session_tmp = dataTmp[8];
                String message_tmp = dataTmp[9];

                cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + amount_tmp + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;

                //Connect
                if (!tagConnected) {
                    try {
                        //Get Intent
                        String intentAction = lastIntent.getAction();
                        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intentAction)) {
                            //Tag
                            Tag tag = lastIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                            if (tag != null) {
                                //IsoDep
                                isoDep = IsoDep.get(tag);
                                if (isoDep != null) {
                                    isoDep.connect();
                                    isoDep.setTimeout(7000);
                                    tagConnected = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        return "[STATUS]SAVING[][DATA]WRITE FILE DATA[]";
                    }
                }

                //Get
                try {
                    // appletType must already be set, either from a server reply or from a stored
                    // record; if it is null this test throws and the catch returns SAVING.
                    if (appletType.equals("1")) {
                        // Applet "1": message becomes the full reverse response followed by the
                        // read response minus its last two bytes.
                        byte[] reverse_command = isoDep.transceive(hexToBytes("00E70000"));
                        String reverse_command_hex = hexFromBytes(reverse_command);

                        byte[] read_reverse_respons = isoDep.transceive(hexToBytes("00E0000000"));
                        String read_reverse_respons_hex = hexFromBytes(read_reverse_respons);
                        // For example, responses "AB9000" and "CDEF9000" give "AB9000CDEF".
                        message = reverse_command_hex + read_reverse_respons_hex.substring(0, read_reverse_respons_hex.length() - 4);

                        // A reverse response of 4 hex digits carries no bytes beyond its last two;
                        // the task then reports SUCCESS without contacting the server.
                        if (reverse_command_hex.length() == 4) {
                            return "[STATUS]SUCCESS[][DATA]NEXT PROCESS[]";
                        }
                    }
                    // Applet "0": the whole reverse response, including its last two bytes,
                    // becomes the message.
                    if (appletType.equals("0")) {
                        byte[] reverse_command = isoDep.transceive(hexToBytes("00E70000"));
                        String reverse_command_hex = hexFromBytes(reverse_command);
                        message = reverse_command_hex;
                    }

                    //Keep Stored Card Data, Replace Message Only
                    cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + amount_tmp + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message + pipeSeparator;
                } catch (Exception e) {
                    return "[STATUS]SAVING[][DATA]WRITE FILE DATA[]";
                }

                //AUTO REVERSE
                int REPEAT = 1;
                Boolean run = true;
                while (run) {
                    if (run) {
                        //jsonRequest
                        String dateTimeFormat = helper.getTimestamp();
                        String transactionId = helper.generateReference19();
                        String userDataId = userId;
                        String userDataPin = pin;
                        String procode = "reverse_update_card";
                        if (REPEAT > 1) {
                            procode = "reverse_update_card_repeat";
                        }
                        String secretKey = helper.encrypt(keyAlias);
                        String url = reverseUpdateCardUrl;
                        String token = tokenValue;
                        String jsonRequest = "{" +
                                "\"cscard_no\":\"" + cardNumber + "\"," +
                                "\"cstrxdatetime\":\"" + dateTimeFormat + "\"," +
                                "\"cstrxid\":\"" + transactionId + "\"," +
                                "\"csuserid\":\"" + userDataId + "\"," +
                                "\"cspin\":\"" + userDataPin + "\"," +
                                "\"csprocode\":\"" + procode + "\"," +
                                "\"csdata\":\"" + cardData + "\"," +
                                "\"cskey\":\"" + secretKey + "\"" +
                                "}";
                        jsonRequest = jsonRequest.trim();
                        // Each round sends the current cardData, whose message field holds the
                        // card's latest response.
                        result = helper.removeLineBreaks(helper.sendHttpRequest("POST", "application/json", "x-toko-pintar-key", token, "", "", url, timeout, jsonRequest));

                        //Extract
                        String trxId = helper.extractValue(result, "[TRXID]", "[]");
                        String status = helper.extractValue(result, "[STATUS]", "[]");
                        String data = helper.extractValue(result, "[DATA]", "[]");
                        String amount = helper.extractValue(result, "[AMOUNT]", "[]");

                        // An empty STATUS returns SAVING, so the record is kept for another try.
                        if (status.equals("")) {
                            return "[STATUS]SAVING[][DATA]WRITE FILE DATA[]";
                        } else {
                            if (status.contains("SUCCESS")) {
                                //Extract Data
                                appletType = helper.extractXmlValue(data, "res_applet_type");
                                cardBalance = helper.extractXmlValue(data, "res_card_balance");
                                updateCardKey = helper.extractXmlValue(data, "res_update_card_key");
                                reverseCardKey = helper.extractXmlValue(data, "res_reverse_card_key");
                                message = helper.extractXmlValue(data, "res_message");
                                String flagFinish = helper.extractXmlValue(data, "res_flag_finish");

                                // On finish, applet "1" sends the server's message to the card
                                // once more. Its response is not checked; only a thrown exception
                                // turns the result into REVERSE.
                                if (flagFinish.equals("1")) {
                                    //Finish
                                    run = false;
                                    result = "[STATUS]SUCCESS[][DATA]NEXT PROCESS[]";

                                    if (appletType.equals("1")) {
                                        try {
                                            String hex = message;
                                            byte[] resultHex = isoDep.transceive(hexToBytes(hex));
                                            message = hexFromBytes(resultHex);
                                        } catch (Exception e) {
                                            return "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                                        }
                                    }
                                } else {
                                    // Not finished: applet "0" sends the server's hex to the card
                                    // and carries the card's response to the next round in
                                    // message, while applet "1" simply repeats the request with
                                    // the message from the reply.
                                    run = true;

                                    if (appletType.equals("0")) {
                                        try {
                                            String hex = message;
                                            byte[] resultHex = isoDep.transceive(hexToBytes(hex));
                                            message = hexFromBytes(resultHex);
                                        } catch (Exception e) {
                                            return "[STATUS]SAVING[][DATA]WRITE FILE DATA[]";
                                        }
                                    }
                                }
                            } else {
                                //RC ERROR
                                return "[STATUS]SAVING[][DATA]WRITE FILE DATA[]";
                            }
                        }

                        // The parts are refreshed from the fields the reply just set, so the next
                        // round's cardData carries the new keys and message, with amount reset to
                        // "0".
                        card_tmp = cardNumber;
                        balance_tmp = balance;
                        app_res_tmp = appResponse;
                        card_data_res_tmp = cardDataResponse;
                        card_id_tmp = cardIdHex;
                        amount_tmp = "0";
                        update_card_key_tmp = updateCardKey;
                        reverse_card_key_tmp = reverseCardKey;
                        session_tmp = session;
                        message_tmp = message;

                        cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + "0" + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;

                        REPEAT++;
                    }
                }

            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_REVERSE_UPDATE_CARD][doInBackground]" + e.toString().trim());
            }
            // A failure outside the inner catches, such as a short cardData or a thrown request,
            // ends here and returns whatever result last held, which may be null.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before the try so that a null result or any later failure still lets
            // onNewIntent accept taps again.
            cardTaskRunning = false;
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String upperStr = result.toUpperCase().trim();
                Log.d("TAPNFC", upperStr);

                //BLANK
                if (upperStr.equals("")) {
                    showInfoDialog("FAILED, GET RESPONSE FROM SERVER (BLANK)");
                }

                //NO INTERNET
                else if (upperStr.contains("JAVA.NET.CONNECTEXCEPTION")) {
                    showInfoDialog("FAILED, NO INTERNET CONNECTION");
                }

                //NO HOST
                else if (upperStr.contains("JAVA.IO.FILENOTFOUNDEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECT TO HOST SERVER");
                }

                //TIMEOUT
                else if (upperStr.contains("JAVA.NET.SOCKETTIMEOUTEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECTION TIMEOUT TO SERVER");
                }

                //DATABASE
                else if (upperStr.contains("DATABASE TRY TO RESTART")) {
                    showInfoDialog("FAILED, PLEASE TRY AGAIN");
                }

                //EXCEPTION
                else if (upperStr.contains("EXCEPTION")) {
                    showInfoDialog("FAILED, EXCEPTION");
                } else {
                    //Extract
                    String trxId = helper.extractValue(result, "[TRXID]", "[]");
                    String status = helper.extractValue(result, "[STATUS]", "[]");
                    String data = helper.extractValue(result, "[DATA]", "[]");
                    String amount = helper.extractValue(result, "[AMOUNT]", "[]");

                    try {
                        //Close
                        isoDep.close();
                        tagConnected = false;
                    } catch (Exception e) {}

                    // SAVING means the reversal did not finish: the record is stored unless one
                    // for this card already exists, and Resume is shown. Any other status means it
                    // ended, so this card's record is removed and Resume hidden.
                    if (status.contains("SAVING")) {
                        try {
                            //Get Stored Data
                            FileInputStream inputStream = openFileInput(getString(R.string.app_data_emoney));
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            char[] inputBuffer = new char[1024];

                            StringBuilder stringBuilder = new StringBuilder();
                            int charRead;
                            // Reads the whole file in chunks of up to 1024 characters until read
                            // reports no more; CheckCardTask creates the file empty when it is
                            // missing.
                            while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
                                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                                stringBuilder.append(readString);
                            }

                            inputStreamReader.close();
                            storedData = stringBuilder.toString().trim();

                            Boolean storedDataReady = true;
                            // Duplicate check: the record is written only when no stored record
                            // has this card number, so repeated failed reversals keep the first
                            // saved cardData and time. CheckCardTask's time window therefore
                            // counts from the first failure.
                            if (storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                                //Check Multiple Data
                                String[] storedDataTmp = null;
                                try {
                                    storedDataTmp = storedData.split("\\" + recordDelimiter);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    storedDataTmp = storedData.split(recordDelimiter);
                                }
                                int i = 0;
                                int storedLength = storedDataTmp.length;
                                while (i < storedLength) {
                                    //Record Stored
                                    String recordStored = storedDataTmp[i];
                                    recordStored = recordStored.trim();

                                    //Parsing Record
                                    String[] recordStoredTmp = null;
                                    try {
                                        recordStoredTmp = recordStored.split("\\" + fieldDelimiter);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        recordStoredTmp = recordStored.split(fieldDelimiter);
                                    }
                                    // Each record must split into at least four fields; fewer
                                    // makes these indexes throw, and the empty outer catch then
                                    // skips saving.
                                    String recordStoredCardNumber = recordStoredTmp[0];
                                    String recordStoredDate = recordStoredTmp[1];
                                    String recordStoredAppletType = recordStoredTmp[2];
                                    String recordStoredCardData = recordStoredTmp[3];

                                    if (cardNumber.equals(recordStoredCardNumber)) {
                                        storedDataReady = false;
                                    }
                                    i++;
                                }
                            } else if (!storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                                //Check Single Data
                                String[] storedDataTmp = null;
                                try {
                                    storedDataTmp = storedData.split("\\" + fieldDelimiter);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    storedDataTmp = storedData.split(fieldDelimiter);
                                }
                                String storedCN = storedDataTmp[0];
                                String storedDate = storedDataTmp[1];
                                String storedAppletType = storedDataTmp[2];
                                String storedCardData = storedDataTmp[3];

                                if (cardNumber.equals(storedCN)) {
                                    storedDataReady = false;
                                }
                            }

                            if (storedDataReady) {
                                //Store
                                FileOutputStream outputStream = openFileOutput(getString(R.string.app_data_emoney), Context.MODE_PRIVATE);
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

                                String currentDate = helper.getFormattedDateTime();
                                // A record is cardNumber[]time[]appletType[]cardData; the pipes
                                // inside cardData stay within the fourth field because records are
                                // split only on [] and <>.
                                String dataWrite = cardNumber + fieldDelimiter + currentDate + fieldDelimiter + appletType + fieldDelimiter + cardData;

                                // When records already exist, the new one is appended after <>; an
                                // empty file, or one without [], is replaced by this record alone.
                                if (storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                                    //ADD CARD DATA
                                    storedData += recordDelimiter + dataWrite;
                                } else if (!storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)
                                ) {
                                    //ADD CARD DATA
                                    storedData = storedData + recordDelimiter + dataWrite;
                                } else {
                                    //FIRST CARD DATA
                                    storedData = dataWrite;
                                }

                                outputStreamWriter.write(storedData);
                                outputStreamWriter.close();
                            }
                        } catch (Exception e) {}

                        try {
                            showInfoDialog("Update Saldo Terhenti, Silahkan Tempel Kembali Kartu Anda Lalu Klik Tombol Resume");
                            // After a retap, CheckCardTask finds this record inside its time
                            // window and reloads cardData and appletType from it before Resume is
                            // pressed.
                            btnResume.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Log.d(errorTag, "[PROCESS_REVERSE_UPDATE_CARD][onPostExecute]" + e.toString().trim());
                        }

                    } else {
                        try {
                            //Get Stored Data
                            FileInputStream inputStream = openFileInput(getString(R.string.app_data_emoney));
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            char[] inputBuffer = new char[1024];

                            StringBuilder stringBuilder = new StringBuilder();
                            int charRead;
                            while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
                                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                                stringBuilder.append(readString);
                            }

                            inputStreamReader.close();
                            storedData = stringBuilder.toString().trim();

                            // Keeps the records of every other card, each followed by <>, then
                            // cuts the last two characters to drop the final delimiter;
                            // "A..<>B..<>" with B removed becomes "A..".
                            if (storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                                //Multiple Data
                                String[] storedDataTmp = null;
                                try {
                                    storedDataTmp = storedData.split("\\" + recordDelimiter);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    storedDataTmp = storedData.split(recordDelimiter);
                                }

                                int i = 0;
                                int storedLength = storedDataTmp.length;
                                StringBuilder sb = new StringBuilder();
                                while (i < storedLength) {
                                    String recordStored = storedDataTmp[i];
                                    recordStored = recordStored.trim();

                                    //Parsing Record
                                    String[] recordStoredTmp = null;
                                    try {
                                        recordStoredTmp = recordStored.split("\\" + fieldDelimiter);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        recordStoredTmp = recordStored.split(fieldDelimiter);
                                    }
                                    String recordStoredCardNumber = recordStoredTmp[0];
                                    String recordStoredDate = recordStoredTmp[1];
                                    String recordStoredAppletType = recordStoredTmp[2];
                                    String recordStoredCardData = recordStoredTmp[3];

                                    if (!cardNumber.equals(recordStoredCardNumber)) {
                                        //ADD TO LIST
                                        sb.append(recordStored).append(recordDelimiter);
                                    }
                                    i++;
                                }
                                storedData = sb.toString().trim();
                                storedData = storedData.substring(0, storedData.length() - 2);
                            } else if (!storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter) && storedData.startsWith(cardNumber + fieldDelimiter)) {
                                //ERASE SINGLE DATA
                                storedData = "";
                            }

                            //Store
                            FileOutputStream outputStream = openFileOutput(getString(R.string.app_data_emoney), Context.MODE_PRIVATE);
                            // MODE_PRIVATE rewrites the file as a whole, so storedData replaces
                            // the previous contents completely.
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                            outputStreamWriter.write(storedData);
                            outputStreamWriter.close();
                        } catch (Exception e) {}

                        try {
                            showInfoDialog("Silahkan Tap Ulang Kartu, Untuk Melakukan Update Kartu Kembali");
                            // The reversal has ended one way or the other, so Resume is hidden and
                            // the user must tap again to start a new update.
                            btnResume.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Log.d(errorTag, "[PROCESS_REVERSE_UPDATE_CARD][onPostExecute]" + e.toString().trim());
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_REVERSE_UPDATE_CARD][onPostExecute]" + e.toString().trim());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                //Loading
                progressDialog = new ProgressDialog(UpdateActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                //Status
                statusView.setText("Reverse Update Card");
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_REVERSE_UPDATE_CARD][onPreExecute]" + e.toString().trim());
            }
            // Set on the UI thread before doInBackground starts, so any tap arriving during the
            // reversal is dropped by onNewIntent.
            cardTaskRunning = true;
        }
    }

    /**
     * Performs the top-up. It reconnects to the tag, then loops sending update_card with cardData,
     * passing hex between server and card until res_flag_finish is "1". The returned status steers
     * onPostExecute: SUCCESS leads to confirmation or the final balance check, REVERSE to
     * ReverseUpdateCardTask, and anything else to an error dialog.
     */
    private class UpdateCardTask extends AsyncTask<String, String, String> {
        String cardInfo;
        ProgressDialog progressDialog;

        /**
         * cardInfo is the DATA part of the CheckCardBalanceTask reply; the applet "1" branch reads
         * res_pending_amount, res_institution_reff and res_source_of_account from it in every
         * round.
         */
        public UpdateCardTask(String cardInfo) {
            this.cardInfo = cardInfo;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                //Parsing Card Data
                String[] dataTmp = null;
                try {
                    dataTmp = cardData.split("\\" + pipeSeparator);
                } catch (ArrayIndexOutOfBoundsException e) {
                    dataTmp = cardData.split(pipeSeparator);
                }

                String card_tmp = dataTmp[0];
                String balance_tmp = dataTmp[1];
                String app_res_tmp = dataTmp[2];
                String card_data_res_tmp = dataTmp[3];
                String card_id_tmp = dataTmp[4];
                String amount_tmp = dataTmp[5];
                String update_card_key_tmp = dataTmp[6];
                String reverse_card_key_tmp = dataTmp[7];
                String session_tmp = dataTmp[8];
                String message_tmp = dataTmp[9];

                cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + amount_tmp + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;

                // Set to false when the reconnect fails; the loop is then skipped and the FAILED
                // status is returned, which onPostExecute shows as an RC error.
                Boolean getByte = true;
                if (!tagConnected) {
                    try {
                        //Get Intent
                        String intentAction = lastIntent.getAction();
                        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intentAction)) {
                            Tag tag = lastIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                            if (tag != null) {
                                isoDep = IsoDep.get(tag);
                                if (isoDep != null) {
                                    isoDep.connect();
                                    isoDep.setTimeout(7000);
                                    tagConnected = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        result = "[STATUS]FAILED[][DATA]PLEASE TRY AGAIN[]";
                        getByte = false;
                    }
                }


                if (getByte) {
                    //UPDATE LOOP
                    Boolean run = true;
                    while (run) {
                        if (run) {
                            //Get Data
                            if (appletType.equals("1")) {
                                try {
                                    //Assign
                                    String pending_amount_hex = helper.padLeft(decimalToHex(Integer.parseInt(helper.extractXmlValue(cardInfo, "res_pending_amount"))), 8);
                                    String date_hex = helper.getShortTimestamp();

                                    String update_session = session;
                                    // An empty session is replaced by a fresh helper reference for
                                    // this command only; the session field and cardData stay as
                                    // they were.
                                    if (session.equals("")) {
                                        update_session = helper.generateReference16();
                                    }

                                    //Construct Card Data
                                    String update_card_data_hex = date_hex + "0000000000000000000000000000" + update_session + helper.extractXmlValue(cardInfo, "res_institution_reff") + helper.extractXmlValue(cardInfo, "res_source_of_account") + pending_amount_hex + "0000000000000000000000000000000000000000";

                                    //Construct Update Hex Command
                                    String update_command_hex = "00E50000" + decimalToHex(update_card_data_hex.length() / 2) + update_card_data_hex;
                                    // The command is a fixed header, a length from decimalToHex
                                    // and the data. The fixed zero runs alone exceed 16 bytes, so
                                    // the length has two hex digits while the data stays under 256
                                    // bytes; for example, 60 bytes gives "3C".
                                    byte[] update_command = isoDep.transceive(hexToBytes(update_command_hex));
                                    String update_command_response = hexFromBytes(update_command);
                                    updateResponse = update_command_response;

                                    //Get Current Balance Respons
                                    byte[] read_balance_respons = isoDep.transceive(hexToBytes("00E0000000"));
                                    String read_balance_respons_hex = hexFromBytes(read_balance_respons);
                                    balanceResponse = read_balance_respons_hex;

                                    //Combine Balance Respons and Update Respons
                                    combinedResponse = updateResponse.substring(0, updateResponse.length() - 4) + balanceResponse.substring(0, balanceResponse.length() - 4);
                                    // Each response loses its last two bytes before joining, so
                                    // "AB9000" and "CD9000" give "ABCD", which is sent to the
                                    // server as message.
                                    message = combinedResponse;

                                    // The parts are refreshed from the fields so the update_card
                                    // request below carries this round's message.
                                    card_tmp = cardNumber;
                                    balance_tmp = balance;
                                    app_res_tmp = appResponse;
                                    card_data_res_tmp = cardDataResponse;
                                    card_id_tmp = cardIdHex;
                                    amount_tmp = "0";
                                    update_card_key_tmp = updateCardKey;
                                    reverse_card_key_tmp = reverseCardKey;
                                    session_tmp = session;
                                    message_tmp = message;

                                    cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + "0" + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;
                                } catch (Exception e) {
                                    // Any card or parsing failure in this step ends the task with
                                    // REVERSE.
                                    return "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                                }
                            }

                            //jsonRequest
                            String dateTimeFormat = helper.getTimestamp();
                            String transactionId = helper.generateReference19();
                            String userDataId = userId;
                            String userDataPin = pin;
                            String secretKey = helper.encrypt(keyAlias);
                            String url = updateCardUrl;
                            String token = tokenValue;
                            String jsonRequest = "{" +
                                    "\"cscard_no\":\"" + cardNumber + "\"," +
                                    "\"cstrxdatetime\":\"" + dateTimeFormat + "\"," +
                                    "\"cstrxid\":\"" + transactionId + "\"," +
                                    "\"csuserid\":\"" + userDataId + "\"," +
                                    "\"cspin\":\"" + userDataPin + "\"," +
                                    "\"csprocode\":\"" + "update_card" + "\"," +
                                    "\"csdata\":\"" + cardData + "\"," +
                                    "\"cskey\":\"" + secretKey + "\"" +
                                    "}";
                            jsonRequest = jsonRequest.trim();
                            // The request goes to updateCardUrl with procode update_card; the
                            // reply sections are read the same way as in the other tasks.
                            result = helper.removeLineBreaks(helper.sendHttpRequest("POST", "application/json", "x-toko-pintar-key", token, "", "", url, timeout, jsonRequest));

                            //Extract
                            String trxId = helper.extractValue(result, "[TRXID]", "[]");
                            String status = helper.extractValue(result, "[STATUS]", "[]");
                            String data = helper.extractValue(result, "[DATA]", "[]");
                            String amount = helper.extractValue(result, "[AMOUNT]", "[]");

                            // An empty STATUS is treated as a failed update and sends the flow to
                            // reversal.
                            if (status.equals("")) {
                                return "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                            } else {
                                if (status.contains("SUCCESS")) {
                                    //Extract Data
                                    appletType = helper.extractXmlValue(data, "res_applet_type");
                                    cardBalance = helper.extractXmlValue(data, "res_card_balance");
                                    updateCardKey = helper.extractXmlValue(data, "res_update_card_key");
                                    message = helper.extractXmlValue(data, "res_message");
                                    String flagFinish = helper.extractXmlValue(data, "res_flag_finish");

                                    // Finish: for applet "1", the server's last message is sent to
                                    // the card and must come back ending in 9000, or the task
                                    // returns REVERSE.
                                    if (flagFinish.equals("1")) {
                                        //Finish
                                        run = false;
                                        // Set before the card step, so an applet "0" finish, which
                                        // sends nothing to the card, still reports SUCCESS.
                                        result = "[STATUS]SUCCESS[][DATA]NEXT PROCESS[]";

                                        if (appletType.equals("1")) {
                                            try {
                                                String hex = message;
                                                byte[] resultHex = isoDep.transceive(hexToBytes(hex));
                                                String resultHexString = hexFromBytes(resultHex);
                                                if (!resultHexString.substring(resultHexString.length() - 4).trim().equals("9000")) {
                                                    return "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                                                }
                                                message = resultHexString;
                                            } catch (Exception e) {
                                                return "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                                            }
                                        }
                                    } else {
                                        // Not finished: applet "0" sends the server's hex to the
                                        // card, requires a 9000 ending, and passes that response
                                        // back as message in the next round.
                                        run = true;

                                        if (appletType.equals("0")) {
                                            try {
                                                String hex = message;
                                                byte[] resultHex = isoDep.transceive(hexToBytes(hex));
                                                String resultHexString = hexFromBytes(resultHex);
                                                if (!resultHexString.substring(resultHexString.length() - 4).trim().equals("9000")) {
                                                    return "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                                                }
                                                message = resultHexString;
                                            } catch (Exception e) {
                                                return "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                                            }
                                        }
                                    }
                                } else {
                                    //Extract Data
                                    appletType = helper.extractXmlValue(data, "res_applet_type");
                                    cardBalance = helper.extractXmlValue(data, "res_card_balance");
                                    updateCardKey = helper.extractXmlValue(data, "res_update_card_key");
                                    message = helper.extractXmlValue(data, "res_message");

                                    //Nothing To Update
                                    if (data.toUpperCase().contains("NO PENDING BALANCE")) {
                                        return "[STATUS]" + status + "[][DATA]" + data + "[]";
                                    }

                                    //REVERSE IF GOT ERROR
                                    result = "[STATUS]REVERSE[][DATA]REVERSE UPDATE CARD[]";
                                    // Ending the loop here still lets the refresh below run, so
                                    // ReverseUpdateCardTask starts from this reply's values.
                                    run = false;
                                }
                            }

                            //UPDATE CARD DATA
                            card_tmp = cardNumber;
                            // The parts are refreshed after every round, including the last, so
                            // cardData holds the newest values for whichever task runs next.
                            balance_tmp = balance;
                            app_res_tmp = appResponse;
                            card_data_res_tmp = cardDataResponse;
                            card_id_tmp = cardIdHex;
                            amount_tmp = "0";
                            update_card_key_tmp = updateCardKey;
                            reverse_card_key_tmp = reverseCardKey;
                            session_tmp = session;
                            message_tmp = message;

                            cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + "0" + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_UPDATE_CARD][doInBackground]" + e.toString().trim());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared first so taps are accepted again even if the code below fails.
            cardTaskRunning = false;
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String upperStr = result.toUpperCase().trim();
                Log.d("TAPNFC", upperStr);

                //BLANK
                if (upperStr.equals("")) {
                    showInfoDialog("FAILED, GET RESPONSE FROM SERVER (BLANK)");
                }

                //NO INTERNET
                else if (upperStr.contains("JAVA.NET.CONNECTEXCEPTION")) {
                    showInfoDialog("FAILED, NO INTERNET CONNECTION");
                }

                //NO HOST
                else if (upperStr.contains("JAVA.IO.FILENOTFOUNDEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECT TO HOST SERVER");
                }

                //TIMEOUT
                else if (upperStr.contains("JAVA.NET.SOCKETTIMEOUTEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECTION TIMEOUT TO SERVER");
                }

                //DATABASE
                else if (upperStr.contains("DATABASE TRY TO RESTART")) {
                    showInfoDialog("FAILED, PLEASE TRY AGAIN");
                }

                //EXCEPTION
                else if (upperStr.contains("EXCEPTION")) {
                    showInfoDialog("FAILED, EXCEPTION");
                } else {
                    //Extract
                    String trxId = helper.extractValue(result, "[TRXID]", "[]");
                    String status = helper.extractValue(result, "[STATUS]", "[]");
                    String data = helper.extractValue(result, "[DATA]", "[]");
                    String amount = helper.extractValue(result, "[AMOUNT]", "[]");

                    //Close Connection
                    try {
                        // The link is closed before the next task. ReverseUpdateCardTask reopens
                        // it from lastIntent, while the confirm and balance steps use only the
                        // server until ProcessDataCardFinalTask reads the card again.
                        isoDep.close();
                        tagConnected = false;
                    } catch (Exception e) {}

                    if (status.contains("SUCCESS")) {
                        // appletType is the value from the last server reply, which may differ
                        // from the one the task started with.
                        if (appletType.equals("1")) {
                            new UpdateActivity.ConfirmUpdateCardTask().execute();
                        } else {
                            new UpdateActivity.CheckCardBalanceFinalTask().execute();
                        }
                    } else {
                        //REVERSE
                        if (status.contains("REVERSE")) {
                            new UpdateActivity.ReverseUpdateCardTask().execute();
                        } else {
                            //RC ERROR
                            showInfoDialog("RC ERROR : " + data.trim());
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_UPDATE_CARD][onPostExecute]" + e.toString().trim());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                //Loading
                progressDialog = new ProgressDialog(UpdateActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                //Status
                statusView.setText("Update Card");
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_UPDATE_CARD][onPreExecute]" + e.toString().trim());
            }
            cardTaskRunning = true;
        }
    }

    /**
     * Sends check_card_balance with the tap data. On a SUCCESS status it stores appletType, the
     * update key and session from DATA, sets message to the raw card data response, and starts
     * UpdateCardTask with DATA as cardInfo. Other statuses show a login or error dialog.
     */
    private class CheckCardBalanceTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                //Parsing Card Data
                String[] dataTmp = null;
                try {
                    dataTmp = cardData.split("\\" + pipeSeparator);
                } catch (ArrayIndexOutOfBoundsException e) {
                    dataTmp = cardData.split(pipeSeparator);
                }

                String card_tmp = dataTmp[0];
                String balance_tmp = dataTmp[1];
                String app_res_tmp = dataTmp[2];
                String card_data_res_tmp = dataTmp[3];
                String card_id_tmp = dataTmp[4];
                String amount_tmp = dataTmp[5];
                String update_card_key_tmp = dataTmp[6];
                String reverse_card_key_tmp = dataTmp[7];
                String session_tmp = dataTmp[8];
                String message_tmp = dataTmp[9];

                cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + amount_tmp + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;

                //jsonRequest
                String dateTimeFormat = helper.getTimestamp();
                String transactionId = helper.generateReference19();
                String userDataId = userId;
                String userDataPin = pin;
                String secretKey = helper.encrypt(keyAlias);
                String url = balanceUrl;
                String token = tokenValue;
                String jsonRequest = "{" +
                        "\"cscard_no\":\"" + cardNumber + "\"," +
                        "\"cstrxdatetime\":\"" + dateTimeFormat + "\"," +
                        "\"cstrxid\":\"" + transactionId + "\"," +
                        "\"csuserid\":\"" + userDataId + "\"," +
                        "\"cspin\":\"" + userDataPin + "\"," +
                        "\"csprocode\":\"" + "check_card_balance" + "\"," +
                        "\"csdata\":\"" + cardData + "\"," +
                        "\"cskey\":\"" + secretKey + "\"" +
                        "}";
                jsonRequest = jsonRequest.trim();
                result = helper.removeLineBreaks(helper.sendHttpRequest("POST", "application/json", "x-toko-pintar-key", token, "", "", url, timeout, jsonRequest));

            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD_BALANCE][doInBackground]" + e.toString().trim());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String upperStr = result.toUpperCase().trim();
                Log.d("TAPNFC", upperStr);

                //BLANK
                if (upperStr.equals("")) {
                    showInfoDialog("FAILED, GET RESPONSE FROM SERVER (BLANK)");
                }

                //NO INTERNET
                else if (upperStr.contains("JAVA.NET.CONNECTEXCEPTION")) {
                    showInfoDialog("FAILED, NO INTERNET CONNECTION");
                }

                //NO HOST
                else if (upperStr.contains("JAVA.IO.FILENOTFOUNDEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECT TO HOST SERVER");
                }

                //TIMEOUT
                else if (upperStr.contains("JAVA.NET.SOCKETTIMEOUTEXCEPTION")) {
                    showInfoDialog("FAILED, CONNECTION TIMEOUT TO SERVER");
                }

                //DATABASE
                else if (upperStr.contains("DATABASE TRY TO RESTART")) {
                    showInfoDialog("FAILED, PLEASE TRY AGAIN");
                }

                //EXCEPTION
                else if (upperStr.contains("EXCEPTION")) {
                    showInfoDialog("FAILED, EXCEPTION");
                } else {
                    //Extract
                    String trxId = helper.extractValue(result, "[TRXID]", "[]");
                    String status = helper.extractValue(result, "[STATUS]", "[]");
                    String data = helper.extractValue(result, "[DATA]", "[]");
                    String amount = helper.extractValue(result, "[AMOUNT]", "[]");

                    if (status.contains("SUCCESS")) {
                        //Extract Data
                        appletType = helper.extractXmlValue(data, "res_applet_type");
                        cardBalance = helper.extractXmlValue(data, "res_card_balance");
                        updateCardKey = helper.extractXmlValue(data, "res_update_card_key");
                        // message starts as the tap-time card data response, which the first
                        // update_card request carries for applet "0" cards because their first
                        // round sends no card command.
                        message = cardDataResponse;
                        session = helper.extractXmlValue(data, "res_session");

                        cardData = cardNumber + pipeSeparator + balance + pipeSeparator + appResponse + pipeSeparator + cardDataResponse + pipeSeparator + cardIdHex + pipeSeparator + "0" + pipeSeparator + updateCardKey + pipeSeparator + reverseCardKey + pipeSeparator + session + pipeSeparator + message + pipeSeparator;

                        etCardId.setText(cardNumber);

                        // etCardId was already set at tap time; UpdateCardTask receives the DATA
                        // text so it can read the pending amount and account values.
                        new UpdateCardTask(data).execute();
                    } else {
                        // The authorisation text is searched for in the whole reply, not in
                        // STATUS; any other failure shows DATA as an RC error.
                        if (result.contains("USER TIDAK TEROTORISASI")) {
                            //Notif
                            showInfoDialog("SILAHKAN LOGIN ULANG");
                        } else {
                            //RC Error
                            showInfoDialog("RC ERROR : " + data.trim());
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD_BALANCE][onPostExecute]" + e.toString().trim());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                //Loading
                progressDialog = new ProgressDialog(UpdateActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                //Status
                statusView.setText("Check Card Balance");
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD_BALANCE][onPreExecute]" + e.toString().trim());
            }
        }
    }

    /**
     * Decides from the local record file how a freshly read card proceeds: "reverse" when a record
     * for this card is under 59 minutes old, "delete" when it is older, and "normal" otherwise. It
     * creates an empty file when none exists and leaves storedData loaded for the delete step in
     * onPostExecute.
     */
    private class CheckCardTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                //Parsing Card Data
                String[] dataTmp = null;
                try {
                    dataTmp = cardData.split("\\" + pipeSeparator);
                } catch (ArrayIndexOutOfBoundsException e) {
                    dataTmp = cardData.split(pipeSeparator);
                }

                String card_tmp = dataTmp[0];
                String balance_tmp = dataTmp[1];
                String app_res_tmp = dataTmp[2];
                String card_data_res_tmp = dataTmp[3];
                String card_id_tmp = dataTmp[4];
                String amount_tmp = dataTmp[5];
                String update_card_key_tmp = dataTmp[6];
                String reverse_card_key_tmp = dataTmp[7];
                String session_tmp = dataTmp[8];
                String message_tmp = dataTmp[9];

                cardData = card_tmp + pipeSeparator + balance_tmp + pipeSeparator + app_res_tmp + pipeSeparator + card_data_res_tmp + pipeSeparator + card_id_tmp + pipeSeparator + amount_tmp + pipeSeparator + update_card_key_tmp + pipeSeparator + reverse_card_key_tmp + pipeSeparator + session_tmp + pipeSeparator + message_tmp + pipeSeparator;

                //Store
                Boolean storedDataExist = new File(getFilesDir(), getString(R.string.app_data_emoney)).exists();
                if (storedDataExist == false) {
                    //Default
                    result = "normal";
                    try {
                        //Create Empty Data File
                        FileOutputStream outputStream = openFileOutput(getString(R.string.app_data_emoney), Context.MODE_PRIVATE);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                        storedData = "";
                        outputStreamWriter.write(storedData);
                        outputStreamWriter.close();
                    } catch (Exception e) {}
                } else {
                    try {
                        //Get Stored Data
                        FileInputStream inputStream = openFileInput(getString(R.string.app_data_emoney));
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        char[] inputBuffer = new char[1024];

                        StringBuilder stringBuilder = new StringBuilder();
                        int charRead;
                        while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
                            String readString = String.copyValueOf(inputBuffer, 0, charRead);
                            stringBuilder.append(readString);
                        }

                        inputStreamReader.close();
                        storedData = stringBuilder.toString().trim();
                    } catch (Exception e) {}

                    // Both delimiters mean several records, and [] without <> means exactly one;
                    // anything else, including an empty file, counts as normal.
                    if (storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                        //Multiple Data
                        String[] storedDataTmp = null;
                        try {
                            storedDataTmp = storedData.split("\\" + recordDelimiter);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            storedDataTmp = storedData.split(recordDelimiter);
                        }
                        int i = 0;
                        int storedLength = storedDataTmp.length;
                        while (i < storedLength) {
                            //Record Stored
                            String recordStored = storedDataTmp[i];
                            recordStored = recordStored.trim();

                            //Parsing Record
                            String[] recordStoredTmp = null;
                            try {
                                recordStoredTmp = recordStored.split("\\" + fieldDelimiter);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                recordStoredTmp = recordStored.split(fieldDelimiter);
                            }
                            String recordStoredCardNumber = recordStoredTmp[0];
                            String recordStoredDate = recordStoredTmp[1];
                            String recordStoredAppletType = recordStoredTmp[2];
                            String recordStoredCardData = recordStoredTmp[3];

                            //Read Current Date
                            String currentDate = helper.getFormattedDateTime();

                            //Calculate Date
                            DateFormat myFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            // Saved and current times share the yyyyMMddHHmmss layout; a time that
                            // does not parse throws, and the outer catch returns the result set so
                            // far.
                            Date fromDate = myFormat.parse(recordStoredDate);
                            Date toDate = myFormat.parse(currentDate);
                            // Elapsed time is split into whole days plus hours, minutes and
                            // seconds within them. 30 minutes gives 0, 0 and 30; 2 h 10 min gives
                            // 2 hours; 24 h 30 min gives 1 day and 0 hours, which is why days is
                            // tested too.
                            long diff = toDate.getTime() - fromDate.getTime();
                            long diffSeconds = diff / 1000 % 60;
                            long diffMinutes = diff / (60 * 1000) % 60;
                            long diffHours = diff / (60 * 60 * 1000) % 24;
                            long diffDays = diff / (24 * 60 * 60 * 1000);

                            if (cardNumber.equals(recordStoredCardNumber)) {
                                // So only a record under 59 minutes old is resumed: 58 min 59 s
                                // passes, while 59 min fails and leads to delete.
                                if (diffDays < 1 && diffHours < 1 && diffMinutes < 59) {
                                    //REVERSE CARD DATA
                                    result = "reverse";

                                    // The stored appletType and cardData replace those from the
                                    // tap, so Resume reverses with the saved state instead of the
                                    // fresh placeholders.
                                    appletType = recordStoredAppletType;
                                    cardData = recordStoredCardData;
                                    // break keeps "reverse" or "delete". Without it, the next
                                    // record of another card would reset result to "normal".
                                    break;
                                } else {
                                    //DELETE CARD DATA
                                    result = "delete";
                                    break;
                                }
                            }
                            i++;
                            // Reached only for records of other cards, so result ends as "normal"
                            // when none of them match.
                            result = "normal";
                        }
                    } else if (!storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                        //Single Data
                        String[] storedDataTmp = null;
                        try {
                            storedDataTmp = storedData.split("\\" + fieldDelimiter);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            storedDataTmp = storedData.split(fieldDelimiter);
                        }

                        String storedCN = storedDataTmp[0];
                        String storedDate = storedDataTmp[1];
                        String storedAppletType = storedDataTmp[2];
                        String storedCardData = storedDataTmp[3];

                        //Read Current Date
                        String currentDate = helper.getFormattedDateTime();

                        //Calculate Date
                        DateFormat myFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date fromDate = myFormat.parse(storedDate);
                        Date toDate = myFormat.parse(currentDate);
                        long diff = toDate.getTime() - fromDate.getTime();
                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000) % 24;
                        long diffDays = diff / (24 * 60 * 60 * 1000);

                        // For a single record, any other card number leaves the file untouched and
                        // the card proceeds normally.
                        if (cardNumber.equals(storedCN)) {
                            if (diffDays < 1 && diffHours < 1 && diffMinutes < 59) {
                                //REVERSE CARD DATA
                                result = "reverse";

                                appletType = storedAppletType;
                                cardData = storedCardData;
                            } else {
                                //DELETE CARD DATA
                                result = "delete";
                            }
                        } else {
                            //Default
                            result = "normal";
                        }
                    } else {
                        //Default
                        result = "normal";
                    }
                }
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD][doInBackground]" + e.toString().trim());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A "reverse" result only shows Resume; nothing is sent until the user presses it.
                // A null result throws here and is only logged.
                if (result.equals("reverse")) {
                    //REVERSE
                    btnResume.setVisibility(View.VISIBLE);
                } else {
                    // A "delete" result drops the stale record and ends with a notice; any other
                    // non-null result starts CheckCardBalanceTask for a fresh update.
                    if (result.equals("delete")) {
                        //HIDE
                        btnResume.setVisibility(View.GONE);

                        //DELETE CARD DATA
                        try {
                            // Removes this card's records using storedData as loaded in
                            // doInBackground, then rewrites the file. A single-record file is
                            // emptied, because doInBackground returns delete only when that record
                            // belongs to this card.
                            if (storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                                //Multiple Data
                                String[] storedDataTmp = null;
                                try {
                                    storedDataTmp = storedData.split("\\" + recordDelimiter);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    storedDataTmp = storedData.split(recordDelimiter);
                                }
                                int i = 0;
                                int storedLength = storedDataTmp.length;
                                StringBuilder sb = new StringBuilder();
                                while (i < storedLength) {
                                    //Record Stored
                                    String recordStored = storedDataTmp[i];
                                    recordStored = recordStored.trim();

                                    //Parsing Record
                                    String[] recordStoredTmp = null;
                                    try {
                                        recordStoredTmp = recordStored.split("\\" + fieldDelimiter);
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        recordStoredTmp = recordStored.split(fieldDelimiter);
                                    }
                                    String recordStoredCardNumber = recordStoredTmp[0];
                                    String recordStoredDate = recordStoredTmp[1];
                                    String recordStoredAppletType = recordStoredTmp[2];
                                    String recordStoredCardData = recordStoredTmp[3];

                                    if (!cardNumber.equals(recordStoredCardNumber)) {
                                        //Add To List
                                        sb.append(recordStored).append(recordDelimiter);
                                    }
                                    i++;
                                }
                                storedData = sb.toString().trim();
                                storedData = storedData.substring(0, storedData.length() - 2);
                            } else if (!storedData.contains(recordDelimiter) && storedData.contains(fieldDelimiter)) {
                                //Single Data
                                storedData = "";
                            }

                            //Store
                            FileOutputStream outputStream = openFileOutput(getString(R.string.app_data_emoney), Context.MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                            outputStreamWriter.write(storedData);
                            outputStreamWriter.close();
                        } catch (Exception e) {}

                        //Notif
                        showInfoDialog("Update Saldo Gagal Hubungi, Mandiri Call");
                    } else {
                        //HIDE
                        btnResume.setVisibility(View.GONE);

                        //Check Card Balance
                        new UpdateActivity.CheckCardBalanceTask().execute();
                    }
                }

            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD][onPostExecute]" + e.toString().trim());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                //Loading
                progressDialog = new ProgressDialog(UpdateActivity.this);
                progressDialog.setMessage("Loading");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                Log.d(errorTag, "[PROCESS_CHECK_CARD][onPreExecute]" + e.toString().trim());
            }
        }
    }

    /**
     * Foreground dispatch must be turned off before the activity leaves the foreground, so it is
     * disabled here ahead of super.onPause.
     */
    @Override
    protected void onPause() {
        try {
            if (nfcEnabled) {
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {}
        super.onPause();
    }

    /**
     * Foreground dispatch is re-enabled each time the screen returns, so tags reach onNewIntent
     * only while it is visible; the null tech list means any tag matching the three filters is
     * delivered.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (nfcEnabled) {
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
            }
        } catch (Exception e) {}
    }
}
