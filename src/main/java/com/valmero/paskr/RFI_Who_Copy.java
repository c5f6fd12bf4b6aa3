/*
 * Lets the user choose contacts from a server-supplied list and hands the choice back to the
 * calling screen. On start it posts the stored login and bid ids to a server on a worker thread,
 * and the handler parses the JSON reply into three parallel lists of first names, last names and
 * contact ids. show_data builds a checkbox list from them, with one flag per row in
 * thumbnailsselection, pre-checking ids already held in ConstantClass.RFI_whocopy_Id_array.
 * Submitting copies the checked ids and full names into the shared ConstantClass arrays and
 * returns how many were chosen as a result extra.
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
import android.widget.ImageButton;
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

public class RFI_Who_Copy extends Activity{
	ListView listView;
	/**
	 * Type, Message and Code fields of the latest server reply.
	 */
	String status,message,code;
	String daily_bidid,daily_day,daily_month,daily_year;
	protected static String Get_User_Id;
	/**
	 * count is the row count the adapter reports and is set by show_data; Recordcount comes from
	 * the reply's recordcount and is only printed.
	 */
	private int count,Recordcount;
	/**
	 * One flag per row, at the same index as the three Submit lists; null until show_data first
	 * runs.
	 */
	private boolean[] thumbnailsselection;
	/**
	 * Raw reply body, written by the worker thread before it signals the handler, which then
	 * parses it.
	 */
	String response;
	int Skipvalue =0,inloop=0;
	Button btnLoadMore;
	int changeMethod =0;
	/**
	 * Parallel lists: index i in each one describes the same contact, appended once per result in
	 * reply order.
	 */
	ArrayList<String> Submit_name_array = new ArrayList<String>();
	ArrayList<String> Submit_last_array = new ArrayList<String>();
	ArrayList<String> Submit_Id_array = new ArrayList<String>();
	ArrayList<String> selected_employee_id=new ArrayList<String>();/*Employee id*/
	ArrayList<String> selected_emp_name=new ArrayList<String>();/*Employee name*/
	int SCREEN_WIDTH;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_who_copy);
		
		// Cleared so each load starts with empty lists.
		Submit_name_array.clear();
		Submit_last_array.clear();
		Submit_Id_array.clear();
		
		ImageButton home_btn=(ImageButton)findViewById(R.id.home_btn);
		Button submit_btn=(Button)findViewById(R.id.submit_btn);
		listView = (ListView) findViewById(R.id.list);
		
		submit_btn.setOnClickListener(new View.OnClickListener() 
		  {
	             @Override
	             public void onClick(View arg0) {
	            	 	selected_employee_id.clear();
	            	 	selected_emp_name.clear();
	            	 	// The list may not have been loaded yet (no connection or server error)
	            	 	if (thumbnailsselection != null) {
	                 	// Index i picks the same contact in all three lists, because show_data
	                 	// sized the flag array from Submit_Id_array.
	                 	for(int i=0;i<thumbnailsselection.length;i++)
	                 	{
	                         if(thumbnailsselection[i] == true){
	                        	selected_employee_id.add(Submit_Id_array.get(i));
	                        	selected_emp_name.add(Submit_name_array.get(i)+" "+Submit_last_array.get(i));
	                         }  
	                 	}
	            	 	}

	                 	// For example, three contacts with the second and third checked give the
	                 	// extra "2" and two "first last" names.
	                 	String employee_size=String.valueOf(selected_employee_id.size());

	                 	
	                	// The shared arrays are replaced, not appended to, so they hold exactly
	                	// this selection, and show_data reads them on the next visit to pre-check
	                	// rows.
	                	ConstantClass.RFI_whocopy_name_array.clear();
	             		ConstantClass.RFI_whocopy_name_array.addAll(selected_emp_name);
	             		
	             		ConstantClass.RFI_whocopy_Id_array.clear();
	             		ConstantClass.RFI_whocopy_Id_array.addAll(selected_employee_id);

	             		Intent intent = new Intent();
						intent.putExtra("Select_who_copy", employee_size);
						setResult(RESULT_OK, intent);
			             RFI_Who_Copy.this.finish();
	             }
		  });

		// With no connection no request is made, the list stays empty and submitting returns "0".
		if(CheckInetenetConnection() == true){
			Name_all();
		}else{
			Internet_alert();
		}
	}
	/**
	 * Built along with the activity on the main thread, so handleMessage runs on the UI thread
	 * once the worker has stored response.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
				try{
					JSONObject json = new JSONObject(response);
					status = json.getString("Type");
					message = json.getString("Message");
					code = json.getString("Code");
					
					System.out.println("Type +++++++++++" + status);
					System.out.println("message +++++++++++" + message);
					System.out.println("code +++++++++++" + code);
					
					// Even a failed reply calls show_data, drawing whatever the lists already
					// hold, before showing the server's message.
					if (status.equals("Failed") || status.equals("error")) {
						
						 runOnUiThread(new Runnable()
						    {
						        @Override
						        public void run()
						        {
						        	Recordcount =0;
						        	show_data();
									AlertDialog alertDialog = new AlertDialog.Builder(
											RFI_Who_Copy.this).create();
							        alertDialog.setMessage(message);
							        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							          public void onClick(DialogInterface dialog, int which) {
							          }
							        });
							        alertDialog.show(); 
						        }
						    });
					}else{
						
						JSONObject data_json=json.getJSONObject("Payload");
					 	JSONArray Msg_array1=data_json.getJSONArray("Results");
					 	// recordcount arrives as a string; a non-numeric value throws and ends in
					 	// the catch below.
					 	Recordcount=Integer.parseInt(data_json.getString("recordcount"));
					 	
					 	System.out.println("Record count++"+Recordcount);
					 	
					 	for (int i = 0; i < Msg_array1.length(); i++) {
					 		JSONObject object1 = Msg_array1
									.getJSONObject(i);
					
							String firstname = object1.getString("first_name");
							String lastname = object1.getString("last_name");
							
							String contactid = object1.getString("contact_id");

							Submit_name_array.add(firstname);
							Submit_last_array.add(lastname);
							Submit_Id_array.add(contactid);
							
							System.out.println("User Id+++++++++" + firstname);
					 	}
					 	// Rows are drawn only when Type is exactly "ok"; any other non-failure
					 	// type fills the lists without refreshing the view.
					 	if (status.equals("ok")) {
							
							show_data();
						
					 	}	
					
					}
				
				}catch (Exception e) {
					// Reached on malformed JSON, a missing key, or a null response left by a
					// failed request.
					System.out.println("Error on login" + e);
					AlertDialog alertDialog = new AlertDialog.Builder(
							RFI_Who_Copy.this).create();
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

	ProgressDialog progressDialog;

	/**
	 * Returns true only when an active network exists and is connected or connecting;
	 * getActiveNetworkInfo gives null when there is none.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		else
			return false;
	}
	
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(RFI_Who_Copy.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
	public void Name_all(){
		// The dialog is shown before the thread starts and is dismissed by the handler when the
		// reply has been handled.
		progressDialog = ProgressDialog.show(RFI_Who_Copy.this, "", "Please wait...");
		new Thread() {
			public void run() {
				// The request finishes before the message is sent, so the handler always sees this
				// attempt's response or the earlier value.
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}


	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.RFISubmitTo_url);
			URLConnection conn = url.openConnection();
			// Enabling output makes the connection send a POST, with the form string below as its
			// body.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			PrefrenceData pdata=new PrefrenceData();

			// Both ids come from stored preferences and are sent as form fields.
			String data = "gc_login_id=" + pdata.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext())
					+ "&bidid=" + pdata.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
		
			wr.write(data);
			wr.flush();
			// Get the response
			StringBuffer answer = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			// readLine drops line breaks, so the body is rebuilt as one line with no separators,
			// which JSON parsing tolerates.
			while ((line = rd.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			rd.close();
			System.out.println("Response++" + answer.toString());
			response=answer.toString();
		} catch (Exception e) {
			// On any failure response keeps its earlier value, null on the first load, and the
			// handler still runs.
			e.printStackTrace();
		}
	}

	
	public void show_data() {
		count = Submit_Id_array.size();
		System.out.println("SubName_array+++++" + count);
		// A fresh array on each call resets all flags except those for ids already in the shared
		// array.
		thumbnailsselection = new boolean[count];
		// Contacts already chosen start selected, whether or not their row is drawn.
		for (int i = 0; i < count; i++) {
			thumbnailsselection[i] = ConstantClass.RFI_whocopy_Id_array.contains(Submit_Id_array.get(i));
		}
		listView.removeAllViewsInLayout();
		// A new adapter makes the list read count again and redraw every row.
		listView.setAdapter(new ImageAdapter(RFI_Who_Copy.this));
	}

	public class ImageAdapter extends BaseAdapter {
	private Context mContext;
		private LayoutInflater mInflater;
	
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
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
			
				holder = new ViewHolder();
				// Inflating only when no recycled view is offered; the holder kept in the tag
				// saves repeated lookups.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_employee, null);
				
				holder.textname = (TextView) convertView.findViewById(R.id.textname);
				
				holder.check1 = (CheckBox) convertView.findViewById(R.id.check1);
				convertView.setTag(holder);
			
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			
			// Storing the position as the view id lets the click listener find its row even after
			// the view is reused for another row.
			holder.textname.setId(position);
			holder.check1.setId(position);
			
			holder.textname.setText(Submit_name_array.get(position)+" "+Submit_last_array.get(position));
			  
		    holder.check1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					
					// A click has already toggled the box; the listener flips the row's flag and
					// forces the box to match it. With the flag false, the box turns checked, the
					// else branch sets the flag to true and leaves the box checked.
					if (thumbnailsselection[id]){
						
						cb.setChecked(false);
						thumbnailsselection[id] = false;
						
					}else {
							cb.setChecked(true);
							thumbnailsselection[id] = true;
					}
					
				}
			});

			holder.id = position;

			// Set on every bind, so a recycled box shows this row's flag and not the one from the
			// row it last displayed.
			holder.check1.setChecked(thumbnailsselection[position]);
			
			return convertView;
		}
	}
	
	class ViewHolder {
		TextView textname;
		CheckBox check1;
		int id;
}
}
