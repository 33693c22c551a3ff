/*
 * A lazily built singleton holds per-run state: the control bar, the current page object and the
 * exit and press flags. Static accessors return the window GlobalConfig reports as current, plus a
 * lazily built PageController. onPress tries the overlays from the topmost down, then the root
 * overlay, then the control bar, stops at the first taker and repaints if any took it. The image
 * helpers decode, scale, write through the shared write method and recycle what they allocated.
 */
package com.calvolia.binary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvolia.adapter.io.FileUtil;
import com.calvolia.bridge.MscBridge;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The hub of the UI engine: the pages on screen, the frame (controller, control bar), presses on
 * the frame, and the image conversions scripts ask for.
 */
public class AppContext {

	private static AppContext instance;

	private static PageController controller;

	/** The page shown while the app starts. */
	public static LoadingPage loadingPage;

	/** The script window (WindowContext) of the page on screen; set by whoever runs its scripts. */
	public Object currentPage;

	/** The bar at the bottom of the frame (the recording timer's bar). */
	public ControlType controlBar;

	/** Set once the app has been left. */
	public boolean exited;

	/** Set when the frame took the last press, so the page does not take it too. */
	boolean pressTaken;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
			// The bar is made with the instance, so getController can hand that same bar to the
			// controller as its status bar.
			instance.controlBar = new ControlType();
		}
		return instance;
	}

	/** The page in the main area of the screen: the window on screen. */
	public static WindowView getMainPage() {
		return GlobalConfig.getCurrentWindow();
	}

	/** The page on top; pages show one at a time, so it is the window on screen. */
	public static WindowView getTopPage() {
		return GlobalConfig.getCurrentWindow();
	}

	public static WindowView getCurrentPage() {
		return GlobalConfig.getCurrentWindow();
	}

	/** The window on screen as the view components are shown in. */
	public static ViewTarget getCurrentView() {
		return GlobalConfig.getCurrentWindow();
	}

	/** The frame's controller, with the core's current command processor. */
	public static synchronized PageController getController() {
		if (controller == null) {
			controller = new PageController();
			controller.statusBar = getInstance().controlBar;
		}
		// Refreshed on every call, unlike the controller itself, so a processor replaced in
		// MscBridge is picked up the next time the controller is asked for.
		controller.commandHandler = MscBridge.processor;
		return controller;
	}

	/** The frame around the pages: its title and tool bars. */
	public static PageController getFrame() {
		return getController();
	}

	/** Lays out again, for the new screen size, the page on screen and the overlays. */
	public static void resetLayout() {
		WindowView page = getCurrentPage();
		if (page != null) {
			page.updateLayout();
		}
		// The root overlay and then each listed overlay are laid out again after the page.
		if (OverlayManager.root != null) {
			OverlayManager.root.relayout();
		}
		for (int i = 0; i < OverlayManager.overlays.size(); i++) {
			((Overlay) OverlayManager.overlays.elementAt(i)).relayout();
		}
	}

	/**
	 * A press on the frame at (x, y) of the page on screen: the topmost overlay under it, or the
	 * control bar while it shows, takes it.
	 */
	public void onPress(int x, int y) {
		// Reset on every press, so a value from an earlier press never blocks this one.
		pressTaken = false;
		// Walks from the end of the list, the topmost overlay, downward and stops at the first
		// that returns true.
		for (int i = OverlayManager.overlays.size() - 1; i >= 0 && !pressTaken; i--) {
			pressTaken = ((Overlay) OverlayManager.overlays.elementAt(i)).onPress(x, y);
		}
		if (!pressTaken && OverlayManager.root != null) {
			pressTaken = OverlayManager.root.onPress(x, y);
		}
		WindowView page = getCurrentPage();
		if (!pressTaken && controlBar != null && controlBar.showing && page != null) {
			// The bar occupies the bottom strip of the page. With viewHeight 800 and a bar 60
			// high, presses at y 740 to 799 reach it as y 0 to 59.
			int top = page.viewHeight - controlBar.getHeight();
			if (y >= top && y < page.viewHeight) {
				controlBar.onPointerEvent(controlBar, x, y - top);
				pressTaken = true;
			}
		}
		if (pressTaken) {
			ScreenManager.repaint();
		}
	}

	/**
	 * Writes the image at src to dst at width x height (a height of 0 or less keeps the aspect
	 * ratio), with the quality (1 to 100; others give 80) as a PNG when dst ends in ".png" and as
	 * a JPEG otherwise. 1 when it was written, 0 when src could not be read or dst written.
	 */
	public static int compressImage(String src, String dst, int width, int height, int quality) {
		Bitmap image = BitmapFactory.decodeFile(FileUtil.toAbsolutePath(src));
		if (image == null) {
			return 0;
		}
		if (height <= 0) {
			// Keeps the aspect ratio from the width: a 1600x1200 source at width 400 gives height
			// 300, with integer division rounding down.
			height = image.getHeight() * width / image.getWidth();
		}
		if (height <= 0) {
			// A very wide source can round down to 0, for example 2000x1 at width 100, so at least
			// one pixel is kept.
			height = 1;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
		boolean png = dst != null && dst.toLowerCase().endsWith(".png");
		boolean written = write(scaled, dst, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
				quality >= 1 && quality <= 100 ? quality : 80);
		// createScaledBitmap may return the source itself when the size already matches, so the
		// scaled bitmap is recycled only when it is a separate object.
		if (scaled != image) {
			scaled.recycle();
		}
		image.recycle();
		return written ? 1 : 0;
	}

	/**
	 * Writes the JPEG at path as a PNG beside it (same name, ".png"), at width x height when both
	 * are above 0. The PNG's path, or null when the image could not be read or written.
	 */
	public static Object convertJpgToPng(String path, int width, int height) {
		Bitmap image = BitmapFactory.decodeFile(FileUtil.toAbsolutePath(path));
		if (image == null) {
			return null;
		}
		if (width > 0 && height > 0) {
			Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
			if (scaled != image) {
				image.recycle();
			}
			image = scaled;
		}
		int dot = path.lastIndexOf('.');
		// Only a dot after the last slash counts as an extension: "x/p.jpg" gives "x/p.png", and
		// "a.b/photo" gives "a.b/photo.png".
		String target = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".png";
		boolean written = write(image, target, Bitmap.CompressFormat.PNG, 100);
		image.recycle();
		return written ? target : null;
	}

	private static boolean write(Bitmap image, String path, Bitmap.CompressFormat format, int quality) {
		OutputStream out = null;
		try {
			// FileOutputStream creates or truncates the file. A missing folder throws
			// FileNotFoundException, which the IOException catch handles.
			out = new FileOutputStream(FileUtil.toAbsolutePath(path));
			return image.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// A failing close is ignored; the result was already decided by compress.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
