/*
 * Robolectric tests that drive the app's batch export of saved samples, its route export and
 * import, and its wave import through real menu clicks, then check the files and database rows
 * left behind. Each test prepares the device, launches the main activity, and pumps the looper
 * until a progress dialog gives way to a result dialog, which awaitResult waits for. Batch export
 * writes into a folder named after the Android ID, under the session's output directory.
 * importFile walks the import screen and the file picker so that a chosen file reaches the import
 * task.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.AppRunner;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class ImportExportTest {

    /** Lets the app run until its progress dialog gives way to the result. */
    private static void awaitResult() {
        // ProgressDialog is itself an AlertDialog, so the loop stops only once a different dialog
        // is latest. The loop runs at most 100 rounds of 100 ms, and if no dialog is showing it
        // returns at once.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
            AppHarness.pump(100);
        }
    }

    @Test
    public void batchExportWritesEachSavedSampleOnceAsJsonWithItsWave() throws Exception {
        AppHarness.prepareDevice();
        // A device has an Android ID: the app names its record folder after it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c0de1");
        Activity main = AppHarness.launch().get();
        // The three floats are per-channel amplitudes: b.wave has x at peak 5, which the checks
        // below turn into RMS 3.5355, peak 5 and peak-to-peak 10.
        SavedSamples.importWave(SavedSamples.wave("a.wave", 3f, 1f, 2f));
        SavedSamples.importWave(SavedSamples.wave("b.wave", 5f, 2f, 4f));

        shadowOf(main).clickMenuItem(ViewIds.batchExport);
        awaitResult();
        // Two saved samples, so the result dialog reports 2 exported.
        assertEquals(main.getString(R.string.exported_number, 2),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        File records = new File(new File(Environment.getExternalStorageDirectory(),
                SessionManager.getInstance2().getOutputDirName()), "5a3c0de1");
        String[] names = records.list();
        // After sorting, the test expects the two .json records, numbered _1 and _2 by sample, to
        // come before the copied wave files.
        Arrays.sort(names);
        // 4 entries: one JSON record per sample plus a byte-for-byte copy of each wave file.
        assertEquals(4, names.length);
        assertTrue(names[0].endsWith("_1.json"));
        assertTrue(names[1].endsWith("_2.json"));
        assertEquals("a.wave", names[2]);
        assertEquals("b.wave", names[3]);
        assertTrue(Arrays.equals(Files.readAllBytes(new File(SavedSamples.filesDir(), "b.wave").toPath()),
                Files.readAllBytes(new File(records, "b.wave").toPath())));
        // The record of b.wave, channel x: its RMS as the value, peak and peak-to-peak, its wave.
        JsonObject x = JsonParser.parseString(new String(Files.readAllBytes(new File(records, names[1]).toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("x", x.get("channelInfo").getAsString());
        // 3.5355 is 5 × 0.7071, the RMS of a sine with peak 5; vmArray then holds the peak (5) and
        // the peak-to-peak (10).
        assertEquals(3.5355f, x.get("numericalValue").getAsFloat(), 1e-3f);
        assertEquals(5f, x.get("vmArray").getAsJsonArray().get(0).getAsFloat(), 1e-3f);
        assertEquals(10f, x.get("vmArray").getAsJsonArray().get(1).getAsFloat(), 1e-3f);
        // The attachment is referenced relative to the output directory, as the ID folder plus the
        // wave name.
        assertEquals("5a3c0de1/b.wave", x.get("attachmentUrl").getAsString());

        // Exported samples are not exported again.
        shadowOf(main).clickMenuItem(ViewIds.batchExport);
        awaitResult();
        assertEquals(main.getString(R.string.exported_number, 0),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A second export finds nothing left to export, so the folder still holds the same 4
        // entries.
        assertEquals(4, records.list().length);
    }

    @Test
    public void batchExportEndsWithAnErrorWhenRecordsCannotBeSavedAndStopsWhenCancelled() throws Exception {
        AppHarness.prepareDevice();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c0de1");
        Activity main = AppHarness.launch().get();
        // A file where the record folder goes: no record can be saved.
        File records = new File(new File(Environment.getExternalStorageDirectory(),
                SessionManager.getInstance2().getOutputDirName()), "5a3c0de1");
        // The parent folder must exist so that createNewFile can put a plain file at the record
        // folder's path, which blocks every record write.
        records.getParentFile().mkdirs();
        assertTrue(records.createNewFile());
        SavedSamples.importWave(SavedSamples.wave("a.wave", 3f, 1f, 2f));
        shadowOf(main).clickMenuItem(ViewIds.batchExport);
        awaitResult();
        String failed = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The error text is prefixed with "Error: " and still ends with the count message, here 0.
        assertTrue(failed, failed.startsWith("Error: ") && failed.endsWith(main.getString(R.string.exported_number, 0)));

        // With the folder free but the first record held locked by another writer, the export
        // waits on that record; cancelled there, it leaves all three to the next export.
        assertTrue(records.delete());
        assertTrue(records.mkdirs());
        SavedSamples.importWave(SavedSamples.wave("b.wave", 5f, 2f, 4f));
        SavedSamples.importWave(SavedSamples.wave("c.wave", 4f, 2f, 1f));
        // This asks the database for the first unexported sample, so the test can compute the
        // record name the export will write first.
        File first = new File(records, SessionManager.getInstance2().getDatabaseHelper()
                .queryUnuploadedSamplePoints(0, 10).get(0).prepareJsonFileName());
        // An exclusive lock on that record makes the export wait there. Try-with-resources
        // releases the lock only after the cancel, before the retry below.
        try (FileChannel held = FileChannel.open(first.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = held.lock()) {
            shadowOf(main).clickMenuItem(ViewIds.batchExport);
            // 500 ms lets the export start and block on the lock before its dialog's negative
            // button cancels it.
            AppHarness.pump(500);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppHarness.pump(500);
        }
        shadowOf(main).clickMenuItem(ViewIds.batchExport);
        awaitResult();
        // Nothing was marked exported by the cancelled run, so a.wave, b.wave and c.wave all go
        // out now: 3.
        assertEquals(main.getString(R.string.exported_number, 3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 6 entries: three records plus three wave copies.
        assertEquals(6, records.list().length);
    }

    /** Main menu, import, local import: picks dir/file in the file screen and lets the import run. */
    private static Activity importFile(Activity main, String dir, String file) {
        shadowOf(main).clickMenuItem(ViewIds.import1);
        Activity imports = SavedSamples.open(main);
        ((ListView) imports.findViewById(ViewIds.list_baseInfo)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(imports).getNextStartedActivityForResult();
        Activity files = Robolectric.buildActivity(OpenFileActivity.class, pick.intent).setup().get();
        ListView list = files.findViewById(ViewIds.LvList);
        // The picker lists folders with a trailing slash, so the folder is opened first and the
        // file is then picked inside it.
        for (String name : new String[] {dir + "/", file}) {
            int i = 0;
            // The search has no bound: a name missing from the list ends in an out-of-range
            // exception from the adapter.
            while (!name.equals(list.getAdapter().getItem(i))) {
                i++;
            }
            list.performItemClick(null, i, i);
        }
        files.findViewById(IdResources.saveTextView).performClick();
        // The picker's result code and intent are handed back to the import screen by hand.
        shadowOf(imports).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        // This waits up to 100 rounds of 100 ms for the import's own progress dialog to close.
        for (int i = 0; i < 100 && ImportListActivity.progressDialog2.isShowing(); i++) {
            AppHarness.pump(100);
        }
        return imports;
    }

    @Test
    public void routeConfigExportsToJsonAndImportsBackAndAnImportedWaveShowsInHistory() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        // The S3 copy of the export belongs to the upload tests; here it fails at once.
        AppSettings.setS3Endpoint(main, "http://127.0.0.1:1");

        // Export first asks for a name in a text editor. The checks below expect the typed "Route"
        // to land as route.json in the folder named after the app.
        shadowOf(main).clickMenuItem(ViewIds.export1);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        Activity name = Robolectric.buildActivity(ContentTextEditActivity.class, ask.intent).setup().get();
        ((EditText) name.findViewById(ViewIds.content_edit_result)).setText("Route");
        name.findViewById(IdResources.saveTextView).performClick();
        shadowOf(main).receiveResult(ask.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        awaitResult();
        File dir = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name));
        File route = new File(dir, "route.json");
        assertEquals(main.getString(R.string.export_success, route.getAbsolutePath()),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Gson is built with the date format used for the export, so the file parses back into
        // PathDef objects.
        PathDef[] exported = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(new String(Files.readAllBytes(route.toPath()), StandardCharsets.UTF_8), PathDef[].class);
        // The seeded route: "Pump station" with 4 points, the first of which has 4 channels.
        assertEquals("Pump station", exported[0].getName());
        assertEquals(4, exported[0].getPointList().size());
        assertEquals(4, exported[0].getPointList().get(0).getChannelList().size());

        // The exported file imported back: a second route with the same points, under a new name.
        importFile(main, main.getString(R.string.app_name), "route.json");
        assertEquals(main.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
        SessionManager app = SessionManager.getInstance2();
        // Importing the same route again adds a second path. Because the name is taken it gets the
        // suffix "1", and it becomes the current path.
        assertEquals(2, app.getDatabaseHelper().queryPaths().size());
        assertEquals("Pump station1", app.getCurrentPath().getName());
        assertEquals(4, app.getDatabaseHelper().queryPointsByPathId(app.getCurrentPath().getId()).size());

        // A wave file goes into the current point and shows in its history.
        SavedSamples.wave("w.wave", 4f, 2f, 1f);
        importFile(main, "waves", "w.wave");
        main.findViewById(ViewIds.historyTextView).performClick();
        Activity history = SavedSamples.open(main);
        assertEquals(Arrays.asList("w.wave x:2.83 y:1.41 z:0.71"), SavedSamples.rows(
                SavedSamples.fragment(history, HistoryListFragment.class).listView, ViewIds.fileName_TextView, ViewIds.fileValue_TextView));
        // The imported wave sample is filed under the current path's id.
        assertEquals(app.getCurrentPath().getId(),
                app.getDatabaseHelper().querySamplePointData(app.getCurrentPoint().getId(), 0, 1).get(0).getPathId());

        // A .json file that is no route configuration is refused with the task's own word.
        Files.write(new File(dir, "notes.json").toPath(), "not a route".getBytes(StandardCharsets.UTF_8));
        importFile(main, main.getString(R.string.app_name), "notes.json");
        // The dialog shows the import task's bare "error", and the path count stays at 2.
        assertEquals("error", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, app.getDatabaseHelper().queryPaths().size());

        // A listed folder deleted on disk before its row is tapped opens as an empty list.
        File gone = new File(Environment.getExternalStorageDirectory(), "gone");
        gone.mkdir();
        // Built without an intent, the file screen's listing includes the gone/ folder just
        // created in external storage.
        Activity files = Robolectric.buildActivity(OpenFileActivity.class).setup().get();
        ListView list = files.findViewById(ViewIds.LvList);
        int row = ((ArrayAdapter<String>) list.getAdapter()).getPosition("gone/");
        // The folder is removed after the list is built but before its row is tapped, so the tap
        // opens a list with zero entries.
        gone.delete();
        list.performItemClick(null, row, row);
        assertEquals(0, list.getAdapter().getCount());
    }
}
