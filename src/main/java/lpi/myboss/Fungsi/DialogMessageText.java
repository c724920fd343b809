/*
 * Shows a text dialog with a header, a message and a cancel button that closes it, optionally
 * breaking the message into lines.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class DialogMessageText extends Activity {

    TextView tvHeader, tvInfo;
    Button btnCancel;
    String header, message, separatorSymbol;
    String logTag = DialogMessageText.class.getSimpleName();
    Boolean separator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.dialog_message_text);

        header = getIntent().getStringExtra("header");
        message = getIntent().getStringExtra("message");
        // The extra key is spelled "sparator" and defaults to false when absent.
        separator = getIntent().getBooleanExtra("sparator", false);
        separatorSymbol = getIntent().getStringExtra("sparator_symbol");

        btnCancel = findViewById(R.id.btnCancel);
        tvHeader = findViewById(R.id.tv_header);
        tvInfo = findViewById(R.id.tv_info);

        tvHeader.setText(header);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each "/" becomes a line break; for example, "Name/Bank/Amount" shows as three lines.
        // replaceAll takes a regex, but "/" has no special meaning there, so it matches literally.
        if (separator) {
            message = message.replaceAll("/", "\n");
            Log.d(logTag, "data_text replaceAll : " + message);
        }

        tvInfo.setText(message);
    }
}
