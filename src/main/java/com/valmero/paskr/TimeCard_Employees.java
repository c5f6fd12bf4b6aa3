/*
 * Shows the employees on a daily timecard as a list and sends the whole timecard to the server.
 * onCreate fills the header from ConstantClass. If no employee is chosen yet, it opens the
 * add-employee screen. It then builds the list through show_data and ImageAdapter. Tapping a row
 * opens the cost-code screen with request code 2, and its result rebuilds the list. The submit
 * button checks connectivity, then Send_all runs getHttpResponse_send on a worker thread, which
 * stores the reply in ResponseSendJson and then posts to handler_send. The list and the request
 * both read parallel, index-aligned employee lists and per-employee cost-code maps held statically
 * in ConstantClass.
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
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class TimeCard_Employees extends Activity
{
	ListView listView;
	Button btnLoadMore;
	int SCREEN_WIDTH;
	int changeMethod =  0;
	private int count;
	public static ArrayList <String> cost_code_hour_check = new ArrayList<String>();
	private boolean[] thumbnailsselection;
	protected static String Get_User_Id;
	String status, message, code;
	 String daily_month, daily_year, daily_day, daily_bidid;
	 private int Recordcount;
	 String ResponseSendJson,response;
	 ProgressDialog progressDialog;
	 

	  /**
	   * Created as a field while the activity is built on the main thread, so handleMessage runs
	   * there. It reads ResponseSendJson only after the worker thread has written it and sent the
	   * message. A null or non-JSON reply throws inside the try and ends in the catch, which shows
	   * a retry message and keeps the screen open.
	   */
	  private Handler handler_send = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {         

	    	  super.handleMessage(msg);
	    	  progressDialog.dismiss();
	          try {

	        	  JSONObject jobject = new JSONObject(ResponseSendJson);

	        	  status = jobject.getString("Type");
	  			  message = jobject.getString("Message");
	  			  code = jobject.getString("Code");

	        	  System.out.println("Type +++++++++++"+status);
		  			 System.out.println("message +++++++++++"+message);
		  			 System.out.println("code +++++++++++"+code);
		  			 
		  			// The failure branch and the ok branch both show the server's Message and
		  			// close the activity when OK is pressed; a Type matching neither shows
		  			// nothing.
		  			if(status.equals("Failed") || status.equals("error"))
		  			 {

		  				TimeCard_Employees.this.runOnUiThread(new Runnable() {
		  	                public void run() {
		  	                    AlertDialog al = new AlertDialog.Builder(TimeCard_Employees.this).create();
		  							
		  		    			    al.setMessage(message);
		  		    				al.setButton("OK", new DialogInterface.OnClickListener() {
		  		    					
		  		    					public void onClick(DialogInterface dialog, int which) {
		  										
		  		    						
		  		    						finish();
		  		    					}
		  		    				}); 
		  		    				
		  		    				al.show();
		 
		  	                }
		  	            });
		  					
		  	        	
	        	  }

	        	  else if(status.equals("ok"))
		  			{ 

		  				JSONObject jobjectResponse = jobject.getJSONObject("Payload");
		  				
		  				// recordcount must be a numeric string; otherwise parseInt throws and the
		  				// catch shows the server-not-found dialog instead of the server's message.
		  				String recordcount = jobjectResponse.getString("recordcount");
		  				Recordcount = Integer.parseInt(recordcount);
		  			 System.out.println("Record count++"+Recordcount);
		  			
		  			
		  			TimeCard_Employees.this.runOnUiThread(new Runnable() {
		                public void run() {
		                    AlertDialog al = new AlertDialog.Builder(TimeCard_Employees.this).create();
								
			    				
			    			    al.setMessage(message);
			    				al.setButton("OK", new DialogInterface.OnClickListener() {
			    					
			    					public void onClick(DialogInterface dialog, int which) {
											
			    						finish();
			    					}
			    				}); 
			    				
			    				al.show();
		                }
		            });
		  					
		  			}
	        	  
	          }
	          
	          catch (Exception e) {

	    			 System.out.println("Error on login"+e);


	    			 AlertDialog al = new AlertDialog.Builder(TimeCard_Employees.this).create();
	       				al.setCanceledOnTouchOutside(false);
	    			    al.setMessage("Server not found. Please try again");
	    				al.setButton("OK", new DialogInterface.OnClickListener() {
	    					
	    					public void onClick(DialogInterface dialog, int which) {
	    						
	    					
	    					}
	    				}); 
	    				
	    				al.show();


	    		 
	    		 }
	         
	          
	      }
	  };

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.timecard_employees);
		
		
		
		Button submitbtn=(Button)findViewById(R.id.submit_btn);
		
		TextView title_Txt = (TextView) findViewById(R.id.project_name);
	  	   title_Txt.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
	  	   
	  	 TextView day_txt = (TextView) findViewById(R.id.show_date);
	  	 day_txt.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);
	 
		 	listView=(ListView) findViewById(R.id.list);

	 		submitbtn.setOnClickListener(new View.OnClickListener(){

	 
	 			public void onClick(View v) {
	 				
	 				boolean result_Internet;
	 				result_Internet = CheckInetenetConnection();
	 				if(result_Internet == true)
	 				{
	 					Send_all();
	 				}
	 				else
	 				{
	 					Internet_alert();
	 				}
	 				
	 			}});
	 		
	 		 // With no employee chosen yet, the add screen opens at once with Directback set; if
	 		 // it returns Direct_Activity_Back, onActivityResult finishes this screen too.
	 		 if(ConstantClass.Time_employee_id.size()==0)
	 	        {
	 	        	
	 	        	ConstantClass.Directback=1;
		            Intent intent = new Intent(TimeCard_Employees.this, TimeCard_Add_Employees.class);
		            startActivityForResult(intent, 1);
	 	        	
	 	        	
	 	        }
	 				 		
	 		   show_data();
	}
	
	 public void onAddEmployees(View v)
	 {
             Intent intent = new Intent(v.getContext(), TimeCard_Add_Employees.class);
	         startActivityForResult(intent, 1);
	 }
	 
	 /**
	  * A network that is still connecting counts as available too, so a request can still fail
	  * after this returns true; that failure surfaces in handler_send.
	  */
	 public boolean CheckInetenetConnection()
		{
			ConnectivityManager connect = null;
			@SuppressWarnings("static-access")
			NetworkInfo active_network;

			connect = (ConnectivityManager) getSystemService (this.CONNECTIVITY_SERVICE);
			 active_network = connect.getActiveNetworkInfo();
		     if (active_network != null && active_network.isConnectedOrConnecting())
		     {
		         return true;
		     } 
		     else
		     {
		         return false;
		     }
		}

	public void Internet_alert()
	{
		AlertDialog al = new AlertDialog.Builder(TimeCard_Employees.this).create();
 		
 	    al.setMessage(" Please check your internet connection. Please try again " );
 		
 	    al.setCanceledOnTouchOutside(false);
         al.setButton("OK", new DialogInterface.OnClickListener() {
 		
 		public void onClick(DialogInterface dialog, int which) 
 		{
 			
 		}
 	}); 
 		
     al.show();
	}
	
	/**
	 * Snapshots the employee count into count, which the adapter returns from getCount. The list
	 * therefore reflects later changes to ConstantClass.Time_employee only when this runs again,
	 * as it does after the add and cost-code screens return.
	 */
	public void show_data()
	   {
	
	    	
	        count= ConstantClass.Time_employee.size();
           
	     System.out.println("SubName_array+++++"+count);
	     thumbnailsselection = new boolean[count];
	     listView.removeAllViewsInLayout();
	     listView.setAdapter(new ImageAdapter(this));
	      
	   }
	 
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	       // Request 1 comes from the add-employee screen and request 2 from the cost-code screen;
	       // only request 1 can close this screen, when its extra is Direct_Activity_Back. Any
	       // result code other than RESULT_OK leaves the list as it is.
	       if(requestCode == 1) {
	           if(resultCode == Activity.RESULT_OK){
	               String checkdata = data.getStringExtra("Select_employeeback");
	              
	               if (checkdata.equals("Direct_Activity_Back")) {
	            	   finish();
	 	            } else {
	 	            	show_data(); 
	 	            }
	               
	           }
	       }
	     
	      if(requestCode == 2) {
	           if(resultCode == Activity.RESULT_OK){
	               String checkdata = data.getStringExtra("Select_employeeback");
	              
	                   show_data(); 
	               
	           }
	       }

	}
	 
	 
	 /**
	  * The progress dialog stays up until handler_send dismisses it; the message is sent even when
	  * the request failed, because getHttpResponse_send catches its own exceptions.
	  */
	 public void Send_all()
	 {
		 progressDialog = ProgressDialog.show(this, "", "Please wait...");
		 
		 new Thread() {
			    public void run() {
			    
			    	getHttpResponse_send();		
	                handler_send.sendEmptyMessage(0);
	               
			    }
	 
			 }.start();
		
		
	 }
	 
	 
	 /**
	  * Each row's position is both its item and its id. Each row looks up the employee id at the
	  * same index in Time_employee_id_new, so that list must be at least as long as Time_employee.
	  */
	 public class ImageAdapter extends BaseAdapter{

			private LayoutInflater mInflater;
			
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
			
			public View getView(int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder;
				// Inflating only when no recycled view is passed in, and keeping the looked-up
				// children in a ViewHolder tag, avoids repeating findViewById while scrolling.
				if (convertView == null) {

					holder = new ViewHolder();
				    
					convertView = LayoutInflater.from(mContext).inflate(R.layout.time_list_employee, null);
					
					holder.textname=(TextView) convertView.findViewById(R.id.textname);
					
					holder.secondtext=(TextView) convertView.findViewById(R.id.secondtext);
					
					holder.add_hrs_btn=(Button) convertView.findViewById(R.id.add_hrs_btn);
					
					convertView.setTag(holder);
					
				} 
				else 
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// The shared static list is cleared and refilled for each row drawn, so after a
				// scroll it holds the hours of whichever row was drawn last.
				cost_code_hour_check.clear();
				cost_code_hour_check.addAll(ConstantClass.cost_code_hour_map.get(ConstantClass.Time_employee_id_new.get(position)));
				 System.out.println("check:::::::::::::::"+cost_code_hour_check.size());
				
				int stateflag = cost_code_hour_check.size();
				
				// Each child's view id is set to the row position so the click listeners below can
				// recover the position from v.getId(), also for recycled rows.
				holder.textname.setId(position);
				holder.add_hrs_btn.setId(position);
				holder.secondtext.setId(position);
				
				holder.textname.setText(ConstantClass.Time_employee.get(position));
				
				
				// Totals the hours by parsing the collection's string form. For hours 2.5 and 3,
				// the text [2.5, 3] becomes 2.5, 3, splits into two parts and sums to 5.5, shown
				// as Total hours : 5.5. An empty collection gives an empty string and hides the
				// line.
				String total=ConstantClass.cost_code_hour_map.get(ConstantClass.Time_employee_id_new.get(position)).toString();
				String withoutBraces=total.substring(1, total.length()-1);//remove first and last "[]" characters
				Float grandTotal=0F;
				String childTotal="";
				if(!withoutBraces.equals("")){
				try {
				String[] splits = withoutBraces.split(",");
				for(int i=0;i<splits.length;i++)
				{
				// A part that is not a number ends the loop there, and the sum of the parts before
				// it is still shown.
				grandTotal = grandTotal+Float.parseFloat(splits[i].trim());
				Log.d("array", splits[i]);
				} 
				}
				catch (NumberFormatException e) {
				    e.printStackTrace();
				}
				childTotal=String.valueOf(grandTotal);   
				Log.d("Texthours", total+" , "+withoutBraces+"total"+childTotal);
				holder.secondtext.setVisibility(View.VISIBLE);
				holder.secondtext.setText("Total hours : "+childTotal);  
				}
				else
				{
					// INVISIBLE rather than GONE keeps the row the same height as rows that show a
					// total.
					holder.secondtext.setVisibility(View.INVISIBLE);
				}

				// Tapping the name and tapping the add-hours button both open the cost-code screen
				// for this row's employee with request code 2.
				holder.textname.setOnClickListener(new View.OnClickListener()
	            {
	              public void onClick(View v)
	              {

	                   int viewId = v.getId();
	                   String employee_detail_id = ConstantClass.Time_employee_id_new.get(viewId);
	                   
	                   System.out.println("Employee_Id+++++"+employee_detail_id);
	               
		               Intent intent = new Intent(v.getContext(), Timecard_costcard.class);
			           intent.putExtra("EmployeeId", ConstantClass.Time_employee_id_new.get(viewId));
		               startActivityForResult(intent, 2);
		               
	              }
	            });

				holder.add_hrs_btn.setOnClickListener(new View.OnClickListener()
	            {
	              public void onClick(View v)
	              {

	                   int viewId = v.getId();
	                   String employee_detail_id = ConstantClass.Time_employee_id_new.get(viewId);
	                   
	                   System.out.println("Employee_Id+++++"+employee_detail_id);
	               
		               Intent intent = new Intent(v.getContext(), Timecard_costcard.class);
			           intent.putExtra("EmployeeId", ConstantClass.Time_employee_id_new.get(viewId));
		               startActivityForResult(intent, 2);
		               
	              }
	            });
				
				holder.id = position;
				
				return convertView;
			}
		}
	 
	 /**
	  * Caches one row's child views so a recycled row need not look them up again.
	  */
	 class ViewHolder {
		 
		 Button add_hrs_btn;
		 int id;
		 TextView textname,secondtext;
			
		}
	
	 /**
	  * Builds and POSTs the whole timecard. On any exception it prints the stack trace and
	  * clears ResponseSendJson.
	  */
	 public void getHttpResponse_send() 
	 {
			 try 
			 {
				 
				 URL obj = new URL(ConstantClass.TimeCardUpdateCostCard_url);
				 System.out.println("------ Calling time card employees send all");
				 

                 HttpURLConnection  connection = (HttpURLConnection) obj.openConnection();
                 // setDoOutput(true) makes HttpURLConnection send a POST. The body is written
                 // before the reply is read, and an error status makes getInputStream throw, so
                 // the catch stores null.
                 connection.setDoOutput(true);

                 OutputStreamWriter out = new OutputStreamWriter(
                    		 connection.getOutputStream());

                 List<Pair> params = new ArrayList<Pair>(2);
                 JSONObject jobject = new JSONObject();
                 JSONObject jobject1 = new JSONObject();
     			 JSONArray jarray = new JSONArray();
     			 
     			 System.out.println("size::::::::::::::::"+ConstantClass.Time_employee_ActionType.size());
     			 

        		 // Builds one JSON object per employee from index i of the parallel lists
        		 // Time_employee, Time_employee_id_new and Time_employee_ActionType, so all three
        		 // need an entry at every index below the size of Time_employee_id_new.
        		 for(int i=0;i<ConstantClass.Time_employee_id_new.size();i++)
        		 {
        			 JSONObject jobject11 = new JSONObject();
        			 jobject11.put("employee", ConstantClass.Time_employee.get(i));
        			 jobject11.put("employee_id", ConstantClass.Time_employee_id_new.get(i));
      				 jobject11.put("actiontype", ConstantClass.Time_employee_ActionType.get(i));
      				 
      				 System.out.println("employee value on material...."+ConstantClass.Time_employee.get(i));
      				 System.out.println("emplyee_id value on material.."+ConstantClass.Time_employee_id_new.get(i));
      				 System.out.println("actiontype value on material.."+ConstantClass.Time_employee_ActionType.get(i));

             		 JSONArray jarray11 = new JSONArray();

         			ArrayList<String> cost_code_array = new ArrayList<String>();
       			 	ArrayList<String> cost_code_description_array = new ArrayList<String>();    	
       			 	ArrayList<String> cost_code_hour_array = new ArrayList<String>(); 	
       			 	ArrayList<String> cost_code_comment_array = new ArrayList<String>(); 
       			 	ArrayList<String> daily_hours_id_array = new ArrayList<String>();
       			 	ArrayList<String> cost_code_action_type_array = new ArrayList<String>();
				 
         			 	  cost_code_array.clear();
         			 	  cost_code_description_array.clear();
         			 	  cost_code_hour_array.clear();
         			 	  cost_code_comment_array.clear();
         			 	  daily_hours_id_array.clear();
         			 	  cost_code_action_type_array.clear();
				 

				 		  // Copies the employee's six per-cost-code collections, all keyed by the
				 		  // employee id.
				 		  cost_code_array.addAll(ConstantClass.cost_code_map.get(ConstantClass.Time_employee_id_new.get(i)));
				 		  cost_code_description_array.addAll(ConstantClass.cost_code_description_map.get(ConstantClass.Time_employee_id_new.get(i)));
				 		  cost_code_hour_array.addAll(ConstantClass.cost_code_hour_map.get(ConstantClass.Time_employee_id_new.get(i)));
				 		  cost_code_comment_array.addAll(ConstantClass.cost_code_comment_map.get(ConstantClass.Time_employee_id_new.get(i)));
				 		  daily_hours_id_array.addAll(ConstantClass.daily_hours_id_map.get(ConstantClass.Time_employee_id_new.get(i)));
				 		  cost_code_action_type_array.addAll(ConstantClass.cost_code_Action_Type.get(ConstantClass.Time_employee_id_new.get(i)));		 
				 
				 		 // The number of cost-code entries comes from the employee's
				 		 // daily_hours_id_map collection, and index j is read from all six copies,
				 		 // so each must be at least that long. An employee with no entries gets an
				 		 // empty cost_code_entries array.
				 		 for(int j=0;j<ConstantClass.daily_hours_id_map.get(ConstantClass.Time_employee_id_new.get(i)).size();j++)
				 		 {
				 			 JSONObject jobject12 = new JSONObject();
			 
				 			 jobject12.put("cost_code", cost_code_array.get(j));
				 			 jobject12.put("cost_code_description", cost_code_description_array.get(j));
				 			 jobject12.put("cost_code_hour", cost_code_hour_array.get(j));
				 			 jobject12.put("cost_code_comment", cost_code_comment_array.get(j));
				 			 jobject12.put("daily_hours_id", daily_hours_id_array.get(j));
    					jobject12.put("actiontype", cost_code_action_type_array.get(j));
    					
    					System.out.println("Actiontype on cost code...."+cost_code_action_type_array.get(j));

            				 jarray11.put(jobject12);
				 	 
				 		}  
				 		 
				 		 jobject11.put("cost_code_entries", jarray11);
	      				 jarray.put(jobject11);
		 		   
        		} 
        		 
        		 jobject.put("Employees",jarray);
        		 
        		 PrefrenceData pref = new PrefrenceData(); 
  				 String bidisjson =  pref.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext());
  		 		 String timecard_status =  pref.getPrefrenceData(ConstantClass.PREF_TIMECRADSTATAUS, getApplicationContext());

  		 		// An empty stored status is sent as updated.
  		 		if(timecard_status.equals(""))
  			 	{
  					timecard_status = "updated";
  			 	}
  			 
        		 jobject.put("bid_id",bidisjson);
        		 // timecard_id is always sent as 0; the day is given by bid_id together with yr,
        		 // mth and dy.
        		 jobject.put("timecard_id","0");
        		 jobject.put("yr",ConstantClass.DAILY_LOGS_YEAR);
          		 jobject.put("mth",ConstantClass.DAILY_LOGS_MONTH);
          		 jobject.put("dy", ConstantClass.DAILY_LOGS_DAY);
         		 jobject.put("actiontype", timecard_status);
         		 
         		 System.out.println("Action type on timcard...."+timecard_status);
        		 
        		 // The body wraps Employees and these fields in a timecard object and is sent as
        		 // the Data form parameter next to gc_login_id.
        		 jobject1.put("timecard", jobject);
        		 
       			String getloginuserid= pref.getPrefrenceData(
       					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
        		  
             
                 params.add(new Pair("gc_login_id", getloginuserid));
                 params.add(new Pair("Data", jobject1.toString()));
                 
                 System.out.println("JSON object being sent in timecard_employee - "+jobject1.toString());
                 
                 out.write(getQuery(params));
                 out.flush();

                  StringBuffer response1 = new StringBuffer();
                 BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                 String inputLine;
                 // Line breaks in the reply are dropped while joining, which does not change how
                 // the JSON parses.
                 while ((inputLine = in.readLine()) != null) {
                 response1.append(inputLine);
                 }
                 out.close();
                 in.close();

                 ResponseSendJson = response1.toString();
                 
                 System.out.println("Response+++++++++++++"+ResponseSendJson);
			 
			} 
			catch (Exception e1) {

				ResponseSendJson = null;
				e1.printStackTrace();
			}
			
			

	 }
	 
	 /**
	  * Form-encodes each pair as name=value in UTF-8 and joins the pairs with &. b1 and b2 only
	  * keep the & off the first pair: on the first pass b2 flips to true and b1 becomes false, so
	  * every later pass takes the else branch. With gc_login_id and Data the result is
	  * gc_login_id=...&Data=..., with the JSON's braces and quotes percent-encoded.
	  */
	 private String getQuery(List<Pair> params) throws UnsupportedEncodingException
	 {
		 boolean b1 = true;
		 
		 boolean b2 = false;

		 StringBuilder result = new StringBuilder();

		 for (Pair pair : params)

		 {

		 if (b1) {
		 if((b2 = b2 ^ true)){
		 b1 = false;
		 }
		 } else {

		 result.append("&");

		 }

		

		 result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));

		 result.append("=");

		 result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));

		 }
		 System.out.println("Running getquery.....");
		 System.out.println("Result is..."+result);
		 return result.toString();
	 }

}
