/*
 * Tests PhoneBookAdapter, which turns the ContactItem entries of a PhoneBookComponent into rows of
 * R.layout.phonebook_row. adapter refills the shared list with a style and items and builds a
 * fresh adapter over it. text, shown and image read a row's views by their ResourceIds. list is
 * one object for the whole test, so changing its style after an adapter is built changes that
 * adapter's behaviour, which the recycling test relies on.
 */
package com.calvolia.adapter.ui.androidLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.TestApp;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.PhoneBookComponent;
import com.calvolia.mscapp.R;
import com.calvolia.mscapp.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookAdapterTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);
	private final Context context = RuntimeEnvironment.getApplication();
	private final ListView parent = new ListView(context);
	private final PhoneBookComponent list = new PhoneBookComponent();

	/**
	 * Every field is filled with long values so truncation shows; only the section key, city, time
	 * and direction differ between calls.
	 */
	private static ContactItem contact(String key, String city, String time, String direction) {
		ContactItem c = new ContactItem();
		c.sectionKey = key;
		c.name = "Alexander";
		c.sex = "F";
		c.companyName = "Calvolia Ltd";
		c.mobilePhone = "13800000000";
		c.description = c.content = "hello";
		c.title = "Meeting at noon today";
		c.cityName = city;
		c.time = time;
		c.direction = direction;
		return c;
	}

	private PhoneBookAdapter adapter(String style, boolean sections, ContactItem... items) {
		list.style = style;
		list.items.clear();
		for (ContactItem item : items) {
			list.items.add(item);
		}
		return new PhoneBookAdapter(context, R.layout.phonebook_row, list, sections);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	private static int image(View row, int id) {
		// The resource id the drawable was created from, compared against the ResourceIds
		// drawables.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachStyleBindsItsRowFromTheItems() {
		ContactItem c = contact("A", "Paris", "2001-03-04 05:06", "O");
		// For each style, an empty expected string means that field is left blank for that style.
		String[][] rows = { // style, description, phone, content
				{ "contact", "hello", "", "" }, { "shop", "hello", "", "" }, { "doubleRow", "hello", "13800...", "" },
				{ "sms", "", "13800...", "hello" }, { "slide", "", "13800...", "hello" } };
		for (String[] expected : rows) {
			View row = adapter(expected[0], false, c).getView(0, null, parent);
			// Name, company and phone are cut to their first five characters followed by "...".
			assertEquals(expected[0], "Alexa...", text(row, ResourceIds.idName));
			assertEquals(expected[0], "Calvo...", text(row, ResourceIds.idCompany));
			// The sex "F" selects the female avatar.
			assertEquals(expected[0], ResourceIds.drawableAvatarFemale, image(row, ResourceIds.idAvatar));
			assertEquals(expected[0], expected[1], text(row, ResourceIds.idDescription));
			assertEquals(expected[0], expected[2], text(row, ResourceIds.idPhone));
			assertEquals(expected[0], expected[3], text(row, ResourceIds.idContent));
		}
		// The sms title is cut to its first twelve characters followed by "...".
		assertEquals("Meeting at n...", text(adapter("sms", false, c).getView(0, null, parent), ResourceIds.idTitle));
		View row = adapter("slide", false, c).getView(0, null, parent);
		assertEquals("(Paris)", text(row, ResourceIds.idCity));
		// A time on an earlier day shows only its date, and direction "O" shows the outgoing icon.
		assertEquals("2001-03-04", text(row, ResourceIds.idTime));
		assertEquals(ResourceIds.drawableOutgoing, image(row, ResourceIds.idDirection));
	}

	@Test
	public void sectionHeadersShowOnTheFirstRowOfEachKeyAlsoForAFirstHashKey() {
		PhoneBookAdapter adapter = adapter("contact", true, contact("#", "", "", ""), contact("A", "", "", ""),
				contact("A", "", "", ""), contact("B", "", "", ""));
		// A header shows only on the first row of each key, including a first key of "#"; null
		// marks a row whose section view must be GONE.
		String[] headers = { "#", "A", null, "B" };
		for (int i = 0; i < headers.length; i++) {
			View row = adapter.getView(i, null, parent);
			assertNotNull(row);
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, shown(row, ResourceIds.idSection));
			if (headers[i] != null) {
				assertEquals(headers[i], text(row, ResourceIds.idSectionText));
			}
		}
	}

	@Test
	public void aRecycledRowTakesTheNewRowsValuesAndOnlyForItsOwnStyle() {
		// A time on today's date makes the row show only "14:30"; the empty city and direction
		// must blank the city text and the icon left over from the first row.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 14:30";
		PhoneBookAdapter adapter = adapter("slide", false, contact("A", "Paris", "2001-03-04 05:06", "I"),
				contact("A", "", today, ""));
		View row = adapter.getView(0, null, parent);
		// With the style unchanged, the passed-in view is reused for the new row.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("", text(row, ResourceIds.idCity));
		assertEquals("14:30", text(row, ResourceIds.idTime));
		assertNull(((ImageView) row.findViewById(ResourceIds.idDirection)).getDrawable());

		list.style = "contact";
		// After the style changes, a view built for another style is not reused.
		assertNotSame(row, adapter.getView(1, row, parent));
	}

	/**
	 * A null name must let the NullPointerException escape getView rather than yield no row.
	 */
	@Test(expected = NullPointerException.class)
	public void aRowThatCannotBeBoundThrowsItsCauseInsteadOfGivingNoRow() {
		ContactItem c = contact("A", "", "", "");
		c.name = null;
		adapter("contact", false, c).getView(0, null, parent);
	}

	@Test
	public void aPagesPhonebookShowsItsRowsInItsStyleWithSectionsAndATapRunsItsHandler() throws Exception {
		TestApp.install("", "index.xml", "<page><head><script>var picked; function pick(e) { picked = e.selected; }</script>"
				+ "</head><body><phonebook style=\"doubleRow\" sections=\"true\" height=\"1000\" onclick=\"pick\">"
				+ "<item sectionKey=\"A\" name=\"Ann\" mobilePhone=\"13800000000\"/><item sectionKey=\"A\" name=\"Amy\"/>"
				+ "<item sectionKey=\"B\" name=\"Bob\"/></phonebook></body></page>");
		TestApp.boot();
		// The phonebook's ListView is the second child of the page's container.
		ListView rows = (ListView) ((ViewGroup) GlobalConfig.getCurrentWindow().getContainer()).getChildAt(1);
		assertEquals(3, rows.getChildCount());
		assertEquals("13800...", text(rows.getChildAt(0), ResourceIds.idPhone));
		String[] headers = { "A", null, "B" };
		for (int i = 0; i < headers.length; i++) {
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, shown(rows.getChildAt(i), ResourceIds.idSection));
			if (headers[i] != null) {
				assertEquals(headers[i], text(rows.getChildAt(i), ResourceIds.idSectionText));
			}
		}

		// The tap goes to the second row, so picked must be "1": the zero-based row index as a
		// string.
		View item = rows.getChildAt(1).findViewById(ResourceIds.idItem);
		int[] at = new int[2];
		item.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Events are sent to the root view at window coordinates 10 pixels inside the item, so
			// they reach the item through the normal touch path.
			item.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", TestApp.run("picked"));
	}

	@Test
	public void swipeAndDeleteReachTheList() {
		PhoneBookAdapter adapter = adapter("sms", false, contact("A", "", "", ""));
		View row = adapter.getView(0, null, parent);
		View item = row.findViewById(ResourceIds.idItem);

		long now = SystemClock.uptimeMillis();
		// The down at x 200 and up at x 20 on the same y form a 180-pixel drag to the left, which
		// must reveal the delete button.
		item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 10, 0));
		assertEquals(View.VISIBLE, shown(row, ResourceIds.idDelete));

		row.findViewById(ResourceIds.idDelete).performClick();
		// Pressing delete must remove the item, leaving the adapter empty.
		assertEquals(0, adapter.getCount());
	}
}
