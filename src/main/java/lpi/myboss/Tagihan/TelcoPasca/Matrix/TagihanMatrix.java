/*
 * Activity that looks up and pays a postpaid bill for one fixed product code. The user types a
 * customer number or picks one from contacts, an inquiry is posted as XML over HTTP or HTTPS, and
 * the parsed reply is shown as customer, period, bill, admin fee and total. Startup reads labels,
 * the icon, the provider's enabled flag and the user's profile and balance from the local SQLite
 * database, and the navigation drawer routes to other screens. InquiryTask writes the reply into
 * shared instance fields on a background thread; the buy, print and share handlers later read
 * those same fields to build the confirmation intent, the print intent or a share text. Any edit
 * of the number hides the details and empties the total, which the buy and print handlers treat as
 * "no current inquiry".
 */
package lpi.myboss.Tagihan.TelcoPasca.Matrix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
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

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity keeps all inquiry state in plain instance fields rather than in views, so values
 * survive edits of the input until the next inquiry overwrites them.
 */
@SuppressWarnings({"deprecation", "ConstantConditions"})
public class TagihanMatrix extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Endpoint for the inquiry POST, resolved through MerchantHelper.replaceBaseUrl when the
    // instance is constructed; whether the resulting text contains "https" decides which
    // connection class InquiryTask opens.
    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityBillCheckUrl);
    final int flagValue = 1;
    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    DrawerLayout drawerLayout;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    // Each cursor is opened and closed inside a single load method, so none stays open between
    // calls; providerCursor is also closed at the start of loadProviderName if an earlier one is
    // still assigned.
    Cursor profileCursor, saldoCursor, providerCursor, pathLabelCursor, pathInfoCursor, pathImageCursor;
    MerchantHelper apiClient;
    // Reply fields from the last inquiry are written by InquiryTask.doInBackground and read on the
    // UI thread by onPostExecute, launchConfirm, openPrintActivity and the share handler. They are
    // not cleared when the input is edited; only the views are. The *Text fields hold display
    // strings with US grouping, for example nominal "150000" becomes nominalText "150,000".
    String cleanedPhone, contactPhone, userName, userPhone, userPin, balance, customerNumber, responseBody, traceCode,
            transactionStatus, transactionTime, inquiryCode,
            inquiryExpired, nominal, adminFee, adminFeeOriginal, accountName,
            billingPeriod, reference1, reference2, reference3, productCode,
            accountNumber1, accountNumber2, accountNumber3, contactNumber, nominalText, adminFeeText, totalText,
            providerName, pendingBalance,
            infoLabel,
            tagihanLabel,
            noResi,
            operatorName,
            billerName,
            referenceBpjs,
            infoLpi,
            billingPeriodText,
            storeName,
            storeAddress,
            shareText;
    RelativeLayout detailLayout;
    TextView tagihanView, infoView, priceView, totalLabelView;
    Button printButton, shareButton, buyButton, checkButton;
    EditText customerNumberInput;
    TextView nameView, phoneView;
    ImageView profileImage, logoImage, contactPicker;
    // Set only when an inquiry returns status 000: nominalValue and adminFeeValue are the parsed
    // integers and totalValue is their sum, for example 150000 + 2500 gives 152500.0.
    double totalValue;
    int nominalValue, adminFeeValue;
    // Replaced by every InquiryTask.onPreExecute; onPostExecute dismisses the current instance on
    // each of its paths.
    Dialog loadingDialog;
    // Static so setBalanceText can update the visible balance without a reference to this
    // activity; onDestroy clears it only while it still points at this activity's own view, so a
    // newer instance's view is not dropped.
    static TextView balanceView;
    int timeout = 60000;
    // Detail views inside detailLayout; they are filled only by a successful inquiry and emptied
    // by the TextWatcher on any edit.
    TextView idPelView, namaPelView, periodeView, tagihanPelView, adminPelView;
    // Opened in onCreate and closed in onDestroy together with dbHelper.
    private DataSyncHelper appHelper;

    // Refreshes the drawer header from tabel_setting: the profile picture, the balance, and the
    // name, phone, PIN and store data read through MerchantHelper.getDatabaseString. It runs from
    // onCreate and again from every onResume, so changes made on other screens appear on return.
    // The photo and balance steps sit in separate try blocks, so a failure while decoding the
    // photo does not skip reading the balance.
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            // The picture is stored as a blob in column 7 of the "foto_profil" row; the getCount
            // check below covers the case where no such row exists.
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                if (profileCursor.isNull(7) == false) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] images = profileCursor.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot read, which makes
                    // circleCrop throw; control then passes to the outer catch and the view keeps
                    // whatever image it already had.
                    Bitmap bmp = BitmapFactory.decodeByteArray(images, 0, images.length);
                    //ini cursor setting foto blob
                    profileImage.setImageBitmap(circleCrop(bmp));
                    // After the local blob is shown, a remote photo is requested when the stored
                    // "fp" URL contains one of two fixed substrings. Picasso immediately puts the
                    // image_ppc placeholder in place of the cropped blob and swaps in the circular
                    // download when it arrives. Any exception here is caught locally, so it cannot
                    // skip the fallback or balance steps.
                    try {
                        String sd_foto_url = MerchantHelper.getMerchantData(TagihanMatrix.this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + sd_foto_url);
                        if (sd_foto_url.contains("acmeshop") || sd_foto_url.contains("bersama")) {
                            String photo_url = MerchantHelper.replaceBaseUrl(TagihanMatrix.this, sd_foto_url);
                            Picasso
                                    .get()
                                    .load(photo_url)
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + sd_foto_url);
                        }

                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    //ini default img
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(circleCrop(bmp));
                }
            } else {
                Log.d("SID", "c_foto<0");
                //ini default img
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(circleCrop(bmp));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // Closed outside the try so the cursor is released even when decoding or cropping failed;
        // the null check covers the first call when rawQuery itself threw before assigning the
        // field.
        if (profileCursor != null) profileCursor.close();

        try {
            // The balance comes from column 1 of the "saldo" row into the balance field; without a
            // row the field keeps the value from an earlier call.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();


        // Read on every call so the PIN and store data used by launchConfirm, the share text and
        // the print intent reflect the latest stored values.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
        nameView.setText(userName);
        phoneView.setText(userPhone);

        // Without any stored balance the label is left unchanged. The stored value must be numeric
        // text; for example "1500000" is shown as "Rp. 1,500,000", since the US number format
        // groups thousands with commas whatever the device locale.
        if (balance == null) return;
        double saldo = Double.parseDouble(balance);
        DecimalFormat decimalFormatsaldo = (DecimalFormat) NumberFormat.getNumberInstance(java.util.Locale.US);
        String balanceText = "Rp. " + decimalFormatsaldo.format(saldo);
        balanceView.setText(balanceText);

    }

    // Lets other screens write straight into the balance label of the attached activity; the call
    // does nothing when no label is attached, such as after onDestroy cleared the static
    // reference.
    public static void setBalanceText(String value) {
        if (balanceView == null) return;
        balanceView.setText(value);
        Log.d("TAGSALDO", "test" + value);
    }

    // Opens TPConfirm under request code 190 with the last inquiry's reply fields and a prebuilt
    // receipt text. It must only run after a successful inquiry, which the buy handler checks
    // through priceView, because every value comes from fields that InquiryTask filled.
    // onActivityResult here acts only on request code 1, so the confirm screen's result is not
    // processed by this activity.
    private void launchConfirm() {
        Date date = null;
        // transactionTime is parsed with the reply's compact timestamp pattern and reformatted as
        // dd.MM.yy HH:mm; if it is null or does not parse, the exception is caught and the date
        // line of the summary is left blank instead of aborting.
        DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
        String inputDateStr = null;
        try {
            inputDateStr = transactionTime;
            date = dateFormat.parse(inputDateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date_ = date;
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
        String datetrans = date_ != null ? formatter.format(date_) : "";

        // detail_ is the readable summary sent as data_detil. Key spellings below, including
        // data_headaer, are kept exactly as written, since any receiving screen looks extras up by
        // these strings.
        String detail_ = "TAGIHAN MATRIX" + "\n" +
                datetrans + "\n" +
                "ID PEL : " + accountNumber1 + "\n" +
                "Nama : " + accountName + "\n" +
                "Periode : " + billingPeriodText + "\n" +
                "Tagihan : Rp. " + nominalText + "\n" +
                "Admin Bank : Rp. " + adminFeeText + "\n" +
                "Total Bayar : Rp. " + totalText;

        //Start lpi.myboss.Fungsi.Confirmation.TPConfirm activity
        Intent intent = new Intent(this, TPConfirm.class);
        intent.putExtra("info_transaksi", "Tagihan");
        intent.putExtra("detail_transaksi", "tagihan_matrix");
        intent.putExtra("print_choice", "yes");
        intent.putExtra("saldo_choice", "yes");
        intent.putExtra("tipe_menu", "tagihan");
        intent.putExtra("data_headaer", "TAGIHAN MATRIX");
        intent.putExtra("tipeProduct", "tagihan");
        intent.putExtra("data_detil", detail_);
        // Raw reply values such as nominal, adminfee and billingperiod travel alongside the
        // formatted inquiry_* strings, so the receiver gets both the unformatted and the display
        // form.
        intent.putExtra("tracecode", traceCode);
        intent.putExtra("transactiontime", transactionTime);
        intent.putExtra("inquirycode", inquiryCode);
        intent.putExtra("inquiryexpired", inquiryExpired);
        intent.putExtra("nominal", nominal);
        intent.putExtra("adminfee", adminFee);
        intent.putExtra("adminfeeori", adminFeeOriginal);
        intent.putExtra("accname", accountName);
        intent.putExtra("billingperiod", billingPeriod);
        intent.putExtra("ref1", reference1);
        intent.putExtra("ref2", reference2);
        intent.putExtra("ref3", reference3);
        intent.putExtra("productcode", productCode);
        intent.putExtra("accnumber1", accountNumber1);
        intent.putExtra("accnumber2", accountNumber2);
        intent.putExtra("accnumber3", accountNumber3);
        intent.putExtra("contactnumber", contactNumber);
        intent.putExtra("inquiry_tanggal_tagihan", billingPeriodText);
        intent.putExtra("inquiry_nama_toko", storeName);
        intent.putExtra("inquiry_alamat_toko", storeAddress);
        // The PIN loaded by loadProfile is forwarded with the request.
        intent.putExtra("pin", userPin);
        intent.putExtra("inquiry_nominal", nominalText);
        intent.putExtra("inquiry_adminfee", adminFeeText);
        intent.putExtra("inquiry_total_bayar", totalText);
        intent.putExtra("provider_name", providerName);
        startActivityForResult(intent, 190);
    }

    /**
     * Returns the character data of the element's first child, or an empty string.
     */
    public static String getElementText(Element parent) {
        // Only the first child is examined: <nominal>150000</nominal> gives "150000", an empty
        // element gives "", and an element whose first child is another element also gives "".
        // CDATA sections and comments count as CharacterData and are returned as well. A null
        // parent throws NullPointerException, which the try blocks in InquiryTask catch.
        String retVal = "";
        Node firstChild = parent.getFirstChild();
        if (null != firstChild) {
            if (firstChild instanceof CharacterData) {
                retVal = ((CharacterData) firstChild).getData();
            }
        }
        return retVal;
    }

    /**
     * Method for crop image
     */
    private Bitmap circleCrop(Bitmap bitmap) {
        // The output has the source's size and ARGB_8888, so everything outside the oval stays
        // transparent; a 200x100 input yields a 200x100 ellipse rather than a circle, because the
        // oval fills the whole rectangle.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent; the oval drawn next is only a mask, and its red
        // color does not matter because SRC_IN uses only the mask's alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        // SRC_IN keeps source pixels only where the destination is already opaque, which cuts the
        // bitmap to the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled, so callers must not draw or reuse it after this call; both
        // callers in loadProfile pass a freshly decoded bitmap.
        bitmap.recycle();
        return output;
    }

    // Fills the header label, the info text and the logo from the tabel_tagihan_path row with kode
    // '63', using columns 1, 2 and 3. Each column is read through a separate query of the same
    // row. When the row is missing, a "Tidak Terdaftar" toast appears once per query, three in
    // all, and the labels stay null, which setText displays as empty text.
    private void loadTagihanPath() {

        pathLabelCursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='63'", null);
        if (pathLabelCursor.getCount() > 0) {
            pathLabelCursor.moveToPosition(0);
            tagihanLabel = pathLabelCursor.getString(1);
        } else {
            Toast.makeText(TagihanMatrix.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();

        }
        pathLabelCursor.close();

        pathInfoCursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='63'", null);
        if (pathInfoCursor.getCount() > 0) {
            pathInfoCursor.moveToPosition(0);
            infoLabel = pathInfoCursor.getString(2);
        } else {
            Toast.makeText(TagihanMatrix.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();

        }
        pathInfoCursor.close();

        //second set item image
        pathImageCursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='63'", null);
        if (pathImageCursor.getCount() > 0) {
            pathImageCursor.moveToPosition(0);
            String iconName = pathImageCursor.getString(3);

            // Column 3 holds a drawable resource name that is resolved at runtime; getIdentifier
            // returns 0 when no drawable of that name exists.
            int resourceId = this.getResources().getIdentifier(iconName, "drawable", this.getPackageName());
            logoImage.setImageResource(resourceId);
        } else {
            Toast.makeText(TagihanMatrix.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();

        }
        pathImageCursor.close();

        tagihanView.setText(tagihanLabel);
        infoView.setText(infoLabel);

    }

    // Reads the provider name and enabled flag for product HPISATMTX from tabel_tagihan_product.
    // The name is kept in providerName and later sent to TPConfirm. Only the exact string "FALSE"
    // in column 5 triggers apiClient.showServiceClosed; any other value, including "false", leaves
    // the screen usable. It needs apiClient and database, so onCreate calls it after creating
    // both.
    private void loadProviderName() {
        Log.d("PLNPASCA", "getProviderName");

        // Closes a cursor left from an earlier call before the field is reassigned.
        if (providerCursor != null) {
            providerCursor.close();
            Log.d("PLNPASCA", "not null");
        }
        providerCursor = database.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product ='HPISATMTX'", null);
        if (providerCursor.getCount() > 0) {
            providerCursor.moveToPosition(0);
            providerName = providerCursor.getString(1);
            String is_enabled = providerCursor.getString(5);
            Log.d("PName", providerName);
            Log.d("TPASCA", "MATRIX " + providerName + " is_enabled : " + is_enabled);
            if (is_enabled.equals("FALSE")) {
                apiClient.showServiceClosed(providerName);
            }
        } else {
            Toast.makeText(TagihanMatrix.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        providerCursor.close();
    }

    //print
    private void openPrintActivity() {


        // Sends the formatted inquiry values and the optional receipt fields to printTagihanMatrix
        // under request code 100; the print handler calls this only after a successful inquiry.
        // The extras use listrik_pasca_* key spellings, so the receiving screen must read them
        // under exactly those names.
        Intent printActivity = new Intent(this, printTagihanMatrix.class);
        printActivity.putExtra("nama_toko", storeName);
        printActivity.putExtra("alamat_toko", storeAddress);
        printActivity.putExtra("inquiry_transactiontime", transactionTime);
        printActivity.putExtra("inquiry_expired", inquiryExpired);
        printActivity.putExtra("listrik_pasca_nominal", nominalText);
        printActivity.putExtra("listrik_pasca_adminfee", adminFeeText);
        printActivity.putExtra("new_total_bayar", totalText);
        printActivity.putExtra("listrik_pasca_accname", accountName);
        printActivity.putExtra("listrik_pasca_billingperiod", billingPeriodText);
        printActivity.putExtra("listrik_pasca_accnumber1", accountNumber1);
        printActivity.putExtra("listrik_pasca_noresi", noResi);
        printActivity.putExtra("listrik_pasca_namaoperator", operatorName);
        printActivity.putExtra("listrik_pasca_namabiller", billerName);
        printActivity.putExtra("reference_telco", referenceBpjs);
        startActivityForResult(printActivity, 100);
        Log.d("Tagihanairsatu", nominalText);
    }

    //Logout
    private void handleLogout(String type) {
        // Writes the text "null" as the stored session value before leaving, for both call types.
        // "logout" shows no message, "session" adds an expiry toast, and any other type still goes
        // to LoginActivity. finish removes this screen, so Back from the login screen does not
        // return here.
        String sLogs = MerchantHelper.resetSessionData(TagihanMatrix.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (type.equals("logout")) {


        } else if (type.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        startActivity(new Intent(TagihanMatrix.this, LoginActivity.class));
        finish();
    }

    // Click handler for the home button. It navigates only when the clicked view is btn_home, and
    // it finishes this screen after starting MainActivity.
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    // Drawer navigation. The home_internal JSON is read first because the top-up and transfer
    // items gate on the account's upgrade status. Other items simply start their screen, and some
    // of them also finish this one. The start drawer is closed at the end whichever branch ran.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when a status dialog is opened, so the activity is not finished while that dialog
        // belongs to its window.
        boolean dialogShown = false;
        // Starts as an empty object, so the top-up and transfer branches still run when the file
        // read fails; if their lookup then throws, the catch opens the target screen directly.
        JSONObject sJsonResponse = new JSONObject();
        try {
            sJsonResponse = JsonFileUtil.readJsonFile(TagihanMatrix.this, "home_internal");
        } catch (Exception e) {
            // A read failure only informs the user; the selected item is still handled below.
            AlertDialog dialog = new AlertDialog.Builder(TagihanMatrix.this).create();
            dialog.setCancelable(false);
            dialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
        // Items that call finish replace this activity. Those that do not (documents, point and
        // recap history, price list, purchase views, orders, status check, support, logout) leave
        // it on the back stack, so Back returns here.
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            // Top-up depends on the first CUSTOMER record's status_upgrade, compared
            // case-insensitively. "approved" opens TopupVirtualAccount, "proses" shows a waiting
            // dialog, "reject" offers to restart the upgrade, and any other value, as well as any
            // exception, also opens TopupVirtualAccount.
            try {
                if (JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                } else if (JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog dialog = new AlertDialog.Builder(TagihanMatrix.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try{
                        // The server's pesan_upgrade text is preferred; the fixed message is used
                        // only when that field cannot be read.
                        dialog.setMessage(JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    dialogShown = true;
                } else {
                    if (JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        AlertDialog dialog = new AlertDialog.Builder(TagihanMatrix.this).create();
                        dialog.setCancelable(false);
                        dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            dialog.setMessage(JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Choosing "Ya" starts the upgrade form without finishing
                                        // this activity, because dialogShown was already set, so
                                        // Back from the form returns here.
                                        Intent intent = new Intent(TagihanMatrix.this, UserAccountUpdate.class);
                                        intent.putExtra("tipe", "0");
                                        intent.putExtra("title", "Pengajuan Upgrade");
                                        intent.putExtra("description", "-");
                                        intent.putExtra("req_data", "0");
                                        startActivity(intent);
                                    }
                                });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        dialogShown = true;
                    } else {
                        intent = new Intent(this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                    }
                }

            } catch (Exception e) {
                // A failure anywhere in the status lookup opens top-up rather than blocking the
                // user.
                intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // Finish only when no dialog was shown; with a dialog open the user stays on this
            // screen until they choose.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            // Transfer follows the same status rules as top-up: TransferMenu opens for "approved",
            // for unknown statuses and on lookup failures, while "proses" and "reject" show the
            // same dialogs.
            try {
                if (JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                } else if (JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog dialog = new AlertDialog.Builder(TagihanMatrix.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            dialog.setMessage(JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog dialog = new AlertDialog.Builder(TagihanMatrix.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            dialog.setMessage(JsonFileUtil.findDetailArray(TagihanMatrix.this, sJsonResponse, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(TagihanMatrix.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    dialogShown = true;
                } else {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }

            } catch (Exception e) {
                intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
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
        } else if (id == R.id.nav_solrilin_transaksi) {
            // The purchase screens are told which view to open through purchase_view; closeDrawers
            // closes every drawer, not only the start one.
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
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
        } else if (id == R.id.nav_check) {
            intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            intent = new Intent(TagihanMatrix.this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Logout asks for confirmation first. Only "Ya" calls handleLogout, which finishes
            // this activity, and the dialog can be dismissed with Back.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TagihanMatrix.this);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setMessage("Apakah anda yakin logout dari aplikasi?");

            alertDialogBuilder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleLogout("logout");
                }
            });

            alertDialogBuilder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Every branch reaches this point, so the start drawer is closed even for items that
        // already closed it or matched no branch; returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Handles only the contact picker, request code 1 with RESULT_OK; results from TPConfirm (190)
    // and printing (100) are ignored here. The first phone number of the picked contact is
    // normalized and appended to the customer field. contactPicker emptied that field before the
    // pick, so the field ends up holding just that number.
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (reqCode == 1) {
                Uri uri = data.getData();
                String phoneNo = null;
                // The returned URI points to one contact row, whose _ID and HAS_PHONE_NUMBER
                // columns decide whether a phone lookup is made at all.
                Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);

                if (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    if (hasPhone.equalsIgnoreCase("1")) {
                        // Only the first phone row matched by CONTACT_ID is used, even when the
                        // contact has several numbers.
                        Cursor phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                        if (phones.moveToNext()) {
                            contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.d("PhoneNo", "get " + contactPhone);
                            String formattedPhone;
                            // Every "+62" becomes "0", then dashes are removed and, on that path,
                            // spaces as well. For example "+62 812-3456-7890" becomes "0
                            // 812-3456-7890", then "0 81234567890", then "081234567890". Without
                            // "+62", only dashes are removed.
                            if (contactPhone.contains("+62")) {
                                formattedPhone = contactPhone.replace("+62", "0");
                                Log.d("PhoneNo", "replace(+62=0) " + formattedPhone);
                                if (formattedPhone.contains("-")) {
                                    cleanedPhone = formattedPhone.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) " + cleanedPhone);
                                    if (cleanedPhone.contains(" ")) {
                                        formattedPhone = cleanedPhone.replace(" ", "");
                                        Log.d("PhoneNo", "replace( =) " + formattedPhone);
                                        // append fires the TextWatcher, which hides any earlier
                                        // inquiry details before the new number is checked.
                                        customerNumberInput.append(formattedPhone);
                                    } else {
                                        Log.d("PhoneNo", "not contain space " + cleanedPhone);
                                        customerNumberInput.append(cleanedPhone);
                                    }

                                } else {
                                    Log.d("PhoneNo", "not contain - " + formattedPhone);
                                    customerNumberInput.append(formattedPhone);
                                }

                            } else if (contactPhone.contains("-")) {
                                formattedPhone = contactPhone.replace("-", "");
                                Log.d("PhoneNo", "replace(-=) " + formattedPhone);
                                customerNumberInput.append(formattedPhone);
                            } else {

                                Log.d("PhoneNo", "not contain - " + contactPhone);
                                customerNumberInput.append(contactPhone);
                            }
                        }
                        // Both cursors are closed before the early return, so the toast below
                        // appears only when there was no contact row or the contact has no phone
                        // number.
                        phones.close();
                        cursor.close();
                        return;
                    } else {
                        phoneNo = "NO Phone Number";
                    }

                } else {
                    phoneNo = "NO data!";
                }
                cursor.close();

                Toast.makeText(this, phoneNo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Back first closes an open drawer; only a further press leaves the screen.
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views, apiClient and the database must exist before
        // loadTagihanPath, loadProfile and loadProviderName run at the end of this method.
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Every view id looked up below must exist in this layout; findViewById returns null
        // otherwise, and the listener setup would then throw.
        setContentView(R.layout.tagihan_listrik_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState shows the icon in
        // its closed state at start.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        // The title is replaced by the custom my_action_bar view, and setting DISPLAY_SHOW_CUSTOM
        // as the only display option hides the other title elements.
        ab.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // display options: show custom view
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        apiClient = new MerchantHelper(this);

        // dbHelper provides the readable database used by every local query in this class;
        // appHelper is opened here and closed in onDestroy.
        dbHelper = new DatabaseHelper(this);
        appHelper = new DataSyncHelper(this);
        appHelper.open();
        database = dbHelper.getReadableDatabase();
        nameView = (TextView) findViewById(R.id.textView2);
        phoneView = (TextView) findViewById(R.id.textView3);
        // Assigning the static balanceView here makes this instance the target of setBalanceText.
        balanceView = (TextView) findViewById(R.id.textView4);
        customerNumberInput = findViewById(R.id.editText3);
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        logoImage = (ImageView) findViewById(R.id.imV);
        tagihanView = (TextView) findViewById(R.id.tv_tagihan);
        infoView = (TextView) findViewById(R.id.tv_info);


        totalLabelView = (TextView) findViewById(R.id.textView9);
        priceView = (TextView) findViewById(R.id.hrg_d);
        printButton = (Button) findViewById(R.id.btnPrintTagihan);
        shareButton = (Button) findViewById(R.id.btnShareTagihan);
        checkButton = (Button) findViewById(R.id.imageView5);
        buyButton = (Button) findViewById(R.id.btnBeli);
        contactPicker = (ImageView) findViewById(R.id.imageView6);

        idPelView = findViewById(R.id.tv_id_pelanggan);
        namaPelView = findViewById(R.id.tv_nama_pelanggan);
        periodeView = findViewById(R.id.tv_periode_pelanggan);
        tagihanPelView = findViewById(R.id.tv_tagihan_pelanggan);
        adminPelView = findViewById(R.id.tv_admin_pelanggan);
        detailLayout = findViewById(R.id.pelanggan);
        // Details stay hidden until an inquiry succeeds.
        detailLayout.setVisibility(View.GONE);

        // Picking a contact first empties the field, so the chosen number replaces the current
        // input instead of extending it; the result arrives in onActivityResult with request code
        // 1.
        contactPicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customerNumberInput.setText(null);
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });

        // Any change to the number, whether typed, appended from a contact or cleared by the buy
        // handler, hides and empties the details and the total. Emptying priceView is what makes
        // the print and buy handlers refuse until the next successful inquiry.
        customerNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                detailLayout.setVisibility(View.GONE);
                idPelView.setText("");
                namaPelView.setText("");
                periodeView.setText("");
                tagihanPelView.setText("");
                adminPelView.setText("");
                priceView.setText("");
                totalLabelView.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dashes and spaces are removed whichever appears first, so "1234-5678 90" becomes
                // "1234567890"; any other character is sent as typed and is HTML-encoded when
                // placed in the XML.
                customerNumber = customerNumberInput.getText().toString();

                if (customerNumber.contains("-")) {
                    customerNumber = customerNumber.replaceAll("-", "");
                    if (customerNumber.contains(" ")) {
                        customerNumber = customerNumber.replaceAll(" ", "");
                    }
                } else {
                    if (customerNumber.contains(" ")) {
                        customerNumber = customerNumber.replaceAll(" ", "");
                        if (customerNumber.contains("-")) {
                            customerNumber = customerNumber.replaceAll("-", "");
                        }
                    }
                }

                Log.d("BLNNO", customerNumber);
                // Only a non-empty number starts InquiryTask; a field holding only dashes and
                // spaces counts as empty after stripping.
                if (customerNumber.length() > 0) {
                    new InquiryTask().execute();
                } else {
                    Toast.makeText(TagihanMatrix.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });


        printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // An empty total means no successful inquiry since the last edit, so there are no
                // current values to print.
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanMatrix.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrintActivity();
                }

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = null;
                // Sharing needs a transactionTime that parses; before any inquiry the field is
                // null, parse throws, date stays null and the user is asked to run an inquiry
                // first.
                DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
                String inputDateStr = null;
                try {
                    inputDateStr = transactionTime;
                    date = dateFormat.parse(inputDateStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    Toast.makeText(TagihanMatrix.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                Date date_ = date;
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
                String datetrans = formatter.format(date_);

                // The share text follows launchConfirm's summary, adds a store-name prefix and an
                // INQUIRY heading, and is handed to MerchantHelper.shareText.
                shareText = "Elektronik Struk " + storeName + "\n" +
                        "INQUIRY MATRIX" + "\n" +
                        datetrans + "\n" +
                        "ID PEL : " + accountNumber1 + "\n" +
                        "Nama : " + accountName + "\n" +
                        "Periode : " + billingPeriodText + "\n" +
                        "Tagihan : Rp. " + nominalText + "\n" +
                        "Admin Bank : Rp. " + adminFeeText + "\n" +
                        "Total Bayar : Rp. " + totalText;

                apiClient.shareText(shareText);
            }
        });

        // Buy stays invisible until onPostExecute receives a non-empty reply.
        buyButton.setVisibility(View.INVISIBLE);

        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same guard as the print button: an empty total means there is nothing to pay.
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanMatrix.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the input empties the views through the TextWatcher, but
                    // launchConfirm reads the reply fields, which stay set, so the intent still
                    // carries the values. Paying again afterwards needs a new inquiry.
                    customerNumberInput.setText("");
                    launchConfirm();
                }
                Log.d("SALDOTAGIHAN", pendingBalance + "--" + totalValue);

            }
        });
        // These loads run last because they write into views and use apiClient and the database
        // created above; loadProfile runs again from onResume.
        loadTagihanPath();
        loadProfile();
        loadProviderName();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so no menu items are added from here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings opens the navigation drawer instead of a settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes name, photo and balance every time the screen returns to the foreground, for
        // example after a top-up or a profile change on another screen.
        loadProfile();
    }


    // Runs one bill inquiry. onPreExecute shows a blocking loading dialog, doInBackground posts
    // the XML request and parses the reply into the activity's fields, and onPostExecute either
    // reports a failure or fills the detail views. Every path through onPostExecute dismisses the
    // dialog. Being an inner class, it writes the activity's fields directly.
    @SuppressLint("StaticFieldLeak")
    private class InquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Reset first, so any failure before the reply is stored leaves responseBody empty,
            // which onPostExecute reports as a timeout, and a status from an earlier run cannot
            // pass as success.
            responseBody = "";
            transactionStatus = "";
            // Stored merchant values under the keys "idm" and "pn" fill both the cust and the user
            // fields of the request.
            String Xid = MerchantHelper.getMerchantData(TagihanMatrix.this, "idm");
            String Xpin = MerchantHelper.getMerchantData(TagihanMatrix.this, "pn");
            MerchantHelper.getMerchantData(TagihanMatrix.this, "tn");

            try {
                String requestUrl = serverUrl;

                // The request body is built by string concatenation. Only the customer number is
                // escaped with TextUtils.htmlEncode, so characters such as "<" or "&" in it do not
                // alter the XML structure. The product code HPISATMTX and the transaction code
                // pasti-inquiry are fixed for this screen.
                String xmlPostData = "<transaction>" +
                        "<transactioncode>" + "pasti-inquiry" + "</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(TagihanMatrix.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(TagihanMatrix.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(TagihanMatrix.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(TagihanMatrix.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(TagihanMatrix.this, "pn") + "</custpin>" +
                        "<userid>" + Xid + "</userid>" +
                        "<userpin>" + Xpin + "</userpin>" +
                        "<signature>" + "SIGNATURE_PLACEHOLDER" + "</signature>" +
                        "<referencecode>" + "921837236491823718237918237" + "</referencecode>" +
                        "<productcode>" + "HPISATMTX" + "</productcode>" +
                        "<accnumber1>" + TextUtils.htmlEncode(customerNumber) + "</accnumber1>" +
                        "<accnumber2>" + "" + "</accnumber2>" +
                        "<accnumber3>" + "" + "</accnumber3>" +
                        "<contactnumber>" + "" + "</contactnumber>" +
                        "<ref1>" + "123456789" + "</ref1>" +
                        "</transaction>";

                StringBuilder srvResponse = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(requestUrl);

                    // The read timeout is 180 s (180 × 1000 ms) and the connect timeout 10 s; a
                    // timeout throws an IOException, which leaves responseBody empty so the user
                    // sees the timeout message.
                    int timeOutSeconds = Integer.parseInt("180");

                    // A URL text containing "https" selects the HttpsURLConnection branch; apart
                    // from the connection type, both branches send identical requests.
                    if (requestUrl.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeOutSeconds * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        // The headers declare an XML body and carry the stored "tn" value in a
                        // custom key header.
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(xmlPostData.length()));
                        connection.setRequestProperty("x-acme-shop-key", MerchantHelper.getMerchantData(TagihanMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //send xml request
                        BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        // Closing the writer ends the body; getInputStream below then sends the
                        // request and blocks until the reply arrives.
                        writer.write(xmlPostData);
                        writer.flush();
                        writer.close();

                        //read response from server url

                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;

                        // Lines are concatenated without separators, so the parser receives one
                        // string and any line breaks inside text values are dropped.
                        while ((line = br.readLine()) != null) {
                            srvResponse.append(line);
                        }
                        br.close();

                    } else {
                        // Same request over plain HTTP.
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeOutSeconds * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(xmlPostData.length()));
                        connection.setRequestProperty("x-acme-shop-key", MerchantHelper.getMerchantData(TagihanMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //send xml request
                        BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(xmlPostData);
                        writer.flush();
                        writer.close();

                        //read response from server url

                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;

                        while ((line = br.readLine()) != null) {
                            srvResponse.append(line);
                        }
                        br.close();

                    }
                    // Assigned only after the whole reply has been read, so a partial read never
                    // reaches the parser.
                    responseBody = srvResponse.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect runs on both success and IOException, releasing the connection.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception exception) {
                // Any other exception skips parsing; responseBody keeps the empty value set above,
                // so onPostExecute reports a timeout.
                return null;
            }

            try {
                // The reply is parsed as XML. A non-XML reply such as a JSON error throws here,
                // the catch clears transactionStatus, and onPostExecute detects the JSON error
                // text on its own.
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource inStream = new InputSource();
                inStream.setCharacterStream(new StringReader(responseBody));

                Document xmldoc = builder.parse(inStream);

                // Each transaction-status element overwrites the same fields, so with several
                // elements the last one wins; with none, the other fields keep the previous
                // inquiry's values and transactionStatus stays empty.
                NodeList nodeList = xmldoc.getElementsByTagName("transaction-status");

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element e = (Element) nodeList.item(i);

                    // These tags are required: when one is missing, item(0) is null,
                    // getElementText throws, and the outer catch empties transactionStatus so the
                    // reply counts as a failure. Fields read before the missing tag keep their new
                    // values.
                    Element response_tracecode = (Element) e.getElementsByTagName("tracecode").item(0);
                    traceCode = getElementText(response_tracecode);

                    Element response_transactionstatus = (Element) e.getElementsByTagName("transactionstatus").item(0);
                    transactionStatus = getElementText(response_transactionstatus);

                    Element response_transactiontime = (Element) e.getElementsByTagName("transactiontime").item(0);
                    transactionTime = getElementText(response_transactiontime);

                    Element response_inquirycode = (Element) e.getElementsByTagName("inquirycode").item(0);
                    inquiryCode = getElementText(response_inquirycode);

                    Element response_inquiryexpired = (Element) e.getElementsByTagName("inquiryexpired").item(0);
                    inquiryExpired = getElementText(response_inquiryexpired);

                    Element response_nominal = (Element) e.getElementsByTagName("nominal").item(0);
                    nominal = getElementText(response_nominal);

                    Element response_adminfee = (Element) e.getElementsByTagName("adminfee").item(0);
                    adminFee = getElementText(response_adminfee);

                    Element response_adminfeeori = (Element) e.getElementsByTagName("adminfeejatis").item(0);
                    adminFeeOriginal = getElementText(response_adminfeeori);

                    Element response_accname = (Element) e.getElementsByTagName("accname").item(0);
                    accountName = getElementText(response_accname);

                    Element response_billingperiod = (Element) e.getElementsByTagName("billingperiod").item(0);
                    billingPeriod = getElementText(response_billingperiod);

                    Element response_ref1 = (Element) e.getElementsByTagName("ref1").item(0);
                    reference1 = getElementText(response_ref1);

                    Element response_ref2 = (Element) e.getElementsByTagName("ref2").item(0);
                    reference2 = getElementText(response_ref2);

                    Element response_ref3 = (Element) e.getElementsByTagName("ref3").item(0);
                    reference3 = getElementText(response_ref3);

                    Element response_productcode = (Element) e.getElementsByTagName("productcode").item(0);
                    productCode = getElementText(response_productcode);

                    Element response_accnumber1 = (Element) e.getElementsByTagName("accnumber1").item(0);
                    accountNumber1 = getElementText(response_accnumber1);

                    Element response_accnumber2 = (Element) e.getElementsByTagName("accnumber2").item(0);
                    accountNumber2 = getElementText(response_accnumber2);

                    Element response_accnumber3 = (Element) e.getElementsByTagName("accnumber3").item(0);
                    accountNumber3 = getElementText(response_accnumber3);

                    Element response_contactnumber = (Element) e.getElementsByTagName("contactnumber").item(0);
                    contactNumber = getElementText(response_contactnumber);

                    //TELCO_PASCA
                    try {
                        // Receipt-only tags are optional. A missing one makes getElementText throw
                        // inside its own try, and a fixed fallback is stored instead: "-" for
                        // noresi and referenceBPJS, a fixed name for the operator and the biller.
                        Element response_pln_pasca_noresi = (Element) e.getElementsByTagName("noresi").item(0);
                        noResi = getElementText(response_pln_pasca_noresi);
                        Log.d("TELCO", "listrik_pasca_noresi " + noResi);
                    } catch (Exception ez) {
                        noResi = "-";
                    }
                    try {
                        Element response_pln_pasca_namaoperator = (Element) e.getElementsByTagName("namaoperator").item(0);
                        operatorName = getElementText(response_pln_pasca_namaoperator);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + operatorName);
                    } catch (Exception ez) {
                        operatorName = "jatis";
                    }

                    try {
                        Element response_pln_pasca_namabiller = (Element) e.getElementsByTagName("namabiller").item(0);
                        billerName = getElementText(response_pln_pasca_namabiller);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + billerName);
                    } catch (Exception ez) {
                        billerName = "jatis";
                    }

                    try {
                        // referenceBPJS is read only when at least one additionaldata element
                        // exists. The lookup searches all of e and gives the same result on every
                        // pass, and without additionaldata the field keeps its previous value.
                        NodeList nodeList2 = e.getElementsByTagName("additionaldata");
                        for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                            Element response_referenceBPJS = (Element) e.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(response_referenceBPJS);

                        }
                    } catch (Exception ez) {
                        referenceBpjs = "-";
                    }

                    // infolpi is optional and checked by length, so when it is absent infoLpi
                    // stays unchanged instead of throwing.
                    NodeList nodeList3 = e.getElementsByTagName("infolpi");
                    if (nodeList3.getLength() > 0){
                        Element response_infoLpi = (Element) nodeList3.item(0);
                        infoLpi = getElementText(response_infoLpi);
                    }

                }

            } catch (Exception exception) {
                exception.printStackTrace();
                // Clearing the status makes any parse failure show as "Proses Inquiry Gagal ()" in
                // onPostExecute, unless the body contains the JSON error marker.
                transactionStatus = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty body means the request failed or timed out in doInBackground; the message
            // also points the user to the mutation history.
            if ((responseBody.equals("")) || (responseBody == null)) {
                Toast.makeText(TagihanMatrix.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            } else {
                // Buy is shown for any non-empty reply; its handler still refuses while the total
                // is empty.
                buyButton.setVisibility(View.VISIBLE);
                try {
                    // Error replies arrive as JSON with status ERR. One containing "[" is shown
                    // through showJsonErrorArray, any other through showJsonMessage, and both
                    // receive the "finishx" argument.
                    if (responseBody.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responseBody);
                        if (responseBody.contains("[")) {
                            apiClient.showJsonErrorArray("finishx", responseBody);
                        } else {
                            apiClient.showJsonMessage("finishx", responseBody);
                        }
                    } else {
                        // "000" is the only success code; any other value, including the empty
                        // string left by a parse failure, is shown in the failure toast.
                        if (transactionStatus.equals("000")) {

                                // billingPeriod holds one to three yyyyMM months separated by one
                                // character at positions 6 and 13, and MMM follows the default
                                // locale. In an English locale "202401" becomes "Jan-24",
                                // "202311,202312" becomes "Nov-23;Dec-23", and a 20-character
                                // value gives three months joined by ";".
                                if (billingPeriod.length() == 6) {
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMM-yy");
                                    Date d = null;
                                    try {
                                        d = sdf1.parse(billingPeriod);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // When the month does not parse, d stays null and format
                                    // throws; the catch at the end of this method then shows the
                                    // generic failure toast.
                                    billingPeriodText = sdf2.format(d);
                                    String totalBill = billingPeriod + "-" + billingPeriodText;
                                    Log.d("TanggalBln", totalBill);
                                } else if (billingPeriod.length() == 13) {
                                    String fullDetail = billingPeriod;
                                    String firstDate = fullDetail.substring(0, 6);
                                    String secondDate = fullDetail.substring(7, 13);
                                    Log.d("TanggalBlnBln", fullDetail + " - " + firstDate + "-" + secondDate);
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMM-yy");
                                    Date d = null;
                                    Date d2 = null;
                                    try {
                                        d = sdf1.parse(firstDate);
                                        d2 = sdf1.parse(secondDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    String formattedTime = sdf2.format(d);
                                    String formattedTime2 = sdf2.format(d2);
                                    billingPeriodText = formattedTime + ";" + formattedTime2;
                                    String totalBill = billingPeriod + "-" + billingPeriodText;
                                    Log.d("TanggalBln", totalBill);
                                } else if (billingPeriod.length() == 20) {
                                    String fullDetail = billingPeriod;
                                    String firstDate = fullDetail.substring(0, 6);
                                    String secondDate = fullDetail.substring(7, 13);
                                    String thirdDate = fullDetail.substring(14, 20);

                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMM-yy");
                                    Date d = null;
                                    Date d2 = null;
                                    Date d3 = null;
                                    try {
                                        d = sdf1.parse(firstDate);
                                        d2 = sdf1.parse(secondDate);
                                        d3 = sdf1.parse(thirdDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    String formattedTime = sdf2.format(d);
                                    String formattedTime2 = sdf2.format(d2);
                                    String formattedTime3 = sdf2.format(d3);
                                    billingPeriodText = formattedTime + ";" + formattedTime2 + ";" + formattedTime3;
                                    String totalBill = billingPeriod + "-" + billingPeriodText;
                                    Log.d("TanggalBln", totalBill);
                                } else {
                                    // Any other length is displayed exactly as received.
                                    Log.d("IDINQUIRY", billingPeriod);
                                    billingPeriodText = billingPeriod;
                                }

                            buyButton.setVisibility(View.VISIBLE);
                            // Amounts must be plain integer text: "150000" and "2500" give
                            // totalValue 152500.0. A decimal or empty value throws, and the catch
                            // at the end of this method shows the "Proses Inquiry Gagal" toast.
                            nominalValue = Integer.parseInt(nominal);
                            adminFeeValue = Integer.parseInt(adminFee);
                            totalValue = nominalValue + adminFeeValue;

                            // The US format groups thousands with commas whatever the device
                            // locale, so the total shows as, for example, "Rp. 152,500".
                            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(java.util.Locale.US);

                            double nominalText_ = Double.parseDouble(nominal);
                            double adminFeeText_ = Double.parseDouble(adminFee);
                            nominalText = decimalFormat.format(nominalText_);
                            adminFeeText = decimalFormat.format(adminFeeText_);
                            totalText = decimalFormat.format(totalValue);
                            // Filling priceView is what lets the print and buy handlers proceed;
                            // the TextWatcher clears it again on any edit.
                            detailLayout.setVisibility(View.VISIBLE);
                            idPelView.setText(accountNumber1);
                            namaPelView.setText(accountName);
                            periodeView.setText(billingPeriodText);
                            tagihanPelView.setText("Rp. " + nominalText);
                            adminPelView.setText("Rp. " + adminFeeText);
                            priceView.setText("Rp. " + totalText);

                            totalLabelView.setText("Total Tagihan");

                            loadingDialog.dismiss();
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            Toast.makeText(TagihanMatrix.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();

                        }

                    }
                } catch (Exception e) {
                    // Any exception while showing the result is logged and reported with a generic
                    // toast, and the dialog is dismissed here too so it never stays open.
                    Log.e("TagIn", e.getMessage(), e);
                    Toast.makeText(TagihanMatrix.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be cancelled and ignores
         * outside touches, so the user cannot edit the number or start another inquiry while one
         * runs. loadingDialog is replaced on each run, and onPostExecute dismisses the current
         * one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            View view = LayoutInflater.from(TagihanMatrix.this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanMatrix.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.show();
        }
    }

    // The static balanceView is cleared only while it still refers to this activity's view,
    // because a newer instance may already have replaced it in its own onCreate. Both database
    // helpers are closed before super.onDestroy.
    @Override
    protected void onDestroy() {
        if (balanceView == findViewById(R.id.textView4)) balanceView = null;
        appHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
