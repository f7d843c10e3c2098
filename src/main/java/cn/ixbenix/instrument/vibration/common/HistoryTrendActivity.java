/*
 * Shows trend charts for the session's current measuring point: one TrendChartFragment tab per
 * enabled channel, or a single tab when the point type is 2. onCreate reads the time window from
 * the Intent, loads the point and its channel list, fills enabledChannels and channelChecked, and
 * then builds the tabs, each of which receives the channel number and the time window. The More
 * submenu lets the user toggle checked channels, select all, invert the selection or export. After
 * a change the visible fragments rerun onPageStart and can read the selection through
 * isChannelChecked.
 */
package cn.ixbenix.instrument.vibration.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryTrendActivity extends BaseActivity {
    /**
     * Indexed by channel number and holds four icons, which createTabIndicator uses for points
     * whose type is not 2.
     */
    int[] channelButtonIcons = {DrawableIds.tab_ch1_btn, DrawableIds.tab_ch2_btn, DrawableIds.tab_ch3_btn, DrawableIds.tab_ch4_btn};

    int[] channelTitles = {StringResourceIds.tab_channel_1, StringResourceIds.tab_channel_2, StringResourceIds.tab_channel_3, StringResourceIds.tab_channel_4, StringResourceIds.tab_channel_1};

    private FragmentTabHost tabHost;

    private LayoutInflater inflater;

    private MenuItem moreMenuItem;

    private SubMenu subMenu;

    private long startTime;

    private long endTime;

    private PointDef pointDef;

    /**
     * Zero-based positions in pointDef's channel list of the channels that get a tab. onCreate
     * fills it once, before initTabs reads it.
     */
    private List<Integer> enabledChannels = new ArrayList<Integer>();

    /**
     * Checked state for each channel index 0-7, mirrored by the checkable submenu items. A key
     * that is absent reads as unchecked.
     */
    private Map<Integer, Boolean> channelChecked = new HashMap<Integer, Boolean>();

    private void initTabs() {
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);

        // Each tab's argument Bundle carries channelNo, startTime and endTime for
        // TrendChartFragment. The tab tag is the localized channel title, so the channel number
        // picks both the tag and the indicator.
        for (Integer channelNo : enabledChannels) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(channelTitles[channelNo])).setIndicator(createTabIndicator(channelNo));

            Bundle bundle = new Bundle();
            bundle.putInt("channelNo", channelNo);
            bundle.putLong("startTime", startTime);
            bundle.putLong("endTime", endTime);

            tabHost.addTab(tabSpec, TrendChartFragment.class, bundle);
        }
    }

    private View createTabIndicator(int position) {
        View tabIndicator = inflater.inflate(R.layout.tab_item_view, null);

        ImageView imgView = (ImageView) tabIndicator.findViewById(ViewIds.imageview);
        TextView txtView = (TextView) tabIndicator.findViewById(ViewIds.textview);

        // For type 2 the fixed wave icon and the trend label are used, whatever position is
        // passed.
        if (this.pointDef.getPointType() != 2) {
            imgView.setImageResource(channelButtonIcons[position]);
            txtView.setText(channelTitles[position]);
        } else {
            imgView.setImageResource(DrawableIds.ic_tab_wave_blue);
            txtView.setText(StringResourceIds.trend);
        }
        return tabIndicator;
    }

    public boolean isChannelChecked(Integer channelNo) {
        // Example: for a type 2 point onCreate never fills the map, so every channel reads false.
        // For other types, keys 0-7 start as true after onCreate.
        if (channelChecked.containsKey(channelNo)) {
            return (channelChecked.get(channelNo)).booleanValue();
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainmenu);

        Intent intent = getIntent();

        // Without extras both times stay 0, the default for the long fields. With extras, a
        // missing key also gives 0.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            startTime = bundle.getLong("startTime", 0);
            endTime = bundle.getLong("endTime", 0);
        }

        findViewById(ViewIds.progressLayout).setVisibility(View.GONE);

        VibrationDatabaseHelper dbHelper = SessionManager.getInstance2().getDatabaseHelper();

        this.pointDef = SessionManager.getInstance2().getCurrentPoint();

        // An empty channel list is reloaded through AppSettings, using the current path's id,
        // before the enabled channels are counted.
        if (pointDef.getChannelList().size() == 0) {
            AppSettings.refreshPointChannels(pointDef, SessionManager.getInstance2().getCurrentPath().getId(), dbHelper);
        }

        // point type 2 shows a single trend tab instead of one tab per enabled channel
        if (this.pointDef.getPointType() != 2) {
            int channelNo = 0;
            // channelNo counts every channel, enabled or not, so positions are kept. Example:
            // enabled flags true, false, true give enabledChannels [0, 2] and tabs for channels 0
            // and 2.
            for (ChannelDef cd : this.pointDef.getChannelList()) {
                if (cd.isEnabled()) {
                    enabledChannels.add(channelNo);
                }

                channelNo++;
            }

            for (int i = 0; i < 8; i++) {
                channelChecked.put(i, Boolean.valueOf(true));
            }
        } else {
            enabledChannels.add(0);
        }

        initTabs();

        BaseUIUtil.enabledBack(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.trend_menu, menu);

        moreMenuItem = menu.findItem(ViewIds.action_more);
        // Stored in fields so that onMenuItemSelected can reach the submenu's items by position
        // when it checks all or inverts.
        subMenu = moreMenuItem.getSubMenu();

        if (this.pointDef.getPointType() != 2) {
            // Each item id equals its index in MENU_LABELS, within group 1. Only the first
            // eight are checkable, and adding them in this order lets subMenu.getItem(i) find
            // channel i.
            for (int i = 0; i < 11; i++) {
                String menuText = getString(DisplayConstants.MENU_LABELS[i]);

                MenuItem menuItem = subMenu.add(1, i, 0, menuText);

                if (i < 8) {
                    menuItem.setCheckable(true);
                    menuItem.setChecked(isChannelChecked(i));
                }
            }
        } else {
            String menuText = getString(StringResourceIds.export);

            // The single item has id 0 in group 1, which onMenuItemSelected treats as export for
            // type 2 points.
            subMenu.add(1, 0, 0, menuText);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Group 1 holds only the items that onCreateOptionsMenu adds to the More submenu.
        if (item.getGroupId() == 1) {
            // charts are refreshed unless an export was started on a visible chart
            boolean modified = true;

            FragmentManager fragmentManager = getSupportFragmentManager();
            int menuItemId = item.getItemId();

            if (this.pointDef.getPointType() == 2) {
                if (menuItemId == 0) {
                    // Only the first TrendChartFragment for which isVisible() holds exports.
                    for (Fragment f : fragmentManager.getFragments()) {
                        if (f.isVisible() && f instanceof TrendChartFragment) {
                            ((TrendChartFragment) f).exportData();

                            break;
                        }
                    }

                    return true;
                }
            }

            // 0-7 toggle a channel, 8 checks all, 9 inverts the selection, 10 exports
            if (menuItemId < 8) {
                // The new state is the opposite of the item's current check mark. Example: item 3
                // is checked, so it becomes unchecked and channelChecked maps 3 to false.
                boolean checked = item.isChecked();

                item.setChecked(!checked);

                modified = true;

                channelChecked.put(menuItemId, !checked ? Boolean.valueOf(true) : Boolean.valueOf(false));
            } else if (menuItemId == 8) {
                for (int i = 0; i < 8; i++) {
                    // Updates both the menu check mark and channelChecked so that the two stay in
                    // step.
                    item = subMenu.getItem(i);

                    item.setChecked(true);

                    modified = true;

                    channelChecked.put(i, Boolean.valueOf(true));
                }
            } else if (menuItemId == 9) {
                for (int i = 0; i < 8; i++) {
                    item = subMenu.getItem(i);

                    // Reads the map rather than the menu item, so the inversion is based on
                    // channelChecked. Both the map and the item are then set to the opposite
                    // value.
                    if (isChannelChecked(i)) {
                        channelChecked.put(i, Boolean.valueOf(false));

                        modified = true;
                        item.setChecked(false);
                    } else {
                        item.setChecked(true);

                        modified = true;
                        channelChecked.put(i, Boolean.valueOf(true));
                    }
                }
            } else if (menuItemId == 10) {
                for (Fragment f : fragmentManager.getFragments()) {
                    if (f.isVisible() && f instanceof TrendChartFragment) {
                        ((TrendChartFragment) f).showExportDialog();

                        // If no TrendChartFragment is visible, modified stays true and the charts
                        // are refreshed instead.
                        modified = false;
                        break;
                    }
                }
            }

            // Reruns onPageStart on BaseFragments for which isVisible() holds. This is skipped only after
            // an export on id 10.
            if (modified) {
                for (Fragment f : fragmentManager.getFragments()) {
                    if (f.isVisible() && f instanceof BaseFragment)
                        ((BaseFragment)f).onPageStart();
                }
            }
            // Group 1 items are still passed to the superclass after they are handled here.
            return super.onMenuItemSelected(featureId, item);
        }

        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        // Selecting More itself only opens its submenu, so the event is consumed here.
        if (item.getItemId() == ViewIds.action_more) {

            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for item id 8; every other id reports not handled.
        if (item.getItemId() == 8) {
            return true;
        }

        return false;
    }
}
