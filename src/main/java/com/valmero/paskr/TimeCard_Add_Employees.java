/*
 * Lists employees from a server so the user can pick who goes on a time card, and writes the picks
 * back into shared lists on ConstantClass. On create, a worker thread posts the login id and bid
 * id, then signals a main-thread handler. The handler parses the JSON into four lists that share
 * one index and calls show_data to build the checkbox list. Submit copies the checked rows, with
 * their action types, into ConstantClass and returns the count. Back returns a marker string in
 * the same extra instead.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each list row is one index across the employee lists and thumbnailsselection, so these must grow
 * together and never be reordered apart.
 */
public class TimeCard_Add_Employees extends Activity {
	String daily_month;
	String daily_year;
	String daily_day;
	String daily_bidid;
	ListView listView;
	int Skipvalue = 0;
	int inloop = 0;
	int changeMethod = 0;
	/**
	 * Written by the worker thread and read by the handler after its message arrives; if the
	 * request throws, it keeps its earlier value.
	 */
	String response;
	String status;
	String message;
	String code;
	private int Recordcount;
	ProgressDialog progressDialog;
	protected static String Get_User_Id;
	private int count;
	/**
	 * One flag per row, indexed by list position; it stays null until the first show_data call.
	 */
	private boolean[] thumbnailsselection;
	/**
	 * Filled together in the handler, one entry per result. Both id lists get the same contact_id.
	 */
	ArrayList<String> EmployeeFirst_array = new ArrayList<String>();
	ArrayList<String> EmployeeLast_array = new ArrayList<String>();
	ArrayList<String> EmployeeId_array = new ArrayList<String>();
	ArrayList<String> EmployeeId_array_new = new ArrayList<String>();

	Button btnLoadMore;

	ArrayList<String> Employee_old_actiontyple_array = new ArrayList<String>();

	ArrayList<String> selected_employee_id = new ArrayList<String>();
	ArrayList<String> selected_employee_id_new = new ArrayList<String>();
	ArrayList<String> selected_employee_name = new ArrayList<String>();

