// Stand-in for the chart library's point class: a point or offset in pixels.
package g.a.a.a.j;

public class e_2 {
    public final float x;
    public final float y;

    public e_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
