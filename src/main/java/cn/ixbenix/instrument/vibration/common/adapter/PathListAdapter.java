/*
 * Renders PathDef entries as rows that show a name and a check icon. The icon marks the row whose
 * position equals the stored selected index. getView reuses recycled rows through a PathViewHolder
 * kept in each view's tag, so child views are looked up only once per row.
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
import cn.ixbenix.instrument.vibration.common.model.PathDef;

import java.util.List;

public class PathListAdapter extends ArrayAdapter<PathDef> {
	Context context;
    /**
     * Starts at 0, so the first row shows the check icon until setSelectedIndex is called; a
     * negative or out-of-range value marks no row.
     */
    int selectedIndex;

	public PathListAdapter(Context context, int resource, int textViewResourceId, List<PathDef> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PathDef item = this.getItem(position);
		if (item == null) {
			return null;
		}
		PathViewHolder holder = null;
		// Only a freshly inflated row looks up its children; a recycled row must come from this
		// adapter so that its tag holds a PathViewHolder.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_choice_item, null);
			holder = new PathViewHolder();
			holder.checkImage = (ImageView) convertView.findViewById(ViewIds.checkImageView);
			holder.text = (TextView) convertView.findViewById(ViewIds.item_text);
			convertView.setTag(holder);
		} else {
			holder = (PathViewHolder) convertView.getTag();
		}
		holder.text.setText(item.getName());
		if (position == selectedIndex) {
			holder.checkImage.setImageResource(DialogHelper.getYesIcon());
		} else {
			holder.checkImage.setImageResource(DialogHelper.getEmptyIcon());
		}
		return convertView;
	}

	class PathViewHolder {
		TextView text;
		ImageView checkImage;
	}
}
