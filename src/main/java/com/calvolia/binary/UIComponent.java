/*
 * The base element of the page model: a rectangle in its parent's coordinates, plus raw attribute
 * strings, child components and script handler slots. setAttribute stores values and also feeds
 * the handler, enabled, visible and style state, then requests layout. layout sets the width,
 * calls layoutChildren (which measures the element's own text and stacks its children), then sets
 * the height. paint draws background, border, content and children in that order. onPress passes a
 * press down through the children before clicking the component itself, and fire runs handlers in
 * the current page's script window. Subclasses override layoutChildren, showsChild, paintContent,
 * getText and onClick.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.calvolia.bridge.ElementPropertyHandler;
import com.calvolia.bridge.MscBridge;
import com.calvolia.bridge.ScriptContext;
import com.calvolia.display.DisplayConfig;

import java.util.HashMap;
import java.util.Vector;

/**
 * One element of a page: a rectangle (x, y, width, height) in its parent's coordinates, with the
 * attributes it was built with (the XML attributes of its tag, kept under their names), its
 * children, and the script handlers of its events. A plain component shows its "text" attribute
 * and stacks its children from top to bottom; the element kinds change how they are laid out,
 * drawn and clicked.
 */
public class UIComponent implements Cloneable {

	public UIComponent parent;

	/** The tag the component was built from. */
	public String tag;

	public int x;

	public int y;

	public int width;

	public int height;

	public boolean visible = true;

	/**
	 * Read by onPress and getTextPaint; a disabled component takes no clicks and draws its text
	 * gray by default.
	 */
	protected boolean enabled = true;

	protected String style;

	/** Script handlers (a script function, or script text) of the element's events. */
	public Object onclick;

	public Object onchange;

	public Object onfocus;

	public Object onblur;

	public Object ondelete;

	public Object onLongClick;

	public Object onEnterClick;

	/** The enter-click handler as the script text it was given in the page. */
	public String onEnterClickScript;

	/**
	 * Raw attribute strings keyed by the name as given, so lookups are case-sensitive.
	 */
	protected HashMap attributes = new HashMap();

	/**
	 * Child components in order; later children are painted on top and get presses first.
	 */
	protected Vector children = new Vector();

	/** The window of a root component (a page body); null for the others. */
	protected WindowView owner;

	/** Set when a change needs the component laid out again. */
	protected boolean dirty;

	/** In delete mode a click on a child runs the ondelete handler with that child. */
	public boolean deleteMode;

