package h.a.a.a;

import lib.bluetooth.shared.connection.Connection;

/**
 * Stands in for the minified connection interface of the Bluetooth library (not served), in the
 * members the app's comm.BluetoothStream implements and its callers use.
 */
public interface a extends Connection {
    /** Next received chunk as text (hex in output mode 1), or null. */
    String a();

    /** Sets the device address. */
    void b(String address);

    /** Next received chunk, or null. */
    byte[] c();

    /** Sets the input mode. */
    void d(byte mode);

    /** Number of received chunks waiting. */
    int e();

    /** The device address. */
    String f();

    /** Sends bytes; the count sent, or a negative error. */
    int g(byte[] data);

    /** Sets the output mode. */
    void h(byte mode);
}
