/*
 * Shows and edits the list of employees for one daily-log day. The working list starts as a copy
 * of ConstantClass.arraySavedEmployees and is written back to it on submit. Loading runs three
 * chained background POST requests: the roster, then cost codes, then job types. Each request runs
 * on a worker thread, stores its text in the shared response field, and signals a Handler that
 * parses it on the main thread and starts the next request. Submitting copies the list back, may
 * ask for confirmation when a task or hours value is blank, and finishes with RESULT_OK; the data
 * itself travels through the static list.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_EmployeesV2 extends Activity
{
	/**
	 * Working list bound to the ListView; addAll copies the Employee references, not the objects,
	 * so only additions and removals stay local until submit.
	 */
	ArrayList <Employee> arrayEmployees = new ArrayList<Employee>();
	/**
	 * Parallel to arrayContactIDs: index i of each describes the same roster entry, filled
	 * together by handler.
	 */
	ArrayList <String> arrayEmployeeNames = new ArrayList<String>();
	ArrayList <String> arrayContactIDs = new ArrayList<String>();
	/**
	 * Cost codes and job types merged into one list for the adapter; each map has "id", "name" and
	 * a "type" of "code" or "job".
	 */
	ArrayList <HashMap<String,String>> arrayTasks = new ArrayList<HashMap<String,String>>();
	EmployeeAdapter adapterEmployees;
	ListView theList;
	/**
	 * response is reused by all three request/handler pairs, so each request overwrites the
	 * previous one's text; the chain only stays correct because each request starts after the
	 * previous handler has parsed.
	 */
	String response,status,message,code,daily_day,daily_month,daily_year;
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_employee_v2);
		daily_year=ConstantClass.DAILY_LOGS_YEAR;
		daily_month=ConstantClass.DAILY_LOGS_MONTH;
		daily_day=ConstantClass.DAILY_LOGS_DAY;
		Button submitButton = (Button)findViewById(R.id.submit_btn);	
		TextView textViewTop=(TextView)findViewById(R.id.labelTop);
		textViewTop.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		TextView labelNameDate=(TextView)findViewById(R.id.labelNameDate);
		// Header reads month-day-year, in that order, from the ConstantClass values.
		labelNameDate.setText("Employees "+daily_month+"-"+daily_day+"-"+daily_year);
		arrayEmployees.clear();
		arrayEmployees.addAll(ConstantClass.arraySavedEmployees);
		theList = (ListView) findViewById(R.id.list_employees);
		Button addAnotherEmployee = new Button(DailyLog_EmployeesV2.this);
		addAnotherEmployee.setText("Tap to Add More");
		addAnotherEmployee.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
		addAnotherEmployee.setTypeface(null,Typeface.BOLD);
		addAnotherEmployee.setTextSize(18);
		// The footer is added before any adapter is set, which older Android versions require; it
		// also counts in getCount(), which loadListView relies on.
		theList.addFooterView(addAnotherEmployee);
		addAnotherEmployee.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(DailyLog_EmployeesV2.this);
				builder.setTitle("Select Employee");
				final ArrayAdapter <String> arrayNames = new ArrayAdapter <String> (DailyLog_EmployeesV2.this,android.R.layout.select_dialog_singlechoice);
				final ArrayList <String> arrayTempIDs = new ArrayList<String>();
				// Offer only employees that are not already in the list
				for(int i = 0; i < arrayEmployeeNames.size(); i++)
				{
					boolean foundMatch = false;
					for(int j = 0; j < arrayEmployees.size(); j++)
					{
						if(arrayEmployees.get(j).getName().equals(arrayEmployeeNames.get(i)))
						{
							foundMatch = true;
						}
					}
					if(foundMatch == false)
					{
						// arrayTempIDs is kept parallel to the dialog items so the clicked index
						// picks both the name and its contact ID.
						arrayTempIDs.add(arrayContactIDs.get(i));
						arrayNames.add(arrayEmployeeNames.get(i));
					}
				}
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int which)
				    {
				    	dialog.dismiss();
				    }
				});

				builder.setAdapter(arrayNames, new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int which)
				    {
				    	// loadListView rebuilds the adapter so the new row shows and the list
				    	// scrolls to the end.
				    	arrayEmployees.add(new Employee(arrayNames.getItem(which), "", "",arrayTempIDs.get(which),"0","0","new","0"));
				    	loadListView();
				    }
				});
				builder.show();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View view)
			{
			 // Clears focus from any row editor and hides the keyboard before the list is copied.
			 hideKeyboard();
			 PaskrLog.addText("DailyLog_Employees v2 pressed submit",getApplicationContext());
			 // The shared list is replaced before validation, so it holds the edited list even if
			 // the user then cancels the blank-field prompt.
			 ConstantClass.arraySavedEmployees.clear();
			 ConstantClass.arraySavedEmployees.addAll(arrayEmployees);
			 for(int i = 0; i < ConstantClass.arraySavedEmployees.size(); i++)
			 {
					Employee employee = ConstantClass.arraySavedEmployees.get(i);
					Log.e("Name",employee.getName() +" "+employee.getTask()+ "job="+employee.getJobTypeID()+"div="+employee.getDivisionID()+"con="+employee.getContactID());
			 }
			 validateData(); 
			}
		});	
		if(checkInternetConnection())
		{
			getEmployees();
		} else {
		  internetAlert();
		}
	}	
	
	/**
	 * Scans the shared list and stops at the first employee with an empty task or hours; an empty
	 * list goes straight to saveItems.
	 */
	public void validateData()
	{
		boolean foundIncomplete = false;
		for(int i = 0; i < ConstantClass.arraySavedEmployees.size(); i++)
		{
			Employee employee = ConstantClass.arraySavedEmployees.get(i);
			if(employee.getTask().equals("") || employee.getHours().equals(""))
			{
				foundIncomplete = true;
				break;
			}
		}
		if(foundIncomplete == true)
		{
			// Display an alert asking if there is some information missing.
			AlertDialog.Builder alert = new AlertDialog.Builder(DailyLog_EmployeesV2.this);
		    alert.setMessage("Some information is blank; save anyway?");
			// "Yes" sits on the negative button and "Cancel" on the positive one; "Yes" saves with
			// the blank entries kept.
			alert.setNegativeButton("Yes",new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface dialog, int id) 
					{
						saveItems();
					}
			});
			alert.setPositiveButton("Cancel",new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface dialog, int id) 
					{
						// Cancel the alert dialog.
						dialog.cancel();
					}
			});
			alert.show();
		}
		else
		{
			saveItems();
		}
		
	}
	/**
	 * Drops entries with empty hours or task, then saves; i-- undoes the index shift after a
	 * removal, e.g. with blank A, blank B, C, removing index 0 sets i to -1, so the next pass
	 * checks B at index 0.
	 */
	public void removeBlankItems()
	{
		for(int i = 0; i < ConstantClass.arraySavedEmployees.size(); i++)
		{
			Employee employee = ConstantClass.arraySavedEmployees.get(i);
			if(employee.getHours().equals("") || employee.getTask().equals(""))
			{
				ConstantClass.arraySavedEmployees.remove(i);
				i--;
			}
		}
		saveItems();
	}
	/**
	 * Returns only an empty Intent; callers read the result from
	 * ConstantClass.arraySavedEmployees.
	 */
	public void saveItems()
	{
		Intent backIntent = new Intent();
		setResult(RESULT_OK,backIntent);   
		finish(); 
	}
	
	public void loadListView()
	{
		// A fresh adapter is built on every call; the selection is posted so it runs after layout,
		// and getCount()-1 is the footer row, scrolling to the bottom.
		adapterEmployees = new EmployeeAdapter (DailyLog_EmployeesV2.this,arrayEmployees,arrayTasks);
		theList.setAdapter(adapterEmployees);
		theList.post(new Runnable()
		{
	        @Override
	        public void run()
	        {
	            theList.setSelection(theList.getCount()-1);
	        }
	    });
	}
	
	public void getEmployees()
	{
		// This dialog stays up through the roster and cost-code requests and is dismissed only in
		// handlerJob.
		progressDialog = ProgressDialog.show(DailyLog_EmployeesV2.this, "", "Please wait...");
		Thread trd = new Thread()
		{
			public void run()
			{
				getHttpResponse();
				// The message is sent even when the request failed, so the handler always runs and
				// reports errors through its catch block.
				handler.sendEmptyMessage(0);
			}
		};
		trd.start();
	}
	
	public void getHttpResponse()
	{
		  try
		  {
				System.out.println("--- In dailylog_employeesV2 calling "+ConstantClass.DailyLogEmpoyee_url);
				URL url = new URL(ConstantClass.DailyLogEmpoyee_url);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// setDoOutput makes HttpURLConnection send a POST; the body is a form-style
				// key=value string.
				con.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
				PrefrenceData shared = new PrefrenceData();
				String data ="gc_login_id="+shared.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext())+"&bidid="+shared.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext())+"&daily_log=2";
				wr.write(data);
				wr.flush();
				StringBuffer sb = new StringBuffer();
				// Lines are concatenated without separators, which is harmless for the JSON parsed
				// later.
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
		        String line = "";
				while ((line = rd.readLine()) != null)
				{
					sb.append(line);
				}
				wr.close();
				rd.close();
				System.out.println("Response++"+sb.toString());
				response = sb.toString();
		  }
		  catch(Exception e)
		  {  
			      // On failure response keeps its previous value, null on the first load, so
			      // parsing in handler throws and the server-error alert is shown.
			      e.printStackTrace();
	              
		  } 
	}
	// Parses the employee list, then loads the cost codes
	private Handler handler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	        super.handleMessage(msg);
	        try
			{  
				// Expected shape: string fields Type, Message and Code, plus Payload.Results, an
				// array of objects with first_name, last_name and contact_id.
				JSONObject obj = new JSONObject(response);
				status =obj.getString("Type");
				message =obj.getString("Message");
				code =obj.getString("Code");
				System.out.println("Type +++++++++++"+status);
				System.out.println("message +++++++++++"+message);
				System.out.println("code +++++++++++"+code);
				
				// A "Failed" or "error" Type shows the server's Message, and OK closes the screen.
				if(status.equals("Failed") || status.equals("error")) 
				{
					runOnUiThread(new Runnable()
					{
					    public void run()
					    {
							AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_EmployeesV2.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener()
							{
							      public void onClick(DialogInterface dialog, int which)
							      {
							    	  finish();
							      }
						    });
						alertDialog.show();
					    }
					});
				}
				else
				{
					JSONObject objPayLoad =obj.getJSONObject("Payload");
					JSONArray arrayData =objPayLoad.getJSONArray("Results");
					for (int i = 0; i < arrayData.length(); i++)
					{
						JSONObject objData =arrayData.getJSONObject(i);
						String first_name = objData.getString("first_name");
						String last_name = objData.getString("last_name");
						String userid = objData.getString("contact_id");
						// The display name is first and last joined by a space, e.g. "Ana" and
						// "Ruiz" give "Ana Ruiz"; this is the string the add dialog compares with
						// Employee.getName().
						arrayEmployeeNames.add(first_name+" "+last_name);
						arrayContactIDs.add(userid);
					}
					// Only "ok" continues the chain; any other Type besides the failure values
					// parses the roster but loads no cost codes.
					if(status.equals("ok"))
					{
						getCostCodes();
					}
				}
			} 
			catch(Exception e)
			{
				System.out.println("Error on login"+e);
				AlertDialog alert = new AlertDialog.Builder(DailyLog_EmployeesV2.this).create();
				alert.setCanceledOnTouchOutside(false);
				alert.setMessage("Server error. Please try again");
				alert.setButton("OK",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				});
				alert.show();
			}
	    }
	};
	
	
	public void getJobTypes()
	{
		Thread trd = new Thread()
		{
			public void run()
			{
				getJobHttpResponse();
				handlerJob.sendEmptyMessage(0);
			}
		};
		trd.start();
	}
	
	public void getJobHttpResponse()
	{
		  try
		  {
				System.out.println("Calling get Job http response");
				URL url = new URL(ConstantClass.url_dailylogjobtypes);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
				PrefrenceData shared = new PrefrenceData();
				// This endpoint receives only the login ID.
				String data ="gc_login_id="+shared.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());
				wr.write(data);
				wr.flush();
				StringBuffer sb = new StringBuffer();
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
		        String line = "";
				while ((line = rd.readLine()) != null)
				{
					sb.append(line);
				}
				wr.close();
				rd.close();
				System.out.println("Response job types is..."+sb.toString());
				response = sb.toString();
		  }
		  catch(Exception e)
		  {  
			      e.printStackTrace();  
			      // Clearing response makes a failed request fail parsing in handlerJob instead of
			      // re-reading the cost-code text.
			      response = null;
		  }     
	}
	
	private Handler handlerJob = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			  super.handleMessage(msg);
			  // End of the loading chain, so the progress dialog from getEmployees is closed here
			  // before parsing.
			  progressDialog.dismiss();
			  try
			  {
				// Expects a top-level array of objects with id and name; these are appended after
				// the "code" entries, so arrayTasks holds cost codes first and job types after
				// them.
				JSONArray receivedArray= new JSONArray(response);
				for(int i=0;i<receivedArray.length();i++)
				{
					JSONObject objData =receivedArray.getJSONObject(i);
					HashMap <String,String> hashTemp = new HashMap<String,String>();
					hashTemp.put("id",objData.getString("id"));
					hashTemp.put("name",objData.getString("name"));
					hashTemp.put("type","job");
					arrayTasks.add(hashTemp);
				} 
				// First binding of the list, made only once roster, cost codes and job types have
				// all been loaded.
				loadListView();			
			  } 
			  catch(Exception e)
			  {
					System.out.println("Error on login"+e);
					AlertDialog alert = new AlertDialog.Builder(DailyLog_EmployeesV2.this).create();
					alert.setCanceledOnTouchOutside(false);
					alert.setMessage("Server error. Please try again");
					alert.setButton("OK",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							finish();
						}
					});
					alert.show();
			  }
	    }
	};
	
	
	public void getCostCodes()
	{
		Thread trd = new Thread()
		{
			public void run()
			{
				getCostHttpResponse();
				handlerCost.sendEmptyMessage(0);
			}
		};
		trd.start();
	}
	
	public void getCostHttpResponse()
	{
		  try
		  {
				System.out.println("call get cost codes http response");
				URL url = new URL(ConstantClass.url_dailylogemployeecostcodes);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
				PrefrenceData shared = new PrefrenceData();
				// Unlike the roster request, this endpoint takes the bid as bid_id.
				String data ="gc_login_id="+shared.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext())+"&bid_id="+shared.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext());
				System.out.println("Daily log cost code request is.."+data.toString());
				wr.write(data);
				wr.flush();
				StringBuffer sb = new StringBuffer();
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
		        String line = "";
				while ((line = rd.readLine()) != null)
				{
					sb.append(line);
				}
				wr.close();
				rd.close();
				System.out.println("Response employee cost codes..."+sb.toString());
				response = sb.toString();
		  }
		  catch(Exception e)
		  {  
			      // On failure response still holds the roster's JSON object text, which is not an
			      // array, so handlerCost's JSONArray parse throws and shows the error alert.
			      e.printStackTrace();  
		  }     
	}  
	
	// Parses the cost codes, then loads the job types
	private Handler handlerCost = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				JSONArray receivedArray= new JSONArray(response);
				for(int i=0;i<receivedArray.length();i++)
				{
					JSONObject objData =receivedArray.getJSONObject(i);
					HashMap <String,String> hashTemp = new HashMap<String,String>();
					hashTemp.put("id",objData.getString("id"));
					hashTemp.put("name",objData.getString("name"));
					hashTemp.put("type","code");
					arrayTasks.add(hashTemp);
				} 
				// Job types are requested only after cost codes parse; any parse error stops the
				// chain in the catch below.
				getJobTypes();
			} 
			catch(Exception e)
			{
				System.out.println("Error on login"+e);
				AlertDialog alert = new AlertDialog.Builder(DailyLog_EmployeesV2.this).create();
				alert.setCanceledOnTouchOutside(false);
				alert.setMessage("Server error. Please try again");
				alert.setButton("OK",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				});
				alert.show();
			}
	    }
	};
	
	
	/**
	 * True when an active network exists and is connected or connecting; it is checked once in
	 * onCreate, not before each request.
	 */
	public boolean checkInternetConnection()
	{
        // get Connectivity Manager object to check connection
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
 
        // Check for network connections
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) 
        {
            return true;
        } 
        else 
        {
            return false;
        }     
    }
	
	/**
	 * Offers no retry: OK finishes the activity.
	 */
	public void internetAlert()
    {
		AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_EmployeesV2.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage("Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
					DailyLog_EmployeesV2.this.finish();	
			}
		});
		alertDialog.show();
    }
	
	/**
	 * Does nothing when no view has focus; otherwise it clears focus and hides the soft keyboard
	 * for that window.
	 */
	private void hideKeyboard() 
	{
	     View view = this.getCurrentFocus();
	     if (view != null) 
	     {
	         view.clearFocus();
	         InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	         imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	     }
	}
		
}
