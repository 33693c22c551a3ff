/*
 * Creates its date child fields lazily from the picker's attributes. The first field is always
 * made, and the second only when "range" is exactly "true". Each created field is added as a
 * child. layout forces both to exist before the base layout measures children, and clone points
 * the copy's field references at its own children.
 */
package com.calvolia.binary;

/**
 * A date input: one date field, or two (from and to) when its "range" attribute is true. The
 * picker style says how the picker shows.
 */
public class DateTimePicker extends LayoutElement {

	protected String pickerStyle;

	protected DateField fromDate;

	protected DateField toDate;

	public String getPickerStyle() {
		return pickerStyle;
	}

	public void setPickerStyle(String style) {
		pickerStyle = style;
	}

	/** The (first) date field; its value is the picker's "value", or "from" in a range. */
	public DateField getFromDate() {
		if (fromDate == null) {
			// Any "range" attribute, whatever its value, makes this field read "from" instead of
			// "value".
			fromDate = newField(getAttribute("range") != null ? getAttribute("from") : getAttribute("value"));
		}
		return fromDate;
	}

	/** The second date field of a range; null for a single date. */
	public DateField getToDate() {
		if (toDate == null && "true".equals(getAttribute("range"))) {
			// Ensures the from field is added as a child before the to field, so the two keep that
			// order among the children.
			getFromDate();
			toDate = newField(getAttribute("to"));
		}
		return toDate;
	}

	private DateField newField(String value) {
		DateField field = new DateField();
		field.tag = "date";
		if (value != null) {
			field.setAttribute("value", value);
		}
		addChild(field);
		return field;
	}

	@Override
	public void layout(int availableWidth) {
		getFromDate();
		getToDate();
		super.layout(availableWidth);
	}

	@Override
	public Object clone() {
		DateTimePicker copy = (DateTimePicker) super.clone();
		// The copy's field is found at the same index the original field holds among the
		// original's children. This relies on super.clone giving the copy children in the same
		// order.
		copy.fromDate = fromDate == null ? null : (DateField) copy.children.elementAt(children.indexOf(fromDate));
		copy.toDate = toDate == null ? null : (DateField) copy.children.elementAt(children.indexOf(toDate));
		return copy;
	}
}
