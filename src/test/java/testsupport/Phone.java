package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.TempDirectory;

import java.io.File;

/** What an installed phone has and Robolectric's does not: the app's signing certificate, its permissions granted. */
public final class Phone {
    private static final String[] PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS",
            "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.VIBRATE"};

    private Phone() {
    }

    public static void prepare(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a0")};
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /**
     * The app's data folder at a fixed place, as a phone's /data/user/0/&lt;package&gt; is: &lt;temp dir&gt;/phone&lt;checkout
     * path, dots made dashes&gt;/data/user/0/&lt;package&gt;, emptied when a test's Android environment starts. Robolectric's
     * lies under a random temp name, in which the app may find "999", its sign of a cloned app, and a dot in the
     * checkout's path would be another (more than one dot). A shadow named in robolectric.properties, so for every test
     * and the host.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class DataFolder extends ShadowContextImpl {
        private static TempDirectory emptied;
        @RealObject
        private Context real;

        @Implementation
        protected File getDataDir() {
            File user = new File(System.getProperty("java.io.tmpdir"), "phone" + System.getProperty("user.dir").replace('.', '-') + "/data/user/0");
            synchronized (DataFolder.class) {
                if (emptied != RuntimeEnvironment.getTempDirectory()) {
                    emptied = RuntimeEnvironment.getTempDirectory();
                    delete(user);
                    // a new app process: FileProvider reads its roots, which lie in the test's temp dirs, afresh
                    org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
                }
            }
            File dir = new File(user, real.getPackageName());
            dir.mkdirs();
            return dir;
        }

        private static void delete(File file) {
            File[] inside = file.listFiles();
            if (inside != null) {
                for (File f : inside) {
                    delete(f);
                }
            }
            file.delete();
        }
    }
}
