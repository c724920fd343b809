// Stand-in for ML Kit's MlKitContext (ML Kit is not served here): the app context the library
// works in.
package com.google.mlkit.common.sdkinternal;

import android.content.Context;

public class MlKitContext {
    private final Context context;

    public MlKitContext(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }
}
