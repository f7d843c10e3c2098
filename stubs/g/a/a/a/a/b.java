// Stand-in for the chart library's Easing: names the easing curves a chart animation can take.
package g.a.a.a.a;

public class b {
    public enum c { EaseInOutQuad }
}
