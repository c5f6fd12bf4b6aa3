/*
 * Shows a contact form that is prefilled from the server and posts the user's phone, job and
 * comment back. onCreate checks connectivity, then Name_all starts a background thread whose
 * getHttpResponse posts the stored login id and keeps the raw reply in responseGet, after which
 * handler parses it on the main thread and fills the company and requester labels. Submitting runs
 * checkvalidate, then processThread_contact_Us, whose thread calls getHttpResponse_contact_us to
 * store the reply in response before handler_f parses it and shows a dialog. Both flows share
 * progressDialog, opened by each start method and dismissed by each handler, and the message
 * field, which handlers write and dialog runnables read.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Contact_Paskr extends Activity {

	String first_name, last_name, company_name, code, message;
	String contact_id, office_phone, mobile_phone, status;
	TextView text_company, text_requester;
	EditText EnterTask, edit_phone, edit_job, Edit_comment;
	// Progress Dialog Object
	ProgressDialog progressDialog;
	/**
	 * Raw reply body of the submit request; set to null when that request throws, and parsed only
	 * by handler_f.
	 */
	String response;
	/**
	 * Raw reply body of the prefill request, written by getHttpResponse and parsed only by
	 * handler.
	 */
	String responseGet;

	int Recordcount;

	/**
	 * The prefill load starts on each creation, after both listeners are attached; when offline
	 * only the alert appears and the labels keep their layout text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_paskr);
		ImageButton btnHome = (ImageButton) findViewById(R.id.home_btn);
		Button btnSubmit = (Button) findViewById(R.id.submit_btn);

		text_company = (TextView) findViewById(R.id.text_company);
		text_requester = (TextView) findViewById(R.id.text_requester);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_job = (EditText) findViewById(R.id.edit_job);
		Edit_comment = (EditText) findViewById(R.id.Edit_comment);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EnterTask = (EditText) findViewById(R.id.EnterTask);
				// Connectivity is checked before validation, so an offline tap shows the network
				// alert even when fields are empty.
				boolean chDetails = CheckInetenetConnection();
				if (chDetails == true) {
					if (checkvalidate()) {
						processThread_contact_Us();
					}
				} else {
					Internet_alert();
				}

			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newScreen = new Intent(Contact_Paskr.this, Home.class);
				startActivity(newScreen);
				finish();
			}
		});

		boolean chDetails = CheckInetenetConnection();
		if (chDetails == true) {
			Name_all();
		} else {
			Internet_alert();
		}
	}

	/**
	 * The progress dialog is shown on the UI thread before the worker starts because handler_f
	 * dismisses it; the worker always sends the message, since getHttpResponse_contact_us catches
	 * every exception, so the dialog is closed on both success and failure.
	 */
	public void processThread_contact_Us() {
		progressDialog = ProgressDialog.show(Contact_Paskr.this, "",
				"Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse_contact_us();
				handler_f.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Builds one form body, with the comment placed after a fixed prefix naming the Android
	 * release; the login id and prefix are sent unencoded, while typed values go through
	 * URLEncoder, so a comment "call me" is sent as "call+me".
	 */
	public void getHttpResponse_contact_us() {
		try {
			URL url = new URL(ConstantClass.contact_send_url_path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// With output enabled, HttpURLConnection switches its default GET to POST, so the form
			// travels in the body.
			con.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					con.getOutputStream());
			PrefrenceData pref = new PrefrenceData();
			String loginUserid = pref.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			// user-entered values are form-encoded so '&', '=' or '+' survive
			out.write("gc_login_id="
					+ loginUserid
					+ "&Quest_comm=From Android App (Android Version: "
					+ Build.VERSION.RELEASE
					+ " Version Code: 95 Version Name: 4.69): "
					+ URLEncoder.encode(Edit_comment.getText().toString(), "UTF-8")
					+ "&Submittedphone=" + URLEncoder.encode(edit_phone.getText().toString(), "UTF-8")
					+ "&submittedjob=" + URLEncoder.encode(edit_job.getText().toString(), "UTF-8")
					+ "&Submittedname=" + URLEncoder.encode(text_requester.getText().toString(), "UTF-8"));

			// The body must be flushed before getInputStream, which is what sends the request and
			// waits for the reply.
			out.flush();
			System.out.println("The build is " + Build.VERSION.RELEASE);

			StringBuffer sb = new StringBuffer();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String decodedString;
			// readLine strips line terminators, so a multi-line reply is stored as one line with
			// its breaks removed.
			while ((decodedString = in.readLine()) != null) {
				sb.append(decodedString);
			}
			out.close();
			in.close();

			System.out.println("Response++" + sb.toString());
			response = sb.toString();

		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}
	}

	/**
	 * Returns true while a network is connected or still connecting, and false when there is no
	 * active network.
	 */
	public boolean CheckInetenetConnection() {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Only informs the user; OK just closes the dialog and nothing is retried.
	 */
	public void Internet_alert() {
		final AlertDialog alertDialog = new AlertDialog.Builder(Contact_Paskr.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Same pattern as processThread_contact_Us, but the dialog is dismissed by handler once the
	 * prefill reply is stored.
	 */
	public void Name_all() {
		progressDialog = ProgressDialog.show(Contact_Paskr.this, "",
				"Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Sends only the login id as the form body; on an exception responseGet is left as it was.
	 */
	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.contact_Get_url_path);
			URLConnection con = url.openConnection();

			con.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					con.getOutputStream());
			PrefrenceData pref = new PrefrenceData();
			String loginUserid = pref.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			pref.getPrefrenceData(ConstantClass.PREF_BIDID,
					getApplicationContext());

			out.write("gc_login_id=" + loginUserid);

			out.flush();
			StringBuffer sb = new StringBuffer();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String decodedString;
			while ((decodedString = in.readLine()) != null) {
				sb.append(decodedString);
			}
			out.close();
			in.close();

			System.out.println("Response++" + sb.toString());
			responseGet = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread because the Handler is created there with the activity; it dismisses
	 * the progress dialog first so every outcome closes it. Example:
	 * {"Type":"ok","Message":"Sent","Payload":{}} shows "Sent" and OK finishes the activity, while
	 * a Type other than "Failed" or "ok" shows no dialog.
	 */
	private Handler handler_f = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject jsonResponse = new JSONObject(response);
				String type = jsonResponse.getString("Type");
				message = jsonResponse.getString("Message");
				System.out.println("Type +++++++++++" + type);
				System.out.println("message +++++++++++" + message);

				if (type.equals("Failed")) {

					// Called from the main thread, so runOnUiThread runs the dialog code
					// immediately.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog alertDialog = new AlertDialog.Builder(Contact_Paskr.this).create();
							// Setting Dialog Message
							alertDialog.setMessage(message);

							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											return;
										}
									});
							alertDialog.show();

						}
					});

				} else {

					// getJSONObject throws when "Payload" is absent or not an object, sending such
					// replies to the catch block and its connectivity alert.
					jsonResponse.getJSONObject("Payload");
					String status = jsonResponse.getString("Type");
					message = jsonResponse.getString("Message");
					
					if (status.equals("ok")) {
						// A tap outside does not close this dialog; its OK button finishes the
						// activity and returns to the previous screen.
						AlertDialog alertDialog = new AlertDialog.Builder(Contact_Paskr.this).create();
						alertDialog.setCanceledOnTouchOutside(false);
						// Setting Dialog Message
						alertDialog.setMessage(message);

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								});
						alertDialog.show();
					}
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				final AlertDialog alertDialog = new AlertDialog.Builder(Contact_Paskr.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				// Setting Dialog Message
				alertDialog.setMessage("Please check your internet connection. Please try again");

				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
			}
		}
	};

	/**
	 * Requires "Type", "Message" and "Code"; a reply missing any of them, or unparsable, lands in
	 * the catch and shows "Server not found".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject jsonResponse = new JSONObject(responseGet);
				status = jsonResponse.getString("Type");
				message = jsonResponse.getString("Message");
				code = jsonResponse.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				if (status.equals("Failed") || status.equals("error")) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Recordcount = 0;
							AlertDialog alertDialog = new AlertDialog.Builder(
									Contact_Paskr.this).create();

							// Setting Dialog Message
							alertDialog.setMessage(message);

							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											return;
										}
									});
							alertDialog.show();

						}
					});

				} else {

					// Payload and Result are read before the "ok" check, so a reply with another
					// Type but no Result array also falls into the catch.
					JSONObject payload = jsonResponse.getJSONObject("Payload");
					JSONArray Result = payload.getJSONArray("Result");
					if (status.equals("ok")) {
						// Each element overwrites the fields and labels, so the last record wins;
						// for [{"first_name":"Ann","last_name":"Lee",...}] the requester label
						// reads "Ann Lee", which the submit request later sends as Submittedname.
						// An empty array leaves the labels unchanged.
						for (int i = 0; i < Result.length(); i++) {
							JSONObject obj = Result.getJSONObject(i);
							company_name = obj.getString("company_name");
							contact_id = obj.getString("contact_id");
							last_name = obj.getString("last_name");
							office_phone = obj.getString("office_phone");
							first_name = obj.getString("first_name");
							mobile_phone = obj.getString("mobile_phone");
							text_company.setText(company_name);
							text_requester.setText(first_name + " " + last_name);
						}

					}
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				final AlertDialog alertDialog = new AlertDialog.Builder(
						Contact_Paskr.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				// Setting Dialog Message
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
			}
		}
	};

	/**
	 * Checks phone before comment and reports only the first empty one; the job field is optional,
	 * and whitespace-only text passes because lengths are not trimmed.
	 */
	public boolean checkvalidate() {
		final boolean checkvalidate = true;

		// The click handler calls this on the main thread, so each alert is shown before false is
		// returned.
		if (edit_phone.getText().toString().length() == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					AlertDialog alertDialog = new AlertDialog.Builder(
							Contact_Paskr.this).create();

					// Setting Dialog Message
					alertDialog.setMessage("Please enter Phone number");

					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alertDialog.show();

				}
			});
			return false;
		} else if (Edit_comment.getText().toString().length() == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					AlertDialog alertDialog = new AlertDialog.Builder(
							Contact_Paskr.this).create();

					// Setting Dialog Message
					alertDialog
							.setMessage("Please enter your questions/Comments");

					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alertDialog.show();

				}
			});
			return false;
		}

		return checkvalidate;
	}

}
