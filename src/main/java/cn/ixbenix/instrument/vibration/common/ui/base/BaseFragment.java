/*
 * A base fragment that also serves as a sample source with default answers. It reports data only
 * while visible, has no samples, and turns command failures into an alert or toast. Resume runs
 * the subclass data and UI hooks, stop closes the progress dialog, and destroy removes the
 * fragment from SessionManager's sample sources.
 */
package cn.ixbenix.instrument.vibration.common.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.ixbenix.instrument.vibration.common.SampleSource;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;

public class BaseFragment extends Fragment implements SampleSource {

    /**
     * Not assigned in this class. A subclass must set it before a failure report arrives, since it
     * is the context passed for the alert and the toast.
     */
    protected Activity activity = null;
    protected ProgressDialog progressDialog = null;

    protected Typeface titleTypeface; // 主标题字体
    protected Typeface contentTypeface; // 内容字体

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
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
     * Runs onDataResume, then onUiResume, and only then the framework's own resume.
     */
    @Override
    public void onResume() {
        onDataResume();
        onUiResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        dismissProgress();
        super.onStop();
    }

    @Override
    public int getSampleCount(int code, int result) {
        dismissProgress();
        DialogHelper.showAlertFromRes(StringResourceIds.hart_command_execute_failure, result, activity);
        return 0;
    }

    @Override
    public int getRangeCount(int result, int stringResId) {
        dismissProgress();
        String msg;
        if (stringResId>0) {
            msg = getString(stringResId, result);
        } else {
            msg = getString(StringResourceIds.send_fail, result);
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        return 0;
    }

    @Override
    public int getRangeAt(int result){
        return 0;
    }

    /**
     * Unregisters before super.onDestroy, so the session stops using this fragment as a sample
     * source before it is torn down.
     */
    @Override
    public void onDestroy() {
        SessionManager.getInstance2().removeSampleSource(this);
        super.onDestroy();
    }


    @Override
    public boolean isEmpty2() {
        return false;
    }


    @Override
    public int getSampleAt(int index) {
        return -1;
    }

    /**
     * A hidden or detached fragment reports no data.
     */
    @Override
    public boolean hasData() {
        return isVisible();
    }
}
