/*
 * Shows a web page full-screen. actionWebView puts the URL and title into an Intent under the keys
 * "uri" and "title", and onCreate reads the same keys to set the window title and load the page
 * into a WebView built in code.
 */
package com.elraro.huihesheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 显示网页，url在"uri"中，标题在"title"中
 */
public class WebviewActivity extends Activity {
	public static void actionWebView(Context context, String url, String title) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("uri", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		setTitle(getIntent().getStringExtra("title"));
		webView.loadUrl(getIntent().getStringExtra("uri"));
	}
}
