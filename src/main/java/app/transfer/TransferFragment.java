/*
 * Collects sender, recipient and amount details for a cash transfer, shows the merchant balance,
 * and passes everything to a confirmation screen. onCreateView inflates the layout, opens the
 * database helpers, reads merchant values, formats the balance into a view of the hosting
 * activity, and then loads stored settings; onDestroyView closes what was opened there. Two
 * contact buttons launch the system contact picker with request codes 11 and 12, and
 * onActivityResult uses the code to choose which name and phone fields receive the picked contact.
 * The transfer button opens a code dialog, and only a matching entry calls submitTransfer, which
 * requires every field to be filled before it clears the form and starts the confirmation
 * activity.
 */
package app.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Transfer.CashToCash.TransferConfirm;

import app.util2.MerchantHelper;

/**
 * Values read in onCreateView and loadSettings are kept in fields so submitTransfer can copy them
 * into the confirmation intent later.
 */
public class TransferFragment extends Fragment {

   /*
    * field_tv : Sender Name, Phone, Email, Nominal,
    * Receiver Name, Phone, Email
    * */

    private EditText senderNameField;
    private EditText senderPhoneField;
    private EditText senderEmailField;
    private EditText amountField;
    private EditText recipientNameField;
    private EditText recipientPhoneField;
    private EditText recipientEmailField;
    private Button transferButton;
    ImageView senderContactButton;
    ImageView recipientContactButton;
    String senderPickedPhone;   //phone in tf-pengirim
    String senderPickedName;    //name in tf-pengirim
    /**
     * Only the branch for a +62 number that contains a dash sets this, holding the number after
     * dashes are removed and before spaces are stripped.
     */
    String senderFormattedPhone;    //phone in tf-pengirim
    String recipientPickedPhone;   //phone in tf-penerima
    String recipientPickedName;    //name in tf-penerima
    String recipientFormattedPhone;    //phone in tf-penerima
    /**
     * Opened in onCreateView and closed in onDestroyView; nothing else in this class calls it.
     */
    private DataSyncHelper settingsHelper;
    DatabaseHelper databaseHelper;
    /**
     * Readable database from databaseHelper; loadSettings queries it and onDestroyView closes it,
     * so it must be opened before loadSettings runs.
     */
    SQLiteDatabase database;
    /**
     * Used only by loadSettings; onActivityResult declares a local cursor that shadows this field.
     */
    Cursor cursor;
    private View rootView;

    public TransferFragment() {
    }

    TextView balanceView;
    /**
     * savedBalance is filled by loadSettings only when the setting row exists; pin, storeName and
     * storeAddress also come from loadSettings and are forwarded by submitTransfer.
     */
    String userName;String userPhone;String savedBalance;String pin; String storeName; String storeAddress;
    String senderName;String senderEmail;String senderPhone;String amount;String recipientName;String recipientPhone;
    /**
     * merchantId and balanceText are set in onCreateView, and balanceText must parse as a double
     * there.
     */
    String recipientEmail;String merchantId; String accountName; String accountPhone; String balanceText; String transactionId;
    /**
     * These codes tell the two contact pickers apart in onActivityResult, so they must differ from
     * each other and from the confirmation's code 100.
     */
    final int pickSenderContactRequest = 11;
    final int pickRecipientContactRequest = 12;

