/*
 * Sells electricity tokens: the user types a customer number, picks a denomination from a grid of
 * enabled electricity products priced for their user level, and taps buy to open the confirmation
 * screen. onCreateView opens the database, clears the temporary transaction table, loads the
 * user's level, balance and shop details, and wires the listeners. Typing in the number field
 * rebuilds the grid through updateDenomGrid. A grid tap stores the chosen product in the selected*
 * fields and the provider field, and the buy handler reads them back, so a denomination must be
 * tapped before buying. onResume clears the temporary table again and resets the price views when
 * the number field is empty.
 */
package app.pulsa.listrik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import app.util2.MerchantHelper;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.IsiPls.TokenListrik.isiPlsListrikKonfirmasi;
import lpi.myboss.R;

import adapter.ProductCursorAdapter;

public class PulsaListrikFragment extends Fragment{
    /**
     * Opened in onCreateView; database comes from it there and again on every onResume.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Current product query behind denomAdapter; updateDenomGrid closes the previous cursor before
     * opening a new one.
     */
    Cursor productCursor;
    Cursor saldoCursor;
    ProductCursorAdapter denomAdapter;
    /**
     * Loaded once by loadUserData and loadUserLevel; balance stays null if tabel_setting has no
     * 'saldo' row.
     */
    String balance, phoneNumber, pin, customerName, shopName, shopAddress,userLevel;
    EditText customerNumberInput;

    /**
     * Request code for the contacts picker; onActivityResult matches on it.
     */
    final int contactRequestCode = 1;

