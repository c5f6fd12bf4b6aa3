/*
 * Both buttons check the fields and the network, then post the user name and password form to
 * their own path through post. post runs getHttpResponse on a worker thread and messages the given
 * handler. The reply waits in the shared response field, and each handler parses it on the main
 * thread. loginHandler checks Type, saves the login id, credentials and token, and opens the next
 * screen; forgotHandler only shows Message. A failed request leaves response null and ends in the
 * generic server error.
 */
package com.valmero.paskr;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The app's first screen. Signs in with user name and password, keeps the user's gc_login_id and the
 * server's token, and opens Home, or ChooseMasterLogin for a master account. "Forgot password" asks
 * the server to help the user with the typed user name.
 */
public class Login extends Activity {

	EditText edit_username, edit_password;
	ProgressDialog progressDialog;
	String response;
	String status, message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// BaseActivity's screens share this loader; it must be set up once before any displayImage.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);
		Button btnSignIn = (Button) findViewById(R.id.btn_signin);
		Button btnForgot = (Button) findViewById(R.id.btn_forgot);

		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaskrLog.addText("Pressed Sign In", getApplicationContext());
				// The user name is trimmed for this check and when sent, but the password is taken
				// as typed, so a password of spaces passes.
				if (edit_username.getText().toString().trim().length() == 0) {
					displayMessage("Error", "Please enter your user name");
				} else if (edit_password.getText().toString().length() == 0) {
					displayMessage("Error", "Please enter your password");
				} else if (CheckInetenetConnection()) {
					post(ConstantClass.login_url_path, loginHandler);
				} else {
					displayMessage("Error", "Please check your internet connection.");
				}
			}
		});

		btnForgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaskrLog.addText("Pressed Forgot Password", getApplicationContext());
				if (edit_username.getText().toString().trim().length() == 0) {
					displayMessage("Error", "Please enter your user name");
				} else if (CheckInetenetConnection()) {
					post(ConstantClass.forget_url_path, forgotHandler);
				} else {
					displayMessage("Error", "Please check your internet connection.");
				}
			}
		});
	}

	// Check Internet Connectivity
	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	// Posts the form on a worker thread; the handler reads the reply on the main thread
	public void post(final String path, final Handler handler) {
		final String data;
		try {
			// Both values are URL-encoded as UTF-8. For example, user "a b" and password "p&q"
			// give username=a+b&password=p%26q.
			data = "username=" + URLEncoder.encode(edit_username.getText().toString().trim(), "UTF-8")
					+ "&password=" + URLEncoder.encode(edit_password.getText().toString(), "UTF-8");
		} catch (Exception e) {
			// UTF-8 is always supported, so this return is not reached in practice; it would leave
			// silently before any dialog appears.
			return;
		}
		progressDialog = ProgressDialog.show(Login.this, "", "Please wait...");
		// Cleared so that a failed request shows up as null, not as the previous reply.
		response = null;
		new Thread() {
			public void run() {
				response = getHttpResponse(path, data);
				// The message carries no data; the handler reads response, which this thread wrote
				// just before.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// Posts the form body; returns the reply's lines joined, or null when the request fails
	static String getHttpResponse(String path, String data) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
			// Enabling output makes the request a POST that carries the body.
			connection.setDoOutput(true);

			OutputStreamWriter out_request = new OutputStreamWriter(connection.getOutputStream());
			out_request.write(data);
			out_request.flush();

			StringBuffer buffer = new StringBuffer();
			BufferedReader in_request = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			// Lines are joined without separators, which is enough for a single JSON reply.
			while ((line = in_request.readLine()) != null) {
				buffer.append(line);
			}
			out_request.close();
			in_request.close();
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(response);
				// getString throws if Type or Message is missing, which ends in the generic error.
				status = jobj.getString("Type");
				message = jobj.getString("Message");

				// Only the exact value "ok" counts as success; any other Type shows the server's
				// Message.
				if (!status.equals("ok")) {
					displayMessage("Error", message);
				} else {
					JSONObject payload = jobj.getJSONObject("Payload");
					String token = payload.getString("token");

					PrefrenceData preferenceData = new PrefrenceData();
					// Saved through the preference helper, unlike the token below, which goes
					// straight into the "Preferences" file.
					preferenceData.savePrefrenceData(ConstantClass.PREF_LOGINUSERID, payload.getString("gc_login_id"), Login.this);
					// PaskrAuth signs in again with these to renew the token.
					preferenceData.savePrefrenceData(ConstantClass.PREF_USERNAME, edit_username.getText().toString().trim(), Login.this);
					preferenceData.savePrefrenceData(ConstantClass.PREF_PASSWORD, edit_password.getText().toString(), Login.this);
					// PaskrLog reads the token from this file to send the log.
					getSharedPreferences("Preferences", 0).edit().putString("token", token).commit();

					Intent intent;
					// The master flag must be the string "1". A missing key throws into the
					// generic error after the preferences above have already been saved.
					if (payload.getString("master").equals("1")) {
						intent = new Intent(Login.this, ChooseMasterLogin.class);
						// Only the master path passes the token on as an extra.
						intent.putExtra("token", token);
					} else {
						intent = new Intent(Login.this, Home.class);
					}
					// Login is not finished, so Back from the next screen returns here.
					startActivity(intent);
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				displayMessage("Error", "Error contacting server. Please try again.");
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler forgotHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(response);
				// Message is shown whatever Type the reply has.
				displayMessage("Forgot Password", jobj.getString("Message"));
			} catch (Exception e) {
				displayMessage("Error", "Error contacting server. Please try again.");
			}
		}
	};

	// Display messages
	private void displayMessage(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// OK only closes the alert; the entered fields stay as they are.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}
}
