// Stand-in for the config store under the name common.lib.data.db.ConfigStore: the same store as h.a.a.b.c.
package common.lib.data.db;

import android.content.Context;

public class ConfigStore extends h.a.a.b.c {

    public ConfigStore(Context context) {
        super(context);
    }

    /** 0 when the key is absent. */
    public long getLong(String section, String key) {
        return i(section, key);
    }

    public void putLong(String section, String key, long value) {
        p(section, key, value);
    }

    /** Saves what was put; the store keeps no file open. */
    public void close() {
        c();
    }
}
