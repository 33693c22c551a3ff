/*
 * Pairs a page component with the layout of its native widget.
 */
package com.calvolia.binary;

/**
 * The page component behind a native widget, with the widget's layout.
 */
public class WidgetNode extends Component {

	public WidgetLayout layout;
}
