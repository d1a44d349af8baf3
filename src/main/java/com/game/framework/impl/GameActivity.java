/*
 * Hosts the game in one activity. onCreate builds the 800x480 frame buffer, Graphics, a SoundPool,
 * a SurfaceView render loop and two hidden text fields laid over it, then starts on the splash
 * screen. The render thread calls the current screen's update and paint, then stretches the frame
 * buffer over the surface. Touch callbacks queue events in frame-buffer pixels, which a screen
 * drains through getTouchEvents. Lifecycle calls are forwarded to the screen. setScreen pauses and
 * disposes the old screen and resumes the new one before swapping it in.
 */
package com.game.framework.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.game.framework.Audio;
import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Input;
import com.game.framework.Screen;
import com.game.framework.Sound;
import com.game.framework.TouchEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pack.androidsabotur3.SplashScreen;

/**
 * The launcher activity: an 800x480 frame buffer that a render loop fills through the current
 * screen and draws scaled to the view, touches in frame-buffer pixels, images from the assets and
 * sounds through SoundPool.
 */
public class GameActivity extends Activity implements Game, Audio, Input {
	/**
	 * These statics let screens reach the activity, its text fields, its spinner and its dialog
	 * without holding a reference; each onCreate overwrites them.
	 */
	public static Activity activity;
	/**
	 * The display density factor from the resources, 1.0 at 160 dpi.
	 */
	public static float scale;
	public static String ipAddress = "";
	public static EditText hostIpInput, playerNameInput;
	public static View progressView;
	public static Dialog dialog;

