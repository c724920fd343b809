/*
 * Watches the root node of a Firebase Realtime Database and maps each snapshot to
 * UnderMaintenanceModel. When the all_service or bersama flag is set, it shows a non-cancelable
 * dialog whose OK button finishes the activity. When both flags are clear, it dismisses that
 * dialog. The listener stays registered and reacts to every change until a callback finds the
 * activity finishing or destroyed.
 */
package maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import lpi.myboss.Fungsi.Maintenance.UnderMaintenanceModel;

public class MaintenanceChecker {

    private final Activity activity;
    /**
     * Built lazily and then reused, so repeated maintenance signals show one dialog instead of
     * stacking several.
     */
    private AlertDialog dialog;

    public MaintenanceChecker(Activity activity) {
        this.activity = activity;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog(String message) {
        // The message is set only when the dialog is first built. Later calls with a different
        // message reuse the first text.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).create();
            dialog.setCancelable(false);
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
        }


        // Showing a dialog on a finishing activity's window can fail, so show is skipped in that
        // case.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void checkMaintenance() {
        DatabaseReference appSettings = FirebaseDatabase.getInstance("https://YOUR_DATABASE_ID.asia-southeast1.firebasedatabase.app/").getReference();
        // addValueEventListener fires once with the current value and again on every change, so
        // the dialog tracks the flags live.
        appSettings.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {}

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The listener removes itself at the first callback after the activity is gone,
                // instead of touching a dead window.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    appSettings.removeEventListener(this);
                    return;
                }
                UnderMaintenanceModel setting = snapshot.getValue(UnderMaintenanceModel.class);
                // A null result, for example from an empty node, leaves the dialog in its current
                // state.
                if (setting == null) return;
                if (setting.all_service || setting.bersama) {
                    showDialog("Aplikasi sedang dalam pemeliharaan. Silahkan tunggu beberapa saat lagi...");
                } else {
                    dismissDialog();
                }
            }
        });
    }
}
