/*
 * Turns a page XML file into an element tree and keeps it laid out and drawn. load parses the
 * file, finds its body (or falls back to the root) and builds elements through build,
 * createElement, copyAttributes and buildChildren. relayout and draw lay the body out to the view
 * or screen width; draw then paints the background, body, overlays and control bar. onPress routes
 * a press into the body. body and layoutWidth are shared between threads under the window's lock,
 * and load swaps in a new body only once it is fully built.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.ui.androidLayout.PageContainer;
import com.calvolia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A window of the app: a page read from its XML file (xmlPath) and built into elements, laid
 * out to the width of the screen and drawn in the Android view it is shown in (its container).
 *
 * The page file holds a root element (such as {@code <page>}) whose {@code <body>} child holds
 * the elements; without a body the root's children are the elements. {@code <head>},
 * {@code <script>}, {@code <style>} and {@code <title>} are not built: they stay in document for
 * whoever runs the page. Each tag becomes an element kind (see createElement) with the tag's
 * attributes; the text of a tag is its "text" attribute.
 */
public class WindowView implements ViewTarget {

	/** Tags that are not elements of the page. */
	private static final String[] NOT_BUILT = { "head", "script", "style", "title", "meta", "link" };

	/**
	 * The page file's path; loadDocument tries it as a file first, then as an app resource.
	 */
	public String xmlPath;

	/** The root XML element of the page file; null when the file could not be read. */
	public Object document;

	/** The root of the page's elements. */
	public BoxElement body;

	/** The element that has the focus; null when none has. */
	public UIComponent focus;

	/** The Android view group the window is shown in. */
	protected Object container;

	/** The width the page was last laid out to. */
	protected int layoutWidth;

	/** The height of the view the page was last drawn in. */
	protected int viewHeight;

	public WindowView(String xmlPath) {
		this.xmlPath = xmlPath;
		load();
	}

