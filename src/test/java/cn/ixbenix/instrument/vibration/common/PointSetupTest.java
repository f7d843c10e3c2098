package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.router.AppHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the point's sampling parameters and its channels. */
@RunWith(RobolectricTestRunner.class)
public class PointSetupTest {

    /** Opens the point on main-page row n through the bottom bar's Realtime button. */
    static Activity openPoint(Activity main, int row) throws Exception {
        ((ListView) main.findViewById(ViewIds.list_point)).performItemClick(null, row, 0);
        main.findViewById(ViewIds.realtimeTextView).performClick();
        return AppHarness.openStarted(main);
    }

    /** Taps view id on screen, then row n of the choice screen it opens, then that screen's save. */
    static void pick(Activity screen, int id, int row) throws Exception {
        screen.findViewById(id).performClick();
        choose(screen, row);
    }

    /** Taps row n of the list screen's list, then option o of the choice screen it opens, then save. */
    static void pickRow(Activity screen, int row, int option) throws Exception {
        ((ListView) screen.findViewById(ViewIds.list_baseInfo)).performItemClick(null, row, 0);
        choose(screen, option);
    }

    static void choose(Activity screen, int option) throws Exception {
        Activity list = AppHarness.openStarted(screen);
        ((ListView) list.findViewById(ViewIds.list_content)).performItemClick(null, option, 0);
        list.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(screen, list);
    }

    /**
     * As pick, but through the choice list's last row, which asks for a value of one's own; for a
     * null value its editor is left with the back button.
     */
    static void pickOwn(Activity screen, int id, String value) throws Exception {
        screen.findViewById(id).performClick();
        Activity list = AppHarness.openStarted(screen);
        ListView rows = list.findViewById(ViewIds.list_content);
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        Activity edit = AppHarness.openStarted(list);
        if (value == null) {
            edit.findViewById(IdResources.backImageView).performClick();
        } else {
            RouteSetupTest.save(edit, value);
        }
        AppHarness.returnResult(list, edit);
        list.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(screen, list);
    }

    /** Types value into the text screen that row n of the list screen opens, and saves it. */
    static void enter(Activity screen, int row, String value) throws Exception {
        ((ListView) screen.findViewById(ViewIds.list_baseInfo)).performItemClick(null, row, 0);
        Activity edit = AppHarness.openStarted(screen);
        RouteSetupTest.save(edit, value);
        AppHarness.returnResult(screen, edit);
    }

    static String text(Activity screen, int id) {
        return AppHarness.text(screen.getWindow().getDecorView(), id);
    }

    static PointDef storedPoint(int index) {
        SessionManager app = SessionManager.getInstance2();
        return app.getDatabaseHelper().queryPointsByPathId(app.getCurrentPath().getId()).get(index);
    }

    @Test
    public void sampleCountFrequencyRpmAndAutoModeAreSavedAndShownAgain() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        Activity param = openPoint(main, 2);
        assertEquals("1024", text(param, R.id.sampleNum_TextView));

        pickOwn(param, R.id.sampleNum_TextView, "12.5");
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        assertEquals("1024", text(param, R.id.sampleNum_TextView));
        pick(param, R.id.sampleNum_TextView, 1);
        assertEquals("2048", text(param, R.id.sampleNum_TextView));
        pickOwn(param, R.id.sampleFreq_TextView, null);
        assertEquals("2560", text(param, R.id.sampleFreq_TextView));
        pick(param, R.id.sampleFreq_TextView, 2);
        assertEquals("4000", text(param, R.id.sampleFreq_TextView));

        param.findViewById(R.id.rpm_TextView).performClick();
        Activity edit = AppHarness.openStarted(param);
        RouteSetupTest.save(edit, "2950");
        AppHarness.returnResult(param, edit);
        assertEquals("2950.0", text(param, R.id.rpm_TextView));

        pick(param, R.id.autoColl_TextView, 1);
        assertEquals("Auto sample", text(param, R.id.autoColl_TextView));
        pickOwn(param, R.id.autoColl_TextView, "500,2000");
        assertEquals("Automatic conversion sampling", text(param, R.id.autoColl_TextView));
        assertEquals("500,2000", storedPoint(1).getSampleFreqArray());
        pickOwn(param, R.id.autoColl_TextView, "500;x");
        assertEquals("Invalid frequency change", ShadowToast.getTextOfLatestToast());

        // The app reopened: the point screen shows what the database holds.
        main.finish();
        main = AppHarness.launch().get();
        param = openPoint(main, 2);
        assertEquals("2048", text(param, R.id.sampleNum_TextView));
        assertEquals("4000", text(param, R.id.sampleFreq_TextView));
        assertEquals("2950", text(param, R.id.rpm_TextView));
        assertEquals("Automatic conversion sampling", text(param, R.id.autoColl_TextView));
        assertTrue(storedPoint(1).isEnabled());
        assertEquals("1000,8000,12000", storedPoint(1).getSampleFreqArray());

