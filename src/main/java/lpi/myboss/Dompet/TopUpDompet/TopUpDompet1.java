/*
 * Shows a wallet top-up screen with a profile header (avatar, name, phone, formatted balance), an
 * amount field, and either the entry layout or an info panel for a pending top-up, chosen from
 * values in the "dataTopup" shared preferences. onCreate binds every view, opens the local
 * database, reads those preferences to pick the visible layout, then calls setProfile and finally
 * loadTopupStorage, which rereads the preferences and starts a countdown to the stored finish
 * time. The two layouts and the timer are static, so all instances share them, and onDestroy
 * cancels and clears them only while they still belong to its own view tree. When the countdown
 * ends, the entry layout comes back and the info texts are emptied.
 */
package lpi.myboss.Dompet.TopUpDompet;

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
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.solrilin.api.CircleTransform;
import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

import lpi.myboss.R;

public class TopUpDompet1 extends AppCompatActivity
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

    /**
     * Static so the running countdown can reach it; onDestroy releases it only when it still
     * points at this instance's layout.
     */
    static RelativeLayout rlTopUpDValayout;
    TextView txtpinfo,durasi,txtTimer,noRek1VA,nominal;
    TextView txtp;

    /**
     * One countdown is shared by all instances; startTimer cancels the previous one before
     * creating another, so two timers never write to the same views.
     */
    static CountDownTimer countDownTimer;

    String iddenom, namadenom;
    String c_nama, c_hp, c_saldos = "0";
    String strIdM;
    EditText txdenomtopup;
    Button buttonKirim;

    String strPin;
    /**
     * The finish time is expected in the form "dd.MM.yyyy HH:mm:ss"; each of these strings holds
     * "NULL" when its preference key is absent.
     */
    String depositVa,vaCreateTime,vaFinishTime,vaResStatus;
    boolean vaStatus;
    boolean vaRunTime;

    /**
     * Crops the bitmap to an oval inscribed in its bounds. An anti-aliased filled oval is drawn on
     * a transparent ARGB_8888 canvas, then SRC_IN keeps only the source pixels where the oval is
     * opaque, so a square image becomes a circle. The input bitmap is recycled, so callers must
     * not use it afterwards.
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
     * Fills the profile header. The avatar comes from column 7 of the tabel_setting row with kode
     * 'foto_profil'; when that row is missing or the column is null, the bundled default image is
     * rounded and shown instead. The balance comes from column 1 of the 'saldo' row and stays "0"
     * when that row is absent.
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

                    // The stored image is shown first, so it stays visible if the remote load
                    // below is skipped or fails.
                    ppImage.setImageBitmap(getRoundedCourcerBitmap(bmp));
                    try {
                        // use fp from merchant data
                        String url_photo = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + url_photo);
                        // Only URLs containing one of these two substrings are rewritten and
                        // loaded through Picasso; other URLs are only logged, and any exception in
                        // this block is swallowed.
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

        } finally {
            // Closed in finally, so the cursor is released on both the success path and the
            // exception path.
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
        } finally {
            if (c_saldo != null) c_saldo.close();
        }

        c_nama = MerchantHelper.getDatabaseString(this,"nama");
        c_hp = MerchantHelper.getDatabaseString(this,"hp");
        strPin = MerchantHelper.getDatabaseString(this,"pin");

        strIdM = MerchantHelper.getMerchantData(this,"idm");

        txtpNama.setText(c_nama);
        txtpHp.setText(c_hp);

        // parseDouble sits outside the try blocks, so a non-numeric stored balance throws
        // NumberFormatException out of this method and out of onCreate. With Locale.US grouping,
        // "1500000" shows as "Rp. 1,500,000" and "1234.5" as "Rp. 1,234.5".
        double saldoq = Double.parseDouble(c_saldos);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String saldoText =  "Rp. "+formatter.format(saldoq);// Saldo

        txtpSaldo.setText(saldoText);

    }

    /**
     * Counts down from now to the stored finish time of the pending top-up. Formatting the current
     * time and parsing it back with the same pattern drops the milliseconds, so the difference is
     * a whole number of seconds. A finish time in another pattern ("NULL" too) starts no countdown.
     */
    private void startTimer() {
        Calendar enddate = Calendar.getInstance();
        String dateEnd;

        DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        dateEnd = sdf.format(enddate.getTime());

        String string1 = vaFinishTime;
        Date d1, d2;

        try {
            d1 = sdf.parse(dateEnd);
            d2 = sdf.parse(string1);
            long millse = d2.getTime() - d1.getTime();
            long mills = millse;

            // Splits the difference into calendar fields; for example, 3725000 ms gives 0 days, 1
            // hour, 2 minutes and 5 seconds.
            long Seconds = mills / 1000 % 60;
            long Minutes = mills / (60 * 1000) % 60;
            long Hours = mills / (60 * 60 * 1000) % 24;
            long Days = mills / (24 * 60 * 60 * 1000);

            System.out.print(Days + " days, ");
            System.out.print(Hours + " hours, ");
            System.out.print(Minutes + " minutes, ");
            System.out.print(Seconds + " seconds.");

            // Only an exact zero difference reaches this branch, which shows the entry layout and
            // clears the info texts without starting a timer. A negative difference, where the
            // finish time has already passed, goes to the else branch; CountDownTimer calls
            // onFinish at once when its duration is not positive, so the same reset happens there.
            if (Days == 0 && Hours == 0 && Minutes == 0 && Seconds == 0)
            {
                if(Minutes==0 && Seconds==0){
                    rlTopUpDValayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.INVISIBLE);

                    nominal.setText("");
                    durasi.setText("");
                }
            } else {
                if (countDownTimer != null) countDownTimer.cancel();
                countDownTimer = new CountDownTimer(mills, 1000) {

                    public void onTick(long millisUntilFinished) {


                        // Minutes are taken modulo 60, so an hour or more of remaining time shows
                        // only the minutes within the hour. Values are not zero-padded, so 65
                        // seconds left shows as "1:5".
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);


                        durasi.setText(vaFinishTime);
                        txtTimer.setText(String.format("%d:%d", minutes, seconds));
                    }

                    // Restores the entry layout once time runs out. It uses the static layout
                    // fields, which onDestroy nulls only after cancelling this timer.
                    public void onFinish() {
                        txtTimer.setText("Time Up");

                        rlTopUpDValayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.INVISIBLE);

                        nominal.setText("");
                        durasi.setText("");

                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Shared with startTimer's callbacks in the same way as rlTopUpDValayout, and released
     * together with it in onDestroy.
     */
    static RelativeLayout infoLayout;

    /**
     * Rereads the same "dataTopup" keys that onCreate already read, then starts the countdown. It
     * must run after the views are bound, because startTimer and its callbacks write to them.
     */
    private void loadTopupStorage(){
        SharedPreferences prefva;
        prefva = getSharedPreferences("dataTopup", MODE_PRIVATE);

        // With no stored top-up, the strings fall back to "NULL", so startTimer cannot parse the
        // finish time and starts no countdown.
        depositVa = prefva.getString("va_deposit","NULL");
        vaStatus = prefva.getBoolean("va_status",true);
        vaRunTime = prefva.getBoolean("va_runTime",false);
        vaCreateTime = prefva.getString("va_timeCreate","NULL");
        vaFinishTime = prefva.getString("va_timeFinish","NULL");
        vaResStatus = prefva.getString("va_res_status","NULL");

        if(vaResStatus.equals("OPEN")){

        }else
        {

        }

        startTimer();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.va1_topup_main);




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

        iddenom = getIntent().getStringExtra("data_item_id");
        // Only the item name from the launching intent is displayed, in txtp; either extra is null
        // when the intent lacks it.
        namadenom = getIntent().getStringExtra("data_item_name");


        //connect db
        mydatabase = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
        session.open();
        // setProfile's queries use this read-only handle; onDestroy closes both helpers opened
        // here.
        db = mydatabase.getReadableDatabase();

        //get profile
        ppImage = findViewById(R.id.user_avatar);
        txtpNama = findViewById(R.id.user_name);
        txtpHp = findViewById(R.id.user_phone);
        txtpSaldo = findViewById(R.id.user_balance);

        txtp = findViewById(R.id.txtp);
        txtpinfo = findViewById(R.id.txtpinfo);
        txdenomtopup = findViewById(R.id.tx_denomtopup);


        txtp.setText(namadenom);
        buttonKirim = findViewById(R.id.btnKirim);

        // These assignments overwrite the static fields, so the most recently created instance's
        // layouts become the ones any running timer updates.
        rlTopUpDValayout = (RelativeLayout) findViewById(R.id.topup_layout);
        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        nominal = findViewById(R.id.nominal_denom);
        noRek1VA = findViewById(R.id.norek1va);
        durasi = findViewById(R.id.durasi);
        txtTimer = findViewById(R.id.tx_timer);

        SharedPreferences prefva;
        prefva = getSharedPreferences("dataTopup", MODE_PRIVATE);

        depositVa = prefva.getString("va_deposit","NULL");
        vaStatus = prefva.getBoolean("va_status",true);
        vaRunTime = prefva.getBoolean("va_runTime",false);
        vaCreateTime = prefva.getString("va_timeCreate","NULL");
        vaFinishTime = prefva.getString("va_timeFinish","NULL");
        vaResStatus = prefva.getString("va_res_status","NULL");

        // vaStatus true, which is also the default, shows the entry form. False shows the pending
        // top-up panel, filled with the amount and finish time only when a finish time was stored.
        if(vaStatus){
            rlTopUpDValayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.INVISIBLE);
        }else
        {
            rlTopUpDValayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            if(!vaFinishTime.equals("NULL")){
                nominal.setText(depositVa);
                durasi.setText(vaFinishTime);
            }
        }

        // Runs after all header views are bound, because it writes to them.
        setProfile();


        txdenomtopup.addTextChangedListener(new ThousandsTextWatcher(txdenomtopup));

        // While the field has focus, the label is shown and the hint is cleared. When focus
        // leaves, an empty field hides the label and restores the "Nominal" hint, while a
        // non-empty field keeps the label visible.
        txdenomtopup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    txtpinfo.setVisibility(View.VISIBLE);
                    txdenomtopup.setHint("");
                }
                else {
                    if (txdenomtopup.length() != 0) return;
                    txtpinfo.setVisibility(View.INVISIBLE);
                    txdenomtopup.setHint("Nominal");
                }
            }

        });

        loadTopupStorage();



        buttonKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TopUpDompet1.this, "Under Development", Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Compares the static field with this instance's own view. Only when they match does this
        // instance own the shared timer and layouts, so it cancels and clears them; otherwise
        // another instance has reassigned or released them and they are left alone.
        if (rlTopUpDValayout == findViewById(R.id.topup_layout)) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            rlTopUpDValayout = null;
            infoLayout = null;
        }
        session.close();
        mydatabase.close();
        super.onDestroy();
    }

    /**
     * Returning false tells the navigation view not to mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return false;
    }
}
