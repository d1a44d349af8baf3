/*
 * Loads asset images as decoded bitmaps, optionally cropped, scales them to the requested size and
 * wraps them as Image. Draw calls go to a Canvas bound to the frame buffer given to the
 * constructor, so they change that bitmap and not the display. The shape calls share one Paint and
 * set its colour and style before each draw. The text calls take the caller's Paint, which
 * newPaint can build.
 */
package com.game.framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import java.io.IOException;
import java.io.InputStream;

/** Draws into the frame buffer and loads images from the assets, scaled to the size asked for. */
public class Graphics {
	final AssetManager assets;
	final Canvas canvas;
	/**
	 * Shared by fillRect and drawRect, which both set colour and style first, so no setting from
	 * one call carries into the next.
	 */
	final Paint paint = new Paint();

	public Graphics(AssetManager assets, Bitmap frameBuffer) {
		this.assets = assets;
		this.canvas = new Canvas(frameBuffer);
	}

	/**
	 * Throws RuntimeException both when the asset can't be opened and when its bytes don't decode;
	 * try-with-resources closes the stream in either case.
	 */
	Bitmap load(String file) {
		try (InputStream in = assets.open(file)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				throw new RuntimeException("Couldn't decode " + file);
			return bitmap;
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load " + file, e);
		}
	}

	public Image newImage(String file, float width, float height) {
		// Width and height are truncated to int, so 99.9 becomes 99. The final true asks for
		// filtering while scaling.
		return new Image(Bitmap.createScaledBitmap(load(file), (int) width, (int) height, true));
	}

	/** The part of the file from left, top to right, bottom, scaled to width by height. */
	public Image newImage(String file, int left, int top, int right, int bottom, int width, int height) {
		// The crop size is right - left by bottom - top; for example 10, 20, 60, 50 cuts a 50x30
		// region, which is then scaled to width by height.
		Bitmap crop = Bitmap.createBitmap(load(file), left, top, right - left, bottom - top);
		return new Image(Bitmap.createScaledBitmap(crop, width, height, true));
	}

	public void clearScreen(int color) {
		canvas.drawColor(color);
	}

	public void drawImage(Image image, int x, int y) {
		canvas.drawBitmap(image.bitmap, x, y, null);
	}

	public void drawString(String text, int x, int y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}

	public void drawNumber(int number, int x, int y, Paint paint) {
		drawString(String.valueOf(number), x, y, paint);
	}

	public void fillRect(int x, int y, int width, int height, int color) {
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		// Canvas.drawRect takes right and bottom edges, so width and height are added to x and y.
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawRect(int x, int y, int width, int height, int color) {
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void fillBounds(Bounds bounds, int color) {
		fillRect(bounds.x, bounds.y, bounds.width, bounds.height, color);
	}

	public Paint newPaint(int textSize, int color) {
		Paint textPaint = new Paint();
		// Kept separate from the shared paint, so a shape call can't change the text's colour or
		// size.
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(color);
		return textPaint;
	}
}
