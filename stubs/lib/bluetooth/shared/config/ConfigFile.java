// Stand-in for the vendor Bluetooth library's ConfigFile: the readable name of the config store h.a.a.b.c.
package lib.bluetooth.shared.config;

import android.content.Context;

public class ConfigFile extends h.a.a.b.c {

    public ConfigFile(Context context) {
        super(context);
    }

    public void setValue(String section, String key, String value) {
        q(section, key, value);
    }

    /** Null when the key is absent. */
    public String getValue(String section, String key) {
        return k(section, key, null);
    }

    public void save() {
        c();
    }
}
