package com.zennenex.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ypyproductions.utils.StringUtils;

/**
 * Shows the page of the "KEY_SHOW_URL" extra (a pushed "update" message) in a WebView. Back goes
 * back in the page history, then closes the screen.
 */
public class ShowUrlActivity extends DBFragmentActivity {

	public static final String TAG = ShowUrlActivity.class.getSimpleName();

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_url);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mWebView = (WebView) findViewById(R.id.webview);
		// links open inside this WebView
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("KEY_SHOW_URL");
		if (!StringUtils.isEmptyString(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
}
