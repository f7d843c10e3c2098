package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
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
public class CalibSlotFourProbeTest {

    /**
     * Each test is a new start of the app: receivers that other tests' apps left in the
     * process-wide LocalBroadcastManager would otherwise take this app's link events, and this
     * app's would take theirs.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Job 31: zero sets the baseline from the instrument's zero, full scale measures and lists it. */
    @Test
    public void pointZeroThenFullScaleOpensCalibrationList() throws Exception {
        Instrument.reset();
        Instrument.set("ch1.zero", 2000);
        Instrument.set("ch1.range", 20);
        Instrument.set("ch1.rangepk", 1000);
        Instrument.set("ch1.amp", 0);
        Activity main = startBound();
        login(main, ViewIds.calibra, "116098");
        Activity param = AppHarness.openStarted(main);
        assertTrue(param instanceof PointParamActivity);

        SessionManager.getInstance().getCurrentPoint().getChannelList().get(3).setEnabled(true);
        param.findViewById(ViewIds.zeroCalTextView).performClick();
        Activity result = awaitStarted(param);
        System.out.println("PAYLOAD3 " + Arrays.toString(Instrument.lastPayload(3)));
        for (cn.ixbenix.instrument.vibration.common.model.SampleChannelData c : cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil.lastData.getChannelDataList()) System.out.println("SD " + c.getChannelId() + " amp " + c.getAmp() + " en " + c.isEnabled());
        shadowOf(result).clickMenuItem(ViewIds.menu_save);
        ChannelDef x = SessionManager.getInstance().getCurrentPoint().getChannelList().get(0);
        assertEquals(2000, x.getCalBaseline());
        assertEquals(0f, x.getCalDataOngoing().getZeroPeak(), 0.01f);
        assertEquals(result.getString(R.string.save_success), latestAlert());
        shadowOf(result).clickMenuItem(android.R.id.home);
        AppHarness.returnResult(param, result);

        // The full-scale input: 20 mm/s on a 20 mm/s range.
        Instrument.set("ch1.amp", 20);
        param.findViewById(ViewIds.frCalTextView).performClick();
        result = awaitStarted(param);
        shadowOf(result).clickMenuItem(ViewIds.menu_save);
        Activity list = AppHarness.openStarted(result);
        assertTrue(list instanceof CalibrationListActivity);
        assertEquals(Arrays.asList(Instrument.address(), "x", "20.0", "2000.0", "0.0", "1000.0"),
                rows(list, 0, 1, 3, 4, 5, 7));
        assertEquals(707f, Float.parseFloat(rows(list, 8).get(0)), 10f);
        assertEquals(Arrays.asList(3, 4), Instrument.commands());
    }

    /** Launches the app and binds the instrument to the point the main page has selected. */
    private static Activity startBound() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        PointDef point = SessionManager.getInstance().getCurrentPoint();
        point.setSensorName(Instrument.name());
        point.setSensorMac(Instrument.address());
        SessionManager.getInstance().getDatabaseHelper().updatePointSensor(point);
        return main;
    }

    /** Chooses the menu item, types the password into the login screen and hands its result back. */
    private static void login(Activity main, int menuItem, String password) throws Exception {
        shadowOf(main).clickMenuItem(menuItem);
        Activity edit = AppHarness.openStarted(main);
        ((EditText) edit.findViewById(ViewIds.content_edit_result)).setText(password);
        edit.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(main, edit);
    }

    /** Waits for the sample task to open its result screen, and opens it. */
    private static Activity awaitStarted(Activity parent) throws Exception {
        for (int i = 0; i < 300 && shadowOf(parent).peekNextStartedActivityForResult() == null; i++) {
            AppHarness.pump(100);
        }
        return AppHarness.openStarted(parent);
    }

    /** Taps a row of a settings list, types text into the editor it opens and saves. */
    private static void type(Activity parent, int row, String text) throws Exception {
        ListView list = parent.findViewById(ViewIds.list_baseInfo);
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
            values.add(((MenuItem2) list.getAdapter().getItem(p)).getValue());
        }
        return values;
    }

    private static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.pump(50);
    }

    private static String latestAlert() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Command 2 as the instrument reads it: direction, type - 1, then six packed 12-bit values. */
    private static int[] unpack(byte[] p) {
        int[] r = {p[0], p[1], 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 3; i++) {
            int a = p[2 + i * 3] & 255, b = p[3 + i * 3] & 255, c = p[4 + i * 3] & 255;
            r[2 + i * 2] = a * 16 + (b >> 4);
            r[3 + i * 2] = (b & 15) * 256 + c;
        }
        return r;
    }
}
