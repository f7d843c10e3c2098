/*
 * Renders PointDef entries as rows with a name, an optional code behind a localized prefix, the
 * latest sample value with its time, and a check icon on the selected position. setSelectedIndex
 * stores the position, and each getView call compares its own position against it. Rows are
 * recycled through a PointViewHolder stored in the view's tag, so every field is rewritten on each
 * call.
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
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.model.PointDef;

import java.text.SimpleDateFormat;
import java.util.List;

public class PointListAdapter extends ArrayAdapter<PointDef> {
	protected Context context;
	/**
	 * Starts at 0, so the first row is checked until another index is set.
	 */
	protected int selectedIndex;
	/**
	 * Static and shared by all instances; SimpleDateFormat keeps internal state, so it is only
	 * used here from getView.
	 */
	protected static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	public PointListAdapter(Context context, int resource, int textViewResourceId, List<PointDef> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() < 1 ) {
			return null;
		}
		PointDef item = getItem(position);
		if (item == null) {
			return null;
		}
		PointViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.list_point_item, null);
			holder = new PointViewHolder();
			holder.checkImage = (ImageView) convertView.findViewById(ViewIds.checkImageView);
			holder.name = (TextView) convertView.findViewById(ViewIds.item_text);
			holder.code = (TextView) convertView.findViewById(ViewIds.item_code);
            holder.sampleValue = (TextView) convertView.findViewById(ViewIds.item_sampleValue);
            holder.lastSample = (TextView) convertView.findViewById(ViewIds.item_lastSample);
			convertView.setTag(holder);
		} else {
			holder = (PointViewHolder) convertView.getTag();
		}
		holder.name.setText(item.getName());
		// A null code gives an empty label; otherwise the label is the localized prefix, a space
		// and the code, so code "A7" shows as the prefix followed by " A7".
		holder.code.setText(item.getCode() == null ? "" : context.getResources().getString(StringResourceIds.codeAndColon)
				+ " " + item.getCode());
        // A missing time and a time of epoch zero are both treated as no sample, and both texts
        // are cleared; clearing matters because a recycled row may still hold another point's
        // values.
        if (item.getLastSampleTime() == null || item.getLastSampleTime().getTime() == 0) {
            holder.sampleValue.setText("");
            holder.lastSample.setText("");
        } else {
            holder.sampleValue.setText(item.getDisplayValue());
            // Prints year-month-day and 24-hour hour:minute:second.
            holder.lastSample.setText(dateTimeFormat.format(item.getLastSampleTime()));
        }
		if (position == selectedIndex) {
			holder.checkImage.setImageResource(DialogHelper.getYesIcon());
		} else {
			holder.checkImage.setImageResource(DialogHelper.getEmptyIcon());
		}
		return convertView;
	}

	class PointViewHolder {
		TextView name;
        TextView code;
		TextView sampleValue;
		TextView lastSample;
		ImageView checkImage;
	}
}
