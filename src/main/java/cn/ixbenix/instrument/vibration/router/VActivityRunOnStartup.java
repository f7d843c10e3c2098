/*
 * Starts the router's main screen in a new task after the device finishes booting, but only when
 * the run-on-startup setting is on.
 */
package cn.ixbenix.instrument.vibration.router;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.sample.AppSettings;

public class VActivityRunOnStartup extends BroadcastReceiver {
    //这个是系统的一个广播
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("VActivityRunOnStartup==", "onReceive");
        Log.i("VActivityRunOnStartup==", intent.getAction());

        //判断这个广播的作用
        switch (intent.getAction()) {
            // Only the boot-completed action is handled; any other action falls through and does
            // nothing.
            case Intent.ACTION_BOOT_COMPLETED:
                boolean bootRun = AppSettings.isRunOnStartup(context);
                if (!bootRun) {
                    return;
                }
                Log.i("VActivityRunOnStartup==", "start activity");
                // 开机后要做的事情，比如启动一个Activity，代码和平常一样
                Intent it = new Intent(context, RMainPageActivity.class);
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // an activity from it.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
                break;
        }
    }
}
