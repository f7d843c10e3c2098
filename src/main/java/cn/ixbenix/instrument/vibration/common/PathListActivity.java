/*
 * Shows the measurement paths held in the shared SessionManager session. The user can pick one, or
 * in edit mode add, copy or edit paths through ContentTextEditActivity. Outside edit mode, tapping
 * a row returns its position as "pathIndex" with RESULT_OK; in edit mode a tap only moves the
 * highlight, and a footer with add, copy and edit buttons is shown. When an editor returns under
 * request code 7, loadPaths re-queries the database and stores the list and selected index in the
 * session. refreshPathList then copies them into the adapter.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.adapter.PathListAdapter;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.ui.base.BottomBar;

import java.util.List;

public class PathListActivity extends Activity implements EditTitleBar.Listener, BottomBar.BottomBarListener, View.OnClickListener, AdapterView.OnItemClickListener{

	EditTitleBar titleBar;
	PathListAdapter adapter;
	private ListView listView;
	/**
	 * The highlighted row, sent to the editor as "selIndex" for the copy and edit actions.
	 */
	private int selectedIndex = 0;
	View footerView;
	/**
	 * Flipped by the title-bar button in onSave; it decides what a row tap does.
	 */
	private boolean editMode = false;
	@Override
	public void onTrend() {
		
	}

	@Override
	public void onRealtime() {
		
	}

	@Override
	public void onHistory() {
		
	}

	void loadPaths(long sel_pathId) {
		VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();

		// The queried list replaces the session's path list, which other screens read through
		// SessionManager.
		List<PathDef> paths = db.queryPaths();
		SessionManager.getInstance2().pathList = paths;

		// Both indices are reset before the search, so an id that is not found falls back to the
		// first path. paths.get(0) needs at least one stored path; an empty result throws
		// IndexOutOfBoundsException.
		SessionManager.getInstance2().pathIndex = 0;
		SessionManager.getInstance2().pointIndex = 0;
		PathDef selectPath = paths.get(0);
		// An id of 0 or less means no path was requested, which is the default when the "pathId"
		// extra is absent.
		if (sel_pathId > 0) {
			for (int i = 0; i < paths.size(); ++i) {
				PathDef pathDef = paths.get(i);
				if (pathDef.getId() == sel_pathId) {
					selectPath = pathDef;
					SessionManager.getInstance2().pathIndex = i;
					break;
				}
			}
		}

		// Only the selected path gets its points attached here; the other PathDef objects are left
		// as the query built them.
		List<PointDef> points = db.queryPointsByPathId(selectPath.getId());
		for (PointDef p : points) {

			selectPath.addPoint(p);
		}
	}
	@Override
	public void finish()
	{
		super.finish();

	
	}

	@Override
	public void onSave() {
		// Each press toggles edit mode. The button label switches between edit and cancel-edit,
		// and the footer is shown or hidden to match.
		if (editMode) {
			editMode = false;
			titleBar.setSaveButtonTitle(StringResourceIds.edit);
			footerView.setVisibility(View.INVISIBLE);
		}
		else
		{
			editMode = true;
			titleBar.setSaveButtonTitle(StringResourceIds.cancel_edit);
			footerView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onBack() {
		finish();
		overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 7 is the one onClick uses to start the editor.
		if (requestCode == 7) {
			if (RESULT_OK == resultCode) {
				// On RESULT_OK the editor is expected to return a non-null intent carrying extras.
				Bundle extras = data.getExtras();
				long sel_path_id = extras.getLong("pathId", 0);
				loadPaths(sel_path_id);
				refreshPathList();
			}
		}
	}
	private void refreshPathList() {
		List<PathDef> pathList = SessionManager.getInstance2().getPathList();
		adapter.clear();
		adapter.addAll(pathList);
		int selIndex = SessionManager.getInstance2().getPathIndex();
		// A negative session index is clamped to 0 for both the field and the adapter highlight.
		selectedIndex = selIndex >= 0 ? selIndex : 0;
		if(selIndex>=0) {
			adapter.setSelectedIndex(selIndex);
		}
		else
		{
			adapter.setSelectedIndex(0);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview_choise_path);

		this.getIntent().getExtras();
		
		
		listView = (ListView) findViewById(ViewIds.list_content);
		
		titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		titleBar.setListener(this);
		

		titleBar.setSaveButtonTitle(StringResourceIds.edit);
		titleBar.setTitle(StringResourceIds.title_activity_path_list);
		
		
		
		// Reads the list already held in the session; the database is only queried after an editor
		// returns.
		List<PathDef> pathList = SessionManager.getInstance2().getPathList();

		listView.setOnItemClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.list_footer_edit, null);
		// The footer becomes one extra row after all path rows. It starts INVISIBLE, so it keeps
		// its space until edit mode shows it.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.INVISIBLE);
		
		TextView btn_insert = (TextView) footerView.findViewById(ViewIds.item_text_add);
		btn_insert.setOnClickListener(this);

		TextView btn_copy = (TextView) footerView.findViewById(ViewIds.item_text_copy);
		btn_copy.setOnClickListener(this);

		TextView btn_edit = (TextView) footerView.findViewById(ViewIds.item_text_edit);
		btn_edit.setOnClickListener(this);
		adapter = 	new PathListAdapter(this, 0, 0, pathList);
		selectedIndex = 	SessionManager.getInstance2().getPathIndex();
		adapter.setSelectedIndex(selectedIndex);
		listView.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(editMode)
		{
			// The footer's position equals adapter.getCount(), so taps on the footer do not move
			// the highlight.
			if(position >= adapter.getCount()){
				return;
			}
			selectedIndex = position;
			adapter.setSelectedIndex(selectedIndex);
			adapter.notifyDataSetChanged();
		}
		else
		{
			selectedIndex = position;
			Intent i = new Intent();
			// The caller receives the tapped row's position, not a database id.
			i.putExtra("pathIndex", selectedIndex);

			this.setResult(RESULT_OK, i);
			this.finish();
		}


	}

	@Override
	public void onClick(View v) {
		Intent intent_edit = new Intent(this, ContentTextEditActivity.class);
		// Only the three footer buttons start the editor, and "add" sends no "selIndex"; any other
		// view returns early.
		if (v.getId()==ViewIds.item_text_add)
		{
			intent_edit.putExtra("resId", StringResourceIds.add_path);
		}
		else if (v.getId()==ViewIds.item_text_copy)
		{
			intent_edit.putExtra("resId", StringResourceIds.copy_sel_path);
			intent_edit.putExtra("selIndex", selectedIndex);
		}
		else if (v.getId()==ViewIds.item_text_edit)
		{
			intent_edit.putExtra("resId", StringResourceIds.edit_path);
			intent_edit.putExtra("selIndex", selectedIndex);
		}
		else
		{
			return;
		}
		startActivityForResult(intent_edit, 7);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips the default handling and closes with the slide animation. No result is set,
		// so the caller receives RESULT_CANCELED.
		if(keyCode ==KeyEvent.KEYCODE_BACK )
		{
			finish();
			overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button cancels explicitly before closing.
		case android.R.id.home: {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
