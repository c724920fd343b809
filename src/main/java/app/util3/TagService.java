/*
 * Android Service that holds an error log tag and returns null from onBind.
 */
package app.util3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TagService extends Service{

    private String errorTag = "[ERROR][" + TagService.class.getSimpleName() + "]";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
