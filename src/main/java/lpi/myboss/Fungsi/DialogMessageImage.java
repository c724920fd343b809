/*
 * Shows a result dialog with a title, message and detail, an optional QR-code button, and an
 * advertisement image chosen for the product. onCreate reads the intent extras, binds the views
 * and buttons, and then calls resolveProviderCode. That method turns the product type and provider
 * name into a provider code, using a fixed code, a lookup in tabel_master_provider, or the
 * fallback "spesial". Most paths end in loadBannerStatus, which POSTs that code with the
 * merchant's id and level and loads the banner URL from the reply into imgAds with Picasso. For
 * other product types with a usable image extra, that image is shown directly and no request is
 * made.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import jd.DataSyncHelper;

import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import jd.DatabaseHelper;

public class DialogMessageImage extends Activity {

    TextView tvInfo1 , tvInfo2, tvInfo3;
    ImageView imgAds, imgQr;
    Button btnClose, btnQrCode;
    RelativeLayout viewQr;
    /**
     * Values copied from the launching intent; qrcodeData is handed on unchanged to DialogBarcode.
     */
    String title, message, detail, image, qrcode, qrcodeData;
    DatabaseHelper dbHelper;
    private DataSyncHelper adsHelper;
    SQLiteDatabase database;

    String logTag = DialogMessageImage.class.getSimpleName();
    String kodeProvider = "default";
    String jenisProduct = "default";
    String level, bannerUrl;

    /**
     * Code sent as the "provider" field of the banner request; resolveProviderCode assigns it
     * before loadBannerStatus reads it.
     */
    String providerCode = "p0000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.dialog_message_image);


        // Starts as the "spesial" fallback, so a path in resolveProviderCode that sets nothing
        // still sends this value.
        providerCode = "spesial";

        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        detail = getIntent().getStringExtra("detail");
        image = getIntent().getStringExtra("image");
        qrcode = getIntent().getStringExtra("qrcode");
        qrcodeData = getIntent().getStringExtra("qrcode_data");

        Log.d("IMGADS", image);

        try {
            kodeProvider = getIntent().getStringExtra("kode_provider");
            jenisProduct = getIntent().getStringExtra("jenisproduct");
        } catch (Exception e) {
            e.printStackTrace();
            kodeProvider = "transferdirect";
            jenisProduct = "transferdirect";
        }

        dbHelper = new DatabaseHelper(this);
        adsHelper = new DataSyncHelper(this);
        adsHelper.open();

        // Assigned before resolveProviderCode runs, because the provider lookup there queries this
        // handle.
        database = dbHelper.getReadableDatabase();
        imgAds = findViewById(R.id.imgAds);
        btnClose = findViewById(R.id.btnClose);
        btnQrCode = findViewById(R.id.btnQrCode);
        tvInfo1 = findViewById(R.id.tv_info1);
        tvInfo2 = findViewById(R.id.tv_info2);
        tvInfo3 = findViewById(R.id.tv_info3);
        viewQr = findViewById(R.id.view_qr);
        imgQr = findViewById(R.id.imgQr);

        // Only the exact text "yes" shows the QR button. viewQr stays hidden in both branches, so
        // the QR content appears only in DialogBarcode.
        if (qrcode.equals("yes")) {
            btnQrCode.setVisibility(View.VISIBLE);
            Log.d("MSG_IMG", qrcodeData);
            viewQr.setVisibility(View.GONE);
        } else {
            btnQrCode.setVisibility(View.GONE);
            viewQr.setVisibility(View.GONE);
        }

        tvInfo1.setText(title);
        tvInfo2.setText(message);
        tvInfo3.setText(detail);
        // Both buttons' background drawables are multiplied by the same color so that they match.
        btnClose.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        btnQrCode.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        // The merchant level is compared below against the strings "0" to "3".
        level = MerchantHelper.getDatabaseString(this, "level");

        // For levels 0 to 3, the banner reply handler overwrites this value before any image is
        // loaded from it.
        if (level.equals("0")) {
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
        } else if (level.equals("1")){
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
        } else if (level.equals("2")){
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
        } else if (level.equals("3")){
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw QR payload as data_text, together with show_text "no" and an
                // empty text.
                Intent intent = new Intent(DialogMessageImage.this, DialogBarcode.class);
                intent.putExtra("data_text", qrcodeData);
                intent.putExtra("show_text", "no");
                intent.putExtra("text", "");
                startActivity(intent);
            }
        });

        Log.d("PROVIDERK" , "Sukses " + kodeProvider);

        // Runs last, so the views, the database handle and the default providerCode already exist.
        resolveProviderCode(kodeProvider);
    }

    /**
     * For "pulsa", the three wallet names map to fixed codes and anything else is looked up by
     * name; "tagihan" maps to p0009; any other type uses "spesial". The method reads both the
     * parameter and the field kodeProvider, which hold the same value when called from onCreate.
     * Example: jenisProduct "pulsa" with kodeProvider "Ovo" gives "p0012" and then reaches the
     * banner request at the end.
     */
    private void resolveProviderCode(String kodeProvider){

        Log.d("ssp" , kodeProvider);
        if (jenisProduct.equals("pulsa")) {
            if (this.kodeProvider.equals("GoPay")){
                providerCode = "p0010";
            } else if (this.kodeProvider.equals("eMONEY")){
                providerCode = "p0011";
            } else if (this.kodeProvider.equals("Ovo")){
                providerCode = "p0012";
            } else {
                try {
                    // A parameterized query matches on nama_provider, and the first column of the
                    // first matching row is taken as the code.
                    Cursor cursor = database.rawQuery("SELECT * FROM tabel_master_provider WHERE nama_provider = ?", new String[]{kodeProvider});
                    if (cursor.getCount() > 0) {
                        cursor.moveToPosition(0);
                        providerCode = cursor.getString(0);
                        Log.d("PROVIDERK" , "Sukses " + providerCode);
                    } else {
                            // With no matching row, the provider name itself is sent as the code.
                            providerCode = kodeProvider;
                    }
                    // The cursor is closed before the request. The return that follows keeps the
                    // final loadBannerStatus from firing a second request.
                    cursor.close();

                    loadBannerStatus();
                    return;

                } catch (Exception e) {
                    e.printStackTrace();

                    // If the lookup fails, the code falls back to "spesial" and control still
                    // reaches the banner request at the end.
                    providerCode ="spesial";
                }
            }
        } else if (jenisProduct.equals("tagihan")) {
            providerCode = "p0009";
            Log.d("PROVIDERK" , "Sukses " + providerCode);
        } else {
            providerCode ="spesial";
            Log.d("PROVIDERK" , "Sukses " + providerCode);
            // This compares against the four-letter text "null", not a null reference. When the
            // image equals that text, control falls through to the banner request.
            if (!image.equals("null")) {
                try {
                    Picasso.get()
                            .load(image).fit()
                            .placeholder(getResources().getDrawable(R.drawable.default_ads_image))
                            .error(getResources().getDrawable(R.drawable.default_ads_image))
                            .into(imgAds);
                } catch (Exception ed) {
                    ed.printStackTrace();
                }

                // Returning here skips the banner request, so a server banner never replaces the
                // image passed in.
                return;
            }
        }

        loadBannerStatus();
    }

    /**
     * Sends one POST asking for the banner that matches providerCode and the merchant's level,
     * then shows the result in imgAds. Failures are only logged.
     */
    private void loadBannerStatus() {

        Log.d("PROVIDERK" ,"getBannerStatus");
        Log.d("PROVIDERK" ,"s_provider " + kodeProvider);
        Log.d("PROVIDERK" ,"kode_provider " + providerCode);

        // A new queue is built for each call. Both listeners stop it once the single reply or
        // error arrives.
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("custLevel", MerchantHelper.getDatabaseString(this, "level"));
        postParam.put("zxcvcode", "YOUR_ZXCV_CODE");
        postParam.put("typeData", "BANNERSTATUS");
        postParam.put("provider", providerCode);

        // The map becomes the JSON body, and MerchantHelper.replaceBaseUrl supplies the endpoint.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.homeBannerStatusUrl), new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();

                        try {

                            // getString throws JSONException if either key is missing. That is
                            // caught below, and no image is loaded in that case.
                            String status = response.getString("status");
                            String message = response.getString("message");


                            // A status of "OK" means the message field holds the banner image URL.
                            if (status.equals("OK")) {
                                Log.d("PROVIDERK" , "GAMBAR " + message);
                                bannerUrl = message;
                            } else {
                                // Any other status uses the level default. A level outside "0" to
                                // "3" leaves bannerUrl as it was.
                                if (level.equals("0")) {
                                    bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
                                } else if (level.equals("1")){
                                    bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
                                } else if (level.equals("2")){
                                    bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
                                } else if (level.equals("3")){
                                    bannerUrl = "https://api.shop-app.example/uploads/advertisement/bannerstatus/default.jpg";
                                }
                            }

                            try {
                                // fit scales the image to imgAds. default_ads_image shows while
                                // loading and again if loading fails.
                                Picasso.get()
                                        .load(bannerUrl).fit()
                                        .placeholder(getResources().getDrawable(R.drawable.default_ads_image))
                                        .error(getResources().getDrawable(R.drawable.default_ads_image))
                                        .into(imgAds);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();

                Log.d(logTag, "error nih " + error.toString());

                // A null networkResponse means no HTTP reply came back. The timeout and
                // no-connection branches take no action, so imgAds keeps whatever it showed
                // before.
                if (error.networkResponse == null) {

                    if (error.getClass().equals(TimeoutError.class)) {

                    } else if (error.getClass().equals(NoConnectionError.class)) {


                    }
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                // The key header carries the merchant's "tn" value, which is read at the time the
                // request is sent.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(DialogMessageImage.this, "tn"));

                return headers;
            }
        };

        // Caching is disabled, so each opening of the dialog asks the server again.
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);

    }
}
