package com.valmero.paskr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a default image while a photo loads on a worker thread from an http(s)
 * URL or a local file path. Grid adapters rebind recycled cells with setDefaultImage first, so a
 * load still running for the cell's earlier photo is dropped when it ends.
 */
public class RemoteImageView extends ImageView {

	private int defaultImage;
	// Raised on every bind; a finished load shows its picture only if no bind came after it.
	private int loadNumber;
	private Handler handler = new Handler();

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
		loadNumber++;
		setImageResource(resId);
	}

	public void setImageUrl(final String url) {
		final int thisLoad = ++loadNumber;
		if (defaultImage != 0) {
			setImageResource(defaultImage);
		}
		// Half the screen's width is enough for a grid cell, and keeps large photos small.
		final int size = getResources().getDisplayMetrics().widthPixels / 2;

		new Thread() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url, size);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && thisLoad == loadNumber) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Reads a URL or a local path, scaled down while both sides stay at least size pixels. Returns
	 * null when the picture cannot be read; the default image then stays. Blocks: call it off the
	 * main thread.
	 */
	static Bitmap loadBitmap(String url, int size) {
		try {
			HttpURLConnection conn = null;
			InputStream in;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(url);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
			byte[] data = out.toByteArray();

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize(bounds, size);
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.e("RemoteImageView", "Could not load " + url + ": " + e);
			return null;
		}
	}

	// The largest power of two that keeps both sides at least size pixels.
	private static int sampleSize(BitmapFactory.Options bounds, int size) {
		int sample = 1;
		while (size > 0 && bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}
}
