/*
 * One tab label for LineChartFragment. createView inflates the tab layout on the first call and
 * reuses it afterwards, but it resets the text and click listener on every call. updateStyle sets
 * the text color and a bottom drawable: the selected shape for type 0 and the transparent one for
 * any other type.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.DrawableIds;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.LineChartFragment;
import cn.ixbenix.instrument.vibration.common.ViewIds;

/**
 * One tab label for LineChartFragment. Clicking it calls selectChannel with this tab's index.
 */
public class TabItem implements View.OnClickListener {
        String title;
        int tabIndex;
        TextView label;
        LineChartFragment listener;
        private Context context;
        private LinearLayout tabView;
        public TabItem(String tab, LineChartFragment listener, int index) {
            this.title = tab;
            // The fragment must be attached to an activity at construction, because getActivity()
            // is dereferenced here; the application context is kept rather than the activity.
            this.context = listener.getActivity().getApplicationContext();
            this.tabIndex = index;
            this.listener = listener;
        }
        public View createView() {
            if (tabView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                tabView = (LinearLayout) inflater.inflate(R.layout.tab_line_item, null);
                label = (TextView) tabView.findViewById(ViewIds.name);
            }
            label.setText(title);
            label.setOnClickListener(this);
            return tabView;
        }
        /**
         * Must follow createView, because label is only assigned there.
         */
        public void updateStyle(int textColor, int type) {
            label.setTextColor(textColor);
            Drawable d = (type == 0) ? context.getResources().getDrawable(DrawableIds.tab_line_shape_selected)
                    : context.getResources().getDrawable(DrawableIds.tab_line_shape_transparent);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            label.setCompoundDrawables(null, null, null, d);
        }
        @Override
        public void onClick(View v) {
            listener.selectChannel(tabIndex);
        }
}