	public String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	/**
	 * Stores the attribute. Event attributes also fill the handler slots, "visible" and "style"
	 * the matching state; the page the component is in is laid out again on the next flush.
	 */
	public void setAttribute(String name, String value) {
		// A null value removes the attribute, and the matching handler slot below becomes null
		// too.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
		// Event and state names are matched in lower case while the stored key keeps its case, so
		// "onClick" is stored under "onClick" yet still fills onclick.
		String key = name.toLowerCase();
		if (key.equals("onclick")) {
			onclick = value;
		} else if (key.equals("onchange")) {
			onchange = value;
		} else if (key.equals("onfocus")) {
			onfocus = value;
		} else if (key.equals("onblur")) {
			onblur = value;
		} else if (key.equals("ondelete")) {
			ondelete = value;
		} else if (key.equals("onlongclick")) {
			onLongClick = value;
		} else if (key.equals("onenterclick")) {
			// Only the script text is kept here; the onEnterClick slot is not set by this method.
			onEnterClickScript = value;
		} else if (key.equals("enable")) {
			enabled = !"false".equals(value);
		} else if (key.equals("disabled")) {
			// "enable" and "disabled" both write enabled, so whichever was set last wins.
			enabled = !"true".equals(value);
		} else if (key.equals("visible")) {
			visible = !"false".equals(value);
		} else if (key.equals("style")) {
			// The style is applied at once: each pair goes back through this method as its own
			// attribute.
			setStyle(value);
			applyStyle(null);
		}
		// Every call marks the component dirty, even for names with no special meaning.
		dirty = true;
		LayoutScheduler.mark(null, this);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		LayoutScheduler.mark(null, this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		dirty = true;
		LayoutScheduler.mark(null, this);
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Applies the inline style ("name:value;name:value") as attributes of the same names, so
	 * "color:#ff0000;width:50%" sets color and width.
	 */
	public void applyStyle(PageView page) {
		if (style == null) {
			return;
		}
		// For example, "color:#ff0000; width:50%" splits into two parts. A part without a colon,
		// or with the colon first, is ignored.
		String[] parts = style.split(";");
		for (int i = 0; i < parts.length; i++) {
			int colon = parts[i].indexOf(':');
			if (colon > 0) {
				String name = parts[i].substring(0, colon).trim();
				String value = parts[i].substring(colon + 1).trim();
				// A nested "style" key is skipped, since setting it would call applyStyle again
				// without end.
				if (!name.equals("style")) {
					setAttribute(name, value);
				}
			}
		}
	}

	public Vector getChildren() {
		return children;
	}

	public void addChild(UIComponent child) {
		child.parent = this;
		children.addElement(child);
		dirty = true;
		LayoutScheduler.mark(null, this);
	}

	public void removeChild(UIComponent child) {
		// Only a child actually in the list is detached and triggers layout.
		if (children.removeElement(child)) {
			child.parent = null;
			dirty = true;
			LayoutScheduler.mark(null, this);
		}
	}

	/** Gives the component the focus of its window: the onblur of the one that had it runs, then its onfocus. */
	public void focus() {
		WindowView window = getWindow();
		UIComponent old = window != null ? window.focus : null;
		// Focusing the component that already has focus runs no handlers.
		if (old == this) {
			return;
		}
		// Without a window no focus is recorded, but onfocus still runs.
		if (window != null) {
			window.focus = this;
		}
		if (old != null) {
			old.fire(old.onblur);
		}
		fire(onfocus);
	}

	/** The focused component when it is this one or inside it; null otherwise. */
	public UIComponent getFocusItem() {
		WindowView window = getWindow();
		UIComponent focus = window != null ? window.focus : null;
		// Walks from the focused component up to the root, so a focused descendant makes its
		// ancestors report it.
		for (UIComponent c = focus; c != null; c = c.parent) {
			if (c == this) {
				return focus;
			}
		}
		return null;
	}

	/** Layout params putting a native view over the component in its window's view group. */
	protected android.widget.AbsoluteLayout.LayoutParams viewParams() {
		int left = 0;
		int top = 0;
		// Sums the offsets of this component and all its ancestors, giving a position relative to
		// the root; for example, x 10 inside a parent at x 20 gives left 30.
		for (UIComponent c = this; c != null; c = c.parent) {
			left += c.x;
			top += c.y;
		}
		return new android.widget.AbsoluteLayout.LayoutParams(width, height, left, top);
	}

	/** The view group of the component's window; null while it is shown in none. */
	protected android.view.ViewGroup getContainer() {
		WindowView window = getWindow();
		Object container = window != null ? window.getContainer() : null;
		return container instanceof android.view.ViewGroup ? (android.view.ViewGroup) container : null;
	}

	/** The window the component is shown in, found through its root; null while detached. */
	public WindowView getWindow() {
		UIComponent root = this;
		// Only the root carries an owner, so the whole ancestor chain is walked each time.
		while (root.parent != null) {
			root = root.parent;
		}
		return root.owner;
	}

	/** The script object that stands for this element in the script context. */
	public Object toScriptObject(ScriptContext context) {
		ElementPropertyHandler handler = new ElementPropertyHandler(context);
		handler.element = this;
		return handler;
	}

	/** A deep copy with the same attributes and copies of the children, not attached anywhere. */
	public Object clone() {
		UIComponent copy;
		try {
			copy = (UIComponent) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		// The copy is detached and gets its own attribute map. Fields such as the handlers and
		// style are shared, because Object.clone copies field values only.
		copy.parent = null;
		copy.owner = null;
		copy.attributes = new HashMap(attributes);
		copy.children = new Vector();
		for (int i = 0; i < children.size(); i++) {
			UIComponent child = (UIComponent) ((UIComponent) children.elementAt(i)).clone();
			child.parent = copy;
			copy.children.addElement(child);
		}
		return copy;
	}

	// ---- layout

	/**
	 * Takes the given width (or the "width" attribute, in pixels or percent of it) and the height
	 * of the content (or the "height" attribute).
	 */
	public void layout(int availableWidth) {
		// A percentage width is taken of availableWidth, and a missing or unreadable value uses
		// all of it.
		width = parseSize(getAttribute("width"), availableWidth, availableWidth);
		int padding = getPadding();
		int inner = layoutChildren(width - 2 * padding, padding);
		// When the content height is 0, the padding is dropped too, so an empty component is 0
		// high unless "height" says otherwise. A percentage height has base 0 and gives 0.
		height = parseSize(getAttribute("height"), 0, inner == 0 ? 0 : inner + 2 * padding);
		dirty = false;
	}

	/**
	 * Stacks the visible children from top, below the component's own text; returns the height
	 * they take.
	 */
	protected int layoutChildren(int innerWidth, int padding) {
		// The component's own text is measured first, and the children start below it.
		int top = measureContent(innerWidth);
		int cursor = padding + top;
		for (int i = 0; i < children.size(); i++) {
			UIComponent child = (UIComponent) children.elementAt(i);
			if (!child.visible || !showsChild(i)) {
				continue;
			}
			child.layout(innerWidth);
			child.x = padding;
			child.y = cursor;
			cursor += child.height;
		}
		// Returns the content height without the top padding; layout adds both paddings.
		return cursor - padding;
	}

	/** Whether the child at index is shown now (a list shows one page, a tree item its children while expanded). */
	protected boolean showsChild(int index) {
		return true;
	}

	/** Height of the component's own content (its text) at the given width. */
	protected int measureContent(int innerWidth) {
		String text = getText();
		if (text == null || text.length() == 0) {
			return 0;
		}
		Paint paint = getTextPaint();
		// The height is the number of wrapped lines times one line height, so "line" and
		// "ellipsis" limits are counted.
		return wrap(text, paint, innerWidth).size() * lineHeight(paint);
	}

	protected int getPadding() {
		return parseSize(getAttribute("padding"), 0, 0);
	}

	// ---- drawing

	/** Draws the component at its own origin: background, border, content, then children. */
	public void paint(Canvas canvas) {
		if (!visible) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A colour of 0 (fully transparent black) is treated as no background.
		int background = parseColor(getAttribute("bgcolor"), 0);
		if (background != 0) {
			paint.setColor(background);
			canvas.drawRect(0, 0, width, height, paint);
		}
		String backgroundImage = getAttribute("background");
		if (backgroundImage != null) {
			drawImage(canvas, backgroundImage, 0, 0, width, height);
		}
		int border = parseSize(getAttribute("border"), 0, 0);
		if (border > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			paint.setColor(parseColor(getAttribute("bordercolor"), Color.GRAY));
			// The stroke is centred on a rectangle inset by half its width, so the whole border
			// stays inside the component's bounds.
			canvas.drawRect(border / 2f, border / 2f, width - border / 2f, height - border / 2f, paint);
		}
		// Content is drawn over the background and border, and children are drawn last so they sit
		// on top.
		paintContent(canvas);
		paintChildren(canvas);
	}

	/** Draws the component's text at its padding. */
	protected void paintContent(Canvas canvas) {
		String text = getText();
		if (text != null && text.length() > 0) {
			int padding = getPadding();
			drawText(canvas, text, padding, padding, width - 2 * padding);
		}
	}

	protected void paintChildren(Canvas canvas) {
		for (int i = 0; i < children.size(); i++) {
			UIComponent child = (UIComponent) children.elementAt(i);
			if (!child.visible || !showsChild(i)) {
				continue;
			}
			// Saving, translating and restoring gives each child its own origin without leaking
			// the offset to the next child.
			int save = canvas.save();
			canvas.translate(child.x, child.y);
			child.paint(canvas);
			canvas.restoreToCount(save);
		}
	}

	/** The text the component shows. */
	protected String getText() {
		return getAttribute("text");
	}

	/** Paint of the text: "color", "size" (pixels) and "font" ("b" bold, "i" italic). */
	protected Paint getTextPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(parseColor(getAttribute("color"), enabled ? Color.BLACK : Color.GRAY));
		// The size is in pixels; a percentage has base 0 and gives 0.
		paint.setTextSize(parseSize(getAttribute("size"), 0, ScreenProfile.textSize()));
		String font = getAttribute("font");
		int style = Typeface.NORMAL;
		if (font != null && font.indexOf('b') >= 0) {
			style |= Typeface.BOLD;
		}
		if (font != null && font.indexOf('i') >= 0) {
			style |= Typeface.ITALIC;
		}
		Typeface base = FontConfig.typeface != null ? FontConfig.typeface : FontConfig.defaultTypeface;
		paint.setTypeface(Typeface.create(base, style));
		return paint;
	}

	protected static int lineHeight(Paint paint) {
		// Uses the font's recommended spacing between lines, which both measuring and drawing
		// share.
		return paint.getFontMetricsInt(null);
	}

	/**
	 * Draws text wrapped to width from (left, top), aligned by the "align" attribute; returns the
	 * height drawn.
	 */
	protected int drawText(Canvas canvas, String text, int left, int top, int maxWidth) {
		Paint paint = getTextPaint();
		Vector lines = wrap(text, paint, maxWidth);
		int lineHeight = lineHeight(paint);
		// The font's top metric is negative, so subtracting it puts the first baseline far enough
		// below top for the tallest glyph.
		int baseline = top - paint.getFontMetricsInt().top;
		String align = getAttribute("align");
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			float lineLeft = left;
			if ("center".equals(align)) {
				// Centred lines share the leftover width equally; for example, a 60-pixel line in
				// 100 starts 20 in.
				lineLeft = left + (maxWidth - paint.measureText(line)) / 2;
			} else if ("right".equals(align)) {
				lineLeft = left + maxWidth - paint.measureText(line);
			}
			canvas.drawText(line, lineLeft, baseline + i * lineHeight, paint);
		}
		return lines.size() * lineHeight;
	}

	/**
	 * Breaks text into lines that fit width, at line breaks and otherwise where it is full. With
	 * a "line" attribute at most that many lines are kept; with "ellipsis" true the last kept line
	 * ends in "...".
	 */
	protected Vector wrap(String text, Paint paint, int maxWidth) {
		Vector lines = new Vector();
		// The width is clamped to at least 1, so breakText always gets a positive width.
		if (maxWidth <= 0) {
			maxWidth = 1;
		}
		// The limit of -1 keeps trailing empty strings, so "a\n" gives two lines, the second one
		// empty.
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			if (rest.length() == 0) {
				lines.addElement("");
			}
			while (rest.length() > 0) {
				int count = paint.breakText(rest, true, maxWidth, null);
				if (count <= 0) {
					// At least one character is taken per line, so the loop always advances even
					// when nothing fits.
					count = 1;
				}
				if (count < rest.length()) {
					// The break moves back to the last space at or before count, so words stay
					// whole; for example, with 8 characters of "hello world" fitting, the space at
					// 5 gives a count of 6 and the line "hello". With no space before count, the
					// word is cut.
					int space = rest.lastIndexOf(' ', count);
					if (space > 0) {
						count = space + 1;
					}
				}
				lines.addElement(rest.substring(0, count).trim());
				rest = rest.substring(count);
			}
		}
		int max = parseSize(getAttribute("line"), 0, 0);
		// The "line" attribute is parsed like a size; 0 or an unreadable value keeps every line.
		if (max > 0 && lines.size() > max) {
			lines.setSize(max);
			if ("true".equals(getAttribute("ellipsis"))) {
				String last = (String) lines.elementAt(max - 1);
				// Characters are trimmed from the end until the line plus "..." fits the width.
				while (last.length() > 0 && paint.measureText(last + "...") > maxWidth) {
					last = last.substring(0, last.length() - 1);
				}
				lines.setElementAt(last + "...", max - 1);
			}
		}
		return lines;
	}

