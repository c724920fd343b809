/*
 * Shows the cek_balance layout and binds its five text views, tx1 to tx5, to fields; nothing here
 * writes text into them.
 */
package lpi.myboss.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class cekBalance extends Activity {

    /**
     * Assigned in onCreate and null before it runs.
     */
    TextView balanceText1;
    TextView balanceText2;
    TextView balanceText3;
    TextView balanceText4;
    TextView balanceText5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.cek_balance);

        balanceText1 = (TextView) findViewById(R.id.tx1);
        balanceText2 = (TextView) findViewById(R.id.tx2);
        balanceText3 = (TextView) findViewById(R.id.tx3);
        balanceText4 = (TextView) findViewById(R.id.tx4);
        balanceText5 = (TextView) findViewById(R.id.tx5);

    }

}
