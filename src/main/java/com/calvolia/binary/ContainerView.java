/*
 * Keeps children in a doubly linked chain through each child's next and previous, appended at the
 * end and painted from first to last, so later children draw on top. Pointer events walk the chain
 * backwards, focus the topmost hit child and pass it coordinates relative to that child. A
 * background image is drawn under the children, and dispose disposes every child before unlinking
 * them all. getContainerView climbs the parent links to find the view the container is shown in.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Vector;

/**
 * A component holding child components in a doubly linked chain (firstChild .. lastChild), drawn
 * in order with each child translated to its position. Pointer events go to the topmost child
 * under the pointer.
 */
public class ContainerView extends Component {

	public Component firstChild;

	public Component lastChild;

	public Component focusedChild;

	/** Image drawn over the whole area (a Drawable, or a GifDecoder's first frame); may be null. */
	public Object backgroundImage;

	/** Image drawn as the border; may be null. */
	public Object borderImage;

	/** Gap between children, for containers that stack them. */
	public int spacing;

	/** Width the container is given to lay itself out in; setWidth sets it too. */
	public int viewWidth;

	public int marginTop;

	public int marginBottom;

	public int marginLeft;

	public int marginRight;

	/** The content items attached to this container (attachItem). */
	public Vector selection;

	protected int contentHeight;

	public ContainerView(final int width, final int height) {
		setWidth(width);
		setHeight(height);
	}

	@Override
	public void setWidth(final int width) {
		super.setWidth(width);
		// viewWidth follows every width change, including the one made in the constructor.
		viewWidth = width;
	}

	public int getInnerWidth() {
		// With width 100 and left and right margins of 8, the inner width is 84.
		return width - marginLeft - marginRight;
	}

	/** Height of the content, which may be taller than the container itself. */
	public void setContentHeight(final int contentHeight) {
		this.contentHeight = contentHeight;
	}

	@Override
	public int getTotalHeight() {
		// The larger of content and own height; a list of 300 pixels in a 200 pixel container
		// reports 300.
		return contentHeight > height ? contentHeight : height;
	}

	public void addChild(final Component child) {
		// next is cleared and previous points to the old last child, so the chain stays consistent
		// at its tail.
		child.parent = this;
		child.next = null;
		child.previous = lastChild;
		if (lastChild != null) {
			lastChild.next = child;
		} else {
			firstChild = child;
		}
		lastChild = child;
	}

	/** Unlinks the child; a component that is not in this container is left alone. */
	public void removeChild(final Component child) {
		// The parent check keeps a child of another container from being unlinked from this chain.
		if (child == null || child.parent != this) {
			return;
		}
		if (child.previous != null) {
			child.previous.next = child.next;
		} else if (firstChild == child) {
			firstChild = child.next;
		}
		if (child.next != null) {
			child.next.previous = child.previous;
		} else if (lastChild == child) {
			lastChild = child.previous;
		}
		// Focus is cleared with the removed child; its active flag is left as it was.
		if (focusedChild == child) {
			focusedChild = null;
		}
		child.next = null;
		child.previous = null;
		child.parent = null;
	}

	public void clearChildren() {
		Component current = firstChild;
		while (current != null) {
			// next is read before the links are cleared, as clearing them would end the walk.
			final Component following = current.next;
			current.next = null;
			current.previous = null;
			current.parent = null;
			current = following;
		}
		firstChild = null;
		lastChild = null;
		focusedChild = null;
	}

	/** Records a content item of this container in selection. */
	public void attachItem(final ContentItem item) {
		// The vector is made on first use, so selection stays null for a container without items.
		if (selection == null) {
			selection = new Vector();
		}
		selection.addElement(item);
	}

	public void releaseFocus() {
		if (focusedChild != null) {
			focusedChild.setActive(false);
			focusedChild = null;
		}
	}

	/**
	 * The view this container is shown in: the outermost container's, which is the container
	 * itself when it is an InputView and otherwise the current view.
	 */
	public Object getContainerView() {
		// A nested container asks its parent, so only the outermost container decides.
		if (parent != null) {
			return parent.getContainerView();
		}
		if (this instanceof InputView) {
			return this;
		}
		return AppContext.getCurrentView();
	}

	/** Places the children; a plain container keeps the positions they were given. */
	public void layout() {
	}

	@Override
	public void onResize(final int pageType) {
		layout();
	}

	@Override
	public String getType() {
		return "container";
	}

	/**
	 * Hands the event to the topmost child under the pointer, which becomes the focused child.
	 * The container counts the event as handled whether or not a child took it.
	 */
	@Override
	public boolean onPointerEvent(final Component source, final int px, final int py) {
		// Walks from the last child, drawn on top, so overlapping children give the press to the
		// visible one.
		for (Component child = lastChild; child != null; child = child.previous) {
			if (px >= child.x && px < child.x + child.width && py >= child.y
					&& py < child.y + child.height) {
				// A child already focused keeps its state; a new one takes focus and the previous
				// child is made inactive.
				if (focusedChild != child) {
					releaseFocus();
					focusedChild = child;
					child.setActive(true);
				}
				// Coordinates are moved to the child's origin; a child at (10, 20) pressed at (15,
				// 25) receives (5, 5).
				child.onPointerEvent(this, px - child.x, py - child.y);
				break;
			}
		}
		return true;
	}

	@Override
	public void paint(final Canvas canvas) {
		super.paint(canvas);
		Object image = backgroundImage;
		// A GifDecoder is drawn through its frame field.
		if (image instanceof GifDecoder) {
			image = ((GifDecoder) image).frame;
		}
		if (image instanceof Drawable) {
			final Drawable drawable = (Drawable) image;
			// The bounds use getTotalHeight, so the image covers content taller than the
			// container.
			drawable.setBounds(0, 0, width, getTotalHeight());
			drawable.draw(canvas);
		}
		for (Component child = firstChild; child != null; child = child.next) {
			// Each child is drawn at its own origin; restoring the save count undoes the
			// translation before the next child.
			final int save = canvas.save();
			canvas.translate(child.x, child.y);
			child.paint(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public void dispose() {
		// Children are disposed while the chain is still linked, since clearChildren breaks it
		// afterwards.
		for (Component child = firstChild; child != null; child = child.next) {
			child.dispose();
		}
		clearChildren();
		selection = null;
		super.dispose();
	}
}