	/** Draws the image at src (a Drawable or a Bitmap) in the given rectangle. */
	protected void drawImage(Canvas canvas, String src, int left, int top, int w, int h) {
		Object image = ViewCache.getImage(src);
		if (image instanceof GifDecoder) {
			// For a GifDecoder, its frame field is what gets drawn.
			image = ((GifDecoder) image).frame;
		}
		if (image instanceof Drawable) {
			Drawable drawable = (Drawable) image;
			drawable.setBounds(left, top, left + w, top + h);
			drawable.draw(canvas);
		} else if (image instanceof android.graphics.Bitmap) {
			canvas.drawBitmap((android.graphics.Bitmap) image, null,
					new android.graphics.Rect(left, top, left + w, top + h), null);
		}
	}

	// ---- input

	/**
	 * A press at (px, py) in the component's coordinates: the topmost visible child under it
	 * takes it first, else the component itself is clicked. Returns whether it was taken.
	 */
	public boolean onPress(int px, int py) {
		if (!visible) {
			return false;
		}
		// Children are scanned in reverse, so the last-added child, which is painted on top, gets
		// the press first.
		for (int i = children.size() - 1; i >= 0; i--) {
			UIComponent child = (UIComponent) children.elementAt(i);
			if (child.visible && showsChild(i) && px >= child.x && px < child.x + child.width && py >= child.y
					&& py < child.y + child.height) {
				// In delete mode, the child under the press runs this component's ondelete handler
				// with the child as the element, and the press goes no further.
				if (deleteMode && ondelete != null) {
					child.fire(ondelete);
					return true;
				}
				// Child coordinates are made relative to the child's origin before passing the
				// press down.
				if (child.onPress(px - child.x, py - child.y)) {
					return true;
				}
			}
		}
		// The component clicks itself only when no child took the press; a disabled component
		// returns false.
		return enabled && onClick();
	}

