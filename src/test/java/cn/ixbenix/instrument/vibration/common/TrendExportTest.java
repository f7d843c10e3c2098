/*
 * Checks the trend screen against samples stored in two ways: wave files written by SavedSamples
 * and imported, and spot samples built in memory and saved through SampleDataUtil. Each chart the
 * list adapter builds is reduced to its label and values, and each CSV the export menu writes is
 * found in the app-named folder on external storage and read back as lines. The values follow from
 * the sine amplitudes written: an amplitude a gives a peak-to-peak value of 2a and an RMS value of
 * a/√2. The range controls, the date picker screen and the all-points export are driven in
 * between.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.ListView;

import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.router.AppHarness;

import com.github.mikephil.charting.charts.LineChart;

import g.a.a.a.d.j;
import g.a.a.a.d.l;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrendExportTest {

    /** Each chart of the list as "label=v1,v2,...", read back from the chart's line data. */
    private static List<String> charts(ListView list) {
        List<String> charts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LineChart chart = list.getAdapter().getView(i, null, list).findViewById(ViewIds.chart_pkpkch);
            // Only the first data set of each chart is read; its label and entries give the text.
            l set = (l) chart.getLineData().f(0);
            StringBuilder s = new StringBuilder(set.label).append('=');
            for (j e : set.entries) {
                s.append(String.format("%.2f,", e.c()));
            }
            charts.add(s.toString());
        }
        return charts;
    }

    /** Trend menu, export, "current point"; returns the lines of the CSV file it wrote. */
    private static List<String> exportThisPoint(Activity trend) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), trend.getString(R.string.app_name));
        // The folder may not exist before the first export, so the files present beforehand
        // default to none.
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<>();
        // Submenu item id 10 brings up the scope dialog; item 0 of that dialog is the current
        // point.
        shadowOf(trend).getOptionsMenu().findItem(ViewIds.action_more).getSubMenu().performIdentifierAction(10, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHarness.pump(500);
        // The new CSV is whichever name was not in the folder before; its name must end with the
        // current point's name.
        for (File csv : dir.listFiles()) {
            if (!before.contains(csv.getName())) {
                assertTrue(csv.getName().endsWith("_" + SessionManager.getInstance2().getCurrentPoint().getName() + ".csv"));
                return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no CSV file written");
    }

    /** The lines of the exported CSV file whose name ends so. */
    private static List<String> exported(Activity trend, String suffix) throws Exception {
        // The folder is matched only by suffix, so the first file that ends with it is read.
        File dir = new File(Environment.getExternalStorageDirectory(), trend.getString(R.string.app_name));
        for (File csv : dir.listFiles()) {
            if (csv.getName().endsWith(suffix)) {
                return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no CSV file ending " + suffix);
    }

    @Test
    public void trendShowsSavedValuesOverChosenRangeAndExportsThemToCsv() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        // Amplitudes 3, 1 and 2 on x, y and z, then 5, 2 and 4: the first chart's peak-to-peak
        // values are 2×3=6 and 2×5=10, and the RMS values are 3/√2≈2.12 and 5/√2≈3.54.
        SavedSamples.importWave(SavedSamples.wave("a.wave", 3f, 1f, 2f));
        SavedSamples.importWave(SavedSamples.wave("b.wave", 5f, 2f, 4f));

        main.findViewById(ViewIds.trendTextView).performClick();
        Activity trend = SavedSamples.open(main);
        TrendChartFragment x = SavedSamples.fragment(trend, TrendChartFragment.class);
        List<String> shown = charts(x.listView);
        assertEquals(8, shown.size());
        assertEquals("PK-PK=6.00,10.00,", shown.get(0));
        assertEquals("RMS=2.12,3.54,", shown.get(2));

        // A month back holds nothing; a stop time picked a day ahead brings both samples back.
        x.getView().findViewById(ViewIds.prevMonthBtn).performClick();
        x.getView().findViewById(ViewIds.okBtn).performClick();
        // No saved sample falls in the month before, so the adapter has no charts.
        assertEquals(0, x.listView.getAdapter().getCount());
        List<String> empty = exportThisPoint(trend);
        // With no samples, the file holds only the two lines that come before the sample rows.
        assertEquals(2, empty.size());
        // Export, all points, over the same range: this point's file is written anew, not added
        // to, and each point's file has that point's own channels.
        shadowOf(trend).getOptionsMenu().findItem(ViewIds.action_more).getSubMenu().performIdentifierAction(10, 0);
        // Item 1 of the scope dialog is all points.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHarness.pump(500);
        // Equal to the earlier single-point file, so rewriting it left the same two lines.
        assertEquals(empty, exported(trend, "_Motor drive end.csv"));
        // The other point's heading shows acceleration channels, while the current point's export
        // shows velocity.
        assertEquals("Date/Time,Acceleration|g,Acceleration|g,Acceleration|g,Temperature|,",
                exported(trend, "_Pump non-drive end.csv").get(1));
        x.getView().findViewById(ViewIds.stopTime_TextView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(trend).getNextStartedActivityForResult();
        // The stop-time tap starts the date screen for a result; it is built from that same intent
        // so its result can be fed back.
        Activity picker = Robolectric.buildActivity(DataTimeSelectActivity.class, pick.intent).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) picker.findViewById(ViewIds.myDatePicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(cn.ixbenix.instrument.bluetoothcommon.IdResources.saveTextView).performClick();
        // Delivers the date screen's result to the trend screen as the framework would, which sets
        // the stop time.
        shadowOf(trend).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        x.getView().findViewById(ViewIds.text_okBtn).performClick();
        // With the range widened, the charts equal those first shown.
        assertEquals(shown, charts(x.listView));

        // Export, this point: the CSV holds each sample's time and the values the history shows.
        List<String> lines = exportThisPoint(trend);
        assertEquals(4, lines.size());
        assertEquals("Date/Time,Velocity|mm/s,Velocity|mm/s,Velocity|mm/s,Temperature|,", lines.get(1));
        // Each sample row ends with the RMS values: 3/√2≈2.12, 1/√2≈0.71 and 2/√2≈1.41 for the
        // first sample.
        assertTrue(lines.get(2).endsWith(",x:2.12 y:0.71 z:1.41"));
        assertTrue(lines.get(3).endsWith(",x:3.54 y:1.41 z:2.83"));
    }

    /** Saves a sample of the point through the app's save path: x and y sampled, a line at 80 Hz. */
    private static void saveSpot(PointDef point, float amp) {
        VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();
        SamplePointData sample = new SamplePointData();
        // init, then initChannelDef and initData, set up the channel lists and the LEN-sized
        // arrays that the loop below fills.
        sample.init();
        sample.initChannelDef(db, point);
        sample.setPointId((int) point.getId());
        sample.setPathId(point.getPathId());
        sample.setSampleFreq(2560);
        sample.initData(SavedSamples.LEN);
        // Only channels 0 and 1 are filled, so the third axis has no peaks.
        for (int ch = 0; ch < 2; ch++) {
            SampleChannelData data = sample.getChannelDataList().get(ch);
            data.setEnabled(true);
            // Channel 1 gets twice the amplitude of channel 0, so amp 3 gives 3 and 6.
            data.setAmp(amp * (ch + 1));
            SampleChannelTrend trend = sample.getChannelTrendList().get(ch);
            for (int i = 0; i < SavedSamples.LEN; i++) {
                trend.getM_pflSampleDataTCH()[i] = (float) (amp * Math.sin(2 * Math.PI * i * 8 / SavedSamples.LEN));
                // The spectrum's only peak is at bin 8; with 2560 Hz sampling over 256 points that
                // bin is 8×2560/256 = 80 Hz, and its value equals the channel amplitude.
                trend.getM_pflSampleDataFCH()[i] = i == 8 ? amp * (ch + 1) : 0.01f;
            }
        }
        SampleDataUtil.saveSamplePoint(db, sample, true);
    }

    @Test
    public void spotPointTrendShowsEachChannelAndExportsSpectrumPeaks() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        SessionManager app = SessionManager.getInstance2();
        PointDef point = app.getCurrentPoint();
        // Point type 2 is stored before saving, so the samples and the trend screen treat the
        // point as a spot point.
        point.setPointType(2);
        app.getDatabaseHelper().updatePoint(point, app.getCurrentPath().getId());
        saveSpot(point, 3f);
        saveSpot(point, 5f);

        main.findViewById(ViewIds.trendTextView).performClick();
        Activity trend = SavedSamples.open(main);
        List<String> shown = charts(SavedSamples.fragment(trend, TrendChartFragment.class).listView);
        assertEquals(2, shown.size());
        // The charts show channel 0's amplitudes, 3 and 5, and then channel 1's doubled values, 6
        // and 10.
        assertTrue(shown.get(0).endsWith("Velocity=3.00,5.00,"));
        assertTrue(shown.get(1).endsWith("Velocity=6.00,10.00,"));

        // Export: one file per axis (channels 1, 2, 3), each sample's spectrum peaks in it.
        shadowOf(trend).getOptionsMenu().findItem(ViewIds.action_more).getSubMenu().performIdentifierAction(0, 0);
        AppHarness.pump(500);
        File dir = new File(Environment.getExternalStorageDirectory(), trend.getString(R.string.app_name));
        String prefix = "_" + point.getName();
        assertEquals(Arrays.asList("80.000\t3.000", "80.000\t5.000"), peaks(dir, prefix + "X.csv"));
        assertEquals(Arrays.asList("80.000\t6.000", "80.000\t10.000"), peaks(dir, prefix + "Y.csv"));
        // The third axis file has no rows, since that channel was never filled.
        assertEquals(Arrays.asList(), peaks(dir, prefix + "Z.csv"));
    }

    /** The frequency and value columns of the rows of the exported file whose name ends so. */
    private static List<String> peaks(File dir, String suffix) throws Exception {
        List<String> peaks = new ArrayList<>();
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(suffix)) {
                // These files are read as UTF-16 and are tab-separated; the first line is a
                // heading and is skipped.
                List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_16);
                for (String line : lines.subList(1, lines.size())) {
                    String[] cells = line.split("\t");
                    // Only the second and third cells are kept, for example "80.000" and "3.000".
                    peaks.add(cells[1] + "\t" + cells[2]);
                }
            }
        }
        return peaks;
    }
}
