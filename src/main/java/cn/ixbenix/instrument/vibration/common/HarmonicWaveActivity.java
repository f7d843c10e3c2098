/*
 * Shows the fields of the last sampled packet, held in SampleDataUtil.lastData, as a read-only
 * name/value list. onCreate decodes the buffer into maps with name, value and detail keys. It
 * reads the byte at offset 6, then 4-byte floats from offset 7, then one final 4-byte int, naming
 * each field from itemNames in order. An ArrayAdapter with a view holder binds each map to a
 * list_view_item_value row. The title bar hides its save button and shows history or realtime with
 * the current path and point names.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HarmonicWaveActivity extends Activity implements
		View.OnClickListener, EditTitleBar.Listener {

	@Override
	public void onSave() {

	}

	@Override
	public void onBack() {
		finish();
		super.overridePendingTransition(AnimRes.left_in,
				AnimRes.right_out);
	}

	/**
	 * Labels in the order the fields appear in the buffer, 42 entries. The float loop and the
	 * final int take names one by one from the start, so the buffer must carry at most this many
	 * fields or the index runs past the end.
	 */
	private final String[] itemNames = new String[] {
			"一次侧2次谐波含有率",
			"一次侧3次谐波含有率",
			"一次侧4次谐波含有率",
			"一次侧5次谐波含有率",
			"一次侧6次谐波含有率",
			"一次侧7次谐波含有率",
			"一次侧8次谐波含有率",
			"一次侧9次谐波含有率",
			"一次侧10次谐波含有率",
			"一次侧THD",
			"二次侧2次谐波含有率",
			"二次侧3次谐波含有率",
			"二次侧4次谐波含有率",
			"二次侧5次谐波含有率",
			"二次侧6次谐波含有率",
			"二次侧7次谐波含有率",
			"二次侧8次谐波含有率",
			"二次侧9次谐波含有率",
			"二次侧10次谐波含有率",
			"二次侧11次谐波含有率",
			"二次侧13次谐波含有率",
			"二次侧17次谐波含有率",
			"二次侧19次谐波含有率",
			"二次侧23次谐波含有率",
			"二次侧25次谐波含有率",
			"二次侧38次谐波含有率",
			"二次侧THD",
			"M1",
			"M2",
			"M3",
			"M4",
			"L1",
			"L2",
			"L3",
			"L4",
			"I1",
			"I2",
			"I3",
			"I4",
			"LS",
			"LP",
			"信号强度"
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.harmonic_wave);

		final byte[] data = SampleDataUtil.lastData.getDataBuffer().array();

		List<HashMap<String, String>> li = new ArrayList<HashMap<String, String>>();
		li.add(
				new HashMap<String, String>() {
					{
						put("name", "设备类型");
						put("value", String.valueOf((int) data[6]));
						put("detail", "");
					}
				}
		);
		// float values every 4 bytes from offset 7, followed by one int value
		final int[] j = new int[] {0};
		// i stops at the first offset not below length - 23, and that offset is then read as an
		// int. For example, with a 194-byte buffer the floats sit at 7, 11 … 167 (41 of them) and
		// the int at 171, using all 42 names.
		int i = 7;
		for(; i < data.length - 23; i += 4){
			// position is copied into a final local so each anonymous map's initializer captures
			// this iteration's offset. j is a one-element array for the same reason, letting the
			// initializers advance one shared name index.
			final int position = i;
			li.add(
					new HashMap<String, String>() {
						{
							put("name", itemNames[j[0]++]);
							// ByteBuffer.wrap reads big-endian unless its order is changed, so
							// each float and the final int are taken most significant byte first.
							put("value",
									String.valueOf(
											ByteBuffer.wrap(data, position, 4).getFloat()
									));
							put("detail", "");
						}
					}
			);
		}
		final int lastPosition = i;
		li.add(
				new HashMap<String, String>() {
					{
						put("name", itemNames[j[0]++]);
						put("value",
								String.valueOf(
										ByteBuffer.wrap(data, lastPosition, 4).getInt()
								));
						put("detail", "");
					}
				}
		);

		ListView lv = (ListView) findViewById(ViewIds.list_data);
		lv.setAdapter(new ArrayAdapter<HashMap<String, String>>(this, 0, 0, li) {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Each item is one of the maps built in onCreate. convertView is reused when the
				// list recycles a row, and the holder stored in its tag avoids looking up the
				// three TextViews again.
				HashMap<String, String> data = getItem(position);
				if (data == null)
					return null;
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater
							.from(getContext())
							.inflate(R.layout.list_view_item_value,
									null);
					viewHolder.nameView = (TextView) convertView
							.findViewById(ViewIds.value_item_name);

					viewHolder.valueView = (TextView) convertView
							.findViewById(ViewIds.value_item_val);

					viewHolder.percentView = (TextView) convertView
							.findViewById(ViewIds.value_item_percent);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// 赋值
				viewHolder.nameView.setText(data.get("name"));
				viewHolder.valueView.setText(data.get("value"));
				viewHolder.percentView.setText(data.get("detail"));
				return convertView;
			}

			class ViewHolder {
				public TextView nameView, valueView, percentView;
			}
		});
		EditTitleBar tb = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		tb.setListener(this);
		tb.hideSaveButton();

		// The title is set only when a current point exists. It reads history when lastData has a
		// positive id and realtime otherwise.
		PathDef path = SessionManager.getInstance2().getCurrentPath();
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		if (point != null) {
			tb.setTitle((SampleDataUtil.lastData.getId() > 0 ? getString(StringResourceIds.history )
					: getString(StringResourceIds.realtime))
					+ ":  " + path.getName() + "/" + point.getName());
		}
		super.onCreate(savedInstanceState);

	}
}
