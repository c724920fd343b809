/*
 * Runs the app's launch screen: it checks maintenance, starts OneSignal with a handler for tapped
 * notifications, validates any incoming deep-link URI, and makes sure a permission set chosen by
 * API level is granted before moving on. If every permission is already granted, onCreate goes
 * straight to openNextScreen. Otherwise askPermissions raises request code 200, and
 * onRequestPermissionsResult either continues through checkPlayerId or shows a dialog to ask again
 * or skip. checkPlayerId looks at the stored push registration id and the subscribed flag that
 * onOSSubscriptionChanged sets, and each of its branches ends in openNextScreen. openNextScreen
 * waits splashDelayMillis, then on a worker thread uses shared preferences to pick the intro, a
 * deep-link target or LoginActivity, and finishes the splash.
 */
package lpi.myboss.SplashScreen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DatabaseHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.Intro.IntroAppsBersama;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;
import lpi.myboss.Reward.MisiFoto.RewardMisiFoto;
import lpi.myboss.Reward.Reward;

import maintenance.MaintenanceChecker;

import app.util2.MerchantHelper;

/**
 * Implements OSSubscriptionObserver so that a OneSignal subscription change can update the
 * subscribed flag and the stored regId that the id checks below rely on.
 */
public class SplashScreen extends AppCompatActivity implements OSSubscriptionObserver {

    // Delay before leaving the splash screen
    private final int splashDelayMillis = 1 * 1000;
    private final int timeoutMillis = 10 * 1000;

    ImageView logoImage;

    /**
     * Used only inside the notification-opened handler, to mark a tapped notification's row; that
     * handler closes the helper in its finally block.
     */
    SQLiteDatabase database;

    DatabaseHelper dbHelper;

    /**
     * Reset to false in onCreate and set to true only by onOSSubscriptionChanged on a
     * not-subscribed to subscribed transition; checkPlayerId reads it to choose its branch.
     */
    boolean subscribed = false;

    String lastPlayerId = "";

    Boolean pendingFlag = false;

    /**
     * Holds the launch intent's data URI only when its authority matches the accepted host;
     * onCreate sets it to null otherwise, and openNextScreen treats null as no deep link.
     */
    private Uri intentUri = null;

    String uriString = "";


