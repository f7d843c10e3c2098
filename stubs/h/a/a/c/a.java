// Stand-in for the vendor Bluetooth library's byte utility (minified name h.a.a.c.a): hex dump.
package h.a.a.c;

public class a {

    /** The first len bytes as two-digit upper-case hex separated by spaces, e.g. "0C 04". */
    public static String a(byte[] data, int len) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", data[i] & 0xff));
        }
        return text.toString();
    }
}
