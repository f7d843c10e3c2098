/*
 * Drives the app screen by screen under Robolectric. Each activity a tap starts is built with
 * AppHarness.openStarted and pumped, and its result is passed back with AppHarness.returnResult,
 * so control moves as it would on a device. The shadowed Bluetooth adapter and device objects
 * supply the scan results, bonded set and discovery broadcasts that the pickers read. Instrument
 * supplies the sensor name and address that list rows, screen texts and stored points are checked
 * against. Both tests call Instrument.reset and AppHarness.prepareDevice before anything else.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetoothcommon.actDiscovery;
import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;
import cn.ixbenix.instrument.vibration.router.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Jobs 3-6: the link comes up at start, a sensor found by the BLE picker is bound to a point
 * (through the connection screen, which connects to it), the main page's header shows the link
 * and drops it, and the point screen unbinds the sensor again. The classic picker, which this
 * app's session does not open (it launches the BLE picker), lists what discovery finds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class SensorBindTest {

    @Test
    public void pickerBindsTheInstrumentHeaderShowsAndDropsTheLinkPointUnbinds() throws Exception {
        Instrument.reset();
        AppHarness.prepareDevice();
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A second device advertising the same service, under a name the picker does not take.
        BluetoothDevice speaker = adapter.getRemoteDevice("D0:5A:0C:10:01:02");
        // The shadow name is what the picker reads for this device; Instrument.set changes the
        // name used to build the scan result.
        shadowOf(speaker).setName("Speaker");
        Instrument.set("name", "Speaker");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(Instrument.scanResult(speaker));
        // Restores Instrument's own name and address before the app starts, so later rows and
        // stored points are compared against those and not against the name set above.
        Instrument.reset();

        Activity main = AppHarness.launch().get();
        // The app has already turned the adapter on and opened the link by the time launch
        // returns, without any tap.
        assertTrue(adapter.isEnabled());
        assertTrue(SessionManager.getInstance().isUartConnected());

        ((ListView) main.findViewById(ViewIds.list_point)).performItemClick(null, 2, 0);
        main.findViewById(ViewIds.realtimeTextView).performClick();
        Activity point = AppHarness.openStarted(main);
        View pointView = point.getWindow().getDecorView();
        assertEquals("None", AppHarness.text(pointView, ViewIds.TextViewSensor));
        point.findViewById(ViewIds.bindTextView).performClick();

        // Tapping Bind opens the connection screen, which itself starts the picker, so three
        // activities are built in turn: connect, then picker.
        Activity connect = AppHarness.openStarted(point);
        AppHarness.pump(300);
        Activity picker = AppHarness.openStarted(connect);
        AppHarness.pump(500);
        ListView devices = picker.findViewById(ViewIds.actDiscovery_lv);
        // Three adapter entries means one header, one device row and one footer (checked below as
        // not enabled), so the second advertiser is left out.
        assertEquals("only the instrument is listed", 3, devices.getAdapter().getCount());
        assertFalse(devices.getAdapter().isEnabled(0));
        assertFalse(devices.getAdapter().isEnabled(devices.getAdapter().getCount() - 1));
        View row = devices.getAdapter().getView(1, null, devices);
        assertEquals(Instrument.name(), AppHarness.text(row, ViewIds.device_item_ble_name));
        assertEquals(Instrument.address(), AppHarness.text(row, ViewIds.device_item_ble_mac));
        // Position 1 is the single device row, just after the disabled header at 0.
        devices.performItemClick(row, 1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.pump(100);
        assertTrue(picker.isFinishing());
        // Hands the picker's result intent to the connection screen, as the framework would on
        // return.
        AppHarness.returnResult(connect, picker);
        // Polls for at most 100 rounds of pump(100) until both the screen has finished and the
        // serial link is up; the asserts after the loop fail if either never happens.
        for (int i = 0; i < 100 && !(connect.isFinishing() && SessionManager.getInstance().isSppConnected()); i++) {
            AppHarness.pump(100);
        }
        assertTrue(connect.isFinishing());
        assertTrue(SessionManager.getInstance().isSppConnected());
        // Passing the connection screen's result to the point screen is what refreshes its sensor
        // text and button.
        AppHarness.returnResult(point, connect);

        PointDef bound = SessionManager.getInstance().getCurrentPoint();
        assertEquals("Motor non-drive end", bound.getName());
        assertEquals(Instrument.name(), AppHarness.text(pointView, ViewIds.TextViewSensor));
        assertEquals("Unbind", AppHarness.text(pointView, ViewIds.bindTextView));
        // Reads the point back from the database, so the check covers the stored row and not only
        // the in-memory current point.
        PointDef stored = SessionManager.getInstance().getDatabaseHelper().queryPointById(bound.getId());
        assertEquals(Instrument.name(), stored.getSensorName());
        assertEquals(Instrument.address(), stored.getSensorMac());

        // Finishing the point screen and returning its result brings the main page's header up to
        // date with the link.
        point.finish();
        AppHarness.returnResult(main, point);
        View header = main.findViewById(ViewIds.list_point);
        View disconnect = main.findViewById(R.id.TextView_connect_button);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        assertEquals("Bluetooth connected: 0101", AppHarness.text(header, R.id.TextView_connectinfo));
        disconnect.performClick();
        // The drop is asynchronous; polls at most 50 rounds until the disconnect button hides.
        for (int i = 0; i < 50 && disconnect.getVisibility() == View.VISIBLE; i++) {
            AppHarness.pump(100);
        }
        assertFalse(SessionManager.getInstance().isSppConnected());
        assertEquals(View.GONE, disconnect.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.TextView_connectinfo).getVisibility());

        main.findViewById(ViewIds.realtimeTextView).performClick();
        point = AppHarness.openStarted(main);
        // On a bound point the same button unbinds at once; no screen is started, and the texts
        // are checked right after the click.
        point.findViewById(ViewIds.bindTextView).performClick();
        assertEquals("None", AppHarness.text(point.getWindow().getDecorView(), ViewIds.TextViewSensor));
        assertEquals("Bind", AppHarness.text(point.getWindow().getDecorView(), ViewIds.bindTextView));
        stored = SessionManager.getInstance().getDatabaseHelper().queryPointById(bound.getId());
        assertEquals("", stored.getSensorMac());
        // Unbinding clears the stored MAC to an empty string and also marks the point as not
        // enabled.
        assertFalse(stored.isEnabled());
    }

    @Test
    public void classicPickerListsFoundAndBondedInstrumentsAndReturnsThePick() throws Exception {
        Instrument.reset();
        AppHarness.prepareDevice();
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The picker needs an enabled adapter; here nothing in the app turns it on.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice sth = adapter.getRemoteDevice("D0:5A:0C:10:01:03");
        shadowOf(sth).setName("STH310-7");
        BluetoothDevice phone = adapter.getRemoteDevice("D0:5A:0C:10:01:04");
        shadowOf(phone).setName("Phone");
        // Two bonded devices, of which only the one with an instrument-style name is expected to
        // appear once bonded devices are shown.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(sth, phone)));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), actDiscovery.class).putExtra("rescan", false);
        // Built straight from an intent, so no result goes back to a caller; the test reads the
        // result from the picker's shadow instead.
        actDiscovery picker = Robolectric.buildActivity(actDiscovery.class, launch).setup().get();

        // Discovery finds the instrument and a device of the uncategorised class, which is dropped.
        found(Instrument.device(adapter), Instrument.name(), 0x0704);
        // Major class 0x1F00, the uncategorised class, so the picker drops this device.
        found(adapter.getRemoteDevice("D0:5A:0C:10:01:05"), "Unknown", 0x1F00);
        // Ends discovery so the picker fills its list from what was found.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppHarness.pump(300);
        ListView devices = picker.findViewById(ViewIds.actDiscovery_lv);
        // Before showing bonded devices, only the found instrument is listed, marked as not
        // bonded.
        assertEquals(Arrays.asList(Instrument.name() + " Not bonded"), rows(devices));
        assertFalse(devices.getAdapter().isEnabled(0));
        assertFalse(devices.getAdapter().isEnabled(devices.getAdapter().getCount() - 1));
        // After this menu item, two rows: the found instrument and the bonded device named like an
        // instrument; the bonded "Phone" is not listed.
        shadowOf(picker).clickMenuItem(cn.ixbenix.instrument.bluetoothcommon.IdResources.actDiscovery_menu_showBonded);
        List<String> rows = rows(devices);
        assertEquals(2, rows.size());
        assertTrue(rows.contains("STH310-7 Bonded"));

        // Adapter positions are one ahead of the rows list, which starts after the header.
        View row = devices.getAdapter().getView(1 + rows.indexOf(Instrument.name() + " Not bonded"), null, devices);
        devices.performItemClick(row, 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent pick = shadowOf(picker).getResultIntent();
        // The pick goes back in the MAC and BOND extras with a RESULT_OK code.
        assertEquals(Instrument.address(), pick.getStringExtra("MAC"));
        assertEquals("Not bonded", pick.getStringExtra("BOND"));
    }

    private static void found(BluetoothDevice device, String name, int deviceClass) {
        shadowOf(device).setName(name);
        // BluetoothClass has no public constructor, so it is built by reflection from the raw
        // class value; the RSSI extra must be a short.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_CLASS, ReflectionHelpers.callConstructor(BluetoothClass.class,
                        ClassParameter.from(int.class, deviceClass)))
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        // Lets the picker's receiver handle the broadcast before the next device is sent.
        AppHarness.pump(50);
    }

    /** The picker's rows as "name bond". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Header and footer rows carry no device, so the loop runs from the header count up to the
        // count less the footers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(AppHarness.text(row, ViewIds.device_item_ble_name) + " " + AppHarness.text(row, ViewIds.device_item_ble_bond));
        }
        return rows;
    }
}
