/*
 * Hosts two history lists as tabs of a FragmentTabHost, a BatchListFragment under the blasting
 * title and a HistoryListFragment under the normal title, and picks the tab order from the
 * session's beep setting. The options menu opens HistoryTrendActivity, shows the delete options
 * that come from DataDeleteActivity, or closes the screen. Background results reach the activity
 * as messages on handler, which the base class gets through getHandler(). Those messages can
 * dismiss the shared static progress dialog, open RealTimeActivity or make the visible fragments
 * reload.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.comm.DataDeleteActivity;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;

public class HistoryListTabActivity extends DataDeleteActivity implements EditTitleBar.Listener {
    /**
     * Static, so every instance shares one dialog reference. handler and onDestroy dismiss it only
     * when it is non-null, and onDestroy also clears it.
     */
    private static ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private FragmentTabHost tabHost;
    /**
     * tabTitles and tabClasses are parallel: index i gives both a tab's title and the fragment
     * class it shows, so both arrays must keep the same length and order.
     */
    private int[] tabTitles = {
            StringResourceIds.blasting,
            StringResourceIds.normal
    };
    private Class[] tabClasses = {
            BatchListFragment.class,
            HistoryListFragment.class
    };

    /**
     * Inflates a new tab_text_view for each tab and labels it with tabTitles[position]. The view
     * is inflated without a parent, so the tab host attaches it.
     */
    private View createTabIndicator(int position) {
        View indView = inflater.inflate(R.layout.tab_text_view, null);

        TextView txtView = (TextView) indView.findViewById(ViewIds.textview);

        txtView.setText(tabTitles[position]);
        return indView;
    }

    private void initTabs() {
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, because it binds the host to the support fragment
        // manager and to the realtabcontent container that holds the selected fragment.
        tabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);

        // With beep enabled, tabs follow array order, so blasting comes first; otherwise the loop
        // walks backwards and the normal history tab comes first. Each tab's tag is its localized
        // title, and each fragment gets an empty argument Bundle.
        if(SessionManager.getInstance2().isBeepEnabled()) {
            for(int i=0;i<tabClasses.length;i++) {
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(createTabIndicator(i));

                Bundle arg = new Bundle();

                tabHost.addTab(tabSpec,tabClasses[i],arg);
            }
        }else{
            // tabs are added in reverse order
            for(int i=tabClasses.length-1;i>=0;i--) {
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(createTabIndicator(i));

                Bundle arg = new Bundle();

                tabHost.addTab(tabSpec,tabClasses[i],arg);
            }
        }
    }

    @Override
    protected Handler getHandler(){
        return handler;

    }

    private void openTrend(){
        Intent intent = new Intent(this, HistoryTrendActivity.class);

        startActivityForResult(intent, 7);
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onBack() {
        finish();
        overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainmenu);

        findViewById(ViewIds.progressLayout).setVisibility(View.GONE);

        initTabs();

        BaseUIUtil.enabledBack(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.history_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that the reverse slide animation plays in place of the default
        // transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home (up) action returns RESULT_CANCELED to the caller, while onBack calls finish()
        // without setting a result.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        if(item.getItemId() == ViewIds.menu_trend){
            openTrend();

            return true;
        }

        if(item.getItemId() == ViewIds.menu_delete){
            showDeleteOptions();

            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * 1006 asks for confirmation. 1002 closes the progress dialog and opens the real-time view on
     * "success". 1005 reruns onPageStart on BaseFragments for which isVisible() holds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1006) {
                showConfirmDialog();
            } else if (msg.what == 1002) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Object executeStatus = msg.obj;

                if ("success".equals(executeStatus)) {
                    Intent intent = new Intent(HistoryListTabActivity.this, RealTimeActivity.class);
                    startActivityForResult(intent, 6);
                }
            }else if (msg.what == 1005) {
                Object executeStatus = msg.obj;

                if ("success".equals(executeStatus)) {
                    for (Fragment f : getSupportFragmentManager().getFragments())
                        if (f.isVisible() && f instanceof BaseFragment)
                            ((BaseFragment)f).onPageStart();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            // Clearing the static reference stops a later instance from dismissing a dialog that
            // belongs to this destroyed activity.
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
