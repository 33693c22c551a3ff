/*
 * A multi-row text box whose text height is the row count times the text line height, with an
 * optional phrase bar child placed just below the rows. The constructor creates the phrase bar
 * hidden and keeps it as a child, so clone must point the copy's field at the copy's own child.
 * Changing rows marks the box dirty and schedules a layout.
 */
package com.calvolia.binary;

/**
 * A text area of a number of rows. Below it a bar of common phrases can be shown; the phrases
 * are the commonPhrase text, separated by commas.
 */
public class MultiLineEdit extends EditBox {

	public int rows = 3;

	public String commonPhrase;

	protected LayoutElement phraseBar;

	public MultiLineEdit() {
		phraseBar = new LayoutElement();
		phraseBar.tag = "phrasebar";
		phraseBar.visible = false;
		addChild(phraseBar);
	}

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if (name.equals("rows") || name.equals("line")) {
			// Both "rows" and "line" set the count; 3 is the fallback passed to parseSize.
			rows = parseSize(value, 0, 3);
		}
	}

	/** Sets the number of rows; 1 when it changed, 0 when it was already so. */
	public byte setRows(int rows) {
		if (this.rows == rows) {
			return 0;
		}
		this.rows = rows;
		dirty = true;
		LayoutScheduler.mark(null, this);
		return 1;
	}

	public void setCommonPhrase(String phrase) {
		commonPhrase = phrase;
		// The bar shows the phrases separated by spaces instead of commas, while commonPhrase
		// keeps the comma form.
		phraseBar.setAttribute("text", phrase == null ? null : phrase.replace(',', ' '));
	}

	/** The bar of common phrases under the text. */
	public UIComponent getPhraseBar() {
		return phraseBar;
	}

	@Override
	public Object clone() {
		MultiLineEdit copy = (MultiLineEdit) super.clone();
		// The copy's phraseBar is taken from the copy's children, at the index the bar has among
		// this object's children, so the copy lays out and shows its own bar.
		copy.phraseBar = (LayoutElement) copy.children.elementAt(children.indexOf(phraseBar));
		return copy;
	}

	/** Text of rows lines, then the phrase bar when it is shown. */
	@Override
	protected int layoutChildren(int innerWidth, int padding) {
		// For example, 3 rows at a line height of 20 give 60 pixels of text, and a shown bar is
		// placed at padding + 60.
		int textHeight = rows * lineHeight(getTextPaint());
		int total = textHeight;
		if (phraseBar.visible) {
			phraseBar.layout(innerWidth);
			phraseBar.x = padding;
			phraseBar.y = padding + textHeight;
			total += phraseBar.height;
		}
		return total;
	}

	@Override
	protected int measureContent(int innerWidth) {
		// Only the text rows count here; layoutChildren adds the bar's height.
		return rows * lineHeight(getTextPaint());
	}
}
