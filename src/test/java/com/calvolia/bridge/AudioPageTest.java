/*
 * Starts the script recorder $m.Recorder, which records through PlatformInfo's MediaRecorder under
 * Robolectric's shadow, and ends it with the control bar's Complete and Stop buttons. The static
 * helpers read private fields and play the system's part, and BinaryPageTest reuses them for its
 * own recordings. A recording is torn down only after runMediaActivity builds and destroys the
 * PhotoActivity that was asked for with type stop.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import com.calvolia.TestApp;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.ControlType;
import com.calvolia.binary.Label;
import com.calvolia.binary.MenuButton;
import com.calvolia.display.DisplayConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPageTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	/** The recorder PlatformInfo is recording with (the microphone is Robolectric's shadow). */
	public static MediaRecorder recorder() throws Exception {
		// The field is private and static, so it is read with a null target; it is null when no
		// recording is active.
		Field field = PlatformInfo.class.getDeclaredField("recorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(null);
	}

	private static String text(Label label) throws Exception {
		// Label.text cannot be reached from this package, so it is read by reflection.
		Field field = Label.class.getDeclaredField("text");
		field.setAccessible(true);
		return (String) field.get(label);
	}

	/** Presses a button of the control bar. */
	public static void press(ControlType bar, MenuButton button) {
		// The point lies one pixel inside the button and goes straight to the bar's pointer
		// handler, not through a view.
		bar.onPointerEvent(bar, button.getX() + 1, button.getY() + 1);
	}

	/** Plays the system's part: runs the activity launchMediaActivity asked for, which stops the recording. */
	public static void runMediaActivity() {
		Intent intent = shadowOf(PlatformInfo.activity).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("stop", intent.getStringExtra("type"));
		// create followed by destroy runs the whole life of the activity in one step.
		Robolectric.buildActivity(PhotoActivity.class, intent).create().destroy();
	}

	@Test
	public void aScriptRecordsToA3gpFileAndCompleteHandsItsPathToTheCallback() throws Exception {
		// start returns "0" and keeps the callback for Complete.
		assertEquals("0", TestApp.run("var got = 'none'; $m.Recorder.start(function(path) { got = path; })"));
		MediaRecorder recorder = recorder();
		ShadowMediaRecorder mic = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, mic.getOutputFormat());
		String path = mic.getOutputPath();
		assertTrue(path, path.startsWith(DisplayConfig.mediaPath) && path.endsWith(".3gp"));

		ControlType bar = AppContext.getInstance().controlBar;
		assertEquals("Complete", bar.buttons.leftButton.getText());
		assertEquals("Stop", bar.buttons.rightButton.getText());
		((AudioPage) MscModule.functions.getValue("Recorder")).startTime -= 3725000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(bar.title), text(bar.title).matches("Time 01:02:0\\d"));

		press(bar, bar.buttons.leftButton);
		// Complete hands the path to the callback at once and removes the left button, before the
		// media activity has stopped the recorder.
		assertEquals(path, TestApp.run("got"));
		assertNull(bar.buttons.leftButton);
		runMediaActivity();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		// Once the activity has run, the recorder is released and PlatformInfo's field is cleared.
		assertNull(recorder());
	}

	@Test
	public void stopDeletesTheRecordingAndHandsTheCallbackNull() throws Exception {
		TestApp.run("var got = 'none'; $m.Recorder.start(function(path) { got = path; })");
		MediaRecorder recorder = recorder();
		File file = new File(shadowOf(recorder).getOutputPath());
		// Three bytes are written, so there is a file for Stop to delete.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });

		ControlType bar = AppContext.getInstance().controlBar;
		press(bar, bar.buttons.rightButton);
		// Stop passes null to the callback and deletes the file before the media activity runs.
		assertNull(TestApp.run("got"));
		assertFalse(file.exists());
		runMediaActivity();
	}
}
