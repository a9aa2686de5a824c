/*
 * Starts and stops a repeating alarm that sends an intent with the given action to a service. Both
 * methods build the same PendingIntent, with the same component, action and request code 0, so a
 * cancel matches the alarm that was set earlier.
 */
package app.command;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmScheduler {
    public static void scheduleRepeating(Context context, int waitSeconds, Class<?> serviceClass, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, serviceClass);
        i.setAction(action);
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first delivery is immediate. ELAPSED_REALTIME does not wake a sleeping device, and
        // the millisecond interval fits an int only for waitSeconds up to 2147483.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000 * waitSeconds, pi);
    }

    public static void cancelScheduled(Context context, Class<?> serviceClass, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, serviceClass);
        i.setAction(action);
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }
}
