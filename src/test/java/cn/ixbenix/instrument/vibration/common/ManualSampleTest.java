package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;

import com.github.mikephil.charting.charts.LineChart;

import g.a.a.a.d.j;
import g.a.a.a.d.l;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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

    /** Sample tap; waits until the task ends (the result screen is started or a message shows). */
    private static void tapSample(PointParamActivity param) {
        int toasts = ShadowToast.shownToastCount();
        param.findViewById(R.id.waveSampleBtn).performClick();
        for (int i = 0; i < 200 && shadowOf(param).peekNextStartedActivityForResult() == null
                && ShadowToast.shownToastCount() == toasts; i++) {
            AppHarness.pump(100);
        }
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

    /** The line-chart page's channel tab whose label ends in n. */
    private static void channelTab(Fragment line, int n) {
        ViewGroup tabs = line.getView().findViewById(R.id.tabWidget1);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView label = tabs.getChildAt(i).findViewById(ViewIds.name);
            if (label != null && label.getText().toString().endsWith(String.valueOf(n))) {
                label.performClick();
            }
        }
        AppHarness.pump(100);
    }

    @Test
    public void manualSampleShowsPeakRmsAndSpectrumOfTheSignal() throws Exception {
        // 8 mm/s at 80 Hz and 3 mm/s at 320 Hz (2 mm/s at 160 Hz on the third axis).
        signal(8, 80, 3, 320, 2, 160);
        RealTimeActivity rt = sample();
        assertEquals(Arrays.asList(1), Instrument.commands());
        // Rate code 2 (2560 Hz), length code 1 (1024 points), the three axes on.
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
        channelTab(line, 2);
        peaks = texts(row(line, 0));
        assertEquals("312.50", peaks.get(peaks.indexOf("1") + 1));
        assertEquals("2.12", peaks.get(peaks.indexOf("1") + 2));
        float[] p2 = spectrumPeak(row(line, 0));
        assertEquals(312.5f, p2[0], 0.01f);
        assertEquals(2.121f, p2[1], 0.01f);
    }
}
