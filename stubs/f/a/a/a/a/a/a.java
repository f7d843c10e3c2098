// Stand-in for the vendor BLE UART code's scan service UUIDs (minified name f.a.a.a.a.a.a; readable name ble.uart.ScanServiceUuid).
package f.a.a.a.a.a;

import java.util.UUID;

public enum a implements ble.uart.ScanServiceUuid {
    /** Nordic UART service, advertised by the instrument. */
    NORDIC_UART("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");

    private final UUID outServiceUuid;

    a(String uuid) {
        outServiceUuid = UUID.fromString(uuid);
    }

    @Override
    public UUID getOutServiceUUID() {
        return outServiceUuid;
    }
}
