// Stand-in for the chart library's XAxis: the horizontal axis and where it sits.
package g.a.a.a.c;

public class i_2 extends a {
    public enum a { BOTTOM }

    public a position = a.BOTTOM;

    public void U(a position) {
        this.position = position;
    }
}
