// Stand-in for ML Kit's internal per-component event logger (ML Kit is not served here; its own
// logger has no public name). Events go to the Android log under the component's name.
package com.google.mlkit.common.sdkinternal;

import android.util.Log;

public final class ComponentLogger {
    private final String component;

    private ComponentLogger(String component) {
        this.component = component;
    }

    public static ComponentLogger forComponent(String component) {
        return new ComponentLogger(component);
    }

    /** Logs that an image came in: its format, source kind, start time, size and rotation. */
    public static void logImageInput(ComponentLogger logger, int format, int type, long start,
            int height, int width, int size, int rotationDegrees) {
        Log.d("MlKit", logger.component + ": image format=" + format + " type=" + type + " start="
                + start + " " + width + "x" + height + " bytes=" + size + " rotation="
                + rotationDegrees);
    }
}
