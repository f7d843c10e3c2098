/*
 * Shows a fixed monitoring web page in a WebView, with JavaScript, DOM storage and pinch zoom
 * turned on. Links open inside the same WebView. The hardware back key walks back through the
 * WebView history before closing the screen. The title-bar save returns RESULT_OK; the title-bar
 * back closes without setting a result.
 */
package cn.ixbenix.instrument.vibration.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;

public class PreviewActivity extends Activity implements EditTitleBar.Listener{


	EditTitleBar titleBar;
	WebView webView;
	@Override
	public void onSave() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(AnimRes.left_in,AnimRes.right_out);
	}

	@Override
	public void onBack() {
		finish();
		overridePendingTransition(AnimRes.left_in,AnimRes.right_out);
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		webView = (WebView) findViewById(ViewIds.webView1);
		titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		titleBar.setListener(this);

		this.getIntent().getExtras();
				
        webView.loadUrl("http://equip.example/monitor/index.html");
         
        //使用WebView加载显示url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });
        //设置长按事件无响应
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //设置点击事件无响应
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom stays available, but the on-screen zoom buttons are hidden.
		settings.setDisplayZoomControls(false);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key-down events are handled, so the matching key-up falls through to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			WebView webView = (WebView) findViewById(ViewIds.webView1);
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Steps back through visited pages one at a time, and closes the activity only
				// once the history is exhausted.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
