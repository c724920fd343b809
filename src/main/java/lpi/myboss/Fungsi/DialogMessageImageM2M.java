/*
 * Shows a result dialog with title, message, detail, a formatted amount and a recipient, plus an
 * advertisement banner. onCreate fills the views from intent extras and binds a close button and a
 * share button; the share button passes the struk extra to MerchantHelper.shareText. It then calls
 * loadBannerStatus, which POSTs a banner request with the fixed provider "m2m". The returned image
 * URL is shown in imgAds with Picasso, and a level-based default is used when the status is not
 * "OK". The request queue is kept in a field so that onDestroy can stop it.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class DialogMessageImageM2M extends Activity {

    TextView tvInfo1 , tvInfo2, tvInfo3, tvInfoNominal, tvInfoPenerima;
    ImageView imgAds;
    Button btnClose, btnShare;
    String title, message, detail, nominal, penerima, struk;

    String level, bannerUrl;

    /**
     * An instance is needed because formatNumber and shareText are called on the object, while the
     * other MerchantHelper calls are static.
     */
    MerchantHelper helper;

    /**
     * Held as a field, not a local, so onDestroy can stop the queue that loadBannerStatus created.
     */
    RequestQueue requestQueue;

    String logTag = DialogMessageImageM2M.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.dialog_message_image_m2m);


        helper = new MerchantHelper(this);

        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        detail = getIntent().getStringExtra("detail");
        nominal = getIntent().getStringExtra("nominal");
        penerima = getIntent().getStringExtra("penerima");
        struk = getIntent().getStringExtra("struk");

        imgAds = findViewById(R.id.imgAds);

        btnClose = findViewById(R.id.btnClose);
        btnShare = findViewById(R.id.btnShare);

        tvInfo1 = findViewById(R.id.tv_info1);
        tvInfo2 = findViewById(R.id.tv_info2);
        tvInfo3 = findViewById(R.id.tv_info3);
        tvInfoNominal = findViewById(R.id.tv_info_nominal);
        tvInfoPenerima = findViewById(R.id.tv_info_penerima);

        tvInfo1.setText(title);
        tvInfo2.setText(message);
        tvInfo3.setText(detail);
        // The amount arrives as a string extra and is passed through formatNumber for display.
        tvInfoNominal.setText(helper.formatNumber(nominal));
        tvInfoPenerima.setText(penerima);
        btnClose.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        btnShare.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the struk text received from the intent.
                helper.shareText(struk);
            }
        });

        level = MerchantHelper.getDatabaseString(this, "level");

        // Each level 0 to 3 gets its own success background. For those levels the reply handler
        // overwrites this value before Picasso loads anything.
        if (level.equals("0")) {
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/00_ads_background_success.jpg";
        } else if (level.equals("1")){
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/01_ads_background_success.jpg";
        } else if (level.equals("2")){
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/02_ads_background_success.jpg";
        } else if (level.equals("3")){
            bannerUrl = "https://api.shop-app.example/uploads/advertisement/03_ads_background_success.jpg";
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadBannerStatus();
    }

    /**
     * Builds and sends a single banner request for provider "m2m" and loads the answer into
     * imgAds. Errors are only logged.
     */
    private void loadBannerStatus() {

        Log.d("PROVIDERK" ,"getBannerStatus");

        // Each call replaces the field with a new queue, and onDestroy stops only the queue held
        // at that moment.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("custLevel", MerchantHelper.getDatabaseString(this, "level"));
        postParam.put("zxcvcode", "YOUR_ZXCV_CODE");
        postParam.put("typeData", "BANNERSTATUS");
        postParam.put("provider", "m2m");

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.homeBannerStatusUrl), new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A missing status or message key throws JSONException, which is caught
                        // below, leaving imgAds unchanged.
                        try {

                            String status = response.getString("status");
                            String message = response.getString("message");


                            // "OK" means message is the banner URL; any other status uses the
                            // shared default for levels 0 to 3.
                            if (status.equals("OK")) {
                                Log.d("PROVIDERK" , "GAMBAR " + message);
                                bannerUrl = message;
                            } else {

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
                                // fit sizes the image to imgAds, and default_ads_image covers both
                                // the loading and the failure states.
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

                Log.d(logTag, "error nih " + error.toString());

                // With no HTTP reply, the timeout and no-connection branches do nothing, so the
                // current image stays.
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

                // The key header is filled from the merchant's "tn" value each time the request is
                // sent.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(DialogMessageImageM2M.this, "tn"));

                return headers;
            }
        };

        // Without caching, every opening of the dialog fetches the banner from the server.
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    protected void onDestroy() {
        // The field is null if onCreate never reached loadBannerStatus.
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads when the screen closes.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
