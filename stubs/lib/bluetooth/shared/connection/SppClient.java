package lib.bluetooth.shared.connection;

import cn.ixbenix.instrument.standin.Instrument;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for the serial-port-profile client of the shared Bluetooth library (not served): one
 * link to the device at a MAC address. Here the device is the instrument stand-in: written bytes
 * reach it, and its answers are queued for read().
 */
public class SppClient implements Connection {
    private String address;
    private Instrument.Link link;
    private final Queue<byte[]> incoming = new ConcurrentLinkedQueue<>();

    public SppClient(String mac) {
        address = mac;
    }

    /** Opens the link; false when no device answers at mac. */
    public boolean connect(String mac) {
        disconnect(false);
        address = mac;
        link = Instrument.open(mac, incoming::add);
        return link != null;
    }

    /** Closes the link; with clear set, unread answers are dropped as well. */
    public void disconnect(boolean clear) {
        if (link != null) {
            link.close();
            link = null;
        }
        if (clear) {
            incoming.clear();
        }
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return link != null && link.isOpen();
    }

    /** Sends one frame; returns its length, or -2 when not connected. */
    public int write(byte[] data) {
        if (!isConnected()) {
            return -2;
        }
        link.write(data);
        return data.length;
    }

    /** The next answer frame, or null. */
    public byte[] read() {
        return incoming.poll();
    }

    @Override
    public String toString() {
        return "SppClient[" + address + (isConnected() ? ", connected]" : "]");
    }
}
