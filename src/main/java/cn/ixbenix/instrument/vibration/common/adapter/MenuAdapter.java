/*
 * Renders a menu of MenuItem2 entries with four row layouts: group headers, plain items (value,
 * check mark and icon), multiline value rows and toggle rows. getItemViewType sorts each item by
 * its flags, and getView sends it to the matching builder. Each builder inflates its layout only
 * when no recycled row is given and caches its views in a ViewHolder kept as the row's tag. Toggle
 * rows also carry a TAG_ITEM_TYPE tag, which shows whether a recycled row of view type 4 really
 * holds the toggle layout before it is reused.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.ixbenix.instrument.vibration.common.DrawableIds;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;

import java.util.List;

/**
 * shows various menu items
 */
public class MenuAdapter extends ArrayAdapter<MenuItem2> implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Used to inflate layouts and to resolve title string resources.
	 */
	protected Context context;
	
	public MenuAdapter(Context context, int resource, int textViewResourceId, List<MenuItem2> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}
	
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	/**
	 * Flags are checked in this order. A group item is type 0 even if it is also switchable, and a
	 * switchable item is type 4 even if it is multiline.
	 */
	public int getItemViewType(int position){
		MenuItem2 item = this.getItem(position);
		
		if(item.group){
			return 0;
		}
		
		if(item.isSwitchable()){
			return 4;
		}
		
		if(item.isMultiline()){
			return 2;
		}
		
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem2 item = this.getItem(position);
		if(item == null){
			return null;
		}
		
		int viewType = this.getItemViewType(position);
		
		if(viewType == 0){
			return this.groupView(item, convertView, parent);
		}else if(viewType == 4){
			// Type 4 covers two layouts: enabled switchable items get the toggle layout and
			// disabled ones the plain item layout. A recycled row is passed on only if its
			// TAG_ITEM_TYPE tag matches the layout about to be bound; otherwise null forces a
			// fresh inflate.
			boolean isRadioRow = convertView != null && convertView.getTag(ViewIds.TAG_ITEM_TYPE) != null;
			if(item.isEnabled()){
				return this.radioView(item, isRadioRow ? convertView : null, parent, position);
			}else{
				return this.itemView(item, isRadioRow ? null : convertView, parent);
			}
		} else if (viewType==2){
			return this.multilineView(item, convertView, parent);
		}else {
			return this.itemView(item, convertView, parent);
		}
	}
	
	private View groupView(MenuItem2 item, View convertView, ViewGroup parent){
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_menu_group, null);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(context.getString(item.titleRes));
		
		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
		TextView valueView;
		ImageView iconView;
		ImageView checkView;
		ToggleButton toggle;
	}
	
	private View itemView(MenuItem2 item, View convertView, ViewGroup parent){
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_menu_item, null);
			holder.valueView = (TextView) convertView.findViewById(ViewIds.value_text);
			holder.checkView = (ImageView) convertView.findViewById(ViewIds.checkImageView);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.item_text);
			holder.iconView = (ImageView) convertView.findViewById(ViewIds.item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(context.getString(item.titleRes));
		
		// Switchable items that reach this method are the disabled ones (see getView). Their value
		// reads "ON" only when checked is TRUE, so a null state shows "OFF".
		if(item.isSwitchable()){
			holder.valueView.setVisibility(View.VISIBLE);
			
			Boolean checked = item.checked;
			
			String value = "OFF";
			if(checked != null && checked){
				value = "ON";
			}
			
			holder.valueView.setText(value);
		}else{
			// INVISIBLE keeps the value's space in the layout, so the title stays where it is in
			// rows that show a value.
			if(item.isValueHidden()){
				holder.valueView.setVisibility(View.INVISIBLE);
			}else{
				if(holder.valueView != null){
					String value = "";
					if(item != null){
						value = item.value != null ? item.value : "";
					}
					holder.valueView.setText(value);
					holder.valueView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// The check mark follows the enabled flag: it is visible for enabled items and hidden for
		// the rest.
		if(holder.checkView != null){
			if(item != null && item.isEnabled()){
				holder.checkView.setVisibility(View.VISIBLE);
			}else{
				holder.checkView.setVisibility(View.INVISIBLE);
			}
		}
		
		if(holder.iconView != null){
			int icon = item.iconRes;
			// Icon ids at or below zero mean no icon; MenuItem2 defaults to -1.
			if(icon > 0){
				holder.iconView.setImageResource(icon);
				holder.iconView.setVisibility(View.VISIBLE);
			}else{
				holder.iconView.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	private View multilineView(MenuItem2 item, View convertView, ViewGroup parent){
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_menu_multiline, null);
			holder.valueView = (TextView) convertView.findViewById(ViewIds.value_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Multiline rows bind only the value text; the title resource is not shown.
		holder.valueView.setText(item.value);
		holder.valueView.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
	private View radioView(MenuItem2 item, View convertView, ViewGroup parent, final int position){
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_menu_radio, null);
			holder.toggle = (ToggleButton) convertView.findViewById(ViewIds.toggleButton1);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.item_text);
			holder.iconView = (ImageView) convertView.findViewById(ViewIds.item_icon);
			holder.toggle.setOnCheckedChangeListener(this);
			// The position and title-resource tags are set only when the row is inflated.
			holder.toggle.setTag(position);
			holder.toggle.setTag(ViewIds.TAG_ITEM_RESID, item.titleRes);
			convertView.setTag(holder);
			convertView.setTag(ViewIds.TAG_ITEM_TYPE, 4);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(context.getString(item.titleRes));
		
		Boolean checked = item.checked;
		// A null state leaves the toggle as it was, which on a recycled row is the previous item's
		// state.
		if(checked != null){
			holder.toggle.setChecked(checked);
		}
		
		holder.toggle.setEnabled(item.enabled);
		
		
		if(holder.iconView != null){
			int icon = item.iconRes;
			// Toggle rows fall back to the ic_desc drawable when the item has no icon, while plain
			// rows hide the icon instead.
			if(icon <= 0){
				icon = DrawableIds.ic_desc;
			}
			holder.iconView.setImageResource(icon);
		}
		
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
