/*
 * Holds the data for one menu row read by MenuAdapter: a title string resource, an optional value
 * text, an icon id and flags that choose the row layout. The static factories fix the flag
 * combinations. createGroup gives a header, createItem a plain disabled row, and createSwitch and
 * createSwitchAndRefresh an enabled row that is not switchable. createSwitchWithEnabled is the
 * only factory that sets switchable.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

/**
 * 菜单项
 */
public class MenuItem2 {
	protected int titleRes;
	protected String value;
		
	/**
	 * -1 means no icon; MenuAdapter treats any value at or below zero this way.
	 */
	protected int iconRes    = -1;	
	protected boolean group    = false;
	
	protected boolean enabled = false;
	protected boolean switchable = false;
	/**
	 * Null means no known state. The adapter shows it as "OFF" on plain rows and leaves the toggle
	 * untouched on toggle rows.
	 */
	protected Boolean checked = null;
	
	protected boolean multiline = false;
	
	protected boolean valueHidden = false;

	
	/**
	 * Only title and group are set; every other field keeps its default.
	 */
	public MenuItem2(int titleRes, boolean group){
		this.titleRes = titleRes;
		this.group = group;
	}
	
	public MenuItem2(int titleRes, boolean group, boolean enabled, boolean switchable, int iconRes, boolean valueHidden, boolean multiline){
		this.titleRes = titleRes;
		this.group = group;
		this.enabled = enabled;
		this.switchable  = switchable;
		
		this.iconRes = iconRes;
		this.valueHidden = valueHidden;
		this.multiline = multiline;
	}
	
	public static MenuItem2 createSwitchAndRefresh(int iconRes, int title){
		MenuItem2 item = new MenuItem2(title, false, true, false, iconRes, false, false);
		// Builds the same item as createSwitch, then calls refresh(true) on it.
		item.refresh(true);
		return item;
	}
	
	public static MenuItem2 createSwitch(int iconRes, int title){
		return new MenuItem2(title, false, true, false, iconRes, false, false);
	}
	
	public static MenuItem2 createGroup(int title){
		return new MenuItem2(title, true);
	}
	
	public static MenuItem2 createSwitchWithEnabled(int iconRes, int title, boolean enabled){
		return new MenuItem2(title, false, enabled, true, iconRes, false, false);
	}
	
	public static MenuItem2 createItem(int iconRes, int title){
		return new MenuItem2(title, false, false, false, iconRes, false, false);
	}

	public int getTitleRes() {
		return titleRes;
	}

	public String getValue() {
		return value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSwitchable() {
		return switchable;
	}

	public boolean isValueHidden() {
		return valueHidden;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	
	public void refresh(boolean checked){
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
