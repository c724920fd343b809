package session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the intro pages were already shown (prefs "IntroSession", key "firstLaunch"). */
public class SessionHelper {

    private final SharedPreferences prefs;

    public SessionHelper(Activity activity) {
        prefs = activity.getSharedPreferences("IntroSession", Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("firstLaunch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean("firstLaunch", firstLaunch).apply();
    }
}
