/*
 * Runs automatic route sampling from the main page's header button against the instrument found by
 * the scan. The first test sets the instrument's channels, temperature, power, a dropped packet
 * and a Modbus register, and binds three points. It then starts a round and waits for the Modbus
 * point's sample. It checks the commands sent and each stored sample's channel values and waveform
 * file, and stops the round from the header. The second test checks the messages that refuse a
 * start in two setups.
 */
package cn.ixbenix.instrument.vibration.router.sampling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;
import cn.ixbenix.instrument.vibration.router.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 12-13: automatic route sampling started and stopped from the main page's header: one round
 * over a point sampled with command 8, a long-sampling point and a Modbus point. The app's own
 * task waits 20 s before its first round and about 9 s per point, so the round test takes about
 * 45 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class RouteSamplingTest {

    /**
     * The command-8 point stores peak over √2, the RMS of a sine, as its amp.
     */
    private static final double R2 = Math.sqrt(2);

    @Test
    public void roundSamplesEachBoundPointLongSamplingOneAndStopsFromHeader() throws Exception {
        // Clears the instrument's settings and its record of commands, which the checks below read
        // in order.
        Instrument.reset();
        // Slots 1 and 2 carry sines of 4 and 6 mm/s (peak); slot 4 of "Motor drive end" is its
        // temperature.
        Instrument.set("ch1.amp", 4);
        Instrument.set("ch1.type", 3);
        Instrument.set("ch1.rangepk", 4000);
        Instrument.set("ch2.amp", 6);
        Instrument.set("ch2.type", 3);
        Instrument.set("ch2.rangepk", 4000);
        // The power of 3300 and the temperature of 31.5 come back unchanged in the stored samples.
        Instrument.set("temp", 31.5);
        Instrument.set("power", 3300);
        // drop makes the instrument leave out one packet, and the checks on command 16 below
        // depend on it.
        Instrument.set("drop", 1);
        // This register value is shown below as x:9.00y:9.00z:9.00.
        Instrument.set("modbus", 9);
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        PathDef path = SessionManager.getInstance().getCurrentPath();
        VibrationDatabaseHelper db = SessionManager.getInstance().getDatabaseHelper();
        // "Motor drive end" samples with command 8; "Motor non-drive end", its third channel
        // switched off, has a count time of 2 s; the last point, named as a Modbus sensor, reads
        // its register.
        PointDef motor = path.getPointList().get(0);
        PointDef longPoint = path.getPointList().get(1);
        PointDef modbus = path.getPointList().get(3);
        modbus.setName("Pump non-drive end modbus");
        // The point is written back so that the stored point carries the new name as well as the
        // in-memory one.
        db.updatePoint(modbus, path.getId());
        // Points 0, 1 and 3 are enabled and bound, and point 2 is left as seeded.
        for (PointDef p : new PointDef[]{motor, longPoint, modbus}) {
            p.setEnabled(true);
            AppHarness.bindInstrument(p);
        }
        // A count time of 2 gives the stored sample length 2 × 2000 = 4000.
        longPoint.setCountTime(2);
        db.updatePoint(longPoint, path.getId());
        // Only the in-memory channel is switched off, and that is enough for the stored sample to
        // carry two channels.
        longPoint.getChannelList().get(2).setEnabled(false);

        TextView start = main.findViewById(R.id.startATextView);
        // The label turns to Stop and recording starts at once, even though the app's task waits
        // before its first round.
        start.performClick();
        assertEquals("Stop", start.getText().toString());
        assertTrue(SessionManager.getInstance().isRecording());
        List<SamplePointData> modbusSamples = db.querySamplePointsByPoint(modbus.getId(), 0, 5);
        // Polls up to 800 times, each about 100 ms, so about 80 s in all, for the Modbus point,
        // the round's last point.
        for (int i = 0; i < 800 && modbusSamples.isEmpty(); i++) {
            AppHarness.pump(100);
            modbusSamples = db.querySamplePointsByPoint(modbus.getId(), 0, 5);
        }
        AppHarness.pump(500);
        List<SamplePointData> motorSamples = db.querySamplePointsByPoint(motor.getId(), 0, 5);
        List<SamplePointData> longSamples = db.querySamplePointsByPoint(longPoint.getId(), 0, 5);
        // The round begins with command 8 followed by command 15.
        assertEquals(8, (int) Instrument.commands().get(0));
        assertEquals(15, (int) Instrument.commands().get(1));
        // The packet the instrument dropped is asked for again by its number.
        assertArrayEquals(new byte[]{0, 1}, Instrument.lastPayload(16));
        assertEquals(101, (int) Instrument.commands().get(Instrument.commands().size() - 1));

        assertEquals(1, motorSamples.size());
        SamplePointData motorSample = motorSamples.get(0);
        List<SampleChannelData> ch = db.querySampleChannelDataBySampleId(motorSample.getId());
        // pk keeps the peak of 4 while amp is 4 / 1.4142 = 2.83. Index 3 holds the 31.5
        // temperature as its amp.
        assertEquals(4, ch.get(0).getPk(), 1e-4);
        assertEquals(4 / R2, ch.get(0).getAmp(), 1e-4);
        assertEquals(6 / R2, ch.get(1).getAmp(), 1e-4);
        assertEquals(31.5, ch.get(3).getAmp(), 1e-4);
        assertEquals(3300, motorSample.getPower());
        // The waveform is written under VRouterFiles in external storage, with the file name the
        // sample row keeps.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VRouterFiles/" + motorSample.getFileName()).isFile());
        // Sampling also stamps the point's last sample time in the database.
        assertTrue(db.queryPointById(motor.getId()).getLastSampleTime() != null);

        assertEquals(1, longSamples.size());
        SamplePointData longSample = longSamples.get(0);
        assertEquals(2 * 2000, longSample.getSampleLen());
        ch = db.querySampleChannelDataBySampleId(longSample.getId());
        // There are two channel rows because the third channel is off.
        assertEquals(2, ch.size());
        // Unlike the command-8 point, these amps match the peaks of 4 and 6 to within 0.02.
        assertEquals(4, ch.get(0).getAmp(), 0.02);
        assertEquals(6, ch.get(1).getAmp(), 0.02);
        assertEquals(3300, longSample.getPower());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VRouterFiles/" + longSample.getFileName()).isFile());

        // The register's value stands for every enabled channel of the Modbus point.
        assertEquals(1, modbusSamples.size());
        assertEquals("x:9.00y:9.00z:9.00", modbusSamples.get(0).getDisplayValue());

        AppHarness.pump(200);
        ListView list = main.findViewById(ViewIds.list_point);
        // Adapter position 1 holds the first point's row, and its sample-value column now shows
        // the motor sample's display value.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(motorSample.getDisplayValue(), AppHarness.text(row, ViewIds.item_sampleValue));

        // A second click stops the round and restores the label.
        start.performClick();
        assertFalse(SessionManager.getInstance().isRecording());
        assertEquals("Auto sample", start.getText().toString());
    }

    @Test
    public void startWithoutAnyBoundSensorShowsTheCodesMessage() throws Exception {
        Instrument.reset();
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        // Nothing is bound yet, so the click shows a dialog and does not start a round.
        main.findViewById(R.id.startATextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No point has a sensor",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(SessionManager.getInstance().isRecording());
        assertEquals("Auto sample", AppHarness.text(main.findViewById(ViewIds.list_point), R.id.startATextView));

        // The one point with a sensor switched off, another point without one enabled: still no start.
        List<PointDef> points = SessionManager.getInstance().getCurrentPath().getPointList();
        AppHarness.bindInstrument(points.get(0));
        points.get(0).setEnabled(false);
        points.get(1).setEnabled(true);
        main.findViewById(R.id.startATextView).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With a sensor now bound, the message moves from sensors to enabled points.
        assertEquals("No point is enabled",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(SessionManager.getInstance().isRecording());
    }
}
