/*
 * Builds a single-choice list of ListItem rows, each with a title, a check icon and an add icon.
 * getView picks a builder by the item's type. Selectable and unselectable rows use the same layout
 * and differ only in whether the add icon is visible, so a recycled row of either kind can be
 * reused for the other. The row whose position equals selectedPosition gets the "yes" icon and
 * every other row gets the empty icon, and binding also copies each title into its item's value.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.DrawableIds;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;

import java.util.List;

/**
 * 支持可选中和不可选中的适配器
 */
@SuppressLint("InflateParams")
public class RadioAdapter extends ArrayAdapter<ListItem> {

	Context context;
	
	/**
	 * Defaults to 0, so the first row shows as selected until setSelectedPosition is called.
	 */
	int selectedPosition;
	
	public RadioAdapter(Context context, int resource, int textViewResourceId, List<ListItem> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}
	
	/**
	 * Only stores the index. Rows already on screen keep their icons until the list is redrawn,
	 * for example after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = this.getItem(position);
		if(item == null){
			return null;
		}
		
		if(item.getType() == ListItem.TYPE_UNSELECTABLE){
			return this.unselectableView(item, convertView, parent, position);
		}else if(item.getType() == ListItem.TYPE_SELECTABLE){
			return this.selectableView(item, convertView, parent, position);
		}else{
			// Items of any other type get back the recycled view unchanged.
			return convertView;
		}
	}
	
	private View selectableView(ListItem item, View convertView, ViewGroup parent, final int position){
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_choice_item, null);
			holder.checkIcon = (ImageView) convertView.findViewById(ViewIds.checkImageView);
			holder.addIcon = (ImageView) convertView.findViewById(ViewIds.addImageView);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind because a recycled row may come from an unselectable item that hid
		// this icon.
		holder.addIcon.setVisibility(View.VISIBLE);
		
		holder.titleView.setText(item.getTitle());
		// Binding copies the title into the item's value (it starts as the title, see ListItem).
		item.setValue(item.getTitle());
		
		if(position == this.selectedPosition){
			if(holder.checkIcon != null){
				holder.checkIcon.setImageResource(DrawableIds.icon_yes_24dp);
			}
		}else{
			if(holder.checkIcon != null){
				holder.checkIcon.setImageResource(DrawableIds.icon_empty_24dp);
			}
		}
		
		return convertView;
	}
	
	private View unselectableView(ListItem item, View convertView, ViewGroup parent, final int position){
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_choice_item, null);
			holder.checkIcon = (ImageView) convertView.findViewById(ViewIds.checkImageView);
			holder.addIcon = (ImageView) convertView.findViewById(ViewIds.addImageView);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(item.getTitle());
		item.setValue(item.getTitle());
		
		// Hidden rather than gone, so the title stays in the same place as in selectable rows.
		holder.addIcon.setVisibility(View.INVISIBLE);
		
		// Marked the same way as selectable rows, so an unselectable row can still show the check
		// if its position matches.
		if(position == this.selectedPosition){
			if(holder.checkIcon != null){
				holder.checkIcon.setImageResource(DrawableIds.icon_yes_24dp);
			}
		}else{
			if(holder.checkIcon != null){
				holder.checkIcon.setImageResource(DrawableIds.icon_empty_24dp);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
		ImageView checkIcon;
		ImageView addIcon;
	}
}
