package checker;

import android.app.Activity;
import android.app.AlertDialog;

/** Refuses to run the app under another package name than its own (a repackaged copy). */
public class AppChecker {

    private static final String PACKAGE = "lpi.myboss";
    private final Activity activity;

    public AppChecker(Activity activity) {
        this.activity = activity;
    }

    public void check() {
        if (PACKAGE.equals(activity.getPackageName())) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Aplikasi ini bukan aplikasi resmi.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> activity.finish())
                .show();
    }
}
