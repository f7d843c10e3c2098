// Stand-in for the vendor BLE UART code's ScanServiceUuid: the readable name of the enum f.a.a.a.a.a.a.
package ble.uart;

import java.util.UUID;

public interface ScanServiceUuid {

    UUID getOutServiceUUID();

    /** The constants of f.a.a.a.a.a.a. */
    static ScanServiceUuid[] values() {
        return f.a.a.a.a.a.a.values();
    }
}
