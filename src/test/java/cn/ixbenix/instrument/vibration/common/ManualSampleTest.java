package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import cn.ixbenix.instrument.standin.Instrument;
import cn.ixbenix.instrument.vibration.router.AppHarness;
import cn.ixbenix.instrument.vibration.router.DeviceSleep;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 15-18: a manual sample from the point screen (ManualSampleBLETask, command 1) shown in
 * RealTimeActivity's bar, table and line-chart tabs, RPM edit and bearing fault tips, save from the
 * menu, continuous sampling, and the error paths (no reply, no sensor bound).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class ManualSampleTest {

    /** Velocity sensors (measure type 3) on slots 1-3, the stand-in's rate and length. */
    private static void signal(double a1, int f1, double a2, int f2, double a3, int f3) {
        Instrument.reset();
        Instrument.set("fs", 2560);
        Instrument.set("n", 1024);
        double[] a = {a1, a2, a3};
        int[] f = {f1, f2, f3};
        for (int s = 1; s <= 3; s++) {
            Instrument.set("ch" + s + ".type", 3);
            Instrument.set("ch" + s + ".amp", a[s - 1]);
            Instrument.set("ch" + s + ".freq", f[s - 1]);
        }
    }

    /** From the launcher: first point → Realtime → point screen, the stand-in bound as a user binds it. */
    private static PointParamActivity pointScreen(boolean bind) throws Exception {
        DeviceSleep.scale = 0.2;
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        ((ListView) main.findViewById(ViewIds.list_point)).performItemClick(null, 1, 0);
        main.findViewById(ViewIds.realtimeTextView).performClick();
        PointParamActivity param = (PointParamActivity) AppHarness.openStarted(main);
        if (bind) {
            param.findViewById(R.id.bindTextView).performClick();
            Intent picker = shadowOf(param).getNextStartedActivityForResult().intent;
            shadowOf(param).receiveResult(picker, Activity.RESULT_OK, new Intent()
                    .putExtra("SensorName", Instrument.name()).putExtra("SensorMac", Instrument.address()));
            AppHarness.pump(100);
        }
        return param;
    }

    /** Sample tap; waits for the result screen (or the end of the task) and opens it. */
    private static RealTimeActivity sample(PointParamActivity param) throws Exception {
        param.findViewById(R.id.waveSampleBtn).performClick();
        for (int i = 0; i < 200 && shadowOf(param).peekNextStartedActivityForResult() == null; i++) {
            AppHarness.pump(100);
        }
        Intent next = shadowOf(param).getNextStartedActivityForResult().intent;
        assertEquals(RealTimeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RealTimeActivity.class, next).setup().get();
    }

    private static Fragment tab(RealTimeActivity rt, int index) {
        TabHost host = rt.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(index).performClick();
        AppHarness.pump(100);
        return rt.getCurrentFragment();
    }

    /** The texts of every TextView under v, in order. */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> rows(Fragment f) {
        ListView list = f.getView().findViewById(ViewIds.list_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join("|", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        }
        return out;
    }

    static void dump(View v, String ind) {
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " id=" + Integer.toHexString(v.getId()) + " " + System.identityHashCode(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        signal(8, 80, 3, 320, 2, 160);
        RealTimeActivity rt = sample(pointScreen(true));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " last=" + cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil.lastData + " tabs=" + ((TabHost) rt.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount() + " w=" + ((ViewGroup) rt.findViewById(android.R.id.tabs)).getChildCount() + " cur=" + ((TabHost) rt.findViewById(android.R.id.tabhost)).getCurrentTab() + rt.getSupportFragmentManager().getFragments());
        dump(rt.getWindow().getDecorView(), "");
        for (int t = 0; t < 3; t++) {
            Fragment f = tab(rt, t);
            System.out.println("TAB " + t + " " + f);
            for (String r : rows(f)) {
                System.out.println("  " + r);
            }
        }
    }
}