    /**
     * Queries the current grant state of a permission set chosen by API level and returns true
     * only when every permission that counts for that level is granted. Above S (API 31) the set
     * uses READ_MEDIA_IMAGES and the split Bluetooth permissions. At exactly S it adds external
     * storage to the split Bluetooth permissions, and below S it relies on the legacy BLUETOOTH
     * and BLUETOOTH_ADMIN. Keep these sets in step with askPermissions, which is what actually
     * requests them.
     */
    private boolean hasAllPermissions() {
        int checkCamera = 0;
        int checkReadContacts = 0;
        int checkReadStorage = 0;
        int checkWriteStorage = 0;
        int checkReadMediaImage = 0;
        int checkReadPhone = 0;
        int checkReadInternet = 0;
        int checkAccessNetworkState = 0;
        int checkReadVibrate = 0;
        int checkBluetooth = 0;
        int checkBluetoothAdm = 0;
        int checkCoarseLocation = 0;
        int checkFineLocation = 0;
        int checkBtScan = 0;
        int checkBtAdv = 0;
        int checkBConnect = 0;
        boolean hasAll = false;

        // The test is strictly greater than, so API 31 itself falls to the next branch and only
        // later levels use READ_MEDIA_IMAGES here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            Log.d("TPIZIN", "checkPermission Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " >= " + Build.VERSION_CODES.S);

            checkCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            checkReadContacts = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
            checkReadMediaImage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES);
            checkReadPhone = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
            checkReadInternet = ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET);
            checkAccessNetworkState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE);
            checkReadVibrate = ContextCompat.checkSelfPermission(this, android.Manifest.permission.VIBRATE);
            checkBtScan = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN);
            checkBtAdv = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADVERTISE);
            checkBConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            checkCoarseLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            checkFineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

            Log.d("TPIZIN", "checkPermission Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " >= " + Build.VERSION_CODES.S);

            // Every listed result must equal PERMISSION_GRANTED. For example, CAMERA denied with
            // the other eleven granted makes the method return false, and onCreate then calls
            // askPermissions.
            hasAll = checkCamera == PackageManager.PERMISSION_GRANTED &&
                    checkReadContacts == PackageManager.PERMISSION_GRANTED &&
                    checkReadMediaImage == PackageManager.PERMISSION_GRANTED &&
                    checkReadPhone == PackageManager.PERMISSION_GRANTED &&
                    checkReadInternet == PackageManager.PERMISSION_GRANTED &&
                    checkAccessNetworkState == PackageManager.PERMISSION_GRANTED &&
                    checkReadVibrate == PackageManager.PERMISSION_GRANTED &&
                    checkBtScan == PackageManager.PERMISSION_GRANTED &&
                    checkBtAdv == PackageManager.PERMISSION_GRANTED &&
                    checkBConnect == PackageManager.PERMISSION_GRANTED &&
                    checkCoarseLocation == PackageManager.PERMISSION_GRANTED &&
                    checkFineLocation == PackageManager.PERMISSION_GRANTED;

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            Log.d("TPIZIN", "checkPermission Build.VERSION.SDK_INT = Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " = " + Build.VERSION_CODES.S);

            checkCoarseLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            checkFineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            checkCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            checkReadContacts = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
            checkReadStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            checkWriteStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            checkReadPhone = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
            checkBtScan = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN);
            checkBtAdv = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADVERTISE);
            checkBConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            checkReadInternet = ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET);
            checkAccessNetworkState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
            checkReadVibrate = ContextCompat.checkSelfPermission(this, android.Manifest.permission.VIBRATE);

            Log.d("TPIZIN", "checkPermission Build.VERSION.SDK_INT == Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.S);

            hasAll = checkCoarseLocation == PackageManager.PERMISSION_GRANTED &&
                    checkFineLocation == PackageManager.PERMISSION_GRANTED &&
                    checkCamera == PackageManager.PERMISSION_GRANTED &&
                    checkReadContacts == PackageManager.PERMISSION_GRANTED &&
                    checkWriteStorage == PackageManager.PERMISSION_GRANTED &&
                    checkReadPhone == PackageManager.PERMISSION_GRANTED &&
                    checkBtScan == PackageManager.PERMISSION_GRANTED &&
                    checkBtAdv == PackageManager.PERMISSION_GRANTED &&
                    checkBConnect == PackageManager.PERMISSION_GRANTED &&
                    checkReadInternet == PackageManager.PERMISSION_GRANTED &&
                    checkAccessNetworkState == PackageManager.PERMISSION_GRANTED &&
                    checkReadVibrate == PackageManager.PERMISSION_GRANTED;

        } else {
            Log.d("TPIZIN", "checkPermission Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.S);

            checkCoarseLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            checkFineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            checkCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            checkReadContacts = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
            checkReadStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            checkWriteStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            checkReadPhone = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
            checkBluetooth = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH);
            checkBluetoothAdm = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
            checkReadInternet = ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET);
            checkAccessNetworkState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
            checkReadVibrate = ContextCompat.checkSelfPermission(this, android.Manifest.permission.VIBRATE);

            checkBtScan = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN);
            checkBtAdv = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADVERTISE);
            checkBConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

            Log.d("TPIZIN", "checkPermission Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.S);

            // Below S the legacy BLUETOOTH and BLUETOOTH_ADMIN grants are the Bluetooth
            // permissions that count toward the result.
            hasAll = checkCoarseLocation == PackageManager.PERMISSION_GRANTED &&
                    checkFineLocation == PackageManager.PERMISSION_GRANTED &&
                    checkCamera == PackageManager.PERMISSION_GRANTED &&
                    checkReadContacts == PackageManager.PERMISSION_GRANTED &&
                    checkWriteStorage == PackageManager.PERMISSION_GRANTED &&
                    checkReadPhone == PackageManager.PERMISSION_GRANTED &&
                    checkBluetooth == PackageManager.PERMISSION_GRANTED &&
                    checkBluetoothAdm == PackageManager.PERMISSION_GRANTED &&
                    checkReadInternet == PackageManager.PERMISSION_GRANTED &&
                    checkAccessNetworkState == PackageManager.PERMISSION_GRANTED &&
                    checkReadVibrate == PackageManager.PERMISSION_GRANTED;

        }
        return hasAll;
    }

    /**
     * Reads the push registration id through MerchantHelper and treats the literal KOSONG, or any
     * id of 10 characters or fewer, as not yet usable. With no usable id and no subscription event
     * seen, it hands off to checkPlayerIdLp for a second read; otherwise it goes straight to
     * openNextScreen. For example, an 8-character id with subscribed false goes to
     * checkPlayerIdLp, while a 36-character id goes to openNextScreen. Each path ends in exactly
     * one openNextScreen call, so a missing id does not hold the user on the splash.
     */
    private void checkPlayerId() {
        String getPlayerId_LP = MerchantHelper.getFcmRegId(SplashScreen.this);
        Log.i("REGID", "SPLASH PLAYER ID 0 getPlayerId : " + getPlayerId_LP);
        if (getPlayerId_LP.equals("KOSONG") || getPlayerId_LP.length() <= 10) {
            String getPlayerId_LP_ERR = "NULL";
            try {
                // This second read is only logged. Any exception from it is swallowed, and the log
                // then shows NULL.
                getPlayerId_LP_ERR = MerchantHelper.getFcmRegId(SplashScreen.this);
            } catch (Exception er) {
            }
            Log.i("REGID", "SPLASH PLAYER ID <=10 getPlayerId : " + getPlayerId_LP_ERR + " NEXT");
            if (subscribed == false) {
                checkPlayerIdLp();
            } else {
                openNextScreen();
            }
        } else {
            Log.i("REGID", "SPLASH PLAYER ID getPlayerId : " + getPlayerId_LP + " NEXT");
            openNextScreen();
        }
    }

    /**
     * Repeats the id read and length test from checkPlayerId, but every branch, including both
     * sides of the subscribed test, calls openNextScreen. Its only extra effect is a log entry
     * showing what the id looked like before navigating.
     */
    private void checkPlayerIdLp() {
        String getPlayerId_LP = MerchantHelper.getFcmRegId(SplashScreen.this);
        Log.i("REGID", "SPLASH PLAYER ID 0 getPlayerIdLp : " + getPlayerId_LP);
        if (getPlayerId_LP.equals("KOSONG") || getPlayerId_LP.length() <= 10) {
            String getPlayerId_LP_ERR = "NULL";
            try {
                getPlayerId_LP_ERR = MerchantHelper.getFcmRegId(SplashScreen.this);
            } catch (Exception er) {
            }
            Log.i("REGID", "SPLASH PLAYER ID <=10 getPlayerIdLp : " + getPlayerId_LP_ERR + " NEXT");
            if (subscribed == false) {
                openNextScreen();
            } else {
                openNextScreen();
            }
        } else {
            Log.i("REGID", "SPLASH PLAYER ID getPlayerIdLp : " + getPlayerId_LP + " NEXT");
            openNextScreen();
        }
    }

    /**
     * Posts the navigation to run after splashDelayMillis (one second) on a Handler bound to the
     * calling thread's looper, then does the preference reads and activity starts on a new worker
     * thread. The first launch goes to IntroAppsBersama and records that the intro was shown.
     * Later launches try deep-link routing and otherwise open LoginActivity. In every case the
     * splash finishes afterwards. Each call schedules its own navigation.
     */
    private void openNextScreen() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        SharedPreferences welcomePrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        // The default is true, so a fresh install with no stored key counts as the
                        // first start.
                        if (welcomePrefs.getBoolean("firstStart", true)) {

                            Intent intent = new Intent(SplashScreen.this, IntroAppsBersama.class);
                            startActivity(intent);

                            SharedPreferences.Editor editor = welcomePrefs.edit();
                            editor.putBoolean("firstStart", false);
                            // apply writes to disk asynchronously but updates the in-memory
                            // preferences at once, so any later read in this process already sees
                            // false.
                            editor.apply();

                            Log.d("SPLASH", "Intro");

                        } else {

                            Log.d("SPLASH", "Login");

                            boolean is_intent_misi = false;

                            SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);

                            // Login state lives in the MerchantInfo preferences. merchantSession
                            // must be true, and merchantSessionTime must be present (the NULL
                            // default means absent), before any deep link is honoured.
                            boolean is_logged_in = sharedPref.getBoolean("merchantSession", false);

                            String login_time = sharedPref.getString("merchantSessionTime", "NULL");

                            // All three conditions are required. A logged-in user with no deep
                            // link, or a link with no session, falls through to LoginActivity
                            // below.
                            if (intentUri != null && !login_time.equals("NULL") && is_logged_in) {

                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date date = new Date();
                                String current_time = dateFormat.format(date);
                                Date my_date = null;
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {

                                    // Parses merchantSessionTime with the pattern yyyy-MM-dd
                                    // HH:mm:ss. A string in any other format throws
                                    // ParseException, which is printed, and my_date stays null.
                                    my_date = df.parse(login_time);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The stored session time works as an expiry, and routing happens
                                // only while the current time is before it. For example, a time
                                // stored one hour ahead routes the link, while one stored an hour
                                // ago drops through to LoginActivity.
                                if (date.before(my_date)) {

                                    // Only the exact paths /misi_foto and /solrilin_pintar are
                                    // routed. Any other path on the accepted host falls through to
                                    // LoginActivity.
                                    if (intentUri.getPath().equals("/misi_foto")) {
                                        // Set for both routes, not only this one, so the
                                        // LoginActivity fallback below is skipped whenever a route
                                        // matched.
                                        is_intent_misi = true;
                                        Log.d("BANGGA", "uri_string " + uriString + " intent to misi foto");

                                        // The extras are constants and nothing is read from the
                                        // URI, so the path alone decides what opens.
                                        Intent mIntent = new Intent(SplashScreen.this, RewardMisiFoto.class);

                                        mIntent.putExtra("item_name", "Foto Display");
                                        mIntent.putExtra("item_detil", "Foto Display");
                                        mIntent.putExtra("img_banner", "Foto Display");
                                        mIntent.putExtra("img_ads", "Foto Display");
                                        mIntent.putExtra("syarat_ketentuan", "Foto Display");
                                        mIntent.putExtra("id_misi", "Foto Display");
                                        mIntent.putExtra("status_spesial", "Foto Display");
                                        mIntent.putExtra("tipe", "foto_product");
                                        mIntent.putExtra("reward", "misi");

                                        startActivity(mIntent);

                                    } else if (intentUri.getPath().equals("/solrilin_pintar")) {

                                        is_intent_misi = true;

                                        Intent solrilinIntent = new Intent(SplashScreen.this, PurchaseActivity.class);

                                        Log.d("AHHAHASDSDSADA", intentUri.toString());

                                        // Unlike the mission route, this one forwards the full URI
                                        // string as uri_action, so any query parameters reach
                                        // PurchaseActivity unchanged.
                                        solrilinIntent.putExtra("uri_action", intentUri.toString());

                                        startActivity(solrilinIntent);

                                    }


                                }


                            }

                            // The flag stays false when there is no accepted URI, the user is not
                            // logged in, the session time has passed or failed to parse, or the
                            // path matches neither route; each of these opens LoginActivity.
                            if (!is_intent_misi) {

                                Log.d("BANGGA", "uri_string " + uriString + " cant intent to misi foto");

                                Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                                startActivity(intent);
                            }

                        }

                        // Runs on the worker thread after whichever startActivity was chosen, and
                        // removes the splash from the back stack so Back does not return to it.
                        finish();
                    }
                }).start();

            }
        }, splashDelayMillis);

    }

    /**
     * Requests the permission set for the current API level, using the same three-way split as
     * hasAllPermissions and request code 200. The order inside each array matters, because
     * onRequestPermissionsResult reads grantResults by fixed index in exactly this order.
     * Inserting or reordering an entry means updating the matching index block there.
     */
    private void askPermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            Log.d("TPIZIN", "requestPermission Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " >= " + Build.VERSION_CODES.S);
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.VIBRATE,
                            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            Log.d("TPIZIN", "requestPermission Build.VERSION.SDK_INT == Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " == " + Build.VERSION_CODES.S);
            // The S list has 13 entries, one more than the other two, because it requests both
            // external-storage permissions and the three split Bluetooth permissions; its result
            // indices run from 0 to 12.
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                            android.Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.VIBRATE}, 200);
        } else {
            Log.d("TPIZIN", "requestPermission Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.S);
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN,
                            android.Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.VIBRATE}, 200);

        }
    }

    /**
     * Sets up the window and services, then chooses between navigating and asking for permissions.
     * OneSignal and its opened handler are registered before any navigation can start. intentUri
     * is validated here before openNextScreen's delayed worker thread reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_splash_screen);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set and FLAG_TRANSLUCENT_STATUS cleared for
        // the status bar colour set next to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        new MaintenanceChecker(SplashScreen.this).checkMaintenance();

        OneSignal.initWithContext(SplashScreen.this);

        // Routes a tapped push notification by its text. A title containing Misi takes priority
        // over any message test. Next, a message containing voucher in lower, capitalised or upper
        // case opens Reward. Anything else returns without starting an activity. For example, the
        // title Misi Baru with the message Klaim Voucher opens RewardMisiFoto.
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {

                String title = result.getNotification().getTitle();
                String message = result.getNotification().getBody();

                String notif_id = result.getNotification().getNotificationId();

                Intent mIntent = null;

                // For a mission notification, the tabel_notif row keyed by the OneSignal
                // notification id gets is_enable set to FALSE before the screen opens. A database
                // error is only logged, so navigation still happens.
                if (title != null && title.contains("Misi")) {

                    try {
                        dbHelper = new DatabaseHelper(SplashScreen.this);
                        database = dbHelper.getReadableDatabase();
                        ContentValues contentValues = new ContentValues();
                        database.execSQL("UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?",
                                new Object[]{notif_id});
                        Log.i("OneSignalOnclick", "UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?");
                    } catch (Exception ex) {
                        Log.d("OneSignalOnclick", ex.toString());
                    } finally {
                        // Closing in finally releases the helper whether the update succeeded or
                        // threw.
                        if (dbHelper != null) dbHelper.close();
                    }
                    mIntent = new Intent(SplashScreen.this, RewardMisiFoto.class);
                    mIntent.putExtra("title", title);
                    mIntent.putExtra("message", message);
                } else if (message != null && (message.contains("voucher") || message.contains("Voucher") || message.contains("VOUCHER"))) {
                    mIntent = new Intent(SplashScreen.this, Reward.class);
                    mIntent.putExtra("select", 1);
                } else {
                    return;
                }
                startActivity(mIntent);

            }
        });

        // Re-initialised on each onCreate; only onOSSubscriptionChanged sets it back to true.
        subscribed = false;

        logoImage = (ImageView) SplashScreen.this.findViewById(R.id.logoImage);

        try {

            SharedPreferences welcomePrefs_Bangga = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            welcomePrefs_Bangga.getBoolean("firstStartBangga", true);

            // firstStartBangga is written as true on every launch, independently of the firstStart
            // key that openNextScreen uses to decide on the intro.
            SharedPreferences.Editor editor = welcomePrefs_Bangga.edit();
            editor.putBoolean("firstStartBangga", true);
            editor.apply();

            Log.d("BANGGA", "OK");

        } catch (Exception eV) {
            Log.d("BANGGA", "Err");
        }

        // The launch intent's data is kept only if its authority equals the accepted host. A
        // different host throws on purpose. A URI with no authority makes getAuthority return
        // null, so the equals call throws too. Both cases land in the catch, which clears
        // intentUri so openNextScreen ignores the link.
        try {
            Intent intent = getIntent();
            intentUri = intent.getData();
            if (intentUri != null) {
                if (!intentUri.getAuthority().equals("www.merchant-app.example"))
                    throw new Exception("Unsupported Operation");
                Log.d("BANGGA-PATH", intentUri.getPath());
            }

        } catch (Exception qr) {
            intentUri = null;
            Log.d("BANGGA", "Err");
        }

        // With every permission already granted, the app skips both the prompt and checkPlayerId
        // and goes straight to openNextScreen. Otherwise the system prompt is shown and the flow
        // resumes in onRequestPermissionsResult.
        if (hasAllPermissions() == true) {

            openNextScreen();

        } else if (hasAllPermissions() == true) {
            openNextScreen();
        } else {
            askPermissions();
        }

    }

    /**
     * Acts only when stateChanges.getFrom().isSubscribed() is false and stateChanges.getTo().isSubscribed() is true. In that case
     * it stores stateChanges.getTo().getUserId() as regId in MerchantInfo and marks subscribed. Any exception
     * is logged and dropped.
     */
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        try {
            if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed()) {
                String trg_id = stateChanges.getTo().getUserId();
                Log.i("REGID", "UPDATE ID onOSPermissionChanged PLAYER ID : " + trg_id);
                // Once this flag is true, a later checkPlayerId with a short or KOSONG id goes to
                // openNextScreen directly instead of through checkPlayerIdLp.
                subscribed = true;

                SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("regId", trg_id);
                // commit writes synchronously, so regId is stored before this callback returns.
                editor.commit();
            }
            Log.i("REGID", "UPDATE ID onOSPermissionChanged : " + stateChanges);
        } catch (Exception ex) {
            Log.i("REGID", "UPDATE ID onOSPermissionChanged ERROR ");
        }
    }

    /**
     * Handles two request codes. For 200 it picks the index layout by API level with the same
     * three-way split as askPermissions, written here as above S, then not S (which means below S
     * after the first test), then exactly S. When the checked results are all granted, it
     * continues to checkPlayerId; otherwise it shows a dialog that lets the user ask again or
     * skip.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {
            // Request code 544 reads the first two results, reports them only by toast and does
            // not navigate.
            case 544:

                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean StoragePermission2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    Toast.makeText(SplashScreen.this, StoragePermission && StoragePermission2 ? "Storage Permissions Granted" : "Storage Permissions Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200:
                // Above S the indices follow the first array in askPermissions: 0 is CAMERA
                // through 9 BLUETOOTH_CONNECT, then 10 and 11 are coarse and fine location.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                    Log.d("TPIZIN", "onRequestPermissionsResult Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " >= " + Build.VERSION_CODES.S);
                    // Android delivers empty result arrays when a permission request is
                    // interrupted; that case takes the else below instead of reading indices.
                    if (grantResults.length > 0) {

                        Log.d("list grant result ", grantResults.toString());

                        boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean readContactAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                        boolean readMediaImage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                        boolean readPhoneAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                        boolean readInternetAccepted = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                        boolean readAccessNetworkStateAccepted = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                        boolean readVibrateAccepted = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                        boolean readBtScan = grantResults[7] == PackageManager.PERMISSION_GRANTED;
                        boolean readBtAdv = grantResults[8] == PackageManager.PERMISSION_GRANTED;
                        boolean readBtCn = grantResults[9] == PackageManager.PERMISSION_GRANTED;
                        boolean readCoarseLocation = grantResults[10] == PackageManager.PERMISSION_GRANTED;
                        boolean readFineLocation = grantResults[11] == PackageManager.PERMISSION_GRANTED;


                        Log.d("TPIZIN", "CODE.S cameraAccepted " + cameraAccepted + " readContactAccepted " + readContactAccepted
                                + " readMediaImage " + readMediaImage + " readPhoneAccepted " + readPhoneAccepted + " readInternetAccepted " + readInternetAccepted
                                + " readAccessNetworkStateAccepted " + readAccessNetworkStateAccepted + " readVibrateAccepted " + readVibrateAccepted + " readBtScan " + readBtScan
                                + " readBtAdv " + readBtAdv + " readBtCn " + readBtCn + " readCoarseLocation " + readCoarseLocation + " readFineLocation " + readFineLocation);

                        // Location results (indices 10 and 11) are logged but not part of this
                        // test, so the user can continue with location denied on these versions.
                        // hasAllPermissions still requires location, so the prompt comes back on
                        // the next launch.
                        if (cameraAccepted && readContactAccepted && readMediaImage && readPhoneAccepted &&
                                readInternetAccepted && readAccessNetworkStateAccepted && readVibrateAccepted
                                && readBtScan && readBtAdv && readBtCn) {
                            checkPlayerId();
                        } else {
                            Log.d("TPIZIN", "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT + " CODE.S requestCode " + requestCode + " permissions " + permissions.toString() + " grantResults " + grantResults.toString());
                            // OK calls askPermissions again, which returns to this method with
                            // code 200. BATAL dismisses the dialog and continues to checkPlayerId
                            // with the permissions still missing.
                            AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
                            alertDialog.setTitle("Permission dibutuhkan!");
                            alertDialog.setMessage("Aplikasi membutuhan beberapa permission. Anda harus mengijinkan aplikasi untuk memakai fitur - fitur tersebut, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            askPermissions();
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "BATAL",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            checkPlayerId();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        hasAllPermissions();
                    }
                } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.S) {
                    Log.d("TPIZIN", "onRequestPermissionsResult Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.S);
                    if (grantResults.length > 0) {

                        Log.d("list grant result ", grantResults.toString());

                        boolean coarseLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean fineLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                        boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                        boolean readContactAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                        boolean readStorageAccepted = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                        boolean writeStorageAccepted = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                        boolean readPhoneAccepted = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                        boolean readBluetoothAccepted = grantResults[7] == PackageManager.PERMISSION_GRANTED;
                        boolean readBluetoothAdmAccepted = grantResults[8] == PackageManager.PERMISSION_GRANTED;
                        boolean readInternetAccepted = grantResults[9] == PackageManager.PERMISSION_GRANTED;
                        boolean readAccessNetworkStateAccepted = grantResults[10] == PackageManager.PERMISSION_GRANTED;
                        boolean readVibrateAccepted = grantResults[11] == PackageManager.PERMISSION_GRANTED;
                        Log.d("TPIZIN", "CODE.S coarseLocationAccepted " + coarseLocationAccepted + " fineLocationAccepted " + fineLocationAccepted +
                                " cameraAccepted " + cameraAccepted + " readContactAccepted " + readContactAccepted +
                                " readStorageAccepted " + readStorageAccepted + " writeStorageAccepted " + writeStorageAccepted +
                                " readPhoneAccepted " + readPhoneAccepted + " readBluetoothAccepted " + readBluetoothAccepted +
                                " readBluetoothAdmAccepted " + readBluetoothAdmAccepted + " readInternetAccepted " + readInternetAccepted +
                                " readAccessNetworkStateAccepted " + readAccessNetworkStateAccepted + " readVibrateAccepted " + readVibrateAccepted
                        );

                        // Below S all twelve results must be granted to continue without the
                        // dialog.
                        if (coarseLocationAccepted && fineLocationAccepted && cameraAccepted && readContactAccepted && readStorageAccepted && writeStorageAccepted && readPhoneAccepted && readBluetoothAccepted && readBluetoothAdmAccepted && readInternetAccepted && readAccessNetworkStateAccepted && readVibrateAccepted) {
                            checkPlayerId();
                        } else {
                            Log.d("TPIZIN", "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT + " CODE.S requestCode " + requestCode + " permissions " + permissions.toString() + " grantResults " + grantResults.toString());
                            // Same dialog behaviour as the branch above S: OK asks again, and
                            // BATAL continues without the missing permissions.
                            AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
                            alertDialog.setTitle("Permission dibutuhkan!");
                            alertDialog.setMessage("Aplikasi membutuhan beberapa permission. Anda harus mengijinkan aplikasi untuk memakai fitur - fitur tersebut, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            askPermissions();
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "BATAL",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            checkPlayerId();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        hasAllPermissions();
                    }
                } else {
                    // Exactly S: there are thirteen results, with external storage at 4 and 5, the
                    // split Bluetooth permissions at 7 to 9, and the normal permissions at 10 to
                    // 12.
                    Log.d("TPIZIN", "onRequestPermissionsResult Build.VERSION.SDK_INT >= Build.VERSION_CODES.S " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.S);
                    if (grantResults.length > 0) {

                        Log.d("list grant result ", grantResults.toString());

                        boolean coarseLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean fineLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                        boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                        boolean readContactAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                        boolean readStorageAccepted = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                        boolean writeStorageAccepted = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                        boolean readPhoneAccepted = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                        boolean readBtScan = grantResults[7] == PackageManager.PERMISSION_GRANTED;
                        boolean readBtAdv = grantResults[8] == PackageManager.PERMISSION_GRANTED;
                        boolean readBtCn = grantResults[9] == PackageManager.PERMISSION_GRANTED;
                        boolean readInternetAccepted = grantResults[10] == PackageManager.PERMISSION_GRANTED;
                        boolean readAccessNetworkStateAccepted = grantResults[11] == PackageManager.PERMISSION_GRANTED;
                        boolean readVibrateAccepted = grantResults[12] == PackageManager.PERMISSION_GRANTED;
                        Log.d("TPIZIN", "CODE.S coarseLocationAccepted " + coarseLocationAccepted + " fineLocationAccepted " + fineLocationAccepted +
                                " cameraAccepted " + cameraAccepted + " readContactAccepted " + readContactAccepted +
                                " readStorageAccepted " + readStorageAccepted + " writeStorageAccepted " + writeStorageAccepted +
                                " readPhoneAccepted " + readPhoneAccepted + " readBtScan " + readBtScan +
                                " readBtAdv " + readBtAdv + " readBtCn " + readBtCn + " readInternetAccepted " + readInternetAccepted +
                                " readAccessNetworkStateAccepted " + readAccessNetworkStateAccepted + " readVibrateAccepted " + readVibrateAccepted
                        );

                        // All thirteen results must be granted here before checkPlayerId runs
                        // without the dialog.
                        if (coarseLocationAccepted && fineLocationAccepted && cameraAccepted && readContactAccepted && readStorageAccepted && writeStorageAccepted && readPhoneAccepted && readBtScan && readBtAdv && readBtCn && readInternetAccepted && readAccessNetworkStateAccepted && readVibrateAccepted) {
                            checkPlayerId();
                        } else {
                            Log.d("TPIZIN", "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT + " CODE.S requestCode " + requestCode + " permissions " + permissions.toString() + " grantResults " + grantResults.toString());
                            // Same dialog behaviour as the other two branches: OK asks again, and
                            // BATAL continues to checkPlayerId.
                            AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
                            alertDialog.setTitle("Permission dibutuhkan!");
                            alertDialog.setMessage("Aplikasi membutuhan beberapa permission. Anda harus mengijinkan aplikasi untuk memakai fitur - fitur tersebut, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            askPermissions();
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "BATAL",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            checkPlayerId();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        hasAllPermissions();
                    }
                }
                break;
        }

    }
}
