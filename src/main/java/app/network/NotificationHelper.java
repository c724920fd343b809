/*
 * Removes every notification this app has posted, through the system notification service.
 */
package app.network;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
