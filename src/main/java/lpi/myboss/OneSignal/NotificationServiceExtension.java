/*
 * Saves each incoming OneSignal push as a row in the local SQLite table "tabel_notif", and when a
 * push is tapped, opens a screen chosen from its title or body text. The receive handler stores
 * the Context, DatabaseHelper and database in fields. The open handler then reuses the Context
 * stored there, both to update the row and to start the activity. A tapped mission push also has
 * its stored row marked disabled before its screen opens.
 */
package lpi.myboss.OneSignal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DatabaseHelper;

import lpi.myboss.Reward.MisiFoto.RewardMisiFoto;
import lpi.myboss.Reward.Reward;

import org.json.JSONObject;

public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler, OneSignal.OSNotificationOpenedHandler
{
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent receivedEventArgs)
    {
        OSNotification notification = receivedEventArgs.getNotification();

        JSONObject data = notification.getAdditionalData();
        // Kept in a field because notificationOpened gets no Context parameter and builds and
        // starts its Intent with this one.
        this.context = context;
        // The helper is created once per handler instance and shared with notificationOpened.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        database = dbHelper.getReadableDatabase();

        Log.i("OneSignalExample", "notification getTitle : " + notification.getTitle());
        Log.i("OneSignalExample", "notification getBody : " + notification.getBody());
        Log.i("OneSignalExample", "notification getNotificationId : " + notification.getNotificationId());
        Log.i("OneSignalExample", "Received Notification Data: " +  data);

        String dataTitle = notification.getTitle();
        String dataMassage = notification.getBody();
        String notificationId = notification.getNotificationId();
        // One timestamp, formatted as year-month-day hour:minute:second in the default locale,
        // fills both the tanggal and datetime columns.
        timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        Log.d("OneSignalExample","broadCastNotif message " +""+ timestamp +" - "+dataTitle +" - "+dataMassage);
        ContentValues values = new ContentValues();

        try {
            Log.d("OneSignalExample","001 big_picture");
            values.put("notif_id", notificationId);
            values.put("title", dataTitle);
            values.put("body", dataMassage);
            // The text "null" is stored here, not SQL NULL.
            values.put("big_picture", "null");
            values.put("tanggal", timestamp);
            values.put("pengirim", "");
            values.put("nominal", "0");
            // New rows start with is_enable "TRUE". notificationOpened sets it to 'FALSE' for
            // mission pushes by matching notif_id.
            values.put("is_enable", "TRUE");
            values.put("datetime", timestamp);
            // insertOrThrow throws instead of returning -1, so a failed insert reaches the catch
            // branch below.
            long id = database.insertOrThrow("tabel_notif", null, values);
            Log.i("OneSignalExample", String.valueOf(id));

        } catch(Exception e){
            // Older tables have no big_picture column: add it and insert again
            e.printStackTrace();
            Log.d("OneSignalExample","002 tidak ada big_picture");
            // These puts overwrite the same keys already in values, and big_picture from the first
            // attempt stays in the map. The retried row therefore carries the same data once the
            // column exists.
            values.put("notif_id", notificationId);
            values.put("title", dataTitle);
            values.put("body", dataMassage);
            values.put("tanggal", timestamp);
            values.put("pengirim", "");
            values.put("nominal", "0");
            values.put("is_enable", "TRUE");
            values.put("datetime", timestamp);
            String sql = "ALTER TABLE tabel_notif ADD COLUMN big_picture VARCHAR";
            database.execSQL(sql);
            // Unlike the first attempt, insert returns -1 on failure instead of throwing.
            long id = database.insert("tabel_notif", null, values);
            Log.i("OneSignalExample", String.valueOf(id));

        }

        Log.i("OneSignalExample", "OneSignal = NotificationID : " + notification.getNotificationId() + " title : " + notification.getTitle() + " body : " + notification.getBody());
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result)
    {
        // Passed to Reward as the "select" extra.
        int fragToLoad = 1;
        Intent mainIntent;


        String dataTitle = result.getNotification().getTitle();
        String dataMassage = result.getNotification().getBody();
        String notificationId = result.getNotification().getNotificationId();
        // Only the three spellings "Misi", "misi" and "MISI" match. A mixed case such as "miSI"
        // falls through to the voucher check.
        if (dataTitle != null && (dataTitle.contains("Misi") || dataTitle.contains("misi") || dataTitle.contains("MISI"))){


            try{
                if (dbHelper == null) {
                    dbHelper = new DatabaseHelper(this.context);
                }
                database = dbHelper.getReadableDatabase();
                // The bound parameter matches the notif_id value that remoteNotificationReceived
                // stored for this push.
                String sql = "UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?";
                database.execSQL(sql, new Object []{ notificationId });
                Log.i("OneSignalOnclick", "UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?");
            }
            catch(Exception e){
                // A failed update is only logged, and the mission screen still opens.
                Log.d("OneSignalOnclick", e.toString());

            }

            mainIntent = new Intent(context, RewardMisiFoto.class);
            mainIntent.putExtra("title", dataTitle);
            mainIntent.putExtra("message", dataMassage);

        }
        else if (dataMassage.contains("voucher") || dataMassage.contains("Voucher") || dataMassage.contains("VOUCHER")){
            mainIntent = new Intent(context, Reward.class);
            mainIntent.putExtra("select", fragToLoad);
        }else {
            // Any other push opens no activity.
            return;
        }
        //Start activity (from the SDK's context, outside any activity task)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
    /**
     * Set in remoteNotificationReceived and read by notificationOpened.
     */
    Context context;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Only used inside remoteNotificationReceived, for the stored row.
     */
    String timestamp;
}
