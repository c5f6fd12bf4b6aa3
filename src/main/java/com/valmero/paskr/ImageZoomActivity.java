/*
 * Loads the picture through the shared image loader and fits it once the view has been laid out.
 * All movement goes through one Matrix on the ImageView. fitImage resets that matrix, a pinch
 * multiplies scale and posts a scale about the fingers' focus, and a one-finger drag posts a
 * translation. Zoom is held between the fitted size and MAX_ZOOM times it; moving has no bounds.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Shows the picture at the "photoUrl" extra (a server URL or a local file path) fitted to the
 * screen. Two fingers zoom, one finger moves the picture; Back closes the screen.
 */
public class ImageZoomActivity extends Activity {

	// How far past the fitted size the picture may be zoomed in.
	private static final float MAX_ZOOM = 8f;

	ImageView theImage;
	String photoUrl;
	Bitmap bitmap;
	ProgressDialog progressDialog;
	Matrix matrix = new Matrix();
	/**
	 * The scale at which the whole picture fits the view; it stays 1 until fitImage runs.
	 */
	float fitScale = 1f;
	/**
	 * The total scale the matrix now applies. It is tracked here because the matrix's scale is
	 * never read back.
	 */
	float scale = 1f;
	/**
	 * The last touch point, so each move shifts the picture by the distance since the previous
	 * event.
	 */
	float lastX, lastY;
	ScaleGestureDetector scaleDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom);

		theImage = (ImageView) findViewById(R.id.zoom_image);
		photoUrl = getIntent().getStringExtra("photoUrl");

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is trimmed so the total stays between the fitted size and MAX_ZOOM times it.
				float factor = Math.max(fitScale / scale, Math.min(detector.getScaleFactor(), fitScale * MAX_ZOOM / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				theImage.setImageMatrix(matrix);
				return true;
			}
		});

		theImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to the detector first so it can tell a pinch from a drag.
				scaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					// Drags are ignored during a pinch and while more than one finger is down, so
					// scaling does not also shift the picture.
					if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						theImage.setImageMatrix(matrix);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// The drag goes on from the finger that stays down.
					int remaining = event.getActionIndex() == 0 ? 1 : 0;
					lastX = event.getX(remaining);
					lastY = event.getY(remaining);
					// Returning early keeps the update below from resetting the point to pointer
					// 0, which may be the finger that is lifting.
					return true;
				}
				// On down, move and up, the first pointer becomes the new reference, so a fresh
				// touch starts a drag without a jump.
				lastX = event.getX();
				lastY = event.getY();
				return true;
			}
		});

		progressDialog = ProgressDialog.show(ImageZoomActivity.this, "", "Please wait...");
		ImageLoader.getInstance().loadImage(RemoteImageView.uri(photoUrl), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressDialog.dismiss();
				bitmap = loadedImage;
				theImage.setImageBitmap(bitmap);
				// Fitted once the view has its size.
				theImage.post(new Runnable() {
					public void run() {
						fitImage();
					}
				});
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressDialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(ImageZoomActivity.this);
				alert.setTitle("Photo");
				alert.setMessage("The photo could not be loaded.");
				alert.setCancelable(false);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alert.show();
			}
		});
	}

	/**
	 * Scales the whole picture into the view and centres it.
	 */
	void fitImage() {
		float viewWidth = theImage.getWidth();
		float viewHeight = theImage.getHeight();
		// For example, a 1080x1920 view and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54. The
		// picture is then 1080x540 and is shifted down by (1920-540)/2 = 690.
		fitScale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
		scale = fitScale;
		// setScale replaces any earlier zoom and pan instead of adding to them.
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((viewWidth - bitmap.getWidth() * fitScale) / 2, (viewHeight - bitmap.getHeight() * fitScale) / 2);
		theImage.setImageMatrix(matrix);
	}
}
