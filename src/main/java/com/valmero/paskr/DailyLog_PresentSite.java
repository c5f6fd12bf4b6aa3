/*
 * Shows the daily log's project name, date and four counts (subcontractors, others, visitors,
 * employees). Tapping a row opens a child screen, and the string that screen returns replaces that
 * row's count; Submit finishes with RESULT_OK. Name_all separately fetches the day's time-card
 * entries: it clears the shared ConstantClass lists and maps, shows a progress dialog and runs
 * getHttpResponse on a new thread, which stores the body in the response field. The thread then
 * messages handler, which on the main thread dismisses the dialog, parses response, fills the
 * ConstantClass collections and, for status "ok", opens TimeCard_Employees.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_PresentSite extends Activity
{

	/**
	 * Count labels, first written from ConstantClass in onCreate and later replaced by a child
	 * screen's result in onActivityResult.
	 */
	TextView subconstructor,visitors,others,employees,timecard;
	String Select_subconstructback,Select_others,Select_visitorsback,Select_employee;
	/**
	 * Set by handler from the response's Type, Message and Code fields; message is also read later
	 * by the error dialog's Runnable.
	 */
	String status,message,code;
	private int Recordcount;
	/**
	 * response passes data between threads: the worker thread writes it in getHttpResponse before
	 * sending the message, and handler reads it afterwards.
	 */
	String response,daily_year,daily_month,daily_day,daily_bidid;
	ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_presentsite);

		Button ok=(Button)findViewById(R.id.submit_btn);

		TextView tv_loc=(TextView)findViewById(R.id.project_name);
		tv_loc.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		TextView tv_date=(TextView)findViewById(R.id.show_date);
		// Date shown as month-day-year, built by joining the three ConstantClass parts with
		// hyphens.
		tv_date.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);


		RelativeLayout re_constructr=(RelativeLayout)findViewById(R.id.re_construct);
		RelativeLayout Re_others=(RelativeLayout)findViewById(R.id.Re_other);
		RelativeLayout re_visitors=(RelativeLayout)findViewById(R.id.re_visitor);
		RelativeLayout Rel_employee=(RelativeLayout)findViewById(R.id.Rel_employee);
		subconstructor=(TextView)findViewById(R.id.subconstructor);
		others=(TextView)findViewById(R.id.others);
		visitors=(TextView)findViewById(R.id.visitors);
		employees=(TextView)findViewById(R.id.employees);

		// Each count is wrapped in parentheses, so a value of 3 is shown as "(3)".
		subconstructor.setText("("+ConstantClass.DAILY_LOGS_CONSTRUCTOR+")");
		others.setText("("+ConstantClass.DAILY_LOGS_OTHERS+")");
		visitors.setText("("+ConstantClass.DAILY_LOGS_VISITORS+")");
		employees.setText("("+ConstantClass.DAILY_LOGS_EMPLOYEES+")");




		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				PaskrLog.addText("DailyLog_PresentSite pressed submit",getApplicationContext());
				// An empty Intent: the caller gets RESULT_OK but no extras.
				Intent data=new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		re_constructr.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(v.getContext(),New_Subcontractor.class);
				// Request codes 1 to 4 set here decide which label onActivityResult updates, so
				// the two places must use the same numbers.
				startActivityForResult(intent, 1);

			}
		});

		Re_others.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(v.getContext(),DailyLog_Others.class);
				startActivityForResult(intent, 2);		
			}
		});

		re_visitors.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(v.getContext(),DailyLog_Visitors.class);
				startActivityForResult(intent, 3);		
			}
		});


		Rel_employee.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(v.getContext(),DailyLog_Employees.class);
				startActivityForResult(intent, 4);		
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{


		// Each branch reads one extra whose key belongs to that child screen; if the extra is
		// absent, getStringExtra returns null and the label shows "(null)". Any result other than
		// RESULT_OK leaves the label unchanged.
		if (requestCode == 1) 
		{
			if (resultCode == RESULT_OK) {
				Select_subconstructback = data.getStringExtra("Select_subconstructback");
				subconstructor.setText("("+Select_subconstructback+")");

			}
		}

		if (requestCode == 2) 
		{
			if (resultCode == RESULT_OK) 
			{
				Select_others= data.getStringExtra("Select_others");
				others.setText("("+Select_others+")");				
			}
		}

		if (requestCode == 3) 
		{
			if (resultCode == RESULT_OK) 
			{
				Select_visitorsback = data.getStringExtra("Select_visitorsback");
				visitors.setText("("+Select_visitorsback+")");				
			}
		}

		if (requestCode == 4) 
		{
			if (resultCode == RESULT_OK) 
			{
				// The extra key here is "Select_employeeback", which differs from the field name.
				Select_employee = data.getStringExtra("Select_employeeback");
				employees.setText("("+Select_employee+")");				
			}
		}

	}




	/**
	 * Returns true only when an active network exists and is connected or connecting; with no
	 * active network, getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean CheckInetenetConnection()
	{

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}

	/**
	 * The warning cannot be dismissed by touching outside it; the OK listener is empty, so the
	 * button only closes the dialog.
	 */
	public void Internet_alert()
	{

		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(DailyLog_PresentSite.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		alertDialog.show();
	
	}



	//---------------Name Api----------------

	public void Name_all()
	{
		// Everything is cleared before the request so entries from an earlier fetch don't mix with
		// new ones; if the request or parsing fails later, the collections stay empty or only
		// partly filled.
		ConstantClass.Time_employee.clear();
		ConstantClass.Time_employee_id.clear();
		ConstantClass.Time_employee_ActionType.clear();
		ConstantClass.cost_code_Action_Type.clear();

		ConstantClass.cost_code_comment_map.clear();
		ConstantClass.cost_code_map.clear();
		ConstantClass.daily_hours_id_map.clear();
		ConstantClass.cost_code_hour_map.clear();
		ConstantClass.cost_code_description_map.clear();
		
		// handler dismisses this dialog, and it runs after every request because the thread always
		// sends the message.
		progressDialog = ProgressDialog.show(DailyLog_PresentSite.this, "", "Please wait...");
		// Network access runs off the main thread, and the body comes back through the response
		// field rather than inside the message.
		Thread thread = new Thread() {
			@Override
			public void run() 
			{
				getHttpResponse();
				// This is sent even when the request failed. In that case response is null,
				// and parsing it fails into the catch.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that builds the
	 * activity, which is the main thread, so handleMessage can touch views.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			try 
			{
				// Any failure here (a null response, malformed JSON, a missing key or a
				// non-numeric recordcount) jumps to the catch and shows "Server not found".
				JSONObject master_obj = new JSONObject(response); 
				status = master_obj.getString("Type");
				message = master_obj.getString("Message");
				code = master_obj.getString("Code");

				System.out.println("Type +++++++++++"+status);
				System.out.println("message +++++++++++"+message);
				System.out.println("code +++++++++++"+code);


				// Only the exact strings "Failed" and "error" show the server's message. Any other
				// Type is parsed as a payload, and only "ok" then opens TimeCard_Employees; other
				// values fill the collections but open no screen.
				if(status.equals("Failed") || status.equals("error"))
				{

					runOnUiThread(new Runnable() 
					{
						public void run()
						{
							AlertDialog	alertDialog = new AlertDialog.Builder(DailyLog_PresentSite.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
								}
							});
							alertDialog.show();
						}
					});
				}

				else
				{	

					JSONObject Payload_obj = master_obj.getJSONObject("Payload");
					JSONArray Result_obj = Payload_obj.getJSONArray("Result");
					String recordcountString = Payload_obj.getString("recordcount");
					// The loop below is bounded by the Result array's own length, not by
					// Recordcount.
					Recordcount=Integer.parseInt(recordcountString);
					System.out.println("Record count++"+Recordcount);

					for(int i=0;i<Result_obj.length();i++)
					{
						JSONObject c = Result_obj.getJSONObject(i);
						final String Tempemployee = c.getString("employee");
						final String Temployee_id = c.getString("employee_id");

						ConstantClass.Time_employee.add(Tempemployee);
						ConstantClass.Time_employee_id.add(Temployee_id);
						// The three Time_employee lists grow together, so index i refers to the
						// same employee in each; every employee starts with action type "none".
						ConstantClass.Time_employee_ActionType.add("none");

						System.out.println("Temployee_id+++++++++"+Temployee_id);

						
						// cost_code_entries is read as text and then parsed again as a JSONArray;
						// each entry must provide all five string fields or parsing fails into the
						// catch.
						String TempCostcode = c.getString("cost_code_entries");

						JSONArray costObj = new JSONArray(TempCostcode);
						for(int j=0;j<costObj.length();j++)
						{
							JSONObject cost_obj_1=costObj.getJSONObject(j);
							
							String Cost_comment = cost_obj_1.getString("cost_code_comment");
							String cost_code = cost_obj_1.getString("cost_code");
							String daily_hours_id = cost_obj_1.getString("daily_hours_id");
							String cost_code_hour = cost_obj_1.getString("cost_code_hour");
							String cost_code_description = cost_obj_1.getString("cost_code_description");

						
							// Every map is keyed by employee id and keeps each of the employee's
							// cost-code entries, in order.
							ConstantClass.cost_code_comment_map.put(Temployee_id, Cost_comment);
							ConstantClass.cost_code_map.put(Temployee_id, cost_code);
							ConstantClass.daily_hours_id_map.put(Temployee_id, daily_hours_id);
							ConstantClass.cost_code_hour_map.put(Temployee_id, cost_code_hour);
							ConstantClass.cost_code_description_map.put(Temployee_id, cost_code_description);
							ConstantClass.cost_code_Action_Type.put(Temployee_id, "update");
							
						}
					}

					if(status.equals("ok"))
					{
						Intent intent_se=new Intent(DailyLog_PresentSite.this,TimeCard_Employees.class);
						startActivity(intent_se);
					}
				}
			}

			catch (Exception e)
			{
				System.out.println("Error on login"+e);
				
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(DailyLog_PresentSite.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alertDialog.show();
			}
		}
	};



	/**
	 * Sends a POST, because setDoOutput(true) makes HttpURLConnection use POST. The body has the
	 * form gc_login_id=<login>&bidid=<bid>&yr=<year>&mth=<month>&dy=<day>, with the first two
	 * values from preferences and the date from ConstantClass.
	 */
	public void getHttpResponse() 
	{

		try 
		{
			PrefrenceData prefrence = new PrefrenceData();

			URL url = new URL(ConstantClass.TimeCardGetAll_url);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			System.out.println("-------- Calling timecardgetall_url in DailyLog_PresentSite ------");
			con.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			String data = "gc_login_id=" + prefrence.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext())+ "&bidid=" + prefrence.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext())+"&yr="+ConstantClass.DAILY_LOGS_YEAR+"&mth="+ConstantClass.DAILY_LOGS_MONTH+"&dy="+ConstantClass.DAILY_LOGS_DAY;

			wr.write(data);
			wr.flush();
			String line = "";
			// Lines are appended without separators, so the body becomes one string; JSON parsing
			// does not depend on the dropped line breaks.
			StringBuffer sb = new StringBuffer();

			// getInputStream throws for an unreachable server or an HTTP error status, which lands
			// in the catch below and leaves response null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			wr.close();
			reader.close();
			System.out.println("Response++"+sb.toString());
			// Assigned on success; an exception sets it to null.
			response=(sb.toString());
		}

		catch (Exception e) 
		{
			response=null;
			e.printStackTrace();
		}
	}

}
