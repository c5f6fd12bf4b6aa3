/*
 * Shows a grid of RFI photos and returns the edited list to the screen that opened it. init()
 * copies the shared ConstantClass.RFI_photo_file_array into urlList and NewImageList, which then
 * grow in step as photos come from the camera or from DailyLog_Exist_Photos_New. The camera's
 * target file is kept in destination and survives recreation through the saved instance state. The
 * submit button replaces the shared list with NewImageList and finishes with the count. A
 * background POST to the daily-log photo endpoint is parsed on the main thread by handler, which
 * fills photo_file_p and daily_log_id_p.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_New_Request_Photos extends Activity {
	ArrayList<String> bid_id_p = new ArrayList<String>();
	/**
	 * handleMessage fills daily_log_id_p with each result's subconttractor_id and photo_file_p
	 * with its sub_name, at the same index.
	 */
	ArrayList<String> daily_log_id_p = new ArrayList<String>();
	ArrayList<String> photo_file_p = new ArrayList<String>();
	ProgressDialog progressDialog;
	/**
	 * response is written by the worker thread in getHttpResponse and read afterwards by handler
	 * on the main thread.
	 */
	String response, status, message, code, image_path;
	int Recordcount;
	private Handler handlerg = new Handler();
	private GridView gridview = null;
	/**
	 * Names the file the camera writes to. onOptionsItemSelected rebuilds it on every menu choice,
	 * and onCreate restores it when the activity is recreated while the camera is open.
	 */
	File destination;
	private int pos = 0;
	private GridView mGridView;
	private Context mContext;
	private RemoteAdapter mRemoteAdapter;
	/**
	 * Request code 2 for picking existing photos. The submit button's result intent also uses the
	 * same text as an extra key.
	 */
	private static final int RESULT_LOAD_ALL = 2;
	ArrayList<Integer> Thumimagedefault = new ArrayList<Integer>();
	/**
	 * The adapter holds this very list, so each add must be followed by notifyDataSetChanged for
	 * the grid to show it.
	 */
	private List<String> urlList = new ArrayList<String>();
	String imagePath;
	/**
	 * Kept index-aligned with urlList. On submit it is written back to
	 * ConstantClass.RFI_photo_file_array.
	 */
	List<String> NewImageList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// destination must be restored before any result arrives, or onActivityResult could not
		// find the captured file's path after the process was recreated.
		if (savedInstanceState != null
				&& savedInstanceState.getString("destination") != null) {
			destination = new File(savedInstanceState.getString("destination"));
		}
		setContentView(R.layout.rfi_photos);
		bid_id_p.clear();
		daily_log_id_p.clear();
		photo_file_p.clear();
		ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
		ImageView back_btn = (ImageView) findViewById(R.id.submit_btn);
		Button add_btn = (Button) findViewById(R.id.add_photo_btn);
		TextView projectname_txt = (TextView) findViewById(R.id.project_name);
		projectname_txt.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		// init must run here so that mRemoteAdapter exists before onActivityResult calls
		// notifyDataSetChanged on it.
		init();

		// *********************Add photos******************
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choices come from R.menu.menu_main and are handled in onOptionsItemSelected.
				openOptionsMenu();
			}
		});

		// *********************Date******************************
		TextView show_date = (TextView) findViewById(R.id.show_date);
		show_date.setText(ConstantClass.DAILY_LOGS_MONTH + "-"
				+ ConstantClass.DAILY_LOGS_DAY + "-"
				+ ConstantClass.DAILY_LOGS_YEAR);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing first prevents duplicates, because NewImageList already holds the
				// stored paths copied in init. Example: 2 stored paths plus 1 capture leave the
				// shared list at 3 entries and send RESULT_LOAD_ALL = 3.
				ConstantClass.RFI_photo_file_array.clear();
				ConstantClass.RFI_photo_file_array.addAll(NewImageList);
				Intent intent = new Intent();
				intent.putExtra("RESULT_LOAD_ALL", NewImageList.size());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// **************************Check Internet Connection*****************
		if (!CheckInetenetConnection()) {
			Internet_alert();
		}

		// *******************************Home page click*****************************
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder build = new AlertDialog.Builder(
						RFI_New_Request_Photos.this);
				build.setTitle(R.string.task_alert_title);
				build.setMessage(R.string.task_alert_message);
				build.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Leaving through OK goes to Choose_Project_Work without writing
								// NewImageList back, so photos added here are not put into the
								// shared list.
								Intent intent = new Intent(
										RFI_New_Request_Photos.this,
										Choose_Project_Work.class);
								startActivity(intent);
								RFI_New_Request_Photos.this.finish();
							}
						});
				build.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				build.show();
			}
		});
	}

	// ****************Check Internet Connections*****************************
	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Counts a network that is still connecting as available.
		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The OK button only closes the dialog, and onCreate carries on either way.
	 */
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	// ************************Call handler for Thread*******************************
	public void Name_all() {
		// The progress dialog stays up until handler dismisses it. response is assigned inside
		// getHttpResponse before the message is sent, so the handler reads the finished reply.
		progressDialog = ProgressDialog.show(RFI_New_Request_Photos.this, "",
				"Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Built during activity construction on the main thread, so messages from the worker thread
	 * run on the main looper, where dialogs may be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				// A missing key, or a reply that is not JSON, goes to the catch below and shows
				// the "Server not found" alert.
				JSONObject object = new JSONObject(response);
				status = object.getString("Type");
				message = object.getString("Message");
				code = object.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);
				// The comparison is case-sensitive: only "Failed" or "error" counts as failure.
				if (status.equals("Failed") || status.equals("error")) {
					// handleMessage already runs on the main thread, so this Runnable runs at
					// once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Recordcount = 0;
							AlertDialog alertDialog = new AlertDialog.Builder(
									RFI_New_Request_Photos.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							alertDialog.show();
						}
					});
				} else {
					JSONObject jobj = object.getJSONObject("Payload");
					JSONArray jsonArray = jobj.getJSONArray("Results");
					// recordcount arrives as a string. A non-numeric value throws and falls to the
					// catch.
					Recordcount = Integer.parseInt(jobj
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);
					// Results are appended without clearing, so a second fetch adds to the earlier
					// entries.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String sub_name = jsonObj.getString("sub_name");
						String sub_id = jsonObj.getString("subconttractor_id");
						photo_file_p.add(sub_name);
						daily_log_id_p.add(sub_id);
						System.out.println("User Id+++++++++" + sub_id);
					}
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(
						RFI_New_Request_Photos.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		}
	};

	// *************************************Post the data into
	// Server**************************************
	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.DailyLogGetPhoto_url);

			// setDoOutput makes the HTTP connection send a POST. The body is the form string built
			// below: gc_login_id and bidid from the stored preferences.
			URLConnection conn = url.openConnection();

			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			PrefrenceData pref = new PrefrenceData();
			String Data = "gc_login_id="
					+ pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,
							getApplicationContext()) + "&bidid="
					+ pref.getPrefrenceData(ConstantClass.PREF_BIDID,
							getApplicationContext());

			wr.write(Data);
			wr.flush();

			StringBuffer sb = new StringBuffer();

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			wr.close();
			rd.close();
			System.out.println("Response++" + sb.toString());
			response = sb.toString();

		} catch (Exception e) {
			// On failure, response keeps its earlier value, and the handler still runs and parses
			// it.
			e.printStackTrace();

		}

	}

	@Override
	public void onAttachedToWindow() {
		// Opens the add-photo menu as soon as the window is attached, so the choices appear when
		// the screen is entered.
		openOptionsMenu();
	}

	private static final int CAMERA_PIC_REQUEST = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-hh-mm-ss");
		Date datePart = new Date();

		// This runs for every menu item, including picking existing photos, so destination is
		// replaced even when the camera is not used.
		destination = new File(Environment.getExternalStorageDirectory()
				.getPath(), "DCIM/" + dateFormat.format(datePart) + ".png");

		image_path = destination.toString();

		switch (item.getItemId()) {
		case R.id.menu_take_photo:
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the image to destination, so onActivityResult
			// reads that path and ignores the returned intent.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(destination));
			startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
			return true;

		case R.id.menu_Exist:
			Intent intent_exit = new Intent(this, DailyLog_Exist_Photos_New.class);
			// The picker returns its paths as an ArrayList under the extra "RESULT_LOAD_IMAGE".
			startActivityForResult(intent_exit, RESULT_LOAD_ALL);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void init() {
		mContext = this;
		mGridView = (GridView) findViewById(R.id.gridview);

		// Copies the stored paths first, so positions below RFI_photo_file_array.size() hold
		// stored entries. getView chooses its loading path by that boundary.
		for (int i = 0; i < ConstantClass.RFI_photo_file_array.size(); i++) {
			urlList.add(ConstantClass.RFI_photo_file_array.get(i));
			NewImageList.add(ConstantClass.RFI_photo_file_array.get(i));
		}

		mRemoteAdapter = new RemoteAdapter(mContext, urlList);
		mGridView.setAdapter(mRemoteAdapter);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (destination != null) {
			outState.putString("destination", destination.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_PIC_REQUEST) {
			if (resultCode == RESULT_OK) {
				// Relies on destination being set by onOptionsItemSelected or restored in
				// onCreate.
				String photofile_path = destination.getAbsolutePath();
				System.out.println("RESULT_LOAD_IMAGEPath++" + photofile_path);
				NewImageList.add(photofile_path);
				urlList.add(photofile_path);
				// refresh only; init() would append the stored photos again
				mRemoteAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == RESULT_LOAD_ALL) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					@SuppressWarnings("unchecked")
					ArrayList<String> mylist = (ArrayList<String>) bundle
							.getSerializable("RESULT_LOAD_IMAGE");

					// Appended to both lists so they stay index-aligned for getView.
					NewImageList.addAll(mylist);
					urlList.addAll(mylist);
					mRemoteAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class ImageCache extends WeakHashMap<String, Bitmap> {
		private static final long serialVersionUID = 1L;

		public boolean isCached(String url) {
			return containsKey(url) && (get(url) != null);
		}
	}

	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public class RemoteAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> urls;
		private LayoutInflater inflater;

		/**
		 * Keeps a reference to the caller's list rather than a copy. In this activity that list is
		 * urlList, which grows as photos are added.
		 */
		public RemoteAdapter(Context context, List urls) {
			this.mContext = context;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A recycled view reuses the holder stored in its tag instead of calling findViewById
			// again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_photo_layout, null);

				holder = new ViewHolder();
				holder.imageView = (RemoteImageView) convertView
						.findViewById(R.id.remote_image_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The placeholder is set first so that a recycled cell does not show its previous
			// image while the new one loads.
			holder.imageView.setDefaultImage(R.drawable.dowloading_image);
			// Example with 2 stored paths and 3 entries in total: positions 0 and 1 go through
			// setImageUrl, and position 2 is decoded from the file at NewImageList.get(2).
			if (position < ConstantClass.RFI_photo_file_array.size()) {
				holder.imageView.setImageUrl(urls.get(position));
			} else {
				// The BitmapDrawable constructor decodes the file at this path directly.
				File file = new File(NewImageList.get(position));
				BitmapDrawable c = new BitmapDrawable(getResources(),
						file.getAbsolutePath());
				holder.imageView.setImageDrawable(c);
			}

			return convertView;
		}

		class ViewHolder {
			RemoteImageView imageView;
		}
	}

}
