/*
 * Shows each channel of the current measuring point as a numbered row with an enable toggle,
 * sensor type and full-scale text, and saves toggle changes. getView binds rows through a cached
 * ViewHolder and stores the row position on the toggle. The adapter is itself the listener for
 * every toggle, so onCheckedChanged reads that position to find the ChannelDef and updates its
 * enabled flag. It then puts the channel into the SessionManager's current point channel list at
 * the same index and saves it through the database helper. The adapter's list and the point's
 * channel list are expected to keep the same order.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;

import java.util.List;

public class ChannelToggleAdapter extends ArrayAdapter<ChannelDef> implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Set from the SessionManager on each toggle change, and null until the first change.
	 */
	VibrationDatabaseHelper store = null;
	
	public ChannelToggleAdapter(Context context, int resource, int textViewResourceId, List<ChannelDef> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public void refresh(int channelIndex){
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
		
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.channel_list_row, null);
			holder.indexView = (TextView) convertView.findViewById(ViewIds.channel_TextView);
			holder.enabledToggle = (ToggleButton) convertView.findViewById(ViewIds.toggleButton1);
			holder.enabledToggle.setEnabled(true);
			// One listener serves all rows; the toggle's tag, not this setup, decides which
			// channel a change belongs to.
			holder.enabledToggle.setOnCheckedChangeListener(this);
			holder.sensorTypeView = 
					(TextView) convertView.findViewById(ViewIds.sensorType_TextView);
			holder.sensitivityView = 
					(TextView) convertView.findViewById(ViewIds.sensitivity_TextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled row must point at the channel it now shows
		holder.enabledToggle.setTag(position);
		
		// Rows are numbered from one, so position 0 shows "1".
		int channelNo = position +1;
		holder.indexView.setText(String.valueOf(channelNo));
		// setChecked runs after the tag is set. If it changes the state and fires
		// onCheckedChanged, that call resolves to the channel now being bound.
		holder.enabledToggle.setChecked(channel.isEnabled());

		holder.sensorTypeView.setText(
				AppSettings.getSensorTypeName(getContext(), channel.getChannelType()));
		holder.sensitivityView.setText(
				String.valueOf(channel.getFullScaleAndUnitText()));
		
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the Integer position stored in getView. It is unboxed to index both the
		// adapter's list and the point's channel list.
		Integer pos = (Integer) buttonView.getTag();
		ChannelDef    channel = this.getItem(pos);
		channel.setEnabled(isChecked);
		// The entry at the same index in the session's current point is replaced, which keeps both
		// lists in step.
		SessionManager.getInstance2().getCurrentPoint().getChannelList().set(pos, channel);
		store = SessionManager.getInstance2().getDatabaseHelper();
		store.updateChannel(channel);
	}

	class ViewHolder{
		TextView indexView;
		ToggleButton enabledToggle;
		TextView sensorTypeView;
		TextView sensitivityView;
	}
}
