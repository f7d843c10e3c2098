package cn.ixbenix.instrument.vibration.router;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.ixbenix.instrument.vibration.common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (README): runs the app in Robolectric as Android would and prints what the
 * main page shows. Not a test; run it with mvn -B -q test -Dtest=AppLauncher.
 */
@RunWith(AppRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        AppHarness.pump(Long.getLong("launcher.wait", 8000));
        ListView list = main.findViewById(ViewIds.list_point);
        System.out.println("== " + main.getTitle());
        System.out.println("Route: " + AppHarness.text(list, R.id.headerText));
        View info = list.findViewById(R.id.TextView_connectinfo);
        System.out.println("Link:  " + (info != null && info.getVisibility() == View.VISIBLE
                ? AppHarness.text(list, R.id.TextView_connectinfo) : "no sensor connected"));
        System.out.println("Points:");
        for (String row : AppHarness.pointRows(main)) {
            System.out.println("  " + row);
        }
    }
}
