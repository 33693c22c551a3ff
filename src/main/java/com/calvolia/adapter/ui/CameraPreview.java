/*
 * Registers itself as its own holder's callback, so that surfaceCreated binds the camera to the
 * surface and starts the preview. Opening and releasing the camera are left to the activity that
 * owns it, and this view never stops the preview.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The shared camera's preview on a surface of the capture screens: the preview runs from the
 * surface's creation on; releasing the camera ends it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Not owned here: the capture activity opens and releases it.
	 */
	private final Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		// Without this callback the camera never gets a display, and no preview appears.
		getHolder().addCallback(this);
	}

	/** A screen of this preview with button at the bottom. */
	public FrameLayout withButton(Button button) {
		FrameLayout layout = new FrameLayout(getContext());
		// The preview is added first, so the button added after it draws on top.
		layout.addView(this);
		layout.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		return layout;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// If setPreviewDisplay fails, the surface stays blank while the activity keeps
			// running.
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
