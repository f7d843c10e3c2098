// Stand-in for the chart library's YAxis: a vertical axis with its head room above the data.
package g.a.a.a.c;

public class j extends a {
    public float spaceTop = 10f;

    public void g0(float percent) {
        spaceTop = percent;
    }
}
