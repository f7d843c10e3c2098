package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;

import com.github.mikephil.charting.charts.LineChart;

import g.a.a.a.d.j;
import g.a.a.a.d.l;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 15-18: a manual sample from the point screen (ManualSampleBLETask, command 1) shown in
 * RealTimeActivity's bar, table and line-chart tabs; RPM edit and bearing fault tips; save from
 * the menu; continuous sampling; and the error paths (no sensor bound, no reply).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class ManualSampleTest {

    /**
     * Velocity sensors (measure type 3) on slots 1-3 at 2560 Hz, 1024 points; calibration
     * full range 10 at 2000 counts, so a few mm/s take over a thousand counts.
     */
    private static void signal(double a1, int f1, double a2, int f2, double a3, int f3) {
        Instrument.reset();
        Instrument.set("fs", 2560);
        Instrument.set("n", 1024);
        double[] a = {a1, a2, a3};
        int[] f = {f1, f2, f3};
        for (int s = 1; s <= 3; s++) {
            Instrument.set("ch" + s + ".type", 3);
            Instrument.set("ch" + s + ".amp", a[s - 1]);
            Instrument.set("ch" + s + ".freq", f[s - 1]);
            Instrument.set("ch" + s + ".range", 10);
            Instrument.set("ch" + s + ".rangepk", 2000);
        }
    }

    /** From the launcher: first point → Realtime → the point screen. */
    private static PointParamActivity pointScreen() throws Exception {
        DeviceSleep.scale = 0.2;
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        ((ListView) main.findViewById(ViewIds.list_point)).performItemClick(null, 1, 0);
        main.findViewById(ViewIds.realtimeTextView).performClick();
        return (PointParamActivity) AppHarness.openStarted(main);
    }

    /** Bind tap, then the picker's answer for the stand-in. */
    private static void bind(PointParamActivity param) {
        param.findViewById(R.id.bindTextView).performClick();
        Intent picker = shadowOf(param).getNextStartedActivityForResult().intent;
        shadowOf(param).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("SensorName", Instrument.name()).putExtra("SensorMac", Instrument.address()));
        AppHarness.pump(100);
    }

    /** Sample tap; waits until the sample task has ended and its message is handled. */
    private static void tapSample(PointParamActivity param) {
        param.findViewById(R.id.waveSampleBtn).performClick();
        for (int i = 0; i < 200 && param.manualSampleTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            AppHarness.pump(100);
        }
        AppHarness.pump(100);
    }

    /** Bound point screen, Sample tap, the result screen as Android starts it. */
    private static RealTimeActivity sample() throws Exception {
        PointParamActivity param = pointScreen();
        bind(param);
        tapSample(param);
        Intent next = shadowOf(param).getNextStartedActivityForResult().intent;
        assertEquals(RealTimeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RealTimeActivity.class, next).setup().get();
    }

    /** A tap on tab index (Robolectric's TabHost keeps the tab views itself). */
    private static Fragment tab(RealTimeActivity rt, int index) {
        ((TabHost) rt.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppHarness.pump(100);
        return rt.getCurrentFragment();
    }

    /** Row i of the page's list, as laid out on screen. */
    private static View row(Fragment page, int i) {
        ListView list = page.getView().findViewById(ViewIds.list_view);
        AppHarness.pump(50);
        return list.getChildAt(i) != null ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
    }

    /** The texts of every TextView under v, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The number in the cell after the cell labelled label (e.g. "PK" → 8.000 of "8.000mm/s"). */
    private static float after(List<String> cells, String label) {
        String cell = cells.get(cells.indexOf(label) + 1);
        return Float.parseFloat(cell.replaceAll("[^0-9.\\-].*$", ""));
    }

    /** Opens the child the activity started for a result, types text into it and saves it. */
    /**
     * On the bearing screen of the page's first row: types a value into one field, saves it and
     * applies it to this sample and point.
     */
    private static void setBearing(Activity rt, Fragment page, int field, String value) throws Exception {
        row(page, 0).findViewById(R.id.brgParaBtn).performClick();
        Activity brg = AppHarness.openStarted(rt);
        brg.findViewById(field).performClick();
        typeAndSave(brg, value);
        brg.findViewById(ViewIds.saveTextView).performClick();
        brg.findViewById(ViewIds.relatePtCalTextView).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHarness.returnResult(rt, brg);
    }

    private static void typeAndSave(Activity parent, String text) throws Exception {
        Activity edit = AppHarness.openStarted(parent);
        ((EditText) edit.findViewById(ViewIds.content_edit_result)).setText(text);
        edit.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(parent, edit);
    }

    /** The highest point of the spectrum chart in a line-chart row: {x, y}. */
    private static float[] spectrumPeak(View chartRow) {
        float[] best = {0, -1};
        LineChart chart = chartRow.findViewById(R.id.chart_fch);
        for (j e : ((l) chart.getLineData().h().get(0)).entries) {
            best = e.c() > best[1] ? new float[] {e.f(), e.c()} : best;
        }
        return best;
    }

    /** The line-chart page's tab whose label ends in end: a channel's number, or the merge label. */
    private static void channelTab(Fragment line, String end) {
        ViewGroup tabs = line.getView().findViewById(R.id.tabWidget1);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView label = tabs.getChildAt(i).findViewById(ViewIds.name);
            if (label != null && label.getText().toString().endsWith(end)) {
                label.performClick();
            }
        }
        AppHarness.pump(100);
    }

    private static String alertMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @After
    public void realTimeWaits() {
        DeviceSleep.scale = 1;
    }

    @Test
    public void manualSampleShowsPeakRmsAndSpectrumOfTheSignal() throws Exception {
        // 8 mm/s at 80 Hz and 3 mm/s at 160 Hz (2 mm/s at 320 Hz on the third axis).
        signal(8, 80, 3, 160, 2, 320);
        RealTimeActivity rt = sample();
        assertEquals(Arrays.asList(1), Instrument.commands());
        // Rate code 2 (2560 Hz), length code 1 (1024 points).
        assertEquals(2, Instrument.lastPayload(1)[0]);
        assertEquals(1, Instrument.lastPayload(1)[1]);

        // Bar page: the displayed value of a velocity channel is its RMS, 0.707 A.
        Fragment bar = tab(rt, 0);
        assertTrue(texts(row(bar, 0)).contains("5.66mm/s  RMS"));
        assertTrue(texts(row(bar, 1)).contains("2.12mm/s  RMS"));
        assertTrue(texts(row(bar, 2)).contains("1.41mm/s  RMS"));

        // Table page: pk A, pk-pk 2A, RMS 0.707A per channel.
        Fragment table = tab(rt, 1);
        List<String> ch1 = texts(row(table, 0));
        assertEquals(8f, after(ch1, rt.getString(R.string.pk)), 0.01f);
        assertEquals(16f, after(ch1, rt.getString(R.string.pkpk)), 0.02f);
        assertEquals(5.657f, after(ch1, rt.getString(R.string.rms)), 0.01f);
        List<String> ch2 = texts(row(table, 1));
        assertEquals(3f, after(ch2, rt.getString(R.string.pk)), 0.01f);
        assertEquals(2.121f, after(ch2, rt.getString(R.string.rms)), 0.01f);

        // Line-chart page: the spectrum peaks at 0.977 f with the RMS value, both in the
        // peak table and in the chart.
        Fragment line = tab(rt, 2);
        List<String> peaks = texts(row(line, 0));
        assertEquals("78.13", peaks.get(peaks.indexOf("1") + 1));
        assertEquals("5.66", peaks.get(peaks.indexOf("1") + 2));
        float[] p1 = spectrumPeak(row(line, 0));
        assertEquals(78.13f, p1[0], 0.01f);
        assertEquals(5.657f, p1[1], 0.01f);
        channelTab(line, "2");
        peaks = texts(row(line, 0));
        assertEquals("156.25", peaks.get(peaks.indexOf("1") + 1));
        assertEquals("2.12", peaks.get(peaks.indexOf("1") + 2));
        float[] p2 = spectrumPeak(row(line, 0));
        assertEquals(156.25f, p2[0], 0.01f);
        assertEquals(2.121f, p2[1], 0.01f);
    }

    @Test
    public void samplingWithNoSensorBoundOrNoReplyShowsTheAppsOwnMessage() throws Exception {
        signal(8, 80, 3, 160, 2, 320);
        Instrument.set("silent", 1);
        PointParamActivity param = pointScreen();
        DeviceSleep.scale = 0.1;

        // No sensor bound yet: the point screen says so and nothing goes out.
        param.findViewById(R.id.waveSampleBtn).performClick();
        AppHarness.pump(300);
        assertEquals(param.getString(R.string.should_band_first), alertMessage());
        assertTrue(Instrument.commands().isEmpty());

        // Bound, but the instrument leaves command 1 unanswered: after the app's wait, its
        // no-response message, and command 1 is switched to divided packets once.
        bind(param);
        tapSample(param);
        assertEquals(Arrays.asList(1), Instrument.commands());
        assertEquals(param.getString(R.string.send_no_response, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(param.getString(R.string.sensor_data_package_mode_confirm), alertMessage());
        assertEquals(null, shadowOf(param).getNextStartedActivityForResult());

        // Unbound again: the empty MAC that unbinding stores is refused the same way.
        param.findViewById(R.id.bindTextView).performClick();
        param.findViewById(R.id.waveSampleBtn).performClick();
        AppHarness.pump(300);
        assertEquals(param.getString(R.string.should_band_first), alertMessage());
        assertEquals(Arrays.asList(1), Instrument.commands());
    }

    @Test
    public void rpmEditRecomputesHarmonicsAndBearingGivesFaultTips() throws Exception {
        // 5 mm/s at 80 Hz: 1X once the running speed is 4800 rpm.
        signal(5, 80, 2, 160, 1, 320);
        RealTimeActivity rt = sample();
        Fragment line = tab(rt, 2);
        View row = row(line, 0);
        List<String> cells = texts(row);
        assertEquals("0.00", cells.get(cells.indexOf("1X") + 2));
        assertEquals("", ((TextView) row.findViewById(R.id.faultInfo_text)).getText().toString());

        // A decimal rpm is refused: nothing changes.
        row.findViewById(R.id.rpm_TextView).performClick();
        typeAndSave(rt, "4800.5");
        cells = texts(row(line, 0));
        assertTrue(cells.contains("1480"));
        assertEquals("0.00", cells.get(cells.indexOf("1X") + 2));

        row(line, 0).findViewById(R.id.rpm_TextView).performClick();
        typeAndSave(rt, "4800");
        cells = texts(row(line, 0));
        assertTrue(cells.contains("4800"));
        assertEquals("78.13", cells.get(cells.indexOf("1X") + 1));
        assertEquals("3.54", cells.get(cells.indexOf("1X") + 2));
        // The table page's 1X is recomputed too.
        assertEquals(3.536f, after(texts(row(tab(rt, 1), 0)), rt.getString(R.string.x1)), 0.01f);

        // Bearing parameters: model 6205, saved, applied to this sample and point.
        Fragment page = tab(rt, 2);
        setBearing(rt, page, ViewIds.brgModel_TextView, "6205");
        // A pure 1X line: the code's tip is to balance the rotor.
        String tips = ((TextView) row(page, 0).findViewById(R.id.faultInfo_text)).getText().toString();
        assertEquals(rt.getString(R.string.Tips3) + rt.getString(R.string.Unbalance_Solution) + "\u3002", tips.trim());

        // An inner-race factor of 1 puts the inner line on 1X (80 Hz): its amplitude is the 1X line's.
        setBearing(rt, page, ViewIds.innerFreq_TextView, "1");
        cells = texts(row(page, 0));
        assertEquals("3.54", cells.get(cells.indexOf(rt.getString(R.string.inner)) + 2));

        // At half the speed the line is 2X: the tip is the misalignment one.
        row(page, 0).findViewById(R.id.rpm_TextView).performClick();
        typeAndSave(rt, "2400");
        tips = ((TextView) row(page, 0).findViewById(R.id.faultInfo_text)).getText().toString();
        assertTrue(tips, tips.contains(rt.getString(R.string.Misalign_Solution)));
    }

    @Test
    public void linePageShowsASpectrumWithNoPeakAndMergesOnlyTheShownChannels() throws Exception {
        // A sine on a spectral line of its own (fs/8) leaves the peak search empty.
        signal(8, 320, 3, 160, 2, 80);
        RealTimeActivity rt = sample();
        Fragment line = tab(rt, 2);
        assertTrue(texts(row(line, 0)).get(2).startsWith("5.66mm/s RMS"));

        // The third channel hidden from the menu: the merged chart, built anew, overlays the
        // other three (x, y and the temperature channel), each once.
        MenuItem third = new RoboMenu(rt).add(1, (int) SessionManager.getInstance2().getCurrentPoint()
                .getChannelList().get(2).getId(), 0, "z");
        third.setCheckable(true);
        third.setChecked(true);
        rt.onMenuItemSelected(0, third);
        tab(rt, 1);
        line = tab(rt, 2);
        channelTab(line, rt.getString(R.string.merge));
        assertEquals(3, ((LineChart) row(line, 0).findViewById(R.id.chart_tch)).getLineData().h().size());
    }

    @Test
    public void saveFromMenuWritesRowsAndWaveFile() throws Exception {
        signal(4, 40, 2.5, 80, 1.5, 160);
        RealTimeActivity rt = sample();
        shadowOf(rt).clickMenuItem(ViewIds.menu_save);
        // The name editor offers the wave file name; the user gives another.
        Activity edit = AppHarness.openStarted(rt);
        assertTrue(((EditText) edit.findViewById(ViewIds.content_edit_result)).getText().toString().endsWith(".wave"));
        ((EditText) edit.findViewById(ViewIds.content_edit_result)).setText("pump01.wave");
        edit.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(rt, edit);
        for (int i = 0; i < 50 && !alertMessage().equals(rt.getString(R.string.save_success)); i++) {
            AppHarness.pump(100); // ProcessDataTask writes the file behind a progress dialog
        }
        assertEquals(rt.getString(R.string.save_success), alertMessage());

        SessionManager app = SessionManager.getInstance2();
        List<SamplePointData> saved = app.getDatabaseHelper().querySamplePointData(app.getCurrentPoint().getId(), 0, 10);
        assertEquals(1, saved.size());
        assertEquals("pump01.wave", saved.get(0).getFileName());
        assertEquals("pump01", saved.get(0).getDescript());
        List<SampleChannelData> amps = app.getDatabaseHelper().querySampleChannelDataBySampleId(saved.get(0).getId());
        assertEquals(2.828f, amps.get(0).getAmp(), 0.01f);
        assertEquals(1.768f, amps.get(1).getAmp(), 0.01f);
        // The wave file, read back by the app's reader, holds the 4 mm/s wave.
        File wave = new File(new File(Environment.getExternalStorageDirectory(), app.getFilesDirName()), "pump01.wave");
        SamplePointData back;
        try (FileInputStream in = new FileInputStream(wave)) {
            back = SampleDataUtil.readWave(rt, in);
        }
        float[] wave1 = back.getChannelTrendList().get(0).getM_pflSampleDataTCH();
        float max = 0;
        for (float v : wave1) {
            max = Math.max(max, v);
        }
        assertEquals(1024, back.getSampleLen());
        assertEquals(4f, max, 0.01f);
    }

    @Test
    public void continuousSamplingRepeatsUntilStopped() throws Exception {
        signal(8, 80, 3, 160, 2, 320);
        RealTimeActivity rt = sample();
        Instrument.set("ch1.amp", 6);
        shadowOf(rt).clickMenuItem(ViewIds.menu_continous_sample);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL)
                .performClick(); // sample and save
        for (int i = 0; i < 100 && Collections.frequency(Instrument.commands(), 20) < 3; i++) {
            AppHarness.pump(100);
        }
        AppHarness.pump(300);
        // Rounds of command 20 (int16 waveform); the page shows the new 6 mm/s signal's RMS.
        assertEquals(Arrays.asList(1, 20, 20, 20), Instrument.commands());
        assertTrue(texts(row(rt.getCurrentFragment(), 0)).contains("4.24mm/s  RMS"));

        shadowOf(rt).clickMenuItem(ViewIds.menu_continous_sample);
        AppHarness.pump(1500); // a round already under way ends
        int sent = Instrument.commands().size();
        AppHarness.pump(2500);
        assertEquals(sent, Instrument.commands().size());
        SessionManager app = SessionManager.getInstance2();
        List<SamplePointData> saved = app.getDatabaseHelper().querySamplePointData(app.getCurrentPoint().getId(), 0, 10);
        assertTrue(saved.size() >= 3);
        for (SamplePointData d : saved) {
            assertEquals(4.243f, app.getDatabaseHelper().querySampleChannelDataBySampleId(d.getId()).get(0).getAmp(), 0.01f);
        }
    }
}
