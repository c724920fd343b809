package mb;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Looks for other installed copies of this app (a clone under another package name). */
public class DeviceScanner {

    private final Context context;

    public DeviceScanner(Context context) {
        this.context = context;
    }

    /** True when another installed package carries this app's package name inside its own. */
    public boolean scan() {
        String own = context.getPackageName();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (!info.packageName.equals(own) && info.packageName.contains(own)) {
                return true;
            }
        }
        return false;
    }
}
