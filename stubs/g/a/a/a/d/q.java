// Stand-in for the chart library's PieEntry: the size of one slice with its label.
package g.a.a.a.d;

public class q extends j {
    public final String label;

    public q(float value, String label) {
        super(0f, value);
        this.label = label;
    }
}
