/*
 * A test base that launches GameActivity under Robolectric and then does the render thread's work
 * by hand. frame runs the current screen's update and paint with a fixed delta of 1. touch builds
 * a MotionEvent in view pixels, dispatches it to the render view, then runs a frame so the screen
 * consumes it. save writes the frame buffer to a PNG for inspection.
 */
package pack.androidsabotur3;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.game.framework.Screen;
import com.game.framework.impl.GameActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts GameActivity as the launcher does and drives it: frames as the render loop runs them, touches through its view. */
abstract class GameTestSupport {
	GameActivity activity;

	GameActivity launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		return activity;
	}

	Screen screen() {
		return activity.getCurrentScreen();
	}

	void frame() {
		// A delta of 1 equals a 10 ms frame in the render loop's units.
		screen().update(1f);
		screen().paint(1f);
	}

	@SuppressWarnings("unchecked")
	<T extends Screen> T framesUntil(Class<T> type) {
		// Stops after 100 frames even if the screen never appears; the unchecked cast then fails
		// only at the caller's assignment, with ClassCastException.
		for (int i = 0; i < 100 && !type.isInstance(screen()); i++)
			frame();
		// One more frame, so the screen has updated and painted at least once before the test
		// inspects it.
		frame();
		return (T) screen();
	}

	/** A touch at frame-buffer x, y: 0 down, 1 up, 2 dragged, sent to the game's view; then one frame. */
	void touch(int type, int x, int y) {
		// Goes from the content frame to the FrameLayout built in onCreate, then to its first
		// child, the render view.
		View view = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		int action = type == 0 ? MotionEvent.ACTION_DOWN : type == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
		long now = SystemClock.uptimeMillis();
		// Adds half a pixel and scales to view pixels, so onTouchEvent's truncation lands exactly
		// on x, y. For example, x 380 on a 1600-wide view is sent as 761, maps back to 380.5 and
		// truncates to 380.
		MotionEvent event = MotionEvent.obtain(now, now, action, (x + 0.5f) * view.getWidth() / 800f,
				(y + 0.5f) * view.getHeight() / 480f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	void tap(int x, int y) {
		touch(0, x, y);
		touch(1, x, y);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	File save(String name) throws IOException {
		// The file goes under target, relative to the working directory.
		File file = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			activity.frameBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Frame buffer saved: " + file);
		return file;
	}
}