        // Row 2 of the modes asks for the seconds of a long sample.
        param.findViewById(R.id.autoColl_TextView).performClick();
        Activity modes = AppHarness.openStarted(param);
        ((ListView) modes.findViewById(ViewIds.list_content)).performItemClick(null, 2, 0);
        Activity seconds = AppHarness.openStarted(modes);
        RouteSetupTest.save(seconds, "45");
        AppHarness.returnResult(modes, seconds);
        modes.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(param, modes);
        assertEquals("Long capture:45s", text(param, R.id.autoColl_TextView));
        assertEquals(45, storedPoint(1).getCountTime());

        pick(param, R.id.autoColl_TextView, 0);
        assertEquals("No auto sample", text(param, R.id.autoColl_TextView));
        assertEquals(0, storedPoint(1).getCountTime());
        assertFalse(storedPoint(1).isEnabled());
    }

    /** Channel rows of the point screen as "type  full scale unit", with "  off" when switched off. */
    static List<String> channelRows(Activity param) {
        ListView list = param.findViewById(R.id.list_channel);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(AppHarness.text(row, R.id.sensorType_TextView) + "  "
                    + AppHarness.text(row, R.id.sensitivity_TextView)
                    + (((ToggleButton) row.findViewById(R.id.toggleButton1)).isChecked() ? "" : "  off"));
        }
        return rows;
    }

    static List<ChannelDef> storedChannels() {
        SessionManager app = SessionManager.getInstance2();
        return app.getDatabaseHelper().queryChannels(app.getCurrentPoint().getId());
    }

    // A common phone screen, tall enough for the point screen to show all four channel rows: the
    // all-channels switch saves each channel as its row is redrawn.
    @Config(qualifiers = "w411dp-h731dp")
    @Test
    public void channelsAreSetUpAndSwitchedTogether() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        Activity param = openPoint(main, 1);
        ListView channels = param.findViewById(R.id.list_channel);
        // The seeded point keeps the route file's channels: velocity at 20 mm/s and its temperature
        // channel on (the file's units give no °C).
        assertEquals(Arrays.asList("Velocity  20.00 mm/s", "Velocity  20.00 mm/s", "Velocity  20.00 mm/s",
                "Temperature  100.00 "), channelRows(param));

        channels.performItemClick(null, 1, 0);
        Activity channel = AppHarness.openStarted(param);
        pickRow(channel, 1, 0);      // type: acceleration
        enter(channel, 4, "98.5");   // sensitivity
        enter(channel, 5, "20");     // full scale
        enter(channel, 6, "abc");    // alert: not a number, refused
        enter(channel, 7, "15");     // danger
        channel.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(param, channel);

        // Under a German locale the full-scale editor still starts from "20.00", so the edit parses.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            channels.performItemClick(null, 2, 0);
            channel = AppHarness.openStarted(param);
            pickRow(channel, 3, 2);      // unit: um
            ((ListView) channel.findViewById(ViewIds.list_baseInfo)).performItemClick(null, 5, 0);
            Activity edit = AppHarness.openStarted(channel);
            RouteSetupTest.save(edit, "1" + text(edit, ViewIds.content_edit_result));   // full scale: 120
            AppHarness.returnResult(channel, edit);
        } finally {
            Locale.setDefault(locale);
        }
        enter(channel, 6, "60");
        channel.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(param, channel);
        List<String> expected = Arrays.asList("Acceleration  20.00 g", "Velocity  120.00 um",
                "Velocity  20.00 mm/s", "Temperature  100.00 ");
        assertEquals(expected, channelRows(param));

        // The all-channels switch, on as every channel is, turns every channel off, then on.
        ToggleButton all = param.findViewById(R.id.toggleButton);
        assertTrue(all.isChecked());
        all.performClick();
        AppHarness.pump(50);
        for (ChannelDef c : storedChannels()) {
            assertFalse(c.isEnabled());
        }
        all.performClick();
        AppHarness.pump(50);

        // The app reopened: channels and their switches come back from the database.
        main.finish();
        main = AppHarness.launch().get();
        param = openPoint(main, 1);
        assertEquals(expected, channelRows(param));
        assertTrue(((ToggleButton) param.findViewById(R.id.toggleButton)).isChecked());
        List<ChannelDef> stored = storedChannels();
        assertEquals(98.5f, stored.get(0).getSensitivity(), 0.001f);
        assertEquals(8f, stored.get(0).getAlert(), 0.001f);
        assertEquals(15f, stored.get(0).getDanger(), 0.001f);
        assertEquals(60f, stored.get(1).getAlert(), 0.001f);
        for (ChannelDef c : stored) {
            assertTrue(c.isEnabled());
        }
    }
}
