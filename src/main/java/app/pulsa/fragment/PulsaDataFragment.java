/*
 * Screen for buying a data package for a phone number. As the number is typed, its first four
 * characters are looked up in a local prefix table to find the provider, show its logo and list
 * its enabled data products, priced by the user level. Tapping a cell highlights it and stores its
 * code, name and prices in fields. The buy button checks the input, strips dashes and spaces, and
 * passes the selection with the balance, PIN and store details from loadUserData to the
 * confirmation activity. tabel_temp_trans is emptied when the view is built and on each resume.
 */
package app.pulsa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import adapter.ProductCursorAdapter;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.util2.MerchantHelper;

import java.util.Arrays;

import lpi.myboss.IsiPls.PulsaData.isiPlsDataKonfirmasi;
import lpi.myboss.R;


public class PulsaDataFragment extends Fragment {

    private View rootView;

    /**
     * Set when setUserVisibleHint runs before the view exists, since the field clear it would do
     * is then skipped.
     */
    private boolean clearPending = false;

    /**
     * Request code for the contact picker; onActivityResult acts only on results carrying this
     * code.
     */
    final int pickRequestCode = 1;
    /**
     * Set only when a picked contact number contained both +62 and dashes.
     */
    String cleanedPhone;

    String userName;
    String userPhone;
    String userLevel;
    String userPin;
    String storeName;
    String storeAddress;
    String balance;

    /**
     * Last toast built; showToast re-shows it while it is still on screen instead of making a new
     * one.
     */
    Toast currentToast;

    DatabaseHelper databaseHelper;
    /**
     * Readable database from databaseHelper, used by all the queries and the tabel_temp_trans
     * deletes.
     */
    SQLiteDatabase database;

    Cursor settingCursor;
    Cursor productCursor;
    /**
     * Reused for both the prefix lookup and the provider lookup, and closed before each new query.
     */
    Cursor prefixCursor;

    private DataSyncHelper sessionHelper;

    private EditText phoneInput;
    private ImageView contactIcon;
    private Button hideKeyboardButton;
    GridView denomGrid;
    /**
     * Built by refreshProducts over productCursor, with the price column chosen by userLevel.
     */
    ProductCursorAdapter denomAdapter;

    ImageView logoView;
    TextView infoView1;
    TextView infoView2;
    TextView infoView3;
    TextView priceLabel;
    TextView priceView;
    TextView statusView;
    TextView infoText;
    Button buyButton;

    String phoneNumber;
    String contactPhone;
    String targetPhone;
    String selectedCode;
    String selectedName;
    /**
     * The selection fields below are filled by the grid click handler and read by the buy button.
     */
    String selectedBasePrice;
    String selectedPrice;
    String transactionId;
    String providerName;
    String providerCode;

    /**
     * Grid position of the highlighted cell; it starts at 0, so the first tap on another cell
     * tries to recolour position 0.
     */
    int selectedPosition;


    public PulsaDataFragment() {
        currentToast = null;
    }