	/**
	 * The fixed drawing target: every game coordinate and touch position is in this 800x480 space,
	 * whatever the display size.
	 */
	public final Bitmap frameBuffer = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	Graphics graphics;
	SoundPool soundPool;
	RenderView renderView;
	/**
	 * Volatile because the render thread reads it while setScreen can replace it from another
	 * thread.
	 */
	volatile Screen screen;
	/**
	 * onTouchEvent fills this list and getTouchEvents drains it, possibly on different threads;
	 * both lock the list itself.
	 */
	final List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		scale = getResources().getDisplayMetrics().density;
		graphics = new Graphics(getAssets(), frameBuffer);
		soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).build()).build();
		renderView = new RenderView(this);
		// Screen pixels per frame-buffer pixel across, for example 1600 / 800 = 2. It places the
		// text fields over the stretched image, and the same factor sizes their heights.
		float toScreen = getResources().getDisplayMetrics().widthPixels / 800f;
		FrameLayout layout = new FrameLayout(this);
		layout.addView(renderView);
		playerNameInput = addField(layout, 230, 125, 340, toScreen);
		hostIpInput = addField(layout, 230, 290, 210, toScreen);
		progressView = new ProgressBar(this);
		progressView.setVisibility(View.GONE);
		layout.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		dialog = new Dialog(this);
		setContentView(layout);
		// Assigned after the view exists; onResume, which Android calls after onCreate, resumes
		// this screen and starts the render thread.
		screen = new SplashScreen(this);
	}

	/** A text field at frame-buffer x, y and width, hidden until a screen shows it. */
	EditText addField(FrameLayout layout, int x, int y, int width, float toScreen) {
		EditText field = new EditText(this);
		field.setSingleLine();
		field.setBackgroundColor(0xFFFFFFFF);
		field.setVisibility(View.GONE);
		// Fields are 50 frame-buffer pixels tall; for example width 340 at toScreen 2 gives 680 by
		// 100 screen pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * toScreen), (int) (50 * toScreen));
		params.leftMargin = (int) (x * toScreen);
		params.topMargin = (int) (y * toScreen);
		layout.addView(field, params);
		return field;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen resumes before the render thread starts, so the first frame runs against a
		// resumed screen.
		screen.resume();
		renderView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The render thread is stopped and joined first, so no update or paint can run while the
		// screen pauses or is disposed.
		renderView.pause();
		screen.pause();
		// The screen is disposed only when the activity is actually finishing, not on an ordinary
		// pause.
		if (isFinishing())
			screen.dispose();
	}

	@Override
	public void onBackPressed() {
		// This replaces the default finish, so what back does is decided by each screen.
		screen.backButton();
	}

	@Override
	public Audio getAudio() {
		// The activity itself implements both Audio and Input.
		return this;
	}

	@Override
	public Input getInput() {
		return this;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public void setScreen(Screen newScreen) {
		if (newScreen == null)
			throw new IllegalArgumentException("Screen must not be null");
		// The old screen is paused and disposed before the new one resumes. Assignment comes last,
		// so until then the field still holds the old screen.
		screen.pause();
		screen.dispose();
		newScreen.resume();
		screen = newScreen;
	}

	public Screen getCurrentScreen() {
		return screen;
	}

	@Override
	public Sound createSound(String file) {
		try (AssetFileDescriptor descriptor = getAssets().openFd(file)) {
			// SoundPool.load returns the id that Sound.play later uses; the descriptor is closed
			// once load returns.
			return new Sound(soundPool, soundPool.load(descriptor, 0));
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound " + file, e);
		}
	}

	@Override
	public List<TouchEvent> getTouchEvents() {
		// Copies and clears under the lock, so each event is handed out once. Touches that arrive
		// meanwhile wait for the next call.
		synchronized (touchEvents) {
			List<TouchEvent> events = new ArrayList<TouchEvent>(touchEvents);
			touchEvents.clear();
			return events;
		}
	}

	/** Runs the current screen's update and paint and shows the frame buffer while a surface is there. */
	class RenderView extends SurfaceView implements Runnable {
		/**
		 * destination is reused every frame to receive the canvas clip bounds.
		 */
		final SurfaceHolder holder = getHolder();
		final Rect destination = new Rect();
		Thread renderThread;
		/**
		 * Written by pause and polled by the loop on the render thread, so it is volatile.
		 */
		volatile boolean running;

		RenderView(Context context) {
			super(context);
		}

		/**
		 * A fresh Thread is made on each resume, because a Thread that has finished can't be
		 * started again.
		 */
		void resume() {
			running = true;
			renderThread = new Thread(this);
			renderThread.start();
		}

		void pause() {
			running = false;
			try {
				// Waits for the loop to see running false and finish its current frame; an
				// interrupt restores the thread's flag instead of dropping it.
				renderThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			long startTime = System.nanoTime();
			while (running) {
				Surface surface = holder.getSurface();
				// Until a valid surface exists, the loop polls every 16 ms without updating.
				// startTime isn't reset, so the first real frame gets the capped delta.
				if (surface == null || !surface.isValid()) {
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
						// An interrupt during the wait ends the loop.
						return;
					}
					continue;
				}
				// Elapsed time in units of 10 ms: a 16 ms frame gives 1.6. Anything over 31.5 ms
				// is capped at 3.15, so a stall can't produce one huge step.
				float deltaTime = Math.min((System.nanoTime() - startTime) / 10000000f, 3.15f);
				startTime = System.nanoTime();
				screen.update(deltaTime);
				screen.paint(deltaTime);
				Canvas canvas = holder.lockCanvas();
				if (canvas != null) {
					// The clip bounds cover the whole surface, so the 800x480 buffer is stretched
					// to fill it.
					canvas.getClipBounds(destination);
					// A null source rectangle takes the entire bitmap.
					canvas.drawBitmap(frameBuffer, null, destination, null);
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			TouchEvent touch = new TouchEvent();
			// Down maps to 0, up or cancel to 1 and move to 2. Any other action, such as a second
			// pointer going down, is consumed without being queued.
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN)
				touch.type = 0;
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				touch.type = 1;
			else if (action == MotionEvent.ACTION_MOVE)
				touch.type = 2;
			else
				return true;
			// Converts view pixels to frame-buffer pixels; for example x 1200 on a 1600-wide view
			// gives 600. Multiplying before dividing keeps the value in float until the int cast
			// truncates it.
			touch.x = (int) (event.getX() * frameBuffer.getWidth() / getWidth());
			touch.y = (int) (event.getY() * frameBuffer.getHeight() / getHeight());
			synchronized (touchEvents) {
				touchEvents.add(touch);
			}
			// Returning true claims the gesture, so later move and up events keep arriving.
			return true;
		}
	}
}
