package lib.bluetooth.shared.connection;

import cn.ixbenix.instrument.standin.Instrument;

/**
 * Stands in for the serial-port-profile client of the shared Bluetooth library (not served): one
 * link to the device at a MAC address. Here the device is the instrument stand-in.
 */
public class SppClient implements Connection {
    private String address;
    private Instrument.Link link;

    public SppClient(String mac) {
        address = mac;
    }

    /** Opens the link; false when no device answers at mac. */
    public boolean connect(String mac) {
        disconnect(false);
        address = mac;
        link = Instrument.open(mac, answer -> { });
        return link != null;
    }

    /** Closes the link. */
    public void disconnect(boolean clear) {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return link != null && link.isOpen();
    }

    @Override
    public String toString() {
        return "SppClient[" + address + (isConnected() ? ", connected]" : "]");
    }
}