	/** Reads the page file and builds the elements anew. */
	protected void load() {
		// A null or empty path leaves document null without trying to read anything.
		document = xmlPath == null || xmlPath.length() == 0 ? null : loadDocument(xmlPath);
		// Starts as the root so that a page without a body tag builds the root's children; only
		// the first body child is used.
		Object node = document;
		int count = XmlUtil.getChildCount(document);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChildAt(document, i);
			if ("body".equals(XmlUtil.getTagName(child))) {
				node = child;
				break;
			}
		}
		// The new tree is built in full before the lock is taken, so draw and layout never see a
		// half-built body.
		BoxElement root = new BoxElement();
		root.tag = "body";
		if (node != null) {
			copyAttributes(root, node);
			buildChildren(root, node);
		}
		synchronized (this) {
			body = root;
			root.owner = this;
			// Resetting layoutWidth to 0 makes the next draw lay out the new body even when the
			// width has not changed.
			layoutWidth = 0;
		}
	}

	/** Reads the XML file at path (a file, or else a resource of the app); its root element or null. */
	static Object loadDocument(String path) {
		try {
			InputStream in = null;
			File file = FileUtil.toFile(path);
			if (file != null && file.isFile()) {
				in = new FileInputStream(file);
			} else {
				in = AppContextHelper.openResource(path);
			}
			return in == null ? null : XmlUtil.parseXml(in);
		} catch (Throwable e) {
			// Any failure, including a parse error, is printed and gives null, so the page shows
			// empty.
			e.printStackTrace();
			return null;
		}
	}

	/** The element for an XML element, with its attributes and children; null for tags not built. */
	static UIComponent build(Object node) {
		String tag = XmlUtil.getTagName(node);
		if (tag == null) {
			return null;
		}
		// Tags match regardless of case: "DIV" and "div" build the same element, and the tag is
		// stored in lower case.
		tag = tag.toLowerCase();
		for (int i = 0; i < NOT_BUILT.length; i++) {
			if (NOT_BUILT[i].equals(tag)) {
				return null;
			}
		}
		String type = XmlUtil.getAttribute(node, "type");
		// The type is lowered too, so type="Checkbox" picks a SelectComponent.
		UIComponent element = createElement(tag, type == null ? null : type.toLowerCase());
		element.tag = tag;
		// A bare checkbox or radio tag gets a type attribute naming it, so it acts like an input
		// of that type.
		if (type == null && (tag.equals("checkbox") || tag.equals("radio"))) {
			element.setAttribute("type", tag);
		}
		// A br shows as a single space.
		if (tag.equals("br")) {
			element.setAttribute("text", " ");
		}
		// Attributes are copied after the defaults above, so attributes written on the tag win.
		copyAttributes(element, node);
		buildChildren(element, node);
		return element;
	}

	/**
	 * The element kind of a tag: input (by its type), textarea, map, select / option, button,
	 * checkbox, radio, date, list, pagelist, phonebook, tree / treeitem, progress, photo, icon,
	 * icontext, img, web, cache, audio / video, attachment, file, slider, mode, and boxes (div,
	 * body, form, panel, table, tr, td, li, row); any other tag (text, label, span, p, a, ...)
	 * shows its text.
	 */
	static UIComponent createElement(String tag, String type) {
		// An input's element depends on its type; an unknown or missing type gives an EditField.
		if (tag.equals("input")) {
			if ("checkbox".equals(type) || "radio".equals(type) || "button".equals(type) || "submit".equals(type)
					|| "reset".equals(type)) {
				return new SelectComponent();
			} else if ("date".equals(type) || "time".equals(type) || "datetime".equals(type)) {
				return new DateTimePicker();
			} else if ("file".equals(type)) {
				return new FileView();
			} else if ("photo".equals(type) || "image".equals(type)) {
				return new PhotoPicker();
			}
			return new EditField();
		}
		if (tag.equals("div") || tag.equals("box") || tag.equals("body") || tag.equals("form") || tag.equals("panel")
				|| tag.equals("table") || tag.equals("tr") || tag.equals("td") || tag.equals("li") || tag.equals("row")) {
			return new BoxElement();
		} else if (tag.equals("textarea")) {
			return new MultiLineEdit();
		} else if (tag.equals("map")) {
			return new com.calvolia.adapter.map.MapObject();
		} else if (tag.equals("select")) {
			return new SelectBox();
		} else if (tag.equals("option") || tag.equals("button") || tag.equals("checkbox") || tag.equals("radio")) {
			return new SelectComponent();
		} else if (tag.equals("date") || tag.equals("datetime") || tag.equals("time")) {
			return new DateTimePicker();
		} else if (tag.equals("list")) {
			return new ScrollList();
		} else if (tag.equals("pagelist")) {
			return new PagedList();
		} else if (tag.equals("phonebook")) {
			return new PhoneBookElement();
		} else if (tag.equals("tree")) {
			return new TreeView();
		} else if (tag.equals("treeitem")) {
			return new TreeItem();
		} else if (tag.equals("progress") || tag.equals("progressbar")) {
			return new ProgressBar();
		} else if (tag.equals("photo")) {
			return new PhotoPicker();
		} else if (tag.equals("icon") || tag.equals("iconitem")) {
			return new IconItem();
		} else if (tag.equals("icontext")) {
			return new IconText();
		} else if (tag.equals("img") || tag.equals("image")) {
			return new StyledElement();
		} else if (tag.equals("web") || tag.equals("browser") || tag.equals("iframe")) {
			return new WebElement();
		} else if (tag.equals("cache")) {
			return new CacheView();
		} else if (tag.equals("audio") || tag.equals("video") || tag.equals("media")) {
			return new com.calvolia.adapter.ui.Widget(com.calvolia.mscapp.MscMain.getActivity(), null, 0, 0, null);
		} else if (tag.equals("attachment")) {
			return new AttachmentView();
		} else if (tag.equals("file")) {
			return new FileView();
		} else if (tag.equals("slider") || tag.equals("rotateslider")) {
			return new RotateSlider();
		} else if (tag.equals("mode")) {
			return new com.calvolia.widget.ModeWidget();
		}
		// Any unlisted tag, misspelled ones included, falls back to an element that shows its
		// text.
		return new LayoutElement();
	}

	static void copyAttributes(UIComponent element, Object node) {
		ArrayList attributes = XmlUtil.getAttributes(node);
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			String[] attribute = (String[]) attributes.get(i);
			// Each attribute entry is read as a string array with the name at index 1 and the
			// value at index 2.
			element.setAttribute(attribute[1], attribute[2]);
		}
	}

	/**
	 * Builds the child elements. Text inside a tag becomes its "text" (the "value" of an input
	 * box); in a box that also holds
	 * elements, each piece of text becomes a text element of its own, in order.
	 */
	static void buildChildren(UIComponent element, Object node) {
		int count = XmlUtil.getChildCount(node);
		boolean hasElements = false;
		// A first pass checks whether any child is an element, which decides below how pieces of
		// text are handled.
		for (int i = 0; i < count; i++) {
			hasElements |= XmlUtil.isElement(XmlUtil.getChildAt(node, i));
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChildAt(node, i);
			if (XmlUtil.isElement(child)) {
				UIComponent built = build(child);
				if (built != null) {
					element.addChild(built);
				}
			} else if (child instanceof String) {
				String piece = ((String) child).trim();
				// Text made only of whitespace between tags is skipped.
				if (piece.length() == 0) {
					continue;
				}
				// In a box that has element children, "A <b>x</b> B" gives a text element "A", the
				// built b, then a text element "B", keeping their order.
				if (hasElements && element instanceof BoxElement) {
					LayoutElement label = new LayoutElement();
					label.tag = "text";
					label.setAttribute("text", piece);
					element.addChild(label);
				} else {
					// Otherwise the pieces join with one space: " Hello " and " world" give "Hello
					// world".
					text.append(text.length() > 0 ? " " : "").append(piece);
				}
			}
		}
		// the text of an input box is its value
		String key = element instanceof EditBox ? "value" : "text";
		// Collected text never replaces a text or value attribute written on the tag itself.
		if (text.length() > 0 && element.getAttribute(key) == null) {
			element.setAttribute(key, text.toString());
		}
	}

	public void setPanel(PageContainer panel) {
		container = panel;
	}

	/** The Android view group (PageContainer) the window is shown in; null before it has one. */
	public Object getContainer() {
		return container;
	}

	/** The display mode of the page (its "displaymode" attribute): 4 has a header over the content. */
	public int getDisplayMode() {
		// Read from the document root; 0 when the root has no such attribute.
		return XmlUtil.getInt(document, "displaymode", 0);
	}

	/** Reads the page file again and shows it anew. */
	public void refresh() {
		// load swaps in the new body, relayout lays it out at once instead of waiting for the next
		// draw, and repaint asks for that draw.
		load();
		relayout();
		repaint();
	}

	/** Lays the page out to the width of its view (or of the screen). */
	public void relayout() {
		// The width falls back from the view's width to the screen width, then to the last layout
		// width, then to 320. For example, an unmeasured view on a screen of unknown size that was
		// last laid out at 400 is laid out at 400 again.
		int w = 0;
		if (container instanceof View) {
			w = ((View) container).getWidth();
		}
		if (w <= 0) {
			w = com.calvolia.display.DisplayConfig.screenWidth;
		}
		if (w <= 0) {
			w = layoutWidth > 0 ? layoutWidth : 320;
		}
		layout(w);
	}

	/**
	 * Synchronized with load and draw, so the body is not swapped or painted while it is being
	 * laid out; afterwards the body sits at the page's origin.
	 */
	protected synchronized void layout(int w) {
		layoutWidth = w;
		if (body != null) {
			body.layout(w);
			body.x = 0;
			body.y = 0;
		}
	}

	/** Lays the page out again and has its views measured and drawn again. */
	public void updateLayout() {
		relayout();
		if (container instanceof View) {
			final View view = (View) container;
			// requestLayout is posted to the view's thread because it belongs on the UI thread,
			// while updateLayout may be called from any thread.
			view.post(new Runnable() {
				public void run() {
					view.requestLayout();
				}
			});
		}
		repaint();
	}

	/** Has the views of the window drawn again; may be called from any thread. */
	public void repaint() {
		if (container instanceof View) {
			invalidate((View) container);
		}
	}

	private static void invalidate(View view) {
		// postInvalidate can be called off the UI thread, which lets repaint run from any thread.
		// Each child is invalidated too, since web views and other child views draw themselves.
		view.postInvalidate();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				invalidate(group.getChildAt(i));
			}
		}
	}

	/**
	 * Draws the page: its background, its elements (laid out again first when the view's width or
	 * the screen size changed), the overlays, and the control bar at the bottom while it shows.
	 */
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// Once the view has been measured, its size wins over the canvas size.
		if (container instanceof View && ((View) container).getWidth() > 0) {
			w = ((View) container).getWidth();
			h = ((View) container).getHeight();
		}
		viewHeight = h;
		synchronized (this) {
			// A size change flagged in RenderState, or a width other than the last layout's, lays
			// out the body before painting; the flag is then cleared.
			if (RenderState.sizeChanged || w != layoutWidth) {
				layout(w);
				RenderState.sizeChanged = false;
			}
			// The body's bgcolor wins over the root's; with neither, the page is painted white.
			String background = body != null ? body.getAttribute("bgcolor") : null;
			if (background == null) {
				background = XmlUtil.getAttribute(document, "bgcolor");
			}
			canvas.drawColor(UIComponent.parseColor(background, Color.WHITE));
			if (body != null) {
				body.paint(canvas);
			}
		}
		// Overlays are painted outside the lock, on top of the page, in list order, so later
		// overlays cover earlier ones.
		if (OverlayManager.root != null) {
			OverlayManager.root.paint(canvas);
		}
		for (int i = 0; i < OverlayManager.overlays.size(); i++) {
			((Overlay) OverlayManager.overlays.elementAt(i)).paint(canvas);
		}
		ControlType bar = AppContext.getInstance().controlBar;
		if (bar != null && bar.showing) {
			// The canvas is shifted so the bar paints at the bottom of the view, at h minus the
			// bar's height (800 - 60 = 740), and is then restored for later drawing.
			int save = canvas.save();
			canvas.translate(0, h - bar.getHeight());
			bar.paint(canvas);
			canvas.restoreToCount(save);
		}
	}

	/**
	 * A press at (x, y) in the page's coordinates: the element under it is clicked, unless a page
	 * switch runs or the frame (control bar, overlays) already took the press.
	 */
	public void onPress(int x, int y) {
		AppContext context = AppContext.getInstance();
		// A press the frame already handled is consumed here once, and the flag is reset so the
		// next press reaches the page.
		if (context.pressTaken) {
			context.pressTaken = false;
			return;
		}
		if (PageSwitchState.switching || body == null) {
			return;
		}
		// The press is passed in the body's own coordinates; body.x and body.y are 0 after layout.
		body.onPress(x - body.x, y - body.y);
	}
}
