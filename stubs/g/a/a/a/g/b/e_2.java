// Stand-in for the chart library's line data set interface.
package g.a.a.a.g.b;

public interface e_2 {
}
