package cn.ixbenix.instrument.vibration.router;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test shadow: SystemClock.sleep on a worker thread sleeps for real, as on a device, so the app's
 * tasks that poll a flag with SystemClock.sleep give the link and the instrument the time they
 * wait for (Robolectric's own clock only moves its fake time, and the polls run out at once). On
 * the main thread it keeps Robolectric's paused clock. A test may set scale below 1 to run those
 * waits faster; the app's timeouts then end after the same number of polls, only sooner.
 * Use with {@code @Config(shadows = DeviceSleep.class)}.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleep extends ShadowPausedSystemClock {
    public static volatile double scale = 1;

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(Math.round(millis * scale));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
