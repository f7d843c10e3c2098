/*
 * A bottom bar that inflates three text buttons and forwards a tap on each one to the matching
 * BottomBarListener method.
 */
package cn.ixbenix.instrument.vibration.common.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.R;

public class BottomBar extends RelativeLayout implements View.OnClickListener {

    public interface BottomBarListener {
        void onHistory();

        void onRealtime();

        void onTrend();
    };

    private TextView historyTextView;
    private TextView realtimeTextView;
    private TextView trendTextView;
    /**
     * Must be set through setListener before any tap, because onClick calls it without a null
     * check.
     */
    private BottomBarListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        inflate(getContext(), R.layout.bottom_bar, this);

        historyTextView = (TextView) findViewById(ViewIds.historyTextView);
        realtimeTextView = (TextView) findViewById(ViewIds.realtimeTextView);
        trendTextView = (TextView) findViewById(ViewIds.trendTextView);

        historyTextView.setOnClickListener(this);
        realtimeTextView.setOnClickListener(this);
        trendTextView.setOnClickListener(this);
    }

    public BottomBarListener getListener() {
        return listener;
    }

    /**
     * Matches the clicked view by identity against the three stored buttons; any other view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == historyTextView) {
            listener.onHistory();
        } else if (v == realtimeTextView) {
            listener.onRealtime();
        } else if (v == trendTextView) {
            listener.onTrend();
        }
    }

    /**
     * Looks up the title bar by id on each call, so the inflated layout must contain that id or
     * the call throws a NullPointerException.
     */
    public void setBackgroundResId(int resId) {
        View layoutTitle = findViewById(cn.ixbenix.instrument.vibration.common.ViewIds.edittitlebar);
        layoutTitle.setBackgroundResource(resId);
    }

    public void setListener(BottomBarListener listener) {
        this.listener = listener;
    }
}
