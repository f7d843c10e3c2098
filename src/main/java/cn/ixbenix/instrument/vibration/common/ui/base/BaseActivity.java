/*
 * A base activity that keeps two reusable progress dialogs, one for progress text and one for
 * processing messages. currentDialog remembers whichever dialog was shown last, so dismissProgress
 * closes it. Command results become alerts or toasts. The commandPending flag gates two of the
 * result handlers, so each acts at most once per pending command.
 */
package cn.ixbenix.instrument.vibration.common.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;

public class BaseActivity extends Activity {

    /**
     * Both dialogs are created on first use and then reused. currentDialog points at the one shown
     * last, so dismissProgress closes only that one and the other can stay open.
     */
    protected ProgressDialog progressDialog = null;
    protected ProgressDialog processingDialog = null;
    protected ProgressDialog currentDialog = null;

    /**
     * Only the first call's text is used; later calls re-show the existing dialog without changing
     * its message. showTimedDialog shares this dialog, so its count is not applied if this method
     * created the dialog first.
     */
    protected void showDialog(String string) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.showProgressDefaultMax(this,
                    string);
        } else {
            progressDialog.show();
        }
        currentDialog = progressDialog;
    }

    /**
     * If creation throws, the error is printed and processingDialog stays null. currentDialog then
     * becomes null, so dismissProgress does nothing. A reused dialog has its message reset to the
     * processing text.
     */
    protected void showProcessing() {
        if (processingDialog == null) {
            try {
                processingDialog = DialogHelper.showProcessingProgress(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            processingDialog.setMessage(getString(StringResourceIds.processing));
            processingDialog.show();
        }
        currentDialog = processingDialog;
    }


    /**
     * Shares processingDialog with showProcessing, setting its message to msg on each call.
     */
    protected void showProgress(String msg) {
        if (processingDialog == null) {
            processingDialog = DialogHelper.showMessageProgress(this, msg);
        } else {
            processingDialog.setMessage(msg);
            processingDialog.show();
        }
        currentDialog = processingDialog;
    }

    protected void showTimedDialog(String string, int count) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.showProgressWithMax(this,
                    string, count);
        } else {
            progressDialog.show();
        }
        currentDialog = progressDialog;
    }

    protected void dismissProgress() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Must be true when a command result arrives. Otherwise getSampleCount and getRangeAt return
     * -1 without acting. When it is true they clear it, so a second report for the same command is
     * ignored.
     */
    protected boolean commandPending = false;
    public int getSampleCount(int code, int id) { //处理HART命令错误码
        if (!commandPending) {
            return -1;
        }
        commandPending = false;
        dismissProgress();
        DialogHelper.showAlertFromRes(StringResourceIds.hart_command_execute_failure, id, this);
        return 0;
    }

    /**
     * Always dismisses the dialog and shows a long toast, then returns 0. A positive stringResId
     * is used as the format string with result as its argument; otherwise the send_fail text is
     * used.
     */
    public int getRangeCount(int result, int stringResId) {
        dismissProgress();
        String msg;
        if (stringResId>0) {
            msg = this.getString(stringResId, result);
        } else {
            msg = getString(StringResourceIds.send_fail, result);
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        return 0;
    }

    /**
     * Returns -1 whether or not a command was pending. Only the pending case dismisses the dialog
     * and shows the no-response toast with result formatted in.
     */
    public int getRangeAt(int result){
        if (!commandPending) {
            return -1;
        }
        commandPending = false;
        dismissProgress();
        Toast.makeText(this, this.getString(StringResourceIds.send_no_response, result), Toast.LENGTH_LONG).show();
        return -1;
    }
}
