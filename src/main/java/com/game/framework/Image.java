/*
 * Wraps a bitmap so screens can draw it through Graphics and read its size.
 */
package com.game.framework;

import android.graphics.Bitmap;

public class Image {
	public final Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
