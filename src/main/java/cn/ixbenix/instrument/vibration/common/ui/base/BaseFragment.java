package cn.ixbenix.instrument.vibration.common.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.ixbenix.instrument.vibration.common.SampleSource;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringRes;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;

/**
 * Fragment base that acts as a sample source for the session and owns one optional progress
 * dialog.
 */
public class BaseFragment extends Fragment implements SampleSource {

    protected Activity activity = null;
    protected ProgressDialog progressDialog = null;

    protected Typeface titleTypeface; // 主标题字体
    protected Typeface contentTypeface; // 内容字体

    @Override
    public void H0() {
        super.H0();
    }

    @Override
    public void M0() {
        super.M0();
    }

    public void onDataResume() {

    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onPageStart() {
    }

    public void onUiResume() {
    }

    /**
     * Data is refreshed before the UI hook, so onUiResume sees current values.
     */
    @Override
    public void O0() {
        onDataResume();
        onUiResume();
        super.O0();
    }

    /**
     * Closes any open progress dialog before the base call.
     */
    @Override
    public void P0() {
        dismissProgress();
        super.P0();
    }

    /**
     * Unlike BaseActivity there is no pending flag, so every call shows the alert.
     */
    @Override
    public int getSampleCount(int code, int result) {
        dismissProgress();
        DialogHelper.showAlertFromRes(StringRes.hart_command_execute_failure, result, activity);
        return 0;
    }

    @Override
    public int getRangeCount(int result, int stringResId) {
        dismissProgress();
        String msg;
        if (stringResId>0) {
            msg = W(stringResId, result);
        } else {
            msg = W(StringRes.send_fail, result);
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        return 0;
    }

    @Override
    public int getRangeAt(int result){
        return 0;
    }

    /**
     * Unregisters from the session so it no longer holds this fragment as a sample source.
     */
    @Override
    public void w0() {
        SessionManager.getInstance2().removeSampleSource(this);
        super.w0();
    }


    @Override
    public boolean isEmpty2() {
        return false;
    }


    /**
     * Always -1, since this base holds no samples.
     */
    @Override
    public int getSampleAt(int index) {
        return -1;
    }

    @Override
    public boolean hasData() {
        return j0();
    }
}
