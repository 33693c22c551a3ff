/*
 * onCreate opens the shared camera and shows its CameraPreview with one button. onClick either
 * sets up and starts a MediaRecorder or stops it, and recorder is non-null while recording. Every
 * exit goes through report, which hands the static callback a path or null and finishes; onDestroy
 * releases the camera when this activity opened it. The "type" extra is not read.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.display.LanguageStore;
import com.calvolia.event.ActionCallback;
import com.calvolia.util.ObjectUtil;

/**
 * Video capture started with the extras "filename", "type", "videoSize", "videoFormat" and
 * "videoEncoder"; the result goes to the static callback. The shared camera's preview is shown;
 * the button starts recording the camera and the microphone with MediaRecorder into "filename",
 * at "videoSize" ("width*height"), in the format "videoFormat" ("mp4" for MPEG-4, else 3GP) with
 * the encoder "videoEncoder" ("h263", "h264" or "mpeg4", else the default), and pressed again
 * stops it and hands the callback the path. The callback gets null when there is no camera, the
 * recorder can't start, or Back cancels.
 */
public class VideoActivity extends Activity implements View.OnClickListener {
	/**
	 * Static and not cleared after use, so it has to be set before the activity starts.
	 */
	public static ActionCallback callback = null;
	private Camera camera;
	private MediaRecorder recorder;
	private CameraPreview preview;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		camera = AppContextHelper.openCamera();
		if (camera == null) {
			report(null);
			return;
		}
		preview = new CameraPreview(this, camera);
		button = new Button(this);
		button.setText(LanguageStore.recordText);
		button.setOnClickListener(this);
		setContentView(preview.withButton(button));
	}

	/** The first press starts recording, the second stops it and reports the file. */
	public void onClick(View view) {
		// A non-null recorder means recording is in progress, so this press stops it.
		if (recorder != null) {
			stopRecording();
			// The path from the intent is reported without checking that the file exists.
			report(getIntent().getStringExtra("filename"));
			return;
		}
		String size = getIntent().getStringExtra("videoSize");
		String encoder = getIntent().getStringExtra("videoEncoder");
		recorder = new MediaRecorder();
		try {
			// unlock hands the camera over to MediaRecorder; setCamera needs it unlocked.
			camera.unlock();
			recorder.setCamera(camera);
			// Sources must be set before the output format, and the encoders and size after it;
			// this order follows MediaRecorder's required sequence.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat("mp4".equals(getIntent().getStringExtra("videoFormat"))
					? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(getIntent().getStringExtra("filename"));
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			// "h264" picks H264, "mpeg4" picks MPEG-4 Simple Profile, and unknown or missing text
			// picks DEFAULT.
			recorder.setVideoEncoder("h263".equals(encoder) ? MediaRecorder.VideoEncoder.H263
					: "h264".equals(encoder) ? MediaRecorder.VideoEncoder.H264
					: "mpeg4".equals(encoder) ? MediaRecorder.VideoEncoder.MPEG_4_SP : MediaRecorder.VideoEncoder.DEFAULT);
			if (size != null) {
				// "1280*720" gives 1280 by 720; the value must contain "*", and a side that can't
				// be parsed becomes 0.
				String[] sides = size.split("\\*");
				recorder.setVideoSize(ObjectUtil.parseInt(sides[0], 0), ObjectUtil.parseInt(sides[1], 0));
			}
			// The recorder draws to the same surface as the preview, so the preview goes on during
			// recording.
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			button.setText(LanguageStore.finishRecordText);
		} catch (Exception e) {
			e.printStackTrace();
			// The failed recorder is released and cleared, so a later press would start the setup
			// again.
			recorder.release();
			recorder = null;
			report(null);
		}
	}

	private void stopRecording() {
		recorder.stop();
		recorder.release();
		recorder = null;
	}

	@Override
	public void onBackPressed() {
		if (recorder != null) {
			// Stopped first so that recording ends before closing; the partial file stays, but
			// null is reported.
			stopRecording();
		}
		report(null);
	}

	/** Hands the callback the result and closes. */
	private void report(String path) {
		if (callback != null) {
			callback.call(path);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			// Released only when onCreate got a camera.
			camera = null;
			AppContextHelper.releaseCamera();
		}
	}
}
