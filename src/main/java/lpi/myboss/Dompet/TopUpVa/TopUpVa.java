/*
 * Lists virtual-account banks for a top-up and opens the TopUpVa1 screen for a tapped bank, gated
 * by any pending transaction recorded in the "dataTopupVa" shared preferences. onCreate binds the
 * profile header, opens the local database, hands the parallel bank arrays to BankAdapter, and
 * then fills the header through setProfile. A tap reads the row's id, name and enabled flag from
 * its TextViews and passes them to openBankTopup, which either starts TopUpVa1 or shows a toast.
 * The database helper and sync session opened in onCreate are closed in onDestroy.
 */
package lpi.myboss.Dompet.TopUpVa;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import adapter.BankAdapter;
import app.bank2.BankItem;
import app.solrilin.api.CircleTransform;
import app.util2.MerchantHelper;

import lpi.myboss.R;

public class TopUpVa extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;

    DataSyncHelper session;

    DatabaseHelper mydatabase;
    SQLiteDatabase db;

    ImageView ppImage;
    TextView txtpNama;
    TextView txtpHp;
    TextView txtpSaldo;
    Cursor c_foto;
    Cursor c_saldo;

    String c_nama, c_hp, c_saldos = "0";
    String strIdM;

    String strPin;

    ListView lvbank;

    /**
     * Decides whether a tapped bank may be opened. When the stored res_status is "OPEN", only the
     * bank whose id equals the stored kodeBank opens, whatever its status, and any other bank gets
     * a toast asking the user to finish the earlier transaction. With no open transaction, a bank
     * opens only when its status is "1"; otherwise a toast says the service is inactive. For
     * example, with an open transaction and kodeBank "2", tapping id "1" shows the toast, while
     * tapping id "2" with status "0" opens TopUpVa1.
     */
    private void openBankTopup(String id,String name,String status){
        SharedPreferences preferences;
        preferences = getSharedPreferences("dataTopupVa", MODE_PRIVATE);
        // Missing keys read as "NULL", so without a stored status the no-transaction branch
        // applies.
        final String vaResStatus = preferences.getString("res_status","NULL");
        final String vaNorek = preferences.getString("noTrans","NULL");
        final String vaBank = preferences.getString("kodeBank","NULL");

        if(vaResStatus.equals("OPEN")){
            if(status.equals("1")){
                if(vaBank.equals(id)){
                    Intent i = new Intent(TopUpVa.this, TopUpVa1.class);
                    i.putExtra("data_item_id", id);
                    i.putExtra("data_item_name", name);
                    // Request code 100 identifies this launch when TopUpVa1 returns a result.
                    startActivityForResult(i, 100);
                }else
                {
                    Toast.makeText(getApplicationContext(), "Mohon maaf silahkan selesaikan transaksi va sebelumnya", Toast.LENGTH_SHORT).show();
                }
            }else
            {
                if (vaBank.equals(id)){
                    Intent i = new Intent(TopUpVa.this, TopUpVa1.class);
                    i.putExtra("data_item_id", id);
                    i.putExtra("data_item_name", name);
                    startActivityForResult(i, 100);
                } else {
                    Toast.makeText(getApplicationContext(), "Mohon maaf silahkan selesaikan transaksi va sebelumnya", Toast.LENGTH_SHORT).show();
                }
            }
        }else
        {
            if (status.equals("1")) {
                Intent i = new Intent(TopUpVa.this, TopUpVa1.class);
                i.putExtra("data_item_id", id);
                i.putExtra("data_item_name", name);
                startActivityForResult(i, 100);
            } else {
                Toast.makeText(getApplicationContext(), "Mohon maaf sementara layanan tidak aktif", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parallel arrays: entries at the same index describe one bank (id, code, display name, logo),
     * so all four must keep the same length and order.
     */
    String bankIds[] = {"1","2"
            };
    String bankCodes[] = {"bank_bca","bank_mandiri"
            };
    String bankNames[] = {"BCA Virtual Account","Mandiri Virtual Account"
            };
    Integer bankImages[] = {R.drawable.ic_bank_bca,R.drawable.ic_bank_mandiri,//logo bank

    };

    List<BankItem> bannerItems = new ArrayList<BankItem>();

    /**
     * Same oval crop as elsewhere: a filled anti-aliased oval is drawn on a transparent canvas,
     * then SRC_IN keeps only the source pixels inside it. The input bitmap is recycled, so callers
     * must pass one they no longer need.
     */
    private Bitmap getRoundedCourcerBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Fills the header. The avatar comes from column 7 of the 'foto_profil' row in tabel_setting,
     * or the bundled default when the row or blob is missing. The balance comes from column 1 of
     * the 'saldo' row and stays "0" when that row is absent.
     */
    private void setProfile()
    {
        Log.d("SID","RUN");
        try {
            c_foto = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c_foto.moveToFirst();
            if (c_foto.getCount() > 0) {// cursor has rows
                if (!c_foto.isNull(7)) {
                    Log.d("SID","c_foto is not Null");
                    byte[] img = c_foto.getBlob(7); //SQLBLOB
                    Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);

                    // Set before the remote load, so a skipped or failed Picasso request still
                    // leaves an avatar on screen.
                    ppImage.setImageBitmap(getRoundedCourcerBitmap(bmp));

                    try {
                        // use fp from merchant data
                        String url_photo = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + url_photo);
                        // Only URLs containing one of these substrings are rewritten and loaded;
                        // others are only logged, and exceptions in this block are swallowed.
                        if (url_photo.contains("examplemart") || url_photo.contains("bersama")) {
                            // update url
                            url_photo = MerchantHelper.replaceBaseUrl(this, url_photo);
                            // load url
                            Picasso.get().load(url_photo)
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc).into(ppImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + url_photo);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                        // don't need to do anything here
                    }
                }else
                {
                    Log.d("SID","c_foto isNull");
                    Bitmap convertBitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.image_pp);
                    ppImage.setImageBitmap(getRoundedCourcerBitmap(convertBitmap));
                }
            }else
            {
                Log.d("SID","c_foto<0");
                Bitmap convertBitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.image_pp);
                ppImage.setImageBitmap(getRoundedCourcerBitmap(convertBitmap));
            }
        }catch (Exception e){
            Log.d("SID",e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();

        }finally {
            // Released in finally on both the success path and the error path.
            if (c_foto != null) c_foto.close();
        }

        try {
            c_saldo = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            c_saldo.moveToFirst();
            if (c_saldo.getCount() > 0) {// cursor has rows
                Log.d("SID","saldo>0");
                c_saldos = c_saldo.getString(1);
            }
        }catch (Exception e){
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }finally {
            if (c_saldo != null) c_saldo.close();
        }

        c_nama = MerchantHelper.getDatabaseString(this,"nama");
        c_hp = MerchantHelper.getDatabaseString(this,"hp");
        strPin = MerchantHelper.getDatabaseString(this,"pin");

        strIdM = MerchantHelper.getMerchantData(this,"idm");

        txtpNama.setText(c_nama);
        txtpHp.setText(c_hp);

        // Not inside a try, so a non-numeric stored balance throws out of onCreate. US grouping
        // renders "2500000" as "Rp. 2,500,000".
        double saldoq = Double.parseDouble(c_saldos);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String saldoText =  "Rp. "+formatter.format(saldoq);// Saldo

        txtpSaldo.setText(saldoText);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.va_topup_main);




        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //code color change navbar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        //end code color change navbar


        //connect db
        mydatabase = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
        session.open();
        db = mydatabase.getReadableDatabase();

        //get profile
        ppImage = findViewById(R.id.user_avatar);
        txtpNama = findViewById(R.id.user_name);
        txtpHp = findViewById(R.id.user_phone);
        txtpSaldo = findViewById(R.id.user_balance);



        lvbank = (ListView) findViewById(R.id.lv_va_bank);
        // The adapter receives the four arrays directly; the tap handler below reads values back
        // from the row's views rather than from these arrays.
        BankAdapter banksAdapter = new BankAdapter(this, bankIds,bankCodes, bankNames, bankImages);
        lvbank.setAdapter(banksAdapter);

        lvbank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id, name and enabled flag are whatever text the adapter placed in these
                // TextViews of the tapped row; status must read exactly "1" for an enabled bank.
                TextView txtId = (TextView) view.findViewById(R.id.item_id);
                String id = txtId.getText().toString();
                TextView txtName = (TextView) view.findViewById(R.id.item_name);
                String name = txtName.getText().toString();
                TextView txtStatus = (TextView) view.findViewById(R.id.item_enable);
                String status = txtStatus.getText().toString();
                openBankTopup(id,name,status);
            }
        });

        // Called last, after the header views it writes to are bound.
        setProfile();
    }

    @Override
    protected void onDestroy() {
        // Closes the sync session and database helper opened in onCreate; setProfile has already
        // closed its cursors.
        session.close();
        mydatabase.close();
        super.onDestroy();
    }


    /**
     * Returning false leaves the tapped drawer item unselected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return false;
    }
}
