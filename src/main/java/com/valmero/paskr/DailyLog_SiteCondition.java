/*
 * Screen for a daily log entry's site conditions: four temperature readings (7AM, 10AM, 2PM, 4PM)
 * plus weather, precipitation and site-condition labels. Turning the toggle on posts the log's
 * date to a server on a worker thread, and the handler parses the JSON reply into the four fields.
 * Each label row opens a picker activity whose choice comes back through onActivityResult. The
 * worker thread leaves its reply in the shared response field before messaging the handler, which
 * reads it. Submit stores the temperatures in ConstantClass statics and returns them with the
 * three selections to the caller, then finishes.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_SiteCondition extends Activity {
	/**
	 * The daily_ strings come from intent extras and feed both the date label and the request
	 * body; the Select_ fields hold the latest picker results.
	 */
	String daily_bidid, Select_Weather, Select_Precipitation,
			Select_SiteCondition, daily_day, daily_month, daily_year;
	/**
	 * The worker thread writes response, and the handler reads it after the message arrives; null
	 * means the request failed.
	 */
	String status, message, code, response;
	private int Recordcount;
	EditText sevenAM, tenAM, twoPM, fourPM;
	TextView Text_weather, Text_preception, Text_sitecondition;
	ToggleButton ToggleButton01;

	ProgressDialog progressDialog;
	/**
	 * Filled from the Results array by position; any that the reply lacks keep their earlier
	 * value, null at first.
	 */
	String temp_7, temp_10, temp_2, temp_4;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_sitecondition);

		daily_year = getIntent().getStringExtra("year");
		daily_month = getIntent().getStringExtra("month");
		daily_day = getIntent().getStringExtra("day");

		Button submit_btn;
		submit_btn = (Button) findViewById(R.id.submit_btn);

		TextView name, date;

		name = (TextView) findViewById(R.id.project_name);
		name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		date = (TextView) findViewById(R.id.show_date);
		date.setText(daily_month + "-" + daily_day + "-" + daily_year);

		RelativeLayout wethercond, precip, re_site;
		wethercond = (RelativeLayout) findViewById(R.id.wethercond);
		precip = (RelativeLayout) findViewById(R.id.perciption);
		re_site = (RelativeLayout) findViewById(R.id.re_site);

		ToggleButton01 = (ToggleButton) findViewById(R.id.ToggleButton01);

		Text_weather = (TextView) findViewById(R.id.Text_weather);
		Text_preception = (TextView) findViewById(R.id.Text_preception);
		Text_sitecondition = (TextView) findViewById(R.id.Text_sitecondition);
		Text_weather.setText(ConstantClass.DAILY_LOGS_WEATHERCONDITION);
		Text_preception.setText(ConstantClass.DAILY_LOGS_PRECIPITATION);
		Text_sitecondition
				.setText(ConstantClass.DAILY_LOGS_SELECT_SITECONDITION);

		sevenAM = (EditText) findViewById(R.id.sevenAM);
		tenAM = (EditText) findViewById(R.id.tenAM);
		twoPM = (EditText) findViewById(R.id.twoPM);
		fourPM = (EditText) findViewById(R.id.fourPM);
		// The fields start from values a previous submit stored in ConstantClass, so reopening the
		// screen shows the last entries.
		sevenAM.setText(ConstantClass.DAILY_LOGS_7AM);
		tenAM.setText(ConstantClass.DAILY_LOGS_10AM);
		twoPM.setText(ConstantClass.DAILY_LOGS_2PM);
		fourPM.setText(ConstantClass.DAILY_LOGS_4PM);

		ToggleButton01.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Checked: load the temperatures from the server and lock the fields
				if (((ToggleButton) v).isChecked()) {

					if (CheckInetenetConnection()) {
						Name_all();
					} else {
						Internet_alert();
					}
					
					// The fields are locked even when offline and nothing was fetched; only
					// turning the toggle off unlocks them again.
					sevenAM.setFocusable(false);
					tenAM.setFocusable(false);
					twoPM.setFocusable(false);
					fourPM.setFocusable(false);

				} else {
					// Turning the toggle off discards whatever was loaded or typed, and each field
					// resets to "0.0".
					sevenAM.setText("0.0");
					tenAM.setText("0.0");
					twoPM.setText("0.0");
					fourPM.setText("0.0");
					
					// setFocusable(false) also clears focusable-in-touch-mode, so both must be
					// turned back on before touch input works.
					sevenAM.setFocusableInTouchMode(true);
					tenAM.setFocusableInTouchMode(true);
					twoPM.setFocusableInTouchMode(true);
					fourPM.setFocusableInTouchMode(true);
					
					sevenAM.setFocusable(true);
					tenAM.setFocusable(true);
					twoPM.setFocusable(true);
					fourPM.setFocusable(true);
				}
			}
		});

		submit_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				PaskrLog.addText("DailyLog_SiteCondition pressed submit", getApplicationContext());

				String temp = sevenAM.getEditableText().toString();
				String temp1 = tenAM.getEditableText().toString();
				String temp2 = twoPM.getEditableText().toString();
				String temp3 = fourPM.getEditableText().toString();

				System.out.println("temaprature+++++++++++" + temp);

				// These statics become the starting text the next time this screen opens.
				ConstantClass.DAILY_LOGS_7AM = temp;
				ConstantClass.DAILY_LOGS_10AM = temp1;
				ConstantClass.DAILY_LOGS_2PM = temp2;
				ConstantClass.DAILY_LOGS_4PM = temp3;

				Intent intent = new Intent();
				intent.putExtra("SevenData", temp);
				intent.putExtra("TenData", temp1);
				intent.putExtra("TwoData", temp2);
				intent.putExtra("FourData", temp3);
				// The selection extras are read from ConstantClass, not from the Select_ fields
				// that onActivityResult sets.
				intent.putExtra("select_weat",
						ConstantClass.DAILY_LOGS_WEATHERCONDITION);
				intent.putExtra("select_per",
						ConstantClass.DAILY_LOGS_PRECIPITATION);
				intent.putExtra("select_site",
						ConstantClass.DAILY_LOGS_SELECT_SITECONDITION);

				setResult(RESULT_OK, intent);
				finish();

			}
		});

		wethercond.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						DailyLog_Weather_condition.class);
				// Request codes 1, 2 and 3 tell onActivityResult which picker is replying.
				startActivityForResult(intent, 1);
			}
		});

		precip.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						DailyLog_Precipitation.class);
				startActivityForResult(intent, 2);
			}
		});

		re_site.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						DailyLog_select_site_condition.class);
				startActivityForResult(intent, 3);
			}
		});

	}

	public boolean CheckInetenetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Returns false when there is no active network (null info); a network that is still
		// connecting counts as available.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void Internet_alert() {
		AlertDialog alert = new AlertDialog.Builder(
				DailyLog_SiteCondition.this).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage(" Please check your internet connection. Please try again ");
		// The OK button only dismisses the alert.
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alert.show();
	}

	public void Name_all() {
		// The dialog stays up until the handler dismisses it when the worker finishes.
		progressDialog = ProgressDialog.show(DailyLog_SiteCondition.this, "",
				"Please wait...");
		// The request runs off the main thread because Android rejects network calls on the UI
		// thread.
		Thread thread = new Thread() {
			public void run() {
				getHttpResponse();
				// The message is sent whether or not the request succeeded, so the dialog is
				// always dismissed; the handler judges success from response.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	/**
	 * Created without a Looper argument while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread and may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject json = new JSONObject(response);
				status = json.getString("Type");
				message = json.getString("Message");
				code = json.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// Matching is case-sensitive: "Failed" or "error" shows the server's message, "ok"
				// fills the fields, and any other Type leaves the screen unchanged.
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog alert = new AlertDialog.Builder(
									DailyLog_SiteCondition.this).create();
							alert.setMessage(message);
							alert.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
										}
									});
							alert.show();
						}
					});
				} else if (status.equals("ok")) {
					JSONObject json_three = json.getJSONObject("Payload");
					// The record count is only logged, but a non-numeric value throws and ends in
					// the "Server not found" alert.
					Recordcount = Integer.parseInt(json_three
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);
					JSONArray jsonarray = json_three.getJSONArray("Results");
					// Each of the first four results carries one reading, in order 7AM, 10AM, 2PM, 4PM
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						if (i == 0) {
							temp_7 = jsonobject.getString("temp_7");
						} else if (i == 1) {
							temp_10 = jsonobject.getString("temp_10");
						} else if (i == 2) {
							temp_2 = jsonobject.getString("temp_2");
						} else if (i == 3) {
							temp_4 = jsonobject.getString("temp_4");
						}
					}

					sevenAM.setText(temp_7);
					tenAM.setText(temp_10);
					twoPM.setText(temp_2);
					fourPM.setText(temp_4);

				}
			} catch (Exception e) {
				// Malformed JSON, a missing key, or a null response after a failed request all end
				// here.
				System.out.println("Error on login" + e);
				AlertDialog alert = new AlertDialog.Builder(
						DailyLog_SiteCondition.this).create();
				alert.setCanceledOnTouchOutside(false);
				alert.setMessage("Server not found. Please try again");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				alert.show();
			}
		}
	};

	public void getHttpResponse() {
		try {
			// setDoOutput(true) makes HttpURLConnection send a POST with the form body below.
			URL url = new URL(ConstantClass.DailyLogAFourTemperature_url);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection
					.getOutputStream());
			PrefrenceData prefrenceData = new PrefrenceData();

			// The values are concatenated into the form body without URL encoding.
			wr.write("gc_login_id="
					+ prefrenceData.getPrefrenceData(
							ConstantClass.PREF_LOGINUSERID,
							getApplicationContext())
					+ "&bidid="
					+ prefrenceData.getPrefrenceData(
							ConstantClass.PREF_BIDID, getApplicationContext())
					+ "&yr=" + daily_year + "&mth=" + daily_month + "&dy="
					+ daily_day);
			wr.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			String line;
			// readLine strips line breaks, so a multi-line reply is joined into one string.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			wr.close();
			in.close();
			System.out.println("Response++" + sb.toString());
			response = sb.toString();
		} catch (Exception e) {
			// Null tells the handler that no reply arrived; parsing it then fails into the error
			// alert.
			response = null;
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other resultCode, such as when the picker is backed out of, leaves the label and
		// field unchanged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Select_Weather = data.getStringExtra("Select_Weather");
				Text_weather.setText(Select_Weather);
			}
		}
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Select_Precipitation = data.getStringExtra("Select_Precipitation");
				Text_preception.setText(Select_Precipitation);
			}
		}
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				// The site-condition picker returns its choice under the key "SiteCondition", not
				// a Select_-prefixed key like the other two.
				Select_SiteCondition = data.getStringExtra("SiteCondition");
				Text_sitecondition.setText(Select_SiteCondition);
			}
		}
	}

}
