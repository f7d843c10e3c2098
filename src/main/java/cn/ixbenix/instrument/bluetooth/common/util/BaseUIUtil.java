/*
 * Static helpers for activity UI: setting the action bar's home area to a logo or a back icon,
 * asking the media scanner to index a new file, and showing an alert with a single button.
 */
package cn.ixbenix.instrument.bluetooth.common.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;

import java.io.File;

/**
 * <p>
 * UI 相关的通用函数
 * </p>
 */
public class BaseUIUtil {

    /**
     * 启用用户logo，适用于手机屏幕
     * 
     * @param activity
     */
    public static void enableUserLogo(Activity activity) {
        // Like enabledBack, this needs an activity that has an action bar, since getActionBar()
        // returns null without one.
        ActionBar actionBar = activity.getActionBar();
        int logoIcon = BluetoothApp.getInstance().getNoSelectionValue();
        // A value of zero or less leaves the action bar's current logo and icon unchanged.
        if (logoIcon > 0){
            actionBar.setLogo(logoIcon);
            actionBar.setIcon(logoIcon);
        }
    	actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);   
    }

    /**
     * 启动左上角的返回按钮
     * 
     * @param activity
     */
    public static void enabledBack(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        // Makes the home area clickable; taps reach the activity's onOptionsItemSelected with
        // android.R.id.home.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(BluetoothApp.getInstance().getBackIconResId());
        actionBar.setIcon(BluetoothApp.getInstance().getBackIconResId());
        actionBar.setDisplayShowHomeEnabled(true);
    }


    /**
     * 当有文件新建时，需要扫描文件，以便被其它应用可以浏览到。
     * 
     * @param context
     * @param fileName
     *            文件名称
     */
    public static void scanFile(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(fileName));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * 显示自定义的提示窗口, 默认只有1个可以关闭的按钮
     */
    public static void showAlert(String title, String text, Activity owerActivity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(owerActivity);
        // 设置标题
        alertDialog.setTitle(title);
        // 设置内容
        alertDialog.setMessage(text);
        // The handler is empty because tapping a positive dialog button closes the dialog by
        // itself.
        alertDialog.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // 创建对话框并且显示
        alertDialog.create().show();
    }

}
