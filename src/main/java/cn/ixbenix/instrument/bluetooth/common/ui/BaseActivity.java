/*
 * Base activity that gives subclasses a tablet flag, a one-call action-bar back button and loading
 * of raw-resource text.
 */
package cn.ixbenix.instrument.bluetooth.common.ui;

import android.app.Activity;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 基础基类
 * </p>
 */
public class BaseActivity extends Activity {

	/**
	 * Read once, when the activity object is constructed, before onCreate runs.
	 */
	protected boolean logoEnabled = BluetoothApp.getInstance().isTablet();

	/**
	 * 启用返回按钮
	 */
	protected void enableBackButton() {
		BaseUIUtil.enabledBack(this);
	}

	/**
	 * 读raw下原始的数据, 作为页面显示数据
	 * 
	 * @param id
	 * @return <CODE>String.</CODE>
	 */
	public String readRawText(int id) {
		// Copies the resource one byte at a time, decodes it with the platform default charset and
		// trims surrounding whitespace, so "  hello\n" becomes "hello"; a read error yields null.
		final InputStream inputStream = getResources().openRawResource(id);
		final ByteArrayOutputStream textStream = new ByteArrayOutputStream();
		int i;
		try {
			while ((i = inputStream.read()) != -1) {
				textStream.write(i);
			}
			inputStream.close();
		} catch (final IOException exception) {
			return null;
		}
		return textStream.toString().trim();
	}
}
