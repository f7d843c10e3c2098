package bluetooth.pairing.util.reflect;

import android.bluetooth.BluetoothDevice;

/**
 * Pairing helpers. removeBond is hidden from the public API, so it is called by reflection.
 */
public class BondUtils {

    public static boolean createBond(BluetoothDevice device) throws Exception {
        return device.createBond();
    }

    public static boolean removeBond(BluetoothDevice device) throws Exception {
        return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
    }
}
