package com.calvolia.binary;

/**
 * An element showing web content from its "url". The web view that loads and runs that content
 * is a later phase; until then the element only keeps its state.
 */
public class WebElement extends LayoutElement {

	protected boolean loading;

	public boolean isLoading() {
		return loading;
	}

	/** Loads the url again. */
	public void reload() {
		loading = false;
		LayoutScheduler.mark(null, this);
	}

	/** Runs script in the web content. */
	public void evalJs(String script) {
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
		return slash >= 0 ? url.substring(0, slash + 1) : "";
	}

	@Override
	protected int measureContent(int innerWidth) {
		return parseSize(getAttribute("height"), 0, dp(100));
	}
}
