/*
 * Shows one customer's saved bills, asks a remote inquiry service for each bill's current amount,
 * and stores the answers locally. onCreate opens the database, fills the profile header, the
 * customer card and the bill list, and wires the buttons. The check button runs startInquiry,
 * which copies the customer's bill rows into parallel arrays indexed by bill. InquiryTask then
 * posts one XML inquiry per bill off the UI thread and parses each reply into more arrays at the
 * same index. Back on the UI thread, saveInquiryResults writes every result into
 * tabel_tagihan_inquiry and the bill's period and total into tabel_tagihan_customer, then reloads
 * the list and the inquiry summary. The navigation drawer routes to the app's other screens and
 * gates top-up and transfer on an upgrade status read from a stored JSON file.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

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
import lpi.myboss.Tagihan.LoketTagihan.Bayar.konfirmasiBayarBS;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity is also the drawer's item listener. Most of its state lives in package-private
 * fields shared by the UI-thread methods and InquiryTask. The per-bill arrays must stay aligned:
 * index i in productCodes, nopel1Values, traceCodes, totalAmounts and every other result array
 * describes the same bill row, in the tipe_tagihan order startInquiry read them in.
 */
public class TagihanPelanggan extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Clears the session entry through MerchantHelper.resetSessionData, using the key "msst" and
     * the value "null". It then opens LoginActivity and finishes this activity, so Back cannot
     * return to the bill list. The text only decides whether a toast is shown: "session" adds the
     * expired-session message, while "logout" and any other text go straight to the login screen.
     */
    private void redirectToLogin(String text) {
        String sLogs = MerchantHelper.resetSessionData(TagihanPelanggan.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        // Because of the nesting, "logout" never reaches the inner test. Only the exact,
        // case-sensitive text "session" shows the toast.
        if (!text.equals("logout")) {
            if (text.equals("session")) {
                Toast.makeText(TagihanPelanggan.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        // Calling finish() after startActivity takes this screen off the back stack, so a
        // logged-out user cannot press Back into the customer's bills.
        startActivity(new Intent(TagihanPelanggan.this, LoginActivity.class));
        finish();
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size that keeps only the pixels inside the
     * inscribed oval and leaves the corners transparent. A 200×200 input gives a circle 200
     * across; a 300×200 input gives an ellipse, not a circle. The input is recycled, so callers
     * must pass a bitmap they no longer need. Both callers here pass one freshly decoded for this
     * call only.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Fills the new canvas with fully transparent pixels, so everything outside the oval stays
        // see-through in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-65536);
        // The oval is drawn first as a mask. Once SRC_IN is set on the next line, the bitmap is
        // drawn only where the oval left coverage, and its pixels replace the oval's colour there.
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Recycling frees the source pixels at once, so any later draw of the passed bitmap fails.
        // The returned output is the only usable copy.
        bitmap.recycle();
        return output;
    }

    /**
     * Fills the header with the stored profile photo, balance, name and phone. The photo is the
     * blob in column 7 of the tabel_setting row whose kode is 'foto_profil'. A missing row or a
     * null column falls back to the bundled image_pp, and a stored photo may later be replaced by
     * Picasso loading the remote picture. The balance is column 1 of the 'saldo' row. Name, phone,
     * pin, store name and store address come from MerchantHelper.getDatabaseString by key.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            this.pictureCursor = this.database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // moveToFirst runs before the count is checked. On an empty result it only returns
            // false, and the getCount test then picks the fallback image.
            this.pictureCursor.moveToFirst();
            if (this.pictureCursor.getCount() > 0) {
                // Column 7 is read by position from SELECT *, so this depends on the column order
                // of tabel_setting. A schema change that shifts the columns would read another
                // field here.
                if (this.pictureCursor.isNull(7)) {
                    Log.d("SID", "c_foto isNull");
                    this.profileImageView.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));
                } else {
                    Log.d("SID", "c_foto is not Null");
                    byte[] foto = this.pictureCursor.getBlob(7);
                    // The local blob is shown at once. If the remote load below starts, Picasso
                    // replaces it later and shows image_ppc while it downloads.
                    this.profileImageView.setImageBitmap(toCircleBitmap(BitmapFactory.decodeByteArray(foto, 0, foto.length)));
                    try {
                        String user_foto_url = MerchantHelper.getMerchantData(TagihanPelanggan.this,"fp");
                        Log.d("USERACCOUNT","FOTO " + user_foto_url);
                        // Only URLs containing "tokopintar" or "bersama" are loaded. Any other
                        // value, an empty one included, leaves the local picture in place. Errors
                        // here have their own catch, so they never undo the image already set.
                        if(user_foto_url.contains("tokopintar") || user_foto_url.contains("bersama")){
                            // replaceBaseUrl rewrites the stored URL before loading.
                            // CircleTransform rounds the downloaded image, as toCircleBitmap
                            // rounds the local one.
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(TagihanPelanggan.this,user_foto_url)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(TagihanPelanggan.this.profileImageView);
                        }else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+user_foto_url);
                        }
                    }catch (Exception foto_err){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }
            } else {
                Log.d("SID", "c_foto<0");
                this.profileImageView.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));
            }
        } catch (Exception e_sld_foto) {
            // Any error while reading the photo is logged and swallowed, and the header keeps
            // whatever image it already had. The finally below still closes the cursor.
            Log.d("SID", e_sld_foto.getMessage());
            Log.e("Error", e_sld_foto.getMessage());
            e_sld_foto.printStackTrace();
        } finally {
            // The null check covers a rawQuery that throws on the first call, when the field has
            // never held a cursor.
            if (this.pictureCursor != null) this.pictureCursor.close();
        }
        try {
            this.balanceCursor = this.database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            this.balanceCursor.moveToFirst();
            if (this.balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // The balance is kept as the raw column string. It is parsed and formatted after
                // both queries, outside their try blocks.
                this.balance = this.balanceCursor.getString(1);
            }
        } catch (Exception e_sld_saldo) {
            Log.e("Error", e_sld_saldo.getMessage());
            e_sld_saldo.printStackTrace();
        } finally {
            if (this.balanceCursor != null) this.balanceCursor.close();
        }
        // All five values come from MerchantHelper's database lookup by key. Only the name and
        // phone are shown here; the pin, store name and address are only kept in fields.
        customerName = MerchantHelper.getDatabaseString(this,"nama");
        this.customerPhone = MerchantHelper.getDatabaseString(this,"hp");
        this.customerPin = MerchantHelper.getDatabaseString(this,"pin");
        this.storeName = MerchantHelper.getDatabaseString(this,"nama_toko");
        this.storeAddress = MerchantHelper.getDatabaseString(this,"alamat_toko");
        this.nameView.setText(customerName);
        this.phoneView.setText(this.customerPhone);
        // With no 'saldo' row the balance text is left as it was, either the layout's default or a
        // value set earlier through showBalance.
        if (this.balance == null) return;
        // Parses the stored balance as a double and formats it with US grouping. For example,
        // "1500000" becomes "1,500,000" and the view shows "Rp. 1,500,000". "1500000.5" gives
        // "1,500,000.5", because the default number instance keeps up to three fraction digits.
        String memberSaldo = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(Double.parseDouble(this.balance));
        balanceView.setText("Rp. " + memberSaldo);
    }

    /**
     * Static, so other screens can change the balance text without a reference to this activity.
     * It does nothing while balanceView is null: before any TagihanPelanggan has run onCreate, or
     * after the instance that set it is destroyed. The text is shown exactly as passed, with no
     * "Rp." prefix or grouping added.
     */
    public static void showBalance(String data_balance) {
        if (balanceView == null) return;
        balanceView.setText(data_balance);
        Log.d("TAGSALDO", "test" + data_balance);
    }

    /**
     * Runs on the UI thread from InquiryTask.onPostExecute, after doInBackground has filled the
     * result arrays; it reads every array at each index, so it cannot run earlier. A status of
     * "000" stores the queried values and amounts; any other status stores the reply with zero
     * amounts. In both cases an inquiry row already saved for the same customer and account
     * numbers is updated, and otherwise a new row is inserted. Finally it shows a toast and
     * reloads the bill list and the inquiry summary from the tables it just wrote.
     */
    private void saveInquiryResults() {
        int z = 0;
        // The while(true) and the length test form a loop over every bill index. The else branch
        // at the end is the only way out, and it runs once all indexes are done.
        while (true) {
            String[] strArr = this.productCodes;
            if (z < strArr.length) {
                if (z != strArr.length + 1) {
                    // "000" is the only status handled as a result with amounts. Every other value
                    // goes to the else branch, including "-", which the parser sets when the reply
                    // had no transactionstatus tag.
                    if (this.transactionStatuses[z].equals("000")) {
                        Log.d("BS_TRACE", "res 000 " + this.responseXmls[z]);
                        Log.d("BS_TRACE", "detail 000 " + this.customerNo + " - " + this.productCodes[z] + " - " + this.nopel1Values[z] + " - " + this.nopel2Values[z] + " - " + this.nopel3Values[z] + " - " + this.traceCodes[z] + " - " + this.transactionStatuses[z] + " - " + this.transactionTimes[z] + " - " + this.inquiryCodes[z] + " - " + this.inquiryExpiries[z] + " - " + this.nominals[z] + " - " + this.adminFees[z] + " - " + this.accountNames[z] + " - " + this.billingPeriods[z] + " - " + this.accountNumbers1[z] + " - " + this.accountNumbers2[z] + " - " + this.accountNumbers3[z] + " - " + this.totalAmounts[z]);
                        String[] whereArgs;
                        // The lookup key depends on nopel2. A null or empty nopel2 matches on
                        // customer and nopel1 only, so a one-number bill finds its row whatever
                        // nopel2 was stored; otherwise nopel2 must match too. Example: customer
                        // "C1", nopel1 "123", nopel2 "" gives the two-argument clause with {"C1",
                        // "123"}.
                        if (this.nopel2Values[z] == null || this.nopel2Values[z].length() < 1) {
                            Log.d("BS_TRACE", "nopel2[z]==null || nopel2[z].length()<1");
                            Log.d("BS_TRACE", "no_cust ='" + this.customerNo + "' AND nopel1='" + this.nopel1Values[z] + "'");
                            // whereClause is a field, but each iteration sets it just before this
                            // query, so no value carries over between bills.
                            this.whereClause = "no_cust =? AND nopel1=?";
                            whereArgs = new String[]{String.valueOf(this.customerNo), String.valueOf(this.nopel1Values[z])};
                        } else {
                            Log.d("BS_TRACE", "!! nopel2[z]==null || nopel2[z].length()<1");
                            Log.d("BS_TRACE", "!! no_cust ='" + this.customerNo + "' AND nopel1='" + this.nopel1Values[z] + "' AND nopel2='" + this.nopel2Values[z] + "'");
                            this.whereClause = "no_cust =? AND nopel1=? AND nopel2=?";
                            whereArgs = new String[]{String.valueOf(this.customerNo), String.valueOf(this.nopel1Values[z]), String.valueOf(this.nopel2Values[z])};
                        }
                        // "ROWID" is selected ahead of "*", so column 0 of the cursor is the row
                        // id used for the update below, whatever the table's own column order is.
                        this.inquiryCursor = this.database.query("tabel_tagihan_inquiry", new String[]{"ROWID", "*"}, this.whereClause, whereArgs, null, null, null);
                        if (this.inquiryCursor.getCount() > 0) {
                            this.inquiryCursor.moveToPosition(0);
                            // Only the first matching row is updated. If the table holds
                            // duplicates for the same key, the others keep their old values.
                            long currentRowID = this.inquiryCursor.getLong(0);
                            Log.d("BS_TRACE", "000 tabel_tagihan_inquiry");
                            ContentValues updateContent = new ContentValues();
                            updateContent.put("no_cust", this.customerNo);
                            updateContent.put("product_code", this.productCodes[z]);
                            updateContent.put("nopel1", this.nopel1Values[z]);
                            updateContent.put("nopel2", this.nopel2Values[z]);
                            updateContent.put("nopel3", this.nopel3Values[z]);
                            updateContent.put("tracecode", this.traceCodes[z]);
                            updateContent.put("transactionstatus", this.transactionStatuses[z]);
                            updateContent.put("transactiontime", this.transactionTimes[z]);
                            updateContent.put("inquirycode", this.inquiryCodes[z]);
                            updateContent.put("inquiryexpired", this.inquiryExpiries[z]);
                            updateContent.put("nominal", this.nominals[z]);
                            updateContent.put("adminfee", this.adminFees[z]);
                            updateContent.put("accname", this.accountNames[z]);
                            updateContent.put("billingperiod", this.billingPeriods[z]);
                            updateContent.put("accnumber1", this.accountNumbers1[z]);
                            updateContent.put("accnumber2", this.accountNumbers2[z]);
                            updateContent.put("accnumber3", this.accountNumbers3[z]);
                            // total_tagihan is stored here as an integer, nominal plus admin fee,
                            // while the customer table gets a formatted string. loadInquiryList
                            // later sums this column with Integer.parseInt.
                            updateContent.put("total_tagihan", Integer.valueOf(this.totalAmounts[z]));
                            // additionaldata packs five values separated by ";", with a fixed "-"
                            // as the second field. For example, BPJS reference "R1" with no other
                            // data gives "R1;-;-;-;-;-". A slot that was never filled is written
                            // as "null" by the string concatenation.
                            updateContent.put("additionaldata", this.bpjsReferences[z] + ";-;" + this.familyVaNumbers[z] + ";" + this.headVaNumbers[z] + ";" + this.memberCounts[z] + ";" + this.periodCounts[z]);
                            updateContent.put("ref1", this.ref1Values[z]);
                            updateContent.put("ref2", this.ref2Values[z]);
                            updateContent.put("ref3", this.ref3Values[z]);
                            updateContent.put("contactnumber", this.contactNumbers[z]);
                            updateContent.put("tracekey", this.traceKeys[z]);
                            // Updates by the row id taken from the cursor rather than by the where
                            // clause, so exactly one row changes even when several match.
                            this.database.update("tabel_tagihan_inquiry", updateContent, "rowid=" + currentRowID, null);
                            Log.d("BS_TRACE", "update 000" + String.valueOf(currentRowID) + "-");
                            Log.d("BS_TRACE", "ADD_DATA" + this.productCodes[z] + " = " + this.bpjsReferences[z] + " x " + this.familyVaNumbers[z] + " x " + this.headVaNumbers[z] + " x " + this.memberCounts[z] + " x " + this.periodCounts[z]);
                        } else {
                            Log.d("BS_TRACE", "000 !tabel_tagihan_inquiry");
                            ContentValues newContent = new ContentValues();
                            newContent.put("no_cust", this.customerNo);
                            newContent.put("product_code", this.productCodes[z]);
                            newContent.put("nopel1", this.nopel1Values[z]);
                            newContent.put("nopel2", this.nopel2Values[z]);
                            newContent.put("nopel3", this.nopel3Values[z]);
                            newContent.put("tracecode", this.traceCodes[z]);
                            newContent.put("transactionstatus", this.transactionStatuses[z]);
                            newContent.put("transactiontime", this.transactionTimes[z]);
                            newContent.put("inquirycode", this.inquiryCodes[z]);
                            newContent.put("inquiryexpired", this.inquiryExpiries[z]);
                            newContent.put("nominal", this.nominals[z]);
                            newContent.put("adminfee", this.adminFees[z]);
                            newContent.put("accname", this.accountNames[z]);
                            newContent.put("billingperiod", this.billingPeriods[z]);
                            newContent.put("accnumber1", this.accountNumbers1[z]);
                            newContent.put("accnumber2", this.accountNumbers2[z]);
                            newContent.put("accnumber3", this.accountNumbers3[z]);
                            newContent.put("total_tagihan", Integer.valueOf(this.totalAmounts[z]));
                            newContent.put("additionaldata", this.bpjsReferences[z] + ";-;" + this.familyVaNumbers[z] + ";" + this.headVaNumbers[z] + ";" + this.memberCounts[z] + ";" + this.periodCounts[z]);
                            newContent.put("ref1", this.ref1Values[z]);
                            newContent.put("ref2", this.ref2Values[z]);
                            newContent.put("ref3", this.ref3Values[z]);
                            newContent.put("contactnumber", this.contactNumbers[z]);
                            newContent.put("tracekey", this.traceKeys[z]);
                            // insert returns the new row id, or -1 when SQLite rejects the row.
                            // The value is only logged, and the loop goes on either way.
                            long RowInsert = this.database.insert("tabel_tagihan_inquiry", null, newContent);
                            Log.d("BS_TRACE", "inst !000" + String.valueOf(RowInsert) + "-");
                            Log.d("BS_TRACE", "ADD_DATA" + this.productCodes[z] + " = " + this.bpjsReferences[z] + " x " + this.familyVaNumbers[z] + " x " + this.headVaNumbers[z] + " x " + this.memberCounts[z] + " x " + this.periodCounts[z]);
                        }
                        // Closed on every iteration because the field gets a new cursor for the
                        // next bill.
                        this.inquiryCursor.close();
                        // Builds periodLabel from billingperiod according to its length. Six
                        // characters are one yyyyMM month; 13 are two months and 20 are three,
                        // each with one separator character between months. Fewer than 3
                        // characters are taken as a number of months, and any other length is
                        // shown unchanged.
                        if (this.billingPeriods[z].length() >= 3) {
                            int periodLength = this.billingPeriods[z].length();
                            if (periodLength == 6) {
                                // No locale is passed, so month names in "MMM-yy" follow the
                                // device's default locale. For example, "202401" is January 2024
                                // and shows as "Jan-24" on an English device.
                                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM-yy");
                                Date date = null;
                                try {
                                    date = yearFormat.parse(this.billingPeriods[z]);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                this.periodLabel = monthFormat.format(date);
                                Log.d("TanggalBln", this.billingPeriods[z] + "-" + this.periodLabel);
                            } else if (periodLength == 13) {
                                String billingPeriod = this.billingPeriods[z];
                                // Takes characters 0 to 5 and 7 to 12 and skips the separator at
                                // index 6. A value made of 202401, one separator and 202402
                                // becomes "Jan-24;Feb-24".
                                String substring = billingPeriod.substring(0, 6);
                                String bulanPenutup = substring;
                                String tanggalAwal = billingPeriod.substring(7, 13);
                                Log.d("TanggalBlnBln", billingPeriod + " - " + substring + "-" + tanggalAwal);
                                SimpleDateFormat yearFormat2 = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat monthFormat2 = new SimpleDateFormat("MMM-yy");
                                Date date2 = null;
                                Date date3 = null;
                                try {
                                    date2 = yearFormat2.parse(bulanPenutup);
                                    date3 = yearFormat2.parse(tanggalAwal);
                                } catch (ParseException e2) {
                                    e2.printStackTrace();
                                }
                                this.periodLabel = monthFormat2.format(date2) + ";" + monthFormat2.format(date3);
                                Log.d("TanggalBln", this.billingPeriods[z] + "-" + this.periodLabel);
                            } else if (periodLength != 20) {
                                this.periodLabel = this.billingPeriods[z];
                            } else {
                                String billingPeriod = this.billingPeriods[z];
                                // The three months sit at 0 to 5, 7 to 12 and 14 to 19, with
                                // separators at 6 and 13 skipped. 202401, 202402 and 202403 become
                                // "Jan-24;Feb-24;Mar-24".
                                String bulanPembukaan = billingPeriod.substring(0, 6);
                                String bulanPenutup2 = billingPeriod.substring(7, 13);
                                String tanggalAkhir = billingPeriod.substring(14, 20);
                                SimpleDateFormat yearFormat3 = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat monthFormat3 = new SimpleDateFormat("MMM-yy");
                                Date date4 = null;
                                Date date5 = null;
                                Date date6 = null;
                                try {
                                    date4 = yearFormat3.parse(bulanPembukaan);
                                    date5 = yearFormat3.parse(bulanPenutup2);
                                    date6 = yearFormat3.parse(tanggalAkhir);
                                } catch (ParseException e3) {
                                    e3.printStackTrace();
                                }
                                this.periodLabel = monthFormat3.format(date4) + ";" + monthFormat3.format(date5) + ";" + monthFormat3.format(date6);
                                Log.d("TanggalBln", this.billingPeriods[z] + "-" + this.periodLabel);
                            }
                        } else {
                            // Short values are shown as a number of months, so "3" becomes "3
                            // Bln". The "-" placeholder for a missing billingperiod tag also has
                            // length 1 and becomes "- Bln".
                            this.periodLabel = this.billingPeriods[z] + " Bln";
                        }
                        // amounts and formattedAmounts were sized in startInquiry, one slot per
                        // bill. US grouping turns 152500 into "152,500", so the bill row below
                        // gets "Rp. 152,500".
                        this.amounts[z] = (double) this.totalAmounts[z];
                        this.formattedAmounts[z] = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(this.amounts[z]);
                        String formattedAmount = "Rp. " + this.formattedAmounts[z];
                        Log.d("Tag_BS", "Tagihan nopel1[z] != null && nopel2[z] != null && nopel3[z] == null");
                        // Writes the display period and the formatted total back to the customer's
                        // bill row, which loadBillingList shows as periode and total_tagihan.
                        // Unlike the inquiry lookup above, this statement always matches on nopel2
                        // as well.
                        this.database.execSQL("UPDATE tabel_tagihan_customer SET periode=?, total_tagihan=? WHERE no_cust =? AND nopel1=? AND nopel2=?", new Object[]{this.periodLabel, formattedAmount, String.valueOf(this.customerNo), String.valueOf(this.nopel1Values[z]), String.valueOf(this.nopel2Values[z])});
                        // Each successful bill overwrites these two fields, so after the loop they
                        // hold the times of the last bill with status "000".
                        this.saveTransactionTime = this.transactionTimes[z];
                        this.saveExpiredTime = this.inquiryExpiries[z];
                        // grandTotal adds up the successful totals. For example, 152500 and 50000
                        // add 202500.
                        this.grandTotal += this.totalAmounts[z];
                    } else {
                        // Replies with any status other than "000" are still stored, so the
                        // inquiry table keeps their trace data and status. Their nominal, adminfee
                        // and total_tagihan are forced to 0, and they add nothing to grandTotal.
                        Log.d("BS_TRACE", "res !000 " + this.responseXmls[z]);
                        Log.d("BS_TRACE", "detail !000 " + this.customerNo + " - " + this.productCodes[z] + " - " + this.nopel1Values[z] + " - " + this.nopel2Values[z] + " - " + this.nopel3Values[z] + " - " + this.traceCodes[z] + " - " + this.transactionStatuses[z] + " - " + this.transactionTimes[z] + " - " + this.inquiryCodes[z] + " - " + this.inquiryExpiries[z] + " - " + this.nominals[z] + " - " + this.adminFees[z] + " - " + this.accountNames[z] + " - " + this.billingPeriods[z] + " - " + this.accountNumbers1[z] + " - " + this.accountNumbers2[z] + " - " + this.accountNumbers3[z] + " - " + this.totalAmounts[z]);
                        String[] whereArgs2;
                        if (this.nopel2Values[z] == null || this.nopel2Values[z].length() < 1) {
                            Log.d("BS_TRACE", "nopel2[z]==null || nopel2[z].length()<1");
                            Log.d("BS_TRACE", "no_cust ='" + this.customerNo + "' AND nopel1='" + this.nopel1Values[z] + "'");
                            this.whereClause = "no_cust =? AND nopel1=?";
                            whereArgs2 = new String[]{String.valueOf(this.customerNo), String.valueOf(this.nopel1Values[z])};
                        } else {
                            Log.d("BS_TRACE", "!! nopel2[z]==null || nopel2[z].length()<1");
                            Log.d("BS_TRACE", "!! no_cust ='" + this.customerNo + "' AND nopel1='" + this.nopel1Values[z] + "' AND nopel2='" + this.nopel2Values[z] + "'");
                            this.whereClause = "no_cust =? AND nopel1=? AND nopel2=?";
                            whereArgs2 = new String[]{String.valueOf(this.customerNo), String.valueOf(this.nopel1Values[z]), String.valueOf(this.nopel2Values[z])};
                        }
                        this.inquiryCursor = this.database.query("tabel_tagihan_inquiry", new String[]{"ROWID", "*"}, this.whereClause, whereArgs2, null, null, null);
                        if (this.inquiryCursor.getCount() > 0) {
                            this.inquiryCursor.moveToPosition(0);
                            long currentRowID2 = this.inquiryCursor.getLong(0);
                            Log.d("BS_TRACE", "!000 tabel_tagihan_inquiry");
                            ContentValues updateContent2 = new ContentValues();
                            updateContent2.put("no_cust", this.customerNo);
                            updateContent2.put("product_code", this.productCodes[z]);
                            updateContent2.put("nopel1", this.nopel1Values[z]);
                            updateContent2.put("nopel2", this.nopel2Values[z]);
                            updateContent2.put("nopel3", this.nopel3Values[z]);
                            updateContent2.put("tracecode", this.traceCodes[z]);
                            updateContent2.put("transactionstatus", this.transactionStatuses[z]);
                            updateContent2.put("transactiontime", this.transactionTimes[z]);
                            updateContent2.put("inquirycode", this.inquiryCodes[z]);
                            updateContent2.put("inquiryexpired", this.inquiryExpiries[z]);
                            // Zero amounts keep the row's total parseable in loadInquiryList, and
                            // they keep a failed bill from adding anything to the summed total
                            // there.
                            updateContent2.put("nominal", 0);
                            updateContent2.put("adminfee", 0);
                            updateContent2.put("accname", this.accountNames[z]);
                            updateContent2.put("billingperiod", this.billingPeriods[z]);
                            updateContent2.put("accnumber1", this.accountNumbers1[z]);
                            updateContent2.put("accnumber2", this.accountNumbers2[z]);
                            updateContent2.put("accnumber3", this.accountNumbers3[z]);
                            updateContent2.put("total_tagihan", 0);
                            updateContent2.put("additionaldata", this.bpjsReferences[z] + ";-;" + this.familyVaNumbers[z] + ";" + this.headVaNumbers[z] + ";" + this.memberCounts[z] + ";" + this.periodCounts[z]);
                            updateContent2.put("ref1", this.ref1Values[z]);
                            updateContent2.put("ref2", this.ref2Values[z]);
                            updateContent2.put("ref3", this.ref3Values[z]);
                            updateContent2.put("contactnumber", this.contactNumbers[z]);
                            updateContent2.put("tracekey", this.traceKeys[z]);
                            this.database.update("tabel_tagihan_inquiry", updateContent2, "rowid=" + currentRowID2, null);
                            Log.d("BS_TRACE", "update 000" + String.valueOf(currentRowID2) + "-");
                            Log.d("BS_TRACE", "ADD_DATA" + this.productCodes[z] + " = " + this.bpjsReferences[z] + " x " + this.familyVaNumbers[z] + " x " + this.headVaNumbers[z] + " x " + this.memberCounts[z] + " x " + this.periodCounts[z]);
                        } else {
                            Log.d("BS_TRACE", "!000 !tabel_tagihan_inquiry");
                            ContentValues newContent2 = new ContentValues();
                            newContent2.put("no_cust", this.customerNo);
                            newContent2.put("product_code", this.productCodes[z]);
                            newContent2.put("nopel1", this.nopel1Values[z]);
                            newContent2.put("nopel2", this.nopel2Values[z]);
                            newContent2.put("nopel3", this.nopel3Values[z]);
                            newContent2.put("tracecode", this.traceCodes[z]);
                            newContent2.put("transactionstatus", this.transactionStatuses[z]);
                            newContent2.put("transactiontime", this.transactionTimes[z]);
                            newContent2.put("inquirycode", this.inquiryCodes[z]);
                            newContent2.put("inquiryexpired", this.inquiryExpiries[z]);
                            newContent2.put("nominal", 0);
                            newContent2.put("adminfee", 0);
                            newContent2.put("accname", this.accountNames[z]);
                            newContent2.put("billingperiod", this.billingPeriods[z]);
                            newContent2.put("accnumber1", this.accountNumbers1[z]);
                            newContent2.put("accnumber2", this.accountNumbers2[z]);
                            newContent2.put("accnumber3", this.accountNumbers3[z]);
                            newContent2.put("total_tagihan", 0);
                            newContent2.put("additionaldata", this.bpjsReferences[z] + ";-;" + this.familyVaNumbers[z] + ";" + this.headVaNumbers[z] + ";" + this.memberCounts[z] + ";" + this.periodCounts[z]);
                            newContent2.put("ref1", this.ref1Values[z]);
                            newContent2.put("ref2", this.ref2Values[z]);
                            newContent2.put("ref3", this.ref3Values[z]);
                            newContent2.put("contactnumber", this.contactNumbers[z]);
                            newContent2.put("tracekey", this.traceKeys[z]);
                            long RowInsert2 = this.database.insert("tabel_tagihan_inquiry", null, newContent2);
                            Log.d("BS_TRACE", "inst !000" + String.valueOf(RowInsert2) + "-");
                            Log.d("BS_TRACE", "ADD_DATA" + this.productCodes[z] + " = " + this.bpjsReferences[z] + " x " + this.familyVaNumbers[z] + " x " + this.headVaNumbers[z] + " x " + this.memberCounts[z] + " x " + this.periodCounts[z]);
                        }
                        this.inquiryCursor.close();
                        // The bill row shows the status code in parentheses as its period and "-"
                        // as its total. A reply without a status tag therefore shows "(-)".
                        this.database.execSQL("UPDATE tabel_tagihan_customer SET periode=?, total_tagihan='-' WHERE no_cust =? AND nopel1=? AND nopel2=?", new Object[]{"(" + this.transactionStatuses[z] + ")", String.valueOf(this.customerNo), String.valueOf(this.nopel1Values[z]), String.valueOf(this.nopel2Values[z])});
                    }
                }
                z++;
            } else {
                // Reached only after every index has been processed. The toast comes first; the
                // two reloads then rebuild the list adapter, the dates and the total from the
                // tables just written.
                Toast.makeText(TagihanPelanggan.this, "Data Inquiry Tersimpan", Toast.LENGTH_LONG).show();
                loadBillingList();
                loadInquiryList();
                return;
            }
        }
    }

    /**
     * Returns the text of the element's first child when that child is a text or CDATA node, and
     * "" otherwise. "<nominal>150000</nominal>" gives "150000", "<nominal/>" gives "", and
     * "<a><b>x</b></a>" gives "" because the first child is an element. Only the first child is
     * read, so text split by a comment returns the part before the comment. A null element throws
     * NullPointerException, which the caller's catch block takes.
     */
    public static String getElementText(Element element) {
        Node textNode = element.getFirstChild();
        if (textNode instanceof CharacterData) {
            return ((CharacterData) textNode).getData();
        }
        return "";
    }

    /**
     * Runs all bill inquiries one after another in a single background pass. It reads
     * productCodes, displayProductNames and the nopel arrays built by startInquiry, and it writes
     * the result arrays that saveInquiryResults reads afterwards. A new task must be started only
     * after startInquiry has filled its arrays.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {
        /**
         * Inflates start_loading into a dialog that ignores Back and outside touches. The user
         * waits until every request has answered or timed out.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View loadingView = LayoutInflater.from(TagihanPelanggan.this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanPelanggan.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        /**
         * The dialog is dismissed before saving, so the save toast and the reloaded list are not
         * hidden behind it. file_url is always null here because doInBackground returns null.
         * saveInquiryResults touches views and the database, so it runs here on the UI thread.
         */
        @Override
        protected void onPostExecute(String file_url) {
            loadingDialog.dismiss();
            saveInquiryResults();
        }

        /**
         * Allocates every result array for the bill count. For each index it reads the product's
         * three info columns and picks one of three request shapes. Only the first column set
         * sends nopel1; the first and third sends nopel1 and nopel3; the first and second without
         * the third sends nopel1 and nopel2. Any other combination sends nothing and leaves that
         * index's results null. Network and parse errors are printed and skipped, so one failing
         * bill does not stop the rest.
         */
        @Override
        protected String doInBackground(String... args) {
            // The arrays are recreated on every run with the same length as productCodes, so a
            // previous run's results never show up at an index of the new one. totalAmounts is the
            // exception: startInquiry creates it.
            traceCodes = new String[productCodes.length];
            transactionStatuses = new String[productCodes.length];
            transactionTimes = new String[productCodes.length];
            inquiryCodes = new String[productCodes.length];
            inquiryExpiries = new String[productCodes.length];
            nominals = new String[productCodes.length];
            adminFees = new String[productCodes.length];
            accountNames = new String[productCodes.length];
            billingPeriods = new String[productCodes.length];
            ref1Values = new String[productCodes.length];
            ref2Values = new String[productCodes.length];
            ref3Values = new String[productCodes.length];
            accountNumbers1 = new String[productCodes.length];
            accountNumbers2 = new String[productCodes.length];
            accountNumbers3 = new String[productCodes.length];
            contactNumbers = new String[productCodes.length];
            traceKeys = new String[productCodes.length];
            responseXmls = new String[productCodes.length];
            bpjsReferences = new String[productCodes.length];
            familyVaNumbers = new String[productCodes.length];
            headVaNumbers = new String[productCodes.length];
            memberCounts = new String[productCodes.length];
            periodCounts = new String[productCodes.length];
            infoLpiList = new String[productCodes.length];
            // inquiryIndex is a field, not a local, and every array access below goes through it.
            // It acts as the loop counter for this pass.
            inquiryIndex = 0;
            while (true) {
                int i = inquiryIndex;
                if (i >= productCodes.length) {
                    return null;
                }
                if (i != productCodes.length + 1) {
                    // Looks up the product by the bill's display name, taken from column 1 of its
                    // tabel_tagihan_customer row. Only the first matching product row is used.
                    productCursor = database.rawQuery("Select * from tabel_tagihan_product where display_product=?", new String[]{String.valueOf(displayProductNames[inquiryIndex])});
                    if (productCursor.getCount() > 0) {
                        productCursor.moveToPosition(0);
                        // Columns 2, 3 and 4 of the product row decide which account numbers the
                        // request carries. A null column means the product does not use that
                        // field.
                        productInfo1 = productCursor.getString(2);
                        productInfo2 = productCursor.getString(3);
                        productInfo3 = productCursor.getString(4);
                        Log.d("BSSSS", productInfo1 + productInfo2 + productInfo3);
                    }
                    productCursor.close();
                    // First shape: nopel1 is sent as accnumber1, and accnumber2 and accnumber3 are
                    // sent empty.
                    if (productInfo1 != null && productInfo2 == null && productInfo3 == null) {
                        // The trace key is a random UUID with its dashes removed, so 32 hex
                        // characters, followed by the merchant value stored under "idm". It is
                        // kept per bill and later written to tabel_tagihan_inquiry as tracekey.
                        final String uniqueCode = UUID.randomUUID().toString().replaceAll("-", "");
                        String transactionKey = uniqueCode + MerchantHelper.getMerchantData(TagihanPelanggan.this,"idm");
                        traceKeys[inquiryIndex] = transactionKey;
                        Log.d("BS_TRACE_TK", " = " + traceKeys[inquiryIndex] + " - " + productCodes[inquiryIndex]);
                        final String shownCode = productCodes[inquiryIndex]; // read now: the index moves on before the toast runs
                        // A toast must be shown on the UI thread, so runOnUiThread posts it from
                        // this background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TagihanPelanggan.this, "INQUIRY " + shownCode, Toast.LENGTH_SHORT).show();
                            }
                        });
                        try {
                            final String url = serverUrl;
                            String merchantNo = MerchantHelper.getMerchantData(TagihanPelanggan.this,"idm");
                            String merchantPhone = MerchantHelper.getMerchantData(TagihanPelanggan.this,"nh");
                            String merchantImei = MerchantHelper.getMerchantData(TagihanPelanggan.this,"imei");
                            String merchantGuid = MerchantHelper.getUniqueId(TagihanPelanggan.this,"-");
                            String merchantPin = MerchantHelper.getMerchantData(TagihanPelanggan.this,"pn");
                            // The XML body carries merchant values read from MerchantHelper, the
                            // userId and userPin loaded in onCreate, fixed referencecode and ref1
                            // values, the product code and nopel1. The other account fields are
                            // left empty for this shape.
                            String inquiryData = "<transaction><transactioncode>pasti-inquiry</transactioncode><custno>" + merchantNo + "</custno><custnohp>" + merchantPhone + "</custnohp><custimei>" + merchantImei + "</custimei><guid>" + merchantGuid + "</guid><custpin>" + merchantPin + "</custpin><userid>" + userId + "</userid><userpin>" + userPin + "</userpin><signature>SIGNATURE_PLACEHOLDER</signature><referencecode>921837236491823718237918237</referencecode><productcode>" + productCodes[inquiryIndex] + "</productcode><accnumber1>" + nopel1Values[inquiryIndex] + "</accnumber1><accnumber2></accnumber2><accnumber3></accnumber3><contactnumber></contactnumber><ref1>123456789</ref1></transaction>";
                            StringBuilder responseBuilder = new StringBuilder();
                            HttpURLConnection activeConn = null;
                            try {
                                URL server = new URL(url);
                                // The read timeout is 180 seconds (180 × 1000 ms) and the connect
                                // timeout 10 seconds. One unresponsive bill can therefore hold the
                                // loading dialog for a little over three minutes.
                                int timeout = Integer.parseInt("180");
                                // The connection class is chosen by whether the URL text contains
                                // "https". Both branches then send the same request.
                                if (url.contains("https")) {
                                    HttpsURLConnection httpsConnection = (HttpsURLConnection) server.openConnection();
                                    activeConn = httpsConnection;
                                    httpsConnection.setReadTimeout(timeout * 1000);
                                    httpsConnection.setConnectTimeout(10000);
                                    httpsConnection.setRequestMethod("POST");
                                    httpsConnection.setRequestProperty("Content-Type", "application/xml");
                                    httpsConnection.setRequestProperty("charset", "utf-8");
                                    httpsConnection.setRequestProperty("Content-Length", String.valueOf(inquiryData.length()));
                                    // The header value is the merchant value stored under "tn",
                                    // read again for each request.
                                    httpsConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanPelanggan.this,"tn"));
                                    httpsConnection.setUseCaches(false);
                                    httpsConnection.setDoInput(true);
                                    httpsConnection.setDoOutput(true);
                                    // Closing the PrintWriter also closes the connection's output
                                    // stream. That completes the request body before the response
                                    // is read.
                                    BufferedOutputStream sendStream = new BufferedOutputStream(httpsConnection.getOutputStream());
                                    PrintWriter printWriter2 = new PrintWriter(sendStream);
                                    printWriter2.write(inquiryData);
                                    printWriter2.flush();
                                    printWriter2.close();
                                    BufferedReader response = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
                                    // Lines are appended without separators, so a multi-line reply
                                    // becomes one string. The XML parser does not need the line
                                    // breaks between tags.
                                    while (true) {
                                        String tempResult = response.readLine();
                                        if (tempResult == null) {
                                            break;
                                        }
                                        responseBuilder.append(tempResult);
                                    }
                                    response.close();
                                } else {
                                    HttpURLConnection httpConnection = (HttpURLConnection) server.openConnection();
                                    activeConn = httpConnection;
                                    httpConnection.setReadTimeout(timeout * 1000);
                                    httpConnection.setConnectTimeout(10000);
                                    httpConnection.setRequestMethod("POST");
                                    httpConnection.setRequestProperty("Content-Type", "application/xml");
                                    httpConnection.setRequestProperty("charset", "utf-8");
                                    httpConnection.setRequestProperty("Content-Length", String.valueOf(inquiryData.length()));
                                    httpConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanPelanggan.this,"tn"));
                                    httpConnection.setUseCaches(false);
                                    httpConnection.setDoInput(true);
                                    httpConnection.setDoOutput(true);
                                    BufferedOutputStream sendStream2 = new BufferedOutputStream(httpConnection.getOutputStream());
                                    PrintWriter printWriter3 = new PrintWriter(sendStream2);
                                    printWriter3.write(inquiryData);
                                    printWriter3.flush();
                                    printWriter3.close();
                                    BufferedReader response2 = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                                    while (true) {
                                        String tempResult2 = response2.readLine();
                                        if (tempResult2 == null) {
                                            break;
                                        }
                                        responseBuilder.append(tempResult2);
                                    }
                                    response2.close();
                                }
                                // Set only after the whole reply has been read. After an
                                // IOException this slot stays null, and the parse step below fails
                                // for this bill.
                                responseXmls[inquiryIndex] = responseBuilder.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // disconnect runs whether the request worked or not, releasing the
                                // connection before the next bill starts.
                                if (activeConn != null) {
                                    activeConn.disconnect();
                                }
                            }
                            // Parses the reply into a DOM. A null reply makes the StringReader
                            // constructor throw, and malformed XML makes parse throw. Both are
                            // caught below, leaving this bill's result fields as they were.
                            try {
                                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                InputSource xmlFile1 = new InputSource();
                                xmlFile1.setCharacterStream(new StringReader(responseXmls[inquiryIndex]));
                                Document doc1 = documentBuilder.parse(xmlFile1);
                                // Every transaction-status element writes to the same index, so
                                // when there are several, the last one's values win. When there
                                // are none, this bill's fields stay null.
                                NodeList nodelist1 = doc1.getElementsByTagName("transaction-status");
                                for (int i2 = 0; i2 < nodelist1.getLength(); i2++) {
                                    Element firstElement = (Element) nodelist1.item(i2);
                                    NodeList firstNodeList = firstElement.getElementsByTagName("tracecode");
                                    // Optional tags fall back to "-", or to "0" for nominal and
                                    // adminfee further down, so later code always has a string.
                                    // The "0" defaults keep Integer.parseInt working for the
                                    // total.
                                    if (firstNodeList.getLength() > 0) {
                                        Element firstNameElement = (Element) firstNodeList.item(0);
                                        traceCodes[inquiryIndex] = getElementText(firstNameElement);
                                    } else {
                                        traceCodes[inquiryIndex] = "-";
                                    }
                                    NodeList tsElement = firstElement.getElementsByTagName("transactionstatus");
                                    if (tsElement.getLength() > 0) {
                                        Element tsNameElement = (Element) tsElement.item(0);
                                        transactionStatuses[inquiryIndex] = getElementText(tsNameElement);
                                    } else {
                                        transactionStatuses[inquiryIndex] = "-";
                                    }
                                    NodeList ttElement = firstElement.getElementsByTagName("transactiontime");
                                    if (ttElement.getLength() > 0) {
                                        Element ttNameElement = (Element) ttElement.item(0);
                                        transactionTimes[inquiryIndex] = getElementText(ttNameElement);
                                    } else {
                                        transactionTimes[inquiryIndex] = "-";
                                    }
                                    NodeList inquirycElement = firstElement.getElementsByTagName("inquirycode");
                                    if (inquirycElement.getLength() > 0) {
                                        Element inquiryCodeElement = (Element) inquirycElement.item(0);
                                        inquiryCodes[inquiryIndex] = getElementText(inquiryCodeElement);
                                    } else {
                                        inquiryCodes[inquiryIndex] = "-";
                                    }
                                    NodeList expiredElement = firstElement.getElementsByTagName("inquiryexpired");
                                    if (expiredElement.getLength() > 0) {
                                        Element expiredNameElement = (Element) expiredElement.item(0);
                                        inquiryExpiries[inquiryIndex] = getElementText(expiredNameElement);
                                    } else {
                                        inquiryExpiries[inquiryIndex] = "-";
                                    }
                                    NodeList nominalElement = firstElement.getElementsByTagName("nominal");
                                    if (nominalElement.getLength() > 0) {
                                        Element nominalNameElement = (Element) nominalElement.item(0);
                                        nominals[inquiryIndex] = getElementText(nominalNameElement);
                                    } else {
                                        nominals[inquiryIndex] = "0";
                                    }
                                    NodeList adminfeeElement = firstElement.getElementsByTagName("adminfee");
                                    if (adminfeeElement.getLength() > 0) {
                                        Element adminfeeNameElement = (Element) adminfeeElement.item(0);
                                        adminFees[inquiryIndex] = getElementText(adminfeeNameElement);
                                    } else {
                                        adminFees[inquiryIndex] = "0";
                                    }
                                    NodeList accnameElement = firstElement.getElementsByTagName("accname");
                                    if (accnameElement.getLength() > 0) {
                                        Element accnameNameElement = (Element) accnameElement.item(0);
                                        accountNames[inquiryIndex] = getElementText(accnameNameElement);
                                    } else {
                                        accountNames[inquiryIndex] = "-";
                                    }
                                    NodeList billingperiodElement = firstElement.getElementsByTagName("billingperiod");
                                    if (billingperiodElement.getLength() > 0) {
                                        Element billingperiodNameElement = (Element) billingperiodElement.item(0);
                                        billingPeriods[inquiryIndex] = getElementText(billingperiodNameElement);
                                    } else {
                                        billingPeriods[inquiryIndex] = "-";
                                    }
                                    // ref1, ref2, ref3, accnumber1 and contactnumber are read
                                    // without a presence check. A missing tag gives a null
                                    // element, getElementText throws, and the rest of this bill's
                                    // parsing is dropped, including the total.
                                    Element r_ref1Element = (Element) firstElement.getElementsByTagName("ref1").item(0);
                                    ref1Values[inquiryIndex] = getElementText(r_ref1Element);
                                    Element ref2Element = (Element) firstElement.getElementsByTagName("ref2").item(0);
                                    ref2Values[inquiryIndex] = getElementText(ref2Element);
                                    Element ref3Element = (Element) firstElement.getElementsByTagName("ref3").item(0);
                                    ref3Values[inquiryIndex] = getElementText(ref3Element);
                                    Element ref4Element = (Element) firstElement.getElementsByTagName("accnumber1").item(0);
                                    accountNumbers1[inquiryIndex] = getElementText(ref4Element);
                                    Element ref5Element = (Element) firstElement.getElementsByTagName("contactnumber").item(0);
                                    contactNumbers[inquiryIndex] = getElementText(ref5Element);
                                    // The total is nominal plus admin fee as ints: "150000" and
                                    // "2500" give 152500. A value that is not a plain integer,
                                    // such as "150000.00", throws NumberFormatException and ends
                                    // this bill's parsing.
                                    int int_nominal = Integer.parseInt(nominals[inquiryIndex]);
                                    int int_adminfee = Integer.parseInt(adminFees[inquiryIndex]);
                                    totalAmounts[inquiryIndex] = int_nominal + int_adminfee;
                                    Log.d("OPLORESPONSEITEM", inquiryIndex + " " + accountNumbers1[inquiryIndex] + " - " + totalAmounts[inquiryIndex]);
                                    // When additionaldata is present, the five values are searched
                                    // for anywhere under the transaction-status element. The loop
                                    // repeats the same lookups once per additionaldata element, so
                                    // several of them give the same result as one. Without the
                                    // element, all five become "-".
                                    NodeList AddeNodeList = firstElement.getElementsByTagName("additionaldata");
                                    if (AddeNodeList.getLength() > 0) {
                                        for (int i3 = 0; i3 < AddeNodeList.getLength(); i3++) {
                                            NodeList bpjsNodeList = firstElement.getElementsByTagName("referenceBPJS");
                                            if (bpjsNodeList.getLength() > 0) {
                                                Element bpjsRefElement = (Element) bpjsNodeList.item(0);
                                                bpjsReferences[inquiryIndex] = getElementText(bpjsRefElement);
                                            } else {
                                                bpjsReferences[inquiryIndex] = "-";
                                            }
                                            NodeList noVAKeluargaNodeList = firstElement.getElementsByTagName("noVAKeluarga");
                                            if (noVAKeluargaNodeList.getLength() > 0) {
                                                Element noVAKeluargaElement = (Element) noVAKeluargaNodeList.item(0);
                                                familyVaNumbers[inquiryIndex] = getElementText(noVAKeluargaElement);
                                            } else {
                                                familyVaNumbers[inquiryIndex] = "-";
                                            }
                                            NodeList noVAKepalaKeluargaNodeList = firstElement.getElementsByTagName("noVAKepalaKeluarga");
                                            if (noVAKepalaKeluargaNodeList.getLength() > 0) {
                                                Element noVAKepalaKeluargaElement = (Element) noVAKepalaKeluargaNodeList.item(0);
                                                headVaNumbers[inquiryIndex] = getElementText(noVAKepalaKeluargaElement);
                                            } else {
                                                headVaNumbers[inquiryIndex] = "-";
                                            }
                                            NodeList jumlahAnggotaNodeList = firstElement.getElementsByTagName("jumlahAnggota");
                                            if (jumlahAnggotaNodeList.getLength() > 0) {
                                                Element jumlahAnggotaElement = (Element) jumlahAnggotaNodeList.item(0);
                                                memberCounts[inquiryIndex] = getElementText(jumlahAnggotaElement);
                                            } else {
                                                memberCounts[inquiryIndex] = "-";
                                            }
                                            NodeList jumlahPeriodeNodeList = firstElement.getElementsByTagName("jumlahPeriode");
                                            if (jumlahPeriodeNodeList.getLength() > 0) {
                                                Element jumlahPeriodeElement = (Element) jumlahPeriodeNodeList.item(0);
                                                periodCounts[inquiryIndex] = getElementText(jumlahPeriodeElement);
                                            } else {
                                                periodCounts[inquiryIndex] = "-";
                                            }
                                            Log.d("ADD_DATA", bpjsReferences[inquiryIndex] + " x " + familyVaNumbers[inquiryIndex] + " x " + headVaNumbers[inquiryIndex] + " x " + memberCounts[inquiryIndex] + " x " + periodCounts[inquiryIndex]);
                                        }
                                    } else {
                                        bpjsReferences[inquiryIndex] = "-";
                                        familyVaNumbers[inquiryIndex] = "-";
                                        headVaNumbers[inquiryIndex] = "-";
                                        memberCounts[inquiryIndex] = "-";
                                        periodCounts[inquiryIndex] = "-";
                                        Log.d("ADD_DATA", bpjsReferences[inquiryIndex] + " x " + familyVaNumbers[inquiryIndex] + " x " + headVaNumbers[inquiryIndex] + " x " + memberCounts[inquiryIndex] + " x " + periodCounts[inquiryIndex]);
                                    }
                                    // infolpi has no default. Without the tag, its slot keeps the
                                    // null it got when the array was created.
                                    NodeList lpiNodeList = firstElement.getElementsByTagName("infolpi");
                                    if (lpiNodeList.getLength() > 0) {
                                        Element infolpiElement = (Element) lpiNodeList.item(0);
                                        infoLpiList[inquiryIndex] = getElementText(infolpiElement);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e2) {
                            // the request for this item could not be built; go on with the next one
                        }
                    } else if (productInfo1 == null || productInfo2 == null || productInfo3 != null) {
                        // Second shape: the first and third info columns are set and the second is
                        // null. nopel3 goes out as accnumber3, and accnumber3 is read back from
                        // the reply. If this inner test fails, for example because the first
                        // column is null, no request is made and the bill's results stay null.
                        if (productInfo1 != null && productInfo2 == null && productInfo3 != null) {
                            // As in the first shape, a fresh dash-free UUID plus the "idm" value
                            // becomes this bill's trace key before anything is sent.
                            final String uniqueCode3 = UUID.randomUUID().toString().replaceAll("-", "");
                            String transactionKey2 = uniqueCode3 + MerchantHelper.getMerchantData(TagihanPelanggan.this,"idm");
                            traceKeys[inquiryIndex] = transactionKey2;
                            Log.d("BS_TRACE_TK", " = " + traceKeys[inquiryIndex] + " - " + productCodes[inquiryIndex]);
                            // The product code is copied into a final local here too, because the
                            // toast runs later on the UI thread.
                            final String shownCode = productCodes[inquiryIndex]; // read now: the index moves on before the toast runs
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TagihanPelanggan.this, "INQUIRY " + shownCode, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Errors while building the request fall through to the outer catch
                            // below, and the loop moves on to the next bill.
                            try {
                                final String url2 = serverUrl;
                                String merchantNo2 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"idm");
                                String merchantPhone2 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"nh");
                                String merchantImei2 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"imei");
                                String merchantGuid2 = MerchantHelper.getUniqueId(TagihanPelanggan.this,"-");
                                String merchantPin2 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"pn");
                                // Same body as the first shape, except that accnumber3 carries
                                // nopel3 from the bill row.
                                String inquiryData2 = "<transaction><transactioncode>pasti-inquiry</transactioncode><custno>" + merchantNo2 + "</custno><custnohp>" + merchantPhone2 + "</custnohp><custimei>" + merchantImei2 + "</custimei><guid>" + merchantGuid2 + "</guid><custpin>" + merchantPin2 + "</custpin><userid>" + userId + "</userid><userpin>" + userPin + "</userpin><signature>SIGNATURE_PLACEHOLDER</signature><referencecode>921837236491823718237918237</referencecode><productcode>" + productCodes[inquiryIndex] + "</productcode><accnumber1>" + nopel1Values[inquiryIndex] + "</accnumber1><accnumber2></accnumber2><accnumber3>" + nopel3Values[inquiryIndex] + "</accnumber3><contactnumber></contactnumber><ref1>123456789</ref1></transaction>";
                                StringBuilder responseBuilder2 = new StringBuilder();
                                HttpURLConnection activeConn = null;
                                try {
                                    URL server3 = new URL(url2);
                                    int timeout2 = Integer.parseInt("180");
                                    // The same scheme test and timeouts apply as in the first
                                    // shape. Only the body differs.
                                    if (url2.contains("https")) {
                                        HttpsURLConnection httpsConnection2 = (HttpsURLConnection) server3.openConnection();
                                        activeConn = httpsConnection2;
                                        httpsConnection2.setReadTimeout(timeout2 * 1000);
                                        httpsConnection2.setConnectTimeout(10000);
                                        httpsConnection2.setRequestMethod("POST");
                                        httpsConnection2.setRequestProperty("Content-Type", "application/xml");
                                        httpsConnection2.setRequestProperty("charset", "utf-8");
                                        httpsConnection2.setRequestProperty("Content-Length", String.valueOf(inquiryData2.length()));
                                        httpsConnection2.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanPelanggan.this,"tn"));
                                        httpsConnection2.setUseCaches(false);
                                        httpsConnection2.setDoInput(true);
                                        httpsConnection2.setDoOutput(true);
                                        BufferedOutputStream sendStream3 = new BufferedOutputStream(httpsConnection2.getOutputStream());
                                        PrintWriter printWriter4 = new PrintWriter(sendStream3);
                                        printWriter4.write(inquiryData2);
                                        printWriter4.flush();
                                        printWriter4.close();
                                        BufferedReader response3 = new BufferedReader(new InputStreamReader(httpsConnection2.getInputStream()));
                                        while (true) {
                                            String tempResult3 = response3.readLine();
                                            if (tempResult3 == null) {
                                                break;
                                            }
                                            responseBuilder2.append(tempResult3);
                                        }
                                        response3.close();
                                    } else {
                                        HttpURLConnection httpConnection2 = (HttpURLConnection) server3.openConnection();
                                        activeConn = httpConnection2;
                                        httpConnection2.setReadTimeout(timeout2 * 1000);
                                        httpConnection2.setConnectTimeout(10000);
                                        httpConnection2.setRequestMethod("POST");
                                        httpConnection2.setRequestProperty("Content-Type", "application/xml");
                                        httpConnection2.setRequestProperty("charset", "utf-8");
                                        httpConnection2.setRequestProperty("Content-Length", String.valueOf(inquiryData2.length()));
                                        httpConnection2.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanPelanggan.this,"tn"));
                                        httpConnection2.setUseCaches(false);
                                        httpConnection2.setDoInput(true);
                                        httpConnection2.setDoOutput(true);
                                        BufferedOutputStream sendStream4 = new BufferedOutputStream(httpConnection2.getOutputStream());
                                        PrintWriter printWriter5 = new PrintWriter(sendStream4);
                                        printWriter5.write(inquiryData2);
                                        printWriter5.flush();
                                        printWriter5.close();
                                        BufferedReader response4 = new BufferedReader(new InputStreamReader(httpConnection2.getInputStream()));
                                        while (true) {
                                            String tempResult4 = response4.readLine();
                                            if (tempResult4 == null) {
                                                break;
                                            }
                                            responseBuilder2.append(tempResult4);
                                        }
                                        response4.close();
                                    }
                                    // Left null when the request threw. The parse below then fails
                                    // on the null reply and this bill keeps its empty results.
                                    responseXmls[inquiryIndex] = responseBuilder2.toString();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (activeConn != null) {
                                        activeConn.disconnect();
                                    }
                                }
                                // The same parse rules as the first shape, with the defaults for
                                // optional tags and the same required reference tags.
                                try {
                                    DocumentBuilder documentBuilder2 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                    InputSource xmlFile2 = new InputSource();
                                    xmlFile2.setCharacterStream(new StringReader(responseXmls[inquiryIndex]));
                                    Document doc2 = documentBuilder2.parse(xmlFile2);
                                    NodeList nodelist2 = doc2.getElementsByTagName("transaction-status");
                                    for (int i4 = 0; i4 < nodelist2.getLength(); i4++) {
                                        Element firstElement2 = (Element) nodelist2.item(i4);
                                        NodeList firstNodeList2 = firstElement2.getElementsByTagName("tracecode");
                                        if (firstNodeList2.getLength() > 0) {
                                            Element firstNameElement2 = (Element) firstNodeList2.item(0);
                                            traceCodes[inquiryIndex] = getElementText(firstNameElement2);
                                        } else {
                                            traceCodes[inquiryIndex] = "-";
                                        }
                                        NodeList tsElement2 = firstElement2.getElementsByTagName("transactionstatus");
                                        if (tsElement2.getLength() > 0) {
                                            Element tsNameElement2 = (Element) tsElement2.item(0);
                                            transactionStatuses[inquiryIndex] = getElementText(tsNameElement2);
                                        } else {
                                            transactionStatuses[inquiryIndex] = "-";
                                        }
                                        NodeList ttElement2 = firstElement2.getElementsByTagName("transactiontime");
                                        if (ttElement2.getLength() > 0) {
                                            Element ttNameElement2 = (Element) ttElement2.item(0);
                                            transactionTimes[inquiryIndex] = getElementText(ttNameElement2);
                                        } else {
                                            transactionTimes[inquiryIndex] = "-";
                                        }
                                        NodeList inquirycElement2 = firstElement2.getElementsByTagName("inquirycode");
                                        if (inquirycElement2.getLength() > 0) {
                                            Element inquiryCodeElement2 = (Element) inquirycElement2.item(0);
                                            inquiryCodes[inquiryIndex] = getElementText(inquiryCodeElement2);
                                        } else {
                                            inquiryCodes[inquiryIndex] = "-";
                                        }
                                        NodeList expiredElement2 = firstElement2.getElementsByTagName("inquiryexpired");
                                        if (expiredElement2.getLength() > 0) {
                                            Element expiredNameElement2 = (Element) expiredElement2.item(0);
                                            inquiryExpiries[inquiryIndex] = getElementText(expiredNameElement2);
                                        } else {
                                            inquiryExpiries[inquiryIndex] = "-";
                                        }
                                        NodeList nominalElement2 = firstElement2.getElementsByTagName("nominal");
                                        if (nominalElement2.getLength() > 0) {
                                            Element nominalNameElement2 = (Element) nominalElement2.item(0);
                                            nominals[inquiryIndex] = getElementText(nominalNameElement2);
                                        } else {
                                            nominals[inquiryIndex] = "0";
                                        }
                                        NodeList adminfeeElement2 = firstElement2.getElementsByTagName("adminfee");
                                        if (adminfeeElement2.getLength() > 0) {
                                            Element adminfeeNameElement2 = (Element) adminfeeElement2.item(0);
                                            adminFees[inquiryIndex] = getElementText(adminfeeNameElement2);
                                        } else {
                                            adminFees[inquiryIndex] = "0";
                                        }
                                        NodeList accnameElement2 = firstElement2.getElementsByTagName("accname");
                                        if (accnameElement2.getLength() > 0) {
                                            Element accnameNameElement2 = (Element) accnameElement2.item(0);
                                            accountNames[inquiryIndex] = getElementText(accnameNameElement2);
                                        } else {
                                            accountNames[inquiryIndex] = "-";
                                        }
                                        NodeList billingperiodElement2 = firstElement2.getElementsByTagName("billingperiod");
                                        if (billingperiodElement2.getLength() > 0) {
                                            Element billingperiodNameElement2 = (Element) billingperiodElement2.item(0);
                                            billingPeriods[inquiryIndex] = getElementText(billingperiodNameElement2);
                                        } else {
                                            billingPeriods[inquiryIndex] = "-";
                                        }
                                        Element r_ref1Element2 = (Element) firstElement2.getElementsByTagName("ref1").item(0);
                                        ref1Values[inquiryIndex] = getElementText(r_ref1Element2);
                                        Element ref2Element2 = (Element) firstElement2.getElementsByTagName("ref2").item(0);
                                        ref2Values[inquiryIndex] = getElementText(ref2Element2);
                                        Element ref3Element2 = (Element) firstElement2.getElementsByTagName("ref3").item(0);
                                        ref3Values[inquiryIndex] = getElementText(ref3Element2);
                                        Element ref4Element2 = (Element) firstElement2.getElementsByTagName("accnumber1").item(0);
                                        accountNumbers1[inquiryIndex] = getElementText(ref4Element2);
                                        // This shape also reads accnumber3 from the reply, and
                                        // that tag is required like the other reference tags.
                                        Element ref6Element2 = (Element) firstElement2.getElementsByTagName("accnumber3").item(0);
                                        accountNumbers3[inquiryIndex] = getElementText(ref6Element2);
                                        Element ref5Element2 = (Element) firstElement2.getElementsByTagName("contactnumber").item(0);
                                        contactNumbers[inquiryIndex] = getElementText(ref5Element2);
                                        // The total is again nominal plus admin fee, summed as
                                        // ints before being stored at this bill's index.
                                        int int_nominal2 = Integer.parseInt(nominals[inquiryIndex]);
                                        int int_adminfee2 = Integer.parseInt(adminFees[inquiryIndex]);
                                        totalAmounts[inquiryIndex] = int_nominal2 + int_adminfee2;
                                        Log.d("OPLORESPONSEITEM", inquiryIndex + " " + accountNumbers1[inquiryIndex] + " " + accountNumbers3[inquiryIndex] + " - " + totalAmounts[inquiryIndex]);
                                        // The additionaldata handling matches the first shape:
                                        // values are searched under the whole status element, with
                                        // "-" used when the element is missing.
                                        NodeList AddeNodeList2 = firstElement2.getElementsByTagName("additionaldata");
                                        if (AddeNodeList2.getLength() > 0) {
                                            for (int i5 = 0; i5 < AddeNodeList2.getLength(); i5++) {
                                                NodeList bpjsNodeList2 = firstElement2.getElementsByTagName("referenceBPJS");
                                                if (bpjsNodeList2.getLength() > 0) {
                                                    Element bpjsRefElement2 = (Element) bpjsNodeList2.item(0);
                                                    bpjsReferences[inquiryIndex] = getElementText(bpjsRefElement2);
                                                } else {
                                                    bpjsReferences[inquiryIndex] = "-";
                                                }
                                                NodeList noVAKeluargaNodeList2 = firstElement2.getElementsByTagName("noVAKeluarga");
                                                if (noVAKeluargaNodeList2.getLength() > 0) {
                                                    Element noVAKeluargaElement2 = (Element) noVAKeluargaNodeList2.item(0);
                                                    familyVaNumbers[inquiryIndex] = getElementText(noVAKeluargaElement2);
                                                } else {
                                                    familyVaNumbers[inquiryIndex] = "-";
                                                }
                                                NodeList noVAKepalaKeluargaNodeList2 = firstElement2.getElementsByTagName("noVAKepalaKeluarga");
                                                if (noVAKepalaKeluargaNodeList2.getLength() > 0) {
                                                    Element noVAKepalaKeluargaElement2 = (Element) noVAKepalaKeluargaNodeList2.item(0);
                                                    headVaNumbers[inquiryIndex] = getElementText(noVAKepalaKeluargaElement2);
                                                } else {
                                                    headVaNumbers[inquiryIndex] = "-";
                                                }
                                                NodeList jumlahAnggotaNodeList2 = firstElement2.getElementsByTagName("jumlahAnggota");
                                                if (jumlahAnggotaNodeList2.getLength() > 0) {
                                                    Element jumlahAnggotaElement2 = (Element) jumlahAnggotaNodeList2.item(0);
                                                    memberCounts[inquiryIndex] = getElementText(jumlahAnggotaElement2);
                                                } else {
                                                    memberCounts[inquiryIndex] = "-";
                                                }
                                                NodeList jumlahPeriodeNodeList2 = firstElement2.getElementsByTagName("jumlahPeriode");
                                                if (jumlahPeriodeNodeList2.getLength() > 0) {
                                                    Element jumlahPeriodeElement2 = (Element) jumlahPeriodeNodeList2.item(0);
                                                    periodCounts[inquiryIndex] = getElementText(jumlahPeriodeElement2);
                                                } else {
                                                    periodCounts[inquiryIndex] = "-";
                                                }
                                                Log.d("ADD_DATA", bpjsReferences[inquiryIndex] + " x " + familyVaNumbers[inquiryIndex] + " x " + headVaNumbers[inquiryIndex] + " x " + memberCounts[inquiryIndex] + " x " + periodCounts[inquiryIndex]);
                                            }
                                        } else {
                                            bpjsReferences[inquiryIndex] = "-";
                                            familyVaNumbers[inquiryIndex] = "-";
                                            headVaNumbers[inquiryIndex] = "-";
                                            memberCounts[inquiryIndex] = "-";
                                            periodCounts[inquiryIndex] = "-";
                                            Log.d("ADD_DATA", bpjsReferences[inquiryIndex] + " x " + familyVaNumbers[inquiryIndex] + " x " + headVaNumbers[inquiryIndex] + " x " + memberCounts[inquiryIndex] + " x " + periodCounts[inquiryIndex]);
                                        }
                                        // infolpi is only set when present, as in the other
                                        // shapes.
                                        NodeList lpiNodeList2 = firstElement2.getElementsByTagName("infolpi");
                                        if (lpiNodeList2.getLength() > 0) {
                                            Element infolpiElement2 = (Element) lpiNodeList2.item(0);
                                            infoLpiList[inquiryIndex] = getElementText(infolpiElement2);
                                        }
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            } catch (Exception e4) {
                                // the request for this item could not be built; go on with the next one
                            }
                        }
                    } else {
                        // Third shape, reached only when the first and second info columns are set
                        // and the third is null. nopel2 is sent as accnumber2 and accnumber2 is
                        // read back from the reply.
                        final String uniqueCode5 = UUID.randomUUID().toString().replaceAll("-", "");
                        String transactionKey3 = uniqueCode5 + MerchantHelper.getMerchantData(TagihanPelanggan.this,"idm");
                        traceKeys[inquiryIndex] = transactionKey3;
                        Log.d("BS_TRACE_TK", " = " + traceKeys[inquiryIndex] + " - " + productCodes[inquiryIndex]);
                        // The product code is captured into a final local before the UI-thread
                        // toast, for the same reason as in the other shapes.
                        final String shownCode = productCodes[inquiryIndex]; // read now: the index moves on before the toast runs
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TagihanPelanggan.this, "INQUIRY " + shownCode, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Building the request for this bill can throw; the outer catch below
                        // swallows that and the loop continues.
                        try {
                            final String url3 = serverUrl;
                            String merchantNo3 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"idm");
                            String merchantPhone3 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"nh");
                            String merchantImei3 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"imei");
                            String merchantGuid3 = MerchantHelper.getUniqueId(TagihanPelanggan.this,"-");
                            String merchantPin3 = MerchantHelper.getMerchantData(TagihanPelanggan.this,"pn");
                            // Same body as the first shape, except that accnumber2 carries nopel2
                            // from the bill row.
                            String inquiryData3 = "<transaction><transactioncode>pasti-inquiry</transactioncode><custno>" + merchantNo3 + "</custno><custnohp>" + merchantPhone3 + "</custnohp><custimei>" + merchantImei3 + "</custimei><guid>" + merchantGuid3 + "</guid><custpin>" + merchantPin3 + "</custpin><userid>" + userId + "</userid><userpin>" + userPin + "</userpin><signature>SIGNATURE_PLACEHOLDER</signature><referencecode>921837236491823718237918237</referencecode><productcode>" + productCodes[inquiryIndex] + "</productcode><accnumber1>" + nopel1Values[inquiryIndex] + "</accnumber1><accnumber2>" + nopel2Values[inquiryIndex] + "</accnumber2><accnumber3></accnumber3><contactnumber></contactnumber><ref1>123456789</ref1></transaction>";
                            StringBuilder responseBuilder3 = new StringBuilder();
                            HttpURLConnection activeConn = null;
                            try {
                                URL server5 = new URL(url3);
                                int timeout3 = Integer.parseInt("180");
                                // The same scheme choice, 180-second read timeout and 10-second
                                // connect timeout apply here.
                                if (url3.contains("https")) {
                                    HttpsURLConnection httpsConnection3 = (HttpsURLConnection) server5.openConnection();
                                    activeConn = httpsConnection3;
                                    httpsConnection3.setReadTimeout(timeout3 * 1000);
                                    httpsConnection3.setConnectTimeout(10000);
                                    httpsConnection3.setRequestMethod("POST");
                                    httpsConnection3.setRequestProperty("Content-Type", "application/xml");
                                    httpsConnection3.setRequestProperty("charset", "utf-8");
                                    httpsConnection3.setRequestProperty("Content-Length", String.valueOf(inquiryData3.length()));
                                    httpsConnection3.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanPelanggan.this,"tn"));
                                    httpsConnection3.setUseCaches(false);
                                    httpsConnection3.setDoInput(true);
                                    httpsConnection3.setDoOutput(true);
                                    BufferedOutputStream sendStream5 = new BufferedOutputStream(httpsConnection3.getOutputStream());
                                    PrintWriter printWriter6 = new PrintWriter(sendStream5);
                                    printWriter6.write(inquiryData3);
                                    printWriter6.flush();
                                    printWriter6.close();
                                    BufferedReader response5 = new BufferedReader(new InputStreamReader(httpsConnection3.getInputStream()));
                                    while (true) {
                                        String tempResult5 = response5.readLine();
                                        if (tempResult5 == null) {
                                            break;
                                        }
                                        responseBuilder3.append(tempResult5);
                                    }
                                    response5.close();
                                } else {
                                    HttpURLConnection httpConnection3 = (HttpURLConnection) server5.openConnection();
                                    activeConn = httpConnection3;
                                    httpConnection3.setReadTimeout(timeout3 * 1000);
                                    httpConnection3.setConnectTimeout(10000);
                                    httpConnection3.setRequestMethod("POST");
                                    httpConnection3.setRequestProperty("Content-Type", "application/xml");
                                    httpConnection3.setRequestProperty("charset", "utf-8");
                                    httpConnection3.setRequestProperty("Content-Length", String.valueOf(inquiryData3.length()));
                                    httpConnection3.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanPelanggan.this,"tn"));
                                    httpConnection3.setUseCaches(false);
                                    httpConnection3.setDoInput(true);
                                    httpConnection3.setDoOutput(true);
                                    BufferedOutputStream sendStream6 = new BufferedOutputStream(httpConnection3.getOutputStream());
                                    PrintWriter printWriter7 = new PrintWriter(sendStream6);
                                    printWriter7.write(inquiryData3);
                                    printWriter7.flush();
                                    printWriter7.close();
                                    BufferedReader response6 = new BufferedReader(new InputStreamReader(httpConnection3.getInputStream()));
                                    while (true) {
                                        String tempResult6 = response6.readLine();
                                        if (tempResult6 == null) {
                                            break;
                                        }
                                        responseBuilder3.append(tempResult6);
                                    }
                                    response6.close();
                                }
                                // Set only after the whole reply was read. A failed request leaves
                                // it null, which the parse step then rejects.
                                responseXmls[inquiryIndex] = responseBuilder3.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (activeConn != null) {
                                    activeConn.disconnect();
                                }
                            }
                            // The same parsing rules apply; this shape adds accnumber2 to the
                            // required reference tags.
                            try {
                                DocumentBuilder documentBuilder3 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                InputSource xmlFile3 = new InputSource();
                                xmlFile3.setCharacterStream(new StringReader(responseXmls[inquiryIndex]));
                                Document doc3 = documentBuilder3.parse(xmlFile3);
                                NodeList nodelist3 = doc3.getElementsByTagName("transaction-status");
                                for (int i6 = 0; i6 < nodelist3.getLength(); i6++) {
                                    Element firstElement3 = (Element) nodelist3.item(i6);
                                    NodeList firstNodeList3 = firstElement3.getElementsByTagName("tracecode");
                                    if (firstNodeList3.getLength() > 0) {
                                        Element firstNameElement3 = (Element) firstNodeList3.item(0);
                                        traceCodes[inquiryIndex] = getElementText(firstNameElement3);
                                    } else {
                                        traceCodes[inquiryIndex] = "-";
                                    }
                                    NodeList tsElement3 = firstElement3.getElementsByTagName("transactionstatus");
                                    if (tsElement3.getLength() > 0) {
                                        Element tsNameElement3 = (Element) tsElement3.item(0);
                                        transactionStatuses[inquiryIndex] = getElementText(tsNameElement3);
                                    } else {
                                        transactionStatuses[inquiryIndex] = "-";
                                    }
                                    NodeList ttElement3 = firstElement3.getElementsByTagName("transactiontime");
                                    if (ttElement3.getLength() > 0) {
                                        Element ttNameElement3 = (Element) ttElement3.item(0);
                                        transactionTimes[inquiryIndex] = getElementText(ttNameElement3);
                                    } else {
                                        transactionTimes[inquiryIndex] = "-";
                                    }
                                    NodeList inquirycElement3 = firstElement3.getElementsByTagName("inquirycode");
                                    if (inquirycElement3.getLength() > 0) {
                                        Element inquiryCodeElement3 = (Element) inquirycElement3.item(0);
                                        inquiryCodes[inquiryIndex] = getElementText(inquiryCodeElement3);
                                    } else {
                                        inquiryCodes[inquiryIndex] = "-";
                                    }
                                    NodeList expiredElement3 = firstElement3.getElementsByTagName("inquiryexpired");
                                    if (expiredElement3.getLength() > 0) {
                                        Element expiredNameElement3 = (Element) expiredElement3.item(0);
                                        inquiryExpiries[inquiryIndex] = getElementText(expiredNameElement3);
                                    } else {
                                        inquiryExpiries[inquiryIndex] = "-";
                                    }
                                    NodeList nominalElement3 = firstElement3.getElementsByTagName("nominal");
                                    if (nominalElement3.getLength() > 0) {
                                        Element nominalNameElement3 = (Element) nominalElement3.item(0);
                                        nominals[inquiryIndex] = getElementText(nominalNameElement3);
                                    } else {
                                        nominals[inquiryIndex] = "0";
                                    }
                                    NodeList adminfeeElement3 = firstElement3.getElementsByTagName("adminfee");
                                    if (adminfeeElement3.getLength() > 0) {
                                        Element adminfeeNameElement3 = (Element) adminfeeElement3.item(0);
                                        adminFees[inquiryIndex] = getElementText(adminfeeNameElement3);
                                    } else {
                                        adminFees[inquiryIndex] = "0";
                                    }
                                    NodeList accnameElement3 = firstElement3.getElementsByTagName("accname");
                                    if (accnameElement3.getLength() > 0) {
                                        Element accnameNameElement3 = (Element) accnameElement3.item(0);
                                        accountNames[inquiryIndex] = getElementText(accnameNameElement3);
                                    } else {
                                        accountNames[inquiryIndex] = "-";
                                    }
                                    NodeList billingperiodElement3 = firstElement3.getElementsByTagName("billingperiod");
                                    if (billingperiodElement3.getLength() > 0) {
                                        Element billingperiodNameElement3 = (Element) billingperiodElement3.item(0);
                                        billingPeriods[inquiryIndex] = getElementText(billingperiodNameElement3);
                                    } else {
                                        billingPeriods[inquiryIndex] = "-";
                                    }
                                    Element r_ref1Element3 = (Element) firstElement3.getElementsByTagName("ref1").item(0);
                                    ref1Values[inquiryIndex] = getElementText(r_ref1Element3);
                                    Element ref2Element3 = (Element) firstElement3.getElementsByTagName("ref2").item(0);
                                    ref2Values[inquiryIndex] = getElementText(ref2Element3);
                                    Element ref3Element3 = (Element) firstElement3.getElementsByTagName("ref3").item(0);
                                    ref3Values[inquiryIndex] = getElementText(ref3Element3);
                                    Element ref4Element3 = (Element) firstElement3.getElementsByTagName("accnumber1").item(0);
                                    accountNumbers1[inquiryIndex] = getElementText(ref4Element3);
                                    // accnumber2 is required here. The other shapes leave
                                    // accountNumbers2 null, and saveInquiryResults stores it as it
                                    // is.
                                    Element ref7Element3 = (Element) firstElement3.getElementsByTagName("accnumber2").item(0);
                                    accountNumbers2[inquiryIndex] = getElementText(ref7Element3);
                                    Element ref5Element3 = (Element) firstElement3.getElementsByTagName("contactnumber").item(0);
                                    contactNumbers[inquiryIndex] = getElementText(ref5Element3);
                                    // Non-numeric amounts throw here and end this bill's parsing,
                                    // leaving its total at the 0 that startInquiry's new int array
                                    // started with.
                                    int int_nominal3 = Integer.parseInt(nominals[inquiryIndex]);
                                    int int_adminfee3 = Integer.parseInt(adminFees[inquiryIndex]);
                                    totalAmounts[inquiryIndex] = int_nominal3 + int_adminfee3;
                                    Log.d("OPLORESPONSEITEM", inquiryIndex + " " + accountNumbers1[inquiryIndex] + " - " + totalAmounts[inquiryIndex]);
                                    // When additionaldata is missing, all five extra values fall
                                    // back to "-", so saveInquiryResults always has strings to
                                    // join.
                                    NodeList AddeNodeList3 = firstElement3.getElementsByTagName("additionaldata");
                                    if (AddeNodeList3.getLength() > 0) {
                                        for (int i7 = 0; i7 < AddeNodeList3.getLength(); i7++) {
                                            NodeList bpjsNodeList3 = firstElement3.getElementsByTagName("referenceBPJS");
                                            if (bpjsNodeList3.getLength() > 0) {
                                                Element bpjsRefElement3 = (Element) bpjsNodeList3.item(0);
                                                bpjsReferences[inquiryIndex] = getElementText(bpjsRefElement3);
                                            } else {
                                                bpjsReferences[inquiryIndex] = "-";
                                            }
                                            NodeList noVAKeluargaNodeList3 = firstElement3.getElementsByTagName("noVAKeluarga");
                                            if (noVAKeluargaNodeList3.getLength() > 0) {
                                                Element noVAKeluargaElement3 = (Element) noVAKeluargaNodeList3.item(0);
                                                familyVaNumbers[inquiryIndex] = getElementText(noVAKeluargaElement3);
                                            } else {
                                                familyVaNumbers[inquiryIndex] = "-";
                                            }
                                            NodeList noVAKepalaKeluargaNodeList3 = firstElement3.getElementsByTagName("noVAKepalaKeluarga");
                                            if (noVAKepalaKeluargaNodeList3.getLength() > 0) {
                                                Element noVAKepalaKeluargaElement3 = (Element) noVAKepalaKeluargaNodeList3.item(0);
                                                headVaNumbers[inquiryIndex] = getElementText(noVAKepalaKeluargaElement3);
                                            } else {
                                                headVaNumbers[inquiryIndex] = "-";
                                            }
                                            NodeList jumlahAnggotaNodeList3 = firstElement3.getElementsByTagName("jumlahAnggota");
                                            if (jumlahAnggotaNodeList3.getLength() > 0) {
                                                Element jumlahAnggotaElement3 = (Element) jumlahAnggotaNodeList3.item(0);
                                                memberCounts[inquiryIndex] = getElementText(jumlahAnggotaElement3);
                                            } else {
                                                memberCounts[inquiryIndex] = "-";
                                            }
                                            NodeList jumlahPeriodeNodeList3 = firstElement3.getElementsByTagName("jumlahPeriode");
                                            if (jumlahPeriodeNodeList3.getLength() > 0) {
                                                Element jumlahPeriodeElement3 = (Element) jumlahPeriodeNodeList3.item(0);
                                                periodCounts[inquiryIndex] = getElementText(jumlahPeriodeElement3);
                                            } else {
                                                periodCounts[inquiryIndex] = "-";
                                            }
                                            Log.d("ADD_DATA", bpjsReferences[inquiryIndex] + " x " + familyVaNumbers[inquiryIndex] + " x " + headVaNumbers[inquiryIndex] + " x " + memberCounts[inquiryIndex] + " x " + periodCounts[inquiryIndex]);
                                        }
                                    } else {
                                        bpjsReferences[inquiryIndex] = "-";
                                        familyVaNumbers[inquiryIndex] = "-";
                                        headVaNumbers[inquiryIndex] = "-";
                                        memberCounts[inquiryIndex] = "-";
                                        periodCounts[inquiryIndex] = "-";
                                        Log.d("ADD_DATA", bpjsReferences[inquiryIndex] + " x " + familyVaNumbers[inquiryIndex] + " x " + headVaNumbers[inquiryIndex] + " x " + memberCounts[inquiryIndex] + " x " + periodCounts[inquiryIndex]);
                                    }
                                    // Any infolpi text is kept per bill; without the tag the slot
                                    // stays null.
                                    NodeList lpiNodeList3 = firstElement3.getElementsByTagName("infolpi");
                                    if (lpiNodeList3.getLength() > 0) {
                                        Element infolpiElement3 = (Element) lpiNodeList3.item(0);
                                        infoLpiList[inquiryIndex] = getElementText(infolpiElement3);
                                    }
                                }
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }
                        } catch (Exception e6) {
                            // the request for this item could not be built; go on with the next one
                        }
                    }
                }
                // Moves to the next bill whichever branch ran. The loop ends at its top test when
                // the index reaches the bill count, and then returns null.
                inquiryIndex++;
            }
        }
    }

    /**
     * Fills the customer card. The name is column 2 and the phone column 3 of the
     * tabel_master_customer row for customerNo; the same query runs twice, once for each value.
     * The image is the blob in column 3 of the tabel_tagihan row whose kode is '0'. Each missing
     * row shows "Tidak Terdaftar" and leaves its value unset. For the name or phone the view then
     * shows whatever the field held, which is null on the first load.
     */
    private void loadCustomerInfo() {
        this.customerCursor = this.database.rawQuery("SELECT rowid as _id, no_cust, nama_cust, no_tlp FROM tabel_master_customer WHERE no_cust=?", new String[]{String.valueOf(this.customerNo)});
        if (this.customerCursor.getCount() > 0) {
            this.customerCursor.moveToPosition(0);
            // Columns follow the select list: 0 is _id, 1 no_cust, 2 nama_cust, 3 no_tlp.
            this.customerFullName = this.customerCursor.getString(2);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        this.customerCursor.close();
        this.customerPhoneCursor = this.database.rawQuery("SELECT rowid as _id, no_cust, nama_cust, no_tlp FROM tabel_master_customer WHERE no_cust=?", new String[]{String.valueOf(this.customerNo)});
        if (this.customerPhoneCursor.getCount() > 0) {
            this.customerPhoneCursor.moveToPosition(0);
            // Same query as above; here column 3, no_tlp, is taken as the phone shown on the card.
            this.customerPhoneNo = this.customerPhoneCursor.getString(3);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        this.customerPhoneCursor.close();
        this.logoCursor = this.database.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='0'", null);
        if (this.logoCursor.getCount() > 0) {
            this.logoCursor.moveToPosition(0);
            byte[] imageLogo1 = this.logoCursor.getBlob(3);
            // The blob is decoded on the UI thread and shown as stored, without rounding.
            this.customerImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageLogo1, 0, imageLogo1.length));
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        this.logoCursor.close();
        this.customerNameView.setText(this.customerFullName);
        this.customerPhoneView.setText(this.customerPhoneNo);
    }

    /**
     * Rebuilds the list from tabel_tagihan_customer for customerNo, ordered by tipe_tagihan. A
     * SimpleCursorAdapter binds the new cursor to tagihan_pelanggan_item, mapping _id, no_cust,
     * tipe_tagihan, nopel1, nopel2, periode and total_tagihan to seven text views. dataCount
     * becomes 1 when rows exist and 0 when none do; the check, print and pay buttons use it to
     * refuse an empty list. Errors are printed and leave the previous list as it was.
     */
    private void loadBillingList() {
        try {
            // The old cursor is kept until the result is known, so the list view never points at a
            // closed cursor.
            Cursor oldCursor = this.listCursor;
            // rowid is aliased to _id because SimpleCursorAdapter needs a column with that name.
            // product_code and nopel3 are selected but not bound to any view.
            this.listCursor = this.database.rawQuery("SELECT rowid as _id, no_cust, tipe_tagihan, product_code, nopel1, nopel2, nopel3, periode, total_tagihan FROM tabel_tagihan_customer WHERE no_cust=? ORDER BY tipe_tagihan ASC", new String[]{String.valueOf(this.customerNo)});
            this.listAdapter = new SimpleCursorAdapter(this, R.layout.tagihan_pelanggan_item, this.listCursor, new String[]{"_id", "no_cust", "tipe_tagihan", "nopel1", "nopel2", "periode", "total_tagihan"}, new int[]{R.id.tv_rowid, R.id.tv_kode, R.id.tv_pelanggan, R.id.tv_nopel, R.id.tv_nopel2, R.id.tv_periode, R.id.tv_tagihan});
            String text;
            // On an empty result the new cursor is closed and the old one is put back into
            // listCursor. No adapter is set, so the list keeps its previous adapter, whose cursor
            // is that old one.
            if (this.listAdapter.getCount() == 0) {
                this.emptyDataView.setVisibility(View.VISIBLE);
                this.emptyDataView.setText("Tidak ada data Billing Statement");
                this.dataCount = 0;
                this.listCursor.close();
                this.listCursor = oldCursor;
                text = String.valueOf(this.dataCount);
            } else {
                this.listView.setAdapter(this.listAdapter);
                // The old cursor is closed only after the list has switched to the new adapter. It
                // is null on the first call.
                if (oldCursor != null) oldCursor.close();
                // INVISIBLE rather than GONE keeps the empty message's space in the layout.
                this.emptyDataView.setVisibility(View.INVISIBLE);
                this.dataCount = 1;
                text = String.valueOf(this.dataCount);
            }
            Log.d("LVC", text);
        } catch (Exception sh2) {
            sh2.printStackTrace();
        }
    }

    /**
     * Reads every tabel_tagihan_inquiry row for customerNo into parallel arrays, taking columns 0
     * to 17 by position, and sums column 17 as the total. It then shows the inquiry time, the
     * expiry time and "Rp. total (time)". Both times come from the last row whose inquiryexpired
     * is not null; they are parsed with yyMMddHHmmSS and shown as dd.MM.yy HH:mm. With no usable
     * row both show "-". sumTotal is reset at the end, so each call starts counting from zero.
     */
    private void loadInquiryList() {
        this.inquiryListCursor = this.database.rawQuery("SELECT * FROM tabel_tagihan_inquiry WHERE no_cust=?", new String[]{String.valueOf(this.customerNo)});
        Date wkt_transaksi = null;
        this.inquiryListCursor.getCount();
        // Every array is sized from the row count before reading, so the xz guard below never
        // skips a row.
        this.inquiryCustomerNos = new String[this.inquiryListCursor.getCount()];
        this.inquiryProductCodes = new String[this.inquiryListCursor.getCount()];
        this.inquiryNopel1s = new String[this.inquiryListCursor.getCount()];
        this.inquiryNopel2s = new String[this.inquiryListCursor.getCount()];
        this.inquiryNopel3s = new String[this.inquiryListCursor.getCount()];
        this.inquiryTraceCodes = new String[this.inquiryListCursor.getCount()];
        this.inquiryStatuses = new String[this.inquiryListCursor.getCount()];
        this.inquiryTransactionTimes = new String[this.inquiryListCursor.getCount()];
        this.inquiryCodeValues = new String[this.inquiryListCursor.getCount()];
        this.inquiryExpiredDates = new String[this.inquiryListCursor.getCount()];
        this.inquiryNominals = new String[this.inquiryListCursor.getCount()];
        this.inquiryAdminFees = new String[this.inquiryListCursor.getCount()];
        this.inquiryAccountNames = new String[this.inquiryListCursor.getCount()];
        this.inquiryBillingPeriods = new String[this.inquiryListCursor.getCount()];
        this.inquiryAccountNumbers1 = new String[this.inquiryListCursor.getCount()];
        this.inquiryAccountNumbers2 = new String[this.inquiryListCursor.getCount()];
        this.inquiryAccountNumbers3 = new String[this.inquiryListCursor.getCount()];
        this.inquiryTotals = new String[this.inquiryListCursor.getCount()];
        int xz = 0;
        while (this.inquiryListCursor.moveToNext()) {
            // Columns are read by position from SELECT *, so this depends on the column order of
            // tabel_tagihan_inquiry. A reordered table would put values into the wrong arrays.
            this.lastCustomerNo = this.inquiryListCursor.getString(0);
            this.lastProductCode = this.inquiryListCursor.getString(1);
            this.lastNopel1 = this.inquiryListCursor.getString(2);
            this.lastNopel2 = this.inquiryListCursor.getString(3);
            this.lastNopel3 = this.inquiryListCursor.getString(4);
            this.lastTraceCode = this.inquiryListCursor.getString(5);
            this.lastStatus = this.inquiryListCursor.getString(6);
            this.lastTransactionTime = this.inquiryListCursor.getString(7);
            this.lastInquiryCode = this.inquiryListCursor.getString(8);
            this.lastInquiryExpired = this.inquiryListCursor.getString(9);
            this.lastNominal = this.inquiryListCursor.getString(10);
            this.lastAdminFee = this.inquiryListCursor.getString(11);
            this.lastAccountName = this.inquiryListCursor.getString(12);
            this.lastBillingPeriod = this.inquiryListCursor.getString(13);
            this.lastAccountNumber1 = this.inquiryListCursor.getString(14);
            this.lastAccountNumber2 = this.inquiryListCursor.getString(15);
            this.lastAccountNumber3 = this.inquiryListCursor.getString(16);
            String str_total_tagihan = this.inquiryListCursor.getString(17);
            this.lastTotal = str_total_tagihan;
            if (xz < this.inquiryCustomerNos.length) {
                this.inquiryCustomerNos[xz] = this.lastCustomerNo;
                this.inquiryProductCodes[xz] = this.lastProductCode;
                this.inquiryNopel1s[xz] = this.lastNopel1;
                this.inquiryNopel2s[xz] = this.lastNopel2;
                this.inquiryNopel3s[xz] = this.lastNopel3;
                this.inquiryTraceCodes[xz] = this.lastTraceCode;
                this.inquiryStatuses[xz] = this.lastStatus;
                this.inquiryTransactionTimes[xz] = this.lastTransactionTime;
                this.inquiryCodeValues[xz] = this.lastInquiryCode;
                this.inquiryExpiredDates[xz] = this.lastInquiryExpired;
                this.inquiryNominals[xz] = this.lastNominal;
                this.inquiryAdminFees[xz] = this.lastAdminFee;
                this.inquiryAccountNames[xz] = this.lastAccountName;
                this.inquiryBillingPeriods[xz] = this.lastBillingPeriod;
                this.inquiryAccountNumbers1[xz] = this.lastAccountNumber1;
                this.inquiryAccountNumbers2[xz] = this.lastAccountNumber2;
                this.inquiryAccountNumbers3[xz] = this.lastAccountNumber3;
                this.inquiryTotals[xz] = str_total_tagihan;
                // total_tagihan holds the integer that saveInquiryResults wrote, for example
                // 152500 for a paid-up bill and 0 for a failed one. The rows add up to the
                // displayed total.
                this.sumTotal += Integer.parseInt(str_total_tagihan);
                xz++;
            }
        }
        this.inquiryListCursor.close();
        SimpleDateFormat dateConvertTF = new SimpleDateFormat("yyMMddHHmmSS");
        Date expired_date = null;
        try {
            // With no rows, reading index 0 throws ArrayIndexOutOfBoundsException. The catch below
            // takes it, both dates stay null, and both views show "-".
            Log.d("Expired", this.inquiryTransactionTimes[0] + " - " + this.inquiryExpiredDates[0]);
            this.expiredIndex = 0;
            expired_date = null;
            // Each row with an expiry overwrites both dates, so the last such row decides what is
            // shown. A parse error ends the loop with whatever was parsed before it.
            while (this.expiredIndex < this.inquiryCustomerNos.length) {
                Log.d("Expired-for", " for(expired_date = 0; xz<gt_no_cust.length; expired_date++){ ");
                if (this.inquiryExpiredDates[this.expiredIndex] != null) {
                    wkt_transaksi = dateConvertTF.parse(this.inquiryTransactionTimes[this.expiredIndex]);
                    expired_date = dateConvertTF.parse(this.inquiryExpiredDates[this.expiredIndex]);
                    Log.d("Expired-2", " - " + this.inquiryExpiredDates[this.expiredIndex]);
                }
                Log.d("Expired-4", " - " + this.expiredIndex);
                this.expiredIndex++;
            }
        } catch (Exception des) {
            des.printStackTrace();
        }
        // Example: a date of 5 January 2024 at 14:30 shows as "05.01.24 14:30".
        SimpleDateFormat sdf_copy = new SimpleDateFormat("dd.MM.yy HH:mm");
        if (wkt_transaksi != null) {
            this.transactionDisplay = sdf_copy.format(wkt_transaksi);
            Log.d("Expired-x", " - wkt_transaksi!=null");
        } else {
            this.transactionDisplay = "-";
            Log.d("Expired-x", " - wkt_transaksi==null");
        }
        if (expired_date != null) {
            this.expiredDisplay = sdf_copy.format(expired_date);
            Log.d("Expired-4", " - expired_dt!=null");
        } else {
            this.expiredDisplay = "-";
            Log.d("Expired-4", " - expired_dt==null");
        }
        Log.d("WKTTRANSAKSI", this.transactionDisplay);
        // sumTotal is formatted with US grouping, so 202500 gives "202,500" and the view shows
        // "Rp. 202,500 (05.01.24 14:30)".
        String SumTotalTagihan = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(Double.parseDouble(String.valueOf(this.sumTotal)));
        this.inquiryDateView.setText(this.transactionDisplay);
        this.expiredDateView.setText(this.expiredDisplay);
        this.totalPaymentView.setText("Rp. " + SumTotalTagihan + " (" + this.transactionDisplay + ")");
        // Reset so the next call, such as the reload after the next inquiry, sums from zero
        // instead of adding to this total.
        this.sumTotal = 0;
    }

    /**
     * Copies the customer's bill rows from tabel_tagihan_customer into the request arrays. Columns
     * 1 to 5 are read by position as display name, product code and nopel1 to nopel3.
     * totalAmounts, formattedAmounts and amounts are sized to the same count. It then starts
     * InquiryTask, which reads these arrays and sizes its own from productCodes, so everything
     * must be in place before execute. The rows come in the same tipe_tagihan order as the list.
     */
    private void startInquiry() {
        this.tagihanCursor = this.database.rawQuery("SELECT * FROM tabel_tagihan_customer WHERE no_cust=? ORDER BY tipe_tagihan ASC", new String[]{String.valueOf(this.customerNo)});
        this.displayProductNames = new String[this.tagihanCursor.getCount()];
        this.productCodes = new String[this.tagihanCursor.getCount()];
        this.nopel1Values = new String[this.tagihanCursor.getCount()];
        this.nopel2Values = new String[this.tagihanCursor.getCount()];
        this.nopel3Values = new String[this.tagihanCursor.getCount()];
        this.totalAmounts = new int[this.tagihanCursor.getCount()];
        this.formattedAmounts = new String[this.tagihanCursor.getCount()];
        this.amounts = new double[this.tagihanCursor.getCount()];
        int xz = 0;
        while (this.tagihanCursor.moveToNext()) {
            String display_product = this.tagihanCursor.getString(1);
            String product_code = this.tagihanCursor.getString(2);
            String nopel1 = this.tagihanCursor.getString(3);
            String nopel2 = this.tagihanCursor.getString(4);
            String nopel3 = this.tagihanCursor.getString(5);
            // The arrays were sized from getCount, so this guard holds for every row the cursor
            // returns.
            if (xz < this.productCodes.length) {
                this.displayProductNames[xz] = display_product;
                this.productCodes[xz] = product_code;
                this.nopel1Values[xz] = nopel1;
                this.nopel2Values[xz] = nopel2;
                this.nopel3Values[xz] = nopel3;
                Log.d("TAG", "000QWERTY1: " + xz + " " + this.displayProductNames + " " + nopel1 + " " + nopel2 + " " + nopel3);
                xz++;
            }
        }
        this.tagihanCursor.close();
        Log.d("TAG", "OPLO " + this.productCodes.length);
        // doInBackground ignores the empty argument array; all of its input comes from the fields
        // set above.
        new InquiryTask().execute(new String[0]);
    }

    /**
     * Click handler named in the layout. It reacts only to btn_home, opening MainActivity and
     * closing this screen.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {
            startActivity(new Intent(TagihanPelanggan.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Reads the stored "home_internal" JSON first; if that fails, it shows an alert and continues
     * with an empty object. Most items open their screen and close the drawer, and some also
     * finish this activity. Top-up and transfer check status_upgrade on the first CUSTOMER entry.
     * "approved" or any unrecognised value opens the target, "proses" shows a wait dialog, and
     * "reject" offers the upgrade form. If the lookup throws, the target opens anyway. The method
     * always returns true, so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // dialogShown keeps the activity open while an alert is on screen, because finishing would
        // take the dialog down with it.
        boolean dialogShown = false;
        JSONObject object_home = new JSONObject();
        try {
            // Failure here does not stop navigation. The empty JSONObject makes the later status
            // lookups throw, and their catch blocks open the target screen directly.
            object_home = JsonFileUtil.readJsonFile(TagihanPelanggan.this, "home_internal");
        } catch (Exception eUser) {
            AlertDialog infos = new AlertDialog.Builder(TagihanPelanggan.this).create();
            infos.setCancelable(false);
            infos.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            infos.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            infos.show();
        }
        int id = item.getItemId();
        // Home, profile and notifications finish this screen after starting theirs, so Back from
        // there does not return to this bill list.
        if (id == R.id.nav_home) {
            startActivity(new Intent(TagihanPelanggan.this, MainActivity.class));
            this.drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(TagihanPelanggan.this, UserAccount.class));
            this.drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            startActivity(new Intent(TagihanPelanggan.this, Notifications.class));
            this.drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            // The document screens open on top without finish(), so Back returns here.
            startActivity(new Intent(TagihanPelanggan.this, DokumenUpdate.class));
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            startActivity(new Intent(TagihanPelanggan.this, DokumenKesepahaman.class));
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id != R.id.nav_favorite) {
            // Everything from here on runs only when the id is not nav_favorite. That item, like
            // any id not matched below, only closes the drawer at the end.
            if (id == R.id.nav_pengaturan) {
                startActivity(new Intent(TagihanPelanggan.this, Setting.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else if (id == R.id.nav_topup) {
                try {
                    // status_upgrade is compared ignoring case, so "Approved" counts as approved.
                    // Each comparison reads the JSON lookup again.
                    if (JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                        Intent vamanual = new Intent(this, TopupVirtualAccount.class);
                        vamanual.putExtra("jenis_data", "manual_topup");
                        startActivity(vamanual);
                    } else if (JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        AlertDialog alert11 = builder.create();
                        alert11.setCancelable(false);
                        alert11.setTitle("Layanan Tidak Aktif");
                        try {
                            // The server-supplied pesan_upgrade text is preferred. The fixed
                            // message is used only when that key cannot be read.
                            alert11.setMessage(JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert11.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert11.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert11.show();
                        dialogShown = true;
                    } else if (JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        AlertDialog alert11 = builder.create();
                        alert11.setCancelable(false);
                        alert11.setTitle("Layanan Tidak Aktif");
                        try {
                            alert11.setMessage(JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert11.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        alert11.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent kyc = new Intent(TagihanPelanggan.this, UserAccountUpdate.class);
                                // The upgrade form gets tipe "0", req_data "0" and a fixed title
                                // and description as extras.
                                kyc.putExtra("tipe", "0");
                                kyc.putExtra("title", "Pengajuan Upgrade");
                                kyc.putExtra("description", "-");
                                kyc.putExtra("req_data", "0");
                                TagihanPelanggan.this.startActivity(kyc);
                            }
                        });
                        alert11.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert11.show();
                        dialogShown = true;
                    } else {
                        Intent vamanual = new Intent(this, TopupVirtualAccount.class);
                        vamanual.putExtra("jenis_data", "manual_topup");
                        startActivity(vamanual);
                    }
                } catch (Exception eTop) {
                    Intent vamanual = new Intent(this, TopupVirtualAccount.class);
                    vamanual.putExtra("jenis_data", "manual_topup");
                    startActivity(vamanual);
                }
                this.drawerLayout.closeDrawer(GravityCompat.START);
                // The activity finishes only when the target screen was opened. After a dialog it
                // stays, so the dialog can be answered.
                if (!dialogShown) finish();
            } else if (id == R.id.nav_transfer) {
                try {
                    // Transfer uses the same status rules as top-up: approved, unknown or
                    // unreadable opens TransferMenu, and "proses" or "reject" shows a dialog
                    // instead.
                    if (JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                        startActivity(new Intent(TagihanPelanggan.this, TransferMenu.class));
                    } else if (JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        AlertDialog alert11 = builder.create();
                        alert11.setCancelable(false);
                        alert11.setTitle("Layanan Tidak Aktif");
                        try {
                            alert11.setMessage(JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert11.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert11.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert11.show();
                        dialogShown = true;
                    } else if (JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        AlertDialog alert11 = builder.create();
                        alert11.setCancelable(false);
                        alert11.setTitle("Layanan Tidak Aktif");
                        try {
                            alert11.setMessage(JsonFileUtil.findDetailArray(TagihanPelanggan.this,object_home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alert11.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        alert11.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent kyc = new Intent(TagihanPelanggan.this, UserAccountUpdate.class);
                                kyc.putExtra("tipe", "0");
                                kyc.putExtra("title", "Pengajuan Upgrade");
                                kyc.putExtra("description", "-");
                                kyc.putExtra("req_data", "0");
                                TagihanPelanggan.this.startActivity(kyc);
                            }
                        });
                        alert11.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert11.show();
                        dialogShown = true;
                    } else {
                        startActivity(new Intent(TagihanPelanggan.this, TransferMenu.class));
                    }
                } catch (Exception eTrf) {
                    startActivity(new Intent(TagihanPelanggan.this, TransferMenu.class));
                }
                this.drawerLayout.closeDrawer(GravityCompat.START);
                if (!dialogShown) finish();
            } else if (id == R.id.nav_transaksi) {
                startActivity(new Intent(TagihanPelanggan.this, RiwayatTPTransaksi.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else if (id == R.id.nav_mutasi) {
                startActivity(new Intent(TagihanPelanggan.this, RiwayatTPMutasi.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else if (id == R.id.nav_mutasi_point) {
                // The mutation screen gets tipe "POINT DISPLAY" and data_point "point_dsp" as
                // extras, and this screen stays below it.
                Intent point_mutasi = new Intent(TagihanPelanggan.this, RewardPointMutasi.class);
                point_mutasi.putExtra("tipe", "POINT DISPLAY");
                point_mutasi.putExtra("data_point", "point_dsp");
                startActivity(point_mutasi);
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_mutasi_rekap) {
                startActivity(new Intent(TagihanPelanggan.this, RiwayatTPMutasiRekap.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_pricelist) {
                startActivity(new Intent(TagihanPelanggan.this, PriceList.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_agent) {
                startActivity(new Intent(this, AgentMaps.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else if (id == R.id.nav_check) {
                startActivity(new Intent(this, RiwayatCheckStatus.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_solrilin_transaksi) {
                Intent purchase = new Intent(TagihanPelanggan.this, PurchaseActivity.class);
                purchase.putExtra("purchase_view", "purchase_transaction");
                startActivity(purchase);
                // closeDrawers closes drawers on every side, while the other branches close only
                // the start drawer.
                this.drawerLayout.closeDrawers();
            } else if (id == R.id.nav_solrilin_delivery) {
                Intent purchase = new Intent(TagihanPelanggan.this, PurchaseActivity.class);
                purchase.putExtra("purchase_view", "purchase_delivery");
                startActivity(purchase);
                this.drawerLayout.closeDrawers();
            } else if (id == R.id.nav_pesanan) {
                startActivity(new Intent(TagihanPelanggan.this, DaftarOrder.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_solrilin_confirm_chat) {
                Intent purchase = new Intent(TagihanPelanggan.this, PurchaseActivity.class);
                purchase.putExtra("purchase_view", "purchase_confirm");
                startActivity(purchase);
                this.drawerLayout.closeDrawers();
            } else if (id == R.id.nav_solrilin_admin) {
                Intent purchase = new Intent(TagihanPelanggan.this, PurchaseActivity.class);
                purchase.putExtra("purchase_view", "purchase_admin");
                startActivity(purchase);
                this.drawerLayout.closeDrawers();
            } else if (id == R.id.nav_faq) {
                startActivity(new Intent(TagihanPelanggan.this, Support.class));
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.logout) {
                // Logout asks first. Only "Ya" calls redirectToLogin("logout"), which clears the
                // session and opens the login screen without the expired-session toast.
                AlertDialog.Builder alb = new AlertDialog.Builder(TagihanPelanggan.this);
                alb.setCancelable(true);
                alb.setMessage("Apakah anda yakin logout dari aplikasi?");
                alb.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TagihanPelanggan.this.redirectToLogin("logout");
                    }
                });
                alb.setNegativeButton("Tidak", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alb.show();
                this.drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the item as selected. The line before closes the start drawer for
        // every id, including ids no branch handled, by looking the layout up again.
        return true;
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does it leave the screen
     * the normal way.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without adding any items, so nothing from this activity appears in the options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu2) {
        return true;
    }

    /**
     * Only action_settings is handled here, and it opens the drawer from the start edge. Every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            this.drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the bill list when a stopped activity comes back, for example from TambahTagihan or
     * TagihanFormEdit, so rows added or edited there appear. onResume follows and reads the list
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadBillingList();
    }

    /**
     * Runs after onCreate and after every return to the foreground, so the list matches the table
     * each time the screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBillingList();
    }

    /**
     * The layout and views are set up before any loader writes to them, and the database is opened
     * before loadProfile, loadCustomerInfo, loadBillingList and loadInquiryList query it.
     * customerNo comes from the "nomor_pelanggan" extra and keys every query on this screen. The
     * check, print and pay buttons only show a toast while dataCount is 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_pelanggan_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer, and syncState sets its
        // icon to match the drawer's current state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // The title is hidden and replaced by the my_action_bar layout. Passing only
        // DISPLAY_SHOW_CUSTOM turns off every other display option.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        // userId and userPin go into every inquiry body. apiToken is kept, but each request reads
        // "tn" again from MerchantHelper.
        this.userId = MerchantHelper.getMerchantData(TagihanPelanggan.this,"idm");
        this.userPin = MerchantHelper.getMerchantData(TagihanPelanggan.this,"pn");
        this.apiToken = MerchantHelper.getMerchantData(TagihanPelanggan.this,"tn");
        String nomorPelanggan = getIntent().getStringExtra("nomor_pelanggan");
        this.customerNo = nomorPelanggan;
        // The extra becomes customerNo, the value every bill, inquiry and customer query filters
        // on.
        Log.d("NOPEL1", nomorPelanggan);
        this.prefsHelper = new MerchantHelper(this);
        this.dbHelper = new DatabaseHelper(this);
        this.syncHelper = new DataSyncHelper(this);
        this.syncHelper.open();
        // This single handle serves the reads here and the inserts and updates in
        // saveInquiryResults.
        this.database = this.dbHelper.getReadableDatabase();
        this.nameView = (TextView) findViewById(R.id.textView2);
        this.phoneView = (TextView) findViewById(R.id.textView3);
        // balanceView is static and assigned here so showBalance can reach it. onDestroy clears it
        // only while it still points at this instance's view.
        balanceView = (TextView) findViewById(R.id.textView4);
        this.addImageView = (ImageView) findViewById(R.id.btn_tambah);
        this.profileImageView = (ImageView) findViewById(R.id.imageView_round);
        this.emptyDataView = (TextView) findViewById(R.id.data_kosong);
        this.customerImageView = (ImageView) findViewById(R.id.imV);
        this.customerNameView = (TextView) findViewById(R.id.tv_tagihan);
        this.customerPhoneView = (TextView) findViewById(R.id.tv_info);
        this.inputEditText = (EditText) findViewById(R.id.editText3);
        this.headerImageView = (ImageView) findViewById(R.id.imageView6);
        this.inputButton = (Button) findViewById(R.id.imageView5);
        this.labelView = (TextView) findViewById(R.id.textView9);
        this.priceView = (TextView) findViewById(R.id.hrg_d);
        this.inquiryDateView = (TextView) findViewById(R.id.inquiry);
        this.expiredDateView = (TextView) findViewById(R.id.tgl_expired);
        this.totalPaymentView = (TextView) findViewById(R.id.total_byr);
        this.checkButton = (Button) findViewById(R.id.btnCek);
        this.printButton = (Button) findViewById(R.id.btnPrint);
        this.payButton = (Button) findViewById(R.id.btnByr);
        this.labelView2 = (TextView) findViewById(R.id.textView11);
        // android.R.id.list is the framework id given to the list view in tagihan_pelanggan_main.
        this.listView = (ListView) findViewById(android.R.id.list);
        loadProfile();
        loadCustomerInfo();
        loadBillingList();
        // Single taps do nothing; editing is on long press.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row id from tv_rowid, which the adapter fills from _id (the table
                // rowid). It is passed to TagihanFormEdit as the string extra "rowid" with request
                // code 100.
                TextView rowIDView_id = (TextView) view.findViewById(R.id.tv_rowid);
                String rowIDView_id2 = rowIDView_id.getText().toString();
                Intent vT = new Intent(TagihanPelanggan.this.getApplicationContext(), TagihanFormEdit.class);
                vT.putExtra("rowid", rowIDView_id2);
                TagihanPelanggan.this.startActivityForResult(vT, 100);
                return true;
            }
        });
        this.checkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // dataCount is 1 only after loadBillingList found rows, so an empty list never
                // starts the inquiry.
                if (dataCount < 1) {
                    Toast.makeText(TagihanPelanggan.this, "Tidak ada data", Toast.LENGTH_LONG).show();
                } else {
                    startInquiry();
                }
            }
        });
        this.printButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (dataCount < 1) {
                    Toast.makeText(TagihanPelanggan.this, "Tidak ada data", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent_print = new Intent(TagihanPelanggan.this, PrintTagihanPelanggan.class);
                intent_print.putExtra("nomor_pelanggan", TagihanPelanggan.this.customerNo);
                // setResult sets this activity's own result to the same intent, for whoever
                // started this screen. It is separate from anything PrintTagihanPelanggan returns
                // for request code 99.
                TagihanPelanggan.this.setResult(RESULT_OK, intent_print);
                TagihanPelanggan.this.startActivityForResult(intent_print, 99);
            }
        });
        this.payButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (dataCount < 1) {
                    Toast.makeText(TagihanPelanggan.this, "Tidak ada data", Toast.LENGTH_LONG).show();
                } else {
                    // The payment screen receives only the customer number as "nomor_pelanggan",
                    // not the inquiry arrays.
                    startActivity(new Intent(TagihanPelanggan.this, konfirmasiBayarBS.class).putExtra("nomor_pelanggan", TagihanPelanggan.this.customerNo));
                }
            }
        });
        this.addImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Adding a bill uses request code 99, like printing. onRestart and onResume reload
                // the list when this screen comes back.
                Intent intent_tambah = new Intent(TagihanPelanggan.this, TambahTagihan.class);
                intent_tambah.putExtra("nomor_pelanggan", TagihanPelanggan.this.customerNo);
                TagihanPelanggan.this.setResult(RESULT_OK, intent_tambah);
                TagihanPelanggan.this.startActivityForResult(intent_tambah, 99);
            }
        });
        // Runs last, after the listeners are in place, so the summary shows what is already stored
        // for this customer before any new check.
        loadInquiryList();
    }

    /**
     * Static so showBalance can update it without an instance. It holds a view of the latest
     * instance until that instance's onDestroy clears it.
     */
    static TextView balanceView;
    /**
     * Third info column of the current bill's product row. With productInfo1 and productInfo2 it
     * picks the request shape in InquiryTask, and all three are overwritten for each bill that
     * finds a product row.
     */
    String productInfo3;
    /**
     * Transaction time and expiry of the last bill with status "000" in the latest
     * saveInquiryResults pass.
     */
    String saveTransactionTime;
    String[] memberCounts;
    TextView labelView;
    String saveExpiredTime;
    String[] periodCounts;
    TextView priceView;
    /**
     * Running sum of successful inquiry totals, added to in saveInquiryResults.
     */
    int grandTotal;
    String[] infoLpiList;
    TextView labelView2;
    TextView inquiryDateView;
    String[] ref1Values;
    ImageView customerImageView;
    TextView expiredDateView;
    String[] ref2Values;
    Button checkButton;
    TextView totalPaymentView;
    String[] ref3Values;
    Button printButton;
    Cursor inquiryListCursor;
    String[] contactNumbers;
    Button payButton;
    Cursor inquiryCursor;
    String[] traceKeys;
    /**
     * Index of the bill being queried in InquiryTask. Every result array is read and written
     * through it during the pass.
     */
    int inquiryIndex;
    /**
     * Arrays from this point named inquiry* are snapshots of the stored inquiry rows, rebuilt by
     * loadInquiryList on every call and sized to its row count.
     */
    String[] inquiryCustomerNos;
    MerchantHelper prefsHelper;
    String[] inquiryProductCodes;
    TextView nameView;
    String[] inquiryNopel1s;
    TextView phoneView;
    String[] inquiryNopel2s;
    TextView customerNameView;
    String[] inquiryNopel3s;
    TextView customerPhoneView;
    String[] inquiryTraceCodes;
    String balance;
    String[] inquiryStatuses;
    String customerName;
    String[] inquiryTransactionTimes;
    String customerPhone;
    String[] inquiryCodeValues;
    String customerPin;
    String[] inquiryExpiredDates;
    String storeName;
    String[] inquiryNominals;
    String storeAddress;
    String[] inquiryAdminFees;
    /**
     * Customer number from the "nomor_pelanggan" extra. Every query on this screen filters on it.
     */
    String customerNo;
    String[] inquiryAccountNames;
    String customerFullName;
    String[] inquiryBillingPeriods;
    String customerPhoneNo;
    String[] inquiryAccountNumbers1;
    /**
     * Display period of the bill being saved, built from billingperiod in saveInquiryResults.
     */
    String periodLabel;
    String[] inquiryAccountNumbers2;
    /**
     * Raw reply text per bill, or null when that bill's request failed or was never sent.
     */
    String[] responseXmls;
    String[] inquiryAccountNumbers3;
    /**
     * Product code per bill. Its length fixes the bill count for a whole inquiry pass.
     */
    String[] productCodes;
    String[] inquiryTotals;
    private DataSyncHelper syncHelper;
    String[] nopel1Values;
    /**
     * The last* fields hold the row currently being copied in loadInquiryList. After the loop they
     * keep the final row's values.
     */
    String lastCustomerNo;
    SQLiteDatabase database;
    String[] nopel2Values;
    String lastProductCode;
    DatabaseHelper dbHelper;
    String[] nopel3Values;
    String lastNopel1;
    Cursor productCursor;
    /**
     * Display name per bill, used in doInBackground to find the product row in
     * tabel_tagihan_product.
     */
    String[] displayProductNames;
    String lastNopel2;
    Cursor tagihanCursor;
    String[] traceCodes;
    String lastNopel3;
    Cursor pictureCursor;
    String[] transactionStatuses;
    String lastTraceCode;
    Cursor balanceCursor;
    String[] transactionTimes;
    String lastStatus;
    Cursor listCursor;
    String[] inquiryCodes;
    String lastTransactionTime;
    String[] inquiryExpiries;
    String lastInquiryCode;
    Cursor customerCursor;
    String[] nominals;
    String lastInquiryExpired;
    Cursor customerPhoneCursor;
    String[] adminFees;
    String lastNominal;
    Cursor logoCursor;
    String[] accountNames;
    String lastAdminFee;
    DrawerLayout drawerLayout;
    String[] billingPeriods;
    String lastAccountName;
    String[] accountNumbers1;
    String lastBillingPeriod;
    String[] accountNumbers2;
    String lastAccountNumber1;
    String[] accountNumbers3;
    String lastAccountNumber2;
    ListView listView;
    String[] formattedAmounts;
    String lastAccountNumber3;
    /**
     * Nominal plus admin fee per bill, created by startInquiry and filled by InquiryTask.
     */
    int[] totalAmounts;
    String lastTotal;
    TextView emptyDataView;
    double[] amounts;
    /**
     * Sum of stored inquiry totals during loadInquiryList, reset to 0 at its end.
     */
    int sumTotal;
    ImageView profileImageView;
    ImageView addImageView;
    Dialog loadingDialog;
    String expiredDisplay;
    private ImageView headerImageView;
    SimpleCursorAdapter listAdapter;
    String transactionDisplay;
    private EditText inputEditText;
    /**
     * Where clause for the inquiry lookup, set for each bill just before its query.
     */
    String whereClause;
    private Button inputButton;
    String userId;
    String[] bpjsReferences;
    String productInfo1;
    String userPin;
    String[] familyVaNumbers;
    String productInfo2;
    String apiToken;
    String[] headVaNumbers;
    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    int position = 0;
    /**
     * 1 when the bill list has rows and 0 otherwise. It gates the check, print and pay buttons.
     */
    int dataCount = 0;
    /**
     * Resolved when the activity object is built, before onCreate, from
     * MerchantHelper.pamBillCheckUrl through replaceBaseUrl. Every inquiry posts to this URL.
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamBillCheckUrl);
    /**
     * Loop counter for the expiry scan in loadInquiryList, reset to 0 at the start of each scan.
     */
    int expiredIndex = 0;

    /**
     * Clears the static balanceView only if it still refers to this activity's view. If a newer
     * instance has already set its own view, that one is left alone and showBalance keeps updating
     * it.
     */
    @Override
    protected void onDestroy() {
        if (balanceView == findViewById(R.id.textView4)) balanceView = null;
        super.onDestroy();
    }
}
