// Stand-in for the chart library's ColorTemplate: sets of plain colours for data sets.
package g.a.a.a.j;

import android.graphics.Color;

public class a {
    /**
     * These palette colours belong to this stub; the library's colour templates hold other values.
     */
    public static final int[] a = {Color.rgb(230, 80, 70), Color.rgb(240, 150, 60), Color.rgb(250, 210, 70),
            Color.rgb(120, 190, 80), Color.rgb(70, 160, 220)};
    public static final int[] b = {Color.rgb(150, 90, 200), Color.rgb(220, 110, 170), Color.rgb(90, 200, 190),
            Color.rgb(170, 170, 170), Color.rgb(130, 100, 70)};
    public static final int[] c = {Color.rgb(200, 40, 40), Color.rgb(40, 140, 60), Color.rgb(40, 80, 190),
            Color.rgb(210, 180, 30), Color.rgb(120, 40, 150)};
    public static final int[] d = {Color.rgb(255, 160, 160), Color.rgb(160, 230, 160), Color.rgb(160, 190, 255),
            Color.rgb(255, 230, 150), Color.rgb(220, 170, 240)};
    public static final int[] e = {Color.rgb(0, 170, 200), Color.rgb(255, 120, 0), Color.rgb(110, 200, 0),
            Color.rgb(255, 60, 130), Color.rgb(140, 110, 255)};

    public static int c() {
        return Color.rgb(50, 150, 230);
    }
}
