/*
 * Lets a user type or pick a phone number, finds its mobile provider from the first four digits,
 * and lists that provider's enabled pulsa products from a local SQLite database. Each edit of
 * editText3 runs refreshProducts through a TextWatcher. A grid tap stores the chosen product's
 * denomination, price, code and name in fields, and btnBeli checks the form and sends those
 * fields, the cached balance and the store data to the confirmation activity. Every query uses the
 * database handle opened in onCreateView, and the temporary transaction table is emptied when the
 * view is created and on each resume. loadUserLevel must run before any refresh, because the level
 * picks which price column the grid shows.
 */
package app.pulsa;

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

import java.util.Arrays;

import app.util2.MerchantHelper;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.IsiPls.Pulsa.isiPlsPlsKonfirmasi;
import lpi.myboss.R;

import adapter.ProductCursorAdapter;

public class PulsaFragment extends Fragment {

    String userName;
    String userPhone;
    String userPin;
    String storeName;
    String storeAddress;
    String providerName;

    Button btnBeli ;

    DatabaseHelper db;
    SQLiteDatabase database;
    Cursor c;
    Cursor cr;
    Cursor crBalance;

    ProductCursorAdapter pca;

    TextView textView2,textView3,textView4, modal, total, textView11;
    String rawPhone, kode_prov, tempPhone, cleanPhone, phoneNumber;
    GridView gridDenom;
    ImageView imageView5, imageView6;

    /**
     * Adapter position of the highlighted grid cell. It starts at 0 and lets the next tap restore
     * the normal colors of the cell tapped before.
     */
    int selectedPosition;
    boolean notFound = false;
    /**
     * awal holds the denomination text and modal2 the price text of the last tapped cell. Both are
     * sent to the confirmation screen as extras.
     */
    String awal, modal2;
    String namaProduk;
    String kodeProduk;

    EditText editText3;
    String saldo1, userLevel;
    private View rootView;
    /**
     * Request code for the contact picker. onActivityResult acts only on this code, so it ignores
     * results for the confirmation request, which uses 100.
     */
    final int PICK_CONTACT = 1;

    private DataSyncHelper syncManager;

    private Button button;

    /**
     * One toast shared by every showToast call. It is null until the first call.
     */
    Toast toast = null;

