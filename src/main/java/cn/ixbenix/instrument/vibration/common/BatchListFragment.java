/*
 * Shows a paged list of sample batches for the session's current measurement point. Pages of
 * pageSize rows come from the database through LoadMoreTask, which starts on view creation, on
 * onPageStart, when scrolling stops at the bottom, or when the loading footer is clicked. The
 * loading flag gates the scroll and click triggers, and reachedEnd stops fetching after an empty
 * page. The adapter keeps at most maxItems batches by dropping the oldest, and a click on a batch
 * opens HistoryTrendActivity for its time range.
 */
package cn.ixbenix.instrument.vibration.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

import cn.ixbenix.instrument.vibration.common.adapter.SampleBatchAdapter;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;
import cn.ixbenix.instrument.vibration.common.ui.base.ScrollListenerPair;

import g.c.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatchListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    SampleBatchAdapter adapter;
    View headerView;
    View progressBar;
    TextView footerText;
    /**
     * Set while a LoadMoreTask is pending and cleared in its onPostExecute; the scroll and
     * footer-click triggers start no task while it is set.
     */
    AtomicBoolean loading;
    /**
     * Set once a page comes back empty; onPageStart and onCreateView clear it.
     */
    AtomicBoolean reachedEnd;
    /**
     * Latest values from onScroll, read by loadMoreIfNeeded when scrolling stops.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    int scrollState;
    /**
     * Rows fetched since the last reset and used as the query offset; it grows by each page's size
     * even when old rows are trimmed from the adapter, so later pages continue past them.
     */
    int loadOffset;
    int pageSize;
    /**
     * Upper bound on batches held by the adapter; with pageSize 10, the fifth page pushes the ten
     * oldest out.
     */
    int maxItems;
    /**
     * Static, so shared by every instance of the fragment; the handler below dismisses it when it
     * is not null.
     */
    private static AlertDialog confirmDialog;

    public BatchListFragment() {
        loading = new AtomicBoolean(false);
        reachedEnd = new AtomicBoolean(false);
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        scrollState = 0;
        loadOffset = 0;
        pageSize = 10;
        maxItems = 40;
        // Anonymous handler bound to the constructing thread's looper: on message 1002 it
        // dismisses confirmDialog and, when obj equals "success", opens RealTimeActivity with
        // request code 6.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1002) {
                    //取消dialog
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    if ("success".equals(msg.obj)) {
                        Intent intent  = new Intent(BatchListFragment.this.getActivity(), RealTimeActivity.class);
                        startActivityForResult(intent, 6);
                    }
                }
            }
        };
    }

    /**
     * Starts a page load only when the list is idle and its last visible row is the last row:
     * first 5, visible 7 and total 12 give 5 + 7 = 12, so a task runs unless one is pending or the
     * end was reached.
     */
    private void loadMoreIfNeeded() {
        Log.i("BatchListActivity", "isScrollCompleted currentVisibleItemCount: " + visibleItemCount + " currentFirstVisibleItem:" + firstVisibleItem);
        Log.i("BatchListActivity", "isScrollCompleted totalItemCount: " + totalItemCount);
        if (visibleItemCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (totalItemCount == firstVisibleItem + visibleItemCount) {
                if (!loading.get()) {
                    loading.set(true);
                    if (!reachedEnd.get())
                        new LoadMoreTask(getActivity()).execute();
                }
            }
        }
    }

    /**
     * Fetches the next page off the main thread, then updates footer, adapter and flags on the
     * main thread; the constructor sets loading at once so any trigger before execute sees it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadMoreTask extends AsyncTask<Void, Void, List<SampleBatch>> {
        private LoadMoreTask(Activity parent) {
            loading.set(true);
        }

        @Override
        protected List<SampleBatch> doInBackground(Void... params) {
            // Reads loadOffset and pageSize when the background work runs, not when the task was
            // created.
            return loadSampleBatches(loadOffset, pageSize);
        }

        @Override
        protected void onPostExecute(List<SampleBatch> data) {
            loading.set(false);
            // An empty page marks the end of the data; a non-empty one leaves the footer inviting
            // another load.
            if (!data.isEmpty()) {
                footerText.setText(StringResourceIds.click_for_more);
            } else {
                reachedEnd.set(true);
                footerText.setText(StringResourceIds.end);
            }
            progressBar.setVisibility(View.GONE);
            Log.i("BatchListActivity", "LoadMoreItemsTask onPostExecute data list size is " + data.size());
            if (!data.isEmpty()) {
                Log.i("BatchListActivity", "data list size is " + data.size());
                loadOffset += data.size();
                adapter.addAll(data);
                Log.i("BatchListActivity", "whole list size is " + adapter.getCount());
                // Trims from the front so the newest rows stay: 35 held plus a page of 10 gives
                // 45, and the five oldest are removed to leave 40.
                while (adapter.getCount() > maxItems) {
                    adapter.remove(adapter.getItem(0));
                }
                Log.i("BatchListActivity", "finally whole list size is " + adapter.getCount());
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(data);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, showing the spinner and the loading
            // text in the footer.
            footerText.setText(StringResourceIds.loading);
            progressBar.setVisibility(View.VISIBLE);
            Log.i("BatchListActivity", "try to LoadMoreItemsTask ");
            super.onPreExecute();
        }
    }

    /**
     * Restarts from the first page: the adapter is emptied, the offset and end flag reset, and a
     * fresh load started.
     */
    @Override
    public void onPageStart() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        loadOffset = 0;
        reachedEnd.set(false);
        new LoadMoreTask(getActivity()).execute();
    }

    /**
     * Queries one page for the current point's id through the session; with no point selected it
     * returns an empty list, which LoadMoreTask treats as the end of the data.
     */
    public List<SampleBatch> loadSampleBatches(int offset, int pageSize) {
        VibrationDatabaseHelper helper = SessionManager.getInstance2().getDatabaseHelper();
        PointDef currentPoint = SessionManager.getInstance2().getCurrentPoint();
        if (currentPoint != null)
            return helper.querySampleBatches(currentPoint.getId(), offset, pageSize);
        else
            return new ArrayList<SampleBatch>();
    }

    /**
     * Positions count the header as 0, then one per batch, then the loading footer and the tip
     * footer last. With 3 batches the count is 6: position 5 does nothing, 4 loads more, and 2
     * opens adapter item 1 in HistoryTrendActivity with request code 7.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View target, int position, long id) {
        if (position == listView.getCount() - 1) {
        } else if (position == listView.getCount() - 2) {
            if (!loading.get()) {
                loading.set(true);
                if (!reachedEnd.get())
                    new LoadMoreTask(getActivity()).execute();
            }
        } else if (position > 0) {
            SampleBatch item = adapter.getItem(position - 1);
            Intent intent = new Intent(getActivity(), HistoryTrendActivity.class);
            intent.putExtra("startTime", item.getCreateTime());
            intent.putExtra("endTime", item.getEndTime());
            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stores the new state first, since loadMoreIfNeeded only acts when it is idle.
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The header and both footers are added before setAdapter, which older Android versions
        // require; the tip footer is added as non-selectable.
        View view = inflater.inflate(R.layout.listview_choise, container, false);
        ListView listView = (ListView) view.findViewById(ViewIds.list_content);
        listView.setOnItemClickListener(this);
        View header = inflater.inflate(R.layout.batch_list_header, null);
        listView.addHeaderView(header);
        // headerView holds the loading footer; progressBar and footerText are looked up inside it
        // below and must be set before any LoadMoreTask reaches onPreExecute.
        headerView = inflater.inflate(R.layout.list_loading_footer, null);
        listView.addFooterView(headerView);
        View tip = inflater.inflate(R.layout.list_footer_tips, null);
        listView.addFooterView(tip, null, false);
        adapter = new SampleBatchAdapter(getActivity(), 0, 0, new ArrayList<SampleBatch>());
        listView.setAdapter(adapter);

        // Callbacks for sidebar: b answers true for each position and a does nothing.
        a.e_2 callbacks = new a.e_2<g.c.a.b.a>() {
            @Override
            public void a(g.c.a.b.a view, int position) {
            }

            @Override
            public boolean b(int position) {
                Log.i("canDismiss,", "ask canDismiss at index:" + position);
                return true;
            }
        };

        g.c.a.a sidebar = new g.c.a.a<g.c.a.b.a>(
                new g.c.a.b.a(listView),
                callbacks
        );
        // sidebar receives touch events, and ScrollListenerPair passes scroll events both to the
        // listener from sidebar.f() and to this fragment.
        listView.setOnTouchListener(sidebar);
        listView.setOnScrollListener(new ScrollListenerPair((AbsListView.OnScrollListener) sidebar.f(), this));
        adapter.setCallback(sidebar);
        progressBar = headerView.findViewById(ViewIds.progressBar);
        footerText = (TextView) headerView.findViewById(ViewIds.textView);
        footerText.setText(StringResourceIds.click_for_more);
        progressBar.setVisibility(View.GONE);
        // Resets paging and starts the first load each time the view is created, filling the new
        // adapter.
        loadOffset = 0;
        reachedEnd.set(false);
        new LoadMoreTask(getActivity()).execute();
        return view;
    }
}
