/*
 * Shows a loan request form with an amount field, a PIN field and a tinted button, and keeps the
 * expected PIN taken from the "pin" Intent extra. The amount field is formatted as the user types,
 * and no click handler is set on the button here.
 */
package lpi.myboss.Dompet.Landing;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

import app.util2.ThousandsTextWatcher;

public class LandingRequest extends Activity {
    Button button;
    EditText etxNominal, pinLanding;
    int timeoutMillis = 60*1000;
    String appVersion = "3.0.250219.0";
    String pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.landing_request);
        pin = getIntent().getStringExtra("pin");
        etxNominal = (EditText) findViewById(R.id.etx_nominal);
        pinLanding = (EditText) findViewById(R.id.pin_landing);
        button = (Button) findViewById(R.id.button);
        button.getBackground().setColorFilter(0xffDB09AA, PorterDuff.Mode.MULTIPLY);
        // The watcher updates the amount field's text as digits are typed.
        etxNominal.addTextChangedListener(new ThousandsTextWatcher(etxNominal));
    }
}
