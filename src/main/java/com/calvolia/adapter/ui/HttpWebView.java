/*
 * Builds its only WebView in code, with JavaScript on and a plain WebViewClient so that navigation
 * stays in this activity.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the "url" extra in a WebView; links open in the same view.
 */
public class HttpWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		// Without the extra the activity shows an empty page.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
