/*
 * Lists the stored samples of the current point a page at a time and opens one for display.
 * LoadMoreItemsTask queries the database off the UI thread at offset loadedCount, appends the page
 * to the adapter and trims the oldest rows so at most maxItems stay loaded. The loading and
 * endReached flags keep page requests from overlapping or continuing past the end. A page is
 * requested on start, when scrolling stops at the bottom, or when the loading footer is tapped.
 * Tapping a sample runs SaveDataTask, and the handler reacts to save, delete and delete-confirm
 * messages.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.adapter.SamplePointAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DataDeleteActivity;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.task.SaveDataTask;
import cn.ixbenix.instrument.vibration.common.ui.base.ScrollListenerPair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HistoryListActivity extends DataDeleteActivity implements
		EditTitleBar.Listener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView listView;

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
	 * Static, so it is shared by every instance of this activity. It is dismissed when the save
	 * finishes and cleared in onDestroy.
	 */
	private static ProgressDialog progressDialog;

	// load more
	View footerView;
	View progressBar;
	TextView footerText;

	private static String TAG = HistoryListActivity.class.getSimpleName();
	SamplePointAdapter adapter;
	/**
	 * Set when a page request starts and cleared in onPostExecute. checkLoadMore and the footer
	 * click both test it so only one task runs at a time.
	 */
	AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Set once a query returns no rows, and reset only by the reload after a delete.
	 */
	AtomicBoolean endReached = new AtomicBoolean(false);

	/**
	 * Latest values from onScroll, read by checkLoadMore when the scroll state changes.
	 */
	int firstVisibleItem = 0;
	int visibleItemCount = 0;
	int totalItemCount = 0;
	int scrollState = SCROLL_STATE_IDLE;

	/**
	 * loadedCount is the database offset of the next page and grows by each page's size. It is not
	 * reduced when maxItems trims rows from the adapter, so paging continues past them. For
	 * example, after five full pages loadedCount is 50, the adapter keeps rows 11-50, and the next
	 * query starts at 50.
	 */
	int loadedCount = 0;
	int pageSize =10;
	int maxItems = 40;
	
	/**
	 * 异步加载数据任务
	 */
	private class LoadMoreItemsTask extends AsyncTask<Void, Void, List<SamplePointData>> {

		/**
		 * Marks loading in the constructor, before execute, so a second trigger arriving in
		 * between already sees the flag set.
		 */
		private LoadMoreItemsTask(Activity act){
			loading.set(true);
		}
		
		@Override
		protected List<SamplePointData> doInBackground(Void... params) {
			// Runs on a background thread. loadedCount is only read here and is written back in
			// onPostExecute on the UI thread.
			return queryPoints(loadedCount, pageSize);
		}


		@Override
		protected void onPostExecute(List<SamplePointData> result) {
			loading.set(false);
			// An empty page ends paging and switches the footer to the end text. This includes the
			// empty list queryPoints returns when no point is current.
			if (result.size() > 0) {
				footerText.setText(StringResourceIds.click_for_more);
			}else {
				endReached.set(true);
				footerText.setText(StringResourceIds.end);
			}

			progressBar.setVisibility(View.GONE);

			Log.i(TAG, "LoadMoreItemsTask onPostExecute data list size is " + result.size());

			if (result.size() > 0) {

				Log.i(TAG, "data list size is " + result.size());
				loadedCount += result.size();

				adapter.appendData(result);
				Log.i(TAG, "whole list size is " + adapter.getCount());
				// Removes from the front, so the oldest loaded rows go first and at most maxItems
				// remain.
				while (adapter.getCount() > maxItems) {
		            adapter.removeItem(0);
		        }
				Log.i(TAG, "finally whole list size is " + adapter.getCount());
				adapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			footerText.setText(StringResourceIds.loading);
			progressBar.setVisibility(View.VISIBLE);
			Log.i(TAG, "try to LoadMoreItemsTask ");
			super.onPreExecute();
		}

	}

	private void checkLoadMore() {

		Log.i(TAG, "isScrollCompleted currentVisibleItemCount: "
				+ visibleItemCount + " currentFirstVisibleItem:"
				+ firstVisibleItem);
		Log.i(TAG, "isScrollCompleted totalItemCount: " + totalItemCount);

		// Loads only when the list has come to rest with its last row in view, counting the header
		// and footers.
		if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
			if (totalItemCount == (firstVisibleItem + visibleItemCount)) {

				if (!loading.get()) {
					loading.set(true);
					if (!endReached.get()) {
						new HistoryListActivity.LoadMoreItemsTask(this).execute();
					}
				}

			}
		}
	}

	/**
	 * Codes are 1002 for save finished, 1005 for delete finished and 1006 for delete confirmation.
	 * msg.obj carries "success" when the task worked.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1002) {
				// save data done
				if (progressDialog != null)
					progressDialog.dismiss();
				if ("success".equals(msg.obj)) {
					Intent intent = new Intent(HistoryListActivity.this,RealTimeActivity.class);
					startActivityForResult(intent, 6);
				}
			}else if (msg.what == 1005) {
				// delete data done
				if ("success".equals(msg.obj)) {
					adapter.clearData();
					adapter.notifyDataSetChanged();
					//reload
					loadedCount = 0;
					endReached.set(false);
					new HistoryListActivity.LoadMoreItemsTask(HistoryListActivity.this).execute();
				}
			}else if (msg.what == 1006) {
				// delete confirm
				showConfirmDialog();
			}
		}
	};

	@Override
	protected Handler getHandler() {
		return handler;
	}
	
	/**
	 * Returns at most count samples of the current point, starting at offset, or an empty list
	 * when no point is current.
	 */
	public List<SamplePointData> queryPoints(int offset, int count){
		VibrationDatabaseHelper dbHelper = SessionManager.getInstance2().getDatabaseHelper();

		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		if (point != null) {
			return dbHelper.querySamplePointData(point.getId(), offset, count);
		}
		return new ArrayList<SamplePointData>();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview_choise);

		BaseUIUtil.enabledBack(this);

		getIntent().getExtras();

		listView = (ListView) findViewById(ViewIds.list_content);
		listView.setOnItemClickListener(this);

		View filenameHeader = LayoutInflater.from(this).inflate(R.layout.filename_list_header,
				null);
		// The header takes position 0, so the adapter index is position - 1 everywhere below.
		listView.addHeaderView(filenameHeader);

		footerView = LayoutInflater.from(this).inflate(R.layout.list_loading_footer, null);
		listView.addFooterView(footerView);

		View footerTips = LayoutInflater.from(this).inflate(R.layout.list_footer_tips, null);
		// The tips footer is added last and is not selectable, which makes the loading footer the
		// second-last position.
		listView.addFooterView(footerTips, null, false);

		adapter = new SamplePointAdapter(this,new ArrayList<SamplePointData>());

		listView.setAdapter(adapter);

		// The header position is refused, and the callback deletes the row's sample, record and
		// wave file, through the adapter.
		// loadedCount is not adjusted for the removal.
		g.c.a.a<g.c.a.b.a> touchListener = new g.c.a.a<>(
				new g.c.a.b.a(listView),
				new g.c.a.a.e_2<g.c.a.b.a>() {

					@Override
					public boolean b(int position) {
						return position > 0;
					}

					@Override
					public void a(g.c.a.b.a listView, int position) {
						adapter.deleteItem(position - 1);
					}
				});

		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(new ScrollListenerPair((AbsListView.OnScrollListener) touchListener.f(), this));

		progressBar = footerView.findViewById(ViewIds.progressBar);
		footerText = (TextView) footerView.findViewById(ViewIds.textView);
		footerText.setText(StringResourceIds.click_for_more);
		progressBar.setVisibility(View.GONE);

		// The first page loads right away; later pages come from scrolling or the footer.
		new HistoryListActivity.LoadMoreItemsTask(this).execute();

		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		if (point != null) {
			// selectedPointId is inherited and here receives the current point's id.
			selectedPointId = point.getId();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getCount includes the header and both footers. The last position is the tips row and the
		// second-last the loading footer. Position 0, the header, falls through every branch and
		// does nothing.
		if(position == parent.getCount() - 1){
			// footer tips row
		} else if (position == parent.getCount() - 2) { // 点击加载
			if (!loading.get()) {
				loading.set(true);
				if (!endReached.get()) {
					new HistoryListActivity.LoadMoreItemsTask(this).execute();
				}

			}
		} else if (position > 0) {

			// The dialog is kept in the static field so the handler can dismiss it when
			// SaveDataTask posts 1002.
			progressDialog = DialogHelper.showProcessingProgress(this);
			
			SamplePointData spd = (SamplePointData) adapter
					.getItem(position-1);
			new SaveDataTask(handler, getApplicationContext(), spd)
					.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.history_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			super.overridePendingTransition(AnimRes.left_in,
					AnimRes.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home cancels with RESULT_CANCELED. Trend opens HistoryTrendActivity, and delete opens
		// the inherited delete options.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else if (item.getItemId() == ViewIds.menu_trend) {
			openTrend();
			return true;
		} else if (item.getItemId() == ViewIds.menu_delete) {
			showDeleteOptions();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the state change triggers checkLoadMore, which uses the positions saved by the last
		// onScroll.
		this.scrollState = scrollState;
		this.checkLoadMore();
	}

	private void openTrend() {
		Intent intent = new Intent(this, HistoryTrendActivity.class);
		startActivityForResult(intent, 7);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the static dialog from outliving the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
}