    /**
     * Reads all seven fields and proceeds only if none is empty; otherwise it shows a toast and
     * leaves the input in place. Because isEmpty does not trim, a field holding only spaces counts
     * as filled. For example, an empty recipient email blocks the whole submission.
     */
    private void submitTransfer() {
        //load the values to string
        senderName = senderNameField.getText().toString();
        senderEmail = senderEmailField.getText().toString();
        senderPhone = senderPhoneField.getText().toString();
        amount = amountField.getText().toString();
        recipientName = recipientNameField.getText().toString();
        recipientPhone = recipientPhoneField.getText().toString();
        recipientEmail = recipientEmailField.getText().toString();
        //check if all fields not empty
        if (!amount.isEmpty() && !senderEmail.isEmpty() && !senderName.isEmpty() && !senderPhone.isEmpty() &&
                !recipientName.isEmpty() && !recipientPhone.isEmpty() && !recipientEmail.isEmpty()) {
            //clear values
            senderPhoneField.setText("");
            senderNameField.setText("");
            senderEmailField.setText("");
            amountField.setText("");
            recipientNameField.setText("");
            recipientPhoneField.setText("");
            recipientEmailField.setText("");

            //generate intent to c2c transfer confirm
            Intent confirm = new Intent(getActivity(), TransferConfirm.class);
            confirm.putExtra("nama_toko", storeName); //nama toko
            confirm.putExtra("alamat_toko", storeAddress); //alamat toko
            confirm.putExtra("merchantId", merchantId);
            confirm.putExtra("namaPengirim", senderName);
            confirm.putExtra("emailPengirim", senderEmail);
            confirm.putExtra("noHpPengirim", senderPhone);
            confirm.putExtra("nominal", amount);
            confirm.putExtra("namaPenerima", recipientName);
            confirm.putExtra("noHpPenerima", recipientPhone);
            confirm.putExtra("emailPenerima", recipientEmail);
            confirm.putExtra("pin", pin); //PIN
            // onActivityResult in this class acts only on the two contact codes, so a result for
            // code 100 has no effect here.
            startActivityForResult(confirm, 100);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0); //ketika pindah activity, keyboard hilang
        } else {
            Toast toast = Toast.makeText(getContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Reads column index 1 of the 'saldo' row of tabel_setting into savedBalance, then loads user
     * and store values through MerchantHelper. Any exception from the query is logged and
     * swallowed. In that case savedBalance keeps its previous value, which is null on the first
     * run, and the MerchantHelper reads still happen.
     */
    private void loadSettings() {
        Log.d("SID", "RUN");

        try {
            cursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            // getString(1) is reached only when the count shows at least one row, so an empty
            // result leaves savedBalance unchanged.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                savedBalance = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        //load user and store data
        userName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        userPhone = MerchantHelper.getDatabaseString(getActivity(), "hp");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    /**
     * Acts only on RESULT_OK for the two contact-picker codes. Cancelled picks and any other
     * request code fall through without changing the form.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    // This local variable shadows the field of the same name, so the field's cursor from
    // loadSettings is untouched.
    Cursor cursor;

        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == pickSenderContactRequest) {
                // The returned URI names the picked contact. The first row of that query supplies
                // its id and whether it has a phone number.
                Uri contactData = data.getData();
                cursor = getActivity().getApplicationContext().getContentResolver()
                        .query(contactData, null, null, null, null);
                if (cursor.moveToNext()) {
                    String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is read as a string here, so the check compares it against
                    // "1".
                    if (hasPhone.equalsIgnoreCase("1")) {
                        // Selects the phone rows whose CONTACT_ID equals the picked id. Only the
                        // first row's number and display name are used, so a contact with several
                        // numbers yields whichever row comes first.
                        Cursor phones = getActivity().getApplicationContext().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                                        + contact_id, null, null);
                        if (phones.moveToNext()) {

                            int phoneColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            senderPickedPhone = phones.getString(phoneColumnIndex);
                            senderPickedName = phones.getString(nameColumnIndex);

                            // normalize +62 prefix to 0 and strip separators
                            if (senderPickedPhone.contains("+62")) {
                                // Example: "+62 812-3456-789" becomes "0 812-3456-789", then "0
                                // 8123456789" once dashes go, then "08123456789" once spaces go.
                                // Every branch below ends with no dashes or spaces.
                                String changeCode = senderPickedPhone.replace("+62", "0");

                                if (changeCode.contains("-")) {
                                    senderFormattedPhone = changeCode.replace("-", "");

                                    if (senderFormattedPhone.contains(" ")) {
                                        String hapusSpasi = senderFormattedPhone.replace(" ", "");
                                        // append is used rather than setText. The click listener
                                        // cleared both fields before starting the picker, so the
                                        // fields end up holding just the picked values.
                                        senderNameField.append(senderPickedName);
                                        senderPhoneField.append(hapusSpasi);
                                    } else {
                                        senderNameField.append(senderPickedName);
                                        senderPhoneField.append(senderFormattedPhone);
                                    }
                                } else {
                                    senderNameField.append(senderPickedName);
                                    senderPhoneField.append(changeCode.replace(" ", ""));
                                }
                            } else if (senderPickedPhone.contains("-")) {
                                String hapusStrip = senderPickedPhone.replace("-", "").replace(" ", "");
                                senderNameField.append(senderPickedName);
                                senderPhoneField.append(hapusStrip);
                            } else {
                                senderNameField.append(senderPickedName);
                                senderPhoneField.append(senderPickedPhone.replace(" ", ""));
                            }
                        }
                        // phones is closed here because this path, after a successful hasPhone
                        // check, is the only one that opens it.
                        phones.close();
                    }else{
                        Toast.makeText(getActivity(), "NO Phone Number", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "NO data!", Toast.LENGTH_SHORT).show();
                }
                // Closes the contact cursor whether or not a row was found.
                cursor.close();
            }else if(reqCode == pickRecipientContactRequest){
                Uri contactData = data.getData();
                cursor = getActivity().getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToNext()) {
                    String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getActivity().getApplicationContext().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                                        + contact_id, null, null);
                        if (phones.moveToNext()) {

                            int phoneColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            recipientPickedPhone = phones.getString(phoneColumnIndex);
                            recipientPickedName = phones.getString(nameColumnIndex);

                            // Uses the same normalization as the sender: "+62-812 345" becomes
                            // "0-812 345", then "0812 345", then "0812345".
                            if (recipientPickedPhone.contains("+62")) {
                                String changeCode = recipientPickedPhone.replace("+62", "0");
                                if (changeCode.contains("-")) {
                                    recipientFormattedPhone = changeCode.replace("-", "");
                                    if (recipientFormattedPhone.contains(" ")) {
                                        String hapusSpasi = recipientFormattedPhone.replace(" ", "");
                                        recipientNameField.append(recipientPickedName);
                                        recipientPhoneField.append(hapusSpasi);
                                    } else {
                                        recipientNameField.append(recipientPickedName);
                                        recipientPhoneField.append(recipientFormattedPhone);
                                    }
                                } else {
                                    recipientNameField.append(recipientPickedName);
                                    recipientPhoneField.append(changeCode.replace(" ", ""));
                                }
                            } else if (recipientPickedPhone.contains("-")) {
                                String hapusStrip = recipientPickedPhone.replace("-", "").replace(" ", "");
                                recipientNameField.append(recipientPickedName);
                                recipientPhoneField.append(hapusStrip);
                            } else {
                                recipientNameField.append(recipientPickedName);
                                recipientPhoneField.append(recipientPickedPhone.replace(" ", ""));
                            }
                        }
                        phones.close();
                    }else{
                        Toast.makeText(getActivity(), "NO Phone Number", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "NO data!", Toast.LENGTH_SHORT).show();
                }
                cursor.close();
            }
        }

    }
    /**
     * Order matters here: the database must be opened before loadSettings runs, and balanceText
     * must be read before it is parsed. balanceView is looked up through getActivity(), not
     * rootView, so it must already exist in the hosting activity's layout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.transfer_fragment_sent, container, false);
        /*
        LOAD STORED SETTINGS
         */
        // Setup SQLiteOpenHelper, DataSyncHelper and database
        databaseHelper = new DatabaseHelper(getActivity());
        settingsHelper = new DataSyncHelper(getActivity());
        // settingsHelper's lifetime is tied to the view, because onDestroyView closes it.
        settingsHelper.open();
        database = databaseHelper.getReadableDatabase();

        /**
         * Merchant data from shared preferences
         */

        merchantId = MerchantHelper.getMerchantData(getActivity(), "idm");
        accountName = MerchantHelper.getMerchantData(getActivity(), "nm");
        accountPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        balanceText = MerchantHelper.getMerchantData(getActivity(), "blc");
        transactionId = MerchantHelper.getMerchantData(getActivity(), "trid");
        Log.d("dari SharedPref ",merchantId+" "+accountName+" "+accountPhone+" "+balanceText+" "+transactionId);
        //CONNECT-Variable: Initialize compenent vars
        transferButton = (Button) rootView.findViewById(R.id.btnTransfer);
        senderNameField = (EditText) rootView.findViewById(R.id.eTxNamaPengirim);
        senderEmailField = (EditText) rootView.findViewById(R.id.eTxEmailPengirim);
        senderPhoneField = (EditText) rootView.findViewById(R.id.eTxNoHpPengirim);
        amountField = (EditText) rootView.findViewById(R.id.eTxNominal);
        recipientNameField = (EditText) rootView.findViewById(R.id.eTxNamaPenerima);
        recipientPhoneField = (EditText) rootView.findViewById(R.id.eTxNoHpPenerima);
        recipientEmailField = (EditText) rootView.findViewById(R.id.eTxEmailPenerima);
        // imageView6 starts the sender contact pick and imageView8 the recipient one.
        senderContactButton = (ImageView) rootView.findViewById(R.id.imageView6);
        recipientContactButton = (ImageView) rootView.findViewById(R.id.imageView8);

        balanceView = (TextView) getActivity().findViewById(R.id.textView4);

        // Example: a balanceText of "1500000.5" parses to 1500000.5, and the US number format
        // prints it as "1,500,000.5", shown as "Rp. 1,500,000.5". A value that is not a number
        // makes parseDouble throw here.
        double mydecimal = Double.parseDouble(balanceText);
        DecimalFormat separator = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String sublag = "Rp. " + separator.format(mydecimal);

        balanceView.setText(sublag);

        // This runs after database is opened above, because loadSettings queries it.
        loadSettings();

        //sender Contact
        senderContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri2 = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri2);
                // Both fields are cleared right after the picker is launched, so the append in
                // onActivityResult fills them with only the chosen contact.
                startActivityForResult(intent, pickSenderContactRequest);
                senderNameField.setText("");
                senderPhoneField.setText("");

            }
        });
        //recipient Contact
        recipientContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri2 = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri2);
                // Works like the sender button, but code 12 routes the result to the recipient
                // fields.
                startActivityForResult(intent, pickRecipientContactRequest);
                recipientNameField.setText("");
                recipientPhoneField.setText("");
            }
        });

        // Transfers go through a dialog. The pin field of the pin_confirm layout must equal a
        // fixed code before submitTransfer runs; a wrong code only shows a toast, and the form
        // keeps its input.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // This is the fragment's own getLayoutInflater, which shadows the onCreateView
                // parameter of the same name.
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = (View) inflater.inflate(R.layout.pin_confirm, null);

                builder.setView(dialogView);
                // Because the dialog is cancelable, pressing back or tapping outside closes it
                // without submitting.
                builder.setCancelable(true);
                builder.setTitle("Under Development");

                final EditText pinField = (EditText) dialogView.findViewById(R.id.pin);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int s) {
                        if(pinField.getText().toString().equals("c2c740")){
                            submitTransfer();
                        }else {
                            Toast toast = Toast.makeText(getActivity(), "Code Akses Salah", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });

                // Batal only dismisses the dialog and leaves the form unchanged.
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int s) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Closes the database and the settings helper opened in onCreateView. The null checks cover
     * the case where onCreateView never reached those assignments.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (database != null) {
            database.close();
        }
        if (settingsHelper != null) {
            settingsHelper.close();
        }
    }
}
