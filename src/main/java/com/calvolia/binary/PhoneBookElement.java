/*
 * A page element that lays out as a box 100 density units high and hands its display to an Android
 * ListView added to the window's container. Each layout posts work to the container. The first run
 * builds the list view and reads its rows once, and later runs only move the view to the element's
 * new place. Taps come back through componentClick, which stores the row index and fires onclick.
 */
package com.calvolia.binary;

import android.view.ViewGroup;
import android.widget.ListView;

import com.calvolia.adapter.ui.androidLayout.ContactItem;
import com.calvolia.adapter.ui.androidLayout.PhoneBookAdapter;
import com.calvolia.mscapp.R;

import java.lang.reflect.Field;

/**
 * The element of a "phonebook" tag: contact or message rows in an Android list view laid over
 * the element in the window's view group. Each child item is a row (a ContactItem, its fields
 * from the item's attributes of the same names); "style" names the row style (one of
 * PhoneBookComponent's five) and "sections" "true" shows a header over the first row of each
 * section key. A tap on a row makes the row's index the "selected" attribute and runs onclick.
 */
public class PhoneBookElement extends LayoutElement implements ComponentClickListener {

	protected final PhoneBookComponent component = new PhoneBookComponent();

	protected ListView listView;

	/**
	 * Places the list view over the element (on the main looper); the first time the rows are
	 * read from the child items.
	 */
	@Override
	public void layout(int availableWidth) {
		super.layout(availableWidth);
		final ViewGroup container = getContainer();
		if (container == null) {
			// Without a container there is nowhere to add the list view, so layout stops after the
			// element itself is laid out.
			return;
		}
		container.post(new Runnable() {
			public void run() {
				// Rows are read only when the list view is first made; child items changed later
				// are not read again.
				if (listView == null) {
					listView = new ListView(container.getContext());
					listView.setAdapter(new PhoneBookAdapter(container.getContext(), R.layout.phonebook_row, readRows(),
							"true".equals(getAttribute("sections"))));
					container.addView(listView);
				}
				// Set on every posted run, so the view follows each new layout of the element.
				listView.setLayoutParams(viewParams());
			}
		});
	}

	/** The component with the style named and a ContactItem for each child item. */
	private PhoneBookComponent readRows() {
		if (getAttribute("style") != null) {
			component.style = getAttribute("style");
		}
		component.setListener(this);
		// Reflection over ContactItem's public fields: each field takes the child's attribute of
		// the same name, so an attribute "name" fills row.name when ContactItem has a public name
		// field.
		Field[] fields = ContactItem.class.getFields();
		for (int i = 0; i < children.size(); i++) {
			ContactItem row = new ContactItem();
			for (int f = 0; f < fields.length; f++) {
				String value = ((UIComponent) children.elementAt(i)).getAttribute(fields[f].getName());
				try {
					if (value != null) {
						// Only attributes present on the child are set; a missing one leaves the
						// field as ContactItem made it.
						fields[f].set(row, value);
					}
				} catch (IllegalAccessException e) {
					// An inaccessible field is turned into an unchecked IllegalStateException.
					throw new IllegalStateException(e);
				}
			}
			// Row i of items matches child i, and componentClick's index relies on this.
			component.items.add(row);
		}
		return component;
	}

	/** The child items are rows of the list view, not elements of the page. */
	@Override
	protected boolean showsChild(int index) {
		return false;
	}

	@Override
	protected int measureContent(int innerWidth) {
		// The height is fixed at 100 density units, whatever the number of rows; the list view
		// scrolls inside it.
		return dp(100);
	}

	/** A row was tapped (PhoneBookComponent.onItemClick). */
	public void componentClick(Component source, int x, int y, int keyCode) {
		// indexOf gives -1 when selectedItem is not among the rows.
		setAttribute("selected", String.valueOf(component.items.indexOf(component.selectedItem)));
		fire(onclick);
	}
}
