/*
 * Builds and draws a list row for one FileItem. buildView must run before painting to fill the
 * caption and the size text. measure sets the row height from the text paint, never below the
 * theme's item height. paint adds the right-aligned size after the base row drawing.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvolia.display.DisplayConfig;

/**
 * The row of a file in an attachment page: its caption on the left and its size on the right.
 */
public class FileItemView extends ListEntry {

	public FileItem fileItem;

	public int styleFlags;

	public int styleId;

	protected final BinaryPage page;

	protected final ViewTarget target;

	protected String sizeText = "";

	public FileItemView(final BinaryPage page, final int width, final FileItem fileItem,
			final ViewTarget target) {
		super();
		this.page = page;
		this.fileItem = fileItem;
		this.target = target;
		this.width = width;
	}

	/** Fills the row's texts from the file: the caption (the file name by default) and size. */
	public void buildView() {
		// The caption defaults to the file name only when nothing else was set; a caption set
		// earlier is kept.
		if (caption.length() == 0 && fileItem.fileName != null) {
			caption = fileItem.fileName;
		}
		final int size = fileItem.fileSize;
		if (size <= 0) {
			sizeText = "";
		} else if (size < 1024) {
			sizeText = size + "B";
		} else if (size < 1024 * 1024) {
			// Kilobytes are whole and rounded down: 1536 gives "1K".
			sizeText = (size / 1024) + "K";
		} else {
			// One decimal, truncated. For 3670016 bytes: 3 whole MB, remainder 524288, times 10
			// divided by 1048576 gives 5, so "3.5M". The remainder is under 1048576, so the
			// times-10 step cannot overflow.
			sizeText = (size / (1024 * 1024)) + "." + (size % (1024 * 1024)) * 10 / (1024 * 1024)
					+ "M";
		}
	}

	/** Height of one line of text plus padding, at least a menu item's height. */
	public void measure() {
		final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// Text height plus 8 dp of padding in total.
		final int textHeight = metrics.descent - metrics.ascent + 8 * DisplayConfig.densityScale;
		final int itemHeight = Theme.getInstance().getItemHeight();
		height = textHeight > itemHeight ? textHeight : itemHeight;
	}

	@Override
	public void paint(final Canvas canvas) {
		super.paint(canvas);
		if (sizeText.length() > 0) {
			final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
			// Right-aligned with a 4 dp gap, and the baseline is placed so the text line is
			// centred vertically in the row.
			canvas.drawText(sizeText, width - textPaint.measureText(sizeText) - 4
					* DisplayConfig.densityScale, (height - (metrics.descent - metrics.ascent)) / 2
					- metrics.ascent, textPaint);
		}
	}
}
