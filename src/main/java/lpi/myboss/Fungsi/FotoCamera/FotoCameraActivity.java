/*
 * Sets fc_activity_camera_main as its layout and does nothing more; it keeps no state and handles
 * no input.
 */
package lpi.myboss.Fungsi.FotoCamera;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lpi.myboss.R;

public class FotoCameraActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_activity_camera_main);
    }
}
