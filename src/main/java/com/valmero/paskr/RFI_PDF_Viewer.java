/*
 * Shows the document for one RFI, chosen by the "listId" intent extra, in a WebView. onCreate
 * checks connectivity and then calls Name_all, which shows a progress dialog and runs
 * getHttpResponse on a worker thread. That call POSTs the login id, bid id, RFI id and version,
 * and stores the raw reply in the response field. The worker then sends message 0, and the handler
 * parses that JSON on the main thread and loads either a server report page or the document path
 * through the Google Docs viewer. The response field carries data between the two threads, so the
 * handler must run only after the request finishes.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_PDF_Viewer extends Activity {
	int Recordcount;
	ProgressDialog progressDialog;
	String message;
	String response;
	WebView theWebView;
	String rfiId;
	String bidid;
	int getId;
	private boolean destroyed;
	/**
	 * Created during activity construction, so it is bound to the main looper and handleMessage
	 * runs on the UI thread after the worker's sendEmptyMessage.
	 */
	private Handler handler = new Handler() // handles the response once the loading thread is done
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy sets this flag and dismisses the dialog, so a reply that arrives late must
			// not touch dialogs of a finished activity.
			if (destroyed) {
				return;
			}
			progressDialog.dismiss();
			try {

				// If the request failed, response is still null, this constructor throws, and the
				// catch below shows the generic alert.
				JSONObject jsonobj = new JSONObject(response);
				String paymentstatus = jsonobj.getString("Type");
				message = jsonobj.getString("Message");
				String code = jsonobj.getString("Code");

				System.out.println("Type +++++++++++" + paymentstatus);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A "Failed" or "error" Type shows the server's Message; the OK button only closes
				// the alert.
				if (paymentstatus.equals("Failed")
						|| paymentstatus.equals("error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Recordcount = 0;
							AlertDialog alertDialog = new AlertDialog.Builder(
									RFI_PDF_Viewer.this).create();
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

					// Any other Type reads Payload, but only "ok" loads a page below; a missing
					// Payload, Results, recordcount or website key throws into the generic alert.
					JSONObject jsonobj1 = jsonobj.getJSONObject("Payload");
					JSONArray jsonary = jsonobj1.getJSONArray("Results");
					Recordcount = Integer.parseInt(jsonobj1
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					String path;
					String myurl;
					
					String website = jsonobj1.getString("website");
					  Log.d("Testing that string", website);

					if (paymentstatus.equals("ok")) {

						PrefrenceData prefrenceData = new PrefrenceData();
						String spricebidid = prefrenceData
								.getPrefrenceData(ConstantClass.PREF_BIDID,
										getApplicationContext());

						Log.d("Bid id in RFI_PDF", spricebidid);
						
						// vnum 1: the report page is loaded directly,
						// otherwise the returned path is shown through the
						// Google Docs viewer
						if (jsonobj1.getInt("vnum") == 1) {

							 path=ConstantClass.server_url + "/";

							 // Example: server_url "S", website "w", bid id "12", rfiId "7" gives
							 // S/w/reports/rfiformsub.cfm?bidid=12&rfid=7&itemid=7.
							 myurl = path +website+"/reports/rfiformsub.cfm?bidid="
									+ spricebidid + "&rfid=" + rfiId
									+ "&itemid=" + rfiId;
							//with the Google Docs viewer:
							final String urlString
					          = "https://docs.google.com/gview?embedded=true&url="+myurl;
							
							theWebView.getSettings().setJavaScriptEnabled(true);
							theWebView.loadUrl(myurl);

							  Log.d("Loading website", urlString);
							
						} else {

							// Only the first result is used; an empty Results array throws
							// JSONException, which ends in the generic alert.
							JSONObject dataObject = jsonary.getJSONObject(0);

							myurl = dataObject.getString("path");

							myurl = myurl.replace("\\", "");
							
							// Encoding & as %26 keeps the document's own query inside the viewer's
							// url parameter, e.g. a.pdf?x=1&y=2 becomes a.pdf?x=1%26y=2.
							myurl = myurl.replace("&","%26");
							
							System.out.println("Encoded link is...."+myurl);
							
									
							final String urlString
					          = "https://docs.google.com/gview?embedded=true&url="+myurl;

							theWebView.getSettings().setJavaScriptEnabled(true);
							theWebView.getSettings()
									.setAllowFileAccess(true);
							theWebView
									.getSettings()
									.setPluginState(WebSettings.PluginState.ON);
							
							theWebView.loadUrl(urlString);

								
						}
					}

				}

			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(
						RFI_PDF_Viewer.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();

			}
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_pdf_viewer);
		theWebView = (WebView) findViewById(R.id.webViewPDF);

		// listId must hold a decimal integer; a null or non-numeric value makes parseInt throw
		// NumberFormatException here. The text form goes into report URLs and the int form into
		// the POST body.
		rfiId = getIntent().getStringExtra("listId");
		
		getId = Integer.parseInt(rfiId);
		

		if (CheckInetenetConnection()) { // Checking the inter net connecction.
			Name_all(); // load the RFI document data

		} else {
			Internet_alert();
		}

	}

	@Override
	protected void onDestroy() {
		// The flag is set before the dialog is dismissed so the handler ignores any message the
		// worker sends afterward.
		destroyed = true;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; with no
	 * active network, getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shown instead of loading; nothing retries, so the WebView stays empty after OK.
	 */
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();

	}

	public void Name_all() {

		progressDialog = ProgressDialog.show(RFI_PDF_Viewer.this, "",
				"Please wait...");

		new Thread() {
			public void run() {
				getHttpResponse();
				// The message is sent whether or not the request succeeded, so the handler always
				// runs and dismisses the progress dialog.
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Setting doOutput makes the HTTP connection send a POST whose body is, for example,
	 * gc_login_id=5&bidid=12&Rfi_id=7&vnum=2. On any exception it prints the stack trace and
	 * leaves response unchanged.
	 */
	public void getHttpResponse() {
		try {

			URL url = new URL(ConstantClass.RFIView_url);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			PrefrenceData prefrenceData = new PrefrenceData();
			String LoginUser_id = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			String BidId = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_BIDID, getApplicationContext());
			String data = "gc_login_id=" + LoginUser_id + "&bidid=" + BidId
					+ "&Rfi_id=" + getId + "&vnum=" +ConstantClass.rfiVersion;
			System.out.println("PDF Viewer, vnum is...."+ ConstantClass.rfiVersion);
			wr.write(data);
			wr.flush();

			// Get the response
			StringBuffer answer = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			// readLine drops line breaks, so the stored response is the reply's lines joined
			// together, which is still valid JSON.
			while ((line = rd.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			rd.close();
			System.out.println("Response++" + answer.toString());
			response = answer.toString();

		} catch (Exception e) {

			try {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

}
