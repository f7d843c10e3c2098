package cn.ixbenix.instrument.vibration.common.adapter;

/**
 * One row of RadioAdapter. RadioAdapter draws only TYPE_SELECTABLE (with the add icon) and
 * TYPE_UNSELECTABLE rows, so a normal entry is drawn as an unselectable row and the custom
 * ("other") entry as a selectable one. The value starts as the title, so a row chosen before it
 * was ever drawn (a value just added below the visible rows) still has one.
 */
public class ListItem {

    public static final int TYPE_UNSELECTABLE = 0;
    public static final int TYPE_SELECTABLE = 1;
    public static final int TYPE_NORMAL = TYPE_UNSELECTABLE;
    public static final int TYPE_CUSTOM = TYPE_SELECTABLE;

    private String title;
    private int type;
    private String value;

    public ListItem(String title, int type) {
        this.title = title;
        this.type = type;
        this.value = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
