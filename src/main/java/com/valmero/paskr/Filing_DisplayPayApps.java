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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows pay applications in groups: owner A, then owner B, then one group per subcontractor. Each
 * child opens in the image viewer or the PDF viewer.
 */
public class Filing_DisplayPayApps extends Activity {

	String passedType = "0";
	ExpandableListView listView;
	private Filing_CustomExpandable mAdapter;
	ProgressDialog progressDialog;
	String response;
	TextView textTopTitle;
	List<String> listHeaders;
	/**
	 * hashItems and hashUrls are keyed by the group's header index as a string, the same value
	 * onChildClick builds from groupPosition. For any key, the two lists are parallel by child
	 * position.
	 */
	HashMap<String, List<String>> hashItems;
	HashMap<String, List<String>> hashUrls;
	String selectedLink;
	View selectedView;
	boolean downloadFailed = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_expandable_list);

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

		// Setting the screen title onto the top title
		listView = (ExpandableListView) findViewById(R.id.filing_expandable);
		textTopTitle = (TextView) findViewById(R.id.filing_list_name);
		textTopTitle.setText("Pay Applications");

		TextView projectNameLabel = (TextView) findViewById(R.id.project_name_text);
		projectNameLabel.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		listHeaders = new ArrayList<String>();
		hashItems = new HashMap<String, List<String>>();
		hashUrls = new HashMap<String, List<String>>();

		if (CheckInternetConnection()) {
			GetOwnerDataFromServer();
		} else {
			Internet_alert();
		}
	}

	public void showListView() {
		mAdapter = new Filing_CustomExpandable(Filing_DisplayPayApps.this,
				listHeaders, hashItems);
		listView.setAdapter(mAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				
				// Item clicked
				String groupPositionString = String.valueOf(groupPosition);
				
				// ListView Clicked item value
				String itemValue = hashUrls.get(groupPositionString)
						.get(childPosition);

				// Figures out the file extension
				String extension = itemValue.substring(itemValue.lastIndexOf('.') + 1);
				System.out.println("The file extension is......... "
						+ extension);

				if (extension.equalsIgnoreCase("jpg")
						|| extension.equalsIgnoreCase("jpeg")
						|| extension.equalsIgnoreCase("png")
						|| extension.equalsIgnoreCase("gif")) {
					Intent intent = new Intent(view.getContext(),
							Filing_Image_Viewer.class);
					intent.putExtra("link", itemValue);
					startActivity(intent);
				} else {
					// onPostExecute reads these fields, so they are set before the probe starts; a
					// second click before it finishes replaces them.
					selectedLink = itemValue;
					selectedView = view;

					// Downloads the link to determine that it isn't an issue
					// file link
					new DownloadFileFromURL().execute(itemValue);
				}
				// Returning false reports the click as not handled.
				return false;
			}
		});
	}

	// ===========================================================================================
	// Connecting to server and getting the data for owner A and B
	// ===========================================================================================
	
	public void GetOwnerDataFromServer() {
		
		progressDialog = ProgressDialog.show(Filing_DisplayPayApps.this, "",
				"Please wait...");

		Thread thread = new Thread() {
			@Override
			public void run() {
				getOwnerHttpResponse();
				// This is sent even when the request failed. response then keeps its earlier
				// value, null at first, and the parse in ownerHandler throws into its catch.
				ownerHandler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	// This method stores the data received from the POST call
	public void getOwnerHttpResponse() {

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
			// setDoOutput makes this a POST carrying the written body. The body is flushed before
			// getInputStream sends the request.
			connection.setDoOutput(true);
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

			List<Pair> params = new ArrayList<Pair>(3);
			// The owner request always sends type "11", while the subcontractor request sends the
			// type from the intent.
			params.add(new Pair("type", "11"));
			params.add(new Pair("gc_login_id", login_id));
			params.add(new Pair("bidid", bid_id));

			// Writes the parameters to the call
			writer.write(getQuery(params));
			
			writer.flush();
			
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String line = null;
			
			// Reads the result of the call
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			writer.close();
			reader.close();

			// Shows the resulting JSON
			response = answer.toString();
			System.out.println("The response is....." + response);
		} catch (Exception ex) {
			System.out.println("+++CAUGHT++++");
		}
	}

	// This method converts the pairs and parameters into a URL-encoded query string
	private String getQuery(List<Pair> params)
			throws UnsupportedEncodingException {
		// Pairs are joined in list order with UTF-8 form encoding, so ("type","11") and
		// ("bidid","a b") give "type=11&bidid=a+b". A null value throws on toString.
		StringBuilder result = new StringBuilder();
		boolean first = true;

		// Loops through each of the given parameters
		for (Pair pair : params) {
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
	 * Both handlers are created with the activity on the main thread, so their handleMessage calls
	 * run there and may change views and dialogs.
	 */
	private Handler ownerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before parsing so it closes even when parsing throws.
			// getDataFromServer then shows a new dialog.
			progressDialog.dismiss();
			
			try {
				JSONObject jObject = new JSONObject(response);
				// A missing "ownerA" throws before "ownerB" is read, so neither owner group is
				// added.
				JSONObject ownerA = jObject.getJSONObject("ownerA");
				
				// The data array to store all of the category information
				JSONArray jArray = ownerA.getJSONArray("data");

				List<String> ownerAList = new ArrayList<String>();
				List<String> ownerAListLinks = new ArrayList<String>();
				
				// Loops through each of the pay applications found and adds them to the
				// list set
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject tempObject = jArray.getJSONObject(i);

					ownerAList.add(tempObject.getString("appNo"));
					ownerAListLinks.add(tempObject.getString("viewPayApplication"));
				}

				if(ownerAList.size() > 0){
					listHeaders.add(ownerA.getString("company"));
					// Only owners with at least one application get a header, so indices stay
					// contiguous. If owner A is empty, owner B takes key "0" and the first
					// subcontractor with applications takes "1".
					hashItems.put(String.valueOf(listHeaders.size() - 1), ownerAList);
					hashUrls.put(String.valueOf(listHeaders.size() - 1), ownerAListLinks);
				}
				
				JSONObject ownerB = jObject.getJSONObject("ownerB");
				
				// Another data array to store the secondary category
				JSONArray jArrayb = ownerB.getJSONArray("data");
				
				List<String> ownerBList = new ArrayList<String>();
				List<String> ownerBListLinks = new ArrayList<String>();
				
				for (int i = 0; i < jArrayb.length(); i++) {
					JSONObject tempObject = jArrayb.getJSONObject(i);

					ownerBList.add(tempObject.getString("appNo"));
					ownerBListLinks.add(tempObject.getString("viewPayApplication"));
				}
				
				if(ownerBList.size() > 0){
					listHeaders.add(ownerB.getString("company"));
					hashItems.put(String.valueOf(listHeaders.size() - 1), ownerBList);
					hashUrls.put(String.valueOf(listHeaders.size() - 1), ownerBListLinks);
				}
				
				//At this point the owners' lists have been set, and they can now start the call for the sub contractor server call
				getDataFromServer();
			} catch (Exception ex) {
				Log.e("Crashing.....", "crash in owner pay apps");
				System.out.println("Error is " + ex);
				getDataFromServer();
			}
		}
	};
	
	// ===========================================================================================
	// Connecting to server and getting the data
	// ===========================================================================================
	public void getDataFromServer() {
		System.out.println("Getting data from server.....");
		response = null;

		// The owner dialog was already dismissed at the top of ownerHandler before this reference
		// is replaced.
		progressDialog = ProgressDialog.show(Filing_DisplayPayApps.this, "",
				"Please wait...");

		Thread thread = new Thread() {
			@Override
			public void run() {
				getHttpResponse();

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
			connection.setDoOutput(true);
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

			List<Pair> params = new ArrayList<Pair>(3);
			params.add(new Pair("type", passedType));
			params.add(new Pair("gc_login_id", login_id));
			params.add(new Pair("bidid", bid_id));

			// Writes the parameters to the call
			writer.write(getQuery(params));
			
			writer.flush();
			
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			String line = null;
			
			// Reads the result of the call
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			writer.close();
			reader.close();

			// Shows the resulting JSON
			response = answer.toString();
			System.out.println("The response is....." + response);
		} catch (Exception ex) {
			System.out.println("+++CAUGHT++++");
		}
	}
	
	public boolean CheckInternetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivityManager.getActiveNetworkInfo();
		return active != null && active.isConnectedOrConnecting();
	}

	public void Internet_alert() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(" Please check your internet connection. Please try again ");
		
		// The button only closes the dialog. The activity stays open with an empty list and no
		// retry.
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
			progressDialog.dismiss();

			try {
				JSONObject jObject = new JSONObject(response);
				// The type as string
				jObject.getString("type");
				
				// The data array to store all of the category information
				JSONArray jArray = jObject.getJSONArray("subContractor");

				// Loops through each of the sub contractors found and adds them to the
				// list set
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject tempObject = jArray.getJSONObject(i);

					// The company's own array
					JSONArray apps = tempObject.getJSONArray("apps");
					List<String> subConstArray = new ArrayList<String>();
					List<String> subContArrayLinks = new ArrayList<String>();

					// Loops through the company's pay applications
					for (int j = 0; j < apps.length(); j++) {
						JSONObject tempApp = apps.getJSONObject(j);

						subConstArray.add(tempApp.getString("appNo"));
						// Subcontractor links come from "viewBill", while owner links come from
						// "viewPayApplication".
						subContArrayLinks.add(tempApp.getString("viewBill"));
					}

					// Groups are keyed by their header index so owner groups stay intact
					if(subConstArray.size() > 0){
						listHeaders.add(tempObject.getString("companyName"));
						hashItems.put(String.valueOf(listHeaders.size() - 1),
								subConstArray);
						hashUrls.put(String.valueOf(listHeaders.size() - 1),
								subContArrayLinks);
					}
				}

				// If there was at least one item, then the list view gets
				// shown, otherwise there is an alert
				if (listHeaders.size() > 0) {
					showListView();
				} else {
					final AlertDialog dialog = new AlertDialog.Builder(
							Filing_DisplayPayApps.this).create();
					dialog.setMessage("No Pay Applications found. Tap OK to return to the previous screen.");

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
				Log.e("Crashing.....", "Ahhhhhh");
				System.out.println("Error is " + ex);
				if (listHeaders.size() > 0) {
					showListView();
				} else {
					Internet_alert();
				}
			}
		}
	};

	/**
	 * Background task that checks whether the selected link can be downloaded
	 * */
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

				int lenghtOfFile = conection.getContentLength();
				System.out.println("Lengh of file is..." + lenghtOfFile);
				// A length of -1 means the server reported none, which is read as an image; any
				// other length is read as a PDF. On an exception the flag keeps its previous
				// value, false at first, so the PDF viewer opens.
				if (lenghtOfFile == -1) {
					// Failed to download the file
					downloadFailed = true;
				} else
					downloadFailed = false;
			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (downloadFailed) {
				// The get failed, so display as an image
				Intent intent = new Intent(selectedView.getContext(),
						Filing_Image_Viewer.class);
				intent.putExtra("link", selectedLink);
				startActivity(intent);
			} else {
				// The get was success, meaning that it's s pdf
				Intent intent = new Intent(selectedView.getContext(),
						Filing_PDF_Viewer.class);
				intent.putExtra("link", selectedLink);
				startActivity(intent);
			}
		}
	}
}
