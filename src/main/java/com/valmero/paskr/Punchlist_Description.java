/*
 * Shows the details of one punch-list item whose id arrives as the listId string extra. When a
 * network is available, Name_all posts the login id, bid id and item id to
 * ConstantClass.PunchListView_url on a background thread. The handler then parses the JSON reply
 * on the main thread. Rows from Payload.Results go into public static parallel lists, and the text
 * views are filled only when exactly one row came back. Server failures, parse errors and a
 * missing reply each end in an alert dialog, and the view-photo button opens
 * Punchlist_Photos_view.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class Punchlist_Description extends Activity {
	ProgressDialog progressDialog;
	String response,message ,code ,status;   
	TextView item_name,EnterTask,edit_close_date,edit_due_date;
	int getId;
	/**
	 * Parallel lists, where index i of each holds one field of result row i. They are static, so
	 * they are shared by every instance, and they are cleared at the start of every fetch.
	 */
	public static ArrayList<String> resolved_array = new ArrayList<String>();
	public static ArrayList<String> date_closed_array = new ArrayList<String>();
	public static ArrayList<String> description_array = new ArrayList<String>();
	public static ArrayList<String> bid_id_array = new ArrayList<String>();
	public static ArrayList<String> pl_item_id_array = new ArrayList<String>();
	public static ArrayList<String> room_no_array = new ArrayList<String>();
	public static ArrayList<String> closed_by_array = new ArrayList<String>();
	public static ArrayList<String> due_date_array = new ArrayList<String>();
	
	String EmployeeIdID;
	 
	@Override 
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.punchlist_description);
	        // Integer.parseInt throws NumberFormatException if the extra is missing or is not a
	        // whole number, and onCreate then stops here.
	        getId = Integer.parseInt(getIntent().getStringExtra("listId"));
	       
	        Button view_photo_btn =(Button) findViewById(R.id.view_photo_btn); 
	        EnterTask=(TextView) findViewById(R.id.Enterdescription);
	        edit_close_date=(TextView) findViewById(R.id.edit_close_date);
	        edit_due_date=(TextView) findViewById(R.id.edit_due_date);
	        item_name=(TextView) findViewById(R.id.item_name);
	        
	        view_photo_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(v.getContext(),Punchlist_Photos_view.class );
					startActivityForResult(myIntent, 1);

				}
			});
	        // With no network, no request is made and the views stay as laid out.
	        if(CheckInetenetConnection()==true){
				Name_all();
			}else{
				Internet_alert();
			}
	}

	public void Name_all() {
		resolved_array.clear();
		date_closed_array.clear();
		description_array.clear();
		bid_id_array.clear();
		pl_item_id_array.clear();
		room_no_array.clear();
		closed_by_array.clear();
		due_date_array.clear();
		// The handler dismisses this dialog once the thread signals, whether the request succeeded
		// or not.
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				getHttpResponse();
				// The message is sent even when getHttpResponse failed. response then keeps its
				// earlier value, which is null on the first fetch, so parsing in the handler fails
				// into the Server not found alert.
				handler.sendEmptyMessage(0);

			}
		};
		thread.start();
	}

	/**
	 * Runs on the worker thread. It writes the form body, then reads the whole reply into response
	 * line by line, dropping the line breaks. Any exception is only printed, which leaves response
	 * unchanged.
	 */
	public void getHttpResponse() {
		try {

			URL url = new URL(ConstantClass.PunchListView_url);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			PrefrenceData prefrenceData=new PrefrenceData();
			// Builds key=value pairs joined with &; for an item id of 42 the body ends with
			// &Pl_item_id=42.
			String data = "gc_login_id="+prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext())
					+"&bidid="+prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext())
					+"&Pl_item_id="+getId;
			wr.write(data);
			wr.flush();

			// Get the response
			StringBuffer answer = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				answer.append(line);

			}
			wr.close();
			rd.close();
			System.out.println("Response++" + answer.toString());
			response = answer.toString();
			Log.e("punchlistDesRes", response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage also runs on
	 * the main thread and may update the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				// Parsing data terms response
				JSONObject jsonObject_TermsData = new JSONObject(response);

				status = jsonObject_TermsData.getString("Type");
				message = jsonObject_TermsData.getString("Message");
				code = jsonObject_TermsData.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A Type value other than Failed, error or ok falls through with no visible
				// change.
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							AlertDialog alert_user_name = new AlertDialog.Builder(
									Punchlist_Description.this).create();
							alert_user_name.setMessage(message);

							alert_user_name.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});

							alert_user_name.show();
						}
					});

				} else if (status.equals("ok")) {

					JSONObject Payload_Obj = jsonObject_TermsData
							.getJSONObject("Payload");
					JSONArray Results_Array = Payload_Obj
							.getJSONArray("Results");

					// getString throws if a row lacks any of these keys. The catch below then
					// shows the server alert, with the lists partly filled.
					for (int i = 0; i < Results_Array.length(); i++) {

						JSONObject jsonObject_Inner = Results_Array
								.getJSONObject(i);
						date_closed_array.add(jsonObject_Inner
								.getString("date_closed"));
						description_array.add(jsonObject_Inner
								.getString("description"));
						bid_id_array.add(jsonObject_Inner.getString("bid_id"));
						pl_item_id_array.add(jsonObject_Inner
								.getString("pl_item_id"));
						room_no_array
								.add(jsonObject_Inner.getString("room_no"));
						closed_by_array.add(jsonObject_Inner
								.getString("closed_by"));
						due_date_array.add(jsonObject_Inner.getString("due_date"));
					
					}
					// With zero or several rows these fields are left unchanged, since there is no
					// single item to show.
					if(room_no_array.size()==1){
						item_name.setText(room_no_array.get(0));
					}
					if(description_array.size()==1){
						EnterTask.setText(description_array.get(0));
					}
					if (date_closed_array.size() == 1) {
						edit_close_date.setText(date_closed_array.get(0)); 
						
					}
					if (!due_date_array.isEmpty()) {
						System.out.println("Due date array ------>"+due_date_array.get(0));
					}
					if (due_date_array.size() == 1) {
						edit_due_date.setText(due_date_array.get(0));
					}
				}

			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog dailog=new AlertDialog.Builder(Punchlist_Description.this).create();
				dailog.setCanceledOnTouchOutside(false);
				dailog.setMessage("Server not found. Please try again");
				dailog.setButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}); 
				
				dailog.show();

			}
			
		}
	};

	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(Punchlist_Description.this)
				.create();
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
	 * True when there is an active network that is connected or still connecting, so a link that
	 * is still coming up counts as online.
	 */
	public boolean CheckInetenetConnection() {
		boolean flag = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			flag = true;
		}
		return flag;
	}

}