    private boolean isVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getView() == null) {
            isVisible = true;
            return;
        }

        isVisible = false;

        editText3.setText(null);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == PICK_CONTACT) {
                Uri contactData = data.getData();
                Cursor c = getActivity().getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
                if (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getActivity().getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                        // Only the first phone row is used when the contact has several numbers.
                        if (phones.moveToNext()) {
                            phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            //cari dengan +62
                            if (phoneNumber.contains("+62")) {
                                //mengilangkan tanda +62
                                String phonComma = phoneNumber.replace("+62", "0");

                                //masukin angka setelah hilangkan +62
                                if (phonComma.contains("-")) {
                                    // Example: "+62 812-3456" becomes "0 812-3456" above, "0
                                    // 8123456" here and "08123456" after the space check below.
                                    tempPhone = phonComma.replace("-", "");
                                    if (tempPhone.contains(" ")) {
                                        String phonSpace = tempPhone.replace(" ", "");
                                        // The field was cleared in the picker's click handler, so
                                        // append leaves just this number. Appending also fires the
                                        // TextWatcher, which refreshes the provider icon and the
                                        // products.
                                        editText3.append(phonSpace);
                                    } else {
                                        editText3.append(tempPhone);
                                    }
                                } else {
                                    editText3.append(phonComma);
                                }
                            }

                            //cari pakai "-"
                            else if (phoneNumber.contains("-")) {
                                // A number without +62 loses only its dashes here: "0812-3456"
                                // becomes "08123456".
                                String phonLabtik = phoneNumber.replace("-", "");
                                editText3.append(phonLabtik);
                            } else {
                                editText3.append(phoneNumber);
                            }
                        }
                        phones.close();
                    } else {
                        showToast("NO Phone Number");
                    }
                } else {
                    showToast("NO data!");
                }
                c.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, opens the database and sync helper, and clears pending temporary
        // transactions. It then loads the level and user data and wires the listeners. The level
        // is read before the TextWatcher is attached, so refreshProducts always has it.
        rootView = inflater.inflate(R.layout.isi_pls_pls, container, false);

        db = new DatabaseHelper(getActivity());
        syncManager = new DataSyncHelper(getActivity());
        syncManager.open();
        database = db.getReadableDatabase();

        try {
            // A failed delete is only logged, so the screen still opens.
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

        loadUserLevel();
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        textView3 = (TextView) rootView.findViewById(R.id.textView3);
        textView4 = (TextView) rootView.findViewById(R.id.textView4);
        imageView5 = (ImageView) rootView.findViewById(R.id.imageView5);

        editText3 = (EditText) rootView.findViewById(R.id.editText3);


        imageView6 = (ImageView) rootView.findViewById(R.id.imageView6);

        button = (Button) rootView.findViewById(R.id.button);

        gridDenom = (GridView) rootView.findViewById(R.id.gridDenom);
        modal = (TextView) rootView.findViewById(R.id.textView9);
        total = (TextView) rootView.findViewById(R.id.hrg_d);
        btnBeli = (Button) rootView.findViewById(R.id.btnBeli);
        textView11 = (TextView) rootView.findViewById(R.id.textView11);

        loadUserData();

        editText3.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Text starting with "+62" gets "0" in place of that prefix: pasting "+628123" leaves
            // "08123". The listener is detached during setText so this change does not fire the
            // watcher again.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().startsWith("+62")){
                    editText3.removeTextChangedListener(this);
                    editText3.setText("0" + s.toString().substring(3));
                    editText3.setSelection(editText3.getText().length());
                    editText3.addTextChangedListener(this);
                }

                // Runs on every edit. After a +62 rewrite it runs once, on the rewritten text,
                // because the watcher was detached during setText.
                refreshProducts();
            }
        });
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first because onActivityResult appends the picked number instead of
                // replacing the text.
                editText3.setText(null);

                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
            }

        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only hides the soft keyboard; the products already refresh on each edit.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            }
        });

        gridDenom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            View previousView;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView hrg = (TextView) view.findViewById(R.id.hrg);
                TextView hrgM = (TextView) view.findViewById(R.id.hrg_m);
                TextView code = (TextView) view.findViewById(R.id.code_product);

                // These views are filled by the adapter built in refreshProducts. hrg holds denom
                // and hrg_m holds the price column chosen by the user level, along with the
                // product code and name.
                String hargaM = ((TextView) view.findViewById(R.id.hrg_m)).getText().toString();
                String harga = ((TextView) view.findViewById(R.id.hrg)).getText().toString();
                String product = ((TextView) view.findViewById(R.id.code_product)).getText().toString();
                String namaProduct = ((TextView) view.findViewById(R.id.nama_product)).getText().toString();

                try {
                    GridView grid = gridDenom;

                    // reset the previously selected item to the normal colors
                    if (selectedPosition != position) {
                        // GridView keeps child views only for visible cells, so the adapter
                        // position is shifted by the first visible position. For example, selected
                        // 7 with first visible 4 gives child 3. A cell scrolled off screen gives
                        // null and has no colors to reset.
                        previousView = grid.getChildAt(selectedPosition - grid.getFirstVisiblePosition());
                        if (previousView != null) {
                            previousView.setBackgroundColor(getResources().getColor(R.color.textColorPrimary));
                            TextView normalColor = (TextView) previousView.findViewById(R.id.hrg);
                            normalColor.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        }

                    }

                    selectedPosition = position;
                    view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    TextView priceColor = (TextView) view.findViewById(R.id.hrg);
                    priceColor.setTextColor(getResources().getColor(R.color.textColorPrimary));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                modal.setText("Harga");
                // total now holds the price. btnBeli treats a non-empty total as a chosen
                // denomination.
                total.setText(hargaM);

                awal = harga;
                modal2 = hargaM;
                kodeProduk = product;
                namaProduk = namaProduct;

            }
        });

        btnBeli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MerchantHelper merchantData = new MerchantHelper(getActivity());

                String pesan = "";

                // Checks run in this order, so only one message shows: empty number, number
                // shorter than 10 characters, then no denomination. Length is counted before
                // dashes and spaces are removed.
                if (editText3.getText().length() == 0 && total.getText().length() == 0){
                    pesan = "Silakan Masukkan No HP";
                    showToast(pesan);
                }
                else if (editText3.getText().length() == 0) {
                    pesan = "Silakan Masukkan No HP" ;
                    showToast(pesan);
                }
                else if(editText3.getText().length() < 10){
                    pesan = "Silakan Lengkapi No HP" ;
                    showToast(pesan);
                }
                else if(total.getText().length() == 0){
                    pesan = "Silakan Pilih Nominal" ;
                    showToast(pesan);
                }else {

                    // strip dashes and spaces from the phone number
                    cleanPhone = editText3.getText().toString();
                    // Both branches remove dashes and spaces, whichever appears first. For
                    // example, "0812-345 678" becomes "0812345678".
                    if (cleanPhone.contains("-")){
                        cleanPhone = cleanPhone.replaceAll("-","");
                        if (cleanPhone.contains(" ")){
                            cleanPhone = cleanPhone.replaceAll(" ", "");
                        }
                    }
                    else if (cleanPhone.contains(" ")){
                        cleanPhone = cleanPhone.replaceAll(" ","");
                        if (cleanPhone.contains("-")){
                            cleanPhone = cleanPhone.replaceAll("-", "");
                        }
                    }

                    Intent isiPls = new Intent(getActivity(), isiPlsPlsKonfirmasi.class);
                    // saldo1 is null here if loadUserData found no balance row.
                    isiPls.putExtra("saldo", saldo1);
                    isiPls.putExtra("nohp", cleanPhone);
                    isiPls.putExtra("awal", awal);
                    isiPls.putExtra("modal", modal2);
                    isiPls.putExtra("codeProduct", kodeProduk);
                    isiPls.putExtra("namaProduct", namaProduk);
                    isiPls.putExtra("pin", userPin);
                    isiPls.putExtra("nama_toko", storeName);
                    isiPls.putExtra("alamat_toko", storeAddress);
                    isiPls.putExtra("provider", providerName);
                    isiPls.putExtra("from_data", "pulsa");
                    isiPls.putExtra("detail_transaksi", "pulsa");
                    startActivityForResult(isiPls, 100);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText3.getWindowToken(), 0);
                    // Clearing the number fires the watcher, whose short-text branch empties the
                    // grid and labels. The explicit resets below leave the form empty when the
                    // user comes back from the confirmation screen.
                    editText3.setText("");
                    gridDenom.setAdapter(null);
                    textView11.setText("");
                    modal.setText("");
                    total.setText("");
                    imageView5.setImageResource(R.drawable.ic_blank);
                }
            }
        });

        return rootView;
    }

    /**
     * Maps the typed number to a provider and fills the grid. Under four characters it clears the
     * grid, labels and icon. Otherwise it looks up the four-character prefix in tabel_prefix,
     * loads the provider's name and logo, and queries that provider's enabled pulsa products in
     * no_urut order.
     */
    private void refreshProducts() {
        if(editText3.getText().length() < 4) {
            gridDenom.setAdapter(null);
            textView11.setText("");
            modal.setText("");
            total.setText("");

            imageView5.setImageResource(R.drawable.ic_blank);
        }
        else if (editText3.getText().length() == 0) {
            showToast("Silakan Masukkan No HP");
        }
        else {
            textView11.setText("");
            modal.setText("");
            total.setText("");

            // the first four digits identify the provider prefix
            char[] angka = (rawPhone = editText3.getText().toString()).toCharArray();
            String[] string = new String[4];
            for (int i = 0; i < 4;i++) {
                string[i] = String.valueOf(angka[i]);
            }
            // Example: "08123456" gives the array ["0","8","1","2"]. Arrays.toString makes "[0, 8,
            // 1, 2]", and stripping brackets, commas and spaces leaves "0812".
            String kodePrv = Arrays.toString(string).replace("[", "").replace("]", "").replace(",", "").replace(" ","").trim();
            Log.d("CARI",rawPhone+"  --  "+kodePrv);

            c = database.rawQuery("SELECT * FROM tabel_prefix WHERE kode_prefix = ?", new String[]{kodePrv});
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                // Column 0 of the matching prefix row is taken as the provider code.
                kode_prov = c.getString(0);
                c.close();
                c = database.rawQuery("SELECT * FROM tabel_master_provider WHERE kode_provider ='"+ kode_prov +"'",null);
                if(c.getCount() >0) {
                    c.moveToPosition(0);
                    // Column 1 is the provider name, later sent as the provider extra. Column 2 is
                    // an image blob decoded into the logo view.
                    providerName = c.getString(1);
                    byte[] blob = c.getBlob(2);
                    Bitmap bitma = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                    imageView5.setImageBitmap(bitma);

                }
                c.close();

            }
            else {
                c.close();
                gridDenom.setAdapter(null);
                // "0" marks an unknown prefix, so the block below skips the product query.
                kode_prov="0";
                imageView5.setImageResource(R.drawable.ic_blank);

            }
            Log.d("kode_provider_prefix",kode_prov);
            if (kode_prov.equals("0")) {
                gridDenom.setAdapter(null);
            }
            else {

                // The previous product cursor is closed before it is replaced. The new one stays
                // open because the adapter reads rows from it while the grid is shown.
                if (cr != null) {
                    cr.close();
                }
                cr = database.rawQuery("SELECT rowid _id,* FROM tabel_master_product WHERE kode_provider ='" + kode_prov + "' AND tipe_product = 'pulsa' AND is_enabled = 'TRUE' order by no_urut asc", null);

                // the price column shown depends on the user level
                if(userLevel.equals("0")){
                    // The level chooses the column shown in hrg_m, which is the price the user
                    // sees and passes on. Level 0 uses harga_user, 1 uses harga, 2 uses
                    // harga_merchant and 3 uses harga_downliner; the other three columns are the
                    // same for every level.
                    pca = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, cr, new String[]{"denom", "harga_user", "kode_product", "nama_product"}, new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});
                }
                else if(userLevel.equals("1")){
                    pca = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, cr, new String[]{"denom", "harga", "kode_product", "nama_product"}, new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});
                }
                else if(userLevel.equals("2")){
                    pca = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, cr, new String[]{"denom", "harga_merchant", "kode_product", "nama_product"}, new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});
                }
                else if(userLevel.equals("3")){
                    pca = new ProductCursorAdapter(getActivity(), R.layout.hrg_grid_item, cr, new String[]{"denom", "harga_downliner", "kode_product", "nama_product"}, new int[]{R.id.hrg, R.id.hrg_m, R.id.code_product, R.id.nama_product});
                }
                cr.moveToFirst();

                try {
                    // An empty result leaves the grid empty. Otherwise the products are shown and
                    // the Nominal label appears above them.
                    if (pca.isEmpty() == true) {
                        if (notFound == true) {
                            showToast("Data Tidak Ditemukan");
                            notFound = false;
                        }
                        gridDenom.setAdapter(null);
                    }
                    else {
                        gridDenom.setAdapter(pca);
                        textView11.setText("Nominal");
                    }
                }
                catch (Exception e) {
                    // Reached when isEmpty throws, for example when pca is still null because no
                    // adapter has been built. A non-null adapter is shown anyway.
                    if(pca!=null) {
                        gridDenom.setAdapter(pca);
                        textView11.setText("Nominal");
                    }
                    else {
                        if (notFound == true) {
                            showToast("Data Tidak Ditemukan");
                            notFound = false;
                        }
                        gridDenom.setAdapter(null);
                    }
                }
            }
        }

    }

    /**
     * Read once per view creation. refreshProducts compares it against "0" to "3".
     */
    private void loadUserLevel(){
        userLevel = MerchantHelper.getDatabaseString(getActivity(), "level");
    }

    /**
     * Caches the balance plus the user's identity and store fields. btnBeli sends the balance, PIN
     * and store fields to the confirmation screen.
     */
    private void loadUserData() {

            Log.d("SID","RUN");
        try {

            crBalance = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);

            // moveToFirst runs before the count check. With no saldo row, saldo1 keeps its
            // previous value, which is null on a first load.
            crBalance.moveToFirst();

            if (crBalance.getCount() > 0) {
                Log.d("SID","saldo>0");
                // Column 1 of the saldo setting row is taken as the balance.
                saldo1 = crBalance.getString(1);
            }
            crBalance.close();
        }catch (Exception e){
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        userName = MerchantHelper.getDatabaseString(getActivity(),"nama");
        userPhone = MerchantHelper.getDatabaseString(getActivity(),"hp");
        userPin = MerchantHelper.getDatabaseString(getActivity(),"pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(),"nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(),"alamat_toko");


    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            database.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

        if(editText3.getText().length() == 0){
            gridDenom.setAdapter(null);
            modal.setText("");
            total.setText("");
            textView11.setText("");
        }
    }

    private void showToast(String pesan){

        try
        {
            if(toast.getView().isShown())
                Log.d("TOAST", "SEDANG MUNCUL");
            else {
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                toast = Toast.makeText(getActivity(), pesan, Toast.LENGTH_SHORT);
            }
        }
        catch (Exception E)
        {
            Log.d("TOAST", "ERROR MUNCUL");
            toast = Toast.makeText(getActivity(), pesan, Toast.LENGTH_SHORT);
        }

        toast.show();
    }
}
