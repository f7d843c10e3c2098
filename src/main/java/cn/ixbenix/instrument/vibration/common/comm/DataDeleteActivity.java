/*
 * Base activity that deletes stored sample data in two dialog steps. showDeleteOptions lists four
 * delete choices plus cancel. For a delete choice it stores the index and day count and posts
 * message 1006 to the subclass's handler. showConfirmDialog reads that stored index and, on
 * confirm, starts a DeleteSampleDataTask. The task covers all data or only the selected point, and
 * either everything or the data selected by the day count.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.ixbenix.instrument.vibration.common.BaseActivity;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.task.DeleteSampleDataTask;

public abstract class DataDeleteActivity extends BaseActivity {
	protected int obsoleteDays = -1;
	/**
	 * Index into options, -1 until a delete choice is stored, so showConfirmDialog must come after
	 * showDeleteOptions or options[selectedOption] fails.
	 */
	protected int selectedOption = -1;
	protected CharSequence[] options;
	/**
	 * Stays at its last value, or -1, when no current point exists as the options are shown; the
	 * point-level tasks receive it as it is.
	 */
	protected long selectedPointId = -1;
	protected void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(DataDeleteActivity.this);
		builder.setTitle(StringResourceIds.confirm);
		builder.setMessage(this.getString(StringResourceIds.confirm_delete_again, options[selectedOption]));
		builder.setPositiveButton(this.getString(StringResourceIds.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				// Only 0 to 3 can be stored, so the cancel entry at index 4 never reaches this
				// switch.
				switch (selectedOption) {
				case 0:
					DataDeleteActivity.this.deleteObsoleteData(obsoleteDays);
					break;
				case 1:
					DataDeleteActivity.this.deleteAllData();
					break;
				case 2:
					DataDeleteActivity.this.deleteObsoletePointData(obsoleteDays);
					break;
				case 3:
					DataDeleteActivity.this.deleteAllPointData();
					break;
				}
			}
		});
		builder.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void deleteAllData() {
		// The all-data variants pass 0 as the day argument, while the obsolete variants pass the
		// stored count.
		DeleteSampleDataTask task = new DeleteSampleDataTask(getHandler(), DataDeleteActivity.this, 0);
		task.execute();
	}

	public void deleteAllPointData() {
		DeleteSampleDataTask task = new DeleteSampleDataTask(getHandler(), DataDeleteActivity.this, 0, selectedPointId);
		task.execute();
	}

	public void deleteObsoleteData(int obsoleteDays) {
		DeleteSampleDataTask task = new DeleteSampleDataTask(getHandler(), DataDeleteActivity.this, obsoleteDays);
		task.execute();
	}

	public void deleteObsoletePointData(int obsoleteDays) {
		DeleteSampleDataTask task = new DeleteSampleDataTask(getHandler(), DataDeleteActivity.this, obsoleteDays, selectedPointId);
		task.execute();
	}
	protected abstract Handler getHandler();
	protected void showDeleteOptions() {
		// The day count shown in both obsolete labels and later passed to the task is taken from
		// getSampleRate(); a value of 30 appears as 30 in both.
		final int obsoleteDays = SessionManager.getInstance2().getSampleRate();
		PointDef p = SessionManager.getInstance2().getCurrentPoint();
		if (p != null) {
			selectedPointId = p.getId();
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(StringResourceIds.confirm_delete);
		options = new CharSequence[] { getString(StringResourceIds.delete_obsolete, obsoleteDays),
				getString(StringResourceIds.delete_all), getString(StringResourceIds.delete_obsolete_point, obsoleteDays),
				getString(StringResourceIds.delete_all_point), getString(StringResourceIds.cancel) };
		ab.setItems(options, new DialogInterface.OnClickListener() {
			// 默认单击列表后是要关闭对话框的
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 4 falls through without storing anything, so choosing cancel only closes
				// the list.
				switch (which) {
				case 0:
				case 1:
				case 2:
				case 3:
					selectedOption = which;
					DataDeleteActivity.this.obsoleteDays = obsoleteDays;
					// Confirmation is not opened here; it is routed through the subclass's handler
					// as message 1006.
					Message message = new Message();
					message.what = 1006;
					getHandler().sendMessage(message);
					break;
				}
			}
		});
		ab.create().show();
	}
}
