// Stand-in for the chart library's component base: the on/off switch and text style of a chart part.
package g.a.a.a.c;

import android.graphics.Color;
import android.graphics.Typeface;

public class b {
    public boolean enabled = true;
    public int textColor = Color.BLACK;
    public float textSize = 10f;
    public Typeface typeface;
    public float yOffset;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public void h(int color) {
        textColor = color;
    }

    public void i(float size) {
        textSize = size;
    }

    public void j(Typeface typeface) {
        this.typeface = typeface;
    }

    public void k(float offset) {
        yOffset = offset;
    }
}
