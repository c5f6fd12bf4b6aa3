/*
 * Shows the current project's submittals as an expandable list grouped by package, and opens a
 * chosen submittal with its attachments. onCreate checks connectivity, then GetDataFromServer
 * posts the request on a background thread. handler parses the reply on the main thread into
 * listHeaders, hashItems, hashUrls and hashAttachments, which showListView hands to the adapter. A
 * child tap fills passedItems and passedUrls; getNewPdfUrl then asks the server for the document
 * path, and handlerNewPdf writes it into slot 0 before starting Filing_SubmittalAttachments. Both
 * network calls share the response field: each worker thread writes it, and the matching handler
 * reads it after the message arrives.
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

public class Filing_DisplaySubmittal extends Activity {

	/**
	 * Sent as the "type" form field. onCreate replaces it with the intent extra, so it is null if
	 * the starting Intent omits that extra.
	 */
	String passedType = "0";
	/**
	 * Parallel lists for the attachments screen: index 0 is the tapped submittal, and later
	 * indexes are its attachments in reply order. Both are cleared and refilled on every child
	 * tap.
	 */
	ArrayList<String> passedItems = new ArrayList<String>();
	ArrayList<String> passedUrls = new ArrayList<String>();
	/**
	 * Read by DownloadFileFromURL.onPostExecute, so both must be set before that task runs; the
	 * view supplies the Context for the next Intent.
	 */
	String selectedLink;
	View selectedView;
	/**
	 * Set by DownloadFileFromURL when the reported content length is -1; it keeps its previous
	 * value if that check throws.
	 */
	boolean downloadFailed = false;

	// keyed by the group position as a string
	HashMap<String, List<String>> hashItems;
	/**
	 * Per group, the submittal "id" values rather than links; the tapped one is sent as
	 * extra_payload to fetch the real path.
	 */
	HashMap<String, List<String>> hashUrls;
	/**
	 * Per group, one submittalAttachments array per child, aligned by child position with
	 * hashItems and hashUrls.
	 */
	HashMap<String, List<JSONArray>> hashAttachments;
	/**
	 * Group labels. A header's index is the string key into the three maps, so the keys run from 0
	 * to size-1 with no gaps.
	 */
	List<String> listHeaders;

	ExpandableListView listView;
	ProgressDialog progressDialog;
	/**
	 * Raw body of the last reply, written by a worker thread and read by the handler that thread
	 * messages.
	 */
	String response;

	TextView textTopTitle; 

	private Filing_CustomExpandable mAdapter;

	/**
	 * The maps and the header list are created before the request starts because handler fills
	 * them. Without a connection, only the alert shows and the list stays empty.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_expandable_list);
		passedType = getIntent().getStringExtra("type");

		System.out.println("The passed type value is... " + passedType);

		ImageButton homeBtn = (ImageButton) findViewById(R.id.home_btn);
		View.OnClickListener listener2 = new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), Home.class);
				startActivity(intent);
			}
		};
		homeBtn.setOnClickListener(listener2);

		listView = (ExpandableListView) findViewById(R.id.filing_expandable);
		textTopTitle = (TextView) findViewById(R.id.filing_list_name);
		TextView theTextView = (TextView) findViewById(R.id.project_name_text);
		theTextView.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		listHeaders = new ArrayList<String>();
		hashItems = new HashMap<String, List<String>>();
		hashUrls = new HashMap<String, List<String>>();
		hashAttachments = new HashMap<String, List<JSONArray>>();

		if (CheckInternetConnection()) {
			GetDataFromServer();	
		} else {
			Internet_alert();	
		}
	}

	/**
	 * Needs the maps already filled by handler. The adapter gets listHeaders and hashItems, and
	 * the click listener looks up the other two maps with the same group key.
	 */
	public void showListView() {  	

		mAdapter = new Filing_CustomExpandable(Filing_DisplaySubmittal.this, listHeaders, hashItems) ;
		listView.setAdapter(mAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long arg4) {

				List<String> theUrls = hashUrls.get(String.valueOf(groupPosition));
				List<String> theItems = hashItems.get(String.valueOf(groupPosition));
				List<JSONArray> theAttachments = hashAttachments.get(String.valueOf(groupPosition));

				// theLink is the submittal id, not a URL. Slot 0 holds it until handlerNewPdf
				// overwrites it with the returned path.
				String theLink = theUrls.get(childPosition);
				String theItem = theItems.get(childPosition);
				JSONArray theAttachmentArray = theAttachments.get(childPosition);

				passedUrls.clear();
				passedItems.clear();

				passedUrls.add(theLink);
				passedItems.add(theItem);

				// Each attachment adds its link to passedUrls and "itemDecription finalStatus" to
				// passedItems, e.g. "Shop drawing Approved". A record missing a key is logged, and
				// the loop moves on.
				for (int i = 0; i < theAttachmentArray.length(); i++){

					try {
						JSONObject rec = theAttachmentArray.getJSONObject(i);
						String aUrl = rec.getString("link");
						passedUrls.add(aUrl);

						String finalStatus = rec.getString("finalStatus");
						String anItem = rec.getString("itemDecription");

						passedItems.add(anItem + " " + finalStatus);

					} catch (Exception e){
						Log.e("Error JSONArray", e.toString());
					}                   
				}

				getNewPdfUrl(theLink);

				// Returning false leaves the click unconsumed, so the list view still does its
				// default child-click handling.
				return false;
			}

		});
	}

	/**
	 * Shows a blocking progress dialog and fetches on a plain thread, since network calls are not
	 * allowed on the main thread. It then messages handlerNewPdf, which dismisses the dialog; the
	 * message is sent even when the request failed.
	 */
	public void getNewPdfUrl(String passedId) {

		final String theId = passedId;
		System.out.println("Getting data from server.....");
		progressDialog = ProgressDialog.show(Filing_DisplaySubmittal.this, "", "Please wait...");
		new Thread() {
			public void run() {
				getNewPdfHttpResponse(theId);
				handlerNewPdf.sendEmptyMessage(0);
			}

		}.start();
	}

	/**
	 * Created with the activity, so it runs on the main thread and may start activities. If the
	 * reply has no "path" string, is not JSON, or is absent, parsing throws; only log lines are
	 * written and nothing opens.
	 */
	private Handler handlerNewPdf = new Handler() {                                
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			try {                        	           
				JSONObject jsonRootObject = new JSONObject(response); 
				String theUrl = jsonRootObject.getString("path");
				// Overwrites the submittal id in slot 0 with the document path, so every index
				// handed on is a link.
				passedUrls.set(0, theUrl);

				Intent intent = new Intent(getApplicationContext(), Filing_SubmittalAttachments.class);
				intent.putStringArrayListExtra("items", passedItems);
				intent.putStringArrayListExtra("urls", passedUrls);
				startActivity(intent);

			}
			catch (Exception e)
			{
				Log.e("Crashing.....", "Ahhhhhh");
				System.out.println("Error is " + e); 
			}
		}

	};


	/**
	 * Posts a form-encoded type 27 request for the given item id and stores the whole reply in
	 * response. On any failure, response is left null.
	 */
	public void getNewPdfHttpResponse(String extra_pay_load){
		response = null;

		try
		{
			PrefrenceData prefrence = new PrefrenceData();
			String thisBidId = prefrence.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
			String loginUserId = prefrence.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			System.out.println("Bid id is..." + thisBidId + " and login id is... " + loginUserId);

			URL url = new URL(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");

			System.out.println("------ Calling filing_dailylogs -------");
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			// 120,000 ms (two minutes), for connecting only; no read timeout is set.
			c.setConnectTimeout(1000 * 120);
			// Enabling output makes HttpURLConnection send a POST. The form body is written before
			// the reply is read.
			c.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(c.getOutputStream());

			// type 27 returns the current document path for the selected item
			List<Pair> list = new ArrayList<Pair>(4);
			list.add(new Pair("type", "27"));
			list.add(new Pair("gc_login_id", loginUserId));
			list.add(new Pair("bidid", thisBidId));
			list.add(new Pair("extra_payload", extra_pay_load));

			out.write(getQuery(list));
			out.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));

			String inputLine;
			// readLine drops line breaks, so a multi-line reply is joined into one string; the
			// JSON parse does not need them.
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
			}

			out.close();
			in.close();

			String str = sb.toString();
			response = str;
			System.out.println("New pdf resposne..." + response);
		} catch (Exception e) {
			System.out.println("+++CAUGHT++++");
		}                  
	}


	/**
	 * Same threading pattern as getNewPdfUrl, but completion goes to handler.
	 */
	public void GetDataFromServer() {

		System.out.println("Getting data from server.....");

		progressDialog = ProgressDialog.show(Filing_DisplaySubmittal.this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}

		}.start();
	}

	/**
	 * Unlike getNewPdfHttpResponse, this does not clear response first, so after a failure the
	 * field keeps its earlier value (null on the first load).
	 */
	public void getHttpResponse() {  	      
		try
		{
			PrefrenceData prefrence = new PrefrenceData();
			String thisBidId = prefrence.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
			String loginUserId = prefrence.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			System.out.println("Bid id is..." + thisBidId + " and login id is... " + loginUserId);

			URL url = new URL(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");

			System.out.println("------ Calling filing_dailylogs -------");
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(1000 * 120);
			c.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(c.getOutputStream());

			List<Pair> list = new ArrayList<Pair>(4);
			// ver is fixed at "2". type comes from the intent, e.g. "23" when opened from the
			// Submittals drawer.
			list.add(new Pair("type", passedType));
			list.add(new Pair("gc_login_id", loginUserId));
			list.add(new Pair("bidid", thisBidId));
			list.add(new Pair("ver", "2"));

			out.write(getQuery(list));
			out.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));

			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
			}

			out.close();
			in.close();

			String str = sb.toString();
			response = str;
			System.out.println("Submittals resposne..." + response);
		} catch (Exception e) {
			System.out.println("+++CAUGHT++++");
		}                  
	}

	/**
	 * Expects an object with a "type" title and a "data" array of packages, each with packageNo,
	 * package and submittalItems. Any missing key aborts the parse into the catch, which keeps the
	 * groups built so far but shows no list.
	 */
	private Handler handler = new Handler() {                                
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			try {                        	           
				JSONObject jsonRootObject = new JSONObject(response); 
				String setTitle = jsonRootObject.getString("type");
				textTopTitle.setText(setTitle);                                       

				JSONArray dataArray = jsonRootObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject rec1 = dataArray.getJSONObject(i);
					String packageNo = rec1.getString("packageNo");
					String packageName = rec1.getString("package");	                           

					Integer submittalCount = 0;

					JSONArray attachmentArray = rec1.getJSONArray("submittalItems");

					List<String> chList = new ArrayList<String>();
					List<String> chUrls = new ArrayList<String>();
					List<JSONArray> arrayListOfAttachments = new ArrayList<JSONArray>();
					List<String> arrayListOfAttachments2 = new ArrayList<String>();

					for (int k = 0; k < attachmentArray.length(); k++) {
						JSONObject rec2 = attachmentArray.getJSONObject(k);

						// Only items with a non-empty link are listed and counted; the stored
						// value is the item's id, not that link.
						if (!rec2.getString("link").equals("")){
							String itemNo = rec2.getString("itemNo");
							String itemDesc = rec2.getString("itemDecription");
							String finalStatus = rec2.getString("finalStatus");
							String theId = rec2.getString("id");
							JSONArray bunchOfAttachments = rec2.getJSONArray("submittalAttachments");

							// e.g. itemNo "3", itemDecription "Rebar" and finalStatus "Approved"
							// give the label "3 Rebar - Approved".
							chList.add(itemNo + " " + itemDesc + " - " + finalStatus);
							chUrls.add(theId);

							arrayListOfAttachments.add(bunchOfAttachments);

							submittalCount = submittalCount + 1;
						}
					}

					// A package with no linked items gets no group and uses no key. For example,
					// packageNo "03", package "Concrete" and two linked items give "03
					// Concrete(2)" under key "0" if it is the first package kept.
					if (chList.size() > 0){
						listHeaders.add(packageNo + " " + packageName + "(" + submittalCount.toString() + ")");	                           	
						hashItems.put(String.valueOf(listHeaders.size() - 1), chList);
						hashUrls.put(String.valueOf(listHeaders.size() - 1), chUrls);
						hashAttachments.put(String.valueOf(listHeaders.size() - 1), arrayListOfAttachments);
					}
				}

				// With no groups at all, the message names the reply's type, e.g. "No
				// Submittals.", and OK closes this screen.
				if (listHeaders.size() > 0){
					showListView();
				} else {
					AlertDialog alert = new AlertDialog.Builder(Filing_DisplaySubmittal.this).create();

					alert.setMessage("No " + setTitle + ". Tap OK to return to the previous screen.");
					alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							finish();
						}
					});
					alert.show();
				}

			}
			catch (Exception e)
			{
				Log.e("Crashing.....", "Ahhhhhh");
				System.out.println("Error is " + e); 
			}
		}
	};

	/**
	 * Builds a form-encoded body with names and values UTF-8 encoded and pairs joined by "&". For
	 * example, type=23, gc_login_id=7, bidid=42 and ver=2 give
	 * "type=23&gc_login_id=7&bidid=42&ver=2", and a space becomes "+". A null value throws on
	 * toString, and the caller's catch absorbs it.
	 */
	private String getQuery(List<Pair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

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
	 * True only when an active network is connected or connecting; with no active network, netInfo
	 * is null and the result is false. Reachability of the server is not checked.
	 */
	public boolean CheckInternetConnection() {
		boolean netstate = false;

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			netstate = true;
		}
		return netstate;
	}

	/**
	 * OK only closes the dialog: the screen stays with no list and nothing retries. Touching
	 * outside the dialog does not dismiss it.
	 */
	public void Internet_alert() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage(" Please check your internet connection. Please try again ");
		alert.setButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int buttonId) {

			}
		});
		alert.show();
	}

	/**
	 * Reads a link's content length off the main thread, then opens the image viewer or the PDF
	 * viewer on the main thread with selectedLink. It takes the URL as its first argument.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Checks the file length in a background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				System.out.println("Lengh of file is..." + lenghtOfFile);

				// -1 means the connection reported no usable length; that case goes to the image
				// viewer.
				downloadFailed = lenghtOfFile == -1;

			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
			}

			return null;
		}

		/**
		 * Opens the image viewer when the length is unknown, otherwise the PDF viewer
		 * **/
		@Override
		protected void onPostExecute(String file_url) {

			if (downloadFailed) {
				Intent intent = new Intent(selectedView.getContext(), Filing_Image_Viewer.class);
				intent.putExtra("link", selectedLink);
				startActivity(intent);
			} else {
				Intent intent = new Intent(selectedView.getContext(), Filing_PDF_Viewer.class);
				intent.putExtra("link", selectedLink);
				startActivity(intent);
			}
		}
	}
}
