// Stand-in for the chart library's pie data set interface.
package g.a.a.a.g.b;

public interface h_2 {
}
