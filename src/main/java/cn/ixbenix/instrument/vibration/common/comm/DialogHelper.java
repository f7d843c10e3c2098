/*
 * Static helpers that build and immediately show Android dialogs: one-button alerts from resource
 * ids or plain strings, progress dialogs in several cancel and range variants, and an InputFilter
 * limited to printable ASCII. Each progress helper returns the dialog it created, so the caller
 * can update or dismiss it later. Every progress helper except showMessageProgress wraps its setup
 * in a try/catch that prints the stack trace, dismisses the dialog and still returns it. These
 * calls create and show windows, so callers invoke them on the UI thread.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.Spanned;

import cn.ixbenix.instrument.vibration.common.DrawableIds;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.ui.base.LoadingDialog;

public class DialogHelper {

	public static int getEmptyIcon() {
		return DrawableIds.icon_empty;
	}

	public static int getYesIcon() {
		return DrawableIds.icon_yes;
	}

    /**
     * 创建一个只允许输入可打印ASCII字符的InputFilter。
     */
    public static InputFilter createPrintableAsciiFilter() {
        // If any inserted character is outside 32..126 (space through tilde), the whole inserted
        // span is rejected by returning an empty replacement; returning null keeps the input as
        // typed. Pasting "ab" followed by a newline is therefore refused entirely, not trimmed to
        // "ab".
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c < 32 || c > 126)
                        return "";
                }
                return null;
            }
        };
    }

	public static void showAlertFromRes(int title, int content, Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(title));
		alert.setMessage(activity.getString(content));
		// The listener is empty; the dialog closes by itself after a button click, so OK only
		// dismisses it.
		alert.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.create().show();
	}

	public static void showAlert(String title, String content, Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(content);
		alert.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.create().show();

	}

	/**
	 * The back key can cancel the dialog but outside touches cannot. Only the negative button
	 * calls task.cancel(true), so closing the dialog with the back key leaves the task running.
	 */
	public static ProgressDialog showCancellableProgress(Context context, AsyncTask task) {
		ProgressDialog dialog = new ProgressDialog(context);
		try {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);

			dialog.setMessage(context.getString(StringResourceIds.processing));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(StringResourceIds.cancel_task), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					task.cancel(true);
				}
			});
			// A freshly built dialog is never already showing, so this check always lets show()
			// run.
			if (!dialog.isShowing())
				dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
			// On failure the dialog is dismissed but still returned, so callers get a non-null
			// dialog that may not be on screen.
			dialog.dismiss();
		}

		return dialog;
	}

	/**
	 * The back key or an outside touch can cancel the dialog, and the cancel listener does
	 * nothing. Unlike the other progress helpers, any exception from show() reaches the caller.
	 */
	public static ProgressDialog showMessageProgress(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
			}
		});

		if (!dialog.isShowing())
			dialog.show();

		return dialog;
	}

	public static ProgressDialog showProcessingProgress(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		try {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
				}
			});

			dialog.setMessage(context.getString(StringResourceIds.processing));
			if (!dialog.isShowing())
				dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
			dialog.dismiss();
		}

		return dialog;
	}

	public static ProgressDialog showProgressDefaultMax(Context context, String message) {
		// LoadingDialog is assigned to a ProgressDialog variable, so it is a ProgressDialog
		// subclass and accepts setMax; here the range is fixed at 20.
		ProgressDialog dialog = new LoadingDialog(context, message);
		try {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
				}
			});

			dialog.setMax(20);
			if (!dialog.isShowing())
				dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
			dialog.dismiss();
		}

		return dialog;
	}

	public static ProgressDialog showProgressWithMax(Context context, String message, int max) {
		ProgressDialog dialog = new LoadingDialog(context, message);
		try {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
				}
			});

			dialog.setMax(max);
			if (!dialog.isShowing())
				dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
			dialog.dismiss();
		}

		return dialog;
	}

}
