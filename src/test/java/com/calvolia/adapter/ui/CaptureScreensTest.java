/*
 * Drives the script-facing camera calls under $m.Multimedia.Camera through the screens they open.
 * Each test runs a script, then plays the system's part by building the activity the program asked
 * for with started. It then presses that screen's button or feeds camera callbacks, and reads the
 * script variable got to see what was handed back. DeviceCamera replaces the Robolectric camera
 * shadow: it can make opening the camera fail, and it makes takePicture deliver the test's bytes.
 * Its static fields are shared by all tests, so a test that sets absent resets it at its end.
 */
package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.ViewGroup;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.display.LanguageStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureScreensTest.DeviceCamera.class)
public class CaptureScreensTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	/** The device's camera: missing when absent, else its pictures are the test's picture. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * When true, every open fails, which the tests use to stand for a device without a camera.
		 */
		static boolean absent;
		/**
		 * Bytes delivered as the taken JPEG; they must be set before the photo button is pressed.
		 */
		static byte[] picture;

		@Implementation
		protected static Camera open() {
			if (absent) {
				// The tests expect the script callback to receive null when opening fails this
				// way.
				throw new RuntimeException("Fail to connect to camera service");
			}
			// Otherwise the stock shadow's open for camera 0 is used.
			return ShadowCamera.open(0);
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The shutter and raw callbacks are skipped, and picture goes straight to the jpeg
			// callback as if the device had just shot it.
			jpeg.onPictureTaken(picture, null);
		}
	}

	/** Plays the system's part: runs the screen the program started last. */
	private static <T extends Activity> ActivityController<T> started(Class<T> type) {
		// getNextStartedActivity consumes the intent, so successive calls take started screens in
		// order; the class check fails fast when the program opened a different screen.
		Intent intent = shadowOf(PlatformInfo.activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, as the system would before
		// the user can press anything.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Presses the button of a camera screen. */
	private static void press(Activity screen) {
		((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
	}

	/**
	 * A blank bitmap compressed as a JPEG; only its width and height matter to the tests.
	 */
	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void aPhotoIsTakenAsAskedWrittenAndItsPathHandedBackAndNoCameraGivesNull() throws Exception {
		DeviceCamera.picture = jpeg(64, 48);
		// Of the four options, the test checks only that the first sets the picture size (320
		// wide) and the second sets the JPEG quality (70).
		TestApp.run("var got = 'none'; $m.Multimedia.Camera.takePhoto(function(p) { got = p; }, ['320*240', '70', 'true', '50'])");
		ActivityController<PhotoActivity> screen = started(PhotoActivity.class);
		Camera camera = AppContextHelper.openCamera();
		assertEquals(320, camera.getParameters().getPictureSize().width);
		assertEquals(70, camera.getParameters().getJpegQuality());
		assertTrue(PhotoActivity.photoCapturing);
		press(screen.get());
		String path = (String) TestApp.run("got");
		assertTrue(path, path.endsWith(".jpg") && screen.get().isFinishing());
		// The saved file is 48 high, the test picture's height, not the 240 that was asked for.
		assertEquals(48, BitmapFactory.decodeFile(path).getHeight());
		screen.destroy();
		// Destroying the screen must release the camera it opened.
		assertTrue(shadowOf(camera).isReleased());

		DeviceCamera.absent = true;
		TestApp.run("got = 'none'; $m.Multimedia.Camera.takePhoto(function(p) { got = p; })");
		// With no camera the screen only needs to be built and destroyed for the callback to run
		// with null.
		started(PhotoActivity.class).destroy();
		assertNull(TestApp.run("got"));
		DeviceCamera.absent = false;
	}

	@Test
	public void aVideoIsRecordedAsAskedAndItsPathHandedBackWhenStopped() throws Exception {
		TestApp.run("var got = 'none'; $m.Multimedia.Camera.takeVideo(function(p) { got = p; }, ['320*240', 'mp4', 'h264'])");
		ActivityController<VideoActivity> screen = started(VideoActivity.class);
		press(screen.get());
		// recorder is a private field of VideoActivity read by reflection, so renaming it breaks
		// this test.
		Field field = VideoActivity.class.getDeclaredField("recorder");
		field.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(screen.get()));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// The recorder must record from the same Camera object that AppContextHelper.openCamera
		// returns.
		assertEquals(AppContextHelper.openCamera(), recorder.getCamera());
		assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
		assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
		assertEquals(240, recorder.getVideoHeight());
		// The second press stops recording; the recorder ends released and its output path is what
		// the script receives.
		press(screen.get());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(recorder.getOutputPath().endsWith(".mp4"));
		assertEquals(recorder.getOutputPath(), TestApp.run("got"));
		screen.destroy();
	}

	@Test
	public void aScanHandsBackTheQrCodeOfAPreviewFrameAndNoCameraGivesNull() throws Exception {
		// scan returns true to the script; its other arguments are not checked here.
		assertEquals(true, TestApp.run("var got = 'none'; $m.Multimedia.Camera.scan(function(t) { got = t; }, '', true, true)"));
		ActivityController<CaptureActivity> screen = started(CaptureActivity.class);
		Camera camera = AppContextHelper.openCamera();
		// An NV21 preview frame holds 640*480 luma bytes followed by half as many chroma bytes,
		// hence the size of width*height*3/2. Filling only the luma with 255 gives a plain white
		// picture with no code in it.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		// A frame without a code must hand nothing back, so got stays "none".
		assertEquals("none", TestApp.run("got"));
		BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1/scan", BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// The 300x300 code is drawn into the luma plane with its top left at x 170 and y
				// 90, so it spans 170..469 across and 90..389 down, inside the 640x480 frame; set
				// modules become black (0).
				frame[(y + 90) * 640 + x + 170] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("http://127.0.0.1/scan", TestApp.run("got"));
		assertTrue(screen.get().isFinishing());
		screen.destroy();
		// Destroying the scan screen must clear its static instance.
		assertNull(CaptureActivity.getInstance());

		DeviceCamera.absent = true;
		TestApp.run("got = 'none'; $m.Multimedia.Camera.scan(function(t) { got = t; })");
		started(CaptureActivity.class).destroy();
		assertNull(TestApp.run("got"));
		DeviceCamera.absent = false;
	}

	@Test
	public void picturesAreEditedAsTheirActionsSayAndAnUnreadableOneStays() throws Exception {
		File root = new File(PlatformInfo.storageRoot);
		Files.write(new File(root, "a.jpg").toPath(), jpeg(200, 100));
		Files.write(new File(root, "b.jpg").toPath(), jpeg(200, 100));
		Files.write(new File(root, "c.jpg").toPath(), "text".getBytes());
		// The three arrays are read per picture. The expected sizes show the first value working
		// as a target width with the aspect ratio kept: a.jpg at 200x100 with 50 ends up 25 high.
		// The action "png" writes b.jpg out as b.png.
		assertEquals(true, TestApp.run("$m.Multimedia.Camera.editPictures(['a.jpg', 'b.jpg', 'c.jpg'], "
				+ "['50', '40', '10'], ['0', '20', '10'], ['compress', 'png', 'compress'])"));
		// PicEditActivity does its work and finishes on its own once it is set up.
		assertTrue(started(PicEditActivity.class).get().isFinishing());
		assertEquals(25, BitmapFactory.decodeFile(root + "/a.jpg").getHeight());
		assertEquals(40, BitmapFactory.decodeFile(root + "/b.png").getWidth());
		// The file that is not a picture must be left byte for byte as it was.
		assertEquals("text", new String(Files.readAllBytes(new File(root, "c.jpg").toPath())));
	}

	@Test
	public void theBrowserShowsTheAddressWarnsOfPhishingAndOpenShowsThePage() {
		assertEquals(true, TestApp.run("var got = 'none'; "
				+ "$m.Multimedia.Camera.showBrowser(function(a) { got = a; }, 'http://127.0.0.1/page', true, true)"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog message is the phishing warning, then a newline, then the address.
		assertEquals(LanguageStore.phishingText + "\nhttp://127.0.0.1/page", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.run("0");
		// Pressing the positive button opens HttpWebView with the address in the "url" extra, and
		// the callback receives the same address.
		Intent page = shadowOf(PlatformInfo.activity).getNextStartedActivity();
		assertEquals(HttpWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/page", page.getStringExtra("url"));
		assertEquals("http://127.0.0.1/page", TestApp.run("got"));
	}
}
