/*
 * Collects one day's hours for one employee across several projects and posts them to the server,
 * one project per request. onCreate reads the employee, project names and ids, and the date from
 * the intent extras. It builds parallel per-project lists (cost-code rows, total-hours label,
 * completion flag) indexed by row position, and ImageAdapter renders them. A row's button opens
 * TimeByEmployeeCostCodes with request code 3, and onActivityResult stores the returned rows at
 * that position and marks the project done. Submit is allowed only once every flag is "1";
 * sendData then runs getHttpResponse_send on a worker thread, and after each "ok" reply
 * handler_send drops the head project and sends the next until none remain.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeByEmployeeProjects extends Activity {
	ListView listView;
	TextView textDate, textTitle;
	/**
	 * One list of cost-code rows per project, at the same index as arrayProjects; each row map
	 * holds hours, comment, cost_id, cost_description, actiontype, dailyID, employeeAction and
	 * timecardAction, as filled in by onActivityResult. While sending it also serves as the queue,
	 * and its head is the next project to post.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> arrayProjectInfo = new ArrayList<ArrayList<HashMap<String, String>>>();
	ArrayList<String> arrayProjects = new ArrayList<String>();
	/**
	 * Server ids parallel to arrayProjects; its head is removed together with arrayProjectInfo's
	 * head after each successful post, so index 0 matches the project being sent.
	 */
	ArrayList<String> arrayProjectsId = new ArrayList<String>();
	/**
	 * Label text shown under each row; it stays empty until hours come back for that project.
	 */
	ArrayList<String> arrayTotalHours = new ArrayList<String>();
	/**
	 * Completion flag per project: "0" until onActivityResult stores hours for it, then "1". It
	 * gates the submit button and whether a row's button gets a click listener.
	 */
	ArrayList<String> arrayCompletedProjects = new ArrayList<String>();

	/**
	 * response is the raw reply body, written by the worker thread and read by handler_send;
	 * message holds the server's Message text for the failure alert.
	 */
	String message, response, selectedEmployee, selectedEmployeeId,
			selectedDay, selectedMonth, selectedYear, actionTimeCard,
			actionEmployee;
	Button buttonSubmit;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timebyemployee_projects);
		listView = (ListView) findViewById(R.id.list);
		textDate = (TextView) findViewById(R.id.show_date);
		textTitle = (TextView) findViewById(R.id.topTitle);
		buttonSubmit = (Button) findViewById(R.id.submit_btn);

		selectedEmployee = getIntent().getExtras().getString("employee");
		selectedEmployeeId = getIntent().getExtras().getString("employee_id");
		// The projects and projects_id lists must both be present and the same length, since both
		// are indexed by the same row position.
		arrayProjects = getIntent().getExtras().getStringArrayList("projects");
		arrayProjectsId = getIntent().getExtras().getStringArrayList(
				"projects_id");

		textTitle.setText(selectedEmployee);

		selectedDay = getIntent().getExtras().getString("day");
		selectedMonth = getIntent().getExtras().getString("month");
		selectedYear = getIntent().getExtras().getString("year");

		// Shown as month/day/year, using the three extras exactly as given, with no padding.
		String dateString = selectedMonth + "/" + selectedDay + "/"
				+ selectedYear;
		textDate.setText(dateString);

		// Initialize project data and completion status
		for (int i = 0; i < arrayProjects.size(); i++) {
			// Each project gets an empty row list, a blank total and flag "0", so every parallel
			// list has arrayProjects.size() entries before the adapter reads them by position.
			arrayProjectInfo.add(new ArrayList<HashMap<String, String>>());
			arrayTotalHours.add("");
			arrayCompletedProjects.add("0");
		}

		showListView();

		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission requires every flag to be "1"; with zero projects the loop never
				// runs, so completed stays true and submitToServer is called at once.
				boolean completed = true;
				for (int i = 0; i < arrayCompletedProjects.size(); i++) {
					if (arrayCompletedProjects.get(i).equals("0")) {
						completed = false;
					}
				}

				if (completed) {
					submitToServer();
				} else {
					AlertDialog alert = new AlertDialog.Builder(
							TimeByEmployeeProjects.this).create();
					alert.setMessage("Please enter hours for each project before saving.");
					alert.setButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alert.show();
				}
			}
		});
	}

	public void submitToServer() {
		sendData();
	}

	public void showListView() {
		listView.removeAllViewsInLayout();
		// A fresh adapter is set each time, so the rows re-read the parallel lists, including
		// flags and totals changed in onActivityResult.
		listView.setAdapter(new ImageAdapter(this));
	}

	public boolean CheckInternetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and is connected or connecting.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public void Internet_alert() {

		AlertDialog alert = new AlertDialog.Builder(
				TimeByEmployeeProjects.this).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage(" Please check your internet connection. Please try again ");
		alert.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();

	}

	public void sendData() {
		// Each call shows a new progress dialog and starts one worker thread for one project.
		// handler_send dismisses the dialog and may call sendData again, so requests run strictly
		// one after another.
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		new Thread() {
			@Override
			public void run() {
				getHttpResponse_send();
				// The message is posted only after getHttpResponse_send returns, so response is
				// set, or null after a failure, before the handler reads it.
				handler_send.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread building the
	 * activity, the main thread, and can dismiss dialogs and show alerts.
	 */
	private Handler handler_send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();

			try {

				// The reply must be JSON with Type, Message and Code keys; a null response or a
				// missing key throws and ends in the catch below.
				JSONObject jobjresponse = new JSONObject(response);
				String Type = jobjresponse.getString("Type");

				message = jobjresponse.getString("Message");
				final String code = jobjresponse.getString("Code");

				System.out.println("Type +++++++++++" + Type);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A Failed or error Type stops the chain: the alert's OK finishes the activity
				// without RESULT_OK, and the projects still queued are not posted. Any other Type
				// besides ok does nothing.
				if (Type.equals("Failed") || Type.equals("error")) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							AlertDialog alert = new AlertDialog.Builder(
									TimeByEmployeeProjects.this).create();
							alert.setMessage(message);
							alert.setButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();

										}
									});
							alert.show();
						}
					});
				} else if (Type.equals("ok")) {
					// Remove the cost card that was just sent to the server
					arrayProjectInfo.remove(0);
					// Both heads are removed together, so the two lists stay aligned for the next
					// request; arrayProjects, totals and flags are left as they are.
					arrayProjectsId.remove(0);
					// Send the next cost card to the server if necessary
					if (arrayProjectInfo.size() > 0) {
						sendData();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AlertDialog alert = new AlertDialog.Builder(
										TimeByEmployeeProjects.this).create();
								alert.setMessage("Timecards created.");
								alert.setButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Reached only after the queue has emptied through
												// successive ok replies, so RESULT_OK means every
												// project was posted.
												setResult(Activity.RESULT_OK);
												finish();
											}
										});
								alert.show();
							}
						});
					}
				}
			} catch (Exception e) {
				// Covers a missing or malformed reply. The dialog only closes, so a later submit
				// resumes from the current head of the queue, because projects already sent have
				// been removed.
				System.out.println("Error on login" + e);

				AlertDialog alert = new AlertDialog.Builder(
						TimeByEmployeeProjects.this).create();
				alert.setCanceledOnTouchOutside(false);
				alert.setMessage("Server not found. Please try again");
				alert.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alert.show();

			}

		}

	};

	/**
	 * Runs on the worker thread: builds one timecard for the head project, POSTs it form-encoded,
	 * and stores the reply body in response.
	 */
	public void getHttpResponse_send() {
		// Clear any earlier reply so a failed request is not read as success
		response = null;
		try {
			URL url = new URL(ConstantClass.TimeCardUpdateCostCard_url);
			System.out.println("------ Calling timebyemployeeprojects send all");
			HttpURLConnection conn = null;

			conn = (HttpURLConnection) url.openConnection();
			// With output enabled, HttpURLConnection sends a POST carrying the body written below.
			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			String responseString = "";
			List<Pair<String, String>> nvps = new ArrayList<Pair<String, String>>(
					2);

			JSONObject timecard_json = new JSONObject();
			JSONObject timecard_json_value = new JSONObject();

			// Create JSON array of employees
			JSONArray employees_array = new JSONArray();

			// Create JSON object for the selected employee for the cost card
			JSONObject employee_json = new JSONObject();
			employee_json.put("employee", selectedEmployee);
			employee_json.put("employee_id", selectedEmployeeId);
			// actionEmployee and actionTimeCard are the ones this project's cost-code result gave.
			actionEmployee = arrayProjectInfo.get(0).get(0).get("employeeAction");
			actionTimeCard = arrayProjectInfo.get(0).get(0).get("timecardAction");
			employee_json.put("actiontype", actionEmployee);

			// Create a JSON array for the cost codes of the employee for the
			// cost card
			JSONArray cost_code_entries_array = new JSONArray();

			// Only the first remaining project is sent per request
			for (int i = 0; i < 1; i++) {
				ArrayList<HashMap<String, String>> arrayProject = arrayProjectInfo
						.get(i);
				// Create a JSON object for the individual cost code
				for (int j = 0; j < arrayProject.size(); j++) {
					// Every stored row becomes one entry, and hours go out as the entered string,
					// including values that did not parse when the total was computed.
					HashMap<String, String> project = arrayProject.get(j);
					JSONObject cost_code_entry_json = new JSONObject();

					cost_code_entry_json.put("cost_code",
							project.get("cost_id"));
					cost_code_entry_json.put("cost_code_description",
							project.get("cost_description"));
					cost_code_entry_json.put("cost_code_hour",
							project.get("hours"));
					cost_code_entry_json.put("cost_code_comment",
							project.get("comment"));
					cost_code_entry_json.put("daily_hours_id",
							project.get("dailyID"));
					cost_code_entry_json.put("actiontype",
							project.get("actiontype"));

					cost_code_entries_array.put(cost_code_entry_json);
				}

				// Append the cost codes array to the employee object
				employee_json.put("cost_code_entries", cost_code_entries_array);

				// Append the employee object to the employee array
				employees_array.put(employee_json);

				// Append the employee array for the current cost code to the
				// timecard JSON
				timecard_json_value.put("Employees", employees_array);
				// bid_id is the head project's id, which matches arrayProjectInfo.get(0) because
				// both lists lose their heads together; timecard_id is always "0".
				timecard_json_value.put("bid_id", arrayProjectsId.get(0));
				timecard_json_value.put("timecard_id", "0");
				timecard_json_value.put("yr", selectedYear);
				timecard_json_value.put("mth", selectedMonth);
				timecard_json_value.put("dy", selectedDay);
				timecard_json_value.put("actiontype", actionTimeCard);

				// The body becomes {"timecard":{"Employees":[{employee, employee_id, actiontype,
				// cost_code_entries:[...]}], bid_id, timecard_id, yr, mth, dy, actiontype}}.
				timecard_json.put("timecard", timecard_json_value);

				// The logged-in user's id comes from stored preferences and is sent as the
				// separate gc_login_id field.
				String user_id = new PrefrenceData().getPrefrenceData(
						ConstantClass.PREF_LOGINUSERID,
						getApplicationContext());

				nvps.add(new Pair<String, String>("gc_login_id", user_id));
				nvps.add(new Pair<String, String>("Data", timecard_json
						.toString()));

				// The form body is written and flushed before getInputStream, which completes the
				// request and waits for the reply. An HTTP error status makes getInputStream
				// throw, leaving response null.
				wr.write(getQuery(nvps));
				wr.flush();

				StringBuffer JsonResponse = new StringBuffer();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line;
				// Line breaks are dropped, so the reply is kept as one line of JSON text.
				while ((line = reader.readLine()) != null) {
					JsonResponse.append(line);
				}

				wr.close();
				reader.close();
				responseString = JsonResponse.toString();
				response = responseString;
				System.out.println("JSON Object being sent - "
						+ timecard_json.toString());
				System.out.println("Response+++++++++++++" + response);
			}
		} catch (Exception ex) {
			System.out
					.println("-----Error sending json timebyemployeeprojects");
			ex.printStackTrace();

		}

	}

	/**
	 * Builds a form-urlencoded body, with each key and value UTF-8 encoded and joined by = and &.
	 * For example, gc_login_id=7 and Data={"a":1} give gc_login_id=7&Data=%7B%22a%22%3A1%7D. A
	 * null value throws on toString, and the caller's catch absorbs it.
	 */
	private String getQuery(List<Pair<String, String>> nvps)
			throws UnsupportedEncodingException {

		StringBuilder result = new StringBuilder();
		boolean first = true;

		Iterator<Pair<String, String>> it = nvps.iterator();
		while (it.hasNext()) {
			Pair<String, String> pair = it.next();

			// The first pair skips the separator, so there is no leading &.
			if (first) {
				first = false;

			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
		}

		System.out.println("Running getquery.....");
		System.out.println("Result is..." + result);

		return result.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 3 matches the startActivityForResult call in ImageAdapter.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				System.out
						.println("In activity result time by employee projects");

				// The position string is the one the row put in the intent, so the result lands on
				// the row that was tapped. Every returned list must have at least
				// arrayHours.size() entries, since all are read at the same index.
				int position = Integer.parseInt(b.getString("position"));
				ArrayList<String> arrayHours = b
						.getStringArrayList("array_hours");
				ArrayList<String> arrayComments = b
						.getStringArrayList("array_comments");
				ArrayList<String> arrayCost = b.getStringArrayList("array_cost");
				ArrayList<String> arrayCostDescription = b
						.getStringArrayList("array_descriptions");
				ArrayList<String> arrayActionType = b
						.getStringArrayList("arrayAction");
				ArrayList<String> arrayDailyId = b
						.getStringArrayList("arrayDaily");
				// The employee and timecard actions come once per result and are copied into every
				// row, so getHttpResponse_send can read them from row 0.
				actionEmployee = b.getString("employeeAction");
				actionTimeCard = b.getString("timecardAction");

				ArrayList<HashMap<String, String>> contentList = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < arrayHours.size(); i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("hours", arrayHours.get(i));
					hm.put("comment", arrayComments.get(i));
					hm.put("cost_id", arrayCost.get(i));
					hm.put("cost_description", arrayCostDescription.get(i));
					hm.put("actiontype", arrayActionType.get(i));
					hm.put("dailyID", arrayDailyId.get(i));
					hm.put("employeeAction", actionEmployee);
					hm.put("timecardAction", actionTimeCard);

					contentList.add(hm);
				}
				// Replaces any earlier rows for this project and marks it done, which turns its
				// button white and lets submit pass once all projects are done.
				arrayProjectInfo.set(position, contentList);
				arrayCompletedProjects.set(position, "1");

				// Calculate the total hours entered for this project
				double totalHours = 0.0;
				// Unparseable hours are skipped in the total; for example, "2", "1.5" and "x" give
				// Total Hours: 3.5.
				for (int i = 0; i < arrayHours.size(); i++) {
					try {
						Double hours = Double.parseDouble(arrayHours.get(i));
						totalHours = totalHours + hours;
					} catch (NumberFormatException nfe) {
						System.out.println("Error parsing hours..." + nfe);
					}
				}
				arrayTotalHours.set(position, "Total Hours: "
						+ Double.toString(totalHours));
				System.out.println("Total Hours: "
						+ Double.toString(totalHours));
				showListView();

				for (int i = 0; i < arrayProjectInfo.size(); i++) {
					System.out.println("Project #" + i + " Contents");
					ArrayList<HashMap<String, String>> arrayProjectContent = arrayProjectInfo
							.get(i);
					for (int j = 0; j < arrayProjectContent.size(); j++) {
						HashMap<String, String> content = arrayProjectContent
								.get(j);

						System.out.println("Project " + i + " hours: "
								+ content.get("hours"));
						System.out.println("Project " + i + " comment: "
								+ content.get("comment"));
						System.out.println("Project " + i + " cost id: "
								+ content.get("cost_id"));
						System.out.println("Project " + i
								+ " cost description: "
								+ content.get("cost_description"));

					}
				}
			}
		}
	}

	/**
	 * Caches row views in the tag of the recycled convertView, so findViewById runs once per
	 * inflated row.
	 */
	class ViewHolder {
		int id;
		TextView textname, secondtext;
		Button add_hrs_btn;
	}

	/**
	 * Shows one row per entry in arrayProjects, reading the name, total and flag at the same
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context con) {
			this.mContext = con;
		}

		@Override
		public int getCount() {
			return arrayProjects.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, since the row data is read directly from the activity's
			// lists.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.time_list_employee, null);

				holder.textname = (TextView) convertView
						.findViewById(R.id.textname);
				holder.secondtext = (TextView) convertView
						.findViewById(R.id.secondtext);
				holder.add_hrs_btn = (Button) convertView
						.findViewById(R.id.add_hrs_btn);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows still at "0" get the blue button and a listener that opens cost-code entry;
			// completed rows get a white background and no new listener.
			if (arrayCompletedProjects.get(position).equals("0")) {
				holder.add_hrs_btn
						.setBackgroundResource(R.drawable.rounded_blue_button);

				holder.add_hrs_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The button's id holds the row position
						int pos = v.getId();

						Intent intent = new Intent(v.getContext(),
								TimeByEmployeeCostCodes.class);
						// The position is sent as a string and comes back unchanged in
						// onActivityResult, where it picks the slot to fill.
						intent.putExtra("position", pos + "");
						intent.putExtra("project_id", arrayProjectsId.get(pos));
						intent.putExtra("project", arrayProjects.get(pos));
						intent.putExtra("day", selectedDay);
						intent.putExtra("month", selectedMonth);
						intent.putExtra("year", selectedYear);
						intent.putExtra("employee_id", selectedEmployeeId);

						startActivityForResult(intent, 3);

					}
				});
			} else {
				holder.add_hrs_btn.setBackgroundColor(Color.WHITE);
			}

			// Each view's id is set to its row position, so the click listener can recover the row
			// from v.getId() even after the view is recycled.
			holder.textname.setId((int) (position));
			holder.add_hrs_btn.setId((int) (position));
			holder.secondtext.setId((int) (position));

			holder.textname.setText(arrayProjects.get(position));

			holder.secondtext.setText(arrayTotalHours.get(position));
			holder.secondtext.setVisibility(View.VISIBLE);
			holder.id = position;

			return convertView;
		}
	}
}
