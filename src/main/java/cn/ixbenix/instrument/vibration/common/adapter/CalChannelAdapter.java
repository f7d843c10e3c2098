/*
 * Lists channels on a calibration screen, one row per ChannelDef. Each row shows the channel's
 * axis letter, its sensor type name and the ongoing calibration's zero average, zero peak and zero
 * RMS. getView inflates the row layout only when no recycled row is offered, caches the five text
 * views in a ViewHolder stored as the row's tag, and rebinds all of them on every call. The
 * adapter keeps no state of its own beyond the list held by ArrayAdapter.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;

import java.util.List;

public class CalChannelAdapter extends ArrayAdapter<ChannelDef> {
	
	public CalChannelAdapter(Context context, int resource, int textViewResourceId, List<ChannelDef> objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	public void refresh(int channelIndex){
	}
	
	/**
	 * Maps direction codes 1, 2 and 3 to "x", "y" and "z"; any other code gives null.
	 */
	private String directionLabel(int direction){
		switch(direction){
		case 1:
			return "x";
		case 2:
			return "y";
		case 3:
			return "z";
		default:
			return null;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(this.getCount() < 1){
			return null;
		}
		
		ChannelDef channel = this.getItem(position);
		if(channel == null){
			return null;
		}
		
		Context context = this.getContext();
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cal_channel_list_row, null);
			holder.channelView = (TextView) convertView.findViewById(ViewIds.channel_TextView);
			holder.sensorTypeView = 
					(TextView) convertView.findViewById(ViewIds.sensorType_TextView);
			holder.zeroAvgView = 
					(TextView) convertView.findViewById(ViewIds.TextViewBase);
			holder.zeroPeakView = 
					(TextView) convertView.findViewById(ViewIds.TextViewPK);
			holder.zeroRmsView = 
					(TextView) convertView.findViewById(ViewIds.TextViewRMS);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder set when it was first inflated, so the lookups by
			// id are not repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.channelView.setText(directionLabel(channel.getDirection()));
		holder.sensorTypeView.setText(AppSettings.getSensorTypeName(context, channel.getChannelType()));
		// The zero average is printed at full precision. Peak and RMS are rounded to two decimals
		// using the default locale, so a peak of 0.1268 shows as "0.13".
		holder.zeroAvgView.setText(String.valueOf(channel.getCalDataOngoing().zeroAvg));
		holder.zeroPeakView.setText(String.format("%.2f", channel.getCalDataOngoing().zeroPeak));
		holder.zeroRmsView.setText(String.format("%.2f", channel.getCalDataOngoing().zeroRMS));
		
		return convertView;
	}
	
	class ViewHolder{
		TextView channelView;
		TextView sensorTypeView;
		TextView zeroAvgView;
		TextView zeroPeakView;
		TextView zeroRmsView;
	}
}
