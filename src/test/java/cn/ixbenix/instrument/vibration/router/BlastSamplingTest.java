/*
 * Runs timed blasting sampling end to end. The app launches with the instrument found by the scan,
 * a point is bound to it, and the point screen's quick sample opens the blasting screen. The test
 * sets the minutes, starts and stops, then checks the commands the instrument got, the values
 * shown, and the samples and batch stored. A second run with two channels off checks the channel
 * count, and a quick stop and restart checks the countdown.
 */
package cn.ixbenix.instrument.vibration.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 14: timed blasting sampling from the point screen's quick sample. Command 5 starts it for
 * the minutes chosen, the values the instrument streams (command 7) are saved into the sample
 * batch and shown, command 6 stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class BlastSamplingTest {

    /**
     * The app stores and shows peak over √2, the RMS of a sine, as each channel's amp; for example
     * 7 / 1.4142 = 4.95.
     */
    private static final double R2 = Math.sqrt(2);

    @Test
    public void streamedValuesAreSavedIntoTheBatchUntilStopped() throws Exception {
        // Through DeviceSleep, SystemClock.sleep on worker threads takes a fifth of its real time,
        // so the app's polls end sooner.
        DeviceSleep.scale = 0.2;
        Instrument.reset();
        Instrument.set("ch1.amp", 7);
        Instrument.set("ch2.amp", 2.5);
        Instrument.set("ch3.amp", 1.2);
        Instrument.set("period", 300);
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        VibrationDatabaseHelper db = SessionManager.getInstance().getDatabaseHelper();
        // Index 1 is the second seeded point. With the list's one header row it sits at adapter
        // position 2, the position clicked next.
        PointDef point = SessionManager.getInstance().getCurrentPath().getPointList().get(1);
        point.setEnabled(true);
        AppHarness.bindInstrument(point);
        ((ListView) main.findViewById(ViewIds.list_point)).performItemClick(null, 2, 0);
        main.findViewById(ViewIds.realtimeTextView).performClick();
        Activity pointScreen = AppHarness.openStarted(main);
        pointScreen.findViewById(ViewIds.quickSampleBtn).performClick();
        Activity blast = AppHarness.openStarted(pointScreen);
        assertTrue(blast instanceof BlastStartCommonActivity);
        View screen = blast.getWindow().getDecorView();

        // 1 minute is the least; then 3.
        for (int i = 0; i < 3; i++) {
            // Three presses down reach the 1-minute floor, and two presses up then give 3 minutes.
            blast.findViewById(R.id.decreaseIBtn_in).performClick();
        }
        assertEquals("1", AppHarness.text(screen, R.id.textView_value));
        blast.findViewById(R.id.addBtn_in).performClick();
        blast.findViewById(R.id.addBtn_in).performClick();
        blast.findViewById(R.id.startBtn).performClick();
        assertEquals("Stop", AppHarness.text(screen, R.id.startBtn));
        List<SamplePointData> saved = db.querySamplePointsByPoint(point.getId(), 0, 100);
        // Polls up to 150 times, each about 100 ms, until three samples are stored while the
        // stream runs on worker threads.
        for (int i = 0; i < 150 && saved.size() < 3; i++) {
            run(100);
            saved = db.querySamplePointsByPoint(point.getId(), 0, 100);
        }
        run(1000);
        // No stop command (6) goes out while the run counts down.
        assertEquals(Arrays.asList(5), Instrument.commands());
        // Byte 8 of the start payload carries the chosen minutes, 3.
        assertEquals(3, Instrument.lastPayload(5)[8]);
        // The seeded point's four channels: velocity x, y, z and a temperature channel switched off.
        assertEquals("4.95 mm/s", AppHarness.text(screen, R.id.channelValue1));
        // 2.5 / 1.4142 = 1.77 and 1.2 / 1.4142 = 0.85, rounded to two places.
        assertEquals("1.77 mm/s", AppHarness.text(screen, R.id.channelValue2));
        assertEquals("0.85 mm/s", AppHarness.text(screen, R.id.channelValue3));
        // The prefix allows under about 10 s of looper time to have passed since the start.
        assertTrue(AppHarness.text(screen, R.id.channelValue11).startsWith("Remaining time: 02:5"));

        blast.findViewById(R.id.startBtn).performClick();
        for (int i = 0; i < 100 && !Instrument.commands().contains(6); i++) {
            run(100);
        }
        run(1000);
        assertEquals(Arrays.asList(5, 6), Instrument.commands());
        assertEquals("Start", AppHarness.text(screen, R.id.startBtn));
        // Stopping also clears the auto-sampling flag that ThisApplication.getInstance3() reports.
        assertFalse(ThisApplication.getInstance3().isAutoSampling());
        // The count is taken after the stop and again a second later. Equal counts show that no
        // sample lands after command 6.
        saved = db.querySamplePointsByPoint(point.getId(), 0, 100);
        run(1000);
        assertEquals("the stream has stopped", saved.size(), db.querySamplePointsByPoint(point.getId(), 0, 100).size());

        for (SamplePointData sample : saved) {
            List<SampleChannelData> ch = db.querySampleChannelDataBySampleId(sample.getId());
            // Each sample has three rows, x, y and z. The temperature channel, which is switched
            // off, stores none.
            assertEquals(3, ch.size());
            // pk keeps the streamed peak of 7, and amp is that peak over √2.
            assertEquals(7, ch.get(0).getPk(), 1e-4);
            assertEquals(7 / R2, ch.get(0).getAmp(), 1e-4);
            assertEquals(2.5 / R2, ch.get(1).getAmp(), 1e-4);
            assertEquals(1.2 / R2, ch.get(2).getAmp(), 1e-4);
        }
        List<SampleBatch> batches = db.querySampleBatches(point.getId(), 0, 10);
        // The whole run is one batch, however many samples it holds.
        assertEquals(1, batches.size());
        SampleBatch batch = batches.get(0);
        // The batch's max equals the x amp, which is the largest of the three.
        assertEquals(7 / R2, batch.getMaxValue(), 1e-4);
        assertEquals("mm/s", batch.getUnitName());
        // The batch's start and end times cover exactly this run's samples for this path and
        // point.
        assertEquals(saved.size(), db.querySamplePointsByPathAndPoint(batch.getCreateTime(), batch.getEndTime(),
                SessionManager.getInstance().getCurrentPath().getId(), point.getId()).size());

        // Again with y and z switched off and x at 3 mm/s: the instrument streams one channel, no
        // temperature.
        Instrument.set("ch1.amp", 3);
        // y and z are indexes 1 and 2 of the channel list. Only the in-memory point is changed
        // here.
        point.getChannelList().get(1).setEnabled(false);
        point.getChannelList().get(2).setEnabled(false);
        int before = saved.size();
        blast.findViewById(R.id.startBtn).performClick();
        // Waits for two samples beyond those of the first run.
        for (int i = 0; i < 150 && saved.size() < before + 2; i++) {
            run(100);
            saved = db.querySamplePointsByPoint(point.getId(), 0, 100);
        }
        blast.findViewById(R.id.startBtn).performClick();
        for (int i = 0; i < 100 && Instrument.commands().size() < 4; i++) {
            run(100);
        }
        assertEquals(Arrays.asList(5, 6, 5, 6), Instrument.commands());
        // Each start and stop stores its own batch.
        assertEquals(2, db.querySampleBatches(point.getId(), 0, 10).size());
        // The first row returned has one channel, so it comes from the second run, with x at 3
        // mm/s: pk 3, amp 3 / 1.4142 = 2.12.
        List<SampleChannelData> ch = db.querySampleChannelDataBySampleId(saved.get(0).getId());
        assertEquals(1, ch.size());
        assertEquals(3, ch.get(0).getPk(), 1e-4);
        assertEquals(3 / R2, ch.get(0).getAmp(), 1e-4);

        // Stopped 0.6 s after a start and started again at once: the countdown runs once, so in 3 s
        // the 3 minutes lose 3 s.
        blast.findViewById(R.id.startBtn).performClick();
        // idleFor moves only the looper's fake clock, so 600 ms of countdown pass before the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        blast.findViewById(R.id.startBtn).performClick();
        blast.findViewById(R.id.startBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The restart sets the countdown to 3:00 again. If the stopped start's countdown were
        // still running, the display would show less than 02:57.
        assertEquals("Remaining time: 02:57", AppHarness.text(screen, R.id.channelValue11));
    }

    /** Runs the main looper for about the given real time, its clock moving along (the countdown). */
    private static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // AppHarness.pump lets worker threads run in real time but never moves the fake clock.
        // idleFor then adds 10 ms of looper time, so the countdown keeps pace with real time.
        while (System.currentTimeMillis() < end) {
            AppHarness.pump(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
