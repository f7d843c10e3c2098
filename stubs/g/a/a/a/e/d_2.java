// Stand-in for the chart library's axis value formatter: turns an axis value into its label.
package g.a.a.a.e;

public interface d_2 {
    String a(float value, g.a.a.a.c.a axis);
}
