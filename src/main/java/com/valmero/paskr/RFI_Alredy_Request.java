/*
 * Shows the details of one RFI fetched from the server. onCreate reads the "listId" extra as an
 * int, checks connectivity, and then either calls Name_all or shows an offline alert. Name_all
 * shows a progress dialog and runs getHttpResponse on a background thread, which posts the stored
 * login and bid ids plus the RFI id and keeps the raw body in response. The thread then signals
 * handler, which parses the JSON on the main thread, fills the text views, and appends each
 * result's fields to static lists in ConstantClass. The photo button opens RFI_alredy_photo_show.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_Alredy_Request extends Activity {

	String EmployeeIdID;
	ProgressDialog progressDialog;
	int Recordcount;
	String message, response;
	String rfi_number_gc, rfi_response, rfi_information_requested, rfi_closed_by, rfi_x;
	TextView rfi_name, text_response;
	TextView item_name;
	TextView EnterTask, project_name;
	int getId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_alredy_request);

		System.out.println("++++++ In RFI_Alredy_Request");

		Intent getIntent = getIntent();
		String getId1 = getIntent.getStringExtra("listId");
		// parseInt throws when the extra is missing or not a number, so the caller must pass a
		// numeric string.
		getId = Integer.parseInt(getId1);

		Button view_photo_btn = (Button) findViewById(R.id.view_photo_btn);

		EnterTask = (TextView) findViewById(R.id.text_request);
		text_response = (TextView) findViewById(R.id.text_response);
		item_name = (TextView) findViewById(R.id.item_name);
		rfi_name = (TextView) findViewById(R.id.Rfi_name);
		project_name = (TextView) findViewById(R.id.project_name);

		view_photo_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), RFI_alredy_photo_show.class);
				startActivityForResult(intent, 1);
			}
		});

		if (CheckInetenetConnection()) {
			Name_all();
		} else {
			Internet_alert();
		}

	}

	public boolean CheckInetenetConnection() {

		// getActiveNetworkInfo returns null when no network is active, which counts here as
		// offline.
		NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void Internet_alert() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage(" Please check your internet connection. Please try again ");
		// The listener is empty, so OK only dismisses the dialog.
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	public void Name_all() {

		// The dialog must exist before the thread finishes, because handleMessage dismisses it
		// unconditionally.
		progressDialog = ProgressDialog.show(RFI_Alredy_Request.this, "", "Please wait...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				getHttpResponse();
				// Sent whether or not the request succeeded. After a failure, response is still
				// null, so the JSON parse in the handler throws and the "Server not found" alert
				// is shown.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	public void getHttpResponse() {
		try {
			URL url;
			URLConnection urlConn;
			url = new URL(ConstantClass.RFIView_url);
			urlConn = url.openConnection();
			// Enabling output and writing to the stream makes the HTTP connection send the request
			// as a POST with this form body.
			urlConn.setDoOutput(true);

			OutputStreamWriter getdata = new OutputStreamWriter(urlConn.getOutputStream());
			PrefrenceData pddata = new PrefrenceData();
			String data = "gc_login_id=" + pddata.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext()) + "&bidid="
					+ pddata.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext()) + "&Rfi_id=" + getId;

			getdata.write(data);
			getdata.flush();
			StringBuffer answer = new StringBuffer();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line; // read from the urlconnection via the bufferedreader
			while ((line = reader.readLine()) != null)
				answer.append(line);
			getdata.close();
			reader.close();

			System.out.println("Response++" + answer.toString());
			response = answer.toString();

		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on that thread and may touch views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(response);
				String Type = jobj.getString("Type");
				message = jobj.getString("Message");
				String code = jobj.getString("Code");

				System.out.println("Type +++++++++++" + Type);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A Type of "Failed" or "error" shows the server's Message. Any other Type reads
				// Payload.Results.
				if (Type.equals("Failed") || Type.equals("error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Recordcount = 0;
							AlertDialog alert = new AlertDialog.Builder(RFI_Alredy_Request.this).create();
							alert.setMessage(message);
							alert.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							alert.show();
						}
					});
				} else {
					JSONObject payObj = jobj.getJSONObject("Payload");
					JSONArray jarry = payObj.getJSONArray("Results");
					// recordcount arrives as a string. A non-numeric value throws into the catch
					// below.
					Recordcount = Integer.parseInt(payObj.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					// Each iteration overwrites the rfi_* fields and both headers, so the views
					// end up showing the last result. Every result is also appended to the shared
					// ConstantClass lists, which nothing here clears.
					for (int i = 0; i < jarry.length(); i++) {
						JSONObject resultObj = jarry.getJSONObject(i);

						rfi_number_gc = resultObj.getString("rfi_number_gc");
						rfi_response = resultObj.getString("response");
						rfi_information_requested = resultObj.getString("information_requested");
						rfi_closed_by = resultObj.getString("closed_by");
						rfi_x = resultObj.getString("rfi_x");

						rfi_name.setText(rfi_x);
						project_name.setText("GC " + rfi_number_gc);

						ConstantClass.RFI_number_gc_array.add(rfi_number_gc);
						ConstantClass.RFI_response_array.add(rfi_response);
						ConstantClass.RFI_information_requested_array.add(rfi_information_requested);
						ConstantClass.RFI_closed_by_array.add(rfi_closed_by);
						ConstantClass.RFI_rfi_x_array.add(rfi_x);
						System.out.println("rfi_number_gc+++++++++" + rfi_number_gc);
					}
					// The request and response texts are rendered as HTML only when Type is
					// exactly "ok". With an empty Results array, rfi_information_requested is
					// still null, and the replace call throws into the catch alert.
					if (Type.equals("ok")) {
						System.out.print("before Request inf+++ "+rfi_information_requested);
						String ss=rfi_information_requested.replace("\\", "\n");
						System.out.print("Request inf+++ "+ss);
						
						EnterTask.setText(Html.fromHtml(ss));
						text_response.setText(Html.fromHtml(rfi_response));
					}
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alert = new AlertDialog.Builder(RFI_Alredy_Request.this).create();
				alert.setCanceledOnTouchOutside(false);
				alert.setMessage("Server not found. Please try again");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			}

		}
	};
}
