// Stand-in for Play services' sign-in service (it comes with the Play services app, which is not on
// this host): the sign-in client of a GoogleApiClient (Auth.GOOGLE_SIGN_IN_API) finds it and
// connects, as on a phone that has Play services, and it answers a sign-out and a revoke with
// success (the sign-in library has already cleared the account it stored) and a silent sign-in
// with "sign in required". Play services' other clients are left as they are.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzs;
import com.google.android.gms.auth.api.signin.internal.zzu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;

@Implements(BaseGmsClient.class)
public class PlayServices {
    private static final String SIGN_IN = "com.google.android.gms.auth.api.signin.internal.ISignInService";

    @RealObject
    private BaseGmsClient<?> client;
    private boolean connected;

    private boolean signIn() {
        return SIGN_IN.equals(ReflectionHelpers.callInstanceMethod(client, "getServiceDescriptor"));
    }

    @Implementation
    protected boolean requiresGooglePlayServices() {
        // the sign-in service is there, so the client's check for the Play services app passes
        return !signIn() && reflector(Real.class, client).requiresGooglePlayServices();
    }

    @Implementation
    protected void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) throws Exception {
        if (!signIn()) {
            reflector(Real.class, client).connect(callbacks);
            return;
        }
        BaseGmsClient.BaseConnectionCallbacks connectedCallbacks = null;
        for (Field field : BaseGmsClient.class.getDeclaredFields()) {
            if (field.getType() == BaseGmsClient.BaseConnectionCallbacks.class) {
                field.setAccessible(true);
                connectedCallbacks = (BaseGmsClient.BaseConnectionCallbacks) field.get(client);
            }
        }
        BaseGmsClient.BaseConnectionCallbacks onConnected = connectedCallbacks;
        // the service is bound, then the client is connected, each a moment later on the client's looper
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            if (onConnected != null) {
                onConnected.onConnected(null);
            }
        });
    }

    @Implementation
    protected boolean isConnected() {
        return signIn() ? connected : reflector(Real.class, client).isConnected();
    }

    @Implementation
    protected boolean isConnecting() {
        return !signIn() && reflector(Real.class, client).isConnecting();
    }

    @Implementation
    protected void disconnect() {
        if (signIn()) {
            connected = false;
        } else {
            reflector(Real.class, client).disconnect();
        }
    }

    @Implementation
    protected IInterface getService() throws Exception {
        return signIn() ? new SignInService() : reflector(Real.class, client).getService();
    }

    /** The sign-in service's answers, to the callbacks the library passes. */
    private static final class SignInService implements zzu {
        @Override
        public void zzc(zzs callbacks, GoogleSignInOptions options) throws android.os.RemoteException {
            callbacks.zzc(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)); // silent sign-in
        }

        @Override
        public void zzd(zzs callbacks, GoogleSignInOptions options) throws android.os.RemoteException {
            callbacks.zze(Status.RESULT_SUCCESS); // sign-out
        }

        @Override
        public void zze(zzs callbacks, GoogleSignInOptions options) throws android.os.RemoteException {
            callbacks.zzf(Status.RESULT_SUCCESS); // revoke access
        }

        @Override
        public IBinder asBinder() {
            return new Binder();
        }
    }

    @ForType(BaseGmsClient.class)
    interface Real {
        @Direct
        boolean requiresGooglePlayServices();

        @Direct
        void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks);

        @Direct
        boolean isConnected();

        @Direct
        boolean isConnecting();

        @Direct
        void disconnect();

        @Direct
        IInterface getService();
    }
}
