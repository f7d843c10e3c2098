/*
 * Compound title bar that inflates its own layout, keeps the back, save and title views, and
 * routes their clicks to a single Listener. Clicks on back or title call onBack and clicks on save
 * call onSave, so a Listener must be set before the user can tap.
 */
package cn.ixbenix.instrument.bluetooth.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.bluetoothcommon.LayoutResources;

/**
 * 编辑界面的TitleBar, 主要作用提供统一的样式
 */
public class EditTitleBar extends RelativeLayout implements View.OnClickListener {

	private ImageView backButton;
	private TextView saveButton;
	private TextView titleView;
	private Listener listener;

	/**
	 * The only constructor takes an AttributeSet, which is the form used when the bar is declared
	 * in a layout XML file.
	 */
	public EditTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	public void initViews() {
		// Inflates into this layout itself, so the ids below are looked up among this bar's own
		// children.
		inflate(getContext(), LayoutResources.edit_titlebar, this);
		this.backButton = (ImageView) this.findViewById(IdResources.backImageView);
		this.saveButton = (TextView) this.findViewById(IdResources.saveTextView);
		this.titleView = (TextView) this.findViewById(IdResources.textViewTitle);

		this.backButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		this.titleView.setOnClickListener(this);

	}

	public void hideSaveButton() {
		// INVISIBLE rather than GONE, so the button still takes up its space in the layout.
		this.saveButton.setVisibility(View.INVISIBLE);
	}

	public void showSaveButton() {
		this.saveButton.setVisibility(View.VISIBLE);
	}

	public EditTitleBar.Listener getListener() {
		return listener;
	}

	public String getTitle() {
		return this.titleView.getText().toString();
	}

	@Override
	public void onClick(View v) {
		if (v == this.backButton || v == this.titleView) {
			this.listener.onBack();
		} else if (v == this.saveButton) {
			this.listener.onSave();
		}
	}

	public void setBackgroundResId(int resId) {
		// Sets the background of the inner view with id edittitlebar, not of this RelativeLayout.
		this.findViewById(IdResources.edittitlebar).setBackgroundResource(resId);
	}

	public void setListener(EditTitleBar.Listener listener) {
		this.listener = listener;
	}

	public void setSaveButtonTitle(int resId) {
		this.saveButton.setText(resId);
	}

	public void setTitle(int titleRes) {
		this.titleView.setText(titleRes);
	}

	public void setTitle(String title) {
		this.titleView.setText(title);

	}

	public interface Listener {

		void onBack();

		void onSave();

	}
}
