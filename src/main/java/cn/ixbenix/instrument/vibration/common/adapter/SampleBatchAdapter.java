/*
 * Lists recorded sample batches with their name, peak value and recording duration, plus delete
 * and undo buttons on each row. Deleting a row first calls the callback's i(). It then removes the
 * batch's stored data through SampleDataUtil, using the session's database helper and the
 * session's files folder on external storage, and finally drops the batch from the adapter. The
 * undo button only forwards to the callback's k(). Both calls are skipped while no callback is
 * set.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.util.NumberUtil;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import java.io.File;
import java.util.List;

/**
 * 采样数据批的列表
 */
public class SampleBatchAdapter extends ArrayAdapter<SampleBatch> {
	
	public SampleBatchAdapter(Context context, int resource, int textViewResourceId, List<SampleBatch> objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	public void deleteItem(int position){
		// Positions at or past the end are ignored, and nothing is called or removed.
		if(position >= this.getCount()){
			return;
		}
		
		if(this.callback != null){
			this.callback.i();
		}
		
		SampleBatch batch = this.getItem(position);
		File root = Environment.getExternalStorageDirectory();
		File path = new File(root, SessionManager.getInstance2().getFilesDirName());
		VibrationDatabaseHelper store = SessionManager.getInstance2().getDatabaseHelper();
		
		if(batch != null){
			// A null item skips the data delete but is still removed from the adapter.
			SampleDataUtil.deleteBatchData(batch, store, path);
		}
		
		this.remove(batch);
		this.notifyDataSetChanged();
	}
	
	g.c.a.a<g.c.a.b.a> callback;
	
	public void setCallback(g.c.a.a<g.c.a.b.a> callback){
		this.callback = callback;
	}

    @SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(this.getCount() < 1){
			return null;
		}
		
		final SampleBatch batch = this.getItem(position);
		if(batch == null){
			return null;
		}
		
		ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.batch_list_row, null);
			holder.nameView = (TextView) convertView.findViewById(ViewIds.name_TextView);
			holder.valueView = (TextView) convertView.findViewById(ViewIds.value_TextView);
			holder.timeView = (TextView) convertView.findViewById(ViewIds.time_TextView);
			holder.deleteButton = (Button) convertView.findViewById(ViewIds.txt_delete);
			holder.undoButton = (Button) convertView.findViewById(ViewIds.txt_undo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String path = batch.getName() == null ? "" : batch.getName();
		holder.nameView.setText(path);
		
		// The maximum value is formatted by NumberUtil with two decimals.
		String value = NumberUtil.getFormatValue(2, batch.getMaxValue());
		holder.valueView.setText(value);
		
		// Times are in milliseconds. A batch created at 1000 and ended at 126500 spans 125500 ms,
		// which truncates to 125 s and shows as "02:05".
		long createTime = batch.getCreateTime();
		long endTime = batch.getEndTime();
		long spendTime = 0;
		// An end time of zero or less means the batch has not ended; the row then shows "0"
		// instead of a duration.
		if(endTime > 0){
			spendTime = endTime - createTime;
		}
		int seconds =(int) (spendTime * 0.001);
		
		int minute = seconds / 60;
		int second = seconds % 60;
		String strMinute = String.valueOf(minute);
		String strSecond = String.valueOf(second);
		// Minutes and seconds are padded to two digits. Minutes above 99 print in full, so 7200 s
		// shows as "120:00".
		if(minute < 10){
			strMinute = "0" + strMinute;
		}
		
		if(second < 10){
			strSecond = "0" + strSecond;
		}
		
		String strTime = strMinute + ":" + strSecond;
		if(endTime > 0){
			holder.timeView.setText(strTime);
		}else{
			holder.timeView.setText("0");
		}
		
		// A new listener is set on every bind, so a recycled row deletes the position it now
		// shows, not the one it was inflated for.
		holder.deleteButton.setOnClickListener(view -> deleteItem(position));
		
		holder.undoButton.setOnClickListener(view -> {
			if(callback != null){
				callback.k();
			}
		});

		return convertView;
	}
	

	static class ViewHolder{
		TextView nameView;
		TextView valueView;
		TextView timeView;
		Button deleteButton;
		Button undoButton;
	}
}
