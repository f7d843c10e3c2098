/*
 * Edits a measuring point, or two numbers, on one screen with two text fields, and returns the
 * outcome to the calling activity as a result intent. onCreate reads the extras, finds the views
 * and hands resId to setupForAction, which picks the mode: copying or editing the point at
 * selIndex in the session's current path, or entering a trial weight and angle. onSave acts on the
 * same resId and writes points and channels through the session database helper; each branch that
 * succeeds sets RESULT_OK and finishes. The delete button is made visible only in edit mode and
 * removes the point after a confirmation dialog.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

/**
 * Implements EditTitleBar.Listener so the title bar's save and back buttons land in onSave and
 * onBack.
 */
public class ContentTwoTextEditActivity extends BaseActivity implements
		EditTitleBar.Listener {

	// 顶部标题
	private EditTitleBar titleBar;
	// 描述说明
	private TextView descriptionView;
	private TextView codeDescView;
	// 配置结果
	private EditText nameEdit;
	private EditText codeEdit;
	// 描述说明
	private String hintText = "";
	/**
	 * Mode selector read from the resId extra; it is compared against StringResourceIds values in
	 * setupForAction and onSave, and its string becomes the title when it is positive.
	 */
	private int resourceId;
	/**
	 * Index into the current path's point list; -1, the default when no extra is given, means no
	 * point is loaded, so copy and edit setup is skipped.
	 */
	private int selIndex = -1;
	/**
	 * Stays null until setupForAction loads it; the delete button's handler returns at once while
	 * it is null.
	 */
	private PointDef point = null;
	private TextView deleteButton;
	private LinearLayout wholeLayout;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout divider;

	/**
	 * Only the copy, edit and input_param modes change the screen here; any other resId keeps what
	 * onCreate set. In copy mode the name field is prefilled with the source point's name, which
	 * onSave refuses unless it is changed.
	 */
	private void setupForAction(int resId) {
		if (this.selIndex > -1
				&& (resId == StringResourceIds.copy_sel_point || resId == StringResourceIds.edit_point)) {
			this.point = SessionManager.getInstance2().getCurrentPath()
					.getPointList().get(selIndex);
			this.nameEdit.setText(this.point.getName());
			if (resId == StringResourceIds.copy_sel_point) {
				this.deleteButton.setVisibility(View.GONE);
				hintText = getString(StringResourceIds.copy_sel_point_desc)
						+ getString(StringResourceIds.new_point_name);
			} else if (resId == StringResourceIds.edit_point) {
				hintText = getString(StringResourceIds.point_name) + ":";
				this.deleteButton.setVisibility(View.VISIBLE);
			}
			this.descriptionView.setText(hintText);
			this.codeEdit.setText(this.point.getCode());
		} else if (resId == StringResourceIds.input_param) {
			// Overrides the inputType extra applied in onCreate, so both fields take decimal
			// numbers: the first for the trial weight, the second for its angle.
			this.nameEdit.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			this.codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			hintText = getString(StringResourceIds.trail_weight_quality);
			this.codeDescView.setText(getString(StringResourceIds.trail_weight_angle));
			this.deleteButton.setVisibility(View.GONE);
			this.descriptionView.setText(hintText);
		}
	}

	@Override
	public void finish() {
		// commandPending is inherited; it is cleared on every way out of this screen, because
		// save, delete, the back key and the title-bar back all go through finish.
		commandPending = false;
		super.finish();
	}

	/**
	 * Only the name field is checked for emptiness; the code field, or the angle in input_param
	 * mode, may be blank. Each successful branch returns right after finish, so only validation
	 * failures fall through to the alert at the end.
	 */
	@Override
	public void onSave() {
		String title = "";
		String description = "";
		// 保存编辑结果
		if (!"".equals(nameEdit.getText().toString())) {
			// Adding needs no loaded point: a fresh PointDef is inserted under the current path,
			// and the id the helper returns is sent back with the path id.
			if (this.resourceId == StringResourceIds.add_point) {
				PointDef polit = new PointDef();
				polit.setName(this.nameEdit.getText().toString());
				polit.setCode(this.codeEdit.getText().toString());
				VibrationDatabaseHelper dbHelper = SessionManager
						.getInstance2().getDatabaseHelper();
				long pathId = SessionManager.getInstance2().getCurrentPath()
						.getId();
				long pointId = dbHelper.insertPoint(polit, pathId);

				Intent intent = new Intent();
				intent.putExtra("pointId", pointId);
				intent.putExtra("pathId", pathId);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return;
			} else if (this.resourceId == StringResourceIds.copy_sel_point) {
				// Copy is refused when the new name or the new code equals the source's, ignoring
				// case; for example, a source code "P1" and a typed "p1" shows the tip asking for
				// another code.
				if (this.nameEdit.getText().toString()
						.equalsIgnoreCase(this.point.getName())) {
					title = getString(StringResourceIds.tips);
					description = getString(StringResourceIds.tip_another_name);
				} else if (this.codeEdit.getText().toString()
						.equalsIgnoreCase(this.point.getCode())) {
					title = getString(StringResourceIds.tips);
					description = getString(StringResourceIds.tip_another_code);
				} else {
					// 复制操作
					PointDef newPoint = null;
					try {
						newPoint = this.point.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					newPoint.setName(this.nameEdit.getText().toString());
					newPoint.setCode(this.codeEdit.getText().toString());
					// The clone's id is set to -1 before the insert and replaced by the returned
					// id afterwards, so newPoint ends up holding the copy's database id.
					newPoint.setId(-1l);
					VibrationDatabaseHelper dbHelper = SessionManager
							.getInstance2().getDatabaseHelper();
					long pathId = SessionManager.getInstance2()
							.getCurrentPath().getId();
					long pointId = dbHelper.insertPoint(newPoint, pathId);
					newPoint.setId(pointId);
					// 复制所有通道
					for (ChannelDef channel : this.point.getChannelList()) {
						// Each source channel is inserted again under the new point id, and each
						// channel object keeps its own id afterwards.
						long sourceId = channel.getId();
						channel.setId(-1l);
						dbHelper.insertChannel(channel, pathId,
								pointId);
						channel.setId(sourceId);
					}

					Intent intent = new Intent();
					intent.putExtra("pointId", pointId);
					intent.putExtra("pathId", pathId);
					setResult(Activity.RESULT_OK, intent);
					finish();
					return;
				}
			} else if (this.resourceId == StringResourceIds.edit_point) {
				// Edit changes the loaded point in place and updates it under its existing id,
				// which is the id returned to the caller.
				this.point.setName(this.nameEdit.getText().toString());
				this.point.setCode(this.codeEdit.getText().toString());
				VibrationDatabaseHelper dbHelper = SessionManager
						.getInstance2().getDatabaseHelper();
				long pathId = SessionManager.getInstance2().getCurrentPath()
						.getId();
				dbHelper.updatePoint(this.point, pathId);

				Intent intent = new Intent();
				intent.putExtra("pointId", this.point.getId());
				intent.putExtra("pathId", pathId);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return;
			} else if (this.resourceId == StringResourceIds.input_param) {
				// Weight and angle go back as raw strings under testWeight and testAngle; parsing
				// them is left to the caller.
				String testWeight = nameEdit.getText().toString();
				String testAngle = codeEdit.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("resId", this.resourceId);
				intent.putExtra("testWeight", testWeight);
				intent.putExtra("testAngle", testAngle);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return;
			} else {
				// Any other resId returns just the first field's text under "result", tagged with
				// the resId so the caller can tell which value it asked for.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", nameEdit.getText().toString());
				returnIntent.putExtra("resId", this.resourceId);
				setResult(RESULT_OK, returnIntent);
				finish();
				return;
			}
		} else {
			// Reached for an empty name in every mode; the should_not_empty message is formatted
			// with the point label.
			title = getString(StringResourceIds.tips);
			description = getString(StringResourceIds.should_not_empty,
					getString(StringResourceIds.point));
		}
		BaseUIUtil.showAlert(title, description, this);
	}

	@Override
	public void onBack() {
		this.finish();
		overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape puts the two field groups side by side with equal weights and zero widths, so
		// the weights share the width, and turns the divider into a 1-pixel vertical line.
		// Portrait stacks them at full width with a 1-pixel horizontal divider.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			wholeLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layout1
					.getLayoutParams();
			layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams1.width = 0;
			layoutParams1.weight = 49;
			layout1.setLayoutParams(layoutParams1);

			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layout2
					.getLayoutParams();
			layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams2.width = 0;
			layoutParams2.weight = 49;
			layout2.setLayoutParams(layoutParams2);

			ViewGroup.LayoutParams dividerParams = divider.getLayoutParams();
			dividerParams.width = 1;
			dividerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			divider.setLayoutParams(dividerParams);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			wholeLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layout1
					.getLayoutParams();
			layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layout1.setLayoutParams(layoutParams1);

			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layout2
					.getLayoutParams();
			// In portrait the second group takes the full parent height rather than wrapping its
			// content.
			layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layout2.setLayoutParams(layoutParams2);

			ViewGroup.LayoutParams dividerParams = divider.getLayoutParams();
			dividerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			dividerParams.height = 1;
			divider.setLayoutParams(dividerParams);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_two_text_edit);
		// Keeps the soft keyboard shown when the window opens, so text entry can start at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Bundle bundle = this.getIntent().getExtras();
		resourceId = bundle.getInt("resId", 0);
		// The title is the resId's string plus the optional resInfo extra; resId 0, the value for
		// a missing extra, gives an empty prefix instead of a resource lookup.
		String optName = resourceId > 0 ? getResources().getString(resourceId) : "";
		selIndex = bundle.getInt("selIndex", -1);
		String content = bundle.getString("content", "");
		String opt = optName + bundle.getString("resInfo", "");
		// Applied to both fields below unless setupForAction switches them to decimal input.
		int inputType = bundle.getInt("inputType", InputType.TYPE_CLASS_TEXT);

		nameEdit = (EditText) findViewById(ViewIds.content_edit_result);
		findViewById(ViewIds.layout_3);

		descriptionView = (TextView) findViewById(ViewIds.textview_content_edit_descript);
		codeEdit = (EditText) findViewById(ViewIds.content_edit_result2);
		codeDescView = (TextView) findViewById(ViewIds.textview_content_edit_descript2);
		// Default label; copy mode replaces it in setupForAction.
		descriptionView.setText(getString(StringResourceIds.point_name) + ":");

		deleteButton = (TextView) findViewById(ViewIds.deleteBtn);
		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContentTwoTextEditActivity.this.point == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ContentTwoTextEditActivity.this);
				builder.setTitle(StringResourceIds.tips);
				builder.setMessage(getString(StringResourceIds.delete_confirm,
						point.getName()));
				builder.setPositiveButton(StringResourceIds.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								VibrationDatabaseHelper dbHelper = SessionManager
										.getInstance2().getDatabaseHelper();
								// Sample channel data, sample point data and channels for this
								// point id are deleted before the point row itself.
								long pointId = point.getId();
								// delete point
								dbHelper.deleteSampleChannelDataByPoint(pointId);
								dbHelper.deleteSamplePointData(pointId);
								dbHelper.deleteChannelsByPointId(pointId);
								dbHelper.deletePoint(pointId);
								Intent intent = new Intent();
								// Returns -1 as the point id and no path id after a deletion.
								intent.putExtra("pointId", -1l);
								setResult(Activity.RESULT_OK, intent);
									finish();
							}
						});
				builder.setNegativeButton(StringResourceIds.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		codeDescView.setText(getString(StringResourceIds.code) + ":"
				+ getString(StringResourceIds.input_code_note));
		// 顶部
		titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		titleBar.setListener(this);
		titleBar.setSaveButtonTitle(StringResourceIds.save);
		// 输入框
		nameEdit.setInputType(inputType);
		nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 设置点名
		nameEdit.setText(content);

		codeEdit.setInputType(inputType);
		codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		titleBar.setTitle(opt);
		// Must run after both fields, the description views and the delete button are found,
		// because it writes to all of them; it may replace the name text set just above.
		this.setupForAction(this.resourceId);

		this.wholeLayout = (LinearLayout) findViewById(ViewIds.whole_layout);
		this.layout1 = (LinearLayout) findViewById(ViewIds.layout_1);
		this.layout2 = (LinearLayout) findViewById(ViewIds.layout_2);
		this.divider = (LinearLayout) findViewById(ViewIds.devider1);
		Configuration config = getResources().getConfiguration();
		// Applies the orientation layout once at start, which needs the four layout fields
		// assigned just above; the system calls this method again on rotation only when the
		// activity handles configuration changes itself.
		onConfigurationChanged(config);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without setting a result, so the caller receives RESULT_CANCELED,
		// and plays the same slide-out animation as onBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
