// Stand-in for the chart library's Entry: one (x, y) point of a data set.
package g.a.a.a.d;

public class j {
    private final float x;
    private final float y;

    public j(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float f() {
        return x;
    }

    public float c() {
        return y;
    }
}
