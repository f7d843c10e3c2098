// Stand-in for the chart library's Highlight: the marker of a picked entry.
package g.a.a.a.f;

public class c {
}
