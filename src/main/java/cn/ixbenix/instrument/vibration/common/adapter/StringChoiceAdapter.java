/*
 * Shows a list of plain strings as single-choice rows. The row at selectedPosition gets the icon
 * from DialogHelper.getYesIcon and every other row gets getEmptyIcon. Rows reuse a cached
 * ViewHolder, and the adapter's only state is the selected index. setSelectedPosition stores the
 * index without redrawing, so shown rows change only after notifyDataSetChanged.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;

import java.util.List;

public class StringChoiceAdapter extends ArrayAdapter<String> {

	Context context;
	
	/**
	 * Defaults to 0, so the first string is marked until another index is set.
	 */
	int selectedPosition;
	
	public StringChoiceAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}
	
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String str = this.getItem(position);
		if(str == null){
			return null;
		}
		
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_choice_item, null);
			holder.checkIcon = (ImageView) convertView.findViewById(ViewIds.checkImageView);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(str);
		
		// Both branches set an icon because a recycled row may still carry the other one.
		if(position == this.selectedPosition){
			holder.checkIcon.setImageResource(DialogHelper.getYesIcon());
		}else{
			holder.checkIcon.setImageResource(DialogHelper.getEmptyIcon());
		}

		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
		ImageView checkIcon;
	}
}
