/*
 * Shows a screen of project-status image buttons and links each one to the project list for that
 * status. On creation, if a network is up, Name_all posts the login id and paging values to the
 * status endpoint on a worker thread, which stores the raw reply in response and then messages the
 * handler. The handler runs on the main thread, parses the JSON into two parallel lists of status
 * names and ids, and calls show_data. show_data attaches a click listener to each button whose
 * label appears in the reply, passing the matching id and name to Choose_Project_Name.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Choose_Project_Status extends Activity {
	
	
	Button btnLoadMore;
	int SCREEN_WIDTH;
	
	/**
	 * Sent to the server as the Skip paging offset; this class only reads it, so every request
	 * asks for records from offset 0.
	 */
	int Skipvalue = 0;
	int inloop = 0;

	private int count;
	
	
	ProgressDialog progressDialog;
	String response, status, message, code;
	/**
	 * Filled from the payload's recordcount on success and reset to 0 on a failed reply; in this
	 * class it is only printed.
	 */
	private int Recordcount;
	
	protected static String Get_User_Id;
	ListView listView;

	int changeMethod = 0;	
	/**
	 * Sent as the Limit paging value, so each request asks for at most 25 statuses.
	 */
	String LimitValue = "25";
	
	Button load_more;
	String getTradesearch="";
	ImageButton progress_btn,pending_btn,starting_btn,closed_btn,bidding_btn,service_btn,future_btn;
	/**
	 * The two lists stay parallel: the handler adds to both in the same loop step, so index i in
	 * one matches index i in the other.
	 */
	ArrayList<String> status_name_array = new ArrayList<String>();
	ArrayList<String> status_id_array = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_project_status_btns);	
		
		progress_btn= (ImageButton) findViewById(R.id.progress);
		pending_btn= (ImageButton) findViewById(R.id.pending);
		starting_btn= (ImageButton) findViewById(R.id.starting);
		service_btn= (ImageButton) findViewById(R.id.service);
		bidding_btn= (ImageButton) findViewById(R.id.bidding);
		
		// The width is only logged here and does not change the layout.
		SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("SCREEN_WIDTH==="+SCREEN_WIDTH);
		
		status_name_array.clear();
		status_id_array.clear();
		
		ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
		// With no network only the alert appears and no request is made, so the status buttons get
		// no listeners and tapping them does nothing.
		if (CheckInetenetConnection()) {
			Name_all();
		} 
		else {
			Internet_alert();
		}
		home_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent load_home_page = new Intent(v.getContext(),
						Home.class);
				startActivity(load_home_page);
			}
		});
		
	}
	
/**
 * Walks the parallel lists and matches each name exactly, case included, against fixed labels to
 * pick the button it controls. Each listener captures its index and reads both lists when tapped.
 * For example, a reply of Bidding with id 3 followed by Pending with id 5 makes the bidding button
 * send StatusID "3" and the pending button send "5". If a label appears twice, the later index
 * wins, because setOnClickListener replaces the earlier listener. Names that match no label are
 * ignored.
 */
