/*
 * Shows a web view over a layout element. layout posts to the container's thread, creates and adds
 * the view once, sizes it to the element, and calls reload when the url attribute differs from
 * loadedUrl. reload and evalJs post their work to the web view. loading is true from reload until
 * the client reports that the page finished.
 */
package com.calvolia.binary;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvolia.adapter.io.FileUtil;

/**
 * An element showing web content from its "url" in an Android web view laid over it in the
 * window's view group; the view shows "loadingbgcolor" while it loads. A relative url is a file
 * of the storage.
 */
public class WebElement extends LayoutElement {

	/**
	 * Set by reload and cleared by the web view client when a page finishes; read through
	 * isLoading.
	 */
	protected boolean loading;

	protected WebView webView;

	/** The url the web view was last given. */
	protected String loadedUrl;

	public boolean isLoading() {
		return loading;
	}

	/** Places the web view over the element (on the main looper); it loads the url when that changed. */
	@Override
	public void layout(int availableWidth) {
		super.layout(availableWidth);
		final ViewGroup container = getContainer();
		if (container == null) {
			return;
		}
		container.post(new Runnable() {
			public void run() {
				if (webView == null) {
					webView = new WebView(container.getContext());
					webView.setWebViewClient(new WebViewClient() {
						public void onPageFinished(WebView view, String url) {
							loading = false;
						}
					});
					container.addView(webView);
				}
				webView.setLayoutParams(viewParams());
				// Comparing with loadedUrl keeps each relayout from loading the page again, so a
				// changed url loads only once.
				if (getAttribute("url") != null && !getAttribute("url").equals(loadedUrl)) {
					reload();
				}
			}
		});
	}

	/** Loads the url again. */
	public void reload() {
		final WebView view = webView;
		final String url = getAttribute("url");
		if (view == null || url == null) {
			return;
		}
		// Recorded at once rather than when the posted load runs, so a layout pass in between
		// already sees this url as loaded.
		loadedUrl = url;
		loading = true;
		view.post(new Runnable() {
			public void run() {
				view.setBackgroundColor(parseColor(getAttribute("loadingbgcolor"), Color.WHITE));
				view.loadUrl(url.indexOf(':') > 0 ? url : "file://" + FileUtil.toAbsolutePath(url));
			}
		});
	}

	/** Runs script in the web content. */
	public void evalJs(final String script) {
		final WebView view = webView;
		if (view != null) {
			view.post(new Runnable() {
				public void run() {
					view.evaluateJavascript(script, null);
				}
			});
		}
	}

	/**
	 * The folder of the url ("http://h/a/b.html" gives "http://h/a/"), or of the page when the
	 * element has no url.
	 */
	public String getBaseUrl() {
		String url = getAttribute("url");
		if (url == null) {
			WindowView window = getWindow();
			url = window != null ? window.xmlPath : null;
		}
		if (url == null) {
			return "";
		}
		int slash = url.lastIndexOf('/');
		// The trailing slash is kept; a url without any slash, such as "page.xml", gives an empty
		// base.
		return slash >= 0 ? url.substring(0, slash + 1) : "";
	}

	@Override
	protected int measureContent(int innerWidth) {
		return parseSize(getAttribute("height"), 0, dp(100));
	}
}
