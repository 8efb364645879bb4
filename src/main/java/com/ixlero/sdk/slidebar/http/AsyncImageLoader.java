/*
 * Each call hands one download to a shared thread pool. The worker opens the url, decodes a Bitmap
 * and posts it to the main thread, because views may be changed only there.
 */
package com.ixlero.sdk.slidebar.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image off the main thread and sets it on the view; a null or empty url, or an image that
 * does not load, leaves the view as it is.
 */
public class AsyncImageLoader {

	/**
	 * A cached pool reuses idle threads and makes new ones as needed, so calls made at once run
	 * side by side.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	public static void setImageViewFromUrl(final String url, final ImageView view) {
		if (url == null || url.length() == 0) {
			return;
		}
		// Built on the caller's thread but bound to the main looper, so this method may be called
		// from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream returns null for data it cannot decode, and such a response
					// changes nothing.
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					// Network errors are only printed; the view keeps what it showed.
					e.printStackTrace();
				}
			}
		});
	}
}
