/*
 * Robolectric tests that start screens and calls directly rather than through the app's
 * navigation: renaming the sensor over the Bluetooth link from the factory list, restarting the
 * main page's serial receiver, the WebView preview page, and fetching the version list over HTTP.
 * The helpers start, connect and rename all act on the singleton SessionManager.getInstance2(). A
 * rename is expected to succeed only after connect has brought the link up. AppHarness.pump runs
 * the app between steps, and every wait is a bounded loop followed by an assertion.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.util.VersionInfo;
import cn.ixbenix.instrument.bluetooth.common.util.VersionUtil;
import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 37: the screens and the call nothing in the app opens, each started directly. The app's
 * worker threads sleep for real (DeviceSleep, at a tenth of the time) while the link is awaited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class UnreachedScreensTest {

    /**
     * Builds the screen from an intent aimed at it, using the given activity as context, and runs
     * it through setup (create, start, resume). It returns the live activity without going through
     * startActivity.
     */
    static Activity start(Activity from, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(from, screen)).setup().get();
    }

    /**
     * Connects the session to the instrument as the app's sampling tasks do (the rename screen
     * sends over the link that is up), and waits for it.
     */
    static void connect() {
        // Polls up to 100 times with 20 ms pumps, about 2 s of app time, until the SPP link
        // reports connected. The extra 400 ms afterwards lets work queued after the connect run.
        // If the link never comes up, the final assert fails the test.
        SessionManager.getInstance2().connect(Instrument.address());
        for (int i = 0; i < 100 && !SessionManager.getInstance2().isSppConnected(); i++) {
            AppHarness.pump(20);
        }
        AppHarness.pump(400);
        assertTrue(SessionManager.getInstance2().isSppConnected());
    }

    /** Opens the name list from the factory screen, picks option n (-1: type name), sends it. */
    static Activity rename(Activity factory, int option, String name) throws Exception {
        // The wait at the end stops on the first toast, so a toast left from an earlier rename
        // would end it at once.
        ShadowToast.reset();
        ((ListView) factory.findViewById(ViewIds.list_baseInfo)).performItemClick(null, 0, 0);
        Activity names = AppHarness.openStarted(factory);
        ListView list = names.findViewById(ViewIds.list_content);
        if (option < 0) {
            // The free-text choice is the last row, so option -1 clicks index count-1, fills in
            // the text editor that row starts, and hands its result back to the name list.
            list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
            Activity edit = AppHarness.openStarted(names);
            RouteSetupTest.save(edit, name);
            AppHarness.returnResult(names, edit);
        } else {
            list.performItemClick(null, option, 0);
        }
        // Saving asks for confirmation, which RouteSetupTest.confirm accepts.
        names.findViewById(IdResources.saveTextView).performClick();
        RouteSetupTest.confirm();
        // Waits up to 400 × 50 ms, 20 s, until the list closes or a toast appears. Either one ends
        // the loop, so the caller checks which happened.
        for (int i = 0; i < 400 && !names.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            AppHarness.pump(50);
        }
        return names;
    }

    @Test
    public void sensorIsRenamedOverTheLink() throws Exception {
        Instrument.reset();
        DeviceSleep.scale = 0.1;
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        Activity factory = start(main, FactorySetListActivity.class);
        // Before any rename, the factory list shows the single name iVS101.
        assertEquals(Arrays.asList("iVS101"), SettingsTest.values(factory));

        // No local server address is set, so the names offered carry no suffix.
        connect();
        // Option 3 yields iVS101B followed by a space, and the trailing space is kept both on the
        // instrument and in the list.
        Activity names = rename(factory, 3, null);
        assertTrue(names.isFinishing());
        assertEquals("iVS101B ", Instrument.lastName());
        AppHarness.returnResult(factory, names);
        assertEquals(Arrays.asList("iVS101B "), SettingsTest.values(factory));
        // The link is down after a successful rename, so the next attempt below runs without a
        // connection.
        assertFalse(SessionManager.getInstance2().isSppConnected());

        // Opened again it shows the kept name. Without a link a name is refused: the screen
        // stays and the sensor keeps its name. With the link back it goes through.
        factory.finish();
        factory = start(main, FactorySetListActivity.class);
        assertEquals(Arrays.asList("iVS101B "), SettingsTest.values(factory));
        // The typed name stays on the still-open screen. After reconnecting, only save and confirm
        // are repeated, not the typing.
        names = rename(factory, -1, "iVS101A 7F2E");
        assertFalse(names.isFinishing());
        assertEquals("Change failed:No Bluetooth connection", ShadowToast.getTextOfLatestToast());
        assertEquals("iVS101B ", Instrument.lastName());

        connect();
        names.findViewById(IdResources.saveTextView).performClick();
        RouteSetupTest.confirm();
        // Only finishing is awaited here, because the earlier refusal toast is still the latest
        // one and would end the rename helper's loop at once.
        for (int i = 0; i < 400 && !names.isFinishing(); i++) {
            AppHarness.pump(50);
        }
        assertEquals("iVS101A 7F2E", Instrument.lastName());
        AppHarness.returnResult(factory, names);
        assertEquals(Arrays.asList("iVS101A 7F2E"), SettingsTest.values(factory));

        // Once destroyed, the rename screen is no longer one of the session's device callbacks.
        ((ListView) factory.findViewById(ViewIds.list_baseInfo)).performItemClick(null, 0, 0);
        // The rename screen is built by hand from the started intent so that its controller can
        // drive pause, stop and destroy. While it is alive it is listed in getSampleSources.
        ActivityController<ContentListEditActivity> closed = Robolectric.buildActivity(ContentListEditActivity.class,
                shadowOf(factory).getNextStartedActivityForResult().intent).setup();
        assertTrue(SessionManager.getInstance2().getSampleSources().contains(closed.get()));
        closed.pause().stop().destroy();
        assertFalse(SessionManager.getInstance2().getSampleSources().contains(closed.get()));
    }

    /** The main page's receiver, stopped, starts again and reads the instrument's next reply. */
    @Test
    public void stoppedReceiverStartsAgainAndReadsTheReply() throws Exception {
        Instrument.reset();
        AppHarness.prepareDevice();
        AppHarness.launch().get();
        connect();
        // The receiver is the device manager of the main page held by the session. Starting it
        // with a main-thread handler returns true both the first time and after a stop.
        SerialReceiver receiver = SessionManager.getInstance2().getMainPage().getDeviceManager();
        Handler ui = new Handler(Looper.getMainLooper());
        assertTrue(receiver.start(ui));
        receiver.stop();
        AppHarness.pump(500);
        assertTrue(receiver.start(ui));
        // waitForCommand is called before the send. A return of 0 from sendModbusCommand(9), then
        // isReady turning true within 100 × 50 ms, shows that the restarted receiver read a reply.
        receiver.getParser().waitForCommand();
        assertEquals(0, receiver.sendModbusCommand(9));
        for (int i = 0; i < 100 && !receiver.getParser().isReady(); i++) {
            AppHarness.pump(50);
        }
        assertTrue(receiver.getParser().isReady());
    }

    @Test
    public void previewShowsTheMonitorPageAndFollowsLinks() throws Exception {
        // Built without an intent, the page loads the monitor index URL with JavaScript enabled.
        Activity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        WebView web = preview.findViewById(ViewIds.webView1);
        assertEquals("http://equip.example/monitor/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        String home = "http://equip.example/monitor/index.html";
        String link = "http://equip.example/monitor/point.html?id=2";
        // shouldOverrideUrlLoading returns true and loads the link in the same WebView, so the
        // last loaded URL becomes the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // Back goes to the previous page while there is one (the pages the engine has shown).
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory(link);
        // With two history entries, back calls goBack once and the screen stays open. The save
        // button then closes it with RESULT_OK.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(preview.isFinishing());
        preview.findViewById(IdResources.saveTextView).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void versionListIsFetchedFromTheConfiguredServer() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers requests to that path with
        // the two-entry JSON list, and HttpServer answers other paths with 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] list = ("[{\"packageName\":\"cn.ixbenix.instrument.vibration.router\",\"versionCode\":5},"
                + "{\"packageName\":\"cn.ixbenix.instrument.vibration.collector\",\"versionCode\":9}]")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/app-info/version.json", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        try {
            // A plain Activity that is built but not set up serves only as a Context.
            Activity main = Robolectric.buildActivity(Activity.class).get();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            h.a.a.b.c settings = new h.a.a.b.c(main);
            settings.q("SYSTEM", "VERSION_URL", base + "/app-info/version.json");
            settings.c();
            // The upper-case query still returns the lower-case router entry, so the lookup
            // ignores case. The collector entry matches exactly.
            assertEquals("cn.ixbenix.instrument.vibration.router",
                    VersionUtil.checkVersion(main, "CN.IXBENIX.INSTRUMENT.VIBRATION.ROUTER").getPackageName());
            assertEquals("cn.ixbenix.instrument.vibration.collector",
                    VersionUtil.checkVersion(main, "cn.ixbenix.instrument.vibration.collector").getPackageName());
            // A package absent from the list gives null.
            assertNull(VersionUtil.checkVersion(main, "cn.ixbenix.other"));

            settings.q("SYSTEM", "VERSION_URL", base + "/missing.json");
            settings.c();
            // When the URL answers 404, checkVersion still returns an object rather than null, but
            // one without a package name.
            VersionInfo failed = VersionUtil.checkVersion(main, "cn.ixbenix.instrument.vibration.router");
            assertNull(failed.getPackageName());
        } finally {
            // stop(0) closes the server at once, even when an assertion has thrown.
            server.stop(0);
        }
    }
}
