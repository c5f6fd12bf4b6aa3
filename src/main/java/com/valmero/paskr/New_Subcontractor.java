/*
 * Shows the subcontractor work for one daily log day as one list with two sections.
 * Schedule-linked rows come first and added subcontractor rows follow, each section held in its
 * own set of parallel string lists. Rows are filled from the ConstantClass lists when those
 * already hold entries. Otherwise a worker thread fetches them from the server and the handler
 * parses the reply on the main thread. Edits reach the lists through focus listeners, confirm
 * buttons and a date picker, and a picked date triggers a second request for projected progress.
 * Submitting copies every list back into ConstantClass, adds status codes and Unix timestamps, and
 * returns the total row count to the caller.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row data lives in parallel lists indexed by row. Schedule rows occupy adapter positions 0 to
 * countSchedule - 1 and added rows follow them, so adapter position p of an added row maps to
 * index p - countSchedule in the arrayAdded lists.
 */
public class New_Subcontractor extends Activity {
	
	ListView listView;
	Button buttonLoadMore;
	/**
	 * Raw body of the schedule request. getHttpResponse writes it on the worker thread and handler
	 * reads it on the main thread. It stays null if the first request fails.
	 */
	String response;
	String daily_day, daily_month, daily_year;
	ProgressDialog progressDialog; 
	
	/**
	 * Seeded with today's date in onCreate and overwritten by each picker selection. The picker
	 * itself opens at the row's own date, not at these values.
	 */
	int mYear = 0;
	int mMonth = 0;
	int mDay = 0;
	
	/**
	 * Views of the row whose date was tapped last. The date click handler sets them, and the
	 * picker callback and the progress reply update them.
	 */
	TextView currentDateTextView;
	TextView currentPercentComplete;
	
	/**
	 * Row index of the date being edited. onCreateDialog, onDateSet and the progress runnable all
	 * read it.
	 */
	int currentPosition;
	String progressResponse;
	
	/**
	 * Row counts for the two sections. getCount returns their sum and getItemViewType splits
	 * positions at countSchedule, so each count must equal the length of its section's lists.
	 */
	int countSchedule;
	int countOther;
	
	/**
	 * Schedule-row lists, all parallel: index i in every list describes the same row. Values are
	 * kept as display text, for example hours formatted to three decimals and dates as MM/dd/yyyy.
	 */
	ArrayList<String> arrayNumberOfPeople = new ArrayList<String>();
	ArrayList<String> arrayHours = new ArrayList<String>();
	ArrayList<String> arrayEstimatedCompletion = new ArrayList<String>();
	ArrayList<String> arrayPercentComplete = new ArrayList<String>();
	ArrayList<String> arrayDescription = new ArrayList<String>();
	ArrayList<String> arrayCompanyName = new ArrayList<String>();
	ArrayList<String> arrayButtonConfirmed = new ArrayList<String>();
	ArrayList<String> arrayAction = new ArrayList<String>();
	
	
	
	ArrayList<String> arrayItemId = new ArrayList<String>();
	ArrayList<String> arraySubcontractorId = new ArrayList<String>();
	ArrayList<String> arrayDailyLogSiteId = new ArrayList<String>();
	
	/**
	 * The date each schedule row had when it was loaded. At submit it is compared as text with
	 * arrayEstimatedCompletion to choose status code 3 or 4.
	 */
	ArrayList<String> arrayOriginalDate = new ArrayList<String>();
	
	
	//added item arrays
	ArrayList<String> arrayAddedName = new ArrayList<String>();
	ArrayList<String> arrayAddedTask = new ArrayList<String>();
	ArrayList<String> arrayAddedHours = new ArrayList<String>();
	ArrayList<String> arrayAddedPeople = new ArrayList<String>();
	ArrayList<String> arrayAddedAction = new ArrayList<String>();
	ArrayList<String> arrayAddedButtonConfirmed = new ArrayList<String>();
	/**
	 * In onCreate, countOther is taken from the size of this list, so every other arrayAdded list
	 * must match its length.
	 */
	ArrayList<String> arrayAddedSubId = new ArrayList<String>();
	ArrayList<String> arrayAddedDailySite = new ArrayList<String>();
	
