/*
 * A row divider one density unit tall, filled with the shared line colour.
 */
package com.calvolia.binary;

import com.calvolia.display.DisplayConfig;

/**
 * A thin horizontal line between rows.
 */
public class Separator extends Component {

	public Separator() {
		height = DisplayConfig.densityScale;
		backgroundColor = Colors.lineColor;
	}
}
