package app.util2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Saves a text in a private file of the given name (read back by ProductStorage / JsonFileUtil). */
public final class LocalFileStore {

    private LocalFileStore() {
    }

    public static void save(Activity activity, String name, String data) {
        try (OutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.d("LocalFileStore", "save " + name + " failed", e);
        }
    }
}
