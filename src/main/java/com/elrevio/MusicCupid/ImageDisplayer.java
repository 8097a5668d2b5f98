/*
 * Holds an image view and a bitmap as a Runnable, so the code that loaded the bitmap can hand the
 * assignment to whichever thread runs it.
 */
package com.elrevio.MusicCupid;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a downloaded image on its view. It touches the view, so it must run on the UI thread; a
 * null bitmap leaves the view as it is.
 */
public class ImageDisplayer implements Runnable {
	private ImageView view;
	private Bitmap bitmap;

	public ImageDisplayer(ImageView view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
	}

	public void run() {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
