/*
 * Lists sample points with their file name, display value and sample time, each row with delete
 * and undo buttons. Unlike the other adapters it extends BaseAdapter and works directly on the
 * list passed to its constructor, which must be an ArrayList. appendData, clearData, deleteItem
 * and removeItem all change that same list object. deleteItem removes a point's stored data
 * through SampleDataUtil and refreshes the list, while removeItem only drops the entry. The undo
 * button forwards to the callback's k().
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import g.c.a.a;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SamplePointAdapter extends BaseAdapter {
   
    private Context context;
    
    private ArrayList<SamplePointData> data;
    public SamplePointAdapter(Context context, List<SamplePointData> list){
    	this.context = context;
    	// The cast throws ClassCastException for any List that is not an ArrayList. No copy is
    	// made, so the caller's list and this adapter share the same entries.
    	this.data = (ArrayList<SamplePointData>) list;
    }
    
    /**
     * Neither appendData nor clearData notifies the list view, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void appendData(List<SamplePointData> list){
    	this.data.addAll(list);
    }
    
    public void clearData(){
    	this.data.clear();
    }
    
    public void deleteItem(int position){
    	// Positions at or past the end are only logged, and no data is deleted.
    	if(position < data.size()){
    		if(this.callback != null){
    			// The callback's i() runs before the stored data is deleted.
    			this.callback.i();
    		}
    		
    		SamplePointData point = this.data.get(position);
    		File root = Environment.getExternalStorageDirectory();
    		File path = new File(root, SessionManager.getInstance2().getFilesDirName());
    		SampleDataUtil.deleteSampleData(point, SessionManager.getInstance2().getDatabaseHelper(), path);
    		// Removes by int index, so the entry at that position is dropped rather than an object
    		// equal to it.
    		this.data.remove(position);
    		this.notifyDataSetChanged();
    	}else{
    		Log.e("FileListAdapter", "position is larger than size:" + this.data.size());
    	}
    }
    
    /**
     * Drops the row at position from the list only; the stored data stays. The caller must call
     * notifyDataSetChanged.
     */
    public void removeItem(int position){
    	this.data.remove(position);
    }
    
    a<g.c.a.b.a> callback;
    
    public void setCallback(a<g.c.a.b.a> callback){
    	this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
    	SamplePointData point = this.data.get(position);
    	// The row id is the point's own id, not its position, so it stays the same when rows above
    	// it are removed.
    	return point.getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	if(this.getCount() < 1){
			return null;
		}
    	
    	SamplePointData point = (SamplePointData) this.getItem(position);
		if(point == null){
			return null;
		}
    	
    	 ViewHolder holder = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.file_list_row, null);
			holder.nameView = (TextView) convertView.findViewById(ViewIds.fileName_TextView);
			holder.valueView = (TextView) convertView.findViewById(ViewIds.fileValue_TextView);
			holder.timeView = (TextView) convertView.findViewById(ViewIds.fileTime_TextView);
			holder.deleteButton = (Button) convertView.findViewById(ViewIds.txt_delete);
			holder.undoButton = (Button) convertView.findViewById(ViewIds.txt_undo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String path = point.getFileName() == null ? "" : point.getFileName();
		holder.nameView.setText(path);
		
		
		holder.timeView.setText(point.getStrSampleTime());
		holder.valueView.setText(point.getDisplayValue());

		// Each bind sets new listeners that capture the final position, so a recycled row acts on
		// the point it currently shows.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	deleteItem(position);
            }
        });
		
		holder.undoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.k();
				}
			}
		});

        return convertView;
    }

    class ViewHolder{
		TextView nameView;
		TextView valueView;
		TextView timeView;
		Button deleteButton;
		Button undoButton;
	}
}
