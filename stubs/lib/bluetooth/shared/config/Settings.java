// Stand-in for the vendor Bluetooth library's Settings: the readable name of h.a.a.b.b.
package lib.bluetooth.shared.config;

import android.content.Context;

public class Settings extends h.a.a.b.b {

    public Settings(Context context, String name) {
        super(context, name);
    }
}
