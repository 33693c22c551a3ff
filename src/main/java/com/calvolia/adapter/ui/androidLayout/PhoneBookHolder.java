/*
 * A plain bag of fields with no behaviour. Row code fills it, and the touch and click listeners
 * read it. deleteLayout may be null, which ItemTouchListener checks before showing or hiding it.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one PhoneBookAdapter row, kept in the row's tag with the style it was built for.
 */
class PhoneBookHolder {

	String style;

	RelativeLayout itemLayout;

	RelativeLayout deleteLayout;

	ImageView avatarView;

	TextView nameText;

	TextView companyText;

	TextView descriptionText;

	TextView phoneText;

	TextView contentText;

	TextView titleText;

	TextView cityText;

	TextView timeText;

	ImageView directionIcon;

	LinearLayout sectionLayout;

	TextView sectionText;

	Bitmap avatarBitmap;
}
