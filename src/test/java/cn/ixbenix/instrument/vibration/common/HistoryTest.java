/*
 * Exercises the saved-sample history screen under Robolectric. Each test prepares the device,
 * launches the app and stores samples, either as imported wave files or straight through the
 * database. It then opens history from the main page and checks the lists, the screens they start,
 * and what remains in the database and on disk. Besides the samples, the history list carries
 * three rows: a header first and a "more" footer second from the end, so sample counts are taken
 * as getCount() minus 3. Rows are listed newest first.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.router.AppHarness;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Drags a list row sideways past half the list's width, as a finger does. */
    private static void swipe(ListView list, int position) {
        // The position is turned into a child index, since only visible rows exist as child views.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // Five events 100 ms apart: down at 80% of the width, then three moves and an up, each 18%
        // further left. The drag ends at 8%, covering 72% of the width.
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 100, action, x - i * list.getWidth() * 0.18f, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void historyListsSavedSamplesReopensOneOpensBatchTrendAndSwipeDeletesWithUndo() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        // Two wave files are stored through import for the current point, each with three channel
        // values.
        SavedSamples.importWave(SavedSamples.wave("first.wave", 3f, 1f, 2f));
        SavedSamples.importWave(SavedSamples.wave("second.wave", 5f, 2f, 4f));
        VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();
        // A record saved without a wave file: the list shows it but a tap opens nothing.
        SamplePointData noWave = new SamplePointData();
        noWave.init();
        noWave.initChannelDef(db, SessionManager.getInstance2().getCurrentPoint());
        noWave.setPointId((int) SessionManager.getInstance2().getCurrentPoint().getId());
        SampleDataUtil.saveSamplePoint(db, noWave, false);
        SampleBatch batch = new SampleBatch();
        batch.setPointId(noWave.getPointId());
        db.insertSampleBatch(batch);
        // Read back so the stored creation time is known. The end is set 125000 ms, or 2 min 5 s,
        // later, which the batch tab shows as 02:05.
        batch = db.querySampleBatches(noWave.getPointId(), 0, 1).get(0);
        batch.setEndTime(batch.getCreateTime() + 125000);
        db.updateSampleBatch(batch);

        main.findViewById(ViewIds.historyTextView).performClick();
        Activity history = SavedSamples.open(main);
        HistoryListFragment normal = SavedSamples.fragment(history, HistoryListFragment.class);
        ListView list = normal.listView;
        // Newest first: the record without a file shows a blank name and value, then the wave
        // files. Each shown value is the imported one divided by √2, for example 5 → 3.54 and 2 →
        // 1.41.
        assertEquals(Arrays.asList(" ", "second.wave x:3.54 y:1.41 z:2.83", "first.wave x:2.12 y:0.71 z:1.41"),
                SavedSamples.rows(list, ViewIds.fileName_TextView, ViewIds.fileValue_TextView));

        // Position 2 is the second.wave row; its sample is reloaded and the real-time screen opens
        // on it.
        list.performItemClick(null, 2, 0);
        AppHarness.pump(300);
        assertTrue(SavedSamples.open(history) instanceof RealTimeActivity);
        assertEquals("second.wave", SampleDataUtil.lastData.getFileName());
        assertEquals(5f, SampleDataUtil.lastData.getChannelTrendList().get(0).getM_pflSampleDataTCH()[8], 1e-4f);
        // Position 1 is the record with no wave file, so nothing starts.
        list.performItemClick(null, 1, 0);
        AppHarness.pump(300);
        assertNull(shadowOf(history).getNextStartedActivity());

        // Swipe the oldest row: undo keeps it, delete removes its row, record and wave file.
        File firstWave = new File(SavedSamples.filesDir(), "first.wave");
        assertTrue(firstWave.exists());
        // Position 3 is the oldest row, first.wave; a swipe shows its undo and delete controls.
        swipe(list, 3);
        View row = list.getChildAt(3 - list.getFirstVisiblePosition());
        View undoPart = (View) row.findViewById(ViewIds.txt_undo).getParent();
        assertEquals(View.VISIBLE, undoPart.getVisibility());
        row.findViewById(ViewIds.txt_undo).performClick();
        assertEquals(View.GONE, undoPart.getVisibility());
        // Undo removes nothing: all three records remain.
        assertEquals(3, db.querySamplePointData(noWave.getPointId(), 0, 10).size());
        swipe(list, 3);
        assertEquals(View.VISIBLE, undoPart.getVisibility());
        row.findViewById(ViewIds.txt_delete).performClick();
        AppHarness.pump(100);
        // Two sample rows remain, besides the list's three other rows.
        assertEquals(2, list.getAdapter().getCount() - 3);
        assertEquals(2, db.querySamplePointData(noWave.getPointId(), 0, 10).size());
        assertFalse(firstWave.exists());

        // The batch tab lists the batch; a tap opens its trend over the batch's time.
        TabHost tabs = history.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1); // what a tap on the tab does (the host keeps its tabs off the widget here)
        AppHarness.pump(300);
        // The batch list is read from the fragment's own view after the tab switch has been
        // pumped.
        ListView batches = SavedSamples.fragment(history, BatchListFragment.class).getView().findViewById(ViewIds.list_content);
        assertEquals(Arrays.asList(batch.getName() + " 02:05"),
                SavedSamples.rows(batches, ViewIds.name_TextView, ViewIds.time_TextView));
        // Position 1 is the single batch; its trend intent carries the batch's start and end
        // times.
        batches.performItemClick(null, 1, 0);
        Intent trend = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryTrendActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals(batch.getCreateTime(), trend.getLongExtra("startTime", 0));
        assertEquals(batch.getEndTime(), trend.getLongExtra("endTime", 0));
    }

    @Test
    public void aSampleWhoseWaveFileIsGoneOpensWithAnEmptyChartPage() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        // The wave is imported and its file then deleted, so the record remains with no file
        // behind it.
        SavedSamples.importWave(SavedSamples.wave("gone.wave", 3f, 1f, 2f));
        assertTrue(new File(SavedSamples.filesDir(), "gone.wave").delete());

        main.findViewById(ViewIds.historyTextView).performClick();
        Activity history = SavedSamples.open(main);
        // Tapping the sample still opens its screen; tab 2 holds the charts, and none is built.
        SavedSamples.fragment(history, HistoryListFragment.class).listView.performItemClick(null, 1, 0);
        AppHarness.pump(300);
        Activity sample = SavedSamples.open(history);
        ((TabHost) sample.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.pump(300);
        ListView charts = SavedSamples.fragment(sample, LineChartFragment.class).getView().findViewById(ViewIds.list_view);
        assertEquals(0, charts.getAdapter().getCount());
    }

    @Test
    public void deleteHistoryKeepsRecentSamplesThenDeletesThisPointsRowsAndWaves() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        SessionManager app = SessionManager.getInstance2();
        // Point 1 gets one sample and point 0 gets two, so deletion on point 0 can be checked
        // against a point it must not touch.
        app.setPointIndex(1);
        SavedSamples.importWave(SavedSamples.wave("other.wave", 1f, 1f, 1f));
        long otherPoint = app.getCurrentPoint().getId();
        app.setPointIndex(0);
        SavedSamples.importWave(SavedSamples.wave("a.wave", 3f, 1f, 2f));
        SavedSamples.importWave(SavedSamples.wave("b.wave", 5f, 2f, 4f));
        long point = app.getCurrentPoint().getId();
        VibrationDatabaseHelper db = app.getDatabaseHelper();

        main.findViewById(ViewIds.historyTextView).performClick();
        Activity history = SavedSamples.open(main);
        // "Older than 30 days, this point": both samples are new, so nothing goes.
        deleteOption(history, 2);
        assertEquals(2, db.querySamplePointData(point, 0, 10).size());
        // "All of this point": its rows and wave files go, the other point's stay.
        deleteOption(history, 3);
        assertEquals(0, db.querySamplePointData(point, 0, 10).size());
        // No sample rows remain in the list, only its three other rows.
        assertEquals(0, SavedSamples.fragment(history, HistoryListFragment.class).listView.getAdapter().getCount() - 3);
        assertFalse(new File(SavedSamples.filesDir(), "a.wave").exists());
        assertFalse(new File(SavedSamples.filesDir(), "b.wave").exists());
        assertEquals(1, db.querySamplePointData(otherPoint, 0, 10).size());
        assertTrue(new File(SavedSamples.filesDir(), "other.wave").exists());
    }

    @Test
    public void pagingPastFortyRowsDropsRowsFromTheListButKeepsTheirSamples() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();
        long point = SessionManager.getInstance2().getCurrentPoint().getId();
        // 45 records with display values s1 to s45, saved oldest first.
        for (int i = 1; i <= 45; i++) {
            SamplePointData sample = new SamplePointData();
            sample.init();
            sample.initChannelDef(db, SessionManager.getInstance2().getCurrentPoint());
            sample.setPointId((int) point);
            sample.setDisplayValue("s" + i);
            SampleDataUtil.saveSamplePoint(db, sample, false);
        }

        main.findViewById(ViewIds.historyTextView).performClick();
        Activity history = SavedSamples.open(main);
        ListView list = SavedSamples.fragment(history, HistoryListFragment.class).listView;
        for (int page = 0; page < 5; page++) {
            // Five taps on the footer, each pumped so the page loads before the next tap.
            list.performItemClick(null, list.getCount() - 2, 0); // the "more" footer
            AppHarness.pump(200);
        }
        List<String> rows = SavedSamples.rows(list, ViewIds.fileName_TextView, ViewIds.fileValue_TextView);
        // Forty rows, s40 down to s1: the five newest, s41 to s45, have left the list, yet all 45
        // records stay in the database.
        assertEquals(40, rows.size());
        assertEquals(" s40", rows.get(0));
        assertEquals(" s1", rows.get(39));
        assertEquals(45, db.querySamplePointData(point, 0, 100).size());

        // The last "more" found the end; a delete reloads the list from its start, and "more"
        // pages on again.
        deleteOption(history, 2);
        list.performItemClick(null, list.getCount() - 2, 0);
        AppHarness.pump(200);
        // After the reload and one more page, the list holds 20 sample rows.
        assertEquals(20, list.getCount() - 3);
    }

    private static void deleteOption(Activity history, int option) {
        // The delete menu opens a list of options; the chosen one then asks for confirmation,
        // which is accepted.
        shadowOf(history).clickMenuItem(ViewIds.menu_delete);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        AppHarness.pump(100);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A long pump gives the deletion and the list reload time to finish.
        AppHarness.pump(500);
    }
}
