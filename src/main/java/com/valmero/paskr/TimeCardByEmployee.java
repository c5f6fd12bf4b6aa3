/*
 * Shows the employees for a chosen day so the user can pick one and go on to a project-choice
 * screen. onCreate reads the day, month and year extras. If a network is up, getEmployees opens a
 * progress dialog and runs getHttpResponse on a worker thread, which stores the raw reply in
 * response. The worker then signals handler on the main thread, which parses employees and
 * projects into two pairs of index-aligned lists and calls showList. Tapping a row starts
 * TimeByEmployeeChooseProject, and a RESULT_OK from it for request code 3 closes this screen too.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeCardByEmployee extends Activity {
	ListView listView;							// The listview to display
	EditText editSearch;						// The search input

	/**
	 * Names and ids are filled in the same loop, so index i of arrayEmployees and arrayEmployeeIds
	 * belongs to the same employee; the click handler depends on that pairing.
	 */
	ArrayList<String> arrayEmployees = new ArrayList<String>();
	ArrayList<String> arrayEmployeeIds = new ArrayList<String>();

	/**
	 * Same pairing for projects: arrayProjects holds names and arrayProjectIds the matching bid_id
	 * values, and both are passed whole to the next screen.
	 */
	ArrayList<String> arrayProjects = new ArrayList<String>();
	ArrayList<String> arrayProjectIds = new ArrayList<String>();

	private ArrayAdapter<String> listAdapter; 	// The array adapter for the list
	ProgressDialog progressDialog;				// Progress dialog element
	/**
	 * Written by the worker thread and read by handler after the message arrives; if the request
	 * fails it keeps its previous value, null on the first run.
	 */
	String response;							// Response from server
	/**
	 * Kept as strings from the launching intent and forwarded unchanged to the next screen.
	 */
	String passedDay;
	String passedMonth;
	String passedYear;
	
	/*
	*
	* onCreate Event ////////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timecard_by_employee);		// Set the content view
		
		/* Initialize form elements
		================================================*/
		listView = (ListView) findViewById(R.id.po_list);
		editSearch = (EditText) findViewById(R.id.editSearch);
		
		TextView projectNameText=(TextView) findViewById(R.id.project_name_text);
		projectNameText.setText("");
		
		/* Get the passed intent
		================================================*/
		passedDay = this.getIntent().getExtras().getString("day");				// The passed day
		// getExtras() returns null when the intent carries no extras, so the caller must supply
		// the day, month and year strings before starting this screen.
		passedMonth = this.getIntent().getExtras().getString("month");			// The passed month
		passedYear = this.getIntent().getExtras().getString("year");			// The passed year

		System.out.println("Day is...." + passedDay);
		System.out.println("month is...." + passedMonth);
		System.out.println("year is...." + passedYear);

		/* Check the connection
		================================================*/
		if (CheckInternetConnection()) {
			// Without a connection only the alert is shown and the list stays empty; nothing
			// retries later.
			getEmployees();
		} else {
			Internet_alert();
		}
	}

	/*
	*
	* getEmployees ////////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	public void getEmployees(){ 
		// The dialog is shown on the main thread before the worker starts. Handler dismisses it on
		// message 0, which is sent once getHttpResponse returns, whether or not the request
		// succeeded.
		progressDialog = ProgressDialog.show(this,"","Please wait...");
		new Thread(){
			public void run(){
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}// End function

	/*
	*
	* getHttpResponse ////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	public void getHttpResponse() {
	try {
		
		PrefrenceData pref = new PrefrenceData();
        String bid_id = pref.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
        String loginUserID = pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

		
		URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm");

		System.out.println("Bid id in use is......" + bid_id);

		// Create Connection.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
		// setDoOutput(true) makes HttpURLConnection send a POST carrying the body written below.
		conn.setDoOutput(true); 
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());   
		
		// Create data
		List<Pair> data = new ArrayList<Pair>(3);
		data.add(new Pair("gc_login_id", loginUserID));
		// getQuery turns these pairs into the form body gc_login_id=<id>&type=12.
		data.add(new Pair("type", "12"));
		
		wr.write(getQuery(data));    
		wr.flush();   
		StringBuffer answer = new StringBuffer();   
		// getInputStream sends the request and blocks for the reply; lines are joined without
		// separators, which does not affect JSON parsing.
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream())); 
		
		String line = null; 
		
		// Build the string from response
		while ((line = reader.readLine()) != null) {   
			answer.append(line);  
		}
		
		wr.close();   
		reader.close();   
		
		// Get the response body
		System.out.println("Response from get employee list--- "+ answer.toString()); 
		response=answer.toString();
	}catch (Exception e) {
		// Any failure lands here, such as a network error or an HTTP error status thrown by
		// getInputStream. response is not reset, and handler still runs because sendEmptyMessage
		// follows this call.
		e.printStackTrace();   
	}
	} // End get http response

	/*
	*
	* Handler ////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	private Handler handler = new Handler() {
		// The handler is built during field initialization on the main thread, so the no-argument
		// constructor binds it to that thread's looper and handleMessage may update views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before parsing, so the dialog also closes when the response is missing or
			// malformed.
			progressDialog.dismiss(); 

			try{
				// Convert response into json obj
				JSONObject json = new JSONObject(response);

				// Expects
				// {"employeeList":[{"employee_name","employee_id"}],"projectList":[{"project","bid_id"}]}.
				// A missing key throws into the catch, which only logs, so no list is shown.
				// Entries added before the throw stay in the lists.
				JSONArray Get_list_operations=json.getJSONArray("employeeList");
			
				for(int i=0;i<Get_list_operations.length();i++){
					JSONObject Get_aquired_obj=Get_list_operations.getJSONObject(i);
					String employee_name=Get_aquired_obj.getString("employee_name");
					String employee_id = Get_aquired_obj.getString("employee_id");
					arrayEmployees.add(employee_name);
					arrayEmployeeIds.add(employee_id);
				}
				
				Get_list_operations=json.getJSONArray("projectList");
				for(int i=0;i<Get_list_operations.length();i++){
					JSONObject Get_aquired_obj=Get_list_operations.getJSONObject(i);
					String project_name=Get_aquired_obj.getString("project");					
					String project_id = Get_aquired_obj.getString("bid_id");

					arrayProjects.add(project_name);
					arrayProjectIds.add(project_id);
				}
				
				showList();
	            
			}catch(Exception e){
				Log.e("Crashing", "handler 1");
			}
		}
	};

	/*
	*
	* showList ////////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	public void showList(){
		
		// The adapter wraps arrayEmployees itself, so rows show the employee names in server
		// order.
		listAdapter = new ArrayAdapter<String>(this, R.layout.company_list_show, R.id.textname, arrayEmployees);

		listView.removeAllViewsInLayout();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Select the item
				final String item = parent.getAdapter().getItem(position).toString();

				System.out.println("Selected employee is..."+ item);

				// Map the (possibly filtered) position back to the full list
				int occurrence = 0;
				// Positions refer to the filtered view. The loops count how many earlier rows show
				// the same name, then take that same occurrence in the full list; ArrayAdapter's
				// filter keeps the original order, so the matches line up. Example: [Ann, Bob,
				// Ann] filtered by "An" shows [Ann, Ann]. Tapping position 1 gives occurrence 1,
				// so the loop skips index 0 and picks index 2.
				for (int j = 0; j < position; j++) {
					if (parent.getAdapter().getItem(j).toString().equals(item)) {
						occurrence++;
					}
				}
				int position1 = 0;
				for (int i = 0; i < arrayEmployees.size(); i++) {
					if (arrayEmployees.get(i).equals(item)) {
						if (occurrence == 0) {
							position1 = i;
							break;
						}
						occurrence--;
					}
				}
				
				System.out.println("Original Item with i is...."+ arrayEmployees.get(position1));
				System.out.println("employee id is...."+ arrayEmployeeIds.get(position1));

				// Sends the full project lists and the date; request code 3 is the one
				// onActivityResult checks.
				Intent intent = new Intent(view.getContext(), TimeByEmployeeChooseProject.class);
				intent.putExtra("employee", arrayEmployees.get(position1));
				intent.putExtra("employee_id", arrayEmployeeIds.get(position1));
				intent.putExtra("projects", arrayProjects);
				intent.putExtra("project_ids", arrayProjectIds);
				intent.putExtra("day", passedDay);
				intent.putExtra("month", passedMonth);
				intent.putExtra("year", passedYear);
				startActivityForResult(intent, 3); 
			} // End on click item
		}); // End on click listener
		
		// Bind the function to text change
		editSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				
			}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ArrayAdapter's default filter keeps names whose text, or any space-separated
				// word in them, starts with the typed prefix, ignoring case. It runs
				// asynchronously and refreshes the list when done.
				listAdapter.getFilter().filter(s);
			}
		});
	} // End function

	/*
	*
	* getQuery ////////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	private String getQuery(List<Pair> params) throws UnsupportedEncodingException {  
		// Joins the pairs as name=value with & between them, each side URL-encoded as UTF-8, so
		// spaces become +. An empty list yields an empty string.
		StringBuilder result = new StringBuilder();  
		boolean first = true;    
		for (Pair pair : params) {
			if (first)
			{ 
				first = false;
			} 
			else   
			{ 
				result.append("&");  
			}   
			result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));   
			result.append("=");   
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));  
		} 
		
		System.out.println("Running getquery.....");   
		System.out.println("Result is..."+ result);
		return result.toString();
	}  

	/*
	*
	* CheckInternetConnection ////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	public boolean CheckInternetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
		// True when an active network exists and is connected or still connecting, so the request
		// may still fail afterwards.
		return activeInfo != null && activeInfo.isConnectedOrConnecting();
	}

	/*
	*
	* Internet_alert ////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		// The button has no action; pressing it only dismisses the dialog and leaves the screen
		// without a list.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
	
	/*
	*
	* onActivityResult ////////////////////////////////////
	*
	*///////////////////////////////////////////////////////
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		// Only a RESULT_OK from the screen started with request code 3 closes this screen, so the
		// user returns past it. Back from that screen, or any other result, keeps this one open.
		if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
			System.out.println("In timebyemployee result ok, exiting");
			finish();
		}
	}
	//On activity result END
	
} // End  class
