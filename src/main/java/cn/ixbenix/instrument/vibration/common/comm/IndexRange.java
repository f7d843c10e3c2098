/*
 * Plain holder for a range selection that starts at 0 to 1, with selected index 0 and count 2.
 * Only selectedIndex can be read back, and mode has no accessor.
 */
package cn.ixbenix.instrument.vibration.common.comm;

public class IndexRange {
    byte mode;
    short startIndex = 0;
    short endIndex = 1;
    short selectedIndex = 0;
    int count = 2;

    public short getSelectedIndex() {
        return selectedIndex;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEndIndex(short endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(short startIndex) {
        this.startIndex = startIndex;
    }
}
