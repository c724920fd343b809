/*
 * Shows one product bundle with its image, name, rupiah total and a horizontal list of its
 * products, and reports a buy tap to a listener. setBundle must run before show, because onCreate
 * reads the bundle JSON and the buy handler calls the listener without a null check. A tap on the
 * outer layout cancels the dialog, while the inner container has an empty handler that takes the
 * taps landing on the content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BundleAdapter;
import app.solrilin.api.NumberFormatter;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONObject;

public class BundleDialog extends Dialog {
    public interface Listener {
        void onBuy(JSONObject data);
    }

    private JSONObject bundle;
    private Listener listener;
    private Context context;

    public BundleDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        // Kept for the horizontal layout manager and the product adapter built in onCreate.
        this.context = context;
    }

    public void setBundle(JSONObject data, Listener callback) {
        this.bundle = data;
        this.listener = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_bundle);

        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView recycler = findViewById(R.id.bundles_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(new BundleAdapter(context, bundle.optJSONArray("products")));

        ImageView image = findViewById(R.id.bundle_image);
        Picasso.get()
                .load(bundle.optString("imgtiny_url"))
                .fit()
                .placeholder(R.drawable.gp_ic_baseline_placeholder)
                .into(image);

        TextView title = findViewById(R.id.bundle_title);
        title.setText(bundle.optString("bundle_name"));

        // A missing "amount" reaches formatThousands as optString's empty string.
        String price = "Rp. " + NumberFormatter.formatThousands(bundle.optString("amount"));

        TextView total = findViewById(R.id.bundle_total);
        total.setText(price);

        findViewById(R.id.bundle_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buying does not dismiss; the listener decides whether the dialog closes.
                listener.onBuy(bundle);
            }
        });

        findViewById(R.id.dialog_bundle_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BundleDialog.this.cancel();
            }
        });

        // The clickable container consumes taps on the content, so only taps outside it reach the
        // outer layout that cancels.
        findViewById(R.id.dialog_container_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
