/*
 * Shows the user's profile header (avatar, name, phone and balance) from the local database, and
 * lists the banks that can be used for top-up, fetched from the server. onCreate sets up the
 * toolbar, drawer and custom action bar, opens the database and a Volley queue, and wires the list
 * click. It then calls loadProfile and then loadBankList. loadBankList fills banks and builds the
 * adapter when the response arrives. Tapping a row reads that bank's values back from TextViews
 * inside the row and opens DompetBankTopup only for enabled banks. onDestroy closes the session
 * helper and database and stops the queue.
 */
package lpi.myboss.Dompet.TopUpDompet;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.bank.BankAdapter;
import app.bank.BankItem;
import app.solrilin.api.CircleTransform;
import app.util2.MerchantHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpDompet extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DataSyncHelper sessionHelper;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    DrawerLayout drawerLayout;
    Cursor photoCursor;
    Cursor balanceCursor;
    ImageView avatar;
    TextView nameText;
    TextView phoneText;
    TextView balanceText;
    String customerNo,userName,userPhone,userPin;
    /**
     * Defaults to "0", so Double.parseDouble in loadProfile still gets a number when there is no
     * balance row.
     */
    String balance = "0";
    Dialog loadingDialog;
    BankAdapter bankAdapter;
    /**
     * Each parsed bank is appended here, and the adapter is built from this list.
     */
    List<BankItem> banks = new ArrayList<BankItem>();
    ListView bankList;
    /**
     * One queue is shared for the activity's lifetime and stopped in onDestroy.
     */
    RequestQueue queue;

    private void loadBankList() {
        showLoading();
        final String url = MerchantHelper.replaceBaseUrl(this, MerchantHelper.bankTransferTopupListUrl);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("jenisdata", "topup");
        postParam.put("zxcvcode", "YOUR_ZXCV_CODE");

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                // The dialog is closed before parsing, so a later parse failure
                                // leaves no dialog on screen.
                                dismissLoading();

                                JSONArray messageArray = response.getJSONArray("message");

                                // An empty array sets no adapter, so the list stays empty.
                                if (messageArray.length() != 0) {

                                    for (int i = 0; i < messageArray.length(); i++) {
                                        // Each item has its own try block, so a bank with a
                                        // missing field is skipped while the rest still load. For
                                        // example, with three items where the second lacks
                                        // "detail_step", two banks are shown.
                                        try {
                                            JSONObject messageObject = messageArray.getJSONObject(i);
                                            String kode = messageObject.getString("kode_bank");
                                            String nama = messageObject.getString("nama_bank");
                                            String url = messageObject.getString("url_logo");
                                            // is_topup is kept as a string; the row click later
                                            // compares it to "1".
                                            String enab = messageObject.getString("is_topup");
                                            String step = messageObject.getString("detail_step");

                                            BankItem bankItem = new BankItem();
                                            bankItem.setCode(kode);
                                            bankItem.setName(nama);
                                            bankItem.setLogoUrl(url);
                                            bankItem.setEnabled(enab);
                                            bankItem.setDetailStep(step);
                                            banks.add(bankItem);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A new adapter is set only after every item has been parsed.
                                    bankAdapter = new BankAdapter(TopUpDompet.this, banks);
                                    bankList.setAdapter(bankAdapter);
                                }
                            } else {
                                dismissLoading();
                            }

                        } catch (JSONException e) {
                            dismissLoading();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                Log.d("error nih ", error.toString());
                dismissLoading();
                // If the server replied with an HTTP error, the error's text is shown. Otherwise
                // only timeouts and no-connection errors get a message, and other errors pass
                // silently.
                if (error.networkResponse != null) {
                    Toast.makeText(TopUpDompet.this, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(TopUpDompet.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();

                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(TopUpDompet.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TopUpDompet.this, "tn"));
                return headers;
            }

        };
        request.setShouldCache(false);
        queue.add(request);

    }


    /**
     * Draws an anti-aliased filled oval the size of the image, then draws the image with SRC_IN,
     * so only pixels inside the oval remain and the corners stay transparent. A non-square image
     * becomes an ellipse. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap circleCrop(Bitmap imageIn) {
        Bitmap outputBitmap = Bitmap.createBitmap(imageIn.getWidth(), imageIn
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, imageIn.getWidth(), imageIn.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The paint colour does not matter; SRC_IN uses only the oval's alpha as the mask.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(imageIn, rect, rect, paint);
        imageIn.recycle();
        return outputBitmap;
    }

    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            //do nothing
        }
    }

    private void loadProfile() {
        //REFRESH USER DATA FROM ACCOUNT LOCAL DATABASE
        Bitmap imageIn;
        Log.d("SID", "RUN");
        try {
            // The photo is read as a blob from column index 7 of the "foto_profil" setting row.
            photoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // moveToFirst returns false on an empty cursor, and the getCount check below handles
            // that case.
            photoCursor.moveToFirst();

            if (photoCursor.getCount() > 0) {
                if (!photoCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");

                    byte[] byteArray = photoCursor.getBlob(7);
                    imageIn = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // The local blob is shown first. If the stored "fp" URL contains either of two
                    // substrings, Picasso then replaces it with the remote image, showing a
                    // placeholder while it loads. Otherwise the local image stays.
                    avatar.setImageBitmap(circleCrop(imageIn));
                    try {
                        String url_photo = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + url_photo);
                        if (!url_photo.contains("examplestore")   && !url_photo.contains("bersama")) {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + url_photo);
                        } else {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this,url_photo))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(avatar);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    // With no blob, or no row at all, the bundled default picture is cropped and
                    // shown instead.
                    imageIn = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_pp);
                    avatar.setImageBitmap(circleCrop(imageIn));
                }
            } else {
                Log.d("SID", "c_foto<0");
                imageIn = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_pp);
                avatar.setImageBitmap(circleCrop(imageIn));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            // finally closes the cursor even when decoding or the query throws.
            if (photoCursor != null) photoCursor.close();
        }
        try {
            balanceCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();
            if (balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column index 1 holds the balance text. When there is no row, balance keeps its
                // earlier value, which is "0" on the first load.
                balance = balanceCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (balanceCursor != null) balanceCursor.close();
        }

        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        customerNo = MerchantHelper.getMerchantData(this, "idm");
        nameText.setText(userName);
        phoneText.setText(userPhone);
        // Parses the balance and formats it with US grouping. For example, "1500000" becomes
        // 1500000.0, then "1,500,000", and finally "Rp. 1,500,000". "1500.5" becomes "Rp.
        // 1,500.5".
        double raw1 = Double.parseDouble(balance);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String rupiah1= "Rp. "+decimalFormat.format(raw1);
        balanceText.setText(rupiah1);
    }
    private void showLoading() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View customView = layoutInflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(customView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning false marks no drawer item as selected, and nothing else happens.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dompet_bank_topup_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar ActionBar = getSupportActionBar();
        ActionBar.setDisplayShowTitleEnabled(false);
        View actionBarView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        ActionBar.setCustomView(actionBarView);
        // DISPLAY_SHOW_CUSTOM alone shows only the inflated custom view, replacing the default
        // title and home display.
        ActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();

        avatar = (ImageView) findViewById(R.id.user_avatar);
        nameText = (TextView) findViewById(R.id.user_name);
        phoneText = (TextView) findViewById(R.id.user_phone);
        balanceText = (TextView) findViewById(R.id.user_balance);
        bankList = (ListView) findViewById(R.id.lv_va_bank);
        // The queue must exist before loadBankList runs below.
        queue = Volley.newRequestQueue(getApplicationContext());

        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Values are read from TextViews in the tapped row, so the row layout filled by
                // BankAdapter must contain these ids.
                String item_id = ((TextView)view.findViewById(R.id.item_id)).getText().toString();
                String item_name = ((TextView)view.findViewById(R.id.item_name)).getText().toString();
                String item_enable = ((TextView)view.findViewById(R.id.item_enable)).getText().toString();
                String item_detail_step = ((TextView)view.findViewById(R.id.item_detail_step)).getText().toString();
                String item_url_logo = ((TextView)view.findViewById(R.id.item_url_logo)).getText().toString();

                // Only the exact string "1" opens the bank screen. Any other value, including an
                // empty one, shows the service-unavailable toast.
                if(item_enable.equals("1")){
                    Intent intent = new Intent(TopUpDompet.this, DompetBankTopup.class);
                    intent.putExtra("data_item_id",item_id);
                    intent.putExtra("data_item_name",item_name);
                    intent.putExtra("data_detail_step",item_detail_step);
                    intent.putExtra("data_url_logo",item_url_logo);
                    startActivityForResult(intent, 100);
                }else{
                    Toast.makeText(getApplicationContext(),"Mohon maaf sementara layanan tidak aktif",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The profile is read from the local database synchronously first; the bank list request
        // then completes asynchronously.
        loadProfile();
        loadBankList();

    }

    @Override
    protected void onDestroy() {
        sessionHelper.close();
        // Closes the handle obtained from getReadableDatabase in onCreate.
        if (database != null) database.close();
        queue.stop();
        super.onDestroy();
    }


}
