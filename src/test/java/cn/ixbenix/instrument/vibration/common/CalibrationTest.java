/*
 * Drives the calibration screens end to end under Robolectric against the simulated Instrument.
 * Each test resets or prepares the device, launches the app, passes the password screen through
 * login and then walks the activities it opens. A started activity is taken with
 * AppHarness.openStarted, and its result is handed back with AppHarness.returnResult. Background
 * work is awaited with bounded loops of AppHarness.pump, so a hang fails an assertion instead of
 * blocking the run.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.CalibrationData;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.FullRangeSetting;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;


import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calibration jobs 31-34 from the main menu, behind the app's own password prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class CalibrationTest {

    /**
     * The app's waits run at their own length (AppHarness.prepareDevice starts each test's app as
     * a new process).
     */
    @Before
    @After
    public void realWaits() {
        // Set both before and after each test, so a scale left by one test never carries into the
        // next.
        DeviceSleep.scale = 1;
    }

    /** Job 31: zero sets the baseline from the instrument's zero, full scale measures and lists it. */
    @Test
    public void pointZeroThenFullScaleOpensCalibrationList() throws Exception {
        // A fresh simulator with channel 1 at rest: zero reading 2000, range 20, range peak 1000
        // and no amplitude. The zero step should therefore find a baseline of 2000 and a zero peak
        // of 0.
        Instrument.reset();
        Instrument.set("ch1.zero", 2000);
        Instrument.set("ch1.range", 20);
        Instrument.set("ch1.rangepk", 1000);
        Instrument.set("ch1.amp", 0);
        Activity main = startBound();
        // 116098 is the password the app accepts; the next test tries a wrong one.
        login(main, ViewIds.calibra, "116098");
        Activity param = AppHarness.openStarted(main);
        assertTrue(param instanceof PointParamActivity);

        // Starts a zero sample; its result screen opens only when the sample task has finished,
        // hence awaitStarted.
        param.findViewById(ViewIds.zeroCalTextView).performClick();
        Activity result = awaitStarted(param);
        shadowOf(result).clickMenuItem(ViewIds.menu_save);
        ChannelDef x = SessionManager.getInstance().getCurrentPoint().getChannelList().get(0);
        assertEquals(2000, x.getCalBaseline());
        assertEquals(0f, x.getCalDataOngoing().getZeroPeak(), 0.01f);
        assertEquals(result.getString(R.string.save_success), latestAlert());
        // Home closes the result screen, and returning its result to the parameter screen readies
        // it for the full-scale step.
        shadowOf(result).clickMenuItem(android.R.id.home);
        AppHarness.returnResult(param, result);

        // The full-scale input: 20 mm/s on a 20 mm/s range.
        Instrument.set("ch1.amp", 20);
        param.findViewById(ViewIds.frCalTextView).performClick();
        result = awaitStarted(param);
        shadowOf(result).clickMenuItem(ViewIds.menu_save);
        Activity list = AppHarness.openStarted(result);
        assertTrue(list instanceof CalibrationListActivity);
        // Rows 0, 1, 3, 4, 5 and 7 read the address, channel x, full range 20, zero average 2000,
        // 0, and the range peak of 1000 set on the simulator. The numbers come back as float text.
        assertEquals(Arrays.asList(Instrument.address(), "x", "20.0", "2000.0", "0.0", "1000.0"),
                rows(list, 0, 1, 3, 4, 5, 7));
        // Row 8 is a measured value, so anything from 697 to 717 passes.
        assertEquals(707f, Float.parseFloat(rows(list, 8).get(0)), 10f);
    }

    /** Job 32: a wrong password is refused; edited values reach the instrument and the JSON file. */
    @Test
    public void editedCalibrationIsSentAndExported() throws Exception {
        Instrument.reset();
        Activity main = startBound();
        // Password 123456 is refused: no activity starts and a toast names the failure.
        login(main, ViewIds.calibra2, "123456");
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals("Login Password is wrong!", ShadowToast.getTextOfLatestToast());
        login(main, ViewIds.calibra2, "116098");
        Activity list = AppHarness.openStarted(main);
        assertTrue(list instanceof CalibrationListActivity);
        // After the login, the session's current point is the dedicated calibration point.
        assertEquals("CalibrationPoint", SessionManager.getInstance().getCurrentPoint().getName());

        pick(list, 2, 2);       // channel type: displacement
        type(list, 3, "5000");  // full range, sent as 2048 + 5 for displacement
        type(list, 4, "1987");  // zero average
        type(list, 7, "1200");  // full-range peak
        assertEquals(Arrays.asList("x", "5000.0", "1987.0", "1200.0"), rows(list, 1, 3, 4, 7));
        list.findViewById(IdResources.saveTextView).performClick();
        // Confirms the save. The loop then pumps up to 150 times 100 ms, 15 s in all, until the
        // latest alert names the exported .json file.
        clickOk();
        for (int i = 0; i < 150 && !latestAlert().contains(".json"); i++) {
            AppHarness.pump(100);
        }
        // The last calibration sent has 1987 fourth, 1200 sixth, and 2053 last as the encoded
        // displacement range.
        assertArrayEquals(new int[]{1, 2, 0, 1987, 0, 1200, 0, 2053}, Instrument.lastCalibration());
        // Exactly one export exists in VRouterOutput. Its name is the address, "_CAL_", a
        // four-digit year, a two-digit month and day, an underscore and four more digits.
        File[] files = new File(Environment.getExternalStorageDirectory(), "VRouterOutput").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches(Instrument.address() + "_CAL_\\d{4}-\\d\\d-\\d\\d_\\d{4}\\.json"));
        assertTrue(latestAlert().endsWith(files[0].getAbsolutePath()));
        // Reads the export back with Gson: picked entry 2 is stored as channel type 3, and the
        // typed range and zero average keep their values.
        CalibrationData saved = new Gson().fromJson(new FileReader(files[0]), CalibrationData.class);
        assertEquals(3, saved.chType);
        assertEquals(5000f, saved.fullRange, 0f);
        assertEquals(1987f, saved.zeroAvg, 0f);

        // Within 24 hours of the login the menu opens the list directly, on the calibration point.
        shadowOf(main).clickMenuItem(ViewIds.calibra2);
        // No password screen opens this time; the list starts straight away.
        assertEquals(CalibrationListActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("CalibrationPoint", SessionManager.getInstance().getCurrentPoint().getName());
        // 25 hours after it, the password is asked for again.
        AppSettings.setLastLoginTime(main, System.currentTimeMillis() - 25 * 3600 * 1000L);
        shadowOf(main).clickMenuItem(ViewIds.calibra2);
        assertEquals(ContentTextEditActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Job 33: every channel of the calibration point is zeroed and sent with the stored template. */
    @Test
    public void batchZeroCalibrationZeroesEachChannel() throws Exception {
        // Channel 1 reads a zero of 1900 and an amplitude of 0.5, which the batch turns into a
        // base of 1900 and peaks of 10 or 5.
        Instrument.reset();
        Instrument.set("ch1.zero", 1900);
        Instrument.set("ch1.amp", 0.5);
        Activity main = startBound();
        // A full-range template whose pairs 150/105, 310/220 and 620/430, and values 4 and 25,
        // reappear in the packets checked at the end.
        SessionManager.getInstance().getDatabaseHelper().insertFullRangeSetting(
                new FullRangeSetting(-1, "Lab", 4, 150, 105, 25, 310, 220, 1500, 620, 430));
        // The batch starts only on an open link, as a sample leaves it.
        SessionManager.getInstance().connect(Instrument.address());
        // Waits up to 50 pumps of 100 ms, 5 s in all, for the SPP link.
        for (int i = 0; i < 50 && !SessionManager.getInstance().isSppConnected(); i++) {
            AppHarness.pump(100);
        }
        login(main, ViewIds.calibra3, "116098");
        Activity batch = AppHarness.openStarted(main);
        assertTrue(batch instanceof CalZeroBatchActivity);

        // Starts the batch and confirms it; the loop then waits up to 30 s while the latest dialog
        // stays open.
        batch.findViewById(ViewIds.waveSampleBtn).performClick();
        clickOk();
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            AppHarness.pump(100);
        }
        List<String> shown = new ArrayList<>();
        ListView lv = batch.findViewById(ViewIds.list_channel);
        // Data rows start after the header views; each row is built through the adapter and read
        // as channel, base and peak.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            shown.add(AppHarness.text(row, ViewIds.channel_TextView) + " " + AppHarness.text(row, ViewIds.TextViewBase)
                    + " " + AppHarness.text(row, ViewIds.TextViewPK));
        }
        // Peaks in counts: 0.5 g on a 100 g peak-to-peak range, 0.5 on a 100 range, 1000 counts full scale.
        assertEquals(Arrays.asList("x 1900.0 10.00", "x 1900.0 5.00", "x 1900.0 5.00", "y 1900.0 10.00",
                "y 1900.0 5.00", "y 1900.0 5.00", "z 1900.0 10.00", "z 1900.0 5.00", "z 1900.0 5.00"), shown);
        // Keeps, in order of arrival, each calibration packet (command 2, unpacked) and each
        // command 3.
        List<String> sent = new ArrayList<>();
        for (Instrument.Command c : Instrument.received()) {
            if (c.id == 2 || c.id == 3) {
                sent.add(c.id == 2 ? Arrays.toString(Instrument.unpackCalibration(c.payload)) : "3");
            }
        }
        // Eighteen entries, twice the nine rows shown above.
        assertEquals(18, sent.size());
        // Each checked packet has the base 1900 in fourth place and a peak of 10 or 5 in third,
        // matching the rows listed, followed by values from the template.
        assertEquals("[1, 0, 10, 1900, 7, 150, 105, 4]", sent.get(1));
        assertEquals("[2, 1, 5, 1900, 3, 310, 220, 25]", sent.get(9));
        assertEquals("[3, 2, 5, 1900, 3, 620, 430, 2049]", sent.get(17));
    }

    /** Job 34: full-range templates are added, edited and deleted, and kept in the database. */
    @Test
    public void fullRangeTemplatesAreAddedEditedAndDeleted() throws Exception {
        // Template editing needs no bound instrument, so the app is launched without startBound.
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        login(main, ViewIds.calibra4, "116098");
        // Built through its controller, so the screen's own recreate() after each edit is followed.
        ActivityController<FullRangeSettingActivity> screen = Robolectric.buildActivity(FullRangeSettingActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        VibrationDatabaseHelper db = SessionManager.getInstance().getDatabaseHelper();

        // On the template screen the save button opens an empty template editor.
        screen.get().findViewById(IdResources.saveTextView).performClick();
        Activity ranges = AppHarness.openStarted(screen.get());
        // Rows 0, 4 and 12 take the name, the acceleration peak and the displacement peak, as the
        // stored values checked below show.
        type(ranges, 0, "Lab A");
        type(ranges, 4, "140");
        type(ranges, 12, "600");
        // Text that is no number is refused and leaves the row as it was.
        List<String> before = rows(ranges, 5);
        type(ranges, 5, "abc");
        assertEquals(ranges.getString(R.string.tip_input_value), latestAlert());
        assertEquals(before, rows(ranges, 5));
        // With values still missing, save only says so: nothing is stored and the editor stays.
        ranges.findViewById(IdResources.saveTextView).performClick();
        assertEquals(ranges.getString(R.string.missing_parameters), latestAlert());
        assertFalse(ranges.isFinishing());
        assertTrue(db.queryAllFullRangeSettings().isEmpty());
        // The rows still empty get their row number times ten, so row 8, the velocity peak, holds
        // 80 until it is edited to 310.
        int[] others = {3, 5, 7, 8, 9, 11, 13};
        for (int row : others) {
            type(ranges, row, String.valueOf(row * 10));
        }
        ranges.findViewById(IdResources.saveTextView).performClick();
        // Returns the editor's result to the template screen, after which the database holds one
        // template.
        AppHarness.returnResult(screen.get(), ranges);
        List<FullRangeSetting> stored = db.queryAllFullRangeSettings();
        assertEquals(1, stored.size());
        assertEquals("Lab A", stored.get(0).getName());
        assertEquals(140f, stored.get(0).getAccelerationPeak(), 0f);
        assertEquals(600, stored.get(0).getDisplacementPeak());
        ListView list = screen.get().findViewById(ViewIds.list_baseInfo);
        assertEquals("Lab A", AppHarness.text(list.getAdapter().getView(0, null, list), ViewIds.item_text));

        // Tapping the stored row reopens the editor filled with its values.
        list.performItemClick(null, 0, 0);
        ranges = AppHarness.openStarted(screen.get());
        assertEquals(Arrays.asList("Lab A", "140.0"), rows(ranges, 0, 4));
        type(ranges, 8, "310");
        ranges.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(screen.get(), ranges);
        stored = db.queryAllFullRangeSettings();
        // Only the velocity peak changed; the acceleration peak keeps 140.
        assertEquals(310f, stored.get(0).getVelocityPeak(), 0f);
        assertEquals(140f, stored.get(0).getAccelerationPeak(), 0f);

        // Looked up again through the controller, because the list found before the edit belongs
        // to the activity as it was before its recreate().
        list = screen.get().findViewById(ViewIds.list_baseInfo);
        // A long press asks for confirmation, and OK deletes the template from both the database
        // and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        clickOk();
        assertTrue(db.queryAllFullRangeSettings().isEmpty());
        list = screen.get().findViewById(ViewIds.list_baseInfo);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Launches the app and binds the instrument to the point the main page has selected. */
    private static Activity startBound() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        AppHarness.bindInstrument(SessionManager.getInstance().getCurrentPoint());
        return main;
    }

    /** Chooses the menu item, types the password into the login screen and hands its result back. */
    private static void login(Activity main, int menuItem, String password) throws Exception {
        shadowOf(main).clickMenuItem(menuItem);
        // The menu item opens the password editor. The password takes effect only when the
        // editor's result is returned to main, so a wrong one leaves nothing further started.
        Activity edit = AppHarness.openStarted(main);
        ((EditText) edit.findViewById(ViewIds.content_edit_result)).setText(password);
        edit.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(main, edit);
    }

    /** Waits for the sample task to open its result screen, and opens it. */
    private static Activity awaitStarted(Activity parent) throws Exception {
        // Polls up to 300 times 100 ms, 30 s in all.
        for (int i = 0; i < 300 && shadowOf(parent).peekNextStartedActivityForResult() == null; i++) {
            AppHarness.pump(100);
        }
        return AppHarness.openStarted(parent);
    }

    /** Taps a row of a settings list, types text into the editor it opens and saves. */
    private static void type(Activity parent, int row, String text) throws Exception {
        ListView list = parent.findViewById(ViewIds.list_baseInfo);
        // The typed text reaches the row only when the editor's result is returned to the list
        // screen.
        list.performItemClick(null, row, 0);
        Activity edit = AppHarness.openStarted(parent);
        ((EditText) edit.findViewById(ViewIds.content_edit_result)).setText(text);
        edit.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(parent, edit);
    }

    /** Taps a row of a settings list and picks an entry in the list it opens. */
    private static void pick(Activity parent, int row, int entry) throws Exception {
        ListView list = parent.findViewById(ViewIds.list_baseInfo);
        list.performItemClick(null, row, 0);
        Activity choice = AppHarness.openStarted(parent);
        ListView entries = choice.findViewById(ViewIds.list_content);
        entries.performItemClick(null, entry, 0);
        choice.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(parent, choice);
    }

    private static List<String> rows(Activity activity, int... positions) {
        ListView list = activity.findViewById(ViewIds.list_baseInfo);
        List<String> values = new ArrayList<>();
        for (int p : positions) {
            // Each row's value as MenuItem2 holds it, so numbers come back as float text such as
            // "5000.0".
            values.add(((MenuItem2) list.getAdapter().getItem(p)).getValue());
        }
        return values;
    }

    private static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short pump lets the work posted by the button run before the caller checks.
        AppHarness.pump(50);
    }

    private static String latestAlert() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With no alert yet, this gives "", so callers can use contains or endsWith without a null
        // check.
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }
}
