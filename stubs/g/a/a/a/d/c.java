// Stand-in for the chart library's BarEntry: the height of one bar at a position.
package g.a.a.a.d;

public class c extends j {
    public c(float x, float y) {
        super(x, y);
    }
}
