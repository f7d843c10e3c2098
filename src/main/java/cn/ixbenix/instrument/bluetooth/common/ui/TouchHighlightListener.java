/*
 * Touch and hover listener that tints a view's background while the view is pressed or hovered. On
 * press, hover enter or hover move it puts a LIGHTEN colour filter built from highlightColor on
 * the background drawable. It clears the filter on release, cancel or hover exit, and it leaves
 * views without a background untouched.
 */
package cn.ixbenix.instrument.bluetooth.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import cn.ixbenix.instrument.bluetoothcommon.ColorResources;

/**
 * <p>
 * 方便的使用填充色对控件进行高亮处理
 * </p>
 */
public class TouchHighlightListener implements View.OnTouchListener, View.OnHoverListener {

	/** 默认高亮颜色 */
	private int highlightColor = ColorResources.holo_blue_dark;

	// transparent "no highlight" colour, computed but not kept
	static {
		Color.argb(0, 185, 185, 185);
	}

	Context context;

	public TouchHighlightListener(Context context) {
		super();
		this.context = context;
	}


	@Override
	public boolean onHover(View v, MotionEvent event) {
		if (v != null) {
			if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
				if (v.getBackground() != null) {
					// highlightColor is a colour resource id, resolved through the stored context
					// on each event; LIGHTEN keeps roughly the lighter of background and highlight
					// per channel.
					v.getBackground().setColorFilter(context.getResources().getColor(highlightColor), PorterDuff.Mode.LIGHTEN);
				}
			} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
				if (v.getBackground() != null) {
					v.getBackground().clearColorFilter();
				}
			}
		}
		// Returning false leaves the event unconsumed, so the view still gets its normal hover and
		// click handling.
		return false;
	}

	/**
	 * 当控件被按下的时候, 打开滤镜, 松开时, 关闭滤镜.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getBackground() != null) {
					v.getBackground().setColorFilter(context.getResources().getColor(highlightColor), PorterDuff.Mode.LIGHTEN);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (v.getBackground() != null) {
					v.getBackground().clearColorFilter();
				}
			}
		}
		return false;
	}
}
