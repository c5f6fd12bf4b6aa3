/*
 * Collects hours and a comment for each cost code for one employee on one day, and returns them to
 * the calling activity as its result. onCreate reads the cost codes, employee, project, bid and
 * date from the intent and gives every cost code blank defaults. It then fetches the day's
 * existing time cards on a background thread. The handler copies any stored hours, comments and
 * daily log ids for this employee into the lists and only then builds the list view. Rows save
 * typed hours when the field loses focus, and comments come back from TimeByEmployeeAddComment
 * through onActivityResult; the submit button checks the hours and returns every list.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeByEmployeeHoursComments extends Activity {

	int Skipvalue = 0, inloop = 0, changeMethod = 0;
	/**
	 * mPosition holds the id, which is the row position, of the hours field whose focus last
	 * changed.
	 */
	int monchangefocuse = 0, SCREEN_WIDTH, mPosition;

	/**
	 * These lists run parallel to passedIds and passedDecriptions, so index i in each refers to
	 * the same cost code. arrayActionTypes holds "new" or "updated", and arrayDailyLogID stays
	 * empty unless the server already has an entry for that cost code.
	 */
	ArrayList<String> arrayDailyLogID = new ArrayList<String>();
	ArrayList<String> arrayActionTypes = new ArrayList<String>();
	ArrayList<String> passedDecriptions = new ArrayList<String>();
	ArrayList<String> passedIds = new ArrayList<String>();
	ArrayList<String> arrayHours = new ArrayList<String>();
	ArrayList<String> arrayComments = new ArrayList<String>();
	ListView listView;

	protected static String Get_User_Id;
	/**
	 * employeeActionType and timecardActionType start as "new" and become "none" and "updated"
	 * when the server already has a time card for this employee. response is written by the
	 * background thread and read by the handler.
	 */
	String passedEmployeeID, employeeActionType, response, passedProjectName;
	String selectedBidId;
	String selectedDay, selectedMonth, selectedYear;
	String timecardActionType;

	ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.timecard_costcard);
		System.out.println("In timecard_costcard");
		// get cost code lists and employee id from intent
		passedDecriptions = getIntent().getExtras().getStringArrayList(
				"cost_code_descriptions");
		// passedIds must be the same length as passedDecriptions, because rows index both lists
		// and getCount uses passedIds.
		passedIds = getIntent().getExtras().getStringArrayList("cost_code_ids");
		passedEmployeeID = getIntent().getExtras().getString("employee_id");

		// intialize action type
		employeeActionType = "new";
		timecardActionType = "new";

		// add default comment, hours, action type and daily log id for each cost code
		for (int i = 0; i < passedDecriptions.size(); i++) {
			arrayComments.add("");
			arrayHours.add("");
			arrayActionTypes.add("new");
			arrayDailyLogID.add("");
		}

		// add button listeners, etc
		Button button = (Button) findViewById(R.id.submit_btn);
		TextView projectNameView = (TextView) findViewById(R.id.project_name);
		passedProjectName = getIntent().getExtras().getString("project");
		projectNameView.setText(passedProjectName);

		TextView dateView = (TextView) findViewById(R.id.show_date);
		selectedDay = getIntent().getExtras().getString("day");
		selectedMonth = getIntent().getExtras().getString("month");
		selectedYear=getIntent().getExtras().getString("year");
		selectedBidId=getIntent().getExtras().getString("bidid");
		// Shows the date in month/day/year order; the same three strings are sent to the server
		// and to the comment screen.
		dateView.setText(selectedMonth + "/" + selectedDay + "/" + selectedYear);

		listView = (ListView) findViewById(R.id.list);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close keyboard if open
				hideKeyboard();
				for (int i = 0; i < passedDecriptions.size(); i++) {
					System.out.println("Cost ID: " + passedIds.get(i)
							+ "Hours: " + arrayHours.get(i));
				}

				// make sure they have entered hours for each cost code, warning
				// message if they've entered over 12 hours per employee
				float sum = 0;
				boolean keepGoing = true;
				// A row blocks submission when its hours are "", exactly "0" or not a number. Text such as "0.0"
				// passes this check. Every other value is summed as a float, so 8 and 5.5 give
				// 13.5 and trigger the over-12 confirmation. A total of exactly 12 submits
				// directly.
				for (int i = 0; i < arrayHours.size(); i++) {
					String a = arrayHours.get(i);

					if (a.equals("") || a.equals("0")) {
						keepGoing = false;
					}

					float current = 0;
					try {
						current = a.equals("") ? 0 : Float.valueOf(a);
					} catch (NumberFormatException e) {
						keepGoing = false;
					}
					sum += current;
				}
				System.out.println("Total hours are....." + sum);
				// Shows a warning and returns without setting a result, so the user stays on this
				// screen.
				if (!keepGoing) {
					AlertDialog alert = new AlertDialog.Builder(
							TimeByEmployeeHoursComments.this).create();
					alert.setCanceledOnTouchOutside(false);
					alert.setMessage("Enter hours for each cost code before submitting.");
					alert.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alert.show();
					return;
				} else if (sum > 12) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TimeByEmployeeHoursComments.this);
					builder.setMessage(
							"You have entered over 12 hours for this employee, are you sure this is correct?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											// These extra keys must match the ones the caller
											// reads from the result; they are the same as in the
											// else branch.
											Intent intent = new Intent();
											intent.putExtra("array_hours",
													arrayHours);
											intent.putExtra("array_comments",
													arrayComments);
											intent.putExtra("array_cost",
													passedIds);
											intent.putExtra(
													"array_descriptions",
													passedDecriptions);
											intent.putExtra("arrayAction",
													arrayActionTypes);
											intent.putExtra("arrayDaily",
													arrayDailyLogID);
											intent.putExtra("timecardAction",
													timecardActionType);
											intent.putExtra("employeeAction",
													employeeActionType);
											setResult(RESULT_OK, intent);
											finish();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					// add hours, comments, cost codes, and (if any) timecard
					// ids to intent
					Intent intent = new Intent();
					intent.putExtra("array_hours", arrayHours);
					intent.putExtra("array_comments", arrayComments);
					intent.putExtra("array_cost", passedIds);
					intent.putExtra("array_descriptions", passedDecriptions);
					intent.putExtra("arrayAction", arrayActionTypes);
					intent.putExtra("arrayDaily", arrayDailyLogID);
					// timecardAction is "updated" only when the fetch found a time card for this
					// employee.
					intent.putExtra("timecardAction", timecardActionType);
					intent.putExtra("employeeAction", employeeActionType);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		getExistingTimeCards();

	}

	/**
	 * Does nothing when no view has focus, so any hours still being typed are saved only if their
	 * field has focus.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Called only from the handler, after the fetch has filled the lists, so the first rows
	 * already show stored hours and comments.
	 */
	public void show_data() {
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

	}

	/**
	 * Each row position is an index into passedIds and the parallel lists; getItem and getItemId
	 * simply return the position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mContext = c;

		}

		@Override
		public int getCount() {

			return passedIds.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows reuse their holder, but the ids and listeners below are reset on every
			// bind so they follow the current position.
			if (v == null) {

				v = LayoutInflater.from(mContext).inflate(
						R.layout.list_time_costcard, null);

				holder = new ViewHolder();
				holder.textname = (TextView) v.findViewById(R.id.textname);
				holder.textcompany = (TextView) v
						.findViewById(R.id.textcompany);
				holder.edit_hours = (EditText) v.findViewById(R.id.edit_hours);

				holder.commitbtn = (ImageButton) v.findViewById(R.id.commitbtn);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}

			// row views carry the row position as their id
			holder.textname.setId(position);
			holder.textcompany.setId(position);
			holder.edit_hours.setId(position);
			holder.commitbtn.setId(position);

			// set description and hours
			holder.textcompany.setText(passedDecriptions.get(position));
			// The text comes from arrayHours rather than the recycled widget, so scrolling back
			// shows the saved value.
			holder.edit_hours.setText(arrayHours.get(position));

			holder.edit_hours
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView view,
								int actionId, KeyEvent event) {
							// Clearing focus on Done triggers the focus listener, which saves the
							// hours. Returning false lets the default editor handling continue.
							if (actionId == EditorInfo.IME_ACTION_DONE) {

								holder.edit_hours.clearFocus();
								InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								in.hideSoftInputFromWindow(
										holder.edit_hours.getWindowToken(), 0);

							}
							return false;
						}
					});

			holder.edit_hours.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					mPosition = v.getId();
					monchangefocuse = 1;
					// store the entered hours when the field loses focus
					if (!hasFocus) {
						int x = v.getId();
						EditText Caption = (EditText) v;
				
							arrayHours.set(x, Caption.getText().toString());
				

					}

				}
			});

			holder.commitbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					hideKeyboard();
					// The row index travels to the comment screen as a string and is parsed back
					// to an int in onActivityResult.
					int vnb = v.getId();

					Intent Comment = new Intent(v.getContext(),
							TimeByEmployeeAddComment.class);

					Comment.putExtra("position", String.valueOf(vnb));
					Comment.putExtra("text", arrayComments.get(vnb));
					Comment.putExtra("project", passedProjectName);
					Comment.putExtra("day", selectedDay);
					Comment.putExtra("month", selectedMonth);
					Comment.putExtra("year",selectedYear);
					// Request code 4 is the only code onActivityResult handles.
					startActivityForResult(Comment,4);

				}
			});

			holder.id = position;
			return v;
		}
	}

	class ViewHolder {
		TextView textname, textcompany;
		EditText edit_hours;
		ImageButton commitbtn;

		int id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes are ignored. The returned "position" must be a
		// valid index, or parseInt or set throws.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			System.out.println("In result ok.....");
			Bundle extras = data.getExtras();
			String position = extras.getString("position");
			String comment = extras.getString("comment");
			arrayComments.set(Integer.parseInt(position), comment);

			for (int i = 0; i < arrayComments.size(); i++) {
				System.out.println("Comment Array: " + arrayComments.get(i));
			}

		}
	}

	/**
	 * The network call runs off the main thread. Message 0 then reaches the handler, which was
	 * created with the activity on the main thread, where it dismisses the progress dialog and
	 * updates the views.
	 */
	public void getExistingTimeCards() {

		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);

			}
		}.start();

	}

	/**
	 * Sends a form-encoded POST and joins the response lines into one string without separators.
	 * On any exception it prints the stack trace and leaves response as it was, which is null on
	 * the first call.
	 */
	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.TimeCardGetAll_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			String	gcloginid = new PrefrenceData().getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			// The server filters by the stored login id, the bid and the selected year, month and
			// day.
			String message = "gc_login_id=" + gcloginid+"&bidid="+selectedBidId+"&yr="+selectedYear
			+"&mth="+selectedMonth+"&dy="+selectedDay;
			wr.write(message);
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
			System.out.println("Response in timebyemployeehourscomments"
					+ sb.toString());
			response = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			try {
				// A null or non-JSON response throws here and falls to the catch, which still
				// shows the list with its defaults.
				JSONObject jsonobjectmain = new JSONObject(response);
				// checking for Type Failed or Success
				String Type = jsonobjectmain.getString("Type");
				String Message = jsonobjectmain.getString("Message");
				String Code = jsonobjectmain.getString("Code");
				System.out.println("Type +++++++++++" + Type);
				System.out.println("message +++++++++++" + Message);
				System.out.println("code +++++++++++" + Code);

				// Any Type other than "Failed" or "error" is treated as success.
				if (!Type.equals("Failed") && !Type.equals("error")) {
					// get Payload object from the response
					JSONObject obj = jsonobjectmain.getJSONObject("Payload");
					// fetch JSONArray named Result
					JSONArray timecardArray = obj.getJSONArray("Result");

					JSONObject passedEmployee=null;
					// The loop does not stop at a match, so if several entries carry this employee
					// id, the last one wins.
					for (int m = 0; m <timecardArray.length(); m++) {

						JSONObject currentObj=timecardArray.getJSONObject(m);
						String currentEmployeeID=currentObj.getString("employee_id");
					if (currentEmployeeID.equals(passedEmployeeID)) {
						employeeActionType="none";
						timecardActionType="updated";
						passedEmployee=currentObj;
						System.out.println("Employee Match found......");
					}
					}
				if(passedEmployee!=null){
					
					JSONArray costCodeArray=passedEmployee.getJSONArray("cost_code_entries");
					// Each stored entry overwrites the index of the matching cost code and marks
					// it "updated" with its daily log id. Stored cost codes that are not in
					// passedIds are skipped.
					for(int n=0;n<costCodeArray.length();n++){
						JSONObject currentCostCode=costCodeArray.getJSONObject(n);
						String currentCostCodeID=currentCostCode.getString("cost_code");
						
							for(int x=0;x<passedIds.size();x++){
								if(currentCostCodeID.equals(passedIds.get(x))){
									arrayHours.set(x, currentCostCode.getString("cost_code_hour"));
									arrayComments.set(x, currentCostCode.getString("cost_code_comment"));
									arrayActionTypes.set(x,"updated");
									arrayDailyLogID.set(x,currentCostCode.getString("daily_hours_id").toString());
									System.out.println("Cost code match found.....");
								}
						}
						}
					}
				
				// show_data is called on the success, failure and exception paths, so the list
				// always appears once the fetch ends.
				show_data();
				} else {
					
					show_data();
					System.out.println("No time cards found.......");

				}
			} catch (Exception e) {

				System.out.println("Error on login" + e);
				show_data();
			}

			return;
		}
	};
}
