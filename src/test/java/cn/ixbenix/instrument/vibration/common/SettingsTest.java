/*
 * Exercises the settings screen and its two sub-screens by tapping rows and entering values
 * through the PointSetupTest and RouteSetupTest helpers, reading each screen back as a list of row
 * values. It then relaunches the app to show that the values come back from storage. The About
 * test reads the two text views of the About layout.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.actAbout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 35 (settings) and job 36 (About), both from the main page's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Activity openSettings(Activity main) throws Exception {
        // Picks the menu item on the main page, then builds the activity that click started.
        shadowOf(main).clickMenuItem(ViewIds.setting);
        return AppHarness.openStarted(main);
    }

    /**
     * Any settings row that starts its own screen opens this way; for example, row 3 opens the
     * server screen and row 7 the wave screen.
     */
    static Activity openRow(Activity screen, int row) throws Exception {
        ((ListView) screen.findViewById(ViewIds.list_baseInfo)).performItemClick(null, row, 0);
        return AppHarness.openStarted(screen);
    }

    /** Each row's value as shown: its text, or ON/OFF for a switch. */
    static List<String> values(Activity screen) {
        ListView list = screen.findViewById(ViewIds.list_baseInfo);
        ListAdapter adapter = list.getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Switch rows hold a toggle button and no value text, so a row is read as ON or OFF
            // when it has one and by its value text otherwise.
            ToggleButton toggle = adapter.getView(i, null, list).findViewById(R.id.toggleButton1);
            values.add(toggle != null ? (toggle.isChecked() ? "ON" : "OFF")
                    : AppHarness.text(adapter.getView(i, null, list), ViewIds.value_text));
        }
        return values;
    }

    /** Taps the switch of row n on screen, scrolling to it first. */
    static void toggle(Activity screen, int row) {
        ListView list = screen.findViewById(ViewIds.list_baseInfo);
        // Rows below the fold have no child view until the list scrolls to them.
        list.setSelection(row);
        AppHarness.pump(20);
        // Child views are indexed from the first visible row, so row 9 with row 4 at the top is
        // child 5.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.toggleButton1).performClick();
        AppHarness.pump(20);
    }

    @Test
    public void settingsAreSavedAndShownAgain() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        Activity settings = openSettings(main);
        // The device code depends on the device, so it is read from the screen and reused in both
        // expected lists.
        String deviceCode = values(settings).get(1);
        assertEquals(Arrays.asList("demo", deviceCode, "Not uploaded", "", "10", "30", "OFF", "",
                "Blasting wave", "OFF"), values(settings));

        PointSetupTest.enter(settings, 0, "acme");
        // An empty value is refused with an alert, and the row keeps its old value.
        PointSetupTest.enter(settings, 4, "");
        assertEquals("Enter a value", RouteSetupTest.alert());
        PointSetupTest.enter(settings, 4, "15");
        PointSetupTest.enter(settings, 5, "60");
        // Option 3 of the upload row turns on MQTT upload; the next pick, option 1, sets "Local
        // server", as the final list shows.
        PointSetupTest.pickRow(settings, 2, 3);
        assertEquals("MQTT server", values(settings).get(2));
        assertTrue(SessionManager.getInstance2().isUploadToMqtt());
        PointSetupTest.pickRow(settings, 2, 1);
        PointSetupTest.pickRow(settings, 8, 1);
        // Row 6 goes from OFF to ON.
        toggle(settings, 6);

        Activity server = openRow(settings, 3);
        PointSetupTest.enter(server, 0, "127.0.0.1");
        PointSetupTest.enter(server, 3, "/vib");
        List<String> serverValues = Arrays.asList("127.0.0.1", "", "", "/vib");
        assertEquals(serverValues, values(server));

        Activity wave = openRow(settings, 7);
        PointSetupTest.enter(wave, 1, "");
        assertEquals("Enter a value", RouteSetupTest.alert());
        PointSetupTest.enter(wave, 1, "500");
        PointSetupTest.enter(wave, 2, "5");
        // The wave screen's first row is a switch left OFF, and its other two rows are the numbers
        // just entered.
        assertEquals(Arrays.asList("OFF", "500", "5"), values(wave));

        // The partner version turns on freely; turning it off takes the password.
        toggle(settings, 9);
        // Turning the partner version on needs no password, so no prompt screen is opened.
        assertTrue(AppSettings.isPartnerVersion(settings));
        // Each later toggle opens a password prompt; the first password tried leaves the switch
        // ON, and the second turns it OFF.
        for (String password : new String[] {"123456", "116098"}) {
            toggle(settings, 9);
            Activity prompt = AppHarness.openStarted(settings);
            RouteSetupTest.save(prompt, password);
            AppHarness.returnResult(settings, prompt);
            assertEquals(password.equals("123456") ? "ON" : "OFF", values(settings).get(9));
        }

        List<String> expected = Arrays.asList("acme", deviceCode, "Local server", "", "15", "60", "ON", "",
                "Blasting", "OFF");
        assertEquals(expected, values(settings));
        assertEquals("acme", SessionManager.getInstance2().getSerialNumber());
        assertTrue(SessionManager.getInstance2().isUploadToBluetooth());
        assertFalse(SessionManager.getInstance2().isAutoScan());

        // The app reopened: everything is read back from the settings file.
        main.finish();
        main = AppHarness.launch().get();
        settings = openSettings(main);
        assertEquals(expected, values(settings));
        assertEquals(serverValues, values(openRow(settings, 3)));
        assertEquals(Arrays.asList("OFF", "500", "5"), values(openRow(settings, 7)));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        shadowOf(main).clickMenuItem(ViewIds.about);
        Activity about = AppHarness.openStarted(main);
        assertTrue(about instanceof actAbout);
        // The About layout is the first child of the content view; its first two children hold the
        // name and the "V" plus versionName line.
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("Vibration Router", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("V" + version, ((TextView) layout.getChildAt(1)).getText().toString());
    }
}
