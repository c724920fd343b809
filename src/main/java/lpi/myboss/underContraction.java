/*
 * Shows the under_contraction layout when created, after getting the Firebase Analytics instance,
 * and then runs the maintenance check through a new MaintenanceChecker bound to this activity.
 */
package lpi.myboss;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import maintenance.MaintenanceChecker;

public class underContraction extends Activity {

    int counter = 0;
    String cipherAlgorithm = "3des", cipherName = "tripledes";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.under_contraction);

        new MaintenanceChecker(this).checkMaintenance();
    }
}
