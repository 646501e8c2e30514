package es.quadador.pixplayer.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * UtilFunctions
 */
public class UtilFunctions {

    /**
     * Whether a service of this class name is among the running services.
     */
    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds as minutes:seconds, e.g. 185000 gives "3:05".
     */
    public static String getDuration(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A byte count as kB or MB with one decimal; empty when there is none.
     */
    public static String getSize(String bytes) {
        if (bytes == null)
            return "";
        double size = Long.parseLong(bytes) / 1024.0;
        if (size < 1024)
            return String.format("%.1f kB", size);
        return String.format("%.1f MB", size / 1024.0);
    }
}