    /**
     * Rebuilds the provider logo and product grid from the current number; under four characters
     * it blanks the whole panel instead.
     */
    private void refreshProducts() {

        if (phoneInput.getText().length() < 4) {
            denomGrid.setAdapter(null);
            statusView.setText("");
            priceLabel.setText("");
            priceView.setText("");
            infoText.setText("");
            logoView.setImageResource(R.drawable.ic_blank);
        } else if (phoneInput.getText().length() == 0) {
            showToast("Silakan Masukkan No HP");
        } else {

            statusView.setText("");
            priceLabel.setText("");
            priceView.setText("");
            infoText.setText("");

            // Arrays.toString of the first four characters gives e.g. "[0, 8, 1, 2]" for
            // "08123456"; stripping brackets, commas and spaces leaves "0812". A space among the
            // first four characters is stripped too, so the key can be shorter than four.
            phoneNumber = phoneInput.getText().toString();
            char[] chars = phoneNumber.toCharArray();
            String[] enemies = new String[4];
            for (int i = 0; i < 4; i++) {
                enemies[i] = String.valueOf(chars[i]);
            }
            String hasilKan = Arrays.toString(enemies);
            hasilKan = hasilKan.replace("[", "");
            hasilKan = hasilKan.replace("]", "");
            hasilKan = hasilKan.replace(",", "");
            hasilKan = hasilKan.replace(" ", "");
            hasilKan = hasilKan.trim();


            Log.d("CARI", phoneNumber + "  --  " + hasilKan);

            if (prefixCursor != null) {
                prefixCursor.close();
            }
            // Column 0 of the first matching prefix row is taken as the provider code.
            prefixCursor = database.rawQuery("SELECT * FROM tabel_prefix WHERE kode_prefix = ?", new String[]{hasilKan});
            int idx_prefix = prefixCursor.getCount();
            if (idx_prefix > 0) {
                prefixCursor.moveToPosition(0);
                providerCode = prefixCursor.getString(0);
                prefixCursor.close();
                // The provider row gives the name in column 1 and a logo image blob in column 2;
                // if no provider row matches, providerName and the logo keep the values from the
                // previous lookup.
                prefixCursor = database.rawQuery("SELECT * FROM tabel_master_provider WHERE kode_provider ='" + providerCode + "'", null);
                int idx_provider = prefixCursor.getCount();
                if (idx_provider > 0) {
                    prefixCursor.moveToPosition(0);
                    providerName = prefixCursor.getString(1);
                    byte[] img_byte = prefixCursor.getBlob(2);
                    Bitmap bmp = BitmapFactory.decodeByteArray(img_byte, 0, img_byte.length);
                    logoView.setImageBitmap(bmp);
                }
            } else {
                denomGrid.setAdapter(null);
                // "0" marks no provider, which the check below uses to skip the product query.
                providerCode = "0";
                providerName = null;
                logoView.setImageResource(R.drawable.ic_blank);
            }
            Log.d("kode_provider_prefix", providerCode);
            if (!providerCode.equals("0")) {
                if (productCursor != null) {
                    productCursor.close();
                }
                // Only enabled products of type data for this provider, ordered by no_urut, with
                // rowid exposed as _id.
                productCursor = database.rawQuery("SELECT rowid _id,* FROM tabel_master_product WHERE kode_provider ='" + providerCode + "' AND tipe_product = 'data' AND is_enabled = 'TRUE' order by no_urut asc", null);
                // The level picks the column bound to R.id.hrg_m: 0 harga_user, 1 harga, 2
                // harga_merchant, 3 harga_downliner; denom always goes to R.id.hrg. For any other
                // level no adapter is built here and the previous denomAdapter, if any, stays.
                if (userLevel.equals("0")) {
                    denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.data_grid_item, productCursor, new String[]{
                            "denom", "harga_user", "kode_product", "nama_product", "keterangan1"}, new int[]{
                            R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product, R.id.info_data});

                } else if (userLevel.equals("1")) {
                    denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.data_grid_item, productCursor, new String[]{
                            "denom", "harga", "kode_product", "nama_product", "keterangan1"}, new int[]{
                            R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product, R.id.info_data});

                } else if (userLevel.equals("2")) {
                    denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.data_grid_item, productCursor, new String[]{
                            "denom", "harga_merchant", "kode_product", "nama_product", "keterangan1"}, new int[]{
                            R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product, R.id.info_data});

                } else if (userLevel.equals("3")) {
                    denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.data_grid_item, productCursor, new String[]{
                            "denom", "harga_downliner", "kode_product", "nama_product", "keterangan1"}, new int[]{
                            R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product, R.id.info_data});

                }
                productCursor.moveToFirst();

                try {
                    // If denomAdapter is still null, isEmpty throws and the catch below reports
                    // that nothing was found; a non-null adapter is attached there instead.
                    if (denomAdapter.isEmpty()) {
                        showToast("Data Tidak Ditemukan");
                        denomGrid.setAdapter(null);

                    } else {
                        denomGrid.setAdapter(denomAdapter);
                        statusView.setText("Nominal");
                    }

                } catch (Exception e) {
                    if (denomAdapter != null) {
                        denomGrid.setAdapter(denomAdapter);
                        statusView.setText("Nominal");
                    } else {
                        showToast("Data Tidak Ditemukan");
                        denomGrid.setAdapter(null);
                    }
                }
            } else {
                denomGrid.setAdapter(null);
            }
        }
    }

    /**
     * Loads the balance from the tabel_setting row with kode 'saldo' (column 1); with no such row
     * balance keeps its earlier value, and a query failure is only logged. The user and store
     * details come from MerchantHelper.
     */
    private void loadUserData() {
        Log.d("SID", "RUN");
        //LOAD SALDO
        try {
            settingCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);

            settingCursor.moveToFirst();
            if (settingCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = settingCursor.getString(1);
            }
            settingCursor.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        //LOAD NAME
        userName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        userPhone = MerchantHelper.getDatabaseString(getActivity(), "hp");
        userPin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");

    }

    /**
     * Builds a new toast only when the last one is not on screen; on the first call currentToast
     * is null, so getView throws and the catch builds one. While a toast is visible, it is shown
     * again with its old text and input is not displayed.
     */
    private void showToast(String input) {
        try {
            if (currentToast.getView().isShown()) {
                Log.d("TOAST", "SEDANG MUNCUL");
            } else {
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                currentToast = Toast.makeText(getActivity(), input, Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
            Log.d("TOAST", "ERROR MUNCUL");
            currentToast = Toast.makeText(getActivity(), input, Toast.LENGTH_SHORT);
        }

        currentToast.show();

    }

    /**
     * Reads the picked contact's id and HAS_PHONE_NUMBER flag, then the first phone row for that
     * contact, and appends the normalised number to phoneInput; the picker click has already
     * cleared the field, so appending fills it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequestCode) {
                Uri uri = data.getData();
                Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToNext()) {

                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (phone.equalsIgnoreCase("1")) {
                        Cursor phones = getActivity().getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                        if (phones.moveToNext()) {
                            contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // Every +62 becomes 0 and dashes are dropped, while spaces stay: "+62
                            // 812-3456" becomes "0 8123456". The append fires the text watcher,
                            // which refreshes the products.
                            if (contactPhone.contains("+62")) {
                                String cleaned = contactPhone.replace("+62", "0");
                                if (cleaned.contains("-")) {
                                    cleaned = cleaned.replace("-", "");
                                    cleanedPhone = cleaned;
                                    phoneInput.append(cleaned);
                                } else {
                                    phoneInput.append(cleaned);
                                }
                            } else {
                                if (contactPhone.contains("-")) {
                                    String cleaned = contactPhone.replace("-", "");
                                    phoneInput.append(cleaned);
                                } else {
                                    phoneInput.append(contactPhone);
                                }
                            }

                        }
                        phones.close();
                    } else {
                        msg = "NO Phone Number";
                        showToast(msg);
                    }
                } else {
                    msg = "NO data!";
                    showToast(msg);
                }
                cursor.close();
            }
        }
    }

    /**
     * Inflates the layout, opens the database, loads the user level and data, then wires the
     * number watcher, contact picker, keyboard button, grid selection and buy button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.isi_pls_data, container, false);

        databaseHelper = new DatabaseHelper(getActivity());
        sessionHelper = new DataSyncHelper(getActivity());
        sessionHelper.open();

        database = databaseHelper.getReadableDatabase();

        try {
            // Empties tabel_temp_trans each time the view is built; a failure is logged and
            // ignored.
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Data onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Data onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

        // refreshProducts compares userLevel, so it is loaded before the text watcher is attached.
        loadLevel();


        // Used only in the buy handler's log line.
        transactionId = String.valueOf(1);

        infoView1 = rootView.findViewById(R.id.textView2);
        infoView2 = rootView.findViewById(R.id.textView3);
        infoView3 = rootView.findViewById(R.id.textView4);
        logoView = rootView.findViewById(R.id.imageView5);
        phoneInput = rootView.findViewById(R.id.editText3);
        contactIcon = rootView.findViewById(R.id.imageView6);
        hideKeyboardButton = rootView.findViewById(R.id.button);
        denomGrid = rootView.findViewById(R.id.gridDenom);
        infoText = rootView.findViewById(R.id.info_pls_data);
        priceLabel = rootView.findViewById(R.id.textView9);
        priceView = rootView.findViewById(R.id.hrg_d);
        buyButton = rootView.findViewById(R.id.btnBeli);
        statusView = rootView.findViewById(R.id.textView11);

        loadUserData();
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // replaces a leading +62 with 0 and refreshes the product list
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the prefix becomes "0": pasting "+628123" leaves "08123".
                if (s.toString().startsWith("+62")) {
                    // The listener is detached during setText so the rewrite does not re-enter
                    // onTextChanged, and the caret is moved to the end of the new text.
                    phoneInput.removeTextChangedListener(this);
                    phoneInput.setText("0" + s.toString().substring(3));
                    phoneInput.setSelection(phoneInput.getText().length());
                    phoneInput.addTextChangedListener(this);
                }
                // Runs once per edit; after a +62 rewrite it already sees the rewritten text.
                refreshProducts();
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });

        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first because onActivityResult appends the picked number rather than
                // replacing the text.
                phoneInput.setText(null);
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                startActivityForResult(intent, pickRequestCode);
            }
        });

        hideKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(PulsaDataFragment.this.getView().getWindowToken(), 0);
            }

        });

        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Cell that held the highlight before the current tap, looked up again on each tap.
            View prevView;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView harga = view.findViewById(R.id.hrg);
                TextView hrgDasar = view.findViewById(R.id.hrg_m);
                TextView codeProduct = view.findViewById(R.id.code_product);

                // Values come from the tapped cell's views, so they are what the adapter bound
                // there: hrg holds the denom and hrg_m the level-dependent price.
                String hrgDasarValue = ((TextView) view.findViewById(R.id.hrg_m)).getText().toString();
                String hargaValue = ((TextView) view.findViewById(R.id.hrg)).getText().toString();
                String kodeValue = ((TextView) view.findViewById(R.id.code_product)).getText().toString();
                String namaProduct = ((TextView) view.findViewById(R.id.nama_product)).getText().toString();
                String keterangan = ((TextView) view.findViewById(R.id.info_data)).getText().toString();

                try {

                    // getChildAt counts on-screen children, so prevView is null when the previous
                    // cell is scrolled off screen; only its recolouring is skipped then.
                    if (selectedPosition != position) {
                        prevView = denomGrid.getChildAt(selectedPosition - denomGrid.getFirstVisiblePosition());
                        if (prevView != null) {
                            // Restores the unselected colours on the previously highlighted cell.
                            prevView.setBackgroundColor(getResources().getColor(R.color.textColorPrimary));
                            TextView priceTextView = prevView.findViewById(R.id.hrg);
                            priceTextView.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        }
                    }
                    // Stored before recolouring so the next tap knows which cell to reset.
                    selectedPosition = position;
                    view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    TextView priceTextView = view.findViewById(R.id.hrg);
                    priceTextView.setTextColor(getResources().getColor(R.color.textColorPrimary));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(PulsaDataFragment.this.getView().getWindowToken(), 0);
                priceLabel.setText("Harga");
                // The price shown is the hrg_m value, the column chosen by the user level.
                priceView.setText(hrgDasarValue);
                infoText.setText(keterangan);

                // The buy handler sends selectedPrice (denom) as awal and selectedBasePrice (level
                // price) as modal.
                selectedPrice = hargaValue;
                selectedBasePrice = hrgDasarValue;
                selectedCode = kodeValue;
                selectedName = namaProduct;

            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: empty number, number under 10 characters, then no product
                // chosen (priceView empty). For example "0812345" has 7 characters and gets the
                // message asking to complete the number.
                if (phoneInput.getText().length() == 0 && priceView.getText().length() == 0) {
                    showToast("Silakan Masukkan No HP");
                } else if (phoneInput.getText().length() == 0) {
                    showToast("Silakan Masukkan No HP");
                } else if (phoneInput.getText().length() < 10) {
                    showToast("Silakan Lengkapi No HP");
                } else if (priceView.getText().length() == 0) {
                    showToast("Silakan Pilih Nominal");
                } else {
                    targetPhone = phoneInput.getText().toString();

                    // Dashes and spaces are both removed whichever appears first: "0812-345 678"
                    // becomes "0812345678".
                    if (targetPhone.contains("-")) {
                        targetPhone = targetPhone.replaceAll("-", "");
                        if (targetPhone.contains(" ")) {
                            targetPhone = targetPhone.replaceAll(" ", "");
                        }
                    } else {
                        if (targetPhone.contains(" ")) {
                            targetPhone = targetPhone.replaceAll(" ", "");
                            if (targetPhone.contains("-")) {
                                targetPhone = targetPhone.replaceAll("-", "");
                            }
                        }
                    }


                    // Request code 100 is not handled by onActivityResult, which acts only on
                    // pickRequestCode.
                    Intent intent = new Intent(getActivity(), isiPlsDataKonfirmasi.class);
                    intent.putExtra("saldo", balance);
                    intent.putExtra("nohp", targetPhone);
                    intent.putExtra("awal", selectedPrice);
                    intent.putExtra("modal", selectedBasePrice);
                    intent.putExtra("codeProduct", selectedCode);
                    intent.putExtra("namaProduct", selectedName);
                    intent.putExtra("pin", userPin);
                    intent.putExtra("nama_toko", storeName);
                    intent.putExtra("alamat_toko", storeAddress);
                    intent.putExtra("provider", providerName);

                    Log.d("PulsaData", transactionId + " - " +
                            balance + " - " +
                            targetPhone + " - " +
                            selectedPrice + " - " +
                            selectedBasePrice + " - " +
                            selectedCode + " - " +
                            selectedName + " - " +
                            storeAddress + " - " +
                            providerName);
                    startActivityForResult(intent, 100);

                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

                    // Resets the form after launching; setText("") also fires the watcher, and its
                    // refreshProducts blanks the panel because the text is under four characters.
                    phoneInput.setText("");
                    denomGrid.setAdapter(null);
                    statusView.setText("");
                    priceLabel.setText("");
                    priceView.setText("");
                    infoText.setText("");
                    logoView.setImageResource(R.drawable.ic_blank);

                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Runs on every resume, including the return from the confirmation activity, and
            // blanks the product panel when the number field is empty.
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Data onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Data onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

        if (phoneInput.getText().length() == 0) {
            denomGrid.setAdapter(null);
            priceLabel.setText("");
            priceView.setText("");
            infoText.setText("");
            statusView.setText("");
        }

    }


    /**
     * Either value of isVisibleToUser clears the number field; before the view exists it only
     * records clearPending, because phoneInput is not bound yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() == null) {
            clearPending = true;
            return;
        }
        clearPending = false;
        phoneInput.setText(null);
    }

    private void loadLevel() {
        // The level is kept as a string; refreshProducts builds an adapter only for "0" to "3".
        userLevel = MerchantHelper.getDatabaseString(getActivity(), "level");
    }
}
