/*
 * Lets the user pick more subcontractors for the daily log from a list fetched from the server,
 * then appends the picks to the shared ConstantClass lists. onCreate takes a copy of the existing
 * subcontractor ids, then Name_all shows a progress dialog and runs getHttpResponse on a worker
 * thread, which stores the raw body in response and signals handler. handler parses the JSON into
 * three parallel arrays and calls show_data, which resets the selection flags and attaches the
 * adapter. Check-box taps toggle thumbnailsselection by row; the submit button turns the flags
 * into picks, pads the other ConstantClass lists for each new row, and returns the result to the
 * caller.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_Subcontract_addMore extends Activity{
	
	
	ListView listView;
	Button btnLoadMore;
	protected static String Get_User_Id;
	
	String daily_bidid,daily_day,daily_month,daily_year;
	
	int SCREEN_WIDTH;
	
	ProgressDialog progressDialog;
	 String response;
	String status,message,code;
	
    private int count;
    private int Recordcount;
    /**
     * One flag per fetched row, indexed like the three arrays below; it is null until show_data
     * runs, and each show_data call recreates it with every flag false.
     */
    private boolean[] thumbnailsselection;
    int Skipvalue = 0;
    int inloop = 0;
    
    int changeMethod = 0;
    
    /**
     * Filled on each submit from the checked rows; the three lists stay index-aligned.
     */
    ArrayList<String> selected_Constractor_id = new ArrayList<String>();
    ArrayList<String> selected_SubName_array = new ArrayList<String>();
    ArrayList<String> selected_companyname_array = new ArrayList<String>();
   
   
    ArrayList<String> SubName_array  = new ArrayList<String>();
    ArrayList<String> SubcontractorId_array  = new ArrayList<String>();
    ArrayList<String> Subcompanyname_array  = new ArrayList<String>();

    /**
     * Copy of ConstantClass.subcontractor_id taken in onCreate; its size marks where newly
     * appended rows start when padding on submit.
     */
    ArrayList<String> Subcontractor_old_Id_array  = new ArrayList<String>();
    
   String fromNewSubcontractor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailylog_subconstruct_addmore);	
		
		SubName_array.clear();
		SubcontractorId_array.clear();
		Subcompanyname_array.clear();
		
		
		Subcontractor_old_Id_array.clear();
		
		 Subcontractor_old_Id_array.addAll(ConstantClass.subcontractor_id);
		 
		 
		 
		 // A missing extra becomes an empty string, so the equals check on submit never meets
		 // null; only "yes" stops submit from overwriting DAILY_LOGS_EMPLOYEES.
		 fromNewSubcontractor=getIntent().getStringExtra("new_sub");
		 if(fromNewSubcontractor==null){
			 fromNewSubcontractor="";
			 System.out.println("Assigned null to fromNewSubcontractor");
		 }
		 
		Button NotificationButton = (Button)findViewById(R.id.submit_btn);
		
		TextView projectname=(TextView)findViewById(R.id.project_name); 
		projectname.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		
		TextView show_date = (TextView) findViewById(R.id.show_date);
		show_date.setText(ConstantClass.DAILY_LOGS_MONTH + "-" + ConstantClass.DAILY_LOGS_DAY + "-" + ConstantClass.DAILY_LOGS_YEAR);

		
		  listView = (ListView) findViewById(R.id.list);
		
		
		NotificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View push) {
				 
				 selected_Constractor_id.clear();
				 selected_SubName_array.clear(); 
				 selected_companyname_array.clear();

				 // the list is only filled once the subcontractor list has loaded
				 if (thumbnailsselection != null) {
				 // Collects the flagged rows, in list order, from the three parallel arrays.
				 for (int i = 0; i < thumbnailsselection.length; i++) {
 				        if (thumbnailsselection[i]) {
 				        	
 				        	 selected_Constractor_id.add(SubcontractorId_array.get(i));
 				        	 selected_SubName_array.add(SubName_array.get(i));
 				        	 selected_companyname_array.add(Subcompanyname_array.get(i));
 				        		 
 				         }
 				 }
				 }
 				 
 				 String simpleStuff = String.valueOf(selected_Constractor_id.size());
				 
				// Appending to all three lists together keeps subcontractor_id, company_name and
				// sub_name index-aligned, which DailyLog_Subconstructor relies on when it binds
				// rows by position.
				ConstantClass.subcontractor_id.addAll(selected_Constractor_id);
				
				ConstantClass.company_name.addAll(selected_companyname_array);
				
				ConstantClass.sub_name.addAll(selected_SubName_array);
				 
				 
				 // Pads the per-row lists only for indices past the old count, so each new
				 // subcontractor gets empty people and man-hour values, an empty dlog_s_id and the
				 // action type new. Example: 2 old ids and 3 picks give a size of 5, and i = 2, 3
				 // and 4 each add one blank entry. This assumes those lists already matched the
				 // old count.
				 for(int i = 0; i < ConstantClass.subcontractor_id.size(); i++)
					{
					    if(i >= Subcontractor_old_Id_array.size())
						{
							ConstantClass.number_of_people.add("");
							ConstantClass.man_hours.add("");
							
							ConstantClass.dlog_s_id.add("");
							
							ConstantClass.sub_actiontype.add("new");
							
						}
					
					}
		    		
				 //If Zero subcontractor selected
				 if(ConstantClass.subcontractor_id.size() == 0)
				 {
					 
					 
						AlertDialog alert = new AlertDialog.Builder(
								DailyLog_Subcontract_addMore.this).create();
						alert.setCanceledOnTouchOutside(false);
						alert.setMessage(" Please select at least one subcontractor ");
						alert.setButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						alert.show();						
					 
				}
				else
				{
				
				//if called from main page subcontractor line set as from main page
				if(!fromNewSubcontractor.equals("yes")){
					// Stores the number picked during this visit, not the total.
					ConstantClass.DAILY_LOGS_EMPLOYEES = String.valueOf(selected_Constractor_id.size());
				}
				
				
				for( int i=0; i < selected_companyname_array.size(); i++){
					System.out.println("company names inside add more: "+ selected_companyname_array.get(i)); 
				}

				
				// pass the result to previous activity
				Intent nextPage = new Intent();
				// The picked count travels as a string; the two array extras hold the picked
				// company names and ids in the same order.
				nextPage.putExtra("Select_subconstructor_back", simpleStuff);
				nextPage.putExtra("company_name_array", selected_companyname_array);
				nextPage.putExtra("subcontractor_id_array", selected_Constractor_id);
				
				
			    setResult(RESULT_OK, nextPage);
			    finish();
					
				}
				
				
			}
		});
		
		
		
		
		//  Start Get subcontractor List API Call
				   if (CheckInetenetConnection()) {

					   // The list is fetched only when a network is connected or connecting;
					   // otherwise only the alert shows, thumbnailsselection stays null, and
					   // submit adds no picks.
					   Name_all();
				} else {
					
					 Internet_alert();

				}
	
	}
	
	

	///check Inetenet Connection
   public boolean CheckInetenetConnection()
    {   
        // Returns true while the active network is connected or still connecting; with no active
        // network, getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        	return true;
        }else {
        	return false;
		}
       
    } 
   
 

   /**
    * Its OK only dismisses the dialog; the screen stays open with an empty list.
    */
   public void Internet_alert()
   {
	   
		AlertDialog alert = new AlertDialog.Builder(DailyLog_Subcontract_addMore.this)
				.create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage(" Please check your internet connection. Please try again ");
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		alert.show();
   }
	

	/// Key back button pressed
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns RESULT_OK rather than cancelling, so the caller reloads its list. When
		// Directback is 1, it is reset and the answer is Direct_Activity_Back; otherwise the
		// answer is Direct_Activity_Back1. super.onKeyDown is not reached for the back key.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			 Intent nextPage = new Intent();
			 
			 if(ConstantClass.Directback == 1)
			 {
				 
				 ConstantClass.Directback = 0;
				 nextPage.putExtra("Select_subconstructor_back", "Direct_Activity_Back");
			 }
			 else
			 {
				 nextPage.putExtra("Select_subconstructor_back", "Direct_Activity_Back1");
			 }
		     
			 
		     setResult(RESULT_OK, nextPage);
		     finish();
		     return false;

		}

		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Created along with the activity, so this handler runs on the main thread after the worker
	 * posts. The dialog is dismissed before parsing, so it closes on every outcome.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// dismiss the progresh dialog box
			progressDialog.dismiss();

			
	     	//check response
			try {

				JSONObject json = new JSONObject(response);

				status = json.getString("Type");
				message = json.getString("Message");
				code = json.getString("Code");
				

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				
				// A Type of Failed or error empties the list through show_data with no rows and
				// shows the server message; the message's OK finishes this screen with
				// Direct_Activity_Back1.
				if(status.equals("Failed") || status.equals("error")){
					
					runOnUiThread(new Runnable() {
					    public void run() {
					    	
					    	Recordcount = 0;
					    	 
					    	 
						        show_data();
						        
								// Displaying the message
						    	AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Subcontract_addMore.this).create();

								alertDialog.setMessage(message);
								Log.e("alert", message);

								// Setting OK Button
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
										Intent nextPage = new Intent();
										
										nextPage.putExtra("Select_subconstructor_back",  "Direct_Activity_Back1" );
										
									    setResult(RESULT_OK, nextPage);
									    finish();
								
									}
								});

								alertDialog.show();
					    	
					    }
					});

				}
				else {
					
					    // Each entry of Payload.Results appends to the three arrays at the same
					    // index. A Type other than ok, Failed or error fills the arrays but never
					    // calls show_data, so nothing is listed.
					    JSONObject json_payload_data = json.getJSONObject("Payload");
					     JSONArray json_results_data = json_payload_data
					 						.getJSONArray("Results");
						
					     Recordcount = Integer.valueOf(json_payload_data.getString("recordcount"));
					     
					     System.out.println("Record count++" + Recordcount);

					     for (int i = 0; i < json_results_data.length(); i++) {

					     		JSONObject c = json_results_data.getJSONObject(i);
					     		
	           					 String sub_name = c.getString("sub_name");
	           					 String subcontractor_id = c.getString("subcontractor_id");
	           					 String company_name = c.getString("company_name");
	           					

	           					 SubName_array .add(sub_name);
	           					 SubcontractorId_array .add(subcontractor_id);
	           					 Subcompanyname_array .add(company_name);
	           					

	           				
	           					System.out.println("User Id+++++++++" + subcontractor_id);
					
					}
					     
			 
			// Displaying the message
		       if (status.equals("ok")) {
		    	  
		    	   show_data();
				}
					
				}

			} catch (Exception e) {
				// A missing key, a non-JSON body, an unparsable recordcount, or a response never
				// set because the request failed all end here; the alert's OK only dismisses it.
				System.out.println("Error on login" + e);

				AlertDialog alertDialog = new AlertDialog.Builder(
						DailyLog_Subcontract_addMore.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");

				// Setting OK Button
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						});

				// Showing Alert Message
				alertDialog.show();
			}

		}
	};

	
	/** Loads the subcontractor list in a background thread **/
	public void Name_all() {
		// The dialog is closed by handler, and sendEmptyMessage is reached whether or not the
		// request succeeds, because getHttpResponse catches its own exceptions.
		progressDialog = ProgressDialog.show(DailyLog_Subcontract_addMore.this, "",
				"Please wait...");

		Thread gd = new Thread() {
			@Override
			public void run() {

				getHttpResponse();
				
				handler.sendEmptyMessage(0);
			}
		};



		gd.start();

	}
	

	/** Posts the login and bid ids and stores the API response **/
	
	public void getHttpResponse(){

		// Runs on the worker thread. setDoOutput makes HttpURLConnection send the form body as a
		// POST. Body lines are joined without newlines into response; on any exception the stack
		// trace is printed and response keeps its previous value.
		try {

			URL url = new URL(ConstantClass.DailyLogSubcontractotAddmore_url);
	
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			/* Pass the URl parameter */
			
			PrefrenceData data= new PrefrenceData();

			wr.write("gc_login_id="+ data.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext()) +"&bidid="+ data.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext()));

			wr.flush();

			StringBuffer sb = new StringBuffer();

			BufferedReader rdr = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String line;

			while ((line = rdr.readLine()) != null) {
				sb.append(line);

			}

			wr.close();

			rdr.close();

			System.out.println("Response++" + sb.toString());
             
			response = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	
	/**
	 * count follows SubcontractorId_array. Replacing thumbnailsselection clears every check, so
	 * any picks made before this call are discarded.
	 */
	public void show_data() {
        // We get count of subcontractor list 
    	
       count = SubcontractorId_array.size();
    	
    	System.out.println("SubName_array+++++" + count);
       
       thumbnailsselection = new boolean[count];
    	
        listView.removeAllViewsInLayout();
        listView.setAdapter(new ImageAdapter(this));

    }
	
	
	

	/**
	 * Keeps the views of one inflated row so a recycled row skips findViewById.
	 */
	class ViewHolder {
		int id;
	    TextView textname;
	    CheckBox check1;

	}

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		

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

		/**
		 * Visibility is set back to visible before the loop because rows are recycled; a row whose
		 * id is already in ConstantClass.subcontractor_id hides its check box so that
		 * subcontractor cannot be picked twice. The check box id is set to the row position so the
		 * click listener can index thumbnailsselection.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder1;

			if (convertView == null) {
				viewHolder1 = new ViewHolder();

				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.list_employee, null);

				
					
				viewHolder1.textname = (TextView) convertView.findViewById(R.id.textname);
	            viewHolder1.check1 = (CheckBox) convertView.findViewById(R.id.check1);
	           
          
				convertView.setTag(viewHolder1);
			} else {
				viewHolder1 = (ViewHolder) convertView.getTag();
			}
			
			viewHolder1.textname.setId(position);
            viewHolder1.check1.setId(position);
             
             viewHolder1.textname.setText(Subcompanyname_array.get(position));
         	
                String subconstractor_id = SubcontractorId_array.get(position);
            	
                //Subcontractors already added cannot be selected again
                
                viewHolder1.check1.setVisibility(View.VISIBLE);
            	for(int i = 0; i < ConstantClass.subcontractor_id.size(); i++)
         		{
         			if(subconstractor_id.equals(ConstantClass.subcontractor_id.get(i)))
         			{
         				viewHolder1.check1.setVisibility(View.INVISIBLE); 
         			}
         		}
                             
               
                
                viewHolder1.check1.setOnClickListener(new View.OnClickListener() {
                       

                       public void onClick(View arg0) {
            int id = arg0.getId();
        	CheckBox  checkbox = (CheckBox  ) arg0;
            // The flag decides the new state and the box is set to match it, so the widget and the
            // flag stay equal.
            if (thumbnailsselection[id]){
            	checkbox.setChecked(false);
            	thumbnailsselection[id] = false;
            } else {
            	checkbox.setChecked(true);
                thumbnailsselection[id] = true;
            }
    }
});
                
                
                
                viewHolder1.id = position;
                
                // Restores this row's check state on each bind, since a recycled view may still
                // show another row's check.
                viewHolder1.check1.setChecked(thumbnailsselection[position]);
                    
			return convertView;
		}

	}
	

}
