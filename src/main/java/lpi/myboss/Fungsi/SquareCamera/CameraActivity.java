/*
 * Hosts a full-screen camera fragment and returns a captured image Uri to the caller as an OK
 * result. When this activity is embedded in a parent activity, the result is set on the parent
 * instead.
 */
package lpi.myboss.Fungsi.SquareCamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import camera.CameraFragment;
import lpi.myboss.R;

public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseAnalytics.getInstance(this);
        // Set before super.onCreate so the full-screen theme is in place before the window and
        // views are created.
        setTheme(R.style.squarecamera__CameraFullScreenTheme);
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.squarecamera__activity_camera);

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing fragment, so adding it again here would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, CameraFragment.newInstance(), CameraFragment.TAG)
                    .commit();
        }
    }

    /**
     * The initial replace is not added to the back stack, so this pops only entries that were
     * added later.
     */
    public void onCancel(View vw){
        getSupportFragmentManager().popBackStack();
    }

    public void returnResult(Uri uri) {
        Intent resultIntent = new Intent();
        resultIntent.setData(uri);
        // When this activity is embedded, the result has to go to the parent for the caller to
        // receive it.
        if(getParent() == null){
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }
}
