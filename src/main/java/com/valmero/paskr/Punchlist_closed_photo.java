/*
 * Lets a user add photos to a punch-list item and then close that item on the server. The grid
 * starts from the paths in ConstantClass.pu_View_Photo_array. The options menu adds photos from
 * the camera (request 1) or a picker activity (request 2), and each new path goes into the grid
 * lists, the shared array and the upload list before init rebuilds the adapter. On submit, added
 * photos are uploaded one by one on a worker thread, and handler starts Close_Punchlist only on an
 * "ok" reply; with no added photos the close request is sent directly. handler_close reads the
 * close reply and ends the activity.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class Punchlist_closed_photo extends Activity
{
	/**
	 * Target file of the current camera capture. onActivityResult reads its path, so
	 * onSaveInstanceState stores it and onCreate restores it, which lets it survive recreation
	 * while the camera app is in front.
	 */
	File destination;
	String imagePath;
	String image_path;
	int Recordcount;
	/**
	 * Authority passed to FileProvider.getUriForFile; it has to match a provider authority
	 * declared for the app or URI creation fails.
	 */
	private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";

	/**
	 * Shared by both network steps: each one shows it before starting its thread, and the matching
	 * handler dismisses it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the reply of the most recent photo upload. Each upload overwrites it, so handler
	 * judges the whole batch by the last reply, and null marks a batch that threw.
	 */
	String response;
	String code, message, status;

	/**
	 * Reply from the close request; it keeps its earlier value if that request throws.
	 */
	String response_closed;

	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	String getId;

	private Handler handlerg = new Handler();
	private Context mContext;
	private GridView mGridView;
	private RemoteAdapter mRemoteAdapter;
	private GridView gridview = null;
	private GridView girGridView;
	private int pos = 0;
	ArrayList<Integer> Thumimagedefault = new ArrayList<Integer>();
	private List<String> urlList = new ArrayList<String>();
	
	/**
	 * Parallel to urlList index for index; getView reads local files from it for positions past
	 * the shared array's size.
	 */
	List<String> NewImageList = new ArrayList<String>();

	/**
	 * Holds only the photos added on this screen since onCreate; these are the ones uploaded on
	 * submit.
	 */
	List<String> NewImageSelect = new ArrayList<String>();
	
	/**
	 * Stays 0 until the first photo is added. After that, init skips copying the shared array, so
	 * urlList is not filled a second time.
	 */
	int flag=0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchlist_close_photos);
		if (savedInstanceState != null && savedInstanceState.getString("destination") != null) {
			destination = new File(savedInstanceState.getString("destination"));
		}
		// The lists are emptied before init copies the shared array into them, so the grid starts
		// from the shared array alone and the upload list starts empty.
		NewImageSelect.clear();

		urlList.clear();
		NewImageList.clear();

		getId = getIntent().getStringExtra("listId");
		Button submit_btn = (Button) findViewById(R.id.submit_btn);
		Button add_photo_btn = (Button) findViewById(R.id.add_photo_btn);

		init();

		add_photo_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openOptionsMenu();
			}

		});

		submit_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When offline, only an alert is shown. With added photos the upload runs first
				// and its handler chains the close; with none, the close is sent directly.
				if (CheckInetenetConnection())
				{
					System.out.println("get_size_of_img_array"
							+ NewImageSelect.size());
					if (NewImageSelect.size() != 0)
					{
						SendPhoto_all();

					}
					else
					{
						Close_Punchlist();
					}

				}
				else
				{
					Internet_alert();
				}
			}
		});

	}

	public boolean CheckInetenetConnection()
	{
		// A network that is still connecting counts as available; a null active network means
		// none.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
		{

			return true;

		}
		else
		{

			return false;

		}
	}

	public void Internet_alert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");

		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.show();

	}

	public void SendPhoto_all()
	{
		progressDialog = ProgressDialog.show(Punchlist_closed_photo.this, "",
				"Please wait...");

		// Network work runs off the main thread. The empty message hands control to handler, which
		// was created with the activity on the main thread, so it can touch the dialog and views.
		new Thread()
		{
			public void run()
			{
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void getHttpResponse()
	{
		try
		{
			// Each photo goes as a separate multipart request carrying the login id and item id.
			// An exception stops the loop, so photos before it stay sent and later ones are
			// skipped.
			for (int i = 0; i < NewImageSelect.size(); i++)
			{
				PrefrenceData pref_data = new PrefrenceData();
				String loginid = pref_data.getPrefrenceData(
						ConstantClass.PREF_LOGINUSERID,
						getApplicationContext());

				// A file that can't be decoded gives a null bitmap; compress then throws into the
				// catch below.
				Bitmap bm = resize(NewImageSelect.get(i));
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bytes sent are the downsampled bitmap re-encoded as JPEG at quality 75, not
				// the original file.
				bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				byte[] byteArrayImage = baos.toByteArray();

				MultipartPost post = new MultipartPost(ConstantClass.PunchList_Photo_post_url, "UTF-8");

				post.addFilePart("Image", byteArrayImage);
				post.addFormField("gc_login_id", loginid);
				post.addFormField("PL_Item_Id", getId);

				response = post.finish();

				System.out
						.println("Punchlist_closed_photo send_photo_all response is...."
								+ response);
			}

		}
		catch (Exception error)
		{
			System.out.println("error+" + error);
			// A null response makes handler's JSON parse fail, so the user sees the "Server not
			// found" alert and the close is never sent.
			response = null;
		}
	}

	public void Close_Punchlist()
	{
		progressDialog = ProgressDialog.show(Punchlist_closed_photo.this, "",
				"Please wait...");

		new Thread()
		{
			public void run()
			{
				getHttpResponse_closed();
				handler_close.sendEmptyMessage(0);
			}
		}.start();
	}

	public void getHttpResponse_closed()
	{
		try
		{
			PrefrenceData pref_data = new PrefrenceData();

			String bidid = pref_data.getPrefrenceData(ConstantClass.PREF_BIDID,
					getApplicationContext());

			String loginid = pref_data.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			Calendar calendar = Calendar.getInstance();
			// The closing date is sent as device-locale text built from the current time.
			String current_date = calendar.getTime().toLocaleString();

			URL hp = new URL(ConstantClass.PunchList_close_url);

			System.out.println("------ Calling close_punchlist (no photos) -------");

			// setDoOutput(true) turns the request into a POST whose body is the url-encoded form
			// written below.
			HttpURLConnection hpcon = (HttpURLConnection) hp.openConnection();
			hpcon.setDoOutput(true);
			OutputStreamWriter osw = new OutputStreamWriter(
					hpcon.getOutputStream());

			List<Pair<String, String>> nameValuePairs_closed = new ArrayList<Pair<String, String>>(
					4);
			nameValuePairs_closed.add(new Pair<String, String>("PL_Item_Id",
					getId));
			nameValuePairs_closed.add(new Pair<String, String>("gc_login_id",
					loginid));
			nameValuePairs_closed
					.add(new Pair<String, String>("Bid_id", bidid));
			nameValuePairs_closed.add(new Pair<String, String>("Date_closed",
					current_date));

			osw.write(getQuery(nameValuePairs_closed));

			osw.flush();

			StringBuffer sb_close = new StringBuffer();
			// Reading the input stream sends the request and waits for the reply. An error status
			// makes getInputStream throw, and the catch absorbs it.
			BufferedReader br_close = new BufferedReader(new InputStreamReader(
					hpcon.getInputStream()));

			String data_close;
			while ((data_close = br_close.readLine()) != null)
			{
				sb_close.append(data_close);
			}

			osw.close();
			br_close.close();

			response_closed = sb_close.toString();

			System.out.println("The response is....." + response_closed);

		}
		catch (Exception error)
		{
			System.out.println("error+" + error);
		}
	}

	/**
	 * Builds an x-www-form-urlencoded body in list order. For example,
	 * [(PL_Item_Id,"12"),(gc_login_id,"a b")] gives "PL_Item_Id=12&gc_login_id=a+b". A null value
	 * throws at toString, and getHttpResponse_closed catches that.
	 */
	private String getQuery(List<Pair<String, String>> params)
			throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Pair<String, String> pair : params)
		{
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
		}

		System.out.println("Running getquery.....");
		System.out.println("Result is..." + result);

		return result.toString();
	}

	/**
	 * Runs on the main thread after the upload thread finishes. Type "ok" starts the close
	 * request, and "Failed" or "error" shows the server's message while the screen stays open. Any
	 * other Type does nothing further. A parse failure or a missing key shows "Server not found".
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDialog.dismiss();

			try
			{
				JSONObject json_1 = new JSONObject(response);
				status = json_1.getString("Type");
				message = json_1.getString("Message");
				code = json_1.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);

				if (status.equals("Failed") || status.equals("error"))
				{

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							AlertDialog alertDialog = new AlertDialog.Builder(
									Punchlist_closed_photo.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							alertDialog.show();
						}
					});
				}

				else if (status.equals("ok"))
				{
					// The item is closed only when the last upload reply says "ok".
					Close_Punchlist();
				}

			}
			catch (Exception error)
			{
				System.out.println("Error on login" + error);

				AlertDialog alertDialog = new AlertDialog.Builder(
						Punchlist_closed_photo.this).create();
				alertDialog.setCanceledOnTouchOutside(false);

				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
							}
						});
				alertDialog.show();
			}

		}

	};

	/**
	 * Needs a Payload object plus Type, Message and Code, and a missing one sends control to the
	 * catch. Both "ok" and "Failed"/"error" show the server's message, and dismissing it returns
	 * RESULT_OK and finishes. The catch alert finishes without setting a result.
	 */
	private Handler handler_close = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDialog.dismiss();

			try
			{
				JSONObject json_1 = new JSONObject(response_closed);
				// The Payload value is never used; the lookup only makes a reply without it throw
				// into the catch.
				json_1.getJSONObject("Payload");
				status = json_1.getString("Type");
				message = json_1.getString("Message");
				code = json_1.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);

				if (status.equals("Failed") || status.equals("error"))
				{

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							AlertDialog alertDialog = new AlertDialog.Builder(
									Punchlist_closed_photo.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{

											Intent intent = new Intent();
											setResult(RESULT_OK, intent);
											finish();

										}
									});
							alertDialog.show();
						}
					});
				}

				else if (status.equals("ok"))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(
							Punchlist_closed_photo.this).create();
					alertDialog.setMessage(message);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{

									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();

								}
							});
					alertDialog.show();
				}
			}
			catch (Exception error)
			{
				System.out.println("Error on login" + error);

				AlertDialog alertDialog = new AlertDialog.Builder(
						Punchlist_closed_photo.this).create();
				alertDialog.setCanceledOnTouchOutside(false);

				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{

								finish();
							}
						});
				alertDialog.show();
			}

		}

	};

	/**
	 * isCached needs the key to be present and its value non-null, since a key can map to null.
	 * WeakHashMap holds keys weakly, so an entry can disappear once its url string is not
	 * referenced anywhere else.
	 */
	public class ImageCache extends WeakHashMap<String, Bitmap>
	{
		private static final long serialVersionUID = 1L;

		public boolean isCached(String url)
		{
			return containsKey(url) && get(url) != null;
		}
	}

	/**
	 * Called from onCreate and after each added photo. Each call builds a new adapter over the
	 * same urlList so the grid shows new entries; only the first call, while flag is 0, copies the
	 * shared array.
	 */
	private void init()
	{
		mContext = this;
		mGridView = (GridView) findViewById(R.id.gridview);
		
		if (flag==0)
		{
		for (int i = 0; i < ConstantClass.pu_View_Photo_array.size(); i++)
		{
			urlList.add(ConstantClass.pu_View_Photo_array.get(i));
			NewImageList.add(ConstantClass.pu_View_Photo_array.get(i));
			
			Log.e("path differnces", "" + ConstantClass.pu_View_Photo_array.get(i));
		}
		}
		
		mRemoteAdapter = new RemoteAdapter(mContext, urlList);
		mGridView.setAdapter(mRemoteAdapter);
		Log.e("Photo Array", "" + ConstantClass.pu_View_Photo_array.size());

		// Registering again on each init replaces the earlier listener instead of adding one more.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(getApplicationContext(),
						ImageZoomActivity.class);

				// Only entries in the shared array open the zoom view; it holds every grid entry in
				// grid order, so the tapped photo opens.
				if (ConstantClass.pu_View_Photo_array.size() > position)
				{

					intent.putExtra("photoUrl",
							ConstantClass.pu_View_Photo_array.get(position));
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * urls is the activity's urlList itself, assigned without copying, so adding to that list
	 * changes what the adapter reports.
	 */
	public class RemoteAdapter extends BaseAdapter
	{

		private Context mContext;
		private List<String> urls;
		private LayoutInflater inflater;

		public RemoteAdapter(Context pContext, List pUrls)
		{
			mContext = pContext;
			urls = pUrls;
			inflater = (LayoutInflater) pContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return urls.size();
		}

		@Override
		public Object getItem(int position)
		{
			return urls.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		class ViewHolder
		{
			RemoteImageView imageView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycles the row view and keeps its image view in a tag holder, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.grid_photo_layout,
						null);

				holder = new ViewHolder();
				holder.imageView = (RemoteImageView) convertView
						.findViewById(R.id.remote_image_view);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset to the placeholder on every bind, because a recycled view still shows the
			// image of the row it last displayed.
			holder.imageView.setDefaultImage(R.drawable.dowloading_image);
			
			
			
			// Positions within the shared array load through setImageUrl. Other positions read the
			// file at the same index of NewImageList, which depends on NewImageList and urlList
			// staying parallel.
			if(position < ConstantClass.pu_View_Photo_array.size())
			{
				holder.imageView.setImageUrl(urls.get(position));
			}else
			{
				
				File imgFile = new  File(NewImageList.get(position));

				// Decodes the file at full size into a drawable for the cell.
				BitmapDrawable d = new BitmapDrawable(getResources(), imgFile.getAbsolutePath());
				holder.imageView.setImageDrawable(d);

				
				
				
			}
			

			return convertView;
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		// Opens the menu as soon as the window attaches, so the choice of photo source shows when
		// the screen appears; the add-photo button reopens it.
		this.openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());

		// Set on every menu selection, but the camera option replaces it again in openCamera, so
		// this DCIM path is only kept for the picker and other items.
		destination = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/" + timeStamp + ".png");

		image_path = destination.toString();

		switch (item.getItemId()) {
			case R.id.menu_take_photo:
				// Request code 1 links to onRequestPermissionsResult, which opens the camera once
				// permission is granted.
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] {
							android.Manifest.permission.CAMERA
					}, 1);
				} else {
					openCamera();
				}
				return true;
			case R.id.menu_Exist:
				// The picker's list of paths comes back as request code 2 under the
				// "RESULT_LOAD_IMAGE" extra.
				Intent i = new Intent(Punchlist_closed_photo.this,DailyLog_Exist_Photos_New.class);
				startActivityForResult(i, 2);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				} else {
					// Refusing camera permission closes the whole screen, not just the camera
					// option.
					finish();
				}
				break;
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (destination != null) {
			outState.putString("destination", destination.getAbsolutePath());
		}
	}

	public void openCamera() {
		Intent camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is "IMG_" plus the time to the second on a 12-hour clock, with no file
		// extension.
		String fileName = "IMG_" + new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
		// Lives in the app's internal files directory; the camera app can write there only through
		// the FileProvider content URI made below.
		File storageDir = new File(getFilesDir(), "appimages/");
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		destination = new File(storageDir, fileName);

		Uri _uri = FileProvider.getUriForFile(this, CAPTURE_IMAGE_FILE_PROVIDER, destination);

		// With EXTRA_OUTPUT the camera writes the picture to that URI, so the result Intent is not
		// read for the image.
		camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, _uri);
		if (destination != null) {
			startActivityForResult(camera_Intent, 1);
		} else {
			displayMessage("Can't find directory for storage.");
		}
	}
	private void displayMessage(String errMsg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Error");

		alertDialog.setMessage(errMsg);
		// OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Showing Alert Messages
		alertDialog.show();
	}






	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{



		// Request 1 is the camera and request 2 is the picker; other codes and any result other
		// than RESULT_OK leave every list unchanged.
		if (requestCode == 1)
		{

			if (resultCode == Activity.RESULT_OK)
			{
				// Relies on destination still pointing at the capture file, which the saved
				// instance state keeps after recreation.
				String selectedImagePath = destination.getAbsolutePath();
				System.out.println("RESULT_LOAD_IMAGEPath++" + selectedImagePath);

				// The same path goes into all four lists, so grid positions, the upload list and
				// the zoom array stay aligned.
				NewImageList.add(selectedImagePath);

				urlList.add(selectedImagePath);

				NewImageSelect.add(selectedImagePath);
				// Kept in step with urlList, as picked photos are, so a later pick lines up too.
				ConstantClass.pu_View_Photo_array.add(selectedImagePath);
				flag=1;
				
				init();

				
			}
		}
		
		else if (requestCode == 2)
		{
			if (resultCode == Activity.RESULT_OK)
			 {
				  if(data!=null){
			            Bundle extras = data.getExtras();
			       	 
			            @SuppressWarnings("unchecked")
						ArrayList<String> OrderList = (ArrayList<String>)extras.getSerializable("RESULT_LOAD_IMAGE");
			        
			        // Picked paths are appended in the order the picker returned them, after any
			        // photos already shown.
			        NewImageList.addAll(OrderList);
					
					urlList.addAll(OrderList);
					
					NewImageSelect.addAll(OrderList);
					// Picked photos are also appended to the shared array, as camera photos are, so
					// getView treats them like the earlier entries and they open in the zoom view.
					ConstantClass.pu_View_Photo_array.addAll(OrderList);

					
					// Marks that photos were added, so the init call below keeps the lists it
					// already has instead of copying the shared array again.
					flag=1;
					
					init();
	            
				  }
			 }
		}

	}
	
	/**
	 * Two passes: a bounds-only decode reads the size, then a sampled decode loads it. For
	 * example, 3000x2000 gives ratios round(2000/350)=6 and round(3000/350)=9, and the smaller
	 * one, 6, becomes inSampleSize.
	 */
	private Bitmap resize(String fileName) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);

		int targetHeight = 350;
		int targetWidth = 350;
		int sampleSizeList;

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		if (imageWidth > targetWidth || imageHeight > targetHeight) {
			// Sample by the smaller of the rounded height and width ratios.
			int sampleSizeHight = Math.round((float) imageHeight / (float) targetHeight);
			int sampleSizeWidth = Math.round((float) imageWidth / (float) targetWidth);



			sampleSizeList = Math.round((sampleSizeHight < sampleSizeWidth) ? sampleSizeHight : sampleSizeWidth);
		} else {
			sampleSizeList = 1;
		}

		// A ratio can round to 0. For example, 360x100 gives round(100/350)=0 and
		// round(360/350)=1; the minimum is 0, which becomes 1 here, so the image decodes at full
		// size.
		int sampleSize = (sampleSizeList== 0)?1:sampleSizeList;

		options.inSampleSize = sampleSize;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		int desiredWidth = imageWidth/sampleSize;
		int desiredHeight = imageHeight/sampleSize;
		// The decoder may round inSampleSize down to a power of two, so the result can be larger
		// than the ratio suggests. An unreadable file returns null.
		return BitmapFactory.decodeFile(fileName, options);
	}
}
