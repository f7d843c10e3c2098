package cn.ixbenix.instrument.vibration.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.ixbenix.instrument.vibration.common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: after boot the app opens its main page, but only when run at start-up is on. */
@RunWith(RobolectricTestRunner.class)
public class BootStartTest {

    /** Sends the boot broadcast and returns what it started, after dropping anything earlier. */
    static Intent boot() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens are not the boot's doing
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Flips the run-at-start-up switch (settings row 6) from the main page's menu. */
    static void flipRunAtStartup(Activity main) throws Exception {
        shadowOf(main).clickMenuItem(ViewIds.setting);
        Activity settings = AppHarness.openStarted(main);
        ListView list = settings.findViewById(ViewIds.list_baseInfo);
        list.setSelection(6);
        AppHarness.pump(20);
        list.getChildAt(6 - list.getFirstVisiblePosition()).findViewById(R.id.toggleButton1).performClick();
        settings.finish();
    }

    @Test
    public void bootOpensTheMainPageOnlyWhenRunAtStartupIsOn() throws Exception {
        AppHarness.prepareDevice();
        assertNull(boot());

        Activity main = AppHarness.launch().get();
        flipRunAtStartup(main);
        main.finish();
        Intent started = boot();
        assertEquals(RMainPageActivity.class.getName(), started.getComponent().getClassName());
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        main = Robolectric.buildActivity(RMainPageActivity.class, started).setup().get();
        AppHarness.pump(300);
        assertEquals(4, AppHarness.pointRows(main).size());

        flipRunAtStartup(main);
        assertNull(boot());
    }
}
