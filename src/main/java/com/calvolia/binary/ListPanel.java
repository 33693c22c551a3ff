/*
 * Positions its rows in their linked order from firstChild. Each row is placed at the left margin
 * and stretched to the inner width, and rows are spaced apart. The panel's own height is then set
 * to fit all rows and the margins.
 */
package com.calvolia.binary;

/**
 * A container that stacks its rows one under the other inside its margins, each row as wide as
 * the inner width. With auto layout on, adding or removing a row lays the rows out again;
 * onResize always does.
 */
public class ListPanel extends ContainerView {

	/** Number of rows as counted by the page that fills the panel. */
	public int itemCount = 0;

	/**
	 * While false, adds and removes leave positions and height stale until layout or onResize
	 * runs.
	 */
	private boolean autoLayout = true;

	public ListPanel(final int width) {
		super(width, 0);
	}

	public void setBgColor(final int color) {
		backgroundColor = color;
	}

	public void setAutoLayout(final boolean autoLayout) {
		this.autoLayout = autoLayout;
	}

	@Override
	public void addChild(final Component child) {
		super.addChild(child);
		if (autoLayout) {
			// Every add lays out all rows again, so adding n rows one by one costs n full passes.
			layout();
		}
	}

	@Override
	public void removeChild(final Component child) {
		super.removeChild(child);
		if (autoLayout) {
			layout();
		}
	}

	public void removeEntry(final ListEntry entry) {
		removeChild(entry);
	}

	/** Number of rows, separators not counted. */
	public int countItems() {
		int count = 0;
		// Walks the sibling chain; only Separator instances are left out of the count.
		for (Component child = firstChild; child != null; child = child.next) {
			if (!(child instanceof Separator)) {
				count++;
			}
		}
		return count;
	}

	/** Takes the given width and lays the rows out again. */
	@Override
	public void onResize(final int width) {
		// The width is set first so getInnerWidth in layout uses the new width.
		setWidth(width);
		layout();
	}

	@Override
	public void layout() {
		int top = marginTop;
		for (Component child = firstChild; child != null; child = child.next) {
			child.setX(marginLeft);
			child.setY(top);
			child.setWidth(getInnerWidth());
			top += child.getHeight();
			if (child.next != null) {
				// Spacing goes only between rows, not after the last one.
				top += spacing;
			}
		}
		// For example, margins of 4, two rows 40 high and spacing 2 give 4 + 40 + 2 + 40 + 4 = 90.
		height = top + marginBottom;
	}
}
