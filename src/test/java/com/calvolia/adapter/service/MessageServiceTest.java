/*
 * Tests the push message service against a local socket that stands in for the push server, with
 * settings saved in DataStore under SYSSETTING_demo. The first test boots a page, starts
 * MessageService, checks the request line, the delivery of the message text to the page's
 * onservermsg and the stored message id, then checks that destroying the service closes the link.
 * The second sends boot-completed broadcasts and checks that the service starts only when the
 * saved service and boot flags allow it. tearDown resets the static message and host values
 * touched by either test.
 */
package com.calvolia.adapter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calvolia.TestApp;
import com.calvolia.adapter.data.DataStore;
import com.calvolia.mscapp.MscMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Settings are saved and read through DataStore, so it is opened before each test.
		DataStore.open(app);
	}

	@After
	public void tearDown() {
		// Static state is cleared so a message or host from one test does not leak into the next.
		MessageManager.message = null;
		com.calvolia.config.AppConstants.apsHost = "";
	}

	/** SYSSETTING_demo: push server at 127.0.0.1:port, path, account, boot flag, push app id, service flag. */
	private static void settings(int port, String boot, String service) {
		// Index 2 is the host, 3 the port, 4 the path, 5 the account, 7 the boot flag, 8 the push
		// app id and 9 the service flag.
		DataStore.save("SYSSETTING_demo", null, new String[] { "", "", "127.0.0.1", String.valueOf(port), "push", "acc", "", boot, "demo-aps", service }, null, 0, 0);
	}

	@Test
	public void aMessageFromThePushServerReachesThePageAndStopEndsTheLink() throws Exception {
		// Port 0 picks a free port, and binding to loopback keeps the server local.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final AtomicReference<String> request = new AtomicReference<String>();
		final AtomicInteger afterStop = new AtomicInteger(0);
		final CountDownLatch closed = new CountDownLatch(1);
		Thread pushServer = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					request.set(new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
					OutputStream out = s.getOutputStream();
					// The body "7:hello" is expected to yield message id "7" and the text "hello".
					out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n\n7:hello\n".getBytes("UTF-8"));
					out.flush();
					// Blocks until the client closes: -1 on end of stream, or -2 if reading fails,
					// and both count as closed.
					afterStop.set(s.getInputStream().read());
				} catch (Exception e) {
					afterStop.set(-2);
				}
				closed.countDown();
			}
		};
		pushServer.start();
		// Boot flag off and service flag on, so the booted app starts the service itself.
		settings(server.getLocalPort(), "false", "true");

		TestApp.install("", "index.xml", "<page><head><script>function onservermsg(text) { result.text = text; }</script></head>"
				+ "<body><text id=\"result\"/></body></page>");
		TestApp.boot();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), start.getComponent().getClassName());
		// The service is built from the intent boot asked for and then created and started by
		// hand.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);

		// Delivery runs off the test thread, so the page is polled for up to 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!"hello".equals(TestApp.run("result.text")) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// The request line combines the saved path, account and push app id.
		assertEquals("GET /push?account=acc&appid=demo-aps HTTP/1.0", request.get());
		assertEquals("hello", TestApp.run("result.text"));
		assertEquals("7", MessageManager.msgID);

		service.destroy();
		// Destroying the service must close the socket so the server's read ends.
		assertTrue(closed.await(10, TimeUnit.SECONDS));
		assertTrue(afterStop.get() < 0);
		// No network connection may remain after destroy.
		assertNull(MessageService.getNetConnection());
		server.close();
	}

	@Test
	public void afterARebootThePushServiceStartsOnlyWithItsServiceAndBootFlags() {
		app.getSharedPreferences("msc3", 0).edit().putString("AutoRunApplication", "demo").commit();
		settings(1, "false", "true");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With the boot flag "false", the boot broadcast starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		MscMain.appId = "demo";
		// Setting the boot flag for app "demo" returns true, and the next boot broadcast starts
		// the service.
		assertTrue(MessageService.setBoot2Data(true, app));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Boot "true" but service "false" again starts nothing, so both flags are needed.
		settings(1, "true", "false");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
