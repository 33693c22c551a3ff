package com.calvolia.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.bridge.AudioPageTest;
import com.calvolia.config.AppConstants;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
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
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BinaryPageTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);
	/** The attachment field of the page on screen. */
	private BinaryPage page;

	@Before
	public void start() throws Exception {
		File xml = file("att.xml", "<page><body><attachment id=\"att\"/></body></page>".getBytes());
		AppInfo.getInstance().openWindow(xml.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		GlobalConfig.getCurrentWindow().relayout();
		page = ((AttachmentView) GlobalConfig.getCurrentWindow().body.getChildren().elementAt(0)).list;
	}

	@After
	public void stop() {
		PlatformInfo.nativeEnabled = true;
	}

	private File file(String name, byte[] content) throws IOException {
		File file = new File(storage.getRoot(), name);
		Files.write(file.toPath(), content);
		return file;
	}

	private String count() throws Exception {
		Field field = BinaryPage.class.getDeclaredField("countLabel");
		field.setAccessible(true);
		return ((Label) field.get(page)).text;
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (Component row = page.listContainer.firstChild; row != null; row = row.next) {
			rows.add(((FileItemView) row).caption + " " + ((FileItemView) row).sizeText);
		}
		return rows;
	}

	/** A press on the page's attach button. */
	private void pressAttach() {
		page.onPointerEvent(page, 1, 1);
	}

	@Test
	public void addedFilesAreRowsWithNameAndSizeAndTheFieldsValue() throws Exception {
		File a = file("a.txt", new byte[3]);
		File b = file("b.png", new byte[2048]);
		page.addFiles(a.getPath());
		FileItem given = new FileItem(1);
		given.setName("b.png");
		given.fileName = "b.png";
		given.path = b.getPath();
		page.addFiles(new FileItem[] { given });

		assertEquals(Arrays.asList("a.txt 3B", "b.png 2K"), rows());
		assertEquals("2", count());
		Vector files = (Vector) page.collectFiles();
		assertArrayEquals(new String[] { "a.txt", a.getPath(), "true" }, (String[]) files.get(0));
		assertArrayEquals(new String[] { "b.png", b.getPath(), "true" }, (String[]) files.get(1));
		assertEquals("BINARY|text/plain| |a.txt:BINARY|image/png| |b.png", TestApp.run("att.value"));
	}

	@Test
	public void rowsLeftOutOfTheSelectionOrSelectedForRemovalGoAndTheCountFollows() throws Exception {
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
			page.addFiles(file(name, new byte[1]).getPath());
		}
		Vector kept = new Vector();
		kept.add(page.selection.get(0));
		kept.add(page.selection.get(2));
		page.restoreSelection(kept);
		page.refreshItems();
		page.refreshMenu();
		assertEquals(Arrays.asList("a.txt 1B", "c.txt 1B"), rows());
		assertEquals("2", count());

		assertTrue(page.onSelect(null, (Component) page.selection.get(0)));
		page.refreshMenu();
		assertEquals(Arrays.asList("c.txt 1B"), rows());
		assertEquals("1", count());
		assertEquals("BINARY|text/plain| |c.txt", page.toString());
	}

	@Test
	public void theAttachButtonShowsTheActionsTheFlagsAllow() {
		assertEquals(1, page.enableDownload(true));
		assertEquals(1, page.enableShare(true));
		PlatformInfo.nativeEnabled = false;
		assertEquals(2, page.enableSave(true));
		assertFalse(page.savable);

		pressAttach();
		List<String> titles = new ArrayList<String>();
		for (Component item = page.menu.firstChild; item != null; item = item.next) {
			titles.add(((MenuAction) item).title);
		}
		assertEquals(Arrays.asList("Open", "Download", "Share"), titles);
		assertTrue(page.menu.getHeight() > 0);
	}

	@Test
	public void aMenuActionLoadsItsPageAsATask() {
		MenuAction action = new MenuAction();
		action.url = "index.xml";
		action.setHeight(40);
		action.setListener(page);
		page.menu.addItem(action);
		page.onPointerEvent(page, 5, page.menu.getY() + action.getY() + 5);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("apps/demo/index.xml", GlobalConfig.getCurrentWindow().xmlPath);
		assertTrue((String) TestApp.run("result.text"), ((String) TestApp.run("result.text")).startsWith("Hello from demo"));
	}

	@Test
	public void openFileFetchesTheFileFromTheAppsServerAndSavesOrOpensItButInstallsAPackage() throws Exception {
		File mscp = new File(storage.getRoot(), "tool.mscp");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mscp));
		zip.putNextEntry(new ZipEntry("config.xml"));
		zip.write("<app appname=\"Tool\"/>".getBytes());
		zip.close();
		final List<String> asked = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				asked.add(exchange.getRequestURI().getRawQuery());
				byte[] body = "report body".getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			com.calvolia.app.ResourceManager.appConfig.serverUrl = ("http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
			page.openFile("file://" + mscp, BinaryPage.ACTION_OPEN);
			assertTrue(new File(DisplayConfig.pathSuffix + "tool/config.xml").isFile());
			page.openFile("docs/report.txt", BinaryPage.ACTION_DOWNLOAD);
			AppContext.getController().download.join();
			assertEquals("report body", new String(Files.readAllBytes(new File(AppConstants.downloadPath + "report.txt").toPath())));
			assertNull(shadowOf(PlatformInfo.activity).getNextStartedActivity());

			page.openFile("docs/report.txt", BinaryPage.ACTION_OPEN);
			AppContext.getController().download.join();
			shadowOf(Looper.getMainLooper()).idle();
			File opened = new File(DisplayConfig.resourceRoot + "report.txt");
			assertEquals("report body", new String(Files.readAllBytes(opened.toPath())));
			Intent view = shadowOf(PlatformInfo.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(opened), view.getData());
			assertEquals(Arrays.asList("action=viewfileremote&url=docs/report.txt&do=download",
					"action=viewfileremote&url=docs/report.txt&do=download"), asked);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void recordingIntoTheEditablePageAddsTheFileOnFinishAndDeletesItOnCancel() throws Exception {
		page.setEditable(true);
		page.setHasMenu(false);
		page.setPath(storage.newFolder("rec") + "/");
		ControlType bar = AppContext.getController().statusBar;

		pressAttach();
		ShadowMediaRecorder mic = shadowOf(AudioPageTest.recorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		String name = "audio" + BinaryPage.audioIndex + ".3gp";
		assertEquals(storage.getRoot() + "/rec/" + name, mic.getOutputPath());
		page.startTime -= 3725000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(bar.title.text, bar.title.text.matches("Time 01:02:0\\d"));
		Files.write(new File(mic.getOutputPath()).toPath(), new byte[5]);
		AudioPageTest.press(bar, bar.buttons.leftButton);
		AudioPageTest.runMediaActivity();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		assertEquals(Arrays.asList(name + " 5B"), rows());
		assertFalse(bar.showing);

		pressAttach();
		mic = shadowOf(AudioPageTest.recorder());
		File second = new File(mic.getOutputPath());
		Files.write(second.toPath(), new byte[5]);
		AudioPageTest.press(bar, bar.buttons.rightButton);
		AudioPageTest.runMediaActivity();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		assertFalse(second.exists());
		assertEquals(Arrays.asList(name + " 5B"), rows());
	}
}
