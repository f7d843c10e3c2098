/*
 * Writes an uncaught exception to both the Android log and the slf4j logger, then has the alarm
 * service restart the main page before this process ends. The new page starts in a fresh task and
 * carries a "crash" extra.
 */
package cn.ixbenix.instrument.vibration.router;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Logs an uncaught exception, schedules the main page to start again one second later with the
 * "crash" extra set, and ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(CrashHandler.class);

    public CrashHandler(Context context) {
        // The application context is kept, so the handler holds on to no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "Uncaught exception in thread " + thread.getName(), ex);
        logger.error("Uncaught exception in thread " + thread.getName(), ex);

        Intent intent = new Intent(context, RMainPageActivity.class);
        intent.putExtra("crash", true);
        // NEW_TASK lets a non-activity context start the page, and CLEAR_TASK drops whatever stack
        // is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent restart = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);

        // The system holds the alarm, so the restart still fires after this process is gone.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
