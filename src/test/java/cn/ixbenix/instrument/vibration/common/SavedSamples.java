package cn.ixbenix.instrument.vibration.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.ixbenix.instrument.vibration.common.task.ImportWaveTask;
import cn.ixbenix.instrument.vibration.router.AppHarness;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Saved samples for the history tests: wave files as the app writes them, imported by the app. */
final class SavedSamples {

    static final int LEN = 256;

    private SavedSamples() {
    }

    /**
     * Writes a wave file in the app's layout (four 0xFF, version 2, path id, point id, the sample
     * time, speed, length, then per channel the waveform and the spectrum): a sine of the given
     * amplitude on each vibration channel, 25 on the temperature channel.
     */
    static File wave(String name, float... amps) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "waves");
        dir.mkdirs();
        File file = new File(dir, name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(new byte[] {-1, -1, -1, -1, 2});
            out.writeInt(1);
            out.writeInt(1);
            out.writeBytes(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            out.writeFloat(1480f);
            out.writeInt(LEN);
            for (int ch = 0; ch <= amps.length; ch++) {
                for (int i = 0; i < LEN; i++) {
                    out.writeFloat(ch < amps.length ? (float) (amps[ch] * Math.sin(2 * Math.PI * i * 8 / LEN)) : 25f);
                }
                for (int i = 0; i < LEN; i++) {
                    out.writeFloat(0f);
                }
            }
        }
        return file;
    }

    /** Imports a wave file into the current point as the import screen does. */
    static void importWave(File file) {
        new ImportWaveTask(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(),
                file.getAbsolutePath()).execute();
        AppHarness.pump(300);
    }

    /** Builds the activity that the given one started last, as Android would, and lets it load. */
    static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            AppHarness.pump(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible fragment of the given type. */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The list's rows (headers and footers left out) as "first second" texts. */
    static List<String> rows(ListView list, int first, int second) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(AppHarness.text(row, first) + " " + AppHarness.text(row, second));
        }
        return rows;
    }

    static File filesDir() {
        return new File(Environment.getExternalStorageDirectory(), SessionManager.getInstance2().getFilesDirName());
    }
}
