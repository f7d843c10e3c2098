// Stand-in for the vendor Bluetooth library's protocol settings (minified name h.a.a.b.b).
package h.a.a.b;

import android.content.Context;

/**
 * Settings read as ints from a config file named after the app ("<name>.ini" in the files dir).
 */
public class b extends c {

    public b(Context context, String name) {
        super(context, name + ".ini");
    }

    /** Int value, 0 when the key is absent. */
    public int a(String section, String key) {
        return h(section, key, 0);
    }
}
