/*
 * Fetches the cost codes for one project from the server on a background thread, lists them with
 * checkboxes, and sends the chosen ones to TimeByEmployeeHoursComments. getCostCodes shows a
 * progress dialog and starts the thread. getHttpResponse posts the stored login id and the passed
 * bid id and keeps the raw reply in response. The handler then parses that reply on the main
 * thread into the index-parallel lists arrayCostCodes, arrayCostCodeIds and arrayCheckmarks. When
 * the hours screen returns RESULT_OK, its arrays and action values are copied into a new result
 * with this screen's position, and the screen finishes.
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
import android.os.Message;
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

public class TimeByEmployeeCostCodes extends Activity {
	ListView listView;
	/**
	 * Descriptions and ids are appended together per server result, so index i in both lists
	 * refers to the same cost code.
	 */
	ArrayList<String> arrayCostCodes = new ArrayList<String>();
	ArrayList<String> arrayCostCodeIds = new ArrayList<String>();
	
	/**
	 * Filled with one "0" per code only after a successful parse. The adapter and the Next loop
	 * index it by the same position as arrayCostCodes.
	 */
	ArrayList<String> arrayCheckmarks = new ArrayList<String>();


	/**
	 * Written by the background thread and read by the handler after the message arrives. If the
	 * request failed, it keeps its earlier value (null at first), and parsing it throws into the
	 * handler's catch block.
	 */
	String response;

	ProgressDialog progressDialog;
	Button buttonNext;
	String passedProjectName;
	String passedPosition;
	String passedBidId;
	
	/**
	 * These hold the reply's "Type", "Message" and "Code" values.
	 */
	String status,message,code;
	String selectedDay;
	String selectedMonth;
	String selectedYear;
	String selectedEmployeeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_order_costcodes);

		final TextView poName = (TextView) findViewById(R.id.project_name_text);
		passedProjectName=getIntent().getExtras().getString("project");
		poName.setText(passedProjectName);

		TextView listName = (TextView) findViewById(R.id.po_list_name);
		listName.setText("Cost Codes");

		listView = (ListView) findViewById(R.id.po_list);
		buttonNext = (Button)findViewById(R.id.next_btn);
		
		
		// The position is not used here except to pass it forward and send it back in the result.
		passedPosition = getIntent().getExtras().getString("position");
		// The "project_id" extra is sent to the server as bidid and forwarded as "bidid".
		passedBidId = getIntent().getExtras().getString("project_id");
		selectedDay = getIntent().getExtras().getString("day");
		selectedMonth = getIntent().getExtras().getString("month");
		selectedYear = getIntent().getExtras().getString("year");
		
		selectedEmployeeId=getIntent().getExtras().getString("employee_id");
		
		System.out.println("Position passed is..." +passedPosition);
		System.out.println("Passed bid id is....." +passedBidId);

		
		// The list stays empty until the handler has parsed the server reply.
		getCostCodes();
		
		
	
		buttonNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				//go to next screen to enter hours and comments
				ArrayList<String> arraySelectedPONumbers = new ArrayList<String>();
				ArrayList<String> arraySelectedPOIds = new ArrayList<String>();
				
				// If Next is pressed before the load finishes, arrayCostCodes is empty, nothing is
				// selected, and the dialog below is shown.
				for(int h=0;h<arrayCostCodes.size();h++)
				{
					if(arrayCheckmarks.get(h).equals("1"))
					{
						arraySelectedPONumbers.add(arrayCostCodes.get(h));
						arraySelectedPOIds.add(arrayCostCodeIds.get(h));
					}
				}
				
				

				// check if something was selected or not.
				// if selected 0 then show dialog.
				

				if(arraySelectedPONumbers.size()==0)
				{
					AlertDialog alert = new AlertDialog.Builder(TimeByEmployeeCostCodes.this).create();
					alert.setTitle("No cost codes selected.");
					alert.setMessage("Select at least 1 cost code.");
					alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();

						}
					});		
					alert.show();
				}
				else
				{
					// The selected descriptions and ids go as parallel lists in the same order as
					// the server returned them.
					Intent i=new Intent(v.getContext(),TimeByEmployeeHoursComments.class);
	
					i.putExtra("position",passedPosition);
					i.putExtra("project",passedProjectName);
					i.putExtra("cost_code_descriptions",arraySelectedPONumbers);
					i.putExtra("cost_code_ids",arraySelectedPOIds);
					i.putExtra("day",selectedDay);
					i.putExtra("month",selectedMonth);
					i.putExtra("year",selectedYear);
					i.putExtra("bidid",passedBidId);
					i.putExtra("employee_id",selectedEmployeeId);
									
					// Request code 3 is matched in onActivityResult, which relays the hours
					// screen's result.
					startActivityForResult(i, 3);
				}
			}
		});
	}
	
	
	
	//Server call to get the cost codes
	public void getCostCodes()
	{		
		// Shown on the main thread before the worker starts; the handler dismisses it on both
		// success and failure.
		this.progressDialog = ProgressDialog.show(this, "", "Please wait...");
		Thread rslt = new Thread() {
			
			public void run() {
				getHttpResponse();
				// Always sent because getHttpResponse catches its own exceptions, so the dialog is
				// never left open.
				handler.sendEmptyMessage(0);
			}
		};
		rslt.start();
		
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * views and dialogs.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try
			{
				JSONObject jsonObj = new JSONObject(response);
				status=jsonObj.getString("Type");
				message=jsonObj.getString("Message");
				code=jsonObj.getString("Code");

				System.out.println("Type +++++++++++"+status);
				System.out.println("message +++++++++++"+message);
				System.out.println("code +++++++++++"+code);


				// "Failed" or "error" (exact, case-sensitive) shows the list as currently loaded,
				// plus the server's message. Any other status is parsed as data.
				if(status.equals("Failed") || status.equals("error"))
				{
					// The handler already runs on the UI thread, so runOnUiThread executes this
					// immediately.
					runOnUiThread(new Runnable() {
						public void run() 
						{

							show_data();
							AlertDialog alert = new AlertDialog.Builder(TimeByEmployeeCostCodes.this).create();

							alert.setMessage(message);
							alert.setButton("OK", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

								} });	
								alert.show();

						}    
					});

				}
				else
				{
					JSONObject jsonObj2 = jsonObj.getJSONObject("Payload");
					JSONArray array=jsonObj2.getJSONArray("Results");

					// Each result supplies "cost_code_opt_descript" and "cost_code_opt_val". A
					// missing key throws, which jumps to the catch block and leaves the list
					// unshown.
					for(int i=0;i<array.length();i++)
					{
						JSONObject PobjectDetails = array.getJSONObject(i);
						String costCodeDescription=PobjectDetails.getString("cost_code_opt_descript");
						String costCodeId=PobjectDetails.getString("cost_code_opt_val");
						arrayCostCodeIds.add(costCodeId);
						arrayCostCodes.add(costCodeDescription);
						
						System.out.println("cost code id...."+costCodeId);
						System.out.println("Cost code description...."+costCodeDescription);
					}
					//Make an array of 0's
					

					for(int i=0;i<arrayCostCodes.size();i++){
						// One "0" per cost code, which keeps arrayCheckmarks the same length as
						// arrayCostCodes.
						arrayCheckmarks.add("0");
					}
					// The list is shown only when the status is exactly "ok"; any other
					// non-failure status parses the data without displaying it.
					if(status.equals("ok"))
					{
						show_data();
						
					}
				}

			}	
			catch (Exception exception)
			{
				// Any parse or data error, including a null or non-JSON reply, ends here with a
				// generic message.
				System.out.println("Error on login"+exception);
				AlertDialog alert = new AlertDialog.Builder(TimeByEmployeeCostCodes.this).create();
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
	
	public void getHttpResponse()
	{
		
		try {
			// Setting doOutput on this connection turns the request into a POST whose body is
			// written below.
			URL url = new URL(ConstantClass.TimeCardGetCostCard_url);
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter( connection.getOutputStream());
			PrefrenceData getPrefrance=new PrefrenceData();
			String emp_id=getPrefrance.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			getPrefrance.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
			
			// The body is form-style: gc_login_id is the stored login user id and bidid is the
			// passed project id.
			wr.write("gc_login_id="+emp_id+"&bidid="+passedBidId);
			wr.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader rd = new BufferedReader( new InputStreamReader( connection.getInputStream()));

			String line = "";
			// Lines are joined without separators, which leaves a JSON reply parseable.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			wr.close();
			rd.close();

			System.out.println("Response++"+sb.toString());
			this.response = sb.toString();	

			
		} catch (Exception e) {
			// On failure only the stack trace is printed, and response keeps its earlier value for
			// the handler.
			e.printStackTrace();
		}  

	}
	
	
	/**
	 * Drops the current rows and rebinds a new adapter, so the list reflects the current arrays.
	 */
	public void show_data(){
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));

	}

	/**
	 * Reads arrayCostCodes and arrayCheckmarks directly. getItem returns the position, not the
	 * description.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mContext = c;
		}
		public int getCount() {
			return arrayCostCodes.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {


			ViewHolder holder = null;

			if(convertView == null){

				holder = new ViewHolder();
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				convertView = layoutInflater.inflate(R.layout.list_employee, null);

				holder.textname = (TextView) convertView.findViewById(R.id.textname);
				
				holder.check1 = (CheckBox) convertView.findViewById(R.id.check1);
				convertView.setTag(holder);

			}
			else{
				holder = (ViewHolder) convertView.getTag();


			}

			// The position is re-stored as the view id on each bind of a recycled row; the
			// checkbox listener reads it as the index.
			holder.textname.setId(position);
			holder.check1.setId(position);
			holder.textname.setText(arrayCostCodes.get(position));

			// Set explicitly in both branches so a recycled row never shows another code's check.
			if(arrayCheckmarks.get(position).equals("1"))
			{
				holder.check1.setChecked(true);


			}else
			{
				holder.check1.setChecked(false);
			}

			// Toggles the stored flag between "0" and "1" and sets the checkbox to match.
			holder.check1.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();

					// see if this cost code was previously marked or not
					String previousValue=arrayCheckmarks.get(id);

					if(previousValue.equals("1"))
					{
						arrayCheckmarks.set(id,"0");
						cb.setChecked(false);


					}else
					{
						arrayCheckmarks.set(id,"1");
						cb.setChecked(true);


					}


				}
			});
			holder.id = position;
			return convertView;
		}

	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView textname;
		CheckBox check1;
		int id;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only an OK result from the hours screen is relayed; anything else leaves this screen
		// open for another choice.
		if(requestCode==3 && resultCode==RESULT_OK)
		{

			Bundle extras = data.getExtras();
			

			System.out.println("In employee cost codes, result OK finishing..");
			Intent returnIntent = new Intent();
			returnIntent.putExtra("array_hours",extras.getStringArrayList("array_hours"));
			returnIntent.putExtra("array_comments",extras.getStringArrayList("array_comments"));
			returnIntent.putExtra("array_cost",extras.getStringArrayList("array_cost"));
			returnIntent.putExtra("array_descriptions",extras.getStringArrayList("array_descriptions"));
			// This screen's own position is added so the caller can place the returned hours and
			// comments.
			returnIntent.putExtra("position",passedPosition);

			returnIntent.putExtra("arrayAction",extras.getStringArrayList("arrayAction"));
			returnIntent.putExtra("timecardAction", extras.getString("timecardAction"));
			returnIntent.putExtra("employeeAction", extras.getString("employeeAction"));
			returnIntent.putExtra("arrayDaily", extras.getStringArrayList("arrayDaily"));
								
				
			setResult(RESULT_OK,returnIntent);
			finish();		
			}
			
		}
	}