    TextView   priceValue,priceLabel,noticeText, balanceText,nominalLabel,headerLabel;
    Button buyButton, hideKeyboardButton;
    GridView denomGrid;
    /**
     * Set by a grid tap and read by the buy handler; the values are the cell's text as displayed.
     */
    String selectedCodeProduct,selectedProductName,selectedDenomPrice, selectedModalPrice, contactNumber, phoneDigits;
    String provider;
    String customerPhone;
    private boolean pendingVisibleHint = false;
    /**
     * Grid position of the highlighted cell; it starts at 0, so the first tap on another cell
     * tries to un-highlight position 0.
     */
    int selectedPosition;
    private DataSyncHelper productSync;
    /**
     * Last toast shown by showToast; null until the first message.
     */
    Toast lastToast = null;
    private ImageView contactPickerIcon;
    private View rootView;


    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.isi_pls_listrik, parent, false);
        dbHelper = new DatabaseHelper(getActivity());
        productSync = new DataSyncHelper(getActivity());
        // database must be assigned before loadUserData, which queries tabel_setting through it.
        productSync.open();

        database = dbHelper.getReadableDatabase();
        try {
            // Clears any leftover temporary transaction rows each time the view is built; a
            // failure is only logged.
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Listrik onCreate : db.execSQL(\"delete from tabel_temp_trans\");");


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Listrik onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");

        }

        // Runs before the listeners exist, because updateDenomGrid picks the price column from
        // userLevel.
        loadUserLevel();
        headerLabel = (TextView) rootView.findViewById(R.id.textView2);
        balanceText = (TextView) rootView.findViewById(R.id.textView3);
        noticeText = (TextView) rootView.findViewById(R.id.textView4);

        customerNumberInput = (EditText) rootView.findViewById(R.id.editText3);
        contactPickerIcon = (ImageView) rootView.findViewById(R.id.imageView6);

        // The picker icon is hidden, so its click handler below only runs if the icon is made
        // visible again.
        contactPickerIcon.setVisibility(View.GONE);

        hideKeyboardButton = (Button) rootView.findViewById(R.id.button);

        denomGrid = (GridView) rootView.findViewById(R.id.gridDenom);
        priceLabel = (TextView) rootView.findViewById(R.id.textView9);
        priceValue = (TextView) rootView.findViewById(R.id.hrg_d);
        buyButton = (Button) rootView.findViewById(R.id.btnBeli);
        nominalLabel = (TextView) rootView.findViewById(R.id.textView11);
        loadUserData();

        customerNumberInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including setText and append from code, rebuilds or clears the
                // denomination grid.
                updateDenomGrid();
            }
        });


        contactPickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the field first, because onActivityResult appends the picked number
                // rather than replacing the text.
                customerNumberInput.setText(null);
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, contactRequestCode);
            }
        });

        hideKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            }
        });

        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Kept on the listener object, so it lasts between taps.
            View previousView;

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView hrg_tv = (TextView) view.findViewById(R.id.hrg);
                TextView hrg_m_tv = (TextView) view.findViewById(R.id.hrg_m);
                TextView code_product = (TextView) view.findViewById(R.id.code_product);

                String hrg_m_p = ((TextView) view.findViewById(R.id.hrg_m)).getText().toString();
                String hrg_p = ((TextView) view.findViewById(R.id.hrg)).getText().toString();
                String selectedCode = ((TextView) view.findViewById(R.id.code_product)).getText().toString();
                String selectedName = ((TextView) view.findViewById(R.id.nama_product)).getText().toString();

                try {

                    // reset the highlight of the previously selected cell
                    if (selectedPosition != position) {
                        // getChildAt indexes only visible rows, so the adapter position is offset
                        // by the first visible one; for example position 7 with 4 as the first
                        // visible row is child 3. If the old cell has scrolled off, this returns
                        // null and no reset happens.
                        previousView = denomGrid.getChildAt(selectedPosition - denomGrid.getFirstVisiblePosition());
                        if (previousView != null) {
                            previousView.setBackgroundColor(getResources().getColor(R.color.textColorPrimary));
                            TextView prev_hrg = (TextView) previousView.findViewById(R.id.hrg);
                            prev_hrg.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        }
                    }
                    selectedPosition = position;
                    // Any exception in the highlight code is only printed, and the selection below
                    // is still recorded.
                    view.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                    TextView selected_hrg = (TextView) view.findViewById(R.id.hrg);
                    selected_hrg.setTextColor(getResources().getColor(R.color.textColorPrimary));


                } catch (Exception e) {
                    e.printStackTrace();

                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);


                priceLabel.setText("Harga");
                // Shows the level-specific price (hrg_m), not the denomination; the buy handler
                // takes a non-empty priceValue to mean a product was picked.
                priceValue.setText(hrg_m_p);
                selectedDenomPrice = hrg_p;
                selectedModalPrice = hrg_m_p;
                selectedCodeProduct = selectedCode;
                selectedProductName = selectedName;
                // the product's provider as tabel_master_provider names it, which the result dialog looks up
                provider = null;
                // Maps product code to provider code to provider name in one query; provider stays
                // null if either lookup finds no row.
                Cursor providerCursor = database.rawQuery("SELECT nama_provider FROM tabel_master_provider WHERE kode_provider = (SELECT kode_provider FROM tabel_master_product WHERE kode_product = ?)", new String[]{selectedCode});
                if (providerCursor.moveToFirst()) {
                    provider = providerCursor.getString(0);
                }
                providerCursor.close();


            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("BELI_TOKEN","BELI");

                // Checks run in order: empty number, number shorter than 5 characters, then no
                // price shown. The first check and the second show the same message.
                if (customerNumberInput.getText().length() == 0 && priceValue.getText().length() == 0) {
                    showToast("Silakan Masukkan No.Pelanggan");
                } else if (customerNumberInput.getText().length() == 0) {
                    showToast("Silakan Masukkan No.Pelanggan");
                } else if (customerNumberInput.getText().length() < 5) {
                    showToast("Silakan Lengkapi No.Pelanggan");

                } else if (priceValue.getText().length() == 0) {
                    showToast("Silakan Pilih Nominal");
                } else {
                    customerPhone = customerNumberInput.getText().toString();

                    // strip dashes and spaces from the customer number
                    if (customerPhone.contains("-")) {
                        customerPhone = customerPhone.replaceAll("-", "");
                        if (customerPhone.contains(" ")){
                            customerPhone = customerPhone.replaceAll(" ", "");
                        }
                    } else if(customerPhone.contains(" ")) {
                        customerPhone = customerPhone.replaceAll(" ", "");
                        if (customerPhone.contains("-")){
                            customerPhone = customerPhone.replaceAll("-", "");
                        }
                    }
                    Log.d("BELI_TOKEN","noHp "+customerPhone);
                    // Clearing the field fires the watcher, which also clears the grid; the views
                    // are reset here so a return to this screen starts empty.
                    customerNumberInput.setText("");
                    denomGrid.setAdapter(null);
                    nominalLabel.setText("");
                    priceLabel.setText("");
                    priceValue.setText("");
                    Intent intent = new Intent(getActivity(), isiPlsListrikKonfirmasi.class);
                    // balance, pin and the shop details come from loadUserData and may be null if
                    // their settings were never stored.
                    intent.putExtra("saldo", balance);
                    intent.putExtra("nohp", customerPhone);
                    intent.putExtra("awal", selectedDenomPrice);
                    intent.putExtra("modal", selectedModalPrice);
                    intent.putExtra("codeProduct", selectedCodeProduct);
                    intent.putExtra("namaProduct", selectedProductName);
                    intent.putExtra("pin", pin);
                    intent.putExtra("nama_toko", shopName);
                    intent.putExtra("alamat_toko", shopAddress);
                    intent.putExtra("provider", provider);

                    // Inquiry-related extras are all sent as "-".
                    intent.putExtra("statusInquiry", "-");
                    intent.putExtra("errMsg", "-");
                    intent.putExtra("noMtr", "-");
                    intent.putExtra("idPel", "-");
                    intent.putExtra("nmPel", "-");
                    intent.putExtra("dyPel", "-");



                    Log.d("HPLN","isiPlsListrikKonfirmasi "+provider+" - "+customerPhone+" - "+selectedModalPrice+" - "+pin);
                    // Request code 100; the switch in onActivityResult has a case only for the
                    // contacts request code.
                    startActivityForResult(intent, 100);
                }
            }
        });
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // Repeats the onCreateView cleanup, so the temporary table is emptied each time the
        // fragment returns to the foreground, for example after the confirmation screen closes.
        database = dbHelper.getReadableDatabase();
        try {
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Listrik onCreate : db.execSQL(\"delete from tabel_temp_trans\");");


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Listrik onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");

        }
        // With an empty number field no selection can be valid, so the grid and price views are
        // reset.
        if(customerNumberInput.getText().length()==0)
        {
            denomGrid.setAdapter(null);
            priceLabel.setText("");
            priceValue.setText("");
            nominalLabel.setText("");
        }
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case (contactRequestCode):

                if (resultCode == Activity.RESULT_OK) {
                    // Resolves the picked contact, then looks up its first phone row by contact
                    // id; a contact without a phone gets a toast instead.
                    Uri contactData = data.getData();
                    Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
                    if (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getActivity().getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                            if (phones.moveToNext()) {
                                contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // convert the +62 country prefix to a leading zero
                                if(contactNumber.contains("+62")){
                                    String localNumber = contactNumber.replace("+62","0");
                                    if(localNumber.contains("-")){
                                        phoneDigits = localNumber.replace("-","");
                                        if(phoneDigits.contains(" ")){
                                            customerNumberInput.append(phoneDigits.replace(" ", ""));
                                        }else{
                                            customerNumberInput.append(phoneDigits);
                                        }

                                    }else{
                                        // Appending fires the watcher, so the grid is rebuilt
                                        // right away for the inserted number.
                                        customerNumberInput.append(localNumber);
                                    }

                                }else if(contactNumber.contains("-")){
                                    customerNumberInput.append(contactNumber.replace("-",""));
                                }else{
                                    customerNumberInput.append(contactNumber);
                                }
                            }
                            phones.close();
                        } else {
                            showToast("NO Cust Number");
                        }
                    } else {
                        showToast("NO data!");
                    }
                    cursor.close();
                }
                break;
        }
    }

    // set visibility hint
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called before the view exists, the hint is only recorded; once the view exists, clearing
        // the field fires the watcher, which empties the grid and price views.
        if (getView() == null) {
            pendingVisibleHint = true;
        } else {
            pendingVisibleHint = false;
            customerNumberInput.setText(null);
        }
    }

    /**
     * Below 4 characters everything is cleared. At exactly 4 the labels and price are cleared but
     * the grid keeps its current adapter. From 5 characters the product list is queried again on
     * every keystroke.
     */
    private void updateDenomGrid() {
        if(customerNumberInput.getText().length()<4){
            denomGrid.setAdapter(null);
            nominalLabel.setText("");
            priceLabel.setText("");
            priceValue.setText("");
        }else {
            if (customerNumberInput.getText().length() == 0) {
                showToast("Silakan Masukkan No.Pelanggan");
            } else {
                nominalLabel.setText("");
                priceLabel.setText("");
                priceValue.setText("");


                if( customerNumberInput.getText().toString().length() >= 5 ) {

                    if (productCursor != null) {
                        productCursor.close();
                    }
                    // rowid is aliased to _id because cursor adapters need an _id column; rows are
                    // ordered by no_urut.
                    productCursor = database.rawQuery("SELECT rowid _id,* FROM tabel_master_product WHERE tipe_product = 'pulsa_listrik' AND is_enabled = 'TRUE' order by no_urut asc", null);

                    // the price column shown depends on the user level
                    if (userLevel.equals("0")) {
                        denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, productCursor,
                                new String[]{"denom", "harga_user", "kode_product", "nama_product"},
                                new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});

                    } else if (userLevel.equals("1")) {
                        denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, productCursor,
                                new String[]{"denom", "harga", "kode_product", "nama_product"},
                                new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});

                    } else if (userLevel.equals("2")) {
                        denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, productCursor,
                                new String[]{"denom", "harga_merchant", "kode_product", "nama_product"},
                                new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});

                    } else if (userLevel.equals("3")) {
                        denomAdapter = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, productCursor,
                                new String[]{"denom", "harga_downliner", "kode_product", "nama_product"},
                                new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});

                    }
                    // Only repositions the cursor; the adapter reads rows by position.
                    productCursor.moveToFirst();
                    try {
                        if (denomAdapter.isEmpty()) {
                            showToast("Data Tidak Ditemukan");
                            denomGrid.setAdapter(null);
                        } else {
                            denomGrid.setAdapter(denomAdapter);
                            nominalLabel.setText("Nominal");
                        }
                    } catch (Exception e) {
                        // Repeats the empty-or-show decision for the case where isEmpty threw.
                        if (denomAdapter == null) {
                            showToast("Data Tidak Ditemukan");
                            denomGrid.setAdapter(null);
                        } else {
                            denomGrid.setAdapter(denomAdapter);
                            nominalLabel.setText("Nominal");
                        }
                    }
                }
            }
        }
    }

    private void loadUserLevel() {
        // The stored "level" value is compared as a string against "0" to "3" in updateDenomGrid.
        String userLevel1 = MerchantHelper.getDatabaseString(getActivity(), "level");
        this.userLevel = userLevel1;
    }

    private void loadUserData() {
        Log.d("SID", "RUN");
        try {
            // The balance is the second column of the 'saldo' row in tabel_setting; if there is no
            // row, balance keeps its earlier value.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = saldoCursor.getString(1);
            }
            saldoCursor.close();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        // These values are only forwarded to the confirmation screen as intent extras.
        customerName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        phoneNumber = MerchantHelper.getDatabaseString(getActivity(), "hp");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        shopName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        shopAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }


    private void showToast(String str){
        try{
            // If the previous toast is still on screen, no new toast is made, and show is called
            // again on the old one with its old text; for example a "Silakan Pilih Nominal" tap
            // during a "Data Tidak Ditemukan" toast shows the latter again.
            if(lastToast.getView().isShown()){
                Log.d("TOAST", "SEDANG MUNCUL");
            }else{
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                lastToast = Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT);
            }
        }catch (Exception e){
            Log.d("TOAST", "ERROR MUNCUL");
            lastToast = Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT);
        }
        lastToast.show();
    }

}