public void show_data(){
		
		 count = status_id_array.size();
			System.out.println("count id+++++" + count);
			System.out.println("Skipvalue show ++++"+Skipvalue);
			System.out.println("Recordcount show+++++"+Recordcount);

			
			for(int i=0;i<count;i++)
			{
								
				if (status_name_array.get(i).equals("Future"))
				{
					
				}
				
				if (status_name_array.get(i).equals("Bidding"))
				{
					final int position_num = i;
					bidding_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 PaskrLog.addText("Pressed Bidding",getApplicationContext());
							// This static field is set before the next screen starts, so the
							// chosen label is available globally as well as through the intent
							// extras.
							ConstantClass.Status_name = "Bidding";
							Intent load_home_page = new Intent(v.getContext(),
									Choose_Project_Name.class);
							
							load_home_page.putExtra("StatusID", status_id_array.get(position_num));
							load_home_page.putExtra("StatusName", status_name_array.get(position_num));
							startActivity(load_home_page);
						}
					});
				}
				
				if (status_name_array.get(i).equals("Pending"))
				{
					final int position_num = i;
					pending_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 PaskrLog.addText("Pressed Pending",getApplicationContext());
							ConstantClass.Status_name = "Pending";
							Intent load_home_page = new Intent(v.getContext(),
									Choose_Project_Name.class);
							
							load_home_page.putExtra("StatusID", status_id_array.get(position_num));
							load_home_page.putExtra("StatusName", status_name_array.get(position_num));
							startActivity(load_home_page);
						}
					});
				}
				
				if (status_name_array.get(i).equals("Will Start Soon"))
				{
					
					final int position_num = i;
					starting_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 PaskrLog.addText("Pressed Will Start Soon",getApplicationContext());
							ConstantClass.Status_name = "Will Start Soon";
							Intent load_home_page = new Intent(v.getContext(),
									Choose_Project_Name.class);
							load_home_page.putExtra("StatusID", status_id_array.get(position_num));
							load_home_page.putExtra("StatusName", status_name_array.get(position_num));
							
							startActivity(load_home_page);
						}
					});
				
				}
				
				if (status_name_array.get(i).equals("In Progress"))
					{
						final int position_num = i;
						progress_btn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								 PaskrLog.addText("Pressed In Progress",getApplicationContext());
								ConstantClass.Status_name = "In Progress";
								Intent load_home_page = new Intent(v.getContext(),
										Choose_Project_Name.class);
								load_home_page.putExtra("StatusID", status_id_array.get(position_num));
								load_home_page.putExtra("StatusName", status_name_array.get(position_num));

								startActivity(load_home_page);
							}
						});
						
					 }
				
					if (status_name_array.get(i).equals("Service Work"))
					{
						final int position_num = i;
						service_btn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								PaskrLog.addText("Pressed Service Work",getApplicationContext());
								ConstantClass.Status_name = "Service Work";
								Intent load_home_page = new Intent(v.getContext(),
										Choose_Project_Name.class);
								
								load_home_page.putExtra("StatusID", status_id_array.get(position_num));
								load_home_page.putExtra("StatusName", status_name_array.get(position_num));
								startActivity(load_home_page);
							}
						});
						
					 }
					
					
					if (status_name_array.get(i).equals("Closed"))
					{
						
					}
					
					
					
			}
	  
		  
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	// The back key is swallowed on this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {    	
	        return false;
	    }

	    // Keys other than back keep the default handling.
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns true only when an active network exists and is connected or still connecting. A
	 * connecting network can still make the request fail; that case ends in the handler's server
	 * alert.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The OK button only closes the dialog and offers no retry, so the user has to reopen the
	 * screen to fetch again.
	 */
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				Choose_Project_Status.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	/**
	 * The progress dialog is shown on the main thread before the worker starts, and the handler
	 * dismisses it. The network call runs off the main thread, and the empty message hands control
	 * back to the handler, which belongs to the main thread because it was created there with the
	 * activity.
	 */
	public void Name_all()
	{
		progressDialog = ProgressDialog.show(this,
				"","Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
/**
 * setDoOutput makes the request a POST with a form-style body, and the reply is read only after
 * the body is flushed. On any exception the stack trace is printed and response keeps its earlier
 * value, which is null on the first call. The handler then fails to parse it and shows the server
 * alert.
 */
public void getHttpResponse() {
		
		
		try {
			URL url = new URL(ConstantClass.ProjectStsus_url);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			//w is the writer used to write the data
			OutputStreamWriter w= new OutputStreamWriter(conn.getOutputStream());
			
			PrefrenceData prefrenceData = new PrefrenceData();
			String Loginuserid = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			
			// For example, login id 42 gives gc_login_id=42&Skip=0&Limit=25.
			String data="gc_login_id=" + Loginuserid + "&Skip="+ Skipvalue + "&Limit="+ LimitValue;
			Log.e("GC Login ID is....", Loginuserid);
			//w.write is used to write the data to the server
			w.write(data);
			w.flush();
			StringBuffer answer = new StringBuffer();
			//BufferedReader is used for reading the response from the server
			BufferedReader reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String temp;
			// The reply lines are joined without separators, which a JSON parser tolerates.
			while ((temp = reader.readLine()) != null) 
			{
			answer.append(temp);
			}
			w.close();
			reader.close();
			System.out.println("Response++"+answer.toString());
			response=answer.toString();	
		
		} catch(Exception ex) {
			
			ex.printStackTrace();
		}
	
		
	}

private Handler handler = new Handler() {

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		progressDialog.dismiss();
		try {
			
			  // The root must contain Type, Message and Code. If any is missing, or response is
			  // null, an exception is thrown and control jumps to the catch block's "Server not
			  // found" alert.
			  JSONObject jsonRootObject = new JSONObject(response);
		      status = jsonRootObject.getString("Type");
		      message = jsonRootObject.getString("Message");
		      code = jsonRootObject.getString("Code");
			  System.out.println("Type +++++++++++" + status);
		      System.out.println("message +++++++++++" + message);
              System.out.println("code +++++++++++" + code);
			  
			// On a failed reply, show_data runs on whatever the lists already hold, which is
			// nothing on the first fetch. The server's own message is then shown.
			if (status.equals("Failed") || status.equals("error")) {
				
				Choose_Project_Status.this.runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						Recordcount = 0;
						show_data();
						AlertDialog alertDialog = new AlertDialog.Builder(
								Choose_Project_Status.this).create();
						alertDialog.setMessage(message);
						alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) 
							{							
							}
						});
						alertDialog.show();
					}
				});
			}
			else 
			{
				
				 // A successful reply must carry Payload.Results as an array and recordcount as a
				 // numeric string. A non-numeric count throws NumberFormatException, which is
				 // caught below.
				 JSONObject nestedObject = jsonRootObject.getJSONObject("Payload");
			     JSONArray jsonArray = nestedObject.getJSONArray("Results");
			     
			     String jsonRecordcount = nestedObject.getString("recordcount");
			     Recordcount = Integer.parseInt(jsonRecordcount);
			     System.out.println("Record count++"+Recordcount);
					
			          
			     // The lists are filled for any Type other than the two failure values, but
			     // buttons are wired only when Type is exactly "ok".
			     for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
			            String Status_Name = jsonObject.getString("status_name");
			            status_name_array.add(Status_Name);
			            
			            String Status_Id = jsonObject.getString("status_id");
			            status_id_array.add(Status_Id);
			            System.out.println("Project Id+++++++++" + jsonObject.getString("status_id"));
						}
			     
			      if (status.equals("ok")) {	
						show_data();
			       }	
			}
		} catch (Exception e) {
			
			// This one catch block covers malformed JSON, missing keys, a bad record count and a
			// null response after a network failure.
			System.out.println("Error on login" + e);
			AlertDialog alertDialog = new AlertDialog.Builder(
					Choose_Project_Status.this).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setMessage("Server not found. Please try again");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
	}
};
}
