package cn.ixbenix.instrument.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stands in for the vibration instrument at the far end of the Bluetooth link (the physical
 * sensor box). It advertises the Nordic UART service under an "ivs..." name at a MAC-style
 * address, takes each command frame the app writes, keeps a record of it and answers with frames
 * computed from the request and from the values set for the run (see Replies).
 *
 * Values are read from set(key, value) first, then from the system property "standin.key".
 * Keys: name, mac, fs, n, int16, delay, period, silent, drop, temp, power, modbus, chunk, sync,
 * and per slot (1-4, the order of the request) chN.amp, chN.freq, chN.type, chN.sens, chN.zero,
 * chN.range, chN.rangepk.
 */
public final class Instrument {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();
    private static final List<Command> RECEIVED = new CopyOnWriteArrayList<>();
    private static volatile String renamed;

    private Instrument() {
    }

    /** One command as it reached the instrument: id (101 for the Modbus read), payload, frame. */
    public static final class Command {
        public final int id;
        public final byte[] payload;
        public final byte[] frame;

        Command(int id, byte[] payload, byte[] frame) {
            this.id = id;
            this.payload = payload;
            this.frame = frame;
        }
    }

    public static void set(String key, Object value) {
        VALUES.put(key, String.valueOf(value));
    }

    /** Drops the values set, the record of commands and a name given by command 11. */
    public static void reset() {
        VALUES.clear();
        RECEIVED.clear();
        renamed = null;
    }

    public static String value(String key, String def) {
        String v = VALUES.get(key);
        if (v == null) {
            v = System.getProperty("standin." + key);
        }
        return v != null ? v : def;
    }

    static double num(String key, double def) {
        return Double.parseDouble(value(key, String.valueOf(def)));
    }

    /** True when the comma-separated list under key holds number. */
    static boolean listed(String key, int number) {
        for (String s : value(key, "").split(",")) {
            if (s.trim().equals(String.valueOf(number))) {
                return true;
            }
        }
        return false;
    }

    public static String name() {
        return renamed != null ? renamed : value("name", "ivs101-standin");
    }

    public static String address() {
        return value("mac", "D0:5A:0C:10:01:01");
    }

    public static List<Command> received() {
        return new ArrayList<>(RECEIVED);
    }

    public static List<Integer> commands() {
        List<Integer> ids = new ArrayList<>();
        for (Command c : RECEIVED) {
            ids.add(c.id);
        }
        return ids;
    }

    /** Payload of the last command with this id, or null. */
    public static byte[] lastPayload(int id) {
        for (int i = RECEIVED.size() - 1; i >= 0; i--) {
            if (RECEIVED.get(i).id == id) {
                return RECEIVED.get(i).payload;
            }
        }
        return null;
    }

    /**
     * The last command 2 unpacked: direction, channel type - 1, zeroPeak, zeroAvg, zeroRMS,
     * fullRangePeak, fullRangeRMS, fullRange (as sent, 12 bits), or null.
     */
    public static int[] lastCalibration() {
        byte[] p = lastPayload(2);
        if (p == null || p.length < 11) {
            return null;
        }
        return unpackCalibration(p);
    }

    /** A command 2 payload as the instrument reads it, in the order lastCalibration gives. */
    public static int[] unpackCalibration(byte[] p) {
        int[] r = {p[0], p[1], 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 3; i++) {
            int a = p[2 + i * 3] & 255, b = p[3 + i * 3] & 255, c = p[4 + i * 3] & 255;
            r[2 + i * 2] = a * 16 + (b >> 4);
            r[3 + i * 2] = (b & 15) * 256 + c;
        }
        return r;
    }

    /** Name carried by the last command 11, or null. */
    public static String lastName() {
        byte[] p = lastPayload(11);
        return p == null ? null : new String(p, StandardCharsets.US_ASCII);
    }

    /** Opens a link to the instrument at address; null when no instrument answers there. */
    public static Link open(String address, Consumer<byte[]> notify) {
        if (address == null || !address.equalsIgnoreCase(address())) {
            return null;
        }
        return new Link(notify);
    }

    /**
     * Advertising data: flags, complete local name and the 128-bit service UUID (little-endian),
     * as a scan reports it.
     */
    public static byte[] advertisement() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(2);
        o.write(1);
        o.write(6);
        byte[] n = name().getBytes(StandardCharsets.US_ASCII);
        o.write(n.length + 1);
        o.write(9);
        o.write(n, 0, n.length);
        o.write(17);
        o.write(7);
        long[] halves = {SERVICE.getLeastSignificantBits(), SERVICE.getMostSignificantBits()};
        for (long h : halves) {
            for (int i = 0; i < 8; i++) {
                o.write((int) (h >> (8 * i)));
            }
        }
        return o.toByteArray();
    }

    /** The instrument as a remote device of adapter. */
    public static BluetoothDevice device(BluetoothAdapter adapter) {
        return adapter.getRemoteDevice(address());
    }

    /** A scan result for device carrying the advertisement, so a service-UUID filter matches. */
    public static ScanResult scanResult(BluetoothDevice device) {
        return new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, System.nanoTime());
    }

    /** One open link. Frames are handled one at a time on the instrument's own thread. */
    public static final class Link {
        private final Consumer<byte[]> notify;
        private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "instrument-standin");
            t.setDaemon(true);
            return t;
        });
        private volatile boolean open = true;
        volatile Thread stream;
        byte[] lastLongCapture;

        Link(Consumer<byte[]> notify) {
            this.notify = notify;
        }

        public boolean isOpen() {
            return open;
        }

        public void write(byte[] frame) {
            if (open) {
                byte[] copy = frame.clone();
                worker.execute(() -> handle(copy));
            }
        }

        public void close() {
            open = false;
            stopStream();
            worker.shutdownNow();
        }

        /** Whole frames only, so the worker and the command-7 stream never interleave. */
        synchronized void send(byte[] frame) {
            if (open) {
                notify.accept(frame);
            }
        }

        void stopStream() {
            Thread t = stream;
            stream = null;
            if (t != null) {
                t.interrupt();
            }
        }

        private void handle(byte[] f) {
            int i = 0;
            while (i < f.length && f[i] == (byte) 0xFF) {
                i++;
            }
            int id;
            byte[] payload;
            if (i == 0 && f.length >= 8 && f[0] == 1 && f[1] == 4) {
                id = 101;
                payload = Arrays.copyOfRange(f, 2, 6);
            } else {
                if (i + 4 <= f.length && f[i] == 'I' && f[i + 1] == '3' && f[i + 2] == '1' && f[i + 3] == '0') {
                    i += 4;
                }
                if (i + 4 > f.length || i + 4 + (f[i + 2] & 255) > f.length) {
                    return;
                }
                id = f[i + 1] & 255;
                payload = Arrays.copyOfRange(f, i + 3, i + 3 + (f[i + 2] & 255));
                byte x = 0;
                for (int k = i + 1; k < i + 3 + payload.length; k++) {
                    x ^= f[k];
                }
                if (x != f[i + 3 + payload.length]) {
                    return;
                }
            }
            RECEIVED.add(new Command(id, payload, f));
            if (id == 11) {
                renamed = new String(payload, StandardCharsets.US_ASCII);
            }
            if (listed("silent", id)) {
                return;
            }
            try {
                Thread.sleep((long) num("delay", 30));
            } catch (InterruptedException e) {
                return;
            }
            Replies.answer(this, id, payload);
        }
    }
}
