// Stand-in for the vendor Bluetooth library's AppSettings: the app's Settings (h.a.a.b.b), kept under the app name.
package lib.bluetooth.shared.config;

import android.content.Context;

public class AppSettings extends Settings {

    public AppSettings(Context context, String appName) {
        super(context, appName);
    }
}
