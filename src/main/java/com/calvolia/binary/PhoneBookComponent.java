/*
 * Holds the row style, the rows and the colours of a native contact list, and turns a tapped row
 * into a component click for its listener.
 */
package com.calvolia.binary;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact or message list shown as a native list (PhoneBookAdapter): its rows (ContactItem),
 * the row style in use, and the row colours. A tapped row becomes selectedItem and is reported
 * to the listener as a click on this component.
 */
public class PhoneBookComponent extends Component {

	public String contactStyle = "contact";

	public String shopStyle = "shop";

	public String doubleRowStyle = "doubleRow";

	public String smsStyle = "sms";

	public String slideStyle = "slide";

	/** One of the five styles above. */
	public String style = contactStyle;

	/** The rows, ContactItems sorted by section key when sections are shown. */
	public List items = new ArrayList();

	public String itemBackgroundColor = "#FFFFFF";

	/** Background of the delete area of the sms and slide styles; may be null. */
	public Drawable deleteBackground;

	public int labelBackgroundColor = 0xFFE8E8E8;

	public int labelTextColor = 0xFF555555;

	public Object selectedItem;

	public void onItemClick(final Object item) {
		// selectedItem is set before the listener runs, so the listener can read the tapped row
		// from it.
		selectedItem = item;
		if (listener != null) {
			// The coordinates and key code are passed as 0 because a row tap carries none.
			listener.componentClick(this, 0, 0, 0);
		}
	}
}
