/*
 * Robolectric tests, run under AppRunner, that choose an upload method through AppSettings and
 * save samples straight into the database and wave files. They then trigger route rounds, sample
 * export, batch upload or configuration export, and read the results back from UploadServers.
 * Several tests first point the address at a probed port with nothing listening to see the failure
 * path, then at a running server. setUp starts the servers, launches the main page and selects a
 * point, which the helpers round and savedSample use as the current point. Every wait is a bounded
 * loop that pumps the app until a header or dialog text changes.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.vibration.common.ContentTextEditActivity;
import cn.ixbenix.instrument.vibration.common.HistoryListFragment;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.AppRunner;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 25-27, 29 and 30: samples and the route configuration leave the app by the upload method of
 * its settings and arrive on the servers of UploadServers, read back from them there.
 */
@RunWith(AppRunner.class)
@Config(shadows = DeviceSleep.class)
public class UploadTest {

    /** The device code, a folder on the servers: a new one for each test, as the servers live on. */
    private final String device = "VR-" + Long.toString(System.nanoTime(), 36);
    /**
     * Set fresh in setUp for each test.
     */
    private Activity main;
    private Context app;
    private VibrationDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        UploadServers.start();
        AppHarness.prepareDevice();
        main = AppHarness.launch().get();
        app = RuntimeEnvironment.getApplication();
        db = SessionManager.getInstance2().getDatabaseHelper();
        // the local server and the MQTT broker are reached through the same four settings
        AppSettings.setUserName(app, UploadServers.USER);
        AppSettings.setUserCode(app, UploadServers.CODE);
        AppSettings.setRootFolder(app, UploadServers.FOLDER);
        AppSettings.setLocalDeviceCode(app, device);
        // Set for every test, so cloud uploads reach the proxy unless a test changes the endpoint.
        AppSettings.setS3Endpoint(app, UploadServers.s3Endpoint());
        ListView points = main.findViewById(ViewIds.list_point);
        // Clicking list item 1 makes that point current for savedSample and round.
        points.performItemClick(null, 1, 0);
    }

    @Test
    public void routeRoundsSendUnsentSamplesToTheLocalServerOnceItIsUpThenDropThoseOlderThanTheSaveDays() throws Exception {
        // The address points at a freshly probed port with nothing listening, so the first round's
        // upload fails and the sample stays unuploaded.
        AppSettings.setLocalServer(app, true);
        AppSettings.setIpAddress(app, "127.0.0.1:" + UploadServers.freePort());
        SamplePointData recent = savedSample(3f, 0);
        assertEquals("Upload failed", round());
        assertTrue(ids(db.queryUnuploadedSamplePoints(0, 10)).contains(recent.getId()));

        AppSettings.setIpAddress(app, "127.0.0.1:" + UploadServers.ftpPort);
        AppSettings.setSampleLocalSaveDays(app, 2);
        SessionManager.getInstance2().loadSampleRate();
        // Five days old against a two-day limit, so the round must drop it after uploading it.
        SamplePointData old = savedSample(1.5f, 5);
        // A header starting with "Last upload" marks success, and afterwards no sample is left
        // pending.
        assertTrue(round().startsWith("Last upload  "));
        assertTrue(db.queryUnuploadedSamplePoints(0, 10).isEmpty());
        // On the FTP server, records go under FOLDER/demojson/<device> and waves under
        // FOLDER/demowave/<device>. Each record's amplitudes must match the saved channels.
        File json = new File(UploadServers.ftpHome, UploadServers.FOLDER + "/demojson/" + device);
        File waves = new File(UploadServers.ftpHome, UploadServers.FOLDER + "/demowave/" + device);
        for (SamplePointData s : new SamplePointData[] {old, recent}) {
            assertEquals(amps(s), amps(new String(Files.readAllBytes(new File(json, s.prepareJsonFileName()).toPath()),
                    StandardCharsets.UTF_8)));
            assertTrue(new File(waves, s.getFileName()).isFile());
        }
        // The uploaded wave must equal the local wave file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(filesDir(), recent.getFileName()).toPath()),
                Files.readAllBytes(new File(waves, recent.getFileName()).toPath()));
        // then the samples older than two days go, rows and wave file
        List<Long> kept = ids(db.querySamplePointData(recent.getPointId(), 0, 10));
        assertTrue(kept.contains(recent.getId()));
        assertFalse(kept.contains(old.getId()));
        assertFalse(new File(filesDir(), old.getFileName()).exists());
    }

    @Test
    public void exportOfAnOpenedSamplePublishesItToTheMqttBrokerOnceUpThenSendsRecordAndWaveToTheLocalServer() throws Exception {
        // Export goes to MQTT, first against a dead port, so the dialog shows "Error:" and the
        // sample stays first among the unuploaded.
        AppSettings.setUploadToMqttServer(app, true);
        AppSettings.setIpAddress(app, "127.0.0.1:" + UploadServers.freePort());
        SamplePointData saved = savedSample(2f, 0);
        main.findViewById(ViewIds.historyTextView).performClick();
        Activity history = open(main);
        // Only the visible history fragment's list is clicked, on item 1, which starts the sample
        // view.
        for (Fragment f : ((FragmentActivity) history).getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryListFragment && f.isVisible()) {
                ((ListView) f.getView().findViewById(ViewIds.list_content)).performItemClick(null, 1, 0);
            }
        }
        AppHarness.pump(500);
        Activity sample = open(history);
        // SampleDataUtil.lastData holds the sample the view opened, which must be the one just
        // saved.
        assertEquals(saved.getId(), SampleDataUtil.lastData.getId());
        ShadowAlertDialog.reset();
        shadowOf(sample).clickMenuItem(ViewIds.menu_export);
        String failure = waitForDialog("", 10000);
        assertTrue(failure, failure.startsWith("Error:"));
        assertEquals(saved.getId(), db.queryUnuploadedSamplePoints(0, 10).get(0).getId());

        AppSettings.setIpAddress(app, "127.0.0.1:" + UploadServers.mqttPort);
        shadowOf(sample).clickMenuItem(ViewIds.menu_export);
        // On success the dialog says "Uploaded" and the broker has one message whose amplitudes
        // match. Nothing is left pending.
        assertEquals("Uploaded", waitForDialog("Uploaded", 10000));
        assertEquals(amps(SampleDataUtil.lastData), amps(UploadServers.nextMqttMessage()));
        assertTrue(db.queryUnuploadedSamplePoints(0, 10).isEmpty());

        // With MQTT off and the local server on, the same export sends the record and the wave to
        // FTP.
        AppSettings.setUploadToMqttServer(app, false);
        AppSettings.setLocalServer(app, true);
        AppSettings.setIpAddress(app, "127.0.0.1:" + UploadServers.ftpPort);
        ShadowAlertDialog.reset();
        shadowOf(sample).clickMenuItem(ViewIds.menu_export);
        assertEquals("Uploaded", waitForDialog("Uploaded", 10000));
        File json = new File(UploadServers.ftpHome, UploadServers.FOLDER + "/demojson/" + device);
        assertEquals(amps(saved), amps(new String(Files.readAllBytes(new File(json, saved.prepareJsonFileName()).toPath()),
                StandardCharsets.UTF_8)));
        assertArrayEquals(Files.readAllBytes(new File(filesDir(), saved.getFileName()).toPath()),
                Files.readAllBytes(new File(UploadServers.ftpHome, UploadServers.FOLDER + "/demowave/" + device
                        + "/" + saved.getFileName()).toPath()));
    }

    @Test
    public void localFileRoundThenBatchUploadOfTheExportedFilesSendsThemToTheCloudOrSetsThemAside() throws Exception {
        // The local-file method writes records and waves under the output directory, in a folder
        // named after the device code.
        AppSettings.setUploadToLocalFile(app, true);
        SamplePointData a = savedSample(2f, 0);
        SamplePointData b = savedSample(3f, 0);
        assertTrue(round().startsWith("Last upload  "));
        File exported = new File(outputDir(), device);
        File record = new File(exported, a.prepareJsonFileName());
        byte[] recordBytes = Files.readAllBytes(record.toPath());
        assertEquals(amps(a), amps(text(recordBytes)));
        byte[] waveBytes = Files.readAllBytes(new File(exported, a.getFileName()).toPath());
        assertArrayEquals(Files.readAllBytes(new File(filesDir(), a.getFileName()).toPath()), waveBytes);

        // a and b, and the sample that the round took itself
        batchUploadFiles();
        // The dialog reads "Uploaded: 3". Each pair goes to the demojson and demowave buckets
        // under <device>/, and the local record file is deleted afterwards.
        assertEquals("Uploaded: 3", waitForDialog("Uploaded: 3", 15000));
        assertArrayEquals(recordBytes, UploadServers.s3Bytes("demojson", device + "/" + a.prepareJsonFileName()));
        assertArrayEquals(waveBytes, UploadServers.s3Bytes("demowave", device + "/" + a.getFileName()));
        assertEquals(amps(b), amps(text(UploadServers.s3Bytes("demojson", device + "/" + b.prepareJsonFileName()))));
        assertFalse(record.exists());

        // with the cloud unreachable the pair is moved to error/ and the upload ends with its error
        SamplePointData c = savedSample(4f, 0);
        // c is exported by a second round, and then the S3 endpoint is moved to a dead port.
        round();
        AppSettings.setS3Endpoint(app, "http://127.0.0.1:" + UploadServers.freePort());
        batchUploadFiles();
        // The expected text is process_has_error filled with check_network, followed by the count,
        // 0 here.
        String failed = app.getString(R.string.process_has_error, app.getString(R.string.check_network)) + " Uploaded: 0";
        assertEquals(failed, waitForDialog(failed, 15000));
        // Set-aside files keep the device folder under error/ in the output directory, and the
        // exported copy is gone.
        File aside = new File(outputDir(), "error/" + device);
        assertEquals(amps(c), amps(text(Files.readAllBytes(new File(aside, c.prepareJsonFileName()).toPath()))));
        assertTrue(new File(aside, c.getFileName()).isFile());
        assertFalse(new File(exported, c.prepareJsonFileName()).exists());
    }

    @Test
    public void exportedRouteConfigurationGoesToTheCloudAndTheCloudImportReadsItBack() throws Exception {
        // The export asks for a name. Site-A is stored as site-a.json, in lower case, under the
        // app-name folder of external storage, and the same bytes go to the demoreport bucket
        // under AppConfig/.
        shadowOf(main).clickMenuItem(ViewIds.export1);
        edit(main, "Site-A");
        String message = waitForDialog("", 10000);
        File local = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/site-a.json");
        assertEquals(app.getString(R.string.export_success, local.getAbsolutePath()), message);
        byte[] config = UploadServers.s3Bytes("demoreport", "AppConfig/site-a.json");
        assertArrayEquals(Files.readAllBytes(local.toPath()), config);
        assertTrue(text(config).contains("\"Pump station\""));

        shadowOf(main).clickMenuItem(ViewIds.import1);
        Activity imports = open(main);
        ListView items = imports.findViewById(ViewIds.list_baseInfo);
        // a name the cloud does not have is refused
        items.performItemClick(null, 0, 0);
        // site-b is not in the bucket, so the import shows an "error" dialog.
        edit(imports, "site-b");
        assertEquals("error", waitForDialog("", 10000));
        items.performItemClick(null, 0, 0);
        edit(imports, "site-a");
        // After importing site-a, the path list reads "Pump station" and "Pump station1", and the
        // current path has 4 points.
        AppHarness.pump(2000);
        List<String> paths = new ArrayList<>();
        for (PathDef path : SessionManager.getInstance2().getPathList()) {
            paths.add(path.getName());
        }
        assertEquals(List.of("Pump station", "Pump station1"), paths);
        assertEquals(4, SessionManager.getInstance2().getCurrentPath().getPointList().size());
    }

    @Test
    public void batchUploadSendsTheDatabaseRecordsToTheCloud() throws Exception {
        // batch upload is offered unless the method is the local server or the cloud; it sends to the cloud
        AppSettings.setUploadToLocalFile(app, true);
        SamplePointData a = savedSample(2.5f, 0);
        SamplePointData b = savedSample(4.0f, 0);
        // The positive button of the batch dialog uploads the database records. Both a and b reach
        // the buckets with matching amplitudes and waves, and none stays pending.
        shadowOf(main).clickMenuItem(ViewIds.batchUpload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Uploaded: 2", waitForDialog("Uploaded: 2", 20000));
        for (SamplePointData s : new SamplePointData[] {a, b}) {
            String json = text(UploadServers.s3Bytes("demojson", device + "/" + s.prepareJsonFileName()));
            assertEquals(amps(s), amps(json));
            assertArrayEquals(Files.readAllBytes(new File(filesDir(), s.getFileName()).toPath()),
                    UploadServers.s3Bytes("demowave", device + "/" + s.getFileName()));
        }
        assertTrue(db.queryUnuploadedSamplePoints(0, 10).isEmpty());

        // an upload cancelled in its first record (the app waits 3 s after each record) leaves the
        // other two, and that record unless it went through, to the next one
        savedSample(1f, 0);
        savedSample(2f, 0);
        savedSample(3f, 0);
        ShadowAlertDialog.reset();
        shadowOf(main).clickMenuItem(ViewIds.batchUpload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the upload begin its first record before the negative button
        // cancels it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.pump(500);
        ShadowAlertDialog.reset();
        shadowOf(main).clickMenuItem(ViewIds.batchUpload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String next = waitForDialog("", 20000);
        // Either 3 or 2, depending on whether the first record went through before the cancel.
        // Both outcomes leave nothing pending.
        assertTrue(next, next.equals("Uploaded: 3") || next.equals("Uploaded: 2"));
        assertTrue(db.queryUnuploadedSamplePoints(0, 10).isEmpty());
    }

    // --- helpers ---

    /**
     * A route round as the user runs one: the instrument stand-in bound to the current point, the
     * header's start button, then stop once the round's upload result shows; returns that result.
     * (The page's sampling task waits 20 s before its first round.)
     */
    private String round() {
        // Enabling the point and binding the instrument give the round a source to sample.
        PointDef point = SessionManager.getInstance2().getCurrentPoint();
        point.setEnabled(true);
        AppHarness.bindInstrument(point);
        TextView start = main.findViewById(R.id.startATextView);
        start.performClick();
        String before = header();
        // Up to 900 × 100 ms, 90 s of app time, covers the page's initial wait plus the upload.
        // The loop ends as soon as the status text changes.
        for (int i = 0; i < 900 && header().equals(before); i++) {
            AppHarness.pump(100);
        }
        String shown = header();
        // The second click stops the round, and 1 s of pumping lets it wind down.
        start.performClick();
        AppHarness.pump(1000);
        return shown;
    }

    private static List<Long> ids(List<SamplePointData> samples) {
        List<Long> ids = new ArrayList<>();
        for (SamplePointData s : samples) {
            ids.add(s.getId());
        }
        return ids;
    }

    /** Main menu, batch upload, the exported files. */
    private void batchUploadFiles() {
        ShadowAlertDialog.reset();
        shadowOf(main).clickMenuItem(ViewIds.batchUpload);
        // The negative button of the batch dialog selects the exported files rather than the
        // database records.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Types the text into the text editor that the given activity started for a result, saves, and
     * hands the result back as Android would.
     */
    private static void edit(Activity from, String text) {
        ShadowAlertDialog.reset();
        // Takes, and removes from the shadow's queue, the intent the activity last started for a
        // result.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(ContentTextEditActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(ViewIds.content_edit_result)).setText(text);
        editor.findViewById(IdResources.saveTextView).performClick();
        // receiveResult delivers the editor's result code and data to the starter's
        // onActivityResult.
        shadowOf(from).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The upload line of the main page's footer. */
    private String header() {
        return ((TextView) main.findViewById(ViewIds.status_text)).getText().toString();
    }

    /**
     * A sample of the current point saved as the route round saves one (SampleDataUtil.saveSamplePoint):
     * database rows and a wave file, a sine on the vibration channels; taken and stored daysAgo.
     */
    private SamplePointData savedSample(float amp, int daysAgo) {
        PointDef point = SessionManager.getInstance2().getCurrentPoint();
        SamplePointData s = new SamplePointData();
        s.init();
        s.setPathId((int) SessionManager.getInstance2().getCurrentPath().getId());
        s.setPointId((int) point.getId());
        s.setSampleFreq(2560);
        // daysAgo in milliseconds. For example, 5 days gives 5 × 86,400,000 = 432,000,000 ms
        // before now.
        s.setSampleTime(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        s.initChannelDef(db, point);
        s.initData(256);
        int i = 0;
        for (SampleChannelData c : s.getChannelDataList()) {
            // Channels of type below 4 are enabled. i counts every channel, enabled or not, so
            // with amp 2 the first three channels get 2, 4 and 6.
            c.setEnabled(c.getChannelType() < 4);
            c.setAmp(amp * ++i);
            c.setPk(amp * i);
        }
        for (SampleChannelTrend t : s.getChannelTrendList()) {
            float[] wave = t.getM_pflSampleDataTCH();
            for (int k = 0; k < wave.length; k++) {
                // Eight sine periods across each wave, scaled by amp.
                wave[k] = (float) (amp * Math.sin(2 * Math.PI * 8 * k / wave.length));
            }
        }
        SampleDataUtil.saveSamplePoint(db, s, true);
        // the row as if stored that many days ago: retention goes by the time a row was stored
        db.getWritableDatabase().execSQL("UPDATE samplePointData SET createTime = ? WHERE id = ?",
                new Object[] {s.getSampleTime().getTime(), s.getId()});
        return s;
    }

    /** The amplitudes of the sample's enabled channels. */
    private static List<Float> amps(SamplePointData s) {
        List<Float> amps = new ArrayList<>();
        for (SampleChannelData c : s.getChannelDataList()) {
            if (c.isEnabled()) {
                amps.add(c.getAmp());
            }
        }
        return amps;
    }

    /** The numerical values of an uploaded record, one per channel. */
    private static List<Float> amps(String json) {
        List<Float> amps = new ArrayList<>();
        // The record is a JSON array with one object per channel. numericalValue carries the value
        // compared with amps(SamplePointData).
        for (JsonElement row : JsonParser.parseString(json).getAsJsonArray()) {
            amps.add(row.getAsJsonObject().get("numericalValue").getAsFloat());
        }
        return amps;
    }

    private static String text(byte[] bytes) {
        // null passes through, so a missing S3 object gives null text.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Runs the app until the latest alert (not a progress dialog) says the expected text, or for ""
     * says anything; returns what it says then.
     */
    private String waitForDialog(String expected, long millis) {
        long end = System.currentTimeMillis() + millis;
        String text = null;
        // For an empty expected value any non-null message ends the wait, and otherwise only an
        // exact match does. On timeout the last text seen, which may be null, is returned.
        while (System.currentTimeMillis() < end && !(expected.isEmpty() ? text != null : expected.equals(text))) {
            AppHarness.pump(100);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A missing dialog or a progress dialog counts as no text.
            text = d == null || d instanceof ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
        }
        return text;
    }

    /** Builds the activity that the given one started last, as Android would, and lets it load. */
    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is resolved from the intent's component name, so any activity the app starts
        // can be built here.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // 300 ms of pumping lets the new screen's loading work run.
        AppHarness.pump(300);
        return activity;
    }

    private File outputDir() {
        // Both directories sit under external storage, with names taken from the session.
        return new File(Environment.getExternalStorageDirectory(), SessionManager.getInstance2().getOutputDirName());
    }

    private File filesDir() {
        return new File(Environment.getExternalStorageDirectory(), SessionManager.getInstance2().getFilesDirName());
    }
}
