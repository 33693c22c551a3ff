/*
 * Drives the attachment element of a one-page app through touch events and scripts, then checks
 * the rows, count label, script value and started intents of the BinaryPage behind it. open
 * installs and boots the app and caches the element and its page in fields that every other helper
 * reads, so it must run first in each test. tap turns a component of the page into screen
 * coordinates, sends a down/up pair through the window's first child view, and then drains the
 * main looper so the work the tap triggers finishes before the asserts. PlatformInfo.cacheEnabled
 * is static and shared with the whole process, so it is reset after each test.
 */
package com.calvolia.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.TestApp;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.bridge.AudioPageTest;
import com.calvolia.config.AppConstants;
import com.calvolia.display.DisplayConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An attachment in the first page of an app of the test's own, tapped through the view the page is drawn in. */
@RunWith(RobolectricTestRunner.class)
public class BinaryPageTest {
	/**
	 * Each test gets its own storage root; file() writes under it and relative src paths in the
	 * element are found there.
	 */
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);
	/** The attachment element "att" of the page, and its list. */
	private AttachmentView att;
	private BinaryPage page;

	@After
	public void stop() {
		// cacheEnabled is static, so a test that turns it off would otherwise leave download
		// unavailable in the tests that follow.
		PlatformInfo.cacheEnabled = true;
	}

	/** Installs the app with the config attributes and a first page holding the element, and starts it. */
	private void open(String config, String element) throws IOException {
		// The attachment is the first element of the body and a text follows it, so the attachment
		// view is child 0 of the window body.
		TestApp.install(config, "index.xml", "<page><body>" + element + "<text>below</text></body></page>");
		TestApp.boot();
		att = (AttachmentView) GlobalConfig.getCurrentWindow().body.getChildren().elementAt(0);
		// att.list is the BinaryPage that holds the rows and the menu; the helpers below read its
		// fields directly.
		page = att.list;
	}

	private File file(String name, byte[] content) throws IOException {
		File file = new File(storage.getRoot(), name);
		// Parent folders are created first, so nested names such as docs/report.txt work.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/** A tap on the component of the list, through the page's view. */
	private void tap(Component c) {
		// The point starts one pixel inside the attachment view, and each step up the parent chain
		// adds that component's offset until page is reached. For example, a row at y 40 inside
		// listContainer at y 30 is tapped at att.y + 1 + 40 + 30. c must be the page or one of its
		// descendants, or the walk reaches null.
		int x = att.x + 1;
		int y = att.y + 1;
		for (; c != page; c = c.parent) {
			x += c.x;
			y += c.y;
		}
		// The first child of the window container is the view the page is drawn in; down and up
		// share one timestamp and one point.
		View view = ((ViewGroup) GlobalConfig.getCurrentWindow().getContainer()).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs whatever the tap queued before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the toggle (attach) button. */
	private void toggle() {
		// The toggle button is the sibling that follows the menu among the page's children.
		tap(page.menu.next);
	}

	/** Opens the menu on the chosen row and taps the item with the title. */
	private void choose(String title) {
		// If no item has the title, the loop ends without a second tap and the menu stays as
		// toggle left it.
		toggle();
		for (Component item = page.menu.firstChild; item != null; item = item.next) {
			if (((MenuAction) item).title.equals(title)) {
				tap(item);
				return;
			}
		}
	}

	private Component row(int index) {
		// Rows form a chain from listContainer.firstChild. An index equal to the row count returns
		// null, as row(0) does on an empty list, and a larger index throws a NullPointerException.
		Component row = page.listContainer.firstChild;
		for (int i = 0; i < index; i++) {
			row = row.next;
		}
		return row;
	}

	private String count() throws Exception {
		// countLabel is private, so it is read by reflection; its text holds the row count as a
		// string.
		Field field = BinaryPage.class.getDeclaredField("countLabel");
		field.setAccessible(true);
		return ((Label) field.get(page)).text;
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (Component row = page.listContainer.firstChild; row != null; row = row.next) {
			// Each row reads as caption and size text, for example "a.txt 3B".
			rows.add(((FileItemView) row).caption + " " + ((FileItemView) row).sizeText);
		}
		return rows;
	}

	@Test
	public void theElementsAttributesAndScriptWritesFillTheListAndItsValueListsTheFiles() throws Exception {
		file("a.txt", new byte[3]);
		file("b.png", new byte[2048]);
		file("c.txt", new byte[1]);
		// Only a.txt and b.png are named in src; c.txt is on disk but joins the list later through
		// script.
		open("", "<attachment id='att' src='a.txt, b.png'/>");
		// 3 bytes show as 3B and 2048 bytes as 2K.
		assertEquals(Arrays.asList("a.txt 3B", "b.png 2K"), rows());
		assertEquals("2", count());

		// Assigning src adds c.txt to the two existing rows instead of replacing them, so the
		// count goes from 2 to 3.
		TestApp.run("att.src = 'c.txt'");
		assertEquals("3", count());
		// The value joins one entry per row with ':', and each entry is BINARY, the MIME type, a
		// blank field and the path, separated by '|'.
		assertEquals("BINARY|text/plain| |a.txt:BINARY|image/png| |b.png:BINARY|text/plain| |c.txt", TestApp.run("att.value"));
		// download is offered only where the platform can download
		PlatformInfo.cacheEnabled = false;
		// With cacheEnabled off the download flag does not take, and enable_open false clears
		// openable, so both read false.
		TestApp.run("att.enable_download = true; att.enable_open = false");
		assertFalse(page.downloadable || page.openable);
		PlatformInfo.cacheEnabled = true;
		TestApp.run("att.enable_download = true");
		assertTrue(page.downloadable);
	}

	@Test
	public void inDeleteModeATapRemovesTheRowAndTheCountFollows() throws Exception {
		file("a.txt", new byte[1]);
		file("b.txt", new byte[1]);
		open("", "<attachment id='att' src='a.txt,b.txt'/>");
		// In delete mode, a tap on a row removes that row.
		TestApp.run("att.deleteMode(true)");
		tap(row(0));
		assertEquals(Arrays.asList("b.txt 1B"), rows());
		assertEquals("1", count());
		// The value drops a.txt together with its row.
		assertEquals("BINARY|text/plain| |b.txt", TestApp.run("att.value"));
	}

	/** The page's own widgets stay in place while its list rows are removed and inserted. */
	private void widgetsKept() {
		// The page holds six widgets of its own with listContainer last; row changes must stay
		// inside listContainer and never add to or reorder these.
		int widgets = 0;
		for (Component c = page.firstChild; c != null; c = c.next) {
			widgets++;
		}
		assertEquals(6, widgets);
		assertSame(page.listContainer, page.lastChild);
	}

	@Test
	public void removingAndInsertingAtAnIndexActOnTheListsRows() throws Exception {
		file("a.txt", new byte[1]);
		file("b.txt", new byte[1]);
		open("", "<attachment id='att' src='a.txt,b.txt'/>");
		// removeItemAt and insertItem index the list rows, not the page's own children.
		page.removeItemAt(1);
		assertEquals(Arrays.asList("a.txt 1B"), rows());
		widgetsKept();
		ListItem added = new ListItem();
		// Index 1 equals the row count here, so added goes after the a.txt row.
		page.insertItem(1, added);
		assertSame(added, row(1));
		// A bare ListItem adds nothing to the page's string, which still lists only a.txt.
		assertEquals("BINARY|text/plain| |a.txt", page.toString());
		ListItem replacing = new ListItem();
		// Inserting at an occupied index puts the item into that slot: replacing takes row 0,
		// added stays at row 1, and the a.txt row is no longer among them.
		page.insertItem(0, replacing);
		assertSame(replacing, row(0));
		assertSame(added, row(1));
		widgetsKept();
		page.removeItemAt(0);
		// After this removal there is no first row, so the next two inserts both use index 0.
		assertNull(row(0));
		page.insertItem(0, added);
		// The second insert at 0 takes added's slot, so replacing is both the first and the last
		// row.
		page.insertItem(0, replacing);
		assertSame(replacing, page.listContainer.lastChild);
		assertSame(replacing, row(0));
		widgetsKept();
	}

	@Test
	public void theMenuActsOnTheChosenRowOpenAndDownloadFetchItFromTheAppsServerSaveAndShareTheLocalFile() throws Exception {
		// The zip holds only a config.xml; opening it from the list unpacks it as the app "tool".
		File mscp = new File(storage.getRoot(), "tool.mscp");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mscp));
		zip.putNextEntry(new ZipEntry("config.xml"));
		zip.write("<app appname=\"Tool\"/>".getBytes());
		zip.close();
		File local = file("docs/report.txt", "local".getBytes());
		final List<String> asked = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back into the serverUrl config;
		// each request's raw query is kept in asked.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/", exchange -> {
			asked.add(exchange.getRequestURI().getRawQuery());
			// 11 is the byte length of "report body".
			exchange.sendResponseHeaders(200, 11);
			exchange.getResponseBody().write("report body".getBytes());
			exchange.close();
		});
		server.start();
		try {
			open("serverUrl=\"http://127.0.0.1:" + server.getAddress().getPort() + "/app/\"", "<attachment id='att'"
					+ " src='docs/report.txt,file://" + mscp + "' enable_download='true' enable_save='true' enable_share='true'/>");
			// Row 1 is selected first, so the menu acts on the zip.
			tap(row(1));
			toggle();
			List<String> titles = new ArrayList<String>();
			for (Component item = page.menu.firstChild; item != null; item = item.next) {
				titles.add(((MenuAction) item).title);
			}
			assertEquals(Arrays.asList("Open", "Download", "Save", "Share"), titles);
			// Open on the zip unpacks it under pathSuffix and closes the menu, whose height drops
			// to 0.
			tap(page.menu.firstChild);
			assertEquals(0, page.menu.getHeight());
			assertTrue(new File(DisplayConfig.pathSuffix + "tool/config.xml").isFile());

			tap(row(0));
			// Download fetches the file from the server on the controller's download thread; join
			// waits for it to finish. The saved copy is then read, and no activity has been
			// started.
			choose("Download");
			AppContext.getController().download.join();
			File saved = new File(AppConstants.downloadPath + "report.txt");
			assertEquals("report body", new String(Files.readAllBytes(saved.toPath())));
			assertNull(shadowOf(PlatformInfo.activity).getNextStartedActivity());

			// Open fetches the same file again, this time into resourceRoot, and starts an
			// ACTION_VIEW for the local copy; the looper is idled after the join so that the
			// intent exists before it is read.
			choose("Open");
			AppContext.getController().download.join();
			shadowOf(Looper.getMainLooper()).idle();
			File opened = new File(DisplayConfig.resourceRoot + "report.txt");
			assertEquals("report body", new String(Files.readAllBytes(opened.toPath())));
			Intent view = shadowOf(PlatformInfo.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(opened), view.getData());
			// Both fetches send the same query, one for each menu action.
			assertEquals(Arrays.asList("action=viewfileremote&url=docs/report.txt&do=download",
					"action=viewfileremote&url=docs/report.txt&do=download"), asked);

			// Save copies the local file into downloadPath and replaces the downloaded "report
			// body" with "local"; Share puts the local file into the EXTRA_STREAM of an
			// ACTION_SEND.
			choose("Save");
			assertEquals("local", new String(Files.readAllBytes(saved.toPath())));
			choose("Share");
			Intent send = shadowOf(PlatformInfo.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(Uri.fromFile(local), send.getParcelableExtra(Intent.EXTRA_STREAM));
		} finally {
			// The server stops with no delay, even when an assert fails.
			server.stop(0);
		}
	}

	@Test
	public void recordingIntoTheEditablePageAddsTheFileOnFinishAndDeletesItOnCancel() throws Exception {
		// The trailing slash lets the recorder's output path be compared by plain concatenation.
		String folder = storage.newFolder("rec") + "/";
		// With enable_audio and menu='false', the toggle starts a recording directly.
		open("", "<attachment id='att' enable_audio='true' menu='false' path='rec/'/>");
		ControlType bar = AppContext.getController().statusBar;

		toggle();
		ShadowMediaRecorder mic = shadowOf(AudioPageTest.recorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		// name is built from the static audioIndex after the recording has started.
		String name = "audio" + BinaryPage.audioIndex + ".3gp";
		assertEquals(folder + name, mic.getOutputPath());
		// Moving startTime back by 3,725,000 ms (1 h 2 min 5 s) and idling one second makes the
		// timer read 01:02:0 plus one digit, and the regex accepts any last digit.
		page.startTime -= 3725000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(bar.title.text, bar.title.text.matches("Time 01:02:0\\d"));
		// Five bytes are written to the output path, so the added row shows 5B.
		Files.write(new File(mic.getOutputPath()).toPath(), new byte[5]);
		// The left button finishes the recording: once the media activity runs, the recorder is
		// released, the file is listed and the status bar is hidden.
		AudioPageTest.press(bar, bar.buttons.leftButton);
		AudioPageTest.runMediaActivity();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		assertEquals(Arrays.asList(name + " 5B"), rows());
		assertFalse(bar.showing);

		toggle();
		File second = new File(shadowOf(AudioPageTest.recorder()).getOutputPath());
		Files.write(second.toPath(), new byte[5]);
		// The right button cancels the recording: its file is deleted and the list still holds
		// only the first one.
		AudioPageTest.press(bar, bar.buttons.rightButton);
		AudioPageTest.runMediaActivity();
		assertFalse(second.exists());
		assertEquals(Arrays.asList(name + " 5B"), rows());
	}
}
