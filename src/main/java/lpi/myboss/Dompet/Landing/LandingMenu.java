/*
 * Drives a landing screen inside a navigation drawer: a header with the user's avatar, name, phone
 * and formatted balance read from the local settings table, and a swipe-to-refresh list of credit
 * rows fetched from the server. onCreate wires the views and opens the helpers and the readable
 * database, then calls loadProfile and loadLendingList in that order; a swipe calls
 * loadLendingList again, and a row tap goes through openLendingItem. The field lendingList is
 * shared across loads: it is cleared before a request and refilled from the two arrays of a
 * successful response before a new MenuAdapter is set. Drawer picks are routed by
 * onNavigationItemSelected, where top-up and transfer are gated on the stored upgrade status, and
 * onDestroy closes the database and sync helper opened in onCreate.
 */
package lpi.myboss.Dompet.Landing;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lending.list.MenuAdapter;
import lpi.myboss.Dompet.Landing.Lending.LandingActivity;
import lending.list.MenuItem2;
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
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import maintenance.MaintenanceChecker;
import app.network.TpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class LandingMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened by the action_settings option and closed after every drawer pick; onBackPressed looks
     * the same layout up again by id instead of using this field.
     */
    DrawerLayout drawerLayout;
    /**
     * Opened in onCreate and closed in onDestroy; nothing else in this class calls it.
     */
    DataSyncHelper syncHelper;
    DatabaseHelper databaseHelper;
    /**
     * Readable handle from databaseHelper, queried by loadProfile for the photo and saldo rows and
     * closed in onDestroy.
     */
    SQLiteDatabase database;
    ImageView avatarView;
    TextView nameView, phoneView, balanceView;
    /**
     * Kept as fields, but each is reassigned for its own query in loadProfile and closed in that
     * query's finally block.
     */
    Cursor profileCursor, saldoCursor;
    String userName, userPhone, userPin, userIdm;
    /**
     * Starts as "0" so the balance parses to zero when no saldo row exists; a loadProfile that
     * finds no row keeps whatever value is already here.
     */
    String balance = "0";
    ListView listView;
    MenuAdapter lendingAdapter;
    SwipeRefreshLayout refreshLayout;
    MerchantHelper merchantHelper;
    /**
     * Shared between loads: loadLendingList appends to this same list, and each new MenuAdapter is
     * built over it.
     */
    List<MenuItem2> lendingList = new ArrayList<>();
    String TAG = "LandingMenu";

    /**
     * Shows the spinner. Any exception, such as refreshLayout still being null before onCreate
     * assigns it, is caught and ignored, so calling this never interrupts the load that follows.
     */
    private void startRefreshing() {
        try{
            refreshLayout.setRefreshing(true);
        }catch (Exception er){

        }
    }

    /**
     * Two provider ids open LandingActivity with the id as s_tipe. Any other id is treated as a
     * wholesaler row and opens LandingSolrilin with request code 100, returning early so s_tipe is
     * never added to that intent.
     */
    private void openLendingItem(String item_id, String item_type, String item_status, String solrilin_number){
        // Both named provider ids share the s_tipe extra and a plain startActivity; only the else
        // branch expects a result, under request code 100.
        Intent item_detail;
        if(item_id.equals("TOKOPINTAR")){
            item_detail = new Intent(LandingMenu.this, LandingActivity.class);
        }else if(item_id.equals("MANDIRI")){
            item_detail = new Intent(LandingMenu.this, LandingActivity.class);
        }else{
            Log.d(TAG, "CLICK" );
            item_detail = new Intent(LandingMenu.this, LandingSolrilin.class);
            // The click listener in onCreate passes the fixed "SOLRILIN" as the type and the row's
            // detail_fourteen text as the number, so a tapped row with id "X" and number "G1"
            // yields data_item_id "X", data_item_name "SOLRILIN" and grosirno "G1".
            item_detail.putExtra("data_item_id", item_id);
            item_detail.putExtra("data_item_name", item_type);
            item_detail.putExtra("grosirno", solrilin_number);
            startActivityForResult(item_detail, 100);
            return;
        }
        item_detail.putExtra("s_tipe", item_id);
        startActivity(item_detail);
    }

    // change round
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        // The output is a fresh ARGB_8888 bitmap of the input's size, so pixels outside the oval
        // can stay fully transparent; a 200x100 input gives a 200x100 ellipse, not a circle.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to transparent so only the oval drawn next carries any alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval is the mask: its colour never shows in the result, only its coverage matters
        // for the SRC_IN step.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, so the photo
        // survives inside the oval and is dropped outside it; anti-aliasing softens the edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input is recycled here, so callers must not touch the bitmap they passed in;
        // loadProfile always passes a freshly decoded one.
        bitmap.recycle();

        return output;
    }

    /**
     * Requests the customer's credit rows and rebuilds the list. It returns right after sending;
     * the rows arrive in onSuccess, and both onSuccess and onError stop the spinner.
     */
    private void loadLendingList(){
        // Existing rows are removed and the view notified before the request, so stale entries
        // vanish while loading. On the first call there is no adapter yet and the list is still
        // empty, so nothing needs clearing.
        if(lendingAdapter != null){
            Log.d(TAG, "adapter != null" );
            lendingList.clear();
            lendingAdapter.notifyDataSetChanged();
        }else{
            Log.d(TAG, "adapter == null" );
        }
        startRefreshing();
        // Request fields come from stored merchant data under the keys idm, nh, imei and pn plus a
        // generated unique id; the version key is sent as a fixed string.
        HashMap<String, String> postlend = new HashMap<>();
        postlend.put("transactioncode", "cek-list-customer-solrilin");
        postlend.put("custno", MerchantHelper.getMerchantData(LandingMenu.this, "idm"));
        postlend.put("custnohp", MerchantHelper.getMerchantData(LandingMenu.this, "nh"));
        postlend.put("custimei", MerchantHelper.getMerchantData(LandingMenu.this, "imei"));
        postlend.put("guid", MerchantHelper.getUniqueId(LandingMenu.this, "-"));
        postlend.put("custpin", MerchantHelper.getMerchantData(LandingMenu.this, "pn"));
        postlend.put("versionkey", "3.0.250219.0");
        // The stored value under tn is passed along with the URL and fields; the callback below
        // handles both the success body and the error body.
        TpRequest.send(LandingMenu.this, MerchantHelper.solrilinCustomerListUrl, postlend, MerchantHelper.getMerchantData(LandingMenu.this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject varjson) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception er) {
                }
                stopRefreshing();
                try {
                    Log.d("DAFTAR_LENDING", "RESPONSE "+varjson.toString());
                    // Only status "OK" fills the list. "ERR" shows its message, parsed as a JSON
                    // array and shown through showErrorArray when the text contains "[", else as a
                    // long toast; any other status shows a short generic toast. A message with "["
                    // that is not valid JSON throws to the outer catch and nothing is shown.
                    String status = varjson.getString("status");
                    if (!status.equals("OK")) {
                        String msg = "";
                        if (status.equals("ERR")) {
                            msg = varjson.getString("message");
                            if (msg.contains("[")) {
                                JSONArray errorData = new JSONArray(msg);
                                MerchantHelper merchantHelper1 = new MerchantHelper(LandingMenu.this);
                                merchantHelper1.showErrorArray(errorData);
                            } else {
                                Toast.makeText(LandingMenu.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LandingMenu.this, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On OK, message must be an object holding both limitLPI and limitSolrilin.
                        // If either is missing, the outer catch skips the whole update and no
                        // adapter is set.
                        JSONObject obj_msg = varjson.getJSONObject("message");
                        JSONArray data_array = obj_msg.getJSONArray("limitLPI");
                        JSONArray data_array_solrilin = obj_msg.getJSONArray("limitSolrilin");

                        // Each element is parsed in its own try, so an element missing any read
                        // key is skipped with a stack trace while the others are still added; an
                        // empty array adds nothing.
                        if (data_array.length() != 0) {
                            for (int i = 0; i < data_array.length(); i++) {
                                try {
                                    JSONObject data_seq = data_array.getJSONObject(i);

                                    String cust_no = data_seq.getString("cust_no");
                                    String plafon_code = data_seq.getString("kode_plafon");
                                    String plafon_amount = data_seq.getString("plafon");
                                    // getString returns a JSON null as the text "null", so a null
                                    // plafon becomes "0" here, and total_cair is handled the same
                                    // way below.
                                    if (plafon_amount.equals("null")) {
                                        plafon_amount = "0";
                                    }
                                    String loan_period = data_seq.getString("hr_jttmp");
                                    String loan_interest_amount = data_seq.getString("lending_source");
                                    String status_aktif = data_seq.getString("status_active");
                                    // Rows from limitLPI get fixed text for the note, name and
                                    // image URL rather than server fields, plus a fixed provider
                                    // id.
                                    String solrilin_no = "solrilin_no";
                                    String terpakai = data_seq.getString("total_cair");
                                    if (terpakai.equals("null")) terpakai = "0";
                                    String bayar_pertama = data_seq.getString("biaya_admin");
                                    String total_bayar = data_seq.getString("total_bayar");
                                    String wholesalerName = "LK. PPOB";
                                    String profileImgUrl = "profile_img_url";

                                    MenuItem2 lendingItem = new MenuItem2();
                                    // Keep this setter-to-key mapping identical to the one in the
                                    // solrilin loop below, so rows from both arrays render alike.
                                    lendingItem.setProvider("TOKOPINTAR");
                                    // Setter names do not match the fields they receive: limit
                                    // takes cust_no, plafon takes kode_plafon, available amount
                                    // takes plafon, tenor takes hr_jttmp, interest takes
                                    // lending_source, start date takes biaya_admin and end date
                                    // takes total_bayar. Fee is always the literal "block_reason".
                                    lendingItem.setLimit(cust_no);
                                    lendingItem.setPlafon(plafon_code);
                                    lendingItem.setAvailableAmount(plafon_amount);
                                    lendingItem.setTenor(loan_period);
                                    lendingItem.setInterest(loan_interest_amount);
                                    lendingItem.setFee("block_reason");
                                    lendingItem.setStatus(status_aktif);
                                    lendingItem.setNote(solrilin_no);
                                    lendingItem.setDisbursedAmount(terpakai);
                                    lendingItem.setStartDate(bayar_pertama);
                                    lendingItem.setEndDate(total_bayar);
                                    lendingItem.setMinAmount(" ");
                                    lendingItem.setMaxAmount(" ");
                                    lendingItem.setDescription(" ");
                                    lendingItem.setName(wholesalerName);
                                    lendingItem.setImageUrl(profileImgUrl);
                                    lendingList.add(lendingItem);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Solrilin rows read the same fields plus solrilin_no, wholesaler_name,
                        // address, profile_img_url and tp_cust_no; each must be present, since a
                        // missing key throws and drops that row in the catch below.
                        if (data_array_solrilin.length() != 0) {
                            for (int i = 0; i < data_array_solrilin.length(); i++) {
                                try {
                                    JSONObject data_seq = data_array_solrilin.getJSONObject(i);
                                    String cust_no = data_seq.getString("cust_no");
                                    String plafon_code = data_seq.getString("kode_plafon");
                                    String plafon_amount = data_seq.getString("plafon");
                                    if (plafon_amount.equals("null")) {
                                        plafon_amount = "0";
                                    }
                                    String loan_period = data_seq.getString("hr_jttmp");
                                    String loan_interest_amount = data_seq.getString("lending_source");
                                    String status_aktif = data_seq.getString("status_active");
                                    String solrilin_no = data_seq.getString("solrilin_no");
                                    String terpakai = data_seq.getString("total_cair");
                                    if (terpakai.equals("null")) terpakai = "0";
                                    String bayar_pertama = data_seq.getString("biaya_admin");
                                    String total_bayar = data_seq.getString("total_bayar");
                                    String wholesalerName = data_seq.getString("wholesaler_name");
                                    String wholeSellerAddress = data_seq.getString("address");
                                    String profileImgUrl = data_seq.getString("profile_img_url");
                                    String custNoTP = data_seq.getString("tp_cust_no");

                                    MenuItem2 lendingItem = new MenuItem2();

                                    // Tagged SOLRILIN; unlike limitLPI rows, the name, note and
                                    // image URL come from the server.
                                    lendingItem.setProvider("SOLRILIN");
                                    lendingItem.setLimit(cust_no);
                                    lendingItem.setPlafon(plafon_code);
                                    lendingItem.setAvailableAmount(plafon_amount);
                                    lendingItem.setTenor(loan_period);
                                    lendingItem.setInterest(loan_interest_amount);
                                    lendingItem.setFee("block_reason");
                                    lendingItem.setStatus(status_aktif);
                                    lendingItem.setNote(solrilin_no);
                                    lendingItem.setDisbursedAmount(terpakai);
                                    lendingItem.setStartDate(bayar_pertama);
                                    lendingItem.setEndDate(total_bayar);
                                    lendingItem.setMinAmount(" ");
                                    lendingItem.setMaxAmount(" ");
                                    lendingItem.setDescription(" ");
                                    lendingItem.setName(wholesalerName);
                                    lendingItem.setImageUrl(profileImgUrl);

                                    lendingList.add(lendingItem);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A new adapter is created over the shared list on every successful load,
                        // with limitLPI rows first and solrilin rows after, each in response
                        // order. A non-OK or failed response sets no adapter, so a list cleared
                        // above stays empty.
                        lendingAdapter = new MenuAdapter(LandingMenu.this, lendingList);
                        listView.setAdapter(lendingAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception er) {
                }
                Log.d(TAG, "errorData saldo "+errorData.toString());
                stopRefreshing();
                try {
                    String msg = errorData.getString("status");
                    if (msg.equals("ERR")) {
                        msg = errorData.getString("message");
                        if (msg.contains("[")) {
                            JSONArray errorData_ = new JSONArray(msg);
                            MerchantHelper merchantHelper1 = new MerchantHelper(LandingMenu.this);
                            merchantHelper1.showErrorArray(errorData_);
                        } else {
                            Toast.makeText(LandingMenu.this, msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(LandingMenu.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException erj) {
                    erj.printStackTrace();
                    Toast.makeText(LandingMenu.this.getApplicationContext() , errorData.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Hides the spinner; like startRefreshing it swallows any exception, including a null
     * refreshLayout.
     */
    private void stopRefreshing() {
        try {
            refreshLayout.setRefreshing(false);
        }catch (Exception er){

        }}

    /**
     * Resets the stored msst value to the text "null", then opens LoginActivity and finishes this
     * activity so Back does not return here. Only the "session" reason shows the expiry toast;
     * "logout" and any other value go silently.
     */
    private void redirectToLogin(String param){
        MerchantHelper.resetSessionData(LandingMenu.this, "msst", "null");
        if(!param.equals("logout")){
            if(param.equals("session")){
                Toast.makeText(LandingMenu.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        Intent login_intent;
        login_intent = new Intent(LandingMenu.this, LoginActivity.class);
        startActivity(login_intent);
        finish();
    }

    // show data user account
    private void loadProfile(){
        Log.d("SID", "RUN");

        Bitmap tempImage;
        try{
            // SELECT * means values are read by position: column 7 must be the photo blob here and
            // column 1 the saldo value below, so reordering the tabel_setting columns breaks both
            // reads.
            String sql = "SELECT * FROM tabel_setting WHERE kode ='foto_profil'";
            profileCursor = database.rawQuery(sql, null);
            profileCursor.moveToFirst();
            // Three outcomes: a row with a non-null photo shows that photo; a row with a null
            // photo, or no row at all, shows the bundled default image. Each is cut to a circle
            // first.
            if(profileCursor.getCount() > 0){
                if(!profileCursor.isNull(7)){
                    Log.d("SID", "c_foto is not Null");
                    byte[] bytes = profileCursor.getBlob(7);
                    tempImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The local photo is shown at once; Picasso may then replace it with the
                    // remote image stored under fp, showing a placeholder while it loads. The
                    // remote load is tried only when the link contains one of the two marker
                    // substrings, and the link is passed through replaceBaseUrl first.
                    avatarView.setImageBitmap(toCircleBitmap(tempImage));

                    try{
                        String img_link = MerchantHelper.getMerchantData(LandingMenu.this, "fp");
                        Log.d("USERACCOUNT", "FOTO " +img_link);
                        if(img_link.contains("tokopintar") || img_link.contains("bersama")){
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(LandingMenu.this, img_link))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(avatarView);
                        }else{
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " +img_link);
                        }
                    }catch (Exception er){
                        // Failures while setting up the remote load are only logged; the local
                        // photo already set stays in place.
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }else{
                    Log.d("SID", "c_foto isNull");
                    tempImage = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    avatarView.setImageBitmap(toCircleBitmap(tempImage));
                }
            }else{
                Log.d("SID", "c_foto<0");
                tempImage = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                avatarView.setImageBitmap(toCircleBitmap(tempImage));
            }
        }catch (Exception er){
            Log.d("SID", er.getMessage());
            Log.e("Error", er.getMessage());
            er.printStackTrace();
        }finally{
            // Closes the cursor whether or not the query threw, before the saldo query reuses the
            // same handle.
            if(profileCursor != null) profileCursor.close();
        }

        try{
            String qs2 = "SELECT * FROM tabel_setting WHERE kode ='saldo'";
            saldoCursor = database.rawQuery(qs2, null);
            saldoCursor.moveToFirst();
            if(saldoCursor.getCount() > 0){
                Log.d("SID", "saldo>0");
                // Column 1 is taken as the saldo value; with no row, balance keeps its current
                // value, "0" on the first load.
                balance = saldoCursor.getString(1);
            }
        }catch (Exception er){
            Log.e("Error", er.getMessage());
            er.printStackTrace();
        }finally{
            if(saldoCursor != null) saldoCursor.close();
        }

        // Name and phone come through the local database helper, while the customer id is read
        // from merchant data; only name and phone reach the header.
        userName = MerchantHelper.getDatabaseString(LandingMenu.this, "nama");
        userPhone = MerchantHelper.getDatabaseString(LandingMenu.this, "hp");
        userPin = MerchantHelper.getDatabaseString(LandingMenu.this, "pin");
        userIdm = MerchantHelper.getMerchantData(LandingMenu.this, "idm");
        nameView.setText(userName);
        phoneView.setText(userPhone);

        // balance must be numeric text, since parseDouble throws otherwise and nothing here
        // catches it. The US number format groups thousands with commas, so "1500000" shows as
        // "Rp. 1,500,000" and "2500.5" as "Rp. 2,500.5".
        double amount = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String balanceTxt = "Rp. "+formatter.format(amount);

        balanceView.setText(balanceTxt);
    }

    /**
     * Dispatches one drawer pick per call. The internal home data is read fresh each time; if
     * reading fails an alert is shown, but dispatch still runs and the gated items check against
     * an empty object.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent;
        JSONObject appdata = new JSONObject();
        try{
            appdata = JsonFileUtil.readJsonFile(LandingMenu.this, "home_internal");
        }catch (Exception er){
            AlertDialog showAlertDialog = new AlertDialog.Builder(this).create();
            showAlertDialog.setCancelable(false);
            showAlertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            showAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            showAlertDialog.show();
        }
        // Home, profile, notifications, settings, transactions, mutation history and agent map
        // call finish, as do top-up and transfer when they open, so Back from them does not return
        // here; other destinations keep this screen on the back stack. Favorite and nav_deptrans
        // open nothing.
        if (item.getItemId() == R.id.nav_home) {
            intent = new Intent(LandingMenu.this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(item.getItemId() == R.id.nav_profile) {
            intent = new Intent(LandingMenu.this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(item.getItemId() == R.id.nav_notif) {
            intent = new Intent(LandingMenu.this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(item.getItemId() == R.id.nav_doc) {
            intent = new Intent(LandingMenu.this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_ksp) {
            intent = new Intent(LandingMenu.this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_favorite) {

        }else if(item.getItemId() == R.id.nav_pengaturan) {
            intent = new Intent(LandingMenu.this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if (item.getItemId() == R.id.nav_topup){
            // cek check_status_upgrade
            try{
                // Gate on status_upgrade of the first CUSTOMER entry, compared case-insensitively:
                // approved opens top-up, proses shows an info dialog, reject offers the upgrade
                // form, and any other value or any exception while reading opens top-up too. For
                // example "APPROVED" and "Approved" both open it.
                if(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    intent = new Intent(LandingMenu.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                    finish();
                }else{
                    // The dialog text comes from pesan_upgrade when present; the fixed waiting
                    // message is used only when reading it throws.
                    if(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        AlertDialog showAlertDialog = new AlertDialog.Builder(this).create();
                        showAlertDialog.setCancelable(false);
                        showAlertDialog.setTitle("Layanan Tidak Aktif");
                        try{
                            showAlertDialog.setMessage(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception er){
                            showAlertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }

                        showAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        showAlertDialog.show();
                    }else{
                        // On reject, Ya opens UserAccountUpdate with fixed extras for an upgrade
                        // request without finishing this screen; Tidak only dismisses.
                        if(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){

                            AlertDialog showAlertDialog = new AlertDialog.Builder(this).create();
                            showAlertDialog.setCancelable(false);
                            showAlertDialog.setTitle("Layanan Tidak Aktif");
                            try{
                                showAlertDialog.setMessage(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch (Exception er){
                                showAlertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }

                            showAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent_update;
                                    intent_update = new Intent(LandingMenu.this, UserAccountUpdate.class);
                                    intent_update.putExtra("tipe", "0");
                                    intent_update.putExtra("title", "Pengajuan Upgrade");
                                    intent_update.putExtra("description", "-");
                                    intent_update.putExtra("req_data", "0");
                                    startActivity(intent_update);
                                }
                            });
                            showAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            showAlertDialog.show();
                        }else{
                            intent = new Intent(LandingMenu.this, TopupVirtualAccount.class);
                            intent.putExtra("jenis_data", "manual_topup");
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }catch (Exception er){
                // Reading the status failed, so the user is not blocked and top-up opens as if
                // approved.
                intent = new Intent(LandingMenu.this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
                finish();
            }

            // This runs after every outcome of the gate above; the activity finishes only when
            // top-up was opened.
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_transfer) {
            try{
                // Same gate as top-up, with TransferMenu as the destination and no extras.
                if(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    intent = new Intent(LandingMenu.this, TransferMenu.class);
                    startActivity(intent);
                    finish();
                }else{
                    if(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        AlertDialog showAlertDialog = new AlertDialog.Builder(this).create();
                        showAlertDialog.setCancelable(false);
                        showAlertDialog.setTitle("Layanan Tidak Aktif");
                        try{
                            showAlertDialog.setMessage(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception er){
                            showAlertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }

                        showAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        showAlertDialog.show();
                    }else{
                        if(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){

                            AlertDialog showAlertDialog = new AlertDialog.Builder(this).create();
                            showAlertDialog.setCancelable(false);
                            showAlertDialog.setTitle("Layanan Tidak Aktif");
                            try{
                                showAlertDialog.setMessage(JsonFileUtil.findDetailArray(LandingMenu.this, appdata, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch (Exception er){
                                showAlertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }

                            showAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent_update;
                                    intent_update = new Intent(LandingMenu.this, UserAccountUpdate.class);
                                    intent_update.putExtra("tipe", "0");
                                    intent_update.putExtra("title", "Pengajuan Upgrade");
                                    intent_update.putExtra("description", "-");
                                    intent_update.putExtra("req_data", "0");
                                    startActivity(intent_update);
                                }
                            });
                            showAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            showAlertDialog.show();
                        }else{
                            intent = new Intent(LandingMenu.this, TransferMenu.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }catch (Exception er){
                // As with top-up, a failed status read opens transfer.
                intent = new Intent(LandingMenu.this, TransferMenu.class);
                startActivity(intent);
                finish();
            }
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_transaksi) {
            intent = new Intent(LandingMenu.this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(item.getItemId() == R.id.nav_mutasi) {
            intent = new Intent(LandingMenu.this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(item.getItemId() == R.id.nav_pesanan) {
            intent = new Intent(LandingMenu.this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_mutasi_point){
            intent = new Intent(LandingMenu.this, RewardPointMutasi.class);
            // Reward mutation opens with fixed tipe and data_point extras selecting the display
            // point view.
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_mutasi_rekap) {
            intent = new Intent(LandingMenu.this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_pricelist) {
            Intent intent_command = new Intent(LandingMenu.this, PriceList.class);
            startActivity(intent_command);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_deptrans) {

        }else if(item.getItemId() == R.id.nav_solrilin_transaksi) {
            // The four purchase items open the same PurchaseActivity and differ only in the
            // purchase_view extra; closeDrawers closes every drawer rather than only the start
            // one.
            intent = new Intent(LandingMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }else if(item.getItemId() == R.id.nav_solrilin_delivery) {
            intent = new Intent(LandingMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }else if(item.getItemId() == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(LandingMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }else if(item.getItemId() == R.id.nav_solrilin_admin) {
            intent = new Intent(LandingMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }else if (item.getItemId() == R.id.nav_check){
            intent = new Intent(LandingMenu.this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.nav_agent) {
            Intent intent_maps =new Intent(LandingMenu.this, AgentMaps.class);
            startActivity(intent_maps);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(item.getItemId() == R.id.nav_faq) {
            Intent intent_support =new Intent(LandingMenu.this, Support.class);
            startActivity(intent_support);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(item.getItemId() == R.id.logout) {
            // Logout asks first; the dialog can be cancelled, and only Ya clears the session
            // through redirectToLogin with the "logout" reason, which skips the toast.
            AlertDialog.Builder showAlertDialog = new AlertDialog.Builder(this);
            showAlertDialog.setCancelable(true);
            showAlertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");
            showAlertDialog.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            redirectToLogin("logout");
                        }
                    });

            showAlertDialog.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            showAlertDialog.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled; the start drawer was closed just above for
        // every branch, including the ones that open nothing.
        return true;
    }

    @Override
    public void onBackPressed(){
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.landingmenu_topup_main);

        new MaintenanceChecker(this).checkMaintenance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState sets its icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        // The title is hidden and replaced by the custom my_action_bar view, and the bar's
        // background is swapped for the bundled drawable.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable drawable = getResources().getDrawable(R.drawable.actionbar_background);// changing the actionbar color
        actionBar.setBackgroundDrawable(drawable);

        // The database is opened here because loadProfile queries it directly; the sync helper
        // opened here is closed in onDestroy.
        merchantHelper = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        syncHelper.open();
        database = databaseHelper.getReadableDatabase();

        avatarView = (ImageView) findViewById(R.id.user_avatar);
        nameView = (TextView) findViewById(R.id.user_name);
        phoneView = (TextView) findViewById(R.id.user_phone);
        balanceView = (TextView) findViewById(R.id.user_balance);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);
        listView = (ListView) findViewById(R.id.lv_data);
        // Row taps read the tapped row's own views rather than lendingList, so the values passed
        // on are whatever the adapter put into item_tipe and detail_fourteen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onClicked, open detail
                String item_id = ((TextView) view.findViewById(R.id.item_tipe)).getText().toString(); // id item
                // The ids come from views inside the tapped row, so the adapter's row layout must
                // contain item_tipe and detail_fourteen. The fixed "SOLRILIN" becomes data_item_name
                // for rows that open LandingSolrilin.
                String item_type = ((TextView) view.findViewById(R.id.detail_fourteen)).getText().toString(); // solrilin number

                // pass solrilin number
                openLendingItem(item_id, "SOLRILIN", "TRUE", item_type);
            }
        });

        // Order matters: loadProfile needs database and the header views, and loadLendingList
        // needs refreshLayout and listView, all assigned above.
        loadProfile();
        loadLendingList();

        // refresh list page
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe sends a new request; the list is cleared first only when an adapter
                // already exists.
                loadLendingList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes what onCreate opened; the null checks cover an onCreate that stopped before
        // assigning them.
        if(database != null) database.close();
        if(syncHelper != null) syncHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action_settings item opens the drawer instead of a settings screen; every other item
        // goes to the default handling.
        if(item.getItemId() == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
