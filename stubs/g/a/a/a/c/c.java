// Stand-in for the chart library's Description: the text written in a chart's corner.
package g.a.a.a.c;

public class c extends b {
    public String text = "";

    public void o(String text) {
        this.text = text;
    }
}
