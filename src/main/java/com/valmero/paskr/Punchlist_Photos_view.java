/*
 * Shows a grid of punchlist photos whose URLs come from the shared
 * ConstantClass.pu_View_Photo_array, which init copies once into urlList and NewImageList.
 * RemoteAdapter binds each cell to a RemoteImageView: it loads the image from the URL, or, for
 * positions past the shared list's current size, decodes a local file named in NewImageList.
 * Tapping a cell opens ImageZoomActivity with that photo's URL. The submit button closes the
 * screen, and the home button asks for confirmation before opening Choose_Project_Work and
 * finishing. An empty photo list shows a message whose OK button closes the activity.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class Punchlist_Photos_view extends Activity {

	private GridView mGridView;
	private Context mContext;
	private RemoteAdapter mRemoteAdapter;
	private GridView girGridView;
	private Handler handlerg = new Handler();
	/**
	 * Static, so it outlives this activity and is shared by every instance of it.
	 */
	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private GridView gridview = null;
	private int pos = 0;
	ProgressDialog progressDialog;

	int Recordcount;
	String code, message, response, status;

	ArrayList<Integer> Thumimagedefault = new ArrayList<Integer>();

	private List<String> urlList = new ArrayList<String>();
	List<String> NewImageList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchlist_photos);
		ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
		ImageView submit_btn = (ImageView) findViewById(R.id.submit_btn);
		// init looks up the grid by id and binds the adapter, so it has to run after
		// setContentView.
		init();

		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the viewer without setting a result.
				finish();

			}
		});
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						Punchlist_Photos_view.this);
				alert.setTitle(R.string.task_alert_title);
				alert.setMessage(R.string.task_alert_message);
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Opens the project chooser, and finishing removes this screen
								// from the back stack so Back does not return to the grid.
								Intent task_row_item = new Intent(
										Punchlist_Photos_view.this,
										Choose_Project_Work.class);
								startActivity(task_row_item);
								finish();
							}
						});

				alert.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				alert.show();

			}
		});
	}

	private void init() {

		mContext = this;

		mGridView = (GridView) findViewById(R.id.gridview);
		// Both lists are cleared before copying, so running init again does not append duplicate
		// entries.
		urlList.clear();
		NewImageList.clear();

		System.out.println("kkkkkk:::::"
				+ ConstantClass.pu_View_Photo_array.size());

		// urlList backs the adapter, and NewImageList holds the same entries for the file-path
		// branch in getView.
		for (int i = 0; i < ConstantClass.pu_View_Photo_array.size(); i++) {
			urlList.add(ConstantClass.pu_View_Photo_array.get(i));
			NewImageList.add(ConstantClass.pu_View_Photo_array.get(i));

		}

		// With no photos, OK finishes the activity, and outside touches cannot dismiss the dialog.
		// The adapter is still set below, so the grid shows empty until then.
		if (ConstantClass.pu_View_Photo_array.size() == 0) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setCanceledOnTouchOutside(false);
			alert.setMessage("No Photo Exists For this punchlist");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}

		mRemoteAdapter = new RemoteAdapter(mContext, urlList);
		mGridView.setAdapter(mRemoteAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent i = new Intent(getApplicationContext(),
						ImageZoomActivity.class);
				// The URL is read from the shared array by position, not from urlList, so it
				// matches the tapped cell only while that array is unchanged since init.
				i.putExtra("photoUrl",
						ConstantClass.pu_View_Photo_array.get(position));
				startActivity(i);
			}
		});
	}

	public class RemoteAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> urls;
		private LayoutInflater inflater;

		/**
		 * Stores the caller's list itself, not a copy, so getCount and getItem follow later
		 * changes to urlList.
		 */
		public RemoteAdapter(Context context, List urls) {
			mContext = context;
			this.urls = urls;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			RemoteImageView imageView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A null convertView means there is no recycled cell, so the layout is inflated and
			// its image view is cached in a ViewHolder tag. Otherwise the tag is reused, which
			// skips findViewById.
			if (convertView == null) {
				v = inflater.inflate(R.layout.grid_photo_layout, null);
				holder = new ViewHolder();
				holder.imageView = (RemoteImageView) v
						.findViewById(R.id.remote_image_view);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// The placeholder is set on every bind, before the image source, because a recycled
			// cell may still hold another position's image.
			holder.imageView
					.setDefaultImage(R.drawable.dowloading_image);
			// Example: with 5 entries in the shared array, positions 0 to 4 load by URL. Position
			// 5 occurs only if urls holds more entries, and it is then decoded from NewImageList
			// as a file path.
			if (position < ConstantClass.pu_View_Photo_array.size()) {
				holder.imageView.setImageUrl(urls.get(position));

			} else {
				File imgFile = new File(NewImageList.get(position));

				BitmapDrawable background = new BitmapDrawable(getResources(),
						imgFile.getAbsolutePath());
				holder.imageView.setImageDrawable(background);
			}

			return v;
		}
	}

	/**
	 * A weak-keyed bitmap map. isCached is true only when the key is present and its bitmap is not
	 * null.
	 */
	public class ImageCache extends WeakHashMap<String, Bitmap> {
		private static final long serialVersionUID = 1L;

		public boolean isCached(String urlString) {
			return (this.containsKey(urlString)
					&& this.get(urlString) != null ? true : false);
		}
	}
}
