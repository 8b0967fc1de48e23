/*
 * Tells whether a service of the given class is running. It compares the class name with each
 * running service that ActivityManager reports and returns false when none matches.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Shared helper of the download and send screens.
 */
public class TransmisjaDanych_Utils {

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
