/*
 * Shows the final registration layout as a plain screen; the only other thing it does is obtain
 * the Firebase Analytics instance on creation.
 */
package lpi.myboss.Register;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.appcompat.app.AppCompatActivity;

import lpi.myboss.R;

public class RegisterFinalStepActivity extends AppCompatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseAnalytics.getInstance(this);
		setContentView(R.layout.register_form_step_4);

	}
}
