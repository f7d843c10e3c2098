package cn.ixbenix.instrument.vibration.router;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.ViewIds;

import com.nordicsemi.nrfUARTv2.UartService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric the way Android would: the application from the manifest, the
 * activity named by the launcher intent, the UART service bound, the instrument stand-in at the
 * far end of the Bluetooth link and found by the app's scan. Shared by AppLauncher and the tests.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Puts the instrument where the app looks for it: the UART service binding and the BLE scan. */
    public static void prepareDevice() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                service.onBind(null));
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The scanner is there only while Bluetooth is on; the app turns it on again itself.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = Instrument.device(adapter);
        shadowOf(device).setName(Instrument.name());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(Instrument.scanResult(device));
        shadowOf(adapter).setEnabled(false);
    }

    /** The apps of earlier tests, whose link, receive and sampling loops newProcess ends. */
    private static final List<Application> earlierApps = new ArrayList<>();

    /** Each test is a new process: drops the database singleton the previous test's app left behind. */
    public static void newProcess() {
        for (Application app : earlierApps) {
            cn.ixbenix.instrument.vibration.common.SessionManager old = (cn.ixbenix.instrument.vibration.common.SessionManager) app;
            if (app != RuntimeEnvironment.getApplication()) {
                old.setRecording(false);
                old.closeBluetooth();
                for (Object task : old.getListeners().toArray()) {
                    if (task instanceof cn.ixbenix.instrument.vibration.common.task.BaseSampleTask) {
                        ((cn.ixbenix.instrument.vibration.common.task.BaseSampleTask) task).cancelSampling();
                    }
                }
                if (old.getMainPage() != null) {
                    old.getMainPage().getDeviceManager().stop();
                }
            }
        }
        earlierApps.clear();
        earlierApps.add(RuntimeEnvironment.getApplication());
        try {
            java.lang.reflect.Field f = cn.ixbenix.instrument.vibration.router.database.RouterDatabaseHelper.class
                    .getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
            // the last test's UART receivers, and fresh single-thread executors: the last test's
            // receive and sampling loops never end
            f = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
            f = cn.ixbenix.instrument.vibration.common.comm.SerialReceiver.class.getDeclaredField("receiveExecutor");
            f.setAccessible(true);
            f.set(null, java.util.concurrent.Executors.newFixedThreadPool(1));
            RMainPageActivity.sampleExecutor = java.util.concurrent.Executors.newFixedThreadPool(1);
            cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder.singleExecutor = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds the instrument stand-in to the point and stores it, as the point screen's picker does. */
    public static void bindInstrument(cn.ixbenix.instrument.vibration.common.model.PointDef point) {
        point.setSensorName(Instrument.name());
        point.setSensorMac(Instrument.address());
        cn.ixbenix.instrument.vibration.common.SessionManager.getInstance().getDatabaseHelper().updatePointSensor(point);
    }

    /** Builds the launcher activity from the launcher intent and brings it to the resumed state. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, launcher).setup();
        if (!earlierApps.contains(app)) {
            earlierApps.add(app);
        }
        pump(300);
        return controller;
    }

    /** Lets the main looper and the app's worker threads run for about the given time. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Builds and resumes the activity that parent last started for a result, as Android would. */
    public static Activity openStarted(Activity parent) throws ClassNotFoundException {
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Hands the result of the finished child back to parent under the request code it used. */
    public static void returnResult(Activity parent, Activity child) {
        pump(50);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        pump(50);
    }

    /** The text of a view, or "" when the view is absent. */
    public static String text(View root, int id) {
        View v = root == null ? null : root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** The main page's point rows, as "name  code" lines. */
    public static List<String> pointRows(Activity main) {
        ListView list = main.findViewById(ViewIds.list_point);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add((text(row, ViewIds.item_text) + "  " + text(row, ViewIds.item_code)).trim());
        }
        return rows;
    }
}
