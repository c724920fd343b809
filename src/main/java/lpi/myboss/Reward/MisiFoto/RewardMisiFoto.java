/*
 * Shows the reward photo-mission screen: two tabs (missions and mission history), a side drawer
 * that opens other screens, and a header with the user's name, phone, balance and round profile
 * photo read from the local SQLite settings table. onCreate checks maintenance, starts a Play
 * services connection, builds the toolbar and drawer, opens the database, checks whether the
 * stored session has ended, and then fills the tabs and the header. Location work is a chain of
 * callbacks: onConnected runs a location-settings check, which leads to a permission check, then a
 * last-known-location fetch that fills the latitude and longitude fields. onStop disconnects the
 * client, onRestart reconnects it and reloads the header, and onResume repeats the session check
 * every time the screen returns.
 */
package lpi.myboss.Reward.MisiFoto;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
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
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPMutasiRekap;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import app.misi.history.MisiHistoryFragment;
import app.misi.history.MissionPhotoFragment;

import app.util2.MerchantHelper;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import maintenance.MaintenanceChecker;

/**
 * The activity receives drawer clicks, GoogleApiClient connection results and location updates
 * itself, so every callback below runs on this instance.
 */
public class RewardMisiFoto extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Assigned in onCreate right after connectLocationApi and used only by requestLocation to ask
     * for the last known fix.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Holds the fix from the most recent successful getLastLocation call; it stays null until one
     * arrives.
     */
    private Location lastLocation;

    /**
     * Built in connectLocationApi during onCreate. onStop disconnects it and onRestart reconnects
     * it, so those callbacks depend on onCreate having built it first.
     */
    GoogleApiClient apiClient;
    /**
     * Written only by onLocationChanged.
     */
    Location location;
    /**
     * Static, so it is shared across instances of this activity; loadProfile writes the formatted
     * balance into it.
     */
    static TextView saldoText;
    MerchantHelper merchantHelper;
    TextView nameText, phoneText;
    /**
     * Coordinates kept as text, written by both requestLocation and onLocationChanged; they stay
     * null until a fix is received.
     */
    String latitude, longitude;
    ImageView profileImage;

    DrawerLayout drawerLayout;

    /**
     * Most of these are read once in onCreate from MerchantHelper merchant data. saldo is filled
     * by loadProfile from tabel_setting and keeps its old value when no balance row exists.
     */
    String saldo,memberId,memberName,memberPhone,balance,transactionId,phone,storeName,storeAddress;
    /**
     * Read on each loadProfile call; userName and userPhone then replace the header text that
     * onCreate set from merchant data.
     */
    String userName,userPhone,userPin;
    /**
     * Built in startLocationUpdates and used only to describe the needed accuracy to the settings
     * check.
     */
    LocationRequest locationRequest;


    // FOR DATABASE
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate right after it is constructed.
     */
    private DataSyncHelper dbSetup;
    /**
     * Readable handle from dbHelper; loadProfile runs its tabel_setting queries on it.
     */
    SQLiteDatabase database;
    /**
     * Reused by every loadProfile call; each cursor is closed right after its query is read.
     */
    Cursor profileCursor, saldoCursor;

    private TabLayout tabLayout;
    private ViewPager viewPager;


    private void initExtras() {

    }

    /**
     * Registers the two tab pages in display order; position 0 is the mission page and position 1
     * is the history page.
     */
    private void setupViewPager(ViewPager viewPager) {

        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());

        MissionPhotoFragment missionPhotoFragment = new MissionPhotoFragment();
        adapter.addFragment(missionPhotoFragment, "Misi");

        MisiHistoryFragment misiHistoryFragment = new MisiHistoryFragment();
        adapter.addFragment(misiHistoryFragment, "Riwayat");

        // The adapter must be set before onCreate calls tabLayout.setupWithViewPager, which builds
        // the tabs from this adapter's getPageTitle.
        viewPager.setAdapter(adapter);
    }


    /*
     * This method establishes the connection
     * with the Google Play Services.
     * */
    private void connectLocationApi() {

        //Building a new GoogleApiClient
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (apiClient != null) {
            // connect returns at once. The result arrives later in onConnected, which starts the
            // settings check, or in onConnectionFailed.
            apiClient.connect();
        } else {
            Log.i("GLOKASI", "Not Connected!");
        }
    }


    /**
     * Compares the stored "msst" timestamp with the current time and sends the user back to login
     * once that time has passed.
     */
    private void checkSessionTime(){
        String tStartSessin = MerchantHelper.getMerchantData(RewardMisiFoto.this, "msst");
        // A stored value of exactly "NULL" means no session time is kept, so nothing is checked or
        // reset.
        if (!tStartSessin.equals("NULL")){

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date d = new Date();
            String strCurrentDate  = sdf.format(d);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date newDate;
            try {
                // The stored string must use the yyyy-MM-dd HH:mm:ss pattern. A value that fails
                // to parse leaves newDate null, which falls into the reset branch.
                newDate = format.parse(tStartSessin);
            } catch (ParseException e) {
                e.printStackTrace();
                newDate = null;
            }

            // The session is kept only while now is strictly before the stored time. A stored time
            // one minute ahead keeps the session; one a second behind, or equal to now, resets it.
            if (newDate != null && d.before(newDate)) {
                Log.d("TPLOGS","this.cekSessionTime Current Date "+strCurrentDate+" is before Date1 Login "+tStartSessin);

            } else {
                Log.d("TPLOGS","this.cekSessionTime Current Date "+strCurrentDate+" is after Date1 Login "+tStartSessin);
                // resetSession opens LoginActivity and finishes this activity.
                resetSession("session");

            }
        }
    }

    /**
     * Crops a bitmap to an ellipse that fills its bounds, so a square input gives a circle. An
     * opaque oval is drawn first, then SRC_IN draws the source only where the oval already has
     * alpha, leaving the corners transparent. The input bitmap is recycled, so callers must not
     * use it afterwards; loadProfile always passes a freshly decoded one.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so pixels outside the oval stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's alpha matters to SRC_IN; the red color never shows in the output.
        paint.setColor(Color.RED);
        canvas.drawOval(rectf, paint);

        // From here on, each source pixel is kept only where the destination (the oval) is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Frees the source pixels at once; outputBitmap holds its own copy of the cropped image.
        bitmap.recycle();

        return outputBitmap;
    }

    /**
     * Requests the location permission if it is missing, otherwise
     * fetches the last known location.
     * */
    private void requestLocation() {
        // Check if location permissions are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // requestPermissions exists only from API 23 on. Below that, nothing is requested and
            // the method just returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // ASK FOR REQUEST PERMISSION
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},1);
            }
            // No location is fetched on this path. If the user grants either permission,
            // onRequestPermissionsResult, under request code 1, calls this method again.
            return;
        }else{


            // getLastLocation returns the device's cached fix. The listener is tied to this
            // activity, so it is not called after the activity stops.
            locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    String coordinates;
                    // A successful task can still carry a null result when the device has no
                    // recent fix, so both conditions are needed.
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                        latitude = String.valueOf(lastLocation.getLatitude());
                        longitude = String.valueOf(lastLocation.getLongitude());
                        coordinates = latitude + "," + longitude;

                    } else {
                        Log.e("LOKASI", "no location detected");

                        Log.w("LOKASI", "getLastLocation:exception", task.getException());
                        // "0,0" is only logged; latitude and longitude keep whatever values they
                        // had before.
                        coordinates = "0,0";

                    }

                    Log.d("LOKASI", coordinates);
                }
            });

        }
    }


    /**
     * Overwrites the "msst" session value through MerchantHelper, then goes to login. "logout"
     * shows no message; "session" shows a toast saying the session has expired.
     */
    private void resetSession (String tJenis){
        String sLogs = MerchantHelper.resetSessionData(RewardMisiFoto.this, "msst", "null");
        Log.d("TPLOGS","MainActivity.resetSession sLogs "+sLogs);
        if (tJenis.equals("logout")){
        }else if (tJenis.equals("session")){
            Toast.makeText(RewardMisiFoto.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        Intent in = new Intent(RewardMisiFoto.this, LoginActivity.class);
        startActivity(in);
        // Finishing removes this screen, so pressing back on the login screen does not return
        // here.
        finish();
    }

    private void loadProfile(){

        try {
            // Reads the row that holds the profile photo; column 7 of that row carries the image
            // bytes.
            String sql_foto = "SELECT * FROM tabel_setting WHERE kode ='foto_profil'";
            profileCursor = database.rawQuery(sql_foto, null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount()>0){
                // If the photo column is null or no row exists, the bundled image_pp drawable is
                // shown instead, so the header always gets a round image when decoding works.
                if (profileCursor.isNull(7) == true) {
                    Log.d("SID","c_foto isNull");
                    Bitmap is = BitmapFactory.decodeResource(RewardMisiFoto.this.getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap( toCircleBitmap(is));
                } else {
                    Log.d("SID","c_foto is not Null");
                    byte[] c_foto =profileCursor.getBlob(7);
                    Bitmap image = BitmapFactory.decodeByteArray(c_foto, 0, c_foto.length);
                    profileImage.setImageBitmap( toCircleBitmap(image));;
                }

            }else {
                Log.d("SID","c_foto<0");
                Bitmap is = BitmapFactory.decodeResource(RewardMisiFoto.this.getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap( toCircleBitmap(is));
            }

        } catch (Exception x) {
            Log.d("SID",x.getMessage());
            Log.e("Error", x.getMessage());
            x.printStackTrace();
        }
        // The close happens outside the try, so it also runs after a caught failure.
        if (profileCursor != null) profileCursor.close();

        try {
            String sql_saldo = "SELECT * FROM tabel_setting WHERE kode ='saldo'";
            saldoCursor = database.rawQuery(sql_saldo, null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID","saldo>0");
                // Column 1 of the balance row holds the balance as text; it is formatted below.
                String nama  =  saldoCursor.getString(1);
                saldo = nama;
            }
        } catch (Exception x) {
            Log.e("Error",x.getMessage());
            x.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();

        // GET USER DATA
        userName = MerchantHelper.getDatabaseString(RewardMisiFoto.this, "nama");
        userPhone = MerchantHelper.getDatabaseString(RewardMisiFoto.this, "hp");
        userPin = MerchantHelper.getDatabaseString(RewardMisiFoto.this, "pin");
        // GET STORE DATA
        storeName = MerchantHelper.getDatabaseString(RewardMisiFoto.this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(RewardMisiFoto.this, "alamat_toko");

        // These replace the name and phone that onCreate set from merchant data, so the database
        // values win once loadProfile runs.
        nameText.setText(userName);
        phoneText.setText(userPhone);

        // The raw balance is parsed and grouped in US style, for example "150000" becomes
        // 150000.0, then "150,000", shown as "Rp. 150,000"; "1500.5" shows as "Rp. 1,500.5".
        if (saldo != null) {
            double parsed = Double.parseDouble(saldo);
            String formatted = NumberFormat.getNumberInstance(Locale.US).format(parsed);
            formatted= "Rp. " + formatted;
            saldoText.setText(formatted);
        }

    }


    /*
     * This method checks the location settings for the
     * locationRequest and, when they are satisfied,
     * fetches the last known location.
     * */
    public void startLocationUpdates() {

        // Asks for high-accuracy fixes every 10000 ms, no faster than every 1000 ms. The request
        // is passed only to the settings check below.
        locationRequest =  new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The check goes through apiClient, so it is started from onConnected, after the client
        // has connected.
        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());

        pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                switch (status.getStatusCode()) {

                    // The device settings already meet the request, so the code moves on to the
                    // permission check and the last-location fetch.
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLocation();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Shows the system dialog to change location settings, under request
                            // code 1000. Any other status code falls through the switch without
                            // action.
                            status.startResolutionForResult(RewardMisiFoto.this, 1000);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;

                }
            }
        });
    }

    /**
     * Acts only on the btn_home view: it returns to MainActivity and finishes this screen.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            Intent in = new Intent(RewardMisiFoto.this, MainActivity.class);
            startActivity(in);
            finish();
        }
    }

    /**
     * Each menu id opens its screen. Entries that call finish() replace this activity; the others
     * leave it on the back stack so back returns here. Top-up and transfer open only when
     * merchantHelper.checkReviewKtp passes; otherwise the upgrade dialog is shown and nothing is
     * opened.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent in = new Intent(RewardMisiFoto.this, MainActivity.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent in = new Intent(RewardMisiFoto.this, UserAccount.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent in = new Intent(RewardMisiFoto.this, Notifications.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent in = new Intent(RewardMisiFoto.this, DokumenUpdate.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent in = new Intent(RewardMisiFoto.this, DokumenKesepahaman.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_favorite) {
        }   else if (id == R.id.nav_pengaturan) {
            Intent in = new Intent(RewardMisiFoto.this, Setting.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            if (!merchantHelper.checkReviewKtp(this)) {
                merchantHelper.showUpgradeDialog();
            } else {
                Intent in = new Intent(RewardMisiFoto.this, TopupVirtualAccount.class);
                // The target screen reads the "jenis_data" extra to pick manual top-up.
                in.putExtra("jenis_data", "manual_topup");
                startActivity(in);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            }

        }  else if (id == R.id.nav_transfer) {

            if (!merchantHelper.checkReviewKtp(this)) {
                merchantHelper.showUpgradeDialog();
            } else {
                Intent in = new Intent(RewardMisiFoto.this, TransferMenu.class);

                startActivity(in);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            }

        } else if (id == R.id.nav_transaksi) {
            Intent in = new Intent(RewardMisiFoto.this, RiwayatTPTransaksi.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent in = new Intent(RewardMisiFoto.this, RiwayatTPMutasi.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            Intent in = new Intent(RewardMisiFoto.this, RewardPointMutasi.class);
            // The two extras choose which point ledger RewardPointMutasi shows.
            in.putExtra("tipe", "POINT DISPLAY");
            in.putExtra("data_point", "point_dsp");
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_mutasi_rekap) {
            Intent in = new Intent(RewardMisiFoto.this, RiwayatTPMutasiRekap.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_pricelist) {
            Intent in = new Intent(RewardMisiFoto.this, PriceList.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {
        } else if (id == R.id.nav_solrilin_transaksi) {
            //NAV SOLRILIN BARU
            Intent in = new Intent(RewardMisiFoto.this, PurchaseActivity.class);
            // The solrilin entries open the same PurchaseActivity and differ only in the
            // "purchase_view" extra.
            in.putExtra("purchase_view", "purchase_transaction");
            startActivity(in);
            drawerLayout.closeDrawers();
        }  else if (id == R.id.nav_solrilin_delivery) {
            //NAV DELIVERY BARU
            Intent in = new Intent(RewardMisiFoto.this, PurchaseActivity.class);
            in.putExtra("purchase_view", "purchase_delivery");
            startActivity(in);
            drawerLayout.closeDrawers();
        }  else if (id == R.id.nav_solrilin_confirm_chat) {
            //NAV CONFIRM CHAT
            Intent in = new Intent(RewardMisiFoto.this, PurchaseActivity.class);
            in.putExtra("purchase_view", "purchase_confirm");
            startActivity(in);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent in = new Intent(RewardMisiFoto.this, DaftarOrder.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_solrilin_admin) {
            //NAV ADMIN BARU
            Intent in = new Intent(RewardMisiFoto.this, PurchaseActivity.class);
            in.putExtra("purchase_view", "purchase_admin");
            startActivity(in);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            Intent in = new Intent(RewardMisiFoto.this, RiwayatCheckStatus.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_agent) {
            Intent in = new Intent(RewardMisiFoto.this, AgentMaps.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            Intent in = new Intent(RewardMisiFoto.this, Support.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {

            // Logout asks for confirmation first (the message asks whether to log out of the app).
            // Only "Ya" ends the session, through resetSession("logout"); "Tidak" just dismisses
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(RewardMisiFoto.this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            resetSession("logout");
                        }
                    });

            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });
            builder.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }



        // The drawer is closed again for every id, including ids with no branch. Returning true
        // marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; the activity is left only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // The client is connected now, so the settings check can use it.
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        // When Play services offers a fix-up, its resolution screen is started under request code
        // 90000; otherwise only the error code is logged.
        if (result.hasResolution())
            try {
                result.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        else
            Log.i("GLOKASI",
                    "Location services connection failed with code "
                            + result.getErrorCode());

    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.i("GLOKASI", "Connection Suspended!");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        {

            // The order below matters: views must be found and the database opened before
            // loadProfile, which is called last.
            super.onCreate(savedInstanceState);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            setContentView(R.layout.misi_foto_main);

            //CHECK MAINTENANCE
            MaintenanceChecker checker = new MaintenanceChecker(RewardMisiFoto.this);
            // The maintenance check runs first, before any location or database work.
            checker.checkMaintenance();

            // INIT GEO
            connectLocationApi();
            // connectLocationApi runs first, but its connection callbacks are delivered on this
            // main thread after onCreate returns, so locationClient is set before requestLocation
            // can use it.
            locationClient = LocationServices.getFusedLocationProviderClient(this);

            // INIT TOOLBAR
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // INIT SIDE NAV
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the
            // icon match the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // TO CHANGE ACTION BAR LAYOUT
            ActionBar actionBar;
            actionBar = getSupportActionBar();
            // Disable the default and enable the custom
            actionBar.setDisplayShowTitleEnabled(false);
            // The default title is hidden and replaced by the my_action_bar layout on a custom
            // background.
            actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

            dbHelper = new DatabaseHelper(this);
            dbSetup = new DataSyncHelper(this);
            dbSetup.open();

            //OPEN DB
            database = dbHelper.getReadableDatabase();
            // If the session has ended, resetSession calls finish(), but onCreate still runs the
            // rest of its setup.
            checkSessionTime();

            // HANDLE MERCHANT HELPER
            merchantHelper = new MerchantHelper(this);

            balance = MerchantHelper.getMerchantData(RewardMisiFoto.this, "blc");
            memberId = MerchantHelper.getMerchantData(RewardMisiFoto.this, "idm");
            memberName = MerchantHelper.getMerchantData(RewardMisiFoto.this, "nm");
            memberPhone = MerchantHelper.getMerchantData(RewardMisiFoto.this, "nh");
            transactionId = MerchantHelper.getMerchantData(RewardMisiFoto.this, "trid");
            phone = MerchantHelper.getDatabaseString(this, "hp");

            //Inisialisasi Layout


            nameText = (TextView) findViewById(R.id.textView2);
            phoneText = (TextView) findViewById(R.id.textView3);
            saldoText = (TextView) findViewById(R.id.textView4);
            profileImage = (ImageView) findViewById(R.id.imageView_round);

            //Tablayout
            viewPager = findViewById(R.id.viewpager);

            // These are provisional values from merchant data; loadProfile below replaces them
            // with database values.
            nameText.setText(memberName);
            phoneText.setText(phone);


            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Builds one tab per adapter page, titled "Misi" and "Riwayat".
            tabLayout.setupWithViewPager(viewPager);


            initExtras();

            // Called last because it needs the database handle and all header views set above.
            loadProfile();


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still tells the system to show the options menu.
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the fix and mirrors it into the latitude and longitude strings used elsewhere.
        this.location = location;
        Log.d("GLOKASI", "onLocationChanged Latitude: " + String.valueOf(this.location.getLatitude()));
        Log.d("GLOKASI", "onLocationChanged Longitude: " + String.valueOf(this.location.getLongitude()));
        latitude = String.valueOf(this.location.getLatitude());
        longitude = String.valueOf(this.location.getLongitude());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // This action opens the side drawer; any other item goes to the default handling.
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 matches the one used in requestLocation.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    Log.d("GLOKASI", grantResults.toString());
                    // grantResults follows the order of the array passed in requestLocation: index
                    // 0 is fine location, index 1 is coarse.
                    boolean fine = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean courser = (grantResults[1] == PackageManager.PERMISSION_GRANTED);

                    // Either permission is enough to fetch the last location.
                    if (fine || courser) {
                        Log.i("GLOKASI", "Terima Kasih Telah Mengijinkan Akses GPS");
                        requestLocation();

                    } else {
                        Log.i("GLOKASI", "GPS Offline");
                    }
                }
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reconnects the client that onStop disconnected; onConnected then runs the settings check
        // again.
        apiClient.connect();
        // Reloads the header so changes made on other screens, such as a new photo or balance, are
        // shown.
        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the session check every time the screen comes back to the foreground, not only
        // at creation.
        checkSessionTime();
    }


    @Override
    protected void onStop() {
        // Disconnects before super.onStop(); onRestart connects again.
        apiClient.disconnect();
        super.onStop();
    }


    /**
     * Pager adapter backed by two parallel lists, where entry i of fragments is shown under title
     * i.
     */
    class TabAdapter extends FragmentPagerAdapter {

        /**
         * Only addFragment changes these lists, and it adds one entry to each, so both always have
         * the same length.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count equals the number of addFragment calls, which is two in
            // setupViewPager.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance each time; the pager calls this when it first needs a
            // page.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Pages appear in the order they are added, and each title must be added together with its
         * fragment.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }
}
