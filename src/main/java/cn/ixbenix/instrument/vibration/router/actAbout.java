/*
 * Builds its layout in code: a centred vertical column of two text lines, the application label at
 * 22 sp and the version name after a "V".
 */
package cn.ixbenix.instrument.vibration.router;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * About screen: the app name and its version.
 */
public class actAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView nameText = new TextView(this);
        // The label comes from the manifest's application entry.
        nameText.setText(getApplicationInfo().loadLabel(getPackageManager()));
        nameText.setTextSize(22f);
        nameText.setGravity(Gravity.CENTER);
        layout.addView(nameText);

        String version = "";
        try {
            // Version name of this app's own package; if the lookup fails, the error is logged and
            // the line reads just "V".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("actAbout", e.getMessage(), e);
        }
        TextView versionText = new TextView(this);
        versionText.setText("V" + version);
        versionText.setGravity(Gravity.CENTER);
        layout.addView(versionText);

        setContentView(layout);
    }
}
