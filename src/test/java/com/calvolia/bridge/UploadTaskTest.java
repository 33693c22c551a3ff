/*
 * Robolectric tests for upload tasks driven from scripts. A local HttpServer records each
 * request's method, body and Content-Type, and the sample app is installed with its uploadUrl
 * pointing at that server before it boots. Scripts create tasks through uploader, add data fields
 * and files, then start, stop, resume or abort them. Sending runs on threads nested in FileHelper,
 * which awaitSending joins before results are read. The gate latch lets a test hold the server's
 * answer so it can act while a request is in flight, and arrived tells it that the request has
 * reached the server.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvolia.TestApp;
import com.calvolia.app.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Upload tasks driven by scripts in the sample app's window, sent to a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);
	private HttpServer server;
	/** The bodies of the requests the server got, as ISO-8859-1 text. */
	private final List<String> bodies = new ArrayList<String>();
	/**
	 * This list holds the Content-Type header of each request, in the same order as bodies; server
	 * threads fill both under the bodies lock.
	 */
	private final List<String> types = new ArrayList<String>();
	/** Counted down when a request arrived; the answer waits for gate. */
	private final CountDownLatch arrived = new CountDownLatch(1);
	/**
	 * A count of 0 makes the server answer at once, so tests that need a request held replace it
	 * with a latch of 1 before starting.
	 */
	private CountDownLatch gate = new CountDownLatch(0);

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read byte by byte before anything is recorded.
			for (int n; (n = in.read()) >= 0;) {
				body.write(n);
			}
			synchronized (bodies) {
				bodies.add(exchange.getRequestMethod() + " " + body.toString("ISO-8859-1"));
				types.add(exchange.getRequestHeaders().getFirst("Content-Type"));
			}
			arrived.countDown();
			try {
				// The wait is bounded at ten seconds so that a test which never opens the gate
				// still ends.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Every answer is status 200 with the two-byte body ok, which the tests read back as
			// responseData.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		TestApp.install("uploadUrl=\"http://127.0.0.1:" + server.getAddress().getPort() + "/upload\"");
		TestApp.boot();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private File file(String path, String text) throws Exception {
		// Paths starting with / are used as given, and all others are placed under the test
		// storage root.
		File file = new File(path.startsWith("/") ? path : storage.getRoot() + "/" + path);
		file.getParentFile().mkdirs();
		// ISO-8859-1 writes one byte per character, so the text length equals the file size, even
		// for b.bin's last character.
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
		return file;
	}

	/** Waits for the threads start posted (FileHelper.postCommand) and their callbacks. */
	private static void awaitSending() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is nested in FileHelper are joined, so no other threads are
			// waited for.
			if (thread.getClass().getName().startsWith(FileHelper.class.getName() + "$")) {
				thread.join();
			}
		}
	}

	@Test
	public void buildsAnUploadFromPlainFileAndJsdataPaths() throws Exception {
		file("up/a.txt", "aaaa");
		File b = file("b.bin", "bb");
		file(AppConfig.dataRoot + "jsdata/c.txt", "c");
		// fileNames keeps each path as given, and totalFileSize is 4 + 2 + 1 = 7. fileID and
		// fileSize describe the first file, at index 0, and a missing file is not added and gives
		// undefined.
		assertEquals("3|7|up/a.txt,file://" + b + ",jsdata:c.txt|0|true|4|photos|true|true", TestApp.run(
				"t = uploader.createTask(); t.name = 'photos';"
				+ "id = t.addUploadItem('a', 'up/a.txt'); t.addUploadItem('b', 'file://" + b + "'); t.addUploadItem('c', 'jsdata:c.txt');"
				+ "[t.fileCount, t.totalFileSize, t.fileNames.join(), t.fileIndex, t.fileID == id, t.fileSize, t.name,"
				+ " t.addDataField('title', 'hello'), t.addUploadItem('x', 'missing.txt') === undefined].join('|')"));
	}

	@Test
	public void sendsEveryFieldAndFileInOneMultipartPost() throws Exception {
		file("up/a.txt", "first file");
		File b = file("b.bin", "second\u00ff");
		gate = new CountDownLatch(1);
		assertEquals("true|0|true|false", TestApp.run("t = uploader.createTask();"
				+ "t.addDataField('title', 'hello'); t.addUploadItem('photo', 'up/a.txt'); t.addUploadItem('raw', 'file://" + b + "');"
				+ "[t.start(), t.state, t.addUploadItem('late', 'up/a.txt') === undefined, t.addDataField('late', 'x')].join('|')"));
		// While the gate holds the answer, start has returned true, the state is 0 and later
		// additions are refused; opening the gate lets the upload finish.
		gate.countDown();
		awaitSending();
		// The task shows state 1 with the server's 200 and ok, and uploadedBytes 7 is the size of
		// b.bin, the last file, at fileIndex 1.
		assertEquals("1|200|ok|7|1", TestApp.run("[t.state, t.resultCode, t.responseData, t.uploadedBytes, t.fileIndex].join('|')"));
		assertEquals(1, bodies.size());
		// One multipart/form-data POST carries the field and both files, and each file part has
		// its base name and the octet-stream type.
		assertTrue(types.get(0).startsWith("multipart/form-data; boundary="));
		String body = bodies.get(0);
		assertTrue(body.startsWith("POST --"));
		assertTrue(body.contains("name=\"title\"\r\n\r\nhello\r\n"));
		assertTrue(body.contains("name=\"photo\"; filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nfirst file\r\n"));
		assertTrue(body.contains("name=\"raw\"; filename=\"b.bin\"\r\nContent-Type: application/octet-stream\r\n\r\nsecond\u00ff\r\n"));
		assertFalse(body.contains("late"));
	}

	@Test
	public void stopReportsStoppedResumeSendsAgainAbortDropsTheTask() throws Exception {
		file("up/a.txt", "data");
		gate = new CountDownLatch(1);
		TestApp.run("t = uploader.createTask(); t.addUploadItem('a', 'up/a.txt'); t.start()");
		assertTrue(arrived.await(10, TimeUnit.SECONDS));
		// Calling stop while the request is held sets state -3 at once.
		assertEquals(-3.0, TestApp.run("t.stop(); t.state"));
		gate.countDown();
		awaitSending();
		// The server's late answer does not undo the stop.
		assertEquals(-3.0, TestApp.run("t.state"));
		assertEquals(true, TestApp.run("t.resume()"));
		awaitSending();
		// resume sends the task again and it completes; the task stays listed, and tasks.xml still
		// holds it.
		assertEquals("1|1", TestApp.run("[t.state, uploader.tasks.length].join('|')"));
		assertEquals(2, bodies.size());
		assertTrue(new String(Files.readAllBytes(new File(AppConfig.dataRoot + "tasks.xml").toPath())).contains("<task "));
		// abort removes the task both from the list and from tasks.xml.
		assertEquals(0.0, TestApp.run("t.abort(); uploader.tasks.length"));
		assertFalse(new String(Files.readAllBytes(new File(AppConfig.dataRoot + "tasks.xml").toPath())).contains("<task "));
	}

	@Test
	public void theTaskListIsSavedAndRebuiltAtTheNextStart() throws Exception {
		file("up/a.txt", "kept");
		TestApp.run("t = uploader.createTask(); t.name = 'later'; t.addDataField('k', 'v'); t.addUploadItem('a', 'up/a.txt'); t.start()");
		awaitSending();
		// The restart rebuilds the task from the saved list, with its name, data field and file,
		// so it can be started again.
		TestApp.reset();
		TestApp.boot();
		assertEquals("1|later|1|up/a.txt|4|true", TestApp.run("r = uploader.tasks[0];"
				+ "[uploader.tasks.length, r.name, r.fileCount, r.fileNames.join(), r.totalFileSize, r.start()].join('|')"));
		awaitSending();
		assertEquals(1.0, TestApp.run("r.state"));
		assertEquals(2, bodies.size());
		// The two bodies match once every "upload" followed by digits is removed, because those
		// tokens differ between the two sends.
		assertEquals(bodies.get(0).replaceAll("upload\\d+", ""), bodies.get(1).replaceAll("upload\\d+", ""));
	}

	@Test
	public void aStartWithoutDataOrWithAMissingFileEndsInAnErrorUnsent() throws Exception {
		// A task with nothing to send refuses to start and sets result code 703.
		assertEquals("false|703", TestApp.run("e = uploader.createTask(); [e.start(), e.resultCode].join('|')"));
		File gone = file("gone.txt", "x");
		TestApp.run("m = uploader.createTask(); m.addUploadItem('a', 'gone.txt')");
		// The file existed when it was added but is gone at start, so the start fails with code
		// 701 and state -3, and no request reaches the server.
		gone.delete();
		assertEquals("false|701|-3", TestApp.run("[m.start(), m.resultCode, m.state].join('|')"));
		assertTrue(bodies.isEmpty());
	}
}
