/*
 * Lets the user tick cost codes for one employee of a daily time card and adds them to the shared
 * per-employee maps in ConstantClass. onCreate copies that employee's existing entries from the
 * maps. Name_all then fetches the available codes on a worker thread into response, and handler
 * parses them into two index-aligned lists and calls show_data. ImageAdapter draws one checkbox
 * row per code and records ticks in thumbnailsselection. Submit appends the ticked codes for the
 * employee and returns their count, while Back returns a marker string; both use RESULT_OK.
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
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeCard_Add_CostCard extends Activity {

	/**
	 * Filled from the Type, Message and Code fields of the server reply; response is written by
	 * the worker thread and read by handler.
	 */
	String status,code, message, response; // Vars for ajax
	ListView listView;
	Button btnLoadMore;
	/**
	 * One flag per cost-code row, indexed like cost_New_opt_val and cost_New_opt_descript. It is
	 * sized in show_data; until then it is empty, so submit selects nothing.
	 */
	private boolean[] thumbnailsselection = new boolean[0];
	int Skipvalue = 0, inloop = 0,changeMethod = 0;
	String daily_bidid, daily_day, daily_month, daily_year,EmployeeId;
	private int Recordcount;

	int SCREEN_WIDTH;
	ProgressDialog progressDialog;

	/**
	 * Codes offered by the server. Entry i of cost_New_opt_val is a code and entry i of
	 * cost_New_opt_descript its description, and both line up with thumbnailsselection.
	 */
	ArrayList<String> cost_New_opt_descript = new ArrayList<String>();
	ArrayList<String> cost_New_opt_val = new ArrayList<String>();
	
	/**
	 * Copies of this employee's entries taken from the ConstantClass maps in onCreate; submit
	 * writes the comment, hours-id and hour copies back.
	 */
	ArrayList<String> Array_Get_descript = new ArrayList<String>();
	ArrayList<String> Array_Get_val = new ArrayList<String>();
	ArrayList<String> Array_Get_comment = new ArrayList<String>();
	ArrayList<String> Array_Get_hours_id = new ArrayList<String>();
	ArrayList<String> Array_Get_hour = new ArrayList<String>();

	/**
	 * Rebuilt on each submit from the ticked rows, in row order.
	 */
	ArrayList<String> selected_descript = new ArrayList<String>();
	ArrayList<String> selected_val = new ArrayList<String>();

	/**
	 * Row count for the adapter, set by show_data to the number of loaded codes.
	 */
	private int count;
	protected static String Get_User_Id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timecard_add_employees);

		cost_New_opt_descript.clear();
		cost_New_opt_val.clear();

		// The caller must pass this extra: every map read and write on this screen is keyed by it.
		EmployeeId=getIntent().getStringExtra("EmployeeId");
		System.out.println("timecard_add costcord ::"+EmployeeId);
		
		Button submit_btn = (Button) findViewById(R.id.submit_btn);
		TextView project_name = (TextView) findViewById(R.id.project_name);

				Array_Get_descript.clear();
				Array_Get_val.clear();
				Array_Get_comment.clear();
				Array_Get_hours_id.clear();
				Array_Get_hour.clear();
				
				// addAll copies the values present at this moment, so these lists stay as they
				// were until submit writes some of them back.
				Array_Get_val.addAll(ConstantClass.cost_code_map.get(EmployeeId));
				Array_Get_descript.addAll(ConstantClass.cost_code_description_map.get(EmployeeId));
				Array_Get_comment.addAll(ConstantClass.cost_code_comment_map.get(EmployeeId));
				Array_Get_hours_id.addAll(ConstantClass.daily_hours_id_map.get(EmployeeId));
				Array_Get_hour.addAll(ConstantClass.cost_code_hour_map.get(EmployeeId));
				
	
		
		project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		TextView show_date = (TextView) findViewById(R.id.show_date);
		// Shown as month-day-year from the values stored in ConstantClass.
		show_date.setText(ConstantClass.DAILY_LOGS_MONTH + "-" + ConstantClass.DAILY_LOGS_DAY+ "-" + ConstantClass.DAILY_LOGS_YEAR);
		

		listView = (ListView) findViewById(R.id.list);

		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected_descript.clear();
				selected_val.clear();
				// Walks the flags in row order; since thumbnailsselection has one slot per code,
				// index i picks the matching code and description. Example: with 5 codes and rows
				// 1 and 3 ticked, each selected list gets two entries and the result extra becomes
				// "2".
				for (int i = 0; i < thumbnailsselection.length; i++) {
					if (thumbnailsselection[i]) {

						selected_descript.add(cost_New_opt_descript.get(i));
						selected_val.add(cost_New_opt_val.get(i));
					}
				}
				// The result carries only the number of ticked codes as a string, not the codes
				// themselves.
				String selected_employee_descript = String.valueOf(selected_descript.size());
				
				
				// The comment, hours-id and hour entries are removed and re-added from the
				// onCreate copies. cost_code_map and cost_code_description_map are not cleared, so
				// new codes are appended after the existing ones.
				ConstantClass.cost_code_comment_map.removeAll(EmployeeId);
				ConstantClass.daily_hours_id_map.removeAll(EmployeeId);
				ConstantClass.cost_code_hour_map.removeAll(EmployeeId);
				
				// Re-adds the copied entries in their stored order, one comment, hours id and hour
				// per existing hours id.
				for(int i=0;i<Array_Get_hours_id.size();i++){
					ConstantClass.cost_code_comment_map.put(EmployeeId,Array_Get_comment.get(i));
					ConstantClass.daily_hours_id_map.put(EmployeeId,Array_Get_hours_id.get(i));
					ConstantClass.cost_code_hour_map.put(EmployeeId,Array_Get_hour.get(i));
				}
				
				// Each ticked code becomes a new entry with blank comment, hours id and hour and
				// action type "new", appended after the employee's existing entries.
				for(int i=0;i<selected_val.size();i++){
					ConstantClass.cost_code_map.put(EmployeeId,selected_val.get(i));
					ConstantClass.cost_code_description_map.put(EmployeeId,selected_descript.get(i));
					ConstantClass.cost_code_comment_map.put(EmployeeId,"");
					ConstantClass.daily_hours_id_map.put(EmployeeId,"");
					ConstantClass.cost_code_hour_map.put(EmployeeId,"");
					ConstantClass.cost_code_Action_Type.put(EmployeeId,"new");
				}

				
				
				Intent i = new Intent();
				i.putExtra("Select_employeeback",selected_employee_descript);
				// A submit uses up the one-shot Directback too, so a later Back doesn't close the caller.
				ConstantClass.Directback = 0;
				setResult(Activity.RESULT_OK, i);
				finish();

			}
		});
		
		
		// Without a network the alert shows and thumbnailsselection stays empty, so a submit
		// returns "0".
		if (CheckInetenetConnection()) {
			Name_all();

		} else {
			Internet_alert();
		}
	}

	// ==================Check if Internet Connection Available==============

	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
		return activeInfo != null && activeInfo.isConnectedOrConnecting();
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

	// ==================Load cost code Data==============

	public void Name_all() {
		// handler dismisses the dialog once the worker posts message 0, whether or not the request
		// succeeded.
		progressDialog = ProgressDialog.show(TimeCard_Add_CostCard.this, "",
				"Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// getting cost code data

	public void getHttpResponse() {
		try {

			// Posts gc_login_id and bidid as a form body to the cost-code endpoint;
			// setDoOutput(true) makes the request a POST.
			URL url = new URL(ConstantClass.TimeCardGetCostCard_url);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

            PrefrenceData pref = new PrefrenceData();
            String struserid = pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            String strBid_id = pref.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());

			// String.valueOf turns a null preference into the text "null" before encoding instead
			// of throwing.
			String data = "gc_login_id=" + URLEncoder.encode(String.valueOf(struserid), "UTF-8")
					+ "&bidid=" + URLEncoder.encode(String.valueOf(strBid_id), "UTF-8");
			wr.write(data);
			wr.flush();
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			reader.close();
			System.out.println("Response++" + answer.toString());
			response = answer.toString();

		} catch (Exception e) {
			// On any failure response keeps its old value, null on the first run. handler's parse
			// then falls into its catch and shows the server alert.
			e.printStackTrace();
		}

	}

	// ==================Handler ========================

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss(); 
			
			
			try {
				// Convert response into json obj
				JSONObject json = new JSONObject(response);
				// get type ,its message, And code
				status = json.getString("Type");
				message = json.getString("Message");
				code = json.getString("Code");
				
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);



				// A Type of "Failed" or "error" shows the server's Message. show_data then binds
				// whatever codes are already loaded, which is none on a first load.
				if (status.equals("Failed") || status.equals("error")) {

					// handler already runs on the main thread, where runOnUiThread executes the
					// block at once.
					TimeCard_Add_CostCard.this.runOnUiThread(new Runnable() {
						public void run() {

							Recordcount = 0;
							show_data();

							AlertDialog.Builder builder = new AlertDialog.Builder(TimeCard_Add_CostCard.this);
							AlertDialog alertDialog = builder.create();
							alertDialog.setMessage(message);

							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							});
							alertDialog.show();

						}
					});


				} else {

					// Getting object within data key
					JSONObject Get_list_operations = json.getJSONObject("Payload");

					JSONArray Get_total_list_aquired = Get_list_operations.getJSONArray("Results");

					String record = Get_list_operations.getString("recordcount");

					// recordcount must be numeric. A non-number throws NumberFormatException
					// before any Results are read and ends in the "Server not found" alert.
					Recordcount = Integer.parseInt(record);
					System.out.println("Record count++" + Recordcount);

					// Each result adds one code and its description at the same index of the two
					// lists.
					for (int i = 0; i < Get_total_list_aquired.length(); i++) {

						JSONObject c = Get_total_list_aquired.getJSONObject(i);

						String cost_code_opt_descript = c.getString("cost_code_opt_descript");
						String cost_code_opt_val = c.getString("cost_code_opt_val");
						
						cost_New_opt_val.add(cost_code_opt_val);
						cost_New_opt_descript.add(cost_code_opt_descript);
						
						System.out.println("cost_code_opt_val+++++++++"	+ cost_code_opt_val);
					}

					// Only the exact Type "ok" shows the list. Any other non-failure Type parses
					// the codes but leaves the list unbound and thumbnailsselection empty.
					if (status.equals("ok")) {
						show_data();
					}
				}

			} catch (Exception e) {
				// JSON errors, a null response and a bad recordcount all end here with the same
				// alert.
				System.out.println("Error on login" + e);

				AlertDialog alertDialog = new AlertDialog.Builder(
						TimeCard_Add_CostCard.this).create();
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

	// ==================Show List Data==============

	public void show_data() {
		// count and thumbnailsselection are sized together from the description list, so every row
		// index is valid in the flags; resizing drops any earlier ticks.
		count = cost_New_opt_descript.size();

		System.out.println("SubName_array+++++" + count);
		thumbnailsselection = new boolean[count];

		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));
	}

	// ///////Adapter to bind data ...////////////

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Returns the field, so it reflects the last show_data call.
		 */
		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are kept in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.list_time_all_costcard,null);

				holder.textname = (TextView) convertView.findViewById(R.id.textname);
				holder.textcompany = (TextView) convertView.findViewById(R.id.textcompany);
				holder.check1 = (CheckBox) convertView.findViewById(R.id.check1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The ids are reset to the row position on every bind, so the click listener can tell
			// which row a recycled checkbox now shows.
			holder.textname.setId(position);
			holder.textcompany.setId(position);
			holder.check1.setId(position);

			holder.textname.setText(cost_New_opt_val.get(position));
			holder.textcompany.setText(cost_New_opt_descript.get(position));
		
			String str=cost_New_opt_val.get(position);
			for(int i=0;i<Array_Get_val.size();i++){
				
				if(str.equals(Array_Get_val.get(i))){
					
				}
			}
			
			

			// check change listener
			holder.check1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					CheckBox cb = (CheckBox) v;
					int id = cb.getId();

					// The flag decides the new state, not the checkbox's own toggle: the click
					// flips thumbnailsselection[id] and sets the box to match. Example: an
					// unticked row 2 gets flag true and a checked box.
					if (thumbnailsselection[id]) {
						cb.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						cb.setChecked(true);
						thumbnailsselection[id] = true;
					}

				}
			});

			holder.id = position;

			// Restores the tick from the flags, because a recycled view may still show another
			// row's state.
			holder.check1.setChecked(thumbnailsselection[position]);
			return convertView;
		}
	}

	// ///// holder class////////===============

	class ViewHolder {

		TextView textname;
		TextView textcompany;
		CheckBox check1;
		int id;
	}

	// ==================Key Listener Function==============

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also returns RESULT_OK, but with a marker string instead of a count. A Directback
		// of 1 is consumed and reset to 0 here (and on submit).
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent();
			if (ConstantClass.Directback == 1) {
				ConstantClass.Directback = 0;
				i.putExtra("Select_employeeback", "Direct_Activity_Back");
			} else {
				i.putExtra("Select_employeeback", "Direct_Activity_Back1");
			}
			setResult(Activity.RESULT_OK, i);
			finish();
			// finish already closes the screen; returning without calling super keeps the default
			// Back handling from also running.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
