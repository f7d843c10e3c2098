// Stand-in for the chart library's Legend: placement and spacing of a chart's legend.
package g.a.a.a.c;

/**
 * Placement fields and yEntrySpace are stored, but the chart's legend drawing never reads them.
 */
public class e_2 extends b {
    public enum d_2 { RIGHT }

    public enum e_3 { VERTICAL }

    public enum g_2 { TOP }

    public boolean drawInside;
    public d_2 horizontal;
    public e_3 orientation;
    public g_2 vertical;
    public float xEntrySpace = 6f;
    public float yEntrySpace;

    public void I(boolean inside) {
        drawInside = inside;
    }

    public void K(d_2 alignment) {
        horizontal = alignment;
    }

    public void L(e_3 orientation) {
        this.orientation = orientation;
    }

    public void M(g_2 alignment) {
        vertical = alignment;
    }

    public void N(float space) {
        xEntrySpace = space;
    }

    public void O(float space) {
        yEntrySpace = space;
    }
}
