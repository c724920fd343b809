/*
 * Shows one reward point type: a banner image, name and total taken from the launching intent, and
 * a grid built from the JSON array passed in the "point_detil" extra. onCreate parses that array
 * into five parallel string arrays and hands them to PointDetailGridAdapter. showRedeemDialog
 * builds a separate dialog asking for a nominal amount and a PIN. It shares only the
 * merchantHelper created in onCreate, so it must run after onCreate.
 */
package lpi.myboss.Reward;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import maintenance.MaintenanceChecker;

import app.reward2.PointDetailGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

public class RewardPointDetil extends AppCompatActivity {

    GridView gridView;
    /**
     * Icons, Titles, Points, Mutasis and Dataz are parallel arrays where index i holds the fields
     * of the i-th JSON entry. They stay null when the array is empty or fails to parse.
     */
    String[] Icons;
    String[] Titles;
    String[] Points;
    String[] Dataz;
    String[] Mutasis;
    ImageView point_banner;
    String bannerUrl, pointName, pointTotal, pointDetil;
    TextView point_text_nama, point_text_total;
    MerchantHelper merchantHelper;
    /**
     * Used only as the grid's fallback when building PointDetailGridAdapter throws; the grid is
     * cleared instead while this is null.
     */
    private SimpleAdapter simpleAdapter;
    AlertDialog.Builder dialogBuilder;
    View dView;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics firebaseAnalatics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.reward_point_detil_main);

        new MaintenanceChecker(RewardPointDetil.this).checkMaintenance();

        merchantHelper = new MerchantHelper(RewardPointDetil.this);

        // All four extras are read once here. "point_detil" must be a JSON array string for the
        // grid to get any rows.
        bannerUrl = getIntent().getStringExtra("point_banner");
        pointName = getIntent().getStringExtra("point_name");
        pointTotal = getIntent().getStringExtra("point_total");
        pointDetil = getIntent().getStringExtra("point_detil");



        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(pointName);

        setSupportActionBar (toolbar);

        point_banner = findViewById(R.id.point_banner);
        point_text_nama = findViewById(R.id.point_name);
        point_text_total = findViewById(R.id.point_text_total);
        gridView = findViewById(R.id.gridView);

        // The banner URL is passed through replaceBaseUrl before Picasso loads it, so the intent
        // may carry a URL that still needs its base rewritten.
        String bannerUrlnya = MerchantHelper.replaceBaseUrl(RewardPointDetil.this, bannerUrl);

        Picasso.get().load(bannerUrlnya).into(point_banner);

        point_text_nama.setText(pointName);
        point_text_total.setText(pointTotal);

        JSONArray arr = null;

        try {
            // On a parse failure arr stays null, the loop below is skipped, and the adapter
            // receives null arrays.
            arr = new JSONArray(pointDetil);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (arr != null && arr.length() != 0) {

            Icons = new String[arr.length()];
            Titles = new String[arr.length()];
            Points = new String[arr.length()];
            Mutasis = new String[arr.length()];
            Dataz = new String[arr.length()];

            String s_icon = "", s_title = "", s_point = "", s_mutasi = "", s_dataz = "default";
            // Each object must have "icon", "title", "point" and "mutasi_data". A missing key
            // throws JSONException and skips that entry.
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject obj = arr.getJSONObject(i);

                    s_icon = obj.getString("icon");
                    s_title = obj.getString("title");
                    s_point = obj.getString("point");
                    s_mutasi = obj.getString("mutasi_data");
                    // Reset on every pass so an entry without "data_point" never inherits the
                    // previous entry's value.
                    s_dataz = "default";

                    // "data_point" is optional; keep the default when it is absent
                    try {
                        s_dataz = obj.getString("data_point");
                    } catch (Exception e) {}

                    Log.d("POINTDETAIL", i+" s_icon " + s_icon + " " + s_title + " " + s_point);

                    if (s_icon == null) {
                        s_icon = "NULL";
                    }

                    if (s_title == null) {
                        s_title = "NULL";
                    }

                    if (s_point == null) {
                        s_point = "NULL";
                    }

                    if (s_mutasi == null) {
                        s_mutasi = "NULL";
                    }

                    if (s_dataz == null) {
                        s_dataz = "NULL";
                    }

                    Icons[i] = s_icon;
                    Titles[i] = s_title;
                    Points[i] = s_point;
                    Mutasis[i] = s_mutasi;
                    Dataz[i] = s_dataz;

                } catch (JSONException e) {
                    // A skipped entry leaves index i null in all five arrays. Later entries are
                    // still read, so the arrays keep their full length.
                    e.printStackTrace();
                }
            }
        }

        try {
            gridView.setAdapter(new PointDetailGridAdapter(RewardPointDetil.this, Icons, Titles, Points, Mutasis, Dataz));
        } catch (Exception e) {
            if (simpleAdapter == null) {
                gridView.setAdapter(null);
            } else {
                gridView.setAdapter(simpleAdapter);
            }
        }

    }

    /**
     * The positive button "TUKAR" checks that both fields are filled. If either is empty it shows
     * "Silahkan lengkapi data"; otherwise it shows "Point Ditukarkan" and dismisses.
     */
    public void showRedeemDialog(){
        dialogBuilder = new AlertDialog.Builder(this);
        inflater = this.getLayoutInflater();
        dView = inflater.inflate(R.layout.reward_point_detil_redeem, null);
        dialogBuilder.setView(dView);
        dialogBuilder.setCancelable(true);
        final EditText etx_nominal = (EditText) dView.findViewById(R.id.etx_nominal);
        // The watcher is attached before the dialog is shown, so it applies to everything typed
        // into the nominal field.
        etx_nominal.addTextChangedListener(new ThousandsTextWatcher(etx_nominal));
        final EditText et_pin = (EditText) dView.findViewById(R.id.pin_landing);
        dialogBuilder.setPositiveButton("TUKAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String sPin = et_pin.getText().toString();
                String sNominal = etx_nominal.getText().toString();

                // Both fields are checked by character count only, so a single space counts as
                // filled.
                if (etx_nominal.length() == 0 || et_pin.length() == 0) {
                    merchantHelper.showMessageAlert("Silahkan lengkapi data");
                } else {

                merchantHelper.showMessageAlert("Point Ditukarkan");
                dialog.dismiss();
                }

            }
        });
        dialogBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }
}
