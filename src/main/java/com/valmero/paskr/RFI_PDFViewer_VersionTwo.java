/*
 * Shows one RFI document inside a WebView. It takes the RFI id from the launching intent's
 * "listId" extra, and when online posts login id, bid id, that id and ConstantClass.rfiVersion to
 * the RFI view endpoint on a background thread. handler parses the JSON reply on the main thread.
 * When Type is "ok" and vnum is 2, the first result's path is wrapped in a Google Docs viewer URL
 * and loaded. The destroyed flag, set in onDestroy, makes handler drop a reply that arrives after
 * the activity is gone.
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
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_PDFViewer_VersionTwo extends Activity {
	int Recordcount;
	ProgressDialog progressDialog;
	String response, message;
	int getId;
	WebView theWebView, theView;
	String passedLink;
	/**
	 * The worker thread can finish after the activity is destroyed, and handler returns early then
	 * instead of touching the dismissed dialog or showing alerts.
	 */
	private boolean destroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_imageviewer);

		// listId must be a String extra holding an integer, or onCreate throws. Example: "42"
		// becomes 42 and is sent as Rfi_id=42.
		getId = Integer.parseInt(getIntent().getStringExtra("listId"));

		TextView head_txt = (TextView) findViewById(R.id.filing_list_name);
		head_txt.setText("RFI View");

		theView = (WebView) findViewById(R.id.webView);
		final Activity activity = this;
		// Load failures are reported as a short toast with the WebView's error description.
		theView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT)
						.show();
			}
		});

		ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
		home_btn.setVisibility(View.GONE);
		// **************************Check Internet Connection*****************
		if (!CheckInetenetConnection()) {
			Internet_alert();
		} else {
			// The fetch starts only when a network is available. Otherwise only the alert shows
			// and the WebView stays empty.
			Name_all();
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// The dialog is dismissed here, before super.onDestroy, so it is not left attached to a
		// finished window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	// ****************Check Internet Connections*****************************
	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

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
		progressDialog = ProgressDialog.show(RFI_PDFViewer_VersionTwo.this, "",
				"Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy has already dismissed the progress dialog, so the handler returns before
			// dismissing it again.
			if (destroyed) {
				return;
			}
			progressDialog.dismiss();
			try {
				JSONObject object = new JSONObject(response);
				String status = object.getString("Type");
				message = object.getString("Message");
				String code = object.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Recordcount = 0;
							AlertDialog alertDialog = new AlertDialog.Builder(
									RFI_PDFViewer_VersionTwo.this).create();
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
					Recordcount = Integer.parseInt(jobj
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					// getString throws if "website" is missing, so such a reply goes to the catch
					// before vnum is checked.
					Log.d("Testing that string", jobj.getString("website"));
					// Any other non-failure Type does nothing here, and the WebView stays blank.
					if (status.equals("ok")) {
						PrefrenceData pref = new PrefrenceData();
						Log.d("Bid id in RFI_PDF",
								pref.getPrefrenceData(ConstantClass.PREF_BIDID,
										getApplicationContext()));

						int vnum = jobj.getInt("vnum");

						// The requested version goes out as vnum, and the page loads only when the
						// reply reports 2.
						if (vnum == 2) {
							JSONObject jsonO = jsonArray.getJSONObject(0);
							// Strips backslashes and encodes & as %26, so the document's own query
							// stays inside the viewer's url parameter. Example:
							// ".../f.pdf?a=1&b=2" becomes ".../f.pdf?a=1%26b=2".
							String encodedLink = jsonO.getString("path")
									.replace("\\", "").replace("&", "%26");
							System.out.println("Encoded link is...."
									+ encodedLink);
							String gview = "https://docs.google.com/gview?embedded=true&url=";
							String viewerLink = gview + encodedLink;

							// These settings are applied before loadUrl so that the viewer page
							// loads with JavaScript enabled.
							theView.getSettings().setJavaScriptEnabled(true);
							theView.getSettings().setAllowFileAccess(true);
							theView.getSettings().setPluginState(
									WebSettings.PluginState.ON);
							theView.loadUrl(viewerLink);

						} else {
							Log.e("Error in v2",
									"Didn't receive vnum = 2 in RFIPDFViewerVersionTwo");
						}

					}
				}

			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(
						RFI_PDFViewer_VersionTwo.this).create();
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
			URL url = new URL(ConstantClass.RFIView_url);

			URLConnection conn = url.openConnection();

			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			PrefrenceData pref = new PrefrenceData();
			// The body carries four fields; Rfi_id is the number parsed in onCreate and vnum is
			// ConstantClass.rfiVersion.
			String Data = "gc_login_id="
					+ pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,
							getApplicationContext())
					+ "&bidid="
					+ pref.getPrefrenceData(ConstantClass.PREF_BIDID,
							getApplicationContext()) + "&Rfi_id=" + getId
					+ "&vnum=" + ConstantClass.rfiVersion;

			System.out.println("PDF Viewer v2 sending...." + Data);
			wr.write(Data);
			wr.flush();

			StringBuffer sb = new StringBuffer();

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			wr.close();
			rd.close();
			System.out.println("Response++" + sb.toString());
			response = sb.toString();

		} catch (Exception e) {
			// If the request fails, response keeps its earlier value (null on the first call), and
			// the handler's catch shows the server alert.
			e.printStackTrace();
		}
	}

}