	int SCREEN_WIDTH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timecard_add_employees);

		EmployeeFirst_array.clear();
		EmployeeLast_array.clear();
		EmployeeId_array.clear();
		EmployeeId_array_new.clear();

		Button up = (Button) this.findViewById(R.id.submit_btn);

		TextView projName = (TextView) findViewById(R.id.project_name);
		projName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		TextView showDate = (TextView) findViewById(R.id.show_date);
		showDate.setText(ConstantClass.DAILY_LOGS_MONTH + "-" + ConstantClass.DAILY_LOGS_DAY + "-" + ConstantClass.DAILY_LOGS_YEAR);

		listView = (ListView) findViewById(R.id.list);

		up.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Before the list has loaded there is nothing to submit, so the activity stays
				// open and sets no result.
				if (thumbnailsselection == null) {
					return;
				}
				selected_employee_id.clear();
				selected_employee_name.clear();
				selected_employee_id_new.clear();
				// Rows are taken in list order. For example, flags {true, false, true} select
				// indexes 0 and 2 from every parallel list, so ids and names stay paired.
				for (int i = 0; i < thumbnailsselection.length; i++) {
					if (thumbnailsselection[i] == true) {

						selected_employee_id_new.add(EmployeeId_array_new.get(i));
						selected_employee_id.add(EmployeeId_array.get(i));
						selected_employee_name.add(EmployeeFirst_array.get(i) + " " + EmployeeLast_array.get(i));
					}
				}

				// Snapshot the old action types before they are cleared below, because the lookup
				// that follows uses the old list's indexes.
				Employee_old_actiontyple_array.clear();
				Employee_old_actiontyple_array.addAll(ConstantClass.Time_employee_ActionType);
				System.out.println("selected employee size old" + selected_employee_id.size());
				System.out.println("selected employee size new" + selected_employee_id_new.size());
				System.out.println("selected employee size action" + Employee_old_actiontyple_array.size());
				System.out.println("size of emp_id" + ConstantClass.Time_employee_id.size());
				System.out.println("size of emp_id" + ConstantClass.Time_employee_id_new.size());
				// Rebuilt in the selection's order: an employee already on the time card keeps its
				// action type, one picked now is "new", so the types line up with the ids below.
				ConstantClass.Time_employee_ActionType.clear();
				for (int m = 0; m < selected_employee_id.size(); m++) {
					// Time_employee_id_new still holds the previous selection here, because it is
					// only cleared afterward. With previous ids [7, 9] and types [x, y], a
					// selection [9, 12] gives [y, "new"].
					int old = ConstantClass.Time_employee_id_new.indexOf(selected_employee_id_new.get(m));

					ConstantClass.Time_employee_ActionType.add(old < 0 ? "new" : Employee_old_actiontyple_array.get(old));

				}

				// Goes back under the same extra key the Back key uses, so the caller tells them
				// apart by value.
				String sel_emp_count = String.valueOf(selected_employee_id.size());

				ConstantClass.Time_employee_id.clear();
				ConstantClass.Time_employee_id_new.clear();

				ConstantClass.Time_employee_id_new.addAll(selected_employee_id_new);
				ConstantClass.Time_employee_id.addAll(selected_employee_id);

				ConstantClass.Time_employee.clear();
				ConstantClass.Time_employee.addAll(selected_employee_name);

				Intent intent = new Intent();
				intent.putExtra("Select_employeeback", sel_emp_count);
				// A submit uses up the one-shot Directback too, so a later Back doesn't close the caller.
				ConstantClass.Directback = 0;
				setResult(RESULT_OK, intent);

				finish();
			}
		});

		// With no network only the alert shows; the list stays empty and Submit does nothing.
		if (CheckInetenetConnection()) {
			Name_all();
		} else {
			Internet_alert();

		}

	}

	/**
	 * There is no active network when getActiveNetworkInfo returns null; a connection that is
	 * still connecting counts as available.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			if (info.isConnectedOrConnecting()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The OK button only closes the dialog and makes no second attempt.
	 */
	public void Internet_alert() {
		final AlertDialog ald = new AlertDialog.Builder(TimeCard_Add_Employees.this).create();
		ald.setCanceledOnTouchOutside(false);
		ald.setMessage(" Please check your internet connection. Please try again ");
		ald.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		ald.show();
	}

	/**
	 * The progress dialog is shown on the UI thread before the blocking request starts. The
	 * handler is signalled whether or not the request succeeded.
	 */
	public void Name_all() {

		progressDialog = ProgressDialog.show(TimeCard_Add_Employees.this, "", "Please wait...");

		new Thread() {

			public void run() {

				getHttpResponse();

				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Dismissed first so the dialog is gone on every path below, including the catch.
			progressDialog.dismiss();

			try {
				JSONObject jsonResponse = new JSONObject(response);

				status = jsonResponse.getString("Type");
				message = jsonResponse.getString("Message");
				code = jsonResponse.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// On a failure type, Recordcount is reset and the list is redrawn from whatever
				// the lists already hold (empty on a first load) before the server's message is
				// shown.
				if (status.equals("Failed") || status.equals("error")) {

					runOnUiThread(new Runnable() {
						public void run() {
							Recordcount = 0;
							show_data();
							final AlertDialog ald = new AlertDialog.Builder(TimeCard_Add_Employees.this).create();
							ald.setMessage(message);
							ald.setButton("OK", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

								}
							});
							ald.show();

						}
					});

				} else {
					JSONObject p_object = jsonResponse.getJSONObject("Payload");

					JSONArray array = p_object.getJSONArray("Results");

					// A non-numeric recordcount throws NumberFormatException, which the catch
					// below handles.
					Recordcount = Integer.parseInt(p_object.getString("recordcount"));

					System.out.println("Record count++" + Recordcount);

					// Appends without clearing; the lists are only cleared in onCreate.
					for (int i = 0; i < array.length(); i++) {

						JSONObject object_ = array.getJSONObject(i);

						String user_name = object_.getString("first_name");
						String user_lastName = object_.getString("last_name");
						String contactId = object_.getString("contact_id");
						EmployeeFirst_array.add(user_name);
						EmployeeLast_array.add(user_lastName);
						EmployeeId_array.add(contactId);
						EmployeeId_array_new.add(contactId);

						System.out.println("User name+++++++++" + user_name);
						System.out.println("User Id+++++++++" + contactId);

					}
					// The list is drawn only for the exact type "ok". Any other type not handled
					// above fills the lists but shows nothing.
					if (status.equals("ok")) {

						show_data();

					}

				}

			} catch (Exception e) {
				// A missing key, bad JSON or a bad number all end here with the same generic
				// alert.
				System.out.println("Error on login" + e);

				final AlertDialog ald = new AlertDialog.Builder(TimeCard_Add_Employees.this).create();
				ald.setCanceledOnTouchOutside(false);
				ald.setMessage("Server not found. Please try again");
				ald.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				ald.show();
			}
		}
	};

	/**
	 * Runs on the worker thread. Turning on output makes the connection send the form body as a
	 * POST.
	 */
	public void getHttpResponse() {
		try {

			URL url = new URL(ConstantClass.DailyLogEmpoyee_url);
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());

			PrefrenceData prefData = new PrefrenceData();

			out.write("gc_login_id=" + prefData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext()) + "&bidid=" + prefData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext()));

			out.flush();

			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = "";
			// Lines are joined without separators, which is harmless for a JSON body.
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			out.close();
			reader.close();
			System.out.println("Response++" + answer.toString());

			response = answer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show_data() {

		// Snapshot used by getCount, so the adapter and the flag array agree on size.
		count = EmployeeFirst_array.size();
		System.out.println("SubName_array+++++" + count);
		// The array is made on every load, sized to match getCount(); rows already on the time
		// card start selected, so Submit keeps them whether or not their row was drawn.
		thumbnailsselection = new boolean[count];
		for (int i = 0; i < count; i++) {
			thumbnailsselection[i] = ConstantClass.Time_employee_id_new.contains(EmployeeId_array_new.get(i));
		}

		listView.removeAllViewsInLayout();
		// A fresh adapter on each load drops recycled rows that were bound to the old data.
		listView.setAdapter(new ImageAdapter(this));
	}

	/**
	 * Binds each row to the employee lists and flags by position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return count;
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
		public View getView(int position, View view, ViewGroup parent) {

			final ViewHolder holder;

			// A recycled row reuses its cached holder; otherwise a new one is inflated and tagged.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.list_employee, null);
				holder.textname = (TextView) view.findViewById(R.id.textname);
				holder.check1 = (CheckBox) view.findViewById(R.id.check1);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The position is stored as the view id so the click listener can find its row's flag.
			holder.textname.setId(position);
			holder.check1.setId(position);

			holder.textname.setText(EmployeeFirst_array.get(position) + " " + EmployeeLast_array.get(position));

			String suscontactId = EmployeeId_array.get(position);

			String pr_id_new = EmployeeId_array_new.get(position);

			// Reset for every bind, because a recycled view may have been hidden for another row.
			holder.check1.setVisibility(View.VISIBLE);

			System.out.println("MMMMMMM" + ConstantClass.Time_employee_id.size());
			System.out.println("MMMMMMM" + ConstantClass.Time_employee_id_new.size());

			// Employees already on the time card stay selected and their checkbox is hidden
			for (int k1 = 0; k1 < ConstantClass.Time_employee_id_new.size(); k1++) {

				if (pr_id_new.equals(ConstantClass.Time_employee_id_new.get(k1))) {
					holder.check1.setChecked(true);
					holder.check1.setVisibility(View.INVISIBLE);
					holder.check1.setChecked(true);
				}

			}

			// The flag, not the box's own toggle, decides the new state, so box and flag stay
			// equal.
			holder.check1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v;
					int id1 = cb.getId();

					if (thumbnailsselection[id1]) {
						cb.setChecked(false);
						thumbnailsselection[id1] = false;
					} else {
						cb.setChecked(true);
						thumbnailsselection[id1] = true;

					}
				}
			});

			holder.id = position;
			// Applied last, so the recycled row shows this position's flag and overrides the
			// checks set in the loop above.
			holder.check1.setChecked(thumbnailsselection[position]);

			return view;

		}

	}

	/**
	 * Cached on each row view through setTag, so lookups happen once per inflated view.
	 */
	class ViewHolder {

		TextView textname;
		CheckBox check1;

		int id;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity with a result instead of just closing it, so the caller always
		// gets the extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Directback is a one-shot flag. It is cleared here and on submit, so only a back press
			// straight after it is set reports "Direct_Activity_Back".
			if (ConstantClass.Directback == 1) {
				ConstantClass.Directback = 0;
				intent.putExtra("Select_employeeback", "Direct_Activity_Back");
			} else {
				intent.putExtra("Select_employeeback", "Direct_Activity_Back1");
			}
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

}
