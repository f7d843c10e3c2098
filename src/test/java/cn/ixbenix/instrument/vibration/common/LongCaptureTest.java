package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;

import com.github.mikephil.charting.charts.LineChart;

import g.a.a.a.d.j;
import g.a.a.a.d.l;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 19, long capture: the point screen's long-sample button (wireless, iVS101G sensors) opens
 * GsViewActivity, which asks for a capture of some seconds (command 15), takes the calibration,
 * data and end packets, fetches a left-out packet again (command 16), shows the waves, saves the
 * capture and, reopened from the history, shows its spectrum at the FFT length picked. Job 20,
 * balancing, is a wired feature: the router's point screen keeps its buttons hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class LongCaptureTest {

    private static final int FS = 2560;

    /**
     * Three velocity axes (measure type 3, RMS-calibrated) at 80, 160 and 320 Hz, sent in
     * notifications of 244 bytes (an MTU of 247), as a streaming sensor negotiates.
     */
    private static void signal(double x, double y, double z) {
        Instrument.set("fs", FS);
        Instrument.set("chunk", 244);
        double[] amp = {x, y, z};
        for (int s = 1; s <= 3; s++) {
            Instrument.set("ch" + s + ".type", 3);
            Instrument.set("ch" + s + ".amp", amp[s - 1]);
            Instrument.set("ch" + s + ".freq", 40 << s);
        }
    }

    /** Main page → first point → Realtime: the point screen, with the stand-in bound as a user binds it. */
    private static PointParamActivity pointScreen(Activity main, String sensorName) throws Exception {
        ((ListView) main.findViewById(ViewIds.list_point)).performItemClick(null, 1, 0);
        main.findViewById(ViewIds.realtimeTextView).performClick();
        PointParamActivity param = (PointParamActivity) AppHarness.openStarted(main);
        bind(param, sensorName);
        return param;
    }

    /** Bind tap, then the picker's answer for the instrument under the given name. */
    private static void bind(PointParamActivity param, String sensorName) {
        Instrument.set("name", sensorName);
        param.findViewById(R.id.bindTextView).performClick();
        Intent picker = shadowOf(param).getNextStartedActivityForResult().intent;
        assertEquals(BTMainActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(param).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("SensorName", Instrument.name()).putExtra("SensorMac", Instrument.address()));
        AppHarness.pump(100);
    }

    private static GsViewActivity openLongCapture(PointParamActivity param, int seconds) {
        param.findViewById(R.id.longSample).performClick();
        GsViewActivity gs = Robolectric.buildActivity(GsViewActivity.class,
                shadowOf(param).getNextStartedActivity()).setup().get();
        while (!AppHarness.text(root(gs), ViewIds.textView_value).equals(String.valueOf(seconds))) {
            gs.findViewById(ViewIds.decreaseIBtn_in).performClick();
        }
        return gs;
    }

    private static void startAndWait(GsViewActivity gs) {
        gs.findViewById(ViewIds.startBtn).performClick();
        assertEquals(gs.getString(R.string.stop), AppHarness.text(root(gs), ViewIds.startBtn));
        for (int i = 0; i < 150 && !gs.getString(R.string.start).equals(AppHarness.text(root(gs), ViewIds.startBtn)); i++) {
            AppHarness.pump(100);
        }
        AppHarness.pump(300);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static List<j> entries(Activity a, int chartId) {
        return ((l) ((LineChart) a.findViewById(chartId)).getLineData().h().get(0)).entries;
    }

    /** Largest sample of a wave chart. */
    private static float max(Activity a, int chartId) {
        float m = -Float.MAX_VALUE;
        for (j e : entries(a, chartId)) {
            m = Math.max(m, e.c());
        }
        return m;
    }

    /** x of the highest point of a spectrum chart (its bin). */
    private static int peakBin(Activity a, int chartId) {
        j best = null;
        for (j e : entries(a, chartId)) {
            best = best == null || e.c() > best.c() ? e : best;
        }
        return (int) best.f();
    }

    @Test
    public void longCaptureRefetchesLeftOutPacketSavesAndReopensWithChosenFftLength() throws Exception {
        Instrument.reset();
        signal(6, 3, 1.5);
        Instrument.set("power", 365);
        Instrument.set("drop", 2);
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        PointParamActivity param = pointScreen(main, "iVS101G-standin");
        assertEquals(View.VISIBLE, param.findViewById(R.id.longSample).getVisibility());
        // Balancing is for wired collectors; the router's points are wireless.
        assertEquals(View.GONE, param.findViewById(R.id.sBalanceBtn).getVisibility());
        assertEquals(View.GONE, param.findViewById(R.id.dBalanceBtn).getVisibility());

        GsViewActivity gs = openLongCapture(param, 4);
        startAndWait(gs);
        // 4 s asked for; packet 2 left out of the stream and fetched again by itself.
        assertEquals(Arrays.asList(15, 16), Instrument.commands());
        assertArrayEquals(new byte[] {0, 4}, Arrays.copyOfRange(Instrument.lastPayload(15), 12, 14));
        assertArrayEquals(new byte[] {0, 2}, Instrument.lastPayload(16));
        assertEquals("3.65 V", AppHarness.text(root(gs), ViewIds.power_value));
        assertEquals(4 * FS, entries(gs, ViewIds.line_chart_1).size());
        assertEquals(6f, max(gs, ViewIds.line_chart_1), 0.1f);
        assertEquals(3f, max(gs, ViewIds.line_chart_2), 0.1f);
        assertEquals(1.5f, max(gs, ViewIds.line_chart_3), 0.1f);
        // A second capture in the same screen fetches its own left-out packet again.
        startAndWait(gs);
        assertEquals(Arrays.asList(15, 16, 15, 16), Instrument.commands());
        assertEquals(4 * FS, entries(gs, ViewIds.line_chart_1).size());

        View save = gs.findViewById(IdResources.saveTextView);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        for (int i = 0; i < 50 && !gs.getString(R.string.upload).equals(AppHarness.text(root(gs), IdResources.saveTextView)); i++) {
            AppHarness.pump(100);
        }
        assertEquals(gs.getString(R.string.upload), AppHarness.text(root(gs), IdResources.saveTextView));
        assertEquals(gs.getString(R.string.save_success),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Saved: the FFT-length field shows the length, and a tap opens the list of lengths.
        assertEquals("512", AppHarness.text(root(gs), ViewIds.fftLen_TextView));
        gs.findViewById(ViewIds.fftLen_TextView).performClick();
        assertEquals(ContentListEditActivity.class.getName(),
                shadowOf(gs).getNextStartedActivityForResult().intent.getComponent().getClassName());
        SessionManager app = SessionManager.getInstance2();
        SamplePointData saved = app.getDatabaseHelper().querySamplePointData(app.getCurrentPoint().getId(), 0, 10).get(0);
        assertEquals(16, saved.getFileVersion());
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), app.getFilesDirName()),
                saved.getFileName()).isFile());
        List<SampleChannelData> amps = app.getDatabaseHelper().querySampleChannelDataBySampleId(saved.getId());
        assertEquals(6f, amps.get(0).getAmp(), 0.1f);
        assertEquals(3f, amps.get(1).getAmp(), 0.1f);
        assertEquals(1.5f, amps.get(2).getAmp(), 0.1f);

        // History → the capture: spectrum over 2 × 512 points, 2.5 Hz a bin: 80 Hz at 32, 160 Hz at 64.
        main.findViewById(ViewIds.historyTextView).performClick();
        FragmentActivity history = (FragmentActivity) AppHarness.openStarted(main);
        AppHarness.pump(300);
        HistoryListFragment list = null;
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            list = f instanceof HistoryListFragment && f.isVisible() ? (HistoryListFragment) f : list;
        }
        list.listView.performItemClick(null, 1, 0);
        GsViewActivity again = Robolectric.buildActivity(GsViewActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        AppHarness.pump(500);
        assertEquals("512", AppHarness.text(root(again), ViewIds.fftLen_TextView));
        assertEquals(32, peakBin(again, ViewIds.line_chart_1F));
        assertEquals(64, peakBin(again, ViewIds.line_chart_2F));
        float peak = entries(again, ViewIds.line_chart_1F).get(32).c();
        assertEquals(6f, peak, 0.1f);
        // The spectrum was taken on a copy: the capture still holds its wave.
        float[] wave = ((SamplePointData) again.getIntent().getSerializableExtra("data"))
                .getChannelTrendList().get(0).getM_pflSampleDataTCH();
        List<j> shown = entries(again, ViewIds.line_chart_1);
        for (int i = 0; i < 1024; i++) {
            assertEquals(shown.get(i).c(), wave[i], 0f);
        }
        // The saved temperature (the stand-in's 25.3 ℃) is shown again.
        assertEquals("25.3 ℃", AppHarness.text(root(again), ViewIds.temp_value));

        // FFT length 2048: 0.625 Hz a bin, so 80 Hz at 128 and 160 Hz at 256.
        again.findViewById(ViewIds.fftLen_TextView).performClick();
        ContentListEditActivity choice = (ContentListEditActivity) AppHarness.openStarted(again);
        ListView options = choice.findViewById(ViewIds.list_content);
        options.performItemClick(null, 2, 0);
        choice.findViewById(IdResources.saveTextView).performClick();
        AppHarness.returnResult(again, choice);
        AppHarness.pump(500);
        assertEquals("2048", AppHarness.text(root(again), ViewIds.fftLen_TextView));
        assertEquals(128, peakBin(again, ViewIds.line_chart_1F));
        assertEquals(256, peakBin(again, ViewIds.line_chart_2F));
    }

    @Test
    public void temperatureChannelOnBringsTemperatureAndPowerFromCalibrationPacket() throws Exception {
        Instrument.reset();
        signal(2.5, 4, 0.8);
        Instrument.set("temp", 27.4);
        Instrument.set("power", 372);
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        PointParamActivity param = pointScreen(main, "ivs101g-standin");
        // The seeded first point has its temperature channel on.
        GsViewActivity gs = openLongCapture(param, 2);
        startAndWait(gs);
        assertEquals(Arrays.asList(15), Instrument.commands());
        assertEquals("27.4 ℃", AppHarness.text(root(gs), ViewIds.temp_value));
        assertEquals("3.72 V", AppHarness.text(root(gs), ViewIds.power_value));
        assertEquals(2 * FS, entries(gs, ViewIds.line_chart_1).size());
        assertEquals(2.5f, max(gs, ViewIds.line_chart_1), 0.1f);
        assertEquals(4f, max(gs, ViewIds.line_chart_2), 0.1f);
        assertEquals(0.8f, max(gs, ViewIds.line_chart_3), 0.1f);
    }

    @Test
    public void longSampleOnlyForIvs101gAndStopSendsCommand6() throws Exception {
        Instrument.reset();
        Instrument.set("silent", 15);
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        PointParamActivity param = pointScreen(main, "ivs101-standin");
        assertEquals(View.GONE, param.findViewById(R.id.longSample).getVisibility());
        param.findViewById(R.id.bindTextView).performClick(); // unbind
        bind(param, "iVS101G-standin");
        assertEquals(View.VISIBLE, param.findViewById(R.id.longSample).getVisibility());

        GsViewActivity gs = openLongCapture(param, 10);
        gs.findViewById(ViewIds.startBtn).performClick();
        for (int i = 0; i < 50 && !Instrument.commands().contains(15); i++) {
            AppHarness.pump(100);
        }
        gs.findViewById(ViewIds.startBtn).performClick();
        assertEquals(gs.getString(R.string.start), AppHarness.text(root(gs), ViewIds.startBtn));
        for (int i = 0; i < 50 && !Instrument.commands().contains(6); i++) {
            AppHarness.pump(100);
        }
        assertEquals(Arrays.asList(15, 6), Instrument.commands());
    }
}
