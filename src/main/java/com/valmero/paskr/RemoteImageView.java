/*
 * Wraps an ImageView so callers give a plain URL or file path and one resource that serves as
 * placeholder, stub and failure image alike.
 */
package com.valmero.paskr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that shows a default image while the app's ImageLoader loads a photo from an http(s)
 * URL or a local file path. The loader drops a load still running for a recycled cell's earlier photo.
 */
public class RemoteImageView extends ImageView {

	/**
	 * Stays 0 until setDefaultImage is called, so that call should come before setImageUrl.
	 */
	private int defaultImage;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
		setImageResource(resId);
	}

	public void setImageUrl(String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(defaultImage)
				.showImageOnFail(defaultImage).build();
		ImageLoader.getInstance().displayImage(uri(url), this, options);
	}

	// The loader takes local files as file:// URIs.
	static String uri(String url) {
		return url.contains("://") ? url : "file://" + url;
	}
}
