/*
 * A list container that adds paging and refresh rows to ListContainer. Paging works through
 * showsChild: only children whose index falls in the display page's slice are shown, and
 * setDisplayPage clamps the page to getPageCount, which subclasses may override. A refresh takes
 * two calls: startRefresh shows a "..." row and fires the script handler, and endRefresh removes
 * the row. While a row shows, a second start of the same kind does nothing. Attribute names are
 * matched without regard to case.
 */
package com.calvolia.binary;

/**
 * A list shown page by page: with a "pagesize" attribute only that many items of the display
 * page are shown (pages count from 1); without one every item is. It can also ask the script for
 * more content when pulled down (pull to refresh) or pushed up at its end (push to refresh).
 */
public class ScrollList extends ListContainer {

	/**
	 * Each handler holds the attribute text as given and is passed to fire unchanged.
	 */
	public Object onPullToRefresh;

	public Object onPushToRefresh;

	public Object onPageChanged;

	protected boolean pullToRefresh;

	protected boolean pushToRefresh;

	/**
	 * Counts from 1; setDisplayPage keeps it between 1 and the page count.
	 */
	protected int displayPage = 1;

	/** Whether the refresh row shows: at the top for a pull refresh, at the end for a push refresh. */
	protected boolean pullRefreshing;

	protected boolean pushRefreshing;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		String key = name.toLowerCase();
		if (key.equals("onpulltorefresh")) {
			onPullToRefresh = value;
		} else if (key.equals("onpushtorefresh")) {
			onPushToRefresh = value;
		} else if (key.equals("onpagechanged")) {
			onPageChanged = value;
		} else if (key.equals("pulltorefresh")) {
			// Only the exact text "true" turns a refresh on, so "TRUE" or "yes" turn it off.
			pullToRefresh = "true".equals(value);
		} else if (key.equals("pushtorefresh")) {
			pushToRefresh = "true".equals(value);
		}
	}

	public boolean isPullToRefresh() {
		return pullToRefresh;
	}

	/** 1 when the setting changed, 0 when it was already so. */
	public byte setPullToRefresh(boolean pull) {
		if (pullToRefresh == pull) {
			return 0;
		}
		pullToRefresh = pull;
		return 1;
	}

	public boolean isPushToRefresh() {
		return pushToRefresh;
	}

	/** 1 when the setting changed, 0 when it was already so. */
	public byte setPushToRefresh(boolean push) {
		if (pushToRefresh == push) {
			return 0;
		}
		pushToRefresh = push;
		return 1;
	}

	/**
	 * Runs a refresh when the list allows it: its refresh row shows (at the top for a pull, at the
	 * end for a push) and its handler runs. 0: done.
	 */
	public int startRefresh(boolean push) {
		// A pull needs pullToRefresh on and no pull row already showing, and a push mirrors this,
		// so a pull row and a push row can show at the same time.
		if (push ? pushToRefresh && !pushRefreshing : pullToRefresh && !pullRefreshing) {
			// Only the flag of the kind started is set; |= leaves the other kind as it was.
			pushRefreshing |= push;
			pullRefreshing |= !push;
			dirty = true;
			LayoutScheduler.mark(null, this);
			fire(push ? onPushToRefresh : onPullToRefresh);
		}
		// Returns 0 whether or not a refresh started.
		return 0;
	}

	/** Ends the refresh: its row goes. 0: done. */
	public int endRefresh(boolean push) {
		// &= clears only the flag of the kind ended. For a push, pushRefreshing becomes false and
		// pullRefreshing is kept, and for a pull it is the reverse.
		pushRefreshing &= !push;
		pullRefreshing &= push;
		dirty = true;
		LayoutScheduler.mark(null, this);
		return 0;
	}

	/** The items, below the pull refresh row and above the push refresh row while they show. */
	@Override
	protected int layoutChildren(int innerWidth, int padding) {
		int row = lineHeight(getTextPaint());
		int height = super.layoutChildren(innerWidth, padding);
		// While the pull row shows, every item moves down one text line to make room for it at the
		// top.
		for (int i = 0; pullRefreshing && i < children.size(); i++) {
			((UIComponent) children.elementAt(i)).y += row;
		}
		// For example, items 200 high with a line of 20 and both rows showing give 240.
		return height + (pullRefreshing ? row : 0) + (pushRefreshing ? row : 0);
	}

	@Override
	protected void paintContent(android.graphics.Canvas canvas) {
		super.paintContent(canvas);
		if (pullRefreshing) {
			drawText(canvas, "...", getPadding(), getPadding(), width);
		}
		if (pushRefreshing) {
			// The push row sits one line above the bottom padding.
			drawText(canvas, "...", getPadding(), height - getPadding() - lineHeight(getTextPaint()), width);
		}
	}

	/** Items per page; 0 shows every item on one page. */
	protected int getPageSize() {
		return parseSize(getAttribute("pagesize"), 0, 0);
	}

	public int getPageCount() {
		int size = getPageSize();
		if (size <= 0) {
			return 1;
		}
		// Rounds up: 11 items with a page size of 5 give (11 + 4) / 5 = 3 pages, and an empty list
		// still counts as 1 page.
		int pages = (children.size() + size - 1) / size;
		return pages > 0 ? pages : 1;
	}

	public int getDisplayPage() {
		return displayPage;
	}

	/** Shows the page (kept between 1 and the page count). */
	public void setDisplayPage(int page) {
		int count = getPageCount();
		// For example, with 3 pages, 0 becomes 1 and 7 becomes 3.
		displayPage = page < 1 ? 1 : page > count ? count : page;
		dirty = true;
		LayoutScheduler.mark(null, this);
	}

	/** Moves by delta pages; when the page changed, the page-changed handler runs. */
	public void turnPage(int delta) {
		int before = displayPage;
		setDisplayPage(displayPage + delta);
		// The handler does not fire when clamping left the page unchanged, e.g. when turning
		// forward on the last page.
		if (displayPage != before) {
			// The scheduled layout is flushed before the handler fires.
			LayoutScheduler.flush();
			fire(onPageChanged);
		}
	}

	/** Only the items of the display page are shown. */
	@Override
	protected boolean showsChild(int index) {
		int size = getPageSize();
		// For example, page 2 with a size of 5 shows indexes 5 to 9.
		return size <= 0 || index >= (displayPage - 1) * size && index < displayPage * size;
	}
}
