/*
 * Fetches from a server the contacts an RFI can be submitted to and shows them as a checkbox list;
 * tapping one stores that single choice in shared static lists in ConstantClass and returns the
 * full name to the calling activity. onCreate checks connectivity, then Name_all runs
 * getHttpResponse on a worker thread, which stores the raw reply in the response field and then
 * signals the handler. The handler parses that JSON, fills three parallel lists and calls
 * show_data, which sizes count and the selection flags before binding the adapter. The adapter
 * reads those lists by row position, so they must keep the same length and order.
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

public class RFI_Submit_To extends Activity{


	ListView listView;
	Button btnLoadMore;
	private int count;

	int SCREEN_WIDTH;
	int inloop=0;
	int changeMethod=0;
	protected static String Get_User_Id;
	String daily_day,daily_month,daily_year,daily_bidid;
	String response;
	String status, message, code;

	/**
	 * Three parallel lists: index n of each holds the first name, last name and contact id of the
	 * same server result, in the order of the Results array.
	 */
	ArrayList<String> Submit_name_array=new ArrayList<String>();
	ArrayList<String> Submit_last_array=new ArrayList<String>();
	ArrayList<String> Submit_Id_array=new ArrayList<String>();
	ProgressDialog progressDialog;
	/**
	 * One flag per row, sized in show_data; each row's checkbox is set from its flag when the row
	 * is drawn.
	 */
	private boolean[] thumbnailsselection;
	/**
	 * Taken from the payload's recordcount, or set to 0 on failure; it is only stored and printed.
	 */
	private int Recordcount;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_submit_to);

		Submit_name_array.clear();
		Submit_last_array.clear();
		Submit_Id_array.clear();
		listView=(ListView)findViewById(R.id.list);

		// Without a network the fetch is skipped and only the alert is shown, so the list stays
		// empty.
		boolean networkstatus=CheckInetenetConnection();
		if(networkstatus==true){

			Name_all();
		}
		else{
			Internet_alert();	
		}


	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; a null
	 * active network gives false.
	 */
	public boolean CheckInetenetConnection(){

		Boolean check=false;
		ConnectivityManager conMgr=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo I= conMgr.getActiveNetworkInfo();
		if((I==null)||(!I.isConnectedOrConnecting())){
			check=false;
		}
		else{
			check=true;
		}
		return check;

	}





	/**
	 * The OK button only dismisses the dialog; nothing retries the fetch afterwards.
	 */
	public void Internet_alert(){

		AlertDialog alertDialog = new AlertDialog.Builder(RFI_Submit_To.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int id){
			}	
		});
		alertDialog.show();
	}



	public void Name_all(){
		// The dialog stays up until the handler dismisses it, which happens after every fetch
		// because the message is sent even when getHttpResponse caught an exception.
		progressDialog = ProgressDialog.show(RFI_Submit_To.this, "", "Please wait...");
		Thread thread = new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	public void getHttpResponse(){
		try{
			URL url = new URL(ConstantClass.RFISubmitTo_url);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());  
			PrefrenceData objPref = new PrefrenceData();

			// Form-encoded body built from the stored preferences, e.g. gc_login_id=42&bidid=7.
			String data = "gc_login_id=" + (objPref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext()))+"&bidid=" + (objPref.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext()));
			wr.write(data);
			wr.flush();
			// Get the server response    
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			// Read Server Response    
			while((line = reader.readLine()) != null){
				// Append server response in string    
				answer.append(line);
			}    


			//teminate connection
			wr.close();
			reader.close();
			System.out.println("Response++"+answer.toString());

			response=answer.toString();

		}catch(Exception ex){
			try{
				ex.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}  
	}



	/**
	 * Created during construction on the main thread, so handleMessage runs there; it ignores the
	 * message and reads the response field written by the worker thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();

			try {  	

				JSONObject obj = new JSONObject(response);

				status = obj.getString("Type");
				message = obj.getString("Message");
				code = obj.getString("Code");
				System.out.println("Type +++++++++++"+ status);
				System.out.println("message +++++++++++"+ message);
				System.out.println("code +++++++++++"+ code);

				// Type is compared case-sensitively with "Failed" and "error"; any other value
				// takes the payload branch.
				if( status.equals("Failed")||(status.equals("error") ) )
				{
					// On failure show an empty list and the server's message
					RFI_Submit_To.this.runOnUiThread(new Runnable() {
						public void run() {


							// The lists are filled only in the payload branch, so here show_data
							// binds zero rows.
							Recordcount =0;
							show_data();
							AlertDialog alertDialog1 = new AlertDialog.Builder(RFI_Submit_To.this).create();
							alertDialog1.setMessage(message);
							alertDialog1.setButton("OK", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int id){
								}	
							});
							alertDialog1.show();
						}

					});

				}		
				
				else{

					JSONObject obj_Payload = obj.getJSONObject("Payload");
					JSONArray Results = obj_Payload.getJSONArray("Results");
					// recordcount arrives as a string; a non-numeric value throws and ends in the
					// server-not-found alert.
					Recordcount = Integer.parseInt(obj_Payload.getString("recordcount"));

					System.out.println("Record count++"+Recordcount);
					for(int n=0;n<Results.length();n++){

						// All three keys are read before any list grows, so a missing key throws
						// before the lists get out of step; the exception ends the loop and shows
						// the catch alert.
						JSONObject jobj= Results.getJSONObject(n);

						String Member_first_Name =jobj.getString("first_name");
						String Member_Id =jobj.getString("contact_id");
						String Member_Last_Name =jobj.getString("last_name");

						Submit_name_array.add(Member_first_Name);
						Submit_Id_array.add(Member_Id);
						Submit_last_array.add(Member_Last_Name);
						System.out.println("User Id+++++++++"+Submit_Id_array);
					}

					// Only a Type of exactly "ok" binds the list; any other non-failure Type fills
					// the lists but shows no rows.
					if( status.equals("ok") )
					{
						show_data();
					}

				}
			}
			catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(RFI_Submit_To.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int id){
					}	
				});
				alertDialog.show();
			}

		};
	};









	/**
	 * Must run after the lists are filled: count and the flag array are fixed here, and the
	 * adapter reports count rows.
	 */
	public void show_data(){

		count=Submit_Id_array.size();

		System.out.println("SubmitId_array+++++"+count);

		thumbnailsselection = new boolean[count];
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this)); 
		
	}





	class ViewHolder {
		public CheckBox check1;
		public TextView textname;


		int id;

	}
	/**
	 * Rows are drawn straight from the activity's lists; getItem and getItemId both return the
	 * position itself.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View gridView;
			if (convertView == null) {

				holder = new ViewHolder();
				gridView=inflater.inflate(R.layout.list_employee, null);
				holder.textname=(TextView)gridView.findViewById(R.id.textname);
				holder.check1=(CheckBox)gridView.findViewById(R.id.check1);


				gridView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				gridView = convertView;
			}
			// The views take the row position as their id so the click listener can recover the
			// tapped row from the checkbox alone.
			holder.textname.setId(position);
			holder.check1.setId(position);

			holder.textname.setText(Submit_name_array.get(position)+" "+Submit_last_array.get(position));
			String tempUserId  = Submit_Id_array.get(position);

			// Pre-check members that are already selected
			for(int i=0;i<ConstantClass.RFI_SubmitTo_Id_array.size();i++)
			{
				if(tempUserId.equals(ConstantClass.RFI_SubmitTo_Id_array.get(i)))
				{
					holder.check1.setChecked(true);
					thumbnailsselection[position] = true;
					holder.check1.setChecked(thumbnailsselection[position]);
				}
			}
			holder.check1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Selecting a member replaces the previous choice and returns it
					int id = ((CheckBox)v).getId();
					// Clearing both shared lists first leaves each holding exactly one entry: the
					// tapped row's id and its full name.
					ConstantClass.RFI_SubmitTo_Id_array.clear();
					ConstantClass.RFI_SubmitTo_Name_array.clear();
					ConstantClass.RFI_SubmitTo_Id_array.add( Submit_Id_array.get(id));
					ConstantClass.RFI_SubmitTo_Name_array.add( Submit_name_array.get(id)+" "+Submit_last_array.get(id));
					Intent intent = new Intent();
					// The caller receives the full name as "first last" under the
					// Select_susubmit_to extra.
					intent.putExtra("Select_susubmit_to",  Submit_name_array.get(id)+" "+Submit_last_array.get(id));
					setResult(RESULT_OK,intent);
					finish();

				}
			});
			holder.id = position;

			// A recycled view resets its checkbox from this row's flag, so a row not in the stored
			// selection shows unchecked.
			holder.check1.setChecked(thumbnailsselection[position]);

			return gridView;
		}

	}



}
