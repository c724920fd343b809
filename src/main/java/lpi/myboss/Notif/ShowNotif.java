/*
 * Fills the three text views of show_notif from the intent extras. A missing extra gives null,
 * which TextView shows as empty text.
 */
package lpi.myboss.Notif;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lpi.myboss.R;

/** Shows one stored notification: the extras "title", "time" and "message". */
public class ShowNotif extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_notif);
        ((TextView) findViewById(R.id.notif_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.notif_time)).setText(getIntent().getStringExtra("time"));
        ((TextView) findViewById(R.id.notif_message)).setText(getIntent().getStringExtra("message"));
    }
}
