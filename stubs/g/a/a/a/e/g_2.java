// Stand-in for the chart library's percent value formatter, held by chart data as its value formatter.
package g.a.a.a.e;

public class g_2 {
}