	/** The component was clicked: its onclick handler runs. */
	protected boolean onClick() {
		// Returning false lets the press go on to lower siblings and then to the parent.
		if (onclick == null) {
			return false;
		}
		fire(onclick);
		return true;
	}

	/**
	 * Runs an event handler in the script window of the current page with this element as its
	 * argument, then lays out what it changed.
	 */
	protected void fire(Object handler) {
		// The handler runs in the application's current page, not necessarily the window this
		// component is in.
		Object window = AppContext.getInstance().currentPage;
		if (handler == null || window == null) {
			return;
		}
		// The element is passed as a script object only when the page is a ScriptContext;
		// otherwise the argument is null.
		Object dom = window instanceof ScriptContext ? toScriptObject((ScriptContext) window) : null;
		MscBridge.delegateCall(window, handler, dom);
		// Layout is flushed after the handler, so attribute changes it made are laid out before
		// returning.
		LayoutScheduler.flush();
	}

	// ---- values

	/** A size in pixels ("12", "12px") or a percentage of base ("50%"); def when absent. */
	protected static int parseSize(String value, int base, int def) {
		if (value == null) {
			return def;
		}
		value = value.trim();
		try {
			if (value.endsWith("%")) {
				// Only whole-number percentages are read: "50%" of 300 is 150, while "12.5%" falls
				// back to def.
				return base * Integer.parseInt(value.substring(0, value.length() - 1).trim()) / 100;
			}
			if (value.endsWith("px")) {
				value = value.substring(0, value.length() - 2).trim();
			}
			// Fractional pixels are truncated, so "12.7px" gives 12; unreadable text returns def.
			return (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A colour "#rrggbb", "#aarrggbb", "rrggbb" or a colour name; def when absent or unreadable. */
	protected static int parseColor(String value, int def) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		value = value.trim();
		try {
			// Only a bare six-digit hex value gets a '#' prefix; anything else, including colour
			// names, goes to Color.parseColor as given.
			if (value.charAt(0) != '#' && value.matches("[0-9a-fA-F]{6}")) {
				value = "#" + value;
			}
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/** The density scale of the screen, at least 1. */
	protected static int dp(int size) {
		// Multiplies by the integer density scale, using 1 when the scale is 0 or less; for
		// example, dp(4) at scale 2 is 8.
		return size * (DisplayConfig.densityScale > 0 ? DisplayConfig.densityScale : 1);
	}
}
