/*
 * Shows the signed-in merchant's account screen. The header (photo, name, phone, merchant id,
 * formatted balance and level) comes from the local settings table and helper lookups, and a set
 * of cards and a list open the edit, photo, bank-account, settings, help, delete and logout flows.
 * onCreate wires the views and listeners, then loadUserData fills them and fires a server check
 * that shows or hides the upgrade card; onResume repeats loadUserData, so edits made on other
 * screens appear on return. Location runs from the Play Services client connection through a
 * settings check to a one-shot last-location read, and the latitude and longitude strings it
 * stores are appended to the two QR payloads. The QR requests and the upgrade check share one
 * lazily created Volley queue; drawer items route to other screens and gate top-up and transfer on
 * an upgrade status held in a local JSON file.
 */
package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.Login.SendEmailCs;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Register.SyaratDanKetentuan;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPMutasiRekap;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.NorekList;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import adapter.MenuAdapter;
import com.google.android.gms.common.ConnectionResult;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import maintenance.MaintenanceChecker;
import app.network.TpRequest;
import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Implements the page-change callbacks with empty bodies. The Play Services connection callbacks
 * drive the location chain, and onLocationChanged writes the same latitude and longitude fields
 * that requestLastLocation fills.
 */
public class UserAccount extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ViewPagerEx.OnPageChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Tappable cards looked up in onCreate. Each listener attached there either opens one screen
     * or starts one action in this class.
     */
    CardView cardQr;
    CardView cardQrVisit;
    CardView cardUser;
    CardView cardStore;
    CardView cardPassword;
    CardView cardPhone;
    CardView cardEmail;
    CardView cardPin;
    CardView cardPhoto;
    CardView cardBankAccount;
    CardView cardSettings;
    CardView cardPartnership;
    CardView cardHelp;
    CardView cardTerms;
    CardView cardRateApp;
    CardView cardDeleteAccount;
    Button logoutButton;
    CardView cardPrivacy;
    /**
     * Its visibility is set twice per refresh: first from the local level code in loadUserData,
     * then again from the server answer in checkUpgradeStatus, which can arrive later and override
     * it.
     */
    CardView cardUpgrade;
    CardView cardDoc;

    /**
     * Built and connected in onCreate, disconnected in onStop and reconnected in onRestart. Each
     * successful connect lands in onConnected, which starts the location settings check.
     */
    GoogleApiClient googleApiClient;
    /**
     * Written only by onLocationChanged; nothing else in this class reads it.
     */
    Location currentLocation;
    /**
     * Created fresh on every checkLocationSettings call. It describes the accuracy wanted for the
     * settings check.
     */
    LocationRequest locationRequest;
    /**
     * Holds the last fix returned by the fused client. It is only set when the task succeeds with
     * a non-null result.
     */
    private Location lastLocation;
    private FusedLocationProviderClient locationClient;

    /**
     * Kept as text because they are only concatenated into the QR payloads. Until a location
     * result arrives they are null, and string concatenation writes null as the word null.
     */
    String latitude, longitude;
    DrawerLayout drawerLayout;
    MerchantHelper appHelper;
    /**
     * Opened once in onCreate. The readable database taken from it is queried on every
     * loadUserData call.
     */
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate right after construction.
     */
    private DataSyncHelper dataSync;
    /**
     * Readable handle used by the two raw queries in loadUserData.
     */
    SQLiteDatabase database;
    ImageView userPhoto;
    TextView userName, userPhone, userMid, userBalance, userLevel, appVersion;
    ListView listOptions;
    RecyclerView listOptionsUser;
    /**
     * Both are reassigned and closed within each loadUserData call, so neither holds an open
     * cursor between calls.
     */
    Cursor profileCursor, balanceCursor;
    /**
     * Filled by loadUserData from helper lookups. userPhoneValue also feeds the list's own QR
     * entry.
     */
    String userFullName, userPhoneValue, userEmail, salesCode, balanceText, userLevelValue;
    /**
     * Created by whichever of showBarcodeQr, showTpQrCode or checkUpgradeStatus runs first. Since
     * loadUserData runs in onCreate and calls checkUpgradeStatus, it normally exists before any
     * tap.
     */
    private RequestQueue requestQueue;

    /**
     * Crops a bitmap to the ellipse inscribed in its bounds. The oval is painted opaque on a
     * transparent canvas, then the source is drawn with SRC_IN, so only pixels inside the oval
     * keep the image and the corners stay transparent. A 200x100 input gives a 200x100 output
     * holding a horizontal ellipse, so the result is a true circle only for square inputs. The
     * input bitmap is recycled before returning, and callers must not draw or read it afterwards.
     */
    private Bitmap makeCircleBitmap(Bitmap bitmap) {
        // Output size equals input size, and the same rectangle is used as both source and
        // destination of the draw.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // create and initialize output bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // create canvas object
        Canvas canvas = new Canvas(outputBitmap);

        // create color
        int color = 0xFFFF0000;

        // create paint
        Paint paint = new Paint();

        // create rectangle
        Rect rect = new Rect(0, 0, width, height);

        // create rectangle for circle
        RectF rectF = new RectF(rect);

        // enable anti alias
        paint.setAntiAlias(true);

        // set canvas transparent
        canvas.drawARGB(0, 0, 0, 0);

        // Only this colour's alpha matters. SRC_IN keeps the source where the destination is
        // opaque, so any fully opaque colour gives the same mask.
        paint.setColor(color);

        // draw circle
        canvas.drawOval(rectF, paint);

        // enable SRC_IN
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw bitmap
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // release bitmap
        bitmap.recycle();

        // return circular bitmap
        return outputBitmap;
    }

    /**
     * Reads the cached fused location once and stores it in latitude/longitude for the QR
     * payloads. Without any location permission it asks for fine and coarse location and returns; the result
     * comes back later through onRequestPermissionsResult.
     */
    private void requestLastLocation() {
        // The method stops only when neither fine nor coarse location is granted. Holding either
        // one is enough to go on and read the location.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist only from API 23. Below that level the method just
            // returns without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 is the case that onRequestPermissionsResult matches. That handler
                // calls this method again once either permission is granted.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            return;
        }
        // getLastLocation returns the cached fix, which can be null when the device has none yet.
        // Because the listener is bound to this activity, it is removed when the activity stops.
        locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // This local string is used only for the log line. On failure the latitude and
                // longitude fields keep whatever values they held before.
                String location = "0,0";
                // A task can succeed and still carry a null result, so both conditions are needed
                // before the location is read.
                if (task.isSuccessful() && task.getResult() != null) {
                    lastLocation = task.getResult();
                    latitude = String.valueOf(lastLocation.getLatitude());
                    longitude = String.valueOf(lastLocation.getLongitude());
                    // For example, latitude -6.2 and longitude 106.8 produce the log text
                    // -6.2,106.8. The QR payloads use the two fields, not this string.
                    location = new StringBuilder()
                            .append(latitude)
                            .append(",")
                            .append(longitude)
                            .toString();
                } else {
                    Log.e("LOKASI", "no location detected");
                    Log.w("LOKASI", "getLastLocation:exception", task.getException());
                }
                Log.d("LOKASI", location);
            }
        });
    }

    /**
     * Clears session data and always sends the user to the login screen. "logout" and "session"
     * each show their own toast; any other stage resets silently. The login opens on a cleared task
     * (home below included) and finish() removes this screen, so Back cannot return to the
     * signed-out account.
     */
    private void resetSession(String resetStage) {
        // Stays empty for any stage other than logout and session, and in that case no toast is
        // shown.
        String resetMessage = "";

        // Resets session data through the helper, passing msst and the text null, before any
        // navigation happens. The returned text is only logged.
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        // Compares with equals on resetStage, so the argument must not be null. Every call site in
        // this class passes logout.
        if (resetStage.equals("logout")) {
            resetMessage = "Logout Berhasil";
            Toast.makeText(UserAccount.this, resetMessage, Toast.LENGTH_SHORT).show();
        } else if (resetStage.equals("session")) {
            resetMessage = "Session Anda habis, silahkan login kembali";
            Toast.makeText(UserAccount.this, resetMessage, Toast.LENGTH_SHORT).show();
        }

        Intent logoutIntent = new Intent(this, LoginActivity.class);
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logoutIntent);
        finish();
    }

    /**
     * Fills the header from two rows of tabel_setting and from values the helper reads. It then
     * sets the level label and the upgrade card, formats the balance and finally fires
     * checkUpgradeStatus, whose reply can change the upgrade card again later. It runs from
     * onCreate and again from onResume, so each return to this screen re-queries the database and
     * sends a new status check.
     */
    private void loadUserData() {
        try {
            // Finds the photo row by its kode value. The image blob is read from column index 7 of
            // SELECT *, so this depends on the column order of tabel_setting.
            profileCursor = database.rawQuery("SELECT * FROM " + "tabel_setting" + " WHERE " + "kode" + " ='" + "foto_profil" + "'", null);

            byte[] image;
            // With no photo row it shows a long toast and leaves the default image; the balance
            // part below still runs.
            if (profileCursor.getCount() > 0) {
                profileCursor.moveToPosition(0);
                image = profileCursor.getBlob(7);
                // decodeByteArray returns null for bytes it cannot decode. Whatever then fails is
                // swallowed by the outer catch, and the rest of the method still runs.
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                userPhoto.setImageBitmap(makeCircleBitmap(bitmap));

                try {
                    // When the stored merchant photo link contains either of the two checked
                    // substrings, Picasso loads it asynchronously after replaceBaseUrl, with a
                    // circle transform. Once the download finishes it replaces the local bitmap
                    // set just above; otherwise the local bitmap stays.
                    String merchantLink = MerchantHelper.getMerchantData(this, "fp");
                    Log.d("USERACCOUNT", "FOTO " + "MainActivity " + merchantLink);

                    if (merchantLink.contains("tokopintar") || merchantLink.contains("bersama")  ) {
                        Picasso.get().load(MerchantHelper.replaceBaseUrl(this, merchantLink))
                                .transform(new CircleTransform())
                                .placeholder(R.drawable.image_ppc)
                                .into(userPhoto);
                    } else {
                        Log.d("USERACCOUNT", "FOTO " + "NOT LOAD " + merchantLink);
                    }
                } catch (Exception e) {
                    // A failure while reading or loading the link is only logged, and the local
                    // photo stays on screen.
                    Log.d("USERACCOUNT", "FOTO " + "MainActivity " + "ERR");
                }

            } else {
                Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

        }
        // Closed outside the try, so the cursor is released even when decoding or loading throws.
        // It is null only when the query failed before any earlier call had assigned it.
        if (profileCursor != null) {
            profileCursor.close();
        }

        Log.d("USERACCOUNT", "FOTO " + "" + MerchantHelper.getMerchantData(this, "fp"));
        // The balance row keeps the amount as text in column index 1.
        balanceCursor = database.rawQuery("SELECT * FROM " + "tabel_setting" + " WHERE " + "kode" + " ='" + "saldo" + "'", null);

        // A missing balance row sets balanceText to null, which leaves the balance view empty
        // further down.
        if (balanceCursor.getCount() > 0) {
            balanceCursor.moveToPosition(0);
            balanceText = balanceCursor.getString(1);
        } else {
            balanceText = null;
        }
        balanceCursor.close();
        // Level, name, phone and email come from the helper's database lookup. The sales code
        // comes from the merchant data instead.
        userLevelValue = MerchantHelper.getDatabaseString(this, "level");
        userFullName = MerchantHelper.getDatabaseString(this, "nama");
        userPhoneValue = MerchantHelper.getDatabaseString(this, "hp");
        userEmail = MerchantHelper.getDatabaseString(this, "email");
        salesCode = MerchantHelper.getMerchantData(this, "sales");

        // Level codes 0 to 3 map to User, Subdist, Merchant and Downliner. Only level 0 shows the
        // upgrade card here, and any other code leaves both the label and the card as they were.
        if (userLevelValue.equals("0")) {
            userLevel.setText("User");
            cardUpgrade.setVisibility(View.VISIBLE);
        } else if (userLevelValue.equals("1")) {
            userLevel.setText("Subdist");
            cardUpgrade.setVisibility(View.GONE);
        } else if (userLevelValue.equals("2")) {
            userLevel.setText("Merchant");
            cardUpgrade.setVisibility(View.GONE);
        } else if (userLevelValue.equals("3")) {
            userLevel.setText("Downliner");
            cardUpgrade.setVisibility(View.GONE);
        }

        // Formats with US grouping, e.g. "1500000" becomes "Rp. 1,500,000" and "2500.5" becomes
        // "Rp. 2,500.5". Without a stored balance the field stays empty.
        if (balanceText != null) {
            // Parsing goes through a double, so the stored text 1500000.00 prints as Rp.
            // 1,500,000, because the default number pattern drops trailing zeros.
            double dSaldo = Double.parseDouble(balanceText);
            // Locale.US fixes comma grouping and dot decimals whatever the device locale is. The
            // cast works because getNumberInstance returns a DecimalFormat for this locale.
            DecimalFormat dFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            balanceText = "Rp. " + dFormat.format(dSaldo);
        }

        userName.setText(userFullName);
        userPhone.setText(userPhoneValue);
        // The merchant id is read fresh from the helper each time instead of being stored in a
        // field.
        userMid.setText(MerchantHelper.getMerchantData(this, "idm"));
        userBalance.setText(balanceText);

        // Runs last so that the server answer overrides the card visibility chosen from the local
        // level above.
        checkUpgradeStatus();
    }

    /**
     * Builds the list from four parallel arrays of 13 entries each, which must stay the same
     * length and in the same order: entry i pairs userOptionId[i] with its title, description and
     * icon. The ids are not in position order because the click handler set in onCreate dispatches
     * on the id text read from each row, not on the row position.
     */
    private void setupOptionsMenu() {
        // For example, position 3 holds id 11 (Nomor Handphone) and position 5 holds id 3 (Kata
        // Sandi). Adding an entry means inserting into all four arrays at the same index and
        // giving it an id the click handler knows.
        final String[] userOptionId = new String[]{"0", "1", "2", "11", "12", "3", "4", "5", "6", "7", "8", "9", "10"};
        final String[] userOptionName = new String[]{
                "QRCode Saya",
                "Informasi Pengguna",
                "Informasi Toko",
                "Nomor Handphone",
                "Email",
                "Kata Sandi",
                "Pin Transaksi",
                "Upload Foto",
                "Daftar No. Rekening",
                "Pengaturan",
                "Bantuan",
                "Update Aplikasi",
                "Keluar"
        };
        final String[] userOptionDescription = new String[]{
                "Fitur cepat dengan QR Code",
                "Nama, Alamat Rumah, No KTP, No NPWP",
                "Nama Toko, Alamat Toko, Kode Pos",
                "Nomor Handphone Bersama",
                "Email Bersama",
                "Kata Sandi untuk masuk aplikasi",
                "Pin Transaksi untuk konfirmasi transaksi pada aplikasi",
                "Foto Selfie, Foto Toko, Foto KTP, Foto NPWP",
                "Kemudahan topup saldo dengan bank mitra",
                "Printer, Syncronize Data, Tiket Downliner",
                "Pesan bantuan helpdesk",
                "Nilai dan update aplikasi melalui PlayStore",
                "Keluar Akun"
        };
        // Drawable ids aligned with the titles. The user info, phone and email rows share the same
        // account icon.
        final int[] userOptionIcon = new int[]{
                R.drawable.ic_rqcode_grey_24dp,
                R.drawable.ic_text_account_circle_grey_24dp,
                R.drawable.ic_text_shopping_basket_grey_24dp,
                R.drawable.ic_text_account_circle_grey_24dp,
                R.drawable.ic_text_account_circle_grey_24dp,
                R.drawable.ic_text_lock_grey_24dp,
                R.drawable.ic_text_vpn_key_grey_24dp,
                R.drawable.ic_photo_camera_grey_24dp,
                R.drawable.ic_credit_card_grey_24dp,
                R.drawable.ic_settings_grey_24dp,
                R.drawable.ic_help_outline_grey_24dp,
                R.drawable.ic_system_update_grey_24dp,
                R.drawable.ic_exit_to_app_grey_24dp
        };

        // The click handler reads the id back from each row's txtId view, so the adapter's row
        // layout and this id array have to agree.
        MenuAdapter menuAdapter = new MenuAdapter(
                UserAccount.this,
                userOptionId,
                userOptionName,
                userOptionDescription,
                userOptionIcon
        );

        listOptions.setAdapter(menuAdapter);
    }

    /**
     * Asks the server for a value and, when the status is OK, opens the barcode dialog with an
     * encrypted payload built from that value plus the stored latitude and longitude. The reply
     * message is treated as a phone number: a leading 62 becomes 0, so 628123456 turns into
     * 08123456 and 08123456 passes through unchanged. The payload phone|lat|lon is then encrypted
     * by the helper with argument 2 and an explicit key string.
     */
    private void showBarcodeQr() {
        Log.d("SHOWQR", "s_user_phone " + userPhoneValue);

        // One request queue serves every tap and is stopped in onDestroy.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The request body is a JSON object holding the merchant id and the app version.
        Map<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(UserAccount.this, "idm"));
        // The same version literal is shown in the version label set in onCreate, so all copies of
        // it change together.
        params.put("appVersion", "3.0.250219.0");
        JSONObject jsonRequest = new JSONObject(params);

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(UserAccount.this, MerchantHelper.qrCodeTimeUrl),
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        String message = response.getString("message");
                        // The prefix test and the cut both assume the message is at least two
                        // characters long.
                        String tempPhoneNumber = message.substring(2, message.length());
                        // Only the two-character prefix 62 is rewritten. A message such as 0812 is
                        // used whole, not cut.
                        String userPhoneNumber = message.substring(0, 2).equals("62") ? "0" + tempPhoneNumber : message;
                        Intent showDialog = new Intent(UserAccount.this, DialogBarcode.class);
                        // Latitude and longitude are read when the reply arrives, not at the
                        // moment of the tap, so a fix that lands in between is already included.
                        showDialog.putExtra("data_text", appHelper.encryptPhoneWithKey(userPhoneNumber + "|" + latitude + "|" + longitude, "2", "QR_KEY_PLACEHOLDER"));
                        // The dialog gets show_text no and an empty text extra, so only the
                        // encoded data is passed on.
                        showDialog.putExtra("show_text", "no");
                        showDialog.putExtra("text", "");
                        startActivity(showDialog);

                    } else if (status.equals("ERR")) {
                        // ERR replies carry an array of messages, which the helper shows.
                        MerchantHelper popError = new MerchantHelper(UserAccount.this);
                        popError.showErrorArray(response.getJSONArray("message"));
                    } else {
                        // Any status other than OK or ERR gets a generic long toast.
                        Toast.makeText(UserAccount.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing status or message field is only printed, and the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged here, with no message to the user.
                Log.d("error nih ya ", "UserAccount " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each call builds a fresh header map carrying the merchant value stored under tn.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccount.this, "tn"));
                return headers;
            }
        };
        // setShouldCache(false) keeps Volley from answering from its cache, so each tap posts
        // again.
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Same request, header and error handling as showBarcodeQr, but the reply message is used as
     * is, without the 62 to 0 rewrite. It is encrypted with the helper's keyed method and argument
     * 2, and the encrypted string is passed in both data_text and text, where showBarcodeQr sends
     * an empty text.
     */
    private void showTpQrCode() {
        Log.d("SHOWQR", "showQRCodeTp");
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(UserAccount.this, "idm"));
        params.put("appVersion", "3.0.250219.0");
        JSONObject jsonRequest = new JSONObject(params);

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(UserAccount.this, MerchantHelper.qrCodeTimeUrl),
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        String message = response.getString("message");
                        Intent showDialog = new Intent(UserAccount.this, DialogBarcode.class);
                        // encryptPhoneKeyed is called once for each extra with the same input.
                        // Each extra holds whatever its own call returns.
                        showDialog.putExtra("data_text", appHelper.encryptPhoneKeyed(message + "|" + latitude + "|" + longitude, "2"));
                        showDialog.putExtra("show_text", "no");
                        showDialog.putExtra("text", appHelper.encryptPhoneKeyed(message + "|" + latitude + "|" + longitude, "2"));
                        startActivity(showDialog);

                    } else if (status.equals("ERR")) {
                        MerchantHelper popError = new MerchantHelper(UserAccount.this);
                        popError.showErrorArray(response.getJSONArray("message"));
                    } else {
                        Toast.makeText(UserAccount.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ya ", "UserAccount " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccount.this, "tn"));
                return headers;
            }
        };

        req.setShouldCache(false);
        // Shares the queue with the other requests, so this post waits behind any request already
        // in flight.
        requestQueue.add(req);
    }

    /**
     * Registers this activity for connection callbacks and connection failures with the location
     * API. connect() returns at once, and onConnected later starts checkLocationSettings.
     */
    private void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        } else {
            Log.i("GLOKASI", "Not Connected!");
        }
    }

    /**
     * Posts a general filter request of type DELETE_ACCOUNT. For each title and description entry
     * in an OK reply, it opens the update screen with tipe 5 to confirm the deletion. A local
     * home_internal file decides the wording: when the detail of its first entry contains the
     * checked marker, the title and brand words are swapped; otherwise the server's text is used.
     * An empty array opens nothing, and an ERR reply shows its message as a toast.
     */
    private void requestDeleteAccount() {
        Log.d("LENDING", "cekDataGeneral RUN");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("typeApps", "ANDROID");
        params.put("typeData", "DELETE_ACCOUNT");

        // TpRequest gets the params, the stored tn value and the literal NULL as its fourth
        // argument. Replies come back split into onSuccess and onError.
        TpRequest.send(this,
                MerchantHelper.generalFilterUrl,
                params,
                MerchantHelper.getMerchantData(this, "tn"),
                "NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObjectResponse) {
                        try {
                            String status = jsonObjectResponse.getString("status");

                            if (status.equals("OK")) {
                                Log.d("LENDING", "cekDataGeneral " + jsonObjectResponse.toString());

                                String title;
                                String description;
                                JSONArray jsonArray = jsonObjectResponse.getJSONArray("message");
                                // An empty message array means nothing is shown and no screen
                                // opens.
                                if (jsonArray.length() == 0) {
                                    return;
                                }

                                // Each element can start a screen, so a reply with two entries
                                // opens two screens stacked on top of each other.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        title = jsonObject.getString("title");
                                        description = jsonObject.getString("description");
                                        Log.d("description", description.toString());

                                    } catch (Exception e) {
                                        // An entry without title or description is skipped, and
                                        // the loop moves on to the next one.
                                        Log.d("LENDING", "PaymentDanaLanding " + e);
                                        continue;
                                    }

                                    // The choice hinges on reading the local file. A missing file,
                                    // an empty array or an absent detail key throws, and control
                                    // falls through to the generic screen below with the server's
                                    // own title.
                                    try {
                                        String sourceFile = "home_internal";
                                        JSONObject fileObject = JsonFileUtil.readJsonFile(UserAccount.this, sourceFile);
                                        JSONArray arrayHomeInternal = fileObject.optJSONArray("message");
                                        JSONObject jsonObjectHomeInternal = arrayHomeInternal.optJSONObject(0);
                                        String detailHomeInternal = jsonObjectHomeInternal.getString("detail");

                                        // only the BENTO variant opens the delete screen here
                                        if (!detailHomeInternal.contains("BENTO")) {
                                            continue;
                                        }
                                        title = "Menghapus Akun Bento";
                                        // replace swaps every occurrence of the phrase. A
                                        // description without either phrase passes through
                                        // unchanged.
                                        description = description.contains("Aplikasi Bersama") ? description.replace("Aplikasi Bersama", "Aplikasi BENTO") : description;
                                        description = description.contains("BERSAMA tidak") ? description.replace("BERSAMA tidak", "BENTO tidak") : description;

                                        Intent sendIntent = new Intent(UserAccount.this, UserAccountUpdate.class);
                                        sendIntent.putExtra("tipe", "5");
                                        sendIntent.putExtra("title", "Menghapus Akun Bento");
                                        sendIntent.putExtra("description", description);
                                        sendIntent.putExtra("req_data", "0");
                                        startActivity(sendIntent);
                                        // continue skips the generic screen below, so each entry
                                        // opens exactly one screen.
                                        continue;
                                    } catch (Exception e) {

                                    }

                                    // Reached only when the file check above threw. It starts the
                                    // screen with the title and description taken from the server.
                                    try {
                                        Intent sendIntent = new Intent(UserAccount.this, UserAccountUpdate.class);
                                        sendIntent.putExtra("tipe", "5");
                                        sendIntent.putExtra("title", title);
                                        sendIntent.putExtra("description", description);
                                        sendIntent.putExtra("req_data", "0");
                                        startActivity(sendIntent);
                                    } catch (Exception e) {
                                        Log.d("LENDING", "PaymentDanaLanding " + e);
                                    }
                                }
                            } else if (status.equals("ERR")) {
                                // ERR here carries a plain string message, unlike the message
                                // array in the QR replies.
                                String sMesage = jsonObjectResponse.getString("message");
                                Toast.makeText(UserAccount.this, sMesage, Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject result) {
                        // Only the status field of the error body reaches the user, as a long
                        // toast.
                        Log.d("LENDING", "cekDataGeneral " + result.toString());
                        try {
                            String status = result.getString("status");
                            Toast.makeText(UserAccount.this, status, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Posts the phone and the merchant id to the account status endpoint, and turns the answer
     * into two effects: the upgrade card's visibility and the cust_type_daftar preference. Code 00
     * with status_pengajuan UPGRADE_OPEN, or code 05, shows the card and stores Simple. Any other
     * 00 status, any other code, or a reply without status_code hides the card and stores the text
     * null. Only the 05 path reaches the description toast, because the other branches return
     * first.
     */
    private void checkUpgradeStatus() {
        Log.d("UPGRADE_ACCOUNT", "checkDataPengajuanUpgrade run ");
        String baseUrl = MerchantHelper.replaceBaseUrl(UserAccount.this,
                MerchantHelper.baseUrlAws + "/api/v1/customer/checkstatus/account");
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        RequestQueue rQueue = requestQueue;
        Map<String, String> params = new HashMap<>();

        // The body carries the values stored under nh and idm.
        params.put("custNoHP", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));

        JSONObject jsonRequest = new JSONObject(params);

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, baseUrl, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("UPGRADE_ACC", "RESPONSE " + response.toString());
                        // The reply is checked as serialized text for the key before any parsing.
                        // A reply without it goes to the else branch, which hides the card.
                        if (response.toString().contains("status_code")) {
                            try {
                                String statusCode = response.getString("status_code");
                                String message = response.getString("description");

                                if (statusCode.equals("00")) {
                                    // A missing data or status_pengajuan throws JSONException. The
                                    // exception is only printed, and the card keeps the visibility
                                    // loadUserData gave it.
                                    JSONObject jsonObjectData = response.getJSONObject("data");
                                    String statusPengajuan = jsonObjectData.getString("status_pengajuan");

                                    if (statusPengajuan.equals("UPGRADE_OPEN")) {
                                        cardUpgrade.setVisibility(View.VISIBLE);
                                        SharedPreferences infoMerchant = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                        SharedPreferences.Editor editorMerchant = infoMerchant.edit();
                                        editorMerchant.putString("cust_type_daftar", "Simple");
                                        // commit writes synchronously, so the preference is stored
                                        // before the callback returns.
                                        editorMerchant.commit();
                                        return;
                                    } else {
                                        SharedPreferences infoMerchant = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                        SharedPreferences.Editor editorMerchant = infoMerchant.edit();
                                        editorMerchant.putString("cust_type_daftar", "null");
                                        editorMerchant.commit();
                                        cardUpgrade.setVisibility(View.GONE);
                                        return;
                                    }
                                } else if (statusCode.equals("05")) {
                                    // Code 05 also shows the card, but unlike 00 it falls through
                                    // to the description toast.
                                    cardUpgrade.setVisibility(View.VISIBLE);
                                    SharedPreferences infoMerchant = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editorMerchant = infoMerchant.edit();
                                    editorMerchant.putString("cust_type_daftar", "Simple");
                                    editorMerchant.commit();
                                } else {
                                    SharedPreferences infoMerchant = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editorMerchant = infoMerchant.edit();
                                    editorMerchant.putString("cust_type_daftar", "null");
                                    editorMerchant.commit();

                                    cardUpgrade.setVisibility(View.GONE);
                                    return;
                                }

                                try {
                                    // Any exception from showing the toast is ignored.
                                    Toast.makeText(UserAccount.this, message, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // A reply without status_code clears the preference and hides the
                                // card, the same as an unknown code.
                                SharedPreferences infoMerchant = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editorMerchant = infoMerchant.edit();
                                editorMerchant.putString("cust_type_daftar", "null");
                                editorMerchant.commit();

                                cardUpgrade.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("UPGRADE_ACCOUNT", "error " + error.toString());
                // Only failures without an HTTP response are reported to the user. Classes are
                // compared exactly, so a subclass of TimeoutError or NoConnectionError gets no
                // toast; HTTP errors are only logged and leave the card as it was.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        try {
                            // Show timeout error message
                            Toast.makeText(UserAccount.this,
                                    "Koneksi Terputus",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        try {
                            Toast.makeText(UserAccount.this,
                                    "Cek Koneksi Anda!",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccount.this, "tn"));

                return headers;
            }
        };

        // Caching is off, so each loadUserData call reaches the server.
        req.setShouldCache(false);
        rQueue.add(req);
    }

    /**
     * Asks Play Services whether the device settings meet a high-accuracy request with a 10 s
     * interval and a 1 s fastest interval. SUCCESS reads the last location, RESOLUTION_REQUIRED
     * shows the system dialog with request code 1000, and other codes do nothing. It needs
     * googleApiClient connected, which is why onConnected calls it.
     */
    public void checkLocationSettings() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        LocationSettingsRequest settingsRequest = builder.build();

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest)
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status locationStatus = locationSettingsResult.getStatus();
                // Statuses come from LocationSettingsStatusCodes. Any status besides the two
                // handled cases falls to default and does nothing.
                switch (locationStatus.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The dialog's answer arrives in onActivityResult, which only logs it,
                            // so accepting does not read a location here. The next reconnect from
                            // onRestart runs the check again.
                            locationStatus.startResolutionForResult(UserAccount.this, 1000);
                            return;
                        } catch (IntentSender.SendIntentException e) {
                            // A failure to launch the resolution is dropped silently.
                            return;
                        }
                    default:
                }
            }
        });
    }

    /**
     * Acts only when the clicked view is btn_home: it opens the home screen and finishes this one.
     * Any other view does nothing.
     */
    public void Home(View v) {
        Intent btn;
        if (v.getId() == R.id.btn_home) {
            btn = new Intent(this, MainActivity.class);
            startActivity(btn);
            finish();
        }
    }

    /**
     * The page-change callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    /**
     * Routes drawer items to screens. Most items open a screen and close the drawer, and home,
     * notifications, settings, history, mutation and agents also finish this activity; profile
     * only finishes, because it is this screen. Top-up and transfer first read status_upgrade of
     * the CUSTOMER entry in home_internal: approved or an unknown value opens the screen, proses
     * shows an info dialog, and reject offers to restart the upgrade. It returns true for every
     * item, so the tapped item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        Intent intent;
        // Starts empty, so when the read below fails, later lookups run against an empty object
        // instead of null.
        JSONObject fileObject = new JSONObject();

        try {
            String homeInternal = "home_internal";
            fileObject = JsonFileUtil.readJsonFile(UserAccount.this, homeInternal);
        } catch (Exception e) {
            // The alert is shown before the item is handled, and handling continues underneath it.
            AlertDialog AD = new AlertDialog.Builder(UserAccount.this).create();
            AD.setCancelable(false);
            AD.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            AD.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AD.show();
        }

        int id = item.getItemId();
        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Profile finishes without starting anything, which returns to the screen below.
            finish();
        } else if (id == R.id.nav_notif) {
            intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent doc = new Intent(this, DokumenUpdate.class);
            startActivity(doc);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent doc = new Intent(this, DokumenKesepahaman.class);
            startActivity(doc);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
            // no action for favorites
        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // status_upgrade is compared ignoring case, so APPROVED also opens top-up. Each
                // branch reads the file entry again instead of keeping the value.
                if (JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent btn = new Intent(UserAccount.this, TopupVirtualAccount.class);
                    btn.putExtra("jenis_data", "manual_topup");
                    startActivity(btn);
                } else if (JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog AD = new AlertDialog.Builder(UserAccount.this).create();
                    AD.setCancelable(false);
                    AD.setTitle("Layanan Tidak Aktif");

                    try {
                        // A pesan_upgrade value in the file replaces the default wait message when
                        // it is present.
                        AD.setMessage(JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        AD.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    AD.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AD.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog AD = new AlertDialog.Builder(UserAccount.this).create();
                    AD.setCancelable(false);
                    AD.setTitle("Layanan Tidak Aktif");
                    try {
                        AD.setMessage(JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        AD.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // Ya opens the upgrade form with the same extras the upgrade card sends.
                    AD.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }

                    });
                    AD.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AD.show();
                    dialogShown = true;
                } else {
                    // Any status other than the three known ones opens top-up directly.
                    Intent btn = new Intent(UserAccount.this, TopupVirtualAccount.class);
                    btn.putExtra("jenis_data", "manual_topup");
                    startActivity(btn);
                }
            } catch (Exception e) {
                // Any exception while reading the status, such as a missing CUSTOMER entry or key,
                // also opens top-up directly.
                Intent btn = new Intent(UserAccount.this, TopupVirtualAccount.class);
                btn.putExtra("jenis_data", "manual_topup");
                startActivity(btn);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Runs for every outcome above, but this screen stays open while a dialog is showing.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            // The same gate as top-up, but it opens TransferMenu, which takes no extras.
            try {
                if (JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent btn = new Intent(UserAccount.this, TransferMenu.class);
                    startActivity(btn);
                } else if (JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {

                    AlertDialog AD = new AlertDialog.Builder(UserAccount.this).create();
                    AD.setCancelable(false);
                    AD.setTitle("Layanan Tidak Aktif");
                    try {
                        AD.setMessage(JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        AD.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    AD.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AD.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog AD = new AlertDialog.Builder(UserAccount.this).create();
                    AD.setCancelable(false);
                    AD.setTitle("Layanan Tidak Aktif");
                    try {
                        AD.setMessage(JsonFileUtil.findDetailArray(this, fileObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        AD.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    AD.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }

                    });

                    AD.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AD.show();
                    dialogShown = true;
                } else {
                    Intent btn = new Intent(UserAccount.this, TransferMenu.class);
                    startActivity(btn);
                }
            } catch (Exception e) {
                Intent btn = new Intent(UserAccount.this, TransferMenu.class);
                startActivity(btn);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            intent = new Intent(this, RewardPointMutasi.class);
            // The point history screen gets a type label and a data key. This screen stays open
            // underneath.
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {
            // no action for deposit transactions
        } else if (id == R.id.nav_solrilin_transaksi) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            // closeDrawers closes every drawer, not only the start one.
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            intent = new Intent(this, SendEmailCs.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Only asks for confirmation; resetSession runs when Ya is pressed.
            AlertDialog.Builder popLogout = new AlertDialog.Builder(this);
            popLogout.setCancelable(true);
            popLogout.setMessage("Apakah anda yakin logout dari aplikasi?");
            popLogout.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetSession("logout");
                }
            });
            popLogout.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            popLogout.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Looks up the drawer again and closes it for every item, including those that already
        // closed it. Closing a drawer that is already closed changes nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("ResultData", requestCode + "/" + resultCode + "/" + intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        checkLocationSettings();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GLOKASI", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("GLOKASI", "Connection Suspended!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting the analytics instance initialises it; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.user_account_main);
        new MaintenanceChecker(UserAccount.this).checkMaintenance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout = drawer;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setDisplayShowTitleEnabled(false);
        // A custom action bar view replaces the title, which is hidden just above.
        View myActionBarView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        myActionBar.setCustomView(myActionBarView);
        myActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable background = getResources().getDrawable(R.drawable.actionbar_background);
        myActionBar.setBackgroundDrawable(background);

        appHelper = new MerchantHelper(this);
        // Starts the connect early. The connection callbacks use locationClient, which is assigned
        // two lines later in the same main-thread pass, before any callback can run.
        buildGoogleApiClient();

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        dbHelper = new DatabaseHelper(UserAccount.this);
        dataSync = new DataSyncHelper(UserAccount.this);
        dataSync.open();
        // A readable handle is enough because this screen only runs SELECT queries.
        database = dbHelper.getReadableDatabase();

        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userName = (TextView) findViewById(R.id.user_name);
        userPhone = (TextView) findViewById(R.id.user_phone);
        userMid = (TextView) findViewById(R.id.user_mid);
        userBalance = (TextView) findViewById(R.id.user_balance);
        userLevel = (TextView) findViewById(R.id.user_level);
        appVersion = (TextView) findViewById(R.id.app_version);
        listOptions = (ListView) findViewById(R.id.list_options);
        listOptionsUser = (RecyclerView) findViewById(R.id.list_options_user);

        // Must follow the listOptions lookup, since it sets that view's adapter.
        setupOptionsMenu();

        cardQrVisit = (CardView) findViewById(R.id.cardQrKunjungan);
        cardQr = (CardView) findViewById(R.id.cardQr);
        cardUser = (CardView) findViewById(R.id.cardUser);
        cardStore = (CardView) findViewById(R.id.cardToko);
        cardPassword = (CardView) findViewById(R.id.cardSandi);
        cardPhone = (CardView) findViewById(R.id.cardNoHp);
        cardEmail = (CardView) findViewById(R.id.cardEmail);
        cardPin = (CardView) findViewById(R.id.cardPin);
        cardPhoto = (CardView) findViewById(R.id.cardFoto);
        cardBankAccount = (CardView) findViewById(R.id.cardNoRek);
        cardSettings = (CardView) findViewById(R.id.cardSet);
        cardPartnership = (CardView) findViewById(R.id.cardPks);
        cardHelp = (CardView) findViewById(R.id.cardHelp);
        cardTerms = (CardView) findViewById(R.id.cardSyk);
        cardDoc = (CardView) findViewById(R.id.cardDoc);
        cardRateApp = (CardView) findViewById(R.id.cardPs);
        cardDeleteAccount = (CardView) findViewById(R.id.cardDelete);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        cardPrivacy = (CardView) findViewById(R.id.cardKp);

        // Found before loadUserData runs, because loadUserData sets its visibility.
        cardUpgrade = (CardView) findViewById(R.id.cardUserUpgrade);

        // Opens the upgrade form with tipe 0, the title Pengajuan Upgrade and req_data 0.
        cardUpgrade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                intent.putExtra("tipe", "0");
                intent.putExtra("title", "Pengajuan Upgrade");
                intent.putExtra("description", "-");
                intent.putExtra("req_data", "0");
                startActivity(intent);

            }
        });

        cardQrVisit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeQr();
            }
        });

        cardQr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTpQrCode();
            }
        });

        cardUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkReviewKtp decides whether the user info form opens or the helper's upgrade
                // dialog appears. The card sends tipe 0 with req_data 1, while the list item with
                // the same title sends tipe 1 with req_data 0.
                boolean dataCheck = appHelper.checkReviewKtp(UserAccount.this);
                Log.d("UPDATE_ACCOUNT", "BTN_SAVE " + "pengguna");
                if (dataCheck == true) {

                    Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                    intent.putExtra("tipe", "0");
                    intent.putExtra("title", "Informasi Pengguna");
                    intent.putExtra("description", "-");
                    intent.putExtra("req_data", "1");
                    startActivity(intent);
                } else {
                    appHelper.showUpgradeDialog();
                }
            }
        });
        cardStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                intent.putExtra("tipe", "2");
                intent.putExtra("title", "Informasi Toko");
                intent.putExtra("description", "-");
                intent.putExtra("req_data", "0");
                startActivity(intent);
            }
        });
        cardPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                // Uses the same tipe 11 as the list entry, but with the shorter title Nomor
                // Handphone.
                intent.putExtra("tipe", "11");
                intent.putExtra("title", "Nomor Handphone");
                intent.putExtra("description", "-");
                intent.putExtra("req_data", "0");
                startActivity(intent);
            }
        });
        cardEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                intent.putExtra("tipe", "12");
                // The title says Email Bersama while the list shows the label Email; both send
                // tipe 12.
                intent.putExtra("title", "Email Bersama");
                intent.putExtra("description", "-");
                intent.putExtra("req_data", "0");
                startActivity(intent);
            }
        });
        cardPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                intent.putExtra("tipe", "3");
                intent.putExtra("title", "Kata Sandi");
                intent.putExtra("description", "-");
                intent.putExtra("req_data", "0");
                startActivity(intent);
            }
        });
        cardPin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, UserAccountUpdate.class);
                intent.putExtra("tipe", "4");
                intent.putExtra("title", "Pin Transaksi");
                intent.putExtra("description", "-");
                intent.putExtra("req_data", "0");
                startActivity(intent);
            }
        });
        cardPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo upload screen, which takes no extras.
                Intent intent = new Intent(UserAccount.this, UserAccountPhoto.class);
                startActivity(intent);
            }
        });
        cardBankAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, NorekList.class);
                startActivity(intent);
            }
        });
        cardSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, Setting.class);
                startActivity(intent);
            }
        });
        cardPartnership.setOnClickListener(new OnClickListener() {
            // A tap on this card does nothing.
            @Override
            public void onClick(View v) {
            }
        });
        cardHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccount.this, Support.class);
                startActivity(intent);
            }
        });
        cardTerms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The terms page gets its title and page address as extras. Any exception
                    // while starting it is only logged.
                    Intent vieweditor = new Intent(UserAccount.this, SyaratDanKetentuan.class);
                    vieweditor.putExtra("title", "Syarat Penggunaan");
                    vieweditor.putExtra("link", "https://www.shop.example/pages/terms-and-conditions");
                    startActivity(vieweditor);
                } catch (Exception e) {
                    Log.d("USER", "Syarat dan ketentuan");
                }
            }
        });
        cardPrivacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The same viewer as the terms card, with the privacy title and page.
                    Intent vieweditor = new Intent(UserAccount.this, SyaratDanKetentuan.class);
                    vieweditor.putExtra("title", "Kebijakan Privasi");
                    vieweditor.putExtra("link", "https://www.shop.example/pages/privacy-and-policy");
                    startActivity(vieweditor);
                } catch (Exception e) {
                    Log.d("USER", "Syarat dan ketentuan");
                }
            }
        });
        cardRateApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first. If no app handles it, it opens the web
                // store page for the same package name.
                final String appPackageName = getPackageName();
                Log.d("PCN", appPackageName);
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        cardDoc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same photo screen as cardPhoto.
                Intent intent = new Intent(UserAccount.this, UserAccountPhoto.class);
                startActivity(intent);
            }
        });

        cardDeleteAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not ask for confirmation here; the screen opened from the server reply
                // handles the deletion step.
                requestDeleteAccount();
            }
        });

        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same confirmation as the drawer logout item and list entry 10.
                AlertDialog.Builder popLogout = new AlertDialog.Builder(UserAccount.this);
                popLogout.setCancelable(true);
                popLogout.setMessage("Apakah anda yakin logout dari aplikasi?");
                popLogout.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetSession("logout");
                    }
                });
                popLogout.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                popLogout.show();
            }
        });

        // The label reads versi 3.0.250219.0, built from the same literal sent in both QR
        // requests, so all copies change together.
        String version = new StringBuilder()
                .append("versi ")
                .append("3.0.250219.0")
                .toString();
        appVersion.setText(version);

        // The first fill of the header. onResume runs right after onCreate and calls it again, so
        // a fresh start runs it twice and sends two upgrade checks.
        loadUserData();
        listOptions.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branch is chosen from the text of the row's txtId view, not from position.
                String menuId = ((TextView) view.findViewById(R.id.txtId)).getText().toString();
                Intent actPos;

                // Id 0 opens the barcode dialog with the stored phone encrypted by the keyed
                // method with argument 1. There is no location and no server call, unlike the two
                // QR cards.
                if (menuId.equals("0")) {
                    actPos = new Intent(UserAccount.this, DialogBarcode.class);
                    actPos.putExtra("data_text", appHelper.encryptPhoneKeyed(userPhoneValue, "1"));
                    actPos.putExtra("show_text", "no");
                    actPos.putExtra("text", appHelper.encryptPhoneKeyed(userPhoneValue, "1"));
                } else if (menuId.equals("11")) {
                    actPos = new Intent(UserAccount.this, UserAccountUpdate.class);
                    actPos.putExtra("tipe", "11");
                    actPos.putExtra("title", "Nomor Handphone Bersama");
                    actPos.putExtra("description", "-");
                    actPos.putExtra("req_data", "0");
                } else if (menuId.equals("12")) {
                    actPos = new Intent(UserAccount.this, UserAccountUpdate.class);
                    actPos.putExtra("tipe", "12");
                    actPos.putExtra("title", "Email Bersama");
                    actPos.putExtra("description", "-");
                    actPos.putExtra("req_data", "0");
                } else if (menuId.equals("1")) {
                    // The list sends tipe 1 with req_data 0 for Informasi Pengguna, with no
                    // checkReviewKtp gate, unlike cardUser.
                    actPos = new Intent(UserAccount.this, UserAccountUpdate.class);
                    actPos.putExtra("tipe", "1");
                    actPos.putExtra("title", "Informasi Pengguna");
                    actPos.putExtra("description", "-");
                    actPos.putExtra("req_data", "0");
                } else if (menuId.equals("2")) {
                    actPos = new Intent(UserAccount.this, UserAccountUpdate.class);
                    actPos.putExtra("tipe", "2");
                    actPos.putExtra("title", "Informasi Toko");
                    actPos.putExtra("description", "-");
                    actPos.putExtra("req_data", "0");
                } else if (menuId.equals("3")) {
                    actPos = new Intent(UserAccount.this, UserAccountUpdate.class);
                    actPos.putExtra("tipe", "3");
                    actPos.putExtra("title", "Kata Sandi");
                    actPos.putExtra("description", "-");
                    actPos.putExtra("req_data", "0");
                } else if (menuId.equals("4")) {
                    actPos = new Intent(UserAccount.this, UserAccountUpdate.class);
                    actPos.putExtra("tipe", "4");
                    actPos.putExtra("title", "Pin Transaksi");
                    actPos.putExtra("description", "-");
                    actPos.putExtra("req_data", "0");
                } else if (menuId.equals("5")) {
                    // Ids 5 to 8 open their screens without extras.
                    actPos = new Intent(UserAccount.this, UserAccountPhoto.class);
                } else if (menuId.equals("6")) {
                    actPos = new Intent(UserAccount.this, NorekList.class);
                } else if (menuId.equals("7")) {
                    actPos = new Intent(UserAccount.this, Setting.class);
                } else if (menuId.equals("8")) {
                    actPos = new Intent(UserAccount.this, Support.class);
                } else if (menuId.equals("9")) {
                    // The same store fallback as cardRateApp. It returns early because it has
                    // already started its own intent.
                    final String appPackageName = getPackageName();
                    Log.d("PCN", appPackageName);
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    return;
                } else if (menuId.equals("10")) {
                    // Logout needs confirmation; resetSession runs only when Ya is pressed.
                    AlertDialog.Builder popLogout = new AlertDialog.Builder(UserAccount.this);
                    popLogout.setCancelable(true);
                    popLogout.setMessage("Apakah anda yakin logout dari aplikasi?");
                    popLogout.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resetSession("logout");
                        }
                    });
                    popLogout.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    popLogout.show();
                    return;
                } else {
                    // Unknown ids do nothing.
                    return;
                }

                // Reached only by the branches that assigned actPos.
                startActivity(actPos);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        Log.d("GLOKASI", "onLocationChanged Latitude: " + String.valueOf(currentLocation.getLatitude()));
        Log.d("GLOKASI", "onLocationChanged Longitude: " + String.valueOf(currentLocation.getLongitude()));

        latitude = String.valueOf(currentLocation.getLatitude());
        longitude = String.valueOf(currentLocation.getLongitude());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action button.
        if (item.getItemId() == R.id.action_settings) {
            // action_settings opens the drawer instead of a settings screen.
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, which Android delivers when the request is cancelled,
                // does nothing.
                if (0 < grantResults.length) {
                    Log.d("GLOKASI", grantResults.toString());
                    boolean AccessFineLocationPermitted =
                            (grantResults[0] == 0);
                    boolean AccessCoarseLocationPermitted =
                            (grantResults[1] == 0);
                    // The location is read when either result is granted.
                    if (!AccessFineLocationPermitted && !AccessCoarseLocationPermitted) {
                        Log.i("GLOKASI", "GPS Offline");
                    } else {
                        Log.i("GLOKASI", "Terima Kasih Telah Mengijinkan Akses GPS");
                        // Calls requestLastLocation again, which now passes its permission check
                        // and reads the location.
                        requestLastLocation();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        googleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserData();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
