/*
 * Shows a grid of thumbnails for the image file paths passed in the launching Intent under
 * "array". Tapping a cell opens ImageZoomActivity with that cell's path, and the submit button
 * only closes the screen. init builds a RemoteAdapter over the arrayImagePaths list. The adapter's
 * getView decodes each file on demand through decodeSampledBitmapFromResource, which sizes the
 * decode with calculateInSampleSize. A successful result for request code 1 or 2 reruns init,
 * which rebuilds the grid.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class RFI_Add_Photos extends Activity {
	private GridView girGridView;
	String image_path;
	File destination;
	ProgressDialog progressDialog;
	int Recordcount;
	String message, status, response, code;
	String imagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_photos);
		
		Button submit_btn = (Button) findViewById(R.id.submit_btn);
		Button add_photo_btn = (Button) findViewById(R.id.add_photo_btn);

		// init reads this field, so it must be assigned before init runs. The adapter and the
		// click listener both index this same list instance.
		arrayImagePaths = getIntent().getStringArrayListExtra("array");

		init();
		
		submit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RFI_Add_Photos.this.finish();
			}
		});

	}

	@Override
	public void onAttachedToWindow() {
		Log.d("onAttachedWindow", "onAttached");
		// Runs once the window is attached, so the options menu opens as soon as the screen
		// appears.
		openOptionsMenu();
	}

	/** A grid view which will contain the thumbnail images. */
	private GridView mGridView;
	/** Our images remote adapter. */
	private RemoteAdapter mRemoteAdapter;
	private Context mContext;
	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private Handler handlerg = new Handler();
	private GridView gridview = null;
	private int pos = 0;
	int flag = 0;

	/**
	 * Each call creates a fresh adapter and replaces the grid's previous one. The click handler
	 * maps the grid position straight into arrayImagePaths, so the adapter's list and this field
	 * must stay the same list.
	 */
	private void init() {
		mContext = this;
		mGridView = (GridView) findViewById(R.id.gridview);
		mRemoteAdapter = new RemoteAdapter(mContext, arrayImagePaths);
		mGridView.setAdapter(mRemoteAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				Intent intent = new Intent(getApplicationContext(), ImageZoomActivity.class);
				intent.putExtra("photoUrl", arrayImagePaths.get(pos));
				startActivity(intent);
			}
		});

	}

	/**
	 * Decodes the file twice. The bounds-only pass fills outWidth and outHeight without allocating
	 * pixels, and the second pass decodes at the computed sample size. Returns null when the file
	 * cannot be decoded.
	 */
	public Bitmap decodeSampledBitmapFromResource(String imagePath, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * Returns a power of two that keeps both decoded sides at or above the requested size. For
	 * example, a 1600x1200 image with a 100x100 request gives halves of 800x600. The factor then
	 * grows 1, 2, 4, 8, and at 8 the halved height gives 600/8=75, which is not above 100, so 8 is
	 * returned and the image decodes to 200x150. An image no larger than the request in either
	 * dimension gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;

			}
		}
		return inSampleSize;
	}

	ArrayList<Integer> Thumimagedefault = new ArrayList<Integer>();
	ArrayList<String> arrayImagePaths = new ArrayList<String>();

	/**
	 * Only request codes 1 and 2 with RESULT_OK are handled, and each ends by rebuilding the grid
	 * through init. Cancelled results and other codes do nothing. Code 2 also requires a non-null
	 * result Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {

					String capturedPath = destination.getAbsolutePath();
					System.out.println("RESULT_LOAD_IMAGEPath++" + capturedPath);
					flag = 1;
					init();
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						ArrayList selectedPaths = (ArrayList) data.getExtras().getSerializable("RESULT_LOAD_IMAGE");

						flag = 1;
						init();
					}
				}
				break;
		}

	}

	ArrayList<Bitmap> images = new ArrayList<Bitmap>();

	/**
	 * Holds the list it is given rather than a copy, so position n always refers to urls.get(n).
	 * Item ids are simply positions.
	 */
	public class RemoteAdapter extends BaseAdapter {
		/** The list of images to load in the grid. */
		private List<String> urls;

		/** Our layout inflator. */
		private LayoutInflater inflater;

		/** The activity context. */
		private Context mContext;

		public RemoteAdapter(Context context, List urls) {
			// Set the context
			this.mContext = context;

			// Our list of urls.
			this.urls = urls;

			// Get the inflator.
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			return urls.size();
		}

		@Override
		public Object getItem(int position) {

			return urls.get(position);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a cell only when no recycled view is offered. A recycled view carries its
			// holder in the tag, which avoids repeating findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_photo_layout, null);
				holder = new ViewHolder();
				holder.imageView = (RemoteImageView) convertView.findViewById(R.id.remote_image_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bitmap myBitmap = null;

			// Decodes synchronously each time a cell is bound, with no caching. A failed decode
			// yields null, which leaves the cell without an image.
			myBitmap = decodeSampledBitmapFromResource(urls.get(position), 100, 100);
			holder.imageView.setImageBitmap(myBitmap);

			return convertView;
		}

		class ViewHolder {
			RemoteImageView imageView;
		}
	}

	/**
	 * Recycles every bitmap held in images once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int queuePointer = 0; queuePointer < images.size(); queuePointer++) {
			images.get(queuePointer).recycle();
		}
	}

	/**
	 * Scales so the smaller rounded side ratio against 350 becomes the sample size. For example, a
	 * 1400x700 image gives a width ratio of 4 and a height ratio of 2, so it samples at 2 and
	 * decodes to 700x350.
	 */
	private Bitmap resize(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // Set this to true first. Then the
											// bmpFactory won't actually create a bitmap in memory, but only returns its bounds
		Bitmap bmp = BitmapFactory.decodeFile(path, options); // Returns null. We now have the bounds information filled into options

		int h = options.outHeight;
		int w = options.outWidth;

		int sampleSize = 1; // Default. No resize

		if (w > 350 || h > 350) { // Limits. The smaller ratio of the two sides is used as the sample size.
			int heightRatio = Math.round((float) h / (float) 350);
			int widthRatio = Math.round((float) w / (float) 350);
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// A narrow image can round one ratio to zero. For example, 400x100 gives a height ratio of
		// round(0.29)=0, so the size is clamped back to 1.
		if (sampleSize == 0) {
			sampleSize = 1;
		}

		// Decode for real
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		bmp = BitmapFactory.decodeFile(path, options);

		return bmp;
	}

	/**
	 * Keys are held weakly, so entries can disappear once a key is no longer referenced elsewhere.
	 * isCached requires both a present key and a non-null bitmap.
	 */
	public class ImageCache extends WeakHashMap<String, Bitmap> {

		private static final long serialVersionUID = 1L;

		public boolean isCached(String key) {
			return containsKey(key) && get(key) != null;
		}

	}
}
