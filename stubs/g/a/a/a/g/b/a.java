// Stand-in for the chart library's bar data set interface.
package g.a.a.a.g.b;

public interface a {
}
