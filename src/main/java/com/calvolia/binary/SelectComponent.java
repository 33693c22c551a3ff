/*
 * Models clickable choice widgets whose state lives only in the "checked" attribute, or, for an
 * option inside a SelectBox, in that box's selected position. A pointer press reaches onClick,
 * which calls componentClick. componentClick updates the state for the widget's kind, then runs
 * onclick and, only if the state changed, onchange. measureContent and paintContent reserve a
 * square one text line high for check boxes and radio buttons, and draw a plain bordered rectangle
 * with text for the other kinds.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A component chosen by clicking it: a check box ("type" checkbox), a radio button (radio), a
 * push button (button, submit) or an option of a select box (tag option). Its state is the
 * "checked" attribute.
 */
public class SelectComponent extends LayoutElement {

	public boolean isChecked() {
		// A missing attribute or any text other than "true" counts as unchecked.
		return "true".equals(getAttribute("checked"));
	}

	/**
	 * A click on the component, by the pointer or by a key (keyCode 11 when a script asks for
	 * it): a check box flips, a radio button is checked and the other radio buttons of the same
	 * name beside it are not, an option becomes its select box's choice. The click handler runs,
	 * then the change handler when the state changed.
	 */
	public void componentClick(UIComponent component, int x, int y, int keyCode) {
		// A disabled component changes no state and runs no handlers.
		if (!enabled) {
			return;
		}
		boolean changed = false;
		String type = getAttribute("type");
		if (parent instanceof SelectBox) {
			SelectBox box = (SelectBox) parent;
			// The position counts from 1 to match SelectBox. The box fires its own onchange here,
			// and the option's onchange also fires below, because changed stays set.
			int position = box.getChildren().indexOf(this) + 1;
			changed = box.getSelectedPosition() != position;
			box.setSelectedPosition(position);
			if (changed) {
				box.fire(box.onchange);
			}
		} else if ("checkbox".equals(type)) {
			setAttribute("checked", String.valueOf(!isChecked()));
			changed = true;
		} else if ("radio".equals(type) && !isChecked()) {
			if (parent != null) {
				// Only direct siblings under the same parent are unchecked, so radio buttons of
				// one name in different containers do not affect each other.
				for (int i = 0; i < parent.children.size(); i++) {
					UIComponent sibling = (UIComponent) parent.children.elementAt(i);
					if (sibling != this && sibling instanceof SelectComponent
							&& "radio".equals(sibling.getAttribute("type"))
							&& String.valueOf(getAttribute("name")).equals(String.valueOf(sibling.getAttribute("name")))) {
						sibling.setAttribute("checked", "false");
					}
				}
			}
			setAttribute("checked", "true");
			changed = true;
		}
		// onclick runs even when nothing changed, as for push buttons, and always before onchange.
		fire(onclick);
		if (changed) {
			fire(onchange);
		}
	}

	@Override
	protected boolean onClick() {
		// Coordinates and key code are passed as zero; componentClick does not read them.
		componentClick(this, 0, 0, 0);
		return true;
	}

	@Override
	protected String getText() {
		String text = getAttribute("text");
		return text != null ? text : getAttribute("value");
	}

	@Override
	protected int getPadding() {
		return parseSize(getAttribute("padding"), 0, dp(4));
	}

	/** One line for check boxes and radio buttons, the box's size included. */
	@Override
	protected int measureContent(int innerWidth) {
		Paint paint = getTextPaint();
		String type = getAttribute("type");
		if ("checkbox".equals(type) || "radio".equals(type)) {
			int box = lineHeight(paint);
			// The text is measured in the width left after the box and a dp(4) gap, and the taller
			// of text and box becomes the content height.
			int text = super.measureContent(innerWidth - box - dp(4));
			return text > box ? text : box;
		}
		return super.measureContent(innerWidth);
	}

	@Override
	protected void paintContent(Canvas canvas) {
		String type = getAttribute("type");
		int padding = getPadding();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(enabled ? Color.DKGRAY : Color.LTGRAY);
		if ("checkbox".equals(type) || "radio".equals(type)) {
			int box = lineHeight(getTextPaint());
			if ("radio".equals(type)) {
				// The box is a line-high square at the padding corner; the checked state fills its
				// middle half, from a quarter to three quarters of its side.
				canvas.drawCircle(padding + box / 2f, padding + box / 2f, box / 2f - 1, paint);
			} else {
				canvas.drawRect(padding + 1, padding + 1, padding + box - 1, padding + box - 1, paint);
			}
			if (isChecked()) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(padding + box / 4f, padding + box / 4f, padding + box * 3 / 4f, padding + box * 3 / 4f, paint);
			}
			String text = getText();
			if (text != null) {
				drawText(canvas, text, padding + box + dp(4), padding, width - 2 * padding - box - dp(4));
			}
			return;
		}
		canvas.drawRect(0.5f, 0.5f, width - 0.5f, height - 0.5f, paint);
		super.paintContent(canvas);
	}
}
