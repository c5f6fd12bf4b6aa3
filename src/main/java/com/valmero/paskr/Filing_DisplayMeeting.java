/*
 * Lists meeting dates from the filing-cabinet endpoint and opens the chosen document in a viewer.
 * onCreate checks connectivity, then GetDataFromServer shows a progress dialog and runs
 * getHttpResponse on a worker thread, which POSTs the type, login id and bid id and stores the raw
 * body in response. The worker then signals handler, which parses on the UI thread, fills the two
 * parallel lists and calls showListView. On a click, image extensions open the image viewer
 * directly; other links go through DownloadFileFromURL, whose content-length check picks the image
 * or PDF viewer.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filing_DisplayMeeting extends Activity {

	/**
	 * Replaced in onCreate by the "type" extra and sent as the "type" POST parameter.
	 */
	String passedType = "0";
	ListView listView;
	ProgressDialog progressDialog;
	/**
	 * Written by the worker thread and read by handler only after the worker's message arrives.
	 */
	String response;
	TextView textTopTitle;
	/**
	 * Parallel to arrayUrl: index i of both comes from the same data entry, so a clicked list
	 * position indexes straight into arrayUrl.
	 */
	ArrayList<String> arrayItems = new ArrayList<String>();
	ArrayList<String> arrayUrl = new ArrayList<String>();
	/**
	 * Kept on the activity because DownloadFileFromURL reads them in onPostExecute, after the
	 * click handler has returned.
	 */
	String selectedLink;
	View selectedView;
	/**
	 * Set by the background task; if that task throws, it keeps the value from the previous click,
	 * which starts as false.
	 */
	boolean downloadFailed = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_list);

		Intent passedIntent = getIntent();
		passedType = passedIntent.getStringExtra("type");

		System.out.println("The passed type value is... " + passedType);

		ImageButton homeButton = (ImageButton) findViewById(R.id.home_btn);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), Home.class);
				startActivity(intent);
			}
		});

		listView = (ListView) findViewById(R.id.filing_list);
		textTopTitle = (TextView) findViewById(R.id.filing_list_name);

		// Setting the project name onto the top title
		TextView projectNameLabel = (TextView) findViewById(R.id.project_name_text);
		projectNameLabel.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		// Connectivity is checked only here; without it the alert is shown, no request is made and
		// the list stays empty.
		if (CheckInternetConnection()) {
			GetDataFromServer();
		} else {
			Internet_alert();
		}
	}

	public void showListView() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.company_list_show, R.id.textname, arrayItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView Clicked item value
				String itemValue = (String) listView.getItemAtPosition(position);

				String passedLink = arrayUrl.get(position);

				// Figures out the file extension
				String extension = passedLink.substring(passedLink.lastIndexOf('.') + 1);
				System.out.println("The file extension is......... " + extension);

				if (extension.equalsIgnoreCase("jpg")
						|| extension.equalsIgnoreCase("jpeg")
						|| extension.equalsIgnoreCase("png")
						|| extension.equalsIgnoreCase("gif")) {
					System.out.println("Filing image viewer - was image");
					Intent intent = new Intent(view.getContext(),
							Filing_Image_Viewer.class);
					intent.putExtra("link", passedLink);
					startActivity(intent);
				} else {
					// Stored before the task starts so onPostExecute knows which link and context
					// to open.
					Filing_DisplayMeeting.this.selectedLink = passedLink;
					Filing_DisplayMeeting.this.selectedView = view;
					
					//Downloads the link to determine that it isn't an issue file link
					new DownloadFileFromURL().execute(passedLink);
				}
			}
		});
	}

	// ===========================================================================================
	// Connecting to server and getting the data
	// ===========================================================================================
	public void GetDataFromServer() {
		System.out.println("Getting data from server.....");

		progressDialog = ProgressDialog.show(Filing_DisplayMeeting.this, "",
				"Please wait...");

		// The request runs off the main thread, and the handler carries the result back to the UI
		// thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				getHttpResponse();

				// Sent whether or not the request succeeded, so handler must cope with a response
				// that was never set.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	// This method stores the data received from the POST call
	public void getHttpResponse() {

		try {
			PrefrenceData pref = new PrefrenceData();
			String bid_id = pref.getPrefrenceData(ConstantClass.PREF_BIDID,
					getApplicationContext());
			String login_id = pref.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			System.out.println("Bid id is..." + bid_id + " and login id is... "
					+ login_id);

			URL callClick = new URL(
					ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");
			System.out.println("------ Calling filing_dailylogs -------");
			
			HttpURLConnection connection = (HttpURLConnection) callClick.openConnection();
			// With output enabled, HttpURLConnection sends the request as a POST carrying the form
			// body.
			connection.setDoOutput(true);
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

			List<Pair> params = new ArrayList<Pair>(3);
			params.add(new Pair("type", passedType));
			params.add(new Pair("gc_login_id", login_id));
			params.add(new Pair("bidid", bid_id));

			// Writes the parameters to the call
			writer.write(getQuery(params));
			
			// Flushing pushes the encoded parameters out before getInputStream waits for the
			// reply.
			writer.flush();
			
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			String line = null;
			
			// Reads the result of the call
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so the body is joined into one string, which still
				// parses as JSON.
				answer.append(line);
			}
			writer.close();
			reader.close();

			// Shows the resulting JSON
			response = answer.toString();
			System.out.println("The response is....." + response);
		} catch (Exception ex) {
			// Any failure, from preferences, URL or IO, ends here and leaves response at its
			// earlier value.
			System.out.println("+++CAUGHT++++");
		}
	}

	// This method converts the pairs and parameters into a URL-encoded query string
	private String getQuery(List<Pair> params) throws UnsupportedEncodingException {
		// For type 3, login "ab c" and bid 7 this builds "type=3&gc_login_id=ab+c&bidid=7",
		// because URLEncoder turns a space into '+'.
		StringBuilder result = new StringBuilder();
		boolean first = true;

		// Loops through each of the given parameters
		for (Pair pair : params) {
			// The flag puts '&' only between pairs; an empty list gives an empty string.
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

	public boolean CheckInternetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		return active != null && active.isConnectedOrConnecting();
	}
	
	public void Internet_alert() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(" Please check your internet connection. Please try again ");
		
		// The OK button only closes the dialog; no retry is made.
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		dialog.show();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before parsing so the dialog closes even when the response is unusable.
			progressDialog.dismiss();

			try {
				// Expects an object with a "type" string and a "data" array whose entries hold
				// "meeting_date" and a "project_minutes" object with a "link".
				JSONObject jObject = new JSONObject(response);
				// The type as string
				String type = jObject.getString("type");

				textTopTitle.setText(type);
				// The data array to store all of the category information
				JSONArray jArray = jObject.getJSONArray("data");

				// Loops through each of the entries found and adds them to the
				// list set
				for (int i = 0; i < jArray.length(); i++) {
					// An entry missing a field throws into the catch, so entries already added
					// stay in the lists but the list view is never shown.
					JSONObject tempObject = jArray.getJSONObject(i);
					JSONObject links = tempObject.getJSONObject("project_minutes");
					
					arrayItems.add(tempObject.getString("meeting_date"));
					arrayUrl.add(links.getString("link"));
				}

				// If there was at least one item, then the list view gets
				// shown, otherwise there is an alert
				if (jArray.length() > 0) {
					showListView();
				} else {
					final AlertDialog dialog = new AlertDialog.Builder(
							Filing_DisplayMeeting.this).create();
					dialog.setMessage("No " + type
							+ ". Tap OK to return to the previous screen.");

					dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									finish();
								}
							});
					dialog.show();
				}
			} catch (Exception ex) {
				// After a parse failure the dialog is already gone and the screen stays without a
				// list.
				Log.e("Crashing.....", "Ahhhhhh");
				System.out.println("Error is " + ex);
			}
		}
	};
	
	/**
	 * Opens a connection to the selected link and uses the reported content length to choose the
	 * viewer.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				// getContentLength gives -1 when the length is unknown, which is treated as a
				// failed download.
				int lenghtOfFile = conection.getContentLength();
				System.out.println("Lengh of file is..." + lenghtOfFile);
				if (lenghtOfFile == -1){
					//Failed to download the file
					downloadFailed = true;
				}
				else
					downloadFailed = false;
			} catch (Exception e) {
				// On error downloadFailed is left unchanged, so the viewer choice follows the last
				// successful check.
				Log.e("Error: ", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if(downloadFailed){
				//The get failed, so display as an image
				System.out.println("Filing image viewer");
				// onPostExecute runs on the UI thread, so starting the activity here is allowed.
				Intent intent = new Intent(selectedView.getContext(),
						Filing_Image_Viewer.class);
				intent.putExtra("link", selectedLink);
				startActivity(intent);
			}else{
				//The get was success, meaning that it's s pdf
				System.out.println("Filing PDF Viewer");
				Intent intent = new Intent(selectedView.getContext(),
						Filing_PDF_Viewer.class);
				intent.putExtra("link", selectedLink);
				startActivity(intent);
			}
		}

	}
}
