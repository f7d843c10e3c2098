package com.nordicsemi.nrfUARTv2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.ixbenix.instrument.standin.Instrument;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the Nordic UART (NUS) BLE service the app binds to (not served). It keeps one
 * link to the device at an address, which here is the instrument stand-in in place of the radio,
 * and reports the GATT events through LocalBroadcastManager from its own thread: connected, then
 * services discovered; each notification as ACTION_DATA_AVAILABLE (after q()), in chunks of
 * "chunk" bytes (default 20); a disconnect as ACTION_GATT_DISCONNECTED. An address where no
 * device answers gives GATT_STATUS_133. Minified members: n close, o connect, p disconnect,
 * q enable TX notification, s is connected, u set address, w write the RX characteristic.
 */
public class UartService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
    public static final String GATT_STATUS_133 = "com.nordicsemi.nrfUART.GATT_STATUS_133";

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final ScheduledExecutorService gatt = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "UartService");
        t.setDaemon(true);
        return t;
    });
    private BluetoothAdapter adapter;
    private volatile String address;
    private volatile Instrument.Link link;
    private volatile boolean notifying;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        n();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        n();
        gatt.shutdownNow();
        super.onDestroy();
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null;
    }

    public boolean u(String address) {
        this.address = address;
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /** Starts connecting; the outcome arrives as broadcasts. */
    public boolean o(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        n();
        this.address = address;
        gatt.schedule(() -> {
            Instrument.Link l = Instrument.open(address, this::notified);
            if (l == null) {
                broadcast(GATT_STATUS_133, null);
                return;
            }
            link = l;
            broadcast(ACTION_GATT_CONNECTED, null);
            gatt.schedule(() -> {
                if (link == l) {
                    broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
                }
            }, 200, TimeUnit.MILLISECONDS);
        }, 100, TimeUnit.MILLISECONDS);
        return true;
    }

    /** Ends the connection; ACTION_GATT_DISCONNECTED follows. */
    public boolean p() {
        Instrument.Link l = link;
        if (l == null) {
            return false;
        }
        gatt.execute(() -> {
            if (link == l) {
                n();
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        });
        return true;
    }

    /** Closes the link without a broadcast. */
    public void n() {
        Instrument.Link l = link;
        link = null;
        notifying = false;
        if (l != null) {
            l.close();
        }
    }

    public void q() {
        if (link == null) {
            broadcast(DEVICE_DOES_NOT_SUPPORT_UART, null);
        } else {
            notifying = true;
        }
    }

    public boolean s() {
        Instrument.Link l = link;
        return l != null && l.isOpen();
    }

    public boolean w(byte[] value) {
        Instrument.Link l = link;
        if (l == null || value == null) {
            return false;
        }
        l.write(value);
        return true;
    }

    private void notified(byte[] frame) {
        if (!notifying) {
            return;
        }
        int chunk = Integer.parseInt(Instrument.value("chunk", "20"));
        for (int i = 0; i < frame.length; i += chunk) {
            broadcast(ACTION_DATA_AVAILABLE, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + chunk)));
        }
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        if (Boolean.parseBoolean(Instrument.value("sync", "false"))) {
            manager.sendBroadcastSync(intent);
        } else {
            manager.sendBroadcast(intent);
        }
    }
}
