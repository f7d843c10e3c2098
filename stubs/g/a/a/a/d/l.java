// Stand-in for the chart library's LineDataSet: entries joined by a line of one colour and width.
package g.a.a.a.d;

import java.util.List;

public class l extends f_2<j> implements g.a.a.a.g.b.e_2 {
    public enum a { LINEAR }

    public boolean drawFilled;
    public float lineWidth = 1f;
    public boolean drawCircles = true;
    public a mode = a.LINEAR;

    public l(List<j> entries, String label) {
        super(entries, label);
    }

    public void W0(boolean filled) {
        drawFilled = filled;
    }

    public void X0(float width) {
        lineWidth = width;
    }

    public void Y0(boolean draw) {
        drawCircles = draw;
    }

    public void Z0(a mode) {
        this.mode = mode;
    }
}
