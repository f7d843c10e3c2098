/*
 * Shows the stored sample records of the current measurement point as a paged list that grows as
 * the user reaches its end. Each page is read from the database in LoadMoreTask's background step
 * and appended on the UI thread, and the oldest rows are dropped once the list passes maxItems. A
 * new page is fetched when scrolling stops at the bottom or when the loading footer is tapped;
 * isLoading and isEnd keep fetches from overlapping or running past the end. Tapping a record
 * either opens it in GsViewActivity or starts a SaveDataTask whose reply, handled in
 * messageHandler, opens RealTimeActivity. onCreateView must run before onPageStart or the handler,
 * because it creates the adapter and footer views they use.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.adapter.SamplePointAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.task.SaveDataTask;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;
import cn.ixbenix.instrument.vibration.common.ui.base.ScrollListenerPair;

import g.c.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HistoryListFragment extends BaseFragment implements 
AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    
    /**
     * Tag used for every log line in this fragment.
     */
    private static String logTag = "HistoryListActivity";
    protected ListView listView;
    private SamplePointAdapter adapter;
    protected View loadingFooter;
    protected View progressBar;
    protected TextView tipsText;

    /**
     * Static, so one progress dialog is shared by all instances; it is set in onItemClick and
     * dismissed either by the save reply or in onDestroy.
     */
    protected static ProgressDialog loadingDialog;
    
	/**
	 * True while a page fetch is pending; it is checked before starting a fetch, so at most one
	 * LoadMoreTask is started from scrolling or footer taps.
	 */
	protected AtomicBoolean isLoading = new AtomicBoolean(false);
	/**
	 * Set once a fetch returns no rows, after which scroll and footer requests start no task until
	 * onPageStart clears it.
	 */
	protected AtomicBoolean isEnd = new AtomicBoolean(false);
	/**
	 * Last values reported by onScroll; checkLoadMore reads them once scrolling stops.
	 */
	protected int firstVisibleItem = 0;

	protected int visibleItemCount = 0;

	protected int totalItemCount = 0;

	protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * Number of records fetched so far, used as the database offset for the next page; it keeps
	 * growing when old rows are trimmed, so trimming never causes a page to be re-read.
	 */
	protected int offset = 0;
	
	protected int pageSize = 10;
	
	/**
	 * Upper bound on rows kept in the adapter; with pageSize 10, the fifth page brings the count
	 * to 50, and the first 10 rows are removed to leave 40.
	 */
	protected int maxItems = 40;

    
	/**
	 * Decides whether the list has stopped at its bottom and, if so, starts the next page.
	 */
	private void checkLoadMore(){
	    Log.i(logTag, "isScrollCompleted currentVisibleItemCount: " + visibleItemCount + " currentFirstVisibleItem:" + firstVisibleItem);
	    Log.i(logTag, "isScrollCompleted totalItemCount: " + totalItemCount);
	    // Bottom is reached when the last visible position equals the item count; with a header,
	    // 10 rows and two footers the total is 13, so first 3 plus visible 10 matches.
	    if (visibleItemCount > 0 && 
				    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
				    totalItemCount == firstVisibleItem + visibleItemCount &&
				    !isLoading.get()) {
				// The flag is set before the isEnd check so another idle event cannot start a
				// second request while this one is decided.
				isLoading.set(true);
				if(!isEnd.get()){
					LoadMoreTask task = new LoadMoreTask(getActivity());
					task.execute();
				}
			}
	}
	
	/**
	 * Reloads from the first page: the adapter is emptied and shown empty before offset and isEnd
	 * are reset and a fresh fetch starts.
	 */
	@Override
	public void onPageStart(){
        adapter.clearData();
        adapter.notifyDataSetChanged();
        offset = 0;
        isEnd.set(false);
        LoadMoreTask task = new LoadMoreTask(getActivity());
        task.execute();
	}
	
    /**
     * Runs on LoadMoreTask's background thread; an empty list is returned when no point is
     * selected, and onPostExecute then treats the list as ended.
     */
    public List<SamplePointData> queryPoints(int offset, int size){
        VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();
        PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
        if(pointDef != null){
            return db.querySamplePointData(pointDef.getId(), offset, size);
        }
        return new ArrayList<SamplePointData>();
    }
    
    /**
     * The Handler is bound to the Looper of the thread that builds the fragment, so the message
     * cases touch the views and adapter on that thread.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             switch (msg.what) {
             // Reply to the save started in onItemClick: the dialog is closed in every case, and
             // RealTimeActivity opens with request code 6 only when obj is the string "success";
             // equals on the literal also covers a null obj.
             case 1002:
                 if(loadingDialog!=null) loadingDialog.dismiss();
                 if("success".equals(msg.obj)){
                     Intent intent = new Intent(getActivity(), RealTimeActivity.class);
                     startActivityForResult(intent, 6);
                 }
                 break;
             // On a "success" reply, clears the list and fetches again from offset 0.
             case 1005:
                 if("success".equals(msg.obj)){
                     adapter.clearData();
                     adapter.notifyDataSetChanged();
                     offset = 0;
                     LoadMoreTask task = new LoadMoreTask(getActivity());
                     task.execute();
                 }
                 break;
             }
        }
    };
	
    /**
     * Positions count the header at 0 and two footers at the end, so a record at position p is
     * adapter item p-1.
     */
    @Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id){
		// The tips footer sits last; position count-2 is the loading footer, which works as a
		// "load more" button using the same guards as checkLoadMore.
		if(position == adapterView.getCount()-1){
            // 最后一项是提示footer，不处理
        }else if(position == adapterView.getCount()-2){
			if(!isLoading.get()){
				isLoading.set(true);
				if(!isEnd.get()){
					LoadMoreTask task = new LoadMoreTask(getActivity());
					task.execute();
				}
			}
		}else if(position>0){
            // Records with a null file name or one containing ".dat" are ignored on tap.
            SamplePointData data = (SamplePointData) adapter.getItem(position-1);
            
            if(data.getFileName()!=null && !data.getFileName().contains(".dat")){
                // Bit 0x10 of the file version chooses the viewer: set opens GsViewActivity with
                // the record as the "data" extra, clear saves it through SaveDataTask behind a
                // progress dialog.
                if((data.getFileVersion()&0x10)==0x10){
                    Intent intent2 = new Intent(getActivity(),GsViewActivity.class);
                    intent2.putExtra("data", data);
                    startActivity(intent2);
                }else{
                    loadingDialog = DialogHelper.showProcessingProgress(getActivity());
                    new SaveDataTask(messageHandler,getActivity().getApplicationContext(),data).execute();
                }
            }
		}
	}
    
    /**
     * Fetches one page at the current offset and updates the footer and adapter when done.
     */
    private class LoadMoreTask extends AsyncTask<Void, Void, List<SamplePointData>> {

        /**
         * The activity argument is not used; the constructor marks loading at creation so the flag
         * is set even before execute runs.
         */
        @SuppressWarnings("unused")
        private LoadMoreTask(Activity activity) {        	
        	isLoading.set(true);
        }

        @Override
        protected List<SamplePointData> doInBackground(Void... emptys) {
            // offset is read when the background step runs, not when the task was created.
            return queryPoints(offset, pageSize);
        }

        /**
         * Runs on the UI thread: clears isLoading, sets the footer text to "more" or "end", and
         * hides the spinner before touching the data.
         */
        @Override
        protected void onPostExecute(List<SamplePointData> result) {
        	
            isLoading.set(false); // 将正在加载完成状态改为false
            if(result.size()>0){
	            tipsText.setText(StringResourceIds.click_for_more);
            }else{
                isEnd.set(true);
	            tipsText.setText(StringResourceIds.end);
            }
            progressBar.setVisibility(View.GONE);

            Log.i(logTag, "LoadMoreItemsTask onPostExecute data list size is " + result.size());
            if (result.size() > 0) {

            	Log.i(logTag, "data list size is " + result.size());
            	// 增加List的MemoryData的个数 config.pageSize到myData里面
                offset += result.size();
                adapter.appendData(result);
                Log.i(logTag, "whole list size is " + adapter.getCount());
                
                // 如果总数超过maxItems，从最前面逐条删除
            	while(adapter.getCount() > maxItems){
                    // Removing index 0 repeatedly drops the oldest rows until the count is back to
                    // maxItems.
                    adapter.removeItem(0);
            	}
                
                Log.i(logTag, "finally whole list size is " + adapter.getCount());

                // 通知ListView，数据已经改变
                adapter.notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            tipsText.setText(StringResourceIds.loading);
            progressBar.setVisibility(View.VISIBLE);
            Log.i(logTag, "try to LoadMoreItemsTask ");
            super.onPreExecute();
        }
    }

    /**
     * Only caches the positions; the load check waits for the scroll state change.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount){
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
        this.scrollState = scrollState;
        
        // Because the check runs only here, a fetch starts when the list settles, not during a
        // fling.
        checkLoadMore();
    }
    
    /**
     * Builds the list with one header and two footers, sets up the touch handling, then starts the
     * first page fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
    	
    	View contentView = inflater.inflate(R.layout.listview_choise,
                container, false);
    	
        listView = (ListView) contentView.findViewById(ViewIds.list_content);
        listView.setOnItemClickListener(this);

        final View header = inflater.inflate(R.layout.filename_list_header, null);

        listView.addHeaderView(header);
        
        loadingFooter = inflater.inflate(R.layout.list_loading_footer, null);
        // The loading footer stays clickable so onItemClick can use it as the "load more" control.
        listView.addFooterView(loadingFooter);

        View tipsFooter = inflater.inflate(R.layout.list_footer_tips, null);
        // The tips footer is added as not selectable, so taps on it do nothing.
        listView.addFooterView(tipsFooter, null, false);

        adapter = new SamplePointAdapter(getActivity(), new ArrayList<SamplePointData>());
        listView.setAdapter(adapter);
        
        // 侦听ListView的触摸操作
        a touchListener = new a<>(
                        new g.c.a.b.a(listView),
                        new a.e_2<g.c.a.b.a>() {
                            @Override
                            public boolean b(int position) {
                                Log.i("canDismiss,", "ask canDismiss at index:" + position);
                                return position != 0; // 头部第一个不能删除
                            }
    
                            @Override
                            public void a(g.c.a.b.a view, int position) {
                            }
                        });
        listView.setOnTouchListener(touchListener);
        // This fragment's scroll callbacks go through ScrollListenerPair together with the object
        // from touchListener.f(), because a ListView holds only one scroll listener.
        listView.setOnScrollListener(new ScrollListenerPair((AbsListView.OnScrollListener) touchListener.f(), this));
        adapter.setCallback(touchListener);
    	
            // These views must be set before the task below, since execute runs onPreExecute at
            // once and that writes to tipsText and progressBar.
            progressBar = loadingFooter.findViewById(ViewIds.progressBar);
            tipsText = (TextView) loadingFooter.findViewById(ViewIds.textView);

            tipsText.setText(StringResourceIds.click_for_more);
            progressBar.setVisibility(View.GONE);

            // Resets the paging state so a recreated view starts again at the first page with the
            // default sizes.
            offset = 0;
            isEnd.set(false);
            pageSize = 10;
            maxItems = 40;
            LoadMoreTask task = new LoadMoreTask(getActivity());
            task.execute();
    	
    	return contentView;
    }

    @Override
    public void onDestroy() {
        // The static dialog is dismissed and cleared here so it does not outlive the fragment that
        // opened it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
