package lib.bluetooth.shared.connection;

/**
 * Stands in for the connection type of the shared Bluetooth library (not served): what
 * BluetoothApp.getSppClient() returns. It declares nothing, so the app's own BluetoothStream can
 * implement its minified sub-interface h.a.a.a.a alone.
 */
public interface Connection {
}
