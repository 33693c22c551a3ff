/*
 * Provides a date field whose value attribute holds a date as text. A click, unless the field is
 * disabled or read-only, fires the click handler and opens a DatePickerDialog on the UI thread,
 * starting from the stored date when it parses; the picked date is written back zero-padded and
 * the change handler fired. Painting draws a grey frame around the text, which is the value
 * attribute.
 */
package com.calvolia.binary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.DatePicker;

import com.calvolia.mscapp.MscMain;

import java.util.Calendar;

/**
 * A date field: its "value" is a date "yyyy-MM-dd", chosen in a date picker when it is clicked.
 */
public class DateField extends LayoutElement {

	public boolean isReadOnly() {
		return "true".equals(getAttribute("readonly"));
	}

	/**
	 * A click on the field: unless it is read-only, the date picker opens on the field's date (or
	 * today); the chosen date becomes the value and the change handler runs.
	 */
	public void componentClick(UIComponent component, int x, int y, int keyCode) {
		if (!enabled || isReadOnly()) {
			return;
		}
		// The click handler runs before the picker opens, and runs even when no activity is
		// available.
		fire(onclick);
		final Activity activity = MscMain.getActivity();
		if (activity == null) {
			return;
		}
		final Calendar date = Calendar.getInstance();
		String value = getAttribute("value");
		// A value that fails the pattern leaves the calendar on today; the stored month is 1-based
		// and Calendar's is 0-based, hence the minus one.
		if (value != null && value.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			String[] parts = value.split("-");
			date.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		}
		// The dialog is built and shown on the activity's UI thread, whatever thread handled the
		// click.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's month is 0-based, so month < 9 means a 1-based month below
						// 10: month 2 becomes "03" and day 5 becomes "05".
						setAttribute("value", year + "-" + (month < 9 ? "0" : "") + (month + 1) + "-" + (day < 10 ? "0" : "")
								+ day);
						fire(onchange);
						LayoutScheduler.flush();
					}
				}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	@Override
	protected boolean onClick() {
		componentClick(this, 0, 0, 0);
		return true;
	}

	@Override
	protected String getText() {
		return getAttribute("value");
	}

	@Override
	protected int getPadding() {
		return parseSize(getAttribute("padding"), 0, dp(4));
	}

	@Override
	protected int measureContent(int innerWidth) {
		// The content height is one line of the field's text paint.
		return lineHeight(getTextPaint());
	}

	@Override
	protected void paintContent(Canvas canvas) {
		Paint frame = new Paint();
		frame.setStyle(Paint.Style.STROKE);
		frame.setColor(Color.GRAY);
		// The half-pixel inset keeps the one-pixel stroke inside the field's bounds.
		canvas.drawRect(0.5f, 0.5f, width - 0.5f, height - 0.5f, frame);
		super.paintContent(canvas);
	}
}
