/*
 * Launches the app through AppHarness and checks that the main page opens on the route read from
 * the bundled asset. It then checks that numeric resource ids written into code reach the app's
 * own layout and view, and that the holder classes' constants equal the generated R values.
 */
package cn.ixbenix.instrument.vibration.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.ViewIds;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainPageWithRouteSeededFromAsset() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        assertTrue(main instanceof RMainPageActivity);
        // The application object itself is the SessionManager singleton that the rest of the app
        // reaches.
        assertSame(RuntimeEnvironment.getApplication(), SessionManager.getInstance());
        ListView list = main.findViewById(ViewIds.list_point);
        assertEquals("Pump station", AppHarness.text(list, R.id.headerText));
        // pointRows skips the list's header and footer rows, so only the four seeded points
        // appear, in this order.
        assertEquals(Arrays.asList("Motor drive end", "Motor non-drive end", "Pump drive end", "Pump non-drive end"),
                AppHarness.pointRows(main));
    }

    @Test
    public void numericIdsInTheCodeReachTheNamedResources() {
        // The layout list_view_item_devices (2131427415) and the id device_item_ble_name (2131230931)
        // as the holder classes give them.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(2131427415, null);
        assertNotNull(row.findViewById(2131230931));
        // The holder classes' constants must equal the generated R values, or code using them
        // would get other resources.
        assertEquals(R.layout.list_view_item_devices, cn.ixbenix.instrument.bluetoothcommon.LayoutResources.list_view_item_devices);
        assertEquals(R.anim.left_in, cn.ixbenix.instrument.vibration.common.AnimRes.left_in);
    }
}
