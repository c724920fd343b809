/*
 * Fills three views from the extras of the chosen bank. When a logo path is given, it loads the
 * logo with Picasso after passing the path through MerchantHelper.replaceBaseUrl.
 */
package lpi.myboss.Dompet.TopUpDompet;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import app.util2.MerchantHelper;
import lpi.myboss.R;

/** How to top up through the bank picked in TopUpDompet: its name, logo and transfer steps. */
public class DompetBankTopup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dompet_bank_topup);
        ((TextView) findViewById(R.id.tv_nama_bank)).setText(getIntent().getStringExtra("data_item_name"));
        ((TextView) findViewById(R.id.tv_detail_step)).setText(getIntent().getStringExtra("data_detail_step"));
        String logo = getIntent().getStringExtra("data_url_logo");
        // A null or empty logo path skips loading, so the image view keeps its layout default.
        if (logo != null && !logo.isEmpty()) {
            Picasso.get().load(MerchantHelper.replaceBaseUrl(this, logo)).into((ImageView) findViewById(R.id.img_bank));
        }
    }
}
