/*
 * Asks the user for runtime permissions on behalf of a fragment and reports back a single flag for
 * whether they were all granted. startPermissionRequest puts the permission names into an intent
 * extra and starts this activity for a result. onCreate drops permissions that are already
 * granted. If any remaining permission needs a rationale, it shows a dialog; otherwise it requests
 * the remaining permissions directly, or finishes at once with true when none remain. Every
 * outcome goes through finishWithResult, which returns a boolean under the same key used for the
 * input list, always with RESULT_OK.
 */
package lpi.myboss.Fungsi.SquareCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import lpi.myboss.R;

/**
 * Runtime permission handler
 */
public class RuntimePermissionActivity extends AppCompatActivity {

    /**
     * Keeps input order and returns an empty list when everything is granted. The list must not be
     * null, because the for-each loop would throw.
     */
    private ArrayList<String> filterUngranted(ArrayList<String> permissions) {
        ArrayList<String> result = new ArrayList<>(permissions.size());
        for(String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * Keeps only the permissions for which the system says an explanation should be shown before
     * asking again.
     */
    private ArrayList<String> filterNeedRationale(ArrayList<String> permissions) {
        ArrayList<String> result = new ArrayList<>(permissions.size());
        for(String permission : permissions) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * Uses request code 1, which the case 1 branch in onRequestPermissionsResult matches.
     */
    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    private void finishWithResult(boolean result) {
        Intent resultIntent = new Intent();
        // Reuses the key of the input list but stores a boolean. RESULT_OK is set even on denial,
        // so the caller must read this extra rather than the result code.
        resultIntent.putExtra("requested_permission", result);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Each way of closing the dialog ends in finishWithResult(false) except Ok. Cancel and an
     * outside cancel also dismiss the dialog, so finishWithResult(false) runs a second time with
     * the same value.
     */
    private void showRationaleDialog(String mssg, final String[] permissions) {
            new AlertDialog.Builder(this)
                    .setMessage(mssg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // Ok clears the dismiss listener first, so the dialog closing afterwards
                        // does not finish the activity before the permission result arrives.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertDialog) dialog).setOnDismissListener(null);
                            requestPermissions(permissions);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishWithResult(false);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishWithResult(false);
                        }
                    })
                    .create()
                    .show();
    }

    /**
     * Launches activity which checks the permissions
     */
    public static void startPermissionRequest(Fragment fragment, int permissionRequestCode, String requiredPermission, String... morePermissions) {
        // The hosting activity of the fragment serves as the context, so the fragment must be
        // attached when this is called.
        Intent starter = new Intent(fragment.getActivity(), RuntimePermissionActivity.class);
        // Sizes the list for the required permission plus the extras. For example, two extra
        // permissions give N = 3. morePermissions is null only when the caller passes null
        // explicitly.
        final int N = morePermissions != null ? morePermissions.length + 1 : 1;
        ArrayList<String> permissionList = new ArrayList<>(N);
        permissionList.add(requiredPermission);
        if(morePermissions != null) {
            permissionList.addAll(Arrays.asList(morePermissions));
        }
        starter.putStringArrayListExtra("requested_permission", permissionList);
        // The result comes back to the fragment's onActivityResult under permissionRequestCode.
        fragment.startActivityForResult(starter, permissionRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list written by startPermissionRequest, keeping only the permissions that are
        // not yet granted.
        final ArrayList<String> requestedPermissions = filterUngranted(getIntent().getStringArrayListExtra("requested_permission"));
        ArrayList<String> rationalePermissions = filterNeedRationale(requestedPermissions);
        if(!rationalePermissions.isEmpty()) {
            String message = getString(R.string.squarecamera__request_write_storage_permission_text);
            for(int i = 1; i < rationalePermissions.size(); ++i) {
                message += ", " + rationalePermissions.get(i);
            }
            // Ok requests every ungranted permission, not only the ones that needed a rationale.
            showRationaleDialog(message, requestedPermissions.toArray(new String[requestedPermissions.size()]));
        } else if(!requestedPermissions.isEmpty()) {
            requestPermissions(requestedPermissions.toArray(new String[requestedPermissions.size()]));
        } else {
            // Nothing is left to ask for, so the activity reports success without showing any UI.
            finishWithResult(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the code sent by the private requestPermissions. For example, results
            // [GRANTED, DENIED] give false.
            case 1: {
                boolean granted = grantResults.length > 0;
                // True only if every result is granted. An empty grantResults array leaves it
                // false.
                for(int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
                finishWithResult(granted);
                break;
            }
            default:
                // Any other request code is passed to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }
}
