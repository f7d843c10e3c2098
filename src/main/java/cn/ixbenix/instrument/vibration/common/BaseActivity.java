/*
 * Base activity for the app's screens: after the default back handling it applies a left-in,
 * right-out slide, and on creation it loads the OpenSans Regular and Light typefaces from the
 * assets into local variables.
 */
package cn.ixbenix.instrument.vibration.common;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.left_in,
                AnimRes.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typeface bold = Typeface.createFromAsset(getAssets(),
                "OpenSans-Regular.ttf");
        Typeface normal = Typeface.createFromAsset(getAssets(),
                "OpenSans-Light.ttf");
    }

}