	/**
	 * Used both as adapter view types and as ids. SCHEDULE_LINKED also serves as the date dialog
	 * id, and OTHER is the request code for the add-more screen.
	 */
	private static final int SCHEDULE_LINKED = 0;
	private static final int OTHER = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_subcontractor_layout);
		
		TextView textProjectName = (TextView) findViewById(R.id.project_name);
		textProjectName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		TextView textShowDate = (TextView) findViewById(R.id.show_date);
		// The header date is built from the shared constants in month-day-year order.
		textShowDate.setText(ConstantClass.DAILY_LOGS_MONTH +"-"+ConstantClass.DAILY_LOGS_DAY +"-"+ConstantClass.DAILY_LOGS_YEAR);
		
		final Calendar c = Calendar.getInstance();
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);

		listView = (ListView) findViewById(R.id.theList);
	    buttonLoadMore = new Button(this);
	    buttonLoadMore.setText("Tap To Add More");
	    buttonLoadMore.setBackgroundColor(Color.WHITE);
	    buttonLoadMore.setTypeface(null, Typeface.BOLD);
	    buttonLoadMore.setTextSize(20);
	    
	    // Added as a footer so it sits after the last row. The footer is not part of getCount, so
	    // adapter positions still run from 0 to count - 1.
	    listView.addFooterView(buttonLoadMore);
		
		View timeBtn = (Button) findViewById(R.id.submit_btn);
		timeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				submitButtonPressed();
		}
    	});
		 
		 
	        // With no connection neither source is loaded and only the alert appears, which leaves
	        // the list empty.
	        if(CheckInetenetConnection()){
	        	
	        	// Entries in the shared lists mean this screen was submitted before, so rows are
	        	// rebuilt from ConstantClass instead of being refetched. Every sub_ list must
	        	// match sub_item_id in length and every asub_ list must match asub_contractor_id,
	        	// because the counts come from those two.
	        	if(ConstantClass.sub_task_name.size() + ConstantClass.asub_task_name.size() > 0) {
	        		arrayHours.addAll(ConstantClass.man_hours);
	       			arrayNumberOfPeople.addAll(ConstantClass.number_of_people);
	       			arrayButtonConfirmed.addAll(ConstantClass.sub_confirmed);
	       			arrayAction.addAll(ConstantClass.sub_actiontype);
	       			
	       			arrayDescription.addAll(ConstantClass.sub_task_name);
	       			arrayItemId.addAll(ConstantClass.sub_item_id);
	       			arrayCompanyName.addAll(ConstantClass.company_name);
	       			arraySubcontractorId.addAll(ConstantClass.subcontractor_id);
	       			arrayDailyLogSiteId.addAll(ConstantClass.sub_dlog_s_id);
	       			arrayEstimatedCompletion.addAll(ConstantClass.sub_date_string);
	       			arrayPercentComplete.addAll(ConstantClass.sub_progress);
	       			arrayOriginalDate.addAll(ConstantClass.sub_original_date);
	       			
	       			// The schedule count is fixed from the item ids before the added lists are
	       			// copied, so the two sections stay separate.
	       			countSchedule = arrayItemId.size();
	       			
	       			arrayAddedDailySite.addAll(ConstantClass.asub_dlog_s_id);
	       			arrayAddedName.addAll(ConstantClass.asub_company_name);
	       			arrayAddedButtonConfirmed.addAll(ConstantClass.asub_confirmed);
	      			arrayAddedHours.addAll(ConstantClass.asub_man_hours);
	      			arrayAddedPeople.addAll(ConstantClass.asub_number_people);
	      			arrayAddedSubId.addAll(ConstantClass.asub_contractor_id);
	      			arrayAddedAction.addAll(ConstantClass.asub_action);
	      			arrayAddedTask.addAll(ConstantClass.asub_task_name);
	      			countOther = arrayAddedSubId.size();
	      			
	      			show_data();
	       			
	        	} else {
	        		
	        		// Nothing is stored yet, so the rows are fetched from the server in the
	        		// background.
	        		Name_all();
	        		
	        	}
        	        	
		    } else {
		    	
		    	Internet_alert();
		    }
	        
	        
	        //This is the view when you click to add more items
	        buttonLoadMore.setOnClickListener(new OnClickListener() { 	
				public void onClick(View v)  {
					
					// The extra tells the add-more screen where it was opened from. The names and
					// ids it picks come back in onActivityResult under request code OTHER.
					Intent intent = new Intent(v.getContext(),DailyLog_Subcontract_addMore.class);
					intent.putExtra("new_sub", "yes");
					startActivityForResult(intent, OTHER);
				}
			});
	        
	}
	
	
	//Now let's rebuild the return arrays from the pre-populated list if the user didn't care to add more records
	public void submitButtonPressed(){
		
		// Clearing focus fires the focus listener of the field being edited, so its last text
		// reaches the lists before they are copied below.
		hideKeyboard();
		
    
    // Every shared list is emptied before being refilled, so entries from an earlier submit do not
    // pile up. dlog_s_id and sub_name are emptied here but not refilled.
    ConstantClass.dlog_s_id.clear();
	ConstantClass.subcontractor_id.clear();
	ConstantClass.man_hours.clear();
	ConstantClass.number_of_people.clear();
	ConstantClass.company_name.clear();
	ConstantClass.sub_name.clear();
	ConstantClass.sub_actiontype.clear();
	ConstantClass.sub_confirmed.clear();
	ConstantClass.sub_task_name.clear();
	ConstantClass.sub_item_id.clear();
	ConstantClass.sub_dlog_s_id.clear();
	ConstantClass.sub_estimated_date.clear();
	ConstantClass.sub_date_string.clear();
	ConstantClass.sub_progress.clear();
	ConstantClass.sub_status_code.clear();
	ConstantClass.sub_original_date.clear();
	
	ConstantClass.asub_company_name.clear();
	ConstantClass.asub_contractor_id.clear();
	ConstantClass.asub_man_hours.clear();
	ConstantClass.asub_number_people.clear();
	ConstantClass.asub_task_name.clear();
	ConstantClass.asub_action.clear();
	ConstantClass.asub_confirmed.clear();
	ConstantClass.asub_dlog_s_id.clear();
	    
    
	int holder = 0;

	//Schedule items first
	while(holder < countSchedule){
		
		ConstantClass.man_hours.add(arrayHours.get(holder));
		ConstantClass.number_of_people.add(arrayNumberOfPeople.get(holder));
		ConstantClass.sub_confirmed.add(arrayButtonConfirmed.get(holder));
		ConstantClass.sub_actiontype.add(arrayAction.get(holder));
				
		ConstantClass.sub_task_name.add(arrayDescription.get(holder));
		ConstantClass.sub_item_id.add(arrayItemId.get(holder));
		ConstantClass.company_name.add(arrayCompanyName.get(holder));
		ConstantClass.subcontractor_id.add(arraySubcontractorId.get(holder));
		ConstantClass.sub_dlog_s_id.add(arrayDailyLogSiteId.get(holder));
		ConstantClass.sub_date_string.add(arrayEstimatedCompletion.get(holder));
		ConstantClass.sub_progress.add(arrayPercentComplete.get(holder));
		ConstantClass.sub_original_date.add(arrayOriginalDate.get(holder));
		
		Date date = null;
		try {
			if(!arrayEstimatedCompletion.get(holder).equals("")){
				
				// For a row dated 03/05 this builds 03/05 plus the year plus 23:59:59 with no
				// separator. Year and hour sit side by side, so the pattern reads exactly four
				// year digits before the hour. Parsing in UTC gives the last second of that UTC
				// day.
				String startTime = arrayEstimatedCompletion.get(holder)+"23:59:59";
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyyHH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = sdf.parse(startTime);
				System.out.println("New subcontractor date is: " + date);
				}
		  } catch ( Exception e )
		  {	
			Log.e("Crash parsing a date", "Ahhhhhhh");
		  }
		
		//Let's handle the status code for whether or not the user updated the date
		//If it's the same as original, send a status code of 3, if not send a status code of 4
		if(arrayEstimatedCompletion.get(holder).equals(arrayOriginalDate.get(holder))){
			
			ConstantClass.sub_status_code.add("3");
			System.out.println("Pre loaded sub sending status code 3");
			
		} else {
			
			ConstantClass.sub_status_code.add("4");
			
		}
		
		// An empty date, or one that failed to parse, sends an empty string in place of a
		// timestamp.
		if(date == null) {
			
			ConstantClass.sub_estimated_date.add("");
			
		} else {
			
		// Milliseconds divided by 1000 give whole Unix seconds, for example 1,500 ms becomes 1.
		long timestamp = date.getTime()/1000L;
		System.out.println("Unix time is: " + timestamp);
		String strTimeStamp = String.valueOf(timestamp);
		ConstantClass.sub_estimated_date.add(strTimeStamp);
		}
		
		
		holder++;
		}
    
		//Now let's do the added subs
		holder = 0;
		
		// Added rows carry no dates or status codes. Their fields are copied in load order, so
		// index i still matches across the asub_ lists.
		while(holder<countOther)
		{
		ConstantClass.asub_man_hours.add(arrayAddedHours.get(holder));
		ConstantClass.asub_task_name.add(arrayAddedTask.get(holder));
		ConstantClass.asub_number_people.add(arrayAddedPeople.get(holder));
		ConstantClass.asub_contractor_id.add(arrayAddedSubId.get(holder));
		ConstantClass.asub_company_name.add(arrayAddedName.get(holder));
		ConstantClass.asub_action.add(arrayAddedAction.get(holder));
		ConstantClass.asub_confirmed.add(arrayAddedButtonConfirmed.get(holder));
		ConstantClass.asub_dlog_s_id.add(arrayAddedDailySite.get(holder));
		
		holder++;
		}
		
		// The total row count is stored in shared state and also returned to the caller under
		// Select_subconstructback; for example 3 schedule rows plus 2 added rows gives "5".
		ConstantClass.DAILY_LOGS_CONSTRUCTOR = String.valueOf((countOther + countSchedule));
		
		String countWorkFlow = String.valueOf((countOther + countSchedule));
    	Intent returnDate = new Intent();
		returnDate.putExtra("Select_subconstructback", countWorkFlow);
		setResult(RESULT_OK, returnDate);
		finish();
		
	}
	
	/**
	 * The request runs on a plain thread because Android forbids network calls on the main thread.
	 * getHttpResponse catches its own errors, so the message is always sent and the progress
	 * dialog always closes.
	 */
	public void Name_all()
	{
		progressDialog = ProgressDialog.show(this, "", "Please wait...");

		new Thread(){

			public void run() {
			
				getHttpResponse();

				handler.sendEmptyMessage(0);
				
				}}.start();
	}
	
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views. It is the only place the schedule reply is parsed.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			try{
						
				System.out.println(response);
				// A null or malformed response throws here and falls to the outer catch, which
				// still shows whatever rows the lists hold.
				JSONObject obj = new JSONObject(response);
				
				// starting_or_ongoing is required. Without it no rows are parsed and the outer
				// catch shows the list.
				JSONArray itemsArray = obj.getJSONArray("starting_or_ongoing");
				
					
					for (int i = 0; i <itemsArray.length(); i++){
				        
					  String locked = "false";
					  Boolean isNull = false;
					  String company_name = "";
					  String identifier = "";
					  JSONObject row = itemsArray.getJSONObject(i);
					  
					  // A missing resource leaves locked at "false" and the row is skipped below.
					  // A failure after locked is read leaves company_name or identifier empty,
					  // but the row is still kept.
					  try {
						 
						  JSONObject infoItem = row.getJSONObject("resource");						  
						  locked = infoItem.getString("locked");
						
						  isNull = infoItem.isNull("locked");
						  company_name = infoItem.getString("companyName");
						  identifier = infoItem.getString("id");
						  
						  } catch ( Exception e )
					  		{
						  
						  	Log.e("No resource item num: ",String.valueOf(i));
					  		}
				
			  Log.d("locked is: ", locked);
			    
			  // Only rows whose resource locked value is present, not JSON null and not "false"
			  // become schedule rows. All other rows are dropped and never reach the lists.
			  if(locked != null && !locked.equals("false") && !isNull)
			  {
				  
				  arrayNumberOfPeople.add(row.getString("numberOfPeople"));
									
				  // Hours are reformatted to three decimals, for example "2.5" becomes "2.500". A
				  // missing or non-numeric value throws, and the outer catch then stops all
				  // remaining parsing.
				  Double numberHours = Double.valueOf(row.getString("manHours"));
				  DecimalFormat finalTime = new DecimalFormat("0.000");
				  arrayHours.add(finalTime.format(numberHours));
				  arrayPercentComplete.add(row.getString("progress"));
				  arrayDescription.add(row.getString("description"));
				  arrayItemId.add(row.getString("id"));
				  arrayCompanyName.add(company_name);
				  arrayButtonConfirmed.add("0");
				  arraySubcontractorId.add(identifier);
				  //Items without a dailySiteVisitorId are sent as new records
				 
				  if(row.has("dailySiteVisitorId")){
					  
				  	arrayDailyLogSiteId.add(row.getString("dailySiteVisitorId"));
				  	arrayAction.add("update");
				  	
				  } else {
					  
				  	arrayDailyLogSiteId.add("0");
				  	arrayAction.add("new");
				  }
				  
				  String no_timezone = "";
				  
				  // A saved end date takes priority over the scheduled end date.
				  if(row.has("dateEndSaved")){
					  
				  	no_timezone = row.getString("dateEndSaved");
				  	
				  } else {
				  	
					  no_timezone = row.getString("dateEnd");
				  	
				  }
				  
				  //To keep the time zone from changing our date
				  long offset2 = TimeZone.getDefault().getRawOffset();
				  // The server value is in epoch milliseconds. Subtracting the default zone's raw
				  // offset here and formatting in that same zone cancel out, so the text shows the
				  // UTC calendar date. At UTC+2, for example, 7,200,000 ms is taken off here and
				  // added back by format.
				  long dateTimeServer2 = Long.valueOf(no_timezone);
				  long actualServerTime2 = dateTimeServer2 - offset2;
				  Date getDate2 = new Date(actualServerTime2);
				  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				  String datestring = sdf.format(getDate2);
				  
				  // Both lists get the same text, so a row that is left untouched compares equal
				  // at submit and sends status 3.
				  arrayEstimatedCompletion.add(datestring);
				  arrayOriginalDate.add(datestring);
				  
				  countSchedule++;
			  }
		  }
					
					try {
						
					// cf_tasks is optional. If the key is absent, the catch below logs it and the
					// schedule rows still show.
					itemsArray = obj.getJSONArray("cf_tasks");
						
						for (int k = 0; k <itemsArray.length(); k++){
							
							JSONObject row = itemsArray.getJSONObject(k);
							
							String task_name = "";
							String num_people = "";
							String hours = "";
							String company_name = "";
							String cf_id = "";
							String dailySite_id = "";
							
							 // Each row has its own try, so a missing field leaves only that field
							 // blank and the row is still added. This keeps every added list the
							 // same length.
							 try{
								 	task_name = row.getString("taskName");
							  
								 	num_people = row.getString("numberOfPeople");
								 
								 	Double numberHours = Double.valueOf(row.getString("manHours"));
								    DecimalFormat finalTime = new DecimalFormat("0.000");
								    hours = finalTime.format(numberHours);
								    JSONObject cf_item = row.getJSONObject("resource");
								    company_name = cf_item.getString("companyName");
								    
								    cf_id = cf_item.getString("id");
								    
								    dailySite_id = row.getString("dailySiteVisitorId"); 
								 	
							  } catch ( Exception e )
							  		{
								  
							  		Log.e("Error getting item: ", " cf_tasks");
							  		}
								 
							  arrayAddedTask.add(task_name);
							  arrayAddedPeople.add(num_people);
							  arrayAddedHours.add(hours);
							  arrayAddedName.add(company_name);
							  arrayAddedSubId.add(cf_id);
							  arrayAddedButtonConfirmed.add("0");
							  // Rows from the server already exist, so they are marked "update".
							  // Rows picked through add-more are marked "new".
							  arrayAddedAction.add("update");
							  arrayAddedDailySite.add(dailySite_id);
							  
							  countOther++;
							  
						}
					
					} catch ( Exception e )
					{
						Log.e("Error loading JSON: ", "No cf_tasks key");
					}
			
							int emptier = 0;
							
							//Clear out all of the zeroes so they don't confuse the user
							while(emptier < arrayNumberOfPeople.size()){
							
								// Only the people field of schedule rows is blanked, so a row with
								// "0" people shows an empty box. Added rows keep their zeros.
								if(arrayNumberOfPeople.get(emptier).equals("0")){
									
									arrayNumberOfPeople.set(emptier, "");
								}
								
							emptier++;
							}
							
							
							
							show_data();
						
						} catch ( Exception e )
					  		{
							
							  // Any parsing failure still shows the rows gathered so far, but
							  // countSchedule may already be ahead of lists that were only partly
							  // filled for the failing row.
							  Log.e("Crash new sub schedule", e.toString());
							  
							  show_data();
					  		}
							
							
			}
			
		};
		/**
		 * Runs on the worker thread started by Name_all. It empties every row list, then requests
		 * the schedule for the log date. Bid id and date go in the query string and the login id
		 * goes in the body, and setDoOutput makes HttpURLConnection send a POST. The counts are
		 * not reset here; they start at zero on the onCreate path that calls this method.
		 */
		public void getHttpResponse() {
			
			HttpURLConnection connection;
			
			  OutputStreamWriter request = null;
			  
			  try {
				  
				  arrayEstimatedCompletion.clear();
				  arrayHours.clear();
				  arrayNumberOfPeople.clear();
				  arrayPercentComplete.clear();
				  arrayDescription.clear();
				  arrayCompanyName.clear();
				  arrayButtonConfirmed.clear();
				  
				  arrayAddedHours.clear();
				  arrayAddedName.clear();
				  arrayAddedPeople.clear();
				  arrayAddedTask.clear();
				  arrayAction.clear();
				  arrayAddedAction.clear();
				  arrayAddedButtonConfirmed.clear();
				  arrayItemId.clear();
				  arraySubcontractorId.clear();
				  arrayDailyLogSiteId.clear();
				  
				  arrayAddedSubId.clear();
				  arrayAddedDailySite.clear();
				  arrayOriginalDate.clear();
				  
				  
			PrefrenceData prefrenceData = new PrefrenceData();
				  
			String request_string = "bidid="+prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext())+"&yr="+ConstantClass.DAILY_LOGS_YEAR+"&mth="+ConstantClass.DAILY_LOGS_MONTH+"&dy="+ConstantClass.DAILY_LOGS_DAY+"&daily_log="+ConstantClass.dailyLogVersion;
			System.out.println(ConstantClass.server_url + "/mobile/api/dailylogschedules/index.cfm?" + request_string);
			  
			URL url = new URL(ConstantClass.server_url + "/mobile/api/dailylogschedules/index.cfm?"+request_string);			   
			  
			  System.out.println("------ Calling new_subcontractor -------");
			  connection = (HttpURLConnection) url.openConnection();
			  connection.setDoOutput(true);
			  request = new OutputStreamWriter(connection.getOutputStream());
			 
			 List<Pair> params = new ArrayList<Pair>(1);
			 
			 String credential=prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			 
			 // The login id travels in the form body, where getQuery encodes it.
			 params.add(new Pair("gc_login_id", credential));
					 
			// Write parameters to server
			  request.write(getQuery(params));
			  request.flush();
			  
			  StringBuffer sb = new StringBuffer(); 
			  
			  BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			  
			  
			  String line = null;

			  // Lines are appended without their line breaks. JSON parsing does not depend on
			  // them.
			  while ((line = reader.readLine()) != null) {
			    
			   sb.append(line);
			   
			  }
			  
			  request.close();
			  reader.close();
			  response = sb.toString();
			  
			 } catch (Exception e) {
			       
			        // A failure leaves response at its previous value, which is null on the first
			        // call, and the handler then takes its error path.
			        System.out.println("+++CAUGHT++++");
			 }
		}
		/**
		 * Builds a form-encoded body: each key and value is URL-encoded as UTF-8 and pairs are
		 * joined with &. For example ("gc_login_id", "a b") gives gc_login_id=a+b. An empty list
		 * gives an empty string.
		 */
		private String getQuery(List<Pair> params) throws UnsupportedEncodingException {
		    
		StringBuilder result = new StringBuilder();
		  boolean first = true;
		  
		  for (Pair pair : params) {
		    // The flag puts an & before every pair except the first.
		    if (first)
				first = false;
		    else
				result.append("&");
		    
		     result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
			result.append("=");
			 
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
		}
		  
		System.out.println("Running getquery.....");
		System.out.println("Result is..." + result);
			 
		  return result.toString();
		  
		}
		/**
		 * Rebuilds the list with a fresh adapter, so it must run after the lists and both counts
		 * are final. It is called after parsing, after loading from shared state and after
		 * add-more returns.
		 */
		public void show_data() {
			
			listView.removeAllViewsInLayout();
	       	listView.setAdapter(new ImageAdapter(this));
		}
	    /**
	     * Reads the activity's lists and counts directly, so a change to those only shows after
	     * show_data or a rebind.
	     */
	    public class ImageAdapter extends BaseAdapter {
	    	
	    	private Context mContext;
	    	private LayoutInflater mInflater;
	      

	        public ImageAdapter (Context c) {
	        	
	        	mContext = c;
	            
	        }

	        /**
	         * The footer button is not counted; ListView adds it after these rows.
	         */
	        public int getCount() {
	            return countSchedule + countOther;
	        }

	        public Object getItem(int position) {
	            return position;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public int getViewTypeCount() {
	            // Count of different layouts
	            return 2;
	        }

	        /**
	         * For example, with 3 schedule rows positions 0 to 2 use the schedule layout and
	         * position 3 is the first added row.
	         */
	        public int getItemViewType(int position) {
	            if ((position < countSchedule)) {
	                // Schedule item layout
	                return SCHEDULE_LINKED;
	            }
	            // Other sub list
	            return OTHER;
	        }

	        /**
	         * Each call rebinds all texts and replaces every listener, because a recycled row may
	         * have belonged to another position. Each listener captures the position of this call.
	         */
	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	
	        	View view = convertView;
				
	            final EditText editHours, editPeople, addedHours, addedPeople, addedTask;
	            final Button confirmButton, addedButton;
	            final TextView percentText, descriptionText, dateText, addedName;
	            
	            

	            if (convertView == null) {
	              
	              
	              // Child views are looked up once and stored as tags keyed by their ids. The two
	              // layouts share ids such as edit_hours, but with two view types ListView only
	              // hands back a view of the same type, so the tags match.
	              if (getItemViewType(position) == SCHEDULE_LINKED) {
	                // Schedule item layout
	                view = LayoutInflater.from(mContext).inflate(R.layout.subcontractor_list_item, null);

	                editPeople = (EditText) view.findViewById(R.id.edit_people);
	                editHours = (EditText) view.findViewById(R.id.edit_hours);
	                dateText = (TextView) view.findViewById(R.id.edit_date_complete);
	                percentText = (TextView) view.findViewById(R.id.textPercent);
	                descriptionText = (TextView) view.findViewById(R.id.description);
	                confirmButton = (Button) view.findViewById(R.id.confirm_button);
	                
	                // keep the child views as tags so recycled rows can reuse them
	                view.setTag(R.id.edit_people, editPeople);
	                view.setTag(R.id.edit_hours, editHours);
	                view.setTag(R.id.edit_date_complete, dateText);
	                view.setTag(R.id.textPercent, percentText);
	                view.setTag(R.id.description, descriptionText);
	                view.setTag(R.id.confirm_button, confirmButton);
	                
	                // The other layout's handles are set to null so that each final variable is
	                // definitely assigned on every branch.
	                addedName = null;
	                addedHours = null;
	                addedPeople = null;
	                addedTask = null;
	                addedButton = null;
	                
	              } else {
	              
	                view = LayoutInflater.from(mContext).inflate(R.layout.subcontractor_added_item, null);

	                addedName = (TextView) view.findViewById(R.id.textAddedName);
	                addedHours = (EditText) view.findViewById(R.id.edit_hours);
	                addedPeople = (EditText) view.findViewById(R.id.edit_people);
	                addedTask = (EditText) view.findViewById(R.id.edit_task_name);
	                addedButton = (Button) view.findViewById(R.id.confirm_button);

	                view.setTag(R.id.textAddedName, addedName);
	                view.setTag(R.id.edit_hours, addedHours);
	                view.setTag(R.id.edit_people, addedPeople);
	                view.setTag(R.id.edit_task_name, addedTask);
	                view.setTag(R.id.confirm_button, addedButton);
	                
	                dateText = null;
	                percentText = null;
	                descriptionText = null;
	                confirmButton = null;
	                editHours = null;
	                editPeople = null;
	                
	                
	            }
	              
	            
	            } else {
	            	
	              
	            	// A recycled view reuses the handles stored as tags instead of searching the
	            	// layout again.
	            	if (getItemViewType(position) == SCHEDULE_LINKED) {
            	
            	editPeople = (EditText) convertView.getTag(R.id.edit_people);
            	editHours = (EditText) convertView.getTag(R.id.edit_hours);
            	dateText = (TextView) convertView.getTag(R.id.edit_date_complete);
            	percentText = (TextView) convertView.getTag(R.id.textPercent);
            	descriptionText = (TextView) convertView.getTag(R.id.description);
            	confirmButton = (Button) convertView.getTag(R.id.confirm_button);
                
                addedButton = null;
                addedName = null;
                addedHours = null;
                addedPeople = null;
                addedTask = null;
                
            	} else {

            	addedName = (TextView) convertView.getTag(R.id.textAddedName);
                addedHours = (EditText) convertView.getTag(R.id.edit_hours);
                addedPeople = (EditText) convertView.getTag(R.id.edit_people);
                addedTask = (EditText) convertView.getTag(R.id.edit_task_name);
                addedButton = (Button) convertView.getTag(R.id.confirm_button);
                
            	dateText = null;
            	percentText = null;
                descriptionText = null;
                confirmButton = null;
                editHours = null;
                editPeople = null;
                } 
	              
	            }
	            
	            if (getItemViewType(position) == SCHEDULE_LINKED) {
	              
	            	editHours.setText(arrayHours.get(position));
	                editPeople.setText(arrayNumberOfPeople.get(position));
	                dateText.setText(arrayEstimatedCompletion.get(position));
	                percentText.setText(arrayPercentComplete.get(position));
	                descriptionText.setText(arrayDescription.get(position) + " - " + arrayCompanyName.get(position));
	                
	                // Confirming sets the row's entry to "1" and greys the button. This screen
	                // offers no way to undo it.
	                confirmButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
								
							Button thatButton = (Button) v;
							
							arrayButtonConfirmed.set(position, "1");
							thatButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
							thatButton.setText("Complete");
							
							
				
						}
					});
	                
	                dateText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							currentDateTextView = (TextView) v;
							currentPosition = position;
							
							// The percent view is reached by walking the layout: up two parents,
							// then the fourth child, then its first child. This depends on the
							// exact structure of subcontractor_list_item, so changing that layout
							// changes which view receives the progress.
							ViewGroup thisView = (ViewGroup) v.getParent();
							ViewGroup otherParentView = (ViewGroup) thisView.getParent();
							ViewGroup thirdParentView = (ViewGroup) otherParentView.getChildAt(3);
							TextView percentText = (TextView) thirdParentView.getChildAt(0);
							
							currentPercentComplete = percentText;
							
							// The dialog made for an earlier row is dropped, so onCreateDialog starts
							// the picker at this row's date.
							removeDialog(SCHEDULE_LINKED);
							showDialog(SCHEDULE_LINKED);
				
						}
					});
	                // The button's colour and text are redrawn from the list on every bind,
	                // because a recycled row keeps the state of its previous row.
	                if(arrayButtonConfirmed.get(position).equals("1")){
	                	
	                	confirmButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
						confirmButton.setText("Complete");
						
	                } else {
						
	                	confirmButton.setBackgroundColor(Color.parseColor("#D64313"));
						confirmButton.setText("Confirm");
					}
	                
	               // Edits reach the lists only when a field loses focus. That is why submit
	               // clears focus first.
	               editPeople.setOnFocusChangeListener(new OnFocusChangeListener() {
	            	   
	            	    public void onFocusChange(View v, boolean hasFocus) {
	            	    	
	            	    	EditText thisText = (EditText) v;
	            	    	
	            	        if (!hasFocus) {
	            	        	
	            	        	arrayNumberOfPeople.set(position, thisText.getText().toString());
	            	        	System.out.println("Focus changed from edit people at position " + position);
	            	        }
	            	    }
	            	});
	               
	               editHours.setOnFocusChangeListener(new OnFocusChangeListener() {
	            	   
		           	    public void onFocusChange(View v, boolean hasFocus) {
		           	    	
		           	    	EditText thisText = (EditText) v;
		           	    	
		           	        if (!hasFocus) {
		           	        	
		           	        	arrayHours.set(position, thisText.getText().toString());
		           	        	System.out.println("Focus changed from edit hours at position " + position);
		           	        }
		           	    		}
		           		  });
			} else {
			
				// Added rows index their lists with position minus the schedule count.
				addedName.setText(arrayAddedName.get(position - countSchedule));
				
				addedHours.setText(arrayAddedHours.get(position - countSchedule));
				addedPeople.setText(arrayAddedPeople.get(position - countSchedule));
				addedTask.setText(arrayAddedTask.get(position - countSchedule));
				
				
				if(arrayAddedButtonConfirmed.get(position - countSchedule).equals("1")){
					
					addedButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
					addedButton.setText("Complete");
					
				}else {
					addedButton.setBackgroundColor(Color.parseColor("#D64313"));
					addedButton.setText("Confirm");
				}
				
				addedHours.setOnFocusChangeListener(new OnFocusChangeListener() {
	            	   
	            	    public void onFocusChange(View v, boolean hasFocus) {
	            	    	
	            	    	EditText thisHours = (EditText) v;
	            	    	
	            	        if (!hasFocus) {
	            	        	
	            	        	arrayAddedHours.set(position - countSchedule, thisHours.getText().toString());
	            	        	System.out.println("Focus changed from added edit hours at position " + position);
	            	        }
	            	    }
	            	});
				
				addedPeople.setOnFocusChangeListener(new OnFocusChangeListener() {
	            	   
            	    public void onFocusChange(View v, boolean hasFocus) {
            	    	
            	    	EditText thisPeople = (EditText) v;
            	    	
            	        if (!hasFocus) {
            	        	
            	        	arrayAddedPeople.set(position - countSchedule, thisPeople.getText().toString());
            	        	System.out.println("Focus changed from added edit people at position " + position);
            	        }
            	    }
            	});
				
				addedTask.setOnFocusChangeListener(new OnFocusChangeListener() {
	            	   
            	    public void onFocusChange(View v, boolean hasFocus) {
            	    	
            	    	EditText thisTask = (EditText) v;
            	    	
            	        if (!hasFocus) {
            	        	
            	        	arrayAddedTask.set(position - countSchedule, thisTask.getText().toString());
            	        	System.out.println("Focus changed from added edit task at position " + position);
            	        }
            	    }
            	});
				
				
				addedButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							
						Button thatButton = (Button) v;
						
						arrayAddedButtonConfirmed.set(position - countSchedule, "1");
						
						thatButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
						thatButton.setText("Complete");
			
					}
				});
					
			} // End of added sub else view
	            
	              return view;	            
	            
	        } // end of getView
	    } //End of ImageAdapter class
		
	    
	    private void hideKeyboard() {   
		    // Check if a view has focus:
		    View view = this.getCurrentFocus();
		    // With nothing focused there is no pending edit to save and no keyboard to hide.
		    if (view != null) {
		        view.clearFocus();
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
	    }
	    
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        
			switch (id) {
			case SCHEDULE_LINKED:
				int year = 0;
				int month = 0;
				int day = 0;
				try{
					
				    SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy");
				    Date time = parser.parse(arrayEstimatedCompletion.get(currentPosition));
				    
					Calendar c=Calendar.getInstance();
					c.setTime(time);
					
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DATE);
					
			} catch ( Exception e )
		  		{
			  		Log.e("Error", " Parsing Date in Dialog");
		  		}
				
				return new DatePickerDialog(this, dateSetListener, year, month, day);
	       
			}
			return null;
	 }

	 /**
	  * The picker reports a 0-based month, hence the + 1 when the date is written as text. For
	  * example, month index 2 and day 5 give 3/5/ followed by the year, without padding.
	  */
	 private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
	 {
             public void onDateSet(DatePicker view, int year, 
             int monthOfYear, int dayOfMonth) 
             {
                 mYear = year;
                 mMonth = monthOfYear;
                 mDay = dayOfMonth;
                 
                 //Show the new date, then request the projected progress for it from the server
                 
                 currentDateTextView.setText((mMonth + 1) +"/"+(mDay+"/"+mYear));
                 arrayEstimatedCompletion.set(currentPosition, (mMonth + 1)+"/"+mDay+"/"+mYear);
                 
                Date time = null;
                try{
                	
                	// The same end-of-day UTC conversion that submit uses, so the server is asked
                	// about the last second of the chosen day.
                	String startTime = arrayEstimatedCompletion.get(currentPosition)+"23:59:59";
    				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyyHH:mm:ss");
    				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    				time = sdf.parse(startTime);
    				
    				} catch (Exception e)
    				{
    					System.out.println("Error parsing date before calling getProgressFromServer");
    				}
    				
                long timestamp = time.getTime()/1000L;
                System.out.println("Unix time in getProgress is: " + timestamp);
                String strTimeStamp = String.valueOf(timestamp);
                
            	// Asks for the projected percent of this item at the proposed date, off the main
            	// thread.
            	final String itemID = arrayItemId.get(currentPosition);
            	new Thread() {
            		public void run() {
            			getProgressFromServer(itemID,strTimeStamp);
            		}
            	}.start();
                 
             }
     };
	 
	 /**
	  * Runs on a worker thread. It sends the item id and the proposed end time in seconds, reads
	  * progressProjected from the JSON reply, and posts it to the UI thread. Any failure,
	  * including a reply without that key, is only logged and the old percent stays.
	  */
	 public void getProgressFromServer(String itemID, String strTimeStamp) {
			
			HttpURLConnection connection;
			
			  OutputStreamWriter request = null;
			  
			  try 
			 {
					  
					  
					URL url = null;
				
					PrefrenceData prefrenceData = new PrefrenceData();
					
					String request_string = "bidid="+prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext())+"&yr="+ConstantClass.DAILY_LOGS_YEAR+"&mth="+ConstantClass.DAILY_LOGS_MONTH+"&dy="+ConstantClass.DAILY_LOGS_DAY+"&scheduledItemId="+itemID+"&proposedCompletionDate="+strTimeStamp+"&daily_log="+ConstantClass.dailyLogVersion;
					 		
					  url = new URL(ConstantClass.server_url + "/mobile/api/dailylogstaskprogress/index.cfm?"+request_string);
					  
					  System.out.println("------ Calling new subcontractor progress from server -------");
					  connection = (HttpURLConnection) url.openConnection();
					  connection.setDoOutput(true);
					  request = new OutputStreamWriter(connection.getOutputStream());
					 
					 List<Pair> params = new ArrayList<Pair>(1);
										 
					 String credential=prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
					 
					 params.add(new Pair("gc_login_id", credential));
							 
					// Write parameters to server
					  request.write(getQuery(params));
					  request.flush();
					  
					  StringBuffer sb = new StringBuffer(); 
					  
					  BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					  
					  String line = null;
					  
					  while ((line = reader.readLine()) != null) {
					    
					   sb.append(line);
					   
					  }
					  
					  request.close();
					  reader.close();
					  progressResponse = sb.toString();
					  
					  System.out.println("Progress response is: " + progressResponse);
					  // Get progressProjected from JSON
					  JSONObject object = new JSONObject(progressResponse);
					  
					  final String currentPercent = object.getString("progressProjected");
					  // The runnable reads currentPosition and currentPercentComplete when it
					  // runs, not when the request began.
					  runOnUiThread(new Runnable() {
						  public void run() {
							  arrayPercentComplete.set(currentPosition, currentPercent);
							  
							  currentPercentComplete.setText(currentPercent);
						  }
					  });
				  
			  } catch ( Exception e )
			  		{
				  
				  System.out.println("Error in get daily log task progress");
				  
			  		}
	}
	    
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {

	        // Each returned name is paired by index with an id, so the id list must be at least as
	        // long as the name list. New rows start blank with action "new" and an empty site id,
	        // and countOther grows by one for each row.
	        if (requestCode == OTHER) {

	            if(resultCode == RESULT_OK){      

	            ArrayList<String> company_name = new ArrayList<String>();
	            ArrayList<String> company_id = new ArrayList<String>();
	            
	            company_name =  data.getStringArrayListExtra("company_name_array");
	            company_id =  data.getStringArrayListExtra("subcontractor_id_array");
	            
	            if(company_name != null){
	            
		            for(int i = 0; i < company_name.size(); i++) {
		            //New records so they only need to fill this part out
		            	arrayAddedName.add(company_name.get(i));
		            	arrayAddedSubId.add(company_id.get(i));
		            	arrayAddedHours.add("");
		            	arrayAddedPeople.add("");
		            	arrayAddedTask.add("");
		            	arrayAddedAction.add("new");
		            	arrayAddedButtonConfirmed.add("0");
		            	arrayAddedDailySite.add("");
		            	countOther++;
		            	
		            	System.out.println("Added sub name: " + company_name.get(i));
		            }
	            
	            }
		            
		    		// The list is rebuilt even when no names came back.
		    		show_data();
	            }
	        }
	    }
	    
	    /**
	     * A network that is connected or still connecting counts as online. No active network
	     * counts as offline.
	     */
	    public boolean CheckInetenetConnection()
	       {
	       	
	       ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	       
	       NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
	       
	       if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
	       return true;
	       }
	       return false;
	       }

	       public void Internet_alert()
	       {
	              AlertDialog alert = new AlertDialog.Builder(this).create();
	              
	              alert.setCanceledOnTouchOutside(false);
	              alert.setMessage(" Please check your internet connection. Please try again ");
	              // The OK button only closes the alert. The screen stays open with an empty list.
	              alert.setButton("OK", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int which) {
	                           
	                     }

	              });
	              alert.show();
	       }
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	    	// Back opens a save prompt instead of leaving. "SAVE NOW" runs the normal submit,
	    	// which returns RESULT_OK. "Don't Save" finishes without setting a result, so the
	    	// caller receives RESULT_CANCELED and the shared lists keep their earlier contents.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(
	    				this);
	    		builder.setMessage("You must save any new information before leaving this screen");
	    		builder.setPositiveButton("SAVE NOW",
	    				new DialogInterface.OnClickListener() {

	    					public void onClick(DialogInterface dialog,
	    							int whichButton) {
	    						submitButtonPressed();	    								    						
	    						
	    					}
	    				});
	    		builder.setNegativeButton("Don't Save",
	    				new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog,
	    							int whichButton) {
	    						dialog.cancel();
	    						finish();
	    					}
	    				});
	    		builder.show();
	    		return (false);
	    	}
	    	// All keys other than back get the default handling.
	    	return (super.onKeyDown(keyCode, event));

	    	}
}
